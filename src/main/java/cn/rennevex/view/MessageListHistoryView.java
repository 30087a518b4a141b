/*
 * Shows a page of past conversations so that the held messages can be forwarded into one of them,
 * or into a new single or group chat built from contacts picked in OrganizationChoiceView. Init
 * adds the layout, wires the "create" header and fills the ListView from
 * ConversationDao.GetConversationsByHistory. Each row opens a confirm dialog. Both the row dialog
 * and the contact picker end in ForwardMessage. ForwardMessage resends every held message in
 * mMessages to the target conversation, then navigates according to mViewType: it either opens the
 * chat or reports success and closes the host activity.
 */
package cn.rennevex.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImMessage;
import cn.rennevex.im.MessageState;
import cn.rennevex.model.Organization;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;

import im.CType;
import im.MediaType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageListHistoryView extends NavigationView {
    /**
     * Chooses what ForwardMessage does after sending: Im opens the target chat, and Link shows a
     * success alert and finishes mActivity.
     */
    private ViewType mViewType;
    /**
     * Set only by the three-argument constructor; otherwise it stays null and the Link branch
     * skips finishing an activity.
     */
    private Activity mActivity;

    public enum ViewType {
        Im,
        Link
    }

    /**
     * Messages to forward, sent one after another in list order by ForwardMessage.
     */
    ArrayList<ImMessage> mMessages;

    public MessageListHistoryView(ImMessage msg,ViewType viewType) {
        super(Util.getContext());
        mMessages = new ArrayList<ImMessage>();
        mMessages.add(msg);
        mViewType = viewType;
        Init();
    }
    /**
     * Keeps the caller's list object as given and fixes the type to Im.
     */
    public MessageListHistoryView(ArrayList<ImMessage> msg) {
        super(Util.getContext());
        mMessages = msg;
        mViewType = ViewType.Im;
        Init();
    }
    public MessageListHistoryView(ImMessage msg,ViewType viewType,Activity activity) {
        super(Util.getContext());
        mMessages = new ArrayList<ImMessage>();
        mMessages.add(msg);
        mViewType = viewType;
        mActivity = activity;
        Init();
    }

    /**
     * The layout must be added first, because findViewById here and in BuildNewChattingView
     * searches this view's children and would find nothing before the inflate.
     */
    private void Init(){
        addView(Inflate(R.layout.chatting_history));
        BuildNewChattingView();
        ListView tableView = (ListView) findViewById(R.id.listView_chatting_history);
        ArrayList<ImConversation> conversations = ConversationDao.GetConversationsByHistory();
        tableView.setAdapter(new CommonTableAdapter<ImConversation>(
                conversations,
                new CommonTableAdapter.IGetView<ImConversation>() {
                    @Override
                    public View getView(ImConversation data, CellPosition cellPosition, View convertView) {
                        return GetConversationCellView(data, convertView);
                    }
                }));
    }

    private void BuildNewChattingView() {
        View view = findViewById(R.id.layout_chatting_create);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrganizationChoiceView ctl = new OrganizationChoiceView(Organization.INSIDE_ORGANIZATION, "1",Util.isCustomerLogon(), new OrganizationChoiceView.ISelectedCallback() {
                    @Override
                    public void OnSelected(List<Long> selectedContacts) {
                        // 单聊：两人会话，按成员生成会话ID
                        // 多聊：直接创建新的群聊，并发送入群通知

                        List<Long> sortedSelectedContacts=new ArrayList<Long>();
                        // Reorders the selection so the logged-on user is first, adding them if
                        // absent. With myId 3, selecting [7, 3] gives [3, 7], and selecting [7]
                        // also gives [3, 7], a two-person chat.
                        long myId = ClientConfigDao.LastLogonContactId.get();
                        for(Long item:selectedContacts){
                            // item is unboxed, so this compares values, not Long identity.
                            if(item==myId) // 自己，显示在列表首位
                                sortedSelectedContacts.add(0,item);
                            else
                                sortedSelectedContacts.add(item);
                        }
                        // 没有选择自己的情况
                        if(!sortedSelectedContacts.contains(myId)){
                            sortedSelectedContacts.add(0,myId);
                        }

                        // Size below two means only the current user remains, for example an empty
                        // selection giving [3]. The user is alerted and nothing is created.
                        if (sortedSelectedContacts.size() < 2) {
                            Util.Alert("您没有选中任何人", "系统提示");
                            return;
                        } else if (sortedSelectedContacts.size() == 2) {
                            // A two-person chat gets an id derived from its members, so picking
                            // the same person again reaches the same conversation.
                            String conversationId = ImManage.Instance().GenerateConversationId(sortedSelectedContacts);
                            ArrayList<Long> users = new ArrayList<Long>();
                            for (Long id : sortedSelectedContacts) {
                                users.add(id);
                            }
                            ImConversation conversation = new ImConversation();
                            conversation.Id = conversationId;
                            conversation.ConversationType = CType.Single;

                            ForwardMessage(conversation,users);

                        } else if (sortedSelectedContacts.size() > 2) {
                            ArrayList<Long> users = new ArrayList<Long>();
                            for (Long id : sortedSelectedContacts) {
                                users.add(id);
                            }
                            ImConversation conversation = new ImConversation();
                            // A group always gets a freshly generated id, so picking the same
                            // three people twice yields two separate groups.
                            conversation.Id = Util.generateConversationId();
                            conversation.ConversationType = CType.Multiple;
                            //发送入群通知
                            String content=String.format("你邀请%s加入群聊",ConversationDao.DisplayName(users));
                            // The group is obtained and a PersonChange invite notice is sent into
                            // it before the held messages are forwarded, so the notice comes first
                            // in the chat.
                            ImConversation groupConversation = ImManage.Instance().GetConversationById(conversation.Id, sortedSelectedContacts, conversation.DisplayName, CType.Multiple);
                            ImMessage message=groupConversation.BuildMessage(conversation.Id,content, MediaType.PersonChange);
                            groupConversation.SendMessage(message);

                            ForwardMessage(conversation,users);

                        }
                    }
                });
                // Opens the contact picker on this page's navigation stack; the callback above
                // runs when the selection is confirmed.
                getController().Push(ctl, "选择人员");
            }
        });
    }

    /**
     * 获得单项的视图，点击后弹出转发确认对话框
     */
    private View GetConversationCellView(final ImConversation conversation, final View convertView) {

        // withClick true lets the list row reuse convertView and its ViewHolder.
        View view = BuildCellView(conversation, convertView, true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog forwardDialog = new Dialog(Util.getContext(),R.style.dialog_no_title);

                View dv = LayoutInflater.from(Util.getContext()).inflate(R.layout.dialog_message_select, null);
                TextView tvTitle = (TextView) dv.findViewById(R.id.dialog_title);
                TextView tvMessage = (TextView) dv.findViewById(R.id.dialog_message);
                LinearLayout llViews=(LinearLayout)dv.findViewById(R.id.ll_dialog_view);
                Button bnSave = (Button) dv.findViewById(R.id.dialog_save);
                Button bnCancel = (Button) dv.findViewById(R.id.dialog_cancel);
                forwardDialog.setCanceledOnTouchOutside(true);
                llViews.setVisibility(View.VISIBLE);

                // Passing false forces a fresh inflated cell for the dialog, so the list row's
                // ViewHolder and text are not overwritten even though convertView is passed along.
                View chatView=BuildCellView(conversation,convertView,false);
                // The preview row is 50dp tall with 5dp side and 10dp vertical margins, converted
                // to pixels.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.getDipPx(50));
                lp.setMargins(Util.getDipPx(5), Util.getDipPx(10), Util.getDipPx(5), Util.getDipPx(10));
                llViews.addView(chatView, lp);


                tvTitle.setText("确定转发到：");
                tvMessage.setVisibility(View.GONE);
                forwardDialog.setContentView(dv);

                bnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Forwards to the existing conversation using its current participants as
                        // the recipient list.
                        ForwardMessage(conversation,conversation.GetParticipants());
                        forwardDialog.dismiss();
                    }
                });

                bnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        forwardDialog.dismiss();
                    }
                });

                forwardDialog.show();
            }
        });
        return view;

    }

    /**
     * 构建单项的视图
     */
    private View BuildCellView(final ImConversation conversation, final View convertView, boolean withClick) {
        View view = convertView;
        ViewHolder holder;
        // Reuse happens only for list rows that already have a view. Otherwise a new view and
        // holder are built, and the holder is stored as the view's tag for the next reuse.
        if (view != null && withClick) {//withClick参数为分享对话框中显示,而不用去修改Holder中的值(nickname_tv)
            holder = (ViewHolder) view.getTag();
        } else {
            holder = new ViewHolder();
            view = Inflate(R.layout.listviewitem_chating_history, null);
            holder.nickname_tv = (TextView) view.findViewById(R.id.nickname_tv);
            holder.groupTotalView = (TextView) view.findViewById(R.id.textView_group_total);
            holder.avatar_iv = (ImageView) view.findViewById(R.id.avatar_iv);
            view.setTag(holder);
        }

        // Untitled conversations show DisplayName; titled ones show UsersName.
        if(conversation.isNoTitle()){
            holder.nickname_tv.setText(conversation.DisplayName);
        }else{
            holder.nickname_tv.setText(conversation.UsersName);
        }

        if (conversation.ConversationType == CType.Multiple) {
            // Groups show their participant count, for example "(5)" for five members; other types
            // clear the text so a recycled row does not keep an old count.
            holder.groupTotalView.setText(String.format("(%d)",conversation.GetParticipants().size()));
        } else {
            holder.groupTotalView.setText("");
        }
        // 用户头像显示
        if (conversation.ConversationType == CType.Single) {
            long myId = ClientConfigDao.LastLogonContactId.get();
            // Loads the 96-pixel head image of every participant other than the current user; in a
            // two-person chat that is exactly the other person.
            for (Long user : conversation.GetParticipants()) {
                if (user.longValue() != myId) {
                    ImageUtility.DisplayHeadImage(holder.avatar_iv, user.intValue(), 96);
                }
            }
        } else if (conversation.ConversationType == CType.Department) {
            holder.avatar_iv.setImageResource(R.drawable.ecm_default_group_avatar);
        } else {
            // Other types, such as Multiple, try a composite head image built from the
            // participants and fall back to the default group avatar when DisplayHeadImage returns
            // false.
            if (!ImageUtility.DisplayHeadImage(holder.avatar_iv, conversation.Id, conversation.GetParticipants())) {
                holder.avatar_iv.setImageResource(R.drawable.ecm_default_group_avatar);
            }
        }

        return view;
    }

    class ViewHolder {
        /**
         * Row avatar image.
         */
        ImageView avatar_iv; // 头像
        TextView nickname_tv; // 名称
        TextView groupTotalView;
    }

    /**
     * 转发消息
     */
    private void ForwardMessage(ImConversation target,List<Long> selectedContacts) {
        // Without a server login, nothing is sent and no navigation happens; the user only sees an
        // alert.
        if (!ImManage.Instance().isLogon()) {
            Util.Alert("无法连接服务器", "操作提示");
            return;
        }
        // 转发消息
        ImConversation conversation = ImManage.Instance().GetConversationById(target.Id, selectedContacts, target.DisplayName, target.ConversationType);

        for (ImMessage msg : mMessages) {
            switch (msg.MediaType_2) {
                // Text is resent as a new text message carrying the same content.
                case Text: {
                    conversation.SendText(msg.Text);
                    break;
                }
                case VoiceMessage:
                case Picture:
                case Video:
                case File:{
                    // Media is not re-uploaded: a new message with a fresh id, current sender and
                    // time reuses the original file name, Md5, extension and length.
                    // FinishedLength starts at 0 and the state is SendingServer, and it goes
                    // straight to the server session with the recipient list.
                    ImMessage newMsg = new ImMessage();
                    newMsg.Mid = Util.generateGuid();
                    newMsg.ConversationId = conversation.Id;
                    newMsg.Sender = ClientConfigDao.LastLogonContactId.get();
                    newMsg.SenderName = ClientConfigDao.LastLogonContactName.get();
                    newMsg.SendTime = new Date();
                    newMsg.State = MessageState.SendingServer;
                    newMsg.IsSend = true; // 标记为发送
                    newMsg.Text = "";
                    newMsg.FileName = msg.FileName;
                    newMsg.MediaType_2 = msg.MediaType_2;
                    newMsg.Md5 = msg.Md5;
                    newMsg.FileExt = msg.FileExt;
                    newMsg.FileLength = msg.FileLength;
                    newMsg.FinishedLength = 0L;

                    ImManage.Instance().getServerSession().SendMessage(conversation, newMsg, selectedContacts);
                    break;
                }
                // Alarm and Link messages are resent by file name and media type. Media types not
                // listed in this switch are skipped without being forwarded.
                case Alarm:
                case Link:{
                    conversation.SendFile(msg.FileName, msg.MediaType_2);
                    break;
                }
            }
        }
        switch (mViewType){
            case Im:{
                NavigationController navigationController = null;
                // In integrate mode only child pages are popped, and MessageView opens under the
                // message list's controller when one exists, or with a null controller otherwise.
                // Outside integrate mode the whole stack is popped.
                if (Util.IsIntegrateMode()) {
                    getController().PopChildren();
                    if (MessageListView.getInstance() != null)
                        navigationController = MessageListView.getInstance().getController();
                } else {
                    getController().PopAll();
                }
                MessageView.Start(target.Id, null, selectedContacts, navigationController, target.ConversationType);
                break;
            }
            // Link forwards end with a success alert, popping child pages and finishing the host
            // activity if one was given.
            case Link:{
                Util.Alert("分享成功","");
                getController().PopChildren();
                if(mActivity!=null){
                    mActivity.finish();
                }
                break;
            }
        }
    }
}
