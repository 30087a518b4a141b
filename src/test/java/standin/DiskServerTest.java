package standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ND.AddDirRequest;
import ND.AddFileRequest;
import ND.DeleteDirRequest;
import ND.DownloadContentRequest;
import ND.MoveDirRequest;
import ND.Revision;
import ND.ShareRequest;
import ND.ShareTo;
import ND.SyncDirRequest;
import ND.SyncDirResponse;
import ND.UploadContentRequest;
import ND.UploadContentResponse;

import cn.rennevex.im.ImSession;

import im.LoginImRequest;
import im.LoginImResponse;
import im.MessageType;
import im.RequestMessageHeader;
import im.ResponseMessageHeader;
import im.ResponseType;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.List;
import java.util.HexFormat;

import org.apache.thrift.TBase;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TIOStreamTransport;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The net disk stand-in driven through a socket with the app's framing. */
public class DiskServerTest
{
	static ImServer server;

	@BeforeClass
	public static void Start() throws Exception
	{
		server = new ImServer(Seed.LoadDefault(), 0, standin.disk.DiskHandlers::Register);
	}

	@AfterClass
	public static void Stop() throws Exception
	{
		server.close();
	}

	/** One connection: requests framed as ImManage frames them, responses read back. */
	static class Client implements AutoCloseable
	{
		final Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getPort());
		final DataInputStream in = new DataInputStream(socket.getInputStream());
		ResponseMessageHeader header;
		TBinaryProtocol body;

		Client() throws Exception
		{
		}

		ResponseType Ask(MessageType type, TBase request, TBase response) throws Exception
		{
			RequestMessageHeader h = new RequestMessageHeader();
			h.setType(type);
			h.setId(7);
			socket.getOutputStream().write(ImServer.Frame(ImSession.REQUEST_FLAG, h, request));
			return Read(response);
		}

