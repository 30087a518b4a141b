/*
 * Maps the call states, reported as integers 0 to 6, to named constants and back. getValue returns
 * a constant's integer. findByValue is its inverse.
 */
package cn.rennevex.vp;

/**
 * 呼叫状态
 */
public enum CallStatus {
    /**
     * 空
     */
    Null(0),

    /**
     * 已呼叫
     */
    Calling(1),

    /**
     * 来电话
     */
    Incoming(2),

    /**
     * 响铃
     */
    Early(3),

    /**
     * 接通中
     */
    Connecting(4),

    /**
     * 已确认通话（已接通）
     */
    Confirmed(5),

    /**
     * 已挂断
     */
    Disconnected(6);

    private final int value;

    CallStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Any integer outside 0 to 6 falls through the switch and yields null rather than an
     * exception, so callers must allow a null status.
     */
    public static CallStatus findByValue(int value) {
        switch (value) {
            case 0:
                return Null;
            case 1:
                return Calling;
            case 2:
                return Incoming;
            case 3:
                return Early;
            case 4:
                return Connecting;
            case 5:
                return Confirmed;
            case 6:
                return Disconnected;
        }
        return null;
    }
}
