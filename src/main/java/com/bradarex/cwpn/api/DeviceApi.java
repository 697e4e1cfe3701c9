/*
 * Wraps the device-registration endpoints of the push-notification service over one ApiClient.
 * Each method checks its required argument, builds a call from a path, an HTTP verb and a body,
 * and executes it without reading a result. A missing argument throws ApiException here, before
 * any request is built.
 */
package com.bradarex.cwpn.api;

import com.bradarex.cwpn.ApiClient;
import com.bradarex.cwpn.ApiException;
import com.bradarex.cwpn.Configuration;
import com.bradarex.cwpn.model.RegisteredUser;
import com.bradarex.cwpn.model.Registration;

/**
 * Device registrations for push notifications.
 */
public class DeviceApi {
    private ApiClient apiClient;

    /**
     * Uses the default client held by Configuration.
     */
    public DeviceApi() {
        this(Configuration.getDefaultApiClient());
    }

    public DeviceApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * POST /Registrations: registers the device token for its users.
     */
    public void createRegistration(Registration body) throws ApiException {
        if (body == null) {
            throw new ApiException("Missing the required parameter 'body' when calling createRegistration");
        }
        apiClient.execute(apiClient.buildCall("/Registrations", "POST", null, body), null);
    }

    /**
     * DELETE /Registrations(deviceToken): removes the user from the token's registration.
     */
    public void deleteRegistration(String deviceToken, RegisteredUser body) throws ApiException {
        if (deviceToken == null) {
            throw new ApiException("Missing the required parameter 'deviceToken' when calling deleteRegistration");
        }
        // The token is escaped by the client before it goes into the path; body may be null and is
        // passed through as it is.
        apiClient.execute(apiClient.buildCall("/Registrations(" + apiClient.escapeString(deviceToken) + ")", "DELETE", null, body), null);
    }
}
