/*
 * Plain data holder for one announcement, with a getter and a setter for each of its five fields
 * and no logic of its own.
 */
package cn.rennevex.model;

/**
 * An announcement: title, content, send time and who created it.
 */
public class Notify {
    private int id;
    private String title;
    private String content;
    /**
     * The send time is kept as the string it was given, not parsed into a date, so any format
     * check or ordering falls to the caller.
     */
    private String sendtime;
    private String createUser;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }
}
