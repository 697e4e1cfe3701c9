/*
 * Maps the columns shared by every synced entity between entity objects and content-provider rows,
 * and turns those mappings into reads, writes and batch operations. Subclasses supply fromCursor,
 * the content URI and the projection. fromCursor is expected to create an entity and pass it to
 * fillFromCursor, which reads columns 0 to 10 by position, so the projection must list the shared
 * columns first and in that order. Writes build values with toContentValues, or with
 * toPartialContentValues when only named columns should change, and hand them to the inherited
 * update and insert or wrap them in ContentProviderOperations for applyBatch.
 */
package com.bradarex.customworkflow.database.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.bradarex.customworkflow.database.model.BaseEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provides CRUD operations on table content. More specifically knows how to
 * fill ContentValues so we can store items in a database and knows which
 * columns of a cursor contain entity data so we can retrieve them.
 */
public abstract class BaseEntityDao extends ContentProviderDao {

    /**
     * Fills the common columns of an entity from a cursor row.
     *
     * @param cursor query result.
     * @return the filled entity.
     */
    protected BaseEntity fillFromCursor(Cursor cursor, BaseEntity baseEntity) {
        // Columns are read by index, not by name: index 0 is _id, then 1 creationTime through 10
        // retryCount, the same order the subclass projections list.
        baseEntity.setId(cursor.getLong(0));
        baseEntity.setCreationDate(cursor.getString(1));
        baseEntity.setUrl(cursor.getString(2));
        baseEntity.setItemId(cursor.getString(3));
        baseEntity.setStreamId(cursor.getString(4));
        baseEntity.setServerFileName(cursor.getString(5));
        baseEntity.setLocalFileName(cursor.getString(6));
        baseEntity.setLocalFilePath(cursor.getString(7));;
        // The stored integer is used as an index into SyncState.values(), so a value of 2 yields
        // the third constant; a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        baseEntity.setSyncState(BaseEntity.SyncState.values()[cursor.getInt(8)]);
        baseEntity.setErrorCode(cursor.getInt(9));
        baseEntity.setRetryCount(cursor.getInt(10));
        return baseEntity;
    }

    protected ContentValues toContentValues(BaseEntity baseEntity) {
        // _id is never put into these values, so a record is identified only by the id passed
        // separately to update, delete and the operation URIs.
        ContentValues cv = new ContentValues();
        putString(cv, "creationTime", baseEntity.getCreationDate(), false);
        putString(cv, "url", baseEntity.getUrl(), false);
        putString(cv, "itemId", baseEntity.getItemId(), false);
        putString(cv, "streamId", baseEntity.getStreamId(), false);
        putString(cv, "serverFileName", baseEntity.getServerFileName(), false);
        putString(cv, "localFileName", baseEntity.getLocalFileName(), false);
        putString(cv, "localFilePath", baseEntity.getLocalFilePath(), false);
        // A null sync state leaves the syncState key out entirely instead of writing a value. The
        // value written is the enum's getSyncState() code, while fillFromCursor reads the column
        // back as an index into values().
        if(null != baseEntity.getSyncState())
        putLong(cv, "syncState", baseEntity.getSyncState().getSyncState(), false);
        putLong(cv, "errorCode", baseEntity.getErrorCode(), false);
        putLong(cv, "retryCount", baseEntity.getRetryCount(), false);
        // encryptionState is written here when present but is not read by fillFromCursor;
        // subclasses that store it read it themselves at their own index.
        if(null != baseEntity.getEncryptionState()) {
            putLong(cv, "encryptionState", baseEntity.getEncryptionState().getEncryptionState(), false);
        }
        return cv;
    }

    protected ContentValues toPartialContentValues(BaseEntity baseEntity, List<String> columns) {
        // Only columns named in the list are copied, so a partial update touches just those keys,
        // and a null or empty list yields an empty ContentValues. For example, columns
        // ["syncState", "retryCount"] give two keys, and an unrecognised name is skipped silently.
        ContentValues cv = new ContentValues();
        if(null != columns && !columns.isEmpty()) {
            Iterator<String> iter = columns.iterator();
            while (iter.hasNext()) {
                String columnName = iter.next();
                if("creationTime".equals(columnName)) {
                    putString(cv, "creationTime", baseEntity.getCreationDate(), false);
                } else if ("url".equals(columnName)) {
                    putString(cv, "url", baseEntity.getUrl(), false);
                } else if ("itemId".equals(columnName)) {
                    putString(cv, "itemId", baseEntity.getItemId(), false);
                } else if ("streamId".equals(columnName)) {
                    putString(cv, "streamId", baseEntity.getStreamId(), false);
                } else if ("serverFileName".equals(columnName)) {
                    putString(cv, "serverFileName", baseEntity.getServerFileName(), false);
                } else if ("localFileName".equals(columnName)) {
                    putString(cv, "localFileName", baseEntity.getLocalFileName(), false);
                } else if ("localFilePath".equals(columnName)) {
                    putString(cv, "localFilePath", baseEntity.getLocalFilePath(), false);
                } else if ("syncState".equals(columnName)) {
                    // The same null rule as the full conversion applies: a missing sync state
                    // leaves the column out even when it was asked for.
                    if(null != baseEntity.getSyncState())
                        putLong(cv, "syncState", baseEntity.getSyncState().getSyncState(), false);
                } else if ("errorCode".equals(columnName)) {
                    putLong(cv, "errorCode", baseEntity.getErrorCode(), false);
                } else if ("retryCount".equals(columnName)) {
                    putLong(cv, "retryCount", baseEntity.getRetryCount(), false);
                } else if ("encryptionState".equals(columnName)) {
                    if(null != baseEntity.getEncryptionState()) {
                        putLong(cv, "encryptionState", baseEntity.getEncryptionState().getEncryptionState(), false);
                    }
                } else  if("shareFolderid".equals(columnName)) {
                    putString(cv, "shareFolderid", baseEntity.getshareFolderId(), false);
                }
            }
        }
        return cv;
    }

