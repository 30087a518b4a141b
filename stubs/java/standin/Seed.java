/*
 * Stand-in for the enterprise's servers (not to be had here): the seed data that the stand-in
 * server starts from. It is read from a JSON file (stubs/data/seed.json): the enterprise, the
 * users who can sign in, and the rows of the app's main database tables that the server hands
 * to a client as update logs after sign-in (departments, contacts, app pages, apps, ...).
 */
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Seed
{
	public static class Enterprise
	{
		public String number;
		public String name;
	}

	public static class User
	{
		public int contactId;
		public String account;
		public String password;
		public String name;
	}

	public Enterprise enterprise;
	public List<User> users = new ArrayList<User>();
	/** Rows of the client's main database, table by table, column name to value. */
	public Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<String, List<Map<String, Object>>>();
	/** Column types of the rows above where they are not text: 2 integer, 3 real, 4 date, 5 base64 blob. */
	public Map<String, Integer> columnTypes = new LinkedHashMap<String, Integer>();

	public static Seed Load(Path file) throws IOException
	{
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8))
		{
			return new Gson().fromJson(reader, Seed.class);
		}
	}

	/**
	 * stubs/data/seed.json, with the table rows and column types of every other
	 * stubs/data/seed-*.json added (one file for each part of the app).
	 */
	public static Seed LoadDefault() throws IOException
	{
		Path dir = Path.of("stubs", "data");
		Path file = dir.resolve("seed.json");
		if (Files.exists(file))
		{
			Seed seed = Load(file);
			try (java.util.stream.Stream<Path> parts = Files.list(dir))
			{
				for (Path part : (Iterable<Path>) parts.sorted()::iterator)
				{
					if (!part.getFileName().toString().startsWith("seed-"))
						continue;
					Seed more = Load(part);
					if (more.tables != null)
						for (Map.Entry<String, List<Map<String, Object>>> t : more.tables.entrySet())
							seed.tables.computeIfAbsent(t.getKey(), k -> new ArrayList<Map<String, Object>>()).addAll(t.getValue());
					if (more.columnTypes != null)
						seed.columnTypes.putAll(more.columnTypes);
				}
			}
			return seed;
		}
		try (Reader reader = new InputStreamReader(Seed.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8))
		{
			return new Gson().fromJson(reader, Seed.class);
		}
	}

	public User FindUser(String account)
	{
		for (User u : users)
		{
			if (u.account.equalsIgnoreCase(account))
				return u;
		}
		return null;
	}

	public User FindUser(long contactId)
	{
		for (User u : users)
		{
			if (u.contactId == contactId)
				return u;
		}
		return null;
	}
}
