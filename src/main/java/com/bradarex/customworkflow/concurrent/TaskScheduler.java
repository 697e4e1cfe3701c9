package com.bradarex.customworkflow.concurrent;

import android.os.Build;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Single-threaded scheduler for repeating background tasks. On API 21 and above,
 * cancelled tasks are removed from the queue right away.
 */
public class TaskScheduler {

    private static final Object LOCK = new Object();
    private static TaskScheduler sInstance;
    private final ScheduledThreadPoolExecutor executor;

    private TaskScheduler() {
        // With a single thread, runs never overlap, and a long run delays every other task.
        executor = new ScheduledThreadPoolExecutor(1, new ThreadPoolExecutor.AbortPolicy());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On older releases, cancelled tasks stay queued until purge() or their scheduled
            // time.
            executor.setRemoveOnCancelPolicy(true);
        }
    }

    /**
     * Returns singleton of {@link TaskScheduler}.
     *
     * @return TaskScheduler
     */
    public static TaskScheduler getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new TaskScheduler();
                }
            }
        }
        return sInstance;
    }

    /**
     * Runs the task repeatedly, first after the initial delay and then with a fixed
     * delay between the end of one run and the start of the next.
     *
     * @param task      - runnable task to be scheduled.
     * @param delay     - initial delay, in seconds.
     * @param delayUnit - delay between successive runs, in seconds.
     * @return future that can be used to cancel the task.
     */
    public Future<?> schedule(Runnable task, long delay, long delayUnit) {
        // delayUnit must be positive, or this throws IllegalArgumentException. If a run throws,
        // all later runs of that task are suppressed.
        return this.executor.scheduleWithFixedDelay(task, delay, delayUnit, TimeUnit.SECONDS);
    }

    /**
     * Removes all the cancelled tasks from the executor's queue.
     */
    public void purge() {
        this.executor.purge();
    }

}
