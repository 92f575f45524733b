package com.fendalia.util;

/**
 * Class TimeUnits names a unit of time (seconds, minutes, hours or days)
 * used to show and enter time durations.
 */
public class TimeUnits implements TimeConstants
{
  /** Seconds. */
  public static final TimeUnits SECONDS = new TimeUnits("Seconds", MS_PER_SECOND);
  /** Minutes. */
  public static final TimeUnits MINUTES = new TimeUnits("Minutes", MS_PER_MINUTE);
  /** Hours. */
  public static final TimeUnits HOURS = new TimeUnits("Hours", MS_PER_HOUR);
  /** Days. */
  public static final TimeUnits DAYS = new TimeUnits("Days", MS_PER_DAY);

  /** The name of the unit. */
  private final String name;
  /** The number of milliseconds in one unit. */
  private final long unitMs;

  /**
   * Creates a time unit.
   * @param name the name of the unit.
   * @param unitMs the number of milliseconds in one unit.
   */
  private TimeUnits(String name, long unitMs)
  {
    // The constructor is private, so these four constants are the only instances and can be
    // compared with ==.
    this.name = name;
    this.unitMs = unitMs;
  }

  /**
   * Returns the number of milliseconds in one unit.
   * @return The number of milliseconds in one unit.
   */
  public long getUnitMs()
  {
    return unitMs;
  }

  /**
   * Returns the name of the unit.
   * @return The name of the unit.
   */
  public String toString()
  {
    // The name is the display text, e.g. "Minutes".
    return name;
  }
}
