package com.bradarex.customworkflow.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FileBaseEntity;

/**
 * Provides CRUD operations on table content. More specifically knows how to
 * fill ContentValues so we can store items in a database and knows which
 * columns of a cursor contain file entity data so we can retrieve them.
 */
public abstract class FileBaseEntityDao extends BaseEntityDao {

    @Override
    protected ContentValues toContentValues(BaseEntity baseEntity) {
        ContentValues cv = super.toContentValues(baseEntity);
        if(baseEntity instanceof FileBaseEntity) {
            FileBaseEntity fileBaseEntity = (FileBaseEntity)baseEntity;
            putString(cv, "hash", fileBaseEntity.getHash(), false);
            // parentId and hash go after the common BaseEntity columns; the other value subclasses
            // fill are not set here.
            putLong(cv, "parentId", fileBaseEntity.getParentId(), false);
        }

        return cv;
    }

    /**
     * Fills an entity structure from a cursor row.
     *
     * @param cursor query result.
     * @return the filled entity.
     */
    @Override
    protected BaseEntity fillFromCursor(Cursor cursor, BaseEntity entity) {
        FileBaseEntity fileBaseEntity = (FileBaseEntity) super.fillFromCursor(cursor, entity);

        // The hash is at index 12 and parentId at 11, matching projections that list parentId
        // before hash.
        fileBaseEntity.setHash(cursor.getString(12));
        fileBaseEntity.setParentId(cursor.getLong(11));

        return fileBaseEntity;
    }
}
