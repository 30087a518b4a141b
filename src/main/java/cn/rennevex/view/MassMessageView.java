/*
 * A chat screen that shows one conversation's messages in a paged list and lets the user send
 * text, smileys, files, photos, videos, voice recordings, share-play links, votes and surveys. The
 * static start entry point either launches NavigationActivity with intent extras or builds a view,
 * and Create inflates the layout, wires the emoticon keyboard bar, resolves the ImConversation and
 * loads the first page. Message events arrive through EventReceived, which appends new messages or
 * refreshes cell state through BatchRefresh. The static mIsFromMassCreate and mStartTime, set by
 * start, make the list show only messages stored since that start, and are shared by every
 * instance. OnPush registers the unread-cleaning listener, UpdateTitle registers the
 * conversation-info listener, and OnPop removes both; every text or file sent first posts a system
 * message listing the recipients.
 */
package cn.rennevex.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import cn.rennevex.R;
import cn.rennevex.activity.CameraActivity;
import cn.rennevex.activity.WebBrowseActivity;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.adapter.MessageAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationActivity;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.RefreshListView;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.dao.FileDao;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.dao.ServiceNumberDao;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.MessageEventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.fileexplorer.FileInfo;
import cn.rennevex.im.ConversationInfo;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImMessage;
import cn.rennevex.im.ImService;
import cn.rennevex.im.ImSession;
import cn.rennevex.im.MessageState;
import cn.rennevex.model.Contact;
import cn.rennevex.model.KeyValue;
import cn.rennevex.model.ServiceNumber;
import cn.rennevex.netdisk.util.AnimationUtil;
import cn.rennevex.util.BatchRefresh;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.ImagePathUtils;
import cn.rennevex.util.ManifestUtil;
import cn.rennevex.util.Reflection;
import cn.rennevex.util.ServerConfig;
import cn.rennevex.util.SpeexHelper;
import cn.rennevex.util.SpeexUtil;
import cn.rennevex.util.UrlUtility;
import cn.rennevex.util.Util;
import cn.rennevex.util.WpsUtil;
import cn.rennevex.view.component.RoundedImageView;
import cn.rennevex.view.component.ServiceNumberManage;
import cn.rennevex.view.component.SubscriptionMenu;
import cn.rennevex.widget.sj.keyboard.XhsEmoticonsKeyBoard;
import cn.rennevex.widget.sj.keyboard.utils.EmoticonsKeyboardUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import im.CType;
import im.MediaType;
import im.MenuConfig;
import im.MessageType;
import im.ResponseType;
import im.SendConversationInfoRequest;
import im.ServiceExtenisonType;
import im.ServiceStopReason;
import im.SharePlayInfo;
import im.StopServiceRequest;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.iwf.photopicker.utils.PhotoPickerIntent;

/**
 * Implements IEventListener so that EventReceived gets message events; the exit button built in
 * ShowDbMessages and ShowDbNewMessages removes this instance from UiEventManager.MessageProgress.
 */
public class MassMessageView extends MessageView implements IEventListener<MessageEventArgs> {

    /**
     * Process-wide AudioManager cache, filled lazily by the synchronized getAudioManagerInstance
     * and shared by all instances.
     */
    public static AudioManager g_AudioManagerInstance;
    /**
     * Static slot set to the current conversation when the vote or survey web page is opened from
     * the app-item grid.
     */
    public static ImConversation conversation;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     * ACTION_TAKE_PHOTO_BIG is also the request code for CameraActivity, whose result code is then
     * compared with ACTION_TAKE_PHOTO_BIG, ACTION_TAKE_VIDEO or ACTION_TAKE_EEOR.
     */
    public final static int ACTION_TAKE_PHOTO_BIG = 1;
    public final static int ACTION_TAKE_PHOTO_SMALL = 2;
    public final static int ACTION_TAKE_VIDEO = 3;
    public final static int ACTION_SELECT_PHOTO = 4;
    public final static int ACTION_SELECT_VIDEO = 5;
    public final static int ACTION_SELECT_FILE = 6;
    public final static int ACTION_SELECT_FILE_ATTACHMENT = 7;
    public final static int ACTION_SAVE_FILE = 8;
    /**
     * Used both as the camera permission request code in takePhotoOrVideo and as a CameraActivity
     * result code that makes onActivityResult show the camera-failure alert.
     */
    public static final int ACTION_TAKE_EEOR = 103;
    /**
     * Messages per page, both for loading and for TotalPageSize; for example 45 stored messages
     * give 3 pages.
     */
    private static final int PAGE_SIZE = 20;

    ImageButton m_AddChattingButton;
    Button m_ImgGoBack;
    private ImageView m_RecordVolumeView;
    /**
     * Recording dialog; initDialogAndStartRecord dismisses the previous one and creates a new one
     * on every press of the voice button.
     */
    private Dialog m_RecordIndicator;
    protected String m_ConversationId;
    /**
     * Static, so the most recent start call decides for every open instance whether the list shows
     * only messages since mStartTime and whether the default footer is visible.
     */
    private static boolean mIsFromMassCreate;
    /**
     * When true, callPartner clears it once and returns without opening the @ picker.
     */
    private boolean isFromDraft;
    /**
     * Service id used by getServiceNumber to look up the ServiceNumber; set only for ServiceNumber
     * conversations in Create.
     */
    private String m_ServiceNumberId;
    /**
     * Resolved in Create; getConversation builds one lazily if it is still null.
     */
    protected ImConversation m_Conversation;

    /**
     * SaveDocumentPath must hold the edited file's path before SendDocumentFileAlert's YES branch
     * reads it.
     */
    public boolean IsSaveDocument;
    public String SaveDocumentPath;
    /**
     * True while multi-select mode is on; BeforePop and IsNotShowMore read it.
     */
    private boolean m_IsShowMore;
    /**
     * Static AudioManager set by the first constructor; setNormalMode and setInCallMode do nothing
     * while it is null.
     */
    private static AudioManager mAudioManager;

    View contentView;
    RefreshListView listView_chatList;
    MessageAdapter m_Adapter;
    /**
     * Page count from TotalPageSize; pull-to-load stops when m_Page reaches m_TotalPage - 1.
     */
    private int m_TotalPage;

    /**
     * The forward/delete footer shown in multi-select mode, swapped with m_DefaultFooterView by
     * ShowMoreFunctionsView and CancelMoreView.
     */
    private View m_CustomFooterView;
    private View m_DefaultFooterView;
    Button m_ButtonCancel;

    //录音相关
    View m_RecordView;
    /**
     * Cancel hint area inside the recording dialog; cancelRecordHint and continueRecordHint toggle
     * it against m_RecordView.
     */
    View m_CancelView;
    /**
     * Keyboard bar that owns the chat EditText, the send, voice and multimedia buttons, and the
     * footers this view toggles.
     */
    private XhsEmoticonsKeyBoard ekBar;
    LayoutInflater m_Inflater;
    FrameLayout m_msg_type_chooser;

    /**
     * True while a RECORD_AUDIO request is pending; the voice button ignores touches until
     * grantSuccess clears it.
     */
    boolean mIsRequestPermission;
    /**
     * Non-null only while a recording runs; StartRecord does nothing if it is already set and
     * StopRecord clears it.
     */
    SpeexHelper m_RecordHelper;
    /**
     * Last volume drawable shown, so the level callback posts a UI update only when the drawable
     * would change.
     */
    int m_LastVolume;
    private CType m_ConversationType;
    final String DEBUG_MESSAGE_VIEW = "messageView";
    /**
     * Single DEL key-down event reused by the smiley panel's delete action to remove one character
     * or span.
     */
    final KeyEvent m_keyEventDown = new KeyEvent(
            KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
    private final int LIMIT_NUM = 2;
    /**
     * Passed to RefreshListView.SetState to turn off loading of older messages.
     */
    private final int NOT_MORE = 5;
    public boolean CustomFootIsEnable = true;
    /**
     * Participant contact ids; may be replaced as a whole by SetParticipants.
     */
    List<Long> m_Participants = new ArrayList<>();
    /**
     * Zero-based index of the last loaded page; the loaders pass m_Page + 1 to
     * ImMessageDao.GetMessagesLast.
     */
    private int m_Page;

    /**
     * True after the list reports onRefreshSize; ShowMessage then shows the new-message tip
     * instead of jumping to the bottom, until the tip is tapped or the list is pulled down.
     */
    private boolean mIsShowMessageTips = false ;

    /**
     * Time start was last called, used as the lower bound for messages when the view came from
     * mass creation.
     */
    private static long mStartTime;
    private TextView mNewMessageTips;
    private View m_subscriptionFooter;
    private ServiceNumber mServiceNumber;

    /**
     * 未读消息条目
     */
    private View mUnreadCountView;
    /**
     * Listener registered on UiEventManager.ConversationCleanUnRead in OnPush and removed in
     * OnPop.
     */
    MassMessageView.CleanConversationUnread mConversationUnreadEntity;
    private TextView mShowUnreadCount;
    /**
     * Unread count captured by start; tapping the unread badge loads this many messages plus one.
     */
    private int mUnreadCount;
    private EditText mEditTextChat;
    private Button mBtnVoice;

    /**
     * Marks this view's conversation as opened again when the clean-unread event fires.
     */
    private class CleanConversationUnread implements IEventListener<cn.rennevex.event.EventArgs> {

        @Override
        public void EventReceived(Object sender, cn.rennevex.event.EventArgs e) {
            // Acts only when the sender is the ConversationCleanUnRead source itself; other
            // senders are ignored.
            if(sender == UiEventManager.ConversationCleanUnRead){
                ConversationDao.ConversationOpened(m_ConversationId);
            }
        }
    }

    /**
     * Builds an empty view; Create must run afterwards to inflate the layout and resolve the
     * conversation.
     */
    public MassMessageView(Context context) {
        super(context);
        if (mAudioManager == null) {
            mAudioManager = getAudioManagerInstance();
        }
        // In receiver mode the audio route is switched to the earpiece as soon as a view is built.
        if (ClientConfigDao.getIsReceiverMode()) {
            setInCallMode();
        }
    }

    /**
     * Returns the topmost MassMessageView, or null when the message navigation does not exist.
     */
    public static MassMessageView CurrentView() {
        ArrayList<NavigationController.ViewItem> views;
        if (MessageListView.GetMessageNavigation() == null) {
            return null;
        }

        // The NavigationActivity stack is searched before the message navigation stack, so a view
        // there wins.
        if (NavigationActivity.Instance() != null) {
            views = NavigationActivity.Instance().getController().getSubViews();
            // Walks from the end of the sub-view list so the most recently pushed matching view is
            // returned.
            for (int i = views.size() - 1; i >= 0; i--) {
                NavigationController.ViewItem item = views
                        .get(i);
                if (item.View instanceof MassMessageView) {
                    return (MassMessageView) item.View;
                }
            }
        }
        views = MessageListView.GetMessageNavigation()
                .getSubViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            NavigationController.ViewItem item = views
                    .get(i);
            if (item.View instanceof MassMessageView) {
                return (MassMessageView) item.View;
            }
        }

        return null;
    }

