/*
 * Stand-in for the enterprise's IM server (not to be had here). It listens on loopback and speaks
 * the app's framing: 4 bytes of flag, 4 bytes of little-endian length, then a Thrift binary
 * RequestMessageHeader and request body (ResponseMessageHeader and response body the other way).
 * It checks passwords against the seed, answers each request from its seed data and what it has
 * stored, relays a message to the other participants' sessions and keeps it for those offline.
 */
package standin;

import cn.rennevex.im.ImSession;

import im.MessageType;
import im.RequestMessageHeader;
import im.ResponseMessageHeader;
import im.ResponseType;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TMemoryBuffer;

public class ImServer implements Closeable
{
	/** What a handler answers: the result, an optional body and an optional error text. */
	public static class Reply
	{
		final ResponseType result;
		final TBase body;
		final String error;

		public Reply(ResponseType result, TBase body, String error)
		{
			this.result = result;
			this.body = body;
			this.error = error;
		}

		public static Reply Ok(TBase body)
		{
			return new Reply(ResponseType.Success, body, null);
		}
	}

	public interface Handler
	{
		Reply Handle(Connection from, TBase request) throws Exception;
	}

	public final Seed seed;
	private final ServerSocket m_Socket;
	private final Map<MessageType, Handler> m_Handlers = new HashMap<MessageType, Handler>();
	private final Map<MessageType, Class<? extends TBase>> m_RequestBodies = new HashMap<MessageType, Class<? extends TBase>>();
	/** Settings the login answer hands to the client as tokens (the other servers' addresses). */
	public final Map<String, String> loginConfig = new ConcurrentHashMap<String, String>();
	public final Map<Integer, List<Connection>> online = new ConcurrentHashMap<Integer, List<Connection>>();
	final Map<Integer, List<byte[]>> offline = new ConcurrentHashMap<Integer, List<byte[]>>();
	private final AtomicInteger m_PushId = new AtomicInteger(1_000_000);
	private volatile boolean m_Closed;

