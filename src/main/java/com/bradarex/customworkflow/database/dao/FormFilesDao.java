package com.bradarex.customworkflow.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormFilesEntity;
import com.bradarex.customworkflow.database.provider.ProviderAuthorities;
import com.bradarex.customworkflow.encryption.EncryptionState;
import com.bradarex.customworkflow.helpers.FileTypeHelper;
import com.bradarex.customworkflow.model.MediaType;

/**
 * Provides CRUD operations on table content. More specifically knows how to
 * fill ContentValues so we can store items in a database and knows which
 * columns of a cursor contain form file data so we can retrieve them.
 */
public class FormFilesDao extends FileBaseEntityDao {

    private static final Object lock = new Object();
    private static FormFilesDao instance;

    private static final Uri contentUri = Uri.parse(ProviderAuthorities.AUTHORITY_URI + "/formFiles");

    /**
     * List of all columns in the following order:
     * id
     * creationTime
     * url
     * itemId
     * streamId
     * serverFileName
     * localFileName
     * localFilePath
     * syncState
     * errorCode
     * retryCount
     * parentId
     * hash
     * markedForDelete
     * fieldId
     * attachmentType
     * metadata
     * encryptionState
     */
    private static final String[] projection = {
            "_id",
            "creationTime",
            "url",
            "itemId",
            "streamId",
            "serverFileName",
            "localFileName",
            "localFilePath",
            "syncState",
            "errorCode",
            "retryCount",
            "parentId",
            "hash",
            "markedForDelete",
            "fieldId",
            "attachmentType",
            "metadata",
            "encryptionState"
    };

    private FormFilesDao() {
        super();
    }

    /**
     * There should be only one instance of this class. Creates if necessary.
     *
     * @return FormFilesDao.
     */
    public static FormFilesDao getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new FormFilesDao();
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

    @Override
    protected ContentValues toContentValues(BaseEntity baseEntity) {
        final ContentValues cv = super.toContentValues(baseEntity);

        if (baseEntity instanceof FormFilesEntity) {
            FormFilesEntity formFilesEntity = (FormFilesEntity) baseEntity;
            // Stored as 1 or 0; fromCursor treats only 1 as true.
            long markedForDelete = formFilesEntity.getMarkedForDelete() ? 1 : 0;
            putLong(cv, "markedForDelete", markedForDelete, false);

            putString(cv, "fieldId", formFilesEntity.getFieldId(), false);
            // Throws if getAttachmentType() returns null, so a form file needs an attachment type
            // before it is saved.
            putString(cv, "attachmentType", formFilesEntity.getAttachmentType().getValue(), false);
            putString(cv, "metadata", formFilesEntity.getMetadata(), false);
        }

        return cv;
    }

    /**
     * Creates a form file entity from the current cursor row.
     *
     * @param cursor query result.
     * @return form file entity.
     */
    @Override
    public FormFilesEntity fromCursor(Cursor cursor) {
        FormFilesEntity formFilesEntity = (FormFilesEntity) super.fillFromCursor(cursor, new FormFilesEntity());

        formFilesEntity.setMarkedForDelete((cursor.getInt(13)) == 1);

        formFilesEntity.setFieldId(cursor.getString(14));

        String attachmentType = cursor.getString(15);
        if (TextUtils.isEmpty(attachmentType)) {
            // No stored attachment type: derive it from the server file name.
            String fileName = cursor.getString(5);
            formFilesEntity.setAttachmentType(FileTypeHelper.detectMediaType(fileName));
        } else {
            // The stored text is upper-cased before lookup, so "image" maps to IMAGE. A name that
            // matches no MediaType constant throws IllegalArgumentException.
            formFilesEntity.setAttachmentType(MediaType.valueOf(attachmentType.toUpperCase(Locale.ROOT)));
        }

        formFilesEntity.setMetadata(cursor.getString(16));
        // Index 17 is used as an ordinal of EncryptionState, so the constant order must stay
        // fixed.
        formFilesEntity.setEncryptionState(EncryptionState.values()[cursor.getInt(17)]);

        return formFilesEntity;
    }


}
