/*
 * Resolves the device's current address through Google Play services and reports it to an
 * AddressListener. The constructor builds a GoogleApiClient and a high-accuracy LocationRequest,
 * and the caller then calls connect(). onConnected checks the location settings, and the answer
 * arrives in onResult. On SUCCESS, requestLocation uses the last known fix or subscribes to
 * updates, and onLocationChanged re-enters it. A fix is reverse-geocoded inside a PriorityTask,
 * and the address is handed to the listener from onPostExecute. Connection failure or suspension
 * reports a null address, and settings that need resolution pass the Status to the listener
 * instead.
 */
package com.bradarex.customworkflow.client;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.pelvaro.commons.logger.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationFetcher extends LocationClientBase implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult>,
        LocationListener {

    private static final String TAG = LocationFetcher.class.getName();
    private static final Logger LOG = Logger.forClass(LocationFetcher.class);

    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;

    /**
     * Last geocoding outcome. reverseGeocode sets it on the task's background thread, and
     * onPostExecute reads it; it is null when no address was found.
     */
    private Address address;
    private Context context;
    /**
     * Counts geocoder attempts made by this instance. After an IOException, reverseGeocode retries
     * only while this count is at most 3.
     */
    private int retryCount = 0;
    private AddressListener listener;

    public interface AddressListener {
        public void onAddressResolved(Address address);
        public void onStatusResolved(Status status);
    }

    public LocationFetcher(Context context, AddressListener listener) {
        this.context = context;
        this.listener = listener;
        this.address = null;
        this.apiClient = new GoogleApiClient.Builder(this.context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Asks for high accuracy, nominal updates every 5000 ms and none faster than 1000 ms. It
        // is used for the settings check and also when no last location exists.
        this.locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(5000L).setFastestInterval(1000L);
    }

    /**
     * True once the constructor has built both objects; it does not mean the client is connected.
     */
    public boolean isReady() {
        return this.apiClient != null && this.locationRequest != null;
    }

    /**
     * Must be called before anything else happens, since the whole flow starts from the
     * onConnected callback.
     */
    public void connect() {
        this.apiClient.connect();
    }

    public void disconnect() {
        this.apiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationSettingsRequest.Builder builder = new
                LocationSettingsRequest.Builder().addLocationRequest(this.locationRequest);
        builder.setAlwaysShow(true);
        // This class is the ResultCallback, so the settings outcome is delivered asynchronously to
        // onResult.
        LocationServices
                .SettingsApi.checkLocationSettings(this.apiClient, builder.build()).setResultCallback(this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        LOG.detail(TAG, "In onConnectionSuspended callback.");
        // A null address is how the listener learns that no location could be obtained.
        this.listener.onAddressResolved(null);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LOG.error(TAG, "Failed to connect to fetch location.");
        this.listener.onAddressResolved(null);
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        locationSettingsResult.getLocationSettingsStates();
        // Only these three codes are handled. For SETTINGS_CHANGE_UNAVAILABLE or any other code
        // the listener receives no callback.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                requestLocation();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // The listener gets the raw Status and is left to resolve the settings problem
                // itself.
                this.listener.onStatusResolved(status);
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                LOG.error(TAG, "Location settings change unavailable.");
                break;
        }
    }

    public void requestLocation() {
        try {
            // getLastLocation returns null when no cached fix exists. In that case updates are
            // requested, and onLocationChanged calls back into this method.
            Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
            if (currentLocation == null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, this.locationRequest, this);
            } else {
                double longitude = currentLocation.getLongitude();
                double latitude = currentLocation.getLatitude();
                LOG.detail(TAG, "Longitude: " + longitude + " Latitude: " + latitude);
                fetchAddress(longitude, latitude);
            }
        } catch (SecurityException se) {
            LOG.error(TAG, "App might not have permission to fetch location. Allow location " +
                    "permission to get current location.");
        }
    }

    /**
     * Geocoding runs at Thread.MAX_PRIORITY through PriorityTask. The listener receives
     * this.address, possibly null, only after reverseGeocode has returned, including any retries.
     */
    private void fetchAddress(final double longitude, final double latitude) {
        new PriorityTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                reverseGeocode(longitude, latitude);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                LocationFetcher.this.listener.onAddressResolved(LocationFetcher.this.address);
            }
        }.executeWithPriority(Thread.MAX_PRIORITY);
    }

    private void reverseGeocode(double longitude, double latitude) {
        try {
            Geocoder geocoder = new Geocoder(this.context, Locale.getDefault());
            retryCount++;
            // Geocoder takes latitude before longitude, the reverse of this method's parameter
            // order. At most one result is requested.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address currentAddress = addresses.get(0);
                this.address = currentAddress;
            } else {
                LOG.error(TAG, "Failed to fetch location.");
                this.address = null;
            }
        } catch (IOException ioException) {
            LOG.error(TAG, "Failed to fetch location. error: " + ioException.getMessage());
            // retry for 3 times
            if (retryCount <= 3) {
                LOG.detail(TAG, "Retrying to fetch location details.");
                reverseGeocode(longitude, latitude);
            } else {
                LOG.error(TAG, "Max retry limit reached.");
                this.address = null;
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A non-null fix is not used directly; requestLocation reads the last location again and
        // geocodes that.
        if (location != null) {
            requestLocation();
        } else {
            // Failed to access location information
            this.listener.onAddressResolved(null);
        }

        // Updates are removed after the first callback, so only one fix is handled. The connection
        // check guards the removal, which needs a connected client.
        if (this.apiClient != null && this.apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, this);
        }
    }
}
