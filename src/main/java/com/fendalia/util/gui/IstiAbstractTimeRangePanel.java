package com.fendalia.util.gui;

import javax.swing.JPanel;

/**
 * Class IstiAbstractTimeRangePanel is the base of panels that select a
 * start and end time within a minimum and maximum time.  Times are in
 * milliseconds since 1/1/1970; offsets are measured back from the
 * current time, with 0 meaning "no limit" (the start at or before the
 * minimum time, the end at or after the maximum time).
 */
public abstract class IstiAbstractTimeRangePanel extends JPanel
{
  private long minTime = 0;
  private long maxTime = 0;

  /**
   * @return the selected start time in ms, or 0 if none is entered.
   */
  public abstract long getStartTime();

  /**
   * @param timeMs the start time in ms.
   */
  public abstract void setStartTime(long timeMs);

  /**
   * @return the selected end time in ms, or 0 if none is entered.
   */
  public abstract long getEndTime();

  /**
   * @param timeMs the end time in ms.
   */
  public abstract void setEndTime(long timeMs);

  /**
   * Called after the minimum or maximum time has changed.
   */
  protected abstract void timeLimitsChanged();

  /**
   * @return the minimum selectable time in ms.
   */
  public long getMinTime()
  {
    return minTime;
  }

  /**
   * @param timeMs the minimum selectable time in ms.
   */
  public void setMinTime(long timeMs)
  {
    minTime = timeMs;
    // The subclass is told after the field changes, so the getters already return the new limit.
    timeLimitsChanged();
  }

  /**
   * @return the maximum selectable time in ms.
   */
  public long getMaxTime()
  {
    return maxTime;
  }

  /**
   * @param timeMs the maximum selectable time in ms.
   */
  public void setMaxTime(long timeMs)
  {
    maxTime = timeMs;
    timeLimitsChanged();
  }

  /**
   * Returns the start time as an offset back from the current time.
   * @return the offset in ms, or 0 if the start is not entered or is
   * at or before the minimum time.
   */
  public long getStartTimeOffset()
  {
    final long timeMs = getStartTime();
    // With minTime at its initial 0, every entered start time gives an offset.
    if(timeMs <= 0 || timeMs <= minTime)
      return 0;
    // The floor of 1 keeps a start at or after the current time from returning 0, which would mean
    // no limit. Example: a start 5000 ms ago gives 5000.
    return Math.max(System.currentTimeMillis() - timeMs, 1);
  }

  /**
   * Returns the end time as an offset back from the current time.
   * @return the offset in ms, or 0 if the end is not entered or is at
   * or after the maximum time.
   */
  public long getEndTimeOffset()
  {
    final long timeMs = getEndTime();
    // While maxTime is left at 0, every entered end time is at or after it, so this returns 0.
    if(timeMs <= 0 || timeMs >= maxTime)
      return 0;
    return Math.max(System.currentTimeMillis() - timeMs, 1);
  }
}
