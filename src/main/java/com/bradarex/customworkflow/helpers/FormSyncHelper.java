/*
 * Keeps local form, template and workflow rows and their body and attachment files in step with
 * the server backend. loadForm is the entry point for opening a form: it downloads a missing form
 * body through downloadFormBody, then looks up the form's template and either finishes its
 * download (ensureTemplateDownloaded) or fetches and inserts it (createMissingTemplate,
 * saveDownloadedTemplate). Each download goes through updateFromServer, which writes the body file
 * before copying server fields, and then syncFileEntities, which matches attachment rows by itemId
 * and hash. Sync state lives both on the in-memory entity and in the DB, and DOWNSYNC_IN_PROGRESS
 * is stored before the network call so that loadForm returns early for an entity already in that
 * state.
 */
package com.bradarex.customworkflow.helpers;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.backend.SharefileWorkflowBackend;
import com.bradarex.customworkflow.backend.ServerModelMapper;
import com.bradarex.customworkflow.backend.SubmitState;
import com.bradarex.customworkflow.backend.WorkflowService;
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.database.dao.TemplatesDao;
import com.bradarex.customworkflow.database.dao.TemplateFilesDao;
import com.bradarex.customworkflow.database.dao.FormFilesDao;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.dao.BaseEntityDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.BaseEntity.SyncState;
import com.bradarex.customworkflow.database.model.FormFilesEntity;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormsBaseEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.database.model.TemplateEntity;
import com.bradarex.customworkflow.database.model.TemplateFileEntity;
import com.bradarex.customworkflow.database.model.WorkflowEntity;
import com.bradarex.customworkflow.model.EntityType;
import com.bradarex.customworkflow.parsing.FormParser;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.utils.FileNameUtils;
import com.bradarex.customworkflow.utils.FileUtils;

import io.swagger.client.model.Submission;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.bradarex.customworkflow.database.model.BaseEntity.SyncState.DONE;
import static com.bradarex.customworkflow.database.model.BaseEntity.SyncState.DOWNSYNC;
import static com.bradarex.customworkflow.database.model.BaseEntity.SyncState.DOWNSYNC_ERROR;
import static com.bradarex.customworkflow.database.model.BaseEntity.SyncState.DOWNSYNC_IN_PROGRESS;
import static com.bradarex.customworkflow.database.model.BaseEntity.SyncState.UNSUPPORTED_FIELDS;
import static com.bradarex.customworkflow.encryption.EncryptionState.DECRYPTED_FILE_DELETION_DONE;
import static com.bradarex.customworkflow.model.EntityType.FORMS_ENTITY;
import static com.bradarex.customworkflow.model.EntityType.TEMPLATE_ENTITY;
import static com.bradarex.customworkflow.model.EntityType.WORKFLOW_ENTITY;

/**
 * Holds only static helpers; the logger is the one field, so calls share state only through the DB
 * tables and files they touch.
 */
public class FormSyncHelper {

    private static Logger logger = Logger.forClass(FormSyncHelper.class);

    /**
     * Serializes the submission with FormParser and writes it over the entity's body file at
     * getFullPath(). Returns false if either argument is null or if serializing or writing throws.
     */
    public static boolean saveFormData(FormsBaseEntity formEntity, Submission submission) {
        boolean bRet = true;

        if (formEntity != null && submission != null) {
            try {
                String submitModelString = new FormParser().serialize(submission);
                FileUtils.writeToFile(formEntity.getFullPath(), submitModelString);
            }
            catch (Exception e) {
                logger.error("DB", "Form data save failed: ", e);
                bRet = false;
            }
        } else {
            logger.error("SubmitEngine", "Form data save failed. formEntity or cltwfroot is null.");
            bRet = false;
        }
        return bRet;
    }


