/*
 * Mutable record of one call's state: parties, original parties, conference, playback and
 * recording flags and ids, status, type and free user data. SoftPhone and SoftPhoneEventHandler
 * fill it from raw values.
 */
package cn.rennevex.vp;

import java.util.Date;

/**
 * 呼叫信息
 */
public class RealCallInfo {
    // 被叫
    public String Called;

    // 呼叫标识
    public int CallId;

    // 主叫
    public String Caller;

    // 咨询呼叫标识
    public int ConsultCallId;

    // 创建时间
    public Date CreateTime;

    // 是否在会议中
    public boolean InConference;

    // 在会议中是否静音
    public boolean IsMuteInConference;

    // 流状态
    public MediaStatus Media;

    // 原始标识
    public int OriginCallId;

    // 原始被叫
    public String OriginCalled;

    // 原始主叫
    public String OriginCaller;

    // 是否有播放文件
    public boolean PlayingFile;

    // 播放标识
    public int PlayerId;

    // 播放文件路径
    public String PlayingFilePath;

    // 是否有录音
    public boolean RecordingFile;

    // 录音标识
    public int RecordId;

    // 录音文件路径
    public String RecordingFilePath;

    // 呼叫状态
    public CallStatus Status;

    // 呼叫类型
    public CallType Type;

    // 呼叫唯一标识
    public String UniqueId;

    // 用户自定义数据
    public String UserData;

    @Override
    public String toString() {
        // Packs caller, called, original caller and called, user data, unique id and the numeric
        // call type into an angle-bracketed URI followed by a purpose=info parameter.
        return String.format("<http://sip.example/info?Caller=%s&Called=%s&OriginCaller=%s&OriginCalled=%s&UserData=%s&UniqueId=%s&Type=%d> ;purpose=info",
                this.Caller, this.Called, this.OriginCaller, this.OriginCalled, this.UserData, this.UniqueId, this.Type.getValue());
    }
}
