/*
 * Static native entry points into the phone engine, with SoftPhone as the Java wrapper over them.
 * Settings getters and setters, level queries, login, call control, and playback and recording
 * each map to one native function. SetCallback hands the engine the ISoftPhoneEvents object that
 * receives its events. Results are success booleans or integer ids and levels.
 */
package cn.rennevex.vp;

public class SpHelper {
    public static native void setServer(String value);
    public static native void setPort(int value);
    public static native void setEnableEchoCancel(int enableEchoCancel);
    public static native void setOutputLevel(int value);
    public static native void setInputLevel(int value);
    /**
     * Takes a single comma-separated list. SoftPhone.setCodecs joins it and getCodecs splits it.
     */
    public static native void setCodecs(String codecs);

    public static native int getEchoCancel();
    public static native int getOutputLevel();
    public static native int getInputLevel();
    public static native String getServer();
    public static native int getPort();
    public static native String getCodecs();

    public static native String GetPhoneNo();

    /**
     * SoftPhone treats a negative level from these four calls as failure.
     */
    public static native int GetCallRxLevel(int callId);
    public static native int GetCallTxLevel(int callId);
    public static native int GetLocalRxLevel();
    public static native int GetLocalTxLevel();
    public static native void SetNextCallId(int value);

    /**
     * SoftPhone's constructor passes itself here.
     */
    public static native void SetCallback(ISoftPhoneEvents callback);
    /**
     * 登录
     */
    public static native boolean Login(String username, String password);

    /**
     * 登出
     */
    public static native boolean Logout();

    /**
     * The returned int is passed through unchanged by SoftPhone.MakeCall.
     */
    public static native int MakeCall(String caller, String called, String userData);
    public static native boolean AnswerCall(int callId);
    public static native boolean ClearCall(int callId, String reason);
    /**
     * type receives TransferType's integer value from SoftPhone.TransferCall.
     */
    public static native boolean TransferCall(int callId, String target, String via, int type, String userData);
    public static native boolean AddToConference(int callId);
    public static native boolean RemoveFromConference(int callId);
    public static native boolean SetMuteInConference(int callId, boolean isMute);
    public static native boolean HoldCall(int callId);
    public static native boolean RetrieveCall(int callId);
    public static native boolean SendDtmf(int callId, String digits);

    /**
     * SoftPhoneEventHandler uses loopPlay and sendToCall set to true to loop the hold tone into an
     * incoming call.
     */
    public static native boolean PlayFile(int callId, String filePath, boolean loopPlay, boolean sendToCall);
    public static native boolean StopPlayFile(int callId);
    public static native boolean RecordFile(int callId, String filePath, int format);
    public static native boolean StopRecordFile(int callId);
}
