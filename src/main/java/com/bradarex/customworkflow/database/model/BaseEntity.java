/*
 * Holds the state shared by stored items: server ids and stream version, the server and local file
 * names, the url, a sync state with error code and retry count, and an encryption state.
 * getFullPath joins the storage base directory to the local path. getSharedDownloadURL derives a
 * share link from the url when a share folder id is set. setAllSuccess resets the three sync
 * values together. SyncState gives each state a fixed int.
 */
package com.bradarex.customworkflow.database.model;

import android.net.Uri;
import android.text.TextUtils;

import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.encryption.EncryptionState;

import java.io.File;
import java.net.URI;

public abstract class BaseEntity {
    /**
     * -1 until setId is called, so getIdString then yields "-1".
     */
    protected long id = -1;
    protected String itemId;
    protected String shareFolderId;
    protected String streamId;
    protected long streamVersion;
    protected String serverFileName;
    protected String creationDate;
    protected String url;
    private String localFileName;
    protected String localFilePath;
    /**
     * Null until set; setAllSuccess sets it to DONE.
     */
    private SyncState syncState;
    /**
     * 0 by default; setAllSuccess sets it to -1.
     */
    private int errorCode;
    private int retryCount;
    /**
     * New entities start as PREVIEW_ENCRYPTION_DONE rather than null.
     */
    private EncryptionState encryptionState = EncryptionState.PREVIEW_ENCRYPTION_DONE;

    public String getServerFileName() {
        return serverFileName;
    }

    public void setServerFileName(String serverFileName) {
        this.serverFileName = serverFileName;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public URI getUrlInURIFormat() {
        // A null or empty url yields null. Any other text goes to URI.create, which throws
        // IllegalArgumentException if it is not a valid URI.
        if (TextUtils.isEmpty(url))
            return null;
        return URI.create(url);

    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public long getStreamVersion() {
        return streamVersion;
    }

    public void setStreamVersion(long streamVersion) {
        this.streamVersion = streamVersion;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdString() {
        return String.valueOf(getId());
    }

    public void setSyncState(SyncState syncState) {
        this.syncState = syncState;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public SyncState getSyncState() {
        return syncState;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getLocalFileName() {
        return localFileName;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getFullPath() {
        File defaultContentDir = StoragePaths.getBaseDir();
        // Plain concatenation with no separator added, so the result has one between the parts
        // only if localFilePath starts with it: base /b and path /x.jpg give /b/x.jpg. A null path
        // appends the text null.
        return defaultContentDir.getPath() + getLocalFilePath();
    }

    public void setAllSuccess() {
        // Sets DONE, error code -1 and retry count 0 together, so no earlier error or retry count
        // is left on an item marked done.
        setSyncState(SyncState.DONE);
        setErrorCode(-1);
        setRetryCount(0);
    }

    public EncryptionState getEncryptionState() {
        return encryptionState;
    }

    public void setEncryptionState(EncryptionState encryptionState) {
        this.encryptionState = encryptionState;
    }

    public String getshareFolderId() { return shareFolderId; }

    public void setShareFolderId(String id) { this.shareFolderId = id; }

    public String getSharedDownloadURL() {
        String downloadURL = null;
        // Only items with a share folder id get a link; all others return null.
        if (!TextUtils.isEmpty(shareFolderId)) {
            // Cuts the url before its last path segment and appends shares(id): url h/items/abc
            // with folder f becomes h/items/shares(f). indexOf finds the first match, so if the
            // segment's text appears earlier in the url, the cut falls there.
            String filename = Uri.parse(url).getLastPathSegment();
            int posOfFilename = url.indexOf(filename);
            downloadURL = new StringBuffer(url.substring(0, posOfFilename)).append("shares(" + shareFolderId + ")").toString();
        }
        return downloadURL;
    }

    /**
     * Each constant carries an explicit int, separate from its ordinal; DONE gives 11 and "11".
     */
    public enum SyncState {
        NONE(0),
        DEFER_UPSYNC(1),
        UPSYNC(2),
        UPSYNC_IN_PROGRESS(3),
        UPSYNC_ERROR(4),
        DOWNSYNC(5),
        DOWNSYNC_IN_PROGRESS(6),
        DOWNSYNC_ERROR(7),
        DELETE(8),
        DELETE_IN_PROGRESS(9),
        DELETE_ERROR(10),
        DONE(11),
        UPSYNC_FAVORITE(12),
        UNSUPPORTED_FIELDS(13);

        private final int value;

        private SyncState(int value) {
            this.value = value;
        }

        public int getSyncState() {
            return value;
        }

        public String getSyncStateString() {
            return String.valueOf(value);
        }
    }
}
