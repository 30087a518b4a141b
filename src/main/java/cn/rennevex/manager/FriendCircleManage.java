package cn.rennevex.manager;

import android.app.Activity;
import android.widget.Toast;

import cn.rennevex.Main;
import cn.rennevex.dao.ChannelDao;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.PageConfigDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.MessageEventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImMessage;
import cn.rennevex.im.ImSession;
import cn.rennevex.im.MessageState;
import cn.rennevex.im.TransferStatus;
import cn.rennevex.model.Contact;
import cn.rennevex.util.BatchRefresh;
import cn.rennevex.util.Util;

import com.welsanex.friendcircle.views.MainActivity;

import im.AppItem;
import im.AppType;
import im.CType;
import im.CommentInfo;
import im.FriendRequest;
import im.MediaType;
import im.MessageType;
import im.NewCommentRequest;
import im.QueryFriendRequest;
import im.ResponseType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FriendCircleManage {
	private static List<String> mFriendCircles = new ArrayList<String>();
	private static List<String> mPublisher;
	private static List<Contact> mContacts = new ArrayList<Contact>();
	

	/**
	 * 请求朋友圈信息
	 */
	public static void QueryFriendCircles() {
		mFriendCircles = new ArrayList<String>();
		mContacts = new ArrayList<Contact>();
		QueryFriendRequest request = new QueryFriendRequest();
		request.requestAccount = Util.getLastLogonContact().getAccount();
		ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(MessageType.QueryFriend, request, 0);
		ImManage.Instance().getServerSession().Send(result);
	}

	public static void setFriendCircles(List<String> friendCircles) {
		if(friendCircles == null){
			return ;
		}
		// Keeps the caller's list itself, not a copy, and reloads contacts for it before firing
		// the event, so listeners see both lists together.
		mFriendCircles = friendCircles;
		mContacts = ContactDao.GetContactsByAccounts(mFriendCircles.toArray(new String[] {}));
		UiEventManager.FriendCircle.Fire(EventArgs.Empty);
	}

	public static List<Contact> getFriendInfoCircle() {
		List<Contact> contacts = new ArrayList<Contact>();
		// An empty account list always gives a fresh empty list; this also covers the time between
		// QueryFriendCircles and the reply.
		if(mFriendCircles.size() == 0){//初始化没有加载好
			return contacts;
		}
		// Returns the cached list itself, so callers that change it change the cache. Contacts are
		// looked up again only when the cache is null or empty.
		if ((mContacts != null) && (mContacts.size() > 0))
			return mContacts;
		mContacts = ContactDao.GetContactsByAccounts(mFriendCircles.toArray(new String[] {}));
		return mContacts;
	}

	public static void removeFriendInfoCircle(String account) {
		// Removes one entry at most from each list.
		mFriendCircles.remove(account);
		for (Contact c : mContacts) {
			// A null entry also matches, so the first null or matching contact is removed.
			if ((c == null) || c.getAccount().equals(account)) {
				mContacts.remove(c);
				// Leaving the loop right after remove is required; going on iterating after
				// changing the list would throw ConcurrentModificationException.
				break;
			}
		}
		UiEventManager.FriendCircle.Fire(EventArgs.Empty);
	}

	public static void addFriendInfoCircle(String account) {
		// The check runs against contacts, not accounts, so an account whose contact lookup
		// returned null does not count as a friend and can be added again. The event fires even
		// when nothing was added.
		if (!isFriendCircle(account)) {
			mFriendCircles.add(account);
			Contact contact = ContactDao.GetContactByAccount(account);
			mContacts.add(contact);
		}
		UiEventManager.FriendCircle.Fire(EventArgs.Empty);
	}

	public static boolean isFriendCircle(String account) {
		for (Contact c : mContacts) {
			// Null entries are skipped so that a failed contact lookup cannot throw here.
			if ((c != null) && c.getAccount().equals(account)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取信息的缓存位置或者显示位置
	 */
	/************************************************** 朋友圈信息 *********************************************************************************/
	public static void setComments(List<CommentInfo> comments) {
		if(comments == null){
			return ;
		}
		NewCommentRequest unReadCommentRequest = ImManage.DeSerializeObject(NewCommentRequest.class,ClientConfigDao.FriendCircleUnReadComment.get());
		if(unReadCommentRequest == null){
			unReadCommentRequest = new NewCommentRequest();
			List<CommentInfo> unReadlist = new ArrayList<CommentInfo>();
			unReadCommentRequest.setComments(unReadlist);
		}
		List<CommentInfo> unReadlist = unReadCommentRequest.getComments();
		if (unReadlist == null) {
			unReadlist = new ArrayList<CommentInfo>();
		}
		
		NewCommentRequest historyCommentRequest = ImManage.DeSerializeObject(NewCommentRequest.class,ClientConfigDao.FriendCircleHistoryComment.get());
		if(historyCommentRequest == null){
			historyCommentRequest = new NewCommentRequest();
			List<CommentInfo> historyList = new ArrayList<CommentInfo>();
			historyCommentRequest.setComments(historyList);
		}
		List<CommentInfo> historyList = historyCommentRequest.getComments();
		if (historyList == null) {
			historyList = new ArrayList<CommentInfo>();
		}
		
		// Comments from the logged-in account are skipped. Each kept comment goes to the front, so
		// with input [a, b] both lists start [b, a, ...].
		for (CommentInfo comment : comments) {
			if (Util.getLastLogonContact().getAccount().equals(comment.getFrom())) {
				continue;
			}
			unReadlist.add(0, comment);
			// History is capped at 200: the oldest (last) entry is dropped before each insert, so
			// a full list stays at 200. The unread list has no cap.
			if (historyList.size() >= 200) {
				historyList.remove(historyList.size()-1);
			}
			
			historyList.add(0,comment);
			
		}
		// Both lists are written back before the view is told, so a refresh reads the new state.
		String unReadCommentsValue = ImManage.SerializeObject(unReadCommentRequest);
		ClientConfigDao.FriendCircleUnReadComment.set(unReadCommentsValue);
		
		String historyCommentsValue = ImManage.SerializeObject(historyCommentRequest);
		ClientConfigDao.FriendCircleHistoryComment.set(historyCommentsValue);
		
		// The view is notified only when MainActivity exists; the stored lists are updated either
		// way.
		if(MainActivity.instance() != null){
		  MainActivity.instance().notifyCommentView();
		  MainActivity.instance().refreshCommentView(comments);
		  
		}
	}
	/**
	 * 当前用户点赞的id
	 * @param id
	 */
	public static void setPublishers(String id) {
		if (mPublisher == null)
			mPublisher = new ArrayList<String>();
		
		// Ids are appended without a check, so repeats are kept.
		mPublisher.add(id);
	}

	public static List<String> getPublishers() {
		if (mPublisher == null)
			mPublisher = new ArrayList<String>();
		return mPublisher;
	}
	
	/*
	 * 获取历史信息
	 */
	public static List<CommentInfo> getHistoryComments(){
		// A missing or unreadable stored value gives an empty list, never null. Each call reads
		// storage again.
		NewCommentRequest historyCommentRequest = ImManage.DeSerializeObject(NewCommentRequest.class,ClientConfigDao.FriendCircleHistoryComment.get());
		if(historyCommentRequest == null){
			historyCommentRequest = new NewCommentRequest();
			List<CommentInfo> historyList = new ArrayList<CommentInfo>();
			historyCommentRequest.setComments(historyList);
		}
		List<CommentInfo> historyList = historyCommentRequest.getComments();
		if (historyList == null) {
			historyList = new ArrayList<CommentInfo>();
		}
		return historyList;
	}
	/*
	 * 获取未读信息
	 */
	public static List<CommentInfo> getUnReadComments() {
		NewCommentRequest unReadCommentRequest = ImManage.DeSerializeObject(NewCommentRequest.class,ClientConfigDao.FriendCircleUnReadComment.get());
		if(unReadCommentRequest == null){
			unReadCommentRequest = new NewCommentRequest();
			List<CommentInfo> unReadlist = new ArrayList<CommentInfo>();
			unReadCommentRequest.setComments(unReadlist);
		}
		List<CommentInfo> unReadlist = unReadCommentRequest.getComments();
		if (unReadlist == null) {
			unReadlist = new ArrayList<CommentInfo>();
		}
		return unReadlist;
	}

	private static int getUnTotalReadCount() {
		return getUnReadComments().size();
	}
	/*
	 * 清空未读的点赞
	 */
	public static void clearPublishers(){
		getPublishers().clear();
	}
	
	/*
	 * 清空未读的信息
	 */
	public static void clearComments(){
		// Writes an empty list first, then reads it back and clears it again, so the stored value
		// always ends as an empty list.
		NewCommentRequest unReadCommentRequest = new NewCommentRequest();
		List<CommentInfo> unReadlist = new ArrayList<CommentInfo>();
		unReadCommentRequest.setComments(unReadlist);
		ClientConfigDao.FriendCircleUnReadComment.set(ImManage.SerializeObject(unReadCommentRequest));
		
		unReadCommentRequest = ImManage.DeSerializeObject(NewCommentRequest.class,ClientConfigDao.FriendCircleUnReadComment.get());
		if(unReadCommentRequest == null){
			unReadCommentRequest = new NewCommentRequest();
			unReadlist = new ArrayList<CommentInfo>();
			unReadCommentRequest.setComments(unReadlist);
		}else {
			unReadlist = unReadCommentRequest.getComments();
			unReadlist.clear();
		}
		ClientConfigDao.FriendCircleUnReadComment.set(ImManage.SerializeObject(unReadCommentRequest));
		// Updates the channel badge to the new unread count, which is 0 here.
		refreshUnReadCount();
		
	}
	
	/*
	 * 清空历史的信息
	 */
	public static void clearHistoryComments(){
		// Clearing history clears the unread list as well.
		clearComments();
		NewCommentRequest historyCommentRequest = ImManage.DeSerializeObject(NewCommentRequest.class,ClientConfigDao.FriendCircleHistoryComment.get());
		if(historyCommentRequest == null){
			historyCommentRequest = new NewCommentRequest();
			List<CommentInfo> historyList = new ArrayList<CommentInfo>();
			historyCommentRequest.setComments(historyList);
		}else{
			List<CommentInfo> historyList = historyCommentRequest.getComments();
			historyList.clear();
		}
		
		ClientConfigDao.FriendCircleHistoryComment.set(ImManage.SerializeObject(historyCommentRequest));
		
	}
	
	// 在界面上显示
	public static void refreshUnReadCount() {
		// Does nothing when no FriendCircle app item is configured.
		AppItem appItem = PageConfigDao.getAppItemByType(AppType.FriendCircle);
		if (appItem == null)
			return;
		ChannelDao.setUnReadCount(appItem.Name, getUnTotalReadCount());
		if (Main.getInstance() != null) {
			int time = 1000;
			// The refresh runs about 1000 ms later, under the key "FriendCircle". Main is checked
			// again inside because it may be gone by then.
			BatchRefresh.PostRefreshWorker("FriendCircle", time, new Runnable() {
				@Override
				public void run() {
					if (Main.getInstance() != null) {
						Main.getInstance().RefreshChannelUnReadCount();
					}
				}
			});
		}
	}
	/************************************************** 好友操作 *********************************************************************************/
	public static void addFriendRequest(int friendId, String friendAccount, String remark) {
		final FriendRequest request = buildFriendRequest(friendId, friendAccount);
		ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(MessageType.AddFriend, request, 0);
		ImManage.Instance().getServerSession().Send(result, new ImSession.ISendCallback() {
			@Override
			public void SendFinished(ResponseType respon, Object errorResult) {
				if (respon == ResponseType.Success) {
					// On success, a local AddFriend message goes into the friend conversation, so
					// the request shows up in the UI without a server echo.
					ImMessage msg = buildMessage(request.Conversation,
							request.RequestAccount, request.FriendAccount, MediaType.AddFriend);
					ImConversation conversation = ImManage.Instance().GetConversationById(
							request.Conversation, request.Participants, request.ConversationName,
							request.Type);
					MessageEventArgs args = new MessageEventArgs(conversation, msg,
							TransferStatus.Init);
					UiEventManager.MessageProgress.Fire(args);
					Util.Alert("已发送好友申请，请等待对方验证", "");
				} else {
					Util.Alert("请求失败，请稍后重试", "");
				}
			}
		});
	}
	
	public static void addFriendRequests(final Activity activity, int friendId, String friendAccount, String remark) {
		final FriendRequest request = buildFriendRequest(friendId, friendAccount);
		ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(MessageType.AddFriend, request, 0);
		ImManage.Instance().getServerSession().Send(result, new ImSession.ISendCallback() {
			@Override
			public void SendFinished(ResponseType respon, Object errorResult) {
				if (respon == ResponseType.Success) {
					ImMessage msg = buildMessage(request.Conversation,
							request.RequestAccount, request.FriendAccount, MediaType.AddFriend);
					ImConversation conversation = ImManage.Instance().GetConversationById(
							request.Conversation, request.Participants, request.ConversationName,
							request.Type);
					MessageEventArgs args = new MessageEventArgs(conversation, msg,
							TransferStatus.Init);
					UiEventManager.MessageProgress.Fire(args);
				    Toast.makeText(activity, "已发送好友申请，请等待对方验证", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void agreeAddFriendRequest(final ImMessage imMessage) {
		// buildMessage puts the requesting account in FileName, so the account is read back from
		// there, and the sender is the friend id.
		final FriendRequest request = buildFriendRequest(imMessage.Sender, imMessage.FileName);
		ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(
				MessageType.AgreeAddFriend, request, 0);
		ImManage.Instance().getServerSession().Send(result, new ImSession.ISendCallback() {
			@Override
			public void SendFinished(ResponseType respon, Object errorResult) {
				if (respon == ResponseType.Success) {
					ImMessage msg = buildMessage(request.Conversation,
							request.RequestAccount, request.FriendAccount, MediaType.AgreeAddFriend);
					ImConversation conversation = ImManage.Instance().GetConversationById(
							request.Conversation, request.Participants, request.ConversationName,
							request.Type);
					MessageEventArgs args = new MessageEventArgs(conversation, msg,
							TransferStatus.Init);
					UiEventManager.MessageProgress.Fire(args);
					// The friend is added to the local circle only after the server accepts.
					addFriendInfoCircle(imMessage.FileName);
				} else {
					Util.Alert("请求失败，请稍后重试", "");
				}
			}
		});

	}

	public interface IFriendResponse {
		void ResponseResult();
	}

	public static void removeFriendRequest(final Contact contact, final IFriendResponse call) {
		Util.Alert("确认取消该用户的关注？", "操作提示",new Util.FinishDelegate(){
			@Override
			public void OnFinish(Util.FinishResult result) {
				if(result ==  Util.FinishResult.YES){
					removeFriend(contact, call);
					Util.Alert("成功取消关注", "");
				}
			}
		});
	}
	
	public static void removeFriendRequests(Activity activity, final Contact contact,final IFriendResponse call) {
		Util.Alerts(activity, "确认取消该用户的关注？", "操作提示", new Util.FinishDelegate(){
			@Override
			public void OnFinish(Util.FinishResult result) {
				if(result ==  Util.FinishResult.YES){
					removeFriend(contact, call);
					Util.Alert("成功取消关注", "");
				}
			}
		});
	}

	private static void removeFriend(final Contact contact, final IFriendResponse call){
		final FriendRequest request = buildFriendRequest(contact.getId(), contact.getAccount());
		ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(MessageType.RemoveFriend, request, 0);
		ImManage.Instance().getServerSession().Send(result, new ImSession.ISendCallback() {
			@Override
			public void SendFinished(ResponseType respon, Object errorResult) {
				if (respon == ResponseType.Success) {
					// The local circle is updated before the event fires and before the callback;
					// call must not be null.
					removeFriendInfoCircle(contact.getAccount());
					ImMessage msg = buildMessage(request.Conversation, request.RequestAccount,
							 request.FriendAccount, MediaType.AddFriend);
					// The message is built as AddFriend and then marked RemoveFriend.
					msg.MediaType_2 = MediaType.RemoveFriend;
					ImConversation conversation = ImManage.Instance().GetConversationById(request.Conversation, request.Participants, request.ConversationName, request.Type);
					MessageEventArgs args = new MessageEventArgs(conversation, msg,TransferStatus.Init);
					UiEventManager.MessageProgress.Fire(args);
					call.ResponseResult();
				} else {
					Util.Alert("操作失败，请稍后重试", "");
				}
			}
		});
	}
	
	public static FriendRequest buildFriendRequest(int friendId, String friendAccount) {
		FriendRequest request = new FriendRequest();
		// All friend requests use the same friend conversation, named "新的朋友", as a single chat.
		request.Conversation = Util.GetFriendConversationId();
		request.ConversationName = "新的朋友";
		request.Sender = ClientConfigDao.LastLogonContactId.get();
		request.SenderName = ClientConfigDao.LastLogonContactName.get();
		List<Long> ids = new ArrayList<Long>();
		// Participants are [friend id, own id], with the int friend id widened to Long.
		ids.add(Long.valueOf(friendId));
		ids.add(Long.valueOf(ClientConfigDao.LastLogonContactId.get()));
		request.MessageId = Util.generateGuid();
		request.Participants = ids;
		request.RequestAccount = Util.getLastLogonContact().getAccount();
		request.FriendAccount = friendAccount;
		// SendTime is the text form of Util.DateNow(), not a number.
		request.SendTime = Util.DateNow().toString();
		request.Type = CType.Single;
		return request;
	}

	/**
	 * Builds a local message from the current user, marked sent, received and read. It has no
	 * file, so lengths are 0 and Md5 is empty. FileName holds requestAccount, and FileExt holds
	 * the third argument.
	 */
	public static ImMessage buildMessage(String conversationId, String requestAccount,
			String fileExt, MediaType type) {
		ImMessage msg = new ImMessage();
		msg.Mid = Util.generateGuid();
		msg.ConversationId = conversationId;

		msg.Sender = ClientConfigDao.LastLogonContactId.get();
		msg.SenderName = ClientConfigDao.LastLogonContactName.get();
		msg.SendTime = new Date();
		msg.State = MessageState.Received;
		msg.IsSend = true;
		msg.Text = "";
		msg.FileName = requestAccount;
		msg.MediaType_2 = type;
		msg.Md5 = new byte[] {};
		msg.FileExt = fileExt;
		msg.FileLength = 0;
		msg.FinishedLength = 0;
		msg.IsReaded = true;
		return msg;
	}
}