	/**
	 * @param register puts the handlers of one server's request types (ImHandlers::Register for the
	 *            IM server)
	 */
	public ImServer(Seed seed, int port, Consumer<ImServer> register) throws IOException
	{
		this.seed = seed;
		m_Socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		register.accept(this);
		Thread accept = new Thread(this::AcceptLoop, "standin-im-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort()
	{
		return m_Socket.getLocalPort();
	}

	public void On(MessageType type, Class<? extends TBase> body, Handler handler)
	{
		m_Handlers.put(type, handler);
		if (body != null)
			m_RequestBodies.put(type, body);
	}

	/** The handler put for a type, so that another part can wrap it (null if none). */
	public Handler HandlerOf(MessageType type)
	{
		return m_Handlers.get(type);
	}

	private void AcceptLoop()
	{
		while (!m_Closed)
		{
			try
			{
				Socket s = m_Socket.accept();
				Connection c = new Connection(s);
				c.setDaemon(true);
				c.start();
			}
			catch (IOException e)
			{
				if (!m_Closed)
					e.printStackTrace();
			}
		}
	}

	@Override
	public void close() throws IOException
	{
		m_Closed = true;
		m_Socket.close();
		for (List<Connection> list : online.values())
			for (Connection c : list)
				c.Close();
	}

	/** Sends a push to every session of the user, or keeps it until the user signs in. */
	public void PushTo(int contactId, MessageType type, TBase body)
	{
		byte[] frame = Frame(ImSession.REQUEST_FLAG, Header(type, m_PushId.incrementAndGet()), body);
		List<Connection> sessions = online.get(contactId);
		if (sessions == null || sessions.isEmpty())
		{
			offline.computeIfAbsent(contactId, k -> new CopyOnWriteArrayList<byte[]>()).add(frame);
			return;
		}
		for (Connection c : sessions)
			c.Write(frame);
	}

	/** Sends a push to the user's signed-in sessions but one (null: all); none is kept for later. */
	public void PushToOthers(int contactId, Connection except, MessageType type, TBase body)
	{
		byte[] frame = Frame(ImSession.REQUEST_FLAG, Header(type, m_PushId.incrementAndGet()), body);
		for (Connection c : online.getOrDefault(contactId, List.of()))
			if (c != except)
				c.Write(frame);
	}

	private static RequestMessageHeader Header(MessageType type, int id)
	{
		RequestMessageHeader h = new RequestMessageHeader();
		h.setType(type);
		h.setId(id);
		return h;
	}

	public static byte[] Frame(byte[] flag, TBase header, TBase body)
	{
		try
		{
			TMemoryBuffer buffer = new TMemoryBuffer(64);
			buffer.write(flag);
			buffer.write(flag);
			TBinaryProtocol p = new TBinaryProtocol(buffer);
			header.write(p);
			if (body != null)
				body.write(p);
			byte[] data = new byte[buffer.length()];
			System.arraycopy(buffer.getArray(), 0, data, 0, data.length);
			int len = data.length - 8;
			for (int i = 0; i < 4; i++)
				data[4 + i] = (byte) (len >> (i * 8));
			return data;
		}
		catch (TException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** One client connection. */
	public class Connection extends Thread
	{
		private final Socket m_Socket;
		private final OutputStream m_Out;
		private DataInputStream m_In;
		private RequestMessageHeader m_Current;
		/** What follows the login's answer (see SignedIn). */
		private Runnable m_Answered;
		public Seed.User user;

		Connection(Socket socket) throws IOException
		{
			super("standin-im-connection");
			m_Socket = socket;
			m_Out = socket.getOutputStream();
		}

		public synchronized void Write(byte[] frame)
		{
			try
			{
				m_Out.write(frame);
				m_Out.flush();
			}
			catch (IOException e)
			{
				Close();
			}
		}

		/** The connection's input: a handler that takes a stream after its request reads it here. */
		public DataInputStream In()
		{
			return m_In;
		}

		/** The header of the request being handled (for a handler that answers itself). */
		public RequestMessageHeader Current()
		{
			return m_Current;
		}

		public void Close()
		{
			try
			{
				m_Socket.close();
			}
			catch (IOException e)
			{
			}
		}

		/**
		 * The user signed in on this connection: once the login is answered (a client files what
		 * reaches it under the user its login answer named) it takes the pushes, and those kept for them.
		 */
		public void SignedIn(Seed.User u)
		{
			user = u;
			m_Answered = () -> {
				online.computeIfAbsent(u.contactId, k -> new CopyOnWriteArrayList<Connection>()).add(this);
				List<byte[]> kept = offline.remove(u.contactId);
				if (kept != null)
					for (byte[] frame : kept)
						Write(frame);
			};
		}

		/** Runs r once the request being handled is answered, after what SignedIn left to run then. */
		public void AfterAnswer(Runnable r)
		{
			Runnable before = m_Answered;
			m_Answered = () -> {
				if (before != null)
					before.run();
				r.run();
			};
		}

		public void SignedOut()
		{
			if (user != null)
			{
				List<Connection> list = online.get(user.contactId);
				if (list != null)
					list.remove(this);
			}
		}

		@Override
		public void run()
		{
			try
			{
				DataInputStream in = new DataInputStream(m_Socket.getInputStream());
				m_In = in;
				byte[] head = new byte[8];
				while (true)
				{
					int first = in.read();
					if (first < 0)
						break;
					if (first == 0)
						continue; // keep-alive
					head[0] = (byte) first;
					in.readFully(head, 1, 7);
					int len = (head[4] & 0xff) | (head[5] & 0xff) << 8 | (head[6] & 0xff) << 16 | (head[7] & 0xff) << 24;
					byte[] body = new byte[len];
					in.readFully(body);
					if (head[3] == ImSession.REQUEST_FLAG[3])
						OnRequest(body);
					// a response frame is the client's acknowledgement of a push: nothing to do
				}
			}
			catch (EOFException e)
			{
			}
			catch (IOException e)
			{
			}
			finally
			{
				SignedOut();
				Close();
			}
		}

		@SuppressWarnings("unchecked")
		private void OnRequest(byte[] frame)
		{
			RequestMessageHeader header = new RequestMessageHeader();
			Reply reply;
			try
			{
				TBinaryProtocol p = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(frame)));
				header.read(p);
				m_Current = header;
				Handler handler = m_Handlers.get(header.Type);
				if (handler == null)
				{
					reply = new Reply(ResponseType.InternalError, null, "不支持的请求: " + header.Type);
				}
				else
				{
					Class<? extends TBase> c = m_RequestBodies.get(header.Type);
					if (c == null)
						c = (Class<? extends TBase>) Class.forName("im." + header.Type.name() + "Request");
					TBase request = c.getDeclaredConstructor().newInstance();
					request.read(p);
					reply = handler.Handle(this, request);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				reply = new Reply(ResponseType.InternalError, null, String.valueOf(e.getMessage()));
			}
			if (reply != null) // else the handler answered itself (a stream follows)
				Answer(header, reply);
			Runnable answered = m_Answered;
			m_Answered = null;
			if (answered != null && (reply == null || reply.result == ResponseType.Success))
				answered.run();
		}

		public void Answer(RequestMessageHeader request, Reply reply)
		{
			ResponseMessageHeader h = new ResponseMessageHeader();
			h.setRequestType(request.Type);
			h.setRequestId(request.Id);
			h.setResult(reply.result);
			if (reply.error != null)
				h.setErrorMessage(reply.error);
			Write(Frame(ImSession.RESPONSE_FLAG, h, reply.result == ResponseType.Success ? reply.body : null));
		}

		public List<Integer> OthersOf(List<Long> participants)
		{
			List<Integer> others = new ArrayList<Integer>();
			if (participants != null)
				for (Long p : participants)
					if (user == null || p.intValue() != user.contactId)
						others.add(p.intValue());
			return others;
		}
	}
}
