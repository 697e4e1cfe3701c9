/*
 * Reads and writes single string values through a content provider at a fixed content authority,
 * using one path per value. Getters go through queryProvider, which acquires a provider client,
 * queries the path, reads column "column1" of the first row and releases the client. The setter
 * goes through writeProviderValue, which inserts the value under "key1". Failures are logged, not
 * thrown: reads return null and writes do nothing. Callers share the one instance returned by
 * getInstance.
 */
package com.pelvaro.workspace.ssolibaccessor;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

public class SsoLibAccessor {
    private static final String TAG = SsoLibAccessor.class.getSimpleName();

    /**
     * The holder class defers creating the instance until getInstance first runs; JVM class
     * initialization then creates it exactly once.
     */
    private static class InstanceHolder {
        static final SsoLibAccessor INSTANCE = new SsoLibAccessor();
    }

    public static SsoLibAccessor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private String queryProvider(final Context context,
                               final String path) {
        Uri.Builder uriBuilder = buildBaseUri();
        uriBuilder.path(path);
        Uri uri = uriBuilder.build();
        // Stays null for a missing client, a null or empty cursor, or any exception, each of which
        // is logged.
        String result = null;

        try {
            ContentProviderClient client =
                    context.getContentResolver().acquireContentProviderClient(uri);

            if (client == null) {
                Log.w(TAG, "Failed to get ContentProviderClient for " + uri);
                return null;
            }

            Cursor cursor = client.query(uri, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first row is read, and any further rows are ignored.
                    result = cursor.getString(cursor.getColumnIndex("column1"));
                } else {
                    Log.w(TAG, "Got empty cursor for " + uri);
                }
                cursor.close();
            } else {
                Log.w(TAG, "Got null cursor from " + uri);
                result = null;
            }
            releaseClient(client);
        } catch (RemoteException e) {
            Log.e(TAG, "Received RemoteException while fetching uri: " + uri.toString(), e);
        } catch (Exception e) {
            Log.e(TAG, "Received Exception while fetching uri: " + uri.toString(), e);
        }
        return result;
    }

    private void writeProviderValue(final Context context,
                                                  final String path, String data) {
        Uri.Builder uriBuilder = buildBaseUri();
        uriBuilder.path(path);
        Uri uri = uriBuilder.build();

        ContentProviderClient client =
                context.getContentResolver().acquireContentProviderClient(uri);

        if (client == null) {
            Log.w(TAG, "Failed to get ContentProviderClient for " + uri);
        } else {
            ContentValues values = new ContentValues();
            // The one value is stored under "key1"; what the insert does with it is up to the
            // provider, and the returned Uri is ignored.
            values.put("key1", data);
            try {
                client.insert(uri, values);
            } catch (Exception e) {
                Log.e(TAG, "Insertion failed for uri: " + uri, e);
            }
            releaseClient(client);
        }
    }
    /**
     * Returns Athena Secondary Token
     * @param context Context used for getting the content resolver
     */
    @Nullable
    public String getAthenaSecondaryToken(Context context) {
        return queryProvider(context, "getAthenaSecondaryTokenShareFile");
    }

    public void setAthenaSecondaryToken(Context context, String token) {
        writeProviderValue(context, "setAthenaSecondaryTokenShareFile", token);
    }

    /**
     * Returns ShareFile data
     * @param context Context used for getting the content resolver
     */
    @Nullable
    public String getShareFileData(final Context context) {
        return queryProvider(context, "getShareFileData");
    }

    /**
     * Returns the address of the active WS
     * @param context Context used for getting the content resolver
     */
    @Nullable
    public String getActiveWorkspaceStoreAddress(final Context context) {
        return queryProvider(context, "getActiveWorkspaceStoreAddress");
    }

    /**
     * Builds the base Uri for the SSO lib data provider
     */
    public Uri.Builder buildBaseUri() {
        // Only the scheme and authority are set here; callers add the path, e.g. queryProvider
        // appends "getShareFileData" for getShareFileData.
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("content");
        uriBuilder.authority("com.pelvaro.client.Receiver.workspaceSSO.SSOLibDataProvider");
        return uriBuilder;
    }

    public void releaseClient(ContentProviderClient client) {
        // ContentProviderClient.close() exists from API 24 (N); older releases use release(),
        // which close() replaces.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            client.close();
        } else {
            client.release();
        }
    }
}
