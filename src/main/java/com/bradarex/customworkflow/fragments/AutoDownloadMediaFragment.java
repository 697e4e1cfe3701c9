/*
 * Settings screen for the media auto-download network choice, offering three mutually exclusive
 * rows: off, Wi-Fi, and Wi-Fi plus mobile data. When the view is created, bindViews looks up the
 * rows and shows the checkmark for the value stored in WorkflowPreferences. Click handling is
 * attached in onResume and removed in onPause. A tap stores the new value, and the checkmarks are
 * redrawn only if that store succeeded. The title comes from getTitleResId through
 * BaseTitleFragment.
 */
package com.bradarex.customworkflow.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.controller.WorkflowPreferences;

public class AutoDownloadMediaFragment extends BaseTitleFragment {

    private static final Logger LOGGER = Logger.forClass(AutoDownloadMediaFragment.class);
    private View networkOffRow;
    private View wifiRow;
    private View wifiAndMobileDataRow;
    private View networkOffCheck;
    private View wifiCheck;
    private View wifiAndMobileDataCheck;
    /**
     * Cached in bindViews and used for preference reads and writes; it stays null until
     * onCreateView has run.
     */
    private Activity activity;
    private View backButton;

    /**
     * Dispatches on the clicked view's id. The back button pops the screen, and each row passes
     * its own setting string to selectNetworkSetting.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_bar_back: {
                    getActivity().onBackPressed();
                    break;
                }
                case R.id.network_setting_off_row: {
                    selectNetworkSetting("networkSettingOff");
                    break;
                }
                case R.id.network_setting_wifi_row: {
                    selectNetworkSetting("networkSettingWiFi");
                    break;
                }
                case R.id.network_setting_wifi_and_mobile_data_row: {
                    selectNetworkSetting("networkSettingWiFiAndMobileData");
                    break;
                }
            }
        }
    };


    public static AutoDownloadMediaFragment newInstance() {
        return new AutoDownloadMediaFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auto_download_media_data_layout, container, false);
        bindViews(view);
        return view;
    }


    /**
     * Must run before onResume's setClickListeners, because the row and check fields are null
     * until it has executed. The fragment lifecycle creates the view before resuming it, which
     * guarantees this order.
     */
    private void bindViews(View view) {
        activity = getActivity();
        backButton = ViewUtils.findView(view, R.id.action_bar_back);
        networkOffRow = ViewUtils.findView(view, R.id.network_setting_off_row);
        wifiRow = ViewUtils.findView(view, R.id.network_setting_wifi_row);
        wifiAndMobileDataRow = ViewUtils.findView(view, R.id.network_setting_wifi_and_mobile_data_row);
        networkOffCheck = ViewUtils.findView(view, R.id.network_setting_off_action_check);
        wifiCheck = ViewUtils.findView(view, R.id.network_setting_wifi_action_check);
        wifiAndMobileDataCheck = ViewUtils.findView(view, R.id.network_setting_wifi_and_mobile_data_action_check);
        // Initial checkmarks reflect the stored value rather than any default, so reopening the
        // screen shows the saved choice.
        updateCheckmarks();
    }


    /**
     * Passing null clears the listeners from all four views.
     */
    public void setClickListeners(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
        networkOffRow.setOnClickListener(listener);
        wifiRow.setOnClickListener(listener);
        wifiAndMobileDataRow.setOnClickListener(listener);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Listeners are attached only while resumed, so taps are handled only between onResume and
        // onPause.
        setClickListeners(clickListener);
    }


    @Override
    protected int getTitleResId() {
        return R.string.auto_download_media_data_title;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Detaching here means a tap landing after pause is ignored instead of writing preferences
        // from a paused fragment.
        setClickListeners(null);
    }


    /**
     * Writes setting first and updates the UI only on success. A failed write leaves the previous
     * checkmark showing, so the screen never displays a choice that was not saved.
     */
    void selectNetworkSetting(String setting) {
        boolean success = WorkflowPreferences.setAutoDownloadMediaData(activity, setting);

        if (!success) {
            // log error
            LOGGER.error("Media transaction network setting", "Failed to change network setting");
            return;
        }

        // update view
        if (setting.equals("networkSettingOff")) {
            // Each of the three blocks shows its check only for its own string, so exactly one
            // check is visible for a known value. An unrecognised string hides all three.
            networkOffCheck.setVisibility(View.VISIBLE);
        } else {
            networkOffCheck.setVisibility(View.GONE);
        }

        if (setting.equals("networkSettingWiFi")) {
            wifiCheck.setVisibility(View.VISIBLE);
        } else {
            wifiCheck.setVisibility(View.GONE);
        }

        if (setting.equals("networkSettingWiFiAndMobileData")) {
            wifiAndMobileDataCheck.setVisibility(View.VISIBLE);
        } else {
            wifiAndMobileDataCheck.setVisibility(View.GONE);
        }
    }


    /**
     * Same visibility rules as selectNetworkSetting, driven by the stored value. It expects
     * getAutoDownloadMediaData to return non-null, since equals is called on the result.
     */
    private void updateCheckmarks() {
        String setting = WorkflowPreferences.getAutoDownloadMediaData(activity);

        if (setting.equals("networkSettingOff")) {
            networkOffCheck.setVisibility(View.VISIBLE);
        } else {
            networkOffCheck.setVisibility(View.GONE);
        }

        if (setting.equals("networkSettingWiFi")) {
            wifiCheck.setVisibility(View.VISIBLE);
        } else {
            wifiCheck.setVisibility(View.GONE);
        }

        if (setting.equals("networkSettingWiFiAndMobileData")) {
            wifiAndMobileDataCheck.setVisibility(View.VISIBLE);
        } else {
            wifiAndMobileDataCheck.setVisibility(View.GONE);
        }

    }
}
