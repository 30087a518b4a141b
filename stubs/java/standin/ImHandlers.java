/*
 * Stand-in for the enterprise's IM server (not to be had here): what it does for each request
 * type the app sends. Each handler does the real work from the seed and the server's state.
 */
package standin;

import im.GetUpdateLogContinueRequest;
import im.GetUpdateLogRequest;
import im.GetUpdateLogResponse;
import im.ImStatus;
import im.KeyValue;
import im.LoginImRequest;
import im.LoginImResponse;
import im.MessageType;
import im.QueryAppPageRequest;
import im.QueryAppPageResponse;
import im.QueryClientInfoRequest;
import im.QueryClientInfoResponse;
import im.ResponseType;
import im.SyncDataVersionResponse;
import im.UpdateLogVersionResponse;
import im.UserInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ImHandlers
{
	/** The version of the seed's update log: a client at 0 gets the whole seed once. */
	static final int LOG_VERSION = 1;
	/**
	 * The server's data generation (the app keeps it as Log_Version 1000, which its schema starts at
	 * 0 and no log changes): another value makes the app erase its data and fetch it all again at
	 * every version check.
	 */
	static final int DATA_VERSION = 0;

	public static void Register(ImServer server)
	{
		Seed seed = server.seed;

		server.On(MessageType.LoginIm, LoginImRequest.class, (from, body) -> {
			LoginImRequest r = (LoginImRequest) body;
			Seed.User user = r.user == null ? null : seed.FindUser(r.user);
			if (user == null || !user.password.equals(r.password))
				return new ImServer.Reply(ResponseType.WrongPassword, null, "账号或密码错误");
			from.SignedIn(user);
			LoginImResponse response = new LoginImResponse();
			response.contactId = user.contactId;
			response.name = user.name;
			response.serverVersion = 5;
			response.tokens = new ArrayList<KeyValue>();
			for (java.util.Map.Entry<String, String> c : server.loginConfig.entrySet())
				response.tokens.add(new KeyValue(c.getKey(), c.getValue()));
			return ImServer.Reply.Ok(response);
		});

		server.On(MessageType.LogoutIm, null, (from, body) -> {
			from.SignedOut();
			return ImServer.Reply.Ok(null);
		});

		server.On(MessageType.SetImStatus, null, (from, body) -> ImServer.Reply.Ok(null));

		server.On(MessageType.QueryPageConfig, QueryAppPageRequest.class, (from, body) -> {
			QueryAppPageRequest r = (QueryAppPageRequest) body;
			QueryAppPageResponse response = new QueryAppPageResponse();
			response.beforeLogin = r.beforeLogin;
			// the pages after sign-in travel in the update log (App_Config); none show before it
			response.pages = new ArrayList<>();
			return ImServer.Reply.Ok(response);
		});

		server.On(MessageType.QueryClientInfo, QueryClientInfoRequest.class, (from, body) -> {
			QueryClientInfoRequest r = (QueryClientInfoRequest) body;
			Seed.User user = seed.FindUser(r.contactId);
			if (user == null)
				return new ImServer.Reply(ResponseType.InternalError, null, "没有这个用户");
			UserInfo info = new UserInfo();
			info.ContactId = user.contactId;
			info.Name = user.name;
			boolean isOnline = server.online.containsKey(user.contactId) && !server.online.get(user.contactId).isEmpty();
			info.Status = isOnline ? ImStatus.Available : ImStatus.OffLine;
			QueryClientInfoResponse response = new QueryClientInfoResponse();
			response.info = info;
			return ImServer.Reply.Ok(response);
		});

		server.On(MessageType.UpdateLogVersion, null, (from, body) -> {
			UpdateLogVersionResponse response = new UpdateLogVersionResponse();
			response.current = LOG_VERSION;
			response.dataVersion = DATA_VERSION;
			response.clearPersonalData = false;
			return ImServer.Reply.Ok(response);
		});

		ImServer.Handler log = (from, body) -> {
			GetUpdateLogResponse response = new GetUpdateLogResponse();
			response.log = ByteBuffer.wrap(UpdateLogs.Build(seed, LOG_VERSION));
			response.index = 0;
			response.total = 1;
			return ImServer.Reply.Ok(response);
		};
		server.On(MessageType.GetUpdateLog, GetUpdateLogRequest.class, log);
		server.On(MessageType.GetUpdateLogContinue, GetUpdateLogContinueRequest.class, log);

		server.On(MessageType.SyncDataVersion, null, (from, body) -> {
			SyncDataVersionResponse response = new SyncDataVersionResponse();
			response.setDataVersion(DATA_VERSION);
			return ImServer.Reply.Ok(response);
		});

		// Messages, files, recall and conversations: ChatHandlers.
		ChatHandlers.Register(server);

		FilesHandlers.Register(server);
		FriendHandlers.Register(server);
		MeetingHandlers.Register(server);

		// Office before contacts: both keep favourites; the contacts' personal data log (with the
		// conversation settings) answers.
		OfficeHandlers.Register(server);
		ContactHandlers.Register(server);
	}
}
