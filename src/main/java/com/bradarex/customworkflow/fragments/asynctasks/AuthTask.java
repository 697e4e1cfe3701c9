/*
 * Signs in from SSO tokens read through SsoTokenHelper and reports a boolean result to an
 * AuthListener, or asks it to retry. doInBackground checks the tokens, then signIn builds an
 * SFDsAuthContext with buildAuthContext and passes it to c.a with an anonymous e callback. On a b
 * result, createAccount refreshes the current account or loads a new one, AccountSetupTask returns
 * the device wipe state that can lock it, and AccountController makes it current. Failures are
 * logged and become onResult(false), or onRetry where allowRetry permits.
 */
package com.bradarex.customworkflow.fragments.asynctasks;

import android.content.Context;
import android.text.TextUtils;

import com.pelvaro.sharefile.api.authentication.b;
import com.pelvaro.sharefile.api.authentication.c;
import com.pelvaro.sharefile.api.exceptions.SFNotAuthorizedException;
import com.pelvaro.sharefile.api.exceptions.SFSDKException;
import com.pelvaro.sharefile.api.interfaces.e;
import com.pelvaro.sharefile.api.models.SFCitrixCloudCustomerContext;
import com.pelvaro.sharefile.api.models.SFDsAuthContext;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.activity.login.DomainConfig;
import com.bradarex.customworkflow.backend.DeviceWipeState;
import com.bradarex.customworkflow.backend.ShareFileBackend;
import com.bradarex.customworkflow.backend.task.AccountSetupTask;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.Sharefile.AuthManager;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.exception.AuthenticationException;
import com.bradarex.customworkflow.exception.DBException;
import com.bradarex.customworkflow.exception.InvalidConfigException;
import com.bradarex.customworkflow.exception.ServerException;
import com.bradarex.customworkflow.model.TicketResponse;
import com.bradarex.customworkflow.utils.AppLogger;
import com.bradarex.customworkflow.utils.SsoTokenHelper;

public class AuthTask extends PriorityTask<Void, Void, Void> {

    private AuthListener listener;
    /**
     * When true, an empty primary token or an SFNotAuthorizedException leads to onRetry instead of
     * onResult(false).
     */
    private final boolean allowRetry;
	private Context context;

    public interface AuthListener {
        public void onRetry();

        public void onResult(final boolean isAuth);
    }

    public AuthTask(final AuthListener listener, final boolean retry, Context context) {
        this.listener = listener;
        allowRetry = retry;
        this.context = context;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        // Both the receiver check and the token-presence check must pass, or failure is reported
        // at once. Callbacks in this class come from doInBackground and the e callback, not from
        // onPostExecute, which is not overridden here.
        if (SsoTokenHelper.isReceiverInstalled(context) && !SsoTokenHelper.isSsoTokenMissing(context)) {
            String primaryToken = SsoTokenHelper.getPrimaryToken(context);
            String ssoData = SsoTokenHelper.getSecondaryToken(context);

            // Example: primary token empty and allowRetry false gives notifyListener(false);
            // allowRetry true with a listener gives onRetry; no listener reports nothing.
            if (TextUtils.isEmpty(primaryToken)) {
                if (listener != null && allowRetry) {
                    listener.onRetry();
                } else {
                    notifyListener(false);
                }
            } else {
                signIn(primaryToken, ssoData);
            }

        } else {
            notifyListener(false);
        }
        return null;
    }

    /**
     * The OAuth client id comes from the DomainConfig for the environment of the ticket URL in the
     * SSO data, and the customer id and geo id come from the ticket's customer. A null or
     * whitespace-only token or SSO data throws SFSDKException, which signIn catches. signIn passes
     * the primary token as secondaryToken.
     */
    private SFDsAuthContext buildAuthContext(final String secondaryToken, final String ssoData) throws SFSDKException {
        TicketResponse mTicketResponse = TicketResponse.parse(ssoData);

        SFDsAuthContext authContext = new SFDsAuthContext();
        SFCitrixCloudCustomerContext mCustomerContext;

        DomainConfig    loginHelper  = new DomainConfig(
                DomainConfig.environmentForHost(mTicketResponse.getTicketUrl()));

        authContext.setOAuthClientId(loginHelper.getClientId());


        if (secondaryToken == null || secondaryToken.trim().isEmpty()) {
            throw new SFSDKException("Secondary token is empty");
        }

        authContext.setDsAuthToken(secondaryToken);


        if (ssoData == null || ssoData.trim().isEmpty()) {
            throw new SFSDKException("SSOData is empty");
        }

        mCustomerContext = new SFCitrixCloudCustomerContext();
        mCustomerContext.setCustomerId(mTicketResponse.getCwcCustomer().getId());
        mCustomerContext.setGeoId(mTicketResponse.getCwcCustomer().getGeoId());
        authContext.setCitrixCloudContext(mCustomerContext);

        return authContext;
    }

