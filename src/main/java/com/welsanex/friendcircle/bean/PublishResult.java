package com.welsanex.friendcircle.bean;

/**
 * Answer of PublishText/PublishImages/PublishLink: the id and timeline index the server gave the new post.
 */
public class PublishResult extends Result {
    private String MessageId;
    private long MessageIndex;

    public String getMessageId() {
        return MessageId;
    }

    public long getMessageIndex() {
        return MessageIndex;
    }
}
