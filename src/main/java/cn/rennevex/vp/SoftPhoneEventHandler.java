/*
 * Singleton UI-side listener for SoftPhone that turns call-status events into per-call views and
 * speakerphone changes. Creating it makes it SoftPhone's handler and copies the bundled hold.wav
 * asset into the documents phone folder once. Status events are moved to the UI thread. There, an
 * incoming call builds a view and registers it in m_CallViews, and later events for that call id
 * reach the view until Disconnected removes it. All other events are ignored.
 */
package cn.rennevex.vp;

import android.content.Intent;

import cn.rennevex.Main;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.model.CallParticipant;
import cn.rennevex.model.ConferenceCall;
import cn.rennevex.model.Contact;
import cn.rennevex.util.Util;
import cn.rennevex.view.MeetingUserCallView;

import im.InternalAppType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class SoftPhoneEventHandler implements ISoftPhoneEvents {
    /**
     * Call id to view map. HandleCall reads and changes it on the UI thread, and SetCallView adds
     * or removes entries.
     */
    HashMap<Integer, IEvtCallStatus> m_CallViews = new HashMap<>();

    public static SoftPhoneEventHandler Instance() {
        return SoftPhoneEventHandlerHolder.g_Instance;
    }

    /**
     * Passing null unregisters the call's view instead of storing a null entry.
     */
    public void SetCallView(int callId, IEvtCallStatus view) {
        if (view != null) {
            m_CallViews.put(callId, view);
        } else {
            m_CallViews.remove(callId);
        }
    }

    private static class SoftPhoneEventHandlerHolder {
        static SoftPhoneEventHandler g_Instance = new SoftPhoneEventHandler();
    }

    private SoftPhoneEventHandler() {
        // Registers as SoftPhone's handler before copying the file, so a failed copy never
        // prevents events from arriving.
        SoftPhone.Instance().SetEventHandler(this);

        // 拷贝保持音文件
        try {
            String path = Util.getPathAtDocuments("phone");
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, "hold.wav");
            // An existing file is left alone, so the asset is copied only when it is missing.
            if (file.exists()) {
                return;
            }

            try (InputStream ins = Util.getContext().getAssets().open("hold.wav");
                 OutputStream outs = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int size;
                // Copies in 1024-byte chunks until read returns 0 or -1.
                while((size = ins.read(buffer)) > 0) {
                    outs.write(buffer, 0, size);
                }
                outs.flush();
            } catch (Exception e) {
                // A failed copy deletes the partial file so the existence check above will not
                // accept a truncated file next time. The rethrow is then swallowed by the outer
                // catch, so an Exception here never aborts construction.
                file.delete();
                throw e;
            }
        } catch(Exception ex) {

        }
    }

    @Override
    public void EvtCallStatus(RealCallInfo call) {
        // Native events may arrive on any thread, so handling is posted to the UI thread, where
        // views and m_CallViews are touched.
        Util.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HandleCall(call);
            }
        });
    }

    private void HandleCall(RealCallInfo call) {
        // The view is looked up before IncomingCall registers a new one. So for an Incoming event
        // this is normally null, and the new view is not sent that first event.
        IEvtCallStatus view = m_CallViews.get(call.CallId);

        switch (call.Status) {
            // 来电
            case Incoming:
                IncomingCall(call);
                break;

            // 如果没有通话，恢复扬声器
            case Disconnected:
                // With no view for the call, the speaker is restored only if SoftPhone holds no
                // calls. SoftPhone has already removed this call, so the last call's disconnect
                // gives a size of 0.
                if (view == null && SoftPhone.Instance().GetCurrentCalls().size() == 0) {
                    Util.SetSpeakerOn(true);
                }
                break;
        }

        if (view == null) {
            return;
        }

        view.EvtCallStatus(call);

        // 挂断后如果没有通话，恢复扬声器；接通后按视图设置扬声器
        switch (call.Status) {
            case Disconnected:
                // The view is dropped after it has handled the disconnect. Once no views remain,
                // the speaker is turned back on.
                m_CallViews.remove(call.CallId);
                if (m_CallViews.isEmpty()) {
                    Util.SetSpeakerOn(true);
                }
                break;
            case Confirmed:
                // On connect, the speaker follows the view's own speaker setting.
                Util.SetSpeakerOn(view.IsSpeakerOn());
                break;
        }
    }

    private void IncomingCall(RealCallInfo call) {
        CallParticipant callParticipant = new CallParticipant();
        callParticipant.CallInfo = call;
        // Looks up a contact by the original caller number. An unknown caller gets Id -1, and the
        // number is used as the name, with PhoneNumber left unset.
        Contact contact = ContactDao.GetContactByPhoneNumber(call.OriginCaller);
        if (contact != null) {
            callParticipant.Id = contact.getId();
            callParticipant.Name = contact.getName();
            callParticipant.PhoneNumber = call.OriginCaller;
            callParticipant.CallId = call.CallId;
        } else {
            callParticipant.Id = -1L;
            callParticipant.Name = call.OriginCaller;
            callParticipant.CallId = call.CallId;
        }
        ConferenceCall conferenceCall = ConferenceCall.Create(callParticipant);
        MeetingUserCallView view = new MeetingUserCallView(Util.getContext(), conferenceCall, false, call);
        // The view is registered before the UI checks, so later events for this call reach it even
        // when Main is not running.
        SetCallView(call.CallId, view);
        Util.SetSpeakerOn(true);

        view.CheckScreenLock();

        if (Main.getInstance() != null) {
            // When the app UI exists, it loops hold.wav into the call, since the last two flags
            // are loop and send-to-call. It also rings locally, pushes the view titled with the
            // caller number, and switches to the Voip tab.
            SoftPhone.Instance().PlayFile(call.CallId, Util.getPathAtDocuments("phone/hold.wav"), true, true);
            Util.PlayPhoneRing();
            Main.getInstance()
                    .getMeetingNavigation().Push(view, String.format("%s来电", call.OriginCaller));
            Main.getInstance().SetSelectedTab(InternalAppType.Voip);
        } else {
            // 启动程序
            Intent intent = new Intent(Util.getContext(), Main.class);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Util.getContext().startActivity(intent);
        }
    }

    /**
     * Implemented by per-call views. IsSpeakerOn is read only when the call reaches Confirmed.
     */
    public interface IEvtCallStatus {
        void EvtCallStatus(RealCallInfo call);
        boolean IsSpeakerOn();
    }

    @Override
    public void EvtRegisterStatus(int reason, int statusCode) {

    }

    @Override
    public void EvtMediaStatus(RealCallInfo status) {

    }

    @Override
    public void EvtPlayStarted(int callId, String filePath) {

    }

    @Override
    public void EvtPlayStopped(int playerId, String filePath) {

    }

    @Override
    public void EvtRecordStarted(int recordId, String filePath) {

    }

    @Override
    public void EvtRecordStopped(int recordId, String filePath) {

    }

    @Override
    public void EvtDtmf(int callId, String digits) {

    }

    /**
     * Same field mapping as SoftPhone.CreateCallInfo, including a null Status for unknown status
     * values.
     */
    @Override
    public RealCallInfo CreateCallInfo(int callId, String called, String caller, int consultCallId, boolean inConference,
                                       int media, int originCallId, String originCalled, String originCaller, boolean playingFile,
                                       boolean recordingFile, int status, int type, boolean isMuteInConference,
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
}
