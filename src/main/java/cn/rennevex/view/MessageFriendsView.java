/*
 * Lists a conversation's messages as friend-request rows, each with an add or accept button or a
 * note that the two are already friends. Construction loads the messages through
 * ImMessageDao.QueryMessageDescTime, binds them to a CommonTableAdapter whose rows come from
 * getCellView, and marks the conversation opened. While the view is on the navigation stack it
 * listens to UiEventManager.MessageProgress. When an event arrives with status
 * TransferStatus.Init, it reloads the data into the same adapter.
 */
package cn.rennevex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationController;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.event.MessageEventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImMessage;
import cn.rennevex.im.TransferStatus;
import cn.rennevex.manager.FriendCircleManage;
import cn.rennevex.model.Contact;
import cn.rennevex.util.ImageUtility;

import java.util.ArrayList;

public class MessageFriendsView extends MessageView
{
	CommonTableAdapter<ImMessage> mAdapter;
	
	public MessageFriendsView(Context context,ImConversation c)
	{
		super(context);
		
		// Must be set before initView, which reads the conversation id.
		this.m_Conversation = c;
		
		initView();
	}
	
	private void initView()
	{
		ArrayList<ImMessage> messages = ImMessageDao.QueryMessageDescTime(m_Conversation.Id);
		this.addView(Inflate(R.layout.main_message));
		ListView listView_Message = (ListView) findViewById(R.id.listView_Message);
		
		this.mAdapter = new CommonTableAdapter<ImMessage>(messages, new CommonTableAdapter.IGetView<ImMessage>()
		{
			@Override
			public View getView(ImMessage data, CellPosition position, View convertView)
			{
				return getCellView(data, convertView);
			}
		});
		
		listView_Message.setDivider(new ColorDrawable(getResources().getColor(R.color.app_cell_line)));
		listView_Message.setDividerHeight(1);
		listView_Message.setAdapter(mAdapter);
		
		ConversationDao.ConversationOpened(m_Conversation.Id);
	}
	
	@Override
	public void Refresh()
	{
		ArrayList<ImMessage> messages = ImMessageDao.QueryMessageDescTime(m_Conversation.Id);
		// Keeps the adapter from initView and only replaces its data.
		mAdapter.SetData(messages);
		mAdapter.notifyDataSetChanged();
	}
	
	private View getCellView(ImMessage imMessage, View convertView)
	{
		if (convertView == null)
			convertView = Inflate(R.layout.conversation_item_friend, null);
		ImageView avatar_iv = (ImageView) convertView.findViewById(R.id.avatar_iv);
		// 名字
		TextView nickname_tv = (TextView) convertView.findViewById(R.id.nickname_tv);
		nickname_tv.setText(imMessage.SenderName);

		TextView last_msg_sn = (TextView) convertView.findViewById(R.id.last_msg_sn);
		TextView msgView = (TextView) convertView.findViewById(R.id.textView_msg);
		Button agreeFriend = (Button) convertView.findViewById(R.id.button_agree_friend);
		
		// Only AddFriend and AgreeAddFriend are handled; for any other type just the nickname
		// above is set. Both branches set the visibility of the text and the button, so a recycled
		// row never keeps the other branch's state.
		switch(imMessage.DisplayMediaType())
		{
		case AddFriend:
			// A request sent by this side: the peer's account is read from FileExt and resolved to
			// a contact for the name and avatar.
			if (imMessage.IsSend)
			{
				agreeFriend.setText("添加");
				agreeFriend.setTextColor(getResources().getColor(R.color.black));
				last_msg_sn.setText("等待对方验证");
				agreeFriend.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Looked up again at click time; with no matching contact the click does
						// nothing.
						Contact c = ContactDao.GetContactByAccount(imMessage.FileExt);
						if (c != null)
							FriendCircleManage.addFriendRequest(c.getId(), c.getAccount(), c.getName());
					}
				});
				
				Contact c = ContactDao.GetContactByAccount(imMessage.FileExt);
				if (c != null)
				{
					nickname_tv.setText(c.getName());
					// The id is unboxed to long and narrowed to int for the image call.
					ImageUtility.DisplayHeadImage(avatar_iv, (int)(long)c.getId(), 96);
				}
				else
				{
					// Clears an avatar that a recycled row may still show.
					avatar_iv.setImageDrawable(null);
				}
			}
			else
			{
				// A received request: accepting passes the whole message to FriendCircleManage,
				// and the avatar comes from Sender.
				agreeFriend.setText("接受");
				agreeFriend.setTextColor(getResources().getColor(R.color.black));
				last_msg_sn.setText("请求添加你为朋友");
				agreeFriend.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						FriendCircleManage.agreeAddFriendRequest(imMessage);
					}
				});

				ImageUtility.DisplayHeadImage(avatar_iv, (int)(long)imMessage.Sender, 96);
			}
			msgView.setVisibility(View.GONE);
			agreeFriend.setVisibility(View.VISIBLE);
			break;
		case AgreeAddFriend:
			if (imMessage.IsSend)
			{
				last_msg_sn.setText("已是好友");
				msgView.setText("已添加");
				
				Contact c = ContactDao.GetContactByAccount(imMessage.FileExt);
				if (c != null)
				{
					nickname_tv.setText(c.getName());
					ImageUtility.DisplayHeadImage(avatar_iv, (int)(long)c.getId(), 96);
				}
				else
				{
					avatar_iv.setImageDrawable(null);
				}
			}
			else
			{
				last_msg_sn.setText("对方接受了你的请求");
				msgView.setText("已添加");

				ImageUtility.DisplayHeadImage(avatar_iv, (int)(long)imMessage.Sender, 96);
			}
			msgView.setVisibility(View.VISIBLE);
			agreeFriend.setVisibility(View.GONE);
			break;
		}
		
		return convertView;
	}
	
	@Override
	protected void OnPush(NavigationController controller)
	{
		super.OnPush(controller);
		// Paired with Remove in OnPop, so updates stop once the view leaves the stack.
		UiEventManager.MessageProgress.Add(this);
	}
	
	@Override
	protected void OnPop(NavigationController controller)
	{
		super.OnPop(controller);
		UiEventManager.MessageProgress.Remove(this);
	}
	
	@Override
	public void EventReceived(Object o, MessageEventArgs args)
	{
		super.EventReceived(o, args);
		// Other statuses reach only the base class handler.
		if(args.status == TransferStatus.Init)
		{
			Refresh();
		}
	}
}
