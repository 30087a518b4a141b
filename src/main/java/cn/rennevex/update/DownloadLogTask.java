package cn.rennevex.update;

import cn.rennevex.im.ImManage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Brings the local data up to date with the server: the update log (organisation, contacts) and
 * the synchronised personal data. ExecuteNow asks for it from any thread; the work runs on one
 * background thread, and only while logged on (both managers ask the IM server).
 */
public class DownloadLogTask {
    private static final DownloadLogTask g_Instance = new DownloadLogTask();

    public static DownloadLogTask Instance() {
        return g_Instance;
    }

    private ExecutorService m_Worker;

    public synchronized void ExecuteNow() {
        if (m_Worker == null) {
            m_Worker = Executors.newSingleThreadExecutor();
        }
        m_Worker.execute(() -> {
            if (!ImManage.Instance().isLogon()) {
                return;
            }
            UpdateManager.Instance().Start(false);
            SyncDataManager.Instance().Start(false);
        });
    }

    /** Drops what is queued; a later ExecuteNow starts again. */
    public synchronized void Stop() {
        if (m_Worker != null) {
            m_Worker.shutdownNow();
            m_Worker = null;
        }
    }
}
