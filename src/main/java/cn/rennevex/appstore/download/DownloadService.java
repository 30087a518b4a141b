/*
 * Runs app downloads as a bound service. A broadcast carrying a DownloadNotifyInfo starts (type 1)
 * or pauses (type 2) a URL, and the notification's stop button broadcasts a request that stops
 * every active download. DownloadUtil reports each download event through the listener installed
 * in onCreate. That listener updates one shared ongoing notification and forwards the event as a
 * numbered Message to a Handler, which calls the DownloadServiceListener set through
 * setDownloadListener. Active URLs live in downloadingApps, which both the notification text and
 * the three-download limit read.
 */
package cn.rennevex.appstore.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import cn.rennevex.R;
import cn.rennevex.activity.WebBrowseActivity;
import cn.rennevex.appstore.AppStoreManage;
import cn.rennevex.util.AsyncBitmapLoader;
import cn.rennevex.util.Util;

import java.util.concurrent.ConcurrentHashMap;

public class DownloadService extends Service {
    private DownloadUtil downloadUtil; //下载工具类
    /**
     * Keys are URLs currently downloading, and values are the notification position times 1024.
     * Its size decides between the single-app progress view and the multi-app summary view.
     */
    private ConcurrentHashMap<String, Integer> downloadingApps = new ConcurrentHashMap<String, Integer>(); //存放正在下载的应用数据
    /**
     * Last whole percentage shown for each URL, reset to 0 when a download starts, so the
     * notification is redrawn only after at least one more percent.
     */
    private ConcurrentHashMap<String, Integer> lastProgress = new ConcurrentHashMap<String, Integer>();
    private DownloadServiceListener downloadServiceListener = null;
    private NotificationManager nm;
    private RemoteViews views;
    private DownloadNotifyInfo info;
    /**
     * Action the receiver listens for, sent both by callers starting or pausing downloads and by
     * the notification's stop button.
     */
    public static String DOWNLOAD_RECEIVE = "com.download.message";
    /**
     * Action broadcast to report the active download map on progress, and to report that
     * everything was stopped.
     */
    public static final String DOWNLOAD_INTENTBRO = "com.appstore.back";
    private Notification notification;
    /**
     * Download count last drawn in the summary view, so several running apps do not re-notify on
     * every progress tick.
     */
    private int shownAppCount = 0;
    private int notificationId = 2816; //通知的ID
    private  ConcurrentHashMap<String, String> appNames = new ConcurrentHashMap<String, String>(); //存放下载的应用名字
    private Intent intentBro = new Intent(DOWNLOAD_INTENTBRO);

