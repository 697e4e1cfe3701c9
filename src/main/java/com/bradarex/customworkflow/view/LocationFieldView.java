/*
 * Renders one location form field: a text input with address suggestions, a current-location icon,
 * a clear icon, an optional embedded map, and a read-only view for submitted forms. The
 * constructor inflates the layout, and initViews wires listeners only outside SUBMITTED mode,
 * restores any stored value and applies the form mode. A value arrives either from a chosen
 * suggestion through onAddressSelected, or from the location icon, which asks the form controller
 * for permission; handleResult then drives LocationHelper, whose onLocationResult callback feeds
 * applyAddress. locationValue and enteredText hold the last resolved address and its text, and
 * saveData compares them with the input to decide whether the coordinates are kept in the saved
 * LocationData.
 */
package com.bradarex.customworkflow.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.location.Address;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.uicomponents.utility.NetworkUtils;
import com.pelvaro.workflows.R;
import com.google.android.gms.common.api.Status;
import com.bradarex.customworkflow.config.MdxPolicyConfig;
import com.bradarex.customworkflow.controller.ControllerListener;
import com.bradarex.customworkflow.controller.LocationHelper;
import com.bradarex.customworkflow.database.model.ActivityType;
import com.bradarex.customworkflow.database.model.CustomDataBase;
import com.bradarex.customworkflow.database.model.CustomFieldBase;
import com.bradarex.customworkflow.database.model.CustomSaveResult;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.database.model.PermissionType;
import com.bradarex.customworkflow.fragments.ConfirmationListener;
import com.bradarex.customworkflow.fragments.LocationMapFragment;
import com.bradarex.customworkflow.fragments.asynctasks.StaticMapTask;
import com.bradarex.customworkflow.fragments.factory.DialogFactory;
import com.bradarex.customworkflow.fragments.viewadapters.AddressSuggestionAdapter;
import com.bradarex.customworkflow.model.ContentChangeState;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.utils.LocationUtils;
import com.bradarex.customworkflow.view.custom.CustomAutoCompleteTextView;
import com.bradarex.customworkflow.view.custom.CustomLinearLayout;
import com.bradarex.customworkflow.view.custom.CustomScrollview;
import com.bradarex.customworkflow.view.custom.ViewState;

import io.swagger.client.model.Data;
import io.swagger.client.model.Field;
import io.swagger.client.model.LocationData;
import io.swagger.client.model.LocationDataValue;
import io.swagger.client.model.LocationField;
import io.swagger.client.model.LocationFieldConfig;

/**
 * Acts as its own click, focus, touch, location and suggestion listener, so the view callbacks
 * switch on the id of the view that fired.
 */
public class LocationFieldView extends CustomFormFieldView implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, LocationHelper.LocationCallback, AddressSuggestionAdapter.AddressSuggestionListener {

    private static final String TAG = LocationFieldView.class.getName();
    private static final Logger LOGGER = Logger.forClass(LocationFieldView.class);

    /**
     * Id of the bound field; it is also set as this view's tag and passed to the form controller
     * when location settings must be opened.
     */
    private String fieldId;
    private ControllerListener formController;
    private FormMode formMode;
    private Context context;
    private PermissionType permissionType;

    private CustomAutoCompleteTextView inputView;
    /**
     * Inline suggestion list below the input. It shares its adapter with the input, whose own
     * drop-down is sized to zero, so suggestions appear only here.
     */
    private ListView autoCompleteList;
    private TextView errorMessageView;
    private ImageView locationIcon;
    private ImageView clearIcon;
    private CustomLinearLayout iconParent;
    private View mapContainer;
    private ImageView staticMapPreview;
    private TextView noValueView;
    private InputMethodManager inputMethodManager;

    private LocationField locationField;
    /**
     * Data passed in with the field when the view was built. It is read for the initial and
     * submitted display, and saveData never replaces it.
     */
    private LocationData locationData;
    /**
     * The text which is populated in {@link LocationFieldView#inputView}.
     */
    private String enteredText;
    /**
     * Last address resolved from a suggestion or the device location, or null after clearing.
     * saveData copies its coordinates and address parts only while the input still equals
     * enteredText.
     */
    private LocationDataValue locationValue;

