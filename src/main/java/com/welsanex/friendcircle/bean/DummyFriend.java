package com.welsanex.friendcircle.bean;

/**
 * A tile of the member grid: a friend (flag 0), or the add (1) or remove (2) tile.
 */
public class DummyFriend {
    private final int flag;
    private final String name;
    private final String account;

    public DummyFriend(int flag, String name, String account) {
        this.flag = flag;
        this.name = name;
        this.account = account;
    }

    public int getFlag() {
        return flag;
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }
}
