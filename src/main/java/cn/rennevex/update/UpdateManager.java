/*
 * Keeps the local database in step with the server's update log, and downloads and installs new
 * app packages. Start checks the status and sends a version request; GetVersionResponse either
 * finishes or calls GetLog. GetLogResponse collects log chunks and, after the last one, ExecuteLog
 * puts the joined buffer on m_Logs. A worker thread started by the constructor runs DoWork,
 * applies each queued buffer and asks for the next batch until the server version is reached, then
 * ExecuteSuccess refreshes the UI. The download path registers a receiver, posts a notification
 * and streams the package on a thread, and all notification changes go through mHandler on the
 * main looper.
 */
package cn.rennevex.update;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import cn.rennevex.Login;
import cn.rennevex.Main;
import cn.rennevex.R;
import cn.rennevex.control.NavigationActivity;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.LogVersionDao;
import cn.rennevex.dao.MeetingNoticeDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImService;
import cn.rennevex.im.ImSession;
import cn.rennevex.mail.MailManager;
import cn.rennevex.manager.SafeManager;
import cn.rennevex.util.BatchRefresh;
import cn.rennevex.util.DbHelper;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;
import cn.rennevex.view.component.ServiceNumberManage;

import im.GetUpdateLogContinueRequest;
import im.GetUpdateLogRequest;
import im.GetUpdateLogResponse;
import im.ImStatus;
import im.MessageType;
import im.ResponseType;
import im.SetImStatusRequest;
import im.UpdateLogVersionRequest;
import im.UpdateLogVersionResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UpdateManager {
    /**
     * Broadcast action shared by the stop button's PendingIntent and the IntentFilter of
     * DownloadBroadcastReceiver, so a tap on stop reaches the receiver.
     */
    private static final String APP_UPDATE_BRO = "app_update_download_bro";
    /**
     * Notification id used by every notify and cancel call for the download notification, so each
     * update replaces the same entry.
     */
    private static final int UPDATE_BRO_NOTIFICATION = 0x303;
    /**
     * Value put in the "download_stop_s" extra of the stop broadcast; the receiver acts only when
     * the extra equals it.
     */
    private static final int UPDATE_BRO_INDEX = 0x202;

    /**
     * What codes for mHandler; the download thread sends DOWNLOAD, DOWNLOAD_FINISH and
     * DOWNLOAD_STOP.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;

    private static final int DOWNLOAD_STOP = 3;
    /*保存数据库的进度条*/
    private static final int PD_PROESS = 0x111;
    /**
     * Read chunk size for the package download, 64 KiB per is.read call.
     */
    private static final int BUFFER_LENGTH = 65536;

    //下载的apk地址
    private String m_DownloadUrl;
    //下载的apk id
    private String itemName = "";
    //apk下载文件的名称
    private static String m_ApkName;
    //下载apk保存的文件地址
    private String m_SavePath;
    private NotificationCompat.Builder builder;
    private Notification notification;
    private RemoteViews remoteViews;
    private NotificationManager notificationManager;

    private static UpdateManager g_Instance;

    /**
     * Creates g_Instance on the first call and returns the same object after that; Instance()
     * returns the holder's object instead, and each construction starts its own DoWork thread.
     */
    public static UpdateManager getInstance() {
        if (g_Instance == null) {
            newUpdateManage();
        }
        return g_Instance;
    }

    private static void newUpdateManage() {
        g_Instance = new UpdateManager();
    }

    public static UpdateManager Instance() {
        return UpdateManagerHolder.g_Instance;
    }

    /**
     * 持有单例对象
     */
    private static class UpdateManagerHolder {
        /**
         * Created when UpdateManagerHolder is first touched, which is the first call to
         * Instance().
         */
        static UpdateManager g_Instance = new UpdateManager();
    }

    /**
     * The main database is erased before the snapshot file is copied over the current enterprise's
     * db path, and the source file is then deleted. ExecuteSuccess(true) refreshes the UI from the
     * new data, DownloadLogTask is run now, and the softphone is set up again on the UI thread.
     */
    public static void UpdateSnapShot(String filePath) {
        DbHelper.EraseMainDb();

        Util.CopyFile(filePath, Util.getDbPath("data/ecm_" + ClientConfigDao.getCurrentEnterprise() + ".db"));
        Util.DeleteFile(filePath);

        Instance().ExecuteSuccess(true);

        DownloadLogTask.Instance().ExecuteNow();

        Util.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImManage.Instance().InitSoftphone();
            }
        });
    }

    /**
     * State of the sync cycle. Start restarts only from Init, leaves ExecutingLog alone, and lets
     * any other state restart after 10 seconds without progress.
     */
    public enum Status {
        Init,
        GettingVersion,
        GettingLog,
        ExecutingVersion,
        ExecutingLog,
    }

    /*外部调用设置进度条*/
    public interface ProessInterface {
        void getProess(float proess);
    }

    /**
     * Stored in a static field of Util, so mHandler reaches the callback through
     * Util.proessInterface and a new call replaces the old one.
     */
    public void setProessInterface(ProessInterface proessInterface1) {
        Util.proessInterface = proessInterface1;
    }

    /**
     * The worker thread loops for the life of the process and consumes the buffers that ExecuteLog
     * queues on m_Logs.
     */
    private UpdateManager() {
        new Thread(new Runnable() {
            public void run() {
                DoWork();
            }
        }).start();
    }

    /**
     * Version read from LogVersionDao when a cycle starts; it is the base of the progress
     * fraction.
     */
    private int m_LocalVersion;
    /**
     * Target version taken from the version response; DoWork ends the cycle once a log brings the
     * data up to it.
     */
    private int m_ServerVersion;
    /**
     * Last version applied; the log requests ask for entries after it.
     */
    private int m_CurrentVersion;
    /**
     * Enterprise captured by StartGetVersion; responses that arrive after the current enterprise
     * changes are dropped.
     */
    private String m_Enterprise;
    /**
     * Time of the last step in the cycle; Start treats a cycle with no step for 10 seconds as
     * stalled.
     */
    private Date m_LastUpdate = Util.DateNow();
    /**
     * Log chunks of the batch in progress, in arrival order; GetLog clears it.
     */
    private ArrayList<GetUpdateLogResponse> m_Responses = new ArrayList<GetUpdateLogResponse>();
    /**
     * Hands joined log buffers from the response callbacks to the worker thread.
     */
    private ConcurrentLinkedQueue<ByteBuffer> m_Logs = new ConcurrentLinkedQueue<ByteBuffer>();

    private Status m_Status = Status.Init;

    public Status GetStatus() {
        return m_Status;
    }

    /**
     * 在更新日志res中取最新的数据版本和日志文件版本
     *
     * @param res
     */
    public void GetVersionResponse(UpdateLogVersionResponse res) {
        if (res == null) {
            m_Status = Status.Init;
            return;
        }
        if (!ClientConfigDao.getCurrentEnterprise().equals(m_Enterprise)) {
            m_Status = Status.Init;
            return;
        }

        if (!ImManage.Instance().isLogon()) {
            m_Status = Status.Init;
            return;
        }
        //判断版本，清除数据
        if (LogVersionDao.GetDataVersion() != res.dataVersion && LogVersionDao.GetLocalVersion() != 0) {
            // clearPersonalData wipes the whole database and sets the last received message id to
            // 0; otherwise only the main database is erased.
            if (res.clearPersonalData) {
                DbHelper.EraseDb();
                ClientConfigDao.LastReceivedMessageId.set(0);
                Util.Alert("因为服务器大版本更新，本地数据已被清除", "系统提示");
            } else {
                DbHelper.EraseMainDb();
                Util.Alert("服务器数据版本更新", "系统提示");
            }

            m_Status = Status.Init;
            DownloadLogTask.Instance().ExecuteNow();

            return;
        }


        m_LastUpdate = Util.DateNow();
        this.m_ServerVersion = res.current;
        // Nothing to apply, so ExecuteSuccess(false) resets the status and reports completion
        // without refreshing caches.
        if (this.m_ServerVersion == this.m_LocalVersion) {
            ExecuteSuccess(false);
            return;
        }

        UiEventManager.SyncFinish.Fire(true);

        GetLog();

    }

    private void GetLog() {
        // Chunks from the previous batch are cleared, so ExecuteLog joins only the answers to this
        // request.
        m_Responses.clear();
        m_Status = Status.GettingLog;
        GetUpdateLogRequest request = new GetUpdateLogRequest(
                ClientConfigDao.GetUniqueId(), m_CurrentVersion);
        ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(
                MessageType.GetUpdateLog, request, 0);
        ImManage.Instance().getServerSession().Send(result);
    }

    /**
     * Polls m_Logs every 30 ms. Executor.DecompressLogAndExecute returns the version the buffer
     * reached, or -1, which resets the status to Init. If the returned version is short of the
     * server version, progress is reported and the next batch is requested. Example: local 100,
     * server 200, returned 150 gives (150-100)/(200-100) = 0.5.
     */
    private void DoWork() {
        while (true) {
            try {

                if (!m_Logs.isEmpty()) {
                    ByteBuffer buffer = m_Logs.poll();

                    int currentVersion = Executor.DecompressLogAndExecute(buffer, m_Enterprise);
                    if (currentVersion == -1) {
                        m_Status = Status.Init;
                        continue;
                    }

                    if (currentVersion == this.m_ServerVersion) {
                        ExecuteSuccess(true);
                    } else {
                        m_CurrentVersion = currentVersion;
                        // The float cast keeps the fraction between versions from being cut to 0
                        // by int division.
                        setProgress((float) (m_CurrentVersion - m_LocalVersion) / (m_ServerVersion - m_LocalVersion), false);

                        GetLog();
                    }
                    continue;
                }

                Thread.sleep(30);
            } catch (Exception ex) {
                ex.printStackTrace();
                m_Status = Status.Init;
            }
        }
    }

    /**
     * 处理更新日志的分段响应
     *
     * @param res
     */
    public void GetLogResponse(GetUpdateLogResponse res) {
        if (res == null) {
            m_Status = Status.Init;
            return;
        }

        if (!ClientConfigDao.getCurrentEnterprise().equals(m_Enterprise)) {
            m_Status = Status.Init;
            return;
        }

        if (!ImManage.Instance().isLogon()) {
            m_Status = Status.Init;
            return;
        }
        m_LastUpdate = Util.DateNow();
        m_Responses.add(res);
        if (res.index + 1 < res.total) {
            GetUpdateLogContinueRequest request = new GetUpdateLogContinueRequest(
                    ClientConfigDao.GetUniqueId(), m_CurrentVersion,
                    res.index + 1);
            ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(
                    MessageType.GetUpdateLogContinue, request, 0);
            ImManage.Instance().getServerSession().Send(result);
        } else {
            ExecuteLog();
        }
    }

    /**
     * A single chunk's buffer is used as it is. Several chunks are copied in order into one buffer
     * sized by the sum of their limits, and chunks with a null log are skipped. The result is
     * queued for DoWork, so the work runs on the worker thread and not in the network callback.
     */
    private void ExecuteLog() {
        m_Status = Status.ExecutingLog;

        ByteBuffer buffer;
        if (m_Responses.size() == 1) {
            buffer = m_Responses.get(0).log;
        } else {
            int sum = 0;
            for (GetUpdateLogResponse res : m_Responses) {
                if (res.log == null)
                    continue;

                sum += res.log.limit();
            }

            buffer = ByteBuffer.allocate(sum);
            for (GetUpdateLogResponse res : m_Responses) {
                if (res.log == null)
                    continue;

                buffer.put(res.log);
            }
            // Sets the limit to the bytes written and the position to 0, so the buffer is read
            // from its start.
            buffer.flip();
        }

        m_Logs.add(buffer);
    }

    /**
     * 设置进度条
     *
     * @param progress   进度条
     * @param isSnapshot 是否快照
     */
    public void setProgress(final float progress, final boolean isSnapshot) {
        m_Status = Status.ExecutingVersion;
        Util.runOnUiThread(new Runnable() {
            public void run() {
                if (Login.getInstance() != null) {
                    double pp = (double) Math.round(progress * 10000) / 100;
                    if (isSnapshot)
                        Login.getInstance().UpdateLoginStatus(String.format("初次运行准备，完成%.2f%%", pp));
                    else
                        Login.getInstance().UpdateLoginStatus(String.format("加载数据，完成%.2f%%", pp));
                }

                /*外部调用的进度条*/
                if (Util.proessInterface != null) {
                    Message msg = new Message();
                    msg.what = PD_PROESS;
                    msg.arg1 = 3;
                    // Math.round on a float returns an int, so this is int division: 1235/100
                    // gives 12, and the callback gets whole percents.
                    msg.arg2 = Math.round(progress * 10000) / 100;
                    mHandler.sendMessage(msg);

                }
               /*底部导航通讯录进度条*/
                if (NavigationActivity.Instance() != null)
                    NavigationActivity.Instance().setUpdateProgressSync(progress);
            }
        });
    }

    /**
     * Resets the status to Init first, so a Start made during the rest of this method begins a new
     * cycle. With refresh, caches are cleared and every tab is refreshed, or the pages are rebuilt
     * if the page set changed. In both cases it reports 100, sets the IM status, fires SyncFinish,
     * tells Login the logon is done, records the finish time and clears the manual flag.
     */
    private void ExecuteSuccess(boolean refresh) {
        m_Status = Status.Init;

        if (Util.IsShowServiceNumber()) {
            ServiceNumberManage.QuerySubscribe();
        }

        if (refresh) {
            ImageUtility.ClearAvatarCache();
            MeetingNoticeDao.RefreshUnReadCount();
            SafeManager.initializeSafeLevelData();

            //刷新界面
            Util.runOnUiThread(new Runnable() {
                public void run() {
                    UiEventManager.ServerConfig.Fire(EventArgs.Empty);
                    if (Main.getInstance() != null) {
                        if (!Main.getInstance().IsPageChanged()) {
                            Main.getInstance().RefreshAllTabs();

                            UiEventManager.RefreshHeader.Fire(EventArgs.Empty);
                        } else {
                            Main.getInstance().InitPages();
                        }
                    }

                    ImManage.Instance().InitSoftphone();
                    MailManager.ConfigMailAccount();
                }
            });
        }

        Util.runOnUiThread(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.what = PD_PROESS;
                msg.arg1 = 2;
                mHandler.sendMessage(msg);

                // The status is sent only while the client is offline, and the local status
                // becomes Available only when the server answers Success.
                if (ImManage.Instance().GetImStatus() == ImStatus.OffLine) {
                    SetImStatusRequest request = new SetImStatusRequest();
                    request.setStatus(ImStatus.Available);
                    request.setUid(ClientConfigDao.GetUniqueId());
                    request.setIsMain(true);
                    request.setStatusText("在线");
                    ImManage.SerializeResult result = ImManage.Instance()
                            .SerializeRequest(MessageType.SetImStatus,
                                    request, 0);
                    ImManage.Instance()
                            .getServerSession()
                            .Send(result, new ImSession.ISendCallback() {
                                public void SendFinished(ResponseType responseType, Object response) {
                                    if (responseType == ResponseType.Success) {
                                        ImManage.Instance().SetImStatus(
                                                ImStatus.Available);
                                    }
                                }
                            });
                }

                UiEventManager.SyncFinish.Fire(true);
                // 登录后数据加载完成: Login, which showed the progress, opens Main
                if (Login.getInstance() != null)
                    Login.getInstance().LogonSuccess();
            }
        });

        if (NavigationActivity.Instance() != null) {
            NavigationActivity.Instance().onPopupWinDismiss();
            NavigationActivity.Instance().StartMain();
        }

        if (ImService.getInstance() != null) {
            ImService.getInstance().broadcastSyncStatus("finish");
        }

        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // Finish time is stored as local time in "yyyy-MM-dd HH:mm:ss" form.
        ClientConfigDao.SetFinishTime(formatter.format(Calendar
                .getInstance().getTime()));

        // Fires PublicLogFinish through BatchRefresh under the key "refreshAllView" with a 1000
        // value.
        BatchRefresh.PostRefreshTimeout("refreshAllView", 1000,
                new Runnable() {
                    public void run() {
                        UiEventManager.PublicLogFinish.Fire(EventArgs.Empty);

                    }
                });

        // Clears the manual flag so that the next Start takes the caller's value again.
        if (this.m_IsByHand == true)
            this.m_IsByHand = false;

        if (ImService.getInstance() != null) {
            ImService.getInstance().PushChatMessageCount();
        }

    }

    private boolean m_IsByHand;

    /**
     * 判断用户手动是否更新
     *
     * @param isByHand true 为用户手动打开，false为程序自动更新
     */
    public void Start(boolean isByHand) {
        if (this.m_IsByHand == false)
            this.m_IsByHand = isByHand;

        switch (m_Status) {
            case Init:
         /*将上次加载时间置初始值，并开始从更新日志中获取最新的版本更新信息*/
                m_LastUpdate = Util.DateNow();
                StartGetVersion();
                break;
            case ExecutingLog:
                break;
            default:
                if ((m_LastUpdate.getTime() + 10 * 1000) < Util.DateNow()
                        .getTime()) {
                    m_Status = Status.Init;
                    StartGetVersion();
                }
                break;
        }
    }

    /**
     * 从更新日志中获取最新的版本更新信息，将处理工作返回至UiThread线程
     */
    private void StartGetVersion() {
        // With no login nothing is sent and the status is left unchanged.
        if (!ImManage.Instance().isLogon())
            return;

        Util.runOnUiThread(new Runnable() {
            public void run() {
                // Resets the external progress display to 0 before the new cycle.
                Message msg = new Message();
                msg.what = PD_PROESS;
                msg.arg1 = 1;
                mHandler.sendMessage(msg);
            }
        });

        m_LastUpdate = Util.DateNow();

        m_Enterprise = ClientConfigDao.getCurrentEnterprise();
        // The local version is read once per cycle, so the progress base stays fixed while batches
        // are applied.
        m_LocalVersion = LogVersionDao.GetLocalVersion();
        m_CurrentVersion = m_LocalVersion;

        m_Status = Status.GettingVersion;
        UpdateLogVersionRequest request = new UpdateLogVersionRequest(
                ClientConfigDao.GetUniqueId());
        ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(
                MessageType.UpdateLogVersion, request, 0);
        ImManage.Instance().getServerSession().Send(result);
    }

    /**
     * 是否正在显示更新提示框
     */
    private boolean isShowAlert = false;
    /**
     * A forced update shows a dialog whose buttons either start the download or log out. Otherwise
     * a prompt is shown only while isShowAlert is false, and only a YES answer keeps it true,
     * until the download finishes, fails or is stopped. The prompt uses Util.aboutAndWPSActivity
     * as its host when that activity is set.
     */
    public void ShowNewVersion(String apkName, String downloadUrl, boolean isForceUpdate, String updateContent) {
        // Cleared so the download loop does not stop at once because an earlier stop or finish
        // left the flag set.
        m_CancelUpdate = false;
        m_DownloadUrl = downloadUrl;
        m_ApkName = apkName;

        String alertTitle = Util.getContext().getString(R.string.notice_operation_tip);
        if (isForceUpdate) {  //强制更新
            AlertDialog.Builder build = new AlertDialog.Builder(Util.getContext());
            build.setTitle(alertTitle);
            build.setMessage(updateContent);
            build.setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //下载更新
                    ShowDownloadDialog("");
                }
            });
            build.setNegativeButton("注销", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //注销
                    Util.Logout();
                }
            });
            build.create().show();
        } else {
            if (!isShowAlert) {
                isShowAlert = true;
                if (Util.aboutAndWPSActivity != null) {
                    Util.Alerts(Util.aboutAndWPSActivity, updateContent, alertTitle, new Util.FinishDelegate() {
                        @Override
                        public void OnFinish(Util.FinishResult result) {
                            isShowAlert = result == Util.FinishResult.YES;
                            if (result == Util.FinishResult.YES) {
                                        /*下载更新*/
                                ShowDownloadDialog("");

                            } else if (result == Util.FinishResult.Cancel) {
                                isShowAlert = false;
                            }
                        }
                    });
                } else {
                    Util.Alert(updateContent, alertTitle, new Util.FinishDelegate() {
                        @Override
                        public void OnFinish(Util.FinishResult result) {
                            isShowAlert = result == Util.FinishResult.YES;
                            if (result == Util.FinishResult.YES) {
                                        /*下载更新*/
                                ShowDownloadDialog("");

                            } else if (result == Util.FinishResult.Cancel) {
                                isShowAlert = false;
                            }
                        }
                    });
                }
            }
        }
    }

    /*应用市场中更新*/
    public void ShowNewActionApk(final String apkName, final String downloadUrl, final String itemName, final String message) {
        m_DownloadUrl = downloadUrl;
        m_ApkName = apkName;

        String actionUpdateContent = Util.getContext().getString(R.string.soft_new_action);

        if (message == null) {
            actionUpdateContent = String.format(actionUpdateContent, itemName);
        } else {
            actionUpdateContent = message;
        }

        String title = Util.getContext().getString(R.string.soft_action_title);

        Util.Alert(actionUpdateContent, title, new Util.FinishDelegate() {
            @Override
            public void OnFinish(Util.FinishResult result) {
                if (result == Util.FinishResult.YES) {
                    m_CancelUpdate = false;
                    ShowDownloadDialog(itemName);
                }
            }
        });

    }

    /*进度显示*/
    private double mProgress;
    private double mLastProgress = 0;
    /**
     * Runs on the main looper, so the download thread changes the notification and the progress
     * callback only through messages.
     */
    private Handler mHandler = new Handler(Util.getContext().getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 正在下载
                case DOWNLOAD:
                    // 设置进度条位置
                    if (m_CancelUpdate) return;
                    mLastProgress = mProgress;
                    remoteViews.setTextViewText(R.id.tv_download_name, itemName);
                    remoteViews.setTextViewText(R.id.tvProcess, String.format("已下载%.2f%%", mProgress));
                    remoteViews.setViewVisibility(R.id.pb_download, View.VISIBLE);
                    remoteViews.setProgressBar(R.id.pb_download, 100, (int) mProgress, false);
                    builder.setContent(remoteViews);
                    notification = builder.build();
                    if (!m_CancelUpdate) {
                        notificationManager.notify(UPDATE_BRO_NOTIFICATION, notification);
                    } else {
                        notificationManager.cancel(UPDATE_BRO_NOTIFICATION);
                        notificationManager.cancelAll();

                        mLastProgress = 0;
                    }
                    break;
                // 下载完成
                case DOWNLOAD_FINISH:
                    //更新通知并安装
                    builder.setContentTitle("下载完成")
                            .setContentText("点击安装")
                            .setAutoCancel(true);
                    installApk();
                    mLastProgress = 0;
                    notificationManager.cancel(UPDATE_BRO_NOTIFICATION);
                    m_CancelUpdate = true;
                    isShowAlert = false;

                    break;
                case DOWNLOAD_STOP:
                    notificationManager.cancel(UPDATE_BRO_NOTIFICATION);
                    notificationManager.cancelAll();

                    mLastProgress = 0;
                    break;

            }
            // Handled after the switch because PD_PROESS has no case there. It only runs when a
            // callback is set.
            if (msg.what == PD_PROESS && Util.proessInterface != null) {
                if (msg.arg1 == 1) {
                    Util.proessInterface.getProess(0f);
                } else if (msg.arg1 == 2) {
                    Util.proessInterface.getProess(100f);
                } else if (msg.arg1 == 3) {
                    Util.proessInterface.getProess(msg.arg2);
                }
            }
        }

    };


    /*弹出下载更新的提示框*/
    private void ShowDownloadDialog(String id) {
        //注册一个广播
        IntentFilter filter = new IntentFilter(APP_UPDATE_BRO);
        DownloadBroadcastReceiver broadcastReceiver = new DownloadBroadcastReceiver();
        Util.getContext().registerReceiver(broadcastReceiver, filter);

        if (id.equals("")) {
            NotificationManager("ECM更新下载");
            itemName = "ECM更新下载";
        } else {
            NotificationManager(id);
            itemName = id;
        }
        DownloadApk(broadcastReceiver);

    }

    /**
     * Set by the stop receiver and by DOWNLOAD_FINISH, checked after every read, and cleared when
     * a new download starts and when the read loop ends.
     */
    private boolean m_CancelUpdate = false;

    /**
     * Runs only when external storage is mounted, and nothing is sent when it is not. The file
     * goes to the "download" folder, and an old file of the same name is deleted first. Reads are
     * 64 KiB chunks. Example: length 10,000,000 and count 1,310,720 give 13.1072%, and a DOWNLOAD
     * message is sent only when that is more than 1 point above the last value shown.
     */
    private void DownloadApk(final DownloadBroadcastReceiver broadcastReceiver) {

        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        String sdpath = Environment.getExternalStorageDirectory()
                                + "/";
                        m_SavePath = sdpath + "download";

                        URL url = new URL(m_DownloadUrl);

                        conn = (HttpURLConnection) url.openConnection();

                        conn.connect();
                        // getContentLength returns -1 when the server gives no length; then no
                        // progress is sent and the end of the stream marks completion.
                        int length = conn.getContentLength();
                        is = conn.getInputStream();

                        File file = new File(m_SavePath);
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        File ApkFile = new File(m_SavePath, m_ApkName);
                        if (ApkFile.exists()) {
                            ApkFile.delete();
                        }

                        fos = new FileOutputStream(ApkFile);

                        int count = 0;
                        byte buf[] = new byte[BUFFER_LENGTH];

                        do {
                            int numread = is.read(buf);
                            // The loop ends at end of stream or on a stop request. With a known
                            // length that was not reached, it ends without a finish message.
                            if (numread <= 0 || m_CancelUpdate) {
                                if (numread <= 0 && length < 0 && !m_CancelUpdate) {  //长度未知，读取结束即下载完成
                                    mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                                }
                                break;
                            }
                            count += numread;

                            //获取当前下载量
                            if (length > 0) {
                                mProgress = ((double) count / length) * 100;
                        /*进度增加超过1%时才刷新通知，避免刷新过于频繁*/
                                if (mProgress - mLastProgress > 1)
                                    mHandler.sendEmptyMessage(DOWNLOAD);
                            }

                            fos.write(buf, 0, numread);

                            // Reaching the reported length ends the loop at once, without waiting
                            // for the stream to end.
                            if (count == length) {  //文件下载完成
                                mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                                break;
                            }

                        } while (true);
                        m_CancelUpdate = false;
                        fos.close();
                        is.close();
                    }
                } catch (FileNotFoundException notfound) {
                    Util.runOnUiThread(new Runnable() {
                        public void run() {
                            Util.Alert("无法获取资源下载，请联系管理员。", "系统提示");
                        }
                    });
                    notfound.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    isShowAlert = false;
                    mHandler.sendEmptyMessage(DOWNLOAD_STOP);
                    Util.runOnUiThread(new Runnable() {
                        public void run() {
                            Util.Alert("更新下载失败，请稍后重试。", "系统提示");
                        }
                    });
                } finally {
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }

                    // 解绑定广播
                    Util.getContext().unregisterReceiver(broadcastReceiver);
                }
            }
        }).start();

    }

    /**
     * Returns when the file is missing. Otherwise it opens the package installer using the fixed
     * "cn.rennevex.fileProvider" authority on Android N and above, or a file Uri below N.
     */
    private void InstallApk() {
        File ApkFile = new File(m_SavePath, m_ApkName);
        if (!ApkFile.exists()) {
            return;
        }
        String command = "chmod 777 " + m_SavePath;
        try {
            Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(Util.getContext(), "cn.rennevex.fileProvider", ApkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(ApkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        Util.getContext().startActivity(intent);
    }

    /**
     * Acts only on broadcasts whose extra equals UPDATE_BRO_INDEX. It sets the stop flag, which
     * the download loop sees after its next read, and removes the notification through
     * DOWNLOAD_STOP.
     */
    private class DownloadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 这里可以从intent中获取所需要的参数
            int intData = intent.getIntExtra("download_stop_s", 0);
            if (intData == UPDATE_BRO_INDEX) {
                m_CancelUpdate = true;
                isShowAlert = false;
                // 停止下载
                mHandler.sendEmptyMessage(DOWNLOAD_STOP);
            }
        }
    }


    /**
     * The save path is worked out again from external storage, and nothing happens when storage is
     * not mounted. Below Android N the file Uri is used with NEW_TASK. On N and above a content
     * Uri under the package name plus ".fileProvider" is used with read permission, and the
     * install is started from the active activity.
     */
    private void installApk() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String sdpath = Environment.getExternalStorageDirectory() + "/";
            m_SavePath = sdpath + "download";

            File apkfile = new File(m_SavePath, m_ApkName);

            if (!apkfile.exists()) {
                try {
                    // When the file is missing an empty file is created here, so the install
                    // intent still has a file to point at.
                    apkfile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Log.i("UpdateManager", "文件存在");
            }

            Intent i = new Intent(Intent.ACTION_VIEW);

            //执行的数据类型，24版本以下直接使用文件Uri，以上需使用FileProvider并授予读取权限
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //此处注意，在Android N或更高的版本中需要修改，否则报错android.os.FileUriExposedException
                String packageName = Util.getActiveActivity().getApplication().getPackageName();
                Log.i("UpdateManager", "package:" + packageName);
                Log.i("UpdateManager", "ab_path:" + apkfile.getAbsolutePath());
                Uri uri = FileProvider.getUriForFile(Util.getActiveActivity(), packageName + ".fileProvider", apkfile);
                i.setDataAndType(uri, "application/vnd.android.package-archive");
            }

            Util.getActiveActivity().startActivity(i);
        }
    }

    /**
     * 注册通道，创建通知
     *
     * @param id 通知标题内容
     */
    private void NotificationManager(String id) {
        notificationManager = (NotificationManager) Util.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String m_channel = m_DownloadUrl;  //该通道的id，使用下载地址
        /*判断版本*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  //Android O 及以上版本
            NotificationChannel channel = new NotificationChannel(m_channel, m_channel, NotificationManager.IMPORTANCE_LOW);  //参数一通道Id，参数二通道名称，参数三通道等级
            notificationManager.createNotificationChannel(channel);  //创建通道
        }


        //准备意图
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tapping the notification relaunches the class of the activity active at that moment, as
        // a launcher start in a new task.
        intent.setClass(Util.getContext(), Util.getActiveActivity().getClass());
        /*FLAG_ACTIVITY_NEW_TASK ：把该Activity放入一个新的Task中去。
        FLAG_ACTIVITY_RESET_TASK_IF_NEEDED ：如有需要重置该Activity所在的Task。*/
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);


        remoteViews = new RemoteViews(Util.getContext().getPackageName(), R.layout.download_notification);
        remoteViews.setTextViewText(R.id.tv_download_name, id);
        remoteViews.setImageViewResource(R.id.iv_download_image, R.drawable.icon);

         /*注册一个广播，用来监听用户按下取消通知，当用户点击的时候，取消通知下载，并终止广播*/
        Intent intent2 = new Intent(APP_UPDATE_BRO);  //相当于通道
        intent2.putExtra("download_stop_s", UPDATE_BRO_INDEX);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for each download's
        // stop button and refreshes its extra.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Util.getContext(), 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);  //在广播中处理点击事件
        remoteViews.setOnClickPendingIntent(R.id.btn_download_stop, pendingIntent);

        //定义显示通知信息
        PendingIntent contentIntent = PendingIntent.getActivity(Util.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);


        //创建通知构建者
        builder = new NotificationCompat.Builder(Util.getContext(), id)
                .setTicker(id)   //设置闪现效果
                .setSmallIcon(android.R.drawable.stat_sys_download)   //设置状态栏中的小图标
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setPriority(NotificationCompat.PRIORITY_MAX)  //设置为高优先级
                .setAutoCancel(true)  //点击后自动移除通知
                .setOngoing(true)  //常驻通知，用户无法滑动清除
                .setContent(remoteViews)  //使用自定义布局
                .setChannelId(m_DownloadUrl)
                .setContentIntent(contentIntent);


        notification = builder.build();  //构建通知
        // Direct assignment replaces every flag the builder set, including the auto-cancel flag,
        // leaving only FLAG_ONGOING_EVENT.
        notification.flags = Notification.FLAG_ONGOING_EVENT;  //正在进行的通知
        notificationManager.notify(UPDATE_BRO_NOTIFICATION, notification);  //发送通知

    }


}
