/*
 * Stand-in for the enterprise's servers (not to be had here): the files, updates and mail side.
 * - IM: the password change (the signed-in user's old password must match); the client's version check (ApplicationVersion) answers from the release that
 *   stubs/data/seed-files.json names ("release": version, detail, apk): a client on another
 *   version is told the package's download address.
 * - HTTP (on StandInServer's port): /files/update/<apk> serves that package; /files/upload takes a
 *   web app's multipart upload (the part named "file") and keeps it in a temp folder;
 *   /files/web/<name> serves a kept file back (web-link downloads).
 * - Mail: GreenMail (served) on loopback with one mailbox per seeded user (address
 *   <account>@MAIL_DOMAIN, login account, the user's password): SMTP 3025, POP3 3110, IMAP 3143.
 *   It runs in a child JVM (FilesHandlers$Mail), outside Robolectric's sandbox (where GreenMail
 *   2.0.1's classes failed verification); the child ends with its parent (its standard input closes).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import im.ChangePasswordRequest;
import im.MessageType;
import im.QueryClientApplicationVersionRequest;
import im.QueryClientApplicationVersionResponse;
import im.ResponseType;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FilesHandlers implements Closeable
{
	public static final String MAIL_DOMAIN = "example.cn";
	public static final int SMTP_PORT = 3025, POP3_PORT = 3110, IMAP_PORT = 3143;

	/** The release the stand-in offers: seed-files.json's "release". */
	public static class Release
	{
		public String version;
		public String detail;
		public String apk;
		public boolean isForce;
	}

	/** The HTTP port the download addresses name (set when the HTTP side is served). */
	static volatile InetSocketAddress s_Http = new InetSocketAddress(InetAddress.getLoopbackAddress(), StandInServer.QUERY_PORT);

	private final Path m_Kept;
	private final Process m_Mail;

	static Release LoadRelease()
	{
		Path file = Path.of("stubs", "data", "seed-files.json");
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8))
		{
			JsonObject root = new Gson().fromJson(reader, JsonObject.class);
			return new Gson().fromJson(root.get("release"), Release.class);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static void Register(ImServer server)
	{
		// the safety settings' password change: the signed-in user's old password must match
		server.On(MessageType.ChangePassword, ChangePasswordRequest.class, (from, body) -> {
			ChangePasswordRequest r = (ChangePasswordRequest) body;
			if (from.user == null || !from.user.password.equals(r.oldPassword))
				return new ImServer.Reply(ResponseType.WrongPassword, null, "原密码不正确");
			from.user.password = r.newPassword;
			return ImServer.Reply.Ok(null);
		});

		server.On(MessageType.ApplicationVersion, QueryClientApplicationVersionRequest.class, (from, body) -> {
			QueryClientApplicationVersionRequest r = (QueryClientApplicationVersionRequest) body;
			Release release = LoadRelease();
			QueryClientApplicationVersionResponse response = new QueryClientApplicationVersionResponse();
			if (release != null && !release.version.equals(r.version))
			{
				response.isForce = release.isForce;
				response.detail = release.detail;
				response.downloadUrl = String.format("http://%s:%d/files/update/%s",
						s_Http.getAddress().getHostAddress(), s_Http.getPort(), release.apk);
			}
			return ImServer.Reply.Ok(response);
		});
	}

	/** Adds the HTTP contexts and starts the mail server; close() stops both. */
	public FilesHandlers(HttpServer http) throws IOException
	{
		s_Http = http.getAddress();
		m_Kept = Files.createTempDirectory("standin-files");
		http.createContext("/files/update/", this::Update);
		http.createContext("/files/upload", this::Upload);
		http.createContext("/files/web/", this::Web);
		// the mail ports are fixed: another run on this address may hold them for a while; without
		// them the other servers still serve (only the mail jobs go without)
		long end = System.currentTimeMillis() + 30_000;
		Process mail = null;
		while (mail == null && System.currentTimeMillis() < end)
		{
			try
			{
				mail = StartMail(s_Http.getAddress().getHostAddress());
			}
			catch (IOException e)
			{
				System.err.println("standin: " + e.getMessage() + ", trying again");
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException stop)
				{
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		m_Mail = mail;
	}

	/** The release's package: a zip that names its version. */
	private void Update(HttpExchange exchange) throws IOException
	{
		Release release = LoadRelease();
		String name = exchange.getRequestURI().getPath().substring("/files/update/".length());
		if (release == null || !name.equals(release.apk))
		{
			StandInServer.Answer(exchange, 404, "");
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes))
		{
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(release.version.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		Send(exchange, bytes.toByteArray());
	}

	/** multipart/form-data: the part named "file" is kept under its (url-encoded) file name. */
	private void Upload(HttpExchange exchange) throws IOException
	{
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (!"POST".equals(exchange.getRequestMethod()) || at < 0)
		{
			StandInServer.Answer(exchange, 400, "");
			return;
		}
		byte[] body = StandInServer.ReadAll(exchange.getRequestBody());
		// ISO-8859-1 keeps one char per byte, so offsets in the text are offsets in the body
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + type.substring(at + "boundary=".length()).trim();
		for (int start = text.indexOf(delimiter); start >= 0; )
		{
			int next = text.indexOf("\r\n" + delimiter, start + delimiter.length());
			if (next < 0)
				break;
			int headEnd = text.indexOf("\r\n\r\n", start);
			String head = text.substring(start, Math.max(start, headEnd));
			int fn = head.indexOf("filename=\"");
			if (headEnd > 0 && headEnd < next && head.contains("name=\"file\"") && fn >= 0)
			{
				String name = head.substring(fn + 10, head.indexOf('"', fn + 10));
				name = new File(URLDecoder.decode(name, StandardCharsets.UTF_8)).getName();
				// the app ends the file's bytes with one more line end before the next part
				int end = text.startsWith("\r\n", next - 2) ? next - 2 : next;
				Files.write(m_Kept.resolve(name), java.util.Arrays.copyOfRange(body, headEnd + 4, end));
				StandInServer.Answer(exchange, 200, "/files/web/" + name);
				return;
			}
			start = next + 2;
		}
		StandInServer.Answer(exchange, 400, "");
	}

	private void Web(HttpExchange exchange) throws IOException
	{
		String name = URLDecoder.decode(exchange.getRequestURI().getPath().substring("/files/web/".length()), StandardCharsets.UTF_8);
		Path file = m_Kept.resolve(new File(name).getName());
		if (!Files.isRegularFile(file))
		{
			StandInServer.Answer(exchange, 404, "");
			return;
		}
		Send(exchange, Files.readAllBytes(file));
	}

	/** Keeps a file to be served under /files/web/NAME (what a web app would have put there). */
	public Path Keep(String name, byte[] bytes) throws IOException
	{
		return Files.write(m_Kept.resolve(name), bytes);
	}

	static void Send(HttpExchange exchange, byte[] bytes) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	/** The mail server on the query host's address (the hosts file's: one per run on this machine). */
	private static Process StartMail(String host) throws IOException
	{
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Mail.class.getName(), host)
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
		for (String line; (line = out.readLine()) != null; )
		{
			if (line.startsWith("mail failed"))
				break;
			if (line.startsWith("mail ready"))
			{
				Thread drain = new Thread(() -> {
					try
					{
						while (out.readLine() != null)
							;
					}
					catch (IOException e)
					{
						// the child has ended
					}
				});
				drain.setDaemon(true);
				drain.start();
				return p;
			}
		}
		p.destroy();
		throw new IOException("the mail server did not start");
	}

	@Override
	public void close() throws IOException
	{
		if (m_Mail == null)
			return;
		m_Mail.destroy();
		try
		{
			m_Mail.waitFor(10, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/** The child JVM: GreenMail (on the address given) with the seed's users, until standard input closes. */
	public static class Mail
	{
		public static void main(String[] args) throws Exception
		{
			String host = args.length > 0 ? args[0] : InetAddress.getLoopbackAddress().getHostAddress();
			com.icegreen.greenmail.util.GreenMail mail = new com.icegreen.greenmail.util.GreenMail(new com.icegreen.greenmail.util.ServerSetup[] {
					new com.icegreen.greenmail.util.ServerSetup(SMTP_PORT, host, "smtp"),
					new com.icegreen.greenmail.util.ServerSetup(POP3_PORT, host, "pop3"),
					new com.icegreen.greenmail.util.ServerSetup(IMAP_PORT, host, "imap") });
			for (Seed.User u : Seed.LoadDefault().users)
				mail.setUser(u.account + "@" + MAIL_DOMAIN, u.account, u.password);
			try
			{
				mail.start();
			}
			catch (RuntimeException e)
			{
				// a port held by another run: say so and end (the started services would keep this JVM)
				System.out.println("mail failed: " + e);
				System.out.flush();
				System.exit(1);
			}
			System.out.println("mail ready");
			System.out.flush();
			while (System.in.read() >= 0)
				;
			mail.stop();
		}
	}
}
