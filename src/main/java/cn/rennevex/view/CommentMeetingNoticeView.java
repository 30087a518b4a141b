/*
 * Shows the comments left on a meeting notice, with a count label and a close button. The
 * constructor stores the notice, records the new view as the static instance and calls Create.
 * Create inflates the layout, wires the close button and runs Refresh. Refresh loads the comment
 * messages for the notice's conversation and binds them through a CommonTableAdapter whose rows
 * are built by GetCommentNoticeCellView.
 */
package cn.rennevex.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.MeetingNoticeDao;
import cn.rennevex.im.ImMessage;
import cn.rennevex.model.Contact;
import cn.rennevex.model.MeetingNotice;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;

import java.util.ArrayList;

public class CommentMeetingNoticeView extends LinearLayout {

	public interface ICloseCallback
	{
		public void OnClose();
	}
	
	/**
	 * Holds the most recently constructed view until clearInstance sets it back to null.
	 */
	static CommentMeetingNoticeView g_Instance = null;
	public static CommentMeetingNoticeView getInstance(){return g_Instance;}
	public static void clearInstance(){g_Instance = null;}
	
	LayoutInflater m_Inflater;
	View m_CommentNotice;
	ListView m_CommentListView;
	TextView m_CountView;
	MeetingNotice m_MeetingNotice;
	ICloseCallback closeCallback;
	
	/**
	 * Must be called before the close button is pressed, since the click handler calls the stored
	 * callback without a null check.
	 */
	public void CloseView(ICloseCallback closeCallback)
	{
		 this.closeCallback = closeCallback;
	}
	
	public CommentMeetingNoticeView(MeetingNotice mn)
	{
		super(Util.getContext());
		m_MeetingNotice = mn;
		g_Instance = this;
		Create();
	}
	
	private void Create()
	{
		m_Inflater = LayoutInflater.from(getContext());
		m_CommentNotice = m_Inflater.inflate(R.layout.main_comment_meeting_notice, null);
		addView(m_CommentNotice);
		m_CommentListView = (ListView)findViewById(R.id.listView_comment_meeting_notice);
		m_CountView = (TextView)findViewById(R.id.textView_comment_meeting_notice_count);
		findViewById(R.id.button_comment_meeting_notice_close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeCallback.OnClose();
			}
		});
		
		Refresh();
	}
	
	private View GetCommentNoticeCellView(ImMessage message, View convertView) {
		// Reuses a recycled row when one is passed in and inflates a new row only otherwise.
		if (convertView == null) {
			convertView = m_Inflater.inflate(R.layout.listviewitem_comment_meeting_notice, null);
		}

		TextView name = (TextView) convertView.findViewById(R.id.textView_comment_meeting_notice_name);
		TextView content = (TextView) convertView.findViewById(R.id.textView_comment_meeting_notice_content);
		TextView date = (TextView) convertView.findViewById(R.id.textView_comment_meeting_notice_time);
		ImageView head = (ImageView) convertView.findViewById(R.id.imageView_item_comment_meeting_notice_avatar);
		Contact contact = ContactDao.getContact(message.Sender);

		// Set first so that a recycled row starts from the default image rather than the previous
		// sender's.
		head.setImageResource(R.drawable.default_avatar);
		ImageUtility.DisplayHeadImage(head, contact.getId(), 96);
		
		name.setText(message.SenderName);
		// The comment text shown is taken from the message's FileName field.
		content.setText(message.FileName);
		date.setText(Util.ShowDate(message.SendTime));
		
		return convertView;
	}
	
	public void Refresh()
	{
		ArrayList<ImMessage> comments = MeetingNoticeDao.GetComments(m_MeetingNotice.Conversation.Id);
		// A new adapter is built on every call, so calling Refresh again picks up newly added
		// comments.
		CommonTableAdapter<ImMessage>	 adapter = new CommonTableAdapter<ImMessage>(comments,
				new CommonTableAdapter.IGetView<ImMessage>() {

					@Override
					public View getView(ImMessage t, CellPosition cellPosition, View convertView) {
						return GetCommentNoticeCellView(t, convertView);
					}
			
		});
		adapter.setIsBackground(false);
		// The count comes from the same list the adapter shows; for example, 3 loaded comments
		// give a count of 3.
		m_CountView.setText(String.format("留言：%d条", comments.size()));
		m_CommentListView.setAdapter(adapter);
	}
}
