/*
 * Runs one connection to the IM server as a state machine: a Connect event leads from Init to
 * ConnectingLan, then to Connected and Ready, with Sending in between requests, and Offline,
 * LoginFailed and DeallocConnect for failures and teardown. Entering Connected sends the login, or
 * goes straight to Ready in not-login mode. The login answer stores the user, applies the server
 * tokens and fires LoginSuccess. Incoming frames are read as a header plus a Thrift body chosen by
 * message type; answers are dispatched and then finish their send callback on the UI thread, while
 * pushes are handled and acknowledged. Each state arms the machine's timer, and OnTimer turns its
 * expiry into Timeout to drive retries, keep-alives and deadlines.
 */
package cn.rennevex.im;

import cn.rennevex.Login;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.dao.DeviceDao;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.dao.MeetingNoticeDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.MessageEventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.fsm.State;
import cn.rennevex.fsm.StateMachine;
import cn.rennevex.fsm.StateMachineDelegate;
import cn.rennevex.fsm.Transition;
import cn.rennevex.fsm.TransitionDelegate;
import cn.rennevex.manager.FriendCircleManage;
import cn.rennevex.manager.PersonalSettingManage;
import cn.rennevex.manager.WebAppJsInterface;
import cn.rennevex.update.DownloadLogTask;
import cn.rennevex.update.UpdateManager;
import cn.rennevex.util.UdtHelper;
import cn.rennevex.util.UrlUtility;
import cn.rennevex.util.Util;

import im.CType;
import im.ChangePasswordRequest;
import im.ChangePersonalInfoRequest;
import im.DeviceStatusChangeRequest;
import im.GetFileType;
import im.GetPersonalDataResponse;
import im.GetUpdateLogResponse;
import im.ImStatus;
import im.KeyValue;
import im.LoginImRequest;
import im.LoginImResponse;
import im.MediaType;
import im.MessageType;
import im.NewCommentRequest;
import im.QueryAppPageResponse;
import im.QueryFriendResponse;
import im.QueryClientApplicationVersionRequest;
import im.QueryClientApplicationVersionResponse;
import im.RequestMessageHeader;
import im.ResponseMessageHeader;
import im.ResponseType;
import im.SendFileRequest;
import im.SendFileResponse;
import im.StartConversationRequest;
import im.UpdateLogVersionResponse;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;

/**
 * IM服务器会话: 连接、登录、心跳、请求的响应分发和服务器推送的处理。
 * The net disk's DiskServerSession follows the same pattern.
 */
public class ImServerSession extends ImSession implements StateMachineDelegate<ServerState, SessionEvent>
{
	/** 用户手动注销: the session that goes offline then does not reconnect by itself. */
	public static boolean IS_MANUAL_LOGOUT = false;

	// Response bodies whose class is not named after the request type (XResponse for X).
	private static final Map<MessageType, Class<? extends TBase>> RESPONSE_BODIES = new HashMap<MessageType, Class<? extends TBase>>();
	// Pushed request bodies whose class is not named after the type (XRequest for X).
	private static final Map<MessageType, Class<? extends TBase>> REQUEST_BODIES = new HashMap<MessageType, Class<? extends TBase>>();
	/**
	 * Only types whose body class breaks the naming rule are listed here, and NewBody looks in
	 * this map first. A GetUpdateLogContinue answer is therefore read as a GetUpdateLogResponse
	 * instead of a class named after its own type.
	 */
	static
	{
		RESPONSE_BODIES.put(MessageType.QueryPageConfig, QueryAppPageResponse.class);
		RESPONSE_BODIES.put(MessageType.ApplicationVersion, QueryClientApplicationVersionResponse.class);
		RESPONSE_BODIES.put(MessageType.GetUpdateLogContinue, GetUpdateLogResponse.class);
		RESPONSE_BODIES.put(MessageType.SendFile, SendFileResponse.class);
	}

	/**
	 * Copied from ImManage when the session is built and changed only through setNotLogin. When
	 * true, entering Connected sends GoTo instead of a login, so the session reaches Ready
	 * connected but not logged on.
	 */
	private boolean m_NotLogin;
	private boolean m_IsNetWork;
	private String m_Ip;
	private String m_Port;
	/**
	 * Refilled by getIPAddress on each connect attempt and sent as the login's lanIpList; it holds
	 * at most one address.
	 */
	private final ArrayList<String> m_LanList = new ArrayList<String>();
	/**
	 * Replaced as a whole by each successful login answer.
	 */
	private ArrayList<KeyValue> m_LoginTokens = new ArrayList<KeyValue>();
	/**
	 * Set by CheckApplicationUpdate and read then cleared by OnApplicationVersion, so it applies
	 * to one answer only.
	 */
	private boolean m_CheckUpdateByHand;

	/**
	 * Only the three-argument constructor calls BuildStateMachine, which is why PutMessage and
	 * setDeallocState check for a null current state.
	 */
	StateMachine<ServerState, SessionEvent> m_Machine = new StateMachine<ServerState, SessionEvent>();

	/** The session ImManage hands out while there is none: it is never connected. */
	public ImServerSession()
	{
	}

	/**
	 * Delegates with isNetWork false: the connect counts as asked for by the user.
	 */
	public ImServerSession(String ip, String port)
	{
		this(ip, port, false);
	}

	/**
	 * @param isNetWork the connect was asked for by a network change rather than by the user
	 */
	public ImServerSession(String ip, String port, boolean isNetWork)
	{
		m_Ip = ip;
		m_Port = port;
		m_IsNetWork = isNetWork;
		m_NotLogin = ImManage.Instance().isNotLogin();
		// Sets the state to Init and starts nothing; the session connects only when a Connect
		// event is put to the machine.
		BuildStateMachine();
	}

