/*
 * Finds a template's file record, creating it from the parent template's server data when it is
 * absent, and reports the record's download state to a caller. download keeps the record in an
 * in-memory map keyed by server file name. It then either answers at once or attaches an observer
 * that reports each later state change and writes the record back. findTemplateFile resolves the
 * parent template by server id and then the file by name under that parent.
 */
package com.bradarex.customworkflow.backend;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.asynctasks.AttachmentSyncObserver;
import com.bradarex.customworkflow.database.dao.BaseEntityDao;
import com.bradarex.customworkflow.database.dao.TemplateFilesDao;
import com.bradarex.customworkflow.database.dao.TemplatesDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.TemplateFileEntity;

import java.util.HashMap;
import java.util.List;

public class TemplateFileSync {

    /**
     * templateDao reads and writes template file rows, while fileDao looks up their parent
     * templates.
     */
    private final TemplateFilesDao templateDao;
    private final BaseEntityDao fileDao;
    /**
     * Keyed by server file name; download adds only missing keys, while observer updates and
     * exceptions overwrite existing ones.
     */
    private HashMap<String, TemplateFileEntity> templateCache = new HashMap<>();
    private static final Logger log = Logger.forClass(TemplateFileSync.class);

    public static TemplateFileSync getInstance(){
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Holder idiom: the instance is created on the first getInstance call, made thread-safe by
     * class initialization.
     */
    private static class SingletonHolder { 
        public static TemplateFileSync INSTANCE = new TemplateFileSync();
    }

    public TemplateFileSync() {
        fileDao = TemplatesDao.getInstance();
        templateDao = TemplateFilesDao.getInstance();
    }

    /**
     * Leaves the stored retry count unchanged.
     */
    public void download(String serverFileName, String templateFileServerId, TemplateFileCallback callback){
        download(serverFileName, templateFileServerId, callback, false);
    }


    public void download(String serverFileName, String templateFileServerId, TemplateFileCallback callback, boolean resetRetryCount) {
        final TemplateFileEntity entity = findTemplateFile(serverFileName, templateFileServerId);
        // The reset is only in memory until cacheAndSave writes the entity after a state change.
        if(resetRetryCount && entity != null){
            entity.setRetryCount(0);
        }

        // A record that cannot be found or created is reported as a null result.
        if (entity == null) {
            callback.onResult(null);
            return;
        }

        try{
            if (templateCache.get(entity.getServerFileName()) == null) {
                this.templateCache.put(entity.getServerFileName(),entity);
            }
            // Any download state hands the entity to an observer, and the callback then fires for
            // each state change it reports, possibly more than once.
            if (entity.getSyncState() == BaseEntity.SyncState.DOWNSYNC ||entity.getSyncState() == BaseEntity.SyncState.DOWNSYNC_ERROR||entity.getSyncState() == BaseEntity.SyncState.DOWNSYNC_IN_PROGRESS) {
                AttachmentSyncObserver observer = new AttachmentSyncObserver(
                        new AttachmentSyncObserver.SyncStateListener() {
                            @Override
                            public void onSyncStateChanged(BaseEntity.SyncState state, String message) {
                                entity.setSyncState(state);
                                callback.onResult(entity);
                                cacheAndSave(entity);

                            }
                        });
                observer.observeSync(SecureForm.getAppContext(), entity);

            } else if (entity.getSyncState() == BaseEntity.SyncState.DONE) {
                // Already downloaded, so the callback is answered at once without observing.
                callback.onResult(entity);
            }else{
                log.error("Field", "unexpected template file entity state found.");
                // Any other state, such as an upload state, is reported as DOWNSYNC_ERROR without
                // being saved.
                entity.setSyncState(BaseEntity.SyncState.DOWNSYNC_ERROR);
                callback.onResult(entity);
            }
        }catch (Exception e){
            // An exception marks the entity DOWNSYNC_ERROR and replaces the cached copy; the
            // database row is not updated here.
            log.error("SyncEngine", "Exception occurred: " + e);
            entity.setSyncState(BaseEntity.SyncState.DOWNSYNC_ERROR);
            this.templateCache.put(entity.getServerFileName(),entity);
        }
    }

    private void cacheAndSave(TemplateFileEntity templateFile) {
        templateCache.put(templateFile.getServerFileName(), templateFile);
        templateDao.update(templateFile);
    }

    private TemplateFileEntity findTemplateFile(String serverFileName, String templateFileServerId) {

        TemplateFileEntity  templateFile = null;
        log.info("Field", "template file entity not found in hash, fetching from DB");
        // Exactly one parent template must match the server id; otherwise the method returns null.
        List<BaseEntity> parentList = fileDao.query("serverId = ?", new String[]{templateFileServerId}, null);

        if (parentList != null && parentList.size() == 1 ){
            List<BaseEntity> selected = templateDao.query(
                    "serverFileName = ? AND parentId = ?",
                    new String[]{serverFileName, parentList.get(0).getIdString()}, null);

            // When no single stored row matches, the file list is rebuilt from the parent
            // template. The first entry with the requested name is inserted, and its new row id is
            // set on the entity.
            if (selected == null || selected.size() != 1) {

                List<BaseEntity> newFiles = new ServerModelMapper().extractTemplateFiles(parentList.get(0));
                BaseEntity target = null;

                if(newFiles != null && newFiles.size() > 0 ){
                    for(BaseEntity file : newFiles){
                        if(file.getServerFileName().equals(serverFileName)){
                            target = file;
                            break;
                        }
                    }
                } else {
                    log.error("SyncEngine", "file entity not found with server name: " + serverFileName);
                }

                if (target != null ){
                    long id = templateDao.insert(target);
                    target.setId(id);
                    templateFile = (TemplateFileEntity) target;
                }

            } else {
                templateFile = (TemplateFileEntity) selected.get(0);
            }
        } else {
            log.error("SyncEngine", "0 or more than 1 parent entity found for template file entity.");
        }

        if(templateFile == null){
            log.error("SyncEngine", "file entity not found with server name: " + serverFileName);
            return null;
        }

        // The share folder id always comes from the parent and is set on stored and newly inserted
        // records alike, only in memory.
        templateFile.setShareFolderId(parentList.get(0).getshareFolderId());
        return templateFile;
    }

    public interface TemplateFileCallback {
        public void onResult(BaseEntity entity);
    }

}
