package com.bradarex.customworkflow.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

public class DecimalInputFilter implements InputFilter {
    private final int maxLength;

    public DecimalInputFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * @param source - new char sequence that is being added
     * @param start - the start index from which new char sequence is added
     * @param end - the end index to which new char sequence are added
     * @param dest - current Input field content
     * @param dstart - the index at which the new char sequence is being added in the dest char sequence
     * @param dend - the end index of the range in dest that is being replaced
     * @return - null to accept the source, or an empty string to reject it
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int len = dest.length();

        // Find delimiter in dest
        int dotPos = -1;
        // Finds the first '.' or ','; later delimiters aren't considered.
        for (int i = 0; i < len; i++) {
            char c = dest.charAt(i);
            if (c == '.' || c == ',') {
                dotPos = i;
                break;
            }
        }

        // If the field content has delimiter
        if (dotPos >= 0) {
            // if only "." or "," is added, this is invalid
            if (source.toString().equals(".") || source.toString().equals(",")) {      // only one
                return "";
            }

            // Changes before the delimiter are accepted
            if (dend <= dotPos) {
                return null;
            }

            // If the length is greater than the filter max, dont allow
            if (len - dotPos > maxLength) {
                return "";
            }
        }
        // Reject a delimiter inserted before maxLength when the content is already longer than maxLength
        else if ((source.toString().equals(".") || source.toString().equals(","))) {
            // Only a lone delimiter is checked, and only when the content is already longer than
            // maxLength.
            if (dstart < maxLength && !TextUtils.isEmpty(dest) && dest.length() > maxLength) {
                return "";
            }
        }
        return null;
    }
}