    /**
     * Retrieves an entity record from the database.
     * @param id database record id.
     * @return entity or null.
     */
    public BaseEntity getById(long id) {
        BaseEntity baseEntity = null;

        // queryById may return null. Both a null cursor and an empty one make this method return
        // null, and the cursor is closed whenever it exists.
        Cursor cursor = queryById(id);

        if(null != cursor) {
            if(cursor.moveToFirst()) {
                // Only the first row is used. fromCursor is the subclass's row mapper, so the cast
                // relies on it producing a BaseEntity.
                baseEntity = (BaseEntity) fromCursor(cursor);
            }
            cursor.close();
        }

        return baseEntity;
    }

    public List<BaseEntity> query(String where, String[] whereArgs, String orderBy) {
        // Returns an empty list, never null, when the cursor is null or has no rows; where,
        // whereArgs and orderBy go straight to queryWhere.
        List<BaseEntity> baseEntityList = new ArrayList<BaseEntity>();

        Cursor cursor = queryWhere(where, whereArgs, orderBy);
        if(null != cursor) {
            while(cursor.moveToNext()) {
                baseEntityList.add((BaseEntity) fromCursor(cursor));
            }
            cursor.close();
        }

        return baseEntityList;
    }

    /**
     * Retrieves a list containing all entity records from the database.
     * @return list of entity records.
     */
    public List<BaseEntity> getAll() {
        List<BaseEntity> baseEntities = new ArrayList<BaseEntity>();

        // Follows the same pattern as query but with no filter: every row is mapped by fromCursor,
        // and the cursor is closed after the loop.
        Cursor cursor = queryAll();
        if(null != cursor) {
            while(cursor.moveToNext()) {
                baseEntities.add((BaseEntity) fromCursor(cursor));
            }
            cursor.close();
        }

        return baseEntities;
    }

    /**
     * Saves changes to a record that's already stored in a database.
     *
     * @param baseEntity modified entity.
     * @return number of updated rows.
     */
    public int update(BaseEntity baseEntity) {
        // The row is chosen by the entity's id string, so the entity must already carry the id
        // returned by insert or read from the database.
        return update(toContentValues(baseEntity), baseEntity.getIdString());
    }

    public int updatePartial(BaseEntity baseEntity, List<String> columns) {
        // Only the listed columns are sent; with a null or empty list, the values passed to update
        // are empty.
        return update(toPartialContentValues(baseEntity, columns), baseEntity.getIdString());
    }

    /**
     * Deletes an entity record.
     *
     * @param baseEntity entity to be deleted.
     * @return true if delete was successful, false otherwise.
     */
    public boolean delete(BaseEntity baseEntity) {
        // Returns true when at least one row matched the entity's id; an entity with no stored row
        // gives false.
        return deleteById(baseEntity.getIdString()) > 0;
    }

    /**
     * Inserts a new entity record.
     *
     * @return new record id.
     */
    public long insert(BaseEntity baseEntity) {
        // Uses the full column set; the returned id is what getById and the update and delete
        // methods later rely on.
        return insert(toContentValues(baseEntity));
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops) throws OperationApplicationException, RemoteException {
        // Passes the operation list unchanged to the inherited batch apply; the operations built
        // by the new*Operation methods below are meant to be collected into this list.
        return super.applyBatch(ops);
    }

    public ContentProviderOperation newUpdateOperation(BaseEntity baseEntity) {
        // The target URI is the content URI with the id appended, for example id 42 gives
        // <contentUri>/42, so the operation affects only that record.
        Uri uri = ContentUris.withAppendedId(getContentUri(), baseEntity.getId());
        Builder builder = ContentProviderOperation.newUpdate(uri);
        // Carries the same full column set as update(BaseEntity), for use inside a batch.
        builder.withValues(toContentValues(baseEntity));
        return builder.build();
    }

    public ContentProviderOperation newPartialUpdateOperation(BaseEntity baseEntity, List<String> columns) {
        Uri uri = ContentUris.withAppendedId(getContentUri(), baseEntity.getId());
        Builder builder = ContentProviderOperation.newUpdate(uri);
        // Works like newUpdateOperation but sends only the listed columns, following the rules of
        // toPartialContentValues.
        builder.withValues(toPartialContentValues(baseEntity, columns));
        return builder.build();
    }

    /**
     * Builds an operation that deletes the record with the given id.
     * @return operation to be executed in batch.
     */
    public ContentProviderOperation newDeleteOperation(long id) {
        // Only the id is needed to build the delete; no entity is loaded.
        Uri uri = ContentUris.withAppendedId(getContentUri(), id);
        return ContentProviderOperation.newDelete(uri).build();
    }
}
