package com.pelvaro.sharefile.api.models;

import java.util.ArrayList;

/**
 * Stand-in for the ShareFile SDK (not served by any registry):  the report a device sends after wiping.
 */
public class SFDeviceWipeReport extends SFODataObject {
    private ArrayList<SFDeviceUserWipe> wipeResults;
    private ArrayList<?> logs;

    public ArrayList<SFDeviceUserWipe> getWipeResults() {
        return wipeResults;
    }

    public void setWipeResults(ArrayList<SFDeviceUserWipe> wipeResults) {
        this.wipeResults = wipeResults;
    }

    public void setLogs(ArrayList<?> logs) {
        this.logs = logs;
    }
}
