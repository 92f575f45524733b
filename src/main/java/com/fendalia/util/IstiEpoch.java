package com.fendalia.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Class IstiEpoch holds a point in time (GMT) with a resolution of
 * 1/10000 second, parsed from and shown as a SEED time string
 * "yyyy,ddd,hh:mm:ss.ffff" (year, day of year, time of day).
 * The shorter forms "yyyy", "yyyy,ddd", "yyyy,ddd,hh" and
 * "yyyy,ddd,hh:mm" are accepted too.  IstiEpoch objects are compared
 * by time.
 */
public class IstiEpoch implements Comparable
{
  /** The number of time units (1/10000 second) in a second. */
  public static final long UNITS_PER_SEC = 10000L;
  /** The number of time units in a day. */
  private static final long UNITS_PER_DAY = 86400L * UNITS_PER_SEC;
  /** The GMT time zone. */
  private static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");

  /** The time in 1/10000 seconds since January 1, 1970 (GMT). */
  private long timeVal = 0L;

  /**
   * Creates an epoch at January 1, 1970 (1970,001,00:00:00.0000).
   */
  public IstiEpoch()
  {
  }

  /**
   * Creates an epoch from a SEED time string.
   * @param timeStr the SEED time string ("yyyy,ddd,hh:mm:ss.ffff" or a
   * shorter form); leading and trailing blanks are ignored.
   * @throws IllegalArgumentException if the string is null or is not a
   * SEED time (for example "No Ending Time").
   */
  public IstiEpoch(String timeStr)
  {
    setTime(timeStr);
  }

  /**
   * Sets the time from a SEED time string.
   * @param timeStr the SEED time string ("yyyy,ddd,hh:mm:ss.ffff" or a
   * shorter form); leading and trailing blanks are ignored.
   * @throws IllegalArgumentException if the string is null or is not a
   * SEED time (for example "No Ending Time").
   */
  public void setTime(String timeStr)
  {
    if(timeStr == null)
      throw new IllegalArgumentException("Null time string");
    final String str = timeStr.trim();
    // The -1 limit keeps trailing empty parts, so "2000," fails in parseField instead of passing
    // as "2000".
    final String [] partsArr = str.split(",", -1);
    if(partsArr.length > 3)
      throw new IllegalArgumentException("Invalid time string:  \"" + str + "\"");
    final int year = parseField(partsArr[0], 0, 9999, str);
    // Day 366 is accepted for any year. The calendar is lenient, so in a non-leap year it becomes
    // January 1 of the next year.
    final int jday = (partsArr.length > 1) ?
                                     parseField(partsArr[1], 1, 366, str) : 1;
    int hour = 0, min = 0, sec = 0;
    long fracUnits = 0;
    if(partsArr.length > 2)
    {    //time of day given
      // The -1 limit keeps an empty trailing field such as "12:" so it is rejected.
      final String [] hmsArr = partsArr[2].split(":", -1);
      if(hmsArr.length > 3)
        throw new IllegalArgumentException("Invalid time string:  \"" + str + "\"");
      hour = parseField(hmsArr[0], 0, 23, str);
      if(hmsArr.length > 1)
        min = parseField(hmsArr[1], 0, 59, str);
      if(hmsArr.length > 2)
      {    //seconds given, maybe with a fraction
        String secStr = hmsArr[2];
        final int dotPos;
        if((dotPos=secStr.indexOf('.')) >= 0)
        {    //fraction of seconds given; use up to 4 digits
          // The fraction is cut or padded to 4 digits: ".5" gives 5000 (0.5 s), and ".123456"
          // gives 1234.
          String fracStr = secStr.substring(dotPos+1);
          secStr = secStr.substring(0, dotPos);
          if(fracStr.length() > 4)
            fracStr = fracStr.substring(0, 4);
          // "12." leaves an empty fraction, which is padded to "0000".
          while(fracStr.length() < 4)
            fracStr += "0";
          fracUnits = parseField(fracStr, 0, 9999, str);
        }
        // A second of 60 is allowed and simply adds 60 s, giving the next minute's time.
        sec = parseField(secStr, 0, 60, str);
      }
    }
    setTimeValue(year, jday, hour, min, sec, fracUnits);
  }

  /**
   * Sets the time from another epoch.
   * @param epochObj the epoch to copy, or null to leave the time as it is.
   */
  public void setTime(IstiEpoch epochObj)
  {
    if(epochObj != null)
      timeVal = epochObj.timeVal;
  }

  /**
   * Sets the time.
   * @param year the year.
   * @param jday the day of the year (1 = January 1).
   * @param hour the hour of the day.
   * @param min the minute.
   * @param sec the second.
   */
  public void setTime(int year, int jday, int hour, int min, int sec)
  {
    setTimeValue(year, jday, hour, min, sec, 0L);
  }

  /**
   * Sets the year, keeping the day of the year and the time of day.
   * @param year the year.
   */
  public void setYear(int year)
  {
    final GregorianCalendar calObj = getCalendar();
    // floorMod keeps the time of day non-negative for times before 1970.
    final long dayUnits = Math.floorMod(timeVal, UNITS_PER_DAY);
    timeVal = getDayStartValue(year, calObj.get(Calendar.DAY_OF_YEAR)) +
                                                                     dayUnits;
  }

  /**
   * Sets the time to the current time.
   */
  public void settoCurrentTime()
  {
    // Milliseconds times 10 gives units, so the last digit is always 0.
    timeVal = System.currentTimeMillis() * (UNITS_PER_SEC / 1000L);
  }

  /**
   * Tests whether this time is before the given time.
   * @param epochObj the time to compare with.
   * @return true if this time is before the given time.
   */
  public boolean isBefore(IstiEpoch epochObj)
  {
    return timeVal < epochObj.timeVal;
  }

