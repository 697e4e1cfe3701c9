/*
 * Shows forms from a cursor as list rows, one adapter per form mode, either in progress or
 * submitted. bindView reads the entity id and state columns for each row, sets the status icons,
 * and attaches click handlers that reload the entity from FormsDao by that id. Tapping a row opens
 * the form, a long press shows a bottom sheet menu for deleting or sharing, and the status icons
 * lead to error or retry dialogs. Deletion, share-link fetching and resubmission run as background
 * tasks. The syncTask field links the share progress dialog's cancel action to the share-link
 * fetch it started.
 */
package com.bradarex.customworkflow.fragments.viewadapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvaro.common.ProgressDialogs;
import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.activity.AccountAwareActivity;
import com.bradarex.customworkflow.backend.FormSubmitTask;
import com.bradarex.customworkflow.backend.SharefileWorkflowBackend;
import com.bradarex.customworkflow.backend.SubmitState;
import com.bradarex.customworkflow.backend.SyncEngine;
import com.bradarex.customworkflow.concurrent.BackgroundTask;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormsBaseEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.dictionary.DictionaryStore;
import com.bradarex.customworkflow.encryption.EncryptionState;
import com.bradarex.customworkflow.errorhandler.ErrorDialogs;
import com.bradarex.customworkflow.errorhandler.ErrorReason;
import com.bradarex.customworkflow.fragments.ConfirmationListener;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.fragments.factory.DialogFactory;
import com.bradarex.customworkflow.helpers.CustomFormHelper;
import com.bradarex.customworkflow.helpers.DialogHelper;
import com.bradarex.customworkflow.listener.ThrottledClickListener;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.utils.DateFormatUtils;
import com.bradarex.customworkflow.utils.IntentUtils;
import com.bradarex.customworkflow.utils.NetworkUtils;
import com.bradarex.customworkflow.utils.ProgressViewUtils;
import com.bradarex.customworkflow.view.custom.sheet.BottomSheet;
import com.bradarex.customworkflow.view.custom.sheet.MenuBottomSheet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FormsAdapter extends NullSafeCursorAdapter {

    private static final Logger LOG = Logger.forClass(FormsAdapter.class);
    /**
     * Shared DAO used for every by-id reload and for the partial update on delete.
     */
    private FormsDao formsDao = FormsDao.getInstance();
    /**
     * Chosen once in the constructor and used by every bind to pick the row layout logic.
     */
    private final FormMode formMode;
    private AccountAwareActivity activity;
    /**
     * Holds the running share-link fetch so the progress dialog's cancel can stop it and a second
     * fetch is not started while one is running.
     */
    PriorityTask syncTask;

    public FormsAdapter(AccountAwareActivity activity, FormsEntity.FormType formType) {
        // No cursor yet; rows appear once a cursor is supplied to the adapter.
        super(activity, null, 0);
        this.activity = activity;
        // Only IN_PROGRESS maps to PROGRESS; every other form type, including SUBMITTED, is shown
        // in submitted mode.
        formMode = formType == FormsEntity.FormType.IN_PROGRESS ? FormMode.PROGRESS : FormMode.SUBMITTED;
    }

    /**
     * Soft delete that runs on a background thread: the entity is flagged for deletion and queued
     * for upsync rather than removed from the table.
     */
    private Void markDeleted(FormsEntity formsEntity) {
        formsEntity.setMarkedForDelete(true);
        formsEntity.setSyncState(BaseEntity.SyncState.UPSYNC);

        // Only these two columns are written, so other fields in the stored row are left
        // untouched.
        List<String> updateFields = new ArrayList<String>(Arrays.asList("syncState", "markedForDelete"));
        int rows = formsDao.updatePartial(formsEntity, updateFields);

        // Observers of the forms content URI are notified only when a row was actually updated, so
        // lists showing this cursor can requery.
        if (rows > 0) {
            activity.getContentResolver().notifyChange(formsDao.getContentUri(), null, false);
        }
        // Forms with a URL are passed to SyncEngine as well; forms without one are only flagged
        // locally.
        if (!TextUtils.isEmpty(formsEntity.getUrl())) {
            SyncEngine.getInstance().deleteMarkedFormEntity(formsEntity, formsDao);
        }
        return null;
    }

    @NonNull
    private PriorityTask deleteFormAsync(final FormsEntity formsEntity) {
        // Runs markDeleted off the UI thread; the returned task is not needed by the callers here.
        PriorityTask task = new PriorityTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                return markDeleted(formsEntity);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        };
        task.executeDefault();
        return task;
    }

    private void confirmDelete(final FormsEntity formsEntity) {
        // With the ask-before-delete preference off, deletion starts at once with no dialog.
        if (!WorkflowPreferences.isAskBeforeDelete(activity)) {
            deleteFormAsync(formsEntity);
        } else {
            int title = R.string.confirm_title_in_progress;
            int message = R.string.confirm_delete_in_progress_form;
            int action = R.string.delete_action;
            // Submitted forms use the remove wording; all other types keep the in-progress delete
            // wording.
            if (formsEntity.getFormType() == FormsEntity.FormType.SUBMITTED) {
                title = R.string.confirm_title_submitted;
                message = R.string.confirm_delete_submitted_form;
                action = R.string.remove_action;
            }
            DialogFactory.createTwoButtonDialog(activity, title, message, action, R.string.action_cancel,
                    new ConfirmationListener() {
                        @Override
                        public void onInitialized() {
                            // Deletion starts only from the positive button; cancel does nothing.
                            deleteFormAsync(formsEntity);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.form_list_row, viewGroup, false);
        // The holder caches the row's child views so bindView avoids repeated lookups on recycled
        // rows.
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        final ViewHolder h = (ViewHolder) view.getTag();

        // The id is stored before the bind helpers run because getDescription and every click
        // handler read holder.entityId.
        h.entityId = cursor.getLong(0); //holding on to the entity id from the first column
        if (AppUtils.isInternalBuild()) {
            // Internal builds expose the server id as the row's content description.
            h.listViewParent.setContentDescription(cursor.getString(cursor.getColumnIndex("serverId")));
        }
        if (formMode == FormMode.PROGRESS) {
            bindInProgressView(cursor, h);
        } else {
            bindSubmittedView(cursor, h);
        }

        // Listeners are attached on every bind so they act on the entity currently shown in the
        // recycled row.
        bindClickListeners(h);
    }

    private void bindClickListeners(final ViewHolder holder) {
        // One listener serves the row and both status icons and picks the action by view id; 2000
        // is the value handed to ThrottledClickListener.
        ThrottledClickListener clickListener = new ThrottledClickListener(2000) {
            @Override
            public void onThrottledClick(View v) {
                switch (v.getId()) {
                    case R.id.submit_upload_error:
                        showSubmitError(holder);
                        break;
                    case R.id.form_pending_upload:
                        showRetryPendingSubmitDialog(holder);
                        break;
                    case R.id.form_row_root:
                        // The entity is reloaded by id so the check uses its stored sync state,
                        // not the cursor's copy.
                        FormsBaseEntity formsEntity = (FormsBaseEntity) FormsDao.getInstance().getById(holder.entityId);
                        // Forms with unsupported fields get an explanation dialog instead of
                        // opening; a null entity still goes on to open the form page.
                        if (formsEntity != null && formsEntity.getSyncState() == BaseEntity.SyncState.UNSUPPORTED_FIELDS) {
                            DialogHelper.showDialog(activity, R.string.unsupported_field_title, R.string.unsupported_field_error, R.string.action_ok);
                        } else {
                            CustomFormHelper.openFormsPage(activity, formMode, holder.entityId);
                        }
                        break;
                }
            }
        };
        holder.rowRoot.setOnClickListener(clickListener);

        // The status icons are clickable only in submitted mode; in-progress rows respond only to
        // row taps and long presses.
        if (formMode == FormMode.SUBMITTED) {
            holder.submitErrorButton.setOnClickListener(clickListener);
            holder.pendingUploadIcon.setOnClickListener(clickListener);
        }
        holder.rowRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showFormMenu(holder.entityId);
                // Returning true consumes the long press so the plain click handler does not also
                // run.
                return true;
            }
        });
    }

    /**
     * Loads the entity by id and shows the context menu; a missing entity only logs an error.
     */
    private void showFormMenu(long id) {
        FormsEntity entity = (FormsEntity) formsDao.getById(id);
        if (entity != null) {

            new MenuBottomSheet(activity, null, R.menu.forms_list_popup_menu, new BottomSheet.BottomSheetCallback() {
                @Override
                public void onDismissed() {

                }

                @Override
                public void onPrepareMenu(Menu menu) {
                    // Share appears only for submitted forms, which also get their delete item
                    // renamed to remove.
                    if (entity.getFormType() != FormsEntity.FormType.SUBMITTED) {
                        menu.removeItem(R.id.share_pdf_action);
                    }

                    if (entity.getFormType() == FormsEntity.FormType.SUBMITTED) {
                        if (menu.findItem(R.id.delete_action) != null) {
                            menu.findItem(R.id.delete_action).setTitle(R.string.remove_action);
                        }
                    }
                }

                @Override
                public void onMenuItemSelected(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.delete_action:
                            confirmDelete(entity);
                            break;

                        case R.id.share_pdf_action:
                            LOG.error("EntityListing", "Showld show share option here: ");
                            // The progress dialog's cancel stops and drops the fetch task, so the
                            // next share request can start a new one.
                            ProgressDialogs.showProgress(
                                    activity,
                                    activity.getResources().getString(R.string.text_generating_link))
                                    .setCancelListener(new ProgressDialogs.OnCancelListener() {
                                @Override
                                public void onCancelled() {
                                    if (syncTask != null) {
                                        syncTask.cancel(true);
                                    }
                                    syncTask = null;
                                }
                            });
                            // Called after the dialog is shown because the fetch's onPostExecute
                            // dismisses it.
                            fetchShareLink(entity);
                            break;
                        default:
                            break;
                    }
                }
            }).show();
        } else {
            LOG.error("EntityListing", "Respective form entity not found; form id: " + id);
        }
    }

    @NonNull
    private void fetchShareLink(final FormsEntity formsEntity) {
        // A new fetch starts only when no task exists or the last one finished; a request made
        // while one is running starts nothing new.
        if (syncTask == null || syncTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
            syncTask = new PriorityTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    // Runs on a background thread and asks the backend for a share link for the
                    // form's server id.
                    return SharefileWorkflowBackend.create().createShareLink(formsEntity.getServerId());
                }

                @Override
                protected void onPostExecute(String s) {
                    ProgressDialogs.dismissProgress(activity);
                    // An empty or null link shows an error dialog; any other value is copied and
                    // shared.
                    if (TextUtils.isEmpty(s)) {
                        DialogFactory.createDialog(activity, R.string.error_title_get_link, R.string.error_message_get_link, null).show();
                    }
                    else {
                        shareLink(s);
                    }
                }
            };
            syncTask.executeDefault();
        }
    }

    /**
     * Copies the link and opens a share chooser built from targeted ACTION_SEND plain-text
     * intents.
     */
    private void shareLink(@NonNull String shareUrl) {
        copyToClipboard(shareUrl);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        sendIntent.setType("text/plain");

        // Create the intent to be included in the chooser
        if (activity != null) {
            // The package list, which includes this app's own package, is passed with the base
            // intent to IntentUtils to build the targeted intents.
            List<Intent> targetedShareIntents
                    = IntentUtils.buildTargetedIntents(
                    activity,
                    Arrays.asList(
                            activity.getApplicationContext().getPackageName(),
                            "com.bradarex.xenmobile",
                            "com.pelvaro.sharefile"),
                    sendIntent);

            if (targetedShareIntents != null && targetedShareIntents.size() > 0) {
                // The first targeted intent becomes the chooser's main intent and the rest go in
                // as extra initial intents; with no intents no chooser opens, though the link is
                // already copied.
                Intent chooserIntent = Intent.createChooser(
                        targetedShareIntents.remove(0),
                        activity.getResources().getString(R.string.choose_send_action));

                chooserIntent.putExtra(
                        Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray(new Parcelable[0]));
                // setFlags replaces any flags on the chooser intent with just
                // FLAG_ACTIVITY_CLEAR_TOP.
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivityForResult(chooserIntent, 18);
            }
        }
    }

    private void copyToClipboard(String shareUrl) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("shareLink", shareUrl);
        clipboard.setPrimaryClip(clip);
        if (activity != null) {
            Toast.makeText(activity, activity.getString(R.string.link_copied_toast), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds an in-progress row: title, description, a pending-upload icon while any upsync state
     * is set, and a warning when submission is disabled.
     */
    private void bindInProgressView(Cursor cursor, final ViewHolder holder) {
        String title = cursor.getString(cursor.getColumnIndex("title"));
        holder.titleView.setText(title);
        int syncstateValue = cursor.getInt(cursor.getColumnIndex("syncState"));
        // The stored integer is used as an enum ordinal, so the database values must match the
        // enum's declaration order; an out-of-range value throws.
        BaseEntity.SyncState syncState = BaseEntity.SyncState.values()[syncstateValue];

        int submitstateValue = cursor.getInt(cursor.getColumnIndex("submitState"));
        SubmitState submitState = SubmitState.values()[submitstateValue];

        //Enable the loading view to show/save icon depending upon its SYNC_Status.
        if ((syncState == BaseEntity.SyncState.UPSYNC) || (syncState == BaseEntity.SyncState.UPSYNC_IN_PROGRESS)
                || (syncState == BaseEntity.SyncState.UPSYNC_ERROR)) {
            holder.frameLayout.setVisibility(View.VISIBLE);
            holder.pendingUploadIcon.setVisibility(View.VISIBLE);
        } else {
            holder.frameLayout.setVisibility(View.GONE);
            holder.pendingUploadIcon.setVisibility(View.GONE);
        }

        // DISABLED takes priority over the sync-state icons above: the pending icon is hidden
        // again and the description is replaced by the not-available text.
        if (submitState == SubmitState.DISABLED) {
            holder.uploadDisabledButton.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(activity.getString(R.string.form_not_available_description));
            holder.frameLayout.setVisibility(View.VISIBLE);
            holder.pendingUploadIcon.setVisibility(View.GONE);
        } else {
            holder.uploadDisabledButton.setVisibility(View.GONE);
            String description = getDescription(cursor, holder);
            // An empty or null description is shown as the missing-description string.
            holder.descriptionView.setText(TextUtils.isEmpty(description) ? activity.getString(R.string.form_missing_description) : description);
        }
        // The date, spinner and error button are never shown in in-progress rows.
        holder.submittedDateView.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.GONE);
        holder.submitErrorButton.setVisibility(View.GONE);


    }

    /**
     * Binds a submitted row: relative submit time, title, description, then one status icon chosen
     * from submit and sync state.
     */
    private void bindSubmittedView(Cursor cursor, final ViewHolder holder) {

        holder.submittedDateView.setVisibility(View.VISIBLE);
        long currentTime = cursor.getLong(cursor.getColumnIndex("localEditDate"));
        // The local edit time is formatted relative to the current time.
        String submit_time = DateFormatUtils.formatRelativeTime(activity, currentTime, System.currentTimeMillis());
        holder.submittedDateView.setText(submit_time);
        String description = getDescription(cursor, holder);
        String title = cursor.getString(cursor.getColumnIndex("title"));

        holder.titleView.setText(title);
        // A description made only of whitespace also falls back to the missing-description string.
        holder.descriptionView.setText(TextUtils.isEmpty(description) || TextUtils.isEmpty(description.trim()) ? activity.getString(R.string.form_missing_description) : description);

        int syncstateValue = cursor.getInt(cursor.getColumnIndex("syncState"));
        BaseEntity.SyncState syncState = BaseEntity.SyncState.values()[syncstateValue];

        int submitstateValue = cursor.getInt(cursor.getColumnIndex("submitState"));
        SubmitState submitState = SubmitState.values()[submitstateValue];

        // Decision order: DISABLED shows the warning, DO_NOT_SUBMIT shows the error button,
        // pending upsync shows a spinner when the network is usable and the pending icon when it
        // is not, UPSYNC_ERROR shows the error button, NONE shows the pending icon, and any other
        // state hides the whole status frame.
        if (submitState == SubmitState.DISABLED) {
            holder.frameLayout.setVisibility(View.VISIBLE);
            // Disabled forms show no submit time.
            holder.submittedDateView.setText("");
            holder.descriptionView.setText(activity.getString(R.string.form_not_available_description));
            ProgressViewUtils.setProgressVisibility(holder.progressView, false);
            holder.pendingUploadIcon.setVisibility(View.GONE);
            holder.submitErrorButton.setVisibility(View.GONE);
            holder.uploadDisabledButton.setVisibility(View.VISIBLE);
        } else{
            if (submitState == SubmitState.DO_NOT_SUBMIT) {
                holder.frameLayout.setVisibility(View.VISIBLE);
                holder.uploadDisabledButton.setVisibility(View.GONE);
                ProgressViewUtils.setProgressVisibility(holder.progressView, false);
                holder.pendingUploadIcon.setVisibility(View.GONE);
                holder.submitErrorButton.setVisibility(View.VISIBLE);
            } else {
                if ((syncState == BaseEntity.SyncState.UPSYNC_IN_PROGRESS) || (syncState == BaseEntity.SyncState.UPSYNC)) {
                    if (NetworkUtils.isNetworkUsable(activity)) {
                        holder.frameLayout.setVisibility(View.VISIBLE);
                        ProgressViewUtils.setProgressVisibility(holder.progressView, true);
                        holder.uploadDisabledButton.setVisibility(View.GONE);
                        holder.pendingUploadIcon.setVisibility(View.GONE);
                        holder.submitErrorButton.setVisibility(View.GONE);
                    } else {
                        holder.frameLayout.setVisibility(View.VISIBLE);
                        ProgressViewUtils.setProgressVisibility(holder.progressView, false);
                        holder.uploadDisabledButton.setVisibility(View.GONE);
                        holder.submitErrorButton.setVisibility(View.GONE);
                        holder.pendingUploadIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (syncState == BaseEntity.SyncState.UPSYNC_ERROR) {
                        holder.frameLayout.setVisibility(View.VISIBLE);
                        holder.uploadDisabledButton.setVisibility(View.GONE);
                        ProgressViewUtils.setProgressVisibility(holder.progressView, false);
                        holder.pendingUploadIcon.setVisibility(View.GONE);
                        holder.submitErrorButton.setVisibility(View.VISIBLE);
                    } else if (syncState == BaseEntity.SyncState.NONE) {
                        holder.frameLayout.setVisibility(View.VISIBLE);
                        ProgressViewUtils.setProgressVisibility(holder.progressView, false);
                        holder.uploadDisabledButton.setVisibility(View.GONE);
                        holder.submitErrorButton.setVisibility(View.GONE);
                        holder.pendingUploadIcon.setVisibility(View.VISIBLE);
                    } else {
                        // Only the frame is hidden here; its children keep whatever visibility the
                        // last bind set, and the hidden frame keeps them from showing.
                        holder.frameLayout.setVisibility(View.GONE);
                    }
                }
            }
        }



    }

    /**
     * Returns the cursor's description, or, when it is non-empty, the customer id is missing and
     * the row's encryption state has reached the preview-done level, a lookup keyed by the entity
     * id as a string.
     */
    @Nullable
    private String getDescription(Cursor cursor, ViewHolder holder) {
        String description = cursor.getString(cursor.getColumnIndex("description"));
        int encryptionState = cursor.getInt(cursor.getColumnIndex("encryptionState"));
        String result = description;
        if ((!TextUtils.isEmpty(description)) && AppUtils.isCustomerIdMissing()
                && encryptionState >= EncryptionState.PREVIEW_ENCRYPTION_DONE.getEncryptionState()) {
            // The dictionary store is tried first, and its empty result falls back to the cached
            // value built from the id and the stored description.
            result = DictionaryStore.getInstance().get(String.valueOf(holder.entityId));
            if(TextUtils.isEmpty(result)) {
                result = AppUtils.getCachedEncryptedValue(String.valueOf(holder.entityId), description);
            }
        }
        return result;
    }

    /**
     * Offers a retry for a pending submitted form, reloading the entity by the row's id.
     */
    private void showRetryPendingSubmitDialog(ViewHolder holder) {
        FormsEntity formsEntity = (FormsEntity) formsDao.getById(holder.entityId);
        showConfirmDialog(holder, formsEntity,
                R.string.retry_pending_submit_title,
                R.string.retry_pending_submit_message,
                R.string.retry_action,
                R.string.close_action_uppercase);
    }

    private void showConfirmDialog(ViewHolder holder, final BaseEntity entity, int title, int message, int positiveText, int negativeText) {
        DialogFactory.createTwoButtonDialog(activity,
                title,
                message,
                positiveText,
                negativeText,
                new ConfirmationListener() {
                    @Override
                    public void onInitialized() {
                        // A retry starts only with a network connection; otherwise the dialog
                        // closes and nothing happens.
                        if (com.pelvaro.uicomponents.utility.NetworkUtils.isConnected(activity)) {
                            retrySubmit(holder, entity);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
    }

    /**
     * Picks an error dialog from the reloaded entity's submit state, error code and sync state;
     * the first match wins, so the specific codes must stay ahead of the general errorCode greater
     * than 0 checks.
     */
    private void showSubmitError(ViewHolder holder) {
        FormsEntity entity = (FormsEntity) formsDao.getById(holder.entityId);
        if (entity == null) {
            LOG.error("EntityListing", "Respective form entity not found; form id: " + holder.entityId);
            return;
        }
        SubmitState submitState = entity.getSubmitState();
        BaseEntity.SyncState syncState = entity.getSyncState();
        int errorCode = entity.getErrorCode();
        ErrorDialogs.ErrorActionListener listener = createRetryListener(holder, entity);
        // DO_NOT_SUBMIT is checked first and gets no retry listener, so that dialog offers no
        // retry.
        if (submitState == SubmitState.DO_NOT_SUBMIT) {
            ErrorDialogs.showError(activity, ErrorReason.WFErrorReasonFormBeingSubmittedInOtherDevice, null);
        } else if (errorCode == 130106) {
            ErrorDialogs.showError(activity, ErrorReason.WFErrorReasonNoNetworkConnectivity, listener);
        } else if (errorCode == 130110 && syncState == BaseEntity.SyncState.UPSYNC_ERROR) {
            ErrorDialogs.showError(activity, ErrorReason.WFErrorReasonParentFolderNotFoundForUpload, listener);
        } else if (errorCode == 130110 && syncState == BaseEntity.SyncState.DOWNSYNC_ERROR) {
            ErrorDialogs.showError(activity, ErrorReason.WFErrorReasonParentFolderNotFoundForSync, listener);
        } else if (errorCode == 130109 && syncState == BaseEntity.SyncState.UPSYNC_ERROR) {
            ErrorDialogs.showError(activity, ErrorReason.WFErrorReasonUploadAccessDenied, listener);
        } else if (syncState == BaseEntity.SyncState.UPSYNC_ERROR && errorCode == 130115) {
            ErrorDialogs.showError(activity, ErrorReason.WFErrorReasonUnknownUpload, listener);
        } else if (syncState == BaseEntity.SyncState.UPSYNC_ERROR && errorCode > 0) {
            ErrorDialogs.showError(activity, ErrorReason.WFErrorReasonFatalErrorInUploadOperation, listener);
        } else if (syncState == BaseEntity.SyncState.DOWNSYNC_ERROR && errorCode == 130115) {
            ErrorDialogs.showError(activity, ErrorReason.WFErrorReasonUnknownSync, listener);
        } else if (syncState == BaseEntity.SyncState.DOWNSYNC_ERROR && errorCode > 0) {
            ErrorDialogs.showError(activity, ErrorReason.WFErrorReasonFatalErrorInSyncOperation, listener);
        } else if (errorCode == 130118) {
            ErrorDialogs.showError(activity, ErrorReason.WFErrorReasonContainerMoveFailedUnknown, listener);
        } else if (errorCode == 130104 || errorCode == 130120) {
            ErrorDialogs.showError(activity, ErrorReason.WFErrorReasonFatalErrorInReadingFileAttributes, listener);
        } else {
            // Anything unmatched, such as an error code of 0, gets the plain retry confirmation,
            // which checks connectivity before resubmitting.
            showConfirmDialog(holder, entity, R.string.retry_submit_title, R.string.retry_submit_message, R.string.retry_action, R.string.close_action_uppercase);
        }
    }

    /**
     * The primary action of an error dialog resubmits at once, with no connectivity check; the
     * secondary action does nothing.
     */
    private ErrorDialogs.ErrorActionListener createRetryListener(final ViewHolder holder, final BaseEntity entity) {
        return new ErrorDialogs.ErrorActionListener() {
            @Override
            public void onPrimaryAction() {
                retrySubmit(holder, entity);
            }

            @Override
            public void onSecondaryAction() {

            }
        };
    }

    /**
     * Switches the row to its in-progress look before the task starts, then submits as a
     * user-driven task at the highest thread priority.
     */
    private void retrySubmit(ViewHolder holder, BaseEntity entity) {
        holder.frameLayout.setVisibility(View.VISIBLE);
        ProgressViewUtils.setProgressVisibility(holder.progressView, true);
        holder.pendingUploadIcon.setVisibility(View.GONE);
        holder.submitErrorButton.setVisibility(View.GONE);
        new FormSubmitTask(null, entity, null, SharefileWorkflowBackend.create(), FormSubmitTask.SubmitTrigger.USER_DRIVEN, SyncEngine.getInstance()).executeWithPriority(Thread.MAX_PRIORITY);
    }


    /**
     * Holds a row's child views and the id of the entity it currently shows; entityId changes on
     * each bind while the views stay the same.
     */
    private static class ViewHolder {
        TextView titleView;
        TextView descriptionView;
        ImageView progressView;
        ImageButton submitErrorButton;
        ImageView pendingUploadIcon;
        ImageButton uploadDisabledButton;
        LinearLayout rowRoot;
        TextView submittedDateView;
        FrameLayout frameLayout;
        long entityId;
        LinearLayout listViewParent;

        ViewHolder(View v) {
            titleView = ViewUtils.findView(v, R.id.form_textFormName);
            descriptionView = ViewUtils.findView(v, R.id.form_textFormDescription);
            progressView = ViewUtils.findView(v, R.id.submit_progress);
            submitErrorButton = ViewUtils.findView(v, R.id.submit_upload_error);
            pendingUploadIcon = ViewUtils.findView(v, R.id.form_pending_upload);
            uploadDisabledButton = ViewUtils.findView(v, R.id.upload_disabled_warning);
            rowRoot = ViewUtils.findView(v, R.id.form_row_root);
            submittedDateView = ViewUtils.findView(v, R.id.form_textSubmittedDate);
            frameLayout = ViewUtils.findView(v, R.id.form_frame_layout);
            listViewParent = ViewUtils.findView(v, R.id.form_list_view_parent_linear_layout);
        }
    }

}
