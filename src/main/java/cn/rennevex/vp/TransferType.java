package cn.rennevex.vp;

/**
 * 转移方式 for SoftPhone.TransferCall, passed to the native layer by value.
 */
public enum TransferType {
    Blind(0),
    Consult(1);

    /**
     * Numeric code shared with the native layer, as in CallStatus.
     */
    private final int value;

    TransferType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Maps a native code back to its constant; an unknown code gives null.
     */
    public static TransferType findByValue(int value) {
        for (TransferType v : values()) {
            if (v.value == value) {
                return v;
            }
        }
        return null;
    }
}
