package com.welsanex.friendcircle.bean;

/**
 * Sets Account's signature.
 */
public class SetSignatureInfo implements java.io.Serializable {
    private String Account;
    private String Signature;

    public SetSignatureInfo(String account, String signature) {
        this.Account = account;
        this.Signature = signature;
    }
}
