/*
 * Maps form rows behind the forms content URI to FormsEntity objects and back, on top of
 * FormsBaseEntityDao. Writes add form, submit and approval fields to the base class's
 * ContentValues, either all of them or only the requested columns. Reads let the base fill the
 * entity, then take column 12 and columns 18 to 31 by position, so the order of the columns array
 * is what ties the projection to the reader. While AppUtils reports the customer id missing, the
 * description is encrypted on write and resolved through a cached lookup on read, and on write the
 * plaintext is also handed to DictionaryStore keyed by the row id.
 */
package com.bradarex.customworkflow.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bradarex.customworkflow.backend.SubmitState;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.database.provider.ProviderAuthorities;
import com.bradarex.customworkflow.dictionary.DictionaryStore;
import com.bradarex.customworkflow.encryption.CryptoHelper;
import com.bradarex.customworkflow.encryption.EncryptionState;
import com.bradarex.customworkflow.utils.AppUtils;

import io.swagger.client.model.ApprovalContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FormsDao extends FormsBaseEntityDao
{
  /**
   * Created lazily and assigned only inside getInstance.
   */
  private static FormsDao    instance = null;
  private static final Object        instanceLock = new Object();

  private static final Uri contentUri = Uri.parse(ProviderAuthorities.AUTHORITY_URI + "/forms");
  /**
   * cursorToEntity reads these by index: 12 is description, 18 templateId, 21 submitState, 28
   * approvalStatus, 29 encryptionState and 31 workflow_share_id. Adding a column anywhere but the
   * end shifts every later index the reader uses.
   */
  private static final String[] columns = { "_id", "creationTime",
                                       "url", "itemId",
                                       "streamId", "serverFileName",
                                       "localFileName", "localFilePath",
                                       "syncState", "errorCode",
                                       "retryCount",
                                       "title", "description",
                                       "localFolderName", "version",
                                       "serverEditDate", "formBodyId",
                                       "serverId", "templateId",
                                       "formType", "markedForDelete",
                                       "submitState", "localEditDate",
                                       "isEditing", "workflowId",
                                       "approvalId", "approvalStepId",
                                       "isApprovalLinkedToApprovalStep",
                                       "approvalStatus", "encryptionState",
                                       "shareFolderid", "workflow_share_id",

  };

  /**
   * Lets base-class queries build FormsEntity objects through cursorToEntity.
   */
  @Override
  public Object fromCursor(Cursor cursor)
  {
    return cursorToEntity(cursor);
  }

  private FormsDao ()
  {
  }

  /**
   * Double-checked lazy creation: the outer check skips the lock once the DAO exists, and the
   * inner check stops two threads that both saw null from each creating one.
   */
  public static FormsDao getInstance ()
  {
    if (null == instance) {
      synchronized (instanceLock) {
        if (null == instance) {
          instance = new FormsDao();
        }
      }
    }
    return instance;
  }

  /**
   * Adds the form columns to the base values. A null form type, submit state or approval status,
   * and a local edit date of 0, are left out of the values entirely rather than written.
   */
  @Override
  protected ContentValues toContentValues (BaseEntity entity)
  {
    ContentValues values = super.toContentValues(entity);

    if (entity instanceof FormsEntity) {
      FormsEntity formsEntity = (FormsEntity)entity;

      putString(values, "templateId", formsEntity.getServerTemplateId(), false);
      if (null != formsEntity.getFormType()) {
        // Stored as the enum's getValue(), but cursorToEntity reads the number back as an ordinal
        // into values(), so the two numberings must agree.
        putLong(values, "formType", formsEntity.getFormType().getValue(), false);
      }
      putLong(values, "markedForDelete",
        (formsEntity.isMarkedForDelete() ? 1 : 0), false);
      if (null != formsEntity.getSubmitState()) {
        putLong(values, "submitState", formsEntity.getSubmitState().getValue(), false);
      }
      // A value of 0 means no local edit; the column is skipped, and cursorToEntity turns an empty
      // column back into 0.
      if (0 != formsEntity.getLocalEditDate()) {
        putString(values, "localEditDate", String.valueOf(formsEntity.getLocalEditDate()), false);
      }
      putLong(values, "isEditing",
              (formsEntity.isEditing() ? 1 : 0), false);

      putString(values,"workflowId",formsEntity.getWorkflowId(), false);

      putString(values,"approvalId",formsEntity.getApprovalId(), false);
      putString(values,"approvalStepId",formsEntity.getApprovalStepId(), false);
      putLong(values,"isApprovalLinkedToApprovalStep",
          (formsEntity.isLinkedToApproval() ? 1 : 0), false);
      if (null != formsEntity.getApprovalStatus()) {
        // Stored with toString; cursorToEntity upper-cases the text and resolves it with valueOf,
        // so it must match a constant name apart from case.
        putString(values, "approvalStatus", formsEntity.getApprovalStatus().toString(), false);
      }

      String value = formsEntity.getDescription();
      // A description is written only when it is non-empty and AppUtils.isCustomerIdMissing() is
      // true; otherwise this method adds no description. Entities without an id yet (0 or below)
      // skip the DictionaryStore step, which is keyed by the id string.
      if (!TextUtils.isEmpty(value) && AppUtils.isCustomerIdMissing()) {
        if (formsEntity.getId() > 0) {
          DictionaryStore.getInstance().put(formsEntity.getIdString(), value);
        }
        // The column gets the encrypted text; the plaintext has already gone to DictionaryStore
        // above.
        value = CryptoHelper.encryptString(value);
        putString(values, "description", value, false);
      }

      putString(values,"workflow_share_id",formsEntity.getSharedWorkFlowId(), false);
      putString(values, "shareFolderid", entity.getshareFolderId(), false);

    }
    return values;
  }
  /**
   * Uses the same conversions as toContentValues, but only for the names listed in columns; a null
   * or empty list returns the base result unchanged. shareFolderid has no branch here, and
   * workflow_share_id is written only when it is non-null.
   */
  @Override
  protected ContentValues toPartialContentValues (BaseEntity entity, List<String> columns) {
    ContentValues values = super.toPartialContentValues (entity, columns);

    if ((null != columns) && !columns.isEmpty() && (entity instanceof FormsEntity)) {
      FormsEntity formsEntity = (FormsEntity) entity;

      for (String column : columns) {
        if ("templateId".equals(column)) {
          putString(values, "templateId", formsEntity.getServerTemplateId(), false);
        } else if ("formType".equals(column)) {
          if (null != formsEntity.getFormType()) {
            putLong(values, "formType", formsEntity.getFormType().getValue(), false);
          }
        } else if ("markedForDelete".equals(column)) {
          putLong(values, "markedForDelete",
            (formsEntity.isMarkedForDelete() ? 1 : 0), false);
        } else if ("submitState".equals(column)) {
          if (null != formsEntity.getSubmitState()) {
            putLong(values, "submitState", formsEntity.getSubmitState().getValue(), false);
          }
        } else if ("localEditDate".equals(column)) {
          if (0 != formsEntity.getLocalEditDate()) {
            putString(values, "localEditDate", String.valueOf(formsEntity.getLocalEditDate()), false);
          }
        } else if ("isEditing".equals(column)) {
          putLong(values, "isEditing",
                  (formsEntity.isEditing() ? 1 : 0), false);

        } else if ("workflowId".equals(column)) {
          putString(values,"workflowId",formsEntity.getWorkflowId(), false);

        } else if ("approvalId".equals(column)) {
          putString(values,"approvalId",formsEntity.getApprovalId(), false);

        } else if ("approvalStepId".equals(column)) {
          putString(values,"approvalStepId",formsEntity.getApprovalStepId(), false);

        } else if ("isApprovalLinkedToApprovalStep".equals(column)) {
          putLong(values,"isApprovalLinkedToApprovalStep",
              (formsEntity.isLinkedToApproval() ? 1 : 0), false);

        } else if ("approvalStatus".equals(column)) {
          if (null != formsEntity.getApprovalStatus()) {
            putString(values, "approvalStatus", formsEntity.getApprovalStatus().toString(), false);
          }
        } else if ("description".equals(column)) {
          String value = formsEntity.getDescription();
          if (!TextUtils.isEmpty(value) && AppUtils.isCustomerIdMissing()) {
            if (formsEntity.getId() > 0) {
              DictionaryStore.getInstance().put(formsEntity.getIdString(), value);
            }
            value = CryptoHelper.encryptString(value);
            putString(values, "description", value, false);
          }
        }
        else if ("workflow_share_id".equals(column)) {
          if(formsEntity.getSharedWorkFlowId() != null) {
             putString(values,"workflow_share_id",formsEntity.getSharedWorkFlowId(), false);
          }
        }
      }
    }

    return values;
  }
  /**
   * Returns each distinct templateId among rows whose markedForDelete is 0, in first-seen order; a
   * null id is kept once. If the query yields no cursor, the result is an empty list.
   */
  public List<String> getTemplateIds() {

    List<String> allTemplateIds = new ArrayList<>();
    Cursor cursor = queryWithProjection(new String[] {"templateId"},
        "markedForDelete = ?",
        new String[]{"0"},
        null);

    if (null != cursor) {
      while (cursor.moveToNext()) {
        String templateId = cursor.getString(cursor.getColumnIndex("templateId"));

        if (!allTemplateIds.contains(templateId)) {
          allTemplateIds.add(templateId);
        }
      }
      // Closed once every row has been read, so no cursor stays open after the method returns.
      cursor.close();
    }

    return allTemplateIds;
  }

  /**
   * Expects a cursor over getProjection(). fillFromCursor fills the shared fields first, then the
   * form fields are read by fixed index. Enum columns are used as ordinals into values(), so a
   * stored number outside an enum's range throws ArrayIndexOutOfBoundsException.
   */
  public FormsEntity cursorToEntity (Cursor cursor)
  {
    FormsEntity formsEntity = (FormsEntity) super.fillFromCursor (cursor, new FormsEntity());

    formsEntity.setServerTemplateId(cursor.getString(18));
    formsEntity.setFormType(FormsEntity.FormType.values()[cursor.getInt(19)]);
    formsEntity.setMarkedForDelete(cursor.getInt(20) == 1);
    formsEntity.setSubmitState(SubmitState.values()[cursor.getInt(21)]);
    // Empty or missing text becomes 0; otherwise the text is parsed, so "42" gives 42.
    if (TextUtils.isEmpty(cursor.getString(22))) {
      formsEntity.setLocalEditDate(0);
    } else {
      formsEntity.setLocalEditDate(Long.parseLong(cursor.getString(22)));
    }
    formsEntity.setIsEditing(cursor.getInt(23) == 1);

    formsEntity.setWorkflowId(cursor.getString(24));

    formsEntity.setApprovalId(cursor.getString(25));
    formsEntity.setApprovalStepId(cursor.getString(26));
    formsEntity.setLinkedToApproval(cursor.getInt(27) == 1);
    if (!TextUtils.isEmpty(cursor.getString(28))) {
      // Locale.ROOT keeps the upper-casing independent of the device language. A name that matches
      // no constant makes valueOf throw IllegalArgumentException.
      formsEntity.setApprovalStatus(ApprovalContext.ApprovalStepStatusEnum.valueOf(cursor.getString(28).toUpperCase(Locale.ROOT)));
    }

    // The description is replaced here only under the same condition used on write; otherwise
    // whatever fillFromCursor set, if anything, stands.
    String value = cursor.getString(12);
    if (!TextUtils.isEmpty(value) && AppUtils.isCustomerIdMissing()) {
      // Column 29 is compared as a raw number before encryptionState is set below. At or past
      // PREVIEW_ENCRYPTION_DONE, the stored text goes with the id string to
      // AppUtils.getCachedEncryptedValue; below it, the stored text is used as is.
      if (cursor.getInt(29) >= EncryptionState.PREVIEW_ENCRYPTION_DONE.getEncryptionState()) {
        value = AppUtils.getCachedEncryptedValue(formsEntity.getIdString(), value);
      }
      formsEntity.setDescription(value);
    }

    formsEntity.setEncryptionState(EncryptionState.values()[cursor.getInt(29)]);
    formsEntity.setShareFolderId(cursor.getString(30));

    formsEntity.setSharedWorkFlowId(cursor.getString(31));

    return formsEntity;
  }

  @Override
  public Uri getContentUri ()
  {
    return contentUri;
  }

  /**
   * Returns the shared static array itself, so a caller that changes it changes the projection for
   * every query.
   */
  @Override
  public String[] getProjection () {
    return columns;
  }

}
