/*
 * Builds file names that are unlikely to collide, either a random UUID or a caller-supplied name
 * followed by the current time, with an optional extension added after a dot.
 */
package com.bradarex.customworkflow.utils;

import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;

import java.util.UUID;

import org.joda.time.DateTime;

public class FileNameUtils {
    private static final Logger logger = Logger.forClass(FileNameUtils.class);
    private static final String className = FileNameUtils.class.getName();

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Names over 50 characters keep only their first 50, so a 60-character name loses its last 10
     * before "_" and the timestamp. An empty or null name gives a bare UUID without a timestamp. A
     * non-empty extension is added after a dot, so "Report" with "pdf" gives "Report_" plus the
     * time plus ".pdf".
     */
    public static String generateFileName(String name, String extension) {
        String fileName;
        if (!TextUtils.isEmpty(name)) {
            String datePattern = "MM-dd-yyyy'T'HH-mm-ssZ";
            DateTime dateTimeNow = new DateTime();
            String stringDate = DateFormatUtils.formatWithPattern(dateTimeNow, datePattern);
            int count = 50;

            if (name.length() > count) {
                fileName = name.substring(0, count) + "_" + stringDate;
            } else {
                fileName = name + "_" + stringDate;
            }

        } else {
            fileName = UUID.randomUUID().toString();
        }

        if (!TextUtils.isEmpty(extension)) {
            fileName += "." + extension;
        }

        logger.detail("Generated file name", fileName);
        return fileName;
    }


}
