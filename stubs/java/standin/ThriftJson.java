/*
 * Stand-in for the enterprise's servers (not to be had here): a seed value that the client reads
 * as Base64 of a Thrift-binary struct (App_Config.App_Param as im.AppConfig, Announcement_Type.Parm
 * as im.Flow, Service_Number_Config.Menu_Config as im.MenuConfig) is written in the seed as
 * {"thrift": "im.TypeName", "value": {fields by their IDL names}} and serialized here.
 */
package standin;

import com.google.gson.Gson;

import java.util.Base64;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TMemoryBuffer;

public class ThriftJson
{
	private static final Gson GSON = new Gson();

	/** True for a seed value of the form {"thrift": ..., "value": ...}. */
	public static boolean Is(Object value)
	{
		return value instanceof Map && ((Map<?, ?>) value).containsKey("thrift");
	}

	/** The Base64 text of the Thrift-binary struct that a {"thrift", "value"} seed value names. */
	@SuppressWarnings("unchecked")
	public static String Encode(Object value)
	{
		Map<String, Object> map = (Map<String, Object>) value;
		try
		{
			Class<? extends TBase> type = (Class<? extends TBase>) Class.forName((String) map.get("thrift"));
			TBase struct = GSON.fromJson(GSON.toJsonTree(map.get("value")), type);
			TMemoryBuffer buffer = new TMemoryBuffer(64);
			struct.write(new TBinaryProtocol(buffer));
			byte[] bytes = new byte[buffer.length()];
			System.arraycopy(buffer.getArray(), 0, bytes, 0, bytes.length);
			return Base64.getEncoder().encodeToString(bytes);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("seed value " + value + ": " + e, e);
		}
	}
}
