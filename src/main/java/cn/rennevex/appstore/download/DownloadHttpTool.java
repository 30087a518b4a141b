package cn.rennevex.appstore.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.rennevex.appstore.AppStoreManage;
import cn.rennevex.appstore.model.WebAppInfo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Joins AppStoreManage to the bound DownloadService: the apps being downloaded by url, and the
 * service connection that routes the service's download events back to the store page.
 */
public class DownloadHttpTool {
    /** The apps being downloaded, by download url. */
    public static ConcurrentHashMap<String, WebAppInfo> mDownloadApps = new ConcurrentHashMap<>();

    /** Sets the app's status on the store page; urls of apps not downloaded are ignored. */
    public static void setAppStatus(String url, AppStoreManage.AppStatus appStatus) {
        AppStoreManage.instance().setAppStatus(url, appStatus);
    }

    static final DownloadServiceListener LISTENER = new DownloadServiceListener() {
        @Override
        public void downloadStart(String url, int nPosition) {
            setAppStatus(url, AppStoreManage.AppStatus.downloading);
        }

        @Override
        public void downloadStop(String url) {
            setAppStatus(url, AppStoreManage.AppStatus.init);
        }

        @Override
        public void downloadProgress(String url, int nCompleteSize, int nFileSize) {
            WebAppInfo info = mDownloadApps.get(url);
            if (info != null && nFileSize > 0) {
                AppStoreManage.instance().setAppProgress(info.getAppId(), 100.0 * nCompleteSize / nFileSize);
            }
        }

        @Override
        public void downloadEnd(String url) {
            AppStoreManage.instance().installApp(DownloadUtil.getInstance().getFilePath(url), url);
            mDownloadApps.remove(url);
        }

        @Override
        public void downloadError(String url) {
            setAppStatus(url, AppStoreManage.AppStatus.init);
            mDownloadApps.remove(url);
        }

        @Override
        public void downloadMsg(String url, int nMsg) {
            downloadError(url);
        }
    };

    public static ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((DownloadService.Binder) service).getService().setDownloadListener(LISTENER);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
}
