/*
 * Gson model for a ticket response holding a ticket url, an auth token url, a customer record and
 * an optional SSO section. parse deserializes with a shared Gson instance built on first use.
 * getAuthUrl picks between the two urls depending on whether the SSO section was present.
 */
package com.bradarex.customworkflow.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * Model object for deserializing a ticket response.
 */
public class TicketResponse {

    private static Gson gson = null;

    public static class CwcCustomer {
        @SerializedName("Id")
        private String id;

        @SerializedName("GeoId")
        private String geoId;

        public String getId() {
            return id;
        }

        public String getGeoId() {
            return geoId;
        }
    }

    /**
     * Has no fields, so only its presence in the JSON matters. Even an empty object makes
     * getAuthUrl return the ticket url.
     */
    public static class SsoTicket {
    }

    @SerializedName("TicketUrl")
    private String ticketUrl;

    @SerializedName("DsAuthTokenUrl")
    private String dsAuthTokenUrl;

    @SerializedName("CwcCustomer")
    private CwcCustomer cwcCustomer;

    @SerializedName("SsoTicket")
    private SsoTicket ssoTicket;

    public String getTicketUrl() {
        return ticketUrl;
    }

    /**
     * Return the auth url depending on the SSO ticket property.
     *
     * @return String - the auth url.
     */
    public String getAuthUrl() {
        // Example: JSON with "SsoTicket":{} yields TicketUrl. JSON without SsoTicket, or with it
        // set to null, yields DsAuthTokenUrl.
        return ssoTicket == null ? dsAuthTokenUrl : ticketUrl;
    }

    public CwcCustomer getCwcCustomer() {
        return cwcCustomer;
    }

    /**
     * Parse the json string and create the TicketResponse instance.
     */
    public static synchronized TicketResponse parse(String responseString) {

        // The shared Gson is built on first use. The method's static synchronization keeps two
        // threads from building it at once.
        if (TicketResponse.gson == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.disableHtmlEscaping();
            TicketResponse.gson = builder.create();
        }
        // Gson returns null for a null or empty string, so callers must handle a null result.
        return TicketResponse.gson.fromJson(responseString, TicketResponse.class);
    }
}
