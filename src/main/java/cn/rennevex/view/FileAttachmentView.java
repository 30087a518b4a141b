/*
 * Shows the attachments of a meeting notice as a list of FileCellViews, with a count header and a
 * close button that calls the ICloseCallback set through SetCloseCallback. The attachments are
 * loaded once, in Create, from MeetingNoticeDao. From creation until OnPop the view listens for
 * MessageProgress. Each progress event schedules a refresh of the cells whose message Mid matches,
 * under a key for this view and that message.
 */
package cn.rennevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.FileCellView;
import cn.rennevex.dao.MeetingNoticeDao;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.MessageEventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImMessage;
import cn.rennevex.util.BatchRefresh;
import cn.rennevex.util.Util;

import im.GetFileType;

import java.util.ArrayList;

public class FileAttachmentView extends LinearLayout implements IEventListener<MessageEventArgs> {

	
	public FileAttachmentView(String noticeId) {
		super(Util.getContext());
		// The id is stored before Create, which uses it to load the attachments.
		m_ConversationId = noticeId;
		
		Create();
	}
	
	/**
	 * This constructor does not call Create, so no layout, adapter or listener is set up.
	 */
	public FileAttachmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	LayoutInflater m_Inflater;
	private String m_ConversationId;           // 会议id
	/**
	 * A fresh id per instance, so the refresh keys of two attachment views do not clash.
	 */
	String m_RefreshId= Util.generateGuid();
	/**
	 * Holds every cell built by GetAttachmentCellView. getView ignores contentView and builds a
	 * new cell on each call, so a progress refresh reaches every cell built for the message.
	 */
	ArrayList<FileCellView> m_FileCellViews;
	ICloseCallback closeCallback;  //关闭回调事件
	
	private void Create() {
		m_Inflater = LayoutInflater.from(getContext());
		View view = m_Inflater.inflate(R.layout.main_attachment, null);
		addView(view);
		m_FileCellViews = new ArrayList<FileCellView>();
		ListView listView_main_attachment = (ListView) view
				.findViewById(R.id.listView_main_attachment);
		TextView textView_main_attachment_attach_count = (TextView) view
				.findViewById(R.id.textView_main_attachment_attach_count);
		View button_main_attachment_attach_close = view.findViewById(R.id.button_main_attachment_attach_close);
		button_main_attachment_attach_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeCallback.OnClose();
			}
		});
		
		//获取附件实体
		ArrayList<ImMessage> messages = MeetingNoticeDao.GetAttachments(m_ConversationId);
		
		//打开的时候附件数要固定
		CommonTableAdapter<ImMessage> adapter = new CommonTableAdapter<ImMessage>(messages, new CommonTableAdapter.IGetView<ImMessage>() {

			@Override
			public View getView(ImMessage message, CellPosition position, View contentView) {

				return GetAttachmentCellView(message);
			}
		});
		// The flag is passed to CommonTableAdapter as false.
		adapter.setIsBackground(false);
		listView_main_attachment.setAdapter(adapter);
		// The count comes from the messages loaded at open, so it stays as it was when the view
		// was created.
		textView_main_attachment_attach_count.setText(String.format("附件：%d个", messages.size()));

		// Registered after m_FileCellViews exists, because the refresh runnable iterates that
		// list.
		UiEventManager.MessageProgress.Add(this);
	
	}
	
	/***
	 * 销毁时关闭监听
	 */
	public void OnPop() {
		// Removes the listener added in Create; until this runs, the view keeps receiving
		// MessageProgress events.
		UiEventManager.MessageProgress.Remove(this);
	}
	
	/*
	 * 添加附件View
	 */
	private View GetAttachmentCellView(ImMessage message) {
		FileCellView cellView = new FileCellView(GetFileType.MeetingNoticeAttachment,
				message, false);
		m_FileCellViews.add(cellView);
		return cellView;
		
	}
	
	@Override
	public void EventReceived(Object sender, MessageEventArgs args) {
		final ImMessage message = args.message;
		// The key joins m_RefreshId and the message Mid, so each message gets its own scheduled
		// refresh with a 500 ms delay.
		BatchRefresh.PostRefreshTimeout(m_RefreshId+message.Mid, 500, new Runnable() {
					@Override
					public void run() {
						for (FileCellView fileCellView : m_FileCellViews) {
							// Cells are matched by message Mid, and only the matching cells are
							// refreshed.
							if(message.Mid.equals(fileCellView.GetMessage().Mid))
								fileCellView.Refresh();
						}
					}
				});
	}
	
	//设置自定义关闭事件
	public void SetCloseCallback(ICloseCallback callback){
		closeCallback = callback;
	}
	//关闭回调事件 自定义
	public interface ICloseCallback{ 
		public abstract void OnClose();
	}
	
}
