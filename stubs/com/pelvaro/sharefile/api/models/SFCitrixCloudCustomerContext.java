package com.pelvaro.sharefile.api.models;

/**
 * Stand-in for the ShareFile SDK (not served by any registry):  the cloud customer a single sign-on ticket belongs to.
 */
public class SFCitrixCloudCustomerContext extends SFODataObject {
    private String customerId;
    private String geoId;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setGeoId(String geoId) {
        this.geoId = geoId;
    }
}