	public StateMachine<ServerState, SessionEvent> getMachine()
	{
		return m_Machine;
	}

	public ArrayList<KeyValue> getLoginTokens()
	{
		return m_LoginTokens;
	}

	public void setNotLogin(boolean isNotLogin)
	{
		m_NotLogin = isNotLogin;
	}

	public void setDeallocState()
	{
		// Jumps directly to DeallocConnect, which has no outgoing transitions, so the session
		// stays there for good. Its Offline delegate closes the connection and fails the pending
		// sends.
		if (m_Machine.getCurrentState() != null)
			m_Machine.SetState(ServerState.DeallocConnect, SessionEvent.Dealloc);
	}

	@Override
	public void PutMessage(SessionEvent event)
	{
		// the stand-by session (no connection) has no states to take events
		if (m_Machine.getCurrentState() != null)
			m_Machine.PutMessage(event);
	}

	// ------------------------------------------------------------ 登录

	void Login()
	{
		// Built from the stored account, password and device id; lanIpList is the address
		// getIPAddress found when ConnectingLan was entered.
		LoginImRequest request = new LoginImRequest();
		request.uid = ClientConfigDao.GetUniqueId();
		request.status = ImStatus.Available;
		request.user = ClientConfigDao.GetAccount();
		request.password = ClientConfigDao.UserPassword.get();
		request.lanIpList = m_LanList;
		request.port = "0";
		request.deviceType = "1";
		request.isMain = true;
		request.version = 5;
		ArrayList<KeyValue> tokens = new ArrayList<KeyValue>();
		String appType = Util.getAppType();
		// The AppType token is added only when the app type is not empty; otherwise the login goes
		// out with an empty token list.
		if (appType.length() > 0)
		{
			KeyValue tokenItem = new KeyValue();
			tokenItem.key = "ECM:AppType";
			tokenItem.value = appType;
			tokens.add(tokenItem);
		}
		request.tokens = tokens;
		// The text is stored before the event fires because updateLoginStatus carries no data.
		ClientConfigDao.SetLoginStatus("正在登录...");
		UiEventManager.updateLoginStatus.Fire(EventArgs.Empty);
		// The answer comes back through HandleResponse as a LoginIm response and reaches
		// OnLoginResponse. If it does not come within 30 s, the timer started on entering
		// Connected gives Timeout, which leads to Offline.
		Send(ImManage.Instance().SerializeRequest(MessageType.LoginIm, request, 0));
	}

	private void OnLoginResponse(ResponseMessageHeader header, LoginImResponse response)
	{
		// A success without a body counts as a failure and takes the else branch.
		if (header.Result == ResponseType.Success && response != null)
		{
			ImManage manage = ImManage.Instance();
			manage.setUserContactId((int) response.contactId);
			// Also stored as LastLogonContactId. OnMessageReceived compares senders with it to set
			// IsSend, and ConversationDao.DisplayName uses it to leave the user out of names.
			ClientConfigDao.LastLogonContactId.set((int) response.contactId);
			manage.setUserAccount(ClientConfigDao.GetAccount());
			manage.setUserName(response.name);
			manage.setServerVersion(response.serverVersion);
			// A missing token list becomes an empty one, so neither the loop below nor
			// getLoginTokens sees null.
			m_LoginTokens = response.tokens == null ? new ArrayList<KeyValue>() : new ArrayList<KeyValue>(response.tokens);
			manage.setTokens(m_LoginTokens);
			for (KeyValue token : m_LoginTokens)
				ApplyServerConfig(token.key, token.value);
			ClientConfigDao.SetHaveLogin(true);
			ClientConfigDao.SetLoginToServer(true);
			// In Connected, LoginSuccess leads to Ready. Only on that transition does Ready mark
			// the user as logged on and start UpdateManager.
			PutMessage(SessionEvent.LoginSuccess);
		}
		else
		{
			// An empty server message falls back to the wrong-account-or-password text.
			String status = header.ErrorMessage == null || header.ErrorMessage.length() == 0 ? "账号或密码错误" : header.ErrorMessage;
			ClientConfigDao.SetLoginStatus(status);
			UiEventManager.updateLoginStatus.Fire(EventArgs.Empty);
			// Connected goes to LoginFailed, which disconnects. Only a new Connect or a Logout
			// leaves that state.
			PutMessage(SessionEvent.LoginFailed);
		}
	}

	/**
	 * The servers the login answer names among its tokens: the net disk server and the soft
	 * phone's (IPX) server, each on the LAN and from outside.
	 */
	private static void ApplyServerConfig(String key, String value)
	{
		// A token without a key or a value changes nothing.
		if (key == null || value == null)
			return;
		try
		{
			switch (key)
			{
			case "NetDiskIpxLanServer": ClientConfigDao.setNetDiskIpxLanServer(value); break;
			// Each token is applied in its own call, so a value that is not a number throws here,
			// is caught below and leaves only this key's stored setting unchanged.
			case "NetDiskIpxLanPort": ClientConfigDao.setNetDiskIpxLanPort(Integer.parseInt(value)); break;
			case "NetDiskIpxWanServer": ClientConfigDao.setNetDiskIpxWanServer(value); break;
			case "NetDiskIpxWanPort": ClientConfigDao.setNetDiskIpxWanPort(Integer.parseInt(value)); break;
			// Boolean.parseBoolean gives true only for "true" in any case; any other text, such as
			// "1", gives false.
			case "IpxEnabled": ClientConfigDao.setIpxEnabled(Boolean.parseBoolean(value)); break;
			case "IpxLanServer": ClientConfigDao.setIpxLanServer(value); break;
			case "IpxLanPort": ClientConfigDao.setIpxLanPort(Integer.parseInt(value)); break;
			case "IpxWanServer": ClientConfigDao.setIpxWanServer(value); break;
			case "IpxWanPort": ClientConfigDao.setIpxWanPort(Integer.parseInt(value)); break;
			case "IsConnectToLan": ClientConfigDao.setIsConnectToLan(Boolean.parseBoolean(value)); break;
			default: break;
			}
		}
		catch (NumberFormatException e)
		{
		}
	}

