/*
 * Callbacks for one UDT connection, keyed by connection id, plus a context getter and setter.
 */
package cn.rennevex.util;

/*
 * UDT事件处理类
 */
public interface UdtHandler
{
	void OnDataReceived(int connId, byte[] pData, int len);

	void OnDisconnected(int connId);

	void OnSendReady(int connId);

	Object OnGetContext();

	void SetContext(Object context);
}
