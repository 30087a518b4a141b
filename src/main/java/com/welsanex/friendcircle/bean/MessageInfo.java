package com.welsanex.friendcircle.bean;

import java.util.List;

/**
 * A post: Type is Text, Image or Link (Constants.MessageType); Time is in seconds; Images are media ids
 * under the image root; ViewGroup limits who sees it (null: all friends, "-": only the author,
 * "id1,id2": those groups, "-id1,id2": all but those groups).
 */
public class MessageInfo implements java.io.Serializable {
    private String MessageId;
    private String Account;
    private String Type;
    private String Content;
    private long Time;
    private List<String> Images;
    private String Url;
    private String PictureUrl;
    private String Title;
    private String ViewGroup;

    public String getMessageId() {
        return MessageId;
    }

    public void setMessageId(String messageId) {
        this.MessageId = messageId;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        this.Account = account;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        this.Content = content;
    }

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        this.Time = time;
    }

    public List<String> getImages() {
        return Images;
    }

    public void setImages(List<String> images) {
        this.Images = images;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        this.Url = url;
    }

    public String getPictureUrl() {
        return PictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.PictureUrl = pictureUrl;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public void setViewGroup(String viewGroup) {
        this.ViewGroup = viewGroup;
    }
}
