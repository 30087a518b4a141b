package cn.rennevex.model;

/**
 * A group of favourites (table Private_Group): internal collections (INERT_GROUP_TYPE) or customer groups (CUSTOMER_GROUP_TYPE), each with its group conversation.
 */
public class FavoriteGroup {
    /** Group_Type of the groups of favourite colleagues, departments and groups. */
    public static final int INERT_GROUP_TYPE = 0;
    /** Group_Type of the customer groups. */
    public static final int CUSTOMER_GROUP_TYPE = 1;

    private int id;
    private String name;
    private int sortIndex;
    private String conversationId;
    private int groupType;
    private int deptCount;
    private int userCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getDeptCount() {
        return deptCount;
    }

    public void setDeptCount(int deptCount) {
        this.deptCount = deptCount;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }
}
