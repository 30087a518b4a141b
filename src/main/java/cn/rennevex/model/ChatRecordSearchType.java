package cn.rennevex.model;

/**
 * A way to search the chat record (1: by group member, 2: by date, 3: files), with its label.
 */
public class ChatRecordSearchType {
    private String name;
    private int type;

    public ChatRecordSearchType(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