    /**
     * Returns the template entity for the form, not the form itself, on the normal path. In NEW
     * mode the argument must be a WorkflowEntity; in any other mode it must be a FormsEntity.
     * Returns null when the body download or the template fetch fails, and returns the form entity
     * unchanged when its download is already running or it has unsupported fields, so callers must
     * check the type of the result.
     */
    public static BaseEntity loadForm(FormsBaseEntity workflow, FormMode formMode) {
        String sTemplateId = null;

        WorkflowEntity wfEntity;
        FormsEntity formEntity;

        if (formMode == FormMode.NEW) {
            wfEntity = (WorkflowEntity) workflow;
            sTemplateId = wfEntity.getServerTemplateId();
        }
        else {
            // DOWNSYNC and DOWNSYNC_ERROR both mean the body file is not on disk yet, so both
            // trigger a fresh download before the template id is read.
            if (workflow.getSyncState() == DOWNSYNC || workflow.getSyncState() == DOWNSYNC_ERROR) {
                logger.detail("FormLoader", "Form body was not downloaded. Starting download.");

                SharefileWorkflowBackend service = SharefileWorkflowBackend.create();
                BaseEntityDao formDao = FormsDao.getInstance();

                if (!downloadFormBody(service, FORMS_ENTITY, formDao, workflow)) {
                    logger.error("FormLoader", "Failed to download form body");
                    workflow = null;
                    return workflow;
                }
            } else if (workflow.getSyncState() == DOWNSYNC_IN_PROGRESS) {
                logger.detail("FormLoader", "Form body download is in progress already, starting DBObserver.");
                return workflow;
            } else if (workflow.getSyncState() == UNSUPPORTED_FIELDS) {
                logger.detail("FormLoader", "Can't download form as it has unsupported fields");
                return workflow;
            }

            // The cast happens after the download because downloadFormBody may have refreshed
            // serverTemplateId from the server.
            formEntity = (FormsEntity) workflow;
            sTemplateId = formEntity.getServerTemplateId();
        }

        BaseEntityDao baseEntityDao = TemplatesDao.getInstance();
        String whereClause = "serverId = ?";
        String[] whereArgs = new String[] {sTemplateId};
        List<BaseEntity> templates;
        templates = baseEntityDao.query(whereClause, whereArgs, null);

        // A single match is required. Both zero rows and duplicate rows for one serverId fall
        // through to createMissingTemplate, so two rows sharing the same serverId lead to a third
        // being fetched and inserted.
        if (templates!= null && templates.size() == 1) {
            return ensureTemplateDownloaded(templates.get(0));
        }
        else {
            return createMissingTemplate(sTemplateId);
        }
    }

    /**
     * Fetches the template by passing the template id as the server file name. A null result from
     * the backend is handled by saveDownloadedTemplate, which then returns null.
     */
    private static BaseEntity createMissingTemplate(String sTemplateId) {
        SharefileWorkflowBackend service = SharefileWorkflowBackend.create();
        BaseEntity templateEntity;

        logger.detail("FormLoader", "Template entry was not present in DB, creating entry.");

        templateEntity = service.findEntityByServerFileName(sTemplateId);

        // save the downloaded templateEntity
        templateEntity = saveDownloadedTemplate(templateEntity);

        return templateEntity;
    }

    /**
     * Inserts a freshly fetched template, writes its body file and syncs its attachment rows.
     * Returns the inserted entity with its new DB id, or null on a null input, a failed insert or
     * a failed body write.
     */
    public static BaseEntity saveDownloadedTemplate(BaseEntity templateEntity) {
        if (templateEntity == null) {
            logger.error("FormLoader", "Failed to download template from server.");
            templateEntity = null;
        }
        else {
            // Marked DONE before insert because the body is written right after; a failed write
            // then stores DOWNSYNC_ERROR, so a later load downloads it again, and the entity is
            // dropped by returning null.
            templateEntity.setSyncState(DONE);

            // insertFormEntity assigns the local folder, file name and path, and the row id that
            // getFullPath and syncFileEntities depend on below.
            if (!insertFormEntity(TEMPLATE_ENTITY, TemplatesDao.getInstance(), templateEntity)) {
                logger.error("FormLoader", "Error creating missing template entry in DB");
                templateEntity = null;
            } else {
                // write downloaded templateEntity data to its file
                if (!FileUtils.writeToFile(templateEntity.getFullPath(), ((FormsBaseEntity) templateEntity).getFormBody())) {
                    templateEntity.setSyncState(DOWNSYNC_ERROR);
                    // The failed write is persisted with a full row update, so the DOWNSYNC_ERROR
                    // state and the incremented retry count survive even though the caller gets
                    // null.
                    int nRetryCount = templateEntity.getRetryCount();
                    templateEntity.setRetryCount(nRetryCount + 1);
                    logger.error("SyncEngine", "Error updating form data file with server data file: " + templateEntity.getFullPath());
                    TemplatesDao.getInstance().update(templateEntity);
                    templateEntity = null;
                } else {
                    // The same object serves as both server and local entity here: its attachment
                    // list comes from the server data, and its new row id is the parentId that
                    // existing file rows are matched against.
                    syncFileEntities(TEMPLATE_ENTITY, templateEntity, templateEntity);
                }
            }
        }
        return templateEntity;
    }

