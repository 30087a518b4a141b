/*
 * Stand-in for the enterprise's IM server (not to be had here): the contact side of it. What a
 * user keeps on the server (favourites and conversation settings, handed back as the personal
 * data log), the own phones and avatar (ChangePersonalInfo), and the devices an account has
 * signed in from (QueryDevices, DeviceControl: lock, unlock, log off, wipe, forget; a device that
 * signs in or is controlled is pushed to the account's other sessions as DeviceStatusChange).
 */
package standin;

import im.AddFavoriteRequest;
import im.ChangePersonalInfoRequest;
import im.DeleteConversationSettingRequest;
import im.DeleteFavoriteRequest;
import im.DeviceControlRequest;
import im.DeviceInfo;
import im.DeviceStatusChangeRequest;
import im.DeviceType;
import im.FavoriteInfo;
import im.GetPersonalDataRequest;
import im.GetUpdateLogContinueRequest;
import im.GetUpdateLogRequest;
import im.GetUpdateLogResponse;
import im.GetPersonalDataResponse;
import im.ImStatus;
import im.LoginImRequest;
import im.MediaType;
import im.MessageType;
import im.PersonalDataChange;
import im.PersonalDataLog;
import im.PersonalDataType;
import im.Phone;
import im.QueryDevicesRequest;
import im.QueryDevicesResponse;
import im.ResponseType;
import im.SetConversationSettingRequest;
import im.UpdateLogType;
import im.UpdateLogVersionResponse;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContactHandlers
{
	/** One device an account signed in from. */
	public static class Device
	{
		public String uid;
		public DeviceType type;
		public String lastLogon;
		public boolean locked;
		public boolean removed;
		ImServer.Connection session;
	}

	/** The state of each running server, for whoever wants to see what the users changed. */
	static final Map<ImServer, ContactHandlers> STATES = new ConcurrentHashMap<ImServer, ContactHandlers>();

	public static ContactHandlers Of(ImServer server)
	{
		return STATES.get(server);
	}

	private final ImServer m_Server;
	/** Per user: favourites by id, and the personal data log (a log's id is its index + 1). */
	public final Map<Integer, Map<Integer, FavoriteInfo>> favorites = new ConcurrentHashMap<Integer, Map<Integer, FavoriteInfo>>();
	public final Map<Integer, List<PersonalDataLog>> personalLogs = new ConcurrentHashMap<Integer, List<PersonalDataLog>>();
	private int m_NextFavoriteId = 1;
	/** Per user: own phones and avatar as last sent, and the avatar's version. */
	public final Map<Integer, List<Phone>> phones = new ConcurrentHashMap<Integer, List<Phone>>();
	public final Map<Integer, byte[]> avatars = new ConcurrentHashMap<Integer, byte[]>();
	public final Map<Integer, Integer> imageVersions = new ConcurrentHashMap<Integer, Integer>();
	/** Per account (lower case): its devices by uid, in the order they first signed in. */
	public final Map<String, Map<String, Device>> devices = new ConcurrentHashMap<String, Map<String, Device>>();

	/**
	 * Rows changed since the seed's log, in order: the update log's version after the seed's for
	 * each (object id, UpdateLogType, table, fields).
	 */
	private final List<Object[]> m_Changes = new ArrayList<Object[]>();

	/**
	 * Renames a person, as the enterprise's administrator does: the seed's row changes, and the
	 * next update log version carries the change to clients that have the earlier ones.
	 */
	public void Rename(int contactId, String name)
	{
		synchronized (m_Changes)
		{
			for (Map<String, Object> row : m_Server.seed.tables.get("Contact"))
				if (((Number) row.get("ID")).intValue() == contactId)
					row.put("Name", name);
			m_Changes.add(new Object[]{contactId, UpdateLogType.Update, "Contact", Map.of("Name", name)});
		}
	}

	/** Adds a row (with its "ID") to a table, as the administrator does; carried as Rename's change is. */
	public void Add(String table, Map<String, Object> row)
	{
		synchronized (m_Changes)
		{
			m_Server.seed.tables.computeIfAbsent(table, k -> new ArrayList<Map<String, Object>>()).add(row);
			m_Changes.add(new Object[]{((Number) row.get("ID")).intValue(), UpdateLogType.Add, table, row});
		}
	}

	private int LogVersion()
	{
		synchronized (m_Changes)
		{
			return ImHandlers.LOG_VERSION + m_Changes.size();
		}
	}

	/** The update log from a client's version: the changes after it, or the whole seed from 0. */
	@SuppressWarnings("unchecked")
	private ImServer.Reply UpdateLog(int from)
	{
		GetUpdateLogResponse response = new GetUpdateLogResponse();
		response.index = 0;
		response.total = 1;
		synchronized (m_Changes)
		{
			if (from < ImHandlers.LOG_VERSION)
			{
				response.log = ByteBuffer.wrap(UpdateLogs.Build(m_Server.seed, LogVersion()));
				return ImServer.Reply.Ok(response);
			}
			// the layout UpdateLogs.Build writes, with the changes after the client's version
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			List<Object[]> after = m_Changes.subList(Math.min(from - ImHandlers.LOG_VERSION, m_Changes.size()), m_Changes.size());
			UpdateLogs.WriteInt(body, LogVersion());
			UpdateLogs.WriteInt(body, after.size());
			for (Object[] change : after)
				UpdateLogs.WriteLog(body, m_Server.seed, (Integer) change[0], (UpdateLogType) change[1], (String) change[2], (Map<String, Object>) change[3]);
			response.log = ByteBuffer.wrap(UpdateLogs.Pack(body));
		}
		return ImServer.Reply.Ok(response);
	}

	private ContactHandlers(ImServer server)
	{
		m_Server = server;
	}

	public static void Register(ImServer server)
	{
		ContactHandlers state = new ContactHandlers(server);
		STATES.put(server, state);
		state.RegisterOn(server);
	}

	private void RegisterOn(ImServer server)
	{
		// sign-in: a locked device is refused; a signed-in one is recorded as the account's device
		ImServer.Handler login = server.HandlerOf(MessageType.LoginIm);
		server.On(MessageType.LoginIm, LoginImRequest.class, (from, body) -> {
			LoginImRequest r = (LoginImRequest) body;
			Device known = r.user == null || r.uid == null ? null : DevicesOf(r.user).get(r.uid);
			if (known != null && known.locked && !known.removed)
				return new ImServer.Reply(ResponseType.WrongPassword, null, "此设备已被锁定");
			ImServer.Reply reply = login.Handle(from, body);
			if (reply.result == ResponseType.Success && r.uid != null)
			{
				// the other sessions learn of it once this one is answered and so online
				Device d = SignedIn(from, r);
				from.AfterAnswer(() -> PushStatus(from.user.contactId, d, from));
			}
			return reply;
		});

		// the update log's versions after the seed's: the changes (see Rename, Add)
		ImServer.Handler version = server.HandlerOf(MessageType.UpdateLogVersion);
		server.On(MessageType.UpdateLogVersion, null, (from, body) -> {
			ImServer.Reply reply = version.Handle(from, body);
			((UpdateLogVersionResponse) reply.body).current = LogVersion();
			return reply;
		});
		server.On(MessageType.GetUpdateLog, GetUpdateLogRequest.class, (from, body) -> UpdateLog(((GetUpdateLogRequest) body).version));
		server.On(MessageType.GetUpdateLogContinue, GetUpdateLogContinueRequest.class, (from, body) -> UpdateLog(((GetUpdateLogContinueRequest) body).version));

		server.On(MessageType.AddFavorite, AddFavoriteRequest.class, (from, body) -> {
			AddFavoriteRequest r = (AddFavoriteRequest) body;
			if (r.info == null || r.info.Content == null)
				return new ImServer.Reply(ResponseType.InternalError, null, "收藏内容为空");
			FavoriteInfo info = r.info.deepCopy();
			synchronized (this)
			{
				info.favoriteId = m_NextFavoriteId++;
			}
			if (info.media == null)
				info.media = MediaType.Text;
			if (info.createTime == null)
				info.createTime = Now();
			favorites.computeIfAbsent(r.contact, k -> new ConcurrentHashMap<Integer, FavoriteInfo>()).put(info.favoriteId, info);
			Log(r.contact, PersonalDataType.Favorite, PersonalDataChange.Add, FavoriteJson(info));
			return ImServer.Reply.Ok(null);
		});

		server.On(MessageType.DeleteFavorite, DeleteFavoriteRequest.class, (from, body) -> {
			DeleteFavoriteRequest r = (DeleteFavoriteRequest) body;
			Map<Integer, FavoriteInfo> own = favorites.get(r.contact);
			FavoriteInfo gone = own == null ? null : own.remove(r.favoriteId);
			if (gone == null)
				return new ImServer.Reply(ResponseType.InternalError, null, "没有这个收藏");
			Log(r.contact, PersonalDataType.Favorite, PersonalDataChange.Delete, FavoriteJson(gone));
			return ImServer.Reply.Ok(null);
		});

		server.On(MessageType.SetConversationSetting, SetConversationSettingRequest.class, (from, body) -> {
			SetConversationSettingRequest r = (SetConversationSettingRequest) body;
			if (r.Setting == null || r.Setting.Conversation == null)
				return new ImServer.Reply(ResponseType.InternalError, null, "没有会话");
			Log(r.Contact, PersonalDataType.Conversation, PersonalDataChange.Modify, SettingJson(r.Setting.Conversation, r.Setting.NoDisturb, r.Setting.SortIndex));
			return ImServer.Reply.Ok(null);
		});

		server.On(MessageType.DeleteConversationSetting, DeleteConversationSettingRequest.class, (from, body) -> {
			DeleteConversationSettingRequest r = (DeleteConversationSettingRequest) body;
			Log(r.Contact, PersonalDataType.Conversation, PersonalDataChange.Delete, SettingJson(r.Conversation, false, 0));
			return ImServer.Reply.Ok(null);
		});

		// the personal data log after Start, and the id to ask from next; an empty page ends it
		server.On(MessageType.GetPersonalData, GetPersonalDataRequest.class, (from, body) -> {
			GetPersonalDataRequest r = (GetPersonalDataRequest) body;
			List<PersonalDataLog> all = personalLogs.getOrDefault(r.Contact, new ArrayList<PersonalDataLog>());
			GetPersonalDataResponse response = new GetPersonalDataResponse();
			response.contents = new ArrayList<PersonalDataLog>();
			synchronized (all)
			{
				for (int i = Math.max(r.Start, 0); i < all.size(); i++)
					response.contents.add(all.get(i));
				response.maxId = Math.max(all.size(), r.Start);
			}
			return ImServer.Reply.Ok(response);
		});

		server.On(MessageType.ChangePersonalInfo, ChangePersonalInfoRequest.class, (from, body) -> {
			ChangePersonalInfoRequest r = (ChangePersonalInfoRequest) body;
			if (from.user == null || from.user.contactId != r.contactId)
				return new ImServer.Reply(ResponseType.NotLogin, null, "只能修改自己的资料");
			if (r.phones != null)
				phones.put(r.contactId, new ArrayList<Phone>(r.phones));
			if (r.isSetAvatar())
			{
				avatars.put(r.contactId, r.getAvatar());
				imageVersions.merge(r.contactId, 1, Integer::sum);
			}
			return ImServer.Reply.Ok(null);
		});

		server.On(MessageType.QueryDevices, QueryDevicesRequest.class, (from, body) -> {
			QueryDevicesRequest r = (QueryDevicesRequest) body;
			if (from.user == null || r.account == null || !from.user.account.equalsIgnoreCase(r.account))
				return new ImServer.Reply(ResponseType.NotLogin, null, "只能查看自己的设备");
			QueryDevicesResponse response = new QueryDevicesResponse();
			response.devices = new ArrayList<DeviceInfo>();
			for (Device d : DevicesOf(r.account).values())
				if (!d.removed)
					response.devices.add(Info(d));
			return ImServer.Reply.Ok(response);
		});

		server.On(MessageType.DeviceControl, DeviceControlRequest.class, (from, body) -> {
			DeviceControlRequest r = (DeviceControlRequest) body;
			if (from.user == null || r.account == null || !from.user.account.equalsIgnoreCase(r.account))
				return new ImServer.Reply(ResponseType.NotLogin, null, "只能管理自己的设备");
			Device d = r.uid == null ? null : DevicesOf(r.account).get(r.uid);
			if (d == null || d.removed || r.type == null)
				return new ImServer.Reply(ResponseType.InternalError, null, "没有这个设备");
			switch (r.type)
			{
			case LockClient:
				d.locked = true;
				break;
			case UnlockClient:
				d.locked = false;
				break;
			case Logout:
				if (!IsOnline(d))
					return new ImServer.Reply(ResponseType.InternalError, null, "设备不在线");
				EndSession(d);
				break;
			case EraseData:
				// the device is shut out until it is unlocked
				d.locked = true;
				EndSession(d);
				break;
			case ServerDelete:
				d.removed = true;
				EndSession(d);
				break;
			}
			PushStatus(from.user.contactId, d, null);
			return ImServer.Reply.Ok(null);
		});
	}

	Map<String, Device> DevicesOf(String account)
	{
		return devices.computeIfAbsent(account.toLowerCase(Locale.ROOT), k -> new LinkedHashMap<String, Device>());
	}

	private Device SignedIn(ImServer.Connection from, LoginImRequest r)
	{
		Map<String, Device> own = DevicesOf(from.user.account);
		synchronized (own)
		{
			Device d = own.get(r.uid);
			if (d == null || d.removed)
			{
				d = new Device();
				d.uid = r.uid;
				own.put(r.uid, d);
			}
			d.type = DeviceTypeOf(r.deviceType);
			d.lastLogon = Now();
			d.session = from;
			return d;
		}
	}

	private DeviceInfo Info(Device d)
	{
		DeviceInfo info = new DeviceInfo();
		info.uid = d.uid;
		info.type = d.type;
		info.status = IsOnline(d) ? ImStatus.Available : ImStatus.OffLine;
		info.lastLogon = d.lastLogon;
		info.removed = d.removed;
		return info;
	}

	/** Tells the account's other signed-in sessions of the device's state (DeviceStatusChange). */
	private void PushStatus(int contactId, Device d, ImServer.Connection except)
	{
		DeviceStatusChangeRequest push = new DeviceStatusChangeRequest();
		push.devices = List.of(Info(d));
		m_Server.PushToOthers(contactId, except, MessageType.DeviceStatusChange, push);
	}

	private boolean IsOnline(Device d)
	{
		if (d.session == null || d.session.user == null)
			return false;
		List<ImServer.Connection> sessions = m_Server.online.get(d.session.user.contactId);
		return sessions != null && sessions.contains(d.session);
	}

	private void EndSession(Device d)
	{
		ImServer.Connection c = d.session;
		d.session = null;
		if (c != null)
		{
			c.SignedOut();
			c.Close();
		}
	}

	/** The login request's device type is the number of an im.DeviceType ("1" Android). */
	static DeviceType DeviceTypeOf(String text)
	{
		try
		{
			DeviceType t = DeviceType.findByValue(Integer.parseInt(text));
			return t == null ? DeviceType.Common : t;
		}
		catch (NumberFormatException e)
		{
			return DeviceType.Common;
		}
	}

	private void Log(int contact, PersonalDataType type, PersonalDataChange change, String content)
	{
		PersonalDataLog log = new PersonalDataLog();
		log.Type = type;
		log.Change = change;
		log.Content = content;
		List<PersonalDataLog> list = personalLogs.computeIfAbsent(contact, k -> new ArrayList<PersonalDataLog>());
		synchronized (list)
		{
			list.add(log);
		}
	}

	/** The favourite as PersonalSettingManage.getFavoriteInfo reads it: all ten keys. */
	static String FavoriteJson(FavoriteInfo info)
	{
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("Id", info.favoriteId);
		m.put("Type", info.Type == null ? 0 : info.Type.getValue());
		m.put("Media", info.media == null ? 0 : info.media.getValue());
		m.put("Content", info.Content);
		m.put("Summary", info.summary == null ? "" : info.summary);
		m.put("Sender", info.sender);
		m.put("SenderName", info.senderName == null ? "" : info.senderName);
		m.put("CreateTime", info.createTime);
		m.put("FileSize", info.fileSize);
		m.put("FileHash", info.fileHash == null ? "" : info.fileHash);
		return new Gson().toJson(m);
	}

	/** The setting as PersonalSettingManage reads it (gson into ConversationSetting). */
	static String SettingJson(String conversation, boolean noDisturb, int sortIndex)
	{
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("Conversation", conversation);
		m.put("NoDisturb", noDisturb);
		m.put("SortIndex", sortIndex);
		return new Gson().toJson(m);
	}

	static String Now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}
}
