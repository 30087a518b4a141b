/*
 * A plain serializable record of one comment: its id, the post it sits under via MessageId, the
 * writer's account in From, its text, the account replied to and a timestamp. Every field is
 * reachable through a getter and a setter that apply no checks.
 */
package com.welsanex.friendcircle.bean;

/**
 * A comment on a post; ResponseTo is the account replied to (empty for a comment on the post). Time in seconds.
 */
public class CommentInfo implements java.io.Serializable {
    private String CommentId;
    /**
     * Ties the comment to the MessageId of the post it belongs to.
     */
    private String MessageId;
    private String From;
    private String Content;
    private String ResponseTo;
    /**
     * A primitive long, so an unset time reads as 0, not null.
     */
    private long Time;

    public String getCommentId() {
        return CommentId;
    }

    public void setCommentId(String commentId) {
        this.CommentId = commentId;
    }

    public String getMessageId() {
        return MessageId;
    }

    public void setMessageId(String messageId) {
        this.MessageId = messageId;
    }

    public String getFrom() {
        return From;
    }

    public void setFrom(String from) {
        this.From = from;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        this.Content = content;
    }

    public String getResponseTo() {
        return ResponseTo;
    }

    public void setResponseTo(String responseTo) {
        this.ResponseTo = responseTo;
    }

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        this.Time = time;
    }
}
