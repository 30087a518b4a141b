/*
 * Debounces work by key. Each type holds at most one pending Timer in a shared static map, and all
 * access is guarded by locking that map. PostRefreshWorker restarts the countdown on every call,
 * so only the last runnable posted within the delay runs. PostRefreshTimeout schedules only when
 * no entry exists, so the first runnable wins and later ones are dropped until it fires. When the
 * timer fires, the entry is removed on the UI thread and the runnable runs outside the lock.
 */
package cn.rennevex.util;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BatchRefresh {
    private static int g_CancelTime = 0;

    private static final HashMap<String, BatchRefresh> g_Refresher = new HashMap<>();

    /**
     * For example, with a delay of 500, calls at t=0 and t=300 cancel the first timer, and the
     * second runnable runs at about t=800. The new delay replaces the stored one.
     */
    public static void PostRefreshWorker(String type, int milliSeconds, final Runnable runnable) {
        BatchRefresh refresher;
        synchronized (g_Refresher) {
            refresher = g_Refresher.get(type);
            if (refresher == null) {
                refresher = new BatchRefresh(type, milliSeconds);
                g_Refresher.put(type, refresher);
            } else {
                refresher.setDelayMilliSeconds(milliSeconds);
            }
            refresher.PostRefreshWork(runnable);
        }
    }

    public static void PostRefreshTimeout(String type, int milliSeconds, final Runnable runnable) {
        synchronized (g_Refresher) {
            BatchRefresh refresher = g_Refresher.get(type);
            if (refresher == null) {
                refresher = new BatchRefresh(type, milliSeconds);
                g_Refresher.put(type, refresher);
                refresher.PostRefreshWork(runnable);
            }
        }
    }

    public BatchRefresh(String type, int milliSeconds) {
        m_Type = type;
        setDelayMilliSeconds(milliSeconds);
    }

    private void PostRefreshWork(final Runnable runner) {
        StopTimer();
        final Timer timer = new Timer();
        m_Timer = timer;
        timer.schedule(new TimerTask() {
            public void run() {
                Util.runOnUiThread(new Runnable() {
                    public void run() {
                        synchronized (g_Refresher) {
                            // A timer cancelled after its task was already queued to the UI thread
                            // still reaches this point. Comparing it with the current timer drops
                            // such stale runs.
                            if (m_Timer != timer) {
                                return;
                            }
                            g_Refresher.remove(m_Type);
                            StopTimer();
                        }
                        // Runs outside the lock, so the runnable can post new work for the same
                        // type.
                        runner.run();
                    }
                });
            }
        }, getDelayMilliSeconds());
    }

    private void StopTimer() {
        if (m_Timer != null) {
            ++g_CancelTime;
            m_Timer.cancel();
            m_Timer = null;
        }
    }

    public int getDelayMilliSeconds() {
        return m_DelayMilliSeconds;
    }

    private void setDelayMilliSeconds(int value) {
        m_DelayMilliSeconds = value;
    }

    private Timer m_Timer;
    private String m_Type;
    private int m_DelayMilliSeconds;
}
