/*
 * Turns an android.location.Address into a display string and into a LocationDataValue. The
 * display text joins the address lines with ", " when the address has any lines. Otherwise it
 * joins the non-empty component fields, such as street, city and country, in a fixed order.
 */
package com.bradarex.customworkflow.helpers;

import android.location.Address;
import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;

import io.swagger.client.model.LocationDataValue;

public class LocationHelper {

    private final static String className = LocationHelper.class.getName();

    private final static Logger logger = Logger.forClass(LocationHelper.class);


    /**
     * getMaxAddressLineIndex returns -1 when there are no lines, and in that case the result is an
     * empty string. For example, a max index of 1 with lines "1 Main St" and "Springfield" gives
     * "1 Main St, Springfield".
     */
    public static String formatAddressLines(Address address) {
        String userEntry = "";
        int maxLines = address.getMaxAddressLineIndex();
        if (maxLines != -1) {
            int numLines = maxLines + 1;
            userEntry = address.getAddressLine(0);
            for (int i = 1; i < numLines; i++) {
                userEntry = userEntry + ", " + address.getAddressLine(i);
            }
            logger.detail(className, "Location userentry from address line fields: " + userEntry);
        }
        return userEntry;

    }

    /**
     * The coordinates are narrowed from double to float. The value's locality is filled from the
     * address sub-locality, and its city from the address locality.
     */
    public static LocationDataValue toLocationData(Address a) {
        LocationDataValue v = new LocationDataValue();
        v.setLongitude((float) a.getLongitude());
        v.setLatitude((float) a.getLatitude());
        v.setLocality(a.getSubLocality());

        v.setCountry(a.getCountryName());
        v.setThoroughfare(a.getThoroughfare());
        v.setSubthoroughfare(a.getSubThoroughfare());
        v.setPostalCode(a.getPostalCode());

        v.setState(a.getAdminArea());
        v.setCity(a.getLocality());

        v.setUserEntry(buildUserEntry(a));
        return v;
    }

    private static String buildUserEntry(Address a) {
        String userEntry;
        // When the address has no lines the max index is -1, so the count is 0 and the text is
        // built from the individual fields instead.
        int addressLineCount = a.getMaxAddressLineIndex() + 1;
        if (addressLineCount > 0) {
            userEntry = formatAddressLines(a);
        } else {
            userEntry = buildUserEntryFromFields(a);
        }

        return userEntry;
    }

    /**
     * Parts are added in the order street, house number, sub-locality, locality, admin area,
     * postal code, country. Empty or null parts are skipped, so no doubled separators appear. For
     * example, "Main St", "Springfield" and "US" become "Main St, Springfield, US".
     */
    private static String buildUserEntryFromFields(Address address) {
        String userEntry = "";

        String thoroughfare = address.getThoroughfare();
        if (!TextUtils.isEmpty(thoroughfare)) {
            userEntry = appendPart(userEntry, thoroughfare);
        }

        String subthoroughfare = address.getSubThoroughfare();
        if (!TextUtils.isEmpty(subthoroughfare)) {
            userEntry = appendPart(userEntry, subthoroughfare);
        }

        String subLocality = address.getSubLocality();
        if (!TextUtils.isEmpty(subLocality)) {
            userEntry = appendPart(userEntry, subLocality);
        }

        String locality = address.getLocality();
        if (!TextUtils.isEmpty(locality)) {
            userEntry = appendPart(userEntry, locality);
        }

        String adminArea = address.getAdminArea();
        if (!TextUtils.isEmpty(adminArea)) {
            userEntry = appendPart(userEntry, adminArea);
        }

        String postalCode = address.getPostalCode();
        if (!TextUtils.isEmpty(postalCode)) {
            userEntry = appendPart(userEntry, postalCode);
        }

        String countryName = address.getCountryName();
        if (!TextUtils.isEmpty(countryName)) {
            userEntry = appendPart(userEntry, countryName);
        }

        logger.detail(className, "Location userentry from address fields: " + userEntry);
        return userEntry;
    }

    /**
     * The first non-empty part is used as it is; each later part is prefixed with ", ".
     */
    private static String appendPart(String userEntry, String part) {
        if (!TextUtils.isEmpty(userEntry)) {
            userEntry += ", " + part;
        } else {
            userEntry = part;
        }
        return userEntry;
    }
}
