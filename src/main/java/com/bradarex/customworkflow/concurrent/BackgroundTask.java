/*
 * Subclasses implement doInBackground and getPriority. executeOnExecutor marks a task RUNNING,
 * calls onPreExecute and submits a TaskFuture that wraps a WorkerTask. The worker runs
 * doInBackground and sends the result as a message to a main-looper handler, which calls finish,
 * runs onPostExecute or onCancelled, and marks the task FINISHED. Progress travels through the
 * same handler. Three static executors are shared by all tasks: a serial one that feeds the thread
 * pool one job at a time, the thread pool itself, and a pool whose queue orders TaskFutures by
 * getPriority.
 */
package com.bradarex.customworkflow.concurrent;

import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AsyncTask-like task that can also run on a priority-ordered executor.
 *
 * @param <Params>   params to be sent to the task.
 * @param <Progress> the progress type.
 * @param <Result>   the return type of the task.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    /**
     * Example with 4 CPUs: the core size is 5 and the maximum is 9.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;


    /**
     * One counter names the threads of both pools, starting at 1.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            return new Thread(runnable, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    };
    /**
     * This queue is bounded at 128. Threads beyond the core count start only once it is full, and
     * with the queue full and all maximum threads busy, execute throws RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(128);

    public static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS,
            sPoolWorkQueue, sThreadFactory);

    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    /**
     * PriorityBlockingQueue is unbounded, so 128 is only its initial capacity and this pool never
     * grows past CORE_POOL_SIZE threads. Its comparator casts elements to TaskFuture, so other
     * Runnables cannot be ordered here.
     */
    private static final BlockingQueue<Runnable> sPriorityWorkQueue =
            new PriorityBlockingQueue<Runnable>(128, new TaskComparator());

    public static final Executor sPriorityExecutor = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS, sPriorityWorkQueue, sThreadFactory);

    public enum TaskStatus {
        PENDING,
        RUNNING,
        FINISHED,
    }

    /**
     * Used by execute, so by default tasks run one at a time in submission order.
     */
    private static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;
    private static MainHandler sHandler;

    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;

    /**
     * Moves from PENDING to RUNNING in executeOnExecutor and to FINISHED in finish, on the main
     * thread.
     */
    private volatile TaskStatus status = TaskStatus.PENDING;

    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set when the worker's call starts. done() reads it so that only one result is ever posted.
     */
    private final AtomicBoolean taskInvoked = new AtomicBoolean();

    private final WorkerTask<Params, Result> worker = new WorkerTask<Params, Result>() {
        @Override
        public Result call() {
            taskInvoked.set(true);
            Result result;
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            result = doInBackground(params);
            Binder.flushPendingCommands();
            // postResult both sends the message and returns the value, so future.get() yields the
            // same result.
            return postResult(result);
        }
    };
    private final FutureTask<Result> future = new TaskFuture();

    private static Handler getMainHandler() {
        // Creates the single MainHandler lazily; the lock keeps concurrent first calls from
        // building two.
        synchronized (AsyncTask.class) {
            if (sHandler == null) {
                sHandler = new MainHandler();
            }
            return sHandler;
        }
    }

    /**
     * Reached from done(). If call() never started because the task was cancelled before running,
     * this is the only result posted; otherwise the worker has already posted it.
     */
    private void postResultIfNotInvoked(Result result) {
        final boolean wasTaskInvoked = taskInvoked.get();
        if (!wasTaskInvoked) {
            postResult(result);
        }
    }

    private Result postResult(Result result) {
        getMainHandler().obtainMessage(MESSAGE_POST_RESULT,
                new AsyncResult<Result>(this, result)).sendToTarget();
        return result;
    }

    public final TaskStatus getStatus() {
        return status;
    }

    @MainThread
    protected void onPreExecute() {
    }

    @MainThread
    protected void onPostExecute(Result result) {
    }

    @MainThread
    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * The default forwards to onCancelledNoResult, so a subclass may override either one.
     */
    @MainThread
    protected void onCancelled(Result result) {
        onCancelledNoResult();
    }

    @MainThread
    protected void onCancelledNoResult() {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * The flag is set before future.cancel, so finish routes to onCancelled even if doInBackground
     * still completes. The call returns false if the future has already finished.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }


    @MainThread
    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        // sDefaultExecutor is SERIAL_EXECUTOR, so tasks started this way run one at a time.
        return executeOnExecutor(sDefaultExecutor, params);
    }

    @MainThread
    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor exec,
                                                                            Params... params) {
        // Makes a task single-use: a second call throws whether the task is running or finished.
        if (status != TaskStatus.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
                default:
                    break;
            }
        }

        status = TaskStatus.RUNNING;

        // Runs on the calling thread before the task is queued, so it always precedes
        // doInBackground.
        onPreExecute();

        // Params are stored before submission so call() can read them. The future, not the worker,
        // is submitted so that done() runs on completion.
        worker.params = params;
        exec.execute(future);

        return this;
    }

    @WorkerThread
    protected final void publishProgress(Progress... values) {
        // Progress published after cancel() is dropped.
        if (!isCancelled()) {
            getMainHandler().obtainMessage(MESSAGE_POST_PROGRESS,
                    new AsyncResult<Progress>(this, values)).sendToTarget();
        }
    }

    /**
     * Runs on the main thread from MainHandler. A cancelled task's computed result goes to
     * onCancelled, and the status becomes FINISHED only after the callback returns.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        status = TaskStatus.FINISHED;
    }

    @WorkerThread
    protected abstract Result doInBackground(Params... params);

    /**
     * A higher value runs earlier on sPriorityExecutor; only TaskComparator reads it.
     */
    protected abstract int getPriority();

    /**
     * The handler to publish a result back to the UI thread.
     */
    private static class MainHandler extends Handler {

        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
        @Override
        public void handleMessage(Message msg) {
            // A result message carries a one-element data array, hence data[0]; a progress message
            // passes the whole varargs array.
            AsyncResult result = (AsyncResult) msg.obj;

            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Wrapper for an async task result.
     *
     * @param <Data> the type of the singular result.
     */
    private static class AsyncResult<Data> {
        final BackgroundTask task;
        final Data[] data;

        AsyncResult(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    private static class SerialExecutor implements Executor {
        /**
         * The queue and active are changed only inside synchronized methods.
         */
        final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        Runnable active;

        @Override
        public synchronized void execute(@NonNull final Runnable runnable) {
            // Each job is wrapped so that scheduleNext runs when it ends, even by exception. The
            // next job is therefore submitted only after the previous one finishes.
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Starts the chain only when idle; otherwise the running wrapper picks this job up
            // when it finishes.
            if (active == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            // active becomes null when the queue drains, letting the next execute start right
            // away.
            if ((active = tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }

    /**
     * @param <Result> Result from the task
     */
    private static abstract class WorkerTask<Params, Result> implements Callable<Result> {
        Params[] params;
    }

    /**
     * Exposes its enclosing task so the comparator can read the priority.
     */
    public class TaskFuture extends FutureTask<Result> {

        private TaskFuture() {
            super(worker);
        }

        public BackgroundTask<Params, Progress, Result> getTask() {
            return BackgroundTask.this;
        }

        /**
         * Runs on any completion, including cancellation. A task cancelled before it started posts
         * null, so onCancelled(null) follows. An exception from doInBackground is rethrown as
         * RuntimeException on the worker thread.
         */
        @Override
        protected void done() {
            try {
                // done() runs after completion, so get() returns at once. A cancelled future
                // throws CancellationException, which posts null instead.
                postResultIfNotInvoked(get());
            } catch (InterruptedException e) {
                Log.w("AsyncTask", e);
            } catch (ExecutionException e) {
                throw new RuntimeException("An error occured while executing doInBackground()",
                        e.getCause());
            } catch (CancellationException e) {
                postResultIfNotInvoked(null);
            } catch (Throwable t) {
                throw new RuntimeException("An error occured while executing " +
                        "doInBackground()", t);
            }
        }
    }

    private static class TaskComparator<T extends BackgroundTask<?, ?, ?>.TaskFuture>
            implements Comparator<T> {

        @Override
        public int compare(T lhs, T rhs) {
            return compareTasks(lhs, rhs);
        }

        public int compareTasks(T lhs, T rhs) {
            BackgroundTask<?, ?, ?> left = lhs.getTask();
            BackgroundTask<?, ?, ?> right = rhs.getTask();
            // Example: lhs priority 3 and rhs priority 10 give 10 - 3 = 7, which is positive, so
            // lhs sorts after rhs and the higher priority is taken first.
            return right.getPriority() - left.getPriority();
        }
    }
}
