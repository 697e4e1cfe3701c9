/*
 * Wraps a swagger ApiClient set up for one account: access token, subdomain and control plane
 * headers, user agent, base path and 60-second HTTP timeouts. createDefaultSession picks the base
 * path from the current account and builds the session on the library's default client.
 */
package com.bradarex.customworkflow.backend;

import android.os.Build;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.database.model.Account;

import io.swagger.client.ApiClient;
import io.swagger.client.Configuration;

import java.util.concurrent.TimeUnit;

/**
 *
 * Session for workstream API
 */
public class ApiSession {

    private static final Logger logger = Logger.forClass(ApiSession.class);
    /**
     * The single placeholder receives the host, built as domain plus control plane.
     */
    private static final String BASE_URL_FORMAT = "https://%1$s/service/workstream";
    private static final String DEFAULT_BASE_PATH = "https://workstream.staging.example/service/workstream";
    private ApiClient apiClient;

    public ApiClient getApiClient() {
        return apiClient;
    }

    /**
     * Creates a session for the given client and account
     */
    public ApiSession(ApiClient apiClient, Account account, String basePath) {
        this.apiClient = apiClient;
        // Account settings go onto the client before the base path, and a null account leaves
        // token and headers as they were.
        configureAccount(account);
        this.apiClient.setBasePath(basePath);
        // Timeouts are set only when the client exposes an HTTP client.
        if (this.apiClient.getHttpClient() != null) {
            // Setting the client's timeouts to 60 seconds
            this.apiClient.getHttpClient().setConnectTimeout(60L, TimeUnit.SECONDS);
            this.apiClient.getHttpClient().setReadTimeout(60L, TimeUnit.SECONDS);
            this.apiClient.getHttpClient().setWriteTimeout(60L, TimeUnit.SECONDS);
        }
    }

    public static ApiSession createDefaultSession() {
        String basePath;
        Account account = AccountController.getInstance().getCurrentAccount();
        // The null check runs first so later branches can read the account; a null control plane
        // does not match here and falls to the next branch. Every fallback uses DEFAULT_BASE_PATH.
        if(account == null || "staging.example".equals(account.getAppControlPlane())) {
            basePath = DEFAULT_BASE_PATH;
        } else if(account.getAppControlPlane() == null || account.getDomain() == null){
            basePath = DEFAULT_BASE_PATH;
        } else {
            basePath = buildBaseUrl(account.getAppControlPlane(), account.getDomain());
        }
        return new ApiSession(Configuration.getDefaultApiClient(),
                AccountController.getInstance().getCurrentAccount(), basePath);
    }

    /**
     * Configure OAuth Object when starting.
     */
    public void configureAccount(Account account) {
        if (account != null) {
            apiClient.setAccessToken(account.getAccessToken());
            // Add workflow specific headers
            apiClient.addDefaultHeader("X-SF-Subdomain", account.getDomain());
            // The control plane header uses getApiControlPlane, while the base URL uses
            // getAppControlPlane.
            apiClient.addDefaultHeader("X-SF-ControlPlane", account.getApiControlPlane());
            apiClient.setUserAgent(buildUserAgent());
        } else {
            logger.error("Auth", "Account is null");
        }
    }

    /**
     * Builds the URL for the given usual data. This format will be https://<domain>.<controlplane>/service/workstream
     */
    private static String buildBaseUrl(String controlPlane, String domain) {

        // Builds the URL in this format
        String base = (controlPlane.startsWith(".")) ? "" : ".";
        // A dot is inserted only when the domain lacks a trailing dot and the control plane lacks
        // a leading one: domain d with cp.example gives d.cp.example, and d. with cp.example gives
        // the same host.
        String dom = (domain.endsWith(".")) ? "" : base;
        base = String.format(BASE_URL_FORMAT, domain+dom+controlPlane);
        return base;
    }

    /**
     * Manufacturer, model and SDK level are appended with no separators between them.
     */
    private static String buildUserAgent() {
        return "CustomWorkFlow Android"
                + Build.MANUFACTURER + Build.MODEL
                + Build.VERSION.SDK_INT + "1.10.1.5release";
    }
}
