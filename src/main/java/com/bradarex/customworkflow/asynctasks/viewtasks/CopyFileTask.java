/*
 * Copies a picked image from a source URI to the path stored as the control item's title,
 * compresses the copy with the given quality level, and reports success or failure for that
 * control item to the listener.
 */
package com.bradarex.customworkflow.asynctasks.viewtasks;

import android.content.Context;
import android.net.Uri;

import com.bradarex.customworkflow.controller.SyncItem;
import com.bradarex.customworkflow.database.QualityLevel;
import com.bradarex.customworkflow.database.provider.MediaStoreProvider;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.utils.ImageUtils;

/**
 * This asynctask will copy the selected image file from a uri to the application directory
 * for later access and compress file.
 */
public class CopyFileTask extends PriorityTask<Void, Void, Boolean> {

    private Uri sourceUri;
    private Uri destinationUri;
    private Context context;
    private Boolean overwrite;
    private QualityLevel dbEntity;
    private CopyFileListener listener;
    private SyncItem controlItem;

    public CopyFileTask(Context context, Uri sourceUri, SyncItem controlItem, Boolean overwrite, QualityLevel dbEntity
            , CopyFileListener listener) {
        this.sourceUri = sourceUri;
        // Without a control item the destination is an empty URI and the listener later receives
        // null.
        if (controlItem != null) {
            this.controlItem = controlItem;
            this.destinationUri = Uri.parse(this.controlItem.getTitle());
        } else {
            this.destinationUri = Uri.parse("");
        }
        this.context = context;
        this.overwrite = overwrite;
        this.dbEntity = dbEntity;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean isImageFileCopied = false;
        // With overwrite the copy goes through MediaStoreProvider to the destination string;
        // otherwise ImageUtils copies to the destination URI.
        if(overwrite) {
            isImageFileCopied = MediaStoreProvider.copyFile(context,sourceUri, destinationUri.toString());
        } else {
            isImageFileCopied = ImageUtils.copyImageFromUri(sourceUri, destinationUri, context);
        }

        // compress the copied image
        if (isImageFileCopied) {
            // Compression runs only after a successful copy and works on the copied file at the
            // destination, never on the source.
            ImageUtils.compressImage(destinationUri.toString(), dbEntity);
        }
        return isImageFileCopied;
    }

    @Override
    protected void onPostExecute(Boolean isImageFileCopied) {
        super.onPostExecute(isImageFileCopied);
        if (listener != null) {
            if(isImageFileCopied){
                listener.onSaveSucceeded(controlItem);
            } else {
                listener.onSaveFailed(controlItem);
            }
        }
    }

    /**
     * Both callbacks receive the control item given to the constructor, which may be null.
     */
    public interface CopyFileListener {
        void onSaveSucceeded(SyncItem control);
        void onSaveFailed(SyncItem control);
    }
}
