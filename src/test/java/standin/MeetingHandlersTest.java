package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import im.MeetingNoticeRequest;
import im.MessageType;
import im.NoticeReceiver;
import im.ResponseType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The stand-in's rules for meeting notices and schedules. */
public class MeetingHandlersTest
{
	@Test
	public void refusesANoticeWithoutReceiversAndAddsTodaysSchedulesForEachLeader() throws Exception
	{
		Seed seed = Seed.LoadDefault();
		try (ImServer server = new ImServer(seed, 0, ImHandlers::Register);
				MeetingWire sender = MeetingWire.SignIn(server.getPort(), "zhangsan", "pass101"))
		{
			MeetingNoticeRequest empty = new MeetingNoticeRequest("c1", "例会", "周五", new ArrayList<String>(),
					new ArrayList<NoticeReceiver>(), null);
			assertEquals(ResponseType.InternalError, sender.Ask(MessageType.MeetingNotice, empty));
			assertNull(MeetingHandlers.NOTICES.get("c1"));

			MeetingNoticeRequest notice = new MeetingNoticeRequest("c2", "例会", "周五", new ArrayList<String>(),
					Collections.singletonList(new NoticeReceiver(102, 0, false)), null);
			assertEquals(ResponseType.Success, sender.Ask(MessageType.MeetingNotice, notice));
			// the sender is one of the notice's participants, so his colleagues' answers reach him
			assertEquals(List.of(102L, 101L), MeetingHandlers.NOTICES.get("c2").participants);
		}
		assertEquals(2 * seed.tables.get("Leading_Members").size(), seed.tables.get("Schedule").size());
	}
}
