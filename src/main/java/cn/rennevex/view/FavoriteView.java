/*
 * Shows the user's server-side favorites as two lists, one of contacts and one of group chats.
 * Refresh reloads the favorites from FavoriteDao and turns each contact entry into a Contact
 * through ContactDao. It then rebinds both list adapters, resizes the two ListViews and fires
 * FavoriteGroupList. Event listening runs only between OnPush and OnPop, and a FavoriteChanged
 * event schedules a delayed Refresh. Tapping a contact opens its detail view, tapping a chat opens
 * MessageView, and tapping the group-chat header pushes a FavoriteGroupListView built on
 * mFavoriteGroupList.
 */
package cn.rennevex.view;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.rennevex.R;
import cn.rennevex.adapter.ServerFavoriteChatAdapter;
import cn.rennevex.adapter.ServerFavoriteContactAdapter;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.FavoriteDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImConversation;
import cn.rennevex.model.Contact;
import cn.rennevex.util.BatchRefresh;
import cn.rennevex.util.IntentUtil;
import cn.rennevex.util.Util;

import im.FavoriteInfo;
import im.TagType;

import java.util.ArrayList;

public class FavoriteView extends NavigationView implements
		IEventListener<EventArgs>, View.OnClickListener {

	NavigationController m_Controller;

	private int groupId;
	/**
	 * Backs the chat adapter and is handed to FavoriteGroupListView; Refresh clears it in place,
	 * so the list object the adapter holds stays the same.
	 */
	private ArrayList<ImConversation> mFavoriteGroupList = new ArrayList<ImConversation>();
	/**
	 * Backs the contact adapter; Refresh clears it and holds only contacts that were found and
	 * have a non-empty account.
	 */
	private ArrayList<Contact> contactList = new ArrayList<Contact>();
	private LinearLayout layoutPersonal;
	private LinearLayout layoutGroupChat;
	private ImageView imagePersonal;
	private ImageView imageGroupChat;
	private ListView listViewPersonal;
	private ListView listViewGroupChat;
	private ArrayList<FavoriteInfo> favoriteListInfo;
	private ServerFavoriteChatAdapter serverFavoriteChatAdapter = null;
	private ServerFavoriteContactAdapter serverFavoriteConcactAdapter = null;

	public ArrayList<ImConversation> getChatList() {
		return mFavoriteGroupList;
	}

	public FavoriteView(NavigationController controller, int id,
			boolean isTitleVisible) {
		super(Util.getContext(), isTitleVisible);
		m_Controller = controller;
		groupId = id;
		// Init calls Refresh, so the controller and id are assigned before it runs.
		Init();
	}

	/**
	 * 初始化
	 */
	void Init() {
		View view = Inflate(R.layout.main_collaborations);
		addView(view);
		// 找到layout中需要的控件
		imagePersonal = (ImageView) findViewById(R.id.image_personal);
		imageGroupChat = (ImageView) findViewById(R.id.image_group_chat);
		listViewPersonal = (ListView) findViewById(R.id.listView_personal);
		listViewGroupChat = (ListView) findViewById(R.id.listView_group_chat);
		layoutPersonal = (LinearLayout) findViewById(R.id.layout_personal);
		layoutPersonal.setOnClickListener(this);
		layoutGroupChat = (LinearLayout) findViewById(R.id.layout_group_chat);
		layoutGroupChat.setOnClickListener(this);
		// Refresh runs once here, so both lists are filled before the view is pushed and before
		// any event listening starts.
		Refresh();
		OnItemClick();
	}

	/**
	 * With isChat true it binds the group-chat list, otherwise the contact list. The first call
	 * creates the adapter, and later calls pass the list again and notify it. Each call also
	 * recomputes the list height so every row is shown.
	 */
	private void InitPersonalList(boolean isChat){
		if(isChat){
			if(serverFavoriteChatAdapter==null){
				serverFavoriteChatAdapter = new ServerFavoriteChatAdapter(mFavoriteGroupList);
				listViewGroupChat.setAdapter(serverFavoriteChatAdapter);
			}else{
				serverFavoriteChatAdapter.serFavoriteList(mFavoriteGroupList);
				serverFavoriteChatAdapter.notifyDataSetChanged();
			}
			setListViewHeightBasedOnChildren(listViewGroupChat);
		}else{
			if(serverFavoriteConcactAdapter==null){
				serverFavoriteConcactAdapter = new ServerFavoriteContactAdapter(contactList);
				listViewPersonal.setAdapter(serverFavoriteConcactAdapter);
			}else{
				serverFavoriteConcactAdapter.serFavoriteList(contactList);
				serverFavoriteConcactAdapter.notifyDataSetChanged();
			}
			setListViewHeightBasedOnChildren(listViewPersonal);
		}
		
	}
	
	/**
	 * 显示信息设置
	 */
	private void OnItemClick() {
		
		listViewPersonal.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A contact with an empty account opens nothing.
						if(!TextUtils.isEmpty(contactList.get(position).getAccount())){
							IntentUtil.startContactDetailView(contactList.get(position).getAccount());
						}

					}

				});
		
		listViewPersonal.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// Returning false reports the long press as not handled.
						return false;
					}
				});
		
		
		listViewGroupChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImConversation conversation = mFavoriteGroupList.get(position);

				// A conversation without an Id cannot be opened, so the alert is shown and
				// MessageView is not started.
				if (conversation.Id == null) {
					Util.Alert("该会话已失效", "操作提示", "删除关注",
							new Util.FinishDelegate() {

								@Override
								public void OnFinish(Util.FinishResult result) {
									
								}
							});
					return;
				}
				MessageView.Start(conversation.Id, conversation.UsersName,
						conversation.GetParticipants(), m_Controller,
						conversation.ConversationType);
			}
		});
		
		
	listViewGroupChat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						return false;
					}
				});
		
	}

	@Override
	public void Refresh() {
		contactList.clear();
		mFavoriteGroupList.clear();
		// The field is replaced on every Refresh with the DAO's current list.
		favoriteListInfo = FavoriteDao.getServerFavorit();
		for (FavoriteInfo info : favoriteListInfo) {
			if (info.getType() == TagType.Contact) {
				Contact contact;
				try {
					// Contact favorites carry the contact id as text. Content that is not an
					// integer makes parseInt throw, and the entry is logged and skipped.
					contact = ContactDao.getContact(Integer.parseInt(info.getContent()));
					// A contact that was not found, or one with an empty account, is left out.
					if(contact!=null&&!TextUtils.isEmpty(contact.getAccount())){
						contactList.add(contact);
					}
				} catch (NumberFormatException e) {
					Log.e("FavoriteView Error", "NumberFormatException :"+e);
					continue;
				}
				

			} else if (info.getType() == TagType.Chat) {
			}
		}
		
		//每次刷新都适配
		InitPersonalList(true);
		// Both lists are rebound on every refresh, chat first, then contacts.
		InitPersonalList(false);
		
		// Fired after both lists are rebuilt, so listeners see the updated contents.
		UiEventManager.FavoriteGroupList.Fire(new EventArgs());
	}
	
	@Override
	protected void OnPush(NavigationController controller) {
		super.OnPush(controller);

		// Listening starts on push and stops on pop, so a popped view gets no favorite or
		// conversation events.
		StartListen();
	}

	@Override
	protected void OnPop(NavigationController controller) {
		super.OnPop(controller);

		StopListen();
	}

	public void StartListen() {

		UiEventManager.FavoriteChanged.Add(this);
		// 也要一直监听Conversation的变化
		UiEventManager.ConversationChanged.Add(this);
	}

	public void StopListen() {

		UiEventManager.FavoriteChanged.Remove(this);
		UiEventManager.ConversationChanged.Remove(this);
	}
	
	@Override
	public void UpdateTitle(String title) {
		super.UpdateTitle(title);
		
	}
	
	
	@Override
	public void EventReceived(Object sender, EventArgs e) {

		// Only FavoriteChanged leads to a refresh here. The refresh is posted through BatchRefresh
		// under the key "FavoriteView" with a 500 ms delay.
		if (sender == UiEventManager.FavoriteChanged) {
			BatchRefresh.PostRefreshWorker("FavoriteView", 500,
					new Runnable() {
						public void run() {
							Refresh();
						}
					});
		}
		
	}

	@Override
	public void onClick(View view) {

		FavoriteGroupListView m_FavoriteGroupListView = null;
		switch (view.getId()) {
		// 点击个人
		case R.id.layout_personal:

			break;
		// 点击关注群聊
		case R.id.layout_group_chat:
			
			// A new FavoriteGroupListView is built on each tap and pushed with the title "关注群聊".
			m_FavoriteGroupListView = new FavoriteGroupListView(m_Controller, 0, true,
					mFavoriteGroupList);
			
			m_Controller.Push(m_FavoriteGroupListView, "关注群聊");
			break;
		}

	}


	/**
	 * 动态设置listview高度大小
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter the height is left as it is.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		if (listAdapter.getCount() > 0) {
			// Only the first row is measured with measure(0, 0), which is an unspecified size, and
			// its height is multiplied by the count. This assumes all rows are the same height.
			View listItem = listAdapter.getView(0, null, listView);
			listItem.measure(0, 0); // 计算子项View的宽高
			totalHeight = listItem.getMeasuredHeight()
					* listAdapter.getCount(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows. For example, 3 rows of 60 px with 2 px dividers give 180
		// + 2×2 = 184. An empty list gives 0, because max keeps the divider count from going
		// negative.
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	
	/**
	 * 取消关注
	 */
	private void cancelFavorite(String account){

	}
}
