/*
 * Base for DAOs that reach their table through the app's ContentResolver, fetched from
 * SecureForm.getAppContext() on each call. Subclasses supply the content URI, the default
 * projection and a cursor-to-object mapper; the shared methods build insert, update, delete, query
 * and batch calls against that URI, picking single rows by _id.
 */
package com.bradarex.customworkflow.database.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.bradarex.customworkflow.SecureForm;

import java.util.ArrayList;

public abstract class ContentProviderDao {

    /**
     * Package-private, so only classes in this package can extend it.
     */
    ContentProviderDao() {
    }

    protected abstract String[] getProjection();

    public abstract Uri getContentUri();

    public abstract Object fromCursor(Cursor cursor);

    public long insert(ContentValues values) {
        final Uri uri = SecureForm.getAppContext().getContentResolver().insert(getContentUri(), values);
        if (uri == null) {
            return -1;
        } else {
            // The last path segment of the returned URI is taken as the row id; a non-numeric
            // segment makes parseLong throw NumberFormatException.
            return Long.parseLong(uri.getLastPathSegment());
        }
    }

    public int update(ContentValues values, String id) {
        return SecureForm.getAppContext().getContentResolver().update(getContentUri(), values, "_id = ?", new String[]{id});
    }

    public int deleteById(String id) {

        // The id must not be null. When it equals the text of Long.MAX_VALUE, the delete goes to
        // that id appended to the URI with no selection, leaving its meaning to the provider; any
        // other id uses an _id = ? selection.
        if(id.equalsIgnoreCase(Long.toString(Long.MAX_VALUE))) {
            return SecureForm.getAppContext().getContentResolver().delete(ContentUris.withAppendedId(getContentUri(), Long.MAX_VALUE), null, null);
        }

        return SecureForm.getAppContext().getContentResolver().delete(getContentUri(), "_id = ?", new String[]{id});
    }

    public int deleteWhere(String selection, String[] selectionArgs) {
        return SecureForm.getAppContext().getContentResolver().delete(getContentUri(), selection, selectionArgs);
    }

    Cursor queryById(long id) {
        return SecureForm.getAppContext().getContentResolver().query(getContentUri(), getProjection(), "_id = ?", new String[]{String.valueOf(id)}, null);
    }

    Cursor queryAll() {
        return SecureForm.getAppContext().getContentResolver().query(getContentUri(), getProjection(), null, null, null);
    }

    Cursor queryWhere(String selection, String[] selectionArgs, String sortOrder) {
        return SecureForm.getAppContext().getContentResolver().query(getContentUri(), getProjection(), selection, selectionArgs, sortOrder);
    }

    Cursor queryWithProjection(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return SecureForm.getAppContext().getContentResolver().query(getContentUri(), projection, selection, selectionArgs, sortOrder);
    }

    ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException, RemoteException {
        // The batch is sent to the provider named by the authority of this DAO's content URI.
        return SecureForm.getAppContext().getContentResolver().applyBatch(getContentUri().getAuthority(), operations);
    }

    /**
     * With putNull false a null value is skipped, so the column is left out of the insert or
     * update instead of being set to null.
     */
    void putString(ContentValues values, String field, String value, boolean  putNull) {
        if (putNull) {
            values.put(field, value);
        } else {
            if (value != null) {
                values.put(field, value);
            }
        }
    }

    /**
     * The value is written whichever way putNull is set, since a primitive long is never null.
     */
    void putLong(ContentValues values, String field, long value, boolean putNull) {
        if (putNull) {
            values.put(field, value);
        } else {
            values.put(field, value);
        }
    }

    public int deleteAll() {
        return SecureForm.getAppContext().getContentResolver().delete(getContentUri(), null, null);
    }
}
