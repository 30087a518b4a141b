package com.welsanex.friendcircle.bean;

import java.util.List;

/**
 * The friend groups of one user.
 */
public class GetGroupsResult extends Result {
    private List<GroupInfo> Groups;

    public List<GroupInfo> getGroups() {
        return Groups;
    }
}
