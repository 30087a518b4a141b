package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.rennevex.im.ImSession;

import im.LoginImRequest;
import im.MeetingNoticeRequest;
import im.MessageType;
import im.NoticeReceiver;
import im.RequestMessageHeader;
import im.ResponseMessageHeader;
import im.ResponseType;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TMemoryInputTransport;
import org.junit.Test;

/** The stand-in's rules for meeting notices and schedules, over its own wire. */
public class MeetingHandlersTest
{
	private static ResponseMessageHeader Ask(Socket s, MessageType type, TBase body) throws Exception
	{
		RequestMessageHeader h = new RequestMessageHeader();
		h.setType(type);
		h.setId(1);
		s.getOutputStream().write(ImServer.Frame(ImSession.REQUEST_FLAG, h, body));
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] head = new byte[8];
		in.readFully(head);
		int len = (head[4] & 0xff) | (head[5] & 0xff) << 8 | (head[6] & 0xff) << 16 | (head[7] & 0xff) << 24;
		byte[] frame = new byte[len];
		in.readFully(frame);
		ResponseMessageHeader r = new ResponseMessageHeader();
		r.read(new TBinaryProtocol(new TMemoryInputTransport(frame)));
		return r;
	}

	@Test
	public void refusesANoticeWithoutReceiversAndAddsTodaysSchedulesForEachLeader() throws Exception
	{
		Seed seed = Seed.LoadDefault();
		try (ImServer server = new ImServer(seed, 0, ImHandlers::Register);
				Socket s = new Socket(InetAddress.getLoopbackAddress(), server.getPort()))
		{
			LoginImRequest login = new LoginImRequest();
			login.user = "zhangsan";
			login.password = "pass101";
			assertEquals(ResponseType.Success, Ask(s, MessageType.LoginIm, login).Result);

			MeetingNoticeRequest empty = new MeetingNoticeRequest("c1", "例会", "周五", new ArrayList<String>(),
					new ArrayList<NoticeReceiver>(), null);
			assertEquals(ResponseType.InternalError, Ask(s, MessageType.MeetingNotice, empty).Result);
			assertTrue(MeetingHandlers.NOTICES.get("c1") == null);

			MeetingNoticeRequest notice = new MeetingNoticeRequest("c2", "例会", "周五", new ArrayList<String>(),
					Collections.singletonList(new NoticeReceiver(102, 0, false)), null);
			assertEquals(ResponseType.Success, Ask(s, MessageType.MeetingNotice, notice).Result);
			// the sender is one of the notice's participants, so his colleagues' answers reach him
			assertEquals(List.of(102L, 101L), MeetingHandlers.NOTICES.get("c2").participants);
		}
		List<Map<String, Object>> schedules = seed.tables.get("Schedule");
		assertEquals(2 * seed.tables.get("Leading_Members").size(), schedules.size());
	}
}
