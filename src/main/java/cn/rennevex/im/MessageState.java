/*
 * Lists the delivery and read states of a chat message, each paired with a string code "1" to "9"
 * for storage or transfer. findByValue maps a code back to its state.
 */
package cn.rennevex.im;

public enum MessageState
{
	SendingServer("1"),
	Sended("2"),
	SendFailed("3"),
	HeaderReceived("4"),
	Receiving("5"),
	Received("6"),
	ReceivedFailed("7"),
	ReceiveReaded("8"),
	Expired("9");

	private final String value;

	MessageState(String value) {
		this.value = value;
	}

    public String getValue() {
        return this.value;
    }

	/**
	 * Parses the code as an integer, so "05" also maps to Receiving. Numbers outside 1 to 9 return
	 * null, and null or non-numeric input throws NumberFormatException.
	 */
	public static MessageState findByValue(String value) {
        switch(Integer.parseInt(value))
        {
        	case 1: return SendingServer;
        	case 2: return Sended;
        	case 3: return SendFailed;

        	case 4: return HeaderReceived;
        	case 5: return Receiving;
        	case 6: return Received;
        	case 7: return ReceivedFailed;
        	case 8: return ReceiveReaded;
        	case 9: return Expired;
        }
        return null;
    }
}
