/*
 * Runs the instant-messaging connection as an Android service and reports its activity to the rest
 * of the app. onCreate publishes the static instance, optionally holds a wake lock and watches
 * call state, starts ImManage and connects when auto-login is stored, then sets a repeating alarm
 * that restarts this service. onStartCommand can log in from intent extras. Incoming messages
 * become notifications with unread counts, launcher badges and a count broadcast. Login and sync
 * status also go out as broadcasts. onDestroy disconnects, stops the workers and ends the process.
 */
package cn.rennevex.im;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.rennevex.Login;
import cn.rennevex.Main;
import cn.rennevex.R;
import cn.rennevex.SplashActivity;
import cn.rennevex.control.NavigationActivity;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.model.KeyValue;
import cn.rennevex.update.DownloadLogTask;
import cn.rennevex.util.MIUIUtils;
import cn.rennevex.util.Util;

import im.CType;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ImService extends Service {
    private final static String TAG = "ImService";

    private final static String ID = "channel_1";
    private final static String NAME = "前台服务";

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null while the service is
     * not running.
     */
    private static ImService g_Instance = null;
    public static ImService getInstance() {
        return g_Instance;
    }

    AlarmManager alarmManager;
    private final IBinder m_Binder = new Binder();

    /**
     * Written only by Listener on call-state changes and read through IsOnCall.
     */
    private boolean m_IsOnCall;
    public boolean IsOnCall() { return m_IsOnCall; }

    /**
     * False until the first ShowNotify call. That call promotes the service with startForeground,
     * and later calls only post through notificationManager. The Android O notification from
     * setForeground does not change this flag.
     */
    private boolean m_IsForeground;
    NotificationManager notificationManager;
    public NotificationManager getNotificationManager() { return this.notificationManager; }


    /**
     * Returns the name wrapped as a File, so a relative name resolves against the process working
     * directory rather than the app's database folder.
     */
    public File getDatabasePath(String dbName){
        return new File(dbName);
    }

    @Override
    public void onCreate() {
        g_Instance = this;

        // The channel API exists only from Android O, so the foreground notification with its own
        // channel is posted only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setForeground();
        }

        if (ClientConfigDao.IsNoSleep())
            Util.AcquireWakeLock();

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The call-state listener is registered only when none of these build values match.
        boolean isEmulator = Build.BRAND.equals("generic_x86") ||
                Build.CPU_ABI.equals("x86") ||
                Build.PRODUCT.equals("eeepc");
        if (!isEmulator) {
            /**
             * Verifying on-call state
             */
            telephonyManager.listen(new Listener(), PhoneStateListener.LISTEN_CALL_STATE);
        }

        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // ImManage is started before any ConnectServer call, whether that comes from here or from
        // a later login.
        ImManage.Instance().Start();

        // Auto-connects only when the stored login-to-server flag is set. Otherwise the service
        // waits for a login request.
        if (ClientConfigDao.getLoginToServer()) {
            ImManage.Instance().ConnectServer();
        }

        // Restart this service periodically
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The alarm fires at once and then every 10 * 1000 ms, or 10 s, with RTC_WAKEUP, waking
        // the device. Each firing starts this service through onStartCommand. That intent carries
        // no login extras, so requestLoginEcm returns without acting. FLAG_CANCEL_CURRENT replaces
        // any earlier pending intent with request code 0.
        long firstTime = System.currentTimeMillis();
        Intent intent = new Intent(getApplicationContext(), ImService.class);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, 10 * 1000, pendingIntent);

        // Marks the session as logged out by hand when there is neither a logon nor auto-login, so
        // early notifications use the gray icon.
        UpdateStatus();
    }

    /**
     * Creates the high-importance channel ID, then shows the running-service notification under id
     * 1. That id differs from the R.drawable.icon id used by ShowNotify.
     */
    private void setForeground() {
        NotificationManager manager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(ID, NAME, NotificationManager.IMPORTANCE_HIGH);
        manager.createNotificationChannel(notificationChannel);

        Notification notification = new Notification.Builder(this, ID)
                .setContentTitle(getApplicationContext().getString(R.string.app_name) + "服务正在运行")
                .setSmallIcon(R.drawable.icon)
                .build();
        startForeground(1, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requestLoginEcm(intent);

        // START_STICKY：服务进程被kill后系统会重新创建服务，此时传入的intent可能为null。
        return START_STICKY;
    }


    /**
     * Logs in only when all seven extras are non-empty; any missing one makes this a no-op. The
     * enterprise value fills two parameters of SetClientConfigInfo, and the config is saved before
     * LogonIm so the login uses the new servers.
     */
    private void requestLoginEcm(Intent intent) {
        if (intent == null)
            return;
        Util.setTempContext(Util.getContext());
        Util.InitDipUnit(Util.getContext());
        String enterprise = intent.getStringExtra("Enterprise");
        String lanServer = intent.getStringExtra("LanServer");
        String lanPort = intent.getStringExtra("LanPort");
        String wanServer = intent.getStringExtra("WanServer");
        String wanPort = intent.getStringExtra("WanPort");
        String userName = intent.getStringExtra("UserName");
        String password = intent.getStringExtra("UserPassword");
        if (Util.IsStringNullOrEmpty(enterprise)
                || Util.IsStringNullOrEmpty(lanServer)
                || Util.IsStringNullOrEmpty(lanPort)
                || Util.IsStringNullOrEmpty(wanServer)
                || Util.IsStringNullOrEmpty(wanPort)
                || Util.IsStringNullOrEmpty(userName)
                || Util.IsStringNullOrEmpty(password)
                )
            return;
        Login.SetClientConfigInfo(Util.getContext(), enterprise, enterprise, lanServer, lanPort, wanServer, wanPort, false);
        Util.LogonIm(userName, password);
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return m_Binder;
    }

    /**
     * Chooses the gray icon on the pre-16 path of ShowNotify. UpdateStatus sets it when there is
     * no logon and no auto-login, and ShowNotify clears it once logged on.
     */
    private boolean m_IsLogoutByHand = false;

    public void setLogoutByHand(boolean v) {
        m_IsLogoutByHand = v;
    }


    public void UpdateStatus() {
        // 检查自动登录标识和连接状态
        if (ImManage.Instance().isLogon() == false && ClientConfigDao.getLoginToServer() == false)
            m_IsLogoutByHand = true;
    }

    /**
     * Calls Notification.setLatestEventInfo by reflection, so the method is looked up at run time.
     * If it is missing or throws, the stack trace is printed and the notification keeps only its
     * icon, ticker and time.
     */
    void setLatestEventInfo(Notification notification, String contentTitle, String contentText, PendingIntent contentIntent) {
        try {
            Class<Notification> clazz = Notification.class;
            Method method = clazz.getDeclaredMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
            method.invoke(notification, this, contentTitle, contentText, contentIntent);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows msgText as the service status notification and tapping it opens Main. It does nothing
     * when message notifications are turned off in Util.
     */
    public void ShowNotify(String msgText) {
        if (!Util.IsNotificationMessage())
            return;

        if (ImManage.Instance().isLogon())
            m_IsLogoutByHand = false;

        // Notification
        Notification notification;
        // Below API 16 the old constructor builds an ongoing notification whose icon reflects
        // m_IsLogoutByHand. From API 16 a Builder builds an auto-cancel one with the normal icon.
        if (Build.VERSION.SDK_INT < 16) {
            notification = new Notification(m_IsLogoutByHand ? R.drawable.icon_gray : R.drawable.icon, msgText, System.currentTimeMillis());
            notification.flags = Notification.FLAG_ONGOING_EVENT;

            Intent intent = new Intent();
            intent.setClass(this, Main.class);
            PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
            String title = getString(R.string.ecm_message_title);
            setLatestEventInfo(notification, title, msgText, pi);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, Main.class);
            PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
            String title = getString(R.string.ecm_message_title);

            notification = new Notification.Builder(this)
                    .setAutoCancel(true)
                    .setTicker(msgText)
                    .setContentTitle(title)
                    .setContentText(msgText)
                    .setContentIntent(pi)
                    .setSmallIcon(R.drawable.icon)
                    .setWhen(System.currentTimeMillis())
                    .build();
        }

        // R.drawable.icon doubles as the notification id. The first call makes the service
        // foreground under that id, and each later call replaces the same notification.
        if (!m_IsForeground) {
            m_IsForeground = true;
            startForeground(R.drawable.icon, notification);
        } else {
            notificationManager.notify(R.drawable.icon, notification);
        }
    }

    @Override
    public void onDestroy() {
        ImManage.Instance().DisconnectServer();
        // Cancels the status notification by the same R.drawable.icon id that ShowNotify uses.
        notificationManager.cancel(R.drawable.icon);
        ImManage.Instance().Stop();
        DownloadLogTask.Instance().Stop();

        try {
            // Blocks the calling thread for one second after the stop calls, before the toast and
            // the exit.
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        if (!Util.IsIntegrateMode())
            Toast.makeText(this, this.getString(R.string.ecm_service_stopped), Toast.LENGTH_SHORT).show();

        // The instance is cleared and the wake lock released before System.exit, because nothing
        // after the exit runs.
        g_Instance = null;
        Util.ReleaseWakeLock();

        System.exit(0);
    }


    public void NotifyMessageReceived(ImMessage chatMessage, CType sessionType) {
        ShowMessageNotification(chatMessage, sessionType);
    }


    /**
     * Shows one message notification under id 0, replacing the previous one, and updates the badge
     * and count broadcast. When notifications are off, only the count is pushed. The DAO result is
     * read as key = number of conversations with unread messages and value = total unread
     * messages, as the format on the multi-conversation branch shows. Both are strings parsed as
     * integers.
     */
    void ShowMessageNotification(ImMessage chatMessage, CType sessionType) {
        if (!Util.IsNotificationMessage()) {
            PushChatMessageCount();
            return;
        }


        notificationManager.cancel(0);

        KeyValue unReadCount = ConversationDao.GetUnReadAllCountWithRow();
        if (unReadCount == null)
            return;

        String title;

        String ticker = String.format("%s发来一条消息", chatMessage.SenderName);
        String text;

        Notification.Builder builder = new Notification.Builder(this)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.icon);

        // In integrate mode, or when Main is running, the tap opens NavigationActivity at the
        // message list. Otherwise it opens SplashActivity so the app starts up first.
        Intent intent = new Intent();
        intent.putExtra("statusNotification", "showMessageListView");
        if (Util.IsIntegrateMode()) {
            intent.setClass(this, NavigationActivity.class);
            intent.putExtra("cn.rennevex.navigation", "MessageNotification");
        } else {
            if (Main.getInstance() == null) {
                intent.setClass(this, SplashActivity.class);
            } else {
                intent.setClass(this, NavigationActivity.class);
                intent.putExtra("cn.rennevex.navigation", "MessageNotification");
            }
        }
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The media type picks the ticker and the body text. Non-text media get a placeholder
        // body, and other types keep the generic ticker.
        switch (chatMessage.MediaType_2) {
            case Text:
                ticker = String.format("%s发来1条消息", chatMessage.SenderName);
                text = chatMessage.Text;
                break;
            case Picture:
                ticker = String.format("%s发来1张图片", chatMessage.SenderName);
                text = "[图片]";
                break;
            case File:
                ticker = String.format("%s发来1个文件", chatMessage.SenderName);
                text = "[文件]";
                break;
            case VoiceMessage:
                ticker = String.format("%s发来1段语音", chatMessage.SenderName);
                text = "[语音]";
                break;
            default:
                text = "发来1条消息";
                break;
        }

        // With exactly one unread conversation, the intent gets that ConversationId. The
        // PendingIntent is rebuilt with FLAG_UPDATE_CURRENT so the extra reaches the target. For
        // example, key "1", value "3" in a Single chat gives title = sender and text "发来3条消息". In
        // a Group chat with value "1", the text becomes "sender：text".
        if (Integer.valueOf(unReadCount.getKey()) == 1) {
            intent.putExtra("openMessageView", chatMessage.ConversationId);
            pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            int newChatMessageCount = Integer.valueOf(unReadCount.getValue());
            if (sessionType == CType.Single || sessionType == CType.System) {
                title = chatMessage.SenderName;
                text = newChatMessageCount > 1 ? String.format("发来%s条消息", unReadCount.getValue()) : text;
            } else if (sessionType == CType.Multiple || sessionType == CType.Group) {
                if (newChatMessageCount == 1)
                    text = String.format("%s：%s", chatMessage.SenderName, text);
                else
                    text = String.format("发来%s条消息", unReadCount.getValue());
                // Group titles fall back to a fixed label when the conversation has no name.
                title = (chatMessage.ConversationName != null && !chatMessage.ConversationName.equals("")) ? chatMessage.ConversationName : "群聊";
            } else if (sessionType == CType.Department) {
                if (newChatMessageCount == 1)
                    text = String.format("%s：%s", chatMessage.SenderName, text);
                else
                    text = String.format("发来%s条消息", unReadCount.getValue());
                title = "部门";
                if (chatMessage.ConversationName != null && !chatMessage.ConversationName.equals(""))
                    title = String.format("%s-%s", title, chatMessage.ConversationName);
            } else {
                text = String.format("发来%s条消息", unReadCount.getValue());
                title = "消息";
            }
        } else {
            // Several conversations give a summary, for example key "2" and value "5" give
            // "2个联系人发来5条消息" under the app's message title.
            text = String.format("%s个联系人发来%s条消息", unReadCount.getKey(), unReadCount.getValue());
            title = getString(R.string.ecm_message_title);
        }

        Notification notification = builder
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pi)
                .build();

        // The badge and count broadcast are sent before posting, so they update even if posting
        // fails on MIUI.
        broadcastChatMessageCount(unReadCount.getValue(), title, text);
        if (!MIUIUtils.isMIUI()) {
            notificationManager.notify(0, notification);
        } else {
            // On MIUI the unread total is set on the notification's extraNotification object by
            // reflection before posting. If any reflective step throws, the stack trace is printed
            // and this notification is not posted.
            try {
                Object miuiNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
                miuiNotification.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(miuiNotification, Integer.parseInt(unReadCount.getValue()));
                notificationManager.notify(0, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the current unread total to the badge and broadcast without showing a notification.
     * Nothing is sent when the DAO returns null.
     */
    public void PushChatMessageCount() {
        KeyValue unReadCount = ConversationDao.GetUnReadAllCountWithRow();
        if (unReadCount == null)
            return;
        broadcastChatMessageCount(unReadCount.getValue(), "", "");
    }

    /**
     * 广播消息数量
     */
    public void broadcastChatMessageCount(String messageCount, String contentTitle, String contentText) {
        // 角标处理
        try {
            // A null count skips the badge but is still broadcast. On MIUI a count of 0 also
            // removes message notification 0. A non-numeric count throws inside the try, so the
            // badge is skipped and the broadcast still goes out.
            if (messageCount != null) {
                if (MIUIUtils.isMIUI()) {
                    if (Integer.parseInt(messageCount) == 0) {
                        notificationManager.cancel(0);
                    }
                }

                ShortcutBadger.applyCount(getApplicationContext(), Integer.parseInt(messageCount));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // 广播消息数量
        Intent intent = new Intent();
        intent.setAction("cn.rennevex.ECM_MESSAGE_COUNT");
        intent.putExtra("MessageCount", messageCount);
        sendBroadcast(intent);
    }


    /**
     * Broadcasts statusText under the login-status action for any registered receiver.
     */
    public void broadcastLoginStatus(String statusText) {
        Intent intent = new Intent();
        intent.setAction("cn.rennevex.ECM_LOGIN_STATUS");
        intent.putExtra("LoginStatus", statusText);
        sendBroadcast(intent);
    }

    /**
     * 广播同步状态
     */
    public void broadcastSyncStatus(String syncStatus) {
        Intent intent = new Intent();
        intent.setAction("cn.rennevex.ECM_SYNC_STATUS");
        intent.putExtra("SyncStatus", syncStatus);
        sendBroadcast(intent);
    }


    /**
     * IDLE clears m_IsOnCall. OFFHOOK and RINGING set it, so a ringing call already counts as
     * on-call. Other states leave it unchanged.
     */
    class Listener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (m_IsOnCall) {
                        m_IsOnCall = false;
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (!m_IsOnCall) {
                        m_IsOnCall = true;
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
