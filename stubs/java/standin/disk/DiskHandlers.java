/*
 * Stand-in for the net disk server (not to be had here): what it does for each request type the
 * app's net disk code sends (DiskServerSession through DiskServerHelper, and DiskFileTransfer's
 * content streams), on an ImServer of its own. The work is done by DiskStore and Contents.
 *
 * Answers always carry a body of the response type the app reads for that request, an empty one
 * when the request failed: DiskServerSession reads the body whatever the result.
 * UploadContent and DownloadContent need no sign-in (DiskFileTransfer opens a connection of its
 * own and sends the request straight away): the content is named by its MD5.
 */
package standin.disk;

import ND.AddDirRequest;
import ND.AddFileRequest;
import ND.AddRevisionRequest;
import ND.AddRevisionResponse;
import ND.CopyDirRequest;
import ND.CopyFileRequest;
import ND.DeleteDirRequest;
import ND.DeleteFileRequest;
import ND.DownloadContentRequest;
import ND.MoveDirRequest;
import ND.MoveFileRequest;
import ND.QueryShareLinkRequest;
import ND.QueryShareLinkResponse;
import ND.QueryShareRequest;
import ND.QueryShareResponse;
import ND.QueryUsageRequest;
import ND.QueryUsageResponse;
import ND.RenameDirRequest;
import ND.RenameFileRequst;
import ND.SaveFileToDiskRequest;
import ND.ShareLinkRequest;
import ND.ShareLinkResponse;
import ND.ShareRequest;
import ND.StopShareLinkRequest;
import ND.StopShareRequest;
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

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.thrift.TBase;

import standin.ImServer;
import standin.Seed;

public class DiskHandlers
{
	/** What one request does for a signed-in user; null means an answer without a body of its own. */
	interface Work
	{
		TBase Do(Seed.User user, TBase request) throws DiskStore.Refused;
	}

	/** The response bodies DiskServerSession reads, by request type. */
	private static final Map<MessageType, Supplier<TBase>> BODIES = Map.of(
			MessageType.LoginIm, LoginImResponse::new,
			MessageType.SyncDir, SyncDirResponse::new,
			MessageType.QueryUsage, QueryUsageResponse::new,
			MessageType.AddRevision, AddRevisionResponse::new,
			MessageType.ShareLink, ShareLinkResponse::new,
			MessageType.QueryShare, QueryShareResponse::new,
			MessageType.QueryShareLink, QueryShareLinkResponse::new,
			MessageType.UploadContent, UploadContentResponse::new);

	private final ImServer m_Server;
	private final DiskStore m_Store;

	DiskHandlers(ImServer server, DiskStore store)
	{
		m_Server = server;
		m_Store = store;
	}

