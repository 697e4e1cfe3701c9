package com.pelvaro.sharefile.api.models;

/**
 * Stand-in for the ShareFile SDK (not served by any registry):  a registered device.
 */
public class SFDevice extends SFODataObject {
    private String toolRaw;
    private String toolVersion;

    public void setToolRaw(String toolRaw) {
        this.toolRaw = toolRaw;
    }

    public void setToolVersion(String toolVersion) {
        this.toolVersion = toolVersion;
    }
}
