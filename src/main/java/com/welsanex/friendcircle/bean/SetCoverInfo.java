/*
 * Both fields are filled one at a time through setters, and there are no getters, so only
 * serialization or reflection reads them.
 */
package com.welsanex.friendcircle.bean;

/**
 * Makes an uploaded image (MediaId) Account's cover.
 */
public class SetCoverInfo implements java.io.Serializable {
    private String Account;
    private String MediaId;

    public void setAccount(String account) {
        this.Account = account;
    }

    public void setMediaId(String mediaId) {
        this.MediaId = mediaId;
    }
}
