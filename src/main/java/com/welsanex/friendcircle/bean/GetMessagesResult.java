package com.welsanex.friendcircle.bean;

import java.util.List;

/**
 * One page of posts, newest first.
 */
public class GetMessagesResult extends Result {
    private List<MessageDetail> Messages;

    public List<MessageDetail> getMessages() {
        return Messages;
    }
}
