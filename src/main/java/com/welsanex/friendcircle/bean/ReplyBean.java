package com.welsanex.friendcircle.bean;

/**
 * The target of a reply: the account and name of the comment's author.
 */
public class ReplyBean {
    private final String replyTo;
    private final String replyToUserName;

    public ReplyBean(String replyTo, String replyToUserName) {
        this.replyTo = replyTo;
        this.replyToUserName = replyToUserName;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public String getReplyToUserName() {
        return replyToUserName;
    }
}
