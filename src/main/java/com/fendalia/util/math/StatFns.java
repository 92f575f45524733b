package com.fendalia.util.math;

import java.util.Arrays;

/**
 * Class StatFns holds statistical functions.
 */
public class StatFns
{
  /**
   * Private constructor; only static methods.
   */
  private StatFns()
  {
  }

  /**
   * Computes the median of the given values.
   * @param valuesArr the values.
   * @param sortedFlag true if the values are already sorted in ascending
   * order; false to have a sorted copy made.
   * @return The median (the middle value, or the mean of the two middle
   * values for an even count), or 0.0 if the array is empty.
   */
  public static double computeMedian(double [] valuesArr, boolean sortedFlag)
  {
    final int len;
    // Null and empty input both give 0.0; len is assigned only when the array is not null.
    if(valuesArr == null || (len=valuesArr.length) <= 0)
      return 0.0;
    // Sorting a copy leaves the caller's array in its original order.
    if(!sortedFlag)
    {
      valuesArr = valuesArr.clone();
      Arrays.sort(valuesArr);
    }
    // For 5 values mid is 2, the third value; for 4 values mid is 2, and the mean of the second
    // and third is used.
    final int mid = len / 2;
    if(len % 2 != 0)
      return valuesArr[mid];
    return (valuesArr[mid-1] + valuesArr[mid]) / 2.0;
  }
}
