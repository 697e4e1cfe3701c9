package com.bradarex.customworkflow.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.controller.WorkflowPreferences;

/**
 * Simple fragment which allows user to select the network settings used for
 * submitting media data when requesting a transaction
 */
public class SubmitMediaDataFragment extends BaseTitleFragment {

    /**
     * Logger
     */
    private static final Logger LOGGER = Logger.forClass(SubmitMediaDataFragment.class);

    /**
     * Activity instance
     */
    private Activity activity;

    /**
     * View for back
     */
    private View backButton;

    /**
     * View for wifi setting
     */
    private View wifiRow;

    /**
     * View for wifi and mob data setting
     */
    private View wifiAndMobileDataRow;

    /**
     * Check mark for wifi
     */
    private View wifiCheck;

    /**
     * Check mark for wifi and mobile data
     */
    private View wifiAndMobileDataCheck;

    /**
     * Create new instance of this fragment
     * 
     * @return instance of the fragment
     */
    public static SubmitMediaDataFragment newInstance() {
        // Each call builds a fresh fragment with no arguments; all state comes from the views and
        // the stored preference.
        return new SubmitMediaDataFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.submit_media_data_layout, container, false);
        bindViews(v);
        return v;
    }

    /**
     * Bind view components
     * 
     * @param v view root whose components need to be bound
     */
    private void bindViews(View v) {

        // The activity is captured here so updateNetworkChecks can read the preference during view
        // creation.
        activity = getActivity();
        backButton = ViewUtils.findView(v, R.id.action_bar_back);
        wifiRow = ViewUtils.findView(v, R.id.network_setting_wifi_row);
        wifiAndMobileDataRow = ViewUtils.findView(v, R.id.network_setting_wifi_and_mobile_data_row);
        wifiCheck = ViewUtils.findView(v, R.id.network_setting_wifi_action_check);
        wifiAndMobileDataCheck = ViewUtils.findView(v, R.id.network_setting_wifi_and_mobile_data_action_check);

        // Runs after every view is found, because it sets the visibility of both check marks.
        updateNetworkChecks();
    }

    /**
     * Sets click listener
     * 
     * @param at listener for the back button and the setting rows, or null to clear it
     */
    public void setClickListeners(View.OnClickListener at) {

        // Must not run before onCreateView has bound the views, or the fields are still null.
        backButton.setOnClickListener(at);
        wifiRow.setOnClickListener(at);
        wifiAndMobileDataRow.setOnClickListener(at);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Listeners are attached only while resumed, so a row tap cannot reach a paused fragment.
        setClickListeners(clickListener);
    }

    @Override
    protected int getTitleResId() {
        return R.string.submit_media_data_title;
    }

    @Override
    public void onPause() {

        super.onPause();
        // Clearing the listeners pairs with onResume and drops the references to the listener
        // while the fragment is not in front.
        setClickListeners(null);
    }

    /**
     * Listener for the click on the network setting views
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.action_bar_back:
                    getActivity().onBackPressed();
                    break;

                case R.id.network_setting_wifi_row:
                    // This key must match the one updateNetworkChecks compares against, or no
                    // check mark shows after a restart.
                    applyNetworkSetting("networkSettingWiFi");
                    break;

                case R.id.network_setting_wifi_and_mobile_data_row:
                    applyNetworkSetting("networkSettingWiFiAndMobileData");
                    break;
            }
        }
    };

    /**
     * Apply network setting to the user preferences
     */
    void applyNetworkSetting(String networkSetting) {

        // A failed save is only logged; the check marks below still move to the new choice, so the
        // screen can differ from what is stored.
        if (!WorkflowPreferences.setSubmitMediaData(getActivity(), networkSetting)) {
            LOGGER.error("Media transaction network setting", "Failed to change network setting");
        }

        // The two settings exclude each other. Any other string hides both check marks.
        if (networkSetting.equals("networkSettingWiFi")) {
            wifiCheck.setVisibility(View.VISIBLE);
        } else {
            wifiCheck.setVisibility(View.GONE);
        }

        if (networkSetting.equals("networkSettingWiFiAndMobileData")) {
            wifiAndMobileDataCheck.setVisibility(View.VISIBLE);
        } else {
            wifiAndMobileDataCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Initialize the check marks based on the user preferences
     */
    private void updateNetworkChecks() {

        // Assumes the preference never returns null, since equals is called on the result
        // directly.
        String networkSetting = WorkflowPreferences.getSubmitMediaData(activity);

        if (networkSetting.equals("networkSettingWiFi")) {
            wifiCheck.setVisibility(View.VISIBLE);
        } else {
            wifiCheck.setVisibility(View.GONE);
        }

        if (networkSetting.equals("networkSettingWiFiAndMobileData")) {
            wifiAndMobileDataCheck.setVisibility(View.VISIBLE);
        } else {
            wifiAndMobileDataCheck.setVisibility(View.GONE);
        }
    }
}
