package com.welsanex.friendcircle.bean;

import java.util.List;

/**
 * One choice of the privacy list (public, private, visible to groups, hidden from groups) with the groups
 * under it.
 */
public class GroupListData {
    private String title;
    private String describe;
    private List<GroupInfo> groupInfos;

    public GroupListData() {
    }

    public GroupListData(String title, String describe, List<GroupInfo> groupInfos) {
        this.title = title;
        this.describe = describe;
        this.groupInfos = groupInfos;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public List<GroupInfo> getGroupInfos() {
        return groupInfos;
    }

    public void setGroupInfos(List<GroupInfo> groupInfos) {
        this.groupInfos = groupInfos;
    }
}
