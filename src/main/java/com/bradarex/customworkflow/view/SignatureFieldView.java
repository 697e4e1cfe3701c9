/*
 * Shows a signature form field, which displays either a caption to tap or the decoded signature
 * image, and reports a required signature that is missing. Tapping the caption asks the controller
 * to open the capture screen, and tapping the image offers a menu to sign again or clear. A
 * capture result comes back through handleResult: a background task reads the encoded image from a
 * file, decodes it, shows it, and stores it with the current time as signatureValue.
 * signatureValue is the state shared by validation, comparison and saving, and saveData builds new
 * SignData only when compareContent, which compares signed timestamps, reports a change.
 */
package com.bradarex.customworkflow.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvaro.commons.app.ProgressDialogFragment;
import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.activity.AccountAwareActivity;
import com.bradarex.customworkflow.controller.ControllerListener;
import com.bradarex.customworkflow.database.model.ActivityType;
import com.bradarex.customworkflow.database.model.CustomDataBase;
import com.bradarex.customworkflow.database.model.CustomFieldBase;
import com.bradarex.customworkflow.database.model.CustomSaveResult;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.model.ContentChangeState;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.utils.BitmapUtils;
import com.bradarex.customworkflow.utils.DateFormatUtils;
import com.bradarex.customworkflow.utils.StreamUtils;
import com.bradarex.customworkflow.view.custom.CustomScrollview;
import com.bradarex.customworkflow.view.custom.sheet.BottomSheet;
import com.bradarex.customworkflow.view.custom.sheet.MenuBottomSheet;

