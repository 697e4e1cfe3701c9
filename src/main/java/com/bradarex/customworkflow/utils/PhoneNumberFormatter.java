/*
 * Removes dashes, parentheses and spaces from phone numbers and, for display, formats the stripped
 * number for the default locale's country. Empty input is returned as-is by the strip method and
 * as null by the display method, and any formatting failure falls back to the raw input.
 */
package com.bradarex.customworkflow.utils;

import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;

import java.util.Locale;

public class PhoneNumberFormatter {
    private static final Logger logger = Logger.forClass(PhoneNumberFormatter.class);

    public static String stripPhoneNumber(String rawTextPhoneNumber){
        return (!TextUtils.isEmpty(rawTextPhoneNumber) ? removePhoneSeparators(rawTextPhoneNumber):rawTextPhoneNumber);
    }

    private static String removePhoneSeparators(String rawTextPhoneNumber){
        // Only these four characters are removed; dots, plus signs and letters stay, so "(555)
        // 123-4567" becomes "5551234567".
        return  rawTextPhoneNumber.replaceAll("[-() ]","");
    }

    public static String formatPhoneNumberForDisplay(String rawTextPhoneNumber){
        String formattedPhoneNumber = null;
        if(!TextUtils.isEmpty(rawTextPhoneNumber)) {
            formattedPhoneNumber = rawTextPhoneNumber;
            String strippedPhoneNumber = removePhoneSeparators(rawTextPhoneNumber);

            // The country-aware formatNumber is only called above KITKAT_WATCH; on older versions,
            // and when it returns empty, the unformatted raw text is returned.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
                String countryCode = Locale.getDefault().getCountry();
                String formattedNumber = PhoneNumberUtils.formatNumber(strippedPhoneNumber, countryCode);
                if(TextUtils.isEmpty(formattedNumber)){
                    logger.error("ViewEngine", "Formatting phone number failed.");
                }else {
                    formattedPhoneNumber = formattedNumber;
                }
            }else {
                logger.error("ViewEngine", "Formatting phone number not supported for this Android version");
            }
        }
        return formattedPhoneNumber;
    }
}
