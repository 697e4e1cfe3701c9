/*
 * Stores server-supplied constant lists as rows holding a type and a list string behind the
 * serverConstants content URI. Reads go through queryEntities, which runs the base class's
 * queryWhere and turns each row into a ServerConstantsEntity by position. Writes go through
 * saveEntity or insertEntity, which both use the same two-column ContentValues.
 */
package com.bradarex.customworkflow.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bradarex.customworkflow.database.model.ServerConstantsEntity;
import com.bradarex.customworkflow.database.provider.ProviderAuthorities;

import java.util.ArrayList;
import java.util.List;

public class ServerConstantsDao extends ContentProviderDao
{
  private static ServerConstantsDao    instance = null;
  private static final Object        instanceLock = new Object();

  private static final Uri contentUri = Uri.parse(ProviderAuthorities.AUTHORITY_URI + "/serverConstants");

  /**
   * cursorToEntity reads index 0 as the id, 1 as type and 2 as list, so this order must not
   * change.
   */
  private static final String[] columns = { "_id", "type",
                                     "list" };

  @Override
  public Object fromCursor(Cursor cursor)
  {
    return cursorToEntity(cursor);
  }

  private ServerConstantsDao ()
  {
  }

  /**
   * Lazy singleton with the same double-checked pattern as the other DAOs.
   */
  public static ServerConstantsDao getInstance ()
  {
    if (null == instance) {
      synchronized (instanceLock) {
        if (null == instance) {
          instance = new ServerConstantsDao();
        }
      }
    }
    return instance;
  }

  /**
   * Takes the concrete entity type, so it does not override any base conversion. _id is not
   * included; saveEntity passes the id to update separately.
   */
  private ContentValues toContentValues (ServerConstantsEntity entity) {
    ContentValues values = new ContentValues();
    putString(values, "type", entity.getType(), false);
    putString(values, "list", entity.getList(), false);
    return values;
  }

  /**
   * Expects a cursor whose columns follow getProjection() order.
   */
  public ServerConstantsEntity cursorToEntity (Cursor cursor) {

    ServerConstantsEntity entity = new ServerConstantsEntity();
    entity.setId(cursor.getLong(0));
    entity.setType(cursor.getString(1));
    entity.setList(cursor.getString(2));

    return entity;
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
   * Each row becomes one entity in cursor order; a missing cursor gives an empty list. The cursor
   * is closed after the loop.
   */
  public List<ServerConstantsEntity> queryEntities (String selection, String[] selectionArgs, String sortOrder) {
    List<ServerConstantsEntity> allEntities = new ArrayList<ServerConstantsEntity> ();
    Cursor cursor = queryWhere(selection, selectionArgs, sortOrder);
    if (null != cursor) {
      while (cursor.moveToNext()) {
        allEntities.add(cursorToEntity(cursor));
      }
      cursor.close();
    }
    return allEntities;
  }

  /**
   * Updates the row matching the entity's id string; returns the count from update.
   */
  public int saveEntity(ServerConstantsEntity entity) {
    return update(toContentValues(entity), entity.getIdString());
  }

  /**
   * Stores a list of a type that has no row yet; returns the new row id.
   */
  public long insertEntity(ServerConstantsEntity entity) {
    return insert(toContentValues(entity));
  }

  /**
   * Pairs each constant with a fixed string, which getValue returns.
   */
  public enum ConstantType {
    CURRENCY_LIST ("currency"),
    IMAGE_EXTENSIONS ("image_extensions"),
    VIDEO_EXTENSIONS ("video_extensions"),
    AUDIO_EXTENSIONS ("audio_extentions");

    private final String type;
    ConstantType(String type) {
      this.type = type;
    }

    public String getValue() {
      return type;
    }
  }
}
