package com.pelvaro.sharefile.api.internal.entities;

import com.pelvaro.sharefile.api.LocalStore;
import com.pelvaro.sharefile.api.c;
import com.pelvaro.sharefile.api.interfaces.l;
import com.pelvaro.sharefile.api.models.SFDeviceStatus;
import com.pelvaro.sharefile.api.models.SFDeviceWipeReport;

import java.net.URI;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): the devices entity (status and
 * wipe reports).
 */
public class a {

    /** The users locked on, or to be wiped from, the device the URL names. */
    public l<SFDeviceStatus> a(final URI device, Boolean includeDeleted) {
        return new c<>(null, query -> LocalStore.deviceStatus(LocalStore.deviceIdOf(device)));
    }

    /** Sends the wipe report of the device the URL names. */
    public l<Void> a(final URI device, final SFDeviceWipeReport report, Boolean includeDeleted) {
        return new c<>(null, query -> {
            LocalStore.reportWipe(LocalStore.deviceIdOf(device), report);
            return null;
        });
    }
}
