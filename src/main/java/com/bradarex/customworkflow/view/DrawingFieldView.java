/*
 * Shows a form field that holds one drawing and runs its life cycle with an attachment controller
 * and a drawing-file controller. The constructor reads the field and its stored file list, starts
 * loading the existing attachments and the background file, and the answers come back through
 * onAttachmentsLoaded and onDownloadComplete. A tap asks for a new attachment, onAttachmentUpdated
 * opens the drawing activity for it, and handleResult keeps or discards it once the activity
 * returns. The fields drawing, pendingDrawing and backgroundPath carry state between these
 * callbacks, so handleResult only acts after onAttachmentUpdated has set pendingDrawing. saveData
 * then compares the current attachment names with the stored ones.
 */
package com.bradarex.customworkflow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.controller.AttachmentController;
import com.bradarex.customworkflow.controller.ControllerListener;
import com.bradarex.customworkflow.controller.DrawingFileController;
import com.bradarex.customworkflow.controller.SyncItem;
import com.bradarex.customworkflow.database.model.ActivityType;
import com.bradarex.customworkflow.database.model.ControllerType;
import com.bradarex.customworkflow.database.model.CustomDataBase;
import com.bradarex.customworkflow.database.model.CustomFieldBase;
import com.bradarex.customworkflow.database.model.CustomSaveResult;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.database.model.TemplateFileEntity;
import com.bradarex.customworkflow.encryption.EncryptionPaths;
import com.bradarex.customworkflow.helpers.CustomFormHelper;
import com.bradarex.customworkflow.model.ContentChangeState;
import com.bradarex.customworkflow.model.MediaType;
import com.bradarex.customworkflow.view.custom.CustomScrollview;

import io.swagger.client.model.Data;
import io.swagger.client.model.DrawingField;
import io.swagger.client.model.Field;
import io.swagger.client.model.FileListData;
import io.swagger.client.model.SFItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drawing field: a tap opens the drawing activity on a new attachment (MediaType.DRAWING), drawn
 * over the template's background image; the saved drawing replaces the previous one and is saved
 * as FileListData. The activity gets the file to write under "drawingFilePath" and the
 * background under "drawingBackgroundPath".
 */
