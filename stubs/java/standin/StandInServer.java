/*
 * Stand-in for the enterprise's servers (not to be had here): one program on loopback that holds
 * the IM server (ImServer) and the HTTP side (the enterprise query that Login posts to
 * /ECM/Query.aspx), seeded from stubs/data/seed.json. Start: see README ("The start").
 * Arguments: [IM port] [HTTP port]; 0 takes a free port. The app finds the IM server through the
 * enterprise query's answer, so only the HTTP port is fixed by the app (9080).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class StandInServer implements Closeable
{
	public static final int QUERY_PORT = 9080;
	/** The host in the address that Login posts the enterprise query to. */
	public static final String QUERY_HOST = "query.example";

	public final Seed seed;
	public final ImServer im;
	/** The net disk server (standin.disk); the app is told its address through its config. */
	public final ImServer disk;
	private final HttpServer m_Http;
	public final FilesHandlers files;
	public final FriendCircleServer friendCircle;

	public StandInServer(Seed seed, int imPort, int httpPort) throws IOException
	{
		this.seed = seed;
		im = new ImServer(seed, imPort, ImHandlers::Register);
		disk = new ImServer(seed, 0, standin.disk.DiskHandlers::Register);
		im.loginConfig.put("NetDiskIpxLanServer", InetAddress.getLoopbackAddress().getHostAddress());
		im.loginConfig.put("NetDiskIpxLanPort", String.valueOf(disk.getPort()));
		// The app names the enterprise query's host; a setting (the hosts file) maps it to this machine.
		m_Http = HttpServer.create(new InetSocketAddress(QueryAddress(), httpPort), 50);
		m_Http.createContext("/ECM/Query.aspx", this::QueryEnterprise);
		OfficeHandlers.RegisterHttp(m_Http, seed);
		FilesHandlers f = null;
		try
		{
			m_Http.start(); // (a server never started keeps its port after stop)
			f = new FilesHandlers(m_Http);
			friendCircle = new FriendCircleServer(seed, im, FriendCircleServer.PORT);
		}
		catch (IOException | RuntimeException e)
		{
			// a fixed port (mail, friend circle) held by another run: free what this one holds, so
			// that a later try can bind them again
			m_Http.stop(0);
			if (f != null)
				f.close();
			im.close();
			disk.close();
			throw e;
		}
		files = f;
	}

	static InetAddress QueryAddress()
	{
		try
		{
			InetAddress a = InetAddress.getByName(QUERY_HOST);
			if (a.isLoopbackAddress())
				return a;
		}
		catch (IOException e)
		{
		}
		return InetAddress.getLoopbackAddress();
	}

	public int getHttpPort()
	{
		return m_Http.getAddress().getPort();
	}

	/**
	 * The enterprise query: "enterprise=NUMBER" in, "Name=..,ServiceIp=..,ServicePort=..,
	 * OuterServiceIp=..,OuterPort=.." out (Login.ParaseHttpEntity reads it). An unknown number gets
	 * 404.
	 */
	private void QueryEnterprise(HttpExchange exchange) throws IOException
	{
		String body = new String(ReadAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		String number = "";
		for (String pair : body.split("&"))
		{
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && kv[0].equals("enterprise"))
				number = URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
		}
		if (!number.equals(seed.enterprise.number))
		{
			Answer(exchange, 404, "");
			return;
		}
		String host = InetAddress.getLoopbackAddress().getHostAddress();
		Answer(exchange, 200, String.format("EnterpriseNumber=%s,Name=%s,ServiceIp=%s,ServicePort=%d,OuterServiceIp=%s,OuterPort=%d",
				seed.enterprise.number, seed.enterprise.name, host, im.getPort(), host, im.getPort()));
	}

	static void Answer(HttpExchange exchange, int code, String text) throws IOException
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	static byte[] ReadAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	@Override
	public void close() throws IOException
	{
		m_Http.stop(0);
		files.close();
		friendCircle.close();
		im.close();
		disk.close();
	}

	public static void main(String[] args) throws Exception
	{
		int imPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : QUERY_PORT;
		StandInServer server = new StandInServer(Seed.LoadDefault(), imPort, httpPort);
		System.out.printf("stand-in server: enterprise %s, IM on 127.0.0.1:%d, HTTP on 127.0.0.1:%d, net disk on 127.0.0.1:%d%n",
				server.seed.enterprise.number, server.im.getPort(), server.getHttpPort(), server.disk.getPort());
		Thread.currentThread().join();
	}
}
