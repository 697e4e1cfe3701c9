/*
 * Shows a single-button, non-cancelable alert that DialogFactory builds from resource ids. One
 * variant finishes the activity when the button is confirmed; the other only closes the dialog.
 */
package com.bradarex.customworkflow.helpers;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.bradarex.customworkflow.fragments.ConfirmationListener;
import com.bradarex.customworkflow.fragments.factory.DialogFactory;

public class DialogHelper {

    public static void showDialogAndFinish(final Activity activity, int titleId, int messageId, int buttonId) {

        // Skips the dialog entirely for a null, destroyed or finishing activity, so no window is
        // attached to an activity that is going away.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            AlertDialog alertDialog = DialogFactory.createDialogWithButtonResId(activity,
                    titleId, messageId, buttonId, new ConfirmationListener() {
                        @Override
                        public void onInitialized() {
                            activity.finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

            // Not cancelable, so a back press or an outside touch cannot close it; the button's
            // onInitialized path is the only way this activity gets finished here.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    public static void showDialog(final Activity activity, int titleId, int messageId, int buttonId) {

        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            AlertDialog alertDialog = DialogFactory.createDialogWithButtonResId(activity,
                    titleId, messageId, buttonId, new ConfirmationListener() {
                        @Override
                        public void onInitialized() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });

            // Same guard and non-cancelable setup as above, but both callbacks are empty, so the
            // button only closes the dialog.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }
}
