package com.welsanex.friendcircle.bean;

/**
 * One post with its likes and comments.
 */
public class GetMessageResult extends Result {
    private MessageDetail Detail;

    public MessageDetail getDetail() {
        return Detail;
    }
}
