/*
 * Does the same copy step as CopyFileTask but without compression, and reports the result to the
 * listener together with the control item.
 */
package com.bradarex.customworkflow.asynctasks.viewtasks;

import android.content.Context;
import android.net.Uri;

import com.bradarex.customworkflow.controller.SyncItem;
import com.bradarex.customworkflow.database.provider.MediaStoreProvider;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.utils.ImageUtils;

public class SaveFileTask extends PriorityTask<Void, Void, Boolean> {

    private Uri sourceUri;
    private Uri destinationUri;
    private Context context;
    private Boolean overwrite;
    private String fileName;
    private SaveFileListener listener;
    private SyncItem controlItem;

    public SaveFileTask(Context context, Uri sourceUri, SyncItem controlItem, Boolean overwrite, String fileName
            , SaveFileListener listener) {
        this.sourceUri = sourceUri;
        this.controlItem = controlItem;
        // The control item must be non-null, since its title is read here as the destination.
        this.destinationUri = Uri.parse(this.controlItem.getTitle());
        this.context = context;
        this.overwrite = overwrite;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // True selects the MediaStoreProvider copy to the destination string, false selects the
        // ImageUtils copy to the destination URI; either result is returned as is.
        return overwrite ?
           MediaStoreProvider.copyFile(context, sourceUri, destinationUri.toString()) :
           ImageUtils.copyImageFromUri(sourceUri, destinationUri, context);
    }

    @Override
    protected void onPostExecute(Boolean isFileSaved) {
        super.onPostExecute(isFileSaved);
        if (listener != null) {
            // A listener is optional; with none, the outcome is dropped.
            if(isFileSaved){
                listener.onSaveSucceeded(controlItem);
            } else {
                listener.onSaveFailed(controlItem);
            }
        }
    }

    public interface SaveFileListener {
        void onSaveSucceeded(SyncItem control);
        void onSaveFailed(SyncItem control);
    }
}
