/*
 * Prompts for the password of one archive in a dialog fragment and reports the answer through a
 * PasswordListener. The static show method replaces any dialog already registered under the
 * "ZipDialog" tag. It passes the file name and error flag as arguments, which onCreateView reads
 * through bindArguments when it builds the view. OK sends the typed text and stays disabled while
 * the field is empty; Cancel and cancelling the dialog send null. setListener has to be called on
 * the returned dialog before the user can press a button.
 */
package com.pelvaro.media.zip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvaro.media.MediaResources;

public class PasswordDialog extends DialogFragment {

    /**
     * Receives the result; it is held only in this field, not in the arguments.
     */
    PasswordListener listener;

    public static PasswordDialog show(Activity activity, String filename, boolean showError) {
        final FragmentManager fm = activity.getFragmentManager();
        // Dismissing the earlier dialog first means a second call replaces the prompt instead of
        // stacking another on it; state loss is allowed so this also works after the activity
        // saved its state.
        PasswordDialog dialog = (PasswordDialog)fm.findFragmentByTag("ZipDialog");
        if (dialog!=null) {
            dialog.dismissAllowingStateLoss();
        }
        // Values travel in the arguments bundle because the framework keeps arguments when it
        // recreates the fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putString("filename", filename);
        args.putBoolean("show_error", showError);

        dialog = new PasswordDialog();
        dialog.setArguments(args);
        dialog.show(fm, "ZipDialog");
        return dialog;
    }

    @SuppressLint("NewApi")
    public static void dismissIfShown(Activity activity) {
        // isDestroyed exists only from API 17, so older devices skip that check; a null or
        // destroyed activity has no fragment manager worth querying.
        if (activity==null || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        PasswordDialog dialog =(PasswordDialog)fm.findFragmentByTag("ZipDialog");
        if (dialog!=null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
    }

    private EditText passwordField;

    public PasswordDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(MediaResources.layout.wv_zip_password, container, false);
        passwordField = (EditText) root.findViewById(MediaResources.id.file_password);

        View cancel = root.findViewById(MediaResources.id.cancel);
        final View ok = root.findViewById(MediaResources.id.ok);
        // Starts disabled because the field starts empty; the watcher below re-enables it after
        // each edit that leaves text in the field.
        ok.setEnabled(false);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                ok.setEnabled(!TextUtils.isEmpty(passwordField.getText()));
            }
        };
        passwordField.addTextChangedListener(watcher);

        cancel.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          listener.onPasswordEntered(null);
                                      }
                                  }
        );
        ok.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View v) {
                                      listener.onPasswordEntered(passwordField.getText().toString());
                                  }
                              }
        );

        // getDialog is null when the fragment is embedded as a plain view, so the window setup
        // runs only when it is shown as a dialog. Requesting no title works here because the
        // fragment has not yet set this view as the dialog's content.
        if (getDialog()!=null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // 0.3 dims what lies behind the dialog lightly; 0 would leave it undimmed and 1 fully
            // dark.
            params.dimAmount = 0.3f;
            getDialog().getWindow().setAttributes(params);
        }

        bindArguments(root);
        return root;
    }

    private void bindArguments(View root) {
        String filename = getArguments().getString("filename");
        boolean showError = getArguments().getBoolean("show_error");

        TextView label = (TextView)root.findViewById(MediaResources.id.enter_password_label);
        TextView summary = (TextView)root.findViewById(MediaResources.id.enter_password_summary);

        // A missing or empty name keeps the layout's default label text; the summary switches to
        // the incorrect-password message only when show was called with showError true.
        if (label!=null && !TextUtils.isEmpty(filename)) {
            label.setText(filename);
        }

        if (summary != null && showError) {
            summary.setText(getString(MediaResources.string.wv_incorrectPassword));
        }
    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog){
        // Cancelling, for example with the back key, reports null like the Cancel button.
        if (listener != null) {
            listener.onPasswordEntered(null);
            super.onCancel(dialog);
        }
    }

    /**
     * Gets the typed password, or null when the user cancels.
     */
    public interface PasswordListener {
        void onPasswordEntered(String password);
    }
}
