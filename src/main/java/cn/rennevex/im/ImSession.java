package cn.rennevex.im;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.util.UdtHelper;

import im.ResponseType;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * 服务器会话的基类: 一条UDT连接上的收发与分帧。
 * 每帧前8个字节: 4字节标志(请求或响应), 4字节小端的消息长度; 之后是Thrift二进制的消息头和消息体。
 */
public abstract class ImSession
{
	public static final byte[] REQUEST_FLAG = { 'E', 'C', 'M', 'Q' };
	public static final byte[] RESPONSE_FLAG = { 'E', 'C', 'M', 'R' };
	/** One zero byte: the server takes it as a keep-alive between frames. */
	protected static final byte[] KEEP_ALIVE_REQUEST = { 0 };
	private static final int HEAD_LENGTH = 8;
	/** 文件流每次发送的最大字节数 */
	protected static final int MAX_SEND_FILE = 32 * 1024;

	private int m_Handle;

	// 接收缓冲: m_Position is where the frame being handled starts, m_PacketLength its whole
	// length (head included), m_Length how many bytes the buffer holds.
	protected byte[] m_Buffer = new byte[64 * 1024];
	protected int m_Length;
	protected int m_Position;
	protected int m_PacketLength;

	protected Date m_LastTcpSend = new Date();
	protected Date m_LastTcpReceive = new Date();
	protected int m_KeepOnlineTime = 200;

	// 等待响应的请求的回调
	private final Hashtable<Integer, ISendCallback> m_SendCallbacks = new Hashtable<Integer, ISendCallback>();

	public int getHandle()
	{
		return m_Handle;
	}

	public void setHandle(int handle)
	{
		m_Handle = handle;
	}

	protected abstract void BuildStateMachine();

	/** A request pushed by the server. */
	protected void HandleRequest(TBinaryProtocol iprot)
	{
	}

	/** The server's response to one of our requests. */
	protected void HandleResponse(TBinaryProtocol iprot)
	{
	}

	public void PutMessage(SessionEvent event)
	{
	}

	/**
	 * 接收数据: appends the bytes and hands on every whole frame. Bytes of a frame that is not
	 * whole yet stay in the buffer for the next call. A zero byte between frames is a keep-alive.
	 */
	public void DataReceived(byte[] data, int start, int len)
	{
		m_LastTcpReceive = new Date();
		synchronized (this)
		{
			if (m_Length + len > m_Buffer.length)
			{
				byte[] bigger = new byte[Math.max(m_Buffer.length * 2, m_Length + len)];
				System.arraycopy(m_Buffer, 0, bigger, 0, m_Length);
				m_Buffer = bigger;
			}
			System.arraycopy(data, start, m_Buffer, m_Length, len);
			m_Length += len;
			m_Position = 0;
			while (m_Position < m_Length)
			{
				if (m_Buffer[m_Position] == 0)
				{
					m_Position++;
					continue;
				}
				if (m_Length - m_Position < HEAD_LENGTH)
					break;
				int bodyLength = (m_Buffer[m_Position + 4] & 0xff) | ((m_Buffer[m_Position + 5] & 0xff) << 8)
						| ((m_Buffer[m_Position + 6] & 0xff) << 16) | ((m_Buffer[m_Position + 7] & 0xff) << 24);
				m_PacketLength = HEAD_LENGTH + bodyLength;
				if (m_Length - m_Position < m_PacketLength)
					break;
				boolean isResponse = m_Buffer[m_Position + 3] == RESPONSE_FLAG[3];
				// A stream transport: binary fields are read into arrays of their own, never into
				// views of this buffer.
				TBinaryProtocol protocol;
				try
				{
					protocol = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(m_Buffer,
							m_Position + HEAD_LENGTH, bodyLength)));
				}
				catch (TTransportException e)
				{
					m_Position += m_PacketLength;
					continue;
				}
				if (isResponse)
				{
					HandleResponse(protocol);
					PutMessage(SessionEvent.SendResponse);
				}
				else
				{
					HandleRequest(protocol);
				}
				// A handler that took over the rest of the buffer (a stream following the
				// response) moved m_Position on by what it took.
				m_Position += m_PacketLength;
			}
			// 保留未处理完的字节
			int rest = m_Length - m_Position;
			if (rest > 0 && m_Position > 0)
				System.arraycopy(m_Buffer, m_Position, m_Buffer, 0, rest);
			m_Length = Math.max(rest, 0);
			m_Position = 0;
		}
	}

	/** The frames of a transfer's own connection: the same parsing as DataReceived. */
	protected void HandleData(byte[] data, int start, int len)
	{
		DataReceived(data, start, len);
	}

	/**
	 * 记录最后收到的消息编号, from which the next login asks for the messages missed.
	 */
	protected void UpdateLastMessageId(String messageId)
	{
		try
		{
			int id = Integer.parseInt(messageId);
			if (id > ClientConfigDao.LastReceivedMessageId.get())
				ClientConfigDao.LastReceivedMessageId.set(id);
		}
		catch (NumberFormatException e)
		{
		}
	}

	/**
	 * 发送请求
	 */
	public void Send(ImManage.SerializeResult message)
	{
		// The event is queued before the bytes go: their response, queued by the network thread,
		// must find the session Sending, or it would wait in Sending for one that already came.
		PutMessage(SessionEvent.Send);
		Send(message.getData(), 0, message.getDataLength());
	}

	/**
	 * 发送请求, 响应到达时调用callback; 没有连接时立即以NotLogin回调
	 */
	public void Send(ImManage.SerializeResult message, ISendCallback callback)
	{
		if (m_Handle == 0)
		{
			if (callback != null)
				callback.SendFinished(ResponseType.NotLogin, null);
			return;
		}
		if (callback != null)
			m_SendCallbacks.put(message.getMessageId(), callback);
		Send(message);
	}

	protected void Send(byte[] data, int offset, int length)
	{
		if (m_Handle == 0 || data == null)
			return;
		m_LastTcpSend = new Date();
		UdtHelper.Send(m_Handle, data, offset, length);
	}

	/**
	 * Completes and removes the callback waiting for this request id, if any.
	 */
	protected boolean FinishSend(int requestId, ResponseType result, Object body)
	{
		ISendCallback callback = m_SendCallbacks.remove(requestId);
		if (callback == null)
			return false;
		callback.SendFinished(result, body);
		return true;
	}

	/**
	 * 发送失败: every request still waiting for its response gets NotLogin.
	 */
	protected void FailSendingMessages()
	{
		List<ISendCallback> waiting;
		synchronized (m_SendCallbacks)
		{
			waiting = new ArrayList<ISendCallback>(m_SendCallbacks.values());
			m_SendCallbacks.clear();
		}
		for (ISendCallback callback : waiting)
			callback.SendFinished(ResponseType.NotLogin, null);
	}

	/**
	 * 断开连接
	 */
	public void Disconnect()
	{
		int handle = m_Handle;
		m_Handle = 0;
		synchronized (this)
		{
			m_Length = 0;
			m_Position = 0;
		}
		if (handle != 0)
			UdtHelper.Disconnect(handle);
	}

	/**
	 * 连接可以发送了: a connecting session takes this as connected; other states ignore it.
	 */
	public void SendReady()
	{
		PutMessage(SessionEvent.Connected);
	}

	/**
	 * 连接已断开
	 */
	public void Disconnected()
	{
		PutMessage(SessionEvent.Disconnected);
	}

	public static interface ISendCallback
	{
		public void SendFinished(ResponseType result, Object response);
	}
}
