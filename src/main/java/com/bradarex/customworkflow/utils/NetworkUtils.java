package com.bradarex.customworkflow.utils;

import android.content.Context;

import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.fragments.ConfirmationListener;
import com.bradarex.customworkflow.fragments.factory.DialogFactory;

public class NetworkUtils {

    /**
     * This function is used to check whether Data and WiFi is ON or OFF. The return value is depending upon the preference.
     * @return boolean value according to the condition
     */
    public static boolean isNetworkUsable(Context context) {
        return (com.pelvaro.uicomponents.utility.NetworkUtils.isConnected(context) &&
                (!com.pelvaro.uicomponents.utility.NetworkUtils.isMobileNetwork(context) || WorkflowPreferences.getSubmitMediaData(context).equals("networkSettingWiFiAndMobileData")));
    }

    /**
     * This function is used to check whether Data and WiFi is ON or OFF. The return value is depending upon the preference.
     * @return boolean value according to the condition
     */
    public static boolean isNetworkAllowed(Context context) {
        return (com.pelvaro.uicomponents.utility.NetworkUtils.isConnected(context) &&
                !WorkflowPreferences.getAutoDownloadMediaData(context).equals("networkSettingOff") &&
                (!com.pelvaro.uicomponents.utility.NetworkUtils.isMobileNetwork(context) || WorkflowPreferences.getAutoDownloadMediaData(context).equals("networkSettingWiFiAndMobileData")));
    }

    public static boolean isNetworkConnected(Context context){
        return com.pelvaro.uicomponents.utility.NetworkUtils.isConnected(context);
    }

    /**
     * The listener is empty because the alert is informational only.
     */
    public static void showNetworkAlert(Context context){
        DialogFactory.createDialogWithButtonResId(context,
                R.string.network_alert_title,
                R.string.network_alert_message,
                R.string.action_ok,
                new ConfirmationListener() {
                    @Override
                    public void onInitialized() {
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        ).show();
    }
}
