package com.pelvaro.sharefile.api.models;

import java.util.ArrayList;

/**
 * Stand-in for the ShareFile SDK (not served by any registry):  the users locked on, or to be wiped from, a device.
 */
public class SFDeviceStatus extends SFODataObject {
    private ArrayList<SFUser> lockedUsers;
    private ArrayList<SFDeviceUserWipe> usersToWipe;

    public ArrayList<SFUser> getLockedUsers() {
        return lockedUsers;
    }

    public void setLockedUsers(ArrayList<SFUser> lockedUsers) {
        this.lockedUsers = lockedUsers;
    }

    public ArrayList<SFDeviceUserWipe> getUsersToWipe() {
        return usersToWipe;
    }

    public void setUsersToWipe(ArrayList<SFDeviceUserWipe> usersToWipe) {
        this.usersToWipe = usersToWipe;
    }
}
