/*
 * Stand-in for the enterprise's IM server (not to be had here): the friends of the friend circle.
 * 添加好友 (AddFriend) makes the friend one of the asker's friends and hands the request on to the
 * friend, who may accept it (AgreeAddFriend: the asker becomes one of theirs); RemoveFriend drops
 * one; QueryFriend answers the user's friends' accounts. Kept in memory.
 */
package standin;

import im.FriendRequest;
import im.MediaType;
import im.MessageType;
import im.QueryFriendRequest;
import im.QueryFriendResponse;
import im.ResponseType;
import im.SendFileRequest;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FriendHandlers
{
	/** Each account's friends' accounts, in the order added. */
	final Map<String, Set<String>> friends = new ConcurrentHashMap<String, Set<String>>();

	public static void Register(ImServer server)
	{
		FriendHandlers f = new FriendHandlers();
		server.On(MessageType.AddFriend, FriendRequest.class, (from, body) -> {
			FriendRequest r = (FriendRequest) body;
			Seed.User friend = server.seed.FindUser(r.FriendAccount);
			if (friend == null || from.user == null || friend == from.user)
				return new ImServer.Reply(ResponseType.InternalError, null, "没有这个用户");
			f.Of(from.user.account).add(friend.account);
			server.PushTo(friend.contactId, MessageType.SendFile, Notice(r));
			return ImServer.Reply.Ok(null);
		});
		server.On(MessageType.AgreeAddFriend, FriendRequest.class, (from, body) -> {
			FriendRequest r = (FriendRequest) body;
			Seed.User asker = server.seed.FindUser(r.FriendAccount);
			if (asker == null || from.user == null)
				return new ImServer.Reply(ResponseType.InternalError, null, "没有这个用户");
			f.Of(from.user.account).add(asker.account);
			return ImServer.Reply.Ok(null);
		});
		server.On(MessageType.RemoveFriend, FriendRequest.class, (from, body) -> {
			if (from.user != null)
				f.Of(from.user.account).remove(((FriendRequest) body).FriendAccount);
			return ImServer.Reply.Ok(null);
		});
		server.On(MessageType.QueryFriend, QueryFriendRequest.class, (from, body) -> {
			QueryFriendResponse response = new QueryFriendResponse();
			Set<String> list = f.Of(((QueryFriendRequest) body).requestAccount);
			synchronized (list)
			{
				response.friends = new ArrayList<String>(list);
			}
			return ImServer.Reply.Ok(response);
		});
	}

	private synchronized Set<String> Of(String account)
	{
		return friends.computeIfAbsent(account, k -> java.util.Collections.synchronizedSet(new LinkedHashSet<String>()));
	}

	/** The request as the friend's app keeps it: a message of the friends' conversation, the asker's account as its file name. */
	private static SendFileRequest Notice(FriendRequest r)
	{
		SendFileRequest m = new SendFileRequest();
		m.conversation = r.Conversation;
		m.messageId = r.MessageId;
		m.sender = r.Sender;
		m.senderName = r.SenderName;
		m.participants = r.Participants;
		m.SendTime = r.SendTime;
		m.Type = r.Type;
		m.mediaType = MediaType.AddFriend;
		m.fileName = r.RequestAccount;
		m.fileExt = r.FriendAccount;
		return m;
	}
}
