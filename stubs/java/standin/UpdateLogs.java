/*
 * Stand-in for the enterprise's servers (not to be had here): builds the update-log package that
 * the client's cn.rennevex.update.Executor reads, from the seed's table rows. Layout (all ints
 * little-endian): 4 bytes inflated length, then raw deflate of: data version, log count, and per
 * log its object id, type, table name, and its fields (type, name, value).
 */
package standin;

import im.UpdateLogType;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

public class UpdateLogs
{
	public static byte[] Build(Seed seed, int version)
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int count = 0;
		for (List<Map<String, Object>> rows : seed.tables.values())
			count += rows.size();
		WriteInt(body, version);
		WriteInt(body, count);
		for (Map.Entry<String, List<Map<String, Object>>> table : seed.tables.entrySet())
		{
			for (Map<String, Object> row : table.getValue())
			{
				Object id = row.get("id");
				WriteLog(body, seed, id == null ? 0 : ((Number) id).intValue(), UpdateLogType.Add, table.getKey(), row);
			}
		}
		return Pack(body);
	}

	/** A log's body as the app reads it: its length, then the body raw-deflated. */
	static byte[] Pack(ByteArrayOutputStream body)
	{
		byte[] plain = body.toByteArray();
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		deflater.setInput(plain);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WriteInt(out, plain.length);
		byte[] chunk = new byte[8192];
		while (!deflater.finished())
		{
			int n = deflater.deflate(chunk);
			out.write(chunk, 0, n);
		}
		deflater.end();
		return out.toByteArray();
	}

	/** One log: its object id, type, table name, and the fields (type, name, value) it carries. */
	static void WriteLog(ByteArrayOutputStream body, Seed seed, int id, UpdateLogType kind, String table, Map<String, Object> fields)
	{
		WriteInt(body, id);
		WriteInt(body, kind.getValue());
		WriteString(body, table);
		WriteInt(body, fields.size());
		for (Map.Entry<String, Object> field : fields.entrySet())
		{
			Integer type = seed.columnTypes.get(table + "." + field.getKey());
			Object value = field.getValue();
			if (type == null)
				type = value instanceof Number ? 2 : 1;
			WriteInt(body, type);
			WriteString(body, field.getKey());
			String text = ThriftJson.Is(value) ? ThriftJson.Encode(value) : String.valueOf(value);
			// gson reads every JSON number as a double: integers go back without ".0"
			if (value instanceof Double && type == 2)
				text = String.valueOf(((Double) value).longValue());
			WriteString(body, text);
		}
	}

	static void WriteInt(ByteArrayOutputStream out, int value)
	{
		for (int i = 0; i < 4; i++)
			out.write((value >> (i * 8)) & 0xff);
	}

	static void WriteString(ByteArrayOutputStream out, String s)
	{
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		WriteInt(out, b.length);
		out.write(b, 0, b.length);
	}
}