    /**
     * Returns the ticket's auth URL, which signIn passes as the clientId argument of c.a.
     */
    private String getClientId(final String ssoData) {
        TicketResponse mTicketResponse = TicketResponse.parse(ssoData);

        return mTicketResponse.getAuthUrl();

    }

    private boolean isNotAuthorized(SFSDKException error) {
        if ((error instanceof SFNotAuthorizedException)) {
            return true;
        }
        return false;
    }


    private void signIn(final String primaryToken, String ssoData) {
        try {
            SFDsAuthContext authContext = buildAuthContext(primaryToken, ssoData);

            String clientId = getClientId(ssoData);
            c authApiRequest = new c();

            // The anonymous e receives either a b result or an SFSDKException. A null result, or a
            // null account from createAccount, makes no further callback from this branch.
            authApiRequest.a(authContext, clientId, new e() {
                @Override
                public void a(final b result) {
                    if (result != null) {
                        Account account = createAccount(result);
                        if (account != null) {
                            // The backend uses the control plane of the account just created or
                            // refreshed. The lock flag follows the wipe state only when it has a
                            // non-empty server user id; otherwise sign-in still succeeds with the
                            // flag unchanged.
                            ShareFileBackend backend = new ShareFileBackend(account.getApiControlPlane());
                            AccountSetupTask setupTask = new AccountSetupTask(backend, context, WorkflowPreferences.getRegisteredDeviceId(context), account);
                            final DeviceWipeState deviceWipeState = setupTask.setup();

                            if (deviceWipeState != null) {
                                if(!TextUtils.isEmpty(deviceWipeState.getServerUserId())) {
                                    account.setAccountLocked(deviceWipeState.getWiped());
                                }
                            }

                            AccountController.getInstance().setCurrentAccount(account);
                            AccountController.getInstance().addAccountToManager(SecureForm.getAppContext(), account);

                            notifyListener(true);
                        }
                    }

                }

                @Override
                public void a(SFSDKException error) {
                    AppLogger.logger.error("Sharefile", error.getMessage());

                    // Only SFNotAuthorizedException with allowRetry set gives onRetry; every other
                    // error, including not-authorized without retry, gives false, and with no
                    // listener the error is only logged.
                    if (listener != null) {
                        if (isNotAuthorized(error) && allowRetry) {
                            listener.onRetry();
                        } else {
                            listener.onResult(false);
                        }
                    }
                }
            });
        } catch (SFSDKException exception) {
            // Catches SFSDKException thrown inside the try, such as buildAuthContext's blank-input
            // errors, and reports false.
            AppLogger.logger.error("Auth", exception.getMessage());
            notifyListener(false);
        }
    }

	/**
	 * With a current account, its tokens are replaced from result, it is marked not signed off and
	 * saved through AccountController. Without one, a new account is loaded through AuthManager
	 * using result and the tertiary SSO token as cp id; each of the four checked exceptions there
	 * is logged, reported as onResult(false), and leaves null as the return value.
	 */
	private Account createAccount(final b result) {
        Account account = AccountController.getInstance().getCurrentAccount();

        if(account!= null) {
            account.setAccessToken(result.b());
            account.setRefreshToken(result.c());
            account.setTokenType(result.d());
            account.setSignedOff(false);
            AccountController.getInstance().saveAccount(account);
        } else {
            try {

                final String cpId = SsoTokenHelper.getTertiaryToken(context);
                account = AuthManager.getInstance(result.f())
                    .loadAccountFromToken(result, result.e(), cpId);

            } catch (final DBException e) {
                AppLogger.logger.error("Auth", e.getMessage());
                notifyListener(false);
            } catch (final AuthenticationException e) {
                AppLogger.logger.error("Auth", e.getMessage());
                notifyListener(false);
            } catch (final InvalidConfigException e) {
                AppLogger.logger.error("Auth", e.getMessage());
                notifyListener(false);
            } catch (final ServerException e) {
                AppLogger.logger.error("Auth", e.getMessage());
                notifyListener(false);
            }
        }

        return account;
    }

    private void notifyListener(final boolean success) {
        if (listener != null) {
            listener.onResult(success);
        }
    }
}
