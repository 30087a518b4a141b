/*
 * Base activity that keeps every live instance in a shared static list: the constructor adds it
 * and onDestroy removes it. The last entry counts as the current activity, and the whole list can
 * be finished at once. On each start it may ask for the startup password, reconnects IM when a
 * saved password exists, and cancels a pending disconnect timer. On stop it arms that timer if the
 * app is in the background on MIUI. If file encryption is on and fewer than two activities remain,
 * it also deletes temp files off the main thread. Subclasses override NeedCheckPassword to skip
 * the start checks.
 */
package cn.rennevex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImService;
import cn.rennevex.mail.MailManager;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.MIUIUtils;
import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BasicActivity extends AppCompatActivity
{
	public BasicActivity()
	{
		// Registration happens at construction, before onCreate, so GetCurrentActivity returns the
		// most recently constructed instance that has not been destroyed.
		g_ActivityStack.add(this);
	}
	private static List<BasicActivity> g_ActivityStack = new ArrayList<BasicActivity>();
	public static List<BasicActivity> getActivityStack()
	{
		return g_ActivityStack;
	}

	public static BasicActivity GetCurrentActivity()
	{
		if (g_ActivityStack.size() > 0)
			return g_ActivityStack.get(g_ActivityStack.size() - 1);
		return null;
	}

	public static void stopAllActivity()
	{
		if (g_ActivityStack == null)
			return;
		for (BasicActivity act : g_ActivityStack)
		{
			act.finish();
		}
	}

	protected boolean NeedCheckPassword()
	{
		return true;
	}

	private class StartPasswordInputFinish implements Util.InputFinishDelegate
	{
		@Override
		public void OnFinish(Util.FinishResult result, String text)
		{
			if (result == Util.FinishResult.YES)
			{
				// A matching entry stores the same password back; a wrong entry shows an alert and
				// logs out.
				if (ClientConfigDao.getLastLogonPassword().equals(text))
				{
					ClientConfigDao.setLastLogonPassword(text);
				}
				else
				{
					Util.Alert("输入密码不正确", "系统提示");
					Util.Logout();
				}
			}
			// Any answer other than YES, such as a cancel, also logs out.
			if (result != Util.FinishResult.YES)
			{
				Util.Logout();
			}
		}
	}

	public void CheckStartupPassword()
	{
		if (ClientConfigDao.getStartNeedPassword())
		{

			Util.InputText("请输入登录密码", "系统提示", true,
					new StartPasswordInputFinish());

		}

	}

	private final int menuExit = Menu.FIRST;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onStart()
	{

		super.onStart();
		if (!NeedCheckPassword())
			return;
		CheckStartupPassword();

		// 重新连接im
		if (ClientConfigDao.UserPassword.get().length() != 0)
		{
			// Reconnects only when a password is saved, the IM manager exists and it is not
			// already logged on.
			if (ImManage.Instance() != null)
			{
				if (!ImManage.Instance().isLogon())
				{
					ImManage.Instance().ConnectServer();
				}
			}
		}
		// Coming back to the foreground cancels any disconnect that onStop armed.
		stopTimer();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		if (Util.isBackground(this))
		{
			if(MIUIUtils.isMIUI())
				startTimer();
		}

		boolean needEncrypt = FileUtility.needEncrypt();
		if (needEncrypt)
		{
			// Fewer than two entries means at most this activity is left in the stack, so temp
			// files are not deleted while other activities remain.
			if (g_ActivityStack.size() < 2)
			{
				new DeleteTempFilesAsyncTask().execute();
			}
		}
	}
	private Timer       mTimer          = null;
	private DisconnectTimerTask mTimerTask = null;

	/**
	 * Cancels any earlier Timer and task before creating fresh ones, because a cancelled Timer or
	 * TimerTask cannot be scheduled again; the new task fires once after MSG_TIME_DELAY.
	 */
	private void startTimer() {
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
			if (null != mTimerTask) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
		}
		if (null == mTimer) {
			mTimer = new Timer();
		}

		if (null == mTimerTask) {
			mTimerTask = new DisconnectTimerTask();
		}

		if (null != mTimer && null != mTimerTask)
			mTimer.schedule(mTimerTask, MSG_TIME_DELAY);
	}


	private void stopTimer() {
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}

		if (null != mTimerTask) {
			mTimerTask.cancel();
			mTimerTask = null ;
		}
	}

	/**
	 * 165000 ms is 165 seconds (2 min 45 s) in the background before IM is disconnected.
	 */
	private static final long MSG_TIME_DELAY = 165000L;

	/**
	 * 应用在后台停留一段时间后断开im连接。
	 */
	class DisconnectTimerTask extends TimerTask {
		@Override
		public void run() {

			if (ImManage.Instance() != null) {
                ImManage.Instance().DisconnectServer();
			}
		}
	}

	class DeleteTempFilesAsyncTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			FileUtility.deleteTempFiles();
			return null;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (!Util.IsLockScreeen(this))
		{
            UiEventManager.ConversationCleanUnRead.Fire(EventArgs.Empty);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		stopTimer();
		g_ActivityStack.remove(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (!Util.IsOptionMenus())
		{
			return super.onCreateOptionsMenu(menu);
		}
		else
		{
			menu.add(0, menuExit, 0, "退出");

			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{

		// Exit disables the mail accounts, finishes every tracked activity and stops the IM
		// service if it is running.
		case menuExit:
			MailManager.DisableAllAccounts();
			stopAllActivity();
			if (ImService.getInstance() != null)
				ImService.getInstance().stopSelf();
			return true;

		}

		return super.onOptionsItemSelected(item);
	}

}
