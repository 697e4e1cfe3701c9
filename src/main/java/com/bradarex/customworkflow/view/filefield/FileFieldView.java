/*
 * Shows a form field that collects image, video and audio attachments in a grid, and reports the
 * chosen files when the form is saved. Adding a file runs through several callbacks. A
 * bottom-sheet choice asks ControllerListener for a permission, and handleResult gets the grant.
 * AttachmentController.addAttachment then calls onAttachmentUpdated, which creates pendingFile and
 * either launches a capture or gallery activity or starts the recorder. A second handleResult call
 * copies or saves the returned file, and onSaveSucceeded or onSaveFailed finishes the step. The
 * fields permissionType, activityType, pendingFile and permissionReturned track which step is
 * current, and the list files is shared with the grid adapter and the recording controller.
 */
package com.bradarex.customworkflow.view.filefield;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.media.audio.AudioFormat;
import com.pelvaro.media.audio.AudioQuality;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.asynctasks.viewtasks.CopyFileTask;
import com.bradarex.customworkflow.asynctasks.viewtasks.SaveFileTask;
import com.bradarex.customworkflow.config.MdxPolicyConfig;
import com.bradarex.customworkflow.controller.AttachmentController;
import com.bradarex.customworkflow.controller.AudioController;
import com.bradarex.customworkflow.controller.ControllerListener;
import com.bradarex.customworkflow.controller.SyncItem;
import com.bradarex.customworkflow.database.QualityLevel;
import com.bradarex.customworkflow.database.model.ActivityType;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.ControllerType;
import com.bradarex.customworkflow.database.model.CustomDataBase;
import com.bradarex.customworkflow.database.model.CustomFieldBase;
import com.bradarex.customworkflow.database.model.CustomSaveResult;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.database.model.PermissionType;
import com.bradarex.customworkflow.database.provider.MediaStoreProvider;
import com.bradarex.customworkflow.fragments.ConfirmationListener;
import com.bradarex.customworkflow.fragments.factory.DialogFactory;
import com.bradarex.customworkflow.fragments.viewadapters.FileFieldAdapter;
import com.bradarex.customworkflow.fragments.viewadapters.viewholder.FileFieldViewHolder;
import com.bradarex.customworkflow.helpers.CustomFormHelper;
import com.bradarex.customworkflow.helpers.MediaFileHelper;
import com.bradarex.customworkflow.model.ContentChangeState;
import com.bradarex.customworkflow.model.AudioRecorderController;
import com.bradarex.customworkflow.model.MediaType;
import com.bradarex.customworkflow.utils.AndroidVersion;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.utils.MediaUtils;
import com.bradarex.customworkflow.view.CustomFormFieldView;
import com.bradarex.customworkflow.view.audio.AudioWaveFormView;
import com.bradarex.customworkflow.view.audio.PlaybackController;
import com.bradarex.customworkflow.view.audio.PlaybackViewHolder;
import com.bradarex.customworkflow.view.audio.ProgressListener;
import com.bradarex.customworkflow.view.audio.RecordingController;
import com.bradarex.customworkflow.view.audio.RecordingViewHolder;
import com.bradarex.customworkflow.view.audio.TimeFormatter;
import com.bradarex.customworkflow.view.custom.CustomLinearLayout;
import com.bradarex.customworkflow.view.custom.CustomScrollview;
import com.bradarex.customworkflow.view.custom.ViewState;
import com.bradarex.customworkflow.view.custom.sheet.BottomSheet;
import com.bradarex.customworkflow.view.custom.sheet.BottomSheet2;

import io.swagger.client.model.Data;
import io.swagger.client.model.Field;
import io.swagger.client.model.FileField;
import io.swagger.client.model.FileFieldConfig;
import io.swagger.client.model.FileListData;
import io.swagger.client.model.SFItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The six listener interfaces and the bottom-sheet callback all route back into this one instance:
 * the copy and save tasks, the attachment controller, the audio controller, the adapter and the
 * bottom sheet. State passes between those callbacks only through the fields below, so the order
 * in which the callbacks arrive matters.
 */
public class FileFieldView extends CustomFormFieldView implements View.OnClickListener, CopyFileTask.CopyFileListener, SaveFileTask.SaveFileListener, AttachmentController.AttachmentListener, AudioController.RecordingCallback, FileFieldAdapter.OnPositionActionListener, BottomSheet.BottomSheetCallback {
    private static final Logger LOGGER = Logger.forClass(com.bradarex.customworkflow.view.filefield.FileFieldView.class);

    private FileFieldAdapter adapter;
    private TextView timeRemainingWarningView;
    private TextView maxAudioDurationView;
    private TextView audioProgressLengthView;
    private ImageView audioPauseIcon;
    private ImageView audioResumeIcon;
    private TextView audioStopView;
    private AudioWaveFormView audioWaveFormView;
    /**
     * Filled by setupFileTypes from the config's extensions. It stays null when the field has no
     * config, and its entries can be null; every loop over it here skips null entries.
     */
    private FileTypeInfo[] fileTypes;
    /**
     * Supplies both controllers and carries permission requests, activity launches and option
     * flags out to the host.
     */
    private ControllerListener controllerProvider;
    private CustomScrollview scrollView;
    /**
     * Non-null only while a permission request started by this view is outstanding; handleResult
     * uses this to tell a permission result from an activity result.
     */
    private PermissionType permissionType;
    /**
     * Names the activity the current flow will launch or has launched; handleResult and
     * onAttachmentUpdated pick their branch from it, and startAudioRecording sets it to null.
     */
    private ActivityType activityType;
    private FileField field;
    private FileListData fieldData;
    private FormMode formMode;
    private Context context;
    private TextView errorMessageView;
    private LinearLayout uploadFileParent;
    private String fieldId;
    /**
     * Backs the grid adapter and is also handed to the recording controller through setItems, so a
     * recording that finishes adds its item to this same list. In every mode except SUBMITTED, a
     * non-empty list ends with the placeholder titled "emptyViewFileName".
     */
    private List<SyncItem> files;
    /**
     * Set true when an activity result arrives or an active recording is restored. Reset to false
     * once the copy or save finishes or the result is dropped. commitPendingFile treats a pending
     * file whose flag is still false as abandoned.
     */
    private Boolean permissionReturned = false;
    /**
     * The attachment built in onAttachmentUpdated that is waiting for a capture or gallery result,
     * or for its recording to finish.
     */
    private SyncItem pendingFile = null;
    private static final String TAG = FileFieldView.class.getName();
    private View emptyParentLayout;
    private GridView attachmentListView;
    private View listLayout;
    private RecordingViewHolder audioRecorderViews;
    private AttachmentController attachmentController;
    private AudioController audioController;
    private View audioRecorderLayout;
    private View noFileSubmittedView;
    private TextView instructionTextView;

    /**
     * Chooses the bottom-sheet contents: true shows only delete for the tapped item, false shows
     * the add-media actions.
     */
    private boolean inSelectionMode;
    /**
     * Position in files of the item whose button was tapped, or -1 before any tap;
     * deleteSelectedFile checks it against the list bounds.
     */
    private int selectedIndex;

    private OnClickListener itemButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // This cast needs each item button's tag to be its Integer position in files; the same
            // position is used for delete and for video playback.
            selectedIndex = (Integer) v.getTag();