import io.swagger.client.model.Data;
import io.swagger.client.model.Field;
import io.swagger.client.model.SignData;
import io.swagger.client.model.SignDataValue;
import io.swagger.client.model.SignField;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class SignatureFieldView extends CustomFormFieldView implements View.OnClickListener {
    private CustomScrollview scrollView;

    private Context context;
    private ControllerListener controller;

    private TextView headingLabel;
    /**
     * A view switcher with two windows, the caption and the signature image; code checks
     * getNextView before calling showNext, so the switch goes only toward the wanted window.
     */
    private ErrorModeViewSwitcher errorSwitcher;
    private TextView errorMessageView;
    private TextView caption;

    private TextView signDateView;
    private ImageView signatureImage;

    private SignField signField;
    private SignData signData;
    /**
     * The signature currently shown, or null when there is none. It is replaced by a capture,
     * cleared by the menu, and read when saving.
     */
    private SignDataValue signatureValue = null;
    /**
     * Set by the constructor and again by each saveData call. The value SUBMITTED makes taps do
     * nothing.
     */
    private FormMode formMode = FormMode.PROGRESS;
    private TextView noValueView;
    private FragmentManager fragmentManager;

    private Logger logger = Logger.forClass(SignatureFieldView.class);

    public SignatureFieldView(Context context, CustomFieldBase fieldBase, FormMode mode,
                              ViewGroup parent, ControllerListener controllerListener,
                              FragmentManager fragmentManager) {
        super(context);

        signField = (SignField) (fieldBase).getField();
        signData = (SignData) (fieldBase).getDataBase().getData();
        formMode = mode;
        this.context = context;
        this.controller = controllerListener;
        // The scroll view is looked up from the parent before inflation, and scrollIntoView uses
        // it later.
        this.scrollView = findScrollView(parent);
        this.fragmentManager = fragmentManager;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must be inflated here, before bindViews, because bindViews looks up the child
        // views it contains.
        inflater.inflate(R.layout.signature_field_view, this, true);

        bindViews(signField, signData, formMode);
    }

    /**
     * Besides toggling the visible error, this reports the state to the controller under the field
     * id, so the controller always gets the same state that is shown.
     */
    private void setErrorState(Boolean showError) {
        errorSwitcher.setErrorStatus(showError);
        controller.setOption(signField.getId(), showError);
        if (showError) {
            errorMessageView.setText(context.getString(R.string.warning_required));
            errorMessageView.setVisibility(View.VISIBLE);
        } else {
            errorMessageView.setText("");
            errorMessageView.setVisibility(View.GONE);
        }
    }

    private void bindViews(SignField signField, SignData signData, FormMode mode) {
        headingLabel = ViewUtils.findView(this, R.id.field_heading_label);
        errorMessageView = ViewUtils.findView(this, R.id.field_error_message_view);
        errorSwitcher = ViewUtils.findView(this, R.id.signature_window);
        caption = ViewUtils.findView(this, R.id.caption);
        signDateView = ViewUtils.findView(this, R.id.sign_date);
        signatureImage = ViewUtils.findView(this, R.id.signature_img);
        noValueView = ViewUtils.findView(this, R.id.sign_field_no_value_submitted);

        caption.setOnClickListener(this);
        signatureImage.setOnClickListener(this);

        if (null != signField) {
            setTag(signField.getId());

            SignDataValue signDataValue = null;
            if (null != signData) {
                signDataValue = signData.getValue();
            }

            // A stored signature is used only if its encoded image is not empty, otherwise the
            // caption window stays up.
            if (null != signDataValue && !TextUtils.isEmpty(signDataValue.getBase64EncodedSignature())) {
                signatureValue = signDataValue;
                String sign = signatureValue.getBase64EncodedSignature();
                // The date view reads signatureValue, so that field is assigned just before this
                // call.
                updateDateView();
                updateSignatureImage(sign);

                if (errorSwitcher.getNextView().getId() == R.id.signature_img_window) {
                    errorSwitcher.showNext();
                }
            }

            bindField(context, SignatureFieldView.this, signField);
        }

        // Runs even when no stored value exists, so a required field that is empty starts out
        // flagged when the form opens in ERROR_MODE.
        validateForMode(mode);
    }

    @Override
    public void onClick(View v) {
        Bundle signatureBundle = new Bundle();

        // A submitted form is read-only, so both the caption and the image ignore taps.
        if (formMode != FormMode.SUBMITTED) {
            switch (v.getId()) {
                case R.id.caption:
                    controller.openActivity(signField.getId(), ActivityType.SIGNATURE_CAPTURE_ACTIVITY, signatureBundle);
                    break;
                case R.id.signature_img:
                    // The menu needs an AccountAwareActivity, so this cast assumes the view was
                    // created with such an activity as its context.
                    MenuBottomSheet bottomSheet = new MenuBottomSheet((AccountAwareActivity) context, null, R.menu.sign_field_pop_up_menu, menuCallback);
                    bottomSheet.show();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public CustomSaveResult saveData(Data data, FormMode formMode, FormSaveMode formSaveMode) {
        this.formMode = formMode;

        ContentChangeState contentChanged = compareContent(data);
        SignDataValue signDataValue;
        SignData signData = null;
        // SignData is built only for CONTENT_CHANGED. In every other state, including
        // CONTENT_CHANGED_AND_EMPTY, the result carries null data. The MIME type is fixed at
        // image/png, and the date and image are copied from signatureValue.
        if (contentChanged == ContentChangeState.CONTENT_CHANGED) {
            signData = new SignData();
            signDataValue = new SignDataValue();
            signDataValue.setSigned(signatureValue.getSigned());
            signDataValue.setBase64EncodedSignature(signatureValue.getBase64EncodedSignature());
            signDataValue.setSignatureMimeType("image/png");
            signData.setValue(signDataValue);
            signData.setFieldId(signField.getId());
        }

        Boolean showError = true;
        // A timed autosave checks the required rule without touching the error display. Other
        // saves go through validateForMode, which in ERROR_MODE also shows the error. Both paths
        // return the same required-and-missing value.
        if (formSaveMode != FormSaveMode.SAVE_ON_TIMER) {
            showError = validateForMode(formMode);
        } else {
            showError = isRequiredAndMissing();
        }
        return new CustomSaveResult(showError, signData, contentChanged);
    }

    public boolean isRequiredAndMissing() {
        SignDataValue signatureValue = this.signatureValue;
        // True only for a required field with no signature or an empty encoded image. For example,
        // a required field whose value holds an empty string returns true, while an optional field
        // always returns false.
        return signField.getIsRequired() && (null == signatureValue ||
                TextUtils.isEmpty(signatureValue.getBase64EncodedSignature()));
    }

    @Override
    public void scrollIntoView() {
        final SignatureFieldView view = this;
        // Posting defers the scroll to a later pass of the UI thread, so getTop reflects the
        // current layout when it is read.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, view.getTop());
                errorSwitcher.requestFocus();
            }
        });
    }

    @Override
    public void handleResult(CustomDataBase data, FormMode mode, Bundle extras) {
        // A non-empty result string starts a reload: signatureValue is first reset from the
        // returned data, and the image is then loaded in the background. The task reads its image
        // from a file, not from the passed string.
        if (extras != null && !TextUtils.isEmpty(extras.getString("imageSignatureResult"))) {
            signatureValue = null;
            if (data != null && data.getData() != null) {
                SignData signData = (SignData) data.getData();
                signatureValue = signData.getValue();
            }

            SignatureLoadTask encoder = new SignatureLoadTask();
            encoder.execute(extras.getString("imageSignatureResult"));
        } else if (signatureValue == null || TextUtils.isEmpty(signatureValue.getBase64EncodedSignature())) {
            signatureValue = null;
        } else {
            logger.info("ViewEngine", "No need to update signature object.");
        }
    }

    /**
     * Compares the signed timestamp of the given stored data with that of signatureValue. Both
     * empty gives CONTENT_NOT_CHANGED_AND_EMPTY. Stored present and current empty gives
     * CONTENT_CHANGED_AND_EMPTY. Stored empty and current present gives CONTENT_CHANGED. Otherwise
     * equal strings give CONTENT_NOT_CHANGED and different strings give CONTENT_CHANGED. Any value
     * that is present must have a non-null signed date, since toString is called on it.
     */
    public ContentChangeState compareContent(Data data) {
        boolean contentChanged = false;
        SignDataValue value = null;
        String content = null;

        if (data != null) {
            value = ((SignData) data).getValue();
        }
        if (value != null) {
            content = value.getSigned().toString();
        }
        String oldContent = null;
        SignDataValue oldValue = signatureValue;
        if (oldValue != null) {
            oldContent = oldValue.getSigned().toString();
        }
        boolean newNotNull = !TextUtils.isEmpty(content);
        boolean oldNotNull = !TextUtils.isEmpty(oldContent);
        if (!newNotNull && !oldNotNull) {
            return ContentChangeState.CONTENT_NOT_CHANGED_AND_EMPTY;
        } else if (newNotNull && !oldNotNull) {
            return ContentChangeState.CONTENT_CHANGED_AND_EMPTY;
        }

        if (!newNotNull) {
            contentChanged = true;
        } else if (content.equals(oldContent)) {
            contentChanged = false;
        } else {
            contentChanged = true;
        }
        return (contentChanged) ? ContentChangeState.CONTENT_CHANGED : ContentChangeState.CONTENT_NOT_CHANGED;
    }

    private void updateDateView() {
        // getConfig() is dereferenced without a check, so the field must have a config.
        if (signField.getConfig().getShowDate()) {
            signDateView.setVisibility(VISIBLE);
            signDateView.setText(DateFormatUtils.formatShortDate(signatureValue != null ? signatureValue.getSigned() : null));
        } else {
            signDateView.setVisibility(GONE);
        }
    }

    /**
     * Runs the file read and decode off the UI thread, with a progress dialog shown from start to
     * finish.
     */
    private class SignatureLoadTask extends PriorityTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog needs an Activity, so the context is cast to one.
            ProgressDialogFragment.show((Activity) context, context.getString(R.string.text_loading_signature));
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap signatureBitmap = null;
            FileInputStream fis = null;
            try {
                // The encoded image is read from this app-private file, with its lines joined
                // together and the line breaks dropped. Any failure is logged and leads to a null
                // bitmap.
                fis = context.openFileInput("signature_field.txt");
                InputStreamReader inputStreamReader = new InputStreamReader(fis);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                signatureBitmap = BitmapUtils.decodeBitmap(stringBuilder.toString());
            } catch (Exception e) {
                logger.error("Field", "Error converting base64 string to bitmap", e.getMessage());
            } finally {
                StreamUtils.closeQuietly(fis);
            }

            return signatureBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // Back on the UI thread, onSignatureCaptured closes the dialog and updates the view.
            onSignatureCaptured(bitmap);
        }
    }

    /**
     * Stores the bitmap re-encoded with the current time, so the next compareContent sees a new
     * signed value and reports a change.
     */
    private void setSignatureBitmap(Bitmap bitmap) {
        signatureValue = new SignDataValue();
        signatureValue.setBase64EncodedSignature(BitmapUtils.encodeBitmap(bitmap));
        signatureValue.setSigned(DateFormatUtils.now());
    }

    /**
     * In every mode this returns the required-and-missing result. Only ERROR_MODE updates the
     * error display, and only SUBMITTED switches to the read-only presentation.
     */
    private boolean validateForMode(FormMode mode) {
        boolean isRequiredAndMissing = isRequiredAndMissing();
        Boolean ret = isRequiredAndMissing;
        switch (mode) {
            case ERROR_MODE:
                ret = isRequiredAndMissing;
                setErrorState(isRequiredAndMissing);
                break;
            case SUBMITTED:
                showSubmittedState();
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Shows the submitted signature without focus, or the no-value label when none was submitted.
     */
    public void showSubmittedState() {
        if (signatureValue == null
                || TextUtils.isEmpty(signatureValue.getBase64EncodedSignature())) {
            noValueView.setVisibility(View.VISIBLE);
            errorSwitcher.setVisibility(View.GONE);
        } else {
            errorSwitcher.setFocusable(false);
            errorSwitcher.setFocusableInTouchMode(false);
        }
    }

    @Override
    public void setAutomationParams(Field field) {
        if (AppUtils.isInternalBuild()) {
            if (field.getName() != null) {
                field.getName();
            }
        }
    }

    /**
     * Handles the two actions of the image menu: sign again and clear. Dismissal and menu
     * preparation need no work.
     */
    BottomSheet.BottomSheetCallback menuCallback = new BottomSheet.BottomSheetCallback() {
        @Override
        public void onDismissed() {

        }

        @Override
        public void onPrepareMenu(Menu menu) {

        }

        @Override
        public void onMenuItemSelected(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_re_sign:
                    launchSignatureCapture();
                    break;
                case R.id.action_clear_signature:
                    clearSignature();
                    break;
                default:
                    break;
            }
        }
    };

    public void clearSignature() {
        signatureValue = null;
        // A white drawable blanks the old image. The view switcher then goes back to the caption
        // window.
        signatureImage.setImageDrawable(new ColorDrawable(Color.WHITE));
        if (errorSwitcher.getNextView().getId() == R.id.caption_window) {
            errorSwitcher.showNext();
        }
        // Revalidating right after clearing makes a required field show its error again when in
        // ERROR_MODE.
        validateForMode(formMode);
    }

    /**
     * Opens the same capture screen as tapping the caption, with an empty bundle.
     */
    public void launchSignatureCapture() {
        Bundle bundle = new Bundle();
        controller.openActivity(signField.getId(), ActivityType.SIGNATURE_CAPTURE_ACTIVITY, bundle);
    }

    /**
     * A null bitmap keeps the previous image and value. The image window is shown either way, the
     * error is cleared on screen and in the controller, and the date is refreshed.
     */
    private void onSignatureCaptured(Bitmap bitmap) {
        ProgressDialogFragment.dismissIfShowing((Activity) context);
        if (bitmap != null) {
            signatureImage.setImageBitmap(bitmap);
            setSignatureBitmap(bitmap);
        }
        if (errorSwitcher.getNextView().getId() == R.id.signature_img_window) {
            errorSwitcher.showNext();
        }

        errorSwitcher.setErrorStatus(false);
        errorMessageView.setVisibility(GONE);
        controller.setOption(signField.getId(), false);
        updateDateView();
    }

    private void updateSignatureImage(final String encodedSignatureData) {
        // If decoding returns null, the image view keeps whatever it showed before.
        Bitmap bitmap = BitmapUtils.decodeBitmap(encodedSignatureData);
        if (bitmap != null) {
            signatureImage.setImageBitmap(bitmap);
        }
    }
}
