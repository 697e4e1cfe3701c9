/*
 * Logs a user in with a username and DomainConfig, prepares the device for the returned account
 * and reports either the account or a user-facing error to a LoginListener. doInBackground does
 * all the work and either returns the account or records an Exception in the error field, whose
 * message is a localized string chosen by the failure type; onPostExecute then reads that field.
 * Success makes the account current in AccountController and adds it to its account manager.
 */
package com.bradarex.customworkflow.fragments.asynctasks;

import android.content.Context;
import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.activity.login.DomainConfig;
import com.bradarex.customworkflow.backend.DeviceWipeState;
import com.bradarex.customworkflow.backend.ShareFileBackend;
import com.bradarex.customworkflow.backend.task.AccountSetupTask;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.ConnectionMonitor;
import com.bradarex.customworkflow.controller.Sharefile.AuthManager;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.exception.AuthenticationException;
import com.bradarex.customworkflow.exception.DBException;
import com.bradarex.customworkflow.exception.ExceptionMapper;
import com.bradarex.customworkflow.exception.InvalidConfigException;
import com.bradarex.customworkflow.exception.ServerException;

import java.security.cert.CertPathValidatorException;

public class LoginTask extends PriorityTask<Void, Void, Account> {
    private static final Logger LOGGER = Logger.forClass(LoginTask.class);
    private final LoginListener listener;
    private final DomainConfig  loginHelper;
    private       String        username;
    /**
     * Set only by doInBackground on failure and read by onPostExecute; a non-null value wins over
     * any returned account.
     */
    private       Exception     error;
    private Context context;

    public interface LoginListener {
        void onSuccess(Account account);

        void onError(final Exception error);
    }

    public LoginTask(final Context context,final String username, final DomainConfig loginHelper,
                     final LoginListener listener) {
        this.username = username;
        this.listener = listener;
        this.loginHelper = loginHelper;
        this.context = context;
    }

    @Override
    protected Account doInBackground(final Void... params) {
        // Without a network the login is not attempted and the result is the no_network message.
        if (ConnectionMonitor.getInstance().isNetworkAvailable()) {
            try {
                Account account = AuthManager.getInstance(loginHelper.getDomain()).loginWithCredentials(
                    username, loginHelper);

                // The backend is built from the control plane of the account just returned.
                ShareFileBackend backend = new ShareFileBackend(account.getApiControlPlane());
                AccountSetupTask setupTask = new AccountSetupTask(backend, context, WorkflowPreferences.getRegisteredDeviceId(context), account);
                final DeviceWipeState deviceWipeState = setupTask.setup();

                // The lock flag follows the wipe state only when the state has a non-empty server
                // user id; a missing state or blank id leaves the flag as loaded and the login
                // still succeeds.
                if (deviceWipeState != null) {
                    if(!TextUtils.isEmpty(deviceWipeState.getServerUserId())) {
                        account.setAccountLocked(deviceWipeState.getWiped());
                    }
                }

                AccountController.getInstance().setCurrentAccount(account);
                AccountController.getInstance().addAccountToManager(SecureForm.getAppContext(), account);
                return account;
            }
            catch (final AuthenticationException e) {
                // Authentication and database failures both map to login_error and, unlike the
                // other branches, are not logged.
                error = new Exception(SecureForm.getAppContext().getString(R.string.login_error));
            }
            catch (final InvalidConfigException e) {
                LOGGER.error("Forms", e.getMessage(), e, "Auth");
                error = new Exception(SecureForm.getAppContext().getString(R.string.config_error));
            }
            catch (final ServerException e) {
                // A ServerException that ExceptionMapper reports as caused by
                // CertPathValidatorException shows certificate_error; any other server failure
                // shows server_error.
                if (ExceptionMapper.isCausedBy(CertPathValidatorException.class, e)) {
                    LOGGER.error("Forms", e.getMessage(), e, "Auth");
                    error = new Exception(SecureForm.getAppContext().getString(R.string.certificate_error));
                } else {
                    LOGGER.error("Forms", e.getMessage(), e, "Auth");
                    error = new Exception(SecureForm.getAppContext().getString(R.string.server_error));
                }
            }
            catch (final DBException e) {
                error = new Exception(SecureForm.getAppContext().getString(R.string.login_error));
            }
        } else {
            error = new Exception(SecureForm.getAppContext().getString(R.string.no_network));
        }
        // Reached on every failure path, and each of them sets error, so onSuccess is never called
        // with this null.
        return null;
    }

    @Override
    protected void onPostExecute(final Account account) {
        if (listener != null) {
            // Example: no network gives the no_network message and a null account, so onError runs
            // and onSuccess is skipped.
            if (error != null) {
                listener.onError(error);
                return;
            }
            listener.onSuccess(account);
        }
    }
}
