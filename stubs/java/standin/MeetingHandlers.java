/*
 * Stand-in for the enterprise's IM server (not to be had here): meeting notices and the leaders'
 * schedules. A published notice is kept and handed to each receiver's session as the messages the
 * app stores for a notice (title, content, attachments, in a meeting-notice conversation); answers
 * and comments then travel as MeetingNoticeComment messages through SendFile. Schedules reach the
 * app as rows of its Schedule table in the update log (the app has no screen that adds one): the
 * dated rows, the leaders and who may see their schedules come from stubs/data/seed-meetings.json. For calls and conferences the login answer names the soft
 * phone's server; the app sends no IM request for them (they go through the soft phone, and the
 * phone records them itself).
 */
package standin;

import im.CType;
import im.MediaType;
import im.MeetingNoticeRequest;
import im.MessageType;
import im.NoticeAttachment;
import im.NoticeReceiver;
import im.ResponseType;
import im.SendFileRequest;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MeetingHandlers
{
	/** A published notice as the server keeps it. */
	public static class Notice
	{
		public int sender;
		public MeetingNoticeRequest request;
		public List<Long> participants;
	}

	/** The notices published since the server started, by conversation id. */
	public static final Map<String, Notice> NOTICES = new ConcurrentHashMap<String, Notice>();

	public static void Register(ImServer server)
	{
		// the login answer names the soft phone's server (the plain stand-in phone needs no more)
		server.loginConfig.put("IpxEnabled", "true");
		server.loginConfig.put("IsConnectToLan", "true");
		server.loginConfig.put("IpxLanServer", java.net.InetAddress.getLoopbackAddress().getHostAddress());

		server.On(MessageType.MeetingNotice, MeetingNoticeRequest.class, (from, body) -> {
			MeetingNoticeRequest r = (MeetingNoticeRequest) body;
			if (from.user == null)
				return new ImServer.Reply(ResponseType.InternalError, null, "未登录");
			if (r.ConverationId == null || r.Title == null || r.Receivers == null || r.Receivers.isEmpty())
				return new ImServer.Reply(ResponseType.InternalError, null, "会议通知不完整");
			Notice notice = new Notice();
			notice.sender = from.user.contactId;
			notice.request = r;
			notice.participants = new ArrayList<Long>();
			for (NoticeReceiver receiver : r.Receivers)
				if (!notice.participants.contains(receiver.contactId))
					notice.participants.add(receiver.contactId);
			if (!notice.participants.contains((long) notice.sender))
				notice.participants.add((long) notice.sender);
			NOTICES.put(r.ConverationId, notice);
			for (int other : from.OthersOf(notice.participants))
				for (SendFileRequest m : Messages(from.user, notice))
					server.PushTo(other, MessageType.SendFile, m);
			return ImServer.Reply.Ok(null);
		});
	}

	/** The messages a receiver stores for the notice: its title, its content, each attachment. */
	static List<SendFileRequest> Messages(Seed.User sender, Notice notice)
	{
		List<SendFileRequest> list = new ArrayList<SendFileRequest>();
		list.add(Message(sender, notice, MediaType.MeetingNoticeTitle, notice.request.Title, null));
		list.add(Message(sender, notice, MediaType.MeetingNoticeContent, notice.request.Content, null));
		if (notice.request.Attachments != null)
			for (NoticeAttachment a : notice.request.Attachments)
				list.add(Message(sender, notice, MediaType.MeetingNoticeAttachment, a.FileName, a));
		return list;
	}

	private static SendFileRequest Message(Seed.User sender, Notice notice, MediaType type, String text, NoticeAttachment a)
	{
		SendFileRequest m = new SendFileRequest();
		m.conversation = notice.request.ConverationId;
		m.messageId = UUID.randomUUID().toString();
		m.sender = sender.contactId;
		m.senderName = sender.name;
		m.participants = notice.participants;
		m.SendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
		m.Type = CType.MeetingNotice;
		m.mediaType = type;
		m.fileName = text == null ? "" : text;
		m.fileExt = a == null ? "" : a.Ext;
		m.fileLength = a == null ? 0 : a.FileSize;
		m.md5 = a == null ? ByteBuffer.wrap(new byte[0]) : a.Md5;
		return m;
	}
}
