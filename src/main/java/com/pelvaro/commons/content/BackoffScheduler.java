/*
 * Merges repeated schedule() calls into a single delayed run of the action on the handler's
 * thread, and lengthens the delay while calls keep arriving close together. Each schedule() call
 * first updates the delay, then puts a TimerTask on the timer unless one is already pending. When
 * the task fires, it posts a runnable to the handler. That runnable clears pendingTask and then
 * runs the action, unless the task was cancelled. The public constructor uses one Timer thread
 * shared by every instance.
 */
package com.pelvaro.commons.content;

import android.os.Handler;

import com.pelvaro.commons.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class BackoffScheduler {

    private static final Logger LOG = Logger.forClass(BackoffScheduler.class);

    private class ScheduledTask extends TimerTask {

        private class PostRunnable implements Runnable {
            @Override
            public void run() {
                // pendingTask is cleared before the action runs, so a schedule() call made from
                // inside the action queues a fresh task.
                pendingTask = null;
                // TimerTask.cancel() cannot recall a runnable already posted to the handler, so
                // cancelPending between firing and posting is caught by this flag.
                if (!cancelled) {
                    action.run();
                }
            }
        }

        private boolean cancelled;

        @Override
        public void run() {
            handler.post(new PostRunnable());
        }

        @Override
        public boolean cancel() {
            cancelled = true;
            return super.cancel();
        }
    }

    private static Timer sharedTimer = new Timer();

    private final Runnable action;
    private final Clock clock;
    private final int minDelay;
    private final int maxDelay;
    private final Timer timer;
    private final String name;
    private final Handler handler;

    private long lastRunTime;
    private ScheduledTask pendingTask;
    private int delay;

    private boolean isPending() {
        return pendingTask != null;
    }

    public void cancelPending() {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
    }

    public BackoffScheduler(String name, Runnable action, Handler handler, int minDelay, int maxDelay) {
        this(name, action, handler, minDelay, maxDelay, Clock.INSTANCE, sharedTimer);
    }

    BackoffScheduler(String name, Runnable action, Handler handler, int minDelay, int maxDelay,
        Clock clock, Timer timer) {
        // Equal bounds are allowed and give a fixed delay.
        if (maxDelay < minDelay) {
            throw new IllegalArgumentException();
        }
        this.name = name;
        this.action = action;
        this.clock = clock;
        this.timer = timer;
        this.handler = handler;
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        this.delay = this.minDelay;
    }

    /**
     * The gap is measured from the previous schedule() call, not from the last run. With minDelay
     * 100 and maxDelay 1000, calls 200 ms apart give delays 100, 200, 400, 800, then 1600, which
     * is capped to 1000. A gap over 500 ms resets the delay to 100. A minDelay of 0 stays at 0,
     * because doubling zero gives zero.
     */
    void updateDelay() {
        long currentTime = clock.now();
        if (currentTime - lastRunTime > 500) {
            this.delay = this.minDelay;
        } else {
            this.delay *= 2;
            if (this.delay >= this.maxDelay) {
                this.delay = this.maxDelay;
            }
        }
        lastRunTime = currentTime;
    }

    public void schedule() {
        updateDelay();
        // While a task is pending, later calls still raise the delay but leave the queued task's
        // timing unchanged.
        if (!isPending()) {
            pendingTask = new ScheduledTask();
            timer.schedule(pendingTask, this.delay);
        }
    }
}
