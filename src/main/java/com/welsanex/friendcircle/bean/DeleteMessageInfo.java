/*
 * A serializable request naming a post to delete by id and timeline index, and the account asking;
 * it has setters only.
 */
package com.welsanex.friendcircle.bean;

/**
 * Asks to delete a post of From's.
 */
public class DeleteMessageInfo implements java.io.Serializable {
    private String MessageId;
    private String From;
    /**
     * Primitive, so it stays 0 until set.
     */
    private long MessageIndex;

    public void setMessageId(String messageId) {
        this.MessageId = messageId;
    }

    public void setFrom(String from) {
        this.From = from;
    }

    public void setMessageIndex(long messageIndex) {
        this.MessageIndex = messageIndex;
    }
}
