/*
 * Map fragment showing one marker at a given position, labelled with the user's entry. newInstance
 * stores latitude, longitude and entry as arguments, and onCreate rebuilds them into a LatLng. The
 * host must call loadMap to request the map. onMapReady then places the marker, moves the camera
 * to zoom level 16 and hides the map toolbar.
 */
package com.bradarex.customworkflow.fragments;

import android.os.Bundle;

import com.pelvaro.commons.logger.Logger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class LocationMapFragment extends SupportMapFragment implements OnMapReadyCallback {

    private static final String TAG = LocationMapFragment.class.getName();
    private static final Logger logger = Logger.forClass(LocationMapFragment.class);

    private LatLng position;
    private String userEntry;

    public static LocationMapFragment newInstance(Double latitude, Double longitude, String userEntry) {
        LocationMapFragment fragment = new LocationMapFragment();
        Bundle arguments = new Bundle();
        // latitude and longitude are unboxed here, so neither may be null.
        arguments.putDouble("latitude", latitude);
        arguments.putDouble("longitude", longitude);
        arguments.putString("userEntry", userEntry);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Expects arguments set by newInstance; a missing coordinate key reads as 0.0.
        position = new LatLng(arguments.getDouble("latitude"), arguments.getDouble("longitude"));
        userEntry = arguments.getString("userEntry");
    }

    public void loadMap() {
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // A null map only logs an error and adds no marker.
        if (map != null) {
            map.addMarker(new MarkerOptions().position(position).title(userEntry));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16.0F));
            map.getUiSettings().setMapToolbarEnabled(false);
        } else {
           logger.error(TAG, "Failed to load map.");
        }
    }
}
