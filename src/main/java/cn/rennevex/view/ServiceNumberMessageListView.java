/*
 * Lists stored conversations of one type through a ConversationAdapter: a tap opens the chat and a
 * long-press offers to delete it. The constructor inflates the layout, wires the list in
 * InitControl and loads the data. After that, Refresh reloads the list, creating the adapter once
 * and reusing it afterwards. Between OnPush and OnPop the view listens to
 * UiEventManager.ServiceNumberMessageList, and any event it receives triggers a reload.
 */
package cn.rennevex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.ConversationAdapter;
import cn.rennevex.control.NavigationActivity;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.dao.ServiceNumberDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImConversation;
import cn.rennevex.model.ServiceNumber;
import cn.rennevex.util.Util;

import im.CType;

import java.util.ArrayList;
import java.util.List;

public class ServiceNumberMessageListView extends NavigationView implements
		IEventListener<EventArgs> {
	ConversationAdapter m_ConversationAdapter;
	ListView m_Conversations;
	View messageView;

	public ServiceNumberMessageListView(Context context) {
		super(context);
		messageView = this.Inflate(R.layout.main_message);
		addView(messageView);
		InitControl();
		RefreshChats();
	}

	@Override
	protected void OnPop(NavigationController controller) {
		super.OnPop(controller);
		UiEventManager.ServiceNumberMessageList.Remove(this);
	}

	@Override
	protected void OnPush(NavigationController controller) {
		super.OnPush(controller);
		UiEventManager.ServiceNumberMessageList.Add(this);
	}

	/**
	 * Returns null when no NavigationActivity instance exists; otherwise returns that activity's
	 * controller.
	 */
	public static NavigationController GetMessageNavigation() {
		if (NavigationActivity.Instance() == null)
			return null;

		return NavigationActivity.Instance().getController();
	}

	private void InitControl() {
		m_Conversations = (ListView)messageView.findViewById(R.id.listView_Message);
		m_Conversations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				
				// The service number is the first participant that is not the logged-on contact:
				// with [7, 42] and logged-on ID 42, it is 7. If no such participant exists, the ID
				// stays 0 for the lookup.
				ImConversation conversation = m_ConversationAdapter
						.getItem(position);
				ArrayList<Long> participants = conversation.ParseParticipants();
				if(participants==null)
				{
					Util.Alert("该会话已失效", "");
					return;
				}
				
				long serviceNumberId=0;
				for(long p : participants)
				{
					if(p != ClientConfigDao.LastLogonContactId.get())
					{
						serviceNumberId = p;
						break;
					}
				}
				
				// A missing service number ends the tap with the same alert as unparseable
				// participants.
				ServiceNumber serviceNumber = ServiceNumberDao.GetServiceNumberByID((int) serviceNumberId);
				if(serviceNumber==null)
				{
					Util.Alert("该会话已失效", "");
					return;
				}
				
				MessageView.Start(conversation.Id, serviceNumber.getServiceID(), participants, ServiceNumberMessageListView.GetMessageNavigation(), CType.ServiceNumber);

			}

		});

		// 长按弹出删除会话对话框
		m_Conversations
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View view, int position, long id) {
						// The conversation is captured when the dialog opens, so the delete acts
						// on the row that was long-pressed.
						final ImConversation im = m_ConversationAdapter
								.getItem(position);

						final Dialog dialog = new Dialog(Util.getContext(),
								R.style.dialog_no_title);
						View view_delete = LayoutInflater.from(
								Util.getContext()).inflate(
								R.layout.dialog_message_listview, null);
						TextView dialog_delete_conversation = (TextView) view_delete
								.findViewById(R.id.delete);
						dialog_delete_conversation.setText("删除该会话");
						dialog.setCanceledOnTouchOutside(true);
						dialog.setContentView(view_delete);
						dialog.show();
						// Messages are deleted first, then the stored last message. The
						// conversation row itself is deleted only for CType.Single and
						// CType.ServiceNumber, and the unread
						// count is cleared last.
						dialog_delete_conversation
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// 删除消息
										ImMessageDao
												.DeleteConversationAllMessages(im.Id);
										// 删除当前会话最后一次消息
										ConversationDao.DeleteLastMessage(im.Id);
										// 删除当前会话 群聊不删除
										if (im.ConversationType == CType.Single
												|| im.ConversationType == CType.ServiceNumber)
											ConversationDao.DeleteById(im.Id);
										// 清空未读消息数

										ConversationDao.CleanUnReadCount(im.Id);
										// Refresh reloads this list; ConversationChanged then lets
										// other conversation views update after the deletion.
										Refresh();
										UiEventManager.ConversationChanged.Fire(EventArgs.Empty);
										dialog.dismiss();
									}
								});

						return true;
					}
				});
	}
	@Override
	public void Refresh() {
		RefreshChats();
	}
	/**
	 * Creates and binds the adapter on the first call; later calls swap in the new list and notify
	 * it. The service-number flag is set on both paths.
	 */
	private void RefreshChats() {
		// The type filter is passed as the quoted literal "'12'", so the quotes are part of the
		// argument.
		List<ImConversation> chats = ConversationDao.GetConversationsByType("'12'");
		if (m_ConversationAdapter == null) {
			m_ConversationAdapter = new ConversationAdapter(chats);
			m_ConversationAdapter.setServiceNumberMessageListView(true);
			m_Conversations.setAdapter(m_ConversationAdapter);
		} else {
			m_ConversationAdapter.setServiceNumberMessageListView(true);
			m_ConversationAdapter.setConversationList(chats);
			m_ConversationAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Reloads for every event, without checking the sender.
	 */
	@Override
	public void EventReceived(Object sender, EventArgs args) {
		Refresh();
	}
}
