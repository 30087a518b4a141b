package com.welsanex.friendcircle.bean;

/**
 * One tile of the emoji panel: the text it inserts (e.g. "[微笑]", or "删除" for the delete key) and its drawable.
 */
public class Emoji {
    private final String desc;
    private final int drawableId;

    public Emoji(String desc, int drawableId) {
        this.desc = desc;
        this.drawableId = drawableId;
    }

    public String getDesc() {
        return desc;
    }

    /** The drawable resource id of the tile. */
    public int getDrawableId() {
        return drawableId;
    }
}
