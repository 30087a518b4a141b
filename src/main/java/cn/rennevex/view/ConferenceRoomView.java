/*
 * Shows a conference room as a list of participant rows and lets the user call, hang up, mute,
 * send keypad tones to, remove and add participants, and open a group chat for them. The
 * participant list comes from the ConferenceCall, and each entry's CallId (-1 when it has no
 * call), row View and last CallInfo are shared by the row builders, the click handlers, the status
 * callback and the timer. SoftPhone status events arrive in EvtCallStatus for calls this view
 * placed and restyle the matching row. A handler loop refreshes call durations every 200 ms until
 * m_Finished is set. Construction enters the conference, and OnPop ends it and clears the static
 * instance.
 */
package cn.rennevex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.dao.PhoneDao;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImMessage;
import cn.rennevex.im.MessageState;
import cn.rennevex.model.CallParticipant;
import cn.rennevex.model.ConferenceCall;
import cn.rennevex.model.Phone;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;
import cn.rennevex.vp.CallLevel;
import cn.rennevex.vp.CallStatus;
import cn.rennevex.vp.CallType;
import cn.rennevex.vp.RealCallInfo;
import cn.rennevex.vp.SoftPhone;
import cn.rennevex.vp.SoftPhoneEventHandler;

import im.CType;
import im.MediaType;

import java.util.ArrayList;
import java.util.List;

//会议室
public class ConferenceRoomView extends NavigationView implements SoftPhoneEventHandler.IEvtCallStatus
{

    /**
     * Target of the shared keypad's DTMF tones; SetSelected sets it, and building the rows selects
     * the first one.
     */
    private CallParticipant m_SelectedParticipant;
    
    View m_RoomView;
    

    PopupWindow m_PopupWindow;
    

    private LinearLayout m_RoomListView;
    
    /**
     * Fetched once in Create; Refresh and every loop here read this same reference after Add or
     * Remove on m_ConferenceCall.
     */
    List<CallParticipant> m_CallParticipant;
    
    /**
     * Created on the constructing thread, so the timer runnable posted to it runs on that thread's
     * looper.
     */
    Handler handler = new Handler () ; 
    
    ConferenceCall m_ConferenceCall;
    
    /**
     * Set when the room is left or all calls are hung up by confirmation; it ends the timer loop
     * and makes BeforePop allow leaving.
     */
    private boolean m_Finished;
    
    /**
     * Holds the most recently constructed room; OnPop clears it only if it still points at that
     * room.
     */
    static ConferenceRoomView g_Instance;
    
    public static ConferenceRoomView GetInstance()
    {
        return g_Instance;
    }

   
    /**
     * Kept so the participant picker pushed from the search button gets the same title.
     */
    String roomTitle = "";
    @Override
    public void UpdateTitle(String title)
    {
        super.UpdateTitle(title);
       roomTitle = title;
        
    }
    /**
     * EnterConference runs before the conference is stored, and Create then reads its
     * participants.
     */
    public ConferenceRoomView (Context context, ConferenceCall conferenceCall)
    {
        super(context);
        g_Instance = this;
        conferenceCall.EnterConference();
        m_ConferenceCall = conferenceCall;
        Create();
    }

    /**
     * The layout must be inflated and m_RoomListView found before rows are built, and SetSpeakerOn
     * needs the volume button from that layout.
     */
    private void Create()
    {
        m_RoomView = Inflate(R.layout.main_meeting_room);
        addView(m_RoomView);
        m_RoomListView = (LinearLayout)m_RoomView.findViewById(R.id.listView_meeting_rooms);

        m_CallParticipant = m_ConferenceCall.GetParticipants();
        CreateMeetingRoomView();

        // One keypad popup is shared by all rows; each key press is sent as DTMF only when a
        // participant is selected and has a call.
        final DialView dialView = new DialView(Util.getContext(), true, new DialView.IDialCallback()
        {

            @Override
            public void OnSelected(boolean selected)
            {
            }

            @Override
            public void OnKeyPressed(String value)
            {
                if (m_SelectedParticipant != null && m_SelectedParticipant.CallId != -1)
                {
                    SoftPhone.Instance().SendDtmf(m_SelectedParticipant.CallId, value);
                }
            }

            @Override
            public void OnDelPressed()
            {
            }
        });
        
        m_PopupWindow = new PopupWindow(dialView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Giving the PopupWindow a background drawable is what lets it be dismissed by touching
        // outside or pressing back.
        m_PopupWindow.setBackgroundDrawable(new BitmapDrawable());
        m_PopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            
            @Override
            public void onDismiss()
            {
                // 清空拨号输入内容
                dialView.m_NumInputView.setText("");
            }
        });

