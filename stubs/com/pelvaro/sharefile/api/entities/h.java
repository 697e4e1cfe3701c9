package com.pelvaro.sharefile.api.entities;

import com.pelvaro.sharefile.api.LocalStore;
import com.pelvaro.sharefile.api.c;
import com.pelvaro.sharefile.api.exceptions.SFNotAuthorizedException;
import com.pelvaro.sharefile.api.exceptions.SFServerException;
import com.pelvaro.sharefile.api.interfaces.g;
import com.pelvaro.sharefile.api.interfaces.l;
import com.pelvaro.sharefile.api.models.SFUser;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): the users entity.
 */
public class h {
    private final com.pelvaro.sharefile.api.b client;

    public h(g client) {
        this.client = (com.pelvaro.sharefile.api.b) client;
    }

    /** The signed-in user; with $expand=Account its account too. */
    public l<SFUser> a() {
        return new c<>(client, query -> currentUser(client, query.expands("Account")));
    }

    /** The user the session's token was issued to. */
    static SFUser currentUser(com.pelvaro.sharefile.api.b client, boolean withAccount)
            throws SFServerException, SFNotAuthorizedException {
        com.pelvaro.sharefile.api.authentication.b token = client.token();
        String userId = LocalStore.userOfToken(token.b());
        SFUser user = userId == null ? null : LocalStore.user(userId, withAccount, token.g());
        if (user == null) {
            throw new SFNotAuthorizedException("Token belongs to no user");
        }
        return user;
    }
}
