/*
 * Runs one client session to the disk business server as a state machine whose states, transitions
 * and per-state enter handlers are wired up in BuildStateMachine. Entering ConnectingLan opens a
 * connection, entering Connected sends the login request unless m_NotLogin is set, and the login
 * response posts LoginSuccess or LoginFailed. Requests sent through the public Send register a
 * callback under their serialized message id; HandleResponse decodes the body by request type and
 * OnResponse removes that callback and runs it on the UI thread. Timer ticks become Timeout
 * events, which drive keep-alive in Ready and reconnect attempts from Offline. Login and
 * connection flags are shared with DiskSessionManage, and status text is stored through
 * ClientConfigDao.
 */
package cn.rennevex.netdisk.im;

import ND.AddDirRequest;
import ND.AddRevisionResponse;
import ND.DeleteDirRequest;
import ND.DeleteFileRequest;
import ND.QueryDirDetailResponse;
import ND.QueryDirVersionResponse;
import ND.QueryFileDetailResponse;
import ND.QueryFilesVersionResponse;
import ND.QueryShareLinkResponse;
import ND.QueryShareResponse;
import ND.QueryUsageResponse;
import ND.ShareLinkResponse;
import ND.SyncDirResponse;
import ND.UploadContentResponse;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.fsm.State;
import cn.rennevex.fsm.StateMachine;
import cn.rennevex.fsm.StateMachineDelegate;
import cn.rennevex.fsm.Transition;
import cn.rennevex.fsm.TransitionDelegate;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImSession;
import cn.rennevex.im.ServerState;
import cn.rennevex.im.SessionEvent;
import cn.rennevex.netdisk.event.EventArgs;
import cn.rennevex.netdisk.event.UiEventManager;
import cn.rennevex.util.UdtHelper;
import cn.rennevex.util.Util;

import im.ImStatus;
import im.KeyValue;
import im.LoginImRequest;
import im.LoginImResponse;
import im.MessageType;
import im.RequestMessageHeader;
import im.ResponseMessageHeader;
import im.ResponseType;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;

/**
 * 业务服务器会话
 */
public class DiskServerSession extends ImSession implements StateMachineDelegate<ServerState, SessionEvent>
{
	/**
	 * Lazily created by getInstance with the no-argument constructor, which leaves m_Ip and m_Port
	 * null and does not build the state machine.
	 */
	static DiskServerSession sDiskServerSession = null;

	/**
	 * When true, entering Connected skips the login request and posts GoTo, which the Connected
	 * state maps straight to Ready.
	 */
	private boolean m_NotLogin;

	/**
	 * Local addresses placed in the login request; getIPAddress clears and refills it each time
	 * ConnectingLan is entered.
	 */
	private ArrayList<String> m_LanList = new ArrayList<String>();	
	StateMachine<ServerState, SessionEvent> m_Machine = new StateMachine<ServerState, SessionEvent>();
	/**
	 * Pending callbacks keyed by the message id from SerializeRequest; OnResponse removes an entry
	 * when the response with that RequestId arrives.
	 */
	private Hashtable<Integer,ISendCallback> m_Callbacks = new Hashtable<Integer,ISendCallback>();

	/**
	 * Server address; Connected and Ready copy it into ClientConfigDao as the current service
	 * address.
	 */
	private String m_Ip ;
	private String m_Port;

	public DiskServerSession()
	{
	}
	
	/**
	 * Builds the state machine here, so events can be posted as soon as the session exists.
	 */
	public DiskServerSession(String ip,String port)
	{
		m_Ip = ip;
		m_Port = port;
		BuildStateMachine();
	}

	public static DiskServerSession getInstance()
	{
		if (sDiskServerSession == null)
		{
			sDiskServerSession = new DiskServerSession();
		}
		return sDiskServerSession;
	}