        // The speaker starts off each time a room is built, both the icon and the audio route.
        SetSpeakerOn(false);

        ImageButton searchButton = (ImageButton) m_RoomView.findViewById(R.id.button_meeting_room_add_search);
        searchButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The picker's choices come back through Add, which adds them to the conference
                // and may call them at once.
                ConferenceCallView conferenceCallView = new ConferenceCallView(Util.getContext(), m_ConferenceCall, new ConferenceCallView.ISelectedCallback()
                {
                    @Override
                    public void Selected(CallParticipant participant, Boolean callMediately)
                    {
                        Add(participant, callMediately);
                    }
                });
                
                getController().Push(conferenceCallView, roomTitle);
            }

        });
        
        View viewAddSet = m_RoomView.findViewById(R.id.button_meeting_room_add_set);
        
        // The label shows the message list page's name only when that view exists; otherwise the
        // layout's text stays.
        if(MessageListView.getInstance() != null){
        	TextView tv = (TextView)m_RoomView.findViewById(R.id.textView_meeting_room_add_set);
        	tv.setText(MessageListView.getInstance().GetMessageListAppPage().getName());
        }
        
        viewAddSet.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 启动会议室群组消息
                ArrayList<Long> contactIds = new ArrayList<Long>();
                // Only participants with a contact Id take part in the chat; -1 marks one without
                // a contact.
                for(CallParticipant callParticipant:m_CallParticipant){
                    if(callParticipant.Id!=-1){
                        contactIds.add(callParticipant.Id);
                    }
                }
                // With no contact in the room the chat is not opened.
                if(contactIds.size()==0){
                    Util.Alert("没有用户参与", "系统提示");
                    return;
                }
                // 加入当前登录用户ID
                if(!contactIds.contains((long)ClientConfigDao.LastLogonContactId.get())){
                    contactIds.add((long)ClientConfigDao.LastLogonContactId.get());
                }
                
                // 会话ID为：会议室大厅ID的MD5值，
                String conversationId = Util.ToHexString(Util.Md5OfBuffer(m_ConferenceCall.GetCid().getBytes()));
                MessageView.Start(conversationId, null, contactIds,  MessageListView.GetMessageNavigation(), CType.Multiple);
                
                // 检测群成员是否有变化并发送通知消息
                ImConversation im = ImManage.Instance().GetConversationById(conversationId, contactIds, "",CType.Multiple);
                String PersonChange = ManageContactGroup.GetParticipantsInfo(im.GetParticipants(),contactIds,im.ConversationType);
                if(PersonChange!=null && PersonChange.length()>0){
                    ImMessage imMessage = new ImConversation(contactIds).BuildMessage(conversationId, "人员改变", MediaType.PersonChange);
                    // When logged off the message is not sent; its state is set to SendFailed and
                    // saved through ImMessageDao.
                    if (ImManage.Instance().isLogon())
                    {
                        // 发送群消息
                        ImManage.Instance().getServerSession().SendMessage(im, imMessage, contactIds);
                    }
                    else
                    {
                        imMessage.State = MessageState.SendFailed;
                        ImMessageDao.SetMessageState(imMessage.Mid, imMessage.State);
                    }
                }
            }

        });

        ImageButton callButton = (ImageButton) findViewById(R.id.imageButton_meeting_room_call);
        callButton.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                // HaveCall is true when any participant still has a CallId; the dialog then hangs
                // up each such call and sets m_Finished before Pop so BeforePop lets the room
                // close.
                if (HaveCall())
                {
                    Util.Alert("是否挂的所有通话并退出会议室", "温馨提示", new Util.FinishDelegate()
                    {
                        @Override
                        public void OnFinish(Util.FinishResult result)
                        {
                            if (result == Util.FinishResult.YES)
                            {
                                for (CallParticipant callParticipant : m_CallParticipant)
                                {
                                    if (callParticipant.CallId != -1)
                                    {
                                        SoftPhone.Instance().ClearCall(callParticipant.CallId, "");
                                    }
                                }
                                m_Finished = true;
                                if (getController() != null)
                                {
                                    getController().Pop();
                                }
                            }
                        }
                    });

                }
                else
                {
                    // Without calls BeforePop returns true, so the room pops at once.
                    if (getController() != null)
                    {
                        getController().Pop();
                    }
                }
                // Runs right after the click, not after the dialog's answer, and refreshes the
                // picker only if it exists.
                if(ConferenceCallView.getInstance()!=null)
                {
                   ConferenceCallView.getInstance().Refresh();
                }
            }
        });

        ImageButton volButton = (ImageButton) findViewById(R.id.imageButton_meeting_room_vol);
        volButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                SetSpeakerOn(!IsSpeakerOn());
            }
        });

        ImageButton micButton = (ImageButton) findViewById(R.id.imageButton_meeting_room_mic);
        micButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                ImageButton micButton = (ImageButton) arg0;
                // An input level of 0 is treated as mic off; the button toggles between 0 and 100
                // and swaps the icon to match.
                if (SoftPhone.Instance().getInputLevel() == 0)
                {
                    SoftPhone.Instance().setInputLevel(100);
                    micButton.setImageResource(R.drawable.btn_meeting_mic_on);
                }
                else
                {
                    SoftPhone.Instance().setInputLevel(0);
                    micButton.setImageResource(R.drawable.btn_meeting_mic_off);
                }
            }
        });
    }
    
    @Override
    public boolean IsSpeakerOn()
    {
        return m_IsSpeakerOn;
    }


    boolean m_IsSpeakerOn = false;

    /**
     * Keeps the flag read by IsSpeakerOn, the button icon and the audio route from
     * Util.SetSpeakerOn in step.
     */
    private void SetSpeakerOn(boolean speakerOn)
    {
        m_IsSpeakerOn = speakerOn;
        ImageButton volButton = (ImageButton) findViewById(R.id.imageButton_meeting_room_vol);
        if (speakerOn)
        {
            volButton.setImageResource(R.drawable.btn_meeting_vol_on);
        }
        else
        {
            volButton.setImageResource(R.drawable.btn_meeting_vol_off);
        }
        Util.SetSpeakerOn(speakerOn);
    }

    /**
     * Builds one row per participant and stores it in the participant's View, which EvtCallStatus
     * and the timer later use. With three participants, row 0 gets the first-item background and
     * is selected, row 1 keeps the layout's background and row 2 gets the last-item background; a
     * lone participant gets the single-item background.
     */
    private void CreateMeetingRoomView()
    {
        int i = 0;
        for (CallParticipant callParticipant : m_CallParticipant)
        {
            View rowView = CreateMeetingRoomRow(callParticipant);
            callParticipant.View = rowView;
           
            m_RoomListView.addView(rowView);

            View rowLayout = rowView.findViewById(R.id.layout_meeting_room_item);
            if (m_CallParticipant.size() == 1)
            {
                // Runs while only this row has been added, so later rows keep their inflated look
                // until another selection.
                SetSelected(callParticipant, rowView);
                rowLayout.setBackgroundResource(R.drawable.preference_single_item);
            }
            else
            {
                if (i == 0)
                {
                    SetSelected(callParticipant, rowView);
                    rowLayout.setBackgroundResource(R.drawable.preference_first_item);
                }
                else if (i == m_CallParticipant.size() - 1)
                {
                    rowLayout.setBackgroundResource(R.drawable.preference_last_item);
                }
            }
            i++;
        }

    }

    /**
     * Inflates one row, loads the contact's head image at size 96, wires its buttons, and sets the
     * status icon for a participant already in a Confirmed or Calling call.
     */
    private View CreateMeetingRoomRow(final CallParticipant callParticipant)
    {
        View rowView = Inflate(R.layout.listviewitem_meeting_room, null);

        final ImageView imageViewHead = (ImageView) rowView.findViewById(R.id.imageView_meeting_room_item_head);
        ImageUtility.DisplayHeadImage(imageViewHead, (int)callParticipant.Id, 96);
       
        TextView textViewTitle = (TextView) rowView.findViewById(R.id.textView_meeting_room_item_name);
        textViewTitle.setText(callParticipant.Name);

        LinearLayout itemLayout = (LinearLayout) rowView.findViewById(R.id.layout_meeting_room_item);
        itemLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The clicked item layout is passed as the view that SetSelected compares against
                // each list child.
                SetSelected(callParticipant, view);
            }
        });

        ImageButton imageButton_meeting_room_item_vol = (ImageButton) rowView.findViewById(R.id.imageButton_meeting_room_item_vol);
        imageButton_meeting_room_item_vol.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Toggles the conference mute flag of this participant's call; nothing happens
                // without a CallId or when SoftPhone no longer knows the call.
                int callId = callParticipant.CallId;
                if (callId == -1)
                {
                    return;
                }

                RealCallInfo callInfo = SoftPhone.Instance().FindCall(callId);
                if (callInfo == null)
                {
                    return;
                }

                if (callInfo.IsMuteInConference)
                {
                    SoftPhone.Instance().SetMuteInConference(callId, false);
                }
                else
                {
                    SoftPhone.Instance().SetMuteInConference(callId, true);
                }

            }
        });

        // 拨号键盘
        ImageButton imageButton_meeting_room_item_dial = (ImageButton) rowView.findViewById(R.id.imageButton_meeting_room_item_dial);
        imageButton_meeting_room_item_dial.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens the shared keypad at the bottom; its tones go to m_SelectedParticipant,
                // which this click does not change.
                m_PopupWindow.showAtLocation(m_RoomView, Gravity.BOTTOM, 0, 0);
                m_PopupWindow.setOutsideTouchable(true);
                m_PopupWindow.update();
            }
        });

     // 删除
        ImageButton imageButton_meeting_room_item_del = (ImageButton)rowView.findViewById(R.id.imageButton_meeting_room_item_del);
        imageButton_meeting_room_item_del.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Removes the participant from the conference, then rebuilds every row, which also
                // moves the selection back to the first row.
                m_ConferenceCall.Remove(callParticipant);
                Refresh();
            }
        });
        
        ImageButton imageButton_meeting_room_item_call = (ImageButton) rowView.findViewById(R.id.imageButton_meeting_room_item_call);
        imageButton_meeting_room_item_call.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Needs a registered phone; with a call in progress MakeCall hangs it up,
                // otherwise BuildCall picks the number to call.
                if (!SoftPhone.Instance().IsRegistered())
                {
                    Util.Alert("电话未注册", "操作提示");
                    return;
                }

                if (callParticipant.CallId != -1)
                {
                    MakeCall(callParticipant);
                }
                else
                {
                    BuildCall(callParticipant);
                }

            }
        });

        // Only Confirmed and Calling set an icon here; other states keep the layout's default
        // status image.
        if (callParticipant.CallId != -1)
        {
            if (callParticipant.CallInfo == null)
            {
                
            }
            else
            {
                ImageView imageViewStatus = (ImageView) rowView.findViewById(R.id.imageView_phoneStatus);
                switch (callParticipant.CallInfo.Status)
                {
                    case Confirmed:
                        imageViewStatus.setImageResource(R.drawable.tip_status_confirmed);
                        break;
                    case Calling:
                        imageViewStatus.setImageResource(R.drawable.tip_status_connecting);
                        break;
                }
            }
        }
        return rowView;
    }

    /**
     * For a contact, looks up its phones: more than one opens a chooser, exactly one is called
     * directly and none shows an alert. A participant with Id -1 goes straight to MakeCall, which
     * then dials its Name. After a chooser pick PhoneNumber is reset to null so the next call asks
     * again, while the single-phone path keeps it set.
     */
    private void BuildCall(final CallParticipant callParticipant)
    {
        if (callParticipant.Id != -1)
        {
            final List<Phone> phones = PhoneDao.getPhonesByContactId((int)callParticipant.Id);
            if (phones.size() > 1)
            {
                String[] phoneStrings = PhoneDao.ToPhoneStrings(phones);
                AlertDialog.Builder builder = new AlertDialog.Builder(Util.getContext());
                builder.setTitle("选择电话号");
                builder.setItems(phoneStrings, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        callParticipant.PhoneNumber = phones.get(which).getPhoneNumber();
                        MakeCall(callParticipant);
                        callParticipant.PhoneNumber = null;
                    }
                });
                builder.show();
            }
            else if (phones.size() == 1)
            {
                callParticipant.PhoneNumber = phones.get(0).getPhoneNumber();
                MakeCall(callParticipant);
            }
            else
            {
                Util.Alert("用户" + callParticipant.Name + "没有电话信息", "系统提示");
            }
        }
        else
        {
            MakeCall(callParticipant);
        }
    }

    /**
     * Without a call, reserves a new call id, stores it on the participant, passes it to
     * SetNextCallId before MakeCall and registers this view for that id's status events. The
     * number dialed is PhoneNumber when non-empty, else Name. With a call it hangs up instead;
     * CallId returns to -1 only when the Disconnected event arrives.
     */
    private void MakeCall(CallParticipant callParticipant)
    {
        if (callParticipant.CallId == -1)
        {
            int callId = SoftPhone.Instance().GetNewCallId();
            callParticipant.CallId = callId;
            SoftPhone.Instance().SetNextCallId(callId);
            SoftPhoneEventHandler.Instance().SetCallView(callId, this);

            if (callParticipant.PhoneNumber != null && callParticipant.PhoneNumber.length() > 0)
            {
                SoftPhone.Instance().MakeCall(SoftPhone.Instance().GetPhoneNo(), PhoneAreaCode(callParticipant.PhoneNumber), "");
            }
            else
            {
                SoftPhone.Instance().MakeCall(SoftPhone.Instance().GetPhoneNo(), PhoneAreaCode(callParticipant.Name), "");
            }
        }
        else
        {
            SoftPhone.Instance().ClearCall(callParticipant.CallId, "");
        }
    }
    
    /**
     * Numbers shorter than three characters are returned as they are, which also keeps
     * substring(0,3) from throwing.
     */
    private String PhoneAreaCode(String phoneNumber)
    {
        if(phoneNumber.length()<3){
            return phoneNumber;
        }
        if(phoneNumber.substring(0,3).equals("0138")){
            return phoneNumber.substring(3);
        }else{
            return phoneNumber;
        }
    }
    /**
     * Leaving is allowed once m_Finished is set; otherwise any active call blocks the pop and
     * shows an alert.
     */
    @Override
    protected boolean BeforePop(NavigationController controller)
    {
        if (m_Finished)
        {
            return true;
        }
        if (HaveCall())
        {
            Util.Alert("正在通话中，请先结束通话", "系统提示");
            return false;
        }
        return true;
    }

    /**
     * Walks every row: the row equal to view shows its selected layout and head background, and
     * the others show the normal layout with the status icon visible. In the selected row the
     * status icon is hidden without a call or CallInfo; with both, the call icon shows on, delete
     * is hidden, and volume and keypad become clickable only when the call is Confirmed.
     */
    private void SetSelected(CallParticipant callParticipant, View view)
    {
        m_SelectedParticipant = callParticipant;
        for (int i = 0; i < m_RoomListView.getChildCount(); i++)
        {
            
            View itemView = m_RoomListView.getChildAt(i);
            LinearLayout normal = (LinearLayout) itemView.findViewById(R.id.layout_meeting_room_item_normal);
            LinearLayout select = (LinearLayout) itemView.findViewById(R.id.layout_meeting_room_item_select);
            ImageView imageViewStatus = (ImageView) itemView.findViewById(R.id.imageView_phoneStatus);
            ImageView imageViewHead = (ImageView)itemView.findViewById(R.id.imageView_meeting_room_item_head);
            if (itemView == view)
            {
                ImageButton vol = (ImageButton) itemView.findViewById(R.id.imageButton_meeting_room_item_vol);
                ImageButton call = (ImageButton) itemView.findViewById(R.id.imageButton_meeting_room_item_call);
                ImageButton dial = (ImageButton) itemView.findViewById(R.id.imageButton_meeting_room_item_dial);
                ImageButton del = (ImageButton) itemView.findViewById(R.id.imageButton_meeting_room_item_del);
                imageViewHead.setBackgroundResource(R.drawable.icon_list_user_bg);
                select.setVisibility(View.VISIBLE);
                normal.setVisibility(View.GONE);
                
                if (callParticipant.CallId != -1)
                {
                    if (callParticipant.CallInfo == null)
                    {
                        imageViewStatus.setVisibility(View.GONE);
                    }
                    else{
                        imageViewStatus.setVisibility(View.VISIBLE);
                        call.setImageResource(R.drawable.icon_meeting_room_list_call_on);
                        if(callParticipant.CallInfo.Status == CallStatus.Confirmed){
                            vol.setClickable(true);
                            dial.setClickable(true);
                        }
                        del.setVisibility(View.GONE);
                        
                    }
                }else
                {
                    imageViewStatus.setVisibility(View.GONE);
                }
            }
            else
            {
                imageViewHead.setBackgroundResource(0);
                select.setVisibility(View.GONE);
                normal.setVisibility(View.VISIBLE);
                imageViewStatus.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A participant counts as in a call whenever its CallId is not -1, whatever its status.
     */
    private boolean HaveCall()
    {
        for (CallParticipant callParticipant : m_CallParticipant)
        {
            if (callParticipant.CallId != -1)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Rebuilds all rows from m_CallParticipant, which also resets the selection to the first row.
     */
    @Override
    
    public void Refresh()
    {
        m_RoomListView.removeAllViews();
        CreateMeetingRoomView();
    }

    /**
     * The duration timer starts only once the view is pushed onto the navigation stack.
     */
    @Override
    protected void OnPush(NavigationController controller)
    {
        super.OnPush(controller);
        StartTimer();
    }
    /**
     * Setting m_Finished here stops the timer loop on its next run.
     */
    @Override
    protected void OnPop(NavigationController controller)
    {
        m_Finished = true;
        if (g_Instance == this)
        {
            g_Instance = null;
        }
        m_ConferenceCall.EndConference();
    }

    /**
     * Runs at once and then every 200 ms while m_Finished is false, updating each in-call row's
     * elapsed time. Calls SoftPhone no longer finds are skipped. For a call created 75,400 ms ago,
     * the division gives 75 seconds, shown through SecondsToTime(75).
     */
    private void StartTimer()
    {
        handler.post(new Runnable() {  
            @Override  
            public void run() {  
               
                for (CallParticipant callParticipant : m_CallParticipant)
                {
                    View itemView = callParticipant.View;
                    if (callParticipant.CallId != -1)
                    {
                        RealCallInfo callInfo = SoftPhone.Instance().FindCall(callParticipant.CallId);
                        if (callInfo == null)
                        {
                            continue;
                        }
                        TextView textViewCallingTime = (TextView) itemView.findViewById(R.id.textView_meeting_room_item_callingTime);
                        int seconds = (int)((Util.DateNow().getTime()-callInfo.CreateTime.getTime())/1000);
                        textViewCallingTime.setText(Util.SecondsToTime(seconds));
                        
                        CallLevel level = new CallLevel();
                        if(SoftPhone.Instance().GetCallLevel(callParticipant.CallId, level)){
                            double volumnLevel = (double)level.getRxLevel()/100;
                        }
                    }
                }

                // The check comes before UpdateLocalVolume, so the run that sees m_Finished still
                // calls it once.
                if (!m_Finished)
                {
                    handler.postDelayed(this, 200);
                }
                UpdateLocalVolume();
            }  
        });
    }
    private void UpdateLocalVolume()
    {
        CallLevel level = new CallLevel();
        if(SoftPhone.Instance().GetLocalLevel(level)){
            
            double volumnLevel = (double)level.getRxLevel()/100;
        }
    }

    /**
     * Finds the participant whose CallId matches the event and posts the row update to the UI
     * thread, whatever thread delivers the event. The CallInfo is stored for SetSelected.
     * Confirmed enables volume and keypad and shows the mute icon when muted; Calling and any
     * other status disable them. Disconnected also frees the CallId, shows delete and records the
     * call in the conference.
     */
    @Override
    public void EvtCallStatus(final RealCallInfo callInfo)
    {
        for (final CallParticipant callParticipant : m_CallParticipant)
        {
            if (callParticipant.CallId != callInfo.CallId)
            {
                continue;
            }
            
            Util.runOnUiThread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    final ImageView imageViewStatus = (ImageView) callParticipant.View.findViewById(R.id.imageView_phoneStatus);
                    
                    final ImageButton vol = (ImageButton) callParticipant.View.findViewById(R.id.imageButton_meeting_room_item_vol);
                    ImageButton call = (ImageButton) callParticipant.View.findViewById(R.id.imageButton_meeting_room_item_call);
                    final ImageButton dial = (ImageButton) callParticipant.View.findViewById(R.id.imageButton_meeting_room_item_dial);
                    ImageButton del = (ImageButton) callParticipant.View.findViewById(R.id.imageButton_meeting_room_item_del);

                    callParticipant.CallInfo = callInfo;
                    switch (callInfo.Status)
                    {
                        case Confirmed:
                            imageViewStatus.setImageResource(R.drawable.tip_status_confirmed);
                            vol.setImageResource(R.drawable.icon_meeting_room_list_vol_on);
                            dial.setImageResource(R.drawable.icon_meeting_room_dial);
                            call.setImageResource(R.drawable.icon_meeting_room_list_call_on);
                            vol.setClickable(true);
                            dial.setClickable(true);
                            del.setVisibility(View.GONE);
                            imageViewStatus.setVisibility(View.VISIBLE);   
                            if(callInfo.IsMuteInConference){
                                vol.setImageResource(R.drawable.icon_meeting_room_list_vol_off);
                            }
                            break;
                        case Calling:
                            imageViewStatus.setImageResource(R.drawable.tip_status_connecting);
                            vol.setImageResource(R.drawable.icon_meeting_room_list_vol_on_enable);
                            dial.setImageResource(R.drawable.icon_meeting_room_dia_enable);
                            call.setImageResource(R.drawable.icon_meeting_room_list_call_on);
                            vol.setClickable(false);
                            dial.setClickable(false);
                            del.setVisibility(View.GONE);
                            imageViewStatus.setVisibility(View.VISIBLE);
                            break;
                        case Disconnected:
                            imageViewStatus.setImageResource(R.drawable.tip_status_disconnected);
                            // The id is cleared inside the posted runnable, so HaveCall and
                            // MakeCall see the participant as in a call until the UI thread runs
                            // it.
                            callParticipant.CallId = -1;
                            vol.setImageResource(R.drawable.icon_meeting_room_list_vol_on_enable);
                            dial.setImageResource(R.drawable.icon_meeting_room_dia_enable);
                            call.setImageResource(R.drawable.icon_meeting_room_list_call_off);
                            vol.setClickable(false);
                            dial.setClickable(false);
                            del.setVisibility(View.VISIBLE);
                            imageViewStatus.setVisibility(View.GONE);   
                            // Duration is whole seconds since the call was created, e.g. 125,900
                            // ms gives 125; the call counts as inbound when its type is Inbound or
                            // ConsultBy.
                            long duration = (Util.DateNow().getTime() - callInfo.CreateTime.getTime())/1000;
                            m_ConferenceCall.Called(callParticipant, callInfo.CreateTime, (int)duration, callInfo.Type == CallType.Inbound||
                                    callInfo.Type == CallType.ConsultBy, true);
                            break;
                        default:
                            vol.setImageResource(R.drawable.icon_meeting_room_list_vol_on_enable);
                            dial.setImageResource(R.drawable.icon_meeting_room_dia_enable);
                            vol.setClickable(false);
                            dial.setClickable(false);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Adds the participant to the conference, and with callMediately calls every list entry with
     * the same Name and Id that has no call, copying the given PhoneNumber when it is non-empty.
     * Refresh then rebuilds the rows so the new participant appears.
     */
    public void Add(CallParticipant callParticipant, Boolean callMediately)
    {
        m_ConferenceCall.Add(callParticipant);
        if(callMediately){
            for (CallParticipant participant : m_CallParticipant)
            {
                if(participant.Name.equals(callParticipant.Name) && participant.Id == callParticipant.Id && participant.CallId == -1)
                {
                    if(callParticipant.PhoneNumber != null && callParticipant.PhoneNumber.length() > 0){
                        participant.PhoneNumber = callParticipant.PhoneNumber; 
                    }
                    
                    MakeCall(participant);
                }
            }    
        }
       
        
        Refresh();
    }
}