	// ------------------------------------------------------------ 接收

	@Override
	protected void HandleResponse(TBinaryProtocol iprot)
	{
		ResponseMessageHeader header = new ResponseMessageHeader();
		try
		{
			// A header that cannot be read drops the whole frame, so no callback is finished for
			// it.
			header.read(iprot);
		}
		catch (TException e)
		{
			e.printStackTrace();
			return;
		}
		// A header without a request type cannot be matched to a request and is dropped the same
		// way.
		if (header.RequestType == null)
			return;
		// A failed request may come without a body: then the callback gets null.
		TBase body = NewBody(RESPONSE_BODIES, header.RequestType, "Response");
		if (body != null)
		{
			try
			{
				// A body that fails to read becomes null, so the waiting callback still gets the
				// header's result.
				body.read(iprot);
			}
			catch (TException e)
			{
				body = null;
			}
		}
		OnResponse(header, body);
	}

	void OnResponse(ResponseMessageHeader header, Object body)
	{
		// Only types that need work beyond their callback have a case here. Every answer that gets
		// this far, listed or not, still reaches FinishSend below.
		switch (header.RequestType)
		{
		case LoginIm:
			OnLoginResponse(header, (LoginImResponse) body);
			break;
		case QueryPageConfig:
			// The page config is used only while the Login screen exists; otherwise only the
			// callback sees it.
			if (body != null && Login.getInstance() != null)
				Login.getInstance().OnQueryPageConfigResponse((QueryAppPageResponse) body);
			break;
		case ApplicationVersion:
			OnApplicationVersion((QueryClientApplicationVersionResponse) body);
			break;
		case UpdateLogVersion:
			// The body is passed as it is and may be null when the request failed or its body
			// could not be read.
			UpdateManager.Instance().GetVersionResponse((UpdateLogVersionResponse) body);
			break;
		case GetUpdateLog:
		case GetUpdateLogContinue:
			UpdateManager.Instance().GetLogResponse((GetUpdateLogResponse) body);
			break;
		case GetPersonalData:
			if (body != null)
				PersonalSettingManage.instance().syncData(((GetPersonalDataResponse) body).contents, ((GetPersonalDataResponse) body).maxId);
			break;
		case AddDir:
			// Handed on with its header, so the net disk session can read the result itself.
			NetDiskImSession.Instance().HandleNetDiskResponse(body, header);
			break;
		case QueryFriend:
			// 好友列表 (FriendCircleManage.QueryFriendCircles): kept and shown on the UI thread
			if (body != null)
				Util.runOnUiThread(() -> FriendCircleManage.setFriendCircles(((QueryFriendResponse) body).friends));
			break;
		default:
			break;
		}
		// Callbacks are keyed by the message id of the request; each is called once, on the UI
		// thread (they go on to touch the screens).
		Util.runOnUiThread(() -> FinishSend(header.RequestId, header.Result, body));
	}

	@Override
	protected void HandleRequest(TBinaryProtocol iprot)
	{
		RequestMessageHeader header = new RequestMessageHeader();
		try
		{
			// A push whose header cannot be read is dropped without an answer.
			header.read(iprot);
		}
		catch (TException e)
		{
			e.printStackTrace();
			return;
		}
		// A push without a type is dropped unanswered as well.
		if (header.Type == null)
			return;
		// Found by the naming rule, for example im.NewCommentRequest for NewComment. Without such
		// a class the body stays null, and the cases below test for null.
		TBase body = NewBody(REQUEST_BODIES, header.Type, "Request");
		try
		{
			// A body that fails to read returns before the acknowledgement, so the server gets no
			// answer for that push.
			if (body != null)
				body.read(iprot);
		}
		catch (TException e)
		{
			e.printStackTrace();
			return;
		}
		switch (header.Type)
		{
		case SendFile:
			// A SendFile push is a message from another participant, or the user's own message
			// coming back; OnMessageReceived stores and shows it.
			OnMessageReceived((SendFileRequest) body);
			break;
		case NewComment:
			// 朋友圈的评论和点赞: stored and shown on the UI thread (the circle's screen is told).
			final NewCommentRequest comments = (NewCommentRequest) body;
			if (comments != null)
				Util.runOnUiThread(() -> FriendCircleManage.setComments(comments.comments));
			break;
		case DeviceStatusChange:
			// 我的设备: a device of the account signed in, went off or was removed
			final DeviceStatusChangeRequest change = (DeviceStatusChangeRequest) body;
			if (change != null && change.devices != null)
				Util.runOnUiThread(() -> {
					DeviceDao.instance().devices(); // update() merges into the list, made here if none was fetched yet
					DeviceDao.instance().update(change.devices);
				});
			break;
		default:
			break;
		}
		// 应答服务器的推送: the bytes alone, no Send event, since nothing answers an answer
		ImManage.SerializeResult answer = ImManage.Instance().SerializeResponse(header.Type, header.Id, ResponseType.Success);
		// Every push that gets this far is answered with Success, including types that have no
		// case above or no body class.
		Send(answer.getData(), 0, answer.getDataLength());
	}

