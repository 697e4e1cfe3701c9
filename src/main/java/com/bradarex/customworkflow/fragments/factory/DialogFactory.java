package com.bradarex.customworkflow.fragments.factory;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.fragments.ConfirmationListener;

/**
 *
 * Factory for creating Dialogs
 *
 */
@SuppressWarnings( "deprecated" )
public class DialogFactory
{

    /**
     * Creates an alert dialogue with 1 button
     * by default the button is labeled "OK" with the title and message passed in accordingly
     *
     * @param context   a context
     * @param title     the dialogue title
     * @param message   the message
     * @param listener  the OnClickListener for the Positive action
     *
     * @return the dialog
     */
    public static AlertDialog createDialog(Context context, int title, int message, final ConfirmationListener listener)
    {

        // The positive button dismisses first and then reports onInitialized; a null listener just
        // dismisses.
        AlertDialog dialog = new Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();

                        if ( listener != null )
                        {
                            listener.onInitialized();
                        }
                    }
                })
                .create();

        // The button color is applied on show because AlertDialog buttons do not exist until the
        // dialog is shown, so getButton would return null before that.
        dialog.setOnShowListener(createButtonColorListener(context, dialog));

        return dialog;
    }

    /**
     * Creates an alert dialogue with 1 button
     * the button is labeled with the given string resource, the title and message are passed in accordingly
     *
     * @param context   a context
     * @param title     the dialogue title
     * @param message   the message
     * @param button    the label of the button
     * @param listener  the OnClickListener for the Positive action
     *
     * @return the dialog
     */
    public static AlertDialog createDialogWithButtonResId(
            Context context,
            int title,
            int message,
            int button,
            final ConfirmationListener listener)
    {

        // Same flow as createDialog, except the positive label comes from the given string
        // resource instead of the platform OK string.
        AlertDialog dialog = new Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();

                        if ( listener != null )
                        {
                            listener.onInitialized();
                        }
                    }
                })
                .create();

        dialog.setOnShowListener(createButtonColorListener(context, dialog));

        return dialog;
    }

    /**
     * Creates an alert dialogue with 1 button
     * the button is labeled with the given text, the title and message are passed in accordingly
     *
     * @param context   a context
     * @param title     the dialogue title
     * @param message   the message
     * @param button    the label of the button
     * @param listener  the OnClickListener for the Positive action
     *
     * @return the dialog
     */
    public static AlertDialog createDialogWithButtonText(
            Context context,
            String title,
            String message,
            String button,
            final ConfirmationListener listener)
    {

        // Same flow as createDialog, but title, message and button label are plain strings rather
        // than resource ids.
        AlertDialog dialog = new Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();

                        if ( listener != null )
                        {
                            listener.onInitialized();
                        }
                    }
                })
                .create();

        dialog.setOnShowListener(createButtonColorListener(context, dialog));

        return dialog;
    }

    /**
     * Creates an alert dialogue with 2 buttons
     * labeled with the given positive and negative string resources
     * Title and message is set accordingly
     *
     * @param context   a context
     * @param title     the title of the dialog
     * @param message   the message
     * @param positive  the text for the OK Button
     * @param negative  the text for the cancel Button
     * @param listener  The listener for the interface
     *
     * @return a dialog ready to be shown
     */
    public static AlertDialog createTwoButtonDialog(
            Context context,
            int title,
            int message,
            int positive,
            int negative
            ,
            final ConfirmationListener listener)
    {

        // Positive reports onInitialized and negative reports onCancel; both dismiss before
        // calling the listener, and a null listener is tolerated.
        AlertDialog dialog = new Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                        if ( listener != null )
                        {
                            listener.onInitialized();
                        }
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                        if ( listener != null )
                        {
                            listener.onCancel();
                        }
                    }
                })
                .create();

        // Colors both buttons once the dialog is shown, when they exist.
        dialog.setOnShowListener(createButtonColorListener(context, dialog));

        return dialog;
    }

    /**
     * Creates a listener that colors the dialog's negative and positive buttons when it is shown
     *
     * @param context   a context
     * @param dialog    the dialog whose buttons are colored
     *
     * @return the show listener
     */
    private static OnShowListener createButtonColorListener(final Context context, final AlertDialog dialog)
    {
        // Used by every AlertDialog here; it runs on each show, so a dialog shown again is
        // recolored.
        return new OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                // A one-button dialog has no negative button, so getButton returns null and the
                // null check skips it.
                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if ( negativeButton != null )
                {
                    negativeButton.setTextColor(ContextCompat.getColor(context, R.color.dialogue_button_text));
                }

                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if ( positiveButton != null )
                {
                    positiveButton.setTextColor(ContextCompat.getColor(context, R.color.dialogue_button_text));
                }
            }
        };
    }

    /**
     * Creates an alert dialogue with 2 buttons
     * labeled with the given positive and negative texts
     * Title and message is set accordingly
     *
     * @param context   a context
     * @param title     the title of the dialog
     * @param message   the message
     * @param positive  the text for the OK Button
     * @param negative  the text for the cancel Button
     * @param listener  The listener for the interface
     *
     * @return a dialog ready to be shown
     */
    public static AlertDialog createTwoButtonTextDialog(
            Context context,
            String title,
            String message,
            String positive,
            String negative
            ,
            final ConfirmationListener listener)
    {

        // String-label variant of createTwoButtonDialog, with the same dismiss-then-notify order
        // for each button.
        AlertDialog dialog = new Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                        if ( listener != null )
                        {
                            listener.onInitialized();
                        }
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                        if ( listener != null )
                        {
                            listener.onCancel();
                        }
                    }
                })
                .create();

        dialog.setOnShowListener(createButtonColorListener(context, dialog));

        return dialog;
    }

    /**
     * Creates a warning dialog which contains:
     * Warning Header, Content, and two vertical buttons OK & Cancel, both reporting to the listener.
     *
     * @param context     Context required for Creation
     * @param title       Title of the dialog
     * @param dialogText  The warning message
     * @param positive    a Positive action for OK
     * @param negative    a Negative action for CANCEL
     * @param isCloseable not used
     * @param listener    A listener for the buttons
     *
     * @return a dialog ready to be shown
     */
    public static Dialog createWarningDialog(
            Context context,
            String title,
            String dialogText,
            String positive,
            String negative,
            final boolean isCloseable,
            ConfirmationListener listener)
    {

        // A plain Dialog with a custom layout, so no show listener colors its buttons; colors come
        // from the layout.
        Dialog dialog = new Dialog(context);

        // Must be requested before setContentView, otherwise the platform throws; it keeps the
        // title bar off so the layout's own title view is used.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.form_audio_warning_dialogue);

        // These views come from R.layout.form_audio_warning_dialogue; a layout missing any of
        // these ids leads to a NullPointerException below.
        TextView dialogueTitle = (TextView) dialog.findViewById(R.id.errorDialogueTitle);
        TextView dialogueContent = (TextView) dialog.findViewById(R.id.errorDialogueContent);

        Button verticalOkButton, verticalCancelButton;

        LinearLayout verticalTwoButtonView = (LinearLayout) dialog.findViewById(R.id.errorTwoButtonViewVertical);

        // The container ends up VISIBLE whatever its state in the layout, since it is set GONE and
        // then VISIBLE again.
        verticalTwoButtonView.setVisibility(View.GONE);
        verticalOkButton = (Button) dialog.findViewById(R.id.errorDialoguePositiveButtonVertical);
        verticalCancelButton = (Button) dialog.findViewById(R.id.errorDialogueNegativeButtonVertical);
        verticalTwoButtonView.setVisibility(View.VISIBLE);

        // Set Button Text
        verticalOkButton.setText(positive);
        verticalCancelButton.setText(negative);

        /**
         * Populate the Dialog View with the title and the message.
         */
        dialogueTitle.setText(title);
        dialogueContent.setText(dialogText);

        /**
         * A clickListener for the buttons
         */
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(final View dialogueButton)
            {
                // One listener serves both buttons and tells them apart by view id; clicks from
                // any other view are ignored.
                switch ( dialogueButton.getId() )
                {
                    case R.id.errorDialoguePositiveButtonVertical:
                        // Dismisses before notifying, as in the AlertDialog variants, and
                        // tolerates a null listener.
                        dialog.dismiss();
                        if ( listener != null )
                        {
                            listener.onInitialized();
                        }
                        break;
                    case R.id.errorDialogueNegativeButtonVertical:
                        dialog.dismiss();
                        if ( listener != null )
                        {
                            listener.onCancel();
                        }
                        break;
                    default:
                        // Nothing
                }
            }
        };

        // The isCloseable argument plays no part in building this dialog.
        verticalOkButton.setOnClickListener(onClickListener);
        verticalCancelButton.setOnClickListener(onClickListener);

        return dialog;
    }

}
