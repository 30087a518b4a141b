/*
 * Broadcast receiver that dispatches on the intent action. After boot it may start the IM service,
 * as a foreground service from Android O on. Custom actions configure servers and log on, log out
 * fully, or close only the IM service. Screen on/off broadcasts update a shared flag, a timer
 * action holds a wake lock briefly, and a connectivity change tells the IM and disk sessions the
 * network is back when the network type changes. Static fields keep the last seen network type,
 * the screen state and the wake-up schedule across instances. The full logout in LogoutEcm resets
 * sessions, flags and UI, then fires the Logout UI event.
 */
package cn.rennevex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.rennevex.control.NavigationActivity;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImService;
import cn.rennevex.im.ImSession;
import cn.rennevex.mail.MailManager;
import cn.rennevex.netdisk.im.DiskSessionManage;
import cn.rennevex.util.MIUIUtils;
import cn.rennevex.util.NetWorkUtils;
import cn.rennevex.util.Util;
import cn.rennevex.vp.SoftPhone;

import com.welsanex.friendcircle.global.App;
import com.xiaomi.mipush.sdk.MiPushClient;

import im.LogoutImRequest;
import im.MessageType;
import im.ResponseType;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class BootReceiver extends BroadcastReceiver {
	
	static int TYPE_NONE = -1;
	static int TYPE_MOBILE = 0;
	static int TYPE_WIFI = 1;
	/**
	 * Static fields initialise in textual order, so the TYPE_ constants above are already set when
	 * this call runs at class load.
	 */
	static int g_NetworkType = getNetworkType();
	static boolean g_ScreenIsOn = true;
	static Calendar g_ScheduleWakeUpTime = null;
	static TimerTask g_CheckTimer = null;
	private String TAG = BootReceiver.class.getSimpleName();

	private static int getNetworkType()
	{
		// LAN is checked first, so with both LAN and mobile connected the result is TYPE_WIFI.
		if(Util.IsLanConnected())
			return TYPE_WIFI;
		else if(Util.IsMobileConnected())
			return TYPE_MOBILE;
		else
			return TYPE_NONE;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("ECM", "BootReceiver onReceive, action: " + intent.getAction());

		// The ecm_boot_start string must read exactly "1" for the service to start on boot.
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			if (context.getText(R.string.ecm_boot_start).toString().equals("1")) {
				Intent i = new Intent(context, ImService.class);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					context.startForegroundService(i);
				else
					context.startService(i);
			}
		} else if (intent.getAction().equals("cn.rennevex.startService")) {
			Log.i(TAG, "broadcast rennevex start service");
			
			Util.setTempContext(context);
			Util.InitDipUnit(context);
			Login.SetClientConfigInfo(context,
					intent.getStringExtra("Enterprise"),
					intent.getStringExtra("Enterprise"),
					intent.getStringExtra("LanServer"),
					intent.getStringExtra("LanPort"),
					intent.getStringExtra("WanServer"),
					intent.getStringExtra("WanPort"));

			// A missing NeedCheckPassword extra counts as true, so the UserPassword extra is used.
			if (intent.getBooleanExtra("NeedCheckPassword", true)) {
				Util.LogonIm(intent.getStringExtra("UserName"), intent.getStringExtra("UserPassword"));
			} else {    //第三方传入加密密码，采用普通登录
				Util.LogonIm(intent.getStringExtra("UserName"), Login.LOGIN_COMMON_PASSWORD);
			}
		} else if (intent.getAction().equals("cn.rennevex.closeService")) {
			Log.i(TAG, "broadcast rennevex close service");

			// Logout does nothing unless the IM service instance exists; the service is then
			// stopped separately.
			Logout();
			if (ImService.getInstance() != null) {
				ImService.getInstance().stopSelf();
			}
		} else if (intent.getAction().equals("cn.rennevex.closeImService")) {
			Log.i(TAG, "broadcast rennevex close im service");
			Util.LogoutIm();
			if (ImService.getInstance() != null)
				ImService.getInstance().stopSelf();

		} else if (intent.getAction().equals("cn.rennevex.logout")) {
			Util.Logout();
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			g_ScreenIsOn = true;
			Util.StopAlarmTimer();
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			g_ScreenIsOn = false;
		} else if (intent.getAction().equals("ecm.device.timer")) {
			CheckNetwork();
		} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (Util.getContext() != null) {
				Log.i("ECM", "UpdateNetworkState");
				UpdateNetworkState(context);
			} else {
				Log.i("ECM", "UpdateNetworkState but no context");
			}
		}

	}
	
	private void UpdateNetworkState(Context context)
	{
		int networkType = getNetworkType();
		// Only a change of type acts. For example, mobile (0) to wifi (1) stores 1, and if that
		// network is usable and a password is saved, both sessions are told the network is
		// connected. A repeated broadcast with the same type does nothing, and a change to
		// TYPE_NONE only stores -1.
		if(networkType != g_NetworkType)
		{
			g_NetworkType = networkType;
			if (g_NetworkType != TYPE_NONE)
			{
				if (NetWorkUtils.isAvailableConnected(context, g_NetworkType))
				{
					if(!TextUtils.isEmpty(ClientConfigDao.UserPassword.get()))
					{
						ImManage.Instance().getServerSession().NetworkConnected();
						DiskSessionManage.Instance().getServerSession().NetworkConnected();
					}
				}
			}
		}
	}
	
	private void CheckNetwork()
	{
		Util.appendLog("CheckNetwork");
		// Nothing happens unless a login to the server is recorded.
		if (!ClientConfigDao.getLoginToServer())
			return;
		
		Util.AcquireWakeLock();
		
		try
		{
			// A background thread holds the wake lock for about 10 seconds and then releases it,
			// unless the no-sleep setting is on; the catch releases it if the thread cannot be
			// started.
			Thread T = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					finally
					{
						if(!ClientConfigDao.IsNoSleep())
							Util.ReleaseWakeLock();
					}
				}
			});
			T.start();
		}
		catch(Exception ex)
		{
			if(!ClientConfigDao.IsNoSleep())
				Util.ReleaseWakeLock();
		}
	}
	
	private void ScheduleWakeUp()
	{
		// Sets the target time 300 seconds ahead; while the screen is off and the user is logged
		// in, a 300-second alarm starts and a check runs after 15 seconds.
		g_ScheduleWakeUpTime = Calendar.getInstance();
		g_ScheduleWakeUpTime.add(Calendar.SECOND, 300);

		
		if (!g_ScreenIsOn && ClientConfigDao.getLoginToServer())
		{
			Util.StartAlarmTimer(300);
			final BootReceiver self = this;
			final Timer timer = new Timer();
			g_CheckTimer = new TimerTask(){
				
				@Override
				public void run() {
					if (g_ScreenIsOn || !ClientConfigDao.getLoginToServer())
					{
						return;
					}
					else
					{
						Calendar now = Calendar.getInstance();
						now.add(Calendar.SECOND, 280);
						// With the schedule made at t=0 (target t=300), a check at t=15 computes
						// 295, which is not after the target; a check at t=30 computes 310, which
						// is, so ScheduleWakeUp runs again if some network is present.
						if(now.after(g_ScheduleWakeUpTime) && BootReceiver.getNetworkType() != TYPE_NONE )
						{
							self.ScheduleWakeUp();
						}
						else
						{
							timer.schedule(g_CheckTimer, 15000);
						}
					}
					
				}
			};
			timer.schedule(g_CheckTimer, 15000);
		}
		else
		{
			Util.StopAlarmTimer();
		}
	}

	public void Logout()
	{
		if (ImService.getInstance() == null)
		{
			return;
		}

		// On MIUI, a LogoutIm request goes to the server first and the local logout runs in its
		// callback; elsewhere the local logout runs at once.
		if (MIUIUtils.isMIUI()) {
			LogoutMi();
		} else {
			LogoutEcm();
		}

	}

	private void LogoutMi() {
		LogoutImRequest request = new LogoutImRequest();
		ImManage.SerializeResult imSerializeResult = ImManage.Instance().SerializeRequest(MessageType.LogoutIm, request, 0);
		ImManage.Instance().getServerSession().Send(imSerializeResult, new ImSession.ISendCallback() {
			@Override
			public void SendFinished(ResponseType type, Object param) {
                if (type == ResponseType.Success) {
					LogoutEcm();
                } else {
					// After a failed send, the push registration is also dropped before the local
					// logout.
					MiPushClient.unregisterPush(Util.getContext());
					LogoutEcm();
                }
			}
		});
	}

	public void LogoutEcm()
	{
		if (ImManage.Instance() != null) {
			Log.i(TAG, "logout: clear login token");
			ImManage.Instance().getServerSession().getLoginTokens().clear();
		}
		// ImService.getInstance() must be non-null here, since it is dereferenced without a check.
		ImService.getInstance().setLogoutByHand(true);
		Log.i(TAG, "logout: set login to server is false");
		ClientConfigDao.SetLoginToServer(false);

		Log.i(TAG, "logout: set have login is false");
		ClientConfigDao.SetHaveLogin(false);

		if (SoftPhone.Instance() != null)
		{
			Log.i(TAG, "logout: soft phone logout ");
			SoftPhone.Instance().Logout();
		}

		if (ImService.getInstance() != null)
		{
			ImService.getInstance().getNotificationManager().cancel(0);
		}

		if (ImManage.Instance() != null)
		{
			Log.i(TAG, "logout: disconnect server ");
			ImManage.Instance().DisconnectServer();
		}
		// the disk session signs in with the same account: it goes with the IM session (as on NetworkConnected)
		cn.rennevex.netdisk.util.DiskUtil.Logout();

		if (NavigationActivity.Instance() != null)
		{
			Log.i(TAG, "logout: pop all childer navigation view ");
			NavigationActivity.Instance().getController().PopAll();
		}

		ConversationDao.CleanLastMessage();
		ImManage.Instance().CleanConversations();
		if (Util.IsShowFriendCircle()) {
			App.cleanRetrofit();
		}
		// Outside integrated mode, every activity is finished and the saved password is cleared,
		// so the empty-password checks in onStart and on network change no longer reconnect; in
		// integrated mode, control goes back to the host component instead.
		if (!Util.IsIntegrateMode())
		{
			Log.i(TAG, "logout: no integrated mode exit");
			BasicActivity.stopAllActivity();
			ClientConfigDao.UserPassword.set("");
		}
		else
		{
			Log.i(TAG, "logout: is integrated mode exit");
			Util.BackComponent();
		}

		MailManager.DisableAllAccounts();

		if (Main.getInstance() != null)
			Main.getInstance().finish();

        // Logout listeners are notified last, after all state above has been reset.
        UiEventManager.Logout.Fire(EventArgs.Empty);
	}
}
