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
    private ConcurrentHashMap<String, Integer> hashMap = new ConcurrentHashMap<String, Integer>(); //存放正在下载的应用数据
    private ConcurrentHashMap<String, Integer> hashMapHandler = new ConcurrentHashMap<String, Integer>();
    private DownloadServiceListener downloadServiceListener = null;
    private NotificationManager nm;
    private RemoteViews views;
    private DownloadNotifyInfo info;
    public static String DOWNLOAD_RECEIVE = "com.download.message";
    public static final String DOWNLOAD_INTENTBRO = "com.appstore.back";
    private Notification notification;
    private int nIntApp = 0;
    private int nPosition = 2816; //通知的ID
    private  ConcurrentHashMap<String, String> hashMapName = new ConcurrentHashMap<String, String>(); //存放下载的应用名字
    private Intent intentBro = new Intent(DOWNLOAD_INTENTBRO);

    private DownloadBroadcastReceiver broadcastReceiver = null;
    private Notification.Builder mBuilder = null;

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public void onCreate() {
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        IntentFilter intentFilter = new IntentFilter(DOWNLOAD_RECEIVE);
        broadcastReceiver = new DownloadBroadcastReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
        downloadUtil = DownloadUtil.getInstance();
        downloadUtil.setOnDownloadListener(new DownloadUtil.OnDownloadListener() {
            @Override
            public void downloadStart(String strUrl, int nPosition) {
                hashMapHandler.put(strUrl, 0);
                downloadListener(1, nPosition, 0, strUrl);
            }

            @Override
            public void downloadProgress(String strUrl, int nCompleteSize, int nFileSize) {
                if (hashMap.size() > 1) {
                    if (nIntApp != hashMap.size()) {
                        views.setViewVisibility(R.id.pb_download, View.GONE);
                        views.setTextViewText(R.id.tv_download_name, "当前有" + hashMap.size() + "个应用在下载");
                        views.setTextViewText(R.id.tvProcess, getString(R.string.app_name));
                        notification.contentView = views;
                        nm.notify(nPosition, notification);
                        nIntApp = hashMap.size();
                    }
                } else {
                    float temp = (float) nCompleteSize / nFileSize * 100;
                    int progress = (int) temp;
                    if ((temp - hashMapHandler.get(strUrl)) >= 1) {
                        hashMapHandler.put(strUrl, progress);
                        float result = Math.round(100 * temp) / (float) 100;
                        views.setTextViewText(R.id.tv_download_name, hashMapName.get(strUrl));
                        views.setTextViewText(R.id.tvProcess, "已下载" + result + "%");
                        views.setViewVisibility(R.id.pb_download, View.VISIBLE);
                        views.setProgressBar(R.id.pb_download, 100, progress, false);
                        notification.contentView = views;
                        nm.notify(nPosition, notification);
                    }
                }
                downloadListener(3, nCompleteSize, nFileSize, strUrl);
            }

            @Override
            public void downloadEnd(String strUrl) {
                downloadListener(4, 0, 0, strUrl);
                if (hashMap != null && hashMap.size() == 1) {
                    nm.cancel(nPosition);
                }
                if (hashMap != null) {
                    hashMap.remove(strUrl);
                }
            }

            @Override
            public void downloadStop(String strUrl) {
                downloadListener(2, 0, 0, strUrl);
                if (hashMap != null && hashMap.size() == 1) {
                    nm.cancel(nPosition);
                }
                if (hashMap != null) {
                    hashMap.remove(strUrl);
                }
            }

            @Override
            public void downloadError(String strUrl) {
                downloadListener(5, 0, 0, strUrl);
                if (hashMap != null && hashMap.size() == 1) {
                    nm.cancel(nPosition);
                }
                if (hashMap != null) {
                    hashMap.remove(strUrl);
                }
            }

            @Override
            public void downloadMsg(String strUrl,int state) {
                downloadListener(6, state, 0, strUrl);
                if (hashMap != null) {
                    if (hashMap.size() == 1) {
                        nm.cancel(nPosition);
                    }
                    hashMap.remove(strUrl);
                }
            }
        });
    }

    private void startDownload(String strUrl) {
        DownloadHttpTool.setAppStatus(strUrl, AppStoreManage.AppStatus.downloading);
        downloadNotifi(info, strUrl);
        downloadUtil.prepare(strUrl);
    }

    private void stopDownload(String strUrl) {
        hashMap.remove(strUrl);
        downloadUtil.pause(strUrl);
    }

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
        if (hashMap.size() > 1) {
            views.setViewVisibility(R.id.pb_download, View.GONE);
            views.setTextViewText(R.id.tv_download_name, "当前有" + hashMap.size() + "个应用在下载");
            views.setTextViewText(R.id.tvProcess, getString(R.string.app_name));
            views.setImageViewResource(R.id.iv_download_image, R.drawable.icon);
        } else {
            views.setImageViewResource(R.id.iv_download_image, R.drawable.icon);
                AsyncBitmapLoader.loadBitmap(info.getBitmap(), new AsyncBitmapLoader.ImageCallBack() {
                    @Override
                    public void imageLoad(Bitmap bitmap) {
                        if (bitmap != null) {
                            views.setImageViewBitmap(R.id.iv_download_image, bitmap);
                        }
                    }
                });
        }
        Intent intentCancel = new Intent(DOWNLOAD_RECEIVE);
        intentCancel.setPackage(getPackageName());
        intentCancel.putExtra("download_stop", 12022);
        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(this, 1, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.btn_download_stop,pendingIntentCancel);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        notification = mBuilder.setContent(views).build();
        notification = mBuilder.setContentIntent(pi).build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.defaults = Notification.DEFAULT_LIGHTS;
        nm.notify(nPosition, notification);
    }

    private void downloadListener(int Listener, int nCompleteSize, int nFileSize, String msg) {
        Message message = new Message();
        message.what = Listener;
        message.arg1 = nCompleteSize;
        message.arg2 = nFileSize;
        message.obj = msg;
        handler.sendMessage(message);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String strMsg = msg.obj.toString();
            switch (msg.what) {
                case 1:
                    downloadServiceListener.downloadStart(strMsg, msg.arg1);
                    break;
                case 2:
                    downloadServiceListener.downloadStop(strMsg);
                    break;
                case 3:
                    downloadServiceListener.downloadProgress(strMsg, msg.arg1, msg.arg2);
                    if(!AppStoreManage.bAgainDown) {
                        intentBro.putExtra("aginDownload", hashMap);
                        Util.getContext().sendBroadcast(intentBro);
                    }
                    break;
                case 4:
                    downloadServiceListener.downloadEnd(strMsg);
                    break;
                case 5:
                    downloadServiceListener.downloadError(strMsg);
                    break;
                case 6:
                    downloadServiceListener.downloadMsg(strMsg,msg.arg1);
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

    public void setDownloadListener(DownloadServiceListener listener) {
        this.downloadServiceListener = listener;
    }

    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    private class DownloadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int isStop = intent.getIntExtra("download_stop",0);
            if(isStop == 12022) {
                for(String downloadKey:hashMap.keySet()) {
                    stopDownload(downloadKey);
                    hashMap.remove(downloadKey);
                }
                nm.cancel(nPosition);
                hashMap.clear();
                intentBro.putExtra("download_stop", "download_stop");
                Util.getContext().sendBroadcast(intentBro);
                return;
            }
            DownloadService.this.info = (DownloadNotifyInfo) intent.getSerializableExtra("info");
            int nPosition = info.getPosition();
            String strUrl = DownloadService.this.info.getStrUrl();
            if (nPosition == -1) {
                return;
            }
            int nType = DownloadService.this.info.getType();
            switch (nType) {
                case 1:
                    if (!hashMap.containsKey(strUrl)) {
                        if (hashMap.size() >= 3) {
                            Util.Alert("只能同时安装下载3个APP!!", "提示");
                            return;
                        }
                        //将位置进行乘以1024
                        hashMap.put(strUrl, nPosition * 1024);
                        hashMapName.put(strUrl,DownloadService.this.info.getStrName());
                        startDownload(strUrl);
                    }
                    break;
                case 2:
                    stopDownload(strUrl);
                    break;
                default:
                    break;

            }
        }
    }
}
