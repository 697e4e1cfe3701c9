/*
 * Singleton DAO for the formBody table, whose two columns are the row id and the form body text;
 * rows are read through fromCursor, and batches are passed to the inherited applyBatch.
 */
package com.bradarex.customworkflow.database.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.bradarex.customworkflow.database.model.FormBodyEntity;
import com.bradarex.customworkflow.database.provider.ProviderAuthorities;

import java.util.ArrayList;

public class FormBodyDao extends ContentProviderDao {

    /**
     * Guards creation of the single instance in getInstance.
     */
    private static final Object lock = new Object();
    private static FormBodyDao instance;

    private static final Uri contentUri =
            Uri.parse(ProviderAuthorities.AUTHORITY_URI + "/formBody");

    /**
     * List of all columns in the following order:
     * _id
     * formBody
     */
    private static final String[] projection = {
            "_id",
            "formBody"
    };

    private FormBodyDao() {
        super();
    }

    /**
     * There should be only one instance of this class. Creates if necessary.
     *
     * @return FormBodyDao.
     */
    public static FormBodyDao getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating an instance.
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new FormBodyDao();
                }
            }
        }

        return instance;
    }

    @Override
    public Uri getContentUri() {
        return contentUri;
    }

    @Override
    protected String[] getProjection() {
        return projection;
    }


    public FormBodyEntity fromCursor(Cursor cursor) {
        FormBodyEntity fromBodyEntityObj = new FormBodyEntity();
        // Only column 1 is read; the _id at column 0 is not copied into the entity.
        fromBodyEntityObj.setFormBody(cursor.getString(1));

        return fromBodyEntityObj;
    }


    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops) throws OperationApplicationException, RemoteException {
        // Delegates unchanged to the inherited batch apply.
        return super.applyBatch(ops);
    }

}