    private LocationHelper locationController;
    private LocationMapFragment mapFragment;
    /**
     * Copied from the field config. mapContainer is looked up only when this is true in an
     * editable mode, so each use of the container is guarded by this flag.
     */
    private boolean showMap = false;
    /**
     * Generated so that every instance has its own container id for the fragment transaction, even
     * when one page holds several location fields.
     */
    private int mapContainerId;
    private FragmentManager fragmentManager;
    private int viewId;

    /**
     * Set only outside SUBMITTED mode, which is why scrollIntoView checks it for null.
     */
    private CustomScrollview scrollView;
    private ViewGroup group;
    private View requiredCaptionView;
    private View coverTitleView;
    private View coverDescriptionView;
    private View multiPageErrorView;
    private View multiPageDownloadView;

    /**
     * Attached in onTouch and removed in saveData. While it is attached, typing swaps the icons,
     * hides the map and shows the suggestion list.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence enteredText, int start, int before, int count) {
            // Any edit, including one made by setText while the watcher is attached, switches to
            // the clear icon and opens the list.
            clearIcon.setVisibility(VISIBLE);
            locationIcon.setVisibility(GONE);

            if (showMap) {
                mapContainer.setVisibility(GONE);
            }
            autoCompleteList.setVisibility(VISIBLE);
            scrollToView();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // When the text becomes empty, the idle look returns. The mode check then runs again,
            // so in ERROR_MODE the required error appears or clears as the user types.
            if (TextUtils.isEmpty(inputView.getText())) {
                autoCompleteList.setVisibility(GONE);
                clearIcon.setVisibility(GONE);
                locationIcon.setVisibility(VISIBLE);
            }
            updateForMode(formMode);
        }
    };


    /**
     * Creates {@link LocationFieldView} with given {@link CustomFieldBase} and populates data for the given {@link FormMode}.
     *
     * @param context         the valid activity context cannot be null.
     * @param customField     the valid {@link CustomFieldBase} cannot be null.
     * @param formMode        the valid form mode {@link FormMode} cannot be null.
     * @param group           the valid scrollview carrier which is used to scroll into view
     * @param formController  the valid form controller {@link ControllerListener} cannot be null.
     * @param fragmentManager the fragment manager which is used to add the map to the {@link LocationFieldView}
     */
    public LocationFieldView(@NonNull final Context context, @NonNull final CustomFieldBase customField, @NonNull final FormMode formMode, @NonNull final ViewGroup group,
                             final ControllerListener formController, FragmentManager fragmentManager) {
        super(context);
        // Both casts assume the field and its data are of the location types. locationData may
        // still be null, and later reads check for that.
        this.locationField = (LocationField) customField.getField();
        this.locationData = (LocationData) customField.getDataBase().getData();
        this.formMode = formMode;
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.formController = formController;

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout to this view, so the findView calls in initViews search this view's
        // own children.
        inflater.inflate(R.layout.location_field_view, this, true);

        // group must be set before initViews, which uses it to find the scroll view and the
        // caption views.
        this.group = group;
        initViews();
    }

