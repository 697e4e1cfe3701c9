package com.bradarex.customworkflow.backend;

/**
 * The wipe and lock state of the device. This data class is used to exchange device wipe state between different layers.
 */
public class DeviceWipeState {

    /**
     * The server id of the user related to this device wipe state
     */
    String serverUserId;

    /**
     * If the user on this device is wiped
     */
    Boolean wiped = false;

    /**
     * If the user on this device is locked
     */
    Boolean locked = false;

    /**
     * @return the wiped
     */
    public Boolean getWiped() {
        return wiped;
    }

    /**
     * @param wiped the wiped to set
     */
    public void setWiped(Boolean wiped) {
        this.wiped = wiped;
    }

    /**
     * Set if the current user with this device is locked or not
     *
     * @param locked
     */
    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    /**
     * @return the serverUserId
     */
    public String getServerUserId() {
        return serverUserId;
    }

    /**
     * @param serverUserId the serverUserId to set
     */
    public void setServerUserId(String serverUserId) {
        this.serverUserId = serverUserId;
    }


}
