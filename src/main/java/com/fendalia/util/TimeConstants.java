package com.fendalia.util;

/**
 * Interface TimeConstants holds the time-unit constants, in milliseconds.
 */
public interface TimeConstants
{
  /** The number of milliseconds in a second. */
  public static final long MS_PER_SECOND = 1000L;
  /** The number of milliseconds in a minute. */
  public static final long MS_PER_MINUTE = 60L * MS_PER_SECOND;
  /** The number of milliseconds in an hour. */
  public static final long MS_PER_HOUR = 60L * MS_PER_MINUTE;
  /** The number of milliseconds in a day. */
  public static final long MS_PER_DAY = 24L * MS_PER_HOUR;
}
