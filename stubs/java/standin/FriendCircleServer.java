/*
 * Stand-in for the friend circle service (not to be had here): the HTTP + JSON API of the app's
 * retrofit interfaces IFriendsOperation, IMessageQuery and IFriendsGroup, on loopback. Operations
 * are served under "/Friends/<Service>.svc/<Op>" and under "/<Service>.svc/<Op>" (the form
 * App.GetFriendOperationRootUrl builds for uploads and covers); pictures under "/Circle/<id>.jpg"
 * and "/Circle/<id>_thumb.jpg". Everything posted is kept in memory and every query is answered
 * from it. Comments and likes on a post are pushed to its author over the IM server (NewComment).
 * Status 0 is success; 1 a refused request, with the reason in Message.
 * "/Page/<name>.html" serves a small page (title "Page <name>") to fetch links from in tests.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import im.MessageType;
import im.NewCommentRequest;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FriendCircleServer implements Closeable
{
	public static final int PORT = 8092;

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern IMAGE = Pattern.compile("<img[^>]+src=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);

	private final Seed m_Seed;
	private final ImServer m_Im;
	private final HttpServer m_Http;
	private long m_NextIndex = 1;

	/** Posts by id in the order published, as MessageDetail: Message, UserName, MessageIndex, Comments, Likes. */
	final Map<String, JsonObject> posts = new LinkedHashMap<String, JsonObject>();
	final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();
	/** Groups by id, as GroupInfo: GroupId, GroupName, Account, Members. */
	final Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
	final Map<String, String> covers = new LinkedHashMap<String, String>();
	final Map<String, String> signatures = new LinkedHashMap<String, String>();

	/** @param im where comment and like notices are pushed; null: none */
	public FriendCircleServer(Seed seed, ImServer im, int port) throws IOException
	{
		m_Seed = seed;
		m_Im = im;
		m_Http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		m_Http.createContext("/", this::Serve);
		m_Http.start();
	}

	@Override
	public void close()
	{
		m_Http.stop(0);
	}

	private void Serve(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		try
		{
			byte[] body = StandInServer.ReadAll(exchange.getRequestBody());
			if (path.startsWith("/Circle/"))
			{
				byte[] picture;
				synchronized (this)
				{
					picture = pictures.get(path.substring(8).replaceAll("(_thumb)?\\.jpg$", ""));
				}
				Send(exchange, picture == null ? 404 : 200, "image/jpeg", picture == null ? new byte[0] : picture);
				return;
			}
			if (path.startsWith("/Page/"))
			{
				String name = path.substring(6).replace(".html", "");
				Send(exchange, 200, "text/html; charset=utf-8", String.format(
						"<html><head><title>Page %s</title></head><body><p>About %s.</p><img src=\"/Circle/%s.jpg\"></body></html>",
						name, name, name).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.startsWith("/Friends/"))
				path = path.substring(8);
			String[] parts = path.substring(1).split("/");
			JsonObject answer;
			synchronized (this)
			{
				answer = parts.length < 2 ? null : Operate(parts[0], parts[1], Arrays.copyOfRange(parts, 2, parts.length), body);
			}
			if (answer == null)
				Send(exchange, 404, "text/plain", new byte[0]);
			else
				Send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			Send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void Send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private static JsonObject Read(byte[] body)
	{
		JsonObject o = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
		return o == null ? new JsonObject() : o;
	}

	/** A text member, "" when missing or null. */
	static String Str(JsonObject o, String name)
	{
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String Arg(String[] args, int i)
	{
		return i < args.length ? URLDecoder.decode(args[i], StandardCharsets.UTF_8) : "";
	}

	private static JsonObject Ok()
	{
		JsonObject r = new JsonObject();
		r.addProperty("Status", 0);
		return r;
	}

	private static JsonObject Refuse(String message)
	{
		JsonObject r = new JsonObject();
		r.addProperty("Status", 1);
		r.addProperty("Message", message);
		return r;
	}

	private static JsonObject Ok(String name, JsonElement value)
	{
		JsonObject r = Ok();
		r.add(name, value);
		return r;
	}

	private String Name(String account)
	{
		Seed.User u = account.isEmpty() ? null : m_Seed.FindUser(account);
		return u == null ? null : u.name;
	}

	private JsonObject Operate(String service, String op, String[] args, byte[] body)
	{
		switch (service + "/" + op)
		{
		case "FriendsOperation.svc/PublishText":
		case "FriendsOperation.svc/PublishLink":
		case "FriendsOperation.svc/PublishImages":
			return Publish(Read(body));
		case "FriendsOperation.svc/UploadImage":
			if (Name(Arg(args, 0)) == null || Arg(args, 1).isEmpty() || body.length == 0)
				return Refuse("图片无效");
			pictures.put(Arg(args, 1), body);
			return Ok();
		case "FriendsOperation.svc/Like":
		case "FriendsOperation.svc/CancelLike":
			return Like(Read(body), op.equals("Like"));
		case "FriendsOperation.svc/AddComment":
			return Comment(Read(body));
		case "FriendsOperation.svc/DeleteComment":
			for (JsonObject d : posts.values())
			{
				JsonArray comments = d.getAsJsonArray("Comments");
				for (int i = 0; i < comments.size(); i++)
					if (Arg(args, 0).equals(Str(comments.get(i).getAsJsonObject().getAsJsonObject("Comment"), "CommentId")))
					{
						comments.remove(i);
						return Ok();
					}
			}
			return Refuse("评论不存在");
		case "FriendsOperation.svc/DeleteMessage":
		{
			JsonObject info = Read(body);
			JsonObject d = posts.get(Str(info, "MessageId"));
			if (d == null || !Str(d.getAsJsonObject("Message"), "Account").equals(Str(info, "From")))
				return Refuse("只能删除自己的动态");
			posts.remove(Str(info, "MessageId"));
			return Ok();
		}
		case "FriendsOperation.svc/SetCoverImage":
		{
			JsonObject info = Read(body);
			if (Name(Str(info, "Account")) == null || !pictures.containsKey(Str(info, "MediaId")))
				return Refuse("封面图片不存在");
			covers.put(Str(info, "Account"), Str(info, "MediaId"));
			return Ok();
		}
		case "FriendsOperation.svc/SetSignature":
		{
			JsonObject info = Read(body);
			if (Name(Str(info, "Account")) == null)
				return Refuse("用户不存在");
			signatures.put(Str(info, "Account"), Str(info, "Signature"));
			return Ok();
		}
		case "FriendsOperation.svc/QueryLinkInfo":
			return LinkInfo(Read(body));
		case "MessageQuery.svc/GetPersonalInfo":
		{
			JsonObject r = Ok();
			r.addProperty("CoverImageId", covers.get(Arg(args, 0)));
			r.addProperty("Signature", signatures.get(Arg(args, 0)));
			return r;
		}
		case "MessageQuery.svc/GetMessages":
		case "MessageQuery.svc/GetUserMessages":
			return Messages(Read(body), op.equals("GetUserMessages"));
		case "MessageQuery.svc/GetMessageDetail":
		{
			JsonObject info = Read(body);
			JsonObject d = posts.get(Str(info, "MessageId"));
			if (d == null || !Visible(d.getAsJsonObject("Message"), Str(info, "Account")))
				return Refuse("动态不存在");
			return Ok("Detail", d);
		}
		case "MessageQuery.svc/GetComments":
		{
			// Others' comments on the asker's posts, newest first.
			String account = Str(Read(body), "Account");
			JsonArray list = new JsonArray();
			for (JsonObject d : posts.values())
				if (Str(d.getAsJsonObject("Message"), "Account").equals(account))
					for (JsonElement c : d.getAsJsonArray("Comments"))
						if (!account.equals(Str(c.getAsJsonObject().getAsJsonObject("Comment"), "From")))
							list.add(c);
			JsonArray newestFirst = new JsonArray();
			for (int i = list.size() - 1; i >= 0; i--)
				newestFirst.add(list.get(i));
			return Ok("Comments", newestFirst);
		}
		case "FriendGroup.svc/GetGroups":
		{
			JsonArray list = new JsonArray();
			for (JsonObject g : groups.values())
				if (Str(g, "Account").equals(Arg(args, 0)))
					list.add(g);
			return Ok("Groups", list);
		}
		case "FriendGroup.svc/GetGroupDetail":
		{
			JsonObject g = groups.get(Arg(args, 0));
			return g == null ? Refuse("分组不存在") : Ok("Group", g);
		}
		case "FriendGroup.svc/CreateGroup":
		case "FriendGroup.svc/ModifyGroup":
		{
			JsonObject g = Read(body);
			String id = Str(g, "GroupId");
			if (Str(g, "GroupName").trim().isEmpty() || Name(Str(g, "Account")) == null)
				return Refuse("分组名称不能为空");
			JsonObject old = groups.get(id);
			if (op.equals("CreateGroup") ? old != null : old == null || !Str(old, "Account").equals(Str(g, "Account")))
				return Refuse("分组无效");
			if (id.isEmpty())
				g.addProperty("GroupId", id = UUID.randomUUID().toString());
			if (!g.has("Members") || g.get("Members").isJsonNull())
				g.add("Members", new JsonArray());
			groups.put(id, g);
			return Ok();
		}
		case "FriendGroup.svc/DeletGroup":
			return groups.remove(Arg(args, 0)) == null ? Refuse("分组不存在") : Ok();
		default:
			return null;
		}
	}

	private JsonObject Publish(JsonObject m)
	{
		String name = Name(Str(m, "Account"));
		if (name == null)
			return Refuse("用户不存在");
		JsonArray images = m.has("Images") && m.get("Images").isJsonArray() ? m.getAsJsonArray("Images") : new JsonArray();
		if (Str(m, "Content").trim().isEmpty() && images.isEmpty() && Str(m, "Url").isEmpty())
			return Refuse("内容不能为空");
		for (JsonElement id : images)
			if (!pictures.containsKey(id.getAsString()))
				return Refuse("图片未上传");
		String id = Str(m, "MessageId");
		if (id.isEmpty() || posts.containsKey(id))
			m.addProperty("MessageId", id = UUID.randomUUID().toString());
		long now = System.currentTimeMillis() / 1000;
		m.addProperty("Time", now);
		JsonObject d = new JsonObject();
		d.add("Message", m);
		d.addProperty("UserName", name);
		d.addProperty("MessageIndex", m_NextIndex++);
		d.add("Comments", new JsonArray());
		d.add("Likes", new JsonArray());
		d.addProperty("DisplayTime", now);
		posts.put(id, d);
		JsonObject r = Ok();
		r.addProperty("MessageId", id);
		r.add("MessageIndex", d.get("MessageIndex"));
		return r;
	}

	/**
	 * Who sees a post (its ViewGroup): null or empty, everyone; "-", only the author; "g1,g2", the
	 * members of those groups; "-g1,g2", everyone but them. The author always sees it.
	 */
	boolean Visible(JsonObject m, String viewer)
	{
		String rule = Str(m, "ViewGroup");
		if (Str(m, "Account").equals(viewer) || rule.isEmpty())
			return true;
		if (rule.equals("-"))
			return false;
		boolean except = rule.startsWith("-");
		boolean member = false;
		for (String id : (except ? rule.substring(1) : rule).split(","))
		{
			JsonObject g = groups.get(id.trim());
			if (g != null && g.getAsJsonArray("Members").contains(new com.google.gson.JsonPrimitive(viewer)))
				member = true;
		}
		return member != except;
	}

	/** A page of posts, newest first: all colleagues' (GetMessages) or one person's (GetUserMessages). */
	private JsonObject Messages(JsonObject q, boolean onePerson)
	{
		String viewer = Str(q, "Account");
		if (Name(viewer) == null)
			return Refuse("用户不存在");
		boolean paged = q.has("HasPriorMessageIndex") && q.get("HasPriorMessageIndex").getAsBoolean();
		long prior = q.has("PriorMessageIndex") ? q.get("PriorMessageIndex").getAsLong() : 0;
		int count = q.has("Count") && q.get("Count").getAsInt() > 0 ? q.get("Count").getAsInt() : 10;
		List<JsonObject> list = new ArrayList<JsonObject>(posts.values());
		JsonArray page = new JsonArray();
		for (int i = list.size() - 1; i >= 0 && page.size() < count; i--)
		{
			JsonObject d = list.get(i);
			JsonObject m = d.getAsJsonObject("Message");
			if (onePerson && !Str(m, "Account").equals(Str(q, "QueryAccount")))
				continue;
			if (paged && prior >= 0 && d.get("MessageIndex").getAsLong() >= prior)
				continue;
			if (Visible(m, viewer))
				page.add(d);
		}
		return Ok("Messages", page);
	}

	private JsonObject Like(JsonObject like, boolean on)
	{
		JsonObject d = posts.get(Str(like, "MessageId"));
		String from = Str(like, "From");
		if (d == null || Name(from) == null || !Visible(d.getAsJsonObject("Message"), from))
			return Refuse("动态不存在");
		JsonArray likes = d.getAsJsonArray("Likes");
		boolean had = false;
		for (int i = likes.size() - 1; i >= 0; i--)
			if (Str(likes.get(i).getAsJsonObject(), "From").equals(from))
			{
				likes.remove(i);
				had = true;
			}
		if (on)
		{
			like.addProperty("FromName", Name(from));
			likes.add(like);
			if (!had)
				Notify(d, from, "", true, null);
		}
		return Ok();
	}

	private JsonObject Comment(JsonObject c)
	{
		JsonObject d = posts.get(Str(c, "MessageId"));
		String from = Str(c, "From");
		if (d == null || Name(from) == null || !Visible(d.getAsJsonObject("Message"), from))
			return Refuse("动态不存在");
		if (Str(c, "Content").trim().isEmpty())
			return Refuse("评论不能为空");
		if (Str(c, "CommentId").isEmpty())
			c.addProperty("CommentId", UUID.randomUUID().toString());
		c.addProperty("Time", System.currentTimeMillis() / 1000);
		JsonObject detail = new JsonObject();
		detail.add("Comment", c);
		detail.addProperty("UserName", Name(from));
		String to = Str(c, "ResponseTo");
		detail.addProperty("ResponseToUserName", to.isEmpty() ? null : Name(to));
		d.getAsJsonArray("Comments").add(detail);
		Notify(d, from, Str(c, "Content"), false, to.isEmpty() ? null : to);
		return Ok();
	}

	/** Tells the author of the post (and whom a reply answers) of a comment or like, over IM. */
	private void Notify(JsonObject d, String from, String content, boolean isLike, String responseTo)
	{
		if (m_Im == null)
			return;
		String author = Str(d.getAsJsonObject("Message"), "Account");
		im.CommentInfo info = new im.CommentInfo();
		info.MessageId = Str(d.getAsJsonObject("Message"), "MessageId");
		info.From = from;
		info.FromUserName = Name(from);
		info.Content = content;
		info.IsLike = isLike;
		info.responseTo = responseTo;
		info.responseToUserName = responseTo == null ? null : Name(responseTo);
		info.Time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
		NewCommentRequest push = new NewCommentRequest();
		push.comments = new ArrayList<im.CommentInfo>(List.of(info));
		for (String account : responseTo == null || responseTo.equals(author) ? List.of(author) : List.of(author, responseTo))
		{
			Seed.User u = m_Seed.FindUser(account);
			if (u != null && !account.equals(from))
				m_Im.PushTo(u.contactId, MessageType.NewComment, push);
		}
	}

	/** The link's title, first picture and text: from the page the app sent, or fetched here. */
	private JsonObject LinkInfo(JsonObject q)
	{
		String url = Str(q, "Url");
		if (url.isEmpty())
			return Refuse("链接无效");
		String html = Str(q, "Html");
		if (html.isEmpty())
		{
			try (InputStream in = URI.create(url).toURL().openStream())
			{
				html = new String(StandInServer.ReadAll(in), StandardCharsets.UTF_8);
			}
			catch (IOException | IllegalArgumentException e)
			{
				return Refuse("无法打开链接");
			}
		}
		JsonObject r = Ok();
		Matcher title = TITLE.matcher(html);
		r.addProperty("Title", title.find() ? title.group(1).trim() : url);
		Matcher image = IMAGE.matcher(html);
		r.addProperty("ImageUrl", image.find() ? URI.create(url).resolve(image.group(1)).toString() : null);
		r.addProperty("Summary", html.replaceAll("(?s)<title.*?</title>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		return r;
	}
}
