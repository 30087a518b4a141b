package com.welsanex.friendcircle.bean;

/**
 * A user's cover image (media id under the image root) and signature.
 */
public class GetPersonalInfoResult extends Result {
    private String CoverImageId;
    private String Signature;

    public String getCoverImageId() {
        return CoverImageId;
    }

    public String getSignture() {
        return Signature;
    }
}
