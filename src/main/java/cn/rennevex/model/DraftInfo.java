package cn.rennevex.model;

/**
 * The unsent text of a conversation and when it was saved; stored as JSON in the conversation row.
 */
public class DraftInfo {
    private String draftText;
    private long time;

    public DraftInfo(String draftText, long time) {
        this.draftText = draftText;
        this.time = time;
    }

    public String getDraftText() {
        return draftText;
    }
}
