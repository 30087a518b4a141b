/*
 * Shows a conversation's message history ten messages per page, with a seek bar and left and right
 * buttons for moving between pages. The constructor counts the stored messages to size the pager,
 * turns the requested page into a seek bar position that runs the opposite way, and works out
 * which row to scroll to. Releasing the seek bar or pressing a button sets m_page from the bar and
 * calls Refresh, which loads that page from ImMessageDao into a new adapter.
 */
package cn.rennevex.view;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.MessageAdapter;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImMessage;
import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MessageChatRecordView extends NavigationView
{
	/**
	 * 要定位的消息在当前页中的位置
	 */
	int m_position;
	
	private static final int PAGE_SIZE = 10;

	private ListView listView_chatList;

	/**
	 * 总页数
	 */
	private int m_TotalPage; // TotalPageSize()

	/**
	 * 消息当前页数
	 */
	private int m_page = 0;

	private MessageAdapter m_Adapter;

	private ImConversation m_Conversation;

	private TextView m_TipPageText;

	private SeekBar m_SeekBar;

	int m_TotalRecord;
	boolean m_IsTouchProgress;
	long m_LastDisplayTipTime;
	int m_RowAfter;

	public MessageChatRecordView(int rowAfter, ImConversation conversation)
	{
		super(Util.getContext());
		m_Conversation = conversation;
		m_RowAfter = rowAfter;
		int page = m_RowAfter / PAGE_SIZE;
		Init(page);
	}

	public MessageChatRecordView(ImConversation conversation, int page)
	{
		super(Util.getContext());
		m_Conversation = conversation;
		m_RowAfter = -1;
		Init(page);
	}

	private void Init(int page)
	{
		this.addView(Inflate(R.layout.chat_record));
		
		this.listView_chatList = (ListView) findViewById(R.id.listView_chat_record);

		// 默认显示最后一页
		TotalPageSize();
		if (m_RowAfter > -1)
		{
			if(m_TotalPage - page <=1 ){
				
				// Taken when the page is m_TotalPage - 1 or higher: with 25 records and row 22,
				// page 2 gives 25 - 22 - 1 = 2.
				m_position = m_TotalRecord - m_RowAfter-1;
			}else{
				
				// 获取item 在当前页面上的位置
				m_position = (m_TotalRecord - m_RowAfter - m_TotalRecord%PAGE_SIZE)%PAGE_SIZE - 1;
				if(m_position == -1)
					m_position = 9;
			}
		}

		// 如果就一页，隐藏掉工具栏
		if (m_TotalPage == 1)
			findViewById(R.id.layout_chatinfo_tool).setVisibility(View.GONE);

		m_SeekBar = (SeekBar) findViewById(R.id.seekBar_chatinfo);
		m_SeekBar.setMax(m_TotalPage - 1);

		m_SeekBar.setProgress(m_TotalPage - page - 1);

		m_page = m_TotalPage - page - 1;

		m_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				m_TipPageText.setVisibility(View.VISIBLE);
				String tip = String.format("第%d页/共%d页", seekBar.getProgress() + 1, m_TotalPage);
				m_TipPageText.setText(tip);
				m_LastDisplayTipTime = Util.DateNow().getTime();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						if (m_IsTouchProgress)
							return;
						// Each progress change posts its own check, and only the one that finds
						// more than 800 ms since the latest change hides the tip. For changes at 0
						// and 500 ms, the task at 1000 ms sees 500 ms and keeps the tip, and the
						// task at 1500 ms sees 1000 ms and hides it.
						if (Util.DateNow().getTime() - m_LastDisplayTipTime > 800)
							m_TipPageText.setVisibility(View.GONE);
					}
				}, 1000);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				m_IsTouchProgress = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				m_TipPageText.setVisibility(View.GONE);

				m_page = seekBar.getProgress();
				Refresh();
				m_IsTouchProgress = false;
			}
		});

		m_TipPageText = (TextView) findViewById(R.id.textView_chat_page);

		Button leftButton = (Button) findViewById(R.id.button_left_chatinfo);

		Button rightButton = (Button) findViewById(R.id.button_right_chatinfo);

		leftButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (m_SeekBar.getProgress() < 0)
					return;

				// setProgress clamps to the bar's range, so reading the progress back keeps m_page
				// between 0 and the bar's max.
				m_SeekBar.setProgress(m_page - 1);
				m_page = m_SeekBar.getProgress();
				Refresh();
			}
		});

		rightButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (m_SeekBar.getProgress() + 1 >= m_TotalPage)
					return;

				m_SeekBar.setProgress(m_page + 1);
				m_page = m_SeekBar.getProgress();
				Refresh();
			}
		});
		
		Refresh();	
		listView_chatList.setSelection(m_position);
		m_position = 0;

	}

	/**
	 * 计算消息总页数
	 * 
	 */
	private void TotalPageSize()
	{
		m_TotalRecord = ImMessageDao.GetMessagesCount(m_Conversation.Id);
		// Rounds up: 25 records give 3 pages, 20 give 2, and 0 give 0.
		if (m_TotalRecord % PAGE_SIZE == 0)
			m_TotalPage = m_TotalRecord / PAGE_SIZE;
		else
			m_TotalPage = m_TotalRecord / PAGE_SIZE + 1;
	}
	
	@Override
	public void Refresh()
	{
		MessageView messageHomeView = MessageView.CurrentView();
		// Without a current MessageView nothing is loaded, and the list keeps its previous
		// adapter, or none on the first call.
		if(messageHomeView == null)
			return;
		
		ArrayList<ImMessage> messages = ImMessageDao.GetMessages(m_page, m_TotalRecord, PAGE_SIZE,m_Conversation.Id);
		
		m_Adapter = new MessageAdapter(messages, messageHomeView);
		m_Adapter.SetImConversation(m_Conversation);
		m_Adapter.notifyDataSetChanged();
		listView_chatList.setAdapter(m_Adapter);		
	}
}
