/*
 * Stand-in for the enterprise's IM server (not to be had here): the chat side. It keeps every
 * message and conversation it is sent, relays each message to the other participants' sessions
 * (kept for those not signed in), takes a file's bytes after a SendStream request and serves them
 * back after a GetStream request, recalls a message within two minutes, and answers
 * QueryConversation from the conversations it has seen.
 */
package standin;

import im.CType;
import im.CancelMessageRequest;
import im.GetFileRequest;
import im.MediaType;
import im.MessageType;
import im.ParticipantInfo;
import im.QueryConversationRequest;
import im.QueryConversationResponse;
import im.ResponseType;
import im.SendFileRequest;
import im.SendFileResponse;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TBase;

public class ChatHandlers
{
	/** A message older than this can no longer be recalled. */
	static final long RECALL_LIMIT_MS = 2 * 60 * 1000;

	static class Stored
	{
		final SendFileRequest request;
		final long time = System.currentTimeMillis();
		volatile boolean canceled;

		Stored(SendFileRequest request)
		{
			this.request = request;
		}
	}

	static class Conversation
	{
		String title = "";
		CType type;
		List<Long> participants = new ArrayList<Long>();
	}

	private final ImServer m_Server;
	final Map<String, Stored> messages = new ConcurrentHashMap<String, Stored>();
	/** Uploaded files by the hex MD5 of their bytes. */
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	final Map<String, Conversation> conversations = new ConcurrentHashMap<String, Conversation>();

	ChatHandlers(ImServer server)
	{
		m_Server = server;
	}

	public static void Register(ImServer server)
	{
		ChatHandlers chat = new ChatHandlers(server);
		server.On(MessageType.SendFile, SendFileRequest.class, (from, body) -> {
			chat.Deliver((SendFileRequest) body);
			return ImServer.Reply.Ok(null);
		});
		server.On(MessageType.SendStream, SendFileRequest.class, chat::Upload);
		server.On(MessageType.GetStream, GetFileRequest.class, chat::Download);
		server.On(MessageType.CancelMessage, CancelMessageRequest.class, chat::Cancel);
		server.On(MessageType.QueryConversation, QueryConversationRequest.class, chat::Query);
	}

	/**
	 * Keeps the message and hands it on to every participant but the sender. A message of the
	 * group assistant (one message to many) reaches each as a single chat with the sender.
	 */
	void Deliver(SendFileRequest r)
	{
		messages.put(r.messageId, new Stored(r));
		Conversation c = conversations.computeIfAbsent(r.conversation, k -> new Conversation());
		c.type = r.Type;
		if (r.participants != null)
			c.participants = new ArrayList<Long>(r.participants);
		if (r.mediaType == MediaType.TitleChange)
			c.title = r.fileName;
		if (r.participants == null)
			return;
		for (Long p : r.participants)
		{
			if (p == r.sender)
				continue;
			SendFileRequest push = r;
			if (r.Type == CType.GroupAssistant)
			{
				push = r.deepCopy();
				push.participants = new ArrayList<Long>(Arrays.asList(r.sender, p));
				push.conversation = SingleId(r.sender, p);
				push.Type = CType.Single;
			}
			m_Server.PushTo(p.intValue(), MessageType.SendFile, push);
		}
	}

