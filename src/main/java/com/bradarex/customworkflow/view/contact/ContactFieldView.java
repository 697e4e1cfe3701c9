/*
 * Renders a form field for picking one contact, showing it, clearing it and saving it as form
 * data. Outside SUBMITTED mode, typing into the auto-complete input runs
 * ContactAutoCompleteAdapter's filter. Its own drop-down is shrunk to nothing, and the same
 * adapter fills an inline ListView instead. While that list shows, page captions and the fields
 * above this one are hidden. A pick arrives through onContactSelected, from a suggestion row or
 * from handleResult, and fills the display block and records the contact as recent. saveData,
 * getChangeState and the required checks all treat the email shown in displayEmailView as the
 * field's value.
 */
package com.bradarex.customworkflow.view.contact;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.controller.ControllerListener;
import com.bradarex.customworkflow.database.dao.ContactDao;
import com.bradarex.customworkflow.database.model.ActivityType;
import com.bradarex.customworkflow.database.model.ContactEntity;
import com.bradarex.customworkflow.database.model.CustomDataBase;
import com.bradarex.customworkflow.database.model.CustomFieldBase;
import com.bradarex.customworkflow.database.model.CustomSaveResult;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.model.ContentChangeState;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.view.CustomFormFieldView;
import com.bradarex.customworkflow.view.custom.CustomAutoCompleteTextView;
import com.bradarex.customworkflow.view.custom.CustomLinearLayout;
import com.bradarex.customworkflow.view.custom.CustomScrollview;
import com.bradarex.customworkflow.view.custom.ViewState;