	@SuppressWarnings("unchecked")
	private static TBase NewBody(Map<MessageType, Class<? extends TBase>> known, MessageType type, String suffix)
	{
		// The map is tried first, then the naming rule. Null is returned when the class is missing
		// or cannot be created through a public no-argument constructor.
		Class<? extends TBase> c = known.get(type);
		try
		{
			if (c == null)
				c = (Class<? extends TBase>) Class.forName("im." + type.name() + suffix);
			return c.newInstance();
		}
		catch (ClassNotFoundException | InstantiationException | IllegalAccessException e)
		{
			return null;
		}
	}

	// ------------------------------------------------------------ 消息

	/**
	 * 收到别人的消息: stored, its conversation brought up to date, and shown.
	 */
	private void OnMessageReceived(SendFileRequest request)
	{
		if (request == null)
			return;
		ImMessage message = new ImMessage();
		message.Mid = request.messageId;
		message.ConversationId = request.conversation;
		message.Sender = (int) request.sender;
		message.SenderName = request.senderName;
		message.SendTime = request.SendTime == null ? Util.DateNow() : Util.StringToDate(request.SendTime);
		// True when the server hands back a message the logged-on user sent, for example from
		// another device. Such a message raises no notification and does not count as unread.
		message.IsSend = request.sender == ClientConfigDao.LastLogonContactId.get();
		message.MediaType_2 = request.mediaType;
		// A missing checksum becomes an empty array, so later code never sees null.
		message.Md5 = request.md5 == null ? new byte[0] : ToBytes(request.md5);
		message.FileExt = request.fileExt == null ? "" : request.fileExt;
		message.FileLength = request.fileLength;
		message.FinishedLength = 0;
		message.Participants = request.participants;
		// A push without a conversation type is treated as a single chat.
		CType type = request.Type == null ? CType.Single : request.Type;
		// a group's name is its own (its TitleChange sets it), not the name of whoever wrote last
		boolean group = type == CType.Multiple || type == CType.Group || type == CType.Department;
		ImConversation conversation = ImManage.Instance().GetConversationById(request.conversation, request.participants,
				group ? "" : request.senderName, type);
		// The conversation row is written before the message, so the Chat tab can list the
		// conversation as soon as the message is in.
		Store(conversation);
		if (request.mediaType == MediaType.TitleChange)
			Rename(conversation, request.fileName);
		// Text and alarm messages carry their words in fileName; every other type keeps a file
		// name there, or the display text for a title or member change.
		if (request.mediaType == MediaType.Text || request.mediaType == MediaType.Alarm)
		{
			message.Text = request.fileName;
			message.FileName = "";
		}
		else
		{
			message.FileName = request.mediaType == MediaType.TitleChange || request.mediaType == MediaType.PersonChange
					|| request.mediaType == MediaType.RemovePerson ? message.GetShowContent(request, type) : request.fileName;
			message.Text = "";
		}
		// With a file, only the header has arrived and the content is fetched later through
		// GetFile; without one, the message is complete.
		message.State = message.FileLength > 0 ? MessageState.HeaderReceived : MessageState.Received;
		ImMessageDao.AddMessage(message);
		if (type == CType.MeetingNotice)
			MeetingNoticeDao.RefreshUnReadCount();
		// This raises only the in-memory count of the conversation object. CountsUnread leaves out
		// the user's own messages, recalls, system notices and the parts of a meeting notice.
		if (ConversationDao.CountsUnread(message))
			conversation.UnReadCount++;
		if (!message.IsSend)
		{
			if (ImService.getInstance() != null)
				ImService.getInstance().NotifyMessageReceived(message, type);
		}
		// a new message: its open conversation shows it (a fetch of its file fires the transfer's states)
		UiEventManager.MessageProgress.Fire(new MessageEventArgs(conversation, message, TransferStatus.Init));
	}

	/**
	 * A single chat begun from a contact (ImManage.GetConversationByContactId) is only cached: with
	 * its first message it is stored, so that the Chat tab lists it and counts its messages.
	 */
	private static void Store(ImConversation conversation)
	{
		// A null from the database means the conversation exists only in the cache, so it is
		// written now.
		if (ConversationDao.QueryWithId(conversation.Id) == null)
			conversation.AddToDb();
	}

	/**
	 * A group renamed (its TitleChange, sent or received; the server hands it to the others only):
	 * the conversation takes the name before the change's event reaches the views that show it.
	 */
	private static void Rename(ImConversation conversation, String name)
	{
		// The new name is written with the rest of the row through AddToDb.
		conversation.UsersName = name;
		conversation.AddToDb();
	}

	private static byte[] ToBytes(ByteBuffer buffer)
	{
		// Copies from the buffer's position to its limit through a duplicate, so the request's own
		// buffer keeps its position and can be read again.
		ByteBuffer b = buffer.duplicate();
		byte[] bytes = new byte[b.remaining()];
		b.get(bytes);
		return bytes;
	}

