/*
 * Turns a UTC timestamp string of the form yyyy-MM-ddTHH:mm:ssZ into a coarse relative-age phrase
 * such as "3 hours ago". The one method splits the string into parts, builds a calendar from them,
 * and subtracts that calendar from the current time. It then picks the largest unit in the
 * constants below that fits the difference.
 */
package com.valnotra.android.reader.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeUtils {

  private static final long MINUTE_IN_MILLIS = 60000;
  private static final long HOUR_IN_MILLIS = MINUTE_IN_MILLIS * 60;
  private static final long DAY_IN_MILLIS = HOUR_IN_MILLIS * 24;
  /**
   * A month is taken as 30 days, and a year as 12 such months, which is 360 days.
   */
  private static final long MONTH_IN_MILLIS = DAY_IN_MILLIS * 30;
  private static final long YEAR_IN_MILLIS = MONTH_IN_MILLIS * 12;

  public static final String getAdapterTimeString(String timestampStr) {

    // Splitting on T or Z leaves the date part at index 0 and the clock part at index 1. Input
    // without a T has no index 1, so reading split[1] throws.
    String[] split = timestampStr.split("T|Z");
    String[] split2 = split[0].split("-");
    String[] split3 = split[1].split(":");
    // Flooring before rounding drops any fractional part, so a seconds value of 09.5 becomes 9.
    // The month has 1 subtracted because Calendar months count from zero.
    GregorianCalendar dateCreated = new GregorianCalendar(
        Integer.valueOf(split2[0]),
        (int) Math.round(Math.floor(Double.valueOf(split2[1]))) - 1,
        (int) Math.round(Math.floor(Double.valueOf(split2[2]))),
        (int) Math.round(Math.floor(Double.valueOf(split3[0]))),
        (int) Math.round(Math.floor(Double.valueOf(split3[1]))),
        (int) Math.round(Math.floor(Double.valueOf(split3[2]))));
    dateCreated.setTimeZone(TimeZone.getTimeZone("UTC"));

    final Calendar nowCal = Calendar.getInstance();
    final long timeDiff = nowCal.getTimeInMillis() - dateCreated.getTimeInMillis();

    // A timestamp in the future gives a negative difference and also returns "Just now".
    if (timeDiff < MINUTE_IN_MILLIS) {
      return "Just now";
    } else if (timeDiff >= MINUTE_IN_MILLIS && timeDiff < HOUR_IN_MILLIS) {
      // Integer division truncates. A difference of 150000 ms gives 150000 / 60000 = 2, so "2
      // minutes ago".
      return String.valueOf(timeDiff / MINUTE_IN_MILLIS) + " minutes ago";
    } else if (timeDiff >= HOUR_IN_MILLIS && timeDiff < DAY_IN_MILLIS) {
      return String.valueOf(timeDiff / HOUR_IN_MILLIS) + " hours ago";
    } else if (timeDiff >= DAY_IN_MILLIS && timeDiff < MONTH_IN_MILLIS) {
      return String.valueOf(timeDiff / DAY_IN_MILLIS) + " days ago";
    } else if (timeDiff >= MONTH_IN_MILLIS && timeDiff < YEAR_IN_MILLIS) {
      return String.valueOf(timeDiff / MONTH_IN_MILLIS) + " months ago";
    }
    // Anything of 360 days or more falls through to years. A difference of 400 days gives 400 /
    // 360 = 1.
    return String.valueOf(timeDiff / YEAR_IN_MILLIS) + " years ago";
  }

}
