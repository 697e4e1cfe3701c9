/*
 * Maps template rows behind the templates content URI, sharing the form-like fields with
 * FormsBaseEntityDao. Writes add template type, favourite flag, server-deletion flag and field
 * data to the base values, either in full or for just the named columns. Reads let the base fill
 * the entity, then take indexes 18 to 23 by position, so the columns array must keep its order.
 */
package com.bradarex.customworkflow.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.TemplateEntity;
import com.bradarex.customworkflow.database.provider.ProviderAuthorities;
import com.bradarex.customworkflow.encryption.EncryptionState;

import java.util.List;

public class TemplatesDao extends FormsBaseEntityDao
{
  private static TemplatesDao     instance = null;
  private static final Object     instanceLock = new Object();

  private static final Uri contentUri = Uri.parse(ProviderAuthorities.AUTHORITY_URI + "/templates");
  /**
   * cursorToEntity reads indexes 18 to 23 in this order: templateType, isFavorite,
   * deletedOnServer, templateFields, encryptionState, shareFolderid.
   */
  private static final String[] columns = { "_id", "creationTime",
                                       "url", "itemId",
                                       "streamId", "serverFileName",
                                       "localFileName", "localFilePath",
                                       "syncState", "errorCode",
                                       "retryCount",
                                       "title", "description",
                                       "localFolderName", "version",
                                       "serverEditDate",
                                       "formBodyId", "serverId",
                                       "templateType", "isFavorite",
                                       "deletedOnServer", "templateFields",
                                       "encryptionState",
                                       "shareFolderid",
  };

  @Override
  public Object fromCursor(Cursor cursor)
  {
    return cursorToEntity(cursor);
  }

  private TemplatesDao ()
  {
  }

  /**
   * Double-checked lazy creation; the check inside the lock keeps the DAO to one instance when
   * threads race.
   */
  public static TemplatesDao getInstance ()
  {
    if (null == instance) {
      synchronized (instanceLock) {
        if (null == instance) {
          instance = new TemplatesDao();
        }
      }
    }
    return instance;
  }

  /**
   * Booleans are stored as 1 or 0 and read back as true only for 1. templateType is written as
   * getValue() but read back as an ordinal, so those numberings must match.
   */
  @Override
  protected ContentValues toContentValues (BaseEntity entity) {
    ContentValues values = super.toContentValues(entity);

    if (entity instanceof TemplateEntity) {
      TemplateEntity templateEntity = (TemplateEntity) entity;

      putLong(values, "templateType", templateEntity.getTemplateType().getValue(), false);
      putLong(values, "isFavorite",
              (templateEntity.isFavorite() ? 1 : 0), false);
      putLong(values, "deletedOnServer",
              (templateEntity.getDeletedOnServer() ? 1 : 0), false);
      putString(values, "templateFields", templateEntity.getTemplateFields(), false);
      putString(values, "shareFolderid", entity.getshareFolderId(), false);

    }
    return values;
  }
  /**
   * Handles only the names listed in columns; a null or empty list returns the base result as is.
   * A null template type is left out rather than written, and shareFolderid is written only by the
   * full conversion.
   */
  @Override
  protected ContentValues toPartialContentValues (BaseEntity entity, List<String> columns) {
    ContentValues values = super.toPartialContentValues (entity, columns);

    if ((null != columns) && !columns.isEmpty() && (entity instanceof TemplateEntity)) {
      TemplateEntity templateEntity = (TemplateEntity) entity;
      for (String column : columns) {
        if ("templateType".equals(column)) {
          if (null != templateEntity.getTemplateType()) {
            putLong(values, "templateType", templateEntity.getTemplateType().getValue(), false);
          }
        } else if ("isFavorite".equals(column)){
          putLong(values, "isFavorite",
                  (templateEntity.isFavorite() ? 1 : 0), false);
        } else if ("deletedOnServer".equals(column)) {
          putLong(values, "deletedOnServer",
                  (templateEntity.getDeletedOnServer() ? 1 : 0), false);
        } else if ("templateFields".equals(column)) {
          putString(values, "templateFields", templateEntity.getTemplateFields(), false);
        }
      }
    }

    return values;
  }

  /**
   * Expects a cursor over getProjection(). Template type and encryption state are used as ordinals
   * into their enums' values(), so a number outside the range throws
   * ArrayIndexOutOfBoundsException.
   */
  public TemplateEntity cursorToEntity (Cursor cursor)
  {
    TemplateEntity templateEntity = (TemplateEntity) super.fillFromCursor (cursor, new TemplateEntity());

    templateEntity.setTemplateType(TemplateEntity.TemplateType.values()[cursor.getInt(18)]);
    templateEntity.setIsFavorite(cursor.getInt(19) == 1);
    templateEntity.setDeletedOnServer(cursor.getInt(20) == 1);
    templateEntity.setTemplateFields(cursor.getString(21));
    templateEntity.setEncryptionState(EncryptionState.values()[cursor.getInt(22)]);
    templateEntity.setShareFolderId(cursor.getString(23));
    return templateEntity;
  }

  @Override
  public Uri getContentUri ()
  {
    return contentUri;
  }

  /**
   * Returns the shared static array, which WorkflowsDao also reads to build its join map.
   */
  @Override
  public String[] getProjection () {
    return columns;
  }
}