    private void initViews() {

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputView = ViewUtils.findView(this, R.id.location_field_input);
        autoCompleteList = ViewUtils.findView(this, R.id.list_view_auto_complete_location);
        errorMessageView = ViewUtils.findView(this, R.id.field_error_message_view);
        locationIcon = ViewUtils.findView(this, R.id.location_field_icon);
        clearIcon = ViewUtils.findView(this, R.id.location_field_clear);
        staticMapPreview = ViewUtils.findView(this, R.id.static_map_preview_submit_mode);
        iconParent = ViewUtils.findView(this, R.id.location_field_icon_parent);
        noValueView = ViewUtils.findView(this, R.id.location_field_no_value_submitted);

        // A generated id lets this view take part in the hierarchy's state save and restore, which
        // is keyed by view id.
        viewId = View.generateViewId();
        setId(viewId);

        // Submitted fields get no listeners, adapter or scroll hooks, so in that mode scrollView
        // and the caption and notification views stay null.
        if (formMode != FormMode.SUBMITTED) {

            inputView.setOnClickListener(this);
            inputView.setOnTouchListener(this);
            inputView.setOnFocusChangeListener(this);

            AddressSuggestionAdapter adapter = new AddressSuggestionAdapter(context, this);
            inputView.setAdapter(adapter);
            // Zero height and width hide the built-in popup, leaving autoCompleteList, which uses
            // the same adapter, to show the suggestions.
            inputView.setDropDownHeight(0);
            inputView.setDropDownWidth(0);
            autoCompleteList.setAdapter(adapter);


            locationIcon.setOnClickListener(this);
            clearIcon.setOnClickListener(this);

            scrollView = findScrollView(group);
            scrollView.addExcludedView(autoCompleteList);

            // The carrier group's parent can be null when the group is not attached yet, and then
            // the caption and cover views stay null.
            ViewGroup field_root = (ViewGroup) group.getParent();
            if (field_root != null) {
                requiredCaptionView = ViewUtils.findView(field_root, R.id.required_field_page_caption);
                coverTitleView = ViewUtils.findView(field_root, R.id.single_page_cover_title);
                coverDescriptionView = ViewUtils.findView(field_root, R.id.single_page_cover_description);
            }

            // The cast requires the context to be an Activity; the play services dialog calls
            // below make the same assumption.
            multiPageErrorView = ViewUtils.findView((Activity) context, R.id.multi_page_error_notification_view);
            multiPageDownloadView = ViewUtils.findView((Activity) context, R.id.multi_page_download_notification_view);
        }

        if (locationField != null) {
            fieldId = locationField.getId();
            setTag(fieldId);
            LocationFieldConfig config = locationField.getConfig();

            if (config != null) {
                showMap = config.getShowMap();
                bindField(context, this, locationField);

                // Editable modes put the stored value into the input here. Submitted mode shows it
                // through showSubmittedState instead, which updateForMode reaches below.
                if (formMode != FormMode.SUBMITTED) {
                    if (showMap) {
                        mapContainer = ViewUtils.findView(this, R.id.location_map_fragment_container);
                        mapContainerId = View.generateViewId();
                        mapContainer.setId(mapContainerId);
                    }
                    populateExistingValue();
                }

                updateForMode(formMode);
            } else {
                // Without a config the view keeps its inflated default look, and neither the mode
                // nor the stored value is applied.
                LOGGER.error(TAG, "NULL Config object for location field received.");
            }
        } else {
            LOGGER.error(TAG, "NULL location field object received.");
        }
    }

