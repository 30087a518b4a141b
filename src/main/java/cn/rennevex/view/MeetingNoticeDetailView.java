/*
 * Shows one meeting notice's detail page with its title, sender, recipient names, creation time,
 * content and an unread badge. The page also hosts a shared popup area that holds an answer,
 * comment or attachment panel. The constructor builds the view and marks the notice read when its
 * status is "0". Refresh reloads the notice by id and repaints every field. A title-bar forward
 * button lets the user pick more contacts, who are then messaged and added. The static instance is
 * set on construction and cleared in OnPop.
 */
package cn.rennevex.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.dao.MeetingNoticeDao;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImMessage;
import cn.rennevex.model.Contact;
import cn.rennevex.model.MeetingNotice;
import cn.rennevex.model.Organization;
import cn.rennevex.util.Util;

import im.MediaType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeetingNoticeDetailView extends NavigationView{

	/**
	 * Set by the constructor and cleared in OnPop, so other views can reach the page only while it
	 * is shown.
	 */
	static MeetingNoticeDetailView g_Instance = null;
	public static MeetingNoticeDetailView getInstance() {
		return g_Instance;
	}
	
	View m_NoticeDetail;
	MeetingNotice m_MeetingNotice;

	TextView title;
	TextView sender;
	TextView names;
	TextView createTime;
	TextView content;
	TextView tipUnRead;

	public MeetingNoticeDetailView(MeetingNotice meetingNotice) {
		super(Util.getContext());
		m_MeetingNotice = meetingNotice;
		// The instance is published before initView runs, so it is already set while the first
		// Refresh executes.
		g_Instance = this;
		initView();
		// The read mark is written only after the view is built; the first Refresh has already
		// painted the state from before the notice was marked read.
		if(meetingNotice.Conversation.Status.equals("0")){
			MeetingNoticeDao.SetReaded(meetingNotice.Conversation.Id);
		}
	}

	private void initView() {
		m_NoticeDetail = this.Inflate(R.layout.detailview_meeting_notice);
		addView(m_NoticeDetail);

		title = (TextView) m_NoticeDetail.findViewById(R.id.textView_meeting_notice_detail_title);
		content = (TextView) m_NoticeDetail.findViewById(R.id.textView_meeting_notice_detail_content);

		sender = (TextView) m_NoticeDetail.findViewById(R.id.textView_meeting_notice_detail_sender);
		names = (TextView) m_NoticeDetail.findViewById(R.id.textView_meeting_notice_detail_names);
		createTime = (TextView) m_NoticeDetail.findViewById(R.id.textView_meeting_notice_detail_create_time);

		Button btnAnswer = (Button) m_NoticeDetail.findViewById(R.id.button_meeting_notice_answer);
		final Button btnComment = (Button) m_NoticeDetail.findViewById(R.id.button_meeting_notice_comment);
		final Button btnAttac = (Button) m_NoticeDetail.findViewById(R.id.button_meeting_notice_attach);

		// 关闭所有的动态版
		btnAttac.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final LinearLayout viewPupop
					= (LinearLayout) m_NoticeDetail.findViewById(R.id.layout_detail_meeting_notice_popup);
				viewPupop.removeAllViews();
				viewPupop.setVisibility(android.view.View.VISIBLE);
				final FileAttachmentView attachmentView
				 = new FileAttachmentView(m_MeetingNotice.Conversation.Id);
				if(CommentMeetingNoticeView.g_Instance != null){
					CommentMeetingNoticeView.clearInstance();
				}
				attachmentView.SetCloseCallback(new FileAttachmentView.ICloseCallback() {
					@Override
					public void OnClose() {
						// The attachment panel gets its own OnPop call before removal; the answer
						// and comment close paths only remove their child view.
						attachmentView.OnPop();
						viewPupop.removeAllViews();
						viewPupop.setVisibility(android.view.View.GONE);
						if(CommentMeetingNoticeView.g_Instance != null){
							CommentMeetingNoticeView.clearInstance();
						}
					}
				});
				viewPupop.addView(attachmentView);
			}
		});

		btnAnswer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final LinearLayout viewPupop
					= (LinearLayout) m_NoticeDetail.findViewById(R.id.layout_detail_meeting_notice_popup);
				viewPupop.removeAllViews();
				viewPupop.setVisibility(android.view.View.VISIBLE);
				final AnswerMeetingNoticeView answerView = new AnswerMeetingNoticeView(m_MeetingNotice);
				if(CommentMeetingNoticeView.g_Instance != null){
					CommentMeetingNoticeView.clearInstance();
				}

				answerView.CloseView(new AnswerMeetingNoticeView.ICloseCallback() {
					@Override
					public void OnClose() {
						viewPupop.removeAllViews();
						viewPupop.setVisibility(android.view.View.GONE);
						if(CommentMeetingNoticeView.g_Instance!=null){
							CommentMeetingNoticeView.clearInstance();
						}
					}
				});
				viewPupop.addView(answerView);
			}
		});

		// 关闭所有的动态版
		btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening comments marks the conversation opened and refreshes the notice list if
				// one exists. It also recounts unread items, then hides the local badge without
				// reloading the notice.
				MeetingNoticeDao.ConversationOpened(m_MeetingNotice.Conversation.Id);
				if(MeetingNoticeView.getInstance()!=null){
					MeetingNoticeView.getInstance().Refresh();
				}
				MeetingNoticeDao.RefreshUnReadCount();

				// tipUnRead is assigned in Refresh, which runs at the end of initView, so it is
				// set before any click can reach this line.
				tipUnRead.setText("");
				tipUnRead.setVisibility(View.GONE);

				final LinearLayout viewPupop
				=(LinearLayout) m_NoticeDetail.findViewById(R.id.layout_detail_meeting_notice_popup);
				viewPupop.removeAllViews();
				viewPupop.setVisibility(android.view.View.VISIBLE);
				final CommentMeetingNoticeView commentView
					= new CommentMeetingNoticeView(m_MeetingNotice);
				commentView.CloseView(new CommentMeetingNoticeView.ICloseCallback() {
					@Override
					public void OnClose() {
						viewPupop.removeAllViews();
						viewPupop.setVisibility(android.view.View.GONE);
						if(CommentMeetingNoticeView.g_Instance != null){
							CommentMeetingNoticeView.clearInstance();
						}
					}
				});
				viewPupop.addView(commentView);
			}
		});

		// Must stay last, because Refresh writes into the text views looked up above.
		Refresh();
	}

	@Override
	public void Refresh() {
		// The sender is looked up from the notice held before the reload. The notice is then
		// fetched again by its conversation id, so later fields reflect stored changes.
		Contact contact = ContactDao.getContact(m_MeetingNotice.Conversation.CreateContactId);
		m_MeetingNotice = MeetingNoticeDao.GetMeetingNoticeById(m_MeetingNotice.Conversation.Id);

		sender.setText(contact.getName());
		names.setText(DisplayName(m_MeetingNotice.Conversation.UsersAccount));
		createTime.setText(Util.ShowDate(m_MeetingNotice.Conversation.CreateTime));
		title.setText(m_MeetingNotice.Title);

		content.setText(m_MeetingNotice.Content);

		tipUnRead = (TextView)m_NoticeDetail.findViewById(R.id.tipcnt_tv);
		tipUnRead.setText("");
		tipUnRead.setVisibility(View.GONE);
		// The badge is hidden by default and shown with the count only when the count is positive,
		// for example 3 shows "3" and 0 stays hidden.
		if(m_MeetingNotice.Conversation.UnReadCount > 0){
			tipUnRead.setVisibility(View.VISIBLE);
			tipUnRead.setText(String.valueOf(m_MeetingNotice.Conversation.UnReadCount));
		}
	}
	
	@Override
	public void UpdateTitle(String title) {
		super.UpdateTitle(title);
		final Button btnForward = (Button) findViewById(R.id.button_mm_title_right);
		btnForward.setVisibility(View.VISIBLE);
		
		btnForward.setText("转发");

		btnForward.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignores a quick second tap so the chooser is not pushed twice.
				if(Util.IsFastDoubleClick()){
					return;
				}
				
				final List<Long> contacts = m_MeetingNotice.Conversation.GetParticipants();
				final List<Long> selectParticipants = new ArrayList<Long>();
				OrganizationChoiceView view = new OrganizationChoiceView(Organization.INSIDE_ORGANIZATION, false, contacts, new OrganizationChoiceView.ISelectedCallback() {
					
					@Override
					public void OnSelected(List<Long> selected) {
						if(!ImManage.Instance().isLogon()){
							Util.Alert("无法连接服务器", "操作提示");
							return;
						}
						// Only picks not already in the participant list are treated as new. They
						// are added to it in ascending order: participants [3,5] and picks [7,5,2]
						// give new [2,7] and a list of [3,5,2,7].
						Collections.sort(selected);
						selectParticipants.clear();
						for(Long contactId : selected){
							if(!contacts.contains(contactId)){
								contacts.add(contactId);
								selectParticipants.add(contactId);
							}
						}
						
						if(selectParticipants.size() == 0){
							return;
						}
						String content = ConversationDao.DisplayName(selectParticipants);
						String strMessage = String.format("你邀请%s加入会议", content);
						ImMessage message =  m_MeetingNotice.Conversation.BuildMessage(m_MeetingNotice.Conversation.Id, strMessage, MediaType.PersonChange);
						// The membership-change message goes to the whole enlarged list, then a
						// notice text names only the added contacts.
						m_MeetingNotice.Conversation.SendMessage(message, contacts);

						strMessage = String.format("会议转发给”%s“", content);

						m_MeetingNotice.Conversation.SendNoticeText(strMessage);
					}
				});
				getController().Push(view, "选择人员");
			}
		});
	}

	@Override
	protected void OnPop(NavigationController controller) {
		// Leaving the page empties the popup and clears both the comment-panel and page
		// singletons.
		LinearLayout viewPupop = (LinearLayout) m_NoticeDetail.findViewById(R.id.layout_detail_meeting_notice_popup);
		viewPupop.removeAllViews();
		if(CommentMeetingNoticeView.g_Instance != null){
			CommentMeetingNoticeView.clearInstance();
		}
		if(g_Instance != null){
			g_Instance = null;
		}
	}

	/**
	 * Turns a comma-separated id string into a comma-separated name list. It skips empty ids,
	 * contacts with no account or an empty name, and the logged-on user. For "12,,7" with 7 logged
	 * on, only contact 12's name is returned. Each id goes through Integer.parseInt, which throws
	 * NumberFormatException on non-numeric text.
	 */
	public static String DisplayName(String userids) {
		StringBuffer sb = new StringBuffer();
		String[] users = userids.split(",");
		if(users.length == 1 && users.toString().equals("")){
			return "";
		}

		for (String id : users) {
			if(id.equals("")){
				continue;
			}
			int userId = Integer.parseInt(id);
			Contact con =ContactDao.getContact(userId);
			if (con.getAccount() == null || con.getName().equals("")) {
				// 跳过没有账号或名字的联系人
			}
			else if(userId == ClientConfigDao.LastLogonContactId.get()){
				//在申请列表中，有些列表成员还有自己，去掉本人
			}
			else{
				sb.append(con.getName()).append(",");
			}
		}
		// Removes the trailing comma left by the append loop.
		if(sb.length()>0){
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

}
