/*
 * Wraps the native udt library's Speex encoder, decoder and resampler behind instance methods. An
 * instance also carries the recorder, streams, audio track, callback and status flags of one
 * recording or playback session. The static initializer picks the recording sample rate and frame
 * size and then loads the library, before any instance or native call exists. Each engine follows
 * the same sequence: Create, then repeated Put/Get or ReSample calls on the stored handle, then
 * Release, which frees the handle and resets it to 0.
 */
package cn.rennevex.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SpeexHelper {
    /**
     * These defaults remain if no candidate rate in the static block is supported; 882 is 44100 /
     * 50, one 20 ms frame.
     */
    public static int RecordSampleRate = 44100;
    public static int OriginFrameSize = 882;
    public static final int SpeexSampleRate = 8000;
    /**
     * 8000 / 50 gives 160 samples per 20 ms Speex frame.
     */
    public static final int SpeexFrameSize = SpeexSampleRate / 50;

    /**
     * Native handles. A value of 0 means none is open, which lets the Release methods make a
     * second release a no-op.
     */
    private int m_EncoderHandle;
    private int m_DecoderHandle;
    private int m_ReSampleHandle;


    static {
        // Use the lowest sample rate the recorder supports, with 20 ms frames
        for (int i : new int[]{8000, 11025, 16000, 22050}) {
            // getMinBufferSize returns a positive size for a supported rate and a negative error
            // code otherwise, so the first positive result wins and the loop stops. For example,
            // if 8000 fails and 11025 succeeds, OriginFrameSize becomes 11025 / 50 = 220, since
            // integer division drops the half sample.
            int minBuff = AudioRecord.getMinBufferSize(i, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
            if (minBuff > 0) {
                RecordSampleRate = i;
                OriginFrameSize = RecordSampleRate / 50;
                break;
            }
        }
        // The library is needed by every native method below, GetVoiceLength included. A load
        // failure aborts initialization of the class.
        System.loadLibrary("udt");
    }

    public SpeexHelper() {
        super();
    }

    public static native double GetVoiceLength(String file);

    /**
     * Stores the new handle without checking the old one, so release any previous encoder before
     * creating another. The same applies to CreateDecoder and CreateReSample.
     */
    public void CreateEncoder() {
        m_EncoderHandle = InitEncoder();
    }

    public void ReleaseEncoder() {
        if (m_EncoderHandle != 0) {
            FreeEncoder(m_EncoderHandle);
            m_EncoderHandle = 0;
        }
    }

    /**
     * Forwards to the static native overload with the current handle. Before CreateEncoder, or
     * after ReleaseEncoder, that handle is 0.
     */
    public void EncodePutData(short[] data, boolean isClose) {
        EncodePutData(m_EncoderHandle, data, isClose);
    }

    public int EncodeGetData(byte[] buffer, boolean isClose) {
        return EncodeGetData(m_EncoderHandle, buffer, isClose);
    }

    public void DecodePutData(byte[] data, int size, int actual) {
        DecodePutData(m_DecoderHandle, data, size, actual);
    }

    public int DecodeGetData(short[] buffer) {
        return DecodeGetData(m_DecoderHandle, buffer);
    }

    /**
     * Has the same name as the short[] overload but routes to DecodeGetDataBytes; Java picks the
     * overload by the buffer's element type.
     */
    public int DecodeGetData(byte[] buffer) {
        return DecodeGetDataBytes(m_DecoderHandle, buffer);
    }

    public void CreateDecoder() {
        m_DecoderHandle = InitDecoder();
    }

    public void ReleaseDecoder() {
        if (m_DecoderHandle != 0) {
            FreeDecoder(m_DecoderHandle);
            m_DecoderHandle = 0;
        }
    }

    /**
     * Both rates go straight to the native side. With the static fields, a 20 ms frame is
     * OriginFrameSize samples at RecordSampleRate and SpeexFrameSize samples at SpeexSampleRate,
     * for example 220 and 160 at 11025 Hz and 8000 Hz.
     */
    public void CreateReSample(int originSampleRate, int dstSampleRate) {
        m_ReSampleHandle = InitReSample(originSampleRate, dstSampleRate);
    }

    public void ReleaseReSample() {
        if (m_ReSampleHandle != 0) {
            FreeReSample(m_ReSampleHandle);
            m_ReSampleHandle = 0;
        }
    }

    public void ReSample(short[] originData, short[] dstData) {
        ReSample(m_ReSampleHandle, originData, dstData);
    }

    private static native int InitEncoder();

    private static native void FreeEncoder(int handle);

    private static native void EncodePutData(int handle, short[] data, boolean isClose);

    private static native int EncodeGetData(int handle, byte[] buffer, boolean isClose);

    private static native int InitDecoder();

    private static native void FreeDecoder(int handle);

    private static native void DecodePutData(int handle, byte[] data, int size, int actual);

    private static native int DecodeGetData(int handle, short[] buffer);

    private static native int DecodeGetDataBytes(int handle, byte[] buffer);

    private static native int InitReSample(int originSampleRate, int dstSampleRate);

    private static native void FreeReSample(int handle);

    private static native void ReSample(int handle, short[] originData, short[] dstData);

    /**
     * The session objects from here down are only stored and returned. Opening, stopping and
     * closing them is left to the caller.
     */
    private AudioRecord m_Recorder;

    public void setRecorder(AudioRecord recorder) {
        m_Recorder = recorder;
    }

    public AudioRecord getRecorder() {
        return m_Recorder;
    }

    private FileOutputStream m_OutputStream;

    public void setOutputStream(FileOutputStream outputStream) {
        m_OutputStream = outputStream;
    }


    public FileOutputStream getOutputStream() {
        return m_OutputStream;
    }

    private AudioTrack audioTrack;


    public void setAudioTrack(AudioTrack track) {
        audioTrack = track;
    }

    public AudioTrack getAudioTrack() {
        return audioTrack;
    }

    private FileInputStream inputStream;

    public void setInputStream(FileInputStream stream) {
        inputStream = stream;
    }

    public FileInputStream getInputStream() {
        return inputStream;
    }

    /**
     * Stored for callers; this class itself never invokes the handler.
     */
    private SpeexUtil.PlayFinishHandler onPlayFinished;

    public void setOnPlayFinished(SpeexUtil.PlayFinishHandler handler) {
        onPlayFinished = handler;
    }

    public SpeexUtil.PlayFinishHandler getOnPlayFinished() {
        return onPlayFinished;
    }

    /**
     * The four flags start out false and change only through their setters; this class gives no
     * meaning to any combination of them.
     */
    private boolean recording;

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean value) {
        recording = value;
    }

    private boolean recordFinished;

    public boolean isRecordFinished() {
        return recordFinished;
    }

    public void setRecordFinished(boolean value) {
        recordFinished = value;
    }

    private boolean playFinished;

    public boolean isPlayFinished() {
        return playFinished;
    }

    public void setPlayFinished(boolean value) {
        playFinished = value;
    }

    private boolean playing;

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean value) {
        playing = value;
    }

    private String m_OutputPath;

    public String getOutputPath() {
        return m_OutputPath;
    }

    public void setOutputPath(String value) {
        m_OutputPath = value;
    }
}
