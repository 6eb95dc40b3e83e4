/*
 * Runs background tasks on one static thread pool shared by every caller of execute.
 */
package com.bridetra.alone.ssp.ads;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    //4个线程
    private static int corePoolSize = 4;
    // Max threads= 128
    private static int maximumPoolSize = 128;
    //超时消时消亡，时间1s
    private static int keepAliveSeconds = 1;
    /**
     * Tasks are handled in this order: up to 4 core threads start first, then up to 12 tasks wait
     * in this queue, then extra threads are added up to 128. Beyond that, CallerRunsPolicy runs
     * the task on the submitting thread. Extra threads exit after 1 second idle.
     */
    private static BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(12);
    private static ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // Thread names end in a counter that starts at 0 and is shared by every thread this
            // factory creates.
            return new Thread(runnable, "thread  no" + threadCount.getAndIncrement());
        }
        private final AtomicInteger threadCount = new AtomicInteger();
    };
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(TaskExecutor.corePoolSize, TaskExecutor.maximumPoolSize, TaskExecutor.keepAliveSeconds, TimeUnit.SECONDS, TaskExecutor.workQueue, TaskExecutor.threadFactory, new ThreadPoolExecutor.CallerRunsPolicy());

    private TaskExecutor() {
    }

    public static void execute(Runnable runnable) {
        TaskExecutor.executor.execute(runnable);
    }
}
