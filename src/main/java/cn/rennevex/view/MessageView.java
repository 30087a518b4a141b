/*
 * Runs one chat screen: it loads the conversation's messages into a paged list, provides the
 * emoticon keyboard, voice recording and attachment pickers, sends what the user enters, and keeps
 * the list in step with message events. The static entry points Start and StartByNotify either
 * launch NavigationActivity through an Intent or push a MessageView onto a NavigationController,
 * reusing a view already open for the same conversation id. Create must run before the view is
 * used: it resolves m_Conversation, computes the page count and loads the newest page through
 * ShowDbNewMessages. OnPush adds this view to the MessageProgress and ConversationCleanUnRead
 * events, EventReceived then refreshes cells and rows, and OnPop removes those listeners, saves
 * the typed text as a draft and restores normal audio routing.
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
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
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

import cn.rennevex.Main;
import cn.rennevex.R;
import cn.rennevex.activity.CameraActivity;
import cn.rennevex.activity.WebBrowseActivity;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.adapter.MessageAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationActivity;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.control.RefreshListView;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.dao.FileDao;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.dao.ServiceNumberDao;
import cn.rennevex.event.EventArgs;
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
import cn.rennevex.im.TransferStatus;
import cn.rennevex.model.Contact;
import cn.rennevex.model.DraftInfo;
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

import com.welsanex.friendcircle.global.JsonUtil;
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
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.iwf.photopicker.utils.PhotoPickerIntent;

/**
 * A NavigationView that also listens for MessageEventArgs; it receives those events only between
 * OnPush, which adds it to UiEventManager.MessageProgress, and OnPop or the exit button, which
 * remove it.
 */
public class MessageView extends NavigationView implements IEventListener<MessageEventArgs> {
    /**
     * Log tag used by the voice button's permission and touch logging.
     */
    final String DEBUG_MESSAGE_VIEW = "messageView";
    /**
     * Set to the current conversation right after the vote or survey page is started; being
     * static, it holds whatever the last MessageView wrote.
     */
    public static ImConversation conversation;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * ACTION_TAKE_PHOTO_BIG, ACTION_TAKE_VIDEO and ACTION_TAKE_EEOR are also compared with the
     * result code that comes back from CameraActivity.
     */
    public static final int ACTION_TAKE_PHOTO_BIG = 1;   //大图
    public static final int ACTION_TAKE_PHOTO_SMALL = 2;  //小图
    public static final int ACTION_TAKE_VIDEO = 3;
    public static final int ACTION_SELECT_PHOTO = 4;
    public static final int ACTION_SELECT_VIDEO = 5;
    public static final int ACTION_SELECT_FILE = 6;
    public static final int ACTION_SELECT_FILE_ATTACHMENT = 7;
    public static final int ACTION_SAVE_FILE = 8;
    public static final int ACTION_TAKE_EEOR = 103;
    /**
     * Shared by every instance: filled once from getAudioManagerInstance by the first constructor,
     * and read by setNormalMode and setInCallMode, which do nothing while it is still null.
     */
    private static AudioManager mAudioManager;

    public boolean IsSaveDocument;
    /**
     * Path of an edited document; SendDocumentFileAlert reads it when the user confirms sending.
     */
    public String SaveDocumentPath;
    public boolean CustomFootIsEnable = true;