    /*
    Sync attachment entities from server file entity to local file entity
     */
    public static void syncFileEntities(EntityType entityType, BaseEntity serverEntity, BaseEntity localEntity) {
        // Dispatches on entity type to the matching file DAO and ServerModelMapper extractor.
        // WORKFLOW_ENTITY and any other type do nothing, as does a null entity.
        List<BaseEntity> localFileEntities;
        List<BaseEntity> serverFileEntities;

        if (serverEntity == null || localEntity == null) {
            return;
        }

        if (entityType == TEMPLATE_ENTITY) {
            // Local attachment rows are linked to their parent through parentId holding the
            // parent's id as a string.
            String whereClause = "parentId = ?";
            String[] whereArgs = new String[]{localEntity.getIdString()};
            localFileEntities = TemplateFilesDao.getInstance().query(whereClause, whereArgs, null);

            ServerModelMapper modelMapper = new ServerModelMapper();
            serverFileEntities = modelMapper.extractTemplateFiles(serverEntity);
            reconcileFileEntries(TEMPLATE_ENTITY, serverFileEntities, localFileEntities, TemplateFilesDao.getInstance());

        } else if (entityType == FORMS_ENTITY) {
            String whereClause = "parentId = ?";
            String[] whereArgs = new String[]{localEntity.getIdString()};
            localFileEntities = FormFilesDao.getInstance().query(whereClause, whereArgs, null);

            ServerModelMapper modelMapper = new ServerModelMapper();
            serverFileEntities = modelMapper.extractSubmissionFiles(serverEntity);
            reconcileFileEntries(FORMS_ENTITY, serverFileEntities, localFileEntities, FormFilesDao.getInstance());
        }
    }

    /**
     * Three-way merge of attachment rows. A server file whose itemId matches a local row updates
     * that row when the hashes differ; a server file with no match is inserted; a local row left
     * unmatched is deleted in one batch. DB errors are only logged, so the merge continues past a
     * failed insert or update.
     */
    private static void reconcileFileEntries(EntityType entityType, List<BaseEntity> serverFileEntities,
                                             List<BaseEntity> localFileEntities, BaseEntityDao dao) {
        // Starts as a copy of every local row; each matched row is removed, so whatever remains at
        // the end has no counterpart on the server.
        List<BaseEntity> filesToDelete = new ArrayList<BaseEntity>(localFileEntities);

        for (BaseEntity serverFileEntity : AppUtils.orEmptyList(serverFileEntities)) {
            boolean entryExists = false;

            for (BaseEntity localFileEntity : AppUtils.orEmptyList(localFileEntities)) {
                // Rows with an empty itemId never match, so a server file can be inserted beside
                // an unsent local row that has no itemId yet.
                if (!TextUtils.isEmpty(localFileEntity.getItemId()) && localFileEntity.getItemId().equals(serverFileEntity.getItemId())) {
                    entryExists = true;

                    // The row is rewritten only when the local hash is non-empty and differs from
                    // the server hash. For example local "h1" against server "h2" updates the row,
                    // while an empty local hash or equal hashes leave it untouched.
                    if (entityType == TEMPLATE_ENTITY && !TextUtils.isEmpty(((TemplateFileEntity)localFileEntity).getHash()) && !((TemplateFileEntity)localFileEntity).getHash().equals(((TemplateFileEntity)serverFileEntity).getHash()) ||
                            entityType == FORMS_ENTITY && !TextUtils.isEmpty(((FormFilesEntity)localFileEntity).getHash()) && !((FormFilesEntity)localFileEntity).getHash().equals(((FormFilesEntity)serverFileEntity).getHash())) {
                        copyServerFileFields(entityType, localFileEntity, serverFileEntity);

                        // update old Entry in local DB with fields of fileEntity received from server
                        int updateResult = dao.update(localFileEntity);
                        if (updateResult == 0) {
                            logger.error("DB", "Error updating file entity in DB: "+ localFileEntity.getServerFileName());
                        }
                    }
                    // Item found and processed in the local list, remove it from "to delete list"
                    filesToDelete.remove(localFileEntity);
                    // Stops at the first local row with this itemId; any later duplicate stays in
                    // filesToDelete and is deleted below.
                    break;
                }
            }

            // There was no matching local entry for file received from server, insert it in DB
            if (!entryExists) {
                // The server entity itself is inserted, so its fields, including any parentId set
                // by the mapper, become the new row.
                long insertResult = dao.insert(serverFileEntity);
                if (insertResult < 0) {
                    logger.error("DB", "Error inserting file entity in DB: "+ serverFileEntity.getServerFileName());
                }
            }
        }

        if (filesToDelete.size() > 0) {
            // Now all items in the "items_to_delete list" are those which are found no more on Server
            // For such items, delete the local index data
            ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();

            for (BaseEntity localFileEntity: filesToDelete) {
                // Unmatched rows without an itemId are kept, since they have never been on the
                // server and may be newly created locally.
                if (!TextUtils.isEmpty(localFileEntity.getItemId())) {
                    logger.detail("SyncEngine", "File " + localFileEntity.getServerFileName() + "not found on server. deleting local entry also.");
                    batchOperations.add(dao.newDeleteOperation(localFileEntity.getId()));

                } else {
                    logger.detail("SyncEngine", "Ignoring deletion of file entity with null itemId. It can be newly created file");
                }
            }

            // All deletes go through one applyBatch call; if it throws, the failure is logged and
            // the rows stay in place.
            try {
                dao.applyBatch(batchOperations);
            } catch (RemoteException | OperationApplicationException e) {
                logger.error("SyncEngine", "Error performing batch query for delete operations");
            }
        }
    }

