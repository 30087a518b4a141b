package com.welsanex.friendcircle.bean;

/**
 * What the server read from a link's page.
 */
public class QueryLinkInfoResult extends Result {
    private String Title;
    private String ImageUrl;
    private String Summary;

    public String getTitle() {
        return Title;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getSummary() {
        return Summary;
    }
}
