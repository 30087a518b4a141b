package standin;

import cn.rennevex.im.ImSession;

import im.LoginImRequest;
import im.MessageType;
import im.RequestMessageHeader;
import im.ResponseMessageHeader;
import im.ResponseType;
import im.SendFileRequest;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.thrift.TBase;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TMemoryInputTransport;

/** A colleague's session on the stand-in, spoken on the wire: it asks, and keeps the messages pushed to it. */
public class MeetingWire implements Closeable
{
	private final Socket m_Socket;
	private final Map<Integer, ResponseMessageHeader> m_Answers = new ConcurrentHashMap<>();
	public final List<SendFileRequest> received = new CopyOnWriteArrayList<>();
	private int m_Id;

	public static MeetingWire SignIn(int port, String account, String password) throws Exception
	{
		MeetingWire w = new MeetingWire(port);
		LoginImRequest login = new LoginImRequest();
		login.user = account;
		login.password = password;
		if (w.Ask(MessageType.LoginIm, login) != ResponseType.Success)
			throw new IllegalStateException("sign-in refused: " + account);
		return w;
	}

	private MeetingWire(int port) throws IOException
	{
		m_Socket = new Socket(InetAddress.getLoopbackAddress(), port);
		Thread t = new Thread(this::Read, "meeting-wire");
		t.setDaemon(true);
		t.start();
	}

	public synchronized ResponseType Ask(MessageType type, TBase body) throws Exception
	{
		RequestMessageHeader h = new RequestMessageHeader();
		h.setType(type);
		h.setId(++m_Id);
		m_Socket.getOutputStream().write(ImServer.Frame(ImSession.REQUEST_FLAG, h, body));
		long end = System.currentTimeMillis() + 5000;
		while (!m_Answers.containsKey(m_Id) && System.currentTimeMillis() < end)
			Thread.sleep(10);
		ResponseMessageHeader r = m_Answers.remove(m_Id);
		return r == null ? null : r.Result;
	}

	private void Read()
	{
		try
		{
			DataInputStream in = new DataInputStream(m_Socket.getInputStream());
			byte[] head = new byte[8];
			while (true)
			{
				in.readFully(head);
				int len = (head[4] & 0xff) | (head[5] & 0xff) << 8 | (head[6] & 0xff) << 16 | (head[7] & 0xff) << 24;
				byte[] frame = new byte[len];
				in.readFully(frame);
				TBinaryProtocol p = new TBinaryProtocol(new TMemoryInputTransport(frame));
				if (head[3] == ImSession.REQUEST_FLAG[3])
				{
					RequestMessageHeader h = new RequestMessageHeader();
					h.read(p);
					if (h.Type == MessageType.SendFile)
					{
						SendFileRequest m = new SendFileRequest();
						m.read(p);
						received.add(m);
					}
				}
				else
				{
					ResponseMessageHeader r = new ResponseMessageHeader();
					r.read(p);
					m_Answers.put(r.RequestId, r);
				}
			}
		}
		catch (Exception e)
		{
			// closed
		}
	}

	@Override
	public void close() throws IOException
	{
		m_Socket.close();
	}
}
