package com.pelvaro.sharefile.api.entities;

import com.pelvaro.sharefile.api.LocalStore;
import com.pelvaro.sharefile.api.b;
import com.pelvaro.sharefile.api.c;
import com.pelvaro.sharefile.api.interfaces.l;

import java.io.InputStream;
import java.net.URI;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): the shares entity.
 */
public class e {
    private final b client;

    public e(b client) {
        this.client = client;
    }

    /** The content of an item of a share, for the named visitor. */
    public l<InputStream> a(final URI shareUrl, final String itemId, String name, String email, String company,
                            Boolean redirect) {
        return new c<>(client, query -> LocalStore.open(itemId != null ? itemId : LocalStore.itemIdOf(shareUrl)));
    }
}
