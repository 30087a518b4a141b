/*
 * Gives each constant a fixed Thrift integer value from 1001 to 1006, with findByValue as the
 * reverse lookup.
 */
package im;

public enum CallMessageType implements org.apache.thrift.TEnum {

    CreateConference(1001), AddPerson(1002), Call(1003), RemovePerson(1004), EnterConference(1005), EndConference(1006);
    private final int value;

    private CallMessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Returns null for any value outside 1001 to 1006, including 0.
     */
    public static CallMessageType findByValue(int value) {
        switch (value) {
            case 1001:
                return CreateConference;
            case 1002:
                return AddPerson;
            case 1003:
                return Call;
            case 1004:
                return RemovePerson;
            case 1005:
                return EnterConference;
            case 1006:
                return EndConference;
            default:
                return null;
        }
    }
}