	/**
	 * Login uses sequence id 0 and registers no callback, so its result is handled only by the
	 * LoginIm branch of OnResponse.
	 */
	void Login()
	{
		LoginImRequest request = new LoginImRequest();
		request.uid = ClientConfigDao.GetUniqueId();
		request.status = ImStatus.OffLine;
		request.user = ClientConfigDao.GetAccount();
		request.password = ClientConfigDao.UserPassword.get();
		request.lanIpList = m_LanList;
		request.port = "0";
		request.deviceType = "1";
		request.isMain = true;  
		request.version = 5;

		ArrayList<KeyValue> tokens = new ArrayList<KeyValue>();

		// The channel string holds entries separated by ';', each "name:value". Only an entry
		// whose name equals the literal below is used, and its value is split on '&' into
		// "key#value" items. For example, "<name>:srv#t1&web#t2;other:x" yields two tokens,
		// "<name>:srv"="t1" and "<name>:web"="t2", and the "other" entry is skipped.
		String channel = ClientConfigDao.getChannels();
		if (channel != null && channel.length() > 0)
		{
			String[] ecmchannels = channel.split(";");
			if (ecmchannels.length > 0)
			{
				for (String c : ecmchannels)
				{
					String[] kv = c.split(":");
					if (kv.length == 2 && kv[0].equals("RTX"))
					{
						String[] channelUrl = kv[1].split("&");
						for (String item : channelUrl)
						{
							// Each item must contain '#': with no '#' the url array has length 1
							// and reading url[1] throws ArrayIndexOutOfBoundsException.
							String[] url = item.split("#");
							KeyValue tokenItem = new KeyValue();
							tokenItem.key = "RTX:" + url[0];
							tokenItem.value = url[1];

							tokens.add(tokenItem);
						}
					}
				}
			}
		}
		// The app-type token is added only when the string is non-empty.
		String appType = Util.getAppType();
		if(appType.length() > 0)
		{
			KeyValue tokenItem = new KeyValue();
			tokenItem.key = "ECM:AppType";
			tokenItem.value = appType;
			tokens.add(tokenItem);
		}
		request.tokens = tokens;

		// Sent through the base Send(SerializeResult), which skips the login and connection checks
		// in the public Send. This matters because Connected clears those flags just before
		// calling Login.
		ImManage.SerializeResult message = ImManage.Instance().SerializeRequest(MessageType.LoginIm, request, 0);
		Send(message);

	}

	/**
	 * Adds at most one address, and only while a LAN connection is reported; otherwise the list
	 * stays empty.
	 */
	void getIPAddress()
	{
		m_LanList.clear();
		// 判断网络是否可用 wifi,gprs,ethernet
		if (Util.IsLanConnected())
		{
			m_LanList.add(getLocalIpAddress());
		}
	}

