package com.welsanex.friendcircle.bean;

/**
 * Asks for one post (MessageId) as seen by Account.
 */
public class GetMessageInfo implements java.io.Serializable {
    private String MessageId;
    private String Account;

    public void setMessageId(String messageId) {
        this.MessageId = messageId;
    }

    public void setAccount(String account) {
        this.Account = account;
    }
}
