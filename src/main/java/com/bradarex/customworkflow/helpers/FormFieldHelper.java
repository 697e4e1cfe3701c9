/*
 * Builds small pieces of form-field UI and fetches a template's logo file. buildRequiredLabel
 * returns styled text: the label in black followed by the required marker in red. showHelpDialog
 * shows a dialog that holds the field's help text. syncLogoFile first looks up the one template
 * whose server id matches, then looks for the file row under that template. If the file is already
 * synced it reports the local state and path to the listener right away; otherwise it starts a
 * download, and the listener is told the result from the download callback.
 */
package com.bradarex.customworkflow.helpers;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.asynctasks.AttachmentSyncObserver;
import com.bradarex.customworkflow.backend.TemplateFileSync;
import com.bradarex.customworkflow.database.dao.TemplateFilesDao;
import com.bradarex.customworkflow.database.dao.TemplatesDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.fragments.factory.DialogFactory;

import java.util.List;

public class FormFieldHelper {

    private static final Logger logger = Logger.forClass(FormFieldHelper.class);

    /**
     * The label and the marker are styled as separate builders so each span covers only its own
     * text. Both spans run from 0 to the full length of their text.
     */
    public static CharSequence buildRequiredLabel(Context context, String labelText) {
        // add the required marker in red
        SpannableStringBuilder spannedString = new SpannableStringBuilder(
                context.getString(R.string.requiredMarker));
        spannedString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannedString.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // add the label text in black
        SpannableStringBuilder spannedStringTitle = new SpannableStringBuilder(labelText);
        spannedStringTitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, labelText.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // TextUtils.concat keeps the spans, so the result reads as the black label text with the
        // red marker placed after it.
        return TextUtils.concat(spannedStringTitle, spannedString);
    }

    public static void showHelpDialog(Context context, String helpText) {
        DialogFactory
                .createDialogWithButtonText(context, context.getString(R.string.FormFieldHelpTitle),
                        helpText, context.getString(R.string.FormFieldButtonValue), null)
                .show();
    }

    public static void syncLogoFile(String serverFileName, Context context, String templateServerId,
                                    final AttachmentSyncObserver.SyncStateListener syncStateListener) {
        // Templates are matched by their server id, but the file query below needs the template's
        // local id, so the entity has to be fetched first.
        List<BaseEntity> templateEntities = TemplatesDao.getInstance()
                .query("serverId = ?", new String[]{templateServerId}, null);
        // Exactly one template must match. With no match, or with more than one, the method only
        // logs an error and the listener is never called.
        if (templateEntities == null || templateEntities.size() != 1) {
            logger.error("SyncEngine", "No template entity found");
        } else {
            List<BaseEntity> templates = TemplateFilesDao.getInstance().query(
                    "serverFileName = ?" + " AND " + "parentId = ?",
                    new String[]{serverFileName, templateEntities.get(0).getIdString()}, null);

            // The download is skipped only when there is exactly one matching file row, it is in
            // the DONE state, and a listener is present. A null listener therefore still leads to
            // a download, even when the file is already done.
            if (templates != null && templates.size() == 1 && templates.get(0)
                    .getSyncState() == BaseEntity.SyncState.DONE && syncStateListener != null) {
                syncStateListener
                        .onSyncStateChanged(templates.get(0).getSyncState(), templates.get(0).getFullPath());

                logger.detail("ViewEngine", "Logo sync cmd is done");
            } else {
                // The download is keyed by the server file name and the template's server id. When
                // the callback delivers the entity, the listener gets that entity's sync state and
                // full path.
                TemplateFileSync.getInstance().download(serverFileName, templateServerId, new TemplateFileSync.TemplateFileCallback() {
                    @Override
                    public void onResult(BaseEntity entity) {
                        if (syncStateListener != null) {
                            syncStateListener
                                    .onSyncStateChanged(entity.getSyncState(), entity.getFullPath());
                        }
                    }
                });
            }
        }
    }
}