            switch (v.getId()) {
                case R.id.file_field_item_close:
                    // The sheet that opens now offers only delete, which acts on selectedIndex.
                    inSelectionMode = true;
                    showBottomMenu();
                    break;
                case R.id.file_field_play_video:
                    try {
                        // Any exception here, such as a position outside files, is caught and
                        // logged, so the tap only fails to start playback.
                        playVideo(files.get(selectedIndex));
                    } catch (Exception e) {
                        LOGGER.error(TAG, "Unable to play video." + "The following exception occurred:" + e.toString());
                    }

                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (view.getId()) {
                case R.id.file_field_item_image_view:
                    FileFieldViewHolder holder = (FileFieldViewHolder) view.getTag();
                    // Only thumbnails that show the download icon or the download-error view
                    // react. The position goes to the adapter's action listener; the adapter was
                    // built with this view, whose onPositionAction starts a download by local id.
                    if (holder != null && ((holder.downloadIcon != null && holder.downloadIcon.getVisibility() == View.VISIBLE) || (holder.downloadErrorView != null && holder.downloadErrorView.getVisibility() == View.VISIBLE))) {
                        adapter.notifyActionListener(position);
                    }
                    break;
                case R.id.empty_parent_layout:
                    // A tap on the empty area opens the sheet with the add-media actions.
                    inSelectionMode = false;
                    showBottomMenu();
                    break;
                default:
                    break;
            }
        }
    };

    // C O N S T R U C T O R -------------------------------------------------------------------------------------------------------------------------------

    //region Lifecycle methods
    public FileFieldView(final Context context, final CustomFieldBase customField, final FormMode formMode, final ViewGroup scrollViewLayout, final ControllerListener callback) {
        // controllerProvider, formMode and context are assigned below, before initViews runs,
        // because executeDefault and the binding steps read them. Moving initViews earlier would
        // leave both controllers null.
        super(context);

        // Local initialization
        files = new ArrayList<>();
        inSelectionMode = false;
        // -1 means no item has been chosen, which deleteSelectedFile treats as nothing to delete.
        selectedIndex = -1;

        // Both casts expect the field and its data to be the file-list types; fieldData may be
        // null for a field with no saved value, and initViews and updateEmptyState allow for that.
        field = (FileField) customField.getField();
        fieldData = (FileListData) customField.getDataBase().getData();

        this.formMode = formMode;
        this.context = context;
        controllerProvider = callback;
        // scrollView is the target of every smooth-scroll step in this class, including
        // scrollIntoView, scrollToBottom and the recorder placeholder.
        scrollView = findScrollView(scrollViewLayout);

        // inflate view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attach set to true makes the layout's views children of this view, which
        // the ViewUtils.findView lookups in initViews need.
        inflater.inflate(R.layout.file_upload_field_view, FileFieldView.this, true);
        initViews();
    }

    private void initViews() {
        // Controllers come first: setAttachments uses attachmentController to load files and gives
        // audioController to the adapter.
        executeDefault();
        emptyParentLayout = ViewUtils.findView(this, R.id.empty_parent_layout);
        attachmentListView = ViewUtils.findView(this, R.id.attachment_list_view);
        audioRecorderLayout = ViewUtils.findView(this, R.id.audio_recorder_view);
        noFileSubmittedView = ViewUtils.findView(this, R.id.file_field_no_file_submitted);
        listLayout = ViewUtils.findView(this, R.id.list_layout_file_upload_view);
        errorMessageView = ViewUtils.findView(this, R.id.field_error_message_view);
        uploadFileParent = ViewUtils.findView(this, R.id.file_field_upload_file_parent);
        instructionTextView = ViewUtils.findView(this, R.id.instruction_text_view);

        //Audio Recorder Views
        timeRemainingWarningView = ViewUtils.findView(this, R.id.time_remaining_warning_text);
        maxAudioDurationView = ViewUtils.findView(this, R.id.max_audio_duration_text);
        audioProgressLengthView = ViewUtils.findView(this, R.id.audio_recorder_progress_length);
        audioPauseIcon = ViewUtils.findView(this, R.id.audio_recorder_pause_icon);
        audioResumeIcon = ViewUtils.findView(this, R.id.audio_recorder_resume_icon);
        audioStopView = ViewUtils.findView(this, R.id.audio_recorder_stop_view);
        audioWaveFormView = ViewUtils.findView(this, R.id.audio_recorder_waveform);

        // When the adapter has no entries (files empty, not even the placeholder), the grid hides
        // and the empty layout shows; its click opens the add menu.
        attachmentListView.setEmptyView(emptyParentLayout);
        emptyParentLayout.setOnClickListener(this);

        // Without a field, none of the binding, file types or adapter set-up runs, so adapter and
        // fileTypes stay null.
        if (field != null) {
            bindField(context, this, field);
            fieldId = field.getId();
            setTag(fieldId);

            setupFileTypes();
            // Decided from the saved data alone, before any attachment is loaded.
            updateEmptyState();

            List<SFItem> images = new ArrayList<>();
            if (fieldData != null)
                images = fieldData.getValue();

            List<String> fileNames = new ArrayList<>();
            // Saved items are reduced to their file names; the controller resolves them and
            // reports back through onAttachmentsLoaded.
            for (SFItem item : images) {
                fileNames.add(item.getFileName());
            }
            setAttachments(fileNames);
        }

        // Runs after setAttachments so the holder stores the adapter just built rather than a null
        // one.
        setupAudioRecorderView();
        setupRecorderButtons();

        setAutomationParams(field);
    }

    private boolean resumeRecordingIfActive() {

        // Recorders are registered under the field id, so a recording started for this field
        // survives the view being rebuilt and is picked up here.
        if (audioController.hasRecorder(fieldId)) {
            final RecordingController recordingController = audioController.getRecorder(fieldId);
            if (recordingController == null) {
                LOGGER.error(TAG, "AudioRecorderInfo is null.");
                return false;
            }

            // Points the existing recorder at this view's list and recorder views, so the finished
            // recording lands in this grid and the stop handling updates these widgets.
            recordingController.setItems(files);
            recordingController.setViewHolder(audioRecorderViews);

            // The stored amplitudes are handed to the waveform, so the curve recorded so far
            // reappears.
            audioWaveFormView.setAmplitudeList(recordingController.getAmplitudes());
            final int elapsedSeconds = recordingController.getElapsedSeconds();
            // With zero elapsed seconds nothing has been recorded yet, and the normal list stays
            // visible.
            if (elapsedSeconds > 0) {
                // Restores the recording's item as pending and marks it as returned, so
                // commitPendingFile on a close or submit save does not discard the recording in
                // progress.
                pendingFile = audioController.getRecorder(fieldId).getItem();
                permissionReturned = true;
                showRecordingPlaceholder(false);
                // A paused recording gets no progress listener; the resume icon is shown, and the
                // last amplitude and the elapsed time are posted so they draw after layout.
                if (recordingController.isPaused()) {
                    if (AndroidVersion.isNougatOrLater()) {
                        audioPauseIcon.setVisibility(View.GONE);
                        audioResumeIcon.setVisibility(View.VISIBLE);
                    }
                    audioWaveFormView.post(new Runnable() {
                        @Override
                        public void run() {
                            audioWaveFormView.addAmplitude(recordingController.getRecorder().getState());
                        }
                    });
                    audioProgressLengthView.post(new Runnable() {
                        @Override
                        public void run() {
                            audioProgressLengthView.setText(TimeFormatter.formatTime(elapsedSeconds));
                        }
                    });
                } else {
                    if (AndroidVersion.isNougatOrLater()) {
                        audioPauseIcon.setVisibility(View.VISIBLE);
                        audioResumeIcon.setVisibility(View.GONE);
                    }
                    // A running recording gets a fresh listener that drives the timer text and
                    // waveform of these widgets.
                    recordingController.setProgressListener(getNewRecorderTimerCallback());
                }
            }
        }

        // Returns true also when no recorder exists; false only when the registry reports a
        // recorder but returns none.
        return true;
    }
    //endregion

    //region Methods

    private void setupFileTypes() {
        FileFieldConfig config = field.getConfig();
        if (config == null)
            return;

        List<String> allowedFileTypes = config.getExtensions();
        fileTypes = FileTypeSelector.getMatchingTypes(allowedFileTypes);

        // Worked example with allowed types A, B and C: after A, typeOne is "A"; after B, typeTwo
        // is "B"; after C, typeOne is "A, B" and typeTwo is "C". The message then names "A, B" and
        // "C".
        int count = 0;
        String typeOne = "", typeTwo = "";
        for (FileTypeInfo type : fileTypes) {
            if (type != null) {
                // One icon per allowed type is added to the upload row, in the order
                // getMatchingTypes returned them.
                addFileTypeIcon(type);
                ++count;
                if (count == 1) {
                    typeOne = context.getString(type.getNameResId());
                } else if (count == 2) {
                    typeTwo = context.getString(type.getNameResId());
                } else {
                    typeOne = typeOne + ", " + typeTwo;
                    typeTwo = context.getString(type.getNameResId());
                }
            }
        }

        setDescriptionText(count, typeOne, typeTwo);
    }

    private void addFileTypeIcon(FileTypeInfo fileTypeInfo) {
        ImageView view = new ImageView(context);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setImageResource(fileTypeInfo.getIconResId());
        uploadFileParent.addView(view);
    }

    private void setDescriptionText(int fileTypeSupported, String first, String second) {
        String displayMessage;
        // When the count equals the number of FileType values, the generic message is used. A
        // count of one uses the single-name plural form. Any other count uses the two-argument
        // form with the combined first names and the last name.
        if (fileTypeSupported == FileType.values().length) {
            displayMessage = context.getString(R.string.tap_to_attach_media);
        } else if (fileTypeSupported == 1) {
            displayMessage = context.getResources().getQuantityString(R.plurals.file_field_description, 1, first);
        } else {
            displayMessage = context.getResources().getQuantityString(R.plurals.file_field_description, fileTypeSupported, first, second);
        }

        instructionTextView.setText(displayMessage);
    }

    private void setAttachments(List<String> fileNames) {
        if (fileNames == null || fileNames.isEmpty()) {
            // No saved files means nothing to load, so only the required-field state is refreshed.
            updateErrorState(formMode);
        } else {
            attachmentController.loadSortedAttachments(fieldId, fileNames, this);
        }

        // The adapter wraps files itself, not a copy, so later changes to files only need
        // notifyDataSetChanged.
        adapter = new FileFieldAdapter(context, files, formMode, this, fileTypes);
        adapter.setClickListener(itemButtonClickListener);
        // The adapter gets the audio controller as its item listener.
        adapter.setItemListener(audioController);
        attachmentListView.setAdapter(adapter);
        attachmentListView.setOnItemClickListener(itemClickListener);
    }

    private void executeDefault() {
        if (controllerProvider == null) {
            LOGGER.error(TAG, "Callback to get controller is null.");
        } else {
            attachmentController = (AttachmentController) controllerProvider.getController(ControllerType.ATTACHMENT_CONTROLLER);
            if (attachmentController == null) {
                LOGGER.error(TAG, "AttachmentController is null.");
            }

            audioController = (AudioController) controllerProvider.getController(ControllerType.AUDIO_CONTROLLER);
            if (audioController == null) {
                LOGGER.error(TAG, "AudioController is null.");
            }
        }
    }

    private void addEmptyPlaceholder(List<SyncItem> firstFileToAdd) {
        // Submitted forms get no add cell, so their list holds only real files.
        if (formMode == FormMode.SUBMITTED)
            return;

        // Trailing placeholder entry that acts as the "add file" cell
        firstFileToAdd.add(new SyncItem(-1L, "emptyViewFileName", null, null, -1, null, MediaType.UNKNOWN, null));
    }

    @Override
    public CustomSaveResult saveData(Data data, FormMode formMode, FormSaveMode formSaveMode) {
        boolean required_Error = false;

        // On close or submit, an attachment whose result never came back is dropped first, so it
        // is neither listed nor saved.
        if (formSaveMode == FormSaveMode.SAVE_ON_CLOSE || formSaveMode == FormSaveMode.SAVE_ON_SUBMIT) {
            commitPendingFile();
        }

        // The change state is worked out from the controller's server file names, before formMode
        // is replaced by the mode passed in.
        ContentChangeState changeState = getContentChangeState(data);
        this.formMode = formMode;
        FileListData returnData = null;
        // A copy of the controller's ordered items; it is both the saved value and the input to
        // the required check.
        List<SFItem> fileNames = new ArrayList<>(attachmentController.getItemsInOrder(fieldId));

        // Timer saves leave the error display as it is; other saves refresh it for the new mode.
        if (formSaveMode != FormSaveMode.SAVE_ON_TIMER)
            updateErrorState(this.formMode);

        // Data is returned only for a change that still has files. CONTENT_CHANGED_AND_EMPTY and
        // both unchanged states return null data with their state.
        if (changeState == ContentChangeState.CONTENT_CHANGED) {
            if (!fileNames.isEmpty()) {
                returnData = new FileListData();
                returnData.setFieldId(fieldId);
                returnData.setValue(fileNames);
            } else {
                LOGGER.error("Field", "Unable to fetch images files from attachment controller hash.");
            }
        }

        // Required fields report an error when the controller holds no items, whatever the change
        // state.
        if (field.getIsRequired() && fileNames.size() == 0) {
            required_Error = true;
        }
        return new CustomSaveResult(required_Error, returnData, changeState);
    }

    @Override
    public void scrollIntoView() {
        final View self = this;
        // Posted so the scroll runs after pending layout, when this view's top position is final.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, self.getTop());
                self.requestFocus();
            }
        });
    }

    private void updateErrorState(FormMode formMode) {
        // Only the modes listed act; any other FormMode leaves the error view unchanged.
        switch (formMode) {
            case ERROR_MODE:
                if (errorMessageView != null) {
                    if (adapter != null)
                        adapter.setFormMode(formMode);
                    // files.size() is zero only when even the placeholder is absent, for example
                    // after removeFile clears a list that held one file and the placeholder.
                    if (files.size() == 0 && field.getIsRequired()) {
                        attachmentListView.invalidateViews();
                        setErrorVisible(true);
                        errorMessageView.setText(context.getString(R.string.warning_required));
                    } else {
                        setErrorVisible(false);
                    }
                }
                break;
            case PROGRESS:
            case NEW:
            case SUBMITTED:
                if (errorMessageView != null)
                    errorMessageView.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void handleResult(CustomDataBase customField, FormMode formMode, Bundle result) {
        // A recorded permissionType means this result answers a permission request; otherwise,
        // with activityType set, it answers an activity launch.
        if (permissionType != null) {
            MediaType mediaType = null;
            switch (permissionType) {
                case CAMERA:
                    // Camera capture maps to IMAGE for photo capture and to VIDEO for anything
                    // else.
                    mediaType = activityType == ActivityType.IMAGE_CAPTURE_ACTIVITY ? MediaType.IMAGE : MediaType.VIDEO;
                    break;
                case READ_EXTERNAL_STORAGE:
                    // Storage access maps to IMAGE for gallery images or photo capture, and to
                    // VIDEO otherwise.
                    mediaType = (activityType == ActivityType.GALLERY_IMAGE_ACTIVITY ||
                            activityType == ActivityType.IMAGE_CAPTURE_ACTIVITY) ? MediaType.IMAGE : MediaType.VIDEO;
                    break;
                case AUDIO:
                    mediaType = MediaType.AUDIO;
                    break;
            }

            // A missing bundle or key counts as not granted, and the method returns with
            // permissionType still set.
            Boolean isPermissionReturned = result != null ? result.getBoolean("isPermissionReturned", false) : false;

            if (mediaType == null || !isPermissionReturned)
                return;

            // Audio needs no activity: the flag is set and the recording flow starts directly.
            if (permissionType == PermissionType.AUDIO) {
                permissionReturned = true;
                permissionType = null;
                startRecordingFlow();
            } else if (permissionType == PermissionType.CAMERA && MediaUtils.isSamsung()) {
                permissionType = PermissionType.READ_EXTERNAL_STORAGE;
                controllerProvider.setPermission(fieldId, permissionType);
            } else {
                permissionType = null;
                // addAttachment reports back through onAttachmentUpdated, which builds pendingFile
                // and launches the chosen activity.
                attachmentController.addAttachment(fieldId, mediaType, FileFieldView.this);
            }
        } else if (activityType != null) {

            // A missing bundle counts as not cancelled, and permissionReturned is set before the
            // pending check.
            Boolean isResultCancelled = result != null ? result.getBoolean("isResultCancelled", false) : false;
            permissionReturned = true;

            // A video playback return has no pending file, since startVideoPlayback creates none,
            // so it stops here.
            if (pendingFile == null)
                return;

            Uri sourceUrl;
            // Only the last path segment is used. For example, a title of "folder/abc.jpg" gives
            // "abc.jpg", the name the MediaStore URI and the controller both use.
            String filename = Uri.parse(pendingFile.getTitle()).getLastPathSegment();
            boolean overwriteFile;

            if(!isResultCancelled) {
                // Capture results are read back from the MediaStore URI built from the same name
                // passed in launchCaptureWithFile, and overwrite the target. Gallery picks use the
                // returned data URI and do not overwrite. Video capture uses the returned URI when
                // the MediaUtils device check holds.
                switch (activityType) {
                    case IMAGE_CAPTURE_ACTIVITY:
                        sourceUrl = MediaStoreProvider.getImageUri(filename);
                        overwriteFile = true;
                        break;
                    case GALLERY_IMAGE_ACTIVITY:
                        sourceUrl = result != null ? (Uri) result.getParcelable("intentDataUri") : null;
                        overwriteFile = false;
                        break;
                    case VIDEO_CAPTURE_ACTIVITY:
                        if(MediaUtils.isSamsung()){
                            sourceUrl = result != null ? (Uri) result.getParcelable("intentDataUri") : null;
                        }else {
                            sourceUrl = MediaStoreProvider.getVideoUri(filename);
                        }
                        overwriteFile = true;
                        break;
                    case GALLERY_VIDEO_ACTIVITY:
                        sourceUrl = result != null ? (Uri) result.getParcelable("intentDataUri") : null;
                        overwriteFile = false;
                        break;
                    default:
                        sourceUrl = null;
                        overwriteFile = false;
                }

                if (sourceUrl != null) {
                    // The file joins the grid before the copy finishes, so it shows at once;
                    // onSaveSucceeded or onSaveFailed later updates or removes it.
                    addFileAndRefresh(pendingFile, true, adapter, files);
                    if (activityType == ActivityType.IMAGE_CAPTURE_ACTIVITY
                            || activityType == ActivityType.GALLERY_IMAGE_ACTIVITY) {
                        // Images go through CopyFileTask with medium quality and videos through
                        // SaveFileTask with the quality's string form, both at maximum thread
                        // priority.
                        new CopyFileTask(context, sourceUrl, pendingFile, overwriteFile, QualityLevel.MEDIUM, FileFieldView.this).executeWithPriority(Thread.MAX_PRIORITY);
                    } else if (activityType == ActivityType.VIDEO_CAPTURE_ACTIVITY
                            || activityType == ActivityType.GALLERY_VIDEO_ACTIVITY) {
                        new SaveFileTask(context, sourceUrl, pendingFile, overwriteFile, QualityLevel.MEDIUM.toString(), FileFieldView.this).executeWithPriority(Thread.MAX_PRIORITY);
                    }
                } else {
                    // With no source to copy, the controller's record for the name is removed and
                    // the flag cleared, so nothing half-added remains.
                    clearAttachment(this.formMode, filename);
                    permissionReturned = false;
                }
            }else {
                LOGGER.detail(TAG,"Image Capture is Cancelled by the user");
                clearAttachment(this.formMode, filename);
                permissionReturned=false;
            }

            // Cleared on every path past the null check, so a second result cannot reuse the same
            // pending file.
            pendingFile = null;
        }
    }

    private void addFileAndRefresh(SyncItem toAdd, boolean visibility, FileFieldAdapter fileFieldAdapter, List<SyncItem> fileToAdd) {
        // addToList makes sure the placeholder exists and slots the item in front of it before the
        // adapter is notified.
        addToList(toAdd, fileToAdd);
        fileFieldAdapter.notifyDataSetChanged();
        if (visibility) {
            scrollToBottom();
        }
    }

    private void scrollToBottom() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the grid's bottom position is measured after the new item has been
                // laid out.
                scrollView.smoothScrollTo(0, attachmentListView.getBottom());
            }
        });
    }

    public void updateEmptyState() {
        List<SFItem> values = fieldData != null ? fieldData.getValue() : null;
        // A submitted form with no saved files shows the "no file submitted" view instead of the
        // list; every other case shows the list.
        if ((values == null || values.isEmpty()) && formMode == FormMode.SUBMITTED) {
            noFileSubmittedView.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        } else {
            noFileSubmittedView.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
    }

    public ContentChangeState getContentChangeState(Data originalData) {
        // CONTENT_CHANGED is kept for the case of no original names with current names present.
        ContentChangeState changeState = ContentChangeState.CONTENT_CHANGED;

        List<SFItem> fileData = originalData != null ? ((FileListData) originalData).getValue() : null;
        // Compares the controller's current server file names with the names in the originally
        // saved data.
        List<String> fileNames = AppUtils.orEmptyList(attachmentController.getServerFileNamesInOrder(fieldId));
        List<String> originalNames = CustomFormHelper.extractFileNames(fileData);
        // Both lists are sorted first, so only the set of names counts, not their order. For
        // example, an original list of [b, a] and a current list of [a, b] both print as "[a, b]"
        // and give CONTENT_NOT_CHANGED.
        Collections.sort(originalNames);
        Collections.sort(fileNames);

        boolean originalFileNamesEmpty = originalNames.isEmpty();
        boolean fileNamesEmpty = fileNames.isEmpty();
        // Both empty gives CONTENT_NOT_CHANGED_AND_EMPTY. Only the original empty gives
        // CONTENT_CHANGED. Only the current list empty gives CONTENT_CHANGED_AND_EMPTY. Otherwise
        // the two lists' string forms decide.
        if ((originalFileNamesEmpty && fileNamesEmpty)) {
            changeState = ContentChangeState.CONTENT_NOT_CHANGED_AND_EMPTY;
        } else if (originalFileNamesEmpty) {
            changeState = ContentChangeState.CONTENT_CHANGED;
        } else if (fileNamesEmpty) {
            changeState = ContentChangeState.CONTENT_CHANGED_AND_EMPTY;
        } else {
            String originalString = originalNames.toString();
            String currentString = fileNames.toString();
            boolean thisChanged = !originalString.contentEquals(currentString);
            if (!thisChanged) {
                changeState = ContentChangeState.CONTENT_NOT_CHANGED;
            }
        }

        return changeState;
    }

    private void commitPendingFile() {
        // Acts only when a pending file exists and no result has arrived for it; it leaves the
        // grid and removes the controller's record under the file's last path segment.
        if (pendingFile != null && !permissionReturned) {
            removeFile(pendingFile);
            String filename = Uri.parse(pendingFile.getTitle()).getLastPathSegment();
            clearAttachment(formMode, filename);
        }
    }

    private void clearAttachment(FormMode formMode, final String title) {
        // The title passed in is the bare file name, not the full path.
        attachmentController.removeAttachment(title, fieldId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_recorder_stop_view:
                // Sets the host option for this field to false before the recording is stopped.
                controllerProvider.setOption(fieldId, false);
                stopAudioRecording();
                break;
            case R.id.audio_recorder_pause_icon:
                pauseRecording();
                break;
            case R.id.audio_recorder_resume_icon:
                onResumeClicked();
                break;
            case R.id.empty_parent_layout:
                inSelectionMode = false;
                showBottomMenu();
                break;
            default:
                break;
        }
    }

    private void showBottomMenu() {
        // A new sheet is built on each tap, and onPrepareMenu on this view decides which items it
        // shows.
        BottomSheet2 sheet = new BottomSheet2(context, null, R.menu.file_upload_view_bottom_menu, this);
        sheet.show();
    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onPrepareMenu(Menu menu) {
        if (inSelectionMode) {
            // Selection mode hides every add action and shows only delete.
            hideMediaItems(menu);
            menu.findItem(R.id.delete_action).setVisible(true);
        } else {
            menu.findItem(R.id.delete_action).setVisible(false);
            // This loop only turns items on; actions for types that are not allowed keep the
            // visibility set in the menu resource.
            for (FileTypeInfo fileTypeInfo : fileTypes) {
                if (fileTypeInfo != null) {
                    switch (fileTypeInfo.getType()) {
                        case IMAGE:
                            menu.findItem(R.id.action_take_photo).setVisible(true);
                            menu.findItem(R.id.action_from_photos).setVisible(true);
                            break;
                        case VIDEO:
                            menu.findItem(R.id.action_record_video).setVisible(true);
                            menu.findItem(R.id.action_from_videos).setVisible(true);
                            break;
                        case AUDIO:
                            menu.findItem(R.id.action_record_audio).setVisible(true);
                            break;
                    }
                }
            }
        }
    }

    private void hideMediaItems(Menu menu) {
        menu.findItem(R.id.action_take_photo).setVisible(false);
        menu.findItem(R.id.action_record_audio).setVisible(false);
        menu.findItem(R.id.action_record_video).setVisible(false);
        menu.findItem(R.id.action_from_photos).setVisible(false);
        menu.findItem(R.id.action_from_videos).setVisible(false);
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_action:
                deleteSelectedFile();
                break;
            case R.id.action_take_photo:
                takePhoto();
                break;
            case R.id.action_record_video:
                recordVideo();
                break;
            case R.id.action_record_audio:
                startAudioRecording();
                break;
            case R.id.action_from_photos:
                openGallery(ActivityType.GALLERY_IMAGE_ACTIVITY);
                break;
            case R.id.action_from_videos:
                openGallery(ActivityType.GALLERY_VIDEO_ACTIVITY);
                break;
        }
    }

    private void deleteSelectedFile() {
        // Returns without action when no item was chosen or the position no longer fits the list.
        if (selectedIndex == -1 || (files == null) || (files.isEmpty()) || (selectedIndex >= files.size()))
            return;

        SyncItem fileItem = files.get(selectedIndex);
        // The item's full title is kept so the controller can be told the file name after the item
        // leaves the list.
        String filename = fileItem != null ? fileItem.getTitle() : "";
        // The item leaves the list and the adapter redraws before the controller deletes the file
        // by its last path segment and the error state is re-checked.
        removeFile(files.get(selectedIndex));
        adapter.notifyDataSetChanged();
        removeFileFromController(formMode, filename);
    }

    private void openGallery(ActivityType fromVideoType) {
        // The activity type is recorded before the policy check, so it is set even when the
        // gallery is disabled and no request is made.
        activityType = fromVideoType;
        if (MdxPolicyConfig.isGalleryDisabled(context)) {
            Toast.makeText(context, R.string.mdx_gallery_disabled, Toast.LENGTH_SHORT).show();
        } else {
            // The storage permission result returns through handleResult, which maps the activity
            // type to IMAGE or VIDEO.
            permissionType = PermissionType.READ_EXTERNAL_STORAGE;
            controllerProvider.setPermission(fieldId, permissionType);
        }
    }

    private void startAudioRecording() {
        // Clearing the activity type keeps handleResult's activity branch from treating a later
        // result as a capture or gallery return.
        activityType = null;
        if (MdxPolicyConfig.isMicrophoneDisabled(context)) {
            Toast.makeText(context, R.string.mdx_mic_disabled, Toast.LENGTH_SHORT).show();
        } else {
            permissionType = PermissionType.AUDIO;
            controllerProvider.setPermission(fieldId, permissionType);
        }
    }

    private void takePhoto() {
        activityType = ActivityType.IMAGE_CAPTURE_ACTIVITY;
        launchCamera();
    }

    private void recordVideo() {
        // With no audio controller, nothing happens. Active playback is stopped first; an active
        // recording raises a warning dialog instead.
        if (audioController != null) {
            if (audioController.isPlaying()) {
                audioController.stopPlaying(audioController.getPlayingId());
                startVideoCapture();
            } else if (audioController.isRecording()) {
                showRecordingConflictForVideo(false, null);
            } else {
                startVideoCapture();
            }
        }
    }

    private void startVideoCapture() {
        activityType = ActivityType.VIDEO_CAPTURE_ACTIVITY;
        launchCamera();
    }

    private void launchCamera() {
        // A policy-disabled camera shows a toast and makes no permission request.
        if (MdxPolicyConfig.isCameraDisabled(context)) {
            Toast.makeText(context, R.string.mdx_camera_disabled, Toast.LENGTH_SHORT).show();
        } else {
            permissionType = PermissionType.CAMERA;
            controllerProvider.setPermission(fieldId, permissionType);
        }
    }

    @Override
    public void onAttachmentsLoaded(SyncItem[] attachments) {
        // A null array is only logged; the error state, adapter refresh and recording restore
        // below still run.
        if (attachments == null) {
            LOGGER.detail(TAG, "Failed to generate server to mangled hash.");
        } else {
            for (SyncItem attachment : attachments) {
                if (attachment != null) {
                    // Each loaded item is rebuilt with its title replaced by the full path in the
                    // attachment folder; thumbnails, playback and MediaStore names all derive from
                    // that path.
                    String path = attachmentController.getAttachmentFolder() + File.separator + attachment.getTitle();
                    SyncItem item = new SyncItem(attachment.getLocalId(), path, attachment.getPath(), attachment.getSyncState(), attachment.getPosition(), null, attachment.getAttachment(), attachment.getMetadata());
                    addToList(item, files);
                }
            }

            // Every item that is still downloading or failed to download gets a listener that
            // copies state and metadata into the list.
            for (int i = 0; i < files.size(); ++i) {
                // The placeholder is skipped by its title, and so are items already downloaded.
                if (!(files.get(i).getTitle().equals("emptyViewFileName")) && (files.get(i).getSyncState() == BaseEntity.SyncState.DOWNSYNC_IN_PROGRESS
                        || files.get(i).getSyncState() == BaseEntity.SyncState.DOWNSYNC
                        || files.get(i).getSyncState() == BaseEntity.SyncState.DOWNSYNC_ERROR)) {
                    // The listener captures the item itself, so it updates that entry wherever it
                    // sits in the list when it fires.
                    final SyncItem target = files.get(i);
                    attachmentController.setDownloadListener(context, fieldId, files.get(i), new SyncItem.SyncItemListener() {
                        @Override
                        public void onItemUpdated(SyncItem syncItem) {
                            target.setSyncState(syncItem.getSyncState());
                            target.setMetadata(syncItem.getMetadata());
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        // After loading, the required-field error is re-evaluated, the grid redraws, and any
        // recording for this field is reattached.
        updateErrorState(formMode);
        adapter.notifyDataSetChanged();
        resumeRecordingIfActive();
    }

    @Override
    public void onAttachmentUpdated(SyncItem attachment) {
        // Drops any earlier pending attachment that never got its result before this new one
        // replaces it.
        commitPendingFile();
        pendingFile = null;
        if (attachment == null || attachment.getTitle() == null)
            return;

        // As in onAttachmentsLoaded, the title becomes the full path in the attachment folder.
        String path = attachmentController.getAttachmentFolder() + File.separator + attachment.getTitle();
        pendingFile = new SyncItem(attachment.getLocalId(), path, attachment.getPath(), attachment.getSyncState(), attachment.getPosition(), null, attachment.getAttachment(), attachment.getMetadata());

        // Audio attachments start recording straight into a file with this title; other types go
        // to the activity chosen earlier.
        if (attachment.getAttachment() == MediaType.AUDIO) {
            startRecordingToFile(attachment.getTitle());
        } else {
            if (activityType == ActivityType.IMAGE_CAPTURE_ACTIVITY || activityType == ActivityType.VIDEO_CAPTURE_ACTIVITY) {
                launchCaptureWithFile(attachment);
            } else if (activityType == ActivityType.GALLERY_IMAGE_ACTIVITY || activityType == ActivityType.GALLERY_VIDEO_ACTIVITY) {
                launchActivity(activityType);
            }
        }
    }

    private void launchActivity(ActivityType fromVideoType) {
        controllerProvider.openActivity(fieldId, fromVideoType, null);
    }

    private void launchCaptureWithFile(SyncItem item) {
        Bundle bundle = new Bundle();
        // Only the last path segment of the full path names the MediaStore target, and
        // handleResult rebuilds the same URI from the same segment.
        Uri uri = Uri.parse(item.getTitle());
        if (activityType == ActivityType.IMAGE_CAPTURE_ACTIVITY) {
            bundle.putParcelable("imageFieldNewFileName", MediaStoreProvider.getImageUri(uri.getLastPathSegment()));
        } else {
            bundle.putParcelable("videoFieldNewFileName", MediaStoreProvider.getVideoUri(uri.getLastPathSegment()));
            // The video capture also receives a maximum duration (in minutes) and the "low"
            // quality setting.
            bundle.putInt("videoFieldMaxDurationLimit", 10);
            // Together with the duration limit, these extras go to the capture activity in the
            // bundle.
            bundle.putString("videoFieldVideoQuality", "low");
        }

        controllerProvider.openActivity(fieldId, activityType, bundle);
    }

    private void playVideo(final SyncItem item) {
        if (audioController != null) {
            // Video playback is handled like recordVideo: active audio playback is stopped, and an
            // active recording raises the warning dialog.
            if (audioController.isPlaying()) {
                audioController.stopPlaying(audioController.getPlayingId());
                startVideoPlayback(item);
            } else if (audioController.isRecording()) {
                showRecordingConflictForVideo(true, item);
            } else {
                startVideoPlayback(item);
            }
        }
    }

    private void startVideoPlayback(SyncItem item) {
        Bundle bundle = new Bundle();
        // The full file path is handed over; after playback, handleResult finds no pending file
        // and returns.
        bundle.putString("videoFieldPlayVideo", item.getTitle());
        activityType = ActivityType.VIDEO_PLAY_ACTIVITY;
        controllerProvider.openActivity(fieldId, activityType, bundle);
    }

    @Override
    public void onSaveSucceeded(SyncItem item) {
        if (item != null) {
            Uri uri = Uri.parse(item.getTitle());
            // The controller marks the file for upload by its last path segment, and the item
            // shows the UPSYNC state in the grid.
            attachmentController.markAttachmentForUpsync(fieldId, uri.getLastPathSegment());
            item.setSyncState(BaseEntity.SyncState.UPSYNC);
            adapter.notifyDataSetChanged();
        }
        // Cleared in both outcomes, so a later save treats the next pending file normally.
        permissionReturned = false;
    }

    @Override
    public void onSaveFailed(SyncItem item) {
        if (item != null) {
            Uri uri = Uri.parse(item.getTitle());
            // A failed copy removes the item from the grid and its record from the controller,
            // leaving no entry without a file.
            removeFile(item);
            adapter.notifyDataSetChanged();
            LOGGER.error(TAG, "Copying file from insecure folder to secure folder failed.");
            clearAttachment(formMode, uri.getLastPathSegment());
        }
        permissionReturned = false;
    }

    /**
     * When files holds only this item and the placeholder, the whole list is cleared, so the grid
     * shows its empty view and not a lone add cell. Otherwise the item is removed by equality.
     */
    private void removeFile(SyncItem item) {
        // For example, with [x, placeholder], removing x clears the list. With [x, y,
        // placeholder], removing x leaves [y, placeholder].
        if (files.size() == 2 && files.get(1).getTitle().equals("emptyViewFileName") && files.indexOf(item) == 0) {
            files.clear();
        } else {
            files.remove(item);
        }

        // While a recording runs, an emptied list also hides the list layout.
        if (audioController.isRecording()) {
            if (files.isEmpty()) {
                listLayout.setVisibility(View.GONE);
            }
        }
    }

    private void addToList(SyncItem toAdd, List<SyncItem> fileToAdd) {
        // Worked example in an editable mode: [] first gets the placeholder, and the new item b is
        // inserted at index 0, giving [b, placeholder]. Adding c to that list inserts at index 1,
        // giving [b, c, placeholder].
        int lastIndex = fileToAdd.size();
        if ((lastIndex == 0) || !(fileToAdd.get(lastIndex - 1).getTitle().equals("emptyViewFileName"))) {
            addEmptyPlaceholder(fileToAdd);
        }

        // An audio item still marked DEFER_UPSYNC is not listed; finishRecording sets UPSYNC
        // before adding, so a finished recording passes this check.
        if ((toAdd.getAttachment() == MediaType.AUDIO) && (toAdd.getSyncState() == BaseEntity.SyncState.DEFER_UPSYNC)) {
            LOGGER.detail(TAG, "Audio is in recording state, not adding to list view adapter.");
        } else {
            if (formMode != FormMode.SUBMITTED) {
                // Inserting just before the last entry keeps the placeholder at the end; adding a
                // file also clears the error display.
                fileToAdd.add(fileToAdd.size() - 1, toAdd);
                setErrorVisible(false);
            } else {
                fileToAdd.add(toAdd);
            }
        }
    }

    private void setErrorVisible(boolean errorVisible) {
        // The same flag goes to the host option for this field, to the empty layout's border
        // state, and to the message's visibility.
        controllerProvider.setOption(fieldId, errorVisible);
        setOnError(errorVisible);
        errorMessageView.setVisibility(errorVisible ? View.VISIBLE : View.GONE);
    }

    private void setOnError(boolean error) {
        // Only a CustomLinearLayout shows the error border; the focused or normal variant keeps
        // whatever focus the layout has.
        if (emptyParentLayout instanceof CustomLinearLayout) {
            CustomLinearLayout layout = (CustomLinearLayout) emptyParentLayout;
            if (error) {
                if (layout.isFocused()) {
                    layout.setViewState(ViewState.ERROR_FOCUSED);
                } else {
                    layout.setViewState(ViewState.ERROR);
                }
            } else {
                if (layout.isFocused()) {
                    layout.setViewState(ViewState.FOCUSED);
                } else {
                    layout.setViewState(ViewState.NORMAL);
                }
            }
        }
    }

    private void removeFileFromController(FormMode formMode, String name) {
        // The controller deletes by the last path segment of the full title, then the
        // required-field error is re-checked for the given mode.
        Uri uri = Uri.parse(name);
        attachmentController.deleteAttachment(fieldId, uri.getLastPathSegment());
        updateErrorState(formMode);
    }

    @Override
    public void onPositionAction(int position) {
        // The position comes from the tapped grid cell; the matching item's local id picks the
        // download.
        attachmentController.downloadById(context, fieldId, files.get(position).getLocalId());
    }

    private void startRecordingFlow() {
        // A recording in progress or playback in progress first asks for confirmation; otherwise a
        // new audio attachment is requested at once.
        if (audioController.isRecording()) {
            showRecordingConflictDialog(RecordingController.RecordingState.START);
        } else if (audioController.isPlaying()) {
            showPlaybackConflictDialog(RecordingController.RecordingState.START);
        } else {
            startRecording();
        }
    }

    private void showRecordingConflictDialog(final RecordingController.RecordingState state) {
        DialogFactory.createTwoButtonDialog(
                context,
                R.string.recording_in_progress_title,
                R.string.recording_in_progress_for_new_recorder,
                R.string.yes_action_uppercase,
                R.string.action_cancel,
                new ConfirmationListener() {
                    @Override
                    public void onInitialized() {
                        // The confirm action acts only if a recording is still active, and looks
                        // it up by its own id.
                        if (audioController.isRecording()) {
                            String recordingId = audioController.getRecordingId();
                            if (!TextUtils.isEmpty(recordingId)) {
                                RecordingController info = audioController.getRecorder(recordingId);
                                // When the recorder has views, the requested state is stored
                                // before stopping, so finishRecording then starts or resumes as
                                // asked. Without views, the recorder is stopped and the recording
                                // id cleared.
                                if ((hasRecorderView(info))) {
                                    info.setState(state);
                                    stopAudioRecording();
                                } else {
                                    audioController.stopRecording(recordingId);
                                    audioController.setRecordingId(null);
                                }
                            } else {
                                LOGGER.error(TAG, "could not fetch now recording audio.");
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    private void stopAudioRecording() {
        // Uses the controller's current recording id, not the field id, so it can stop a recording
        // that belongs to another field.
        String recordingId = audioController.getRecordingId();
        RecordingController audioRecorderInfo = audioController.getRecorder(recordingId);
        if (audioRecorderInfo == null) {
            LOGGER.error(TAG, "null audioRecorderInfo while stopping audio recording");
            // With no recorder found, the host option for this field is set to true.
            controllerProvider.setOption(fieldId, true);
        } else {
            // The holder's start and stop icons are the pause and resume icons. Its pause view is
            // the recorder layout and its record view is the list, so stopping hides the recorder
            // and shows the list.
            RecordingViewHolder holder = audioRecorderInfo.getViewHolder();

            if (AndroidVersion.isNougatOrLater()) {
                holder.getStartIcon().setVisibility(View.VISIBLE);
                holder.getStopIcon().setVisibility(View.GONE);
            }

            holder.getPauseView().setVisibility(View.GONE);
            holder.getRecordView().setVisibility(View.VISIBLE);
            // Registering this view first means the done or cancelled callback from the stop comes
            // here and runs finishRecording.
            audioController.setRecordingListener(this);
            audioController.stopRecording(recordingId);
        }
    }

    private boolean hasRecorderView(RecordingController info) {
        if (info != null) {
            RecordingViewHolder viewHolder = info.getViewHolder();
            return viewHolder != null && viewHolder.getRecordView() != null;
        }
        return false;
    }

    @Override
    public void onRecordingCancelled() {
        finishRecording();
    }

    @Override
    public void onRecordingRestart() {
        // Playback is stopped in preference to recording. Each is stopped through its views when
        // they exist, otherwise directly through the controller.
        if (audioController.isPlaying()) {
            if (hasPlayerView(audioController.getPlayer(audioController.getPlayingId()))) {
                stopPlayback();
            } else {
                audioController.stopPlaying(audioController.getPlayingId());
            }
        } else if (audioController.isRecording()) {
            if (hasRecorderView(audioController.getRecorder(audioController.getRecordingId()))) {
                stopAudioRecording();
            } else {
                audioController.stopRecording(audioController.getRecordingId());
            }
        }
    }

    @Override
    public void onRecordingDone(boolean terminatedByUser) {
        finishRecording();
    }

    private void finishRecording() {
        // Looks up the recorder by the current recording id; the rest depends on that lookup
        // returning a recorder with a view holder.
        String recordingId = audioController.getRecordingId();
        RecordingController recordingController = audioController.getRecorder(recordingId);
        RecordingViewHolder holder = recordingController.getViewHolder();
        RecordingController.RecordingState state = recordingController.getState();
        SyncItem item = recordingController.getItem();
        // The recording's item is marked UPSYNC and gets its audio duration as metadata before
        // being added through the recorder's own adapter and list.
        if (item != null) {
            item.setSyncState(BaseEntity.SyncState.UPSYNC);
            item.setMetadata(MediaFileHelper.getAudioDuration(item.getTitle()));
            addFileAndRefresh(item, true, holder.getAdapter(), recordingController.getItems());
        }

        // A state stored by a conflict dialog continues its flow: START begins a new recording and
        // RESUME resumes this field's recorder. With no state, the list returns and the recorder
        // layout hides.
        if (state == RecordingController.RecordingState.START) {
            startRecording();
        } else if (state == RecordingController.RecordingState.RESUME) {
            resumeRecording();
        } else {
            listLayout.setVisibility(View.VISIBLE);
            audioRecorderLayout.setVisibility(View.GONE);
        }

        // Clearing the state keeps a later finish from repeating the same follow-up action.
        recordingController.setState(null);
    }

    private boolean hasPlayerView(PlaybackController player) {
        if (player != null) {
            PlaybackViewHolder viewHolder = player.getViewHolder();
            return viewHolder != null && viewHolder.getPlayView() != null;
        }
        return false;
    }

    private void showPlaybackConflictDialog(final RecordingController.RecordingState state) {
        DialogFactory.createTwoButtonDialog(
                context,
                R.string.playback_in_progress_title,
                R.string.playback_in_progress,
                R.string.yes_action_uppercase,
                R.string.action_cancel,
                new ConfirmationListener() {
                    @Override
                    public void onInitialized() {
                        // Confirming stops active playback, through its views when present, then
                        // continues with the requested state.
                        if (audioController.isPlaying()) {
                            String playingId = audioController.getPlayingId();
                            if (hasPlayerView(audioController.getPlayer(playingId))) {
                                stopPlayback();
                            } else {
                                audioController.stopPlaying(playingId);
                            }
                        }

                        // START requests a new audio attachment; any other state resumes this
                        // field's recorder.
                        if (state == RecordingController.RecordingState.START) {
                            startRecording();
                        } else {
                            resumeRecording();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    private void stopPlayback() {
        String playerId = audioController.getPlayingId();
        // An empty playing id is only logged; nothing is stopped.
        if (TextUtils.isEmpty(playerId)) {
            LOGGER.error(TAG, "audio player info is null");
            return;
        }

        audioController.stopPlaying(playerId);
        PlaybackController playerInfo = audioController.getPlayer(playerId);
        PlaybackViewHolder holder = playerInfo.getViewHolder();
        if (holder == null) {
            LOGGER.error(TAG, "audio player view info is null.");
        } else {
            holder.getPlayView().setVisibility(View.VISIBLE);
            holder.getPauseView().setVisibility(View.GONE);
        }
    }

    private void startRecording() {
        // The new attachment comes back through onAttachmentUpdated, which starts the recorder on
        // a file with its title.
        attachmentController.addAttachment(fieldId, MediaType.AUDIO, this);
    }

    private void resumeRecording() {
        // The pause icon is shown and the resume icon hidden before the lookup, even if no
        // recorder is found.
        audioPauseIcon.setVisibility(View.VISIBLE);
        audioResumeIcon.setVisibility(View.GONE);
        RecordingController info = audioController.getRecorder(fieldId);
        if (info == null) {
            LOGGER.error(TAG, "Failed to fetch recorder info from hash.");
        } else {
            // A new timer is created and started rather than restarting the one cancelled in
            // pauseRecording. The recording id is set back to this field, and a fresh progress
            // listener is attached.
            info.getRecorder().resume();
            audioController.setRecordingId(fieldId);
            info.setPaused(false);
            info.setProgressListener(getNewRecorderTimerCallback());
            info.createTimer();
            info.startTimer();
        }
    }

    private ProgressListener getNewRecorderTimerCallback() {
        return new ProgressListener() {
            @Override
            public void onPositionChanged(int position) {
            }

            @Override
            public void onTimeChanged(final int elapsedSeconds, final int amplitude) {
                // Updates run only while a recording is active, and are moved to the UI thread;
                // this needs context to be an Activity.
                if (audioController.isRecording()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String recordingId = audioController.getRecordingId();
                                if (!(TextUtils.isEmpty(recordingId)) &&
                                        (audioController.getRecorder(recordingId) != null)) {
                                    // Worked example: at 3580 elapsed seconds, remaining is 20 and
                                    // the warning reads with 20. At 3600 elapsed seconds remaining
                                    // is 0, so the warning hides and the maximum-duration text
                                    // shows again.
                                    int remaining = 3600 - elapsedSeconds;
                                    if (remaining <= 30 && remaining != 0) {
                                        timeRemainingWarningView.setVisibility(View.VISIBLE);
                                        maxAudioDurationView.setVisibility(View.GONE);
                                        timeRemainingWarningView.setText(String.format(Locale.getDefault(), "%s %d %s", context.getString(R.string.time_remaining_warning_suffix), remaining, context.getString(R.string.time_remaining_warning_suffix_unit)));
                                    } else {
                                        timeRemainingWarningView.setVisibility(View.GONE);
                                        maxAudioDurationView.setVisibility(View.VISIBLE);
                                    }
                                }

                                // The timer text and waveform update on every tick, even when the
                                // recorder lookup above fails.
                                audioProgressLengthView.setText(TimeFormatter.formatTime(elapsedSeconds));
                                audioWaveFormView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        audioWaveFormView.addAmplitude(amplitude);
                                    }
                                });
                            } catch (Exception e) {
                                // Any exception from these view updates is logged, so a failing
                                // tick does not stop later ticks.
                                LOGGER.error(TAG, "Exception audio recorder progress bar: " + e.getMessage());
                            }
                        }
                    });
                }
            }
        };
    }

    private void startRecordingToFile(String string) {
        // An empty title is logged and no recorder is created, so the pending file stays as it is.
        if (TextUtils.isEmpty(string)) {
            LOGGER.error("DB", "Error getting name for server file name or saving data to DB.");
            return;
        }

        // The recorder is created or reused under this field's id, which pauseRecording,
        // resumeRecording and resumeRecordingIfActive look it up by.
        RecordingController audioRecorderInfo = audioController.getOrCreateRecorder(fieldId);
        if (audioRecorderInfo == null) {
            LOGGER.error(TAG, "Failed to add recorder in hash.");
        } else {
            // The waveform gets the recorder's amplitude list, the same list
            // resumeRecordingIfActive later restores.
            audioWaveFormView.setAmplitudeList(audioRecorderInfo.getAmplitudes());
            // The pending item and this view's list are stored so finishRecording can add the
            // finished recording to this grid.
            audioRecorderInfo.setItem(pendingFile);
            audioRecorderInfo.setItems(files);
            // The output file sits in the attachment folder under the attachment's title, recorded
            // at medium quality in M4A format with a limit of 3600.
            AudioRecorderController recorder = audioRecorderInfo.createRecorder((Activity) context, attachmentController.getAttachmentFolder() + File.separator + string, AudioQuality.ENUM_AUDIO_QUALITY_MEDIUM, AudioFormat.ENUM_AUDIO_FORMAT_M4A, 3600);
            if (recorder == null) {
                LOGGER.error(TAG, "Failed to get audio recorder. Cannot start recording.");
            } else {
                // The audio controller hears when the recorder finishes, and this view gets the
                // recording callbacks that lead to finishRecording.
                recorder.setFinishedListener(audioController);
                audioController.setRecordingListener(this);

                audioRecorderInfo.setRemainingSeconds(3600);
                audioRecorderInfo.setRecorder(recorder);
                // On Nougat or later, the pause icon shows and the resume icon is hidden; on older
                // versions both stay hidden by setupRecorderButtons.
                if (AndroidVersion.isNougatOrLater()) {
                    audioRecorderViews.getStartIcon().setVisibility(View.VISIBLE);
                    audioRecorderViews.getStopIcon().setVisibility(View.GONE);
                }
                audioRecorderInfo.setViewHolder(audioRecorderViews);
                audioRecorderInfo.setProgressListener(getNewRecorderTimerCallback());
                // The timer and progress listener are in place before recording starts. The
                // recording id is set afterwards, so isRecording-based checks on this field begin
                // after start.
                audioRecorderInfo.createTimer();
                audioRecorderInfo.startTimer();
                recorder.start();
                audioController.setRecordingId(fieldId);
                // Passing true makes the adapter redraw once the placeholder has been removed.
                showRecordingPlaceholder(true);
                audioProgressLengthView.setText(context.getString(R.string.audio_recording_timer_start));
            }
        }
    }

    private void showRecordingPlaceholder(boolean needUpdate) {
        // An empty list hides the list layout. Otherwise a trailing placeholder is removed, so no
        // add cell shows during recording, and the adapter redraws only when needUpdate is true.
        if (files.size() == 0) {
            listLayout.setVisibility(View.GONE);
        } else {
            SyncItem lastItem = files.get(files.size() - 1);
            if (lastItem != null && lastItem.getTitle().equals("emptyViewFileName")) {
                files.remove(lastItem);
                if (needUpdate) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // The recorder layout is shown and scrolled into view after layout, and gets focus.
        audioRecorderLayout.setVisibility(View.VISIBLE);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, audioRecorderLayout.getTop());
                audioRecorderLayout.requestFocus();
            }
        });
    }

    private void pauseRecording() {
        // Pausing cancels the timer and detaches the listener, so the elapsed time and waveform
        // stop advancing until resumeRecording builds a new timer.
        audioResumeIcon.setVisibility(View.VISIBLE);
        audioPauseIcon.setVisibility(View.GONE);
        RecordingController info = audioController.getRecorder(fieldId);
        if (info == null) {
            LOGGER.error(TAG, "Failed to fetch recorder info from hash.");
        } else {
            info.setPaused(true);
            info.getRecorder().pause();
            info.setProgressListener(null);
            info.getTimer().cancel();
        }
    }

    private void onResumeClicked() {
        // Only an active recording for another field raises the recording conflict; playback
        // raises the playback conflict; otherwise this field's recorder resumes.
        if ((audioController.isRecording() && !audioController.getRecordingId().equals(fieldId))) {
            showRecordingConflictDialog(RecordingController.RecordingState.RESUME);
        } else if (audioController.isPlaying()) {
            showPlaybackConflictDialog(RecordingController.RecordingState.RESUME);
        } else {
            resumeRecording();
        }
    }

    private void setupRecorderButtons() {
        // Submitted forms get no recorder controls. Pause and resume are offered only on Nougat or
        // later; stop is offered on every version.
        if (formMode != FormMode.SUBMITTED) {
            if (AndroidVersion.isNougatOrLater()) {
                audioPauseIcon.setOnClickListener(this);
                audioResumeIcon.setOnClickListener(this);
            } else {
                audioPauseIcon.setVisibility(View.GONE);
                audioResumeIcon.setVisibility(View.GONE);
            }
            audioStopView.setOnClickListener(this);
        }
    }

    private void setupAudioRecorderView() {
        // The holder maps the recorder layout to its pause view, the list to its record view, and
        // the pause and resume icons to its start and stop icons. stopAudioRecording and
        // finishRecording use these mappings.
        audioRecorderViews = new RecordingViewHolder();
        audioRecorderViews.setPauseView(audioRecorderLayout);
        audioRecorderViews.setRecordView(listLayout);
        audioRecorderViews.setStartIcon(audioPauseIcon);
        audioRecorderViews.setStopIcon(audioResumeIcon);
        audioRecorderViews.setAdapter(adapter);
        audioRecorderViews.setClickListener(this);
    }

    private void showRecordingConflictForVideo(final boolean isPlayClicked, final SyncItem item) {

        // The dialog text and the continue label depend on whether the user asked to play a video
        // or to record one.
        int messageResId = isPlayClicked ? R.string.audio_recording_in_progress_video__play_clicked : R.string.audio_recording_in_progress_video_clicked;
        int continueResId = isPlayClicked ? R.string.play_video : R.string.record_video;

        DialogFactory.createWarningDialog(
                context,
                context.getString(R.string.audio_recording_in_progress_title),
                context.getString(messageResId),
                context.getString(R.string.keep_recording),
                context.getString(continueResId),
                true,
                new ConfirmationListener() {
                    @Override
                    public void onInitialized() {
                    }

                    // Only onCancel acts: it stops the active recording and then carries on with
                    // playback or capture. onInitialized leaves the recording running.
                    @Override
                    public void onCancel() {
                        audioController.stopRecording(audioController.getRecordingId());
                        if (isPlayClicked) {
                            startVideoPlayback(item);
                        } else {
                            startVideoCapture();
                        }
                    }
                }).show();
    }

    @Override
    public void setAutomationParams(Field field) {
        // Content descriptions are set only in internal builds, each suffixed with the field name.
        // For example, a field named "Photos" gives "audio_recorder_stop_view_Photos", and a null
        // name leaves the bare prefix.
        if (AppUtils.isInternalBuild()) {
            String fieldName = field.getName() == null ? "" : field.getName();
            audioProgressLengthView.setContentDescription("audio_recorder_progress_length_" + fieldName);
            audioPauseIcon.setContentDescription("audio_recorder_pause_icon_" + fieldName);
            audioResumeIcon.setContentDescription("audio_recorder_resume_icon_" + fieldName);
            audioStopView.setContentDescription("audio_recorder_stop_view_" + fieldName);
            errorMessageView.setContentDescription("field_error_message_view_" + fieldName);
            attachmentListView.setContentDescription("attachment_list_view_" + fieldName);
            audioRecorderLayout.setContentDescription("audio_recorder_view_" + fieldName);
        }
    }
}
