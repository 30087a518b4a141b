/*
 * A serializable friend group: its id, display name, owning account and the member accounts, with
 * plain getters and setters.
 */
package com.welsanex.friendcircle.bean;

import java.util.List;

/**
 * A friend group of Account's: its id, name and member accounts.
 */
public class GroupInfo implements java.io.Serializable {
    private String GroupId;
    private String GroupName;
    private String Account;
    /**
     * Null until set; GroupListAdapter counts a null list as zero members. The setter stores the
     * given list itself, so later changes to it show here.
     */
    private List<String> Members;

    public String getGroupId() {
        return GroupId;
    }

    public void setGroupId(String groupId) {
        this.GroupId = groupId;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        this.GroupName = groupName;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        this.Account = account;
    }

    public List<String> getMembers() {
        return Members;
    }

    public void setMembers(List<String> members) {
        this.Members = members;
    }
}
