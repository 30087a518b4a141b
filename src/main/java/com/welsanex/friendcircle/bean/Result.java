package com.welsanex.friendcircle.bean;

/**
 * Answer of every friend-circle call: Status 0 is success (Constants.ResultType), Message says why not.
 */
public class Result implements java.io.Serializable {
    private int Status;
    private String Message;

    public int getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }
}
