package cn.rennevex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears packages being added or removed and tells the office view and the app store. The package
 * is handed on as the intent's data string, "package:" followed by the package name.
 */
public class PackageReceiver extends BroadcastReceiver {

    public enum NativeAppState {
        Installed,
        UnInstalled
    }

    public interface PackageListener {
        void getNativeAppState(NativeAppState nativeAppState, String packageName);
    }

    /** Set by OfficeView. */
    public static PackageListener packageListener;
    /** Set by AppStoreManage. */
    public static PackageListener appstorePackageListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        NativeAppState state;
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            state = NativeAppState.Installed;
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            state = NativeAppState.UnInstalled;
        } else {
            return;
        }
        String packageName = intent.getDataString();
        if (packageListener != null) {
            packageListener.getNativeAppState(state, packageName);
        }
        if (appstorePackageListener != null) {
            appstorePackageListener.getNativeAppState(state, packageName);
        }
    }
}
