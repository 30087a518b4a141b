package cn.rennevex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The state of the device's networks. */
public class NetWorkUtils {
    /**
     * Whether the network of the given type (ConnectivityManager.TYPE_*, as BootReceiver keeps it)
     * is the active one and connected.
     */
    @SuppressWarnings("deprecation")
    public static boolean isAvailableConnected(Context context, int networkType) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == networkType;
    }
}
