package com.pelvaro.sharefile.api.models;

/**
 * Stand-in for the ShareFile SDK (not served by any registry):  a user's registration on a device, with its lock and wipe flags.
 */
public class SFDeviceUser extends SFODataObject {
    private SFDevice device;
    private String friendlyName;
    private Boolean isLocked;
    private Boolean wipe;

    public SFDevice getDevice() {
        return device;
    }

    public void setDevice(SFDevice device) {
        this.device = device;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public Boolean getIsLocked() {
        return isLocked;
    }

    public void setIsLocked(Boolean isLocked) {
        this.isLocked = isLocked;
    }

    public Boolean getWipe() {
        return wipe;
    }

    public void setWipe(Boolean wipe) {
        this.wipe = wipe;
    }
}
