/*
 * Runs data synchronisation for the current enterprise through a single shared instance. Start
 * sends a version request, and its callback GetVersionResponse either erases local data when the
 * server's data version changed, or stores the server's counters and calls GetLog to request newer
 * user data. Downloaded log files arrive through Execute and are queued. A worker thread, started
 * by the constructor, applies each queued file with Executor against the enterprise captured when
 * the request was sent. m_Status tracks the cycle and goes back to Init when a step fails or when
 * every m_Getting flag has been cleared through ExecuteEnd.
 */
package cn.rennevex.update;

import android.util.Log;

import cn.rennevex.Main;
import cn.rennevex.control.NavigationActivity;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.LogVersionDao;
import cn.rennevex.dao.MeetingNoticeDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImService;
import cn.rennevex.im.ImSession;
import cn.rennevex.im.SyncDataTransfer;
import cn.rennevex.mail.MailManager;
import cn.rennevex.manager.SafeManager;
import cn.rennevex.util.DbHelper;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;
import cn.rennevex.view.component.ServiceNumberManage;

import im.DataVersionType;
import im.ImStatus;
import im.MessageType;
import im.ResponseType;
import im.SetImStatusRequest;
import im.SyncDataRequest;
import im.SyncDataUnit;
import im.SyncDataVersionRequest;
import im.SyncDataVersionResponse;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SyncDataManager {

	/**
	 * Created eagerly when the class loads, which also starts the worker thread.
	 */
	private static SyncDataManager gInstance = new SyncDataManager();

	private int m_LocalVersion;
	private int m_DataVersion;

	private int m_Config;
	private int m_UserAvatar;
	private int m_UserData;
	
	/**
	 * Captured when the version request starts, then compared on the response and passed to
	 * Executor, so logs for a previous enterprise are rejected.
	 */
	String m_Enterprise;
	
	public enum Status {
		Init,
		GettingVersion,
		GettingLog,
		ExecutingLog
	}
	private boolean m_IsByHand;
	Status m_Status = Status.Init;
	/**
	 * Start uses this timestamp to detect a stalled cycle.
	 */
	Date m_LastUpdate = Util.DateNow();
	

	private boolean m_GettingConfig;
	private boolean m_GettingAvatar;
	private boolean m_GettingData;

	/**
	 * Thread-safe hand-off of file paths from Execute to the worker thread.
	 */
	ConcurrentLinkedQueue<String> m_Units = new ConcurrentLinkedQueue<>();

	public static SyncDataManager Instance() {
		return gInstance;
	}

	private SyncDataManager() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				SyncDataManager.this.DoWork();
			}
		}).start();
	}

	/**
	 * Each pass applies at most one queued file and then sleeps 500 ms, so five queued files take
	 * at least 2.5 s. Paths whose bytes read as null are dropped, and exceptions are printed
	 * without stopping the loop.
	 */
	void DoWork() {

		while (true) {
			try {
				if (!m_Units.isEmpty()) {
					String path = m_Units.poll();

					byte[] buffer = Util.GetFileBytes(path);
					if (null != buffer) {
						Log.i("data",
								String.format("begin decompress log time %s", Util.DateNowToString()));
						Executor.DecompressLogAndExecute(ByteBuffer.wrap(buffer), m_Enterprise);
						Log.i("data",
								String.format("end decompress log time %s", Util.DateNowToString()));
					}
				}
				Thread.sleep(500);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}


	/**
	 * Once a call passes true, m_IsByHand stays true until ExecuteSuccess resets it. Init starts a
	 * cycle, ExecutingLog is left alone, and the other states restart only after more than 10 s.
	 * With m_LastUpdate at 0 ms, a call at 12000 ms restarts and a call at 8000 ms does not.
	 */
	public void Start(boolean isByHand) {
		if (!m_IsByHand) {
			m_IsByHand = isByHand;
		}
		switch (m_Status) {
			case Init:
				m_LastUpdate = Util.DateNow();
				StartGetVersion();
				break;
			case ExecutingLog:
				break;
			default: {
				if (m_LastUpdate.getTime() + 10000 < Util.DateNow().getTime()) {
					m_Status = Status.Init;
					StartGetVersion();
				}
				break;
			}

		}
	}

	public void StartGetVersion() {
		m_LocalVersion = LogVersionDao.GetLocalVersion();
		// Setting the status before sending makes a repeated Start within 10 s skip a second
		// request. A failed send returns to Init.
		m_Status = Status.GettingVersion;
		
		m_Enterprise = ClientConfigDao.getCurrentEnterprise();

		SyncDataVersionRequest request = new SyncDataVersionRequest();
		ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(MessageType.SyncDataVersion, request, 0);
		ImManage.Instance().getServerSession().Send(result, new ImSession.ISendCallback() {
			@Override
			public void SendFinished(ResponseType status, Object data) {
				if (ResponseType.Success == status) {
					GetVersionResponse((SyncDataVersionResponse) data);
				}
				else {
					m_Status = Status.Init;
				}
			}
		});
	}

	public void GetVersionResponse(SyncDataVersionResponse response) {
		if (null == response) {
			m_Status = Status.Init;
			return;
		}
		if (!ImManage.Instance().isLogon()) {
			m_Status = Status.Init;
			return;
		}
		if (!ClientConfigDao.getCurrentEnterprise().equals(m_Enterprise)) {
			m_Status = Status.Init;
			return;
		}
		// A local version of 0 means nothing has been synced yet, so a mismatch then is not
		// treated as a server reset. Otherwise the user is alerted and a fresh download is
		// scheduled in place of this cycle. When the server asks, the whole database is erased and
		// the received-message id is reset, not just the main database.
		if (LogVersionDao.GetDataVersion() != response.dataVersion &&
				LogVersionDao.GetLocalVersion() != 0) {
			if (response.clearPersonalData) {
				DbHelper.EraseDb();
				ClientConfigDao.LastReceivedMessageId.set(0);
				Util.Alert("因为服务器大版本更新，本地数据已被清除", "系统提示");
			}
			else {
				DbHelper.EraseMainDb();
				Util.Alert("服务器数据版本更新", "系统提示");
			}
			m_Status = Status.Init;
			DownloadLogTask.Instance().ExecuteNow();
			return;
		}

		// Restarts the 10 s stall window that Start checks.
		m_LastUpdate = Util.DateNow();

		m_Config = response.getConfig();
		m_DataVersion = response.getDataVersion();
		m_UserAvatar = response.getUserAvatar();
		m_UserData = response.getUserData();
		m_Enterprise = ClientConfigDao.getCurrentEnterprise();

		m_Status = Status.ExecutingLog;

		GetLog();
	}

	/**
	 * Only user data is requested here. If the stored user-data version is behind the server's
	 * counter, a request from that version is sent and m_GettingData stays true until
	 * ExecuteEnd(UserData). If nothing is outstanding, the cycle ends at once.
	 */
	public void GetLog() {
		boolean isGettingConfigNow = m_GettingConfig;
		if (!m_GettingData) {
			int version = LogVersionDao.GetUserDataVersion();
			if (version < m_UserData) {
				m_GettingData = true;
				SyncDataRequest request = new SyncDataRequest(ClientConfigDao.GetUniqueId(), version, version, DataVersionType.UserData);
				new SyncDataTransfer(request).Initialize();
			}
		}
		if (!m_GettingConfig && !m_GettingAvatar && !m_GettingData) {
			m_Status = Status.Init;
		}

	}

	/**
	 * The file is applied on a later pass of the worker thread, not during this call.
	 */
	public void Execute(String path) {
		m_Units.add(path);
	}

	/**
	 * Clears the flag for the data kind that finished. The success argument is not consulted.
	 */
	public void ExecuteEnd(DataVersionType configType, boolean success) {
		switch (configType) {
			case Config:
				m_GettingConfig = false;
				break;
			case UserData:
				m_GettingData = false;
				break;
			case UserAvatar:
				m_GettingAvatar = false;
				break;
		}
		if (!m_GettingConfig && !m_GettingAvatar && !m_GettingData) {
			m_Status = Status.Init;
		}
	}

	/**
	 * With isDecomp, avatar caches, unread meeting counts and safety levels are reloaded, and the
	 * pages are refreshed or rebuilt on the UI thread. In every case the IM status is switched to
	 * available once the server confirms it, but only if the user was offline. SyncFinish then
	 * fires, the main screen starts, and the finish time is saved.
	 */
	private void ExecuteSuccess(boolean isDecomp) {
		m_Status = Status.Init;

		if (Util.IsShowServiceNumber()) {
			ServiceNumberManage.QuerySubscribe();
		}

		if (isDecomp) {
			ImageUtility.ClearAvatarCache();

			MeetingNoticeDao.RefreshUnReadCount();
			SafeManager.initializeSafeLevelData();
			
			Util.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UiEventManager.ServerConfig.Fire(EventArgs.Empty);
					if (null != Main.getInstance()) {
						// IsPageChanged chooses a full InitPages rebuild over refreshing the
						// existing tabs and header.
						if (!Main.getInstance().IsPageChanged()) {
							Main.getInstance().RefreshAllTabs();
							UiEventManager.RefreshHeader.Fire(EventArgs.Empty);
						}
						else {
							Main.getInstance().InitPages();
						}
					}
					ImManage.Instance().InitSoftphone();
					MailManager.ConfigMailAccount();
				}
			});
		}
		
		Util.runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				if (ImManage.Instance().GetImStatus() == ImStatus.OffLine) {
					final SetImStatusRequest request = new SetImStatusRequest();
					request.setStatus(ImStatus.Available);
					request.setUid(ClientConfigDao.GetUniqueId());
					request.setIsMain(true);
					request.setStatusText("在线");
					ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(MessageType.SetImStatus, request, 0);
					ImManage.Instance().getServerSession().Send(result, new ImSession.ISendCallback() {
						@Override
						public void SendFinished(ResponseType status, Object data) {
							if (ResponseType.Success == status) {
								ImManage.Instance().SetImStatus(ImStatus.Available);
							}
						}
					});
				}
				UiEventManager.SyncFinish.Fire(true);
			}
		});
		
		if(NavigationActivity.Instance()!=null) {
			NavigationActivity.Instance().onPopupWinDismiss();
            NavigationActivity.Instance().StartMain();
        }
		if (ImService.getInstance() != null) {
			ImService.getInstance().broadcastSyncStatus("finish");
		}
		ClientConfigDao.SetFinishTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
		if (m_IsByHand) {
			m_IsByHand = false;
		}
		if (ImService.getInstance() != null) {
            ImService.getInstance().PushChatMessageCount();
        }
	}

	private void DecompressSyncDataUnit(SyncDataUnit syncDataUnit) {
		if (null == syncDataUnit) {
			return;
		}
		switch (syncDataUnit.type) {
			default:
				break;
		}
	}
}
