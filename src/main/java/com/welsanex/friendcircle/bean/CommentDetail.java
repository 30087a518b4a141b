/*
 * Holds one comment together with two display names: UserName for its author and
 * ResponseToUserName for the account it answers, with only getters and setters.
 */
package com.welsanex.friendcircle.bean;

/**
 * A comment with the names of its author and of the one it answers.
 */
public class CommentDetail implements java.io.Serializable {
    /**
     * The comment itself; may be null until set.
     */
    private CommentInfo Comment;
    private String UserName;
    private String ResponseToUserName;

    public CommentInfo getComment() {
        return Comment;
    }

    public void setComment(CommentInfo comment) {
        this.Comment = comment;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    public String getResponseToUserName() {
        return ResponseToUserName;
    }

    public void setResponseToUserName(String responseToUserName) {
        this.ResponseToUserName = responseToUserName;
    }
}
