package com.fendalia.util;

/**
 * Class ValueTimeBlock holds a data value and the time associated with it
 * (a timestamp in seconds since January 1, 1970).
 */
public class ValueTimeBlock
{
  /** The data value. */
  public Object data;
  /** The time of the data value, in seconds since January 1, 1970. */
  public long timestamp;

  /**
   * Creates a value-time block.
   * @param data the data value.
   * @param timestamp the time of the data value, in seconds since
   * January 1, 1970.
   */
  public ValueTimeBlock(Object data, long timestamp)
  {
    this.data = data;
    this.timestamp = timestamp;
  }

  /**
   * Returns the current time as a timestamp.
   * @return The current time in seconds since January 1, 1970.
   */
  public static long getCurrentTimestamp()
  {
    return getTimestamp(System.currentTimeMillis());
  }

  /**
   * Converts a timestamp to a time in milliseconds.
   * @param timestamp a time in seconds since January 1, 1970.
   * @return The time in milliseconds since January 1, 1970.
   */
  public static long getTime(long timestamp)
  {
    // Example: 1,700 s gives 1,700,000 ms. Inputs above about 9.2e15 s overflow the long and wrap
    // without an error.
    return timestamp * 1000L;
  }

  /**
   * Converts a time in milliseconds to a timestamp.
   * @param timeMs a time in milliseconds since January 1, 1970.
   * @return The time in seconds since January 1, 1970.
   */
  public static long getTimestamp(long timeMs)
  {
    // Integer division truncates toward zero: 1,999 ms gives 1 and -1,999 ms gives -1. A round
    // trip through getTime can therefore lose up to 999 ms.
    return timeMs / 1000L;
  }

  /**
   * Returns the text for a timestamp.
   * @param timestamp a time in seconds since January 1, 1970.
   * @param gmtFlag true for GMT, false for the local time zone.
   * @return The date/time text.
   */
  public static String getTimestampText(long timestamp, boolean gmtFlag)
  {
    // The millisecond value passed on is always a multiple of 1000.
    return UtilFns.timeMillisToString(getTime(timestamp), gmtFlag);
  }
}
