package cn.rennevex.model;

import java.util.Date;

/**
 * One call partner in the call history: who, when the last call was and how long it lasted.
 */
public class CallHistory {
    private CallParticipant participant = new CallParticipant();
    private Date createDate;
    private int talkSeconds;

    public CallParticipant getParticipant() {
        return participant;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setTalkSeconds(int talkSeconds) {
        this.talkSeconds = talkSeconds;
    }
}