    /**
     * Opens a conversation either in a new NavigationActivity (controller null) or by pushing onto
     * the given controller, reusing an existing view for the same conversation id.
     */
    public static void start(String conversationId, String conversationName,
                             List<Long> participants, NavigationController controller,
                             CType conversationType, boolean isFromMassCreate) {
        // These statics are written before anything else, so they also change the behaviour of any
        // view already open.
        mIsFromMassCreate = isFromMassCreate;
        mStartTime = System.currentTimeMillis();
        ImConversation imConversation = ConversationDao.QueryWithId(conversationId);
        // The unread count is read before Create, which calls ConversationDao.ConversationOpened
        // for this id.
        int conversationUnCount = 0;
        if (null != imConversation) {
            conversationUnCount = imConversation.UnReadCount;
        }
        if (controller == null) {
            // Participant ids are narrowed to int because the intent carries them as an ArrayList
            // of Integer.
            ArrayList<Integer> participantId = new ArrayList<>();
            Iterator it = participants.iterator();
            while (it.hasNext()) {
                Long id = (Long) it.next();
                participantId.add(id.intValue());
            }

            Intent intent = new Intent(
                    "cn.rennevex.control.NavigationActivity");
            intent.putExtra("cn.rennevex.navigation",
                    "MessageView");
            intent.putExtra("chatConversation", conversationId);
            intent.putExtra("chatConversationName", conversationName);
            intent.putExtra("chatParticipants", participantId);
            intent.putExtra("chatConversationType", conversationType.getValue());
            intent.putExtra("isMass", true);
            intent.putExtra("isFromMassCreate", isFromMassCreate);
            Util.getContext().startActivity(intent);
        } else {
            // An existing view for this id is only brought to front; the unread badge and the
            // start flags are not reapplied to it.
            MassMessageView view = FindViewByConversationId(conversationId);
            if (view != null) {
                view.BringToFront();
            } else {
                view = new MassMessageView(Util.getContext());
                view.Create(conversationId, conversationName,
                        participants, conversationType, isFromMassCreate);

                // The badge shows only for 10 or more unread; for example 12 unread shows "12条新消息"
                // and stores 12 in mUnreadCount.
                if (conversationUnCount >= 10) {
                    view.mUnreadCountView.setVisibility(View.VISIBLE);
                    AnimationUtil.rightToLeftView(view.mUnreadCountView);
                    view.mShowUnreadCount.setText(String.format("%d条新消息", conversationUnCount));
                    view.mUnreadCount = conversationUnCount;
                } else {
                    view.mUnreadCountView.setVisibility(View.GONE);
                }

                // conversationName is both the pushed title and the second argument of Create.
                controller.Push(view, conversationName);
            }
        }
    }

    /**
     * Reopens a stored conversation from a notification; returns silently when the id is unknown.
     */
    public static void StartByNotify(String conversationId, NavigationController controller) {
        ImConversation conversation = ConversationDao.QueryWithId(conversationId);
        if (conversation == null)
            return;

        if (conversation.ConversationType == CType.ServiceNumber) {
            ArrayList<Long> participants = conversation.ParseParticipants();
            if (participants == null) {
                Util.Alert("该会话已失效", "");
                return;
            }

            // Takes the first participant that is not the logged-in contact as the service
            // number's contact id; stays 0 if every participant is the logged-in contact.
            long serviceNumberContactId = 0;
            for (Long t : participants) {
                if (t.longValue() != ClientConfigDao.LastLogonContactId.get()) {
                    serviceNumberContactId = t;
                    break;
                }
            }
            ServiceNumber service = ServiceNumberDao.GetServiceNumberByID((int) serviceNumberContactId);
            if (service == null) {
                Util.Alert("该会话已失效", "");
                return;
            }

            // Service-number conversations pass the service id; all others pass null.
            Start(conversationId, service.getServiceID(), conversation.GetParticipants(), controller, conversation.ConversationType);
        } else {
            Start(conversationId, null, conversation.GetParticipants(), controller, conversation.ConversationType);
        }
    }

    /**
     * Searches only the message navigation stack, first to last, and returns the first view whose
     * conversation id matches.
     */
    public static MassMessageView FindViewByConversationId(String conversationId) {
        if (MessageListView.GetMessageNavigation() == null) {
            return null;
        }
        Iterator<NavigationController.ViewItem> iterator = MessageListView.GetMessageNavigation()
                .getSubViews().iterator();
        while (iterator.hasNext()) {
            NavigationController.ViewItem item = iterator.next();
            if (item.View instanceof MassMessageView) {
                MassMessageView view = (MassMessageView) item.View;
                if (view.m_ConversationId.equals(conversationId))
                    return view;
            }
        }
        return null;
    }

    /**
     * Synchronized so concurrent first calls fill the cache once.
     */
    public synchronized static AudioManager getAudioManagerInstance() {
        if (g_AudioManagerInstance == null) {
            g_AudioManagerInstance = (AudioManager) Util.getContext()
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        return g_AudioManagerInstance;
    }

    /**
     * Switches to loudspeaker only when it is off: normal mode, speaker on and voice-call stream
     * at its maximum.
     */
    public static void setNormalMode() {
        if (mAudioManager == null) {
            return;
        }
        if (!mAudioManager.isSpeakerphoneOn()) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setSpeakerphoneOn(true);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        }
    }