	/** The id the app gives a single chat: the MD5 of "a,b," with the ids in order, in hex. */
	static String SingleId(long a, long b)
	{
		return Hex(Md5(String.format("%d,%d,", Math.min(a, b), Math.max(a, b)).getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * SendStream: answers where the upload resumes (the whole length when the file is here
	 * already), reads the rest of the file's bytes as they follow, answers again, and delivers.
	 */
	ImServer.Reply Upload(ImServer.Connection from, TBase body) throws Exception
	{
		SendFileRequest r = (SendFileRequest) body;
		String md5 = Hex(Bytes(r.md5));
		byte[] have = files.get(md5);
		SendFileResponse response = new SendFileResponse();
		response.md5 = r.md5;
		response.finishAt = have != null && have.length == r.fileLength ? r.fileLength : 0;
		im.RequestMessageHeader header = from.Current();
		from.Answer(header, ImServer.Reply.Ok(response));
		if (response.finishAt < r.fileLength)
		{
			byte[] data = new byte[(int) r.fileLength];
			from.In().readFully(data);
			if (!md5.equals(Hex(Md5(data))))
				return new ImServer.Reply(ResponseType.InternalError, null, "文件校验失败");
			files.put(md5, data);
			from.Answer(header, ImServer.Reply.Ok(null));
		}
		Deliver(r);
		return null;
	}

	/** GetStream: the response header, then the file's bytes from where the client has got to. */
	ImServer.Reply Download(ImServer.Connection from, TBase body)
	{
		GetFileRequest r = (GetFileRequest) body;
		Stored m = r.messageId == null ? null : messages.get(r.messageId);
		if (m != null && m.canceled)
			return new ImServer.Reply(ResponseType.MessageCanceled, null, "该文件已被对方撤回");
		byte[] data = files.get(Hex(Bytes(r.md5)));
		if (data == null)
			return new ImServer.Reply(ResponseType.MessageNotExist, null, "文件不存在");
		from.Answer(from.Current(), ImServer.Reply.Ok(null));
		int start = (int) Math.min(Math.max(r.finishAt, 0), data.length);
		from.Write(Arrays.copyOfRange(data, start, data.length));
		return null;
	}

	/**
	 * CancelMessage: only the sender, only within two minutes; the others get a CancelMessage
	 * naming the recalled message in its file name, and a later download is refused.
	 */
	ImServer.Reply Cancel(ImServer.Connection from, TBase body)
	{
		CancelMessageRequest r = (CancelMessageRequest) body;
		Stored m = r.messageId == null ? null : messages.get(r.messageId);
		if (m == null || m.canceled || from.user == null || m.request.sender != from.user.contactId)
			return new ImServer.Reply(ResponseType.MessageNotExist, null, "消息不存在");
		if (System.currentTimeMillis() - m.time > RECALL_LIMIT_MS)
			return new ImServer.Reply(ResponseType.InternalError, null, "该消息已经发送超过2分钟");
		m.canceled = true;
		SendFileRequest notice = new SendFileRequest();
		notice.messageId = UUID.randomUUID().toString();
		notice.conversation = m.request.conversation;
		notice.sender = m.request.sender;
		notice.senderName = m.request.senderName;
		notice.participants = m.request.participants;
		notice.mediaType = MediaType.CancelMessage;
		notice.fileName = r.messageId;
		notice.fileExt = "";
		notice.md5 = ByteBuffer.wrap(new byte[0]);
		notice.SendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
		notice.Type = m.request.Type;
		Deliver(notice);
		return ImServer.Reply.Ok(null);
	}

	/** QueryConversation: the title, type and members (with names) of a conversation seen here. */
	ImServer.Reply Query(ImServer.Connection from, TBase body)
	{
		QueryConversationRequest r = (QueryConversationRequest) body;
		Conversation c = r.conversationId == null ? null : conversations.get(r.conversationId);
		if (c == null)
			return new ImServer.Reply(ResponseType.MessageNotExist, null, "没有这个会话");
		QueryConversationResponse response = new QueryConversationResponse();
		response.conversationId = r.conversationId;
		response.title = c.title;
		response.type = c.type;
		response.participants = new ArrayList<ParticipantInfo>();
		for (Long p : c.participants)
		{
			Seed.User u = m_Server.seed.FindUser(p);
			ParticipantInfo info = new ParticipantInfo();
			info.id = p;
			info.name = u == null ? "" : u.name;
			response.participants.add(info);
		}
		return ImServer.Reply.Ok(response);
	}

	static byte[] Bytes(ByteBuffer b)
	{
		if (b == null)
			return new byte[0];
		ByteBuffer d = b.duplicate();
		byte[] out = new byte[d.remaining()];
		d.get(out);
		return out;
	}

	static byte[] Md5(byte[] data)
	{
		try
		{
			return MessageDigest.getInstance("MD5").digest(data);
		}
		catch (java.security.NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	static String Hex(byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : data)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