    /**
     * Update the error state based on form mode.
     *
     * @param formMode the current form mode {@link FormMode}
     */
    private void updateForMode(FormMode formMode) {
        // Only ERROR_MODE and SUBMITTED change the view; every other mode leaves it as it is.
        switch (formMode) {
            case ERROR_MODE: {
                showRequiredError();
                break;
            }

            case SUBMITTED: {
                showSubmittedState();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Fills the input from the stored user entry and sets enteredText to match it. locationValue
     * stays null here, so a save built from this entry alone carries no coordinates until an
     * address is resolved again.
     */
    private void populateExistingValue() {
        LocationDataValue locationDataValue = null;

        if (locationData != null) {
            locationDataValue = locationData.getValue();
        }

        if (locationDataValue != null) {
            String addressText = locationDataValue.getUserEntry();
            if (!TextUtils.isEmpty(addressText)) {
                enteredText = addressText;
                showLocation(addressText, locationDataValue);
            }
        }

        // The list starts hidden whether or not a value was restored.
        autoCompleteList.setVisibility(GONE);
    }

    private void showRequiredError() {
        // Only required fields are checked; for optional fields this method changes nothing.
        if (locationField.getIsRequired()) {
            if (inputView.getText() == null || TextUtils.isEmpty(inputView.getText().toString())) {
                // Flags the field as missing to the form controller by id, then shows the warning.
                // The icon frame keeps its focused look in the error variant.
                formController.setOption(locationField.getId(), true);
                errorMessageView.setText(context.getString(R.string.warning_required));
                errorMessageView.setVisibility(VISIBLE);
                inputView.setViewAtError(true);
                if (inputView.hasFocus()) {
                    iconParent.setViewState(ViewState.ERROR_FOCUSED);
                } else {
                    iconParent.setViewState(ViewState.ERROR);
                }
            } else {
                // Once text is present, the flag is reset and the field returns to its plain
                // focused or normal look.
                formController.setOption(locationField.getId(), false);
                errorMessageView.setVisibility(GONE);
                inputView.setViewAtError(false);
                if (inputView.hasFocus()) {
                    iconParent.setViewState(ViewState.FOCUSED);
                } else {
                    iconParent.setViewState(ViewState.NORMAL);
                }
            }
        }
    }

    /**
     * Show the location field in submitted state with relevant data.
     */
    public void showSubmittedState() {
        LocationDataValue value = null;

        if (locationData != null) {
            value = locationData.getValue();
        }

        // With a stored value the input is locked and the icons are hidden; without one, the input
        // is replaced by the no-value text.
        if (value != null) {

            inputView.setClickable(false);
            inputView.setFocusable(false);
            inputView.setEnabled(false);
            iconParent.setVisibility(GONE);
            String addressText = value.getUserEntry();


            if (!TextUtils.isEmpty(addressText)) {
                inputView.setText(addressText);
            }

            if (showMap) {

                if (value.getLatitude() != null) {
                    // Builds a static map image request that is centred on the stored coordinates
                    // and has one marker at the same point. Both numbers are inserted in their
                    // string form.
                    String url = "https://maps.google.com/maps/api/staticmap?center=" + value.getLatitude() + "," + value.getLongitude() + "&zoom=16&size=350x200&markers=color:red%7Clabel:C%7C" + value.getLatitude() + "," + value.getLongitude();
                    // The task loads the fetched image into staticMapPreview.
                    new StaticMapTask(staticMapPreview, url).executeWithPriority(Thread.MAX_PRIORITY);
                }
            }
        } else {
            inputView.setVisibility(GONE);
            iconParent.setVisibility(GONE);
            noValueView.setVisibility(VISIBLE);
        }
    }

    /**
     * Callers must ensure both latitude and longitude are non-null, since both are unboxed.
     * replace removes any earlier map in this field's container, so a newly chosen address shows a
     * single map.
     */
    private void showMapFragment(LocationDataValue value) {
        mapFragment = LocationMapFragment.newInstance(value.getLatitude().doubleValue(), value.getLongitude().doubleValue(), value.getUserEntry());
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(mapContainerId, mapFragment, locationField.getId());
        // The map fragment is tagged with this field's id.
        // commitAllowingStateLoss lets the map be added even when a location result arrives after
        // the activity has saved its state. The cost is that the transaction may be lost on
        // restore.
        transaction.commitAllowingStateLoss();
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The watcher is attached only once the input is touched, so setText during restore or
        // populateExistingValue does not open the suggestion list.
        switch (view.getId()) {
            case R.id.location_field_input: {
                inputView.addTextChangedListener(textWatcher);
                iconParent.setViewState(ViewState.NORMAL);
                break;
            }
            default:
                break;

        }
        // Returning false lets the touch continue to the input's normal handling, so focus and
        // click still happen.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.location_field_input: {
                // Tapping a non-empty input shows the clear icon in place of the location icon.
                if (!TextUtils.isEmpty(inputView.getText())) {
                    clearIcon.setVisibility(VISIBLE);
                    locationIcon.setVisibility(GONE);
                }
                break;
            }

            case R.id.location_field_icon: {
                onLocationIconClicked();
                break;
            }

            case R.id.location_field_clear: {
                clearField();
                break;
            }

            default:
                break;

        }
    }

    /**
     * Drops both the resolved address and its text, so the next save treats the field as a plain
     * text entry.
     */
    private void clearField() {
        locationValue = null;
        enteredText = null;
        // Hiding the list and clearing focus are posted to the message queue, so they run after
        // the text clear below and the watcher callbacks it fires have finished.
        autoCompleteList.post(new Runnable() {
            @Override
            public void run() {
                autoCompleteList.setVisibility(GONE);
            }
        });

        inputView.post(new Runnable() {
            @Override
            public void run() {
                inputView.clearFocus();
            }
        });

        // Empties the existing Editable in place. With the watcher attached, this fires
        // afterTextChanged with empty text, which also resets the icons.
        TextKeyListener.clear(inputView.getText());
        clearIcon.setVisibility(GONE);
        locationIcon.setVisibility(VISIBLE);
        if (showMap) {
            mapContainer.setVisibility(GONE);
        }
        ViewUtils.hideKeyboard(inputMethodManager, inputView);
    }

    private void onLocationIconClicked() {
        // Checks run in a fixed order. A policy block shows a toast; otherwise a play services
        // problem shows its dialog; otherwise network availability decides between asking for
        // permission and showing the network dialog.
        if (MdxPolicyConfig.isLocationDisabled(context)) {
            Toast.makeText(context, R.string.mdx_location_disabled, Toast.LENGTH_SHORT).show();
        } else {
            Dialog dialog = LocationUtils.getPlayServicesErrorDialog((Activity) context);
            if (dialog != null) {
                dialog.show();
            } else if (NetworkUtils.isNetworkAvailable(context)) {
                requestLocationPermission();
            } else {
                showNetworkUnavailableDialog();
            }
        }
    }

    /**
     * Show the dialogue to notify user to connect to a network first.
     */
    private void showNetworkUnavailableDialog() {
        // The dialog has a single OK action, and both listener callbacks do nothing, so dismissing
        // it only closes it.
        DialogFactory.createDialogWithButtonResId(context,
                R.string.network_unavailable_title, R.string.network_unavailable_content,
                R.string.action_ok, new ConfirmationListener() {
                    @Override
                    public void onInitialized() {

                    }

                    @Override
                    public void onCancel() {
                        //ignore
                    }
                }).show();
    }

    /**
     * The request is routed through the form controller by field id. handleResult's
     * isPermissionReturned branch is where a grant starts the location lookup.
     */
    private void requestLocationPermission() {
        permissionType = PermissionType.LOCATION;
        formController.setPermission(locationField.getId(), permissionType);
    }

    @Override
    public CustomSaveResult saveData(Data previousData, FormMode mode, FormSaveMode saveMode) {
        // The change state is computed before the mode or the text is looked at, from the previous
        // data and the current input alone.
        ContentChangeState contentChangeState = computeContentState(previousData);
        formMode = mode;

        // Timer-driven saves still record the new mode but do not redraw the error or submitted
        // state.
        if (saveMode != FormSaveMode.SAVE_ON_TIMER) {
            updateForMode(formMode);
        }

        LocationData newData = null;
        String text = "";
        if (inputView.getText() != null) {
            text = inputView.getText().toString();
        }

        // New data is built only when the text changed and is not empty. Clearing a saved value
        // yields CONTENT_CHANGED_AND_EMPTY with null data, and the caller acts on that state.
        if (contentChangeState == ContentChangeState.CONTENT_CHANGED && !TextUtils.isEmpty(text)) {
            newData = new LocationData();
            // If the text still equals the last resolved address text, that address's coordinates
            // and parts are kept; any edit makes it a text-only entry. Example: a suggestion with
            // the entry "Main St 5", saved unchanged, keeps its latitude; editing it to "Main St
            // 6" saves only the text.
            boolean isEnteredTextAndOldValueSame = text.equals(enteredText);
            LocationDataValue locationDataValue = buildLocationValue(locationValue, isEnteredTextAndOldValueSame == false, text);
            newData.setValue(locationDataValue);
            newData.setFieldId(locationField.getId());
        }

        // Whether a required value is missing is judged from the raw text, apart from the change
        // state.
        Boolean isRequiredMissing = locationField.getIsRequired() && TextUtils.isEmpty(text);
        // Detaching the watcher keeps later setText calls from reopening suggestions until the
        // input is touched again.
        inputView.removeTextChangedListener(textWatcher);
        return new CustomSaveResult(isRequiredMissing, newData, contentChangeState);
    }

    /**
     * Create a {@link LocationDataValue} based on the passed arguments.
     *
     * @param resultLocationValue the address selected from list
     * @param isUserAddress       true when the entered text differs from the selected address
     * @param enteredText         the text entered in the {@link LocationFieldView#inputView}
     * @return the formed {@link LocationDataValue}
     */
    private LocationDataValue buildLocationValue(LocationDataValue resultLocationValue, boolean isUserAddress, String enteredText) {
        // The user entry always holds the typed text, and the address fields are either all copied
        // from the resolved value or all null.
        LocationDataValue result = new LocationDataValue();
        result.setUserEntry(enteredText);

        if (resultLocationValue == null || isUserAddress) {
            result.setLongitude(null);
            result.setLatitude(null);
            result.setLocality(null);
            result.setCountry(null);
            result.setThoroughfare(null);
            result.setSubthoroughfare(null);
            result.setPostalCode(null);
            result.setState(null);
            result.setCity(null);

        } else {
            result.setLongitude(resultLocationValue.getLongitude());
            result.setLatitude(resultLocationValue.getLatitude());
            result.setLocality(resultLocationValue.getLocality());
            result.setCountry(resultLocationValue.getCountry());
            result.setThoroughfare(resultLocationValue.getThoroughfare());
            result.setSubthoroughfare(resultLocationValue.getSubthoroughfare());
            result.setPostalCode(resultLocationValue.getPostalCode());
            result.setState(resultLocationValue.getState());
            result.setCity(resultLocationValue.getCity());
        }
        return result;
    }

    @Override
    public void scrollIntoView() {
        if (scrollView != null) {
            // Posted so that layout has run before getTop is read. Focus is requested after the
            // scroll starts.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, LocationFieldView.this.getTop());
                    inputView.requestFocus();
                }
            });
        }
    }

    @Override
    public void onLocationResult(Address address) {
        // Restores the icon listener that handleResult removed while a lookup ran, and disconnects
        // the helper once a result has arrived.
        inputView.clearListSelection();
        applyAddress(address);
        locationIcon.setOnClickListener(this);
        locationController.disconnect();
    }

    @Override
    public void onLocationError(@NonNull Status status) {
        // The status travels in the bundle to the form controller, which opens the location
        // settings screen for this field. handleResult's isResultCancelled branch later asks for a
        // location again if settings are then enabled.
        Bundle options = new Bundle();
        options.putParcelable("keyLocationSettings", status);
        formController.openActivity(fieldId, ActivityType.ENABLE_LOCATION_SETTINGS, options);
    }

    private void applyAddress(Address address) {
        // A null address, or one with no user entry, shows the fetch-failed dialog and leaves the
        // input text as it was. In the second case locationValue has already been replaced.
        if (address == null) {
            showErrorDialog(R.string.location_fetch_failed_dialogue_title, R.string.location_fetch_failed_dialogue_content, R.string.action_ok);
        } else {
            // Conversion goes through the helpers package's LocationHelper, which is a different
            // class from the controller LocationHelper imported above.
            LocationDataValue locationDataValue = com.bradarex.customworkflow.helpers.LocationHelper.toLocationData(address);
            locationValue = locationDataValue;
            String enteredText = locationDataValue.getUserEntry();

            if (!TextUtils.isEmpty(enteredText)) {
                showLocation(enteredText, locationDataValue);
                // Set to the text now in the input, so a save with no further edits keeps the
                // resolved coordinates.
                this.enteredText = enteredText;
            } else {
                showErrorDialog(R.string.location_fetch_failed_dialogue_title, R.string.location_fetch_failed_dialogue_content, R.string.action_ok);
            }
        }

        // Runs for every outcome. It refreshes the error state and hides both the inline list and
        // the built-in drop-down, which setText may have reopened through the watcher.
        updateForMode(formMode);
        autoCompleteList.setVisibility(GONE);
        inputView.dismissDropDown();
    }

    private void showLocation(String enteredText, LocationDataValue locationDataValue) {
        inputView.setText(enteredText);
        locationIcon.setVisibility(VISIBLE);
        clearIcon.setVisibility(GONE);
        // The map needs coordinates. Without a latitude, only the text is shown and any earlier
        // map container keeps its current visibility.
        if (showMap && formMode != FormMode.SUBMITTED) {
            if (locationDataValue.getLatitude() != null) {
                mapContainer.setVisibility(VISIBLE);
                showMapFragment(locationDataValue);
                // loadMap is called on the fragment that showMapFragment just created and stored
                // in mapFragment.
                mapFragment.loadMap();
            }
        }
        ViewUtils.hideKeyboard(inputMethodManager, inputView);
    }

    /**
     * A generic single-button dialog built from string resources; its listener callbacks do
     * nothing.
     */
    private void showErrorDialog(int titleResId, int contentResId, int actionResId) {
        DialogFactory.createDialogWithButtonResId(context,
                titleResId, contentResId,
                actionResId, new ConfirmationListener() {
                    @Override
                    public void onInitialized() {

                    }

                    @Override
                    public void onCancel() {
                        //ignore it
                    }
                }).show();
    }

    @Override
    public void onAddressSelected(Address address) {
        // When a map is to be shown, a play services problem shows its dialog and the address is
        // dropped. Without a map, the address is applied directly.
        locationController = new LocationHelper(this, context);

        if (showMap) {
            Dialog dialog = LocationUtils.getPlayServicesErrorDialog((Activity) context);
            if (dialog != null) {
                dialog.show();
                return;
            }
        }

        applyAddress(address);
    }

    @Override
    public void handleResult(CustomDataBase customDataBase, FormMode formMode, Bundle options) {
        // Two kinds of result are told apart by key: a permission answer under
        // isPermissionReturned and a settings answer under isResultCancelled. Bundles without
        // either key are ignored.
        if (options != null) {
            if (options.containsKey("isPermissionReturned")) {
                if (options.getBoolean("isPermissionReturned", false)) {
                    if (LocationUtils.isLocationEnabled(context)) {
                        locationController = new LocationHelper(this, context);
                        // The icon listener is removed while connecting, so repeated taps cannot
                        // start a second lookup; onLocationResult restores it.
                        if (locationController.isConnected()) {
                            locationIcon.setOnClickListener(null);
                            locationController.connect();
                        }
                    } else {
                        // Permission was granted but location is turned off, so the icon stays
                        // active for another attempt.
                        locationIcon.setOnClickListener(this);
                    }
                } else {
                    locationIcon.setOnClickListener(this);
                }
            } else if (options.containsKey("isResultCancelled")) {
                // A result that was not cancelled, with location now enabled, asks the existing
                // helper for a location; the helper stays null if no lookup was set up earlier.
                if (options.getBoolean("isResultCancelled", true) == false) {
                    if (LocationUtils.isLocationEnabled(context)) {
                        if (locationController != null) {
                            locationController.requestLocation();
                        }
                    } else {
                        locationIcon.setOnClickListener(this);
                    }
                } else {
                    // A cancelled settings result tells the user to enable location and re-enables
                    // the icon.
                    Toast.makeText(context, R.string.enable_location_settings, Toast.LENGTH_LONG).show();
                    locationIcon.setOnClickListener(this);
                }
            }
        }
    }


    /**
     * Compares the saved user entry with the current text, treating null as empty; data must be
     * LocationData or null. Examples: saved "Home" and an empty input give
     * CONTENT_CHANGED_AND_EMPTY; no saved entry and "Home" give CONTENT_CHANGED; "Home" and "Home"
     * give CONTENT_NOT_CHANGED; both empty give CONTENT_NOT_CHANGED_AND_EMPTY.
     */
    public ContentChangeState computeContentState(Data data) {

        LocationDataValue locationData = null;
        if (data != null) {
            locationData = ((LocationData)data).getValue();
        }

        String enteredText = "";
        if (inputView != null && !TextUtils.isEmpty(inputView.getText().toString())) {
            enteredText = inputView.getText().toString();
        }

        String savedText = null;
        if (locationData != null) {
            savedText = locationData.getUserEntry();
        }
        boolean isSavedDataPresent = !TextUtils.isEmpty(savedText);
        boolean isEnteredDataPresent = !TextUtils.isEmpty((enteredText));

        if(!isSavedDataPresent && !isEnteredDataPresent) {
            return ContentChangeState.CONTENT_NOT_CHANGED_AND_EMPTY;
        } else if(isSavedDataPresent && !isEnteredDataPresent ) {
            return ContentChangeState.CONTENT_CHANGED_AND_EMPTY;
        } else if(isSavedDataPresent == false) {
            return ContentChangeState.CONTENT_CHANGED;
        } else if(savedText.equals(enteredText) == true) {
            return ContentChangeState.CONTENT_NOT_CHANGED;
        } else {
            return ContentChangeState.CONTENT_CHANGED;
        }

    }

    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()) {
            case R.id.location_field_input: {

                // The error look applies only in ERROR_MODE, and only for a required field whose
                // input is empty.
                if (formMode == FormMode.ERROR_MODE && locationField.getIsRequired() && (inputView.getText() == null || TextUtils.isEmpty(inputView.getText().toString()))) {
                    updateFocusState(b, true);
                } else {
                    updateFocusState(b, false);
                }

                break;
            }

            default:
                break;

        }
    }

    private void updateFocusState(boolean hasFocus, boolean isError) {
        // Losing focus hides the suggestions and brings back the location icon. The clear icon is
        // not hidden here.
        if (!hasFocus) {
            autoCompleteList.setVisibility(GONE);
            locationIcon.setVisibility(VISIBLE);

            if (!isError) {
                inputView.setViewAtError(false);
                iconParent.setViewState(ViewState.NORMAL);
            } else {
                inputView.setViewAtError(true);
                iconParent.setViewState(ViewState.ERROR);
            }
        } else {
            // On focus, a non-empty input offers the clear icon, as a tap does in onClick.
            if (inputView.getText() != null && !TextUtils.isEmpty(inputView.getText().toString())) {
                clearIcon.setVisibility(VISIBLE);
                locationIcon.setVisibility(GONE);
            }

            if (!isError) {
                inputView.setViewAtError(false);
                iconParent.setViewState(ViewState.FOCUSED);
            } else {
                inputView.setViewAtError(true);
                iconParent.setViewState(ViewState.ERROR_FOCUSED);
            }
        }
    }


    /**
     * Scroll this field into the visible area of the scroll view after a short delay.
     */
    private void scrollToView() {
        // The 100 ms delay lets the newly shown suggestion list take part in layout before this
        // view's hit rect, in its parent's coordinates, is requested on screen through group.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                LocationFieldView.this.getHitRect(r);
                scrollView.requestChildRectangleOnScreen(group, r, false);
            }
        }, 100);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the input text is added to the state; locationValue and enteredText are not saved.
        Parcelable superState = super.onSaveInstanceState();
        return new LocationSavedState(superState, inputView.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any other state type is handed to the superclass unchanged.
        if (!(state instanceof LocationSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        LocationSavedState savedState = (LocationSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // The watcher is not attached at this point unless the input was touched, so restoring the
        // text does not open suggestions.
        inputView.setText(savedState.text);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Freezing only this view keeps its children, such as the input, from saving state under
        // layout ids that several location fields would share; the text comes back through
        // LocationSavedState instead.
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchThawSelfOnly(container);
    }

    @Override
    public void setAutomationParams(Field automationFieldBase) {
        if (AppUtils.isInternalBuild() && automationFieldBase.getName() != null) {
            automationFieldBase.getName();
        }
    }


    /**
     * Adds the input text to the superclass state. Writing and reading use the same order,
     * superclass state first and then the text.
     */
    private static class LocationSavedState extends BaseSavedState {
        private String text;

        /**
         * Create from parcel values.
         *
         * @param in Parcel.
         */
        public LocationSavedState(Parcel in) {
            super(in);
            text = in.readString();
        }

        public LocationSavedState(Parcelable superState, String text) {
            super(superState);
            this.text = text;
        }

        /**
         * The Parcelable contract requires this static creator to rebuild the state from a parcel.
         */
        public static final Parcelable.Creator<LocationSavedState> CREATOR = new Parcelable.Creator<LocationSavedState>() {
            public LocationSavedState createFromParcel(Parcel in) {
                return new LocationSavedState(in);
            }

            public LocationSavedState[] newArray(int size) {
                return new LocationSavedState[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            // The superclass state must be written first to match the read order in the Parcel
            // constructor.
            super.writeToParcel(dest, flags);
            dest.writeString(text);
        }
    }

}
