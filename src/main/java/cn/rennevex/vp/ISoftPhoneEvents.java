package cn.rennevex.vp;

/**
 * 语音电话呼叫事件
 */
public interface ISoftPhoneEvents {
    /**
     * 呼叫状态变化事件
     */
    void EvtCallStatus(RealCallInfo call);

    /**
     * 注册状态事件
     *
     * @param reason     原因
     * @param statusCode 状态码
     */
    void EvtRegisterStatus(int reason, int statusCode);

    /**
     * 流状态
     */
    void EvtMediaStatus(RealCallInfo status);

    /**
     * IVR播放开始
     */
    void EvtPlayStarted(int playerId, String filePath);

    /**
     * IVR播放停止
     */
    void EvtPlayStopped(int playerId, String filePath);

    /**
     * IVR录音开始
     */
    void EvtRecordStarted(int recordId, String filePath);

    /**
     * IVR录音停止
     */
    void EvtRecordStopped(int recordId, String filePath);

    /**
     * 按键音
     */
    void EvtDtmf(int callId, String digits);

    /**
     * 创建呼叫信息
     */
    RealCallInfo CreateCallInfo(int callId, String called, String caller, int consultCallId,
                                boolean inConference, int media, int originCallId, String originCalled, String originCaller,
                                boolean playingFile, boolean recordingFile, int status, int type, boolean isMuteInConference,
                                String uniqueId, String userData, int playerId, String playingFilePath, int recordId,
                                String recordingFilePath, String createTime);
}
