/*
 * Answers two device questions for location features: whether any location provider (GPS or
 * network) is switched on, and whether Google Play services is usable, returning an error dialog
 * when it is not. Both methods are stateless and share only the class logger.
 */
package com.bradarex.customworkflow.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;

import com.pelvaro.commons.logger.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class LocationUtils {

    private static final String className = LocationUtils.class.getName();

    private static final Logger logger = Logger.forClass(LocationUtils.class);

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        // Each provider is queried in its own try block so a failure on GPS still lets the network
        // check run; a failed check counts as disabled.
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            logger.error(className, "Error getting location service info over GPS.");
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            logger.error(className, "Error getting location service info over network.");
        }

        return (gpsEnabled || networkEnabled);
    }

    public static Dialog getPlayServicesErrorDialog(Activity activity) {
        Dialog errorDialog = null;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        Integer connectionStatus = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (connectionStatus != ConnectionResult.SUCCESS) {
            // Returns null when the status is SUCCESS, so callers must check for null before
            // showing; the request code passed is 0.
            errorDialog = googleApiAvailability.getErrorDialog(activity, connectionStatus, 0);
        }
        return errorDialog;
    }
}
