package com.welsanex.friendcircle.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A post as the timeline shows it: the post, its author's name, its index in the timeline, its comments
 * and likes. DisplayTime is set by the client on the first post of each day in a user's circle.
 */
public class MessageDetail implements java.io.Serializable {
    private MessageInfo Message;
    private String UserName;
    private long MessageIndex;
    private List<CommentDetail> Comments = new ArrayList<>();
    private List<LikeInfo> Likes = new ArrayList<>();
    private long DisplayTime;

    public MessageInfo getMessage() {
        return Message;
    }

    public void setMessage(MessageInfo message) {
        this.Message = message;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    public long getMessageIndex() {
        return MessageIndex;
    }

    public void setMessageIndex(long messageIndex) {
        this.MessageIndex = messageIndex;
    }

    public List<CommentDetail> getComments() {
        return Comments;
    }

    public List<LikeInfo> getLikes() {
        return Likes;
    }

    public long getDisplayTime() {
        return DisplayTime;
    }

    public void setDisplayTime(long displayTime) {
        this.DisplayTime = displayTime;
    }
}
