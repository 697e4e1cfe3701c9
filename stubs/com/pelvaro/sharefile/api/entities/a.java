package com.pelvaro.sharefile.api.entities;

import com.pelvaro.sharefile.api.b;
import com.pelvaro.sharefile.api.c;
import com.pelvaro.sharefile.api.interfaces.l;
import com.pelvaro.sharefile.api.models.SFAccount;
import com.pelvaro.sharefile.api.models.SFUser;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): the accounts entity.
 */
public class a {
    private final b client;

    public a(b client) {
        this.client = client;
    }

    /** The account of the signed-in user. */
    public l<SFAccount> a() {
        return new c<>(client, query -> {
            SFUser user = h.currentUser(client, true);
            return user.getAccount();
        });
    }
}
