package com.pelvaro.sharefile.api.models;

/**
 * Stand-in for the ShareFile SDK (not served by any registry):  a wipe order for one user (id = user id), or its result.
 */
public class SFDeviceUserWipe extends SFODataObject {
    private String wipeToken;
    private String success;

    public String getWipeToken() {
        return wipeToken;
    }

    public void setWipeToken(String wipeToken) {
        this.wipeToken = wipeToken;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }
}
