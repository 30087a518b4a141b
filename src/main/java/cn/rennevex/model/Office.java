/*
 * Holds one office category entry: an id, the id of the entry it belongs to, name, display name,
 * sort index, icon image bytes, type code, parameter string and unread message count. All state
 * sits in private fields behind plain getters and setters with no checks, so any ordering by
 * SortIndex or grouping by Parent is done by callers.
 */
package cn.rennevex.model;

public class Office {
    /**
     * 标识
     */
    private int Id;

    /**
     * 归属Id
     */
    private int Parent;

    /**
     * 名称
     */
    private String Name;

    /**
     * 排序索引
     */
    private int SortIndex;

    /**
     * 分类图标
     */
    private byte[] IconPic;

    /**
     * 类型
     */
    private int Type;


    /**
     * 参数
     */
    private String Param;

    /**
     * 未读消息数
     */
    private int UnreadCount;
    
    /**
     * 显示名称
     */
    private String displayName;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getParent() {
        return Parent;
    }

    public void setParent(int parent) {
        Parent = parent;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getSortIndex() {
        return SortIndex;
    }

    public void setSortIndex(int sortIndex) {
        SortIndex = sortIndex;
    }

    /**
     * Returns the same array that was stored, so a caller that changes its bytes also changes this
     * entry's icon.
     */
    public byte[] getIconPic() {
        return IconPic;
    }

    public void setIconPic(byte[] iconPic) {
        IconPic = iconPic;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getParam() {
        return Param;
    }

    public void setParam(String param) {
        Param = param;
    }

    /**
     * Zero until set, and stored as given with no lower bound.
     */
    public int getUnreadCount() {
        return UnreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        UnreadCount = unreadCount;
    }

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
