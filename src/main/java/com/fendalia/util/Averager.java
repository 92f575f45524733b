package com.fendalia.util;

/**
 * Class Averager computes the running average of the last N values entered.
 */
public class Averager
{
  /** The values entered, as a circular buffer. */
  private final long [] valuesArr;
  /** The number of values in the buffer. */
  private int numValues = 0;
  /** The index where the next value goes. */
  private int nextIndex = 0;
  /** The sum of the values in the buffer. */
  private long sumValue = 0;

  /**
   * Creates an averager.
   * @param numSamples the number of most recent values to average.
   */
  public Averager(int numSamples)
  {
    // A count of zero or less gives a window of one, so enter() then returns the value just
    // entered.
    valuesArr = new long[(numSamples > 0) ? numSamples : 1];
  }

  /**
   * Enters a value and returns the average of the most recent values.
   * @param value the value to enter.
   * @return The average of the most recent values (including the given one).
   */
  public synchronized long enter(long value)
  {
    if(numValues < valuesArr.length)
      ++numValues;
    else
      sumValue -= valuesArr[nextIndex];     //drop the oldest value
    valuesArr[nextIndex] = value;
    sumValue += value;
    nextIndex = (nextIndex + 1) % valuesArr.length;
    // numValues is at least 1 here. The division truncates, so values 1 and 2 average to 1.
    return sumValue / numValues;
  }

  /**
   * Clears all entered values.
   */
  public synchronized void clear()
  {
    numValues = nextIndex = 0;
    sumValue = 0;
  }
}
