package com.welsanex.friendcircle.bean;

/**
 * One friend group with its members.
 */
public class GetGroupResult extends Result {
    private GroupInfo Group;

    public GroupInfo getGroup() {
        return Group;
    }
}
