/*
 * Maps template file rows behind the templateFiles content URI, using FileBaseEntityDao for the
 * shared file fields. It also supplies the CREATE TABLE statement, whose 14 columns match the
 * projection in order. The reader depends on that order to find encryptionState at index 13.
 */
package com.bradarex.customworkflow.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.TemplateFileEntity;
import com.bradarex.customworkflow.database.provider.ProviderAuthorities;
import com.bradarex.customworkflow.encryption.EncryptionState;

public class TemplateFilesDao extends FileBaseEntityDao
{
  private static TemplateFilesDao    instance = null;
  private static final Object        instanceLock = new Object();

  private static final Uri contentUri = Uri.parse(ProviderAuthorities.AUTHORITY_URI + "/templateFiles");
  /**
   * Same order as the table built by createTableSql; cursorToEntity reads index 13 as
   * encryptionState.
   */
  private static final String[] columns = { "_id", "creationTime",
                                       "url", "itemId", "streamId",
                                       "serverFileName", "localFileName",
                                       "localFilePath",
                                       "syncState", "errorCode",
                                       "retryCount",
                                       "parentId", "hash",
                                       "encryptionState"
  };

  @Override
  public Object fromCursor(Cursor cursor)
  {
    return cursorToEntity(cursor);
  }

  /**
   * Schema for the default TemplateFiles table.
   */
  public static String getCreateTableSql() {
    return createTableSql("TemplateFiles");
  }

  /**
   * Builds the same layout under any given table name. "if not exists" means a repeat call does
   * nothing when the table is already there. Only _id and creationTime carry constraints; every
   * other column may be null.
   */
  public static String createTableSql(String sTable) {
    String sTableName = sTable;
    String sCreateTable = "create table if not exists " + sTableName + "("
        + "_id integer primary key autoincrement, "
        + "creationTime text not null, "
        + "url text, "
        + "itemId text, "
        + "streamId text, "
        + "serverFileName text, "
        + "localFileName text, "
        + "localFilePath text, "
        + "syncState integer, "
        + "errorCode integer, "
        + "retryCount integer, "
        + "parentId integer, "
        + "hash text, "
        + "encryptionState integer );";

    return sCreateTable;
  }

  private TemplateFilesDao ()
  {
  }

  /**
   * Lazy singleton; the inner null check under the lock stops two threads that both saw null from
   * each creating one.
   */
  public static TemplateFilesDao getInstance ()
  {
    if (null == instance) {
      synchronized (instanceLock) {
        if (null == instance) {
          instance = new TemplateFilesDao();
        }
      }
    }
    return instance;
  }

  @Override
  public Uri getContentUri ()
  {
    return contentUri;
  }

  @Override
  protected String[] getProjection () {
    return columns;
  }

  /**
   * No template-file columns are added, so for any entity type the result is exactly the base
   * class's values.
   */
  @Override
  protected ContentValues toContentValues (BaseEntity entity) {
    ContentValues values = super.toContentValues(entity);

    if (entity instanceof TemplateFileEntity) {
    }

    return values;
  }

  /**
   * The base fill runs first, then index 13 is used as an ordinal into EncryptionState.values(); a
   * number past the last constant throws ArrayIndexOutOfBoundsException.
   */
  public TemplateFileEntity cursorToEntity (Cursor cursor)
  {
    TemplateFileEntity templateFileEntity = (TemplateFileEntity) super.fillFromCursor (cursor, new TemplateFileEntity());
    templateFileEntity.setEncryptionState(EncryptionState.values()[cursor.getInt(13)]);
    return templateFileEntity;
  }
}