	/**
	 * 发送消息: the message is stored, then a file goes up through its own transfer, and any other
	 * message goes to the server, which hands it on to the participants.
	 */
	public void SendMessage(final ImConversation conversation, final ImMessage message, List<Long> participants)
	{
		// Set before anything else, so a resend carries the participants as well.
		message.Participants = participants;
		// A message that is already stored is a resend: there is no new row and no Init event, and
		// it goes straight on to be sent.
		if (ImMessageDao.GetMessageById(message.Mid) == null)
		{
			Store(conversation);
			if (message.MediaType_2 == MediaType.TitleChange)
				Rename(conversation, message.FileName);
			ImMessageDao.AddMessage(message);
			// a new message shows in its open conversation at once; one sent again is shown already
			UiEventManager.MessageProgress.Fire(new MessageEventArgs(conversation, message, TransferStatus.Init));
		}
		// Files go through TransferManage, which reports progress itself; no SendFile request is
		// built here for them.
		if (message.FileLength > 0)
		{
			TransferManage.Instance().StartSend(conversation, message);
			return;
		}
		SendFileRequest request = new SendFileRequest();
		request.messageId = message.Mid;
		// Zero because only file-less messages get past the file check.
		request.fileLength = 0;
		request.mediaType = message.MediaType_2;
		request.conversation = message.ConversationId;
		request.sender = ClientConfigDao.LastLogonContactId.get();
		request.senderName = ImManage.Instance().getUserName();
		request.participants = participants;
		request.md5 = ByteBuffer.wrap(message.Md5 == null ? new byte[0] : message.Md5);
		request.SendTime = Util.DateTimeToString(message.SendTime);
		// A text message's words travel in fileName, the same field OnMessageReceived reads them
		// from.
		request.fileName = message.MediaType_2 == MediaType.Text ? message.Text : message.FileName;
		request.fileExt = message.FileExt;
		request.Type = conversation.ConversationType;
		request.deviceId = ClientConfigDao.GetUniqueId();
		Send(ImManage.Instance().SerializeRequest(MessageType.SendFile, request, 0), new ISendCallback()
		{
			@Override
			public void SendFinished(ResponseType result, Object response)
			{
				// The state is stored before the event fires: Finished on success, and
				// Disconnected for any other result.
				message.State = result == ResponseType.Success ? MessageState.Sended : MessageState.SendFailed;
				ImMessageDao.SetMessageState(message.Mid, message.State);
				UiEventManager.MessageProgress.Fire(new MessageEventArgs(conversation, message,
						result == ResponseType.Success ? TransferStatus.Finished : TransferStatus.Disconnected));
			}
		});
	}

	/**
	 * 接收文件
	 */
	public void GetFile(ImMessage message, List<Long> participants, GetFileType type)
	{
		// When the conversation is not cached, a temporary one is built from the participants for
		// the download; it is not stored.
		ImConversation conversation = ImManage.Instance().GetConversationById(message.ConversationId);
		if (conversation == null)
		{
			conversation = new ImConversation(participants);
			conversation.Id = message.ConversationId;
		}
		TransferManage.Instance().StartDownload(conversation, message, type);
	}

	public void StopSendMessage(ImMessage message)
	{
		// Stopping a send and stopping a receive both go to the same TransferManage.Cancel.
		TransferManage.Instance().Cancel(message);
	}

	public void StopReceivedMessage(ImMessage message)
	{
		TransferManage.Instance().Cancel(message);
	}

	/**
	 * 发起服务会话 for a web app: from the page's description of both ends.
	 */
	public void startConversation(WebAppJsInterface.StartConversation info, ISendCallback callback)
	{
		StartConversationRequest request = new StartConversationRequest();
		request.setUser(ClientConfigDao.GetAccount());
		request.setChatType(info.getChatType());
		request.setToUser(info.getToUser());
		request.setFromOrg(info.getFromOrg());
		request.setFromRole(info.getFromRole());
		request.setToOrg(info.getToOrg());
		request.setToRole(info.getToRole());
		// The caller's callback gets the server's result and body through FinishSend on the UI
		// thread.
		Send(ImManage.Instance().SerializeRequest(MessageType.StartConversation, request, 0), callback);
	}

	/**
	 * 修改头像: the picture goes to the server with the personal info; the new version comes back
	 * with the next data logs.
	 */
	public void SetAvatar(String filePath)
	{
		// When the file cannot be read, nothing is sent and no callback runs.
		byte[] data = Util.GetFileBytes(filePath);
		if (data == null)
			return;
		ChangePersonalInfoRequest request = new ChangePersonalInfoRequest();
		request.contactId = ClientConfigDao.LastLogonContactId.get();
		request.avatar = ByteBuffer.wrap(data);
		Send(ImManage.Instance().SerializeRequest(MessageType.ChangePersonalInfo, request, 0), new ISendCallback()
		{
			@Override
			public void SendFinished(ResponseType result, Object response)
			{
				// On success the data logs are fetched at once, so the new avatar version arrives
				// without waiting for the next scheduled run.
				if (result == ResponseType.Success)
					DownloadLogTask.Instance().ExecuteNow();
			}
		});
	}

	/**
	 * 修改密码: the answer reaches the screens through UiEventManager.ChangePassword.
	 */
	public void ChangePassword(String oldPassword, String newPassword)
	{
		ChangePasswordRequest request = new ChangePasswordRequest();
		request.uid = ClientConfigDao.GetUniqueId();
		request.oldPassword = oldPassword;
		request.newPassword = newPassword;
		Send(ImManage.Instance().SerializeRequest(MessageType.ChangePassword, request, 0), new ISendCallback()
		{
			@Override
			public void SendFinished(final ResponseType result, Object response)
			{
				// the safety screen's listener touches its views: on the UI thread
				Util.runOnUiThread(new Runnable()
				{
					public void run()
					{
						// Listeners run on the UI thread here because the callback itself may run
						// elsewhere.
						UiEventManager.ChangePassword.Fire(result);
					}
				});
			}
		});
	}

