package com.bradarex.customworkflow.fragments.asynctasks;

/**
 * A CallbackTask that runs the given Runnable on the background thread and returns null.
 */
final class CallbackTask$1 extends CallbackTask<Void, Void, Void> {
    final Runnable runnable;

    CallbackTask$1(CallbackTask.Callback callback, Runnable runnable) {
        super(callback);
        this.runnable = runnable;
    }

    @Override
    protected Void doInBackground(Void... params) {
        this.runnable.run();
        return null;
    }
}