    /**
     * Copies the server identity, hash, share folder, URL and file name onto the local row, then
     * puts it back in DOWNSYNC with the new hash.
     */
    private static void copyServerFileFields(EntityType entityType, BaseEntity localFileEntity, BaseEntity serverFileEntity) {
        localFileEntity.setItemId(serverFileEntity.getItemId());
        if (entityType == TEMPLATE_ENTITY)
            ((TemplateFileEntity) localFileEntity).setHash(((TemplateFileEntity)serverFileEntity).getHash());
        else if (entityType == FORMS_ENTITY)
            ((FormFilesEntity) localFileEntity).setHash(((FormFilesEntity)serverFileEntity).getHash());


        localFileEntity.setShareFolderId(serverFileEntity.getshareFolderId());
        localFileEntity.setUrl(serverFileEntity.getUrl());
        localFileEntity.setServerFileName(serverFileEntity.getServerFileName());
        localFileEntity.setSyncState(DOWNSYNC);
    }

    /**
     * Prepares local paths and, for non-workflow types, creates the entity's folders before
     * inserting the row. On success the generated row id is set on the entity; a negative insert
     * id or a failed folder creation returns false without inserting or with no id set.
     */
    public static boolean insertFormEntity(EntityType entityType, BaseEntityDao dao, BaseEntity formEntity) {
        long insertId;
        boolean bRet;

        // Must run before createEntityFolders, which receives the entity after its local folder
        // name has been set here.
        initLocalPaths(entityType, (FormsBaseEntity) formEntity);

        if (entityType != WORKFLOW_ENTITY && !FileUtils.createEntityFolders(entityType, (FormsBaseEntity) formEntity)) {
            logger.error("SyncEngine", "Error creating child folders for form: "+ ((FormsBaseEntity) formEntity).getTitle());
            bRet = false;
        } else {
            insertId = dao.insert(formEntity);

            if (insertId < 0) {
                logger.error("DB", "Error inserting in DB for: "+ ((FormsBaseEntity) formEntity).getTitle());
                bRet = false;
            } else {
                formEntity.setId(insertId);
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Gives template and form entities a new local folder name and file name, each from its own
     * generateUuid call, and builds the body path from them. Workflow entities are left without
     * local paths.
     */
    private static void initLocalPaths(EntityType entityType, FormsBaseEntity formsEntity) {
        String sFilePath = null;
        if (entityType != WORKFLOW_ENTITY) {
            if (entityType == TEMPLATE_ENTITY) {
                sFilePath = StoragePaths.templatesFolder;
            } else {
                sFilePath = StoragePaths.formsFolder;
            }

            // populate local path for the entity file
            // The fileName in local file system and filename on server will be same
            formsEntity.setLocalFolderName(FileNameUtils.generateUuid());
            formsEntity.setLocalFileName(FileNameUtils.generateUuid());
            // The server file name is set to the same generated value as the local file name.
            formsEntity.setServerFileName(formsEntity.getLocalFileName());
            // For example, for a template this yields templatesFolder + folderUuid +
            // File.separator + fileUuid.
            formsEntity.setLocalFilePath(sFilePath + formsEntity.getLocalFolderName() + File.separator + formsEntity.getLocalFileName());
            // Each new entity starts with error code -1 and a retry count of 0.
            formsEntity.setErrorCode(-1);
            formsEntity.setRetryCount(0);
        }
    }


    /**
     * Brings an existing template row to a usable state. A template not yet downloaded is fetched
     * and stored with a full row update, whatever the fetch result. A downloaded template missing
     * its field types has them parsed from the body file. Any other state returns the entity
     * unchanged, and null is returned only if that parsing fails.
     */
    private static BaseEntity ensureTemplateDownloaded(BaseEntity workflow) {
        if (workflow.getSyncState() == DOWNSYNC || workflow.getSyncState() == DOWNSYNC_ERROR) {
            BaseEntityDao templateDao = TemplatesDao.getInstance();
            logger.detail("FormLoader", "Form template was not downloaded. Starting download.");

            // Stores the in-progress state first, so a concurrent loadForm sees the template as
            // downloading while the network call runs.
            setSyncStateInDb(DOWNSYNC_IN_PROGRESS, workflow, templateDao);

            SharefileWorkflowBackend service = SharefileWorkflowBackend.create();
            BaseEntity serverEntity = service.findEntityByServerFileName(((FormsBaseEntity)workflow).getServerId());

            // updateFromServer leaves the entity in DONE or DOWNSYNC_ERROR in memory, and the full
            // update on the next line persists that state and any retry count.
            updateFromServer(workflow, serverEntity);

            templateDao.update(workflow);

        } else if (workflow.getSyncState() == DONE) {
            // An empty templateFields value on a DONE template means the field types were never
            // stored, so they are rebuilt from the body on disk.
            if (TextUtils.isEmpty(((TemplateEntity)workflow).getTemplateFields())) {
                if (!extractTemplateFields((TemplateEntity) workflow)) {
                    logger.error("FormLoader", "");
                    workflow = null;
                }
            }
        } else if (workflow.getSyncState() == UNSUPPORTED_FIELDS) {

        }
        return workflow;
    }

    /**
     * Reads the template body from disk and stores the comma-joined field OData types from
     * FormParser into templateFields. Only that column is written. Returns false if the file
     * content is empty or no types are found.
     */
    private static boolean extractTemplateFields(TemplateEntity workflow) {
        String fieldOdataTypes;
        boolean bRet = false;
        String templateBody = FileUtils.readFileContent(workflow.getFullPath());

        if (!TextUtils.isEmpty(templateBody)) {
            ArrayList<String> columnsToUpdate = new ArrayList<String>(Arrays.asList("templateFields"));
            fieldOdataTypes = FormParser.getFieldOdataTypes(templateBody);

            if (TextUtils.isEmpty(fieldOdataTypes)) {
                logger.error("FormLoader", "no fields extracted from form body");
            } else {
                workflow.setTemplateFields(fieldOdataTypes);
                TemplatesDao.getInstance().updatePartial(workflow, columnsToUpdate);
                bRet = true;
            }
        } else {
            logger.error("SyncEngine", "Error reading form body to parse field Types.");
        }

        return bRet;
    }

    /**
     * Copies a downloaded server entity into the local one, in memory only; callers persist the
     * result. A null server entity or a failed body write sets DOWNSYNC_ERROR and increments the
     * retry count, for example from 2 to 3, and leaves every other field unchanged.
     */
    public static void updateFromServer(BaseEntity localEntity, BaseEntity serverEntity) {
        if (serverEntity == null) {
            int nRetryCount;
            localEntity.setSyncState(DOWNSYNC_ERROR);
            nRetryCount = localEntity.getRetryCount();
            localEntity.setRetryCount(nRetryCount + 1);
            logger.error("SyncEngine", "serverEntity is null");
            return;
        }

        // update localEntity file data with values from server
        if (!FileUtils.writeToFile(localEntity.getFullPath(), ((FormsBaseEntity)serverEntity).getFormBody())) {
            int nRetryCount;
            localEntity.setSyncState(DOWNSYNC_ERROR);
            nRetryCount = localEntity.getRetryCount();
            localEntity.setRetryCount(nRetryCount + 1);
            logger.error("SyncEngine", "Error updating local form data file with server data file: "+ localEntity.getFullPath());
        } else {
            // file data written to disk, now copy the server fields to the local entity.

            if (((FormsBaseEntity)localEntity).getEntityType() == WORKFLOW_ENTITY) {
                ((WorkflowEntity) localEntity).setIsFavorite(((WorkflowEntity)serverEntity).getIsFavourite());
            }

            // A successful write marks the entity DONE and its encryption state
            // DECRYPTED_FILE_DELETION_DONE.
            localEntity.setSyncState(DONE);
            localEntity.setEncryptionState(DECRYPTED_FILE_DELETION_DONE);
            ((FormsBaseEntity)localEntity).setVersion(((FormsBaseEntity)serverEntity).getVersion());
            ((FormsBaseEntity)localEntity).setServerEditDate(((FormsBaseEntity) serverEntity).getServerEditDate());

            // Forms take their local edit date from the server edit date, so right after a
            // download the local and server edit dates are equal. Forms also copy the workflow and
            // approval fields and the template id.
            if (((FormsBaseEntity)localEntity).getEntityType() == FORMS_ENTITY) {
                ((FormsEntity)localEntity).setLocalEditDate(((FormsBaseEntity) serverEntity).getServerEditDate());
                ((FormsEntity)localEntity).setWorkflowId(((FormsEntity)serverEntity).getWorkflowId());
                ((FormsEntity)localEntity).setApprovalId(((FormsEntity)serverEntity).getApprovalId());
                ((FormsEntity)localEntity).setApprovalStatus(((FormsEntity)serverEntity).getApprovalStatus());
                ((FormsEntity)localEntity).setApprovalStepId(((FormsEntity)serverEntity).getApprovalStepId());
                ((FormsEntity)localEntity).setLinkedToApproval(((FormsEntity)serverEntity).isLinkedToApproval());
                ((FormsEntity)localEntity).setServerTemplateId(((FormsEntity)serverEntity).getServerTemplateId());

                // a disabled form stays disabled
                if (((FormsEntity)localEntity).getSubmitState() == SubmitState.DISABLED) {
                    ((FormsEntity)localEntity).setSubmitState(SubmitState.DISABLED);
                }
            }

            // Templates also take their stored field types and description from the server copy.
            if (((FormsBaseEntity)localEntity).getEntityType() == TEMPLATE_ENTITY) {
                ((TemplateEntity) localEntity).setTemplateFields(((TemplateEntity) serverEntity).getTemplateFields());
                ((TemplateEntity) localEntity).setDescription(((FormsBaseEntity) serverEntity).getDescription());
            }

            localEntity.setItemId(serverEntity.getItemId());
            localEntity.setUrl(serverEntity.getUrl());
            ((FormsBaseEntity)localEntity).setTitle(((FormsBaseEntity)serverEntity).getTitle());
            localEntity.setCreationDate(serverEntity.getCreationDate());
            // The local row id and folder name are copied onto the server object, so later uses of
            // it, such as the attachment sync in downloadFormBody, see the local row's identity.
            serverEntity.setId(localEntity.getId());
            ((FormsBaseEntity)serverEntity).setLocalFolderName(((FormsBaseEntity)localEntity).getLocalFolderName());
        }
    }


    /**
     * Deletes the form's body folder and its attachment folder, both named by the same local
     * folder name under the base dir. Each deletion is attempted, and its failure logged,
     * independently of the other.
     */
    public static void deleteFormFolders(FormsBaseEntity formEntity) {
        // Delete the forms folder
        File formsFolder = new File(StoragePaths.getBaseDir(), StoragePaths.formsFolder + formEntity.getLocalFolderName());
        if (!AppUtils.deleteRecursively(formsFolder)) {
            logger.error("File", "Error deleting forms folder.");
        }

        // Delete the Form' attachment folder
        formsFolder = new File(StoragePaths.getBaseDir(), StoragePaths.formFilesFolder + formEntity.getLocalFolderName());
        if (!AppUtils.deleteRecursively(formsFolder)) {
            logger.error("File", "Error deleting form attachment's folder");
        }
    }
    /*
    Download form body from the server and update the form entry in DB
     */
    public static boolean downloadFormBody(WorkflowService service, EntityType entityType, BaseEntityDao formDao, BaseEntity formEntity) {

        // Returns true only when the server copy was found, its body was written, the row update
        // changed at least one row and the attachments were reconciled.
        boolean bRet = false;
        BaseEntity serverFormEntity;

        // Unless it has unsupported fields, the entity is marked DOWNSYNC_IN_PROGRESS in the DB
        // before any network call; loadForm treats that state as a download already running.
        if (formEntity.getSyncState() != UNSUPPORTED_FIELDS) {
            setSyncStateInDb(DOWNSYNC_IN_PROGRESS, formEntity, formDao);
        }

        // Templates are looked up by server file name and forms by id, both using the entity's
        // serverId.
        if (entityType == TEMPLATE_ENTITY) {
            // Entities with unsupported fields return false here without any network call, and
            // their stored state stays UNSUPPORTED_FIELDS because the in-progress write above was
            // skipped.
            if (formEntity.getSyncState() == UNSUPPORTED_FIELDS) {
                logger.error("FormLoader", "The template " + ((TemplateEntity) formEntity).getTitle() + " has unsupported fields");
                return bRet;
            }
            serverFormEntity = service.findEntityByServerFileName(((FormsBaseEntity)formEntity).getServerId());
        } else {
            if (formEntity.getSyncState() == UNSUPPORTED_FIELDS) {
                logger.error("FormLoader", "The form " + formEntity.getLocalFileName() + " has unsupported fields");
                return bRet;
            }
            serverFormEntity = service.findEntityById(((FormsBaseEntity)formEntity).getServerId());
        }

        if (serverFormEntity != null) {
            // Update the formData file
            updateFromServer(formEntity, serverFormEntity);

            // Attachments are reconciled only after the parent row update succeeds and the body
            // was written, so file rows are not synced for a parent whose row failed to update.
            if (formDao.update(formEntity) > 0 && formEntity.getSyncState() == DONE) {
                // For any Attachment files associated with the form, create records in DB if required
                syncFileEntities(entityType, serverFormEntity, formEntity);

                bRet = true;
            }
            else {
                logger.error("DB", "Error updating data in DB for: "+ ((FormsBaseEntity)formEntity).getTitle());
                bRet = false;
            }

        } else {
            // A missing server copy is stored as DOWNSYNC_ERROR, so the next loadForm retries the
            // download instead of treating it as still in progress.
            logger.error("SyncEngine", "Failed to download form body");
            setSyncStateInDb(DOWNSYNC_ERROR, formEntity, formDao);
            bRet = false;
        }

        return bRet;
    }

    /**
     * Decides the initial sync state for a form from its template. If any stored template with the
     * form's serverTemplateId is in UNSUPPORTED_FIELDS, the form gets the same state; otherwise it
     * gets DOWNSYNC. The argument must be a FormsEntity.
     */
    public static SyncState resolveSyncState(BaseEntity workflow) {
        TemplatesDao formDao = TemplatesDao.getInstance();
        String sTemplateId = ((FormsEntity)workflow).getServerTemplateId();
        String whereClause = "syncState = ? AND serverId = ?";
        String[] whereArgs = new String[] {UNSUPPORTED_FIELDS.getSyncStateString(), sTemplateId};
        List<BaseEntity> template = formDao.query(whereClause, whereArgs,null);

        if (template.size() > 0) return UNSUPPORTED_FIELDS;
        else return DOWNSYNC;
    }

    /**
     * Sets the state on the entity first, then writes only the syncState column. Returns true when
     * at least one row was updated.
     */
    private static boolean setSyncStateInDb(SyncState syncState, BaseEntity workflow, BaseEntityDao templateDao) {
        workflow.setSyncState(syncState);
        ArrayList<String> columnsToUpdate = new ArrayList<String>(Arrays.asList("syncState"));
        return (templateDao.updatePartial(workflow, columnsToUpdate) > 0);
    }

    /**
     * Joins the types with commas, so ["a", "b"] becomes "a,b". A null or empty list logs an error
     * and returns null.
     */
    public static String joinFieldTypes(List<String> fieldTypesList) {
        String fieldTypesStr = null;

        if (fieldTypesList != null && fieldTypesList.size() > 0)
            fieldTypesStr = TextUtils.join(",", fieldTypesList);
        else
            logger.error("SyncEngine", "Empty or null field types.");

        return fieldTypesStr;
    }
}
