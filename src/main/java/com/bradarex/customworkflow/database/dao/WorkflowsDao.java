/*
 * Maps workflow rows behind the workflows content URI and describes a Workflows-to-Templates join
 * for a second URI. Unlike FormsDao and TemplatesDao, it builds both ContentValues and entities
 * itself from its own 13-column projection, without calling the base class. The joined column list
 * and the map from getJoinedColumnMap expose template fields under names such as formTitle and
 * formID next to the workflow columns.
 */
package com.bradarex.customworkflow.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.WorkflowEntity;
import com.bradarex.customworkflow.database.provider.ProviderAuthorities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowsDao extends FormsBaseEntityDao
{
  private static WorkflowsDao     instance = null;
  private static final Object     instanceLock = new Object();

  private static final Uri contentUri = Uri.parse(ProviderAuthorities.AUTHORITY_URI + "/workflows");
  private static final Uri formsContentUri = Uri.parse(ProviderAuthorities.AUTHORITY_URI + "/workflowsForms");

  /**
   * cursorToEntity reads this order by index: serverEditDate at 10, streamId at 11, streamVersion
   * at 12.
   */
  private static final String[] columns = { "_id", "title",
                                       "description", "serverId",
                                       "workflowType", "serverTemplateId",
                                       "isFavourite",
                                       "syncState",
                                       "errorCode", "retryCount",
                                       "serverEditDate",
                                       "streamId", "streamVersion"
                                   };

  /**
   * On a cursor built from these columns, indexes 11 and 12 hold formTitle and formID rather than
   * streamId and streamVersion, so such a cursor does not fit cursorToEntity's positions. The
   * highest streamVersion comes back under the alias max_column.
   */
  private static final String[] joinedColumns = { "Workflows._id",
      "Workflows.title",
      "Workflows.description",
      "Workflows.serverId",
      "Workflows.workflowType",
      "Workflows.serverTemplateId",
      "Workflows.isFavourite",
      "Workflows.syncState",
      "Workflows.errorCode", "Workflows.retryCount",
      "Workflows.serverEditDate",
      "Templates.title AS formTitle",
      "Templates._id AS formID",
      "MAX(Workflows.streamVersion) AS max_column"
  };

  @Override
  public Object fromCursor(Cursor cursor)
  {
    return cursorToEntity(cursor);
  }

  private WorkflowsDao ()
  {
  }

  public static WorkflowsDao getInstance ()
  {
    if (null == instance) {
      synchronized (instanceLock) {
        if (null == instance) {
          instance = new WorkflowsDao();
        }
      }
    }
    return instance;
  }

  /**
   * Returns null for anything that is not a WorkflowEntity, and _id is never written.
   * serverEditDate and streamVersion go through String.valueOf, so a date of 0 is stored as "0"
   * and parsed back to 0.
   */
  @Override
  protected ContentValues toContentValues (BaseEntity entity) {
    ContentValues values = null;

    if (entity instanceof WorkflowEntity) {
      values = new ContentValues();
      WorkflowEntity workflowEntity = (WorkflowEntity) entity;

      putString(values, "title", workflowEntity.getTitle(), false);
      putString(values, "description", workflowEntity.getDescription(), false);
      putString(values, "serverId", workflowEntity.getServerId(), false);
      putLong(values, "workflowType", workflowEntity.getWorkflowType().getValue(), false);
      putString(values, "serverTemplateId", workflowEntity.getServerTemplateId(), false);
      putLong(values, "isFavourite", (workflowEntity.getIsFavourite() ? 1 : 0), false);
      // Written with getSyncState(), but read back as an ordinal into
      // BaseEntity.SyncState.values(); the two must agree.
      putLong(values, "syncState", workflowEntity.getSyncState().getSyncState(), false);
      putLong(values, "errorCode", workflowEntity.getErrorCode(), false);
      putLong(values, "retryCount", workflowEntity.getRetryCount(), false);

      putString(values, "serverEditDate",
          String.valueOf(workflowEntity.getServerEditDate()), false);
      // A null stream id is passed through as null, like the other string columns.
      putString(values, "streamId", workflowEntity.getStreamId(), false);
      putString(values, "streamVersion", String.valueOf(workflowEntity.getStreamVersion()), false);
    }
    return values;
  }

  /**
   * Fills every field from the 13 positions of getProjection(). workflowType and syncState are
   * used as ordinals into their enums, so an out-of-range number throws
   * ArrayIndexOutOfBoundsException.
   */
  public WorkflowEntity cursorToEntity (Cursor cursor) {

    WorkflowEntity workflowEntity = new WorkflowEntity();
    workflowEntity.setId(cursor.getLong(0));
    workflowEntity.setTitle(cursor.getString(1));
    workflowEntity.setDescription(cursor.getString(2));
    workflowEntity.setServerId(cursor.getString(3));
    workflowEntity.setWorkflowType(WorkflowEntity.WorkflowType.values()[cursor.getInt(4)]);
    workflowEntity.setServerTemplateId(cursor.getString(5));
    workflowEntity.setIsFavorite(cursor.getInt(6) == 1);
    workflowEntity.setSyncState(BaseEntity.SyncState.values()[cursor.getInt(7)]);
    workflowEntity.setErrorCode(cursor.getInt(8));
    workflowEntity.setRetryCount(cursor.getInt(9));
    // Missing or empty text gives 0; otherwise the text is parsed, e.g. "1500" gives 1500L.
    if (TextUtils.isEmpty(cursor.getString(10))) {
      workflowEntity.setServerEditDate(0);
    } else {
      workflowEntity.setServerEditDate(Long.parseLong(cursor.getString(10)));
    }
    workflowEntity.setStreamId(cursor.getString(11));
    // streamVersion is written as text and read here with getInt, which depends on SQLite turning
    // numeric text into a number.
    workflowEntity.setStreamVersion(cursor.getInt(12));
    return workflowEntity;
  }

  @Override
  public Uri getContentUri ()
  {
    return contentUri;
  }

  public Uri getFormsContentUri() {return formsContentUri;}

  @Override
  public String[] getProjection () {
    return columns;
  }

  /**
   * Collects each distinct serverTemplateId across all workflow rows, with no filter, in
   * first-seen order. If there is no cursor, the result is an empty list.
   */
  public List<String> getServerTemplateIds() {
    List<String> listIds = new ArrayList<>();

    Cursor cursor = queryWithProjection(new String[]{"serverTemplateId"}, null, null, null);

    if (null != cursor) {
      while (cursor.moveToNext()) {
        String templateId = cursor.getString(cursor.getColumnIndex("serverTemplateId"));

        if (!listIds.contains(templateId)) {
          listIds.add(templateId);
        }
      }
      cursor.close();
    }

    return listIds;
  }

  public String[] getJoinedColumns() {
    return joinedColumns;
  }

  /**
   * Maps each name a joined query may use to the qualified column it stands for: every Workflows
   * and Templates column maps to itself, and formTitle and formID map to Templates.title and
   * Templates._id. For example, "title" from the templates projection adds both formTitle and
   * Templates.title.
   */
  public Map<String, String> getJoinedColumnMap() {

    Map<String, String> joinedColumnMap = new HashMap<String, String>();
    // This local array is this DAO's own projection, taken through getProjection, not the joined
    // list.
    String[] columns = getProjection();
    for (String column : columns) {
      joinedColumnMap.put("Workflows." + column, "Workflows." + column);
    }

    // Template columns come from TemplatesDao's projection, so columns added there also appear in
    // this map.
    String[] templateColumns = TemplatesDao.getInstance().getProjection();
    for (String column : templateColumns) {
      if (column.equals("title")) {
        joinedColumnMap.put("formTitle", "Templates." + column);
      }
      if (column.equals("_id")) {
        joinedColumnMap.put("formID", "Templates." + column);
      }
      joinedColumnMap.put("Templates." + column, "Templates." + column);
    }
    return joinedColumnMap;
  }
}
