/*
 * Holds one row of a sync list: local id, title, path, position, server item and attachment type,
 * plus a sync state, metadata and an update callback. Only the sync state, metadata and callback
 * can change after construction.
 */
package com.bradarex.customworkflow.controller;

import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.model.MediaType;

import io.swagger.client.model.SFItem;

public class SyncItem {
    private long localId;
    private String title;
    private String path;
    private BaseEntity.SyncState syncState;
    private int position;
    private SFItem sfItem;
    private MediaType attachment;
    /**
     * The constructor leaves this null; it is set only through setCallback.
     */
    private SyncItemListener callback;
    private String metadata;

    public interface SyncItemListener {
        void onItemUpdated(SyncItem item);
    }

    public SyncItem(long localId, String title, String path, BaseEntity.SyncState syncState, int position,
                    SFItem sfItem, MediaType attachment, String metadata){
        this.localId = localId;
        this.title = title;
        this.syncState = syncState;
        this.position = position;
        this.path = path;
        this.sfItem = sfItem;
        this.attachment = attachment;
        this.metadata = metadata;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public void setSyncState(BaseEntity.SyncState state){
        // Changing the state does not call the callback; notifying it is left to the caller.
        syncState = state;
    }

    public BaseEntity.SyncState getSyncState(){
        return syncState;
    }

    public String getPath() {
        return path;
    }

    public void setCallback(SyncItemListener callback) {
        this.callback = callback;
    }

    public SFItem getSfItem(){
        return sfItem;
    }

    public SyncItemListener getCallback(){
        return callback;
    }

    public long getLocalId(){
        return localId;
    }

    public MediaType getAttachment() {
        return attachment;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }
}
