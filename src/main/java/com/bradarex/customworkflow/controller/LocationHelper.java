package com.bradarex.customworkflow.controller;

import android.content.Context;
import android.location.Address;

import com.pelvaro.commons.logger.Logger;
import com.google.android.gms.common.api.Status;
import com.bradarex.customworkflow.client.LocationFetcher;

/**
 * Helper class to fetch current location only when required, e.g. when the user
 * has submitted a location request.
 */
public class LocationHelper implements LocationFetcher.AddressListener {

    /**
     * Only the constructor assigns this field.
     */
    private LocationFetcher locationClient;

    private static final String TAG = LocationHelper.class.getName();

    private static final Logger LOG = Logger.forClass(LocationHelper.class);

    private LocationCallback callback;

    public interface LocationCallback {

        void onLocationResult(Address address);

        void onLocationError(Status status);
    }

    /**
     * The fetcher gets this helper as its listener, so results come back through onAddressResolved
     * and onStatusResolved.
     */
    public LocationHelper(LocationCallback callback, Context context) {
        locationClient = new LocationFetcher(context, this);
        this.callback = callback;
    }

    /**
     * Method to check if the location client is ready
     *
     * @return true if ready
     */
    public boolean isConnected() {
        return locationClient.isReady();
    }

    /**
     * Connects the location client
     */
    public void connect() {
        locationClient.connect();
    }

    /**
     * Disconnects the location client
     */
    public void disconnect() {
        locationClient.disconnect();
    }

    @Override
    public void onAddressResolved(Address address) {
        // Any exception from the callback, including a null callback, is caught and logged rather
        // than passed to the fetcher.
        try {
            callback.onLocationResult(address);
        } catch (Exception ex) {
            LOG.error(TAG, "Caller must implement onLocationResult() method.");
        }
    }

    /**
     * Triggers request to fetch location; the callback
     * is invoked when the result is fetched.
     */
    public void requestLocation() {
        if (locationClient != null) {
            locationClient.requestLocation();
        } else {
            LOG.error(TAG, "Failed to fetch location as locationClient is null.");
        }
    }

    @Override
    public void onStatusResolved(Status status) {
        // An error status is delivered only when a callback exists; otherwise it is just logged.
        if (callback != null) {
            callback.onLocationError(status);
        } else {
            LOG.error(TAG, "Failed to fetch location as location callback is null.");
        }
    }
}
