package com.bradarex.customworkflow.fragments.asynctasks;

/**
 * A PriorityTask that hands its result to a {@link PriorityTask.Callback} on the main thread.
 * The callback may be null when nobody waits for the result.
 */
public abstract class CallbackTask<Params, Progress, Result> extends PriorityTask<Params, Progress, Result> {
    private final Callback<Result> callback;

    protected CallbackTask(Callback<Result> callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Result result) {
        // With no callback the result is dropped.
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /**
     * A CallbackTask that runs the given Runnable on the background thread and returns null.
     */
    static final class RunnableTask extends CallbackTask<Void, Void, Void> {
        final Runnable runnable;

        /**
         * The callback is raw-typed; it receives the null that doInBackground returns.
         */
        RunnableTask(CallbackTask.Callback callback, Runnable runnable) {
            super(callback);
            this.runnable = runnable;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the background thread; a Runnable that touches views must post to the main
            // thread itself.
            this.runnable.run();
            return null;
        }
    }
}