    /**
     * Messages per page. It is passed with m_Page + 1 to ImMessageDao.GetMessagesLast, and
     * TotalPageSize divides the stored message count by it to get m_TotalPage.
     */
    private static final int PAGE_SIZE = 20;//每页消息条数
    /**
     * Returns the MessageView nearest the top of a stack. The NavigationActivity's controller is
     * searched first, from its last sub view down, then the message navigation controller in the
     * same order. Null comes back when the message navigation controller does not exist, even if
     * the activity holds a MessageView, because that check runs before either search.
     */
    @SuppressWarnings("unchecked")
    public static MessageView CurrentView() {
        if (MessageListView.GetMessageNavigation() == null )
            return null;
        //优先查找页面堆栈
        if (NavigationActivity.Instance() != null) {
            ArrayList<NavigationController.ViewItem> activityViews = NavigationActivity.Instance().getController().getSubViews();
            for (int i = activityViews.size() - 1; i >= 0; i--) {
                NavigationController.ViewItem view = activityViews.get(i);
                if (view.View instanceof MessageView) {
                    return (MessageView) view.View;
                }
            }
        }

        ArrayList<NavigationController.ViewItem> views = MessageListView.GetMessageNavigation().getSubViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            NavigationController.ViewItem view = views.get(i);
            if (view.View instanceof MessageView) {
                return (MessageView) view.View;
            }
        }
        return null;
    }

    /**
     * Opens a conversation by id the way a notification tap does; an id with no stored
     * conversation does nothing. For a service-number conversation the service id is found through
     * the first participant who is not the logged-in contact, and a missing participant list or
     * service number shows an alert and stops. Every other type passes a null service id to Start.
     */
    public static void StartByNotify(String conversationId, NavigationController navi) {
        ImConversation conv = ConversationDao.QueryWithId(conversationId);
        if (conv == null)
            return;

        if (conv.ConversationType == CType.ServiceNumber) {
            ArrayList<Long> participants = conv.ParseParticipants();
            if (participants == null) {
                Util.Alert("该会话已失效", "");
                return;
            }

            // Stays 0 if every participant equals the logged-in contact id, in which case the
            // lookup below receives 0.
            long serviceNumberContactId = 0;
            for (long num : participants) {
                if (num != ClientConfigDao.LastLogonContactId.get()) {
                    serviceNumberContactId = num;
                    break;
                }
            }
            // The long contact id is narrowed to int for the lookup, and the conversation is then
            // opened by the service number's own service id.
            ServiceNumber sn = ServiceNumberDao.GetServiceNumberByID((int) serviceNumberContactId);
            if (sn == null) {
                Util.Alert("该会话已失效", "");
                return;
            }

            Start(conversationId, sn.getServiceID(), conv.GetParticipants(), navi, conv.ConversationType);
        } else {
            Start(conversationId, null, conv.GetParticipants(), navi, conv.ConversationType);
        }
    }

    /**
     * Opens the chat for a conversation id. With a null controller the arguments are packed into
     * an Intent for NavigationActivity; otherwise an already open view for the id is brought
     * forward, or a new view is created, given its unread banner and title, and pushed. In both
     * controller cases the controller's tab is then selected in Main.
     */
    @SuppressWarnings("unchecked")
    public static void Start(String conversationId, String serviceId, List<Long> participants, NavigationController navi, CType ct) {
        // The unread count must be read before Create runs, because Create calls
        // ConversationDao.ConversationOpened, which resets it for this conversation.
        ImConversation con = ConversationDao.QueryWithId(conversationId);  //取消息列表数据
        int unreadCount = 0;
        if (con != null)
            unreadCount = con.UnReadCount;

        // The Intent extra holds an Integer list, so each long participant id is narrowed to int
        // before it is packed.
        if (navi == null) {
            ArrayList<Integer> participantsInt = new ArrayList<Integer>();
            for (long i : participants) {
                participantsInt.add((int) i);
            }

            Intent intent = new Intent("cn.rennevex.control.NavigationActivity");
            intent.putExtra("cn.rennevex.navigation", "MessageView");
            intent.putExtra("chatConversation", conversationId);
            // The service id travels under the key chatConversationName; ct is sent as its numeric
            // value, so it must not be null on this path.
            intent.putExtra("chatConversationName", serviceId);
            intent.putExtra("chatParticipants", participantsInt);
            intent.putExtra("chatConversationType", ct.getValue());
            Util.getContext().startActivity(intent);
        } else {
            // A view already open for this id is reused, so no second Create runs and the unread
            // banner is not shown again.
            MessageView view = FindViewByConversationId(conversationId);
            if (view != null) {
                view.BringToFront();
            } else {
                view = new MessageView(Util.getContext());
                view.Create(conversationId, serviceId, participants, ct);
                // The banner appears only at 10 or more unread: 12 unread shows it with the text
                // for 12 new messages and stores 12 in mUnreadCount, while 9 keeps it hidden.
                if (unreadCount >= 10) {
                    view.mUnreadCountView.setVisibility(View.VISIBLE);
                    //使用动画使下方的 view 从右侧出现
                    AnimationUtil.rightToLeftView(view.mUnreadCountView);
                    view.mShowUnreadCount.setText(String.format("%d条新消息", unreadCount));
                    view.mUnreadCount = unreadCount;
                } else {
                    view.mUnreadCountView.setVisibility(View.GONE);
                }

                // getTitle reads the participants, type and conversation that Create has just set,
                // so the title can only be worked out after Create.
                String title = view.getTitle(serviceId);
                navi.Push(view, title);
            }
            // the page whose controller shows the chat comes to the front
            if (Main.getInstance() != null)
                Main.getInstance().SetSelectedTab(navi);
        }
    }

    /**
     * Walks the message navigation controller's sub views in stack order and returns the first
     * MessageView, MassMessageView included, whose m_ConversationId equals the given id; the
     * MassMessageView branch casts to that subclass but compares the same field. Returns null when
     * the controller is missing or nothing matches.
     */
    @SuppressWarnings("unchecked")
    public static MessageView FindViewByConversationId(String conversationId) {
        if (MessageListView.GetMessageNavigation() == null)
            return null;

        ArrayList<NavigationController.ViewItem> views = MessageListView.GetMessageNavigation().getSubViews();
        for (NavigationController.ViewItem view : views) {
            if (view.View instanceof MessageView) {
                if (view.View instanceof MassMessageView) {
                    MassMessageView messageView = (MassMessageView) view.View;
                    if (messageView.m_ConversationId.equals(conversationId))
                        return messageView;
                    continue;
                }

                MessageView messageView = (MessageView) view.View;
                if (messageView.m_ConversationId.equals(conversationId))
                    return messageView;
            }
        }
        return null;
    }

    /**
     * Re-styles the title bar on every title change. senStart registers the conversation-info
     * listener once, the right button's image is cleared and the no-disturb icon hidden. For
     * conversation id "1001" the method stops there, before the button is made visible or given a
     * listener. Otherwise the button's background follows the type: Single and System use the
     * contact icon, Multiple, Group and Department the group icon, each switching to its disabled
     * form at Status "4"; ServiceNumber always uses the contact icon; any other type hides the
     * button.
     */
    @Override
    public void UpdateTitle(String title) {
        super.UpdateTitle(title);
        senStart();
        m_AddChattingButton = (ImageButton) findViewById(R.id.imageButton_title_right);
        m_AddChattingButton.setImageBitmap(null);
        ImageView noDisturbIcon = (ImageView) findViewById(R.id.imageView_icon);
        noDisturbIcon.setVisibility(View.GONE);
        if (m_ConversationId != null && m_ConversationId.equals("1001"))
            return;

        m_AddChattingButton.setVisibility(View.VISIBLE);
        if (m_ConversationType == CType.Single || m_ConversationType == CType.System) {
            if (m_ConversationType == CType.Single) {
                // The peer is the last participant whose id differs from the logged-in contact's
                // id; it stays 0 when none differs.
                long peerId = 0;
                for (long id : m_Participants) {
                    if (id != ContactDao.getLastLogonContact().getId())
                        peerId = id;
                }
                // Only the in-memory status is changed here; getTitle and Create are the places
                // that also write status "4" to the database with AddToDb.
                Contact peerContact = ContactDao.getContact((int) peerId);
                //状态"4"表示会话已失效
                if ((peerContact == null || TextUtils.isEmpty(peerContact.getAccount())) && !m_Conversation.Status.equals("4"))
                    m_Conversation.Status = "4";
            }
            if (!m_Conversation.Status.equals("4"))
                m_AddChattingButton.setBackgroundResource(R.drawable.mm_title_btn_contact_selector);
            else
                m_AddChattingButton.setBackgroundResource(R.drawable.mm_title_btn_contact_disable_selector);
            if (m_Conversation.NoDisturb)
                noDisturbIcon.setVisibility(View.VISIBLE);
        } else if (m_ConversationType == CType.Multiple || m_ConversationType == CType.Group || m_ConversationType == CType.Department) {
            if (!m_Conversation.Status.equals("4"))
                m_AddChattingButton.setBackgroundResource(R.drawable.mm_title_btn_groupcontact_selector);
            else
                m_AddChattingButton.setBackgroundResource(R.drawable.mm_title_btn_groupcontact_disable_selector);
            if (m_Conversation.NoDisturb)
                noDisturbIcon.setVisibility(View.VISIBLE);
        } else if (m_ConversationType == CType.ServiceNumber) {
            m_AddChattingButton.setBackgroundResource(R.drawable.mm_title_btn_contact_selector);
        } else {
            m_AddChattingButton.setVisibility(View.GONE);
        }
        // Tapping the button collapses the emoticon keyboard first, so the detail page does not
        // open over an expanded panel.
        m_AddChattingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetEkBar();
                OpenConversationDetailView();
            }
        });
    }

    /**
     * Ignores rapid repeat taps through Util.IsFastDoubleClick. A service-number chat pushes its
     * info page with the current subscription state and the conversation id; every other type
     * pushes the group management page. The ServiceNumber case reads mServiceNumber directly, so
     * getServiceNumber must have filled it earlier, which getTitle does when Start pushes a
     * service-number chat.
     */
    private void OpenConversationDetailView() {
        if (Util.IsFastDoubleClick())
            return;
        switch (m_ConversationType) {
            case ServiceNumber: {
                boolean isSubscribed = ServiceNumberManage.IsSubscribeServiceNumber(mServiceNumber.getID());
                ServiceNumberInfoView infoView = new ServiceNumberInfoView(Util.getContext(), getServiceNumber(), isSubscribed, m_Conversation.Id);
                getController().Push(infoView, getServiceNumber().getServiceName());
                break;
            }
            default: {
                ManageContactGroup group = new ManageContactGroup();
                getController().Push(group, "聊天信息");
                break;
            }
        }
    }

    /**
     * Asks whether the edited document at SaveDocumentPath should be sent. On YES the media type
     * is taken from the file's extension and sendEditedFile sends the copy stored under the
     * document's MD5, shown under the last path component of the file name; any other answer does
     * nothing.
     */
    public void SendDocumentFileAlert() {
        Util.Alert("是否发送编辑过的文件", "操作提示", "发送", "取消", new Util.FinishDelegate() {
            @Override
            public void OnFinish(Util.FinishResult result) {
                if (result == Util.FinishResult.YES) {
                    String fileName = FileDao.getFileNameWithPath(SaveDocumentPath);
                    MediaType mediaType = Util.GetMediaTypeByExtension(Util.GetFileExtension(fileName));
                    sendEditedFile(SaveDocumentPath, Util.lastPathComponent(fileName), mediaType);
                }
            }
        });
    }

    /**
     * Works out the title from the conversation state, in this order: the announcement account
     * gives the announcement contact's name; a two-person Single or System chat gives the peer's
     * name, falling back to the sender name stored with messages and then to a removed-person
     * label, and a peer without an account marks the conversation status "4" and saves it; a
     * service number gives its service name; Customer gives the conversation's title; otherwise
     * the title carries the participant count, e.g. five participants and no set title give
     * "群聊(5)".
     */
    public String getTitle(String title) {
        if (m_ConversationId != null && m_ConversationId.equals(ContactDao.getAnnouncementContact().getAccount()))
            return ContactDao.getAnnouncementContact().getName();

        // Two participants are required for the peer branch; a Single chat with any other count
        // falls through to the group formats below.
        if (m_Participants.size() == 2 && (m_ConversationType == CType.Single || m_ConversationType == CType.System)) {
            long peerId = Util.GetPeerContactId(m_Participants);
            Contact peerContact = ContactDao.getContact((int) peerId);
            String name = peerContact != null ? peerContact.getName() : "";
            if (TextUtils.isEmpty(name)) {
                name = ImMessageDao.GetSenderName(String.valueOf(peerId));
                if (TextUtils.isEmpty(name))
                    name = "该人员已被移除";
            }
            if ((peerContact == null || TextUtils.isEmpty(peerContact.getAccount())) && !m_Conversation.Status.equals("4")) {
                m_Conversation.Status = "4";
                m_Conversation.AddToDb();
            }
            return name;
        }
        if (m_ConversationType == CType.ServiceNumber)
            return getServiceNumber().getServiceName();
        if (m_ConversationType == CType.Customer)
            return String.format("%s", getConversation().getRemoveNoTitle());
        // An empty participant list returns a zero-count title before the conversation object is
        // consulted at all.
        if (m_Participants.size() == 0)
            return "群聊(0)";
        if (getConversation() != null && !getConversation().isNoTitle())
            return String.format("%s(%d)", getConversation().UsersName, m_Participants.size());
        return String.format("群聊(%d)", m_Participants.size());
    }


    /**
     * Set in Create; later inflation of record hints, function grids and popups goes through it,
     * so none of those may run before Create.
     */
    LayoutInflater m_Inflater;
    /**
     * ListView的数据内容
     **/
    MessageAdapter m_Adapter;
    /**
     * 返回按钮
     **/
    Button m_ImgGoBack;
    /**
     * 跳转联系人界面
     **/
    ImageButton m_AddChattingButton;
    /**
     * 取消按钮
     **/
    Button m_ButtonCancel;
    /**
     * 隐藏根Layout
     **/
    View m_RecordView;
    /**
     * 隐藏取消Layout
     **/
    View m_CancelView;
    /**
     * True while checkVoicePermission has asked for the recording permission and no grant callback
     * has arrived; initVocieBtn resets it to false.
     */
    boolean mIsRequestPermission;
    /**
     * Active Speex recorder; non-null only between StartRecord and StopRecord, which is what lets
     * StartRecord ignore a second start.
     */
    SpeexHelper m_RecordHelper;
    /**
     * Drawable id of the amplitude image last shown; the level callback posts a UI update only
     * when the newly chosen id differs.
     */
    int m_LastVolume;
    /**
     * 语音的摇晃图片
     **/
    private ImageView m_RecordVolumeView;
    /**
     * 语音的Layout
     **/
    private Dialog m_RecordIndicator;
    /**
     * 表情、语音、文本切换布局
     **/
    FrameLayout m_msg_type_chooser;
    /**
     * Pull-to-refresh list of messages; TotalPageSize, the refresh listener and the Show methods
     * all drive its state.
     */
    RefreshListView listView_chatList;
    private final int LIMIT_NUM = 2;
    /**
     * State passed to RefreshListView.SetState when no earlier page is left to pull.
     */
    private final int NOT_MORE = 5;
    /**
     * Number of pages of stored messages, set by TotalPageSize; the refresh listener stops
     * offering more once m_Page reaches m_TotalPage - 1.
     */
    private int m_TotalPage;
    /**
     * Zero-based index of the oldest loaded page: each pull raises it by one, and the unread
     * banner sets it to the loaded count divided by PAGE_SIZE.
     */
    private int m_Page;
    /**
     * Chosen in Create; for a new two-person Single chat it comes from the conversation found for
     * the peer rather than from the argument, so it can differ from the id the caller passed.
     */
    protected String m_ConversationId;
    protected ImConversation m_Conversation;
    /**
     * Participant ids, filled by copying in Create; EventReceived replaces the whole list through
     * SetParticipants when membership changes.
     */
    List<Long> m_Participants = new ArrayList<Long>();
    /**
     * True while the multi-select mode from ShowMoreFunctionsView is on; BeforePop checks it so
     * that Back leaves the mode instead of closing the page.
     */
    private boolean m_IsShowMore;
    /**
     * Messages ticked in multi-select; the forward and delete buttons act on it, and
     * CancelMoreView replaces it with a new empty list.
     */
    private ArrayList<ImMessage> m_SelectedMessages = new ArrayList<ImMessage>();
    private CType m_ConversationType;
    /**
     * The three footers come from the keyboard bar: normal input, forward/delete for multi-select,
     * and the service-number menu; the code switches their visibility against each other.
     */
    private View m_DefaultFooterView;
    private View m_CustomFooterView;
    private View m_subscriptionFooter;
    /**
     * Set only for ServiceNumber conversations in Create; getServiceNumber looks up the service
     * number by it.
     */
    private String m_ServiceNumberId;
    /**
     * Keyboard bar that owns the chat field, send, voice, multimedia and menu buttons; every init
     * method reads its parts, so it must be found before initXhsEmoticonsKeyBoard.
     */
    private XhsEmoticonsKeyBoard ekBar;
    private EditText mEditTextChat;
    private Button mBtnVoice;
    /**
     * Rationale dialog for the microphone; a new one is built only when none exists or the current
     * one is not showing, so repeated touches do not stack dialogs.
     */
    private AlertDialog mAlertDialog;
    /**
     * Kept in a field so that OnPop can remove the same listener instance that OnPush added.
     */
    CleanConversationUnread mConversationUnreadEntity;
    /**
     * Clears this conversation's unread count when the ConversationCleanUnRead event fires; the
     * identity check ignores the call unless the sender is that event object itself.
     */
    private class CleanConversationUnread implements IEventListener<EventArgs>{

        @Override
        public void EventReceived(Object sender, EventArgs e) {
            if(sender == UiEventManager.ConversationCleanUnRead){
                ConversationDao.ConversationOpened(m_ConversationId);
            }
        }
    }
    // 键盘布局初始化
    private void initEditTextChat(){

        // Hooks the chat field: the key listener sends on Enter, and the text watcher swaps the
        // voice button for text input, opens the mention picker in group chats, and switches
        // between the send and multimedia buttons.
        mEditTextChat = ekBar.getEtChat();
        mEditTextChat.setOnKeyListener(sendOnKeyListener);
        mEditTextChat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                //当用户开始输入文本时,隐藏语音
                ekBar.hideVoiceAndShowEditText();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // In group-like chats only a newly typed "@" opens the picker: the character at
                // start must be "@", before == 0 means text was inserted rather than replaced, and
                // the trimmed whole text must end in "@". Typing "hi @" calls callPartner;
                // inserting "@" between "a" and "b" does not, as "a@b" ends in "b".
                if (m_ConversationType == CType.Multiple || m_ConversationType ==CType.Group || m_ConversationType ==CType.Department) {
                    if (s.toString().length() > start) {
                        String ch = s.toString().substring(start, start + 1);
                        if (ch.endsWith("@") && before == 0) {
                            if(s.toString().trim().endsWith("@")) {
                                callPartner();
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Whitespace-only text counts as empty, so the send button stays hidden for it and
                // the multimedia button stays shown.
                if(s.toString().trim().length()>0){
                    //显示发送按钮
                    ekBar.getBtnSend().setVisibility(View.VISIBLE);
                    ekBar.getBtnMultimedia().setVisibility(View.GONE);
                }else{
                    //显示更多按钮（功能按钮）
                    ekBar.getBtnMultimedia().setVisibility(View.VISIBLE);
                    ekBar.getBtnSend().setVisibility(View.GONE);

                }
            }
        });
    }

    /***
     * 发送按钮初始化
     */
    private void initSendBtn() {

        // The send button and the Enter key both go through send(), so trailing-newline handling
        // is shared.
        ekBar.getBtnSend().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                send();
            }
        });
    }

    /****
     * 表情初始化
     */
    private void initSmileyPanel(){

        // Each smiley KeyValue carries a drawable resource id as its key and its text code as its
        // value. A press inserts the code at the cursor with an ImageSpan over the whole code, so
        // the field shows the picture while its text, and the message later sent, holds the code.
        SmileyPanelView smileyPanelView=new SmileyPanelView(new SmileyPanelView.ISelectedCallBack() {
            @Override
            public void OnSmileyPressed(KeyValue sender) {


                int index = mEditTextChat.getSelectionStart();//获取光标所在位置

                // The key must parse as an int resource id, or Integer.valueOf throws.
                int resId = Integer.valueOf(sender.getKey());

                Drawable drawable = MessageView.this.getResources().getDrawable(resId);


                // The picture is drawn 20dp square whatever its own size, so it matches the text
                // line.
                drawable.setBounds(0, 0, Util.getDipPx(20), Util.getDipPx(20));
                ImageSpan imageSpan = new ImageSpan(drawable,ImageSpan.ALIGN_BOTTOM);
                SpannableString spannableString = new SpannableString(sender.getValue());
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right at either edge of the code
                // outside the image span.
                spannableString.setSpan(imageSpan, 0,sender.getValue().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mEditTextChat.getText().insert(index, spannableString);
            }

            @Override
            public void OnDeleteSmiley(String keyText) {
                // The shared DEL key-down event makes one delete in the panel act as one backspace
                // in the field.
                mEditTextChat.onKeyDown(KeyEvent.KEYCODE_DEL, m_keyEventDown);
            }});

        ekBar.addEmoticonView(smileyPanelView);
    }

    /**
     * Builds the function grid shown by the keyboard's multimedia button. Each entry pairs a
     * drawable id, stored as a string key, with a label, and getImAppItemCellView picks the click
     * action by that id. Photo, video and shooting always appear; file depends on
     * Util.IsEnableSendFile; share play, vote and survey are left out of Customer chats.
     */
    private void initImAppItemsView(){

        LinearLayout linearLayout = (LinearLayout)m_Inflater.inflate(R.layout.view_im_appitem, null);
        GridView moreFuncGridView = (GridView)linearLayout.findViewById(R.id.gridview_im_appItem);
        List<KeyValue> functions = new ArrayList<>();
        //功能加入
        if (Util.IsEnableSendFile()) {
            functions.add(new KeyValue(String.valueOf(R.drawable.btn_message_view_menu_file), "文件"));
        }
        functions.add(new KeyValue(String.valueOf(R.drawable.btn_message_view_menu_pictrue), "照片"));
        functions.add(new KeyValue(String.valueOf(R.drawable.btn_message_view_menu_video), "视频"));
        functions.add(new KeyValue(String.valueOf(R.drawable.btn_message_view_menu_shoot), "拍摄"));
        // Video entries appear when meetings are enabled or a conference address is configured:
        // "video chat" only for Single and "video meeting" only for Multiple, Group or Department.
        // Both use the same drawable id, and the cell tells them apart by conversation type.
        if ((Util.IsEnableVideoMeeting() || !TextUtils.isEmpty(ServerConfig.VideoConference.get())) && m_ConversationType == CType.Single) {
                functions.add(new KeyValue(String.valueOf(R.drawable.btn_message_view_menu_video_meeting), "视频聊天"));
        }
        if((Util.IsEnableVideoMeeting() || !TextUtils.isEmpty(ServerConfig.VideoConference.get())) && (m_ConversationType == CType.Multiple || m_ConversationType ==CType.Group || m_ConversationType == CType.Department)){
            functions.add(new KeyValue(String.valueOf(R.drawable.btn_message_view_menu_video_meeting), "视频会议"));
        }
        //功能加入
        if (Util.IsSharePlay() && m_ConversationType != CType.Customer) {
            functions.add(new KeyValue(String.valueOf(R.drawable.btn_message_view_menu_share), "共享播放"));
        }
        //功能加入
        if (Util.IsVote() && m_ConversationType != CType.Customer) {
            functions.add(new KeyValue(String.valueOf(R.drawable.btn_message_view_menu_vote), "投票"));
        }
        //功能加入
        if (Util.IsSurvey() && m_ConversationType != CType.Customer) {
            functions.add(new KeyValue(String.valueOf(R.drawable.btn_message_view_menu_survey), "问卷"));
        }
        // The adapter calls back for every cell; background drawing is switched off so only the
        // icon images show.
        CommonTableAdapter<KeyValue> ctadapter= new CommonTableAdapter<>(functions, new CommonTableAdapter.IGetView<KeyValue>() {
            @Override
            public View getView(KeyValue representedObject, CellPosition position, View convertView) {
                return getImAppItemCellView( representedObject,  convertView);
            }});
        ctadapter.setIsBackground(false);
        moreFuncGridView.setAdapter(ctadapter);


        ekBar.addFuncView(linearLayout);
    }

    /**
     * Reuses convertView when given, then binds icon and label and attaches a click listener
     * chosen by comparing the drawable id. Every action collapses the keyboard with resetEkBar
     * before it starts.
     */
    private View getImAppItemCellView(KeyValue representedObject, View convertView){

        if(convertView==null)
            convertView =this.Inflate(R.layout.listviewitem_mm_appitem, null);

        // The key was written with String.valueOf from a resource id in initImAppItemsView, so it
        // parses back to that id.
        final int imageId = Integer.valueOf(representedObject.getKey());
        RoundedImageView imageView = (RoundedImageView) convertView.findViewById(R.id.imageView_mm_appItem);
        imageView.setBackgroundResource(imageId);
        TextView textView = (TextView)convertView.findViewById(R.id.textView_mm_appItem_name);
        textView.setText(representedObject.getValue());


        if (imageId == R.drawable.btn_message_view_menu_file) {
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    resetEkBar();
                    SendFile();
                }
            });
        } else if (imageId == R.drawable.btn_message_view_menu_pictrue) {
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    resetEkBar();
                    StartSelectPhoto();
                }
            });
        }else if (imageId == R.drawable.btn_message_view_menu_video) {
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    resetEkBar();
                    StartSelectVideo();
                }
            });
        } else if (imageId == R.drawable.btn_message_view_menu_shoot) {
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    resetEkBar();
                    takePhotoOrVideo();
                }
            });
        } else if (imageId == R.drawable.btn_message_view_menu_share) {
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    resetEkBar();
                    SendSharePlay();
                }
            });
        } else if (imageId == R.drawable.btn_message_view_menu_video_meeting) {
            // 需要选择 视频  语音聊天模式
            if(m_ConversationType == CType.Single) {
               // In a Single chat a two-item menu picks the mode. Item 0 (video) uses the built-in
               // video chat when no conference address is configured and otherwise sends the
               // meeting request; item 1 (voice) always opens built-in chat with video off.
               imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        resetEkBar();
                        final String[] menu = new String[]{"视频聊天", "语音聊天"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(Util.getContext());
                        builder.setItems(menu, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    if (TextUtils.isEmpty(ServerConfig.VideoConference.get()))
                                        createVideoChat(true);
                                    else
                                        fsMeetingRequest();
                                }else
                                    createVideoChat(false);
                            }
                        });
                        builder.create().show();

                    }
                });
            }else{
                // Group-like chats skip the menu and go straight to video: built-in when no
                // conference address is set, otherwise the meeting request.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        resetEkBar();
                        if (TextUtils.isEmpty(ServerConfig.VideoConference.get()))
                            createVideoChat(true);
                        else
                            fsMeetingRequest();
                    }
                });
            }
        } else if (imageId == R.drawable.btn_message_view_menu_vote) {
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    resetEkBar();
                    // Opens the vote-creation page in WebBrowseActivity; the address is built over
                    // plain HTTP from the current service IP and the account from getAccount,
                    // which may be null, and the static conversation is set after the activity
                    // starts.
                    String url = "http://" + ClientConfigDao.getCurrentServiceIp() + ":8092/Service/Questionnaire/createVotting.html?account=" + getAccount();
                    Intent intent = new Intent(Util.getContext(), WebBrowseActivity.class);
                    intent.putExtra("url", url);
                    Util.getContext().startActivity(intent);
                    conversation = getConversation();
                }

            });
        } else if (imageId == R.drawable.btn_message_view_menu_survey) {
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    resetEkBar();
                    // Same flow as the vote entry, pointing at the survey-creation page.
                    String url = "http://" + ClientConfigDao.getCurrentServiceIp() + ":8092/Service/Questionnaire/createSurvey.html?account=" + getAccount();
                    Intent intent = new Intent(Util.getContext(), WebBrowseActivity.class);
                    intent.putExtra("url", url);
                    Util.getContext().startActivity(intent);
                    conversation = getConversation();
                }

            });
        }
        return convertView;
    }

    /**
     * Press-and-hold recording. Each touch first checks the microphone permission; without it a
     * prompt appears when the system would show no rationale, a request is made, and the event is
     * consumed without recording. With it, DOWN starts recording, MOVE shows the cancel hint above
     * the button (negative Y) and the recording hint below, UP above the button cancels and inside
     * finishes, CANCEL finishes, and any other action cancels.
     */
    private void initVocieBtn(){

        mBtnVoice = ekBar.getBtnVoice();
        mIsRequestPermission = false;
        mBtnVoice.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean checkAudioPermission = ManifestUtil.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                Log.i(DEBUG_MESSAGE_VIEW, "permission.RECORD_AUDIO == " + checkAudioPermission);

                if (!checkAudioPermission) {
                    // The cast needs Util.getContext() to be an Activity at this moment.
                    boolean isShould = ActivityCompat.shouldShowRequestPermissionRationale(((Activity) Util.getContext()), Manifest.permission.RECORD_AUDIO);
                    if (!isShould) {
                         if (mAlertDialog == null || !mAlertDialog.isShowing()) {

                            mAlertDialog = new AlertDialog.Builder(Util.getContext())
                                    .setMessage("你需要接受访问录音操作")
                                    .setNegativeButton("忽略", null)
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    ManifestUtil.checkRecordAudioPermission();
                                                }
                                            }).create();
                        }
                        mAlertDialog.show();
                    }
                    // The request is made on every touch without the permission; the empty grant
                    // callback means recording only starts with a later press.
                    ManifestUtil.requestPermissions(Manifest.permission.RECORD_AUDIO, ManifestUtil.RECORD_AUDIO_CODE, new ManifestUtil.IPermissionResponse() {

                        @Override
                        public void grantSuccess() {

                        }
                    });

                    return true;
                }

                Log.i(DEBUG_MESSAGE_VIEW, "event.getAction() permission.RECORD_AUDIO == " + checkAudioPermission);
                // Y is relative to the button's top edge, so a finger dragged above it reports a
                // negative value.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (event.getY() > 0)
                            continueRecordHint();
                        else if (event.getY() < 0)
                            cancelRecordHint();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        finishRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (event.getY() > 0)
                            finishRecord();
                        else if (event.getY() < 0)
                            cancelRecord();
                        break;
                    case MotionEvent.ACTION_DOWN:
                        initDialogAndStartRecord();
                        break;
                    default:
                        cancelRecord();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Runs all keyboard setup once from Create after ekBar is found; initImAppItemsView reads
     * m_ConversationType, which Create sets before calling this.
     */
    private void initXhsEmoticonsKeyBoard(){

        initEditTextChat();
        initSendBtn();
        initSmileyPanel();
        initImAppItemsView();
        initVocieBtn();
    }

    /**
     * Fills the shared AudioManager the first time any MessageView is built, and switches routing
     * to in-call mode when the client is set to receiver mode. The view stays empty until Create
     * is called.
     */
    public MessageView(Context context) {
        super(context);
        if (mAudioManager == null)
            mAudioManager = MessageView.getAudioManagerInstance();
        if (ClientConfigDao.getIsReceiverMode())
            MessageView.setInCallMode();
    }

    /**
     * Inflates the chat layout, wires every control, then resolves the conversation. Without a
     * stored conversation, a two-person Single chat is looked up by peer contact id; System,
     * ServiceNumber and Customer are fetched with an empty name; other types are fetched with
     * serviceId as the name, post a PersonChange message when participant names resolve, and a
     * TitleChange message when serviceId is non-empty and lacks the "noTitle::" prefix. Afterwards
     * unread state is cleared, pages counted, a Single chat without a valid peer marked "4", a
     * status-"4" chat loses its input footer, and the newest page is loaded.
     */
    private void Create(String conversationId, String serviceId, List<Long> participants, CType ct) {  //消息列表数据
        m_ConversationType = ct;
        m_Inflater = LayoutInflater.from(Util.getContext());
        View root = m_Inflater.inflate(R.layout.chatting, null);
        addView(root);

        // The keyboard bar must be found and initialized before the footers are taken from it
        // below.
        ekBar=(XhsEmoticonsKeyBoard)root.findViewById(R.id.ek_bar);
        initXhsEmoticonsKeyBoard();

        m_DefaultFooterView = ekBar.getDefaultFooter();  //聊天底部
        m_CustomFooterView = ekBar.getForwardAndMoreFooter();  //转发，删除按钮
        m_subscriptionFooter = ekBar.getSubscriptionFooter();
        // The banner starts hidden; Start shows it afterwards when 10 or more messages are unread.
        mUnreadCountView = findViewById(R.id.ll_unread_message);
        mUnreadCountView.setVisibility(View.GONE);
        mShowUnreadCount = (TextView) mUnreadCountView.findViewById(R.id.tv_unread_count);

        // Found before the listeners below and before TotalPageSize, which both use it.
        listView_chatList = (RefreshListView)findViewById(R.id.listView_chat);
        View btnForward = m_CustomFooterView.findViewById(R.id.button_footer_share);
        View btnDelete = m_CustomFooterView.findViewById(R.id.button_footer_delete);
        //新消息提示，比如滑动到中间位置，收到新消息是提示用户如何返回到最新消息界面
        mNewMessageTips = (TextView) findViewById(R.id.tv_bottom_new_message);
        // Jumps to the last row and clears the tip flag, so ShowMessage goes back to refreshing
        // and scrolling to the bottom on each new message.
        mNewMessageTips.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                listView_chatList.setSelection(listView_chatList.getCount() - 1);
                mNewMessageTips.setVisibility(View.GONE);
                mIsShowMessageTips = false;
            }
        });

        // The unread banner loads history back to the first unread message, resets the adapter on
        // the list, and hides itself one second later through a Handler on the calling thread's
        // looper.
        mUnreadCountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // One message more than the unread count is loaded. m_Page becomes size / PAGE_SIZE so
                // later pulls continue from there; for example, 45 unread load 46 messages and set
                // m_Page to 2.
                ArrayList<ImMessage> msgList = ImMessageDao.GetMessagesLastHistoty(mUnreadCount + 1, m_ConversationId);
                m_Adapter.setmHistoryNews(1, true);
                m_Adapter.SetData(msgList);
                m_Adapter.notifyDataSetChanged();
                listView_chatList.setAdapter(m_Adapter);
                m_Page = msgList.size() / PAGE_SIZE;
                listView_chatList.setSelectionFromTop(0, Util.getDipPx(60));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mUnreadCountView.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        });

        // Hands the current m_SelectedMessages list to the forwarding picker.
        btnForward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                MessageListHistoryView multipleChat = new MessageListHistoryView(m_SelectedMessages);
                getController().Push(multipleChat, "发送给");
            }
        });

        // Confirms with a custom dialog. On confirm each selected message is removed from the
        // database, this list reloads through ShowDbMessages and the conversation list refreshes;
        // selection mode and m_SelectedMessages stay as they were.
        btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(Util.getContext(), R.style.dialog_no_title);
                LayoutInflater inflater = LayoutInflater.from(Util.getContext());
                View view = inflater.inflate(R.layout.dialog_message_select,null);
                TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
                TextView dialog_message = (TextView) view.findViewById(R.id.dialog_message);
                Button dialog_save = (Button) view.findViewById(R.id.dialog_save);  //确定
                Button dialog_cancel = (Button) view.findViewById(R.id.dialog_cancel);//取消
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(view);
                dialog_title.setText("提示");   //标题
                dialog_message.setText("确认删除？");  //消息
                dialog_save.setText("删除");
                dialog_save.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Iterator<ImMessage> iterator = m_SelectedMessages.iterator();
                        while (iterator.hasNext()) {
                            ImMessage imMessage = iterator.next();
                            ImMessageDao.RemoveMessage(imMessage);
                        }

                        MessageView.this.ShowDbMessages();
                        MessageListView.RefreshMessages();
                        dialog.dismiss();

                    }

                });
                dialog_cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        //刷新回调事件
        RefreshListView.OnRefreshListener listener = new RefreshListView.OnRefreshListener() {
            // A pull loads one more page after a one-second delay. m_Page grows by one, the larger
            // result replaces the adapter's data, the newly added rows are forced to show their
            // time, and the list is positioned so the rows seen before keep their place. For
            // example with 20 rows loaded and 40 returned, 20 rows show their time and selection
            // goes to position 21, 60dp from the top. Once m_Page reaches m_TotalPage - 1 the list
            // is marked as having no more.
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {  //延时执行；
                    @Override
                    public void run() {

                        m_Page++;
                        ArrayList<ImMessage> allMessages = ImMessageDao.GetMessagesLast(m_Page + 1, PAGE_SIZE, m_ConversationId);
                        ArrayList<ImMessage> currentMDatas = m_Adapter.GetData();
                        // The difference between the new and old row counts is the number of rows
                        // just added at the top.
                        m_Adapter.SetForceDisplayTime(allMessages.size() - currentMDatas.size(), true);
                        m_Adapter.SetData(allMessages);
                        m_Adapter.notifyDataSetChanged();
                        listView_chatList.setAdapter(m_Adapter);
                        listView_chatList.setSelectionFromTop(allMessages.size() - currentMDatas.size() + 1,Util.getDipPx(60));
                        mUnreadCountView.setVisibility(View.GONE);
                        listView_chatList.onRefreshComplete(false);
                        if (m_Page == m_TotalPage - 1) {
                            /**
                             * 没有更多内容
                             */
                            listView_chatList.onRefreshComplete(true);
                            listView_chatList.SetState(NOT_MORE);
                        }
                    }
                }, 1000);
            }

            // Scrolling back down clears the tip flag and hides the new-message tip.
            @Override
            public void onDownRefresh() {
                mIsShowMessageTips = false;
                mNewMessageTips.setVisibility(View.GONE);
            }

            // Called when the list reports leaving the bottom; while the flag is set, incoming
            // messages do not jump the list.
            @Override
            public void onRefreshSize() {
                mIsShowMessageTips = true;
            }
        };
        listView_chatList.setOnRefreshListener(listener);
        // Tapping the list's "more" control opens the full chat record page for this conversation.
        listView_chatList.SetClickMoreListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getController().Push(new MessageChatRecordView(MessageView.this.getConversation(), 2), "聊天记录");
            }
        });
        // The ids are copied into this view's own list, so later changes to the caller's list do
        // not affect it.
        for (long peer : participants) {
            m_Participants.add(peer);
        }
        // Only the database lookup decides whether a conversation is new; the ImManage lookups
        // below are what build or fetch m_Conversation.
        ImConversation con = ConversationDao.QueryWithId(conversationId);
        if (con == null) {  //不存在会话
            if (m_Participants.size() == 2 && m_ConversationType == CType.Single) {
                long peerId = Util.GetPeerContactId(m_Participants);
                // The conversation id is taken from the conversation found for the peer, not from
                // the argument.
                m_Conversation = ImManage.Instance().GetConversationByContactId((int) peerId);
                m_ConversationId = m_Conversation.Id;
            } else if (m_ConversationType == CType.System) {
                m_ConversationId = conversationId;
                m_Conversation = ImManage.Instance().GetConversationById(m_ConversationId, m_Participants, "", ct);
            } else if (m_ConversationType == CType.ServiceNumber) {
                m_ServiceNumberId = serviceId;
                m_ConversationId = conversationId;
                m_Conversation = ImManage.Instance().GetConversationById(m_ConversationId, m_Participants, "", ct);
            } else if (m_ConversationType == CType.Customer) {
                m_ConversationId = conversationId;
                m_Conversation = ImManage.Instance().GetConversationById(m_ConversationId, m_Participants, "", ct);
            } else {
                // Group-type chats pass serviceId as the conversation name, which is also what the
                // noTitle prefix check below inspects.
                m_ConversationId = conversationId;
                m_Conversation = ImManage.Instance().GetConversationById(m_ConversationId, m_Participants, serviceId, ct);
                BuildChatSystemMessage();
                if (serviceId != null && !serviceId.equals("") && !serviceId.startsWith("noTitle::")) {  // 不为空且不以noTitle::开始，设置title为serviceid
                    InstallChatTitle(serviceId);
                }
            }
        } else {

            // An existing conversation is fetched with its stored type, which may differ from ct;
            // m_ConversationType still holds ct.
            if (m_ConversationType == CType.ServiceNumber) {
                m_ServiceNumberId = serviceId;
            }
            m_ConversationId = conversationId;

            m_Conversation = ImManage.Instance().GetConversationById(m_ConversationId, m_Participants, serviceId, con.ConversationType);
        }

        // Notification 0 is cleared only when the conversation had unread messages.
        if (con != null && con.UnReadCount > 0) {
            if (ImService.getInstance() != null && ImService.getInstance().getNotificationManager() != null)
                ImService.getInstance().getNotificationManager().cancel(0);
        }
        /*
         * 打开会话，重置未读消息数
         */
        ConversationDao.ConversationOpened(m_ConversationId);

        // Needs m_Conversation and listView_chatList, both of which are set above.
        TotalPageSize();
        //判断单聊是否存在
        if(m_Conversation.ConversationType == CType.Single){
            // A peer removed from contacts or without an account marks the chat invalid with
            // status "4", written to the database once.
            long peerId = Util.GetPeerContactId(m_Participants);
            Contact peerContact = ContactDao.getContact((int) peerId);
            if (peerContact == null || TextUtils.isEmpty(peerContact.getAccount())) {
                if (!m_Conversation.Status.equals("4")) {
                    m_Conversation.Status = "4";
                    m_Conversation.AddToDb();
                }
            }
        }
        //如果状态不对，需要屏蔽面板
        if(m_Conversation.Status.equals("4")){
            // Hiding the input footer stops new input for an invalid conversation.
            this.m_DefaultFooterView.setVisibility(View.GONE);
            this.m_DefaultFooterView.setEnabled(true);
        }
        // Builds a fresh adapter for the newest page and jumps to the bottom.
        ShowDbNewMessages();
    }

    /**
     * Both the runtime check through ManifestUtil and PermissionChecker's check for this process
     * must pass. If either fails the flag is raised and a request made, and only a grant callback
     * lowers it again. takePhotoOrVideo calls this on the path where not every camera permission
     * was held.
     */
    private void checkVoicePermission(){

        //6.0以上，检验app是否具有权限
        boolean permission_android_m = ManifestUtil.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        // 6.0以下，检验app是否具有权限
        boolean permission_before_m = PermissionChecker.checkPermission(Util.getContext(), Manifest.permission.RECORD_AUDIO, android.os.Process.myPid(), android.os.Process.myUid(), Util.getContext().getPackageName()) == PermissionChecker.PERMISSION_GRANTED;
        if (permission_android_m && permission_before_m) {

            mIsRequestPermission = false;
        } else {

            mIsRequestPermission = true;
            ManifestUtil.requestPermissions(Manifest.permission.RECORD_AUDIO, ManifestUtil.RECORD_AUDIO_CODE, new ManifestUtil.IPermissionResponse() {
                @Override
                public void grantSuccess() {

                    mIsRequestPermission = false;
                }
            });
        }
    }

    /**
     * True after the list reports leaving the bottom; while true, incoming messages do not
     * auto-scroll and messages from others show the tip.
     */
    private boolean mIsShowMessageTips = false;
    /**
     * One DEL key-down event reused by the smiley panel's delete callback.
     */
    final KeyEvent m_keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
    private TextView mNewMessageTips;
    private View mUnreadCountView;
    private TextView mShowUnreadCount;
    /**
     * Unread count stored by Start; the banner click loads one message more than this.
     */
    private int mUnreadCount;

    /**
     * Attached to the chat field in initEditTextChat; returns false on every key so the field
     * keeps its normal key handling.
     */
    View.OnKeyListener sendOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Sending happens on key up and false is returned, so
            // the EditText still handles the key itself. That is why send() drops one trailing
            // newline.
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_UP) {  //发送按键

                send();
            }

            return false;
        }

    };

    /**
     * Sends a TitleChange message whose text is the new title, through the conversation from
     * getConversation.
     */
    private void InstallChatTitle(String chatting) {
        ImMessage titleMessage = getConversation().BuildMessage(m_ConversationId, chatting, MediaType.TitleChange);
        titleMessage.Text = chatting;
        getConversation().SendMessage(titleMessage);
    }

    /**
     * Announces the invitation as a PersonChange message built from the participants' display
     * names; nothing is sent when DisplayName returns an empty string. A Multiple chat gets a
     * message naming the invitees, e.g. names "X" give "您邀请X加入讨论组"; any other type gets the fixed
     * group text.
     */
    private void BuildChatSystemMessage() {
        String names =  ConversationDao.DisplayName(m_Participants);
        if (!names.equals( "") ){
            String message = "";
            if ( m_Conversation.ConversationType == CType.Multiple)
                message = String.format("您邀请%s加入讨论组", names);
            else
                message = "系统邀请您加入群聊";
            ImMessage systemMessage = getConversation().BuildMessage(m_ConversationId, message, MediaType.PersonChange);
            systemMessage.Text = message;
            getConversation().SendMessage(systemMessage);


        }
    }

    /**
     * Reads the logged-in contact's account and strips the login prefix when that option is on;
     * returns null when the account is null.
     */
    private String getAccount() {
        Contact self = ContactDao.getContact(ClientConfigDao.LastLogonContactId.get());
        if (self.getAccount() != null) {
            String account = self.getAccount();
            if (Util.isLoginPrefixEnable())
                account = Util.getClearLoginPrefixAccount(account);
            return account;
        }
        return null;
    }

    /**
     * Calls the video chat module through reflection with "1" for video or "0" for voice plus the
     * conversation id; any failure, a missing class included, is printed and otherwise ignored.
     */
    private void createVideoChat(boolean isVideo) {
        try {
            //通过反射调用视频聊天模块
            Reflection.instance().invokeStaticMethod("cn.rennevex.im.VideoChatWay", "CreateVideoChat", new Object[]{isVideo?"1":"0", m_ConversationId}, new Class[]{String.class, String.class});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the configured conference address template: its tokens are resolved first, then the
     * {[conversationTitle]}, {[conversationId]} and {[participants]} placeholders are replaced
     * with encoded values. The request is sent asynchronously; a failure is ignored and a response
     * only has its body closed.
     */
    private void fsMeetingRequest() {
        try {

            String meetingRequestUrl = UrlUtility.HandleVariablesWithToken(ServerConfig.GetVideoConference());
            String conversationTitle = ClientConfigDao.LastLogonContactName.get() + "发起会议";
            meetingRequestUrl = meetingRequestUrl.replaceAll("\\{\\[conversationTitle\\]\\}", UrlUtility.valueEncoded(conversationTitle, true));
            meetingRequestUrl = meetingRequestUrl.replaceAll("\\{\\[conversationId\\]\\}", UrlUtility.valueEncoded(m_ConversationId, true));

            // The participant text is the list's toString without its brackets, e.g. [11, 12]
            // becomes "11, 12".
            String part = this.m_Participants.toString().substring(1, this.m_Participants.toString().length() - 1);
            meetingRequestUrl = meetingRequestUrl.replaceAll("\\{\\[participants\\]\\}", UrlUtility.valueEncoded(part, true));

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(meetingRequestUrl).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    response.body().close();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ForwardShare(ImMessage message) {
        MessageListHistoryView v = new MessageListHistoryView(message, MessageListHistoryView.ViewType.Im);
        getController().Push(v, "发送给");
    }

    /**
     * Rounds the stored message count up to whole pages: 45 messages give 3 pages, 40 give 2 and 0
     * give 0. With 0 or 1 page the list is told there is nothing more to pull.
     */
    private void TotalPageSize() {
        int size = m_Conversation != null ? ImMessageDao.GetMessagesCount(m_Conversation.Id) : 0;
        if (size % PAGE_SIZE == 0)
            m_TotalPage = size / PAGE_SIZE;
        else
            m_TotalPage = size / PAGE_SIZE + 1;
        if (m_TotalPage == 0 || m_TotalPage == 1)
            listView_chatList.SetState(NOT_MORE);
    }

    /**
     * Puts the button in its pressed look, replaces any earlier hint dialog with a fresh one,
     * keeps references to its volume image and its record and cancel areas for the hint methods,
     * and starts recording to the enterprise temp ".spx" path.
     */
    private void initDialogAndStartRecord() {

        mBtnVoice.setBackgroundResource(R.drawable.shape_foot_voice_press);
        mBtnVoice.setText(R.string.chatfooter_releasetofinish);

        // Dismissing the previous dialog first means only one hint dialog is ever showing.
        if (m_RecordIndicator != null) {
            m_RecordIndicator.dismiss();
        }
        m_RecordIndicator = new Dialog(Util.getContext(), R.style.record_dialog_style);

        contentView = m_Inflater.inflate(R.layout.voice_rcd_hint_window, null);
        m_RecordIndicator.setContentView(contentView);
        m_RecordVolumeView = (ImageView) contentView.findViewById(R.id.voice_rcd_hint_anim);
        m_RecordView = contentView.findViewById(R.id.voice_rcd_hint_anim_area);
        m_CancelView = contentView.findViewById(R.id.voice_rcd_hint_cancel_area);
        m_RecordIndicator.show();
        MessageView.this.StartRecord(Util.getCurrentEnterprisePath("temp.spx"));
    }

    /**
     * Restores the button, stops recording and checks the length. Below 1 or above 60 seconds the
     * hint dialog's content is swapped for a too-short or too-long notice, the file is deleted and
     * the dialog closes after 800 ms. Otherwise the dialog closes and the file is sent as a voice
     * message under a new GUID name ending ".spx"; e.g. 0.5 s shows the too-short text, 30 s is
     * sent.
     */
    private void finishRecord(){
        mBtnVoice.setBackgroundResource(R.drawable.shape_foot_button);
        mBtnVoice.setText(R.string.chatfooter_presstorcd);
        String filePath = MessageView.this.StopRecord();
        //录音时长须在1到60秒之间
        double length = SpeexHelper.GetVoiceLength(filePath);
        if (length < 1 || length > 60) {
            View hintWindow = m_Inflater.inflate(R.layout.voice_rcd_hint_window, null);
            View recordingArea = hintWindow.findViewById(R.id.voice_rcd_hint_rcding);
            View tooShortArea = hintWindow.findViewById(R.id.voice_rcd_hint_tooshort);
            recordingArea.setVisibility(View.GONE);
            tooShortArea.setVisibility(View.VISIBLE);
            TextView textView = (TextView) hintWindow.findViewById(R.id.voice_rcd_hint_text);

            //提示语音过短或者过长
            if (length < 1) {

                textView.setText(getResources().getString(R.string.chatfooter_too_short));
            }else{
                textView.setText(getResources().getString(R.string.chatfooter_too_long));
            }

            // The notice replaces the content of the dialog already showing instead of opening a
            // new one.
            if (m_RecordIndicator != null){
                m_RecordIndicator.setContentView(hintWindow);
            }

            if (!TextUtils.isEmpty(filePath))
                Util.DeleteFile(filePath);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (m_RecordIndicator != null)
                        m_RecordIndicator.dismiss();
                }
            }, 800);
            return;
        }
        // Reached only for a length from 1 to 60 seconds; an empty path from StopRecord sends
        // nothing.
        if (m_RecordIndicator != null)
            m_RecordIndicator.dismiss();
        //开始发送
        if (filePath != null && filePath.length() > 0){
            SendFile(filePath, Util.generateGuid() + ".spx", MediaType.VoiceMessage);
        }
    }


    /**
     * Shown while the finger stays on the button: the recording area is visible and the cancel
     * area hidden.
     */
    private void continueRecordHint(){

        if (m_CancelView != null)
            m_CancelView.setVisibility(View.GONE);
        if (m_RecordView != null)
            m_RecordView.setVisibility(View.VISIBLE);

    }

    /**
     * Shown while the finger is above the button: releasing there cancels, so the cancel area
     * replaces the recording area.
     */
    private void cancelRecordHint(){

        if (m_CancelView != null)
            m_CancelView.setVisibility(View.VISIBLE);
        if (m_RecordView != null)
            m_RecordView.setVisibility(View.GONE);

    }

    /**
     * Restores the button, stops and deletes any recording, and closes the hint dialog;
     * m_RecordIndicator must already exist, which a DOWN event ensures.
     */
    private void cancelRecord(){
        mBtnVoice.setBackgroundResource(R.drawable.shape_foot_button);
        mBtnVoice.setText(R.string.chatfooter_presstorcd);
        String filePath = MessageView.this.StopRecord();
        if (!TextUtils.isEmpty(filePath))
            Util.DeleteFile(filePath);
        m_RecordIndicator.dismiss();
    }

    /**
     * Runs when the view is pushed. Service-number chats set up the subscription menu; a saved
     * draft is restored with isFromDraft raised around setText so an "@" in it does not open the
     * picker, then focus and the cursor move to the end after 500 ms. Last, the view starts
     * listening for message progress and unread-clearing events, which OnPop removes.
     */
    @Override
    protected void OnPush(NavigationController nav) {
        super.OnPush(nav);

        if (m_ConversationType == CType.ServiceNumber)
            intoSubscription();
        DraftInfo draft = MessageListView.getDraft(m_ConversationId);
        if (draft != null && !TextUtils.isEmpty(draft.getDraftText())){
            isFromDraft=true;
            mEditTextChat.setText(draft.getDraftText());
            isFromDraft=false;
            mEditTextChat.setFocusable(true);
            mEditTextChat.setFocusableInTouchMode(true);
            mEditTextChat.postDelayed(new Runnable() {
                @Override
                public void run() {

                    mEditTextChat.requestFocus();
                    mEditTextChat.setSelection(mEditTextChat.getText().length());
                }
            }, 500);
        }

        UiEventManager.MessageProgress.Add(this);
        mConversationUnreadEntity = new CleanConversationUnread();
        UiEventManager.ConversationCleanUnRead.Add(mConversationUnreadEntity);
    }

    private void callPartner(){
        // A call made while OnPush restores a draft (isFromDraft is set around setText) is
        // swallowed, so restoring text does not open the picker.
        if (isFromDraft)
        {
            isFromDraft=false;
            return;
        }
        // The starred character class can match nothing, so find() succeeds whenever the text
        // contains "@"; together with the equality check the picker opens for any text holding an
        // "@".
        Pattern p = Pattern.compile("[u4e00-u9fa5]*@");
        String content = mEditTextChat.getText().toString();
        Matcher m = p.matcher(content);
        if (content.equalsIgnoreCase("@") || m.find()) {
            // The picker is pushed and the keyboard collapsed; when a name is chosen it is put
            // into the field, which is then given focus with the cursor at the end after 500 ms.
            ChooseDiscussionPersonView view = new ChooseDiscussionPersonView(getController(), m_Participants, new ChooseDiscussionPersonView.IATCallback() {
                @Override
                public void OnSelected(String name) {
                    int index = mEditTextChat.getSelectionStart();//获取光标所在位置
                    Editable edit = mEditTextChat.getEditableText();//获取EditText的文字
                    // At or past the end of the text the chosen name is appended with a trailing
                    // space. Inside the text it is inserted at the cursor without one.
                    if (index < 0 || index >= edit.length()) {
                        edit.append(name);
                        edit.append(" ");
                    } else
                        edit.insert(index, name);
                    // setText runs the watcher again as a full replacement with before equal to
                    // the old length, so the "@" test in onTextChanged does not reopen the picker.
                    mEditTextChat.setText(edit);
                    mEditTextChat.setFocusable(true);
                    mEditTextChat.setFocusableInTouchMode(true);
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
     * Collapses whatever panel of the keyboard bar is open; called before every action that leaves
     * the input.
     */
    public void resetEkBar(){
        ekBar.reset();
    }

    /***
     * 直接发送文本消息
     */
    private void send() {

        // Drops one trailing newline left by the Enter key. A field holding only "\n" returns
        // early, so it is neither sent nor cleared; "hi\n" sends "hi", and an empty field sends
        // nothing but is still cleared.
        String text = mEditTextChat.getText().toString();
        if(text.endsWith("\n")){
            if(text.length()==1)
                return;

            text=text.substring(0,text.length()-1);
        }
        if (text.length() > 0) {
            getConversation().SendText(text);
        }
        mEditTextChat.setText("");
    }

    /**
     * Opens the file picker. Each chosen file has any encryption extension stripped from its path,
     * gets its media type from the extension, and is sent under the name the picker reported.
     */
    private void SendFile() {

        FileManageView fileManageView = new FileManageView(getController(), true);
        getController().Push(fileManageView, "选择文件");
        fileManageView.SetCallback(new FileManageView.IFileSelected() {
            @Override
            public void Selected(FileInfo[] files) {

                for (FileInfo info : files) {
                    String fileName = FileUtility.deleteEncryptExtension(info.filePath);
                    MediaType mediaType = Util.GetMediaTypeByExtension(Util.GetFileExtension(FileDao.getFileNameWithPath(fileName)));
                    SendFile(fileName, info.fileName, mediaType);
                }
            }

        });
    }

    /**
     * 共享播放功能
     */
    private void SendSharePlay() {

        // The picker is limited to ".PPT"; the first chosen file whose extension WpsUtil accepts
        // for playback starts share play. When that reports connCode 0 the server, access code and
        // path are serialized and sent as a SharePlay message; no playable file, or any other
        // code, sends nothing.
        FileManageView fileManageView = new FileManageView(getController(), ".PPT", true, true, false);
        getController().Push(fileManageView, "选择文件");
        fileManageView.SetCallback(new FileManageView.IFileSelected() {
            @Override
            public void Selected(FileInfo[] files) {

                if (files.length == 0)
                    return;
                String path = "";
                for (FileInfo info : files) {
                    String ext = Util.GetFileExtension(info.fileName).toLowerCase();
                    if (WpsUtil.isWpsPlayExtension(ext)) {
                        path = info.filePath;
                        break;
                    }
                }
                if (path.length() == 0) {
                    return;
                }

                WpsUtil.ShowSharePlay(path, new WpsUtil.SharePlayCallback() {
                    @Override
                    public void OnPlayResult(int connCode, String server, String accessCode, String filePath) {

                        if (connCode == 0) {
                            SharePlayInfo info = new SharePlayInfo(server, accessCode, filePath);
                            getConversation().SendFile(ImManage.SerializeObject(info), MediaType.SharePlay);
                        }
                    }
                });
            }

        });
    }

    /**
     * Adds a message to the adapter on the UI thread. A VideoConference message updates state and
     * file name on every row with the same HandleUrl and is appended only when none matched; other
     * types are always appended. At the bottom the list refreshes and scrolls; while reading
     * history it is only invalidated, and a message from a sender other than the logged-in contact
     * and sender id 1002 shows the new-message tip.
     */
    private void ShowMessage(final ImMessage message){

        Util.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // A null HandleUrl never matches, so such a conference message is always appended.
                if (message.MediaType_2 == MediaType.VideoConference) {
                    boolean isUpdate = false;
                    Iterator<ImMessage> iterator = m_Adapter.getList().iterator();
                    while (iterator.hasNext()) {
                        ImMessage imMessage = iterator.next();
                        if (message.HandleUrl != null && message.HandleUrl.equals(imMessage.HandleUrl)) {
                            imMessage.State = message.State;
                            imMessage.FileName = message.FileName;
                            isUpdate = true;
                        }
                    }
                    if (!isUpdate)
                        m_Adapter.getList().add(message);
                } else {
                    m_Adapter.getList().add(message);
                }
                if (!mIsShowMessageTips) {

                    //自己发送的消息，收消息模式为list铺底
                    m_Adapter.notifyDataSetChanged();
                    if(m_Adapter.getCount()>0)
                        listView_chatList.setSelection(130);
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

    /**
     * 直接从数据库中获取消息显示
     */
    public void ShowDbMessages(){

        /*
         * listView 模拟微信聊天窗口，自动滑在最底部
         */
        listView_chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // Reloads the loaded pages into the existing adapter, creating one only if none exists,
        // without setting it on the list again. The first returned row's FileLength, cast to int,
        // is read as a ServiceExtenisonType value.
        ArrayList<ImMessage> allMessages = ImMessageDao.GetMessagesLast(m_Page + 1, PAGE_SIZE, m_ConversationId);
        if (allMessages.size() > 0 && ServiceExtenisonType.findByValue((int) allMessages.get(0).FileLength) == ServiceExtenisonType.SendNavigation) {   //如果是会话交互菜单
            Button button = (Button) findViewById(R.id.button_mm_title_right);   //退出
            button.setText("退出");
            button.setVisibility(View.VISIBLE);
            // The exit button cancels notification 0, stops voice playback and restores normal
            // audio; unless in integrate mode it sends a StopService request with reason
            // CustomerClose, ignoring the reply, and finishes NavigationActivity. In every case
            // this view stops listening for message progress.
            button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    if (ImService.getInstance() != null) ImService.getInstance().getNotificationManager().cancel(0);
                    stopCellPlayVoice(); //停止放语音
                    setNormalMode();
                    if (!Util.IsIntegrateMode()) {
                        StopServiceRequest stopRequest = new StopServiceRequest();
                        stopRequest.setConversation(m_ConversationId);
                        stopRequest.setReason(ServiceStopReason.CustomerClose);   //客户关闭
                        ImManage.SerializeResult serial = ImManage.Instance().SerializeRequest(MessageType.StopService, stopRequest, 0);
                        ImManage.Instance().getServerSession().Send(serial, new ImSession.ISendCallback() {
                            @Override
                            public void SendFinished(ResponseType type, Object data) {}
                        });
                        if (NavigationActivity.Instance() != null)
                            NavigationActivity.Instance().finish();

                    }
                    UiEventManager.MessageProgress.Remove(MessageView.this);
                }
            });
        }
        // Keeping the same adapter lets the delete flow refresh rows in place; the data is
        // replaced whole.
        if (m_Adapter == null) {
            m_Adapter = new MessageAdapter(allMessages, this);
        } else {
            m_Adapter.SetData(allMessages);
        }
        m_Adapter.notifyDataSetInvalidated();
    }

    /**
     * 直接从数据库中获取消息显示
     */
    public void ShowDbNewMessages(){

        /*
         * listView 模拟微信聊天窗口，自动滑在最底部
         */
        listView_chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // Same loading and exit button as ShowDbMessages, but it always builds a new adapter bound
        // to m_Conversation, sets it on the list and jumps down when it has rows. Create,
        // SystemMessage events and other users' CancelMessage events use this one.
        ArrayList<ImMessage> allMessages = ImMessageDao.GetMessagesLast(m_Page + 1, PAGE_SIZE, m_ConversationId);
        if (allMessages.size() > 0 && ServiceExtenisonType.findByValue((int) allMessages.get(0).FileLength) == ServiceExtenisonType.SendNavigation) {
            Button button = (Button) findViewById(R.id.button_mm_title_right);
            button.setText("退出");  //退出
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    if (ImService.getInstance() != null) ImService.getInstance().getNotificationManager().cancel(0);
                    stopCellPlayVoice(); //停止放语音
                    setNormalMode();
                    if (!Util.IsIntegrateMode()) {
                        StopServiceRequest stopRequest = new StopServiceRequest();
                        stopRequest.setConversation(m_ConversationId);
                        stopRequest.setReason(ServiceStopReason.CustomerClose);
                        ImManage.SerializeResult serial = ImManage.Instance().SerializeRequest(MessageType.StopService, stopRequest, 0);
                        ImManage.Instance().getServerSession().Send(serial, new ImSession.ISendCallback() {
                            @Override
                            public void SendFinished(ResponseType type, Object data) {}
                        });
                        if (NavigationActivity.Instance() != null)
                            NavigationActivity.Instance().finish();

                    }
                    UiEventManager.MessageProgress.Remove(MessageView.this);
                }
            });
        }

        m_Adapter = new MessageAdapter(allMessages, this);
        m_Adapter.SetImConversation(m_Conversation);
        listView_chatList.setAdapter(m_Adapter);
        if(m_Adapter.getCount()>0)
            listView_chatList.setSelection(130);
    }

    //将当前View移到最前面
    void BringToFront() {
        // Only the message navigation controller is searched. Without it this does nothing.
        NavigationController controller = MessageListView.GetMessageNavigation();
        if (controller == null)
            return;
        for (NavigationController.ViewItem item : controller.getSubViews()) {
            if (item.View == this) {
                controller.BringToFront(item);
                break;
            }
        }
    }

    /**
     * Updates a cell only while it is on screen: MessageCellView.FindView finds it by message id,
     * and no matching cell means nothing changes here. Refresh redraws the whole cell, while
     * setMessageState below only updates its state display.
     */
    public void refreshMessageCellView(String messageId, MessageState state) {
        MessageCellView cellView = MessageCellView.FindView(messageId);
        if (cellView != null) {
            cellView.getMessage().State = state;
            cellView.Refresh();
        }
    }

    /**
     * Same lookup as refreshMessageCellView, but only the state indicator is updated.
     */
    public void setMessageState(String messageId, MessageState state) {
        MessageCellView cellView = MessageCellView.FindView(messageId);
        if (cellView != null) {
            cellView.getMessage().State = state;
            cellView.UpdateMessageState();
        }
    }

    /**
     * Stops playback in every current voice cell; other media cells are left alone.
     */
    public void stopCellPlayVoice() {
        for (MessageCellView cellView : MessageCellView.GetCurrentViews()) {
            if (cellView.getMessage().MediaType_2 == MediaType.VoiceMessage)
                cellView.StopPlayVoice();
        }
    }

    /**
     * Stores the transferred byte count on a visible cell's message and redraws its progress.
     */
    public void setMessageFinishSize(String messageId, long finishSize) {
        MessageCellView cellView = MessageCellView.FindView(messageId);
        if (cellView != null) {
            cellView.getMessage().FinishedLength = finishSize;
            cellView.refreshProgress();
        }
    }

    /**
     * 录音界面布局
     **/
    View contentView;
    /**
     * Starts a Speex recording only when none is running; a call while m_RecordHelper is set does
     * nothing. The level callback maps amplitude to seven images, e.g. 12000 lies above 10000 and
     * not above 15000 and shows amp5, and 3000 shows amp1. It posts to the UI thread only when the
     * image changes.
     */
    void StartRecord(String fileName) {

        if (m_RecordHelper == null) {
            m_RecordHelper = SpeexUtil.StartRecordToSpeex(fileName, new SpeexUtil.IRecordLevelCallback() {
                @Override
                public void LevelChanged(final int level) {
                    int currentVolume = 0;
                    //通过level进行设置音量的图片
                    if (level > 25000)
                        currentVolume = R.drawable.amp7;
                    else if (level > 15000)
                        currentVolume = R.drawable.amp6;
                    else if (level > 10000)
                        currentVolume = R.drawable.amp5;
                    else if (level > 7000)
                        currentVolume = R.drawable.amp4;
                    else if (level > 5000)
                        currentVolume = R.drawable.amp3;
                    else if (level > 3500)
                        currentVolume = R.drawable.amp2;
                    else
                        currentVolume = R.drawable.amp1;

                    if (currentVolume != m_LastVolume) {

                        m_LastVolume = currentVolume;
                        final int finalVolume = currentVolume;
                        Util.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                m_RecordVolumeView.setImageResource(finalVolume);
                                Log.i("record", String.format("finalVolume :%d level %d", finalVolume, level));
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Returns the recording's output path and clears m_RecordHelper so the next StartRecord begins
     * a new recording; returns null when nothing was recording.
     */
    String StopRecord() {
        String fileName = null;
        if (m_RecordHelper != null) {
            fileName = m_RecordHelper.getOutputPath();
            SpeexUtil.StopRecordToSpeex(m_RecordHelper);
            m_RecordHelper = null;
        }
        return fileName;
    }

    // 选择视频
    private void StartSelectVideo() {

        // Asks any app that can return a video; the result comes back in onActivityResult under
        // ACTION_SELECT_VIDEO.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        Intent wrapperIntent = Intent.createChooser(intent, null);
        Util.getActiveActivity().startActivityForResult(wrapperIntent, ACTION_SELECT_VIDEO);
    }

    //选择照片
    void StartSelectPhoto() {

        // The picker allows up to 9 photos, shows no camera tile and asks for uncompressed
        // results; they arrive in onActivityResult under ACTION_SELECT_PHOTO.
        PhotoPickerIntent intent = new PhotoPickerIntent(Util.getActiveActivity());
        intent.setPhotoCount(9);
        intent.setShowCamera(false);
        intent.setCompress(false);
        Util.getActiveActivity().startActivityForResult(intent, ACTION_SELECT_PHOTO);
    }

    /**
     * The camera request carries its outcome in the result code: CameraActivity answers
     * ACTION_TAKE_PHOTO_BIG for a photo, ACTION_TAKE_VIDEO for a video and ACTION_TAKE_EEOR when
     * the camera failed, so RESULT_OK is not checked there. The other requests need RESULT_OK,
     * except ACTION_TAKE_VIDEO, which accepts anything but RESULT_CANCELED.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case ACTION_TAKE_PHOTO_BIG: //大图
                if (data != null) {
                    //CameraActivity 返回的结果码
                    if (resultCode == ACTION_TAKE_PHOTO_BIG) {
                        HandleBigCameraPhoto(data);
                    } else if (resultCode == ACTION_TAKE_VIDEO) {
                        HandleCameraVideo(data);
                    }else if(resultCode == ACTION_TAKE_EEOR){
                        Util.Alert("启动相机失败！", "");
                    }
                }
                break;
            case ACTION_TAKE_PHOTO_SMALL:    //小图
                if (resultCode == Activity.RESULT_OK) {
                    HandleSmallCameraPhoto();
                }
                break;
            case ACTION_TAKE_VIDEO:  //摄像
                if (resultCode != Activity.RESULT_CANCELED) {
                    if (data != null) {
                        HandleCameraVideo(data);
                    }
                }
                break;
            case ACTION_SELECT_VIDEO:   //选择视频
                if (resultCode == Activity.RESULT_OK) {
                    HandleSelectVideo(data);
                }
                break;
            case ACTION_SELECT_PHOTO:   //选择图片
                if (resultCode == Activity.RESULT_OK) {
                    HandleSelectPhoto(data);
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
     * Resolves the picked URI to a file path and accepts only extensions found in the video
     * extension array. The content is copied to the enterprise temp ".3gp" path; files over 512 KB
     * (524288 bytes) ask before sending and the copy is removed if declined, smaller ones go at
     * once. A 2 MB video prompts, a 300 KB one does not.
     */
    private void HandleSelectVideo(Intent data) {

        Uri srcUri = data.getData();
        Log.e("messagecellview", srcUri.toString());
        String selectFromFilePath = ImagePathUtils.getImageAbsolutePath(Util.getContext(), srcUri);
        String[] videotype = Util.getContext().getResources().getStringArray(R.array.file_video_extensions);
        String fileExtenstion = Util.GetFileExtension(selectFromFilePath);
        List<String> list = Arrays.asList(videotype);
        Log.e("messagecellview", String.valueOf(selectFromFilePath));
        if (!list.contains(fileExtenstion)) {
            Util.Alert("选择文件类型不正确，请重新选择", "");
            return;
        }
        // Every selected video is copied to the same temp path and sent under a new GUID name.
        final String fileName = Util.getCurrentEnterprisePath("temp.3gp");
        Util.CopyUriContent(srcUri, fileName);
        final long fileSize = FileUtility.FileSize(fileName);
        if (fileSize > 512 * 1024) {
            Util.Alert(String.format("视频大小为%s,是否传输?", Util.GetSizeString(fileSize)), "操作提示", new Util.FinishDelegate() {
                @Override
                public void OnFinish(Util.FinishResult result) {

                    if (result == Util.FinishResult.YES) {
                        SendFile(fileName, Util.generateGuid() + ".3gp", MediaType.Video);
                    } else
                        FileUtility.removeItemAtPath(fileName);
                }
            });
        } else {
            SendFile(fileName, Util.generateGuid() + ".3gp", MediaType.Video);
        }
    }

    private void HandleSaveAsAttachFile(Intent data) {

        data.getData();
    }

    /**
     * Reads the picker's selected paths and the original-image flag; a null intent or an empty
     * selection sends nothing.
     */
    private void HandleSelectPhoto(Intent data) {

        if (data == null) {
            return;
        }

        final ArrayList<String> photoInfos = data.getStringArrayListExtra("SELECTED_PHOTOS");
        final boolean isArtwork = data.getBooleanExtra("KEY_ARTWORK", false);

        if ((photoInfos == null) || (photoInfos.size() == 0)) {
            return; // no photo selected
        }

        //发送消息
        SelectPhotoSendType(photoInfos, isArtwork);
    }

    /**
     * From Android M on, CameraActivity starts at once only when storage, microphone and camera
     * permissions are all held. Otherwise the camera permission is settled first: without it, a
     * custom prompt leads to the request when the system would show no rationale, or the request
     * is made directly, and a grant opens the camera; with it the camera opens immediately. Below
     * M the camera starts without checks.
     */
    private void takePhotoOrVideo() {

        final Context context= Util.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean IsConnectCamera =
                    ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(context,Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(context,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

            if(IsConnectCamera){
                Intent cameraIntent = new Intent(context,CameraActivity.class);
                Util.getActiveActivity().startActivityForResult(cameraIntent,MessageView.ACTION_TAKE_PHOTO_BIG);
            }else{
                boolean hasCameraPermission = ManifestUtil.checkSelfPermission(Manifest.permission.CAMERA);
                if (!hasCameraPermission) {
                    boolean isShould = ActivityCompat.shouldShowRequestPermissionRationale(((Activity) Util.getContext()), Manifest.permission.CAMERA);
                    if (isShould == false) {
                        ManifestUtil.showMessageOKCancel("你需要接受访问照相机操作", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ManifestUtil.requestPermissions(Manifest.permission.CAMERA, ManifestUtil.CAMERA_CODE, new ManifestUtil.IPermissionResponse() {
                                    @Override
                                    public void grantSuccess() {
                                        Intent cameraIntent = new Intent(context,CameraActivity.class);
                                        Util.getActiveActivity().startActivityForResult(cameraIntent,MessageView.ACTION_TAKE_PHOTO_BIG);
                                    }
                                });

                            }
                        });
                        return;
                    }

                    ManifestUtil.requestPermissions(Manifest.permission.CAMERA, ManifestUtil.CAMERA_CODE, new ManifestUtil.IPermissionResponse() {
                        @Override
                        public void grantSuccess() {

                            Intent cameraIntent = new Intent(context,CameraActivity.class);
                            Util.getActiveActivity().startActivityForResult(cameraIntent,MessageView.ACTION_TAKE_PHOTO_BIG);
                        }
                    });
                } else {
                    //授权成功，执行拍照命令
                    Intent cameraIntent = new Intent(context,CameraActivity.class);
                    Util.getActiveActivity().startActivityForResult(cameraIntent,MessageView.ACTION_TAKE_PHOTO_BIG);
                }
                // Runs on both paths that did not return early, so the microphone request follows
                // the camera handling.
                checkVoicePermission();
            }
        } else {
            Intent cameraIntent = new Intent(context, CameraActivity.class);
            Util.getActiveActivity().startActivityForResult(cameraIntent, MessageView.ACTION_TAKE_PHOTO_BIG);
        }
    }

    /**
     * Originals are sent as picked. Other photos are each resized by Util.ResizeImageToFitTransfer
     * into one shared temp ".jpg", sent, and the temp file deleted before the next photo. Every
     * photo gets a new GUID name.
     */
    private void SelectPhotoSendType(ArrayList<String> selectedLists, boolean isArtwork) {
        for (String photoPath : selectedLists) {
            //添加是否原图判断
            if (isArtwork) {
                SendFile(photoPath, Util.generateGuid() + ".jpg", MediaType.Picture);
            } else {
                String resizePicturePath = Util.getCurrentEnterprisePath("temp.jpg");
                Util.ResizeImageToFitTransfer(photoPath, resizePicturePath, 960.0 * 960.0);
                SendFile(resizePicturePath, Util.generateGuid() + ".jpg", MediaType.Picture);
                Util.DeleteFile(resizePicturePath);
            }
        }
    }

    /**
     * Files already in the app's files directory are sent in place. Others are hashed with MD5,
     * copied to the save path for that hash and sent from there once the copy reports success; a
     * failed copy sends nothing. The boolean passed to the copy is false only for voice messages.
     */
    private void SendFile(final String filePath, final String srcFileName, final MediaType mediaType) {

        if (FileUtility.isFilesDir(filePath)) {
            getConversation().SendFile(filePath, srcFileName, mediaType);
        } else {
            final String md5 = Util.ToHexString(FileUtility.Md5OfFile(filePath));
            final String destinatePath = FileUtility.getSavePath(md5);
            FileUtility.copyItemAtPath(filePath, destinatePath, srcFileName, md5, mediaType != MediaType.VoiceMessage, new FileUtility.ICopyFileResultCallback() {
                @Override
                public void copyResult(boolean isSuccess) {

                    if (!isSuccess)
                        return;
                    getConversation().SendFile(destinatePath, srcFileName, mediaType);
                }
            });
        }
    }


    /**
     * Sends the document stored at the path derived from the temp file's MD5, under the given
     * name; no copy is made in this method.
     */
    private void sendEditedFile(final String tempPath, final String srcFileName, final MediaType mediaType) {
        String md5 = Util.ToHexString(FileUtility.Md5OfFile(tempPath));
        final String savedPath = Util.GetMyDocumentFilePath(md5);
        getConversation().SendFile(savedPath, srcFileName, mediaType);
    }

    private void HandleSmallCameraPhoto() {

    }

    /**
     * The photo path comes from the "path" extra; it is sent under its own file name and deleted
     * afterwards.
     */
    private void HandleBigCameraPhoto(Intent data) {
        String path = data.getStringExtra("path");  //原图的路径
        SendFile(path, FileUtility.FileName(path), MediaType.Picture);
        Util.DeleteFile(path);
    }

    /**
     * The video path comes from the "path" extra; it is sent under a new GUID ".3gp" name and
     * deleted afterwards.
     */
    private void HandleCameraVideo(Intent data) {
        String path = data.getStringExtra("path");  //视频路径
        SendFile(path, Util.generateGuid() + ".3gp", MediaType.Video);
        Util.DeleteFile(path);
    }

    /**
     * Fetches the conversation only while m_Conversation is null; when no type is known either,
     * two participants mean Single and any other count Multiple.
     */
    public ImConversation getConversation() {
        if (m_Conversation == null) {

            CType ct = m_ConversationType;
            if (ct == null) {
                if (m_Participants.size() == 2)
                    ct = CType.Single;
                else
                    ct = CType.Multiple;
            }
            m_Conversation = ImManage.Instance().GetConversationById(m_ConversationId, m_Participants, "", ct);
        }
        return m_Conversation;
    }

    public void setConversation(ImConversation conversation) {
        this.m_Conversation = conversation;
    }

    public List<Long> getParticipants() {
        return m_Participants;
    }

    /**
     * Replaces the list reference itself; EventReceived calls this when membership or the title
     * changes.
     */
    public void SetParticipants(List<Long> participants) {
        this.m_Participants = participants;
    }

    /**
     * Negation of m_IsShowMore, so it is true whenever multi-select is off.
     */
    public boolean IsNotShowMore() {
        return !m_IsShowMore;
    }

    public ArrayList<ImMessage> getSelectedData() {
        return m_SelectedMessages;
    }

    public EditText getChatContentText() {
        return mEditTextChat;
    }

    /**
     * Enters multi-select: hides the back and add buttons, shows cancel, swaps the input footer
     * for forward/delete, and ticks the given message.
     */
    public void ShowMoreFunctionsView(ImMessage message) {   //显示更多功能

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
        ShowCellCheckBox(message);
    }

    /**
     * Leaves multi-select: restores the title buttons and input footer, unticks and hides the
     * checkbox of every on-screen cell, and starts a new empty selection list.
     */
    private void CancelMoreView() {

        m_IsShowMore = false;
        m_ButtonCancel.setVisibility(View.GONE);
        m_ImgGoBack.setVisibility(View.VISIBLE);
        m_AddChattingButton.setVisibility(View.VISIBLE);
        m_DefaultFooterView.setVisibility(View.VISIBLE);
        m_CustomFooterView.setVisibility(View.GONE);
        for (int i = 0; i < this.listView_chatList.getChildCount(); i++) {
            if (listView_chatList.getChildAt(i) instanceof MessageCellView) {
                View checkView = ((MessageCellView) listView_chatList.getChildAt(i)).findViewById(R.id.checkbox_custom_choose);  //选择框
                if (checkView != null) {
                    CheckBox box = (CheckBox) checkView;
                    box.setChecked(false);
                    box.setVisibility(View.GONE);
                }
            }
        }
        // A new list rather than clear(), so a list already handed to the forwarding page keeps
        // its contents.
        m_SelectedMessages = new ArrayList<ImMessage>();
    }

    /**
     * Only rows currently on screen are visited; each shows its checkbox, and the one whose Mid
     * matches the message is ticked and added at most once.
     */
    private void ShowCellCheckBox(ImMessage message) {

        for (int i = 0; i < this.listView_chatList.getChildCount(); i++) {
            if (listView_chatList.getChildAt(i) instanceof MessageCellView) {
                View checkView = ((MessageCellView) listView_chatList.getChildAt(i)).findViewById(R.id.checkbox_custom_choose);  //选择框
                if (checkView != null) {
                    CheckBox box = (CheckBox) checkView;
                    if (m_IsShowMore) {
                        box.setVisibility(View.VISIBLE);
                        if (message.Mid.equals(((MessageCellView) listView_chatList.getChildAt(i)).getMessage().Mid)) {
                            box.setChecked(true);
                            if (!m_SelectedMessages.contains(message))
                                m_SelectedMessages.add(message);
                        }
                    }
                }
            }
        }
    }


    /**
     * Back during multi-select only leaves that mode; returning false keeps the page on the stack.
     */
    @Override
    protected boolean BeforePop(NavigationController nav) {

        if (this.m_IsShowMore) {
            CancelMoreView();
            return false;
        }
        return super.BeforePop(nav);
    }

    /**
     * Cleans up when the page leaves. Notification 0 is cleared, voice playback stopped, the
     * static cell registry emptied and normal audio restored; outside integrate mode
     * NavigationActivity is finished. Typed text is trimmed and saved as a draft in memory and
     * database only when it differs from the stored draft, while empty text removes the draft;
     * each change fires ConversationChanged. Finally every listener added by OnPush and senStart
     * is removed.
     */
    @Override
    protected void OnPop(NavigationController nav) {

        super.OnPop(nav);
        if (ImService.getInstance() != null) {
            ImService.getInstance().getNotificationManager().cancel(0);
        }
        stopCellPlayVoice();
        // The cell registry is static, so clearing it here empties it for every MessageView.
        MessageCellView.g_CurrentViews.clear();
        setNormalMode();

        if (!Util.IsIntegrateMode() && NavigationActivity.Instance() != null) {
            NavigationActivity.Instance().finish();
        }
        // 添加草稿
        if (mEditTextChat != null) {
            String text = mEditTextChat.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                DraftInfo draft = MessageListView.getDraft(m_ConversationId);
                // An unchanged draft keeps its old time, so the conversation list order is not
                // touched.
                if (draft == null || !(text).equals(draft.getDraftText())) {
                    draft = new DraftInfo(text, System.currentTimeMillis());
                    MessageListView.setDraft(m_ConversationId, draft);
                    String draftInfo = JsonUtil.getGson().toJson(draft);
                    ConversationDao.UpdateConversationDraft(m_ConversationId, draftInfo);
                    UiEventManager.ConversationChanged.Fire(EventArgs.Empty);
                }
            } else {
                MessageListView.getmDraftMap().remove(m_ConversationId);
                ConversationDao.UpdateConversationDraft(m_ConversationId, "");
                UiEventManager.ConversationChanged.Fire(EventArgs.Empty);
            }
        }

        // Removing the same instances added in OnPush stops events reaching a page that is gone.
        UiEventManager.MessageProgress.Remove(this);
        UiEventManager.ConversationCleanUnRead.Remove(mConversationUnreadEntity);
        if (mSendConversationInfoListener != null) {
            UiEventManager.SendConversationInfo.Remove(mSendConversationInfoListener);
            mSendConversationInfoListener = null;
        }
    }

    /**
     * Lazily fetches the system AudioManager once; synchronized so concurrent first calls build a
     * single instance.
     */
    public static synchronized AudioManager getAudioManagerInstance() {

        if (g_AudioManagerInstance == null) {
            g_AudioManagerInstance = (AudioManager) Util.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return g_AudioManagerInstance;
    }

    public static AudioManager g_AudioManagerInstance;

    /**
     * Acts only when the speaker is off: it switches to normal mode, turns the speaker on and
     * raises the voice-call stream to its maximum with flags 0, so no volume UI is shown.
     */
    public static void setNormalMode() {

        if (mAudioManager == null)
            return;
        if (!mAudioManager.isSpeakerphoneOn()) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setSpeakerphoneOn(true);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        }
    }

    /**
     * Acts only when the speaker is on. From API 21 it uses communication mode and calls
     * AudioSystem.setForceUse(1, 1) through reflection, printing any reflection failure; below 21
     * it uses in-call mode. Then the speaker is turned off and the voice-call stream set to its
     * maximum.
     */
    public static void setInCallMode() {

        if (mAudioManager == null)
            return;
        if (mAudioManager.isSpeakerphoneOn()) {
            if (Build.VERSION.SDK_INT >= 21) {
                if (mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION)
                    mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                try {
                    Class audioSystemClass = Class.forName("android.media.AudioSystem");
                    Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
                    setForceUse.invoke(null, 1, 1);
                } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException |
                        InvocationTargetException e) {
                    e.printStackTrace();
                }
            } else {
               if (mAudioManager.getMode() != AudioManager.MODE_IN_CALL)
                        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            }
            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        }
    }

    /**
     * Handles events for this conversation only. A newly created (Init) message other than
     * SystemMessage is shown, and an incoming one zeros the unread count. Membership or title
     * changes reload participants and retitle. Cell updates are batched per message: in-progress
     * transfers update state and progress after 1 s, finished states after 10 ms, others after 1
     * s. SystemMessage reloads the list, as does a CancelMessage from someone else; one from the
     * logged-in user returns early and skips the final check. After 100 ms the page pops if the
     * conversation is gone or a Single chat's peer no longer exists.
     */
    @Override
    public void EventReceived(Object sender, MessageEventArgs e) {

        if (!e.message.ConversationId.equals(m_ConversationId))
            return;

        // A message shown in the open conversation counts as read, so an incoming one zeros the
        // unread count at once.
        if (e.status == TransferStatus.Init && e.message.MediaType_2 != MediaType.SystemMessage) {
            ShowMessage(e.message);
            // a message shown in the open conversation is read: it is not counted unread
            if (!e.message.IsSend) {
                getConversation().UnReadCount = 0;
                ConversationDao.ConversationOpened(m_ConversationId);
                UiEventManager.ConversationChanged.Fire(EventArgs.Empty);
            }
        }
        // These three types can change the membership, so the participants are reloaded before the
        // title is rebuilt.
        if (e.message.MediaType_2 == MediaType.TitleChange || e.message.MediaType_2 == MediaType.PersonChange || e.message.MediaType_2 == MediaType.RemovePerson) {
            this.SetParticipants(getConversation().GetParticipants());
            UpdateTitle(getTitle(""));
        }

        // Text messages only update the state indicator directly; the media types below can carry
        // transfer progress.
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
                if (e.message.State == MessageState.Receiving || e.message.State == MessageState.SendingServer) {
                    // Each key includes the message id, so every message has its own pending
                    // update.
                    BatchRefresh.PostRefreshTimeout("MessageViewUpdateMessageState" + e.message.Mid, 1000, new Runnable() {
                        @Override
                        public void run() {
                            setMessageState(e.message.Mid, e.message.State);
                            setMessageFinishSize(e.message.Mid, e.message.FinishedLength);
                        }
                    });
                } else {
                    // Finished states (sent, received, read) use a 10 ms delay; every other state
                    // waits 1000 ms.
                    int delay = 1000;
                    if(e.message.State == MessageState.Sended||e.message.State == MessageState.Received||e.message.State == MessageState.ReceiveReaded){
                        delay = 10;   //10毫秒
                    }
                    BatchRefresh.PostRefreshTimeout("MessageViewRefreshCell" + e.message.Mid, delay, new Runnable() {
                        @SuppressWarnings("unused")
                        @Override
                        public void run() {
                            refreshMessageCellView(e.message.Mid, e.message.State);
                            setMessageFinishSize(e.message.Mid, e.message.FinishedLength);
                            // Received pictures and videos are scrolled fully into view once they
                            // finish.
                            if ((e.message.State == MessageState.Received ||
                                    e.message.State == MessageState.ReceiveReaded) &&
                                    (e.message.MediaType_2 == MediaType.Video || e.message.MediaType_2 == MediaType.Picture)) {
                                makeMessageItemCompetelyVisble();  //将接收到的最后一条消息，完全显示到屏幕上

                            }
                        }
                    });
                }
                break;
            case SystemMessage:
                ShowDbNewMessages();
                break;
            case CancelMessage:
                // The return skips the delayed check at the end as well.
                if(e.message.Sender == ClientConfigDao.LastLogonContactId.get()) return;
                ShowDbNewMessages();
                break;
            default:
                break;
        }

        // The check runs on the shared key "MessageView", 100 ms after the event.
        BatchRefresh.PostRefreshTimeout("MessageView", 100, new Runnable() {
            @Override
            public void run() {

                if (ImManage.Instance().FindConversationById(m_Conversation.Id) == null) {
                    MessageView.this.Pop();
                }
                // 单人聊天的联系人不存在，退出聊天界面
                if(m_Conversation.ConversationType == CType.Single){
                    long peerId = Util.GetPeerContactId(m_Participants);
                    Contact peerContact = ContactDao.getContact((int) peerId);
                    if (peerContact == null || TextUtils.isEmpty(peerContact.getAccount())) {
                        MessageView.this.Pop();

                    }
                }
            }
        });
    }

    /**
     * Looks up the message at getLastVisiblePosition() - 1 when the visible position is between 1
     * and the adapter list size; if its cell's bottom lies below the list's height the list
     * scrolls by the overflow, e.g. a bottom at 1100 in a 1000-pixel list scrolls 100 pixels.
     */
    private void makeMessageItemCompetelyVisble() {
        int bottomItem = listView_chatList.getLastVisiblePosition();  //可视区域的最后一条数据;
        if(bottomItem >= 1 && bottomItem <= m_Adapter.getList().size() ){  //数据完全显示到屏幕上.；
            ImMessage lastVisbleMsg = m_Adapter.getList().get(bottomItem - 1);  //最后一条完全显示的数据；
            if (lastVisbleMsg != null) {
                MessageCellView cellView = MessageCellView.FindView(lastVisbleMsg.Mid);
                if (cellView != null) {
                    int bottomOffset = listView_chatList.getHeight() - cellView.getBottom();
                    if (bottomOffset < 0) {
                        listView_chatList.scrollListBy(-bottomOffset);
                    }
                }
            }
        }
    }

    /**
     * Parses the service number's menu config; a menu with items replaces the input footer with
     * the subscription footer built by SubscriptionMenu. Any failure is printed and the input
     * footer stays. The footer switch buttons are wired in every case.
     */
    private void intoSubscription() {
        try {
            ServiceNumber sn = getServiceNumber();
            MenuConfig menuConfig = ImManage.DeSerializeObject(MenuConfig.class, sn.getMenu_config());
            if(menuConfig != null && menuConfig.items.size()>0){
                this.m_DefaultFooterView.setVisibility(View.GONE);
                this.m_subscriptionFooter.setVisibility(View.VISIBLE);
                SubscriptionMenu.getInstance().setCustomMenu(getController(),m_Conversation, menuConfig, this.m_subscriptionFooter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        InitSubscribenButtonMenu();
    }

    private ServiceNumber mServiceNumber;
    /**
     * Caches the first lookup by m_ServiceNumberId; later calls return the same object.
     */
    private ServiceNumber getServiceNumber() {
        if (mServiceNumber == null)
            mServiceNumber = ServiceNumberDao.GetServiceNumberByServiceID(m_ServiceNumberId);
        return mServiceNumber;
    }

    /**
     * Two controls switch footers: the exchange area on the menu footer brings back the input
     * footer, and the keyboard's exchange button collapses the keyboard and shows the menu footer.
     * Each slides in the footer it shows.
     */
    private void InitSubscribenButtonMenu() {
        View layoutExchange = this.m_subscriptionFooter.findViewById(R.id.layout_exchange);
        layoutExchange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                MessageView.this.m_DefaultFooterView.setVisibility(View.VISIBLE);
                MessageView.this.ekBar.getLlExchangeMenu().setVisibility(View.VISIBLE);
                MessageView.this.m_subscriptionFooter.setVisibility(View.GONE);
                AnimationUtil(m_DefaultFooterView);
            }
        });

        Button btnExchangeMenu = ekBar.getBtnExchangeMenu();
        btnExchangeMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // 重置键盘
                resetEkBar();
                MessageView.this.m_DefaultFooterView.setVisibility(View.GONE);
                MessageView.this.ekBar.getLlExchangeMenu().setVisibility(View.VISIBLE);
                MessageView.this.m_subscriptionFooter.setVisibility(View.VISIBLE);
                AnimationUtil(m_subscriptionFooter);
            }
        });
    }

    /**
     * Slides the view from 100 pixels below into place over 50 ms.
     */
    public void AnimationUtil(View view) {
        TranslateAnimation animation = new
                TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 100f,
                Animation.ABSOLUTE, 0f);
        animation.setDuration(50);
        view.startAnimation(animation);
    }

    /**
     * Builds a full-width 35dp popup from the handset-mode layout and returns it without showing
     * it; the one-element array lets the touch listener reach the popup and clear the reference
     * after dismissing it.
     */
    public PopupWindow CreatePopupMenus() {
        @SuppressWarnings("unchecked")
        final PopupWindow[] m_popupMenus = new PopupWindow[1];
        final View popView = m_Inflater.inflate(R.layout.handset_mode_toast, null);
        m_popupMenus[0] = new PopupWindow(popView, LayoutParams.MATCH_PARENT, Util.getDipPx(35), true);
        m_popupMenus[0].setAnimationStyle(R.style.AnimationMenuTitle);
        m_popupMenus[0].setTouchable(false);
        m_popupMenus[0].setOutsideTouchable(false);
        m_popupMenus[0].setFocusable(false);
        popView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (m_popupMenus[0] != null && m_popupMenus[0].isShowing()) {
                    m_popupMenus[0].dismiss();
                    m_popupMenus[0] = null;
                }
                return true;
            }
        });
        return m_popupMenus[0];
    }

    /**
     * Listener created by senStart and removed by OnPop, which sets the field back to null.
     */
    private IEventListener mSendConversationInfoListener;

    /**
     * UpdateTitle calls this on every title change; the null check keeps a single listener
     * registered until OnPop removes it.
     */
    private void senStart() {

        if (mSendConversationInfoListener != null)
            return;
        IEventListener li = new IEventListener<SendConversationInfoRequest>() {
            @Override
            public void EventReceived(Object sender, SendConversationInfoRequest e) {

                onSendConversationInfo(e);
            }
        };
        mSendConversationInfoListener = li;
        UiEventManager.SendConversationInfo.Add(li);
    }

    /**
     * Copies a received request into a ConversationInfo, reads city, last service time and
     * taxpayer id through that object's key lookup, and stores customer number, original number,
     * customer id, group id and skill id in the client configuration.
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

        // These values come from ConversationInfo.GetValue after the request's fields have been
        // copied in, so the copying above must come first.
        info.setCity(info.GetValue("地区"));
        info.setLastServiceTime(info.GetValue("最近服务时间"));
        info.setTaxpayerId(info.GetValue("纳税人识别编码"));
        ClientConfigDao.setServiceEno(request.getCustomerENo());  //客户编码
        ClientConfigDao.setServiceOriginalEno(info.GetValue("OriginalEno"));
        ClientConfigDao.setCustomerId(request.getCustomerId());
        ClientConfigDao.setServiceGroupId(request.getGroupId());
        ClientConfigDao.setServiceSkillId(info.GetValue("SkillId"));
    }

    /**
     * Raised only while OnPush writes a draft into the field; callPartner clears it when the text
     * watcher fires during that write.
     */
    private boolean isFromDraft;

    /**
     * In full-screen mode the keyboard bar sees each key first, and the default dispatch handles
     * it only if the bar does not consume it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (EmoticonsKeyboardUtils.isFullScreen(Util.getActiveActivity())) {
            return ekBar.dispatchKeyEventInFullScreen(event) || super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }
}
