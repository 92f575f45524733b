package com.fendalia.trinetwatch.station;

import java.util.Comparator;

/**
 * Class StationNameComp compares station names (or stations, by their
 * short names) alphabetically, ignoring case first.
 */
public class StationNameComp implements Comparator
{
  /**
   * Compares two station names.
   * @param obj1 the first station name (or Station).
   * @param obj2 the second station name (or Station).
   * @return a negative number, zero or a positive number as the first name
   * comes before, is equal to or comes after the second name.
   */
  public int compare(Object obj1,Object obj2)
  {
    // String.valueOf turns a null argument into the text "null" and compares any other object by
    // its toString text.
    final String str1 = String.valueOf(obj1);
    final String str2 = String.valueOf(obj2);
    final int val;
    // Names equal apart from case fall back to a case-sensitive order, so only identical text
    // compares as zero.
    return ((val=str1.compareToIgnoreCase(str2)) != 0) ? val :
                                                        str1.compareTo(str2);
  }
}
