/*
 * Formats timestamps for display: a relative age label for recent times, UTC or locale-aware dates
 * with Joda-Time, and pattern formatting. formatRelativeTime and formatShortDate log errors and
 * return an empty string instead of throwing.
 */
package com.bradarex.customworkflow.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.workflows.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateFormatUtils {
    private static final Logger logger = Logger.forClass(DateFormatUtils.class);

    private static final long MINUTE_MILLIS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);
    private static final long HOUR_MILLIS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
    private static final long DAY_MILLIS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);

    public static String formatRelativeTime(final Context context, final long serverTime, final long now) {
        String timeString = "";
        try {
            long diff = now - serverTime;
            // A serverTime in the future makes diff negative, which skips this branch and falls
            // into the minutes branch.
            if (diff < MINUTE_MILLIS && diff >= 0) {
                timeString = context.getString(R.string.submitted_timestamp_now_format);
            } else if (diff < HOUR_MILLIS) {
                // Truncates; for example, a diff of 150000 ms gives 2 minutes, and the count also
                // selects the plural form.
                int minutes = (int) (diff / MINUTE_MILLIS);
                timeString = context.getResources().getQuantityString(R.plurals.submitted_timestamp_minutes_format,
                        minutes, minutes);
            } else if (diff < DAY_MILLIS) {
                // For example, 9,000,000 ms gives 2 hours after truncation.
                int hours = (int) (diff / HOUR_MILLIS);
                timeString = context.getResources().getQuantityString(R.plurals.submitted_timestamp_hours_format, hours,
                        hours);
            } else {
                // Applies at 24 hours or more; SimpleDateFormat formats the long as epoch
                // milliseconds in the default time zone.
                timeString = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(serverTime);
            }
        } catch (Exception e) {
            logger.error("Forms", "error parsing date: ", e);
        }

        return timeString;
    }

    public static DateTime now() {
        final DateTimeZone utcTime = DateTimeZone.UTC;
        return new DateTime(utcTime);
    }

    public static String formatShortDate(DateTime dateTime) {
        String shortDate = "";
        try {
            // Converting to UTC first means the printed day is the UTC day, which can differ from
            // the local day near midnight.
            DateTime utcTime = new DateTime(dateTime, DateTimeZone.UTC);
            DateTimeFormatter dtf = DateTimeFormat.forPattern("MMM dd, yyyy");
            shortDate = dtf.print(utcTime);
        } catch (Exception e) {
            logger.error("Forms", "Unable to parse date");
        }
        return shortDate;
    }

    public static String formatDateTime(final Context context, Boolean showTime, DateTime dateTime) {
        // A null dateTime gives an empty string, but a null showTime throws when unboxed below.
        if (dateTime == null) {
            return "";
        }

        // Always show the date; add the time when requested
        int flags = showTime ? DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                : DateUtils.FORMAT_SHOW_DATE;

        // DateUtils uses the device locale and default time zone, so the output varies with device
        // settings.
        return DateUtils.formatDateTime(context, dateTime.getMillis(), flags);
    }

    public static String formatWithPattern(DateTime dateTime, String formatPattern) {
        // Drops the DateTime's zone: the instant is formatted in the JVM default zone and locale,
        // whatever zone dateTime carried.
        Date date = dateTime.toDate();
        SimpleDateFormat formatter = new SimpleDateFormat(formatPattern, Locale.getDefault());
        return formatter.format(date);
    }
}
