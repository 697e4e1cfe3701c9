/*
 * Answers item requests from LocalStore: the children request keeps items matching the $filter's
 * Name eq term (with '' read as ') and isof term (any type but File means folder), ignores other
 * terms, then pages them.
 */
package com.pelvaro.sharefile.api.entities;

import com.pelvaro.sharefile.api.LocalStore;
import com.pelvaro.sharefile.api.c;
import com.pelvaro.sharefile.api.interfaces.g;
import com.pelvaro.sharefile.api.interfaces.l;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFODataFeed;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): the items entity. $filter takes
 * "Name eq '…'" and "isof(ShareFile.Api.Models.File|Folder)" joined by "and".
 */
public class f {
    private static final Pattern NAME = Pattern.compile("Name eq '((?:[^']|'')*)'");
    private static final Pattern TYPE = Pattern.compile("isof\\(ShareFile\\.Api\\.Models\\.(\\w+)\\)");
    private final com.pelvaro.sharefile.api.b client;

    public f(g client) {
        this.client = (com.pelvaro.sharefile.api.b) client;
    }

    /** The children of the folder the URL names. */
    public l<SFODataFeed<SFItem>> a(final URI url, Boolean includeDeleted) {
        return new c<>(client, query -> {
            List<SFItem> matches = new ArrayList<>();
            String filter = query.option("$filter");
            for (SFItem item : LocalStore.children(LocalStore.itemIdOf(url), client.base())) {
                if (filter == null || matches(item, filter)) {
                    matches.add(item);
                }
            }
            SFODataFeed<SFItem> feed = new SFODataFeed<>();
            feed.setFeed(query.page(matches));
            return feed;
        });
    }

    /** The item the URL names. */
    public l<SFItem> a(final URI url, Boolean includeDeleted, Boolean redirect) {
        return new c<>(client, query -> LocalStore.item(LocalStore.itemIdOf(url), client.base()));
    }

    private static boolean matches(SFItem item, String filter) {
        Matcher name = NAME.matcher(filter);
        if (name.find() && !name.group(1).replace("''", "'").equals(item.getName())) {
            return false;
        }
        Matcher type = TYPE.matcher(filter);
        if (type.find()) {
            boolean file = com.pelvaro.sharefile.api.enumerations.d.isFileType(item);
            return "file".equals(type.group(1).toLowerCase(Locale.ROOT)) == file;
        }
        return true;
    }
}
