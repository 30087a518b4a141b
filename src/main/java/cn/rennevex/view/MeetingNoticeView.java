/*
 * Runs the meeting-notice screen in two modes: a list of stored notices with a multi-select delete
 * flow, and a form for writing a new notice with a title, content, participants and file
 * attachments. With no attachments, a MeetingNotice request is sent at once. With attachments,
 * each file is first sent as an IM message. Upload progress events reach m_FileCallback, which is
 * registered in OnPush and removed in OnPop. After every pending file is counted as finished, the
 * request goes out with the attachment metadata. On success the title, content and attachments are
 * stored as local messages and the form state is reset.
 */
package cn.rennevex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.control.AttachmentView;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.dao.MeetingNoticeDao;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.MessageEventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.fileexplorer.FileInfo;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImMessage;
import cn.rennevex.im.ImSession;
import cn.rennevex.im.MessageState;
import cn.rennevex.model.Contact;
import cn.rennevex.model.MeetingNotice;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;

import im.CType;
import im.GetFileType;
import im.MediaType;
import im.MeetingNoticeRequest;
import im.MessageType;
import im.NoticeAttachment;
import im.NoticeReceiver;
import im.ResponseType;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MeetingNoticeView extends NavigationView {

	/**
	 * Holds the most recently constructed instance. It is set in the constructor and cleared in
	 * OnPop only while it still points at the popped view, so getInstance can return null.
	 */
	static MeetingNoticeView g_Instance;

	Button m_DelNoticesButton;
	public static MeetingNoticeView getInstance(){
		return g_Instance;
	};
	ListView m_NoticeListView;
	ListView m_NoticeAttachFileView;
	private Button manageButton;
	private Button newNoticeButton;
	private FrameLayout m_ManageLayout;
	private FrameLayout m_NewLayout;
	TextView choiceContact;
	EditText titleText;
	EditText contentText;
	/**
	 * When true, cells show checkboxes and a cell click toggles selection instead of opening the
	 * detail view; cells read it only when built, so Refresh must follow any change.
	 */
	Boolean m_IsShowChoice = false;
	View m_hasChoiceView;
	/**
	 * Contact ids chosen for the notice. The selection callback replaces the whole list, and
	 * SendMeetingNotice adds the logged-on user if absent.
	 */
	List<Long> m_Participants;	
	ArrayList<String> m_ConversationIds;//标识已选择的会话

	public MeetingNoticeView(Context context) {
		super(context);

		g_Instance = this;
		
		m_Participants = new ArrayList<Long>();
		m_ConversationIds = new ArrayList<String>();
		Init();
	}

	/**
	 * Registering here pairs with the removal in OnPop; without it, attachment uploads would never
	 * be counted and a notice with attachments would never be sent.
	 */
	@Override
	protected void OnPush(NavigationController nav) {
		super.OnPush(nav);
		UiEventManager.MessageProgress.Add(m_FileCallback);
	}
	
	/**
	 * Inflates the layout, binds the views, wires every button listener and finally calls Refresh
	 * to fill the notice list.
	 */
	private void Init() {
		
		View mainView = Inflate(R.layout.main_meeting_notice);
		addView(mainView);

		m_NoticeListView = (ListView) findViewById(R.id.listView_meeting_notice);
		m_NoticeAttachFileView = (ListView) findViewById(R.id.listView_main_meeting_notice_attach);
		m_ManageLayout = (FrameLayout) findViewById(R.id.frameLayout_meeting_notice_manage);
		m_NewLayout = (FrameLayout) findViewById(R.id.frameLayout_meeting_notice_add);
		manageButton = (Button) findViewById(R.id.button_meeting_notice_manage);
		newNoticeButton = (Button) findViewById(R.id.button_meeting_notice_add);
		m_DelNoticesButton = (Button) findViewById(R.id.button_meeting_notice_del);
		
		//管理通知按钮
		manageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShowMeetingNotices();
			}
		});
		//创建通知按钮
		newNoticeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShowNewMeetingNotice();
			}
		});
		//删除通知按钮
		m_DelNoticesButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				// Enters selection mode: hides the delete button, shows the confirm bar and
				// rebuilds the list so each cell shows its checkbox.
				m_IsShowChoice = true;
				m_DelNoticesButton.setVisibility(View.GONE);
				m_hasChoiceView.setVisibility(View.VISIBLE);
				Refresh();
			}
		});
		
		Button choiceButton = (Button) mainView.findViewById(R.id.button_meeting_notice_choice);
		choiceContact = (TextView) mainView.findViewById(R.id.textView_meeting_notice_choice_contact);
		
		//参与人员选择
		choiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			
				// The picker starts from the current participants, and its callback swaps in the
				// new list.
				ContactSelectedView selectView = new ContactSelectedView(m_Participants, new ContactSelectedView.ISelectedCallback() {					
					@Override
					public void Selected(List<Long> participants) {
						m_Participants = participants;
						// Fewer than two ids counts as nothing selected. The send check uses the
						// same threshold (size <= 1), so a single id never allows sending.
						if(m_Participants.size() < 2){
							Util.Alert("您" + ("没有选中任何人"),"系统提示" );
							choiceContact.setText("");
							return;
						}
						String contactText = "";
						// Builds a semicolon-joined name list, skipping the logged-on user and
						// unknown contacts; for example, two other contacts A and B give "A;B".
						for(Long contactId:m_Participants){
							if(contactId.longValue() == ClientConfigDao.LastLogonContactId.get()){
								continue;	
							}
							// The id goes through its string form to an int for the lookup; an id
							// outside int range would throw NumberFormatException here.
							Contact contact = ContactDao.getContact(Integer.parseInt(contactId.toString()));
							if(contact == null){
								continue;
							}
							if(contactText.equals("")){
								contactText = contact.getName();
							}else{
								contactText = String.format("%s;%s", contactText,contact.getName());
							}
						}
						choiceContact.setText(contactText);
					}
				});
				getController().Push(selectView,"参与人员");
			}
		});

		Button sendButton = (Button) mainView.findViewById(R.id.button_meeting_notice_send);
		titleText = (EditText) mainView.findViewById(R.id.editText_meeting_notice_title);
		contentText = (EditText) mainView.findViewById(R.id.editText_meeting_notice_content);
		
		//发送
		sendButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {

				if(titleText.getText().toString().trim().equals("")){
					Util.Alert("请填写标题！", "操作提示");
					return;
				}
				if(contentText.getText().toString().trim().equals("")){
					Util.Alert("请填写内容！", "操作提示");
					return;
				}
				if(m_Participants.size() <=1){
					Util.Alert("尚未选择通知的人员！", "操作提示");
					return;					
				}
				
				// The untrimmed editor text is sent; trimming is used only for the emptiness
				// checks above.
				SendMeetingNotice(titleText.getText().toString(),contentText.getText().toString());
			}
		});
		
		//选择附件
		Button selectAttachButton = (Button) findViewById(R.id.button_meeting_notice_attachment);
		selectAttachButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FileManageView.StartFileManageActivity(true, new FileManageView.IFileSelected() {
					@Override
					public void Selected(FileInfo[] files) {
						for(FileInfo fileInfo:files){
							// Each chosen path becomes a pending attachment; nothing is uploaded
							// until the notice is sent.
							HandleAttachFile(fileInfo.filePath);
						}
					}
				});
			}
		});		
		
		Button button = (Button) mainView.findViewById(R.id.button_item_meeting_notice_has_choice);
		m_hasChoiceView = mainView.findViewById(R.id.layout_item_meeting_notice_has_choice);
		//确认删除
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				
				// With nothing checked, confirming just leaves selection mode without asking.
				if(m_ConversationIds.size()== 0){
					m_DelNoticesButton.setVisibility(View.VISIBLE);
					m_hasChoiceView.setVisibility(View.GONE);
					m_IsShowChoice = false;
					Refresh();
					return ;
				}
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(Util.getContext());
				dialog.setTitle("操作提示");
				dialog.setMessage("您确定要删除选中的会议通知么？");
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// CleanMeetingNotice sends the deletions and resets the selection state
						// itself.
						CleanMeetingNotice();
					}
				});
				
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						m_DelNoticesButton.setVisibility(View.VISIBLE);
						m_hasChoiceView.setVisibility(View.GONE);
						m_IsShowChoice = false;
						// Cancelling drops every checked id, so reentering selection mode starts
						// with all boxes clear.
						m_ConversationIds  = new ArrayList<String>(); 
						Refresh();
					}
				});
				dialog.create().show();
			}	
		});
		
		Refresh();
	}
	
	//删除选中的会议通知
	private void CleanMeetingNotice(){
		
		// Deletion needs a logged-on session; otherwise it alerts and leaves selection mode and
		// the checked ids as they are.
		if(!ImManage.Instance().isLogon()){
			Util.Alert("无法连接服务器" , "操作提示");
			return;
		}			
		
		// For each checked id, a ClearConversation message is sent on the notice's own
		// conversation and then the local row is deleted; ids with no stored notice are skipped.
		for(String id:m_ConversationIds){
			MeetingNotice meetingNotice = MeetingNoticeDao.GetMeetingNoticeById(id);
			if(meetingNotice == null){
				continue;
			}
			ImMessage cleanMsg = meetingNotice.Conversation.BuildMessage(id, "删除会议", MediaType.ClearConversation);
			meetingNotice.Conversation.SendMessage(cleanMsg);
			MeetingNoticeDao.DeleteById(id);
		}
		m_DelNoticesButton.setVisibility(View.VISIBLE);
		m_hasChoiceView.setVisibility(View.GONE);
		m_IsShowChoice = false;
		m_ConversationIds = new ArrayList<String>();
		MeetingNoticeDao.RefreshUnReadCount();
	}

	//显示创建
	private void ShowNewMeetingNotice(){
		// Switches to the compose form and moves the tab highlight; the delete button is hidden
		// because deletion applies only to the list.
		m_ManageLayout.setVisibility(View.GONE);
		m_NewLayout.setVisibility(View.VISIBLE);
		//设置标题栏背景
		manageButton.setBackgroundDrawable(null);
		newNoticeButton.setBackgroundResource(R.drawable.btn_meeting_top_bg);
		//隐藏删除按钮
		m_DelNoticesButton.setVisibility(View.GONE);
	}

	//显示管理
	private void ShowMeetingNotices(){
		m_ManageLayout.setVisibility(View.VISIBLE);
		m_NewLayout.setVisibility(View.GONE);
		//设置标题栏背景
		manageButton.setBackgroundResource(R.drawable.btn_meeting_top_bg);
		newNoticeButton.setBackgroundDrawable(null);
		//显示删除按钮
		m_DelNoticesButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Builds a pending outgoing message that describes one local file (new guid, logged-on sender,
	 * SendingServer state, zero bytes finished) and adds it to m_AttachFiles; its ConversationId
	 * is filled in only at send time. A null path is ignored.
	 */
	private void HandleAttachFile(String filePath) {		
		if(filePath == null){
			return;
		}
		ImMessage message = new ImMessage();
		message.Mid = Util.generateGuid();
		message.Sender = ClientConfigDao.LastLogonContactId.get();
		message.SenderName = ClientConfigDao.LastLogonContactName.get();
		message.State = MessageState.SendingServer;
		message.IsSend = true;
		message.SendTime = Util.DateNow();
		message.Text = "";
		message.FileName = filePath;
		message.MediaType_2 = MediaType.MeetingNoticeAttachment;
		// The MD5 is the attachment's key: progress events and the remove callback both match
		// attachments by its hex string.
		message.Md5 = Util.Md5OfFile(filePath);
		message.FileExt = Util.GetFileExtension(filePath);
		message.FileLength = Util.FileSize(filePath);
		message.FinishedLength = 0;

		m_AttachFiles.add(message);
		RefreshAttachment();
	}
	
	/**
	 * Attachments queued for the next notice, shown by RefreshAttachment and cleared after a
	 * successful send.
	 */
	ArrayList<ImMessage> m_AttachFiles = new ArrayList<ImMessage>();
	AttachFileProgress m_FileCallback = new AttachFileProgress();
	/**
	 * Number of attachment uploads counted as finished in the current send; SendMeetingNotice
	 * resets it to zero.
	 */
	int m_SendedAttachCount = 0;

	/**
	 * On each progress event it updates the attachment view's progress. Once an event reports
	 * FinishedLength equal to FileLength, it counts the pending attachment with the same MD5. When
	 * the count reaches the list size, the notice request is sent. For example, with three
	 * attachments, the third completed upload makes the count 3 == 3 and triggers
	 * AttachmentsSendFinished.
	 */
	class AttachFileProgress implements IEventListener<MessageEventArgs>{

		@Override
		public void EventReceived(Object sender, MessageEventArgs e) {
			ImMessage message = e.message;
			AttachmentView.RefreshDownloadProgress(message);
			if (message.FileLength == message.FinishedLength) {
				for (ImMessage msg : m_AttachFiles) {
					if (!Util.ToHexString(msg.Md5).equals(Util.ToHexString(message.Md5))) {
						continue;
					}
					m_SendedAttachCount++;
					if (m_SendedAttachCount == m_AttachFiles.size()) {
						AttachmentsSendFinished(message.ConversationId);
					}
					// Returning after the first match makes one event add at most one to the
					// count; events whose MD5 matches no pending attachment are not counted.
					return;
				}
			}
		}
		
	}
	
	private void SendMeetingNotice(String title, String content){
		// The sender is always a participant, so they also appear among the receivers and the
		// local conversation.
		if(!m_Participants.contains((long) ClientConfigDao.LastLogonContactId.get())){
			m_Participants.add((long) ClientConfigDao.LastLogonContactId.get());
		}

		m_SendedAttachCount = 0;

		// One new conversation id is shared by the request and every attachment message, and
		// AttachFileProgress later reads it back from the event.
		String cid = Util.generateConversationId();

		if (m_AttachFiles.size() == 0) {
			
			ArrayList<NoticeReceiver> receivers = new ArrayList<NoticeReceiver>();
			for (Long uid :  m_Participants) {
				receivers.add(new NoticeReceiver(uid, 0, false));
			}
			SendMeetingNoticeRequest(cid, title, content, receivers, new ArrayList<NoticeAttachment>());
		} else {
			// With attachments, the request is deferred; AttachFileProgress sends it once every
			// upload finishes.
			for (ImMessage message : m_AttachFiles) {
				message.ConversationId = cid;
				SendMessage(message);
			}
		}
	}

	/**
	 * Rebuilds the receivers from m_Participants and reads the title and content from the editors
	 * again. Each attachment is described by its MD5, bare file name, extension and length.
	 */
	private void AttachmentsSendFinished(String cid) {
		ArrayList<NoticeReceiver> receivers = new ArrayList<NoticeReceiver>();
		for (Long uid : m_Participants) {
			receivers.add(new NoticeReceiver(uid, 0, false));
		}
		
		EditText titleEdit = (EditText) findViewById(R.id.editText_meeting_notice_title);
		EditText contentEdit = (EditText) findViewById(R.id.editText_meeting_notice_content);
		ArrayList<NoticeAttachment> attachments = new ArrayList<NoticeAttachment>();
		for (ImMessage message : m_AttachFiles) {
			attachments.add(new NoticeAttachment(ByteBuffer.wrap(message.Md5), Util.lastPathComponent(message.FileName), message.FileExt, message.FileLength));
		}

		SendMeetingNoticeRequest(cid, titleEdit.getText().toString(),contentEdit.getText().toString(),receivers,attachments);
	}

	private void SendMeetingNoticeRequest(String cid, String title, String content,
			ArrayList<NoticeReceiver> receivers, ArrayList<NoticeAttachment> attachments) {
		// The cid passed in is read back as request.ConverationId in the success handler.
		final MeetingNoticeRequest request = new MeetingNoticeRequest(cid, title, content, new ArrayList(),receivers, attachments);

		ImManage.SerializeResult serializeResult = ImManage.Instance().SerializeRequest(MessageType.MeetingNotice, request, 0);
		ImManage.Instance().getServerSession().Send(serializeResult, new ImSession.ISendCallback() {
			@Override
			public void SendFinished(final ResponseType response, Object resultData) {
				// The send callback's thread is not the UI thread by guarantee, so all view and
				// state work is posted to the UI thread.
				Util.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On failure only an alert is shown; the form, participants and
						// attachments are kept so the user can resend.
						if (response != ResponseType.Success) {
							Util.Alert("会议通知发送失败", "系统提示");
							return;
						}
						// Gets or creates the local MeetingNotice conversation for this id and
						// participant list, and the stored messages below are attached to it.
						ImConversation conversation = ImManage.Instance().GetConversationById(request.ConverationId, m_Participants,"", CType.MeetingNotice);

						ImMessage titleMessage = new ImMessage();
						titleMessage.ConversationId = conversation.Id;
						titleMessage.Sender = ClientConfigDao.LastLogonContactId.get();
						titleMessage.SenderName = ClientConfigDao.LastLogonContactName.get();
						titleMessage.SendTime = Util.DateNow();
						titleMessage.State = MessageState.Sended;
						titleMessage.IsSend = true;
						// The title is stored in FileName under the MeetingNoticeTitle media type,
						// and the content is stored the same way below, with no file data.
						titleMessage.FileName = request.Title;
						titleMessage.MediaType_2 = MediaType.MeetingNoticeTitle;
						titleMessage.Md5 = new byte[0];
						titleMessage.FileExt = "";
						titleMessage.FileLength = 0;
						titleMessage.FinishedLength = 0;
						ImMessageDao.AddMessage(titleMessage);

						ImMessage contentMessage = new ImMessage();
						contentMessage.ConversationId = conversation.Id;
						contentMessage.Sender = titleMessage.Sender;
						contentMessage.SenderName = titleMessage.SenderName;
						contentMessage.SendTime = Util.DateNow();
						contentMessage.State = MessageState.Sended;
						contentMessage.IsSend = true;
						contentMessage.FileName = request.Content;
						contentMessage.MediaType_2 = MediaType.MeetingNoticeContent;
						contentMessage.Md5 = new byte[0];
						contentMessage.FileExt = "";
						contentMessage.FileLength = 0;
						contentMessage.FinishedLength = 0;
						ImMessageDao.AddMessage(contentMessage);

						// Each attachment is stored as an already-sent copy, with FileLength taken
						// from the bytes actually finished.
						for (ImMessage attach : m_AttachFiles) {
							ImMessage message = new ImMessage();
							message.ConversationId = conversation.Id;
							message.Sender = titleMessage.Sender;
							message.SenderName = titleMessage.SenderName;
							message.State = MessageState.Sended;
							message.IsSend = true;
							message.Text = "";
							message.FileName = attach.FileName;
							message.MediaType_2 = attach.MediaType_2;
							message.Md5 = attach.Md5;
							message.FileExt = attach.FileExt;
							message.FileLength = attach.FinishedLength;
							message.FinishedLength = attach.FinishedLength;
							message.SendTime = Util.DateNow();	
							ImMessageDao.AddMessage(message);
						}
						MeetingNoticeDao.RefreshUnReadCount();
						Util.Alert("会议通知发送成功", "系统提示");
						titleText.setText("");
						contentText.setText("");
						choiceContact.setText("");
						// Fresh lists start the next notice empty, and RefreshAttachment clears
						// the attachment view.
						m_AttachFiles = new ArrayList<ImMessage>();	
						m_Participants = new ArrayList<Long>();
						RefreshAttachment();
					}
				});
			}
		});
	}
	
	
	/**
	 * Sends through the server session to the current participants; attachment progress then comes
	 * back through UiEventManager.MessageProgress.
	 */
	public void SendMessage(ImMessage message) {
		ImManage.Instance().getServerSession().SendMessage(null,message,m_Participants);
	}
	
	/**
	 * The adapter is rebuilt from the DAO on every call, and cell checkboxes show the current selection.
	 */
	@Override
	public void Refresh() {
		
		ArrayList<MeetingNotice> meetingNotices = MeetingNoticeDao.GetMeetingNotices();
		CommonTableAdapter<MeetingNotice> adapter = new CommonTableAdapter<MeetingNotice>(meetingNotices, new CommonTableAdapter.IGetView<MeetingNotice>() {
			
			@Override
			public View getView(MeetingNotice item, CellPosition position, View convertView) {
				// Each cell is inflated anew, and convertView is not reused.
				return GetMeetingNoticeCellView(item);
			}
		});			
		m_NoticeListView.setAdapter(adapter);
	}
	
	/**
	 * Rebuilds the attachment adapter from m_AttachFiles; it must be called after each change to
	 * that list for the view to match.
	 */
	public void  RefreshAttachment(){
		
		CommonTableAdapter<ImMessage> adapter = new CommonTableAdapter<ImMessage>(m_AttachFiles, new CommonTableAdapter.IGetView<ImMessage>() {
			@Override
			public View getView(ImMessage item, CellPosition position, View convertView) {
				return GetAttachFileCellView(item);
			}
		});
		adapter.setIsBackground(false);
		m_NoticeAttachFileView.setAdapter(adapter);
	}
	
	@Override
	protected void OnPop(NavigationController nav) {
		// The check keeps a newer instance's registration from being wiped when an older view is
		// popped.
		if (g_Instance == this) {
			g_Instance = null;
		}
		UiEventManager.MessageProgress.Remove(m_FileCallback);
	}
	
	private View GetMeetingNoticeCellView(final MeetingNotice meetingNotice) {

		// Each notice cell's title, sender, time, content, avatar, unread badge and checkbox are
		// set from the notice and its conversation.
		View cellView = Inflate(R.layout.listviewitem_meeting_notice, null);

		CheckBox choiceCheckBox = (CheckBox)cellView.findViewById(R.id.checkbox_item_meeting_notice_choice);
		TextView titleTextView = (TextView) cellView.findViewById(R.id.textView_meeting_notice_title);
		TextView senderTextView = (TextView) cellView.findViewById(R.id.textView_meeting_notice_sender);
		TextView contentTextView = (TextView) cellView.findViewById(R.id.textView_meeting_notice_content);
		TextView timeTextView = (TextView) cellView.findViewById(R.id.textView_meeting_notice_time);
		ImageView headImage = (ImageView)cellView.findViewById(R.id.avatar_iv);
		headImage.setImageResource(R.drawable.default_avatar);
		ImageUtility.DisplayHeadImage(headImage, meetingNotice.Conversation.Id, meetingNotice.Conversation.GetParticipants());
		ImageView imageView = (ImageView) cellView.findViewById(R.id.imageView_item_meeting_notice); 
		
		//有新会议通知
		if(meetingNotice.Conversation.Status.equals("0")){
			imageView.setVisibility(View.VISIBLE);
		}
			
		if(m_IsShowChoice){
			choiceCheckBox.setVisibility(View.VISIBLE);
		}else {
			choiceCheckBox.setVisibility(View.GONE);
		}
		
		final String cid = meetingNotice.Conversation.Id;
		// The checkbox state comes from m_ConversationIds, so selections survive the Refresh calls
		// made in selection mode.
		choiceCheckBox.setChecked(m_ConversationIds.contains(cid));
		
		//选中会话
		choiceCheckBox.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				
				CheckBox choiceCheckBox = (CheckBox)view;
				// The widget has already toggled itself when onClick runs, so the id list follows
				// the new checked state.
				if(choiceCheckBox.isChecked()){
					m_ConversationIds.add(cid);
				}else if(!choiceCheckBox.isChecked()){
					m_ConversationIds.remove(cid);
				}
			}
		});
		
		ImConversation conversation = meetingNotice.Conversation;
		
		cellView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				//选择删除会议通知
				if(m_IsShowChoice){				
					// In selection mode a tap on the row toggles the checkbox by hand and mirrors
					// it in the id list; setChecked does not fire the click listener, so the id is
					// not changed twice.
					CheckBox choiceCheckBox = (CheckBox)view.findViewById(R.id.checkbox_item_meeting_notice_choice);
					if(choiceCheckBox.isChecked()){
						choiceCheckBox.setChecked(false);
						m_ConversationIds.remove(cid);
					}else{
						choiceCheckBox.setChecked(true);
						m_ConversationIds.add(cid);
					}
				//显示会议通知详细信息
				}else{
					MeetingNoticeDetailView detailView = new MeetingNoticeDetailView(meetingNotice);
					getController().Push(detailView,"会议通知");
				}
			}
		});
		
		// The sender shown is the conversation's creator, and an unknown contact gives an empty
		// name.
		Contact contact = ContactDao.getContact(conversation.CreateContactId);
		
		titleTextView.setText(meetingNotice.Title);
		senderTextView.setText(contact != null ? contact.getName() : "");	
		timeTextView.setText(Util.ShowDate(conversation.CreateTime));
		contentTextView.setText(String.format("内容：%s", meetingNotice.Content));
		
		TextView cntTextView = (TextView)cellView.findViewById(R.id.tipcnt_tv);
		cntTextView.setText("");
		cntTextView.setVisibility(View.GONE);
		// The unread badge is shown only for a positive count; otherwise it stays hidden and
		// empty.
		if(meetingNotice.Conversation.UnReadCount > 0){
			cntTextView.setVisibility(View.VISIBLE);
			cntTextView.setText(String.valueOf(meetingNotice.Conversation.UnReadCount));
		}
		
		return cellView;
	}
	
	/**
	 * Builds a deletable attachment cell. Its cancel callback removes the first pending attachment
	 * whose hex MD5 matches and rebuilds the list; returning right after the removal stops the
	 * loop before it touches the changed list again.
	 */
	private View GetAttachFileCellView(ImMessage msg) {
		AttachmentView attachment = new AttachmentView(msg, GetFileType.MeetingNoticeAttachment);
		attachment.setAttachmentDel(true);
		attachment.Create();
		attachment.CloseAttachment(new AttachmentView.ICancelAttachment() {
			@Override
			public void OnCancel(String fileMd5) {
				for (ImMessage file : m_AttachFiles) {
					if (Util.ToHexString(file.Md5).equals(fileMd5)) {
						m_AttachFiles.remove(file);
						RefreshAttachment();
						return;
					}
				}
			}
		});
		return attachment;
	}
}
