package com.pelvaro.sharefile.api.entities;

import com.pelvaro.sharefile.api.LocalStore;
import com.pelvaro.sharefile.api.c;
import com.pelvaro.sharefile.api.exceptions.InvalidOrMissingParameterException;
import com.pelvaro.sharefile.api.interfaces.g;
import com.pelvaro.sharefile.api.interfaces.l;
import com.pelvaro.sharefile.api.models.SFContact;
import com.pelvaro.sharefile.api.models.SFODataFeed;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): the contacts entity. The contacts
 * are the users of the store, sorted by e-mail address.
 */
public class b {
    private final com.pelvaro.sharefile.api.b client;

    public b(g client) {
        this.client = (com.pelvaro.sharefile.api.b) client;
    }

    /** The contacts the user sees. */
    public l<SFODataFeed<SFContact>> a(String userId) throws InvalidOrMissingParameterException {
        return a(userId, null);
    }

    /** The contacts whose name or e-mail address contains the text (ignoring case). */
    public l<SFODataFeed<SFContact>> a(String userId, final String search) throws InvalidOrMissingParameterException {
        if (userId == null || userId.isEmpty()) {
            throw new InvalidOrMissingParameterException("userId");
        }
        return new c<>(client, query -> {
            ArrayList<SFContact> matches = new ArrayList<>();
            String text = search == null ? "" : search.toLowerCase(Locale.ROOT);
            for (Properties p : LocalStore.users()) {
                SFContact contact = new SFContact();
                contact.setId(p.getProperty("id"));
                contact.setFirstName(p.getProperty("firstName"));
                contact.setLastName(p.getProperty("lastName"));
                contact.setEmail(p.getProperty("email"));
                contact.setName((p.getProperty("firstName", "") + " " + p.getProperty("lastName", "")).trim());
                if ((contact.getName() + " " + contact.getEmail()).toLowerCase(Locale.ROOT).contains(text)) {
                    matches.add(contact);
                }
            }
            matches.sort((x, y) -> String.valueOf(x.getEmail()).compareTo(String.valueOf(y.getEmail())));
            SFODataFeed<SFContact> feed = new SFODataFeed<>();
            feed.setFeed(query.page(matches));
            return feed;
        });
    }
}
