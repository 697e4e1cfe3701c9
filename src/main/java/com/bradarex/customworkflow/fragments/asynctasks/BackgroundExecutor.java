package com.bradarex.customworkflow.fragments.asynctasks;

/**
 * Runs plain Runnables on the priority executor of the task classes.
 */
public final class BackgroundExecutor {

    private BackgroundExecutor() {
    }

    /**
     * Queues the runnable at the default priority; nothing is reported back.
     */
    public static void execute(Runnable runnable) {
        // With a null callback the null result goes nowhere.
        new CallbackTask.RunnableTask(null, runnable).executeDefault();
    }
}
