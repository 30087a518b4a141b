/*
 * Lists the stages a disk server link moves through, from disconnected to login.
 */
package cn.rennevex.netdisk.im;

public enum DiskServerStatus {
    Disconnected,
    Connecting,
    Connected,
    Loginning,
    LoginSuccess,
    LoginFailed
}
