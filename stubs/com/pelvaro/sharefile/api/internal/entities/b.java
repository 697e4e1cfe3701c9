package com.pelvaro.sharefile.api.internal.entities;

import com.pelvaro.sharefile.api.LocalStore;
import com.pelvaro.sharefile.api.c;
import com.pelvaro.sharefile.api.exceptions.SFNotFoundException;
import com.pelvaro.sharefile.api.interfaces.l;
import com.pelvaro.sharefile.api.models.SFDeviceUser;

import java.net.URI;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): the device users entity.
 */
public class b {
    private final com.pelvaro.sharefile.api.internal.a client;

    public b(com.pelvaro.sharefile.api.internal.a client) {
        this.client = client;
    }

    /** Registers the user the URL names on the device (a new device when it has no known id). */
    public l<SFDeviceUser> a(final URI user, final SFDeviceUser deviceUser) {
        return new c<>(client, query -> {
            String userId = LocalStore.userIdOf(user);
            if (userId == null) {
                throw new SFNotFoundException("No user in " + user);
            }
            return LocalStore.registerDevice(userId, deviceUser);
        });
    }
}
