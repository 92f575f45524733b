package com.fendalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.TreeSet;

import org.junit.Test;

/**
 * Tests IstiEpoch's parsing of SEED times and its comparisons.
 */
public class IstiEpochTest
{
  /**
   * The SEED forms the SHAPE tools pass (untrimmed RESP values, short forms,
   * fractions) parse to the right time; non-times throw unchecked exceptions.
   */
  @Test
  public void parsesSeedTimes()
  {
    // Surrounding spaces are trimmed, and the fraction keeps four digits.
    assertEquals("2005,123,10:20:30.1234",
                 new IstiEpoch("  2005,123,10:20:30.1234 ").toString());
    // A short fraction is padded on the right: ".5" becomes ".5000".
    assertEquals("2005,123,10:20:30.5000", new IstiEpoch("2005,123,10:20:30.5").toString());
    assertEquals("2010,001,00:00:00.0000", new IstiEpoch("2010,001").toString());
    assertEquals("1900,001,00:00:00.0000", new IstiEpoch("1900").toString());
    // 2004 is a leap year, so day 366 is valid.
    assertEquals("2004,366,23:59:00.0000", new IstiEpoch("2004,366,23:59").toString());
    // null and "" throw too. "2005,400" is past the last day, 25 is not an hour, and ',' cannot
    // stand before the fraction.
    final String [] badArr = { "No Ending Time", "(null)", null, "", "2005,400",
                               "2005,123,25:00:00", "2005,123,10:20:30,1" };
    for(int i=0; i<badArr.length; ++i)
    {
      try
      {
        new IstiEpoch(badArr[i]);
        fail("no exception for \"" + badArr[i] + "\"");
      }
      catch(IllegalArgumentException ex)
      {
      }
    }
    final IstiEpoch epochObj = new IstiEpoch();        //as SnipFile/Snippet use it
    epochObj.setYear(2599);
    assertEquals("2599,001,00:00:00.0000", epochObj.toString());
    epochObj.setTime(3000, 1, 0, 0, 0);
    // equals() compares the time, so setTime matches the parsed year-only form.
    assertEquals(new IstiEpoch("3000"), epochObj);
    epochObj.setTime((IstiEpoch)null);                 //ignored
    assertEquals("3000,001,00:00:00.0000", epochObj.toString());
  }

  /**
   * Comparisons, including equal times and the year boundary, and ordering
   * in a TreeSet (equal times collapse).
   */
  @Test
  public void comparesTimes()
  {
    final IstiEpoch e1 = new IstiEpoch("2004,366,23:59:59.9999");
    final IstiEpoch e2 = new IstiEpoch("2005,001");
    final IstiEpoch e3 = new IstiEpoch("2005,001,00:00:00.0000");
    // e2 and e3 are the same instant, so neither is before the other.
    assertTrue(e1.isBefore(e2) && !e2.isBefore(e1) && !e2.isBefore(e3));
    assertTrue(e2.isAfter(e1) && !e2.isAfter(e3));
    assertTrue(e2.isBeforeEqual(e3) && e2.isAfterEqual(e3) && e1.isBeforeEqual(e2));
    assertFalse(e1.isAfterEqual(e2));
    // TreeSet orders with compareTo, so the equal e2 and e3 count as one element.
    final TreeSet setObj = new TreeSet();
    setObj.add(e2);
    setObj.add(e1);
    setObj.add(e3);
    assertEquals(2, setObj.size());
    assertEquals(e1, setObj.first());
  }
}
