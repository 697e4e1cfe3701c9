/*
 * Cleans and formats numeric strings with the default locale's separators: one method strips
 * grouping separators, leading zeros and a trailing decimal separator, the other parses and
 * re-formats with exactly two fraction digits. Empty input gives null from the first and "" from
 * the second.
 */
package com.bradarex.customworkflow.utils;

import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class NumberFormatUtils {

    private static final Logger logger  = Logger.forClass(NumberFormatUtils.class);

    public static String normalizeNumberString(String number){
        String normalizedNumber = null;
        if(!TextUtils.isEmpty(number)) {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
            String decimalSeparator = Character.toString(symbols.getDecimalSeparator());

            // The backslash makes the separator, such as '.', match literally in the regex.
            normalizedNumber = number.replaceAll("\\"+Character.toString(symbols.getGroupingSeparator()),"");
            //applying a regex to remove leading 0's and also trailing separators.
            String normalizedRegex = "^0+(?!\\" +decimalSeparator+ ")(?!$)|(\\" +decimalSeparator+ "?$)";
            // Only the first match is removed, so "007" becomes "7" and "12." becomes "12", while
            // "0.5" and "0" keep their zero through the two lookaheads; "007." loses only its
            // leading zeros.
            normalizedNumber = normalizedNumber.replaceFirst(normalizedRegex, "");
            if(normalizedNumber.equals("-0")){
                normalizedNumber = "0";
            }
        }
        return normalizedNumber;
    }

    public static String formatNumberToTwoDecimals(String number){
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());

        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);

        DecimalFormatSymbols defaultNumberSymbols = new DecimalFormatSymbols(Locale.getDefault());
        String groupingSeparator =  Character.toString(defaultNumberSymbols.getGroupingSeparator());

        String twoDecimalDisplayText = "";

        try {
            if(!TextUtils.isEmpty(number)) {
                number = removeGroupingSeparator(number, groupingSeparator);
                // A ParseException leaves "" as the result, while a string with a valid numeric
                // prefix such as "12abc" parses as 12 and gives "12.00".
                Number parsedNumber = numberFormat.parse(number);
                twoDecimalDisplayText = numberFormat.format(parsedNumber.doubleValue());
            }
        } catch (ParseException pe) {
        }

        return twoDecimalDisplayText;
    }

    private static String removeGroupingSeparator(String number,String groupingSeparator ){
        return number.replaceAll("\\" + groupingSeparator, "");
    }

}
