package com.bradarex.customworkflow.database.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.bradarex.customworkflow.database.model.ContactEntity;
import com.bradarex.customworkflow.database.provider.ProviderAuthorities;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides CRUD operations on table content. More specifically knows how to
 * fill ContentValues so we can store items in a database and knows which
 * columns of a cursor contain contact data so we can retrieve them.
 */
public class ContactDao extends ContentProviderDao {

    /**
     * Guards lazy creation of the single shared instance in getInstance.
     */
    private static final Object lock = new Object();
    private static ContactDao instance;

    private static final Uri contentUri =
            Uri.parse(ProviderAuthorities.AUTHORITY_URI + "/contacts");

    /**
     * List of all columns in the following order:
     * id,
     * firstname,
     * lastname,
     * primaryEmail,
     * displayName,
     * userServerId,
     * lastUpdatedAt
     */
    private static final String[] projection = {
            "_id",
            "firstname",
            "lastname",
            "primaryEmail",
            "displayName",
            "userServerId",
            "lastUpdatedAt"
    };

    private ContactDao() {
        super();
    }

    /**
     * There should be only one instance of this class. Creates if necessary.
     * @return ContactDao.
     */
    public static ContactDao getInstance() {
        // Double-checked creation. Because instance is not volatile, only the check inside the
        // lock is guaranteed to see a fully built object.
        if(null == instance) {
            synchronized (lock) {
                if(null == instance) {
                    instance = new ContactDao();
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

    private ContentValues toContentValues(ContactEntity contactEntity) {
        ContentValues cv = new ContentValues();
        putString(cv, "firstname", contactEntity.getFirstName(), false);
        putString(cv, "lastname", contactEntity.getLastName(), false);
        putString(cv, "primaryEmail", contactEntity.getPrimaryEmail(), false);
        putString(cv, "displayName", contactEntity.getDisplayName(), false);
        putString(cv, "userServerId", contactEntity.getUserServerId(), false);
        // The timestamp is stored as text; fromCursor parses it back with Long.parseLong.
        putString(cv, "lastUpdatedAt", String.valueOf(contactEntity.getLastUpdatedAt()), false);
        return cv;
    }

    /**
     * Creates a contact entity from the current cursor row.
     *
     * @param cursor query result.
     * @return contact.
     */
    @Override
    public ContactEntity fromCursor(Cursor cursor) {
        ContactEntity contactEntity = new ContactEntity();
        contactEntity.setId(cursor.getLong(0));
        contactEntity.setFirstName(cursor.getString(1));
        contactEntity.setLastName(cursor.getString(2));
        contactEntity.setPrimaryEmail(cursor.getString(3));
        contactEntity.setDisplayName(cursor.getString(4));
        contactEntity.setUserServerId(cursor.getString(5));
        // A null or non-numeric value in this column makes parseLong throw, so every stored row
        // needs a numeric lastUpdatedAt.
        contactEntity.setLastUpdatedAt(Long.parseLong(cursor.getString(6)));
        return contactEntity;
    }

    public List<ContactEntity> query(String where, String[] whereArgs, String orderBy) {
        List<ContactEntity> contactList = new ArrayList<ContactEntity>();

        Cursor cursor = queryWhere(where, whereArgs, orderBy);
        if(null != cursor) {
            while(cursor.moveToNext()) {
                contactList.add((ContactEntity) fromCursor(cursor));
            }
            cursor.close();
        }

        return contactList;
    }

    /**
     * Saves changes to a contact that is already stored in a database.
     *
     * @param contactEntity modified contact.
     * @return number of updated rows.
     */
    public int update(ContactEntity contactEntity) {
        return update(toContentValues(contactEntity), contactEntity.getIdString() );
    }

    /**
     * Deletes a contact record.
     *
     * @param contactEntity contact to be deleted.
     * @return true if delete was successful, false otherwise.
     */
    public boolean delete(ContactEntity contactEntity) {
        return deleteById(contactEntity.getIdString()) > 0;
    }

    /**
     * Inserts a new contact.
     *
     * @return new record id.
     */
    public long insert(ContactEntity contactEntity) {
        return insert(toContentValues(contactEntity));
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops) throws OperationApplicationException, RemoteException {
        return super.applyBatch(ops);
    }
}
