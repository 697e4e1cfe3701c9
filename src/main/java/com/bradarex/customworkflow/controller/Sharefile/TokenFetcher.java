package com.bradarex.customworkflow.controller.Sharefile;

import android.content.Context;
import android.os.AsyncTask;

import com.bradarex.customworkflow.fragments.asynctasks.SamlLoginTask;

/**
 * This class helps getting a session token from SAML workflow
 *
 */
public class TokenFetcher {

    /**
     * Result of a SAML token fetch; SUCCESS is also the text a SAML status is compared to.
     */
    public enum FetchStatus {
        SUCCESS,
        FAIL,
        TRY_NON_SILENT_FETCH
    }

    private static com.pelvaro.commons.logger.Logger logger = com.pelvaro.commons.logger.Logger.forClass(TokenFetcher.class);

    /**
     * Reports the outcome of a fetch; onRetryRequired asks for another attempt.
     */
    public interface FetchCallback {
        void onSuccess();
        void onError(Exception ex);
        void onRetryRequired();
    }

    private Context context;
    private FetchCallback callback;

    public TokenFetcher(Context ctx, FetchCallback callback) {
        this.context = ctx;
        this.callback = callback;
    }

    /**
     * Arguments passed to the background login task.
     */
    public static class FetchRequest {
        public boolean silentFetch;
        public String userName;
    }

    /**
     * 
     * @param silentFetch whether to fetch silently
     * @param userName user name, can be optional
     * @return the running task
     */
    public AsyncTask<FetchRequest, Void, FetchStatus>  fetchToken(boolean silentFetch, String userName) {
        // Starts a SamlLoginTask at once and returns it so the caller can cancel or wait on it.
        FetchRequest request = new FetchRequest();
        request.silentFetch = silentFetch;
        request.userName = userName;

        return new SamlLoginTask(callback,
                context).execute(request);
    }

}
