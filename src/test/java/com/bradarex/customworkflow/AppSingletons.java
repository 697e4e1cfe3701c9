package com.bradarex.customworkflow;

import com.bradarex.customworkflow.backend.DeviceStatusManager;
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.concurrent.BackgroundTask;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.encryption.CryptoManager;
import com.bradarex.customworkflow.utils.ActivityNameResolver;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Robolectric gives each test a new Application but keeps static fields. These process-wide
 * singletons keep the first test's context, files folder or account, so a test that relies on
 * them forgets them first and they are made again from the current Application. Called after a
 * test, it also waits for the background tasks the test started.
 */
public final class AppSingletons {
    private AppSingletons() {
    }

    public static void reset() throws ReflectiveOperationException {
        // Waits before clearing, so tasks still running finish with the singletons they started
        // with rather than finding them gone.
        awaitBackgroundWork();
        clear(CryptoManager.class, "instance");
        clear(StoragePaths.class, "baseDir");
        clear(ActivityNameResolver.class, "instance");
        // The controller keeps its own instance, so only its account is dropped.
        AccountController.getInstance().setCurrentAccount(null);
        // screens of earlier tests stay resumed and would still hear the device status
        Field listeners = DeviceStatusManager.class.getDeclaredField("listeners");
        // The field is private, and the list is cleared in place on the live instance.
        listeners.setAccessible(true);
        ((java.util.List<?>) listeners.get(DeviceStatusManager.getInstance())).clear();
    }

    /**
     * Lets the task pools finish what a test started while its Application still lives (up to
     * 10 s). A task left running into the next test can block for good (e.g. a SharedPreferences
     * commit waits on the old test's queued-work thread) and takes a pool thread with it; with
     * all of them gone, every later task waits forever.
     */
    private static void awaitBackgroundWork() {
        // Both casts throw ClassCastException if either executor is not a ThreadPoolExecutor.
        ThreadPoolExecutor[] pools = {(ThreadPoolExecutor) BackgroundTask.sPriorityExecutor,
                (ThreadPoolExecutor) BackgroundTask.THREAD_POOL_EXECUTOR};
        // The loop runs at most 500 rounds of 20 ms, which is the 10 s cap. After that it returns
        // quietly, even if the pools are still busy.
        for (int i = 0; i < 500 && busy(pools); i++) {
            // Runs queued main-thread work so tasks that post back to the main looper can finish.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean busy(ThreadPoolExecutor[] pools) {
        for (ThreadPoolExecutor pool : pools) {
            // A pool counts as busy while any thread runs a task or any task is still queued.
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null target works only for static fields. An instance field here makes set throw
        // NullPointerException.
        field.set(null, null);
    }
}
