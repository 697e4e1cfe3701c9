/*
 * Signs in with a SAML token and reports one of three outcomes to a FetchCallback: onSuccess,
 * onRetryRequired or onError. resolveSamlParams takes the first FetchRequest, fetching the SAML
 * XML from MDXProvider when the request has none; handleSamlXml then parses it, and
 * authenticateWithSaml logs in through AuthManager, sets up the device and makes the account
 * current. handleStatus maps the FetchStatus from the background step to a callback, passing along
 * the error field set by authenticateWithSaml's exception branches.
 */
package com.bradarex.customworkflow.fragments.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.mdx.sdk.MDXProvider;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.backend.DeviceWipeState;
import com.bradarex.customworkflow.backend.ShareFileBackend;
import com.bradarex.customworkflow.backend.task.AccountSetupTask;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.Sharefile.AuthManager;
import com.bradarex.customworkflow.controller.Sharefile.TokenFetcher.FetchCallback;
import com.bradarex.customworkflow.controller.Sharefile.TokenFetcher.FetchRequest;
import com.bradarex.customworkflow.controller.Sharefile.TokenFetcher.FetchStatus;
import com.bradarex.customworkflow.controller.Sharefile.SamlResponseParser;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.exception.AuthenticationException;
import com.bradarex.customworkflow.exception.DBException;
import com.bradarex.customworkflow.exception.InvalidConfigException;
import com.bradarex.customworkflow.exception.ServerException;

/**
 * Extends AsyncTask directly, not PriorityTask, so the priority execute methods are not available
 * on it.
 */
public class SamlLoginTask extends AsyncTask<FetchRequest, Void, FetchStatus> {
    private static final Logger             LOGGER = Logger.forClass(SamlLoginTask.class);
    private final        FetchCallback      listener;
    /**
     * Set only in authenticateWithSaml's catch blocks; FAIL outcomes that set none hand null to
     * onError.
     */
    private              Exception          error;
    private Context context;

    public SamlLoginTask(FetchCallback fetchCallback, Context context) {
        listener = fetchCallback;
        this.context = context;
    }

    @Override
    protected FetchStatus doInBackground(final FetchRequest... params) {
        return resolveSamlParams(params);
    }

    @Override
    protected void onPostExecute(FetchStatus result) {
        handleStatus(result);
    }

    /**
     * Only params[0] is used; null or empty params give FAIL. The request's userName field carries
     * the SAML XML: when it is empty it is filled from MDXProvider, writing the fetched value back
     * into the caller's request object.
     */
    protected FetchStatus resolveSamlParams(final FetchRequest... params) {
        FetchRequest samlParams = null;
        if (params != null && params.length > 0) {
            samlParams = params[0];
        }

        FetchStatus result;

        if (samlParams != null) {
            if (TextUtils.isEmpty(samlParams.userName)) {
                LOGGER.detail("Forms", "Background fetch of SAML token");
                samlParams.userName = MDXProvider.getDataSAMLTokenXML(SecureForm.getAppContext(), null);
            }

            if (!TextUtils.isEmpty(samlParams.userName)) {
                result = handleSamlXml(samlParams.userName);
            } else {
                LOGGER.detail("Forms", "SAML Token XML is null");
                // Example: empty userName, MDXProvider returns nothing and silentFetch true gives
                // TRY_NON_SILENT_FETCH and onRetryRequired; with silentFetch false it is FAIL and
                // onError(null).
                if (samlParams.silentFetch) {
                    result = FetchStatus.TRY_NON_SILENT_FETCH;
                } else {
                    result = FetchStatus.FAIL;
                }
            }
        } else {
            LOGGER.detail("Forms", "samlParams is null");
            result = FetchStatus.FAIL;
        }
        LOGGER.detail("Forms", "SAML process result is : " + result);

        return result;
    }

    private FetchStatus handleSamlXml(final String samlXml) {
        FetchStatus result;
        SamlResponseParser parsedSaml = parseSamlXml(samlXml);
        // XML that parses but fails isValid asks for a non-silent retry whatever silentFetch was,
        // while a failed authentication is FAIL.
        if (parsedSaml != null) {
            LOGGER.detail("Forms", "Succesfully processed SAML XML from WorxHome");
            result =
                authenticateWithSaml(parsedSaml) ? FetchStatus.SUCCESS : FetchStatus.FAIL;
        } else {
            result = FetchStatus.TRY_NON_SILENT_FETCH;
        }
        return result;
    }

    private boolean authenticateWithSaml(SamlResponseParser parser) {
        try {
            Account account = AuthManager.getInstance(parser.getControlPlane()).authenticate(
                parser.getSubDomain(), parser.getControlPlane(), parser
                    .getUserId(), parser.getSamlToken());

            // The backend comes from the account just authenticated, not the one current in
            // AccountController.
            ShareFileBackend backend = new ShareFileBackend(account.getApiControlPlane());
            AccountSetupTask setupTask = new AccountSetupTask(backend, context, WorkflowPreferences.getRegisteredDeviceId(context), account);
            final DeviceWipeState deviceWipeState = setupTask.setup();

            // Unlike the credential login, a missing wipe state or blank server user id fails the
            // whole SAML login, and the account is then not made current.
            if (deviceWipeState == null || TextUtils.isEmpty(deviceWipeState.getServerUserId())) {
                return false;
            }

            account.setAccountLocked(deviceWipeState.getWiped());

            AccountController.getInstance().setCurrentAccount(account);
            AccountController.getInstance().addAccountToManager(SecureForm.getAppContext(), account);

            return true;
        }
        catch (final AuthenticationException e) {
            // Each exception is logged and mapped to a localized message: authentication and
            // database failures to login_error, configuration to config_error, server to
            // server_error.
            LOGGER.error("Forms", e.getMessage(), e);
            error = new Exception(SecureForm.getAppContext().getString(R.string.login_error));
            return false;
        }
        catch (final DBException e) {
            LOGGER.error("Forms", e.getMessage(), e);
            error = new Exception(SecureForm.getAppContext().getString(R.string.login_error));
            return false;
        }
        catch (final InvalidConfigException e) {
            LOGGER.error("Forms", e.getMessage(), e, "Auth");
            error = new Exception(SecureForm.getAppContext().getString(R.string.config_error));
            return false;
        }
        catch (final ServerException e) {
            LOGGER.error("Forms", e.getMessage(), e, "Auth");
            error = new Exception(SecureForm.getAppContext().getString(R.string.server_error));
            return false;
        }
    }

    protected void handleStatus(FetchStatus result) {
        // onPostExecute delegates here, so calling super runs AsyncTask's own onPostExecute before
        // the callback dispatch.
        super.onPostExecute(result);

        if (listener != null) {
            // SUCCESS and TRY_NON_SILENT_FETCH get their own callbacks; every other status,
            // including a null one, goes to onError.
            if (result == FetchStatus.SUCCESS) {
                listener.onSuccess();
            } else if (result == FetchStatus.TRY_NON_SILENT_FETCH) {
                listener.onRetryRequired();
            } else {
                listener.onError(error);
            }
        }
    }

    private SamlResponseParser parseSamlXml(final String samlXml) {
        SamlResponseParser parser = new SamlResponseParser(samlXml);
        // Returns null for SAML that the parser marks invalid, which handleSamlXml treats as a
        // retry case.
        if (!parser.isValid()) {
            LOGGER.detail("Forms", "SAML is invalid");
            parser = null;
        }
        return parser;
    }
}