import io.swagger.client.model.ContactField;
import io.swagger.client.model.ContactFieldConfig;
import io.swagger.client.model.DistributionGroup;
import io.swagger.client.model.Field;
import io.swagger.client.model.Principal;
import io.swagger.client.model.PrincipalListData;
import io.swagger.client.model.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ContactFieldView extends CustomFormFieldView implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnTouchListener, ContactAutoCompleteAdapter.ContactSelectionListener {

    private static final String TAG = ContactFieldView.class.getName();
    private static final Logger LOGGER = Logger.forClass(ContactFieldView.class);
    //---------------------------------------------Views--------------------------------------------
    private CustomAutoCompleteTextView input;
    private ListView suggestionList;
    private ImageView icon;
    private CustomLinearLayout iconParent;
    private TextView errorView;
    private TextView displayNameView;
    private TextView displayEmailView;
    private TextView avatarView;
    private TextView noValueView;
    private View inputParent;
    private View displayParent;
    private ImageView deleteButton;
    private View requiredCaption;
    private View pageCoverTitle;
    private View pageCoverDescription;
    private View multiPageErrorView;
    private View multiPageDownloadView;
    /**
     * Set only by onContactSelected and cleared by clearContact. saveData builds its User from
     * this, not from the prefilled principalData.
     */
    private ContactEntity selectedContact;
    private ContactFieldConfig.TypeEnum fieldType;
    private String fieldId;
    private InputMethodManager inputMethodManager;
    private Context context;
    private FormMode formMode = FormMode.PROGRESS;
    private ControllerListener controller;
    private ContactField contactField;
    /**
     * The field's stored value. It is shown only when it holds exactly one principal.
     */
    private PrincipalListData principalData;
    private ViewGroup parentGroup;
    private CustomScrollview scrollView;

    /**
     * Views hidden by hideOtherViews, made visible again and emptied by restoreHiddenViews.
     * Sibling fields are added on every call even when already hidden, so the list can hold
     * repeats.
     */
    private List<View> hiddenViews = new ArrayList<>();

    /**
     * Any edit shows the suggestion list and hides other views. Emptying the input undoes both.
     * applyMode runs after each edit, so in ERROR_MODE the required error is rechecked as the user
     * types.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            suggestionList.setVisibility(VISIBLE);
            hideOtherViews();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(input.getText())) {
                suggestionList.setVisibility(GONE);
                restoreHiddenViews();
            }
            applyMode(formMode);
        }
    };

    public ContactFieldView(Context context, CustomFieldBase customFieldBase, FormMode mode,
                            ViewGroup parentGroup, ControllerListener controller) {
        super(context);
        this.formMode = mode;
        this.context = context;
        this.controller = controller;
        this.contactField = (ContactField) customFieldBase.getField();
        this.principalData = (PrincipalListData) customFieldBase.getDataBase().getData();
        this.parentGroup = parentGroup;
        this.scrollView = findScrollView(parentGroup);

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view before initViews, because initViews looks up every
        // child inside this.
        inflater.inflate(R.layout.contact_field_view, this, true);
        initViews();
    }

    private void initViews() {
        inputMethodManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        input = ViewUtils.findView(this, R.id.contact_field_input);
        suggestionList = ViewUtils.findView(this, R.id.list_view_auto_complete_contact);
        errorView = ViewUtils.findView(this, R.id.field_error_message_view);
        icon = ViewUtils.findView(this, R.id.contact_field_icon);
        iconParent = ViewUtils.findView(this, R.id.contact_field_icon_parent);
        noValueView = ViewUtils.findView(this, R.id.contact_field_no_value_submitted);
        displayNameView = ViewUtils.findView(this, R.id.contact_display_name);
        displayEmailView = ViewUtils.findView(this, R.id.contact_display_email);
        avatarView = ViewUtils.findView(this, R.id.contact_avatar);
        displayParent = ViewUtils.findView(this, R.id.contact_display_parent);
        inputParent = ViewUtils.findView(this, R.id.contact_field_input_parent);
        deleteButton = ViewUtils.findView(this, R.id.delete_contact);

        // In SUBMITTED mode no listeners or adapter are wired, and the field only shows its stored
        // value through applyMode.
        if (formMode != FormMode.SUBMITTED) {
            deleteButton.setOnClickListener(this);
            input.addTextChangedListener(textWatcher);
            input.setOnClickListener(this);
            input.setOnTouchListener(this);
            input.setOnFocusChangeListener(this);
            final ContactAutoCompleteAdapter adapter = new ContactAutoCompleteAdapter(context, this);
            input.setAdapter(adapter);
            // A zero-sized drop-down hides the text view's own popup. Filtering still fills the
            // shared adapter, and suggestionList displays those results.
            input.setDropDownHeight(0);
            input.setDropDownWidth(0);
            suggestionList.setAdapter(adapter);
            icon.setOnClickListener(this);
            scrollView = findScrollView(parentGroup);
            scrollView.addExcludedView(this);

            // Page captions live in the container above parentGroup. They stay null when that
            // container is missing, and hideOtherViews skips nulls.
            ViewGroup pageFragmentContainerView = (ViewGroup) parentGroup.getParent();
            if (pageFragmentContainerView != null) {
                requiredCaption = ViewUtils.findView(pageFragmentContainerView,
                        R.id.required_field_page_caption);
                pageCoverTitle = ViewUtils.findView(pageFragmentContainerView,
                        R.id.single_page_cover_title);
                pageCoverDescription = ViewUtils.findView(pageFragmentContainerView,
                        R.id.single_page_cover_description);
            }

            // The context must be an Activity here, or the cast fails.
            multiPageErrorView = ViewUtils.findViewInActivity((Activity) context,
                    R.id.multi_page_error_notification_view);
            multiPageDownloadView = ViewUtils.findViewInActivity((Activity) context,
                    R.id.multi_page_download_notification_view);
        }

        if (contactField != null) {
            fieldId = contactField.getId();
            // The field id becomes this view's tag, which hideOtherViews uses to find where this
            // field sits among its siblings.
            setTag(fieldId);

            ContactFieldConfig contactFieldConfig = contactField.getConfig();
            // A null config returns early, skipping bindField, applyMode and setAutomationParams.
            if (contactFieldConfig == null) {
                LOGGER.error(TAG, "NULL Config object for Contact field received.");
                return;
            }
            fieldType = contactFieldConfig.getType();

            bindField(context, this, contactField);
            // The stored contact is shown for editing only when there is exactly one principal.
            // SUBMITTED mode shows it through showSubmitted.
            if (formMode != FormMode.SUBMITTED && (this.principalData != null &&
                    this.principalData.getValue() != null &&
                    this.principalData.getValue().size() == 1)) {
                setDisplayData(toContactEntity(this.principalData.getValue().get(0)));
            }

            applyMode(formMode);
        } else {
            LOGGER.error(TAG, "NULL contact field object received.");
        }
        setAutomationParams(contactField);
    }

    /**
     * Only a User becomes a ContactEntity. Any other principal gives null, which setDisplayData
     * ignores, so the field stays empty.
     */
    private ContactEntity toContactEntity(Principal principal) {
        ContactEntity contactEntity = null;
        if (principal instanceof User) {
          contactEntity = new ContactEntity();
          User user = (User)principal;
          contactEntity.setFirstName(user.getFirstName());
          contactEntity.setLastName(user.getLastName());
          contactEntity.setDisplayName(user.getShortName());
          contactEntity.setPrimaryEmail(user.getEmailAddress());
          contactEntity.setUserServerId(user.getId());
        } else if (principal instanceof DistributionGroup) {
            LOGGER.error(TAG, "server sent contact of type distribution group");
        } else {
            LOGGER.error(TAG, "unexpected contact type received");
        }
        return contactEntity;
    }

    /**
     * Expects a non-empty last name, because charAt(0) is read from it. For example, "Ada" and
     * "Lovelace" show "Lovelace, Ada" with the avatar "AL"; a missing first name adds nothing.
     * Showing the display block hides the input.
     */
    private void setDisplayData(ContactEntity contact) {
        if (contact == null) {
            return;
        }
        displayNameView.setText(contact.getLastName() + ", " + (contact.getFirstName() == null ? "" : contact.getFirstName()));
        displayEmailView.setText(contact.getPrimaryEmail());
        String initials = (TextUtils.isEmpty(contact.getFirstName()) ? "" : String.valueOf(contact.getFirstName().charAt(0)))
                + contact.getLastName().charAt(0);
        avatarView.setText(initials);
        inputParent.setVisibility(GONE);
        displayParent.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The icon opens the contact list activity keyed by this field's id. Tapping the delete
        // button empties the field.
        switch (v.getId()) {
            case R.id.contact_field_icon:
                Bundle bundle = new Bundle();
                controller.openActivity(contactField.getId(), ActivityType.LIST_CONTACT_ACTIVITY,
                        bundle);
                break;
            case R.id.delete_contact:
                clearContact();
                break;
        }
    }

    /**
     * Emptying displayEmailView is what makes getChangeState and the required checks see no value.
     * displayNameView keeps its text but is hidden.
     */
    private void clearContact() {
        inputParent.setVisibility(VISIBLE);
        displayParent.setVisibility(GONE);
        input.getText().clear();
        displayEmailView.setText("");
        selectedContact = null;
        if (FormMode.ERROR_MODE == formMode) {
            //user has cleared the contact field so in case of a required field,
            //mark it as required un-fulfilled and have the  users interaction with error UI.
            if (contactField.getIsRequired()) {
                // true marks a required field as unmet. onContactSelected passes false once a
                // contact is chosen.
                controller.setOption(contactField.getId(), true);
            }
        }
    }

    @Override
    public CustomSaveResult saveData(io.swagger.client.model.Data oldData, FormMode formMode, FormSaveMode fsaveMode) {
        // Computes the change state before formMode is updated, and getChangeState does not read
        // formMode.
        boolean error = false;
        ContentChangeState contentChangeState = getChangeState(oldData);
        this.formMode = formMode;

        final List<Principal> contactFieldValue = new ArrayList<>();
        PrincipalListData data = null;
        // Timer saves skip applyMode, so a periodic save does not switch the field's error
        // display.
        if (fsaveMode != FormSaveMode.SAVE_ON_TIMER) {
            applyMode(formMode);
        }

        // Data is built only for CONTENT_CHANGED with a selected contact. A cleared field gives
        // CONTENT_CHANGED_AND_EMPTY with null data, and an unchanged prefilled contact also gives
        // null data.
        if (contentChangeState == ContentChangeState.CONTENT_CHANGED) {
            if (null != selectedContact) {
                User user = new User();
                user.setFirstName(selectedContact.getFirstName());
                user.setLastName(selectedContact.getLastName());
                user.setShortName(selectedContact.getDisplayName());
                user.setEmailAddress(selectedContact.getPrimaryEmail());
                user.setId(selectedContact.getUserServerId());
                contactFieldValue.add(user);
            }
            if (!contactFieldValue.isEmpty()) {
                data = new PrincipalListData();
                data.setFieldId(contactField.getId());
                data.setValue(contactFieldValue);
            } else {
                LOGGER.error("Field", "Unable to fetch contact.");
            }
        }

        // A required field with no email shown is reported as an error whatever the change state.
        if ((displayEmailView == null || displayEmailView.getText() == null ||
                        TextUtils.isEmpty(displayEmailView.getText().toString()))
                && contactField.getIsRequired()) {
            error = true;
        }
        return new CustomSaveResult(error, data, contentChangeState);
    }

    /**
     * Only ERROR_MODE checks the required rule. SUBMITTED switches to the read-only display and
     * PROGRESS changes nothing.
     */
    private boolean applyMode(FormMode formMode) {
        Boolean isRequired = false;
        switch (formMode) {
            case SUBMITTED:
                showSubmitted();
                break;
            case ERROR_MODE:
                isRequired = checkRequired();
                break;
            case PROGRESS:
                break;
        }
        return isRequired;
    }

    /**
     * Emptiness is judged by the shown email, not by selectedContact. The result drives both the
     * input and icon state and the error text.
     */
    private Boolean checkRequired() {
        Boolean isRequired = false;
        if (contactField.getIsRequired()) {
            if (displayEmailView.getText().toString().isEmpty()) {
                isRequired = true;
            }
        }
        updateFocusState(input.isFocused(), isRequired);
        showError(isRequired);
        return isRequired;
    }

    private void showError(Boolean fromCheckRequired) {
        if (fromCheckRequired) {
            errorView.setText(context.getString(R.string.warning_required));
            errorView.setVisibility(VISIBLE);
        } else {
            errorView.setText("");
            errorView.setVisibility(GONE);
        }
    }

    @Override
    public void scrollIntoView() {
        final CustomFormFieldView self = this;
        // Posting defers the scroll until the scroll view runs the task, then scrolls to this
        // view's top and focuses the input.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, self.getTop());
                input.requestFocus();
            }
        });
    }

    @Override
    public void handleResult(CustomDataBase option, FormMode mode, Bundle bundle) {
        // A bundle without this parcelable gives null, which onContactSelected treats as no
        // choice.
        onContactSelected((ContactEntity) bundle.getParcelable("selectedContact"));
    }

    /**
     * With exactly one stored principal, the display block is shown without its delete button, so
     * it cannot be cleared. Otherwise the input is hidden and the no-value text is shown.
     */
    public void showSubmitted() {
        if (this.principalData != null && this.principalData.getValue() != null &&
                this.principalData.getValue().size() == 1) {
            setDisplayData(toContactEntity(this.principalData.getValue().get(0)));
            deleteButton.setVisibility(GONE);
        } else {
            inputParent.setVisibility(GONE);
            noValueView.setVisibility(VISIBLE);
        }
    }

    /**
     * The states are compared by email only. For example, old "a@x" with current "" gives
     * CHANGED_AND_EMPTY, and old "a@x" with current "b@x" gives CHANGED. An old first entry that
     * is not a User, such as a distribution group, counts as no old email.
     */
    public ContentChangeState getChangeState(io.swagger.client.model.Data oldData) {
        String originalEmail = null;
        String currentEmail = null;
        // Expects oldData to be a PrincipalListData with a non-null, non-empty value list, because
        // get(0) is read without a check.
        if (oldData != null && ((PrincipalListData) oldData).getValue().get(0) instanceof User) {
            originalEmail = ((User)(((PrincipalListData) oldData).getValue().get(0))).getEmailAddress();
        }

        // Whitespace-only text counts as no current email.
        if ((displayEmailView != null) && (!TextUtils.isEmpty(displayEmailView.getText().
                toString().trim()))) {
            currentEmail = displayEmailView.getText().toString();
        }

        boolean wasContactSelected = !TextUtils.isEmpty(originalEmail);
        boolean hasContactData = !TextUtils.isEmpty(currentEmail);

        if (wasContactSelected || hasContactData) {
            if (wasContactSelected && !hasContactData) {
                return ContentChangeState.CONTENT_CHANGED_AND_EMPTY;
            }
            if (!wasContactSelected) {
                return ContentChangeState.CONTENT_CHANGED;
            }
            if (originalEmail.equals(currentEmail)) {
                return ContentChangeState.CONTENT_NOT_CHANGED;
            } else {
                return ContentChangeState.CONTENT_CHANGED;
            }
        } else {
            return ContentChangeState.CONTENT_NOT_CHANGED_AND_EMPTY;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.contact_field_input:
                // Resets the icon to NORMAL on each touch.
                input.addTextChangedListener(textWatcher);
                iconParent.setViewState(ViewState.NORMAL);
                break;
        }
        // Returning false lets the touch go on to normal handling such as focus and cursor
        // placement.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.contact_field_input: {
                // Error styling applies only in ERROR_MODE when the field is required and no email
                // is shown. Every other case styles focus without error.
                if (formMode == FormMode.ERROR_MODE) {
                    if (contactField.getIsRequired()) {
                        if (displayEmailView.getText() == null ||
                                TextUtils.isEmpty(displayEmailView.getText().toString())) {
                            updateFocusState(hasFocus, true);
                        } else {
                            updateFocusState(hasFocus, false);
                        }
                    } else {
                        updateFocusState(hasFocus, false);
                    }
                } else {
                    updateFocusState(hasFocus, false);
                }
                break;
            }
        }
    }

    /**
     * Losing focus hides the suggestions and brings back hidden views. Focus and the required flag
     * then pick one of four icon states: NORMAL, ERROR, FOCUSED or ERROR_FOCUSED.
     */
    private void updateFocusState(boolean hasFocus, boolean isRequired) {

        if (!hasFocus) {
            suggestionList.setVisibility(GONE);
            restoreHiddenViews();
            icon.setVisibility(VISIBLE);
            if (isRequired) {
                input.setViewAtError(true);
                iconParent.setViewState(ViewState.ERROR);
            } else {
                input.setViewAtError(false);
                iconParent.setViewState(ViewState.NORMAL);
            }
        } else {
            if (isRequired) {
                input.setViewAtError(true);
                iconParent.setViewState(ViewState.ERROR_FOCUSED);
            } else {
                input.setViewAtError(false);
                iconParent.setViewState(ViewState.FOCUSED);
            }
        }
    }

    private void restoreHiddenViews() {
        for (View view : hiddenViews) {
            view.setVisibility(VISIBLE);
        }
        hiddenViews.clear();
    }

    /**
     * Hides the page-level captions and banners that are visible, then every child of parentGroup
     * before the one tagged with fieldId. This moves the field to the top and leaves room for the
     * suggestion list.
     */
    private void hideOtherViews() {
        View[] viewsToHide = new View[]{
                requiredCaption,
                pageCoverTitle,
                pageCoverDescription,
                multiPageErrorView,
                multiPageDownloadView
        };

        int childCount = parentGroup.getChildCount();

        for (View view : viewsToHide) {
            if (view != null && view.getVisibility() == VISIBLE) {
                hiddenViews.add(view);
                view.setVisibility(GONE);
            }
        }

        for (int i = 0; i < childCount; i++) {
            View view = parentGroup.getChildAt(i);
            // Every earlier child must have a non-null tag, since equals is called on it.
            if (view.getTag().equals(fieldId)) {
                break;
            } else {
                hiddenViews.add(view);
                view.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onContactSelected(ContactEntity contact) {
        // Clearing the input below fires the text watcher, which briefly hides views again and
        // then restores them once the text is empty.
        restoreHiddenViews();
        input.getText().clear();
        // A null contact only clears the typed text and hides the keyboard, leaving any earlier
        // choice in place.
        if (contact != null) {
            selectedContact = contact;
            setDisplayData(contact);
            // A chosen contact is stored as recent, so it appears first in later suggestions.
            saveRecentContact(contact);
            if (controller != null) {
                controller.setOption(contactField.getId(), false);
            }
        }
        ViewUtils.hideKeyboard(inputMethodManager, input);
    }

    /**
     * Keeps a small recent-contacts table off the UI thread. A known contact, matched by indexOf
     * (equals), keeps its row id and gets a new timestamp. A new one is inserted, and when three
     * or more rows exist the oldest row by _id is deleted.
     */
    private void saveRecentContact(final ContactEntity contact) {
        (new PriorityTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                ContactDao contactDao = ContactDao.getInstance();

                final String sortOrder = "_id ASC";
                List<ContactEntity> contactEntities = contactDao.query(null, null, sortOrder);
                contact.setLastUpdatedAt(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis());
                // The list is sorted by _id ascending, so a new contact evicts the row at index 0.
                int index = contactEntities.indexOf(contact);
                if (index == -1) {
                    if (contactEntities.size() >= 3) {
                        contactDao.delete(contactEntities.get(0));
                    }
                    contactDao.insert(contact);
                } else {
                    ContactEntity entity = contactEntities.get(index);
                    // Copying the stored row id makes update target the existing row instead of
                    // adding a new one.
                    contact.setId(entity.getId());
                    contactDao.update(contact);
                }
                return null;
            }
        }).executeWithPriority(Thread.MAX_PRIORITY);
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Only the typed text is saved, alongside the superclass state.
        return new SavedState(superState, input.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State that did not come from this view goes to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        input.setText(ss.text);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Children do not save their own state by id. Several of these views on one form share
        // child ids, and restoring into one container would mix their text. The text goes through
        // SavedState instead.
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchThawSelfOnly(container);
    }

    @Override
    public void setAutomationParams(Field field) {
        // Content descriptions are set only in internal builds, with the field name, or "" when it
        // is null, as suffix.
        if (AppUtils.isInternalBuild()) {
            String name = field.getName();
            name = name == null ? "" : field.getName();
            input.setContentDescription("contact_field_input" + "_" + name);
            icon.setContentDescription("contact_field_icon" + "_" + name);
            deleteButton.setContentDescription("delete_contact" + "_" + name);
            errorView.setContentDescription("field_error_message_view" + "_" + name);
        }
    }

    /**
     * Saved state that keeps the text typed into the contact input.
     */
    private static class SavedState extends BaseSavedState {
        private String text;

        SavedState(Parcelable superState, String text) {
            super(superState);
            this.text = text;
        }

        @Override
        public void writeToParcel(@NonNull Parcel out, int flags) {
            // The super state is written first, as the base constructor reads it first from the
            // parcel, followed by the text.
            super.writeToParcel(out, flags);
            out.writeString(text);
        }

        SavedState(Parcel in) {
            super(in);
            // Reads in the same order writeToParcel writes: the super state first, then the text.
            text = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The platform needs this creator to rebuild SavedState from a Parcel when restoring.
         */
        public static final Parcelable.Creator<ContactFieldView.SavedState> CREATOR
                = new Parcelable.Creator<ContactFieldView.SavedState>() {

            @Override
            public ContactFieldView.SavedState createFromParcel(Parcel in) {
                return new ContactFieldView.SavedState(in);
            }

            @Override
            public ContactFieldView.SavedState[] newArray(int size) {
                return new ContactFieldView.SavedState[size];
            }
        };
    }
}
