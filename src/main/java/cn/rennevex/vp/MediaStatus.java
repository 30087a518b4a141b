package cn.rennevex.vp;

/**
 * 流状态 of a call (RealCallInfo.Media).
 */
public enum MediaStatus {
    None(0),
    Active(1),
    LocalHold(2),
    RemoteHold(3),
    Error(4);

    /**
     * Numeric code shared with the native layer, as in CallStatus.
     */
    private final int value;

    MediaStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Maps a native code back to its constant; an unknown code gives null.
     */
    public static MediaStatus findByValue(int value) {
        for (MediaStatus v : values()) {
            if (v.value == value) {
                return v;
            }
        }
        return null;
    }
}
