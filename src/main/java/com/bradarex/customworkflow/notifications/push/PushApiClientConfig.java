/*
 * Builds and holds the push notification API client for the current account. create uses a fixed
 * staging url by default. It switches to a url built from the account's domain and app control
 * plane when the domain is non-null and the control plane is non-null and differs from the staging
 * host. The constructor then applies the account's access token plus subdomain and API control
 * plane headers, sets the base path, and gives the HTTP client 60-second connect, read and write
 * timeouts.
 */
package com.bradarex.customworkflow.notifications.push;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.cwpn.ApiClient;
import com.bradarex.cwpn.Configuration;

import java.util.concurrent.TimeUnit;

/**
 * Configures the push notification API client for the current account.
 */
public class PushApiClientConfig {

    private final static Logger LOG = Logger.forClass(PushApiClientConfig.class);

    private ApiClient apiClient;

    public ApiClient getApiClient() {
        return apiClient;
    }

    public PushApiClientConfig(ApiClient apiClient, Account currentAccount, String url) {
        this.apiClient = apiClient;
        applyAccount(currentAccount);

        this.apiClient.setBasePath(url);
        // Timeouts are set only when the client exposes an HTTP client. Otherwise its defaults
        // stay.
        if (this.apiClient.getHttpClient() != null) {
            this.apiClient.getHttpClient().setConnectTimeout(60, TimeUnit.SECONDS);
            this.apiClient.getHttpClient().setReadTimeout(60, TimeUnit.SECONDS);
            this.apiClient.getHttpClient().setWriteTimeout(60, TimeUnit.SECONDS);
        }
    }

    public static PushApiClientConfig create() {

        String url = "https://pushnotifications.staging.example/service/pushnotifications";

        Account currentAccount = AccountController.getInstance().getCurrentAccount();
        // The equals call on the literal comes first and tolerates a null control plane, which the
        // next check then rejects.
        if ((null != currentAccount) &&
                (!"staging.example".equals(currentAccount.getAppControlPlane())) &&
                (null != currentAccount.getAppControlPlane()) &&
                (currentAccount.getDomain() != null)) {
            url = buildBaseUrl(currentAccount.getAppControlPlane(), currentAccount.getDomain());
        }
        return new PushApiClientConfig(Configuration.getDefaultApiClient(), AccountController.getInstance().getCurrentAccount(), url);
    }

    /**
     * With a null account the client is left unchanged and only an error is logged. The header
     * uses the API control plane, not the app control plane that create uses for the url.
     */
    public void applyAccount(Account currentAccount) {
        if (currentAccount != null) {
            // apply token and Domain and API control plane
            apiClient.setAccessToken(currentAccount.getAccessToken());
            apiClient.addDefaultHeader("X-SF-Subdomain", currentAccount.getDomain());
            apiClient.addDefaultHeader("X-SF-ControlPlane", currentAccount.getApiControlPlane());
        } else {
            LOG.error("Auth", "Account is null");
        }
    }

    private static String buildBaseUrl(String appControlPlane, String domain) {
        // A dot is inserted only when the domain doesn't end with one and the control plane
        // doesn't start with one. Domain "acme" and control plane "cp" give "acme" + "." + "cp"
        // followed by the service path.
        String urlPart = ((appControlPlane.startsWith(".")) ? "" : ".");
        return "https://" + domain + ((domain.endsWith(".")) ? "" : urlPart) + appControlPlane + "/service/pushnotifications";
    }
}
