package com.welsanex.friendcircle.bean;

/**
 * A link and the HTML fetched from it, for the server to read title, picture and summary from.
 */
public class QueryLinkInfo implements java.io.Serializable {
    private String Url;
    private String Html;

    public QueryLinkInfo(String url, String html) {
        this.Url = url;
        this.Html = html;
    }

    public String getUrl() {
        return Url;
    }
}
