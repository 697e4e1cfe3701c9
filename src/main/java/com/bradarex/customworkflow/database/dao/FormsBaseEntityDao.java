/*
 * Extends the shared entity mapping with the form columns title, description, localFolderName,
 * version, serverEditDate, formBodyId and serverId. Each conversion first calls the base class for
 * the shared columns and then adds the form columns only when the entity is a FormsBaseEntity.
 * fillFromCursor reads the form columns from index 11 onward, after the shared columns 0 to 10.
 * findByServerId uses the inherited query to look up a single form by its server id.
 */
package com.bradarex.customworkflow.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormsBaseEntity;

import java.util.Iterator;
import java.util.List;

/**
 * Provides CRUD operations on table content. More specifically knows how to
 * fill ContentValues so we can store items in a database and knows which
 * columns of a cursor contain form entity data so we can retrieve them.
 */
public abstract class FormsBaseEntityDao extends BaseEntityDao {

    /**
     * Per-instance logger, used only by findByServerId to report lookups that do not yield exactly
     * one entity.
     */
    private Logger logger = Logger.forClass(FormsBaseEntityDao.class);

    @Override
    protected ContentValues toContentValues(BaseEntity baseEntity) {
        ContentValues cv = super.toContentValues(baseEntity);
        // Entities of any other type get only the shared columns.
        if (baseEntity instanceof FormsBaseEntity) {

            FormsBaseEntity formsBaseEntity = (FormsBaseEntity) baseEntity;

            putString(cv, "title", formsBaseEntity.getTitle(), false);
            putString(cv, "description", formsBaseEntity.getDescription(), false);
            putString(cv, "localFolderName", formsBaseEntity.getLocalFolderName(), false);
            putLong(cv, "version", formsBaseEntity.getVersion(), false);

            // A serverEditDate of 0 means unset and leaves the column out; other values are stored
            // as decimal text, for example 1234 becomes "1234", which fillFromCursor parses back.
            if (0 != formsBaseEntity.getServerEditDate()) {
                putString(cv, "serverEditDate", String.valueOf(formsBaseEntity.getServerEditDate()), false);
            }

            putLong(cv, "formBodyId", formsBaseEntity.getFormBodyId(), false);
            putString(cv, "serverId", formsBaseEntity.getServerId(), false);
        }

        return cv;
    }

    @Override
    protected ContentValues toPartialContentValues(BaseEntity baseEntity, List<String> columns) {
        // The base call handles the shared column names and this loop handles the form ones, so a
        // name known to neither is dropped; both loops add to the same ContentValues.
        ContentValues cv = super.toPartialContentValues(baseEntity, columns);
        if (null != columns && !columns.isEmpty()) {
            if (baseEntity instanceof FormsBaseEntity) {
                FormsBaseEntity formsBaseEntity = (FormsBaseEntity) baseEntity;
                Iterator<String> iter = columns.iterator();
                while (iter.hasNext()) {
                    String columnName = iter.next();
                    if ("title".equals(columnName)) {
                        putString(cv, "title", formsBaseEntity.getTitle(), false);
                    } else if ("description".equals(columnName)) {
                        putString(cv, "description", formsBaseEntity.getDescription(), false);
                    } else if ("localFolderName".equals(columnName)) {
                        putString(cv, "localFolderName", formsBaseEntity.getLocalFolderName(), false);
                    } else if ("version".equals(columnName)) {
                        putLong(cv, "version", formsBaseEntity.getVersion(), false);
                    } else if ("serverEditDate".equals(columnName)) {
                        if (0 != formsBaseEntity.getServerEditDate()) {
                            putString(cv, "serverEditDate", String.valueOf(formsBaseEntity.getServerEditDate()), false);
                        }
                    } else if ("formBodyId".equals(columnName)) {
                        putLong(cv, "formBodyId", formsBaseEntity.getFormBodyId(), false);
                    } else if ("serverId".equals(columnName)) {
                        putString(cv, "serverId", formsBaseEntity.getServerId(), false);
                    }
                }
            }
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
        FormsBaseEntity formsBaseEntity = (FormsBaseEntity) super.fillFromCursor(cursor, entity);

        // Form columns start at index 11, directly after retryCount, so a concrete subclass's
        // projection must list them there and in this order.
        formsBaseEntity.setTitle(cursor.getString(11));
        formsBaseEntity.setDescription(cursor.getString(12));
        formsBaseEntity.setLocalFolderName(cursor.getString(13));
        formsBaseEntity.setVersion(cursor.getInt(14));

        String serverEditDateText = cursor.getString(15);
        // Null or empty text maps back to 0, matching the write side, which omits 0; non-numeric
        // text makes Long.parseLong throw NumberFormatException.
        if (TextUtils.isEmpty(serverEditDateText)) {
            formsBaseEntity.setServerEditDate(0);
        } else {
            long serverEditDate = Long.parseLong(cursor.getString(15));
            formsBaseEntity.setServerEditDate(serverEditDate);
        }
        formsBaseEntity.setFormBodyId(cursor.getLong(16));
        formsBaseEntity.setServerId(cursor.getString(17));

        // entity and formsBaseEntity are the same object, so the fields set above are on the
        // returned value.
        return entity;
    }

    /**
     * Finds form entity by ID provided by server.
     *
     * @param serverId Server ID
     * @return Found object, null otherwise.
     */
    public BaseEntity findByServerId(String serverId) {
        BaseEntity entity = null;

        // An empty or null server id is logged and returns null without querying.
        if (TextUtils.isEmpty(serverId)) {
            logger.error("DB", "serverId is empty", new String[]{});
            return entity;
        }

        List<BaseEntity> list = query("serverId = ? ",
                new String[]{serverId}, null);

        // Exactly one match is required; zero rows and duplicate server ids are both logged and
        // return null.
        if (null != list && list.size() == 1) {
            entity = list.get(0);
        } else {
            logger.error("DB", "zero or more workflow entities found.", new String[]{});
        }

        return entity;
    }
}
