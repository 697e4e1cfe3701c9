package com.bradarex.customworkflow.database.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * An empty provider whose only job is to be a component of this package: DataDirectoryProvider
 * disables it (without DONT_KILL_APP) to stop the app when the shared-device user changes, and
 * enables it again at the next start.
 */
public class AppQuitCP extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returning true lets the provider load; it holds no data, so there is nothing to set up.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Every operation does nothing: null from query, getType and insert, zero rows from delete
        // and update.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