    private DownloadBroadcastReceiver broadcastReceiver = null;
    private Notification.Builder mBuilder = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Clients bind, get this instance through Binder.getService, and then set their listener.
        return new Binder();
    }

    @Override
    public void onCreate() {
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        IntentFilter intentFilter = new IntentFilter(DOWNLOAD_RECEIVE);
        broadcastReceiver = new DownloadBroadcastReceiver();
        // From Android 13 a runtime receiver must declare whether other apps may send to it; this
        // one accepts only broadcasts from inside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
        // Installing the listener on the shared DownloadUtil instance routes its events to this
        // service.
        downloadUtil = DownloadUtil.getInstance();
        downloadUtil.setOnDownloadListener(new DownloadUtil.OnDownloadListener() {
            @Override
            public void downloadStart(String strUrl, int nPosition) {
                lastProgress.put(strUrl, 0);
                downloadListener(1, nPosition, 0, strUrl);
            }

            @Override
            public void downloadProgress(String strUrl, int nCompleteSize, int nFileSize) {
                // With more than one download, single-file progress is hidden and the view shows a
                // count instead, redrawn only when that count changes.
                if (downloadingApps.size() > 1) {
                    if (shownAppCount != downloadingApps.size()) {
                        views.setViewVisibility(R.id.pb_download, View.GONE);
                        views.setTextViewText(R.id.tv_download_name, "当前有" + downloadingApps.size() + "个应用在下载");
                        views.setTextViewText(R.id.tvProcess, getString(R.string.app_name));
                        notification.contentView = views;
                        nm.notify(notificationId, notification);
                        shownAppCount = downloadingApps.size();
                    }
                } else {
                    // Example: 512 of 2048 bytes gives temp 25.0 and progress 25; if the last
                    // shown value was 24, the difference is 1, so the view updates.
                    float temp = (float) nCompleteSize / nFileSize * 100;
                    int progress = (int) temp;
                    if ((temp - lastProgress.get(strUrl)) >= 1) {
                        lastProgress.put(strUrl, progress);
                        // Rounds to two decimals for the label, so 33.3333 becomes 3333 / 100 =
                        // 33.33.
                        float result = Math.round(100 * temp) / (float) 100;
                        views.setTextViewText(R.id.tv_download_name, appNames.get(strUrl));
                        views.setTextViewText(R.id.tvProcess, "已下载" + result + "%");
                        views.setViewVisibility(R.id.pb_download, View.VISIBLE);
                        views.setProgressBar(R.id.pb_download, 100, progress, false);
                        notification.contentView = views;
                        nm.notify(notificationId, notification);
                    }
                }
                // Forwarded on every tick, whether or not the notification changed.
                downloadListener(3, nCompleteSize, nFileSize, strUrl);
            }

            @Override
            public void downloadEnd(String strUrl) {
                downloadListener(4, 0, 0, strUrl);
                // The size is read before this URL is removed, so a size of 1 means this was the
                // last active download and the notification goes away.
                if (downloadingApps != null && downloadingApps.size() == 1) {
                    nm.cancel(notificationId);
                }
                if (downloadingApps != null) {
                    downloadingApps.remove(strUrl);
                }
            }

            @Override
            public void downloadStop(String strUrl) {
                downloadListener(2, 0, 0, strUrl);
                if (downloadingApps != null && downloadingApps.size() == 1) {
                    nm.cancel(notificationId);
                }
                if (downloadingApps != null) {
                    downloadingApps.remove(strUrl);
                }
            }

            @Override
            public void downloadError(String strUrl) {
                downloadListener(5, 0, 0, strUrl);
                if (downloadingApps != null && downloadingApps.size() == 1) {
                    nm.cancel(notificationId);
                }
                if (downloadingApps != null) {
                    downloadingApps.remove(strUrl);
                }
            }

            @Override
            public void downloadMsg(String strUrl,int state) {
                // The state value travels in arg1 of the message.
                downloadListener(6, state, 0, strUrl);
                if (downloadingApps != null) {
                    if (downloadingApps.size() == 1) {
                        nm.cancel(notificationId);
                    }
                    downloadingApps.remove(strUrl);
                }
            }
        });
    }

    /**
     * Marks the URL as downloading, draws the notification, and then hands the URL to
     * DownloadUtil.
     */
    private void startDownload(String strUrl) {
        DownloadHttpTool.setAppStatus(strUrl, AppStoreManage.AppStatus.downloading);
        downloadNotifi(info, strUrl);
        downloadUtil.prepare(strUrl);
    }

    /**
     * Removes the URL from the active set first so notification counts leave it out, then pauses
     * the transfer.
     */
    private void stopDownload(String strUrl) {
        downloadingApps.remove(strUrl);
        downloadUtil.pause(strUrl);
    }

    /**
     * Builds or refreshes the one shared notification. The builder and RemoteViews are created
     * once and reused, so the ticker keeps the first app's name. startDownload calls this after
     * the receiver added the URL, so the count already includes the new app.
     */
    private void downloadNotifi(DownloadNotifyInfo info, String strUrl) {
        Bitmap result[] = new Bitmap[1];
        result[0] = null;
        if (mBuilder == null) {
            mBuilder = new Notification.Builder(DownloadService.this)
                    .setTicker(info.getStrName())
                    .setSmallIcon(R.drawable.icon);
        }
        if (notification == null) {
            notification = new Notification();
        }
        notification.when = System.currentTimeMillis();
        notification.defaults = Notification.DEFAULT_LIGHTS;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(Util.getContext(), WebBrowseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(views == null){
            views = new RemoteViews(this.getPackageName(), R.layout.download_notification);
        }
        views.setTextViewText(R.id.tv_download_name, info.getStrName());
        if (downloadingApps.size() > 1) {
            views.setViewVisibility(R.id.pb_download, View.GONE);
            views.setTextViewText(R.id.tv_download_name, "当前有" + downloadingApps.size() + "个应用在下载");
            views.setTextViewText(R.id.tvProcess, getString(R.string.app_name));
            views.setImageViewResource(R.id.iv_download_image, R.drawable.icon);
        } else {
            views.setImageViewResource(R.id.iv_download_image, R.drawable.icon);
                // The default icon is set first so the view has an image while the bitmap loads;
                // the callback only changes the views and does not notify again.
                AsyncBitmapLoader.loadBitmap(info.getBitmap(), new AsyncBitmapLoader.ImageCallBack() {
                    @Override
                    public void imageLoad(Bitmap bitmap) {
                        if (bitmap != null) {
                            views.setImageViewBitmap(R.id.iv_download_image, bitmap);
                        }
                    }
                });
        }
        // The stop button sends DOWNLOAD_RECEIVE, limited to this package, with the download_stop
        // extra, and the receiver treats it as a request to stop all downloads.
        Intent intentCancel = new Intent(DOWNLOAD_RECEIVE);
        intentCancel.setPackage(getPackageName());
        intentCancel.putExtra("download_stop", 12022);
        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(this, 1, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.btn_download_stop,pendingIntentCancel);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        notification = mBuilder.setContent(views).build();
        notification = mBuilder.setContentIntent(pi).build();
        // The ongoing flag keeps the notification in place while downloads run.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.defaults = Notification.DEFAULT_LIGHTS;
        nm.notify(notificationId, notification);
    }

    /**
     * Packs one event into a Message. The what codes are 1 start, 2 stop, 3 progress, 4 end, 5
     * error and 6 message; arg1 and arg2 carry sizes, position or state, and obj carries the URL.
     */
    private void downloadListener(int what, int nCompleteSize, int nFileSize, String url) {
        Message message = new Message();
        message.what = what;
        message.arg1 = nCompleteSize;
        message.arg2 = nFileSize;
        message.obj = url;
        handler.sendMessage(message);
    }

    /**
     * Unpacks the codes from downloadListener and calls downloadServiceListener on the thread of
     * this Handler's Looper.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String url = msg.obj.toString();
            switch (msg.what) {
                case 1:
                    downloadServiceListener.downloadStart(url, msg.arg1);
                    break;
                case 2:
                    downloadServiceListener.downloadStop(url);
                    break;
                case 3:
                    downloadServiceListener.downloadProgress(url, msg.arg1, msg.arg2);
                    // On progress it also broadcasts the map of active downloads, unless
                    // AppStoreManage.bAgainDown is set.
                    if(!AppStoreManage.bAgainDown) {
                        intentBro.putExtra("aginDownload", downloadingApps);
                        Util.getContext().sendBroadcast(intentBro);
                    }
                    break;
                case 4:
                    downloadServiceListener.downloadEnd(url);
                    break;
                case 5:
                    downloadServiceListener.downloadError(url);
                    break;
                case 6:
                    downloadServiceListener.downloadMsg(url,msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };


    public class Binder extends android.os.Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * The Handler calls this listener for every event, so a bound client sets it before downloads
     * report anything.
     */
    public void setDownloadListener(DownloadServiceListener listener) {
        this.downloadServiceListener = listener;
    }

    /**
     * Unregisters the receiver registered in onCreate.
     */
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    private class DownloadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A stop-all request is recognised by this extra; any other broadcast must carry a
            // DownloadNotifyInfo under "info".
            int isStop = intent.getIntExtra("download_stop",0);
            if(isStop == 12022) {
                for(String downloadKey:downloadingApps.keySet()) {
                    stopDownload(downloadKey);
                    downloadingApps.remove(downloadKey);
                }
                nm.cancel(notificationId);
                downloadingApps.clear();
                // Lets other components know that all downloads were stopped.
                intentBro.putExtra("download_stop", "download_stop");
                Util.getContext().sendBroadcast(intentBro);
                return;
            }
            DownloadService.this.info = (DownloadNotifyInfo) intent.getSerializableExtra("info");
            int nPosition = info.getPosition();
            String strUrl = DownloadService.this.info.getStrUrl();
            // Returns without acting for a position of -1.
            if (nPosition == -1) {
                return;
            }
            int nType = DownloadService.this.info.getType();
            switch (nType) {
                case 1:
                    // A repeated start for a URL that is already active is ignored, and a fourth
                    // download running at the same time is refused with an alert.
                    if (!downloadingApps.containsKey(strUrl)) {
                        if (downloadingApps.size() >= 3) {
                            Util.Alert("只能同时安装下载3个APP!!", "提示");
                            return;
                        }
                        //将位置进行乘以1024
                        downloadingApps.put(strUrl, nPosition * 1024);
                        appNames.put(strUrl,DownloadService.this.info.getStrName());
                        startDownload(strUrl);
                    }
                    break;
                case 2:
                    // Pauses the URL and drops it from the active set.
                    stopDownload(strUrl);
                    break;
                default:
                    break;

            }
        }
    }
}