public class DrawingFieldView extends CustomFormFieldView implements View.OnClickListener,
        AttachmentController.AttachmentListener, DrawingFileController.DownloadCallback {

    private static final Logger LOG = Logger.forClass(DrawingFieldView.class);
    private static final String TAG = DrawingFieldView.class.getSimpleName();

    private final Context context;
    private final ControllerListener controller;
    private final DrawingField field;
    private final FileListData fieldData;
    private FormMode formMode;
    private CustomScrollview scrollView;

    private AttachmentController attachmentController;
    private DrawingFileController drawingController;

    private View drawingParent;
    private ImageView preview;
    private TextView caption;
    private TextView errorMessageView;

    /** The drawing shown in the field: its local file name is the title. */
    private SyncItem drawing;
    /** The attachment created for a drawing activity that has not returned yet. */
    private SyncItem pendingDrawing;
    /**
     * Stays null until the background download succeeds; while it is null the drawing activity
     * gets no background key.
     */
    private String backgroundPath;

    public DrawingFieldView(Context context, CustomFieldBase fieldBase, FormMode formMode, ViewGroup parent,
                            ControllerListener controller, FragmentManager fragmentManager) {
        super(context);
        this.context = context;
        this.controller = controller;
        this.formMode = formMode;
        field = (DrawingField) fieldBase.getField();
        fieldData = (FileListData) fieldBase.getDataBase().getData();
        // Kept for scrollIntoView, which scrolls this view into sight inside that container.
        scrollView = findScrollView(parent);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.drawing_field_view, this, true);

        drawingParent = ViewUtils.findView(this, R.id.drawing_field_parent);
        preview = ViewUtils.findView(this, R.id.drawing_preview);
        caption = ViewUtils.findView(this, R.id.drawing_caption);
        errorMessageView = ViewUtils.findView(this, R.id.field_error_message_view);
        View noValueView = ViewUtils.findView(this, R.id.drawing_field_no_value_submitted);

        bindField(context, this, field);
        attachmentController = (AttachmentController) controller.getController(ControllerType.ATTACHMENT_CONTROLLER);
        drawingController = (DrawingFileController) controller.getController(ControllerType.DRAWING_CONTROLLER);

        // A field with no stored data hands null to the helper; the names decide both the
        // empty-submitted layout and whether attachments are loaded.
        List<String> fileNames = CustomFormHelper.extractFileNames(fieldData != null ? fieldData.getValue() : null);
        // A submitted field with no drawing shows the no-value view and gets no click listener, so
        // it can't be opened at all.
        if (formMode == FormMode.SUBMITTED && fileNames.isEmpty()) {
            drawingParent.setVisibility(GONE);
            noValueView.setVisibility(VISIBLE);
        } else {
            // A submitted field that has a drawing still gets the listener, but onClick ignores
            // taps in SUBMITTED mode.
            drawingParent.setOnClickListener(this);
        }
        if (!fileNames.isEmpty() && attachmentController != null) {
            // The loaded items come back in onAttachmentsLoaded.
            attachmentController.loadSortedAttachments(field.getId(), fileNames, this);
        }
        if (field.getConfig() != null && field.getConfig().getDrawingBackground() != null && drawingController != null) {
            // The result comes back in onDownloadComplete, which stores the background path for
            // later drawing sessions.
            drawingController.loadDrawingFile(field.getId(), field.getConfig().getDrawingBackground().getFileName(), this);
        }
        // At construction the error comes only from the stored value, and only in ERROR_MODE.
        setErrorState(formMode == FormMode.ERROR_MODE && isEmptyRequired());
    }

    @Override
    public void onClick(View v) {
        if (formMode != FormMode.SUBMITTED && attachmentController != null) {
            attachmentController.addAttachment(field.getId(), MediaType.DRAWING, this);
        }
    }

    @Override
    public void onAttachmentsLoaded(SyncItem[] items) {
        if (items != null && items.length > 0) {
            // The last item is taken as the field's drawing; with three items, items[2] is shown.
            drawing = items[items.length - 1];
            showDrawing();
        }
    }

    @Override
    public void onAttachmentUpdated(SyncItem item) {
        // Without a title there is no file name to build the path the activity writes to.
        if (item == null || item.getTitle() == null) {
            LOG.error(TAG, "Failed to create the drawing attachment.");
            return;
        }
        // Remembered so handleResult knows which attachment belongs to the activity that returns.
        pendingDrawing = item;
        Bundle bundle = new Bundle();
        bundle.putString("drawingFilePath", localPath(item));
        if (backgroundPath != null) {
            bundle.putString("drawingBackgroundPath", backgroundPath);
        }
        controller.openActivity(field.getId(), ActivityType.DRAWING_ACTIVITY, bundle);
    }

    @Override
    public void handleResult(CustomDataBase customDataBase, FormMode mode, Bundle result) {
        // A result with no drawing in progress is ignored, as is a second delivery of the same
        // result.
        if (pendingDrawing == null) {
            return;
        }
        SyncItem item = pendingDrawing;
        // Cleared before the checks, so the attachment is handled once whether it is kept or
        // removed.
        pendingDrawing = null;
        // A missing bundle, or one without the flag, counts as cancelled because the default is
        // true.
        boolean cancelled = result == null || result.getBoolean("isResultCancelled", true);
        // When the activity was cancelled or wrote no file, the new attachment is removed and the
        // earlier drawing stays.
        if (cancelled || !new File(localPath(item)).exists()) {
            attachmentController.removeAttachment(item.getTitle(), field.getId());
            return;
        }
        // One drawing per field: the new one replaces the earlier drawing.
        if (drawing != null) {
            // The old drawing is deleted only after the new file is known to exist.
            attachmentController.deleteAttachment(field.getId(), drawing.getTitle());
        }
        attachmentController.markAttachmentForUpsync(field.getId(), item.getTitle());
        drawing = item;
        showDrawing();
        if (formMode == FormMode.ERROR_MODE) {
            // A new drawing fills the required field, so the controller is told false for this
            // field and the warning is hidden.
            controller.setOption(field.getId(), false);
            setErrorState(false);
        }
    }

    @Override
    public void onDownloadComplete(boolean success) {
        // The background entity is looked up by field id; a failed download or a missing entry
        // both end in the error log.
        TemplateFileEntity entity = success ? drawingController.getDownloadedEntities().get(field.getId()) : null;
        if (entity != null) {
            backgroundPath = entity.getFullPath();
            // The background serves as the preview only while no drawing is set; once a drawing
            // loads it keeps the preview.
            if (drawing == null) {
                showImage(backgroundPath);
            }
        } else {
            LOG.error(TAG, "Could not download the drawing background.");
        }
    }

    @Override
    public CustomSaveResult saveData(Data data, FormMode mode, FormSaveMode saveMode) {
        // The mode is kept for onClick and handleResult, which read formMode later.
        this.formMode = mode;
        // Copied so the list can be kept as the new value without sharing the controller's list.
        List<SFItem> items = new ArrayList<>(attachmentController.getItemsInOrder(field.getId()));
        List<String> current = CustomFormHelper.extractFileNames(items);
        List<String> original = CustomFormHelper.extractFileNames(data != null ? ((FileListData) data).getValue() : null);
        // Both lists are sorted so order doesn't count: current [b, a] against stored [a, b] gives
        // CONTENT_NOT_CHANGED.
        Collections.sort(current);
        Collections.sort(original);

        ContentChangeState state;
        FileListData newData = null;
        // With no current files the state is CHANGED_AND_EMPTY if the stored value had files, else
        // NOT_CHANGED_AND_EMPTY; newData stays null here and when unchanged.
        if (current.isEmpty()) {
            state = original.isEmpty() ? ContentChangeState.CONTENT_NOT_CHANGED_AND_EMPTY : ContentChangeState.CONTENT_CHANGED_AND_EMPTY;
        } else if (current.equals(original)) {
            state = ContentChangeState.CONTENT_NOT_CHANGED;
        } else {
            state = ContentChangeState.CONTENT_CHANGED;
            newData = new FileListData();
            newData.setFieldId(field.getId());
            newData.setValue(items);
        }

        // The required check uses the current attachments, unlike isEmptyRequired, which reads the
        // stored value.
        boolean error = field.getIsRequired() && current.isEmpty();
        // Saves on the timer leave the warning as it is; other saves show it only in ERROR_MODE.
        if (saveMode != FormSaveMode.SAVE_ON_TIMER) {
            setErrorState(mode == FormMode.ERROR_MODE && error);
        }
        return new CustomSaveResult(error, newData, state);
    }

    @Override
    public void scrollIntoView() {
        final View self = this;
        if (scrollView != null) {
            // Posted so the scroll runs on a later pass of the UI thread, after pending layout,
            // when getTop holds the view's place.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, self.getTop());
                }
            });
        }
    }

    @Override
    public void setAutomationParams(Field field) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is keyed by the background file name, the same name used to start the
        // download.
        if (drawingController != null && field.getConfig() != null && field.getConfig().getDrawingBackground() != null) {
            drawingController.removeListener(field.getConfig().getDrawingBackground().getFileName());
        }
        super.onDetachedFromWindow();
    }

    private boolean isEmptyRequired() {
        // Null data, a null value and an empty list all count as empty.
        return field.getIsRequired() && (fieldData == null || fieldData.getValue() == null || fieldData.getValue().isEmpty());
    }

    private String localPath(SyncItem item) {
        // The path joins the attachment folder and the title, e.g. folder "/a/att" and title
        // "d1.png" give "/a/att/d1.png".
        return attachmentController.getAttachmentFolder() + File.separator + item.getTitle();
    }

    private void showDrawing() {
        final String path = localPath(drawing);
        // A drawing encrypted at rest is decrypted back to its path before it is decoded.
        EncryptionPaths.decryptIfMissing(path, new EncryptionPaths.ResultCallback() {
            @Override
            public void onResult(boolean exists) {
                // The image is decoded whatever the callback reports; if decoding fails the
                // caption with the annotations text replaces the preview.
                if (!showImage(path)) {
                    preview.setVisibility(GONE);
                    caption.setVisibility(VISIBLE);
                    caption.setText(R.string.user_annotations);
                }
            }
        });
    }

    private boolean showImage(String path) {
        // decodeFile returns null for a missing or unreadable file, which the caller turns into
        // the caption fallback.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        preview.setImageBitmap(bitmap);
        preview.setVisibility(VISIBLE);
        caption.setVisibility(GONE);
        return true;
    }

    private void setErrorState(boolean showError) {
        // Shows the required-field warning or hides the error line.
        if (showError) {
            errorMessageView.setText(R.string.warning_required);
            errorMessageView.setVisibility(VISIBLE);
        } else {
            errorMessageView.setVisibility(GONE);
        }
    }
}
