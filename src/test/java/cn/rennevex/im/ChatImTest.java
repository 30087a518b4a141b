package cn.rennevex.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.model.DraftInfo;
import cn.rennevex.util.FileUtility;
import com.welsanex.friendcircle.global.JsonUtil;
import cn.rennevex.util.Util;
import cn.rennevex.view.SmileyPanelView;
import cn.rennevex.widget.sj.keyboard.XhsEmoticonsKeyBoard;

import im.CType;
import im.CancelMessageRequest;
import im.GetFileRequest;
import im.LoginImRequest;
import im.MediaType;
import im.MessageType;
import im.QueryConversationRequest;
import im.QueryConversationResponse;
import im.RequestMessageHeader;
import im.ResponseMessageHeader;
import im.ResponseType;
import im.SendFileRequest;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.thrift.TBase;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TIOStreamTransport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.Seed;
import standin.StandInServer;

/**
 * The chat jobs through the app's IM session, signed in as zhangsan (101) on the stand-in server;
 * the other users are plain clients of the same framing (Peer).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatImTest
{
	StandInServer server;
	final List<Peer> peers = new ArrayList<Peer>();

	@Before
	public void SignIn() throws Exception
	{
		server = new StandInServer(Seed.LoadDefault(), 0, 0);
		ClientConfigDao.setLanServiceIp("127.0.0.1");
		ClientConfigDao.setLanServicePort(String.valueOf(server.im.getPort()));
		ClientConfigDao.setOuterServiceIp("");
		Util.LogonIm("zhangsan", "pass101");
		// the stand-in's own list of who is on: the app's flag may still stand from an earlier test
		Await(() -> !server.im.online.getOrDefault(101, new ArrayList<>()).isEmpty()
				&& ImManage.Instance().isLogon() && ImManage.Instance().getServerSession().getMachine().getCurrentState() != null
				&& ClientConfigDao.getCurrentServerPort().equals(String.valueOf(server.im.getPort())));
	}

	@After
	public void SignOut() throws IOException
	{
		ClientConfigDao.SetLoginToServer(false);
		ImManage.Instance().DisconnectServer();
		ImManage.Instance().CleanConversations();
		for (Peer p : peers)
			p.close();
		server.close();
	}

	static void Await(BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10_000;
		while (!done.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	Peer Peer(String account, String password) throws Exception
	{
		Peer p = new Peer(server.im.getPort());
		peers.add(p);
		LoginImRequest login = new LoginImRequest();
		login.user = account;
		login.password = password;
		assertEquals(ResponseType.Success, p.Call(MessageType.LoginIm, login).Result);
		return p;
	}

	static List<Long> Ids(long... ids)
	{
		List<Long> list = new ArrayList<Long>();
		for (long id : ids)
			list.add(id);
		return list;
	}

	SendFileRequest Text(long sender, String conversation, List<Long> participants, String text)
	{
		SendFileRequest r = new SendFileRequest();
		r.messageId = Util.generateGuid();
		r.conversation = conversation;
		r.sender = sender;
		r.senderName = server.seed.FindUser(sender).name;
		r.participants = participants;
		r.mediaType = MediaType.Text;
		r.fileName = text;
		r.fileExt = "";
		r.md5 = ByteBuffer.wrap(new byte[0]);
		r.SendTime = Util.DateNowToString();
		r.Type = CType.Single;
		return r;
	}

	@Test
	public void TextWithSmileyReachesTheOtherUser() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		String smiley = SmileyPanelView.GetSmileys().get(0).getValue();
		ImConversation conversation = ImManage.Instance().GetConversationByContactId(102);
		ImMessage sent = conversation.SendText("你好" + smiley);
		SendFileRequest got = lisi.Push(MessageType.SendFile, new SendFileRequest());
		assertEquals("你好" + smiley, got.fileName);
		assertEquals(conversation.Id, got.conversation);
		assertEquals(101, got.sender);
		Await(() -> ImMessageDao.GetMessageById(sent.Mid).State == MessageState.Sended);
	}

	@Test
	public void ConversationScreenSendsTextButNotAnEmptyOne() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		ImConversation c = ImManage.Instance().GetConversationByContactId(102);
		// the conversation screen as MessageView.Start asks for it
		android.content.Intent intent = new android.content.Intent().setClassName(Util.getContext(), "cn.rennevex.control.NavigationActivity");
		intent.putExtra("cn.rennevex.navigation", "MessageView");
		intent.putExtra("chatConversation", c.Id);
		intent.putExtra("chatParticipants", new ArrayList<Integer>(Arrays.asList(101, 102)));
		intent.putExtra("chatConversationType", CType.Single.getValue());
		android.app.Activity screen = cn.rennevex.AppDriver.Start(intent);
		Await(() -> Find(screen.getWindow().getDecorView(), XhsEmoticonsKeyBoard.class) != null);
		XhsEmoticonsKeyBoard bar = Find(screen.getWindow().getDecorView(), XhsEmoticonsKeyBoard.class);
		bar.getEtChat().setText("");
		bar.getBtnSend().performClick();
		bar.getEtChat().setText("收到请回复");
		bar.getBtnSend().performClick();
		// the first frame lisi gets is the second message: the empty one went nowhere
		assertEquals("收到请回复", lisi.Push(MessageType.SendFile, new SendFileRequest()).fileName);
		assertEquals(1, ImMessageDao.GetMessagesCount(c.Id));
		cn.rennevex.AppDriver.CloseAll();
	}

	static <T> T Find(android.view.View v, Class<T> type)
	{
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
			{
				T found = Find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void MessageToAnOfflineUserArrivesAtSignIn() throws Exception
	{
		ImMessage sent = ImManage.Instance().GetConversationByContactId(103).SendText("回来后看");
		Await(() -> sent.State == MessageState.Sended);
		Peer wangwu = Peer("wangwu", "pass103");
		assertEquals("回来后看", wangwu.Push(MessageType.SendFile, new SendFileRequest()).fileName);
	}

	@Test
	public void MessageFromTheOtherUserIsStoredAndUnread() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		String id = ImManage.Instance().GenerateConversationId(Ids(101, 102));
		SendFileRequest r = Text(102, id, Ids(101, 102), "在吗");
		lisi.Call(MessageType.SendFile, r);
		Await(() -> ImMessageDao.GetMessageById(r.messageId) != null);
		assertEquals("在吗", ImMessageDao.GetMessageById(r.messageId).Text);
		assertEquals("1", ConversationDao.GetUnReadAllCountWithRow().getValue());
	}

	@Test
	public void PictureIsStoredAndFetchedBackByteEqual() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		byte[] picture = new byte[100_000];
		new java.util.Random(7).nextBytes(picture);
		File source = new File(Util.getContext().getCacheDir(), "photo.jpg");
		Files.write(source.toPath(), picture);
		String md5 = Util.ToHexString(FileUtility.Md5OfFile(source.getPath()));
		String savePath = FileUtility.getSavePath(md5);
		Util.CreateFileDir(savePath);
		Files.copy(source.toPath(), new File(savePath).toPath());
		ImConversation conversation = ImManage.Instance().GetConversationByContactId(102);
		ImMessage sent = conversation.SendFile(savePath, "photo.jpg", MediaType.Picture);
		Await(() -> sent.State == MessageState.Sended);
		SendFileRequest got = lisi.Push(MessageType.SendFile, new SendFileRequest());
		assertEquals(picture.length, got.fileLength);

		// the receiver fetches it from the stand-in as FileTransfer does: header, then the bytes
		Peer stream = new Peer(server.im.getPort());
		peers.add(stream);
		GetFileRequest get = new GetFileRequest(got.md5, got.fileExt, got.fileName, 0, im.GetFileType.Conversation, 102, got.messageId);
		assertEquals(ResponseType.Success, stream.Call(MessageType.GetStream, get).Result);
		assertArrayEquals(picture, stream.Raw(picture.length));
	}

	@Test
	public void FileFromTheOtherUserIsDownloadedByteEqual() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		byte[] data = "季度报告\n".repeat(5000).getBytes("UTF-8");
		String id = ImManage.Instance().GenerateConversationId(Ids(101, 102));
		SendFileRequest r = Text(102, id, Ids(101, 102), "report.txt");
		r.mediaType = MediaType.File;
		r.fileExt = "txt";
		r.fileLength = data.length;
		r.md5 = ByteBuffer.wrap(Util.Md5OfBuffer(data));
		assertEquals(0, lisi.Call(MessageType.SendStream, r, new im.SendFileResponse()).finishAt);
		lisi.out.write(data);
		lisi.Response();
		assertEquals(ResponseType.Success, lisi.last.Result);

		Await(() -> ImMessageDao.GetMessageById(r.messageId) != null);
		ImMessage message = ImMessageDao.GetMessageById(r.messageId);
		ImManage.Instance().getServerSession().GetFile(message, r.participants, im.GetFileType.Conversation);
		Await(() -> message.State == MessageState.Received);
		assertArrayEquals(data, Files.readAllBytes(new File(message.GetFilePath()).toPath()));
	}

	@Test
	public void RecalledMessageBecomesANotice() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		String id = ImManage.Instance().GenerateConversationId(Ids(101, 102));
		SendFileRequest r = Text(102, id, Ids(101, 102), "发错了");
		lisi.Call(MessageType.SendFile, r);
		Await(() -> ImMessageDao.GetMessageById(r.messageId) != null);
		// only the sender may recall
		Peer wangwu = Peer("wangwu", "pass103");
		assertEquals(ResponseType.MessageNotExist, wangwu.Call(MessageType.CancelMessage, new CancelMessageRequest(r.messageId)).Result);
		assertEquals(ResponseType.Success, lisi.Call(MessageType.CancelMessage, new CancelMessageRequest(r.messageId)).Result);
		Await(() -> ImMessageDao.GetMessageById(r.messageId).MediaType_2 == MediaType.SystemMessage);
		assertEquals("李四撤回了一条消息", ImMessageDao.GetMessageById(r.messageId).FileName);
	}

	@Test
	public void OneMessageReachesSeveralPeople() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		Peer wangwu = Peer("wangwu", "pass103");
		ImConversation assistant = ImManage.Instance().GetConversationById("mass-1", Ids(101, 102, 103), "群发助手", CType.GroupAssistant);
		assistant.SendText("明天放假");
		for (Peer p : Arrays.asList(lisi, wangwu))
		{
			SendFileRequest got = p.Push(MessageType.SendFile, new SendFileRequest());
			assertEquals("明天放假", got.fileName);
			assertEquals(CType.Single, got.Type);
			assertEquals(ImManage.Instance().GenerateConversationId(new ArrayList<Long>(got.participants)), got.conversation);
		}
	}

	@Test
	public void DiscussionGroupRenamedMembersChangedAndSentTo() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		Peer wangwu = Peer("wangwu", "pass103");
		ImConversation group = ImManage.Instance().GetConversationById(Util.generateGuid(), Ids(101, 102, 103), "", CType.Multiple);
		group.SendMessage(group.BuildMessage(group.Id, "项目组", MediaType.TitleChange));
		assertEquals(MediaType.TitleChange, wangwu.Push(MessageType.SendFile, new SendFileRequest()).mediaType);
		lisi.Push(MessageType.SendFile, new SendFileRequest());

		group.SetParticipants(Ids(101, 102));
		group.SendMessage(group.BuildMessage(group.Id, "王五被移出群聊", MediaType.PersonChange));
		lisi.Push(MessageType.SendFile, new SendFileRequest());
		QueryConversationResponse q = lisi.Call(MessageType.QueryConversation, new QueryConversationRequest(group.Id), new QueryConversationResponse());
		assertEquals("项目组", q.title);
		assertEquals(2, q.participants.size());

		group.SendText("开会");
		assertEquals("开会", lisi.Push(MessageType.SendFile, new SendFileRequest()).fileName);
		assertEquals(0, wangwu.Pending());
	}

	@Test
	public void DraftStaysWithTheConversation() throws Exception
	{
		ImConversation c = ImManage.Instance().GetConversationById(ImManage.Instance().GenerateConversationId(Ids(101, 102)), Ids(101, 102), "", CType.Single);
		DraftInfo draft = new DraftInfo("还没写完", System.currentTimeMillis());
		ConversationDao.UpdateConversationDraft(c.Id, JsonUtil.getGson().toJson(draft));
		assertEquals("还没写完", ConversationDao.QueryWithId(c.Id).draft.getDraftText());
	}

	@Test
	public void HistorySearchedByTextDateMemberAndFile() throws Exception
	{
		Peer lisi = Peer("lisi", "pass102");
		String id = ImManage.Instance().GenerateConversationId(Ids(101, 102));
		ImManage.Instance().GetConversationByContactId(102).SendText("周报已发");
		lisi.Call(MessageType.SendFile, Text(102, id, Ids(101, 102), "好的收到"));
		SendFileRequest file = Text(102, id, Ids(101, 102), "report.txt");
		file.mediaType = MediaType.File;
		file.fileLength = 10;
		lisi.Call(MessageType.SendFile, file);
		Await(() -> ImMessageDao.GetMessageById(file.messageId) != null);

		assertEquals("周报已发", ImMessageDao.QueryMessageByContent(id, "周报").get(0).Text);
		assertEquals(2, ImMessageDao.GetMessagesByContactAccount(10, 0, id, 102).size());
		String today = new java.text.SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date());
		assertTrue(ImMessageDao.getChatDateRecord(id).containsKey(today));
		assertTrue(ImMessageDao.getFirstRowIdOfDay(id, Util.DateNowToString().substring(0, 10)) > 0);
		assertEquals(file.messageId, ImMessageDao.getChatFilesByContent(id, "report").get(0).Mid);
	}

	/** Another user's client: the app's framing over a plain socket. */
	static class Peer implements Closeable
	{
		final Socket socket;
		final DataInputStream in;
		final java.io.OutputStream out;
		int id;
		final List<byte[]> requests = new ArrayList<byte[]>();

		Peer(int port) throws IOException
		{
			socket = new Socket(InetAddress.getLoopbackAddress(), port);
			socket.setSoTimeout(10_000);
			in = new DataInputStream(socket.getInputStream());
			out = socket.getOutputStream();
		}

		ResponseMessageHeader Call(MessageType type, TBase body) throws Exception
		{
			Call(type, body, null);
			return last;
		}

		ResponseMessageHeader last;

		<T extends TBase> T Call(MessageType type, TBase body, T response) throws Exception
		{
			RequestMessageHeader h = new RequestMessageHeader();
			h.setType(type);
			h.setId(++id);
			out.write(standin.ImServer.Frame(ImSession.REQUEST_FLAG, h, body));
			TBinaryProtocol p = Response();
			if (response != null && last.Result == ResponseType.Success)
				response.read(p);
			return response;
		}

		/** The next response; pushes that come first are kept. */
		TBinaryProtocol Response() throws Exception
		{
			while (true)
			{
				byte[] frame = Frame();
				TBinaryProtocol p = Protocol(frame);
				if (frame[0] == ImSession.RESPONSE_FLAG[3])
				{
					last = new ResponseMessageHeader();
					last.read(p);
					return p;
				}
				requests.add(frame);
			}
		}

		<T extends TBase> T Push(MessageType type, T body) throws Exception
		{
			while (true)
			{
				byte[] frame = requests.isEmpty() ? Frame() : requests.remove(0);
				if (frame[0] != ImSession.REQUEST_FLAG[3])
					continue;
				TBinaryProtocol p = Protocol(frame);
				RequestMessageHeader h = new RequestMessageHeader();
				h.read(p);
				if (h.Type == type)
				{
					body.read(p);
					return body;
				}
			}
		}

		/** How many frames have come unasked within a moment. */
		int Pending() throws Exception
		{
			Thread.sleep(300);
			return requests.size() + (in.available() > 0 ? 1 : 0);
		}

		byte[] Raw(int length) throws IOException
		{
			byte[] data = new byte[length];
			in.readFully(data);
			return data;
		}

		/** One frame: its flag's last byte, then the header and body. */
		byte[] Frame() throws IOException
		{
			byte[] head = new byte[8];
			in.readFully(head);
			int len = (head[4] & 0xff) | (head[5] & 0xff) << 8 | (head[6] & 0xff) << 16 | (head[7] & 0xff) << 24;
			byte[] frame = new byte[len + 1];
			frame[0] = head[3];
			in.readFully(frame, 1, len);
			return frame;
		}

		static TBinaryProtocol Protocol(byte[] frame) throws Exception
		{
			return new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(frame, 1, frame.length - 1)));
		}

		@Override
		public void close() throws IOException
		{
			socket.close();
		}
	}
}
