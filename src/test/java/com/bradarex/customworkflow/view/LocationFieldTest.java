/*
 * Checks the location field with a Robolectric shadow in place of Geocoder, so address lookups
 * come from a static list each test fills. One test grants permission and pushes a resolved
 * address straight into the view's private location helper, then checks the text box, the saved
 * LocationData and the map marker. The other two type text and either pick the Geocoder's
 * suggestion, which brings its coordinates, or save with no suggestion, which keeps only the text.
 */
package com.bradarex.customworkflow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bradarex.customworkflow.controller.LocationHelper;
import com.bradarex.customworkflow.fragments.LocationMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.pelvaro.workflows.R;

import io.swagger.client.model.LocationData;
import io.swagger.client.model.LocationDataValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The location field takes the device's address from the location fetcher, or an address the
 * Geocoder suggests for the typed text, and shows it on a map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationFieldTest.GeocoderWithPlaces.class)
public class LocationFieldTest {

    /** A Geocoder that knows the places a test gives it. */
    @Implements(Geocoder.class)
    public static class GeocoderWithPlaces {
        /**
         * Static and shared across tests, so each test that relies on it clears it first.
         */
        static final List<Address> PLACES = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Always reports a geocoder as available.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Returns every place whose first address line contains the typed text,
            // case-sensitively and ignoring maxResults; typing "Baker" matches the one place the
            // suggestion test adds.
            List<Address> found = new ArrayList<>();
            for (Address place : PLACES) {
                if (place.getAddressLine(0).contains(name)) {
                    found.add(place);
                }
            }
            return found;
        }
    }

    private static String field(boolean showMap) {
        // showMap is written into Config.ShowMap as a bare JSON boolean.
        return "{\"odata.type\":\"LocationField\",\"Id\":\"loc\",\"Name\":\"Where\",\"Order\":1,"
                + "\"Config\":{\"odata.type\":\"LocationFieldConfig\",\"ShowMap\":" + showMap + "}}";
    }

    private static Address address(String line, double latitude, double longitude) {
        // Each address has one line, coordinates and the locality "London", which the saved value
        // reports as its city.
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setLocality("London");
        return address;
    }

    @Test
    public void fetchedLocationFillsTheFieldAndTheMap() throws Exception {
        Fields location = Fields.open(field(true));
        Bundle granted = new Bundle();
        granted.putBoolean("isPermissionReturned", true);
        FieldResultTest.deliver(location, "loc", granted);

        // The resolved address goes through reflection into the view's private locationController
        // field, in place of a real device fetch.
        java.lang.reflect.Field helper = LocationFieldView.class.getDeclaredField("locationController");
        helper.setAccessible(true);
        ((LocationHelper) helper.get(location.view(0))).onAddressResolved(address("10 Downing Street, London", 51.5034, -0.1276));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertEquals("10 Downing Street, London", ((EditText) location.find(R.id.location_field_input)).getText().toString());
        LocationDataValue value = ((LocationData) location.save()).getValue();
        assertEquals("10 Downing Street, London", value.getUserEntry());
        // Latitude is saved as a float, so it is compared within 0.0001.
        assertEquals(51.5034f, value.getLatitude(), 0.0001f);
        assertEquals("London", value.getCity());

        // The map fragment is registered under the field's id "loc".
        LocationMapFragment map = (LocationMapFragment) location.host.getSupportFragmentManager().findFragmentByTag("loc");
        final GoogleMap[] shown = new GoogleMap[1];
        // The map callback runs once the looper idles and stores the map in a one-element array
        // the lambda can write to.
        map.getMapAsync(googleMap -> shown[0] = googleMap);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // With ShowMap true the map's parent container is visible and its first marker carries the
        // address line as its title.
        assertEquals(View.VISIBLE, ((View) map.getView().getParent()).getVisibility());
        assertEquals("10 Downing Street, London", shown[0].getMarkers().get(0).getTitle());
    }

    @Test
    public void typedTextOffersGeocoderSuggestions() {
        GeocoderWithPlaces.PLACES.clear();
        GeocoderWithPlaces.PLACES.add(address("221B Baker Street, London", 51.5237, -0.1585));
        Fields location = Fields.open(field(false));
        ListView suggestions = location.find(R.id.list_view_auto_complete_location);

        ((EditText) location.find(R.id.location_field_input)).setText("Baker");
        // Suggestions come back in the background, so the wait ends once the list has an entry
        // with at least one address line.
        Fields.waitFor(() -> suggestions.getAdapter().getCount() > 0
                && ((Address) suggestions.getAdapter().getItem(0)).getMaxAddressLineIndex() >= 0);
        // Clicking the suggestion fills the field with its address and coordinates, which the save
        // then carries.
        suggestions.getAdapter().getView(0, null, suggestions).performClick();

        LocationDataValue value = ((LocationData) location.save()).getValue();
        assertEquals("221B Baker Street, London", value.getUserEntry());
        assertEquals(-0.1585f, value.getLongitude(), 0.0001f);
    }

    @Test
    public void typedAddressWithoutASuggestionKeepsOnlyTheText() {
        GeocoderWithPlaces.PLACES.clear();
        Fields location = Fields.open(field(false));
        ((EditText) location.find(R.id.location_field_input)).setText("Somewhere I typed");
        // With no suggestion picked, the save keeps the typed text alone, with no latitude and no
        // city.
        LocationDataValue value = ((LocationData) location.save()).getValue();
        assertEquals("Somewhere I typed", value.getUserEntry());
        assertNull(value.getLatitude());
        assertNull(value.getCity());
    }
}
