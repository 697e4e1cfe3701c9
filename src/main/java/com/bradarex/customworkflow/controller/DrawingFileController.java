/*
 * Downloads drawing files through TemplateFileSync under one parent id and caches finished
 * entities by local entity id, so a repeat request for a completed download answers its callback
 * at once. Waiting callbacks are keyed by server id and looked up by the result entity's server
 * file name. removeListener drops a callback so a later result is not delivered to it.
 */
package com.bradarex.customworkflow.controller;

import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.backend.TemplateFileSync;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.TemplateFileEntity;

import java.util.HashMap;

public class DrawingFileController extends BaseController {


    public interface DownloadCallback {
        void onDownloadComplete(boolean status);
    }

    private static final Logger logger = Logger.forClass(AttachmentController.class);
    private static final String TAG = DrawingFileController.class.getName();

    private HashMap<String, TemplateFileEntity> downloadedEntities;
    private HashMap<String, DownloadCallback> listeners;
    private String parentId;

    public DrawingFileController(String parentId) {
        downloadedEntities = new HashMap<>();
        listeners = new HashMap<>();
        this.parentId = parentId;
    }

    public HashMap<String, TemplateFileEntity> getDownloadedEntities() {
        return downloadedEntities;
    }

    /**
     * Returns false on every path; completion is reported only through the callback, which on a
     * cache hit runs before this returns.
     */
    public boolean loadDrawingFile(final String entityId, String serverId, DownloadCallback callback) {
        TemplateFileEntity entity;

        entity = downloadedEntities.get(entityId);
        if (entity != null && entity.getSyncState() == BaseEntity.SyncState.DONE) {
            logger.info(TAG, "drawing file entity has been downloaded");
            callback.onDownloadComplete(true);
        } else {
            // The callback is registered before the download starts, so an early result can find
            // it.
            listeners.put(serverId, callback);

            TemplateFileSync.getInstance().download(serverId, parentId, new TemplateFileSync.TemplateFileCallback() {
                @Override
                public void onResult(BaseEntity entity) {
                    // A null result reaches no callback.
                    if (entity == null) {
                        logger.detail(TAG, "entity is null or not found");
                    } else if (entity.getSyncState() == BaseEntity.SyncState.DONE) {
                        downloadedEntities.put(entityId, (TemplateFileEntity) entity);
                        if (listeners.get(entity.getServerFileName()) != null) {
                            listeners.get(entity.getServerFileName())
                                    .onDownloadComplete(true);
                        }
                    } else if (entity.getSyncState() == BaseEntity.SyncState.DOWNSYNC_ERROR) {
                        // A failed entity is cached too, but its state is not DONE, so the next
                        // request downloads it again.
                        downloadedEntities.put(entityId, (TemplateFileEntity) entity);
                        if (listeners.get(entity.getServerFileName()) != null) {
                            listeners.get(entity.getServerFileName())
                                    .onDownloadComplete(false);
                        }
                    }
                }
            }, true);
        }

        return false;
    }

    public void removeListener(String serverId) {
        if (!TextUtils.isEmpty(serverId)) {
            logger.detail(TAG, "Removing Listener");
            listeners.remove(serverId);
        }
    }
}
