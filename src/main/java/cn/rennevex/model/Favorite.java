/*
 * Records one favorited item by its collected id and type, with the group it is filed under and
 * its sort position.
 */
package cn.rennevex.model;

public class Favorite {
	private int Id;
	private int CollectedID;
	private String Type;
	private int groupId;
	private String GroupName;
	/**
	 * SortIndex is a plain int that defaults to 0, and ordering by it is left to callers.
	 */
	private int SortIndex;
	
	public int getSortIndex() {
		return SortIndex;
	}
	public void setSortIndex(int sortIndex) {
		SortIndex = sortIndex;
	}
	public  String getGroupName() {
		return GroupName;
	}
	public  void setGroupName(String groupName) {
		GroupName = groupName;
	}
	public  int getId() {
		return Id;
	}
	public  void setId(int id) {
		Id = id;
	}
	public  int getCollectedID() {
		return CollectedID;
	}
	public  void setCollectedID(int collectedID) {
		CollectedID = collectedID;
	}
	public  String getType() {
		return Type;
	}
	public  void setType(String type) {
		Type = type;
	}
	public  int getGroupId() {
		return groupId;
	}
	public  void setGroupId(int groupId) {
		this.groupId = groupId;
	}
}