		ResponseType Read(TBase response) throws Exception
		{
			byte[] head = new byte[8];
			in.readFully(head);
			byte[] frame = new byte[(head[4] & 0xff) | (head[5] & 0xff) << 8 | (head[6] & 0xff) << 16 | (head[7] & 0xff) << 24];
			in.readFully(frame);
			body = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(frame)));
			header = new ResponseMessageHeader();
			header.read(body);
			if (response != null)
				response.read(body);
			return header.Result;
		}

		@Override
		public void close() throws Exception
		{
			socket.close();
		}
	}

	static Client SignedIn(String account, String password) throws Exception
	{
		Client c = new Client();
		LoginImRequest login = new LoginImRequest();
		login.user = account;
		login.password = password;
		LoginImResponse response = new LoginImResponse();
		assertEquals(ResponseType.Success, c.Ask(MessageType.LoginIm, login, response));
		return c;
	}

	@Test
	public void LoginChecksThePassword() throws Exception
	{
		try (Client c = new Client())
		{
			LoginImRequest login = new LoginImRequest();
			login.user = "zhangsan";
			login.password = "wrong";
			assertEquals(ResponseType.WrongPassword, c.Ask(MessageType.LoginIm, login, new LoginImResponse()));
			login.password = "pass101";
			LoginImResponse response = new LoginImResponse();
			assertEquals(ResponseType.Success, c.Ask(MessageType.LoginIm, login, response));
			assertEquals(101, response.contactId);
		}
	}

	@Test
	public void FolderMadeShowsInSyncAndAnEmptyNameIsRefused() throws Exception
	{
		try (Client c = SignedIn("lisi", "pass102"))
		{
			assertEquals(ResponseType.Success, c.Ask(MessageType.AddDir, new AddDirRequest("lisi", "+", "报告", "d1", 1L), null));
			assertEquals(ResponseType.InternalError, c.Ask(MessageType.AddDir, new AddDirRequest("lisi", "+", " ", "d2", 1L), null));
			SyncDirResponse sync = new SyncDirResponse();
			assertEquals(ResponseType.Success, c.Ask(MessageType.SyncDir, new SyncDirRequest("lisi", "+", 0), sync));
			assertEquals(1, sync.Full.subDirs.size());
			assertEquals("报告", sync.Full.subDirs.get(0).name);
		}
	}

	@Test
	public void UploadResumesAndDownloadGivesTheBytesBack() throws Exception
	{
		byte[] data = new byte[200_000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 31);
		String hash = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
		UploadContentResponse at = new UploadContentResponse();
		try (Client up = new Client())
		{
			up.Ask(MessageType.UploadContent, new UploadContentRequest(hash, data.length), at);
			assertEquals(0, at.finishAt);
			up.socket.getOutputStream().write(data, 0, 50_000); // then the connection breaks
		}
		try (Client up = new Client())
		{
			up.Ask(MessageType.UploadContent, new UploadContentRequest(hash, data.length), at);
			assertEquals(50_000, at.finishAt); // resumes where the broken upload stopped
			up.socket.getOutputStream().write(data, 50_000, data.length - 50_000);
			assertEquals(ResponseType.Success, up.Read(at));
		}
		try (Client c = SignedIn("wangwu", "pass103"))
		{
			assertEquals(ResponseType.Success, c.Ask(MessageType.AddFile,
					new AddFileRequest("wangwu", "f1", "+", new Revision(hash, "a.bin", data.length), 1L), null));
		}
		try (Client down = new Client())
		{
			assertEquals(ResponseType.Success, down.Ask(MessageType.DownloadContent, new DownloadContentRequest(hash, 1000), null));
			byte[] back = new byte[data.length - 1000];
			down.in.readFully(back);
			down.socket.getOutputStream().write(0);
			assertArrayEquals(java.util.Arrays.copyOfRange(data, 1000, data.length), back);
			assertEquals(-1, down.in.read()); // closed after the acknowledgement
		}
	}

	static SyncDirResponse Sync(Client c, String root, String did) throws Exception
	{
		SyncDirResponse sync = new SyncDirResponse();
		assertEquals(ResponseType.Success, c.Ask(MessageType.SyncDir, new SyncDirRequest(root, did, 0), sync));
		return sync;
	}

	@Test
	public void DeleteGoesToTheRecycleBinWhichRestoresOrDeletesForGood() throws Exception
	{
		try (Client c = SignedIn("zhangsan", "pass101"))
		{
			c.Ask(MessageType.AddDir, new AddDirRequest("zhangsan", "+", "旧", "r1", 1L), null);
			c.Ask(MessageType.AddDir, new AddDirRequest("zhangsan", "+", "废", "r2", 1L), null);
			assertEquals(ResponseType.Success, c.Ask(MessageType.DeleteDir, new DeleteDirRequest("zhangsan", "r1"), null));
			assertEquals(ResponseType.Success, c.Ask(MessageType.DeleteDir, new DeleteDirRequest("zhangsan", "r2"), null));
			assertEquals(2, Sync(c, "zhangsan", "-").Full.subDirs.size());
			assertEquals(ResponseType.Success, c.Ask(MessageType.MoveDir, new MoveDirRequest("zhangsan", "r1", "+"), null));
			assertEquals(ResponseType.Success, c.Ask(MessageType.DeleteDir, new DeleteDirRequest("zhangsan", "r2"), null));
			assertEquals(0, Sync(c, "zhangsan", "-").Full.subDirs.size());
			assertEquals("旧", Sync(c, "zhangsan", "+").Full.subDirs.get(0).name);
			assertEquals(ResponseType.InternalError, c.Ask(MessageType.SyncDir, new SyncDirRequest("lisi", "+", 0), new SyncDirResponse()));
		}
	}

	@Test
	public void ASharedFolderShowsUnderTheReceiversSharesAndOpens() throws Exception
	{
		try (Client owner = SignedIn("wangwu", "pass103"); Client receiver = SignedIn("lisi", "pass102"))
		{
			owner.Ask(MessageType.AddDir, new AddDirRequest("wangwu", "+", "共享", "s1", 1L), null);
			owner.Ask(MessageType.AddDir, new AddDirRequest("wangwu", "s1", "内", "s2", 1L), null);
			assertEquals(ResponseType.Success, owner.Ask(MessageType.Share,
					new ShareRequest("wangwu", "s1", true, 1, List.of(new ShareTo("lisi", "李四"))), null));
			SyncDirResponse shared = Sync(receiver, "lisi", "*");
			assertEquals("wangwu", shared.Full.subDirs.get(0).editor);
			String newId = shared.Full.subDirs.get(0).did;
			assertEquals("内", Sync(receiver, "lisi", newId).Full.subDirs.get(0).name);
			assertEquals(ResponseType.InternalError, receiver.Ask(MessageType.DeleteDir, new DeleteDirRequest("lisi", "s2"), null));
		}
	}
}
