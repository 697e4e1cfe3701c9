/*
 * Displays a read-only image named in the field's config. Construction starts loadImage, which
 * asks the form controller's drawing controller to fetch the file; onDownloadComplete then tries a
 * decrypted cached bitmap first, falls back to decrypting the original, and finally a
 * ThumbnailLoadTask fills the ImageView. setLoadState switches between the loading, error and
 * image views, and tapping the error view restarts the whole chain. saveData always returns the
 * incoming data with no error and no change.
 */
package com.bradarex.customworkflow.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.controller.ControllerListener;
import com.bradarex.customworkflow.controller.DrawingFileController;
import com.bradarex.customworkflow.database.model.ControllerType;
import com.bradarex.customworkflow.database.model.CustomDataBase;
import com.bradarex.customworkflow.database.model.CustomFieldBase;
import com.bradarex.customworkflow.database.model.CustomSaveResult;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.database.model.TemplateFileEntity;
import com.bradarex.customworkflow.encryption.EncryptionPaths;
import com.bradarex.customworkflow.model.ContentChangeState;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.utils.ProgressViewUtils;

import io.swagger.client.model.Data;
import io.swagger.client.model.EmbeddedImageField;
import io.swagger.client.model.EmbeddedImageFieldConfig;
import io.swagger.client.model.Field;

import java.io.File;

/**
 * View for a embedded image.
 */
public class EmbeddedImageFieldView extends CustomFormFieldView implements DrawingFileController.DownloadCallback, ThumbnailLoadTask.OnLoadResultListener {

    private static final Logger LOG = Logger.forClass(EmbeddedImageFieldView.class);
    private static final String TAG = EmbeddedImageFieldView.class.getSimpleName();

    /**
     * Each state makes exactly one of the loading, error and image views visible.
     */
    enum LoadState {
        LOADING, SUCCESS, FAILURE
    }

    private ImageView imageView;
    private View loadingView;
    private View errorView;
    private ImageView progressLoader;

    private EmbeddedImageField imageField;
    private EmbeddedImageFieldConfig imageFieldConfig;
    /**
     * Fetched from the form controller on each loadImage, then used by onDownloadComplete and
     * onDetachedFromWindow.
     */
    private DrawingFileController drawingController;

    private FormMode formMode;
    private Context context;
    private ControllerListener formController;

    public EmbeddedImageFieldView(Context context, CustomFieldBase dataBase, FormMode formMode, ControllerListener formController) {
        super(context);

        imageField = (EmbeddedImageField) dataBase.getField();
        imageFieldConfig = imageField.getConfig();
        this.formMode = formMode;
        this.context = context;
        this.formController = formController;

        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.embedded_image_field_view, this, true);

        imageView = ViewUtils.findView(this, R.id.image_field);
        loadingView = ViewUtils.findView(this, R.id.item_loading);
        progressLoader = ViewUtils.findView(this, R.id.progress_loader);

