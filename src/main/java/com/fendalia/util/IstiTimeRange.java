package com.fendalia.util;

/**
 * Class IstiTimeRange holds a start and an end time.
 */
public class IstiTimeRange
{
  /** The start time. */
  private final IstiEpoch startTime;
  /** The end time. */
  private final IstiEpoch endTime;

  /**
   * Creates a time range.
   * @param startTime the start time.
   * @param endTime the end time.
   */
  public IstiTimeRange(IstiEpoch startTime, IstiEpoch endTime)
  {
    // There is no check of order or null: the range holds whatever references were given.
    this.startTime = startTime;
    this.endTime = endTime;
  }

  /**
   * Returns the start time.
   * @return The start time.
   */
  public IstiEpoch getStart()
  {
    return startTime;
  }

  /**
   * Returns the end time.
   * @return The end time.
   */
  public IstiEpoch getEnd()
  {
    return endTime;
  }
}