	/** Puts the net disk server's handlers on the server, with a fresh store in a temp folder. */
	public static void Register(ImServer server)
	{
		try
		{
			Path folder = Files.createTempDirectory("standin-disk");
			folder.toFile().deleteOnExit();
			new DiskHandlers(server, new DiskStore(server.seed, new Contents(folder))).Register();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	void Register()
	{
		Seed seed = m_Server.seed;
		m_Server.On(MessageType.LoginIm, LoginImRequest.class, (from, body) -> {
			LoginImRequest r = (LoginImRequest) body;
			Seed.User user = r.user == null ? null : seed.FindUser(r.user);
			if (user == null || !user.password.equals(r.password))
			{
				Answer(from, ResponseType.WrongPassword, "账号或密码错误", null);
				return null;
			}
			from.SignedIn(user);
			LoginImResponse response = new LoginImResponse();
			response.contactId = user.contactId; // what DiskServerSession reads
			Answer(from, ResponseType.Success, null, response);
			return null;
		});
		m_Server.On(MessageType.LogoutIm, null, (from, body) -> {
			from.SignedOut();
			from.user = null;
			return ImServer.Reply.Ok(null);
		});

		On(MessageType.SyncDir, SyncDirRequest.class, (u, b) -> {
			SyncDirRequest r = (SyncDirRequest) b;
			return new SyncDirResponse(m_Store.SyncDir(u, r.root, r.did));
		});
		On(MessageType.QueryUsage, QueryUsageRequest.class, (u, b) -> m_Store.Usage(u, ((QueryUsageRequest) b).root));
		On(MessageType.AddDir, AddDirRequest.class, (u, b) -> {
			m_Store.AddDir(u, (AddDirRequest) b);
			return null;
		});
		On(MessageType.AddFile, AddFileRequest.class, (u, b) -> {
			m_Store.AddFile(u, (AddFileRequest) b);
			return null;
		});
		On(MessageType.AddRevision, AddRevisionRequest.class, (u, b) -> {
			m_Store.AddRevision(u, (AddRevisionRequest) b);
			return null;
		});
		On(MessageType.SaveFileToDisk, SaveFileToDiskRequest.class, (u, b) -> {
			m_Store.SaveFileToDisk(u, (SaveFileToDiskRequest) b);
			return null;
		});
		On(MessageType.RenameDir, RenameDirRequest.class, (u, b) -> {
			RenameDirRequest r = (RenameDirRequest) b;
			m_Store.Rename(u, r.root, r.did, r.name, true);
			return null;
		});
		On(MessageType.RenameFile, RenameFileRequst.class, (u, b) -> {
			RenameFileRequst r = (RenameFileRequst) b;
			m_Store.Rename(u, r.root, r.fid, r.name, false);
			return null;
		});
		On(MessageType.MoveDir, MoveDirRequest.class, (u, b) -> {
			MoveDirRequest r = (MoveDirRequest) b;
			m_Store.Move(u, r.root, r.did, r.dest, true);
			return null;
		});
		On(MessageType.MoveFile, MoveFileRequest.class, (u, b) -> {
			MoveFileRequest r = (MoveFileRequest) b;
			m_Store.Move(u, r.root, r.fid, r.dest, false);
			return null;
		});
		On(MessageType.DeleteDir, DeleteDirRequest.class, (u, b) -> {
			DeleteDirRequest r = (DeleteDirRequest) b;
			m_Store.Delete(u, r.root, r.did, true);
			return null;
		});
		On(MessageType.DeleteFile, DeleteFileRequest.class, (u, b) -> {
			DeleteFileRequest r = (DeleteFileRequest) b;
			m_Store.Delete(u, r.root, r.fid, false);
			return null;
		});
		On(MessageType.CopyFile, CopyFileRequest.class, (u, b) -> {
			m_Store.CopyFile(u, (CopyFileRequest) b);
			return null;
		});
		On(MessageType.CopyDir, CopyDirRequest.class, (u, b) -> {
			m_Store.CopyDir(u, (CopyDirRequest) b);
			return null;
		});
		On(MessageType.Share, ShareRequest.class, (u, b) -> {
			m_Store.Share(u, (ShareRequest) b);
			return null;
		});
		On(MessageType.QueryShare, QueryShareRequest.class, (u, b) -> m_Store.QueryShare(u, ((QueryShareRequest) b).root));
		On(MessageType.StopShare, StopShareRequest.class, (u, b) -> {
			StopShareRequest r = (StopShareRequest) b;
			m_Store.StopShare(u, r.root, r.newObjId);
			return null;
		});
		On(MessageType.ShareLink, ShareLinkRequest.class, (u, b) -> {
			m_Store.ShareLink(u, (ShareLinkRequest) b);
			return new ShareLinkResponse();
		});
		On(MessageType.QueryShareLink, QueryShareLinkRequest.class, (u, b) -> m_Store.QueryShareLink(u, ((QueryShareLinkRequest) b).root));
		On(MessageType.StopShareLink, StopShareLinkRequest.class, (u, b) -> {
			StopShareLinkRequest r = (StopShareLinkRequest) b;
			m_Store.StopShareLink(u, r.root, r.shareId);
			return null;
		});

		m_Server.On(MessageType.UploadContent, UploadContentRequest.class, (from, body) -> {
			Upload(from, (UploadContentRequest) body);
			return null;
		});
		m_Server.On(MessageType.DownloadContent, DownloadContentRequest.class, (from, body) -> {
			Download(from, (DownloadContentRequest) body);
			return null;
		});
	}

	/** A request of a signed-in user, answered from the store. */
	private void On(MessageType type, Class<? extends TBase> body, Work work)
	{
		m_Server.On(type, body, (from, request) -> {
			if (from.user == null)
			{
				Answer(from, ResponseType.NotLogin, "未登录", null);
				return null;
			}
			try
			{
				Answer(from, ResponseType.Success, null, work.Do(from.user, request));
			}
			catch (DiskStore.Refused e)
			{
				Answer(from, e.result, e.getMessage(), null);
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
				Answer(from, ResponseType.InternalError, String.valueOf(e.getMessage()), null);
			}
			return null;
		});
	}

	/** Answers the request being handled, with the body the app reads for its type. */
	static void Answer(ImServer.Connection from, ResponseType result, String error, TBase body)
	{
		RequestMessageHeader request = from.Current();
		ResponseMessageHeader h = new ResponseMessageHeader();
		h.setRequestType(request.Type);
		h.setRequestId(request.Id);
		h.setResult(result);
		if (error != null)
			h.setErrorMessage(error);
		Supplier<TBase> empty = BODIES.get(request.Type);
		if ((body == null || result != ResponseType.Success) && empty != null)
			body = empty.get();
		from.Write(ImServer.Frame(ImSession.RESPONSE_FLAG, h, body));
	}

	/**
	 * UploadContent: answers where to resume (finishAt), then takes the rest of the content as a
	 * plain byte stream and answers again once it is whole and its MD5 matches. DiskFileTransfer
	 * takes any answer after its stream as the end of the upload.
	 */
	private void Upload(ImServer.Connection from, UploadContentRequest r) throws IOException
	{
		Contents contents = m_Store.contents;
		if (Contents.Normal(r.hash) == null || r.size < 0 || r.size > DiskStore.QUOTA)
		{
			Answer(from, ResponseType.InternalError, "文件无效", null);
			return;
		}
		long at = contents.FinishAt(r.hash, r.size);
		Answer(from, ResponseType.Success, null, new UploadContentResponse(at));
		if (at >= r.size)
			return;
		boolean whole;
		try
		{
			whole = contents.Receive(r.hash, r.size, at, from.In());
		}
		catch (IOException e)
		{
			from.Close(); // broken off: what arrived is kept for the next try
			return;
		}
		if (whole)
			Answer(from, ResponseType.Success, null, new UploadContentResponse(r.size));
		else
			Answer(from, ResponseType.InternalError, "文件校验失败", null);
	}

	/**
	 * DownloadContent: a response without a body, then the content from the asked offset as a
	 * plain byte stream. The app acknowledges the whole content with one zero byte; the connection
	 * is closed then.
	 */
	private void Download(ImServer.Connection from, DownloadContentRequest r) throws IOException
	{
		Contents contents = m_Store.contents;
		long size = Contents.Normal(r.hash) == null ? -1 : contents.Size(r.hash);
		if (size < 0)
		{
			Answer(from, ResponseType.MessageNotExist, "文件不存在", null);
			return;
		}
		if (r.offset < 0 || r.offset > size)
		{
			Answer(from, ResponseType.InternalError, "位置无效", null);
			return;
		}
		Answer(from, ResponseType.Success, null, null);
		try (InputStream in = Files.newInputStream(contents.Whole(r.hash)))
		{
			in.skipNBytes(r.offset);
			byte[] chunk = new byte[64 * 1024];
			int n;
			while ((n = in.read(chunk)) > 0)
				from.Write(n == chunk.length ? chunk : Arrays.copyOf(chunk, n));
		}
		if (r.offset < size)
			from.In().read(); // the acknowledgement (or the end of the connection)
		from.Close();
	}
}
