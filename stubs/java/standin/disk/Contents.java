/*
 * Stand-in for the net disk server's content store (the server is not to be had here): file
 * contents kept in a temp folder, one file per MD5 hash (the hash the app sends, hex). An upload
 * goes into HASH.part until it is whole and its MD5 matches, then becomes HASH; a broken upload
 * resumes where the part file ends.
 */
package standin.disk;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Contents
{
	private final Path m_Folder;
	private final Map<String, Object> m_Locks = new ConcurrentHashMap<String, Object>();

	public Contents(Path folder) throws IOException
	{
		m_Folder = Files.createDirectories(folder);
	}

	/** The hash in the store's spelling, or null when it is not a hex MD5. */
	public static String Normal(String hash)
	{
		if (hash == null || !hash.matches("[0-9a-fA-F]{32}"))
			return null;
		return hash.toLowerCase();
	}

	public Path Whole(String hash)
	{
		return m_Folder.resolve(Normal(hash));
	}

	private Path Part(String hash)
	{
		return m_Folder.resolve(Normal(hash) + ".part");
	}

	/** The length of the whole content, or -1 when the store does not hold it. */
	public long Size(String hash)
	{
		try
		{
			Path whole = Whole(hash);
			return Files.exists(whole) ? Files.size(whole) : -1;
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	private Object Lock(String hash)
	{
		return m_Locks.computeIfAbsent(Normal(hash), k -> new Object());
	}

	/** Where an upload of this content resumes: its size when held whole, else the part's length. */
	public long FinishAt(String hash, long size) throws IOException
	{
		synchronized (Lock(hash))
		{
			if (Size(hash) == size)
				return size;
			if (size == 0 && Md5(new byte[0]).equals(Normal(hash)))
			{
				Files.write(Whole(hash), new byte[0]);
				return 0;
			}
			Path part = Part(hash);
			if (!Files.exists(part))
				return 0;
			long at = Files.size(part);
			if (at > size)
			{
				Files.delete(part);
				return 0;
			}
			return at;
		}
	}

	/**
	 * Reads the rest of the content (size - at bytes) from the stream into the part file, keeping
	 * what arrived if the stream breaks. Returns false when the whole content's MD5 is not the
	 * hash (the part is then dropped).
	 */
	public boolean Receive(String hash, long size, long at, DataInputStream in) throws IOException
	{
		synchronized (Lock(hash))
		{
			Path part = Part(hash);
			byte[] chunk = new byte[64 * 1024];
			try (OutputStream out = Files.newOutputStream(part, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
					StandardOpenOption.APPEND))
			{
				long left = size - at;
				while (left > 0)
				{
					int n = in.read(chunk, 0, (int) Math.min(chunk.length, left));
					if (n < 0)
						throw new IOException("upload broken off at " + (size - left));
					out.write(chunk, 0, n);
					left -= n;
				}
			}
			if (!Md5(Files.readAllBytes(part)).equals(Normal(hash)))
			{
				Files.delete(part);
				return false;
			}
			Files.move(part, Whole(hash), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
	}

	static String Md5(byte[] data)
	{
		try
		{
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
