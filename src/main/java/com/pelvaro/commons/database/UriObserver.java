/*
 * A ContentObserver that registers itself with the content resolver for each URI it is given and
 * remembers which URIs it has registered. A URI already in the set is not registered again until
 * unregister() drops every registration and clears the set.
 */
package com.pelvaro.commons.database;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.util.HashSet;

public abstract class UriObserver extends ContentObserver {

    private final HashSet<Uri> registeredUris;
    private final Context context;

    public UriObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        registeredUris = new HashSet<Uri>();
    }

    public final void register(Uri uri, boolean notifyForDescendants) {
        // Null URIs are ignored. A repeat registration of the same URI with a different
        // notifyForDescendants flag is also ignored, so the first flag stays in effect.
        if (uri != null && !registeredUris.contains(uri)) {
            context.getContentResolver().registerContentObserver(uri, notifyForDescendants, this);
            registeredUris.add(uri);
        }
    }

    public final void unregister() {
        // unregisterContentObserver removes this observer from every URI at once, which is why the
        // whole set is cleared.
        context.getContentResolver().unregisterContentObserver(this);
        registeredUris.clear();
    }
}
