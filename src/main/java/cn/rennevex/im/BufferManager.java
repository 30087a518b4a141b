/*
 * Caches one spare byte array: GetBuffer hands it out when large enough, otherwise allocates;
 * PutBuffer keeps the larger array.
 */
package cn.rennevex.im;

public class BufferManager {
	
	static byte[] m_Buffer;
	
	
	public static synchronized byte[] GetBuffer(int size) {
		if (m_Buffer == null || size > m_Buffer.length) {
			return new byte[size];
		}
		byte[] buff = m_Buffer;
		m_Buffer = null;
		return buff;
	}
	
	public static synchronized void PutBuffer(byte[] buffer) {
		if (m_Buffer == null || buffer.length > m_Buffer.length) {
			m_Buffer = buffer;
		}
	}
}
