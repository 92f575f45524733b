/*
 * Checks how Criteria rates a parameter value as a StatusLevelTag and how CriteriaTable stores
 * criteria per usage level. Each Criteria holds one value class, and adding a value of another
 * class returns false. Numbers are rated at the highest threshold they reach, in either direction.
 * Strings match exactly or as whole-string regular expressions, and the earliest-added match wins.
 */
package com.fendalia.trinetwatch.ruleset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fendalia.util.BooleanCp;

import org.junit.Test;

/**
 * Rules of the criteria that rate parameter values:  thresholds, matched
 * strings and regular expressions, and values of the wrong class.
 */
public class CriteriaTest
{
  /**
   * Colors are zero because only identity matters; assertSame compares the exact tag objects.
   */
  private final StatusLevelTag good = new StatusLevelTag("Good",3,0,null);
  private final StatusLevelTag fair = new StatusLevelTag("Fair",2,0,null);
  private final StatusLevelTag bad = new StatusLevelTag("Bad",1,0,null);

  /** A value is rated at the highest threshold it reaches ("status >= value"). */
  @Test
  public void thresholdsRateAtHighestThresholdReached()
  {
    final Criteria latency = new Criteria();     //higher value is worse
    // valueOf turns "600" into an Integer, as numCrit's value class shows later.
    assertTrue(latency.add(bad,ComparisonValue.valueOf("600")));
    assertTrue(latency.add(fair,ComparisonValue.valueOf("60")));
    assertTrue(latency.add(good,ComparisonValue.valueOf("0")));
    assertSame(bad,latency.valueToStatus(Integer.valueOf(700)));
    assertSame(bad,latency.valueToStatus(Integer.valueOf(600)));
    // 599 reaches 60 but not 600, so Fair; 700 and 600 both reach 600, so Bad.
    assertSame(fair,latency.valueToStatus(Integer.valueOf(599)));
    assertSame(good,latency.valueToStatus(Integer.valueOf(0)));
    // -1 is below the lowest threshold of 0, so no tag applies and null is returned.
    assertNull("below every threshold",latency.valueToStatus(Integer.valueOf(-1)));
    assertNull(latency.valueToStatus(null));

    final Criteria quality = new Criteria();     //higher value is better
    quality.add(bad,Double.valueOf(0.0));
    quality.add(fair,Double.valueOf(2.5));
    quality.add(good,Double.valueOf(3.0));
    // Here thresholds rise with better tags, yet the rule is the same: 2.9 reaches 2.5 but not
    // 3.0, so Fair.
    assertSame(fair,quality.valueToStatus(Double.valueOf(2.9)));
    assertSame(good,quality.valueToStatus(Double.valueOf(4.0)));

    final Criteria flag = new Criteria();
    flag.add(bad,new BooleanCp(false));
    flag.add(good,new BooleanCp(true));
    assertSame(bad,flag.valueToStatus(new BooleanCp(false)));
    assertSame(good,flag.valueToStatus(new BooleanCp(true)));
  }

  /** Values of another class are refused when added and when rated. */
  @Test
  public void valueClassMismatch()
  {
    final Criteria critObj = new Criteria();
    assertTrue(critObj.add(bad,Integer.valueOf(600)));
    // Once Integer is the value class, a Double, a String and a null tag are each refused with
    // false.
    assertFalse("Double among Integer values",critObj.add(good,Double.valueOf(0.5)));
    assertFalse(critObj.add(good,"text"));
    assertFalse(critObj.add(null,Integer.valueOf(1)));
    assertEquals(Integer.class,critObj.getValueClass());
    try
    {
      // Rating a Double against Integer criteria throws instead of returning null.
      critObj.valueToStatus(Double.valueOf(700.0));
      fail("ClassCastException expected");
    }
    catch(ClassCastException ex)
    {
    }
    final CriteriaTable tableObj = new CriteriaTable();
    final UsageLevelTag full = new UsageLevelTag("Full",3,0,null);
    final UsageLevelTag none = new UsageLevelTag("None",1,0,null);
    // A CriteriaTable is keyed by usage tag: every Criteria in it must share a value class, and
    // each usage may be added only once.
    assertTrue(tableObj.add(full,critObj));
    final Criteria strCrit = new Criteria();
    strCrit.add(good,"OK");
    assertFalse("criteria of another class",tableObj.add(none,strCrit));
    assertFalse("usage given twice",tableObj.add(full,new Criteria()));
  }

  /** Strings match exactly and "/regex/" values match whole strings, first match wins. */
  @Test
  public void stringAndRegexCriteria()
  {
    final Criteria critObj = new Criteria();
    assertTrue(critObj.add(bad,ComparisonValue.valueOf("/.*[1-9][0-9]* error.*/")));
    assertTrue(critObj.add(fair,"warning"));
    assertTrue(critObj.add(good,"/.*/"));
    // "1 errors" matches [1-9][0-9]* error, so Bad; "0 errors 2 warnings" has no nonzero digit
    // before " error" and is not exactly "warning", so it falls to the catch-all Good.
    assertSame(bad,critObj.valueToStatus("1 errors 2 warnings"));
    assertSame(good,critObj.valueToStatus("0 errors 2 warnings"));
    assertSame(fair,critObj.valueToStatus("warning"));
    // An expression that does not compile gives null from valueOf, and false from add.
    assertNull("invalid expression",ComparisonValue.valueOf("/[a-/"));
    assertFalse(critObj.add(good,"/(/"));
    final Criteria numCrit = new Criteria();
    numCrit.add(good,ComparisonValue.valueOf("12"));
    assertEquals(Integer.class,numCrit.getValueClass());
    final Criteria txtCrit = new Criteria();
    txtCrit.add(good,ComparisonValue.valueOf("true"));
    assertEquals("booleans from files are strings",String.class,txtCrit.getValueClass());
  }
}