        // The progress indicator is switched on before the first load starts.
        ProgressViewUtils.setProgressVisibility(progressLoader, true);
        errorView = ViewUtils.findView(this, R.id.download_error);
        imageView.setEnabled(true);
        // Tapping the error view retries from the LOADING state.
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                loadImage();
            }
        });
        loadImage();
    }

    private void loadImage() {
        setLoadState(LoadState.LOADING);

        if (imageField != null) {
            drawingController = (DrawingFileController) formController.getController(ControllerType.DRAWING_CONTROLLER);
            // This view is the callback, so the download result arrives in onDownloadComplete. The
            // file name comes from the config's image.
            drawingController.loadDrawingFile(imageField.getId(), imageFieldConfig.getImage().getFileName(), this);
            bindField(context, this, imageField);

        } else {
            setLoadState(LoadState.FAILURE);
        }
    }

    private void setLoadState(LoadState loadState) {
        switch (loadState) {
            case LOADING:
                loadingView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                break;
            case SUCCESS:
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                break;
            case FAILURE:
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public CustomSaveResult saveData(Data serializedData, FormMode formMode, FormSaveMode formSaveMode) {

        return new CustomSaveResult(false, serializedData, ContentChangeState.CONTENT_NOT_CHANGED);
    }

    @Override
    public void handleResult(CustomDataBase resultDataBase, FormMode formMode, Bundle result) {
    }

    @Override
    public void scrollIntoView() {
    }

    @Override
    public void onDownloadComplete(boolean success) {
        if (success) {
            // The downloaded entity is looked up by this field's id in the controller's map.
            TemplateFileEntity entity = (TemplateFileEntity) drawingController.getDownloadedEntities().get(imageField.getId());
            decryptThumbnail(entity);
        } else {
            setLoadState(LoadState.FAILURE);
            LOG.error(TAG, "Could not download image.");
        }
    }

    private void decryptThumbnail(final TemplateFileEntity entity) {
        // Both paths derive from the entity's full path: the bitmap path is checked for a cached
        // thumbnail, and the temp path is where it is decrypted to.
        final String thumbnailPath = EncryptionPaths.getBitmapPath(entity.getFullPath());
        final String decryptionPath = EncryptionPaths.getTempPath(entity.getFullPath());

        // If the bitmap is available decrypted at the temp path, it loads from there without
        // storing a new thumbnail. Otherwise it falls back to the original file.
        EncryptionPaths.decryptIfMissingOfType(thumbnailPath, decryptionPath, EncryptionPaths.PathType.BITMAP,
                new EncryptionPaths.ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            LOG.detail(TAG, "Creating thumbnail from cached location");
                            loadBitmap(decryptionPath, false);
                        } else {
                            decryptOriginal(entity);
                            LOG.error(TAG, "Could not find decrypted thumbnail image, trying to get original");
                        }
                    }
                });
    }

    private void decryptOriginal(final TemplateFileEntity entity) {
        // On success the original loads with thumbnail storing on, so a later load can use the
        // cached bitmap path. On failure the bitmap and temp files for this path are deleted and
        // the error view shown.
        EncryptionPaths.decryptIfMissing(entity.getFullPath(),
                new EncryptionPaths.ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            LOG.detail(TAG, "Found decrypted original image. Loading it...");
                            loadBitmap(entity.getFullPath(), true);
                        } else {
                            deleteCachedFiles(entity.getFullPath());
                            setLoadState(LoadState.FAILURE);
                            LOG.error(TAG, "Could not find decrypted original image.");
                        }
                    }
                });
    }

    private void deleteCachedFiles(String path) {
        deleteFile(new File(EncryptionPaths.getBitmapPath(path)));
        deleteFile(new File(EncryptionPaths.getTempPath(path)));
    }

    private void deleteFile(File file) {
        // A null or missing file is skipped, and the delete result is ignored.
        if (file != null && file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    private void loadBitmap(String location, boolean shouldStoreThumb) {
        Rect rect = new Rect();
        // The window's visible frame width becomes the target width. The task gets -1 for the
        // other size argument.
        imageView.getWindowVisibleDisplayFrame(rect);

        // The task runs at Thread.MAX_PRIORITY with the location as its only parameter and reports
        // back through onResult.
        new ThumbnailLoadTask(imageView, rect.width(), -1, this, shouldStoreThumb)
                .executeWithPriorityAndParams(Thread.MAX_PRIORITY, new String[]{location});
    }

    @Override
    public void onResult(boolean result) {
        // This is the last step of the chain, and it sets the final visible state.
        if (result) {
            setLoadState(LoadState.SUCCESS);
        } else {
            setLoadState(LoadState.FAILURE);
            LOG.error(TAG, "Could not set the image bitmap form async task.");
        }
    }

    @Override
    public void setAutomationParams(Field field) {
        if (AppUtils.isInternalBuild() == true) {
            if (field.getName() != null) {
                field.getName();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters by the same file name that was passed to loadDrawingFile.
        drawingController.removeListener(imageFieldConfig.getImage().getFileName());
        super.onDetachedFromWindow();
    }
}
