/*
 * Lists the events that can drive the IM server session's connection and login flow.
 */
package cn.rennevex.im;

public enum SessionEvent {
    Connect,
    RegisterNotificationSuccess,
    RegisterNotificationFail,
    Timeout,
    Disconnected,
    Connected,
    Reconnecting,
    Reconnecting2,
    GoTo,
    Send,
    SendResponse,
    LoginSuccess,
    LoginFailed,
    Logout,
    NoLan,
    Dealloc,
}
