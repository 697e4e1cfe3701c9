/*
 * Checks BackgroundTask through a Square subclass whose doInBackground blocks on a latch, so each
 * test controls when the work ends. Once the latch is released the task returns the square of its
 * first parameter; if interrupted it returns -1. The overridden callbacks record which result
 * reached the main thread, on which looper, and whether cancellation was reported. The tests read
 * those fields after idling the main looper.
 */
package com.bradarex.customworkflow.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Background tasks run off the main thread, report their result on it, and can be waited on and
 * cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackgroundTaskTest {

    static class Square extends BackgroundTask<Integer, Void, Integer> {
        final CountDownLatch gate = new CountDownLatch(1);
        Thread worker;
        Integer posted;
        boolean postedOnMain;
        boolean cancelledCalled;

        @Override
        protected Integer doInBackground(Integer... params) {
            worker = Thread.currentThread();
            try {
                // Waits at most five seconds; on timeout await returns false and the square is
                // still computed.
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return -1;
            }
            return params[0] * params[0];
        }

        @Override
        protected int getPriority() {
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            posted = result;
            postedOnMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        protected void onCancelled(Integer result) {
            cancelledCalled = true;
        }
    }

    @Test
    public void runsInBackgroundAndPostsResultOnMainThread() throws Exception {
        Square task = new Square();
        task.execute(7);
        task.gate.countDown();
        // get() blocks until doInBackground returns 49. onPostExecute is only posted, so the main
        // looper is idled before posted is read.
        assertEquals(Integer.valueOf(49), task.get());
        ShadowLooper.idleMainLooper();
        assertEquals(Integer.valueOf(49), task.posted);
        assertTrue(task.postedOnMain);
        assertFalse(task.worker == Looper.getMainLooper().getThread());
        assertEquals(BackgroundTask.TaskStatus.FINISHED, task.getStatus());
    }

    @Test
    public void cancelledTaskReportsCancelInsteadOfResult() throws Exception {
        Square task = new Square();
        task.execute(3);
        // If the worker is blocked in gate.await, the interrupt from cancel(true) wakes it and it
        // returns -1.
        assertTrue(task.cancel(true));
        // The interrupted worker posts its outcome from its own thread, so wait for it to arrive.
        for (int i = 0; i < 250 && !task.cancelledCalled; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(task.isCancelled());
        assertTrue(task.cancelledCalled);
        assertEquals(null, task.posted);
    }

    @Test(expected = IllegalStateException.class)
    public void aTaskRunsOnlyOnce() {
        Square task = new Square();
        // The gate is never opened here, so the first run keeps its worker waiting up to five
        // seconds; the second execute must throw before then.
        task.execute(2);
        task.execute(2);
    }
}