  /**
   * Tests whether this time is before or equal to the given time.
   * @param epochObj the time to compare with.
   * @return true if this time is before or equal to the given time.
   */
  public boolean isBeforeEqual(IstiEpoch epochObj)
  {
    return timeVal <= epochObj.timeVal;
  }

  /**
   * Tests whether this time is after the given time.
   * @param epochObj the time to compare with.
   * @return true if this time is after the given time.
   */
  public boolean isAfter(IstiEpoch epochObj)
  {
    return timeVal > epochObj.timeVal;
  }

  /**
   * Tests whether this time is after or equal to the given time.
   * @param epochObj the time to compare with.
   * @return true if this time is after or equal to the given time.
   */
  public boolean isAfterEqual(IstiEpoch epochObj)
  {
    return timeVal >= epochObj.timeVal;
  }

  /**
   * Compares this time with another epoch.
   * @param obj the IstiEpoch to compare with.
   * @return A negative value, zero or a positive value as this time is
   * before, equal to or after the given one.
   */
  public int compareTo(Object obj)
  {
    final long otherVal = ((IstiEpoch)obj).timeVal;
    return (timeVal < otherVal) ? -1 : ((timeVal == otherVal) ? 0 : 1);
  }

  /**
   * Tests whether the given object is an IstiEpoch with the same time.
   * @param obj the object to compare with.
   * @return true if the times are equal.
   */
  public boolean equals(Object obj)
  {
    return (obj instanceof IstiEpoch) && ((IstiEpoch)obj).timeVal == timeVal;
  }

  /**
   * Returns a hash code for this time.
   * @return A hash code for this time.
   */
  public int hashCode()
  {
    // This folds the high and low 32 bits, as Long.hashCode does.
    return (int)(timeVal ^ (timeVal >>> 32));
  }

  /**
   * Returns this time as a SEED time string.
   * @return The time as "yyyy,ddd,hh:mm:ss.ffff".
   */
  public String toString()
  {
    final GregorianCalendar calObj = getCalendar();
    // floorMod handles times before 1970: timeVal -1 gives dayUnits 863999999, shown as
    // 1969,365,23:59:59.9999.
    final long dayUnits = Math.floorMod(timeVal, UNITS_PER_DAY);
    final long secOfDay = dayUnits / UNITS_PER_SEC;
    return String.format("%04d,%03d,%02d:%02d:%02d.%04d",
                calObj.get(Calendar.YEAR), calObj.get(Calendar.DAY_OF_YEAR),
                secOfDay / 3600, (secOfDay / 60) % 60, secOfDay % 60,
                dayUnits % UNITS_PER_SEC);
  }

  /**
   * Parses one numeric field of a time string.
   * @param fieldStr the field text.
   * @param minVal the smallest allowed value.
   * @param maxVal the largest allowed value.
   * @param timeStr the whole time string, for the error message.
   * @return The field value.
   * @throws IllegalArgumentException if the field is not a number in range.
   */
  private static int parseField(String fieldStr, int minVal, int maxVal,
                                                               String timeStr)
  {
    final String str = fieldStr.trim();
    int val = -1;
    // Longer than 4 characters is rejected before parsing, which keeps parseInt in range for every
    // field.
    if(str.length() > 0 && str.length() <= 4)
    {
      try
      {
        val = Integer.parseInt(str);
      }
      catch(NumberFormatException ex)
      {
        val = -1;
      }
    }
    // charAt(0) is reached only when val is in range, which needs a non-empty string since minVal
    // is never below 0. The '+' test rejects "+5", which parseInt would accept.
    if(val < minVal || val > maxVal || str.charAt(0) == '+')
      throw new IllegalArgumentException("Invalid time string:  \"" + timeStr + "\"");
    return val;
  }

  /**
   * Sets the time value from its parts.
   * @param year the year.
   * @param jday the day of the year (1 = January 1).
   * @param hour the hour of the day.
   * @param min the minute.
   * @param sec the second.
   * @param fracUnits the fraction of the second in 1/10000 seconds.
   */
  private void setTimeValue(int year, int jday, int hour, int min, int sec,
                                                               long fracUnits)
  {
    timeVal = getDayStartValue(year, jday) +
                 ((hour * 60L + min) * 60L + sec) * UNITS_PER_SEC + fracUnits;
  }

  /**
   * Returns the time value for the start of the given day.
   * @param year the year.
   * @param jday the day of the year (1 = January 1).
   * @return The time value in 1/10000 seconds since January 1, 1970.
   */
  private static long getDayStartValue(int year, int jday)
  {
    final GregorianCalendar calObj = new GregorianCalendar(GMT_ZONE);
    // clear() zeroes the fields that are not set, so the result is midnight rather than the
    // current time of day.
    calObj.clear();
    calObj.set(Calendar.YEAR, year);
    calObj.set(Calendar.DAY_OF_YEAR, jday);
    // Milliseconds times 10 gives units.
    return calObj.getTimeInMillis() * (UNITS_PER_SEC / 1000L);
  }

  /**
   * Returns a GMT calendar set to the day of this time.
   * @return A GMT calendar set to the day of this time.
   */
  private GregorianCalendar getCalendar()
  {
    final GregorianCalendar calObj = new GregorianCalendar(GMT_ZONE);
    calObj.clear();
    // floorDiv rounds down to the start of the day, so times before 1970 fall on the right day.
    // The calendar supplies only the year and day of year.
    calObj.setTimeInMillis(Math.floorDiv(timeVal, UNITS_PER_DAY) * 86400000L);
    return calObj;
  }
}
