package com.welsanex.friendcircle.bean;

/**
 * A like of a post by From (FromName is the name shown).
 */
public class LikeInfo implements java.io.Serializable {
    private String MessageId;
    private String From;
    private String FromName;

    public void setMessageId(String messageId) {
        this.MessageId = messageId;
    }

    public String getFrom() {
        return From;
    }

    public void setFrom(String from) {
        this.From = from;
    }

    public String getFromName() {
        return FromName;
    }

    public void setFromName(String fromName) {
        this.FromName = fromName;
    }
}
