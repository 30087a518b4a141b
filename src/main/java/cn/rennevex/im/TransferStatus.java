/*
 * Stages of a file transfer, carried in message progress events.
 */
package cn.rennevex.im;

public enum TransferStatus {
	Init,
	Connecting,
	Connected,
	SendingRequest,
	SendingStream,
	ReceivingStream,
	Disconnected,
	Finished;
}
