package cn.rennevex.vp;

/**
 * 呼叫类型: who started the call. Inbound and ConsultBy are calls that came in (ConferenceRoomView, MeetingUserCallView).
 */
public enum CallType {
    Outbound(0),
    Inbound(1),
    Consult(2),
    ConsultBy(3);

    /**
     * Numeric code shared with the native layer, as in CallStatus.
     */
    private final int value;

    CallType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Maps a native code back to its constant; an unknown code gives null.
     */
    public static CallType findByValue(int value) {
        for (CallType v : values()) {
            if (v.value == value) {
                return v;
            }
        }
        return null;
    }
}
