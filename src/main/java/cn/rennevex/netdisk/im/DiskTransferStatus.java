/*
 * Lists the stages of a single file transfer, from initial setup through streaming to finished.
 */
package cn.rennevex.netdisk.im;

public enum DiskTransferStatus {
    Init,
    Connecting,
    Connected,
    SendingRequest,
    SendingStream,
    ReceivingStream,
    Disconnected,
    Finished
}
