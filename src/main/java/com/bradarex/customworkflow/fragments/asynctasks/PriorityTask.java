package com.bradarex.customworkflow.fragments.asynctasks;

import com.bradarex.customworkflow.concurrent.BackgroundTask;

/**
 * Adds a per-task thread priority to BackgroundTask and exposes it through getPriority. The
 * default is Thread.NORM_PRIORITY.
 */
public abstract class PriorityTask<Params, Void, Result> extends BackgroundTask<Params, Void, Result> {
    private int priority = Thread.NORM_PRIORITY;

    /**
     * Runs the task on the default executor with the current priority and no params.
     */
    public void executeDefault() {
        // Passes a null params array, so subclasses must not index into params without checking
        // for null.
        executeOnExecutor(sPriorityExecutor, (Params[]) null);
    }

    public void executeWithPriority(int priority) {
        executeWithPriorityAndParams(priority, (Params[]) null);
    }

    public void executeWithPriorityAndParams(int priority, Params... params) {
        setPriority(priority);
        executeOnExecutor(sPriorityExecutor, params);
    }

    private void setPriority(int priority) {
        // Values from 1 to 10 (MIN to MAX) are accepted. Anything outside that range throws before
        // the task is queued.
        if (priority > Thread.MAX_PRIORITY || priority < Thread.MIN_PRIORITY) {
            throw new IllegalArgumentException(
                    "Priority range is Thread.MIN_PRIORITY to Thread.MAX_PRIORITY inclusive");
        }
        this.priority = priority;
    }

    @Override
    protected int getPriority() {
        return priority;
    }

    public interface Callback<T> {
        void onSuccess(T result);

        void onError(Exception exception);
    }
}