	/**
	 * 获取本机IP
	 */
	public String getLocalIpAddress()
	{
		// Walks interfaces and their addresses in enumeration order and returns the first
		// non-loopback one, which may be IPv6. It returns "" when there is none or when a
		// SocketException occurs.
		try
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress())
					{
						return inetAddress.getHostAddress();
					}
				}
			}
		}
		catch (SocketException ex)
		{
		}
		return "";
	}

	public void setNotLogin(boolean isNotLogin)
	{
		m_NotLogin = isNotLogin;
	}
	
	/**
	 * DeallocConnect uses the Offline delegate, whose enter handler has its own branches for this
	 * next state.
	 */
	public void setDeallocState()
	{
		m_Machine.SetState(ServerState.DeallocConnect, SessionEvent.Dealloc);
	}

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
		// Starts in Init, which leaves only on Connect.
		m_Machine.setCurrentState(ServerState.Init);
		m_Machine.setDelegate(this);
		// ===================================
		// 初始化
		State<ServerState, SessionEvent> st = ServerState(ServerState.Init, null);
		// 执行Connect事件后，连接局域网IP
		st.AddTransition(ServerTransition(SessionEvent.Connect, ServerState.ConnectingLan));
		m_Machine.AddState(st);
		// ==============================
		// 释放连接
		st = ServerState(ServerState.DeallocConnect, new Offline());
		// DeallocConnect has no transitions, so a session moved here stays here.
		m_Machine.AddState(st);
		// ==============================
		// 连接Lan
		st = ServerState(ServerState.ConnectingLan, new ConnectingNetwork());
		// 执行Connected事件后，进入Connected，如果执行Timeout事件后，进入Offline
		st.AddTransition(ServerTransition(SessionEvent.Connected, ServerState.Connected));
		// Fires when the 5-second connect timer started in ConnectingNetwork expires before
		// Connected arrives.
		st.AddTransition(ServerTransition(SessionEvent.Timeout, ServerState.Offline));

		st.AddTransition(ServerTransition(SessionEvent.Disconnected, ServerState.Offline));
		st.AddTransition(ServerTransition(SessionEvent.GoTo, ServerState.Offline));
		st.AddTransition(ServerTransition(SessionEvent.Logout, ServerState.Offline));
		
		m_Machine.AddState(st);
		// =========================================
		// Connected

		st = ServerState(ServerState.Connected, new Connected());

		st.AddTransition(ServerTransition(SessionEvent.Disconnected, ServerState.Offline));

		st.AddTransition(ServerTransition(SessionEvent.LoginSuccess, ServerState.Ready));

		st.AddTransition(ServerTransition(SessionEvent.LoginFailed, ServerState.LoginFailed));

		// Fires when the 30-second login wait started by Connected expires.
		st.AddTransition(ServerTransition(SessionEvent.Timeout, ServerState.Offline));

		st.AddTransition(ServerTransition(SessionEvent.Logout, ServerState.Offline));

		// Used when m_NotLogin is set: Connected goes to Ready without logging in.
		st.AddTransition(ServerTransition(SessionEvent.GoTo, ServerState.Ready));

		m_Machine.AddState(st);
		// ==========================================
		// Ready

		st = ServerState(ServerState.Ready, new Ready());

		// 执行Send事件后，发送消息，进入Sending

		st.AddTransition(ServerTransition(SessionEvent.Send, ServerState.Sending));

		// 执行Disconnected事件后，进入Offline

		st.AddTransition(ServerTransition(SessionEvent.Disconnected, ServerState.Offline));

		st.AddTransition(ServerTransition(SessionEvent.Logout, ServerState.Offline));

		// Timeout loops Ready back into Ready, so Ready.OnEnterState runs every 10 seconds and
		// performs the keep-alive check.
		st.AddTransition(ServerTransition(SessionEvent.Timeout, ServerState.Ready));

		m_Machine.AddState(st);
		// =========================================
		// Sending

		st = ServerState(ServerState.Sending, new Sending());

		// 执行SendResponse事件后，进入Ready

		st.AddTransition(ServerTransition(SessionEvent.SendResponse, ServerState.Ready));

		// 执行Timeout事件后，进入Offline

		st.AddTransition(ServerTransition(SessionEvent.Timeout, ServerState.Offline));

		// The Sending state's Timeout comes from the 8-second timer started on entry; any loss of
		// link here also goes Offline.
		st.AddTransition(ServerTransition(SessionEvent.Disconnected, ServerState.Offline));

		st.AddTransition(ServerTransition(SessionEvent.Logout, ServerState.Offline));

		m_Machine.AddState(st);

		// ================================
		// Offline

		st = ServerState(ServerState.Offline, new Offline());

		// 执行Connect事件后，连接局域网IP，进入ConnectingLan

		st.AddTransition(ServerTransition(SessionEvent.Connect, ServerState.ConnectingLan));

		// Timeout re-enters Offline with previousState Offline, which is the case where Offline's
		// handler retries the connection.
		st.AddTransition(ServerTransition(SessionEvent.Timeout, ServerState.Offline));
		// GoTo from Offline starts a new connection attempt.
		st.AddTransition(ServerTransition(SessionEvent.GoTo, ServerState.ConnectingLan));
		m_Machine.AddState(st);
		//
		// ================================
		// LoginFailed
		st = ServerState(ServerState.LoginFailed, new LoginFailed());
		// 执行Connect事件后，连接局域网IP，进入ConnectingLan
		st.AddTransition(ServerTransition(SessionEvent.Connect, ServerState.ConnectingLan));
		// LoginFailed starts no timer, so it stays put until Connect or Logout is posted.
		st.AddTransition(ServerTransition(SessionEvent.Logout, ServerState.Offline));
		m_Machine.AddState(st);
	}

	/**
	 * Events are queued on the machine and resolved against the current state's transition table.
	 */
	public void PutMessage(SessionEvent event)
	{
		m_Machine.PutMessage(event);
	}

	/**
	 * 接收数据
	 * 
	 * @param data
	 * @param length
	 */
	public void OnDataReceived(byte[] data, int length)
	{
		// Passes the buffer from offset 0, so the base class sees exactly length bytes.
		DataReceived(data, 0, length);
	}

	protected void OnDisconnected()
	{
		Disconnect();
	}

	@Override
	protected void HandleRequest(TBinaryProtocol iprot)
	{
		RequestMessageHeader header;
		try
		{
			header = new RequestMessageHeader();
			// The header must be read first because its Type selects which body type is read next.
			header.read(iprot);
			HandleRequest(iprot, header);
		}
		catch (TException e)
		{
			e.printStackTrace();
		}
	}

	void HandleRequest(TBinaryProtocol iprot, RequestMessageHeader header)
	{
		try
		{
            // An unknown message type decodes as a null Type; returning avoids a
            // NullPointerException in the switch.
            if(header.Type == null)
                return;
			// Bodies of pushed requests are read to move the protocol past them. Their fields are
			// not used further here.
			switch (header.Type)
			{
			case AddDir:
			{
				AddDirRequest body = new AddDirRequest();
				body.read(iprot);
				break;
			}
			case DeleteFile:
			{
				DeleteFileRequest body = new DeleteFileRequest();
				body.read(iprot);
				break;
			}
			case DeleteDir:
			{
				DeleteDirRequest body = new DeleteDirRequest();
				body.read(iprot);
				break;
			}
			case MoveFile:
			{
				ND.MoveFileRequest body = new ND.MoveFileRequest();
				body.read(iprot);
				break;
			}
			case MoveDir:
			{
				ND.MoveDirRequest body = new ND.MoveDirRequest();
				body.read(iprot);
				break;
			}
			case RenameDir:
			{
				ND.RenameDirRequest body = new ND.RenameDirRequest();
				body.read(iprot);
				break;
			}
			case Share:
			{
				ND.ShareRequest body = new ND.ShareRequest();
				body.read(iprot);
				break;
			}
			case DownloadContent:
			{
				ND.DownloadContentRequest body = new ND.DownloadContentRequest();
				body.read(iprot);
				break;
			}
			case StopShareLink:
			{
				ND.StopShareLinkRequest body = new ND.StopShareLinkRequest();
				body.read(iprot);
				break;
			}
			case StopShare:
			{
				ND.StopShareRequest body = new ND.StopShareRequest();
				body.read(iprot);
				break;
			}
			case ShareLink:
			{
				ND.ShareLinkRequest body = new ND.ShareLinkRequest();
				body.read(iprot);
				break;
			}
			}
		}

		catch (TException e)
		{
			e.printStackTrace();
		}

	}

	@Override
	protected void HandleResponse(TBinaryProtocol iprot)
	{
		try
		{
			ResponseMessageHeader header = new ResponseMessageHeader();
			header.read(iprot);
			// Each known request type gets its own body class. Unlisted types reach OnResponse
			// with a null body, so any waiting callback still receives the result code.
			switch (header.RequestType)
			{
			case ShareLink:
			{
				ShareLinkResponse body = new ShareLinkResponse();
				body.read(iprot);
				OnResponse(header, body);
				return;
			}
			case LoginIm:
			{
				LoginImResponse body = new LoginImResponse();
				body.read(iprot);
				OnResponse(header, body);
				return;
			}
			case SyncDir:
			{
				SyncDirResponse body = new SyncDirResponse();
				body.read(iprot);
				OnResponse(header, body);
				return;
			}
			case QueryUsage:
			{
				QueryUsageResponse body = new QueryUsageResponse();
				body.read(iprot);
				OnResponse(header, body);
				return;
			}
			case AddRevision:
			{
				AddRevisionResponse body = new AddRevisionResponse();
				body.read(iprot);
				OnResponse(header, body);
				return;
			}
			case QueryDirDetail:
			{
				QueryDirDetailResponse body = new QueryDirDetailResponse();
				body.read(iprot);
				OnResponse(header, body);
				return;
			}
			case QueryDirVersion:
			{
				QueryDirVersionResponse body = new QueryDirVersionResponse();
				body.read(iprot);
				OnResponse(header, body);
				return;
			}
			case QueryFileDetail:
			{
				QueryFileDetailResponse body = new QueryFileDetailResponse();
				body.read(iprot);
				OnResponse(header, body);
				return;
			}
			case QueryFilesVersion:
			{
				QueryFilesVersionResponse body = new QueryFilesVersionResponse();
				body.read(iprot);
				OnResponse(header, body);
				return;
			}
			case UploadContent:
			{
				UploadContentResponse body = new UploadContentResponse();
				body.read(iprot);
				OnResponse(header, body);
				return;
			}
			case QueryShare:
			{
				QueryShareResponse body = new QueryShareResponse();
				body.read(iprot);
				OnResponse(header, body);
				return;
			}
			case QueryShareLink:
			{
				QueryShareLinkResponse body = new QueryShareLinkResponse();
				body.read(iprot);
				OnResponse(header, body);
				return;
			}
			default:
				OnResponse(header, null);
				return;
			}
		}
		catch (TException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 响应
	 * 
	 * @param header
	 * @param body
	 */
	void OnResponse(ResponseMessageHeader header, Object body)
	{
		// Login responses update session state before the generic callback lookup below.
		switch (header.RequestType)
		{
		case LoginIm:
		{
			if (header.Result == ResponseType.Success)
			{
				LoginImResponse response = (LoginImResponse) body;
				// The contact id is narrowed to int before it is stored.
				ClientConfigDao.LastLogonContactId.set((int) (response.contactId));

				PutMessage(SessionEvent.LoginSuccess);

				// *********刷新一次所有文件夹列表界面**********
				UiEventManager.NDAllFileRefresh.fire(EventArgs.empty);
				// *******************************************************
			}
			else
			{
				// A null or empty server message falls back to a fixed status text; otherwise the
				// server's message is shown.
				if (header.ErrorMessage == null || header.ErrorMessage.length() == 0)
					ClientConfigDao.DiskLoginStatus.set("账号或密码错误");
				else
					ClientConfigDao.DiskLoginStatus.set(header.ErrorMessage);
				
				// 修改登录状态事件
				UiEventManager.loginStatus.fire(EventArgs.empty);
				PutMessage(SessionEvent.LoginFailed);
			}

			break;
		}
		}
		// Removing the entry, instead of only reading it, means each callback runs at most once.
		// Responses with no registered id are ignored.
		final ISendCallback callback = m_Callbacks.remove(header.RequestId);

		if (callback != null)
		{
			// the callers' callbacks touch views and toast: they run on the UI thread
			final ResponseType result = header.Result;
			final Object response = body;
			Util.runOnUiThread(() -> callback.SendFinished(result, response));
		}
	}

	/**
	 * 发送请求
	 * 
	 * @param message
	 * @param callback
	 */
	public void Send(MessageType type, TBase message ,int sequenceId, ISendCallback callback)
	{
		// Both DiskSessionManage flags must be true and the network must be up. Otherwise the
		// status text is updated and the callback gets NotLogin on the caller's thread. With a
		// null callback, neither failure branch returns, so the message is still serialized and
		// sent.
		if (DiskSessionManage.Instance().isLogon() && DiskSessionManage.Instance().isConnected())
		{
			// 判断网络是否可用
			if (!Util.IsNetworkAvailable())
			{
				ClientConfigDao.DiskLoginStatus.set("无网络连接");
				UiEventManager.loginStatus.fire(EventArgs.empty);
				if (callback != null)
				{
					callback.SendFinished(ResponseType.NotLogin, null);
					return;
				}
			}
		}
		else
		{
			ClientConfigDao.DiskLoginStatus.set("无法连接服务器");
			UiEventManager.loginStatus.fire(EventArgs.empty);
			if (callback != null)
			{
				callback.SendFinished(ResponseType.NotLogin, null);
				return;
			}
		}

		ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(type, message, sequenceId);
		if (callback != null)
		{
			// Registered before sending, so a response that arrives quickly still finds its
			// callback.
			m_Callbacks.put(result.getMessageId(), callback);
		}
		Send(result);
	}

	/**
	 * Timeout
	 */
	@Override
	public void OnTimer(StateMachine<ServerState, SessionEvent> machine)
	{
		// Each timer expiry becomes a Timeout event; what it does depends on the current state's
		// table.
		PutMessage(SessionEvent.Timeout);
	}

	@Override
	public boolean OnEvent(StateMachine<ServerState, SessionEvent> machine, SessionEvent event)
	{
		// Dealloc is handled here for every state, because no state lists a transition for it.
		// Returning true marks the event as consumed.
		if (SessionEvent.Dealloc.equals(event) )
		{
			machine.SetState(ServerState.DeallocConnect, SessionEvent.Dealloc);
			return true;
		}
		else
			return false;
	}

	@Override
	public void OnExit(StateMachine<ServerState, SessionEvent> machine, ServerState state, Transition<ServerState, SessionEvent> transition)
	{
		// Every state exit stops the timer, so each enter handler that needs a timeout starts its
		// own.
		m_Machine.StopTimer();
	}

	/**
	 * network reset
	 */
	public void NetworkConnected()
	{
		// A network change triggers reconnection unless the session is already logged in and idle
		// in Ready.
		if (m_Machine.getCurrentState() != ServerState.Ready)
		{
			DiskSessionManage.Instance().ConnectServer(); // 登录服务器
		}
	}

	@Override
	public void OnEnter(StateMachine<ServerState, SessionEvent> machine, ServerState state, Transition<ServerState, SessionEvent> transition)
	{
	}

	/**
	 * Entering or leaving LoginFailed does nothing; the status text was already set in OnResponse.
	 */
	private class LoginFailed implements TransitionDelegate<ServerState, SessionEvent>
	{
		@Override
		public void OnEnterState(ServerState state, ServerState previousState, Transition<ServerState, SessionEvent> transition)
		{
		}

		@Override
		public void OnExitState(ServerState state, ServerState nextState, Transition<ServerState, SessionEvent> transition)
		{
		}
	}

	private class Offline implements TransitionDelegate<ServerState, SessionEvent>
	{
		/**
		 * Shared by Offline and DeallocConnect. On the way to DeallocConnect it either closes this
		 * session when the manager now holds a different handle, or only reports the failure when
		 * this session never got a handle (0). Only after those checks does it clear the shared
		 * flags and schedule a retry.
		 */
		public void OnEnterState(ServerState state, ServerState previousState, Transition<ServerState, SessionEvent> transition)
		{
			// 结束连接
			if (transition.getNextState() == ServerState.DeallocConnect
					&& DiskSessionManage.Instance().getServerSession().getHandle() != DiskServerSession.this.getHandle())
			{
				FailSendingMessages();
				Disconnect();
				return;
			}
			// 没有连接句柄时显示“无法连接服务器”
			else if (transition.getNextState() == ServerState.DeallocConnect && DiskServerSession.this.getHandle() == 0)
			{
				ClientConfigDao.SetLoginStatus("无法连接服务器");
				// 通知登陆状态改变
				UiEventManager.loginStatus.fire(EventArgs.empty);
				return;
			}
			// Clearing both flags makes the public Send reject further requests until login
			// succeeds again.
			DiskSessionManage.Instance().setConnected(false);
			DiskSessionManage.Instance().setLogon(false);
			// Offline to Offline happens only through the retry Timeout, so here the wait has
			// ended. The session either reconnects now or waits another 60 seconds, depending on
			// the stored login setting.
			if (previousState == ServerState.Offline)
			{
				if (ClientConfigDao.getLoginToServer())
					DiskSessionManage.Instance().ConnectServer();// 登录服务器
				else
				{
					m_Machine.StartTimer(60 * 1000);
				}
			}
			else
			{
				// Fresh entry from a live state: drop the link, then pick the status text. Logout
				// always shows the server-unreachable text; other causes show it only when a LAN
				// or mobile link is still up, otherwise the no-network text.
				Disconnect();
				if (transition.getEvent() == SessionEvent.Logout)
				{
					ClientConfigDao.DiskLoginStatus.set("无法连接服务器");
				}
				else
				{
					// 在连接断开前，判断一下 网络连接是否正常，false->无网络连接
					if (Util.IsLanConnected() || Util.IsMobileConnected())
					{
						ClientConfigDao.DiskLoginStatus.set("无法连接服务器");
					}
					else
					{
						ClientConfigDao.DiskLoginStatus.set("无网络连接");
					}
				}
				// 修改登录状态事件
				UiEventManager.loginStatus.fire(EventArgs.empty);
				// A link lost from Ready is retried after 5 seconds; a failed connect or login
				// waits 60 seconds.
				if (previousState != ServerState.Ready)
				{
					m_Machine.StartTimer(60 * 1000);
				}
				else
				{
					m_Machine.StartTimer(5 * 1000);
				}
			}
			// 发送失败
			FailSendingMessages();
		}

		public void OnExitState(ServerState state, ServerState nextState, Transition<ServerState, SessionEvent> transition)
		{
		}
	}

	private class Sending implements TransitionDelegate<ServerState, SessionEvent>
	{

		@Override
		public void OnEnterState(ServerState state, ServerState previousState, Transition<ServerState, SessionEvent> transition)
		{
			// Starts the 8-second response wait only when no timer is already running.
			if (!m_Machine.HasTimer())
			{
				m_Machine.StartTimer(8 * 1000);
			}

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
			// Records the success time on every entry, including the 10-second Timeout re-entries.
			ClientConfigDao.SetLoginSuccessTime(Util.DateNowToString()); // 记录登录成功时间
			// GoTo comes from Connected when login is skipped. Resetting the last-receive time
			// keeps the checks below from sending a keep-alive or disconnecting right away.
			if (transition.getEvent() == SessionEvent.GoTo)
			{
				m_LastTcpReceive = Util.DateNow();
			}
			else if (previousState != ServerState.Ready)
			{
						ClientConfigDao.DiskCurrentServiceIp .set( m_Ip);
						ClientConfigDao.DiskCurrentServicePort.set(m_Port);
						ClientConfigDao.DiskLoginStatus.set("连接成功");
						DiskSessionManage.Instance().setConnected( true);
						DiskSessionManage.Instance().setLogon( true);
						Util.g_ExceedLoginTime = false;
						// 修改登录状态事件
						UiEventManager.loginStatus.fire(EventArgs.empty);
			}

			m_Machine.StartTimer(10 * 1000);

			// Keep-alive window in seconds. With 200, a keep-alive is sent once both the last send
			// and the last receive are more than 200 s old. The link is dropped once the last
			// receive is more than 230 s old: for example, with a receive 240 s ago both checks
			// fire.
			m_KeepOnlineTime = 200;

			if ((m_LastTcpSend.getTime() + m_KeepOnlineTime * 1000 < Util.DateNow().getTime())
					&& (m_LastTcpReceive.getTime() + m_KeepOnlineTime * 1000 < Util.DateNow().getTime()))
			{
				Send(KEEP_ALIVE_REQUEST, 0, 1);
			}

			if (m_LastTcpReceive.getTime() + (m_KeepOnlineTime + 30) * 1000 < Util.DateNow().getTime())
			{
				Disconnect();
			}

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
			// 30 seconds for the login response; on expiry the Timeout transition goes to Offline.
			m_Machine.StartTimer(30 * 1000);
			
			// 从ConnectingLan转移过来时记录当前ip 端口号地址
			if (previousState == ServerState.ConnectingLan)
			{
					ClientConfigDao.DiskCurrentServiceIp .set(m_Ip);
					ClientConfigDao.DiskCurrentServicePort.set(m_Port);
			}
			// Flags stay false until the Ready state sets them after LoginSuccess.
			DiskSessionManage.Instance().setConnected(false);
			DiskSessionManage.Instance().setLogon( false);
			if (!m_NotLogin)
			{
				Login();
			}
			else
			{
				PutMessage( SessionEvent.GoTo);
			}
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
			// 使用Wifi，GPRS连接服务器
			getIPAddress();
			// 判断网络是否可用 wifi,gprs,ethernet
			if (!Util.IsLanConnected() && !Util.IsMobileConnected())
			{
				// No network: GoTo takes ConnectingLan straight to Offline without trying to
				// connect.
				PutMessage(SessionEvent.GoTo);
			}
			else
			{
				// Any earlier connection is closed before a new one is opened.
				Disconnect();
				ClientConfigDao.DiskLoginStatus.set("连接中...");
				// 修改登录状态事件
				UiEventManager.loginStatus.fire(EventArgs.empty);

				
				if (m_Ip != null && m_Ip.length() > 0)
				{
					// A 5-second connect timeout. Clearing queued messages keeps stale events from
					// acting on the new attempt.
					m_Machine.StartTimer(5 * 1000);
					m_Machine.ClearMessages();
					Util.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// The connection is opened on the UI thread, and the returned handle
							// replaces the session's handle.
							setHandle(UdtHelper.ConnectServer(m_Ip, m_Port, DiskSessionManage.Instance()));
						}
					});
				}
				else
				{
					// Without a server address there is nothing to connect to, so GoTo sends the
					// session to Offline.
					PutMessage(SessionEvent.GoTo);
				}

			}

		}

		@Override
		public void OnExitState(ServerState state, ServerState nextState, Transition<ServerState, SessionEvent> transition)
		{
			// Leaving for any state but Connected closes a half-open connection, so a timed-out
			// attempt does not linger.
			if (nextState != ServerState.Connected)
				Disconnect();

		}

	}

	/**
	 * Callers receive the result code and the decoded body, or null. It is invoked on the UI
	 * thread from OnResponse, but directly on the caller's thread when Send rejects the request.
	 */
	public static interface ISendCallback
	{
		public void SendFinished(ResponseType result, Object response);
	}

}
