/*
 * Loads MDX policy configuration in the background and then tells an InitListener it is done.
 * There is no failure callback: onInitialized runs once doInBackground returns normally.
 */
package com.bradarex.customworkflow.fragments.asynctasks;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.config.MdxPolicyConfig;

public class InitConfigTask extends PriorityTask<Void, Void, Void> {
    private static final Logger LOGGER = Logger.forClass(InitConfigTask.class);
    private final InitListener listener;

    public interface InitListener {
        void onInitialized();
    }

    public InitConfigTask(final InitListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        LOGGER.detail("Forms", "Initializing App config");
        // Uses the application context, so the task holds no reference to a caller's context.
        MdxPolicyConfig.loadPolicies(SecureForm.getAppContext());
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        if (listener != null) {
            listener.onInitialized();
        }
    }
}
