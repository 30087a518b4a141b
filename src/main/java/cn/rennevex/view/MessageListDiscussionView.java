/*
 * Lists the discussion-group conversations and lets the user start a new one. The header row
 * pushes a person picker onto the controller given to the constructor. The chosen ids, with the
 * logged-on user's id moved to the front, start a new multi-user MessageView under a freshly
 * generated conversation id. Refresh rebuilds the list from ConversationDao, and it is called
 * again when an event from UiEventManager.ConversationChanged arrives while the view is on the
 * navigation stack. When connected, tapping a row opens that conversation with its stored
 * participants and type.
 */
package cn.rennevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.model.Organization;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;

import im.CType;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论组
 */
public class MessageListDiscussionView extends NavigationView implements
IEventListener<cn.rennevex.event.EventArgs>
{
	private CommonTableAdapter<ImConversation> adapter;
	private NavigationController m_Controller;

	public MessageListDiscussionView(NavigationController controller)
	{
		super(Util.getContext());
		m_Controller = controller;
		Init();
	}

	/**
	 * Does not call Init, so no layout is inflated and m_Controller stays null.
	 */
	public MessageListDiscussionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private void Init()
	{
		this.addView(Inflate(R.layout.chatting_history));
		
		((TextView)findViewById(R.id.textView_add_discussion)).setText("创建讨论组");
		((TextView)findViewById(R.id.textView_nav_discussion_title)).setText("讨论组");
		
		BuildNewChattingView();
		Refresh();
	}
	
	private void BuildNewChattingView()
	{
		View newChatting = findViewById(R.id.layout_chatting_create);
		newChatting.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// When ImManage reports no connection, both this action and the row taps only show
				// an alert.
				if (!ImManage.Instance().isConnected())
				{
					Util.Alert("无法连接服务器", "操作提示");
					return;
				}
				OrganizationChoiceView choiceView = new OrganizationChoiceView(Organization.INSIDE_ORGANIZATION, "1", Util.isCustomerLogon(), new OrganizationChoiceView.ISelectedCallback()
				{
					@Override
					public void OnSelected(List<Long> contactIds)
					{
						// 把自己加入后，少于两人即没有选中任何人
						if(!contactIds.contains((long)ClientConfigDao.LastLogonContactId.get()))
							contactIds.add((long)ClientConfigDao.LastLogonContactId.get());
						// The own id is first added to the callback's list in place, so a size
						// under 2 means nobody else was picked. Selecting nobody leaves just the
						// own id, size 1.
						if (contactIds.size() < 2)
						{
							Util.Alert("您没有选中任何人", "系统提示");
							return;
						}
						// 将自己提前
						List<Long> targetIds = new ArrayList<Long>();
						// Example: picking 5 and 9 with own id 3 gives contactIds [5, 9, 3] and
						// targetIds [3, 5, 9]. The == unboxes each Long, so ids are compared by
						// value.
						long ownId = ClientConfigDao.LastLogonContactId.get();
						for (Long userId : contactIds)
							if(userId == ownId)
								targetIds.add(0,userId);
							else
								targetIds.add(userId);

						// 生成一条新的chatting
						String conversationId = Util.generateConversationId();
						// Uses the message list's navigation when that list exists; otherwise null
						// is passed to MessageView.Start.
						if(MessageListView.getInstance() != null)
							MessageView.Start(conversationId, null, targetIds, MessageListView.GetMessageNavigation(), CType.Multiple);
						else
							MessageView.Start(conversationId, null, targetIds, null, CType.Multiple);
					}
				});
				// Needs m_Controller, which only the controller constructor sets.
				m_Controller.Push(choiceView, "选择人员");
			}
		});
	}

	@Override
	public void Refresh()
	{
		ListView listView = (ListView) findViewById(R.id.listView_chatting_history);
		// A new adapter is built and set on every refresh, so the whole list is rebuilt from the
		// DAO each time.
		final List<ImConversation> conversations = ConversationDao.GetDiscussionConversations();
		adapter = new CommonTableAdapter<ImConversation>(conversations,
				new CommonTableAdapter.IGetView<ImConversation>()
				{
					@Override
					public View getView(final ImConversation data, CellPosition pos,
							View convertView)
					{
						return BuildCellView(data, convertView);
					}
				});
		listView.setAdapter(adapter);

	}

	private View BuildCellView(final ImConversation conversation, View view)
	{
		DiscussionHolder holder = null;
		// Caches the three child views in a DiscussionHolder stored as the view's tag, so recycled
		// rows skip the lookups.
		if (view == null)
		{
			holder = new DiscussionHolder();
			view = Inflate(R.layout.listviewitem_chating_history, null);

			holder.nickname_tv = (TextView) view.findViewById(R.id.nickname_tv);
			holder.groupTotalView = (TextView) view.findViewById(R.id.textView_group_total);
			holder.avatar_iv = (ImageView) view.findViewById(R.id.avatar_iv);

			view.setTag(holder);
		}else
			holder = (DiscussionHolder)view.getTag();

		if(conversation.isNoTitle())
			holder.nickname_tv.setText(conversation.DisplayName);
		else
			holder.nickname_tv.setText(conversation.UsersName);
		// The participant count, such as (4), is written only for CType.Multiple.
		if(conversation.ConversationType == CType.Multiple)
			holder.groupTotalView.setText(String.format("(%d)", conversation.GetParticipants().size()));
		 
		// 头像
		if(!ImageUtility.DisplayHeadImage(holder.avatar_iv, conversation.Id, conversation.GetParticipants()))
			holder.avatar_iv.setImageResource(R.drawable.default_avatar);
		
		// A new listener is set on each bind, replacing the one left from the row's previous
		// conversation.
		view.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (!ImManage.Instance().isConnected())
				{
					Util.Alert("无法连接服务器", "操作提示");
					return;
				}
				if(MessageListView.getInstance() != null)
					MessageView.Start(conversation.Id, null, conversation.GetParticipants(), MessageListView.GetMessageNavigation(),
						conversation.ConversationType);
				else
					MessageView.Start(conversation.Id, null, conversation.GetParticipants(), null,
							conversation.ConversationType);
			}
		});
		return view;
	}
	
	@Override
	protected void OnPush(NavigationController controller)
	{
		super.OnPush(controller);
		StartEventListen();
	}
	
	@Override
	protected void OnPop(NavigationController controller)
	{
		super.OnPop(controller);
		StopEventListen();
	}

	public void StartEventListen()
	{
		UiEventManager.ConversationChanged.Add(this);
	}

	public void StopEventListen()
	{
		UiEventManager.ConversationChanged.Remove(this);
	}

	@Override
	public void EventReceived(Object sender, cn.rennevex.event.EventArgs e)
	{
		// Refreshes only when the sender is the ConversationChanged event object itself; other
		// senders are ignored.
		if(sender == UiEventManager.ConversationChanged)
		{
			Refresh();
		}

	}
	
	class DiscussionHolder
	{
		TextView nickname_tv;
		TextView groupTotalView;
		ImageView avatar_iv;
	}
}
