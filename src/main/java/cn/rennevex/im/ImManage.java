/*
 * Manages the IM client's connection and conversation state from one process-wide instance, and
 * handles the UDT worker's callbacks. ConnectServer opens one candidate ImServerSession per
 * configured or looked-up address. The first candidate whose socket reports send-ready in
 * OnSendReady becomes the active session, and the other candidates are released. Login state
 * changes re-request pending file downloads and start the softphone. Conversations are cached in a
 * map in front of ConversationDao. Requests and responses are framed as Thrift binary data behind
 * an eight-byte prefix whose second four bytes carry the body length.
 */
package cn.rennevex.im;

import android.text.TextUtils;
import android.util.Log;

import cn.rennevex.Login;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.dao.PhoneDao;
import cn.rennevex.model.Phone;
import cn.rennevex.model.ServerAddress;
import cn.rennevex.update.DownloadLogTask;
import cn.rennevex.util.UdtHandler;
import cn.rennevex.util.UdtHelper;
import cn.rennevex.util.Util;
import cn.rennevex.vp.SoftPhone;
import cn.rennevex.vp.SoftPhoneEventHandler;

import com.tencent.bugly.crashreport.CrashReport;

import im.CType;
import im.GetFileType;
import im.ImStatus;
import im.KeyValue;
import im.MessageType;
import im.RequestMessageHeader;
import im.ResponseMessageHeader;
import im.ResponseType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TMemoryBuffer;

/**
 * UdtHandler callbacks (OnDataReceived, OnSendReady, OnDisconnected) are invoked on the UDT worker
 * thread, not the UI thread.
 */
public class ImManage implements UdtHandler {
	/**
	 * Candidate sessions that are still racing to connect; it also serves as the lock for session
	 * switching, so connect, disconnect and send-ready changes do not interleave.
	 */
	private final List<ImServerSession> m_ServerSessions = new ArrayList<ImServerSession>();
	/**
	 * In-memory conversation cache keyed by conversation id, in front of ConversationDao; entries
	 * live until deleted or CleanConversations is called.
	 */
	private ConcurrentHashMap<String, ImConversation> m_Conversations = new ConcurrentHashMap<String, ImConversation>();
	private ImStatus m_Status = ImStatus.OffLine;
	//登录后获取到的token
	private List<KeyValue> m_Tokens;

	/**
	 * The session that won the connect race; null while disconnected. Callers should go through
	 * getServerSession so they never see null.
	 */
	private ImServerSession serverSession;

	//空的session，serverSession为null时返回它
	private ImServerSession nullSession = new ImServerSession();

	private boolean isConnected;
	private boolean isLogon;
	private boolean m_NotLogin;
	private int m_ServerVersion = 0;

	private String userName;
	private String userAccount;
	private int userContactId;

	/**
	 * Opaque object stored through SetContext and handed back by OnGetContext and GetDb.
	 */
	private Object m_DbContext;

	private ImManage() {
	}

	/**
	 * Holder idiom: the JVM creates g_Instance the first time Instance() touches this class, so
	 * creation is lazy and happens once without explicit locking.
	 */
	private static class ImManageHolder {
		static ImManage g_Instance = new ImManage();
	}

	public static ImManage Instance() {
		return ImManageHolder.g_Instance;
	}

