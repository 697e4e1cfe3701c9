/*
 * Brings stored entities up to full encryption by running each through a series of steps whose
 * progress is kept in encryptionState. migrateEntities queries four DAOs in turn (template files,
 * form files, templates and then forms). It selects entities below DECRYPTED_FILE_DELETION_DONE
 * that are not in one of three downsync states and passes each to processEntity. processEntity
 * starts at the entity's saved state and falls through to the later steps, saving after each, so a
 * run that stops partway resumes from the last saved step. The task's background step only calls
 * migrateEntities, which can also be called directly.
 */
package com.bradarex.customworkflow.encryption;

import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.database.dao.BaseEntityDao;
import com.bradarex.customworkflow.database.dao.FormFilesDao;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.dao.TemplateFilesDao;
import com.bradarex.customworkflow.database.dao.TemplatesDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.helpers.MediaFileHelper;
import com.bradarex.customworkflow.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EntityEncryptionTask extends PriorityTask<Void, Void, Void> {

    private final static Logger logger = Logger.forClass(EntityEncryptionTask.class);

    public EntityEncryptionTask() {
    }

    @Override
    protected Void doInBackground(Void... params) {
        migrateEntities();
        return null;
    }

    public void migrateEntities() {
        processDatabase(TemplateFilesDao.getInstance());
        processDatabase(FormFilesDao.getInstance());
        processDatabase(TemplatesDao.getInstance());
        processDatabase(FormsDao.getInstance());
    }

    private void processDatabase(BaseEntityDao dao) {
        // The first placeholder takes "4", the value of DECRYPTED_FILE_DELETION_DONE, so entities
        // in states 0 to 3 are picked up.
        String query = "encryptionState < ? AND syncState NOT IN (?, ?, ?)";

        String[] queryParams = new String[] {
                EncryptionState.DECRYPTED_FILE_DELETION_DONE.getEncryptionStateString(),
                BaseEntity.SyncState.DOWNSYNC.getSyncStateString(),
                BaseEntity.SyncState.DOWNSYNC_ERROR.getSyncStateString(),
                BaseEntity.SyncState.DOWNSYNC_IN_PROGRESS.getSyncStateString()
        };

        List<BaseEntity> entities = dao.query(query, queryParams, null);
        for (BaseEntity entity : AppUtils.orEmptyList(entities)) {
            processEntity(dao, entity);
        }
    }

    private void processEntity(BaseEntityDao dao, BaseEntity entity) {
        // Each state falls through to the remaining migration steps
        switch (entity.getEncryptionState()) {
            case PENDING:
                entity.setEncryptionState(EncryptionState.PREVIEW_ENCRYPTION_DONE);
                // Forms get updatePartial with encryptionState, plus description only when it is
                // non-empty; other entities get a full update.
                if (entity instanceof FormsEntity) {
                    List<String> fields = new ArrayList<>();
                    if (!TextUtils.isEmpty(((FormsEntity) entity).getDescription())) {
                        fields.add("description");
                    }
                    fields.add("encryptionState");
                    dao.updatePartial(entity, fields);
                } else {
                    dao.update(entity);
                }
            case PREVIEW_ENCRYPTION_DONE:
                MediaFileHelper.generateMetadata(entity);
                entity.setEncryptionState(EncryptionState.METADATA_GENERATED);
                dao.update(entity);
            case METADATA_GENERATED:
                String targetFile = EncryptionPaths.getFilePath(entity.getFullPath());
                // Calling encrypt rather than encryptAndPersist keeps state saving in this method;
                // the task targets the same path as targetFile, so the existence check below looks
                // at its output.
                EncryptFileTask fileTask = new EncryptFileTask(dao, entity, null);
                File encryptedFile = fileTask.encrypt();
                if (encryptedFile == null || !new File(targetFile).exists()) {
                    logger.error("Crypto", "Failed to encrypt file");
                    // Breaking leaves the entity at METADATA_GENERATED, so the next run retries
                    // encryption and does not remove the plain file.
                    break;
                } else {
                    entity.setEncryptionState(EncryptionState.FILE_ENCRYPTION_DONE);
                    if (entity instanceof FormsEntity) {
                        List<String> fields = new ArrayList<>();
                        fields.add("encryptionState");
                        dao.updatePartial(entity, fields);
                    } else {
                        dao.update(entity);
                    }
                }
            case FILE_ENCRYPTION_DONE:
                // Entities saved at FILE_ENCRYPTION_DONE start here and need only the removal and
                // the final state.
                CryptoHelper.removeDecryptedFile(dao, entity);
                if (entity instanceof FormsEntity) {
                    List<String> fields = new ArrayList<>();
                    entity.setEncryptionState(EncryptionState.DECRYPTED_FILE_DELETION_DONE);
                    fields.add("encryptionState");
                    dao.updatePartial(entity, fields);
                } else {
                    entity.setEncryptionState(EncryptionState.DECRYPTED_FILE_DELETION_DONE);
                    dao.update(entity);
                }
                break;
            // Nothing is left to do; the query already excludes this state.
            case DECRYPTED_FILE_DELETION_DONE:
                break;
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

    }
}
