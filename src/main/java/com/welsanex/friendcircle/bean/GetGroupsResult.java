package com.welsanex.friendcircle.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend groups of one user (an empty list when the answer has none: GroupListActivity counts them
 * before it looks at Status).
 */
public class GetGroupsResult extends Result {
    private List<GroupInfo> Groups = new ArrayList<>();

    public List<GroupInfo> getGroups() {
        return Groups;
    }
}
