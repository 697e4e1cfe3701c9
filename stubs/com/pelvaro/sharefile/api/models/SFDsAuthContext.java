package com.pelvaro.sharefile.api.models;

/**
 * Stand-in for the ShareFile SDK (not served by any registry):  a single sign-on request (client id, sign-on token, customer).
 */
public class SFDsAuthContext extends SFODataObject {
    private String oAuthClientId;
    private String dsAuthToken;
    private SFCitrixCloudCustomerContext citrixCloudContext;

    public void setOAuthClientId(String oAuthClientId) {
        this.oAuthClientId = oAuthClientId;
    }

    public String getDsAuthToken() {
        return dsAuthToken;
    }

    public void setDsAuthToken(String dsAuthToken) {
        this.dsAuthToken = dsAuthToken;
    }

    public SFCitrixCloudCustomerContext getCitrixCloudContext() {
        return citrixCloudContext;
    }

    public void setCitrixCloudContext(SFCitrixCloudCustomerContext citrixCloudContext) {
        this.citrixCloudContext = citrixCloudContext;
    }
}