	/**
	 * 检查客户端新版本
	 * 
	 * @param isByHand the user asked: "no newer version" is then said too
	 */
	public void CheckApplicationUpdate(boolean isByHand)
	{
		// Kept until the answer arrives; a second check before then overwrites it.
		m_CheckUpdateByHand = isByHand;
		QueryClientApplicationVersionRequest request = new QueryClientApplicationVersionRequest();
		request.uid = ClientConfigDao.GetUniqueId();
		request.deviceType = "1";
		try
		{
			// Sent as the app's version name; if the package information cannot be read, an empty
			// version is sent.
			request.version = Util.getContext().getPackageManager().getPackageInfo(Util.getContext().getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			request.version = "";
		}
		// No callback is given: the answer is handled in OnResponse under ApplicationVersion.
		Send(ImManage.Instance().SerializeRequest(MessageType.ApplicationVersion, request, 0));
	}

	/**
	 * A response with a download address tells of a newer version; it is kept for Main and shown.
	 */
	private void OnApplicationVersion(QueryClientApplicationVersionResponse response)
	{
		boolean byHand = m_CheckUpdateByHand;
		m_CheckUpdateByHand = false;
		// An answer without a download address means there is no newer version, and the user is
		// told so only when the check was asked for by hand.
		if (response == null || response.downloadUrl == null || response.downloadUrl.length() == 0)
		{
			if (byHand)
				Util.Alert("当前已经是最新版本", "提示");
			return;
		}
		// Stored before being shown, so Main can still offer the version if it opens after this
		// answer.
		UiEventManager.ClientVersionAvailable.SetVersion(response);
		if (Login.getInstance() != null)
			Login.getInstance().CheckClientVersion(response);
		else
		{
			// UpdateManager asks, downloads the package (named as the address ends) and installs it
			String url = UrlUtility.HandleVariables(response.downloadUrl);
			// The package name is the part of the address after its last '/': an address ending in
			// /dl/client.apk gives client.apk. An address without '/' is kept whole, because
			// lastIndexOf returns -1.
			UpdateManager.Instance().ShowNewVersion(url.substring(url.lastIndexOf('/') + 1), url, response.isForce, response.detail);
		}
	}

	// ------------------------------------------------------------ 状态机

	State<ServerState, SessionEvent> ServerState(ServerState state, TransitionDelegate<ServerState, SessionEvent> delegate)
	{
		return new State<ServerState, SessionEvent>(state, delegate);
	}

	Transition<ServerState, SessionEvent> ServerTransition(SessionEvent event, ServerState state)
	{
		return new Transition<ServerState, SessionEvent>(event, state);
	}

	@Override
	protected void BuildStateMachine()
	{
		// The session starts in Init, which accepts only Connect.
		m_Machine.setCurrentState(ServerState.Init);
		m_Machine.setDelegate(this);

		State<ServerState, SessionEvent> st = ServerState(ServerState.Init, null);
		st.AddTransition(ServerTransition(SessionEvent.Connect, ServerState.ConnectingLan));
		m_Machine.AddState(st);

		// DeallocConnect has no transitions, so once it is entered nothing leaves it.
		st = ServerState(ServerState.DeallocConnect, new Offline());
		m_Machine.AddState(st);

		// Every outcome of a connect attempt except Connected leads to Offline.
		st = ServerState(ServerState.ConnectingLan, new ConnectingNetwork());
		st.AddTransition(ServerTransition(SessionEvent.Connected, ServerState.Connected));
		st.AddTransition(ServerTransition(SessionEvent.Timeout, ServerState.Offline));
		st.AddTransition(ServerTransition(SessionEvent.Disconnected, ServerState.Offline));
		st.AddTransition(ServerTransition(SessionEvent.GoTo, ServerState.Offline));
		st.AddTransition(ServerTransition(SessionEvent.Logout, ServerState.Offline));
		m_Machine.AddState(st);

		st = ServerState(ServerState.Connected, new Connected());
		st.AddTransition(ServerTransition(SessionEvent.Disconnected, ServerState.Offline));
		st.AddTransition(ServerTransition(SessionEvent.LoginSuccess, ServerState.Ready));
		st.AddTransition(ServerTransition(SessionEvent.LoginFailed, ServerState.LoginFailed));
		st.AddTransition(ServerTransition(SessionEvent.Timeout, ServerState.Offline));
		st.AddTransition(ServerTransition(SessionEvent.Logout, ServerState.Offline));
		// GoTo: connected without login (before sign-in, for the login page's config)
		st.AddTransition(ServerTransition(SessionEvent.GoTo, ServerState.Ready));
		m_Machine.AddState(st);

		st = ServerState(ServerState.Ready, new Ready());
		st.AddTransition(ServerTransition(SessionEvent.Send, ServerState.Sending));
		st.AddTransition(ServerTransition(SessionEvent.Disconnected, ServerState.Offline));
		st.AddTransition(ServerTransition(SessionEvent.Logout, ServerState.Offline));
		// Timeout re-enters Ready. Its 10 s timer therefore runs the keep-alive checks again and
		// again while the line is idle.
		st.AddTransition(ServerTransition(SessionEvent.Timeout, ServerState.Ready));
		m_Machine.AddState(st);

		st = ServerState(ServerState.Sending, new Sending());
		// The answer returns the session to Ready; no answer before Sending's deadline counts as a
		// lost connection.
		st.AddTransition(ServerTransition(SessionEvent.SendResponse, ServerState.Ready));
		st.AddTransition(ServerTransition(SessionEvent.Timeout, ServerState.Offline));
		st.AddTransition(ServerTransition(SessionEvent.Disconnected, ServerState.Offline));
		st.AddTransition(ServerTransition(SessionEvent.Logout, ServerState.Offline));
		m_Machine.AddState(st);

		st = ServerState(ServerState.Offline, new Offline());
		st.AddTransition(ServerTransition(SessionEvent.Connect, ServerState.ConnectingLan));
		// Offline's own timer re-enters Offline. OnEnterState sees Offline as the previous state
		// and decides whether to reconnect.
		st.AddTransition(ServerTransition(SessionEvent.Timeout, ServerState.Offline));
		st.AddTransition(ServerTransition(SessionEvent.GoTo, ServerState.ConnectingLan));
		m_Machine.AddState(st);

		// A failed login is not retried by a timer; only a new Connect or a Logout leaves this
		// state.
		st = ServerState(ServerState.LoginFailed, new LoginFailed());
		st.AddTransition(ServerTransition(SessionEvent.Connect, ServerState.ConnectingLan));
		st.AddTransition(ServerTransition(SessionEvent.Logout, ServerState.Offline));
		m_Machine.AddState(st);
	}

	/**
	 * Runs when the machine's timer expires and feeds Timeout to the current state's transitions.
	 */
	@Override
	public void OnTimer(StateMachine<ServerState, SessionEvent> machine)
	{
		// handled now, in the state whose timer ran out: queued, it could follow a Send and time Sending out
		machine.HandleMessage(SessionEvent.Timeout);
	}

	@Override
	public boolean OnEvent(StateMachine<ServerState, SessionEvent> machine, SessionEvent event)
	{
		// No state has a transition for Dealloc. Here it becomes a direct jump to DeallocConnect,
		// and true is returned for it and false for every other event.
		if (SessionEvent.Dealloc.equals(event))
		{
			machine.SetState(ServerState.DeallocConnect, SessionEvent.Dealloc);
			return true;
		}
		return false;
	}

	@Override
	public void OnExit(StateMachine<ServerState, SessionEvent> machine, ServerState state, Transition<ServerState, SessionEvent> transition)
	{
		// Stops the running timer whenever a state is left, so one state's deadline never fires in
		// the next.
		m_Machine.StopTimer();
	}

	@Override
	public void OnEnter(StateMachine<ServerState, SessionEvent> machine, ServerState state, Transition<ServerState, SessionEvent> transition)
	{
	}

	/**
	 * 网络恢复: reconnects unless already ready.
	 */
	public void NetworkConnected()
	{
		// Ready and Sending already have a working line; in any other state a reconnect is asked
		// for and marked as caused by a network change.
		if (m_Machine.getCurrentState() != ServerState.Ready && m_Machine.getCurrentState() != ServerState.Sending)
			ImManage.Instance().ConnectServer(true);
	}

	void getIPAddress()
	{
		// Cleared on each attempt, so without a LAN connection or on a SocketException the login
		// goes out with an empty list.
		m_LanList.clear();
		if (Util.IsLanConnected())
		{
			try
			{
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
				{
					for (Enumeration<InetAddress> ips = en.nextElement().getInetAddresses(); ips.hasMoreElements();)
					{
						InetAddress address = ips.nextElement();
						// Loopback addresses are skipped, and the first address that is not
						// loopback is kept before the method returns.
						if (!address.isLoopbackAddress())
						{
							m_LanList.add(address.getHostAddress());
							return;
						}
					}
				}
			}
			catch (SocketException ex)
			{
			}
		}
	}

	private class LoginFailed implements TransitionDelegate<ServerState, SessionEvent>
	{
		@Override
		public void OnEnterState(ServerState state, ServerState previousState, Transition<ServerState, SessionEvent> transition)
		{
			// Marks the app as neither connected nor logged on and stops logging in to the server,
			// then drops the line.
			ImManage.Instance().setConnected(false);
			ImManage.Instance().setLogon(false);
			ClientConfigDao.SetLoginToServer(false);
			Disconnect();
		}

		@Override
		public void OnExitState(ServerState state, ServerState nextState, Transition<ServerState, SessionEvent> transition)
		{
		}
	}

	private class Offline implements TransitionDelegate<ServerState, SessionEvent>
	{
		@Override
		public void OnEnterState(ServerState state, ServerState previousState, Transition<ServerState, SessionEvent> transition)
		{
			// A dropped session: its connection goes, and when it was the current one the app is
			// no longer connected.
			if (state == ServerState.DeallocConnect)
			{
				// The flags are cleared only while this session is still ImManage's current one,
				// so a session being discarded does not mark its successor offline.
				if (ImManage.Instance().getServerSession() == ImServerSession.this)
				{
					ImManage.Instance().setConnected(false);
					ImManage.Instance().setLogon(false);
				}
				FailSendingMessages();
				Disconnect();
				return;
			}
			// The same check as for DeallocConnect: only the current session may mark the app
			// offline.
			boolean wasCurrent = ImManage.Instance().getServerSession() == ImServerSession.this;
			if (wasCurrent)
			{
				ImManage.Instance().setConnected(false);
				ImManage.Instance().setLogon(false);
			}
			// Offline is its own previous state only when its timer ran out, so this branch
			// handles retries.
			if (previousState == ServerState.Offline)
			{
				// Timeout: try again when a login is wanted, else wait.
				if (ClientConfigDao.getLoginToServer() && !IS_MANUAL_LOGOUT)
					ImManage.Instance().ConnectServer(m_IsNetWork);
				else
					m_Machine.StartTimer(60 * 1000);
			}
			else
			{
				// A fresh drop: the line is closed and the status chosen. A Logout gives the
				// not-logged-in text; otherwise the text depends on whether any network is up.
				Disconnect();
				String status;
				if (transition.getEvent() == SessionEvent.Logout)
					status = "未登录";
				else if (Util.IsLanConnected() || Util.IsMobileConnected())
					status = "无法连接服务器";
				else
					status = "无网络连接";
				ClientConfigDao.SetLoginStatus(status);
				UiEventManager.updateLoginStatus.Fire(EventArgs.Empty);
				if (ImService.getInstance() != null)
					ImService.getInstance().broadcastLoginStatus(status);
				// After a drop from Ready or Sending the retry comes in 5 s, otherwise in 60 s,
				// and none is scheduled after a Logout or a manual logout. When that timer ends,
				// Offline is re-entered and reconnects if a login is wanted.
				if (transition.getEvent() != SessionEvent.Logout && !IS_MANUAL_LOGOUT)
					m_Machine.StartTimer(previousState == ServerState.Ready || previousState == ServerState.Sending ? 5 * 1000 : 60 * 1000);
			}
			// Runs on every entry into Offline, so each pending send is failed whichever way the
			// line was lost.
			FailSendingMessages();
		}

		@Override
		public void OnExitState(ServerState state, ServerState nextState, Transition<ServerState, SessionEvent> transition)
		{
		}
	}

	private class Sending implements TransitionDelegate<ServerState, SessionEvent>
	{
		@Override
		public void OnEnterState(ServerState state, ServerState previousState, Transition<ServerState, SessionEvent> transition)
		{
			// The response is awaited 8 s at most, or the connection counts as lost.
			if (!m_Machine.HasTimer())
				m_Machine.StartTimer(8 * 1000);
		}

		@Override
		public void OnExitState(ServerState state, ServerState nextState, Transition<ServerState, SessionEvent> transition)
		{
		}
	}

	private class Ready implements TransitionDelegate<ServerState, SessionEvent>
	{
		@Override
		public void OnEnterState(ServerState state, ServerState previousState, Transition<ServerState, SessionEvent> transition)
		{
			// Entry from Connected or ConnectingLan sets up the session. The repeated re-entries
			// caused by the 10 s timer skip this block and only run the keep-alive checks.
			if (previousState != ServerState.Ready && previousState != ServerState.Sending)
			{
				ClientConfigDao.setCurrentServiceIp(m_Ip);
				ClientConfigDao.setCurrentServicePort(m_Port);
				ClientConfigDao.SetLoginSuccessTime(Util.DateNowToString());
				// Reset so the keep-alive and drop deadlines are counted from the moment the
				// session became ready.
				m_LastTcpReceive = Util.DateNow();
				IS_MANUAL_LOGOUT = false;
				ImManage.Instance().setConnected(true);
				// Only a real login marks the user as logged on and starts the update logs. GoTo
				// in not-login mode leaves the app connected but not logged on.
				if (transition.getEvent() == SessionEvent.LoginSuccess)
				{
					ImManage.Instance().setLogon(true);
					ClientConfigDao.SetLoginStatus("登录成功");
					UiEventManager.updateLoginStatus.Fire(EventArgs.Empty);
					if (ImService.getInstance() != null)
						ImService.getInstance().broadcastLoginStatus("登录成功");
					// 获取组织架构等更新日志; once it is in, UpdateManager opens Main from Login
					UpdateManager.Instance().Start(false);
				}
			}
			// When this timer ends, Timeout re-enters Ready and the checks below run again.
			m_Machine.StartTimer(10 * 1000);
			// Keep-alive when nothing went either way for 200 s; no answer for 230 s drops the line.
			long now = Util.DateNow().getTime();
			// For example, with the 200 s idle time: if the last send was 210 s ago and the last
			// receipt 205 s ago, one keep-alive byte goes out. If the last receipt was 235 s ago,
			// which is past 230 s, the line is dropped below.
			if (m_LastTcpSend.getTime() + m_KeepOnlineTime * 1000 < now && m_LastTcpReceive.getTime() + m_KeepOnlineTime * 1000 < now)
				Send(KEEP_ALIVE_REQUEST, 0, 1);
			if (m_LastTcpReceive.getTime() + (m_KeepOnlineTime + 30) * 1000 < now)
				Disconnect();
		}

		@Override
		public void OnExitState(ServerState state, ServerState nextState, Transition<ServerState, SessionEvent> transition)
		{
		}
	}

	private class Connected implements TransitionDelegate<ServerState, SessionEvent>
	{
		@Override
		public void OnEnterState(ServerState state, ServerState previousState, Transition<ServerState, SessionEvent> transition)
		{
			// The login response is awaited 30 s at most.
			m_Machine.StartTimer(30 * 1000);
			// In not-login mode GoTo leads from Connected straight to Ready; otherwise the login
			// is sent and its answer is awaited.
			if (!m_NotLogin)
				Login();
			else
				PutMessage(SessionEvent.GoTo);
		}

		@Override
		public void OnExitState(ServerState state, ServerState nextState, Transition<ServerState, SessionEvent> transition)
		{
		}
	}

	private class ConnectingNetwork implements TransitionDelegate<ServerState, SessionEvent>
	{
		@Override
		public void OnEnterState(ServerState state, ServerState previousState, Transition<ServerState, SessionEvent> transition)
		{
			// Reads the LAN address again before every attempt, because the network may have
			// changed.
			getIPAddress();
			// With no server address or no network, GoTo leads to Offline. There the network check
			// sets the no-network status and a 60 s retry.
			if (m_Ip == null || m_Ip.length() == 0 || (!Util.IsLanConnected() && !Util.IsMobileConnected()))
			{
				PutMessage(SessionEvent.GoTo);
				return;
			}
			// Any earlier handle is closed before a new connect starts.
			Disconnect();
			ClientConfigDao.SetLoginStatus("连接中...");
			UiEventManager.updateLoginStatus.Fire(EventArgs.Empty);
			// The connect gets 5 s; a Timeout then leads to Offline.
			m_Machine.StartTimer(5 * 1000);
			m_Machine.ClearMessages();
			// The handle is kept for Send and Disconnect; reaching Connected needs a Connected
			// event put to the machine.
			setHandle(UdtHelper.ConnectServer(m_Ip, m_Port, ImManage.Instance()));
		}

		@Override
		public void OnExitState(ServerState state, ServerState nextState, Transition<ServerState, SessionEvent> transition)
		{
			// Any exit other than to Connected, such as a Timeout or a Logout, closes the
			// unfinished connection.
			if (nextState != ServerState.Connected)
				Disconnect();
		}
	}
}
