/*
 * Static date formatting entry point; formatDate forwards the caller's enabled flag and date to
 * DateFormatUtils.formatDateTime.
 */
package com.bradarex.customworkflow.helpers;

import android.content.Context;

import com.bradarex.customworkflow.utils.DateFormatUtils;

import org.joda.time.DateTime;

public class DateFormatHelper
{
  private static boolean dateFormatEnabled;

  public static void setDateFormatEnabled(boolean dateFormatEnabled)
  {
    DateFormatHelper.dateFormatEnabled = dateFormatEnabled;
  }

  /**
   * Arguments are passed on in a different order: context, then the enabled flag, then the date.
   */
  public static String formatDate(Context context, DateTime dateTime, Boolean enabled)
  {
    return DateFormatUtils.formatDateTime(context, enabled, dateTime);
  }
}
