/*
 * Process-wide singleton that wraps the native SpHelper calls and receives the native layer's
 * events, since its constructor registers it with SpHelper.SetCallback. Settings, login, call
 * control, playback and recording calls pass straight through to SpHelper. Incoming call-status
 * and media events update a map of live calls keyed by call id, then every event is forwarded to a
 * single optional handler set through SetEventHandler. The map is shared state: FindCall,
 * HaveCall, GetNewCallId and the status handler all lock on it. The registration flag is kept from
 * register events.
 */
package cn.rennevex.vp;

import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class SoftPhone implements ISoftPhoneEvents {
    public void setServer(String value) { SpHelper.setServer(value); }
    public void setPort(int value) { SpHelper.setPort(value); }
    public void setEnableEchoCancel(int enableEchoCancel) { SpHelper.setEnableEchoCancel(enableEchoCancel); }
    public void setOutputLevel(int value) { SpHelper.setOutputLevel(value); }
    public void setInputLevel(int value) { SpHelper.setInputLevel(value); }
    /**
     * Joins the list into one comma-separated string, with no trailing comma. For example,
     * ["PCMU", "PCMA"] becomes "PCMU,PCMA". getCodecs splits the stored string on commas to get
     * the list back.
     */
    public void setCodecs(ArrayList<String> value) {
        StringBuilder values = new StringBuilder();
        for(int i = 0; i < value.size(); i ++) {
            values.append(value.get(i));
            if (i < (value.size() - 1)) {
                values.append(",");
            }
        }
        SpHelper.setCodecs(values.toString());
    }

    public int getEchoCancel() { return SpHelper.getEchoCancel(); }
    public int getOutputLevel() { return SpHelper.getOutputLevel(); }
    public int getInputLevel() { return SpHelper.getInputLevel(); }
    public String getServer() { return SpHelper.getServer(); }
    public int getPort() { return SpHelper.getPort(); }
    public String[] getCodecs() { return SpHelper.getCodecs().split(","); }

    public void SetNextCallId(int nextCallId) { SpHelper.SetNextCallId(nextCallId); }

    /**
     * The single downstream listener. Each event method copies it into a local before the null
     * check, so a concurrent SetEventHandler(null) between the check and the call cannot cause a
     * null dereference.
     */
    private ISoftPhoneEvents m_Handler;


    public void SetEventHandler(ISoftPhoneEvents handler) {
        this.m_Handler = handler;
    }

    /**
     * Written only by EvtRegisterStatus, so it reflects the most recent register event and is
     * false until one arrives.
     */
    private boolean m_IsRegistered;

    /**
     * 是否注册
     */
    public boolean IsRegistered() {
        return this.m_IsRegistered;
    }

    /**
     * Live calls keyed by CallId. A call is added or replaced on every non-disconnected status
     * event and removed on Disconnected. Synchronizing on the map itself is the lock shared with
     * FindCall, HaveCall and GetNewCallId.
     */
    final HashMap<Integer, RealCallInfo> m_CurrentCalls = new HashMap<Integer, RealCallInfo>();

    /**
     * Returns the HashMap's live values view, not a snapshot, so it reflects later additions and
     * removals.
     */
    public Collection<RealCallInfo> GetCurrentCalls() {
        return m_CurrentCalls.values();
    }

    /**
     * Fills the caller's CallLevel with both native levels and succeeds only if both are
     * non-negative. For example, rx 5 and tx -1 gives false, but the level object still holds 5
     * and -1.
     */
    public boolean GetCallLevel(int callId, CallLevel level) {
        level.setRxLevel(SpHelper.GetCallRxLevel(callId));
        level.setTxLevel(SpHelper.GetCallTxLevel(callId));
        return level.getRxLevel() >= 0 && level.getTxLevel() >= 0;
    }

    public boolean GetLocalLevel(CallLevel level) {
        level.setRxLevel(SpHelper.GetLocalRxLevel());
        level.setTxLevel(SpHelper.GetLocalTxLevel());
        return level.getRxLevel() >= 0 && level.getTxLevel() >= 0;
    }

    /**
     * Private, so the only instance is the holder's. Registering as the native callback here means
     * events start flowing to this object as soon as Instance() is first called.
     */
    private SoftPhone() {
        SpHelper.SetCallback(this);
    }

    public RealCallInfo FindCall(int callId) {
        // Negative ids return null straight away without taking the lock.
        if (callId < 0) {
            return null;
        }

        synchronized (m_CurrentCalls) {
            if (m_CurrentCalls.containsKey(callId)) {
                return m_CurrentCalls.get(callId);
            }
            return null;
        }
    }

    public boolean HaveCall(int callId) {
        synchronized (m_CurrentCalls) {
            return m_CurrentCalls.containsKey(callId);
        }
    }

    public static SoftPhone Instance() {
        return SoftPhoneHolder.g_Instance;
    }

    /**
     * Holder idiom: g_Instance is created when Instance() first touches this class. JVM class
     * initialization makes that creation happen once even under concurrent first calls.
     */
    private static class SoftPhoneHolder {
        static SoftPhone g_Instance = new SoftPhone();
    }

    public boolean Login(String username, String password) {
        return SpHelper.Login(username, password);
    }

    public boolean Logout() {
        return SpHelper.Logout();
    }

    public int MakeCall(String caller, String called, String userData) {
        return SpHelper.MakeCall(caller, called, userData);
    }

    public boolean AnswerCall(int callId) {
        return SpHelper.AnswerCall(callId);
    }

    public boolean ClearCall(int callId, String reason) {
        return SpHelper.ClearCall(callId, reason);
    }

    /**
     * 转移呼叫
     *
     * @param callId   呼叫标识
     * @param target   指定目标
     * @param via      通过的路线
     * @param type     转移方式
     * @param userData 用户数据
     * @return 是否成功
     */
    public boolean TransferCall(int callId, String target, String via, TransferType type, String userData) {
        // The enum is passed to native code as its integer value.
        return SpHelper.TransferCall(callId, target, via, type.getValue(), userData);
    }

    /**
     * 加入会议
     */
    public boolean AddToConference(int callId) {
        return SpHelper.AddToConference(callId);
    }

    /**
     * 从会议中移除
     */
    public boolean RemoveFromConference(int callId) {
        return SpHelper.RemoveFromConference(callId);
    }

    /**
     * 设置会议中静音
     */
    public boolean SetMuteInConference(int callId, boolean isMute) {
        return SpHelper.SetMuteInConference(callId, isMute);
    }

    /**
     * 保持呼叫
     */
    public boolean HoldCall(int callId) {
        return SpHelper.HoldCall(callId);
    }

    /**
     * 呼叫恢复
     */
    public boolean RetrieveCall(int callId) {
        return SpHelper.RetrieveCall(callId);
    }

    /**
     * 发送按键音
     */
    public boolean SendDtmf(int callId, String digits) {
        return SpHelper.SendDtmf(callId, digits);
    }

    /**
     * 播放文件
     */
    public boolean PlayFile(int callId, String filePath, boolean loopPlay, boolean sendToCall) {
        return SpHelper.PlayFile(callId, filePath, loopPlay, sendToCall);
    }

    /**
     * 停止播放文件
     */
    public boolean StopPlayFile(int callId) {
        return SpHelper.StopPlayFile(callId);
    }

    /**
     * 录音文件
     *
     * @param callId   呼叫标识
     * @param filePath 录音文件路径
     * @param format   音频格式
     */
    public boolean RecordFile(int callId, String filePath, int format) {
        return SpHelper.RecordFile(callId, filePath, format);
    }

    /**
     * 停止录音
     */
    public boolean StopRecordFile(int callId) {
        return SpHelper.StopRecordFile(callId);
    }

    @Override
    public void EvtCallStatus(RealCallInfo call) {
        // The map is updated before the handler runs, so a handler reading GetCurrentCalls on a
        // Disconnected event already sees that call gone. A Status of null, from an unknown value,
        // is not Disconnected and is therefore stored.
        synchronized (m_CurrentCalls)
        {
            // 更新当前呼叫
            if (call.Status == CallStatus.Disconnected)
            {
                m_CurrentCalls.remove(call.CallId);
            } else {
                m_CurrentCalls.put(call.CallId, call);
            }
        }

        // The handler is called outside the lock, so handler code that calls back into FindCall or
        // GetNewCallId cannot block on it.
        ISoftPhoneEvents handler = this.m_Handler;
        if (handler != null) {
            handler.EvtCallStatus(call);
        }
    }

    @Override
    public void EvtRegisterStatus(int reason, int statusCode) {
        // Only status code 200 counts as registered. Any other code clears the flag; reason is only
        // passed on to the handler.
        m_IsRegistered = (statusCode == 200);

        ISoftPhoneEvents handler = this.m_Handler;
        if (handler != null) {
            handler.EvtRegisterStatus(reason, statusCode);
        }
    }

    /**
     * Media updates carry a full RealCallInfo and take the same path as status changes. They
     * replace the map entry and reach the handler as EvtCallStatus, never as EvtMediaStatus.
     */
    @Override
    public void EvtMediaStatus(RealCallInfo status) {
        this.EvtCallStatus(status);
    }

    /**
     * This event and the playback, recording and DTMF events below keep no local state and are
     * forwarded unchanged.
     */
    @Override
    public void EvtPlayStarted(int callId, String filePath) {
        ISoftPhoneEvents handler = this.m_Handler;
        if (handler != null) {
            handler.EvtPlayStarted(callId, filePath);
        }
    }

    @Override
    public void EvtPlayStopped(int callId, String filePath) {
        ISoftPhoneEvents handler = this.m_Handler;
        if (handler != null) {
            handler.EvtPlayStopped(callId, filePath);
        }
    }

    @Override
    public void EvtRecordStarted(int callId, String filePath) {
        ISoftPhoneEvents handler = this.m_Handler;
        if (handler != null) {
            handler.EvtRecordStarted(callId, filePath);
        }
    }

    @Override
    public void EvtRecordStopped(int callId, String filePath) {
        ISoftPhoneEvents handler = this.m_Handler;
        if (handler != null) {
            handler.EvtRecordStopped(callId, filePath);
        }
    }

    @Override
    public void EvtDtmf(int callId, String digits) {
        ISoftPhoneEvents handler = this.m_Handler;
        if (handler != null) {
            handler.EvtDtmf(callId, digits);
        }
    }

    /**
     * Returns the smallest non-negative id not in the map, scanning upward from 0 under the lock.
     * For example, keys {0, 1, 3} give 2, and an empty map gives 0.
     */
    public int GetNewCallId() {
        synchronized (m_CurrentCalls) {
            int id = 0;
            while (m_CurrentCalls.containsKey(id)) {
                id++;
            }
            return id;
        }
    }

    /**
     * Builds a RealCallInfo from raw values, converting status, type and media through the enums'
     * findByValue and the time string through Util.StringToDate. A status value outside 0 to 6
     * leaves Status null.
     */
    @Override
    public RealCallInfo CreateCallInfo(int callId, String called, String caller, int consultCallId,
                                       boolean inConference, int media, int originCallId, String originCalled, String originCaller,
                                       boolean playingFile, boolean recordingFile, int status, int type, boolean isMuteInConference,
                                       String uniqueId, String userData, int playerId, String playingFilePath, int recordId,
                                       String recordingFilePath, String createTime) {
        RealCallInfo call = new RealCallInfo();
        call.CallId = callId;
        call.Caller = caller;
        call.Called = called;
        call.ConsultCallId = consultCallId;
        call.InConference = inConference;
        call.Media = MediaStatus.findByValue(media);
        call.OriginCallId = originCallId;
        call.OriginCalled = originCalled;
        call.OriginCaller = originCaller;
        call.PlayingFile = playingFile;
        call.RecordingFile = recordingFile;
        call.Status = CallStatus.findByValue(status);
        call.Type = CallType.findByValue(type);
        call.IsMuteInConference = isMuteInConference;
        call.UniqueId = uniqueId;
        call.UserData = userData;
        call.PlayerId = playerId;
        call.PlayingFilePath = playingFilePath;
        call.RecordId = recordId;
        call.RecordingFilePath = recordingFilePath;
        call.CreateTime = Util.StringToDate(createTime);
        return call;
    }

    public String GetPhoneNo() {
        return SpHelper.GetPhoneNo();
    }
}
