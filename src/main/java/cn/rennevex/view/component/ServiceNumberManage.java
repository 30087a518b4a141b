/*
 * Keeps a static cache of the service numbers the logged-on user subscribes to, and sends
 * subscribe, unsubscribe and query requests through ImManage's server session. Each request is
 * serialized with SerializeRequest and sent with a callback. Only a Success response changes the
 * cache, and UiEventManager.SubscribeChanged is then fired so listeners can reload. QuerySubscribe
 * replaces the whole cache from the server's list. The subscribe and unsubscribe callbacks add or
 * remove one entry, matched by getID().
 */
package cn.rennevex.view.component;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.ServiceNumberDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImSession;
import cn.rennevex.model.Contact;
import cn.rennevex.model.ServiceNumber;
import cn.rennevex.util.Util;
import cn.rennevex.view.MessageListView;
import cn.rennevex.view.MessageView;

import im.CType;
import im.MessageType;
import im.QuerySubscribeRequest;
import im.QuerySubscribeResponse;
import im.ResponseType;
import im.SubscribeRequest;
import im.UnSubscribeRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ServiceNumberManage
{		
	/**
	 * Shared by every caller. AddSubscribeServiceNumber keeps entries unique by getID(), but
	 * QuerySubscribe adds to it directly.
	 */
	static List<ServiceNumber> mSubscribeServiceNumbers=new ArrayList<>();
	
public static void MyUnSubscribeRequest(final ServiceNumber mServiceNumber)
{
	UnSubscribeRequest request=new UnSubscribeRequest(mServiceNumber.getServiceID(),Util.getLastLogonContact().getAccount());
	ImManage.SerializeResult sr=ImManage.Instance().SerializeRequest(MessageType.UnSubscribe, request, 0);
	
	ImManage.Instance().getServerSession().Send(sr,new ImSession.ISendCallback() {
		
		@Override
		public void SendFinished(ResponseType type, Object result)
		{		
			// The cache changes only after the server confirms. On any other response, the cache
			// and UI stay as they were and nothing is reported.
			if (type == ResponseType.Success)
			{		
				RemoveSubscribeServiceNumber(mServiceNumber);	
				UiEventManager.SubscribeChanged.Fire(EventArgs.Empty);
			}
		}
	});
}
/**
 * Builds a conversation locally without sending anything. The participants are the service's
 * contact id, then the current user's id, and Id is derived from that list. It relies on
 * ContactDao holding a contact whose account is the service ID.
 */
public static ImConversation getServiceConversation(String serviceID)
{
	ImConversation conversation=new ImConversation();
	
	Contact contact=ContactDao.GetContactByAccount(serviceID);
	List<Long> participants=new ArrayList<Long>();
	participants.add(Long.valueOf(contact.getId()));
	participants.add(Long.valueOf(ClientConfigDao.LastLogonContactId.get()));
	
	conversation.SetParticipants(participants);
	conversation.Id = ImManage.Instance().GenerateConversationId(participants);

	return conversation;
}
/**
 * Linear scan of the cache by numeric ID. An empty cache gives false.
 */
public static boolean IsSubscribeServiceNumber(int serviceNumberID) {

	for (ServiceNumber serviceNumber : GetSubscribeServiceNumbers()) {
		if (serviceNumber.getID()==serviceNumberID) {
			return true;
		}
	}
	return false;
}
/**
 * Skips a number whose getID() is already cached, so repeated success callbacks do not duplicate
 * it.
 */
public static void AddSubscribeServiceNumber(ServiceNumber serviceNumber) {

	List<ServiceNumber> list=GetSubscribeServiceNumbers();
	for (ServiceNumber s:list) {
		if (Objects.equals(s.getID(), serviceNumber.getID())) {
			return;
		}
	}
	list.add(serviceNumber);
}
/**
 * Removes only the first match by getID(), and does nothing if none is cached. The break right
 * after remove is needed, because continuing a for-each after list.remove throws
 * ConcurrentModificationException.
 */
public static void RemoveSubscribeServiceNumber(ServiceNumber serviceNumber) {
	
	List<ServiceNumber> list=GetSubscribeServiceNumbers();
	for (ServiceNumber s:list) {
		if (s.getID().equals(serviceNumber.getID())) {
			list.remove(s);
			break;
		}
	}
}

public static void MySubscribeRequest(final ServiceNumber mServiceNumber)
{
	SubscribeRequest request=new SubscribeRequest(mServiceNumber.getServiceID(),Util.getLastLogonContact().getAccount());
	ImManage.SerializeResult sr=ImManage.Instance().SerializeRequest(MessageType.Subscribe, request, 0);
	
	ImManage.Instance().getServerSession().Send(sr,new ImSession.ISendCallback() {
		
		@Override
		public void SendFinished(ResponseType type, Object result)
		{		
			// On failure no conversation is opened and the cache is unchanged.
			if (type != ResponseType.Success) return;
			
			// The participant list is built in the same order as in getServiceConversation, so
			// both paths produce the same conversation id.
			Contact contact=ContactDao.GetContactByAccount(mServiceNumber.getServiceID());
			List<Long> participants=new ArrayList<Long>();
			participants.add(Long.valueOf(contact.getId()));
			participants.add(Long.valueOf(ClientConfigDao.LastLogonContactId.get()));
			
			// The conversation view opens before the cache is updated and the event is fired.
			MessageView.Start(ImManage.Instance().GenerateConversationId(participants) , mServiceNumber.getServiceID(), participants,MessageListView.GetMessageNavigation(),CType.ServiceNumber);
			AddSubscribeServiceNumber(mServiceNumber);
			UiEventManager.SubscribeChanged.Fire(EventArgs.Empty);
		}
	});
}

public static List<ServiceNumber> GetSubscribeServiceNumbers() {

	// Recreates the list if it is null, so callers always get a usable list.
	if (mSubscribeServiceNumbers == null)
		mSubscribeServiceNumbers = new ArrayList<ServiceNumber>();
	return mSubscribeServiceNumbers;
}

public static void QuerySubscribe()
{
	QuerySubscribeRequest request=new QuerySubscribeRequest(Util.getLastLogonContact().getAccount());
	ImManage.SerializeResult sr=ImManage.Instance().SerializeRequest(MessageType.QuerySubscribe, request, 0);
	
	ImManage.Instance().getServerSession().Send(sr,new ImSession.ISendCallback() {
		@Override
		public void SendFinished(ResponseType type, Object result)
		{
			if (type != ResponseType.Success)
				return;

			QuerySubscribeResponse qsr = (QuerySubscribeResponse) result;
			List<String> serviceIDs = qsr.getServiceIds();
			// Cleared before refilling, so the server's list fully replaces the cache. IDs that
			// ServiceNumberDao does not know are skipped. For example, server IDs a, b and c, with
			// only a and c known locally, leave the cache as [a, c].
			mSubscribeServiceNumbers.clear();
			for (String serviceID : serviceIDs) {
				ServiceNumber serviceNumber = ServiceNumberDao
						.GetServiceNumberByServiceID(serviceID);
				if (serviceNumber == null)
					continue;
				mSubscribeServiceNumbers.add(serviceNumber);
			}

			// Fired even when the refreshed list is empty.
			UiEventManager.SubscribeChanged.Fire(EventArgs.Empty);
		}
	});
}
}
