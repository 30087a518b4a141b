/*
 * Stand-in for the enterprise's IM and web servers (not to be had here): the office side. The
 * app store's catalogue, page and packages (a zip, or a rar for an app whose "package" says so, of
 * stubs/data/office/webapps/<appId> made on request) over HTTP; web pages whose links carry a server token (AddUrlParameter); service
 * numbers (subscriptions kept per account, an event answered by a message from the number).
 * Favourites are ContactHandlers' (the personal data log).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import im.AddUrlParameterRequest;
import im.AddUrlParameterResponse;
import im.Apps;
import im.CType;
import im.MediaType;
import im.MessageType;
import im.Navigation;
import im.NavigationItem;
import im.QueryContactAppsResponse;
import im.QuerySubscribeRequest;
import im.QuerySubscribeResponse;
import im.ResponseType;
import im.SendEventRequest;
import im.SendFileRequest;
import im.SendTemplateMessageRequest;
import im.SubscribeRequest;
import im.UnSubscribeRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.thrift.TBase;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TMemoryBuffer;

public class OfficeHandlers
{
	static final Path DATA = Path.of("stubs", "data", "office");
	private static Seed g_Seed;
	private static final Pattern SERVER_VARIABLE = Pattern.compile("\\{\\[(e|ecm)_(\\w+)\\]\\}");

	/** Tokens the server handed out in links: token to contact id. */
	static final Map<String, Integer> tokens = new ConcurrentHashMap<>();
	/** Service numbers each account follows. */
	public static final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();

	public static void Register(ImServer server)
	{
		Seed seed = server.seed;

		server.On(MessageType.AddUrlParameter, AddUrlParameterRequest.class, (from, body) -> {
			String url = ((AddUrlParameterRequest) body).url;
			AddUrlParameterResponse response = new AddUrlParameterResponse();
			response.url = FillServerVariables(url, from.user);
			return ImServer.Reply.Ok(response);
		});

		server.On(MessageType.QueryContactApps, null, (from, body) -> {
			QueryContactAppsResponse response = new QueryContactAppsResponse();
			response.appList = new ArrayList<>();
			for (JsonObject app : Catalogue(""))
				response.appList.add(new Apps(app.get("appId").getAsString(), app.get("version").getAsString()));
			return ImServer.Reply.Ok(response);
		});

		server.On(MessageType.Subscribe, SubscribeRequest.class, (from, body) -> {
			SubscribeRequest r = (SubscribeRequest) body;
			if (ServiceNumber(seed, r.serviceId) == null)
				return new ImServer.Reply(ResponseType.InternalError, null, "没有这个服务号");
			subscriptions.computeIfAbsent(r.account, k -> ConcurrentHashMap.newKeySet()).add(r.serviceId);
			return ImServer.Reply.Ok(null);
		});

		server.On(MessageType.UnSubscribe, UnSubscribeRequest.class, (from, body) -> {
			UnSubscribeRequest r = (UnSubscribeRequest) body;
			Set<String> mine = subscriptions.get(r.account);
			if (mine == null || !mine.remove(r.serviceId))
				return new ImServer.Reply(ResponseType.InternalError, null, "没有关注这个服务号");
			return ImServer.Reply.Ok(null);
		});

		server.On(MessageType.QuerySubscribe, QuerySubscribeRequest.class, (from, body) -> {
			QuerySubscribeResponse response = new QuerySubscribeResponse();
			response.serviceIds = new ArrayList<>(subscriptions.getOrDefault(((QuerySubscribeRequest) body).account, Set.of()));
			return ImServer.Reply.Ok(response);
		});

		// An event from a service number's menu: the number answers in the same conversation.
		server.On(MessageType.SendEvent, SendEventRequest.class, (from, body) -> {
			SendEventRequest r = (SendEventRequest) body;
			Map<String, Object> number = null;
			for (Long p : r.participants == null ? List.<Long>of() : r.participants)
				if (number == null)
					number = ServiceNumberById(seed, p.intValue());
			if (number == null)
				return new ImServer.Reply(ResponseType.InternalError, null, "会话里没有服务号");
			if (from.user == null || !subscriptions.getOrDefault(from.user.account, Set.of()).contains(number.get("Service_ID")))
				return new ImServer.Reply(ResponseType.InternalError, null, "没有关注这个服务号");
			server.PushTo(from.user.contactId, MessageType.SendFile, EventReply(number, r));
			return ImServer.Reply.Ok(null);
		});
	}

	/** {[e_x]} and {[ecm_x]}: values only the server knows (token, account, name, contactid). */
	static String FillServerVariables(String url, Seed.User user)
	{
		if (url == null || user == null)
			return "ecms://" + url;
		Matcher m = SERVER_VARIABLE.matcher(url);
		StringBuilder out = new StringBuilder();
		while (m.find())
		{
			String value;
			switch (m.group(2).toLowerCase())
			{
			case "token":
				value = UUID.randomUUID().toString().replace("-", "");
				tokens.put(value, user.contactId);
				break;
			case "account":
				value = user.account;
				break;
			case "name":
				value = URLEncode(user.name);
				break;
			case "contactid":
				value = String.valueOf(user.contactId);
				break;
			default:
				return "ecms://" + url; // a variable the server can't fill
			}
			m.appendReplacement(out, Matcher.quoteReplacement(value));
		}
		m.appendTail(out);
		return out.toString();
	}

	/** The number's answer to an event: a template message for "news", otherwise a text. */
	static SendFileRequest EventReply(Map<String, Object> number, SendEventRequest event)
	{
		SendFileRequest reply = new SendFileRequest();
		reply.conversation = event.conversation;
		reply.messageId = UUID.randomUUID().toString();
		reply.sender = ((Number) number.get("ID")).longValue();
		reply.senderName = (String) number.get("Service_Name");
		reply.participants = event.participants;
		reply.SendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		reply.Type = CType.ServiceNumber;
		String key = event.Event == null ? "" : event.Event.eventKey;
		if ("news".equals(key))
		{
			NavigationItem item = new NavigationItem();
			item.title = "年会通知";
			item.url = "http://" + StandInServer.QUERY_HOST + ":" + StandInServer.QUERY_PORT + "/web/guide.html";
			Navigation navigation = new Navigation();
			navigation.Items = List.of(item);
			SendTemplateMessageRequest template = new SendTemplateMessageRequest();
			template.title = "本周公告";
			template.url = item.url;
			template.navigations = List.of(navigation);
			reply.mediaType = MediaType.Extension;
			reply.fileLength = im.ServiceExtenisonType.SendTemplateMessage.getValue();
			reply.fileName = Base64.getEncoder().encodeToString(Bytes(template));
		}
		else
		{
			reply.mediaType = MediaType.Text;
			reply.fileName = "repair".equals(key) ? "报修已受理，维修人员会尽快与您联系。"
					: "收到 " + (event.Event == null ? "" : event.Event.event) + " " + key;
		}
		return reply;
	}

	static Map<String, Object> ServiceNumber(Seed seed, String serviceId)
	{
		for (Map<String, Object> row : seed.tables.getOrDefault("Service_Number_Config", List.of()))
			if (row.get("Service_ID").equals(serviceId))
				return row;
		return null;
	}

	static Map<String, Object> ServiceNumberById(Seed seed, int id)
	{
		for (Map<String, Object> row : seed.tables.getOrDefault("Service_Number_Config", List.of()))
			if (((Number) row.get("ID")).intValue() == id)
				return row;
		return null;
	}

	private static byte[] Bytes(TBase struct)
	{
		try
		{
			TMemoryBuffer buffer = new TMemoryBuffer(64);
			struct.write(new TBinaryProtocol(buffer));
			byte[] bytes = new byte[buffer.length()];
			System.arraycopy(buffer.getArray(), 0, bytes, 0, bytes.length);
			return bytes;
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ HTTP

	/** The app store's page, catalogue and packages, and the web pages. */
	public static void RegisterHttp(HttpServer http, Seed seed)
	{
		g_Seed = seed;
		http.createContext("/appstore/", OfficeHandlers::AppStore);
		http.createContext("/web/", OfficeHandlers::WebPage);
	}

	/** The apps' icon: a 24×24 PNG. */
	private static final String ICON = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAIAAABvFaqvAAAAHUlEQVR42mOYRiXAMGrQqEGjBo0aNGrQqEEDbxAAd9/0rni6L50AAAAASUVORK5CYII=";

	/** The store's apps, each with the address of its package and its icon on this server. */
	static List<JsonObject> Catalogue(String host) throws IOException
	{
		JsonArray apps = new Gson().fromJson(Files.readString(DATA.resolve("apps.json")), JsonArray.class);
		List<JsonObject> list = new ArrayList<>();
		for (int i = 0; i < apps.size(); i++)
		{
			JsonObject app = apps.get(i).getAsJsonObject();
			String kind = app.has("package") ? app.get("package").getAsString() : "zip";
			app.addProperty("url", "http://" + host + "/appstore/pkg/" + app.get("appId").getAsString() + "." + kind);
			app.addProperty("appIcon", "http://" + host + "/appstore/icon.png");
			list.add(app);
		}
		return list;
	}

	private static void AppStore(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		JsonObject catalogue = new JsonObject();
		JsonArray data = new JsonArray();
		String host = exchange.getRequestHeaders().getFirst("Host");
		for (JsonObject app : Catalogue(host == null ? StandInServer.QUERY_HOST + ":" + StandInServer.QUERY_PORT : host))
			data.add(app);
		catalogue.add("data", data);
		if (path.equals("/appstore/index.html"))
		{
			String page = Files.readString(DATA.resolve("appstore.html")).replace("__CATALOGUE__", catalogue.toString());
			Send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
		}
		else if (path.equals("/appstore/icon.png"))
		{
			Send(exchange, 200, "image/png", Base64.getDecoder().decode(ICON));
		}
		else if (path.equals("/appstore/apps.json"))
		{
			Send(exchange, 200, "application/json; charset=utf-8", catalogue.toString().getBytes(StandardCharsets.UTF_8));
		}
		else if (path.startsWith("/appstore/pkg/") && (path.endsWith(".zip") || path.endsWith(".rar")))
		{
			String appId = path.substring("/appstore/pkg/".length(), path.length() - 4);
			Path dir = DATA.resolve("webapps").resolve(appId).normalize();
			if (!appId.matches("\\w+") || !Files.isDirectory(dir))
				Send(exchange, 404, "text/plain", new byte[0]);
			else if (path.endsWith(".rar"))
				Send(exchange, 200, "application/x-rar-compressed", Rar(dir));
			else
				Send(exchange, 200, "application/zip", Zip(dir));
		}
		else
			Send(exchange, 404, "text/plain", new byte[0]);
	}

	/** A web-app package: the files of its folder, by their paths inside it. */
	static byte[] Zip(Path dir) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(dir))
		{
			for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator)
			{
				zip.putNextEntry(new ZipEntry(dir.relativize(f).toString().replace('\\', '/')));
				zip.write(Files.readAllBytes(f));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/** The same as a RAR 4 archive whose files are stored (not compressed), as junrar reads it. */
	static byte[] Rar(Path dir) throws IOException
	{
		java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(1 << 20).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		out.put(new byte[] { 0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00 }); // marker
		RarHeader(out, 0x73, 0, new byte[6]); // main header: reserved fields only
		try (Stream<Path> files = Files.walk(dir))
		{
			for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator)
			{
				byte[] data = Files.readAllBytes(f);
				byte[] name = dir.relativize(f).toString().replace('/', '\\').getBytes(StandardCharsets.US_ASCII);
				java.util.zip.CRC32 crc = new java.util.zip.CRC32();
				crc.update(data);
				java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(25 + name.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
				h.putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue())
						.putInt(0x5a8e0000).put((byte) 20).put((byte) 0x30).putShort((short) name.length).putInt(0x20).put(name);
				RarHeader(out, 0x74, 0x8000, h.array()); // file header, its data follows
				out.put(data);
			}
		}
		RarHeader(out, 0x7b, 0x4000, new byte[0]); // end of archive
		return java.util.Arrays.copyOf(out.array(), out.position());
	}

	private static void RarHeader(java.nio.ByteBuffer out, int type, int flags, byte[] rest)
	{
		java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(5 + rest.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		h.put((byte) type).putShort((short) flags).putShort((short) (7 + rest.length)).put(rest);
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(h.array());
		out.putShort((short) crc.getValue()).put(h.array());
	}

	/**
	 * /web/portal.html greets the user the link names (403 for one the seed doesn't hold);
	 * /web/guide.html is a plain page. A token from AddUrlParameter ({[e_token]}) is kept in tokens.
	 */
	private static void WebPage(HttpExchange exchange) throws IOException
	{
		URI uri = exchange.getRequestURI();
		Map<String, String> query = new java.util.HashMap<>();
		if (uri.getRawQuery() != null)
			for (String pair : uri.getRawQuery().split("&"))
			{
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		String html;
		switch (uri.getPath())
		{
		case "/web/portal.html":
			// the user the link names, as the app filled it in
			Seed.User user = query.get("user") == null ? null : g_Seed.FindUser(query.get("user"));
			if (user == null || !String.valueOf(user.contactId).equals(query.get("contactid")) || !user.name.equals(query.get("name")))
			{
				Send(exchange, 403, "text/plain", "没有这个用户".getBytes(StandardCharsets.UTF_8));
				return;
			}
			html = "<html><body><h1>门户</h1><p id=\"user\">" + Escape(user.name) + "（" + Escape(user.account) + "）</p></body></html>";
			break;
		case "/web/guide.html":
			html = "<html><body><h1>服务指南</h1><p>报修请点菜单“报修”。</p></body></html>";
			break;
		default:
			Send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		Send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String Escape(String s)
	{
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String URLEncode(String s)
	{
		return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static void Send(HttpExchange exchange, int code, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