	/**
	 * Writes the object in Thrift binary form into a growing memory buffer and returns it
	 * Base64-encoded; on a TException it returns the empty string, not null.
	 */
	public static String SerializeObject(TBase t1) {
		try {
			TMemoryBuffer tBuffer = new TMemoryBuffer(0);
			TBinaryProtocol pro = new TBinaryProtocol(tBuffer);
			t1.write(pro);
			return Util.ToBase64(tBuffer.getArray());
		} catch (TException e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Reverses SerializeObject: Base64 text to bytes, then Thrift read into a fresh instance. The
	 * class needs an accessible no-argument constructor; any Thrift or reflection failure returns
	 * null.
	 */
	public static <T extends TBase> T DeSerializeObject(Class<T> clazz,
			String str) {
		try {
			byte[] buf = Util.ToBytes(str);
			TMemoryBuffer buffer = new TMemoryBuffer(buf.length);
			buffer.write(buf);
			TBinaryProtocol binaryProtocol = new TBinaryProtocol(buffer);

			T t = clazz.newInstance();
			t.read(binaryProtocol);

			return t;
		} catch (TException | IllegalAccessException | InstantiationException e) {
			e.printStackTrace();
		}

		return null;
	}

	// -----------------------------------------启动UDT线程---------------------------------------------------------------
	
	/**
	 * 启动UDT线程
	 */
	public void Start() {
		// Every call starts a new thread that runs the UDT worker.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UdtHelper.RunUdtWorker();
			}
		}).start();
	}

	/**
	 * 关闭UDT线程
	 */
	public void Stop() {
		UdtHelper.StopUdtWorker();
	}

	/**
	 * UDT接收数据时调用(线程里调用)
	 * 
	 * @param handle
	 *            接收数据的socket
	 * @param data
	 *            接收到的数据
	 * @param dataLen
	 *            数据长度
	 */
	@Override
	public void OnDataReceived(int handle, byte[] data, int dataLen) {
		ImServerSession session = null;
		try {

			// Reads the field once into a local so that a concurrent DisconnectServer nulling it
			// cannot cause a null dereference between the check and the call.
			session = serverSession;
			// Data for any handle other than the active session's is dropped, including data for
			// candidates that have not yet won.
			if (session != null)
				if (handle == session.getHandle()) {
					session.DataReceived(data, 0, dataLen);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * socket准备就绪后发送消息(线程里调用)
	 * 
	 * @param handle
	 *            准备好的socket
	 */
	@Override
	public void OnSendReady(int handle) {
		try {
			Log.i("im", String.format("[%d] OnSendReady", handle));
			// The first candidate whose handle matches wins. It is removed from the candidate list
			// and becomes the active session, and every other candidate is put into the dealloc
			// state and dropped.
			boolean isFindThisSession = false;
			synchronized (m_ServerSessions) {
				for (ImServerSession session : m_ServerSessions) {
					if (session.getHandle() != handle)
						continue;
					Log.i("im",
							String.format("[%d] this session OnSendReady",
									handle));
					isFindThisSession = true;
					this.serverSession = session;
					// Removing inside the for-each is allowed only because the loop breaks right
					// after; continuing to iterate would throw ConcurrentModificationException.
					m_ServerSessions.remove(serverSession);
					session.SendReady();
					break;
				}
				if (isFindThisSession) {
					for (ImServerSession s : m_ServerSessions) {
						s.setDeallocState();
					}
					m_ServerSessions.clear();
				}
				if (serverSession != null) {
					serverSession.SendReady();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * UDT断开时调用(线程里调用)
	 * 
	 * @param handle
	 *            断开的socket
	 */
	@Override
	public void OnDisconnected(int handle) {
		Log.i("im", String.format("[%d] Disconnected", handle));
		try {
			// The socket is disconnected first. After that, the active session is told if it owns
			// the handle, and a pending candidate on that handle is sent a Timeout event.
			UdtHelper.Disconnect(handle);
			ImServerSession session = serverSession;
			if (session != null)
				if (handle == session.getHandle()) {
			    	session.Disconnected();
				}
			synchronized (m_ServerSessions) {
				for (ImServerSession s : m_ServerSessions) {
					// Candidates already in DeallocConnect are skipped so that a released session
					// is not driven again; only the first live match gets the event.
					if (s.getHandle() == handle
							&& s.getMachine().getCurrentState() != ServerState.DeallocConnect) {
						s.PutMessage(SessionEvent.Timeout);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void SetContext(Object context) {
		this.m_DbContext = context;
	}

	@Override
	public Object OnGetContext() {
		return m_DbContext;
	}

	public SQLiteDatabase GetDb() {
		// Returns the stored context cast to SQLiteDatabase only when ConnectPeer returns a
		// nonzero result; a zero result yields null.
		int result = UdtHelper.ConnectPeer("127.0.0.1", "9098",
				this);
		if (result != 0)
			return (SQLiteDatabase) m_DbContext;
		else
			return null;

	}

	// ---------------------------------------IM连接状态管理---------------------------------------------------------
	public boolean isConnected() {
		return isConnected;
	}

	void setConnected(boolean isConnected) {
		// Login is only notified on an actual change, so repeated calls with the same value do
		// nothing.
		if (this.isConnected != isConnected) {
			this.isConnected = isConnected;
			if (Login.getInstance() != null)
				Login.getInstance().setConnected(isConnected);
		}
	}

	public ImStatus GetImStatus() {
		return m_Status;
	}

	public void SetImStatus(ImStatus status) {
		m_Status = status;
	}

	// ---------------------------------------软电话初始化---------------------------------------------------------
	public void InitSoftphone() {
		// Does nothing when the IPX setting is off. Otherwise the server and port are taken from
		// the LAN or the WAN settings, depending on getIsConnectToLan.
		if (!ClientConfigDao.getIpxEnabled()) {
			return;
		}
		SoftPhone.Instance();
		SoftPhoneEventHandler.Instance();
		if (ClientConfigDao.getIsConnectToLan()) {
			SoftPhone.Instance().setServer(
					ClientConfigDao.getIpxLanServer());
			SoftPhone.Instance()
					.setPort(ClientConfigDao.getIpxLanPort());
		} else {
			SoftPhone.Instance().setServer(
					ClientConfigDao.getIpxWanServer());
			SoftPhone.Instance()
					.setPort(ClientConfigDao.getIpxWanPort());
		}
		List<Phone> phones = PhoneDao
				.getPhonesByContactId(ClientConfigDao.LastLogonContactId
						.get());
		for (Phone phone : phones) {
			// Logs in with the first phone of type 5 for the last logged-on contact, passing its
			// number as both arguments; with no such phone no login happens.
			if (phone.getPhoneType() == 5) {
				SoftPhone.Instance().Login(phone.getPhoneNumber(),
						phone.getPhoneNumber());
				break;
			}
		}
	}

	public boolean isLogon() {
		return isLogon;
	}

	void setLogon(boolean isLogon) {
		// Reacts only to real transitions. Going offline resets the IM status; coming online
		// triggers the log download, pending file downloads and softphone setup.
		if (this.isLogon != isLogon) {
			this.isLogon = isLogon;
			if (!isLogon)// 如果掉线，则置成离线
			{
				m_Status = ImStatus.OffLine;
			}
			if (isLogon) {
				DownloadLogTask.Instance().ExecuteNow();
				List<ImMessage> receivingMessages = ImMessageDao
						.GetReceivingMessages();
				// Messages still in the receiving state are fetched again through the new session.
				// Meeting-notice conversations use the attachment file type, and all others use
				// the conversation type.
				for (ImMessage msg : receivingMessages) {
					ImConversation conversation = ConversationDao
							.QueryWithId(msg.ConversationId);
					// Messages whose conversation is not in the database are skipped, since
					// GetFile needs its participants.
					if (conversation == null) {
						continue;
					}
					if (conversation.ConversationType == CType.MeetingNotice) {
					    getServerSession().GetFile(msg, conversation.GetParticipants(),
							GetFileType.MeetingNoticeAttachment);
					} else {
					    getServerSession().GetFile(msg, conversation.GetParticipants(),
							GetFileType.Conversation);
					}
				}
				// InitSoftphone is posted to the UI thread instead of running on the caller's
				// thread.
				Util.runOnUiThread(new Runnable() {
                    public void run() {
                        InitSoftphone();
                    }
                });
			}
		}
	}

	public ImServerSession getServerSession(){
		// When not connected, calls go to the empty placeholder session instead of throwing
		// NullPointerException.
		return (serverSession != null) ? serverSession : nullSession;
	}

	/**
	 * 连接IM服务器(用于登录)
	 */
	public void ConnectServer() {
		// Tags crash reports with the current enterprise and account before connecting.
		CrashReport.setUserId(String.format("企业号: %s / 用户: %s", ClientConfigDao.getCurrentEnterprise(), ClientConfigDao.GetAccount()));
		synchronized (m_ServerSessions) {
			// Any active and candidate sessions are released first; the lock is re-entrant, so
			// DisconnectServer's own synchronized block does not deadlock here.
			DisconnectServer();
			// In this mode the addresses come back through the callback, and one candidate is
			// started per address.
			if (Util.isEcmHp()) {
				ServerAddressManage.getInstance().connect(
						new ServerAddressManage.IServerAddressCallback() {
							@Override
							public void result(List<ServerAddress> addresses) {
								for (ServerAddress address : addresses) {
									ImServerSession session = new ImServerSession(
											address.ip, address.port);
									m_ServerSessions.add(session);
									session.PutMessage(SessionEvent.Connect);
								}
							}
						});
			} else {
				List<String> ips = new ArrayList<String>();
				ips.addAll(Arrays.asList(ClientConfigDao.getLanServiceIp()
						.split(";")));
				ips.addAll(Arrays.asList(ClientConfigDao.getOuterServiceIp()
						.split(";")));
				String port = ClientConfigDao.getLanServicePort();
				for (String ip : ips) {
					ImServerSession session = new ImServerSession(ip, port);
					m_ServerSessions.add(session);
					// Each candidate starts its own connect attempt; OnSendReady later picks
					// whichever becomes ready first.
					session.PutMessage(SessionEvent.Connect);
				}
			}
		}
	}

	/**
	 * 连接IM服务器(此处函数带是否为网络请求参数，用于其他主动请求连接)
	 */
	public void ConnectServer(final boolean isNetWork) {
		// Same flow as ConnectServer(), except that isNetWork is passed to every candidate
		// session.
		CrashReport.setUserId(String.format("企业号: %s / 用户: %s", ClientConfigDao.getCurrentEnterprise(), ClientConfigDao.GetAccount()));
		synchronized (m_ServerSessions) {
			DisconnectServer();
			if (Util.isEcmHp()) {
				ServerAddressManage.getInstance().connect(
						new ServerAddressManage.IServerAddressCallback() {
							@Override
							public void result(List<ServerAddress> addresses) {
								for (ServerAddress address : addresses) {
									ImServerSession session = new ImServerSession(
											address.ip, address.port, isNetWork);
									m_ServerSessions.add(session);
									session.PutMessage(SessionEvent.Connect);
								}
							}
						});
			} else {
				List<String> ips = new ArrayList<String>();
				ips.addAll(Arrays.asList(ClientConfigDao.getLanServiceIp()
						.split(";")));
				ips.addAll(Arrays.asList(ClientConfigDao.getOuterServiceIp()
						.split(";")));
				String port = ClientConfigDao.getLanServicePort();
				for (String ip : ips) {
					ImServerSession session = new ImServerSession(ip, port, isNetWork);
					m_ServerSessions.add(session);
					session.PutMessage(SessionEvent.Connect);
				}
			}
		}
	}

	/**
	 * 断开IM服务器
	 */
	public void DisconnectServer() {
		// The active session is released and cleared outside the lock; the candidates are released
		// inside it so the list is not changed mid-iteration.
		if (serverSession != null) {
			serverSession.setDeallocState();
			serverSession = null;
		}

		synchronized (m_ServerSessions) {
			for (ImServerSession s : m_ServerSessions) {
				s.setDeallocState();
			}
			m_ServerSessions.clear();
		}
	}
	/**
	 * 根据Id查找缓存里面是否有此会话
	 * 
	 * @param conversationId
	 *            会话ID
	 * @return 此会话对象
	 */
	public ImConversation FindConversationById(String conversationId) {
		if (conversationId == null) {
			return null;
		}
		// Compares each cached conversation's Id field and does not use the map key, so an entry
		// counts only if its Id matches.
		for (ImConversation conv : m_Conversations.values()) {
			if (conversationId.equals(conv.Id)) {
				return conv;
			}
		}
		return null;
	}

	/**
	 * 根据Id删除缓存里面会话
	 * 
	 * @param conversationId
	 *            会话ID
	 */
	public void DeleteConversationById(String conversationId) {
		// A missing id leaves the cache unchanged.
		ImConversation conv = m_Conversations.get(conversationId);
		if (conv != null) {
			m_Conversations.remove(conversationId);
		}
	}

	/**
	 * 清除缓存里面的所有会话
	 */
	public void CleanConversations() {
		m_Conversations.clear();
	}

	/**
	 * 根据ID从缓存和本地数据库里获取会话
	 * 
	 * @param conversationId
	 *            会话ID
	 * @return 该会话
	 */
	public ImConversation GetConversationById(String conversationId) {
		ImConversation conversation = FindConversationById(conversationId);
		if (conversation != null) {
			return conversation;
		}

		// A conversation found only in the database is returned but not added to the cache.
		conversation = ConversationDao.QueryWithId(conversationId);// 从本地数据库里查找
		return conversation;
	}

	/**
	 * 从缓存和本地数据库查找会话 没有就新建一条会话
	 * 
	 * @param conversationId
	 *            会话ID
	 * @param participants
	 *            参会人员
	 * @param userNames
	 *            会话显示用户名称
	 * @return 建立好的会话
	 */
	public ImConversation GetConversationById(String conversationId,
			List<Long> participants, String userNames, CType conversationType) {
		ImConversation conversation = FindConversationById(conversationId);
		if (conversation != null) {
			// A cached conversation gets its display name replaced only by a non-empty, different
			// name, and its participants are always reset to the given list.
			if (!TextUtils.isEmpty(userNames)) {
				if (!userNames.equals(conversation.UsersName)) {
					conversation.UsersName = userNames;// 如果名字不一样，则修改之
				}
			}
			conversation.SetParticipants(participants);// 重新设置参会人员
			return conversation;
		}

		// 从本地数据库里查找
		conversation = ConversationDao.QueryWithId(conversationId);
		// Not in the database either: a new conversation is built from the arguments, owned by the
		// last logged-on contact, and written to the database with AddToDb.
		if (conversation == null) {
			conversation = new ImConversation(participants);
			conversation.Id = conversationId;
			conversation.CreateTime = new Date();
			conversation.Title = userNames;
			conversation.CreateContactId = ClientConfigDao.LastLogonContactId
					.get();
			conversation.UsersName = conversation.Title;
			conversation.ConversationType = conversationType;
			conversation.UnReadCount = 0;
			conversation.SetParticipants(participants);
			conversation.AddToDb();
		} else {
			conversation.SetParticipants(participants);
		}
		// Both the database result and a newly created conversation are cached under the id that
		// was passed in.
		m_Conversations.put(conversationId, conversation);

		return conversation;
	}

	// --------------------------------------会话是一一对应---------------------------------------------------------
	/**
	 * 根据联系人ID查找缓存里面是否有此会话
	 * 
	 * @param contactId
	 *            联系人ID
	 * @return 此会话
	 */
	private ImConversation FindConversationByContactId(int contactId) {
		// Returns the first cached one-to-one conversation whose peer is contactId, skipping
		// entries without an id, non-Single types and the friend conversation.
		String friendConversationId = Util.GetFriendConversationId();
		for (ImConversation conversation : m_Conversations.values()) {
			if (conversation.Id == null
					|| conversation.ConversationType != CType.Single
					|| friendConversationId.equals(conversation.Id)
					|| (int) Util.GetPeerContactId(conversation
							.GetParticipants()) != contactId) {
				continue;
			}
			return conversation;
		}
		return null;
	}

	/**
	 * 根据会话参会人员重新生成conversationID
	 * 
	 * @param participants
	 *            会话参会人员
	 * @return 生成好的会话ID
	 */
	public String GenerateConversationId(List<Long> participants) {
		// Sorting makes the id independent of participant order. It also reorders the caller's
		// list in place.
		Collections.sort(participants);
		StringBuilder groupName = new StringBuilder();
		for (Long participant : participants) {
			// Each id is followed by a comma. For example, [7, 3] becomes "3,7,", and the result
			// is the hex MD5 of those bytes.
			groupName.append(participant);
			groupName.append(',');
		}
		return Util.ToHexString(Util.Md5OfBuffer(groupName.toString()
				.getBytes()));
	}

	/**
	 * 根据联系人id在缓存里面和数据库里面查找会话,没有就重新生成一条
	 * 
	 * @param contactId
	 *            联系人ID
	 * @return 已建立好的会话
	 */
	public ImConversation GetConversationByContactId(int contactId) {
		// After the cache is checked, the id is derived from the contact and the last logged-on
		// user, so both orderings give the same conversation.
		ImConversation conversation = FindConversationByContactId(contactId);
		if (conversation != null) {
			return conversation;
		}
		List<Long> participants = new ArrayList<Long>();
		participants.add((long) contactId);
		participants.add((long) ClientConfigDao.LastLogonContactId.get());
		conversation = ConversationDao.QueryWithId(GenerateConversationId(participants));
		// A conversation created here is only cached, with no AddToDb call and CreateContactId set
		// to -1.
		if (conversation == null) {
			conversation = new ImConversation(participants);
			conversation.Id = GenerateConversationId(participants);
			conversation.CreateTime = new Date();
			conversation.ConversationType = CType.Single;
			conversation.SetParticipants(participants);
			conversation.Status = ImConversation.NORMAL_CONVERSATION;
			conversation.UsersName = "";
			conversation.CreateContactId = -1;
		}
		m_Conversations.put(conversation.Id, conversation);
		return conversation;
	}

	// --------------------------------------服务器请求序列化---------------------------------------------------------
	private int messageId;

	/**
	 * Holds one serialized frame. dataLength, not data.length, marks where the frame ends.
	 */
	public class SerializeResult {
		private byte[] data;
		private int dataLength;
		private int messageId;

		public byte[] getData() {
			return data;
		}

		public int getDataLength() {
			return dataLength;
		}

		public int getMessageId() {
			return messageId;
		}

	}

	/**
	 * 序列化请求数据发送给服务器
	 * 
	 * @param type
	 *            消息类型
	 * @param msg
	 *            请求内容
	 * @param requestId
	 *            消息ID(0 表示自动生成)
	 * @return 序列化的结果(包括消息的ID、长度)
	 */
	public SerializeResult SerializeRequest(MessageType type, TBase msg,
			int requestId) {
		// 自动生成ID================================
		int newMessageId;
		// The counter is advanced under the instance lock, so concurrent callers get distinct ids;
		// it increments even when the caller supplies its own requestId.
		synchronized (this) {
			messageId++;
			newMessageId = messageId;
		}
		// A requestId of 0 means "assign one", so callers cannot pick 0 as an explicit id.
		if (requestId == 0) {
			requestId = newMessageId;
		}
		SerializeResult result = new SerializeResult();
		result.messageId = requestId;
		try {
			TMemoryBuffer tMemoryBuffer = new TMemoryBuffer(0);
			TBinaryProtocol tBinaryProtocol = new TBinaryProtocol(tMemoryBuffer);
			// The frame starts with the flag written twice, then the Thrift header and the body.
			tMemoryBuffer.write(ImSession.REQUEST_FLAG);
			tMemoryBuffer.write(ImSession.REQUEST_FLAG);
			RequestMessageHeader header = new RequestMessageHeader();
			header.setType(type);
			header.setId(requestId);
			header.write(tBinaryProtocol);
			msg.write(tBinaryProtocol);

			// Bytes 4 to 7 of the written data are then overwritten with the body length.
			result.data = tMemoryBuffer.getArray();
			result.dataLength = tMemoryBuffer.length();

			// The length excludes the eight-byte prefix. For example, a 28-byte frame gives
			// messageLen 20, stored little-endian as 20, 0, 0, 0 in bytes 4 to 7.
			int messageLen = result.dataLength - 8; //减去前面8位字节长度
			result.data[4] = (byte) (messageLen & 0x000000FF);
			result.data[5] = (byte) ((messageLen & 0x0000FF00) >> 8);
			result.data[6] = (byte) ((messageLen & 0x00FF0000) >> 16);
			result.data[7] = (byte) ((messageLen & 0xFF000000) >> 24);
		} catch (TException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 序列化响应数据
	 * 
	 * @param type
	 *            响应类型
	 * @param requestId
	 *            响应ID(对应请求ID)
	 * @param result
	 *            响应的结果
	 * @return 序列化的结果
	 */
	SerializeResult SerializeResponse(MessageType type, int requestId,
			ResponseType result) {
		// Sends only the header, with no body.
		return SerializeResponse(type, requestId, result, null);
	}

	/**
	 * 序列化响应数据
	 * 
	 * @param type
	 *            响应类型
	 * @param requestId
	 *            响应ID(对应请求ID)
	 * @param result
	 *            响应的结果
	 * @param msg
	 *            响应的内容
	 * @return 序列化的结果
	 */
	SerializeResult SerializeResponse(MessageType type, int requestId,
			ResponseType result, TBase msg) {
		// Same framing as SerializeRequest but with the response flag and header. The message id
		// is the request id being answered, not a new counter value.
		SerializeResult serializeResult = new SerializeResult();
		try {
			TMemoryBuffer tMemoryBuffer = new TMemoryBuffer(0);
			TBinaryProtocol tBinaryProtocol = new TBinaryProtocol(tMemoryBuffer);
			tMemoryBuffer.write(ImSession.RESPONSE_FLAG);
			tMemoryBuffer.write(ImSession.RESPONSE_FLAG);
			ResponseMessageHeader header = new ResponseMessageHeader();
			header.setRequestType(type);
			header.setRequestId(requestId);
			header.setResult(result);
			header.write(tBinaryProtocol);

			// The body is optional; with a null msg the frame holds only the prefix and the
			// header.
			if (msg != null) {
				msg.write(tBinaryProtocol);
			}

			byte[] data = tMemoryBuffer.getArray();
			int messageLen = tMemoryBuffer.length() - 8; //减去前面8位字节长度
			data[4] = (byte) (messageLen & 0x000000FF);
			data[5] = (byte) ((messageLen & 0x0000FF00) >> 8);
			data[6] = (byte) ((messageLen & 0x00FF0000) >> 16);
			data[7] = (byte) ((messageLen & 0xFF000000) >> 24);

			serializeResult.data = data;
			serializeResult.dataLength = tMemoryBuffer.length();
			// These fields are set only after the write succeeds, so on a TException all three
			// keep their defaults.
			serializeResult.messageId = requestId;

		} catch (TException e) {
			e.printStackTrace();
		}

		return serializeResult;
	}

	// ---------------------------------------IM登录是否被禁用---------------------------------------------------------
	public boolean isNotLogin() {
		return m_NotLogin;
	}

	public void setNotLogin(boolean notLogin) {
		this.m_NotLogin = notLogin;
	}

	/**
	 * 获取IM服务版本号
	 */
	public int getServerVersion() {
		return m_ServerVersion;
	}

	void setServerVersion(int serverVersion) {
		this.m_ServerVersion = serverVersion;
	}

	/**
	 * 获取自己登录的用户名
	 */
	public String getUserName() {
		return userName;
	}

	void setUserName(String userName) {
		this.userName = userName;
		// The name is also saved in the client config as the last logged-on contact's name.
		ClientConfigDao.LastLogonContactName.set(userName);
	}

	/**
	 * 获取自己的帐号
	 */
	public String getUserAccount() {
		return userAccount;
	}

	void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	/**
	 * 获取自己的联系人ID
	 */
	int getUserContactId() {
		return userContactId;
	}

	void setUserContactId(int userContactId) {
		this.userContactId = userContactId;
	}

	public void setTokens(List<KeyValue> tokens) {
		m_Tokens = tokens;
		// After the tokens are stored, ClientConfigDao.setToken() is called with no arguments.
		ClientConfigDao.setToken();
	}
	public String getTokensByKey(String key) {
		// Returns the value of the first token whose key matches, or null when there are no tokens
		// or no match; key must not be null.
		if(m_Tokens != null && m_Tokens.size() > 0) {
			for(int i = 0;i < m_Tokens.size();i ++) {
				if(key.equals(m_Tokens.get(i).getKey())) {
					return m_Tokens.get(i).getValue();
				}
			}
		}
		return null;
	}
}
