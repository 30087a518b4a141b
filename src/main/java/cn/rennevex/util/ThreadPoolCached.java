/*
 * Lazily creates a single process-wide cached thread pool that every caller shares. getInstance is
 * synchronized, so concurrent first calls cannot build two pools, and execute passes tasks
 * straight to that pool.
 */
package cn.rennevex.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池框架
 *
 */
public class ThreadPoolCached {

    private static ThreadPoolCached threadPoolCached;

    public static synchronized ThreadPoolCached getInstance() {
        if ( null == threadPoolCached ) {
            threadPoolCached = new ThreadPoolCached();
        }
        return threadPoolCached;
    }

    private ExecutorService executorService;

    private ThreadPoolCached() {
        executorService = Executors.newCachedThreadPool();
    }

    public void execute(Runnable command) {
        executorService.execute(command);
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }
}