    /**
     * Switches to earpiece only when the speaker is on, choosing the mode by API level, then turns
     * the speaker off and sets the voice-call stream to its maximum.
     */
    public static void setInCallMode() {
        if (mAudioManager == null) {
            return;
        }
        if (mAudioManager.isSpeakerphoneOn()) {
            // From API 21 the mode is set to MODE_IN_COMMUNICATION if not already, and
            // AudioSystem.setForceUse is called through reflection.
            if (Build.VERSION.SDK_INT >= 21) {
                if (mAudioManager.getMode() !=
                        AudioManager.MODE_IN_COMMUNICATION) {
                    mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }

                // 使用反射
                try {
                    Class audioSystemClass = Class.forName("android.media.AudioSystem");
                    Method setForceUse = audioSystemClass.getMethod("setForceUse",
                            Integer.TYPE, Integer.TYPE);
                    setForceUse.invoke(null, 1, 1);
                } catch (ClassNotFoundException | InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
                    e.printStackTrace();
                }
            } else {
                if (mAudioManager.getMode() != AudioManager.MODE_IN_CALL) {
                    mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                }
            }

            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                    0);
        }
    }

    /**
     * Returns the live list, so callers see later additions and the fresh list made by
     * CancelMoreView only on their next call.
     */
    @Override
    public ArrayList<ImMessage> getSelectedData() {
        return m_SelectedMessages;
    }

    /**
     * Filled by ShowCellCheckBox; replaced by a new empty list in CancelMoreView.
     */
    private ArrayList<ImMessage> m_SelectedMessages = new ArrayList<>();

    @Override
    public EditText getChatContentText() {
        return mEditTextChat;
    }

    /**
     * Besides the title, sets the right title button's drawable by conversation type and shows the
     * do-not-disturb icon.
     */
    @Override
    public void UpdateTitle(String title) {
        super.UpdateTitle(title);
        // Registers the SendConversationInfo listener once per push.
        senStart();
        m_AddChattingButton = (ImageButton) findViewById(R.id.imageButton_title_right);
        m_AddChattingButton.setImageBitmap(null);
        ImageView iconView = (ImageView) findViewById(R.id.imageView_icon);
        iconView.setVisibility(View.GONE);
        //判断一张图片作为标题右侧的按钮
        if (m_ConversationId != null && m_ConversationId.equals("1001")) {
            return;
        } else {
            m_AddChattingButton.setVisibility(View.VISIBLE);
            if (m_ConversationType == CType.Single
                    || m_ConversationType == CType.System) {
                if (m_ConversationType == CType.Single) {
                    // Keeps the last participant id that differs from the logged-in contact; with
                    // two participants that is the peer.
                    long id = 0;
                    for (long uid : m_Participants) {
                        if (uid != ContactDao.getLastLogonContact().getId()) {
                            id = uid;
                        }
                    }
                    Contact contact = ContactDao.getContact((int) id);
                    // Here status "4" is set in memory only; getTitle and Create also persist it
                    // with AddToDb.
                    if ((contact == null || TextUtils.isEmpty(contact.getAccount()))
                            && !m_Conversation.Status.equals("4")) {
                        // 当好友被删除时 则禁用输入栏
                        m_Conversation.Status = "4";
                    }
                }
                // Status "4" selects the disabled variant of the contact button drawable.
                if (!m_Conversation.Status.equals("4")) {
                    m_AddChattingButton
                            .setBackgroundResource(R.drawable.mm_title_btn_contact_selector);
                } else {
                    m_AddChattingButton.setBackgroundResource(R.drawable.mm_title_btn_contact_disable_selector);
                }
                if (m_Conversation.NoDisturb) {
                    iconView.setVisibility(View.VISIBLE);
                }
            } else if (m_ConversationType == CType.Multiple
                    || m_ConversationType == CType.Group
                    || m_ConversationType == CType.Department) {
                // Group-like types get the group-contact drawable, again with a disabled variant
                // for status "4".
                if (!m_Conversation.Status.equals("4")) {
                    m_AddChattingButton
                            .setBackgroundResource(R.drawable.mm_title_btn_groupcontact_selector);
                } else {
                    m_AddChattingButton.setBackgroundResource(R.drawable.mm_title_btn_groupcontact_disable_selector);
                }
                if (m_Conversation.NoDisturb) {
                    iconView.setVisibility(View.VISIBLE);
                }
            } else if (m_ConversationType == CType.ServiceNumber) {
                m_AddChattingButton
                        .setBackgroundResource(R.drawable.mm_title_btn_contact_selector);
            } else {
                // Any other conversation type hides the button.
                m_AddChattingButton.setVisibility(View.GONE);
            }

            // Resets the keyboard bar before leaving so no panel stays open over the next view.
            m_AddChattingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetEkBar();
                    OpenConversationDetailView();
                }
            });
        }
    }

    /**
     * 进入会话详情列表界面
     */
    private void OpenConversationDetailView() {
        // Ignores the click when Util.IsFastDoubleClick reports a repeated tap.
        if (Util.IsFastDoubleClick()) {
            return;
        }
        switch (m_ConversationType) {
            case ServiceNumber:
                // The subscription state decides the mode flag passed to ServiceNumberInfoView;
                // both branches push with the service name as title.
                if (ServiceNumberManage.IsSubscribeServiceNumber(mServiceNumber.getID())) {
                    ServiceNumberInfoView serviceNumberInfoView = new ServiceNumberInfoView(
                            Util.getContext(), getServiceNumber(), true, m_Conversation.Id);
                    getController().Push(serviceNumberInfoView, getServiceNumber().getServiceName());
                } else {
                    ServiceNumberInfoView serviceNumberInfoView = new ServiceNumberInfoView(
                            Util.getContext(), getServiceNumber(), false, m_Conversation.Id);
                    getController().Push(serviceNumberInfoView, getServiceNumber().getServiceName());
                }
                break;
            // Every non-service-number type opens ManageContactGroup titled "聊天信息".
            default:
                ManageContactGroup manageContactGroup = new ManageContactGroup();
                getController().Push(manageContactGroup, "聊天信息");
                break;
        }
    }

    @Override
    public void SendDocumentFileAlert() {
        Util.Alert("是否发送编辑过的文件", "操作提示",
                "发送", "取消", new Util.FinishDelegate() {
                    @Override
                    public void OnFinish(Util.FinishResult result) {
                        if (result == Util.FinishResult.YES) {
                            String fileName = FileDao.getFileNameWithPath(SaveDocumentPath);
                            MediaType type = Util.GetMediaTypeByExtension(Util.GetFileExtension(fileName));
                            sendEditedFile(SaveDocumentPath, Util.lastPathComponent(fileName), type);
                        }
                    }
                });
    }

    /**
     * Builds the title: the announcement contact's name, the peer's name for two-party single or
     * system chats, the service name, "群聊(0)" for no participants, or the given title otherwise.
     */
    @Override
    public String getTitle(String title) {
        if (m_ConversationId != null && m_ConversationId
                .equals(ContactDao.getAnnouncementContact().getAccount())) {
            //公告号直接根据账号显示昵称
            return ContactDao.getAnnouncementContact().getName();
        }
        if (m_Participants.size() == 2 && (m_ConversationType == CType.Single
                || m_ConversationType == CType.System)) {
            // Name lookup falls back from the contact record to the sender name stored with
            // messages, then to "该人员已被移除".
            long id = Util.GetPeerContactId(m_Participants);
            Contact contact = ContactDao
                    .getContact((int) id);
            String name = "";
            if (contact != null) {
                name = contact.getName();
            }
            if (TextUtils.isEmpty(name)) {
                name = ImMessageDao.GetSenderName(String
                        .valueOf(id));
                if (TextUtils.isEmpty(name)) {
                    name = "该人员已被移除";
                }
            }
            // A missing contact or one without account marks the conversation status "4" and saves
            // it, which later hides the input footer.
            if ((contact == null || TextUtils.isEmpty(contact.getAccount()))
                    && !m_Conversation.Status.equals("4")) {
                // 当好友被删除时 则禁用输入栏
                m_Conversation.Status = "4";
                m_Conversation.AddToDb();
            }
            return name;
        }
        if (m_ConversationType == CType.ServiceNumber) {
            return getServiceNumber().getServiceName();
        }
        if (m_Participants.size() == 0) {
            return "群聊(0)";
        }
        return String.format("%s", title);
    }

    @Override
    public void resetEkBar() {
        ekBar.reset();
    }

    /**
     * Connects the keyboard bar's EditText: Enter-key sending, @ detection in group chats, and the
     * send/multimedia button swap.
     */
    private void initEditTextChat() {
        mEditTextChat = ekBar.getEtChat();
        mEditTextChat.setOnKeyListener(sendOnKeyListener);
        mEditTextChat.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Only group-like conversations open the @ picker, when a single character is
                // inserted at start, it is "@", and the trimmed text ends with "@"; for example
                // typing "hi @" gives start 3 and opens the picker.
                if (m_ConversationType == CType.Multiple
                        || m_ConversationType == CType.Group
                        || m_ConversationType == CType.Department) {
                    if (text.toString().length() > start && text.toString()
                            .substring(start, start + 1).endsWith("@") && before == 0) {
                        if (text.toString().trim().endsWith("@")) {
                            callPartner();
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Any edit hides the voice button and shows the text field.
                ekBar.hideVoiceAndShowEditText();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, so the multimedia button stays instead of
                // send.
                if (s.toString().trim().length() > 0) {
                    ekBar.getBtnSend().setVisibility(View.VISIBLE);
                    ekBar.getBtnMultimedia().setVisibility(View.GONE);
                } else {
                    ekBar.getBtnMultimedia().setVisibility(View.VISIBLE);
                    ekBar.getBtnSend().setVisibility(View.GONE);
                }
            }
        });
    }

    private void initSendBtn() {
        // The send button and the Enter key both go through send.
        ekBar.getBtnSend().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * Inserts a smiley at the cursor as its text value covered by an ImageSpan of the drawable
     * whose resource id is the KeyValue key, sized 20dp square.
     */
    private void initSmileyPanel() {
        SmileyPanelView smileyPanelView = new SmileyPanelView(
                new SmileyPanelView.ISelectedCallBack() {
                    @Override
                    public void OnSmileyPressed(KeyValue keyValue) {
                        int position = mEditTextChat.getSelectionStart();
                        ImageSpan imageSpan;
                        SpannableString spannableString;
                        int smileyKey = Integer.valueOf(keyValue.getKey());
                        Drawable drawable = getResources().getDrawable(smileyKey);
                        drawable.setBounds(0, 0, Util.getDipPx(20), Util.getDipPx(20));
                        imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
                        spannableString = new SpannableString(keyValue.getValue());
                        spannableString.setSpan(imageSpan, 0, keyValue.getValue().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mEditTextChat.getText().insert(position, spannableString);
                    }

                    @Override
                    public void OnDeleteSmiley(String txt) {
                        // Deletion is done by feeding the shared DEL key event to the EditText, so
                        // an image span is removed like one character.
                        mEditTextChat.onKeyDown(KeyEvent.KEYCODE_DEL, m_keyEventDown);
                    }
                });
        ekBar.addEmoticonView(smileyPanelView);
    }

    /**
     * Builds the app-item grid; each entry's key is a drawable resource id as a string, and
     * getImAppItemCellView uses that id to choose the click action.
     */
    private void initImAppItemsView() {
        LinearLayout view = (LinearLayout) m_Inflater.inflate(R.layout.view_im_appitem, null);
        GridView appItemsView = (GridView) view.findViewById(R.id.gridview_im_appItem);
        List<KeyValue> imAppitems = new ArrayList<>();
        //添加到图标列表中
        if (Util.IsEnableSendFile()) {
            imAppitems.add(new KeyValue(String.valueOf(R.drawable.btn_message_view_menu_file), "文件"));
        }
        imAppitems.add(new KeyValue(String.valueOf(R.drawable.btn_message_view_menu_pictrue), "照片"));
        imAppitems.add(new KeyValue(String.valueOf(R.drawable.btn_message_view_menu_video), "视频"));
        imAppitems.add(new KeyValue(String.valueOf(R.drawable.btn_message_view_menu_shoot), "拍摄"));
        //视频聊天
        if ((Util.IsEnableVideoMeeting() || !TextUtils.isEmpty(ServerConfig.VideoConference.get()))
                && (m_ConversationType == CType.Single)) {
            imAppitems.add(new KeyValue(String.valueOf(R.drawable.btn_message_view_menu_video_meeting), "视频聊天"));
        }
        //视频会议
        if ((Util.IsEnableVideoMeeting() || !TextUtils.isEmpty(ServerConfig.VideoConference.get()))
                && (m_ConversationType == CType.Multiple
                || m_ConversationType == CType.Group
                || m_ConversationType == CType.Department)) {
            imAppitems.add(new KeyValue(String.valueOf(R.drawable.btn_message_view_menu_video_meeting), "视频会议"));
        }
        // Share play, vote and survey each need their feature flag and are left out for
        // GroupAssistant conversations.
        if (Util.IsSharePlay() && m_ConversationType != CType.GroupAssistant) {
            imAppitems.add(new KeyValue(String.valueOf(R.drawable.btn_message_view_menu_share), "共享播放"));
        }
        if (Util.IsVote() && m_ConversationType != CType.GroupAssistant) {
            imAppitems.add(new KeyValue(String.valueOf(R.drawable.btn_message_view_menu_vote), "投票"));
        }
        if (Util.IsSurvey() && m_ConversationType != CType.GroupAssistant) {
            imAppitems.add(new KeyValue(String.valueOf(R.drawable.btn_message_view_menu_survey), "问卷"));
        }
        CommonTableAdapter<KeyValue> imAppItemsAdapter = new CommonTableAdapter<KeyValue>(
                imAppitems, new CommonTableAdapter.IGetView<KeyValue>() {
            @Override
            public View getView(KeyValue data, CellPosition position,
                                View convertView) {
                return getImAppItemCellView(data, convertView);
            }
        });
        // Background drawing is turned off for these cells before the adapter is attached.
        imAppItemsAdapter.setIsBackground(false);
        appItemsView.setAdapter(imAppItemsAdapter);
        ekBar.addFuncView(view);
    }

    /**
     * Builds or reuses one grid cell and binds its click handler by comparing the stored resource
     * id with each menu drawable.
     */
    private View getImAppItemCellView(KeyValue data, View convertView) {
        // 获取控件
        View appitemView = convertView;
        if (appitemView == null) {
            appitemView = Inflate(R.layout.listviewitem_mm_appitem, null);
        }
        int resId = Integer.valueOf(data.getKey());
        final RoundedImageView appItemImageView = (RoundedImageView) appitemView.findViewById(R.id.imageView_mm_appItem);
        appItemImageView.setBackgroundResource(resId);

        TextView appItemNameTextView = (TextView) appitemView.findViewById(R.id.textView_mm_appItem_name);
        appItemNameTextView.setText(data.getValue());

        if (resId == R.drawable.btn_message_view_menu_file) {
            appItemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetEkBar();
                    SendFile(); // 发送文件
                }
            });
        } else if (resId == R.drawable.btn_message_view_menu_pictrue) {
            appItemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetEkBar();
                    StartSelectPhoto();
                }
            });
        } else if (resId == R.drawable.btn_message_view_menu_video) {
            appItemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetEkBar();
                    StartSelectVideo(); // 选择视频
                }
            });
        } else if (resId == R.drawable.btn_message_view_menu_shoot) {
            appItemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetEkBar();
                    takePhotoOrVideo();
                }
            });
        } else if (resId == R.drawable.btn_message_view_menu_share) {
            appItemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetEkBar();
                    SendSharePlay();
                }
            });
        } else if (resId == R.drawable.btn_message_view_menu_video_meeting) {
            // In single chats the video item first offers video or voice chat; video uses
            // fsMeetingRequest when a VideoConference URL is configured, otherwise
            // createVideoChat(true).
            if (m_ConversationType == CType.Single) {
                appItemImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetEkBar();
                        String[] arr = {"视频聊天", "语音聊天"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(Util.getContext());
                        builder.setItems(arr, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // 点击视频聊天
                                    if (TextUtils.isEmpty(ServerConfig.VideoConference.get())) {
                                        createVideoChat(true);
                                    } else {
                                        fsMeetingRequest();
                                    }
                                } else {
                                    // 点击语音聊天
                                    createVideoChat(false);
                                }
                            }
                        });
                        builder.create().show();
                    }
                });
            } else {

                // Group-like chats skip the choice and start video directly by the same rule.
                appItemImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetEkBar();
                        if (TextUtils.isEmpty(ServerConfig.VideoConference.get())) {
                            createVideoChat(true);
                        } else {
                            fsMeetingRequest();
                        }
                    }
                });
            }
        } else if (resId == R.drawable.btn_message_view_menu_vote) {
            appItemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetEkBar();
                    // The vote page URL is built from the current server IP on port 8092 with the
                    // account from getAccount appended.
                    String vote_url = "http://" + ClientConfigDao.getCurrentServiceIp() + ":8092"
                            + "/Service/Questionnaire/createVotting.html?account=" + getAccount();
                    Intent intent = new Intent(Util.getContext(), WebBrowseActivity.class);
                    intent.putExtra("url", vote_url);
                    Util.getContext().startActivity(intent);
                    conversation = getConversation();
                }
            });
        } else if (resId == R.drawable.btn_message_view_menu_survey) {
            appItemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetEkBar();
                    // The survey URL follows the same pattern as the vote URL with a different
                    // page path.
                    String survey_url = "http://" + ClientConfigDao.getCurrentServiceIp() + ":8092"
                            + "/Service/Questionnaire/createSurvey.html?account=" + getAccount();
                    Intent intent = new Intent(Util.getContext(), WebBrowseActivity.class);
                    intent.putExtra("url", survey_url);
                    Util.getContext().startActivity(intent);
                    conversation = getConversation();
                }
            });
        }
        return appitemView;
    }

    /**
     * Wires press-to-talk: press starts recording, release inside the button sends, release above
     * it cancels, and sliding switches between the record and cancel hints.
     */
    private void initVocieBtn() {
        mBtnVoice = ekBar.getBtnVoice();
        mIsRequestPermission = false;
        mBtnVoice.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Permission is checked on every touch event; while a request is pending the event
                // is consumed and nothing is recorded.
                checkVoicePermission();
                if (mIsRequestPermission) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initDialogAndStartRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                        // getY is relative to the button, so a negative value means the finger is
                        // above it; a value of exactly 0 does nothing.
                        if (event.getY() > 0) {
                            finishRecord();
                        } else if (event.getY() < 0) {
                            cancelRecord();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getY() > 0) {
                            continueRecordHint();
                        } else if (event.getY() < 0) {
                            cancelRecordHint();
                        }
                        break;
                    // A cancelled gesture finishes and sends the recording rather than discarding
                    // it.
                    case MotionEvent.ACTION_CANCEL:
                        finishRecord();
                        break;
                    // Any other action code, such as a second pointer, discards the recording.
                    default:
                        cancelRecord();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * mEditTextChat is set first because the send button and smiley panel callbacks read it.
     */
    private void initXhsEmoticonsKeyBoard() {
        initEditTextChat();
        initSendBtn();
        initSmileyPanel();
        initImAppItemsView();
        initVocieBtn();
    }

    /**
     * The serviceId parameter receives the conversation name when called from start.
     */
    private void Create(String conversationId, String serviceId, List<Long> participants,
                        CType conversationType, boolean isFromMassCreate) {
        m_ConversationType = conversationType;
        m_Inflater = LayoutInflater.from(Util.getContext());
        View view = m_Inflater.inflate(
                R.layout.chatting, null);
        addView(view);
        ekBar = (XhsEmoticonsKeyBoard) view.findViewById(R.id.ek_bar);
        // The keyboard bar must be initialised before its footers are fetched; the default footer
        // is visible only when the view came from mass creation.
        initXhsEmoticonsKeyBoard();
        m_DefaultFooterView = ekBar.getDefaultFooter();
        if (isFromMassCreate) {
            m_DefaultFooterView.setVisibility(View.VISIBLE);
        } else {
            m_DefaultFooterView.setVisibility(View.GONE);
        }
        m_CustomFooterView = ekBar.getForwardAndMoreFooter();
        m_subscriptionFooter = ekBar.getSubscriptionFooter();

        // The unread badge starts hidden; start may show it after Create returns.
        mUnreadCountView = findViewById(R.id.ll_unread_message);
        mUnreadCountView.setVisibility(View.GONE);
        mShowUnreadCount = (TextView) mUnreadCountView.findViewById(R.id.tv_unread_count);
        listView_chatList = (RefreshListView) findViewById(R.id.listView_chat);

        View shareButton = m_CustomFooterView.findViewById(R.id.button_footer_share);
        View deleteButton = m_CustomFooterView.findViewById(R.id.button_footer_delete);
        // 消息提示布局
        mNewMessageTips = (TextView) findViewById(R.id.tv_bottom_new_message);
        // Tapping the new-message tip scrolls to the last row and ends tip mode.
        mNewMessageTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView_chatList.setSelection(listView_chatList.getCount() - 1);
                mNewMessageTips.setVisibility(View.GONE);
                mIsShowMessageTips = false;
            }
        });

        //未读消息
        mUnreadCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loads the last mUnreadCount + 1 messages and sets m_Page from their count; for
                // example 45 unread gives 46 messages and m_Page 2, so the next pull continues
                // from there.
                ArrayList<ImMessage> messages = ImMessageDao.GetMessagesLastHistoty(mUnreadCount + 1, m_ConversationId);
                m_Adapter.setmHistoryNews(1, true);
                m_Adapter.SetData(messages);
                m_Adapter.notifyDataSetChanged();
                listView_chatList.setAdapter(m_Adapter);
                m_Page = messages.size() / PAGE_SIZE;
                listView_chatList.setSelectionFromTop(0, Util.getDipPx(60));
                // The badge is hidden one second after the jump.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mUnreadCountView.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the currently selected messages through MessageListHistoryView.
                MessageListHistoryView view = new MessageListHistoryView(m_SelectedMessages);
                getController().Push(view, "发送给");
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(Util.getContext(),
                        R.style.dialog_no_title);
                View view = LayoutInflater.from(Util.getContext()).inflate(
                        R.layout.dialog_message_select, null);
                TextView contentText = (TextView) view
                        .findViewById(R.id.dialog_title);
                TextView tipsText = (TextView) view
                        .findViewById(R.id.dialog_message);
                Button saveButton = (Button) view.findViewById(R.id.dialog_save);
                Button cancelButton = (Button) view
                        .findViewById(R.id.dialog_cancel);

                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(view);
                contentText.setText("提示");
                tipsText.setText("确认删除？");
                saveButton.setText("删除");
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each selected message is removed from the database, then the list and
                        // the message list screen are reloaded.
                        for (ImMessage message : m_SelectedMessages) {
                            ImMessageDao.RemoveMessage(message);
                        }
                        ShowDbMessages();
                        MessageListView.RefreshMessages();
                        dialog.dismiss();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // A view from mass creation never loads older pages.
        if (isFromMassCreate) {
            listView_chatList.SetState(NOT_MORE);
        }
        listView_chatList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Older messages load one second after the pull, with m_Page advanced first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<ImMessage> messages;
                        m_Page++;
                        messages = ImMessageDao.GetMessagesLast(m_Page + 1, PAGE_SIZE, m_ConversationId);
                        ArrayList<ImMessage> oldMessage = m_Adapter.GetData();
                        // The size difference between the new and old lists is taken as the count
                        // of older messages added; for example old 20 and new 40 forces a time
                        // label at index 20 and selects row 21, 60dp from the top.
                        m_Adapter.SetForceDisplayTime(messages.size() - oldMessage.size(), true);
                        m_Adapter.SetData(messages);
                        m_Adapter.notifyDataSetChanged();
                        listView_chatList.setAdapter(m_Adapter);
                        listView_chatList.setSelectionFromTop(
                                messages.size() - oldMessage.size() + 1,
                                Util.getDipPx(60));
                        mUnreadCountView.setVisibility(View.GONE);
                        listView_chatList.onRefreshComplete(false);
                        // When the last page is reached the list stops offering more; for example
                        // with 45 messages and 3 pages this happens once m_Page becomes 2.
                        if (m_Page == m_TotalPage - 1) {
                            listView_chatList.onRefreshComplete(true);
                            listView_chatList.SetState(NOT_MORE);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onDownRefresh() {
                mIsShowMessageTips = false;
                mNewMessageTips.setVisibility(View.GONE);
            }

            @Override
            public void onRefreshSize() {
                mIsShowMessageTips = true;
            }
        });
        // The list's "more" click opens the full chat record view titled "聊天记录".
        listView_chatList.SetClickMoreListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageChatRecordView messageChatRecordView = new MessageChatRecordView(getConversation(),
                        2);
                getController().Push(messageChatRecordView, "聊天记录");
            }
        });

        // Participants are copied, so later changes to the caller's list do not reach
        // m_Participants.
        for (Long param : participants) {
            m_Participants.add(param);
        }
        ImConversation conversation = ConversationDao.QueryWithId(conversationId);
        // An unknown id means a new conversation, whose id is resolved by type below.
        if (conversation == null) {
            // A new two-party single chat is looked up by the peer contact id, and its id replaces
            // the one passed in.
            if (m_Participants.size() == 2 && m_ConversationType == CType.Single) {
                long id = Util.GetPeerContactId(m_Participants);
                m_Conversation = ImManage.Instance()
                        .GetConversationByContactId((int) id);
                m_ConversationId = m_Conversation.Id;
            } else {
                if (m_ConversationType == CType.System) {
                    m_ConversationId = conversationId;
                    m_Conversation = ImManage.Instance()
                            .GetConversationById(m_ConversationId, m_Participants, "",
                                    m_ConversationType);
                } else if (m_ConversationType == CType.ServiceNumber) {
                    m_ServiceNumberId = serviceId;
                    m_ConversationId = conversationId;
                    m_Conversation = ImManage.Instance()
                            .GetConversationById(m_ConversationId, m_Participants, "",
                                    m_ConversationType);
                } else if (m_ConversationType == CType.GroupAssistant) {
                    m_ConversationId = conversationId;
                    m_Conversation = ImManage.Instance()
                            .GetConversationById(m_ConversationId, m_Participants, serviceId,
                                    m_ConversationType);
                } else {
                    m_ConversationId = conversationId;
                    m_Conversation = ImManage.Instance()
                            .GetConversationById(m_ConversationId, m_Participants, serviceId,
                                    m_ConversationType);
                    BuildChatSystemMessage();
                    if (serviceId != null && !serviceId.equals("") && !serviceId.startsWith("noTitle::")) {
                        InstallChatTitle(serviceId);
                    }
                }
            }
        } else {
            if (m_ConversationType == CType.ServiceNumber) {
                m_ServiceNumberId = serviceId;
            }
            m_ConversationId = conversationId;
            // A stored conversation keeps its stored type rather than the type passed in.
            m_Conversation = ImManage.Instance()
                    .GetConversationById(m_ConversationId, m_Participants, serviceId, conversation.ConversationType);
        }
        // Notification 0 is cancelled only when the stored conversation had unread messages.
        if (conversation != null && conversation.UnReadCount > 0) {
            if (ImService.getInstance() != null) {
                if (ImService.getInstance().getNotificationManager() != null) {
                    ImService.getInstance().getNotificationManager().cancel(0);
                }
            }
        }
        ConversationDao.ConversationOpened(m_ConversationId);
        // TotalPageSize uses listView_chatList, so it must run after the list view is found above.
        TotalPageSize();
        if (m_Conversation.ConversationType == CType.Single) {
            long id = Util.GetPeerContactId(m_Participants);
            Contact contact = ContactDao
                    .getContact((int) id);
            if ((contact == null || TextUtils.isEmpty(contact.getAccount())) && !m_Conversation.Status.equals("4")) {
                // 当好友被删除时 则禁用输入栏
                m_Conversation.Status = "4";
                m_Conversation.AddToDb();
            }
        }
        // Status "4" hides the default footer, removing the input bar.
        if (m_Conversation.Status.equals("4")) {
            m_DefaultFooterView.setVisibility(View.GONE);
            m_DefaultFooterView.setEnabled(true);
        }
        // Initial load; ShowDbNewMessages creates the adapter and attaches it to the list.
        ShowDbNewMessages();
    }

    /**
     * Needs both the ManifestUtil check and PermissionChecker for RECORD_AUDIO; if either fails, a
     * request is made and mIsRequestPermission stays true until grantSuccess.
     */
    private void checkVoicePermission() {
        boolean selfPermission = ManifestUtil.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        int result = PermissionChecker.checkPermission(Util.getContext(),
                        Manifest.permission.RECORD_AUDIO, android.os.Process.myPid(), android.os.Process.myUid()
                        , Util.getContext().getPackageName());
        boolean permissionGranted = result == PermissionChecker.PERMISSION_GRANTED;
        if (!selfPermission || !permissionGranted) {
            mIsRequestPermission = true;
            ManifestUtil.requestPermissions(Manifest.permission.RECORD_AUDIO, ManifestUtil.RECORD_AUDIO_CODE,
                    new ManifestUtil.IPermissionResponse() {
                        @Override
                        public void grantSuccess() {
                            mIsRequestPermission = false;
                        }
                    });
        } else {
            mIsRequestPermission = false;
        }
    }

    private void InstallChatTitle(String title) {
        // Sends a TitleChange message whose text is the new title.
        ImMessage message = getConversation().BuildMessage(m_ConversationId, title, MediaType.TitleChange);
        message.Text = title;
        getConversation().SendMessage(message);
    }

    private void BuildChatSystemMessage() {
        // Nothing is sent when the participants have no display names.
        String nameList = ConversationDao.DisplayName(m_Participants);
        if (nameList.equals("")) {
            return;
        }
        String message = "";
        // Multiple chats name the invited people; other types get the fixed system-invitation
        // text.
        if (m_Conversation.ConversationType == CType.Multiple) {
            message = String.format("您邀请%s加入讨论组", nameList);
        } else {
            message = "系统邀请您加入群聊";
        }
        ImMessage label = getConversation().BuildMessage(m_ConversationId, message, MediaType.PersonChange);
        label.Text = message;
        getConversation().SendMessage(label);
    }

    /**
     * Returns the logged-in contact's account with the login prefix removed when that option is
     * on, or null when the account is null.
     */
    private String getAccount() {
        Contact contact = ContactDao
                .getContact(ClientConfigDao.LastLogonContactId.get());
        String account = null;
        if (contact.getAccount() != null) {
            account = contact.getAccount();
            if (Util.isLoginPrefixEnable()) {
                account = Util.getClearLoginPrefixAccount(account);
            }
        }
        return account;
    }

    private void createVideoChat(boolean isInVideoChat) {
        try {
            // CreateVideoChat is called by reflection with "1" for video or "0" for voice and the
            // conversation id; any failure is only printed.
            Reflection.instance().invokeStaticMethod(
                    "cn.rennevex.im.VideoChatWay", "CreateVideoChat",
                    new Object[]{isInVideoChat ? "1" : "0", m_ConversationId},
                    new Class[]{String.class, String.class});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the {[conversationTitle]}, {[conversationId]} and {[participants]} placeholders of the
     * VideoConference URL with encoded values and sends a GET request whose result is ignored.
     */
    private void fsMeetingRequest() {
        try {
            String url = UrlUtility.HandleVariablesWithToken(ServerConfig.GetVideoConference());
            String conversationTitle = ClientConfigDao.LastLogonContactName.get() + "发起会议";
            url = url.replaceAll("\\{\\[conversationTitle\\]\\}", UrlUtility.valueEncoded(conversationTitle, true));
            String id = m_ConversationId;
            url = url.replaceAll("\\{\\[conversationId\\]\\}", UrlUtility.valueEncoded(id, true));
            // Strips the brackets from the list's toString, so participants 3 and 7 become "3, 7".
            String participants = m_Participants.toString().substring(1, m_Participants.toString().length() - 1);
            url = url.replaceAll("\\{\\[participants\\]\\}", UrlUtility.valueEncoded(participants, true));
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                }

                @Override
                public void onResponse(Response response) throws IOException {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ForwardShare(ImMessage message) {
        MessageListHistoryView view = new MessageListHistoryView(message,
                MessageListHistoryView.ViewType.Im);
        getController().Push(view, "发送给");
    }

    /**
     * Ceiling division of the stored message count by PAGE_SIZE; for example 41 messages give 3
     * pages and 40 give 2. Zero or one page turns off loading older messages.
     */
    private void TotalPageSize() {
        int count = 0;
        if (m_Conversation != null) {
            count = ImMessageDao.GetMessagesCount(m_Conversation.Id);
        }
        if (count % PAGE_SIZE == 0) {
            m_TotalPage = count / PAGE_SIZE;
        } else {
            m_TotalPage = count / PAGE_SIZE + 1;
        }
        if (m_TotalPage == 0 || m_TotalPage == 1) {
            listView_chatList.SetState(NOT_MORE);
        }

    }

    /**
     * Marks the voice button pressed, replaces any earlier recording dialog, and records to
     * temp.spx in the enterprise path.
     */
    private void initDialogAndStartRecord() {
        mBtnVoice.setBackgroundResource(R.drawable.shape_foot_voice_press);
        mBtnVoice.setText(R.string.chatfooter_releasetofinish);
        if (m_RecordIndicator != null) {
            m_RecordIndicator.dismiss();
        }
        m_RecordIndicator = new Dialog(Util.getContext(),
                R.style.record_dialog_style);
        this.contentView = m_Inflater.inflate(R.layout.voice_rcd_hint_window,
                null);
        m_RecordIndicator.setContentView(contentView);
        m_RecordVolumeView = (ImageView) contentView
                .findViewById(R.id.voice_rcd_hint_anim);
        m_RecordView = contentView
                .findViewById(R.id.voice_rcd_hint_anim_area);
        m_CancelView = contentView
                .findViewById(R.id.voice_rcd_hint_cancel_area);
        m_RecordIndicator.show();
        StartRecord(Util.getCurrentEnterprisePath("temp.spx"));
    }

    /**
     * Stops recording and keeps the audio only when GetVoiceLength returns a value from 1 to 60.
     */
    private void finishRecord() {

        mBtnVoice.setBackgroundResource(R.drawable.shape_foot_button);
        mBtnVoice.setText(R.string.chatfooter_presstorcd);
        String audioPath = StopRecord();
        double length = SpeexHelper.GetVoiceLength(audioPath);

        // Out-of-range recordings show a too-short or too-long hint, delete the file, and close
        // the dialog after 800 ms.
        if (length < 1 || length > 60) {
            View view = m_Inflater.inflate(
                    R.layout.voice_rcd_hint_window, null);

            View recdHintRection = view
                    .findViewById(R.id.voice_rcd_hint_rcding);
            View recdHintTooSortRection = view
                    .findViewById(R.id.voice_rcd_hint_tooshort);
            recdHintRection.setVisibility(View.GONE);
            recdHintTooSortRection.setVisibility(View.VISIBLE);

            TextView text = (TextView) view
                    .findViewById(R.id.voice_rcd_hint_text);
            String hintText;
            if (length < 1) {
                hintText = getResources().getString(
                        R.string.chatfooter_too_short);
            } else {
                hintText = getResources().getString(R.string.chatfooter_too_long);
            }
            text.setText(hintText);
            if (m_RecordIndicator != null) {
                m_RecordIndicator.setContentView(view);
            }
            if (!TextUtils.isEmpty(audioPath)) {
                Util.DeleteFile(audioPath);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (m_RecordIndicator != null) {
                        m_RecordIndicator.dismiss();
                    }
                }
            }, 800);

        } else {

            if (m_RecordIndicator != null) {
                m_RecordIndicator.dismiss();
            }
            // Valid recordings are sent as a voice message under a new GUID file name with the
            // .spx extension.
            if (audioPath != null && audioPath.length() > 0) {
                SendFile(audioPath, Util.generateGuid() + ".spx",
                        MediaType.VoiceMessage);
            }
        }
    }

    /**
     * Shows the recording hint and hides the cancel hint while the finger is on the button.
     */
    private void continueRecordHint() {
        if (m_CancelView != null) {
            m_CancelView.setVisibility(View.GONE);
        }
        if (m_RecordView != null) {
            m_RecordView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the cancel hint while the finger is above the button.
     */
    private void cancelRecordHint() {
        if (m_CancelView != null) {
            m_CancelView.setVisibility(View.VISIBLE);
        }
        if (m_RecordView != null) {
            m_RecordView.setVisibility(View.GONE);
        }
    }

    /**
     * Stops recording, deletes the file, and dismisses the dialog.
     */
    private void cancelRecord() {
        mBtnVoice.setBackgroundResource(R.drawable.shape_foot_button);
        mBtnVoice.setText(R.string.chatfooter_presstorcd);
        String audioPath = StopRecord();
        if (!TextUtils.isEmpty(audioPath)) {
            Util.DeleteFile(audioPath);
        }
        m_RecordIndicator.dismiss();
    }

    /**
     * Service-number conversations set up the subscription menu footer; every push registers a new
     * unread-cleaning listener.
     */
    @Override
    protected void OnPush(NavigationController controller) {
        super.OnPush(controller);
        if (m_ConversationType == CType.ServiceNumber) {
            intoSubscription();
        }
        //通知
        mConversationUnreadEntity = new MassMessageView.CleanConversationUnread();
        UiEventManager.ConversationCleanUnRead.Add(mConversationUnreadEntity);
    }

    /**
     * Opens the participant picker for an @ mention and inserts the chosen name at the cursor.
     */
    private void callPartner() {
        if (isFromDraft) {
            isFromDraft = false;
            return;
        }
        // The character class may match zero characters, so find succeeds whenever the text
        // contains an "@".
        final Pattern pattern = Pattern.compile("[u4e00-u9fa5]*@");
        String text = mEditTextChat.getText().toString();
        Matcher matcher = pattern.matcher(text);
        if (text.equalsIgnoreCase("@") || matcher.find()) {
            ChooseDiscussionPersonView view = new ChooseDiscussionPersonView(
                    getController(), m_Participants,
                    new ChooseDiscussionPersonView.IATCallback() {
                        @Override
                        public void OnSelected(String name) {
                            int index = mEditTextChat.getSelectionStart();
                            Editable editable = mEditTextChat.getEditableText();
                            // A cursor at the end or out of range appends the name plus a space;
                            // otherwise the name is inserted at the cursor with no space.
                            if (index < 0 || index >= editable.length()) {
                                editable.append(name);
                                editable.append(" ");
                            } else {
                                editable.insert(index, name);
                            }
                            mEditTextChat.setText(editable);
                            mEditTextChat.setFocusable(true);
                            mEditTextChat.setFocusableInTouchMode(true);
                            // Focus and cursor-to-end are applied 500 ms later, once the picker
                            // view has been pushed and the text reset.
                            mEditTextChat.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mEditTextChat.requestFocus();
                                    mEditTextChat.setSelection(mEditTextChat.getText().length());
                                }
                            }, 500);
                        }
                    });

            getController().Push(view, "选择提醒的人");
            resetEkBar();
        }

    }

    /**
     * Posts a SystemMessage naming the recipient count and names, for example 3 recipients give
     * "3位收信人：" followed by their names; send and SendFile call it before every item.
     */
    private void sendGroupAssiantMessage() {
        List<Long> participants = new ArrayList<Long>();
        participants.add(0, (long) ClientConfigDao.LastLogonContactId.get());
        participants.add(1, (long) 1005);
        String participantsName = ImMessage.DisplayName(m_Participants);
        String content = String.format("%s位收信人：%s",
                m_Participants.size(), participantsName);
        ImMessage message = getConversation().BuildMessage(m_ConversationId, content,
                MediaType.SystemMessage);
        getConversation().SendMessage(message);
    }

    /**
     * Sends the EditText content and clears it; one trailing newline is dropped, so "hi\n" is sent
     * as "hi" and a lone "\n" sends nothing and is not cleared.
     */
    private void send() {
        String text = mEditTextChat.getText().toString();
        if (text.endsWith("\n")) {
            if (text.length() == 1) {
                return;
            }
            text = text.substring(0, text.length() - 1);
        }
        if (text.length() > 0) {
            sendGroupAssiantMessage();
            getConversation().SendText(text);
        }
        mEditTextChat.setText("");
    }

    private void SendFile() {
        // Each picked file is sent with its encryption extension removed from the path and a media
        // type derived from its extension.
        FileManageView view = new FileManageView(getController(), true);
        getController().Push(view, "选择文件");
        view.SetCallback(new FileManageView.IFileSelected() {
            @Override
            public void Selected(FileInfo[] files) {
                for (FileInfo file : files) {
                    String name = FileUtility.deleteEncryptExtension(file.filePath);
                    MediaType mediaType = Util.GetMediaTypeByExtension(Util.GetFileExtension(FileDao.getFileNameWithPath(name)));
                    SendFile(name, file.fileName, mediaType);
                }
            }
        });
    }

    private void SendSharePlay() {
        // Only the first picked file with a WPS play extension is used; if none matches nothing
        // happens.
        FileManageView view = new FileManageView(getController(), ".PPT", true, true, false);
        getController().Push(view, "选择文件");
        view.SetCallback(new FileManageView.IFileSelected() {
            @Override
            public void Selected(FileInfo[] files) {
                if (files.length == 0) {
                    return;
                }
                String name = "";
                for (FileInfo file : files) {
                    String extension = Util.GetFileExtension(file.fileName).toLowerCase();
                    if (WpsUtil.isWpsPlayExtension(extension)) {
                        name = file.filePath;
                        break;
                    }
                }
                if (name.length() == 0) {
                    return;
                }

                WpsUtil.ShowSharePlay(name, new WpsUtil.SharePlayCallback() {
                    @Override
                    public void OnPlayResult(int connCode, String server, String accessCode, String filePath) {
                        // A connection code of 0 serializes the server, access code and path into
                        // a SharePlay message.
                        if (connCode == 0) {
                            SharePlayInfo info = new SharePlayInfo(server, accessCode, filePath);
                            String value = ImManage.SerializeObject(info);
                            getConversation().SendFile(value, MediaType.SharePlay);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the UI thread; VideoConference messages update the state and file name of entries
     * with the same HandleUrl, and any other message is appended.
     */
    private void ShowMessage(final ImMessage message) {
        Util.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message
                        .MediaType_2 == MediaType.VideoConference) {
                    boolean isUpdate = false;
                    Iterator<ImMessage> iterator = m_Adapter
                            .getList().iterator();
                    while (iterator.hasNext()) {
                        ImMessage data = iterator.next();
                        if (message.HandleUrl != null && message.HandleUrl.equals(data.HandleUrl)) {
                            data.State = message.State;
                            data.FileName = message.FileName;
                            isUpdate = true;
                        }
                    }
                    if (!isUpdate) {
                        m_Adapter.getList().add(message);
                    }
                } else {
                    m_Adapter.getList().add(message);
                }
                // Outside tip mode the list refreshes and jumps to the end; in tip mode it stays
                // put and the tip appears for messages from other senders, except sender 1002.
                if (!mIsShowMessageTips) {
                    m_Adapter.notifyDataSetChanged();
                    if (m_Adapter.getCount() > 0) {
                        listView_chatList.setSelection(130);
                    }
                } else {
                    if (message.Sender != ClientConfigDao.LastLogonContactId.get()
                            && message.Sender != 1002) {
                        mNewMessageTips.setVisibility(View.VISIBLE);
                    }
                    m_Adapter.notifyDataSetInvalidated();
                }
            }
        });
    }

    @Override
    public void ShowDbMessages() {
        listView_chatList.setTranscriptMode(RefreshListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        ArrayList<ImMessage> messages = new ArrayList<ImMessage>();
        // After mass creation only messages stored after mStartTime are shown; otherwise the pages
        // up to m_Page are loaded.
        if (mIsFromMassCreate) {
            String messageTime = Util.DateTimeToString(new Date(mStartTime));
            if (!TextUtils.isEmpty(messageTime)) {
                messages = ImMessageDao.GetMessagesAfterTheTime(m_ConversationId, messageTime);
            }
        } else {
            messages = ImMessageDao.GetMessagesLast(m_Page + 1, PAGE_SIZE, m_ConversationId);
        }
        if (messages.size() > 0) {
            // If the first message's FileLength maps to SendNavigation, the right title button
            // becomes an exit button.
            ServiceExtenisonType type = ServiceExtenisonType.findByValue((int) messages.get(0).FileLength);
            if (type == ServiceExtenisonType.SendNavigation) {
                Button btn = (Button) findViewById(R.id.button_mm_title_right);
                btn.setText("退出");
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exit cancels notification 0, stops voice playback and restores speaker
                        // mode; outside integrate mode it also sends a StopService request with
                        // reason CustomerClose and finishes NavigationActivity.
                        if (ImService.getInstance() != null) {
                            ImService.getInstance().getNotificationManager().cancel(0);
                        }
                        stopCellPlayVoice();
                        setNormalMode();
                        if (Util.IsIntegrateMode() == false) {
                            StopServiceRequest request = new StopServiceRequest();
                            request.setConversation(m_ConversationId);
                            request.setReason(ServiceStopReason.CustomerClose);
                            ImManage.SerializeResult res = ImManage.Instance()
                                    .SerializeRequest(MessageType.StopService, request, 0);
                            ImManage.Instance().getServerSession().Send(res, new ImSession.ISendCallback() {

                                @Override
                                public void SendFinished(ResponseType responseType, Object request) {
                                }
                            });
                            if (NavigationActivity.Instance() != null) {
                                NavigationActivity.Instance().finish();
                            }
                        }

                        UiEventManager.MessageProgress.Remove(MassMessageView.this);
                    }
                });
            }
        }
        if (m_Adapter == null) {
            m_Adapter = new MessageAdapter(messages, MassMessageView.this);
        } else {
            m_Adapter.SetData(messages);
        }
        m_Adapter.notifyDataSetInvalidated();
    }

    @Override
    public void ShowDbNewMessages() {
        listView_chatList.setTranscriptMode(RefreshListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        ArrayList<ImMessage> messages = new ArrayList<ImMessage>();
        if (mIsFromMassCreate) {
            String messageTime = Util.DateTimeToString(new Date(mStartTime));
            if (!TextUtils.isEmpty(messageTime)) {
                messages = ImMessageDao.GetMessagesAfterTheTime(m_ConversationId, messageTime);
            }
        } else {
            messages = ImMessageDao.GetMessagesLast(m_Page + 1, PAGE_SIZE, m_ConversationId);
        }
        if (messages.size() > 0) {
            ServiceExtenisonType type = ServiceExtenisonType.findByValue((int) messages.get(0).FileLength);
            if (type == ServiceExtenisonType.SendNavigation) {
                Button btn = (Button) findViewById(R.id.button_mm_title_right);
                btn.setText("退出");
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ImService.getInstance() != null) {
                            ImService.getInstance().getNotificationManager().cancel(0);
                        }
                        stopCellPlayVoice();
                        setNormalMode();
                        if (Util.IsIntegrateMode() == false) {
                            StopServiceRequest request = new StopServiceRequest();
                            request.setConversation(m_ConversationId);
                            request.setReason(ServiceStopReason.CustomerClose);
                            ImManage.SerializeResult res = ImManage.Instance()
                                    .SerializeRequest(MessageType.StopService, request, 0);
                            ImManage.Instance().getServerSession().Send(res, new ImSession.ISendCallback() {

                                @Override
                                public void SendFinished(ResponseType responseType, Object request) {
                                }
                            });
                            if (NavigationActivity.Instance() != null) {
                                NavigationActivity.Instance().finish();
                            }
                        }

                        UiEventManager.MessageProgress.Remove(MassMessageView.this);
                    }
                });
            }
        }

        m_Adapter = new MessageAdapter(messages, MassMessageView.this);
        m_Adapter.SetImConversation(m_Conversation);
        listView_chatList.setAdapter(m_Adapter);
        if (m_Adapter.getCount() > 0) {
            listView_chatList.setSelection(130);
        }
    }

    @Override
    void BringToFront() {
        NavigationController navigationController = MessageListView.GetMessageNavigation();
        if (navigationController == null) {
            return;
        }
        Iterator<NavigationController.ViewItem> iterator = navigationController.getSubViews().iterator();
        while (iterator.hasNext()) {
            NavigationController.ViewItem item = iterator.next();
            if (item.View == MassMessageView.this) {
                navigationController.BringToFront(item);
                break;
            }
        }
    }

    @Override
    public void refreshMessageCellView(String id, MessageState state) {
        MessageCellView view = MessageCellView.FindView(id);
        if (view != null) {
            view.getMessage().State = state;
            view.Refresh();
        }
    }

    @Override
    public void setMessageState(String id, MessageState state) {
        MessageCellView cell = MessageCellView.FindView(id);
        if (cell != null) {
            cell.getMessage().State = state;
            cell.UpdateMessageState();
        }
    }

    @Override
    public void stopCellPlayVoice() {
        Collection<MessageCellView> views = MessageCellView.GetCurrentViews();
        for (MessageCellView messageCellView : views) {
            if (messageCellView.getMessage().MediaType_2 == MediaType.VoiceMessage) {
                messageCellView.StopPlayVoice();
            }
        }
    }

    @Override
    public void setMessageFinishSize(String id, long size) {
        MessageCellView view = MessageCellView.FindView(id);
        if (view != null) {
            view.getMessage().FinishedLength = size;
            view.refreshProgress();
        }
    }

    @Override
    void StartRecord(String audioPath) {
        if (m_RecordHelper == null) {
            m_RecordHelper = SpeexUtil.StartRecordToSpeex(audioPath,
                    new SpeexUtil.IRecordLevelCallback() {
                        @Override
                        public void LevelChanged(final int level) {

                            final int finalVolume;
                            if (level > 25000) {
                                finalVolume = R.drawable.amp7;
                            } else if (level > 15000) {
                                finalVolume = R.drawable.amp6;
                            } else if (level > 10000) {
                                finalVolume = R.drawable.amp5;
                            } else if (level > 7000) {
                                finalVolume = R.drawable.amp4;
                            } else if (level > 5000) {
                                finalVolume = R.drawable.amp3;
                            } else if (level > 3500) {
                                finalVolume = R.drawable.amp2;
                            } else {
                                finalVolume = R.drawable.amp1;
                            }

                            // The drawable is updated on the UI thread only when the level crosses
                            // into another band.
                            if (finalVolume != m_LastVolume) {
                                m_LastVolume = finalVolume;
                                Util.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 在UI线程更新音量图标
                                        m_RecordVolumeView
                                                .setImageResource(finalVolume);
                                        Log.i("record", String.format("finalVolume :%d level %d", finalVolume, level));
                                    }
                                });
                            }
                        }
                    });
        }
    }

    @Override
    String StopRecord() {
        String audioPath = null;
        if (m_RecordHelper != null) {
            audioPath = m_RecordHelper.getOutputPath();
            SpeexUtil.StopRecordToSpeex(m_RecordHelper);
            m_RecordHelper = null;
        }
        return audioPath;
    }

    private void StartSelectVideo() {
        // Opens a system chooser for any video; the result returns as ACTION_SELECT_VIDEO.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent = Intent.createChooser(intent, null);
        Util.getActiveActivity().startActivityForResult(intent, ACTION_SELECT_VIDEO);
    }

    @Override
    void StartSelectPhoto() {
        // Opens the photo picker for up to 9 photos, without camera and compression.
        PhotoPickerIntent intent = new PhotoPickerIntent(Util.getActiveActivity());
        intent.setPhotoCount(9);
        intent.setShowCamera(false);
        intent.setCompress(false);
        Util.getActiveActivity().startActivityForResult(intent, ACTION_SELECT_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACTION_TAKE_PHOTO_SMALL:
                if (resultCode == Activity.RESULT_OK) {
                    HandleSmallCameraPhoto();
                }
                break;
            case ACTION_TAKE_PHOTO_BIG:
                if (data != null) {
                    // For the camera request, the result code itself decides between photo, video
                    // and the camera-failure alert.
                    if (resultCode == ACTION_TAKE_PHOTO_BIG) {
                        HandleBigCameraPhoto(data);
                    } else if (resultCode == ACTION_TAKE_VIDEO) {
                        HandleCameraVideo(data);
                    } else if (resultCode == ACTION_TAKE_EEOR) {
                        Util.Alert("启动相机失败！", "");
                    }
                }
                break;
            case ACTION_TAKE_VIDEO:
                if (resultCode != Activity.RESULT_CANCELED && data != null) {
                    HandleCameraVideo(data);
                }
                break;
            case ACTION_SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    HandleSelectPhoto(data);
                }
                break;
            case ACTION_SELECT_VIDEO:
                if (resultCode == Activity.RESULT_OK) {
                    HandleSelectVideo(data);
                }
                break;
            case ACTION_SAVE_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    HandleSaveAsAttachFile(data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Accepts only extensions listed in file_video_extensions, copies the video to temp.3gp, and
     * asks before sending when it is larger than 512 KB (524288 bytes).
     */
    private void HandleSelectVideo(Intent data) {
        Uri uri = data.getData();
        Log.e("messagecellview", uri.toString());
        String path = ImagePathUtils.getImageAbsolutePath(Util.getContext(), uri);
        String[] items = Util.getContext().getResources().getStringArray(R.array.file_video_extensions);
        String suffix = Util.GetFileExtension(path);
        List<String> list = Arrays.asList(items);
        Log.e("messagecellview", path);
        if (!list.contains(suffix)) {
            Util.Alert("选择文件类型不正确，请重新选择", "");
            return;
        }
        final String tempVideoPath = Util.getCurrentEnterprisePath("temp.3gp");
        Util.CopyUriContent(uri, tempVideoPath);
        final long size = FileUtility.FileSize(tempVideoPath);
        if (size > 512 * 1024) {
            String msg = String.format("视频大小为%s,是否传输?", Util.GetSizeString(size));
            Util.Alert(msg, "操作提示", new Util.FinishDelegate() {
                @Override
                public void OnFinish(Util.FinishResult finishResult) {
                    if (finishResult == Util.FinishResult.YES) {
                        String guid = Util.generateGuid();
                        SendFile(tempVideoPath, guid + ".3gp", MediaType.Video);
                    } else {
                        FileUtility.removeItemAtPath(tempVideoPath);
                    }
                }
            });
        } else {
            SendFile(tempVideoPath, Util.generateGuid() + ".3gp", MediaType.Video);
        }
    }

    private void HandleSaveAsAttachFile(Intent intent) {
        Uri uri = intent.getData();
    }

    /**
     * Reads the picked paths and the original-image flag from the picker's extras; an empty or
     * missing list sends nothing.
     */
    private void HandleSelectPhoto(Intent data) {
        if (data == null) {
            return;
        }
        ArrayList<String> list = data.getStringArrayListExtra("SELECTED_PHOTOS");
        boolean isArtwork = data.getBooleanExtra("KEY_ARTWORK", false);
        if (list != null && list.size() != 0) {
            SelectPhotoSendType(list, isArtwork);
        }
    }

    /**
     * On API 23+ the camera opens only when storage, audio and camera are all granted; OR-ing the
     * results works because granted is 0 and denied is -1.
     */
    private void takePhotoOrVideo() {
        final Context context = Util.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionResult = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionResult = permissionResult | ContextCompat.checkSelfPermission(context,
                    Manifest.permission.RECORD_AUDIO);
            permissionResult = permissionResult | ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA);
            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(context, CameraActivity.class);
                Util.getActiveActivity().startActivityForResult(intent, ACTION_TAKE_PHOTO_BIG);
            } else {
                // Without camera permission, a rationale dialog comes first when the system would
                // not show one, then the request; granting opens CameraActivity.
                if (!ManifestUtil.checkSelfPermission(Manifest.permission.CAMERA)) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) Util.getContext(),
                            Manifest.permission.CAMERA)) {
                        ManifestUtil.showMessageOKCancel("你需要接受访问照相机操作",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ManifestUtil.requestPermissions(
                                                Manifest.permission.CAMERA, ACTION_TAKE_EEOR,
                                                new ManifestUtil.IPermissionResponse() {
                                                    @Override
                                                    public void grantSuccess() {
                                                        Intent intent = new Intent(context, CameraActivity.class);
                                                        Util.getActiveActivity().startActivityForResult(intent, ACTION_TAKE_PHOTO_BIG);
                                                    }
                                                });
                                    }
                                });
                        return;
                    }
                    ManifestUtil.requestPermissions(
                            Manifest.permission.CAMERA, ACTION_TAKE_EEOR,
                            new ManifestUtil.IPermissionResponse() {
                                @Override
                                public void grantSuccess() {
                                    Intent intent = new Intent(context, CameraActivity.class);
                                    Util.getActiveActivity().startActivityForResult(intent, ACTION_TAKE_PHOTO_BIG);
                                }
                            });
                } else {
                    Intent intent = new Intent(context, CameraActivity.class);
                    Util.getActiveActivity().startActivityForResult(intent, ACTION_TAKE_PHOTO_BIG);
                }
                // The audio permission check runs whenever any of the three permissions was
                // missing.
                checkVoicePermission();
            }
        } else {
            Intent intent = new Intent(context, CameraActivity.class);
            Util.getActiveActivity().startActivityForResult(intent, ACTION_TAKE_PHOTO_BIG);
        }
    }

    /**
     * Originals are sent as they are; otherwise each photo is resized into temp.jpg, sent, and
     * temp.jpg deleted, one photo at a time through the same path.
     */
    private void SelectPhotoSendType(ArrayList<String> pathList, boolean isArtwork) {
        for (String path : pathList) {
            if (isArtwork) {
                String guid = Util.generateGuid();
                SendFile(path, guid + ".jpg", MediaType.Picture);
            } else {
                final String defaultPath = Util.getCurrentEnterprisePath("temp.jpg");
                Util.ResizeImageToFitTransfer(path, defaultPath, 921600.0);
                String guid = Util.generateGuid();
                SendFile(defaultPath, guid + ".jpg", MediaType.Picture);
                Util.DeleteFile(defaultPath);
            }
        }
    }

    private void HandleSmallCameraPhoto() {
    }

    /**
     * Files inside the app files directory are sent directly; others are copied to an MD5-named
     * save path and sent from there only if the copy succeeds.
     */
    private void SendFile(String path, String fileName, MediaType type) {
        sendGroupAssiantMessage();
        if (FileUtility.isFilesDir(path)) {
            getConversation().SendFile(path, fileName, type);
        } else {
            String md5 = Util.ToHexString(FileUtility.Md5OfFile(path));
            final String savePath = FileUtility.getSavePath(md5);
            boolean needEncrypt = true;
            // Voice messages are copied without encryption; all other types are encrypted.
            if (type == MediaType.VoiceMessage) {
                needEncrypt = false;
            }
            FileUtility.copyItemAtPath(path, savePath, fileName, md5, needEncrypt,
                    new FileUtility.ICopyFileResultCallback() {
                        @Override
                        public void copyResult(boolean success) {
                            if (success) {
                                getConversation().SendFile(savePath, fileName, type);
                            }
                        }
                    });
        }
    }

    private void sendEditedFile(String path, String fileName, MediaType type) {
        // Sends from the document path derived from the file's MD5; this method copies nothing
        // there.
        String md5 = Util.ToHexString(FileUtility.Md5OfFile(path));
        final String savePath = Util.GetMyDocumentFilePath(md5);
        getConversation().SendFile(savePath, fileName, type);
    }

    private void HandleBigCameraPhoto(Intent data) {
        // The camera's file is deleted after SendFile returns.
        String imgPath = data.getStringExtra("path");
        SendFile(imgPath, FileUtility.FileName(imgPath), MediaType.Picture);
        Util.DeleteFile(imgPath);
    }

    private void HandleCameraVideo(Intent data) {
        // Camera videos get a new GUID name with the .3gp extension, and the source file is
        // deleted afterwards.
        String videoPath = data.getStringExtra("path");
        String guid = Util.generateGuid();
        SendFile(videoPath, guid + ".3gp", MediaType.Video);
        Util.DeleteFile(videoPath);
    }

    @Override
    public ImConversation getConversation() {
        if (m_Conversation == null) {
            CType conversationType = m_ConversationType;
            if (conversationType == null) {
                if (m_Participants.size() == 2) {
                    conversationType = CType.Single;
                } else {
                    conversationType = CType.Multiple;
                }
            }
            m_Conversation = ImManage.Instance().GetConversationById(
                    m_ConversationId, m_Participants, "", conversationType);
        }
        return m_Conversation;
    }

    @Override
    public void setConversation(ImConversation conversation) {
        m_Conversation = conversation;
    }

    @Override
    public List<Long> getParticipants() {
        return m_Participants;
    }

    @Override
    public void SetParticipants(List<Long> participants) {
        m_Participants = participants;
    }

    @Override
    public boolean IsNotShowMore() {
        return !m_IsShowMore;
    }

    @Override
    public void ShowMoreFunctionsView(ImMessage data) {
        m_IsShowMore = true;

        m_ImgGoBack = (Button) findViewById(R.id.button_title_goBack);
        m_ImgGoBack.setVisibility(View.GONE);
        m_AddChattingButton.setVisibility(View.GONE);
        m_ButtonCancel = (Button) findViewById(R.id.button_mm_title_cancel);
        m_ButtonCancel.setVisibility(View.VISIBLE);
        m_ButtonCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CancelMoreView();
            }
        });
        m_DefaultFooterView.setVisibility(View.GONE);
        m_CustomFooterView.setVisibility(View.VISIBLE);
        ShowCellCheckBox(data);
    }

    /**
     * Leaves multi-select mode, restores the footers by the mass-create flag, unchecks visible
     * boxes, and starts a fresh selection list.
     */
    private void CancelMoreView() {
        m_IsShowMore = false;
        m_ButtonCancel.setVisibility(View.GONE);
        m_ImgGoBack.setVisibility(View.VISIBLE);
        m_AddChattingButton.setVisibility(View.VISIBLE);
        if (mIsFromMassCreate) {
            m_DefaultFooterView.setVisibility(View.VISIBLE);
        } else {
            m_DefaultFooterView.setVisibility(View.GONE);
        }
        m_CustomFooterView.setVisibility(View.GONE);
        for (int i = 0; i < listView_chatList.getChildCount(); i++) {
            if (listView_chatList.getChildAt(i) instanceof MessageCellView) {
                View v = ((MessageCellView) listView_chatList.getChildAt(i))
                        .findViewById(R.id.checkbox_custom_choose);
                if (v != null) {
                    CheckBox chk = (CheckBox) v;
                    chk.setChecked(false);
                    chk.setVisibility(View.GONE);
                }
            }
        }
        m_SelectedMessages = new ArrayList<ImMessage>();
    }

    /**
     * Only rows currently laid out get a visible checkbox; the message whose Mid matches data is
     * checked and added once.
     */
    private void ShowCellCheckBox(ImMessage data) {
        for (int i = 0; i < listView_chatList.getChildCount(); i++) {
            if (listView_chatList.getChildAt(i) instanceof MessageCellView) {
                MessageCellView v = (MessageCellView) listView_chatList.getChildAt(i);
                View chk = v.findViewById(R.id.checkbox_custom_choose);
                if (chk != null) {
                    CheckBox checbox = (CheckBox) chk;
                    if (m_IsShowMore) {
                        checbox.setVisibility(View.VISIBLE);

                        if (data.Mid.equals(v.getMessage().Mid)) {
                            checbox.setChecked(true);
                            if (!m_SelectedMessages.contains(data))
                                m_SelectedMessages.add(data);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean BeforePop(NavigationController navigationController) {
        if (m_IsShowMore) {
            CancelMoreView();
            return false;
        } else {
            return super.BeforePop(navigationController);
        }
    }

    @Override
    protected void OnPop(NavigationController navigationController) {
        super.OnPop(navigationController);
        if (mConversationUnreadEntity != null) {
            UiEventManager.ConversationCleanUnRead.Remove(mConversationUnreadEntity);
        }
        if (mSendConversationInfoListener != null) {
            UiEventManager.SendConversationInfo.Remove(mSendConversationInfoListener);
            mSendConversationInfoListener = null;
        }

        if (ImService.getInstance() != null) {
            ImService.getInstance().getNotificationManager().cancel(0);
        }
        stopCellPlayVoice();
        MessageCellView.g_CurrentViews.clear();
        setNormalMode();
        if (Util.IsIntegrateMode() == false
                && NavigationActivity.Instance() != null) {
            NavigationActivity.Instance().finish();
        }
    }

    @Override
    public void EventReceived(Object source, final MessageEventArgs e) {
        if (!e.message.ConversationId.equals(m_ConversationId)) {
            return;
        }
        switch (e.status) {
            case Init:
                if (e.message.MediaType_2 != MediaType.SystemMessage) {
                    ShowMessage(e.message);
                }
                break;
        }
        if (e.message.MediaType_2 == MediaType.TitleChange
                || e.message.MediaType_2 == MediaType.PersonChange
                || e.message.MediaType_2 == MediaType.RemovePerson) {
            SetParticipants(getConversation().GetParticipants());
            UpdateTitle(getTitle(""));
        }
        switch (e.message.MediaType_2) {
            case Text:
                setMessageState(e.message.Mid, e.message.State);
                break;
            case Picture:
            case VoiceMessage:
            case Video:
            case Avata:
            case File:
            case Link:
                Log.e("messagecellview", e.message.State.toString());
                // In-progress states refresh state and progress after 1000 ms under a per-message
                // key.
                if (e.message.State == MessageState.Receiving || e.message.State == MessageState.SendingServer) {
                    BatchRefresh.PostRefreshTimeout("MessageViewUpdateMessageState" + e.message.Mid,
                            1000, new Runnable() {
                                @Override
                                public void run() {
                                    setMessageState(e.message.Mid, e.message.State);
                                    setMessageFinishSize(e.message.Mid, e.message.FinishedLength);
                                }
                            });
                } else {
                    // Other states use 1000 ms, or 10 ms for Sended, Received and ReceiveReaded;
                    // received pictures and videos are then scrolled fully into view.
                    int delayMillis = 1000;
                    if (e.message.State == MessageState.Sended || e.message.State == MessageState.Received
                            || e.message.State == MessageState.ReceiveReaded) {
                        delayMillis = 10;
                    }
                    BatchRefresh.PostRefreshTimeout("MessageViewRefreshCell" + e.message.Mid,
                            delayMillis,
                            new Runnable() {
                                @Override
                                public void run() {

                                    refreshMessageCellView(e.message.Mid, e.message.State);
                                    setMessageFinishSize(e.message.Mid, e.message.FinishedLength);
                                    // 收到图片或视频后，滚动列表使其完整显示
                                    if (e.message.State == MessageState.Received
                                            || e.message.State == MessageState.ReceiveReaded) {
                                        if (e.message.MediaType_2 == MediaType.Video
                                                || e.message.MediaType_2 == MediaType.Picture) {
                                            makeMessageItemCompetelyVisble();
                                        }
                                    }
                                }
                            });
                }

                break;
            case SystemMessage:
                // System messages and recalled messages from others reload the whole list.
                ShowDbNewMessages();
                break;
            case CancelMessage:
                // A recall sent by the logged-in contact returns here and skips the check below.
                if (e.message.Sender == ClientConfigDao.LastLogonContactId.get()) {
                    return;
                }
                ShowDbNewMessages();
                break;
        }

        // After 100 ms the view pops itself if the conversation is gone, or for single chats if
        // the peer contact is missing or has no account.
        BatchRefresh.PostRefreshTimeout("MessageView",
                100,
                new Runnable() {
                    @Override
                    public void run() {
                        if (ImManage.Instance().FindConversationById(
                                m_Conversation.Id) == null) {
                            Pop();
                        }
                        if (m_Conversation.ConversationType == CType.Single) {
                            long id = Util.GetPeerContactId(m_Participants);
                            Contact contact = ContactDao
                                    .getContact((int) id);
                            if (contact == null
                                    || TextUtils.isEmpty(contact.getAccount())) {
                                Pop();
                            }
                        }
                    }
                });
    }

    /**
     * Scrolls the list up by the amount the last visible cell overflows; for example list height
     * 800 and cell bottom 860 scrolls by 60.
     */
    private void makeMessageItemCompetelyVisble() {
        int bottomPosition = listView_chatList.getLastVisiblePosition();
        if (bottomPosition < 1 || bottomPosition > m_Adapter.getList().size()) {
            return;
        }
        // The adapter index is one less than the list position; positions outside 1 to the list
        // size return early.
        ImMessage message = m_Adapter.getList().get(bottomPosition - 1);
        MessageCellView view = MessageCellView.FindView(message.Mid);
        if (view == null) {
            return;
        }
        int listViewHeight = listView_chatList.getHeight();
        int bottomOffset = listViewHeight - view.getBottom();
        if (bottomOffset < 0) {
            listView_chatList.scrollListBy(-bottomOffset);
        }
    }

    /**
     * Shows the subscription footer when the service number's menu config has items; parse errors
     * are printed, and the exchange buttons are wired in every case.
     */
    private void intoSubscription() {
        try {
            MenuConfig menu_config = ImManage.DeSerializeObject(MenuConfig.class, getServiceNumber().getMenu_config());
            if (menu_config != null) {
                if (menu_config.items.size() > 0) {
                    m_DefaultFooterView.setVisibility(View.GONE);
                    m_subscriptionFooter.setVisibility(View.VISIBLE);
                    SubscriptionMenu.getInstance().setCustomMenu(getController(), m_Conversation, menu_config, m_subscriptionFooter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        InitSubscribenButtonMenu();
    }

    private ServiceNumber getServiceNumber() {
        // Looked up once and cached; later changes to m_ServiceNumberId are not seen.
        if (mServiceNumber == null) {
            mServiceNumber = ServiceNumberDao.GetServiceNumberByServiceID(m_ServiceNumberId);
        }
        return mServiceNumber;
    }

    private void InitSubscribenButtonMenu() {
        // The exchange area switches from the subscription menu to the input footer and animates
        // it in.
        m_subscriptionFooter.findViewById(R.id.layout_exchange).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsFromMassCreate) {
                    m_DefaultFooterView.setVisibility(View.VISIBLE);
                } else {
                    m_DefaultFooterView.setVisibility(View.GONE);
                }
                ekBar.getLlExchangeMenu().setVisibility(View.VISIBLE);
                m_subscriptionFooter.setVisibility(View.GONE);
                AnimationUtil(m_DefaultFooterView);
            }
        });

        Button exchange = ekBar.getBtnExchangeMenu();
        // The keyboard's exchange button switches back to the subscription menu.
        exchange.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                resetEkBar();
                m_DefaultFooterView.setVisibility(View.GONE);
                ekBar.getLlExchangeMenu().setVisibility(View.VISIBLE);
                m_subscriptionFooter.setVisibility(View.VISIBLE);
                AnimationUtil(m_subscriptionFooter);
            }
        });
    }

    @Override
    public void AnimationUtil(View view) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 100, 0);
        animation.setDuration(50);
        view.startAnimation(animation);
    }

    @Override
    public PopupWindow CreatePopupMenus() {
        final PopupWindow[] popupWindows = new PopupWindow[1];
        View view = m_Inflater.inflate(R.layout.handset_mode_toast, null);
        popupWindows[0] = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, Util.getDipPx(35), true);
        popupWindows[0].setAnimationStyle(R.style.AnimationMenuTitle);

        final PopupWindow[] m_popupMenus = popupWindows;

        m_popupMenus[0].setTouchable(false);
        m_popupMenus[0].setOutsideTouchable(false);
        m_popupMenus[0].setFocusable(false);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (m_popupMenus[0] != null
                        && m_popupMenus[0].isShowing()) {
                    m_popupMenus[0].dismiss();
                    m_popupMenus[0] = null;
                }
                return true;
            }
        });
        return m_popupMenus[0];
    }

    /**
     * Non-null while registered; senStart sets it and OnPop clears it.
     */
    private IEventListener<SendConversationInfoRequest> mSendConversationInfoListener;

    /**
     * Registers at most one listener, so repeated UpdateTitle calls do not add duplicates.
     */
    private void senStart() {
        if (mSendConversationInfoListener != null) {
            return;
        }
        IEventListener<SendConversationInfoRequest> eventListener = new IEventListener<SendConversationInfoRequest>() {
            @Override
            public void EventReceived(Object sender, SendConversationInfoRequest e) {
                onSendConversationInfo(e);
            }
        };
        mSendConversationInfoListener = eventListener;
        UiEventManager.SendConversationInfo.Add(eventListener);
    }

    /**
     * Copies the request into a ConversationInfo and stores the enterprise number, customer, group
     * and skill ids in ClientConfigDao.
     */
    private void onSendConversationInfo(SendConversationInfoRequest request) {
        ConversationInfo info = new ConversationInfo();
        info.setAgentId(request.getAgentId());
        info.setCustomerName(request.getCustomerName());
        info.setEnterprise(request.getEnterprise());
        info.setGroupName(request.getGroupName());
        info.setGroupId(request.getGroupId());
        info.setsKillName(request.getSkillName());
        info.setCustomerId(request.getCustomerId());
        info.setCustomerEno(request.getCustomerENo());
        info.setAgentUid(request.getAgentUid());
        info.setThirdPartySession(request.getThirdPartySession());
        info.setCenterId(request.getCenterId());
        info.setCenterName(request.getCenterName());
        info.setOther(request.getOther());
        // These GetValue lookups run only after every request field, including Other, has been
        // copied into info.
        info.setCity(info.GetValue("地区"));
        info.setLastServiceTime(info.GetValue("最近服务时间"));
        info.setTaxpayerId(info.GetValue("纳税人识别编码"));
        ClientConfigDao.setServiceEno(request.getCustomerENo());
        ClientConfigDao.setServiceOriginalEno(info.GetValue("OriginalEno"));
        ClientConfigDao.setCustomerId(request.getCustomerId());
        ClientConfigDao.setServiceGroupId(request.getGroupId());
        ClientConfigDao.setServiceSkillId(info.GetValue("SkillId"));

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (EmoticonsKeyboardUtils.isFullScreen(Util.getActiveActivity())) {
            boolean isDis = ekBar.dispatchKeyEventInFullScreen(event);
            return isDis || super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Sends on Enter key-up and returns false, so the Enter key is still handled normally, which
     * is why send drops a trailing newline.
     */
    OnKeyListener sendOnKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_UP) {
                send();
            }
            return false;
        }
    };
}
