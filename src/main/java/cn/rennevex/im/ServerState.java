/*
 * Lists the connection states of the IM server session.
 */
package cn.rennevex.im;

public enum ServerState {
    Init,
    Offline,
    ConnectingLan,
    ConnectingWan,
    Connected,
    Reconnecting,
    Reconnecting2,
    Ready,
    LoginFailed,
    Sending,
    DeallocConnect,
}
