/*
 * Stages of a sync data download, held in SyncDataTransfer.m_Status.
 */
package cn.rennevex.im;

public enum SyncDataTransferStatus {
	Init,
	Connecting,
	Connected,
	ReceiveHead,
	ReceivingStream,
	Disconnected,
	Finished;
}
