/*
 * Builds one RuleSet that maps five parameter names to criteria tables, prints its status levels,
 * usage levels and contents, then runs many sample values through it and prints the status each
 * one gets. Each Criteria is filled through the pair createCriteria() and add(), which share the
 * 'criteria' field, so every add() lands in whichever criteria object was created last. Each
 * criteria object is then stored in a CriteriaTable under a usage level, and each table in the
 * RuleSet under a parameter name. testCase() asks the rule-set for a status and prints it, turning
 * a null result into "(null)" and a ClassCastException into "Bad-type". Any failed add while
 * building exits the program with status 1.
 */
package com.fendalia.trinetwatch.test;

import com.fendalia.trinetwatch.ruleset.Criteria;
import com.fendalia.trinetwatch.ruleset.CriteriaTable;
import com.fendalia.trinetwatch.ruleset.RuleSet;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.util.BooleanCp;

import java.awt.Color;

/**
 * RuleSetTest is a Criteria class-test that creates a rule-set
 * with criteria sub-sets, for integer, string, boolean
 * and double parameters and tests data values against the criteria
 * rules.
 *
 */
public class RuleSetTest
{
  /**
   * For the next criteria object created by the 'createCriteria()'
   * method, this flag determines if string values added to the criteria
   * object using the 'add()' method are treated as regular expressions.
   */
  private boolean regExFlag = false;
  /**
   * The criteria object that add() writes into; null until createCriteria() is first called.
   */
  private Criteria criteria;
  /**
   * Built and filled in the constructor; testCase() queries it.
   */
  private RuleSet ruleSetObj;


  /**
   * Constructor.
   */
  public RuleSetTest()
  {
    ruleSetObj = new RuleSet("RuleSetTest");

    //construct ruleset

    final String I_PARAM_STR = "i-param";
    // These names are used both as rule-set keys and as the parameter passed to testCase(), so the
    // two must match.
    final String J_PARAM_STR = "j-param";
    final String D_PARAM_STR = "d-param";
    final String B_PARAM_STR = "b-param";
    final String S_PARAM_STR = "s-param";

    // Each tag is assigned inside the add() conditions below, so the variables need a starting
    // value for the compiler.
    StatusLevelTag statusExcellent = null;
    StatusLevelTag statusGood = null;
    StatusLevelTag statusFair = null;
    StatusLevelTag statusBad = null;
    StatusLevelTag statusUnknown = null;
    UsageLevelTag usageFull = null;
    UsageLevelTag usageHalf = null;
    UsageLevelTag usageNone = null;
    UsageLevelTag usageUndefined = null;

     //create status levels

    StatusLevelTable statusLevels = new StatusLevelTable();
    // The || chain stops at the first add() that returns false, so later tags are neither built
    // nor added; the program then exits with status 1.
    if(!statusLevels.add(statusExcellent =
                         new StatusLevelTag("Excellent",4,
                                            Color.green.getRGB(),null)) ||
       !statusLevels.add(statusGood =
                         new StatusLevelTag("Good",3,Color.orange.getRGB(),
                                            null)) ||
       !statusLevels.add(statusFair =
                         new StatusLevelTag("Fair",2,Color.yellow.getRGB(),
                                            null)) ||
       !statusLevels.add(statusBad =
                         new StatusLevelTag("Bad",1,Color.red.getRGB(),
                                            null)) ||
       !statusLevels.add(statusUnknown =
                        new StatusLevelTag("Unknown",0,Color.black.getRGB(),
                                           null)))
    {
      System.err.println("Error creating status levels");
      System.exit(1);
    }

      //create usage levels

    UsageLevelTable usageLevels = new UsageLevelTable();
    // Same pattern as the status levels; the values run from 3 down to 0, and "Undefined" gets no
    // criteria anywhere below.
    if(!usageLevels.add(usageFull =
                        new UsageLevelTag("Full",3,Color.green.getRGB(),
                                          null)) ||
       !usageLevels.add(usageHalf =
                        new UsageLevelTag("Half",2,Color.yellow.getRGB(),
                                          null)) ||
       !usageLevels.add(usageNone =
                        new UsageLevelTag("None",1,Color.red.getRGB(),
                                          null)) ||
       !usageLevels.add(usageUndefined =
                        new UsageLevelTag("Undefined",0,Color.black.getRGB(),
                                          null)))
    {
      System.err.println("Error creating usage levels");
      System.exit(1);
    }

      //build criteria table for "i-param"

    Criteria iCritUsageFull = createCriteria();
    // These add() calls go into iCritUsageFull because it was the last criteria created; the
    // values rise 25, 50, 75, 100 while the status rises from Bad to Excellent.
    add(statusBad,new Integer(25));
    add(statusFair,new Integer(50));
    add(statusGood,new Integer(75));
    add(statusExcellent,new Integer(100));
    // Creating the next criteria moves add()'s target, so iCritUsageFull is reached only through
    // its local reference from here on.
    Criteria iCritUsageHalf = createCriteria();
    add(statusBad,new Integer(5));
    add(statusFair,new Integer(20));
    add(statusGood,new Integer(35));
    add(statusExcellent,new Integer(50));
    Criteria iCritUsageNone = createCriteria();
    // With no usage the table holds a single entry, Good at 0.
    add(statusGood,new Integer(0));
    CriteriaTable iCritTable = new CriteriaTable();
    if(!iCritTable.add(usageFull,iCritUsageFull) ||
       !iCritTable.add(usageHalf,iCritUsageHalf) ||
       !iCritTable.add(usageNone,iCritUsageNone))
    {
      System.err.println("Error building criteria table for 'i' parameter");
      System.exit(1);
    }

      //build criteria table for "j-param"

    Criteria jCritUsageFull = createCriteria();
    // Opposite order to i-param: the status falls from Excellent at 0 to Bad at 100 as the values
    // rise.
    add(statusExcellent,new Integer(0));
    add(statusGood,new Integer(20));
    add(statusFair,new Integer(35));
    add(statusBad,new Integer(50));
    Criteria jCritUsageHalf = createCriteria();
    add(statusExcellent,new Integer(0));
    add(statusGood,new Integer(50));
    add(statusFair,new Integer(75));
    add(statusBad,new Integer(100));
    Criteria jCritUsageNone = createCriteria();
    add(statusGood,new Integer(0));
    CriteriaTable jCritTable = new CriteriaTable();
    if(!jCritTable.add(usageFull,jCritUsageFull) ||
       !jCritTable.add(usageHalf,jCritUsageHalf) ||
       !jCritTable.add(usageNone,jCritUsageNone))
    {
      System.err.println("Error building criteria table for 'j' parameter");
      System.exit(1);
    }

      //build criteria table for "d-param"

    Criteria dCritUsageFull = createCriteria();
    // The same numbers as i-param's tables, given as Double objects for the double parameter.
    add(statusBad,new Double(25.0));
    add(statusFair,new Double(50.0));
    add(statusGood,new Double(75.0));
    add(statusExcellent,new Double(100.0));
    Criteria dCritUsageHalf = createCriteria();
    add(statusBad,new Double(5.0));
    add(statusFair,new Double(20.0));
    add(statusGood,new Double(35.0));
    add(statusExcellent,new Double(50.0));
    Criteria dCritUsageNone = createCriteria();
    add(statusGood,new Double(0.0));
    CriteriaTable dCritTable = new CriteriaTable();
    if(!dCritTable.add(usageFull,dCritUsageFull) ||
       !dCritTable.add(usageHalf,dCritUsageHalf) ||
       !dCritTable.add(usageNone,dCritUsageNone))
    {
      System.err.println("Error building criteria table for 'd' parameter");
      System.exit(1);
    }

      //build criteria table for "b-param"

    Criteria bCritUsageFull = createCriteria();
    // The full-usage and half-usage criteria are the same, false to Bad and true to Good; with no
    // usage, false maps to Good.
    add(statusBad,new BooleanCp(false));
    add(statusGood,new BooleanCp(true));
    Criteria bCritUsageHalf = createCriteria();
    add(statusBad,new BooleanCp(false));
    add(statusGood,new BooleanCp(true));
    Criteria bCritUsageNone = createCriteria();
    add(statusGood,new BooleanCp(false));
    CriteriaTable bCritTable = new CriteriaTable();
    if(!bCritTable.add(usageFull,bCritUsageFull) ||
       !bCritTable.add(usageHalf,bCritUsageHalf) ||
       !bCritTable.add(usageNone,bCritUsageNone))
    {
      System.err.println("Error building criteria table for 'b' parameter");
      System.exit(1);
    }

      //build criteria table for "s-param"

    regExFlag = true;
    Criteria sCritUsageFull = createCriteria();
    add(statusBad,".*[1-9][0-9]* error.*");
    // "0 errors 3 warnings" matches this one through "3 warn"; "0 errors 0 warnings" matches only
    // the catch-all ".*" below.
    add(statusFair,".*[1-9][0-9]* warn.*");
    add(statusGood,".*");
    Criteria sCritUsageNone = createCriteria();
    add(statusGood,".*");
    regExFlag = false;
    CriteriaTable sCritTable = new CriteriaTable();
    // The string parameter's table has entries only for full and no usage; there is none for
    // usageHalf.
    if(!sCritTable.add(usageFull,sCritUsageFull) ||
       !sCritTable.add(usageNone,sCritUsageNone))
    {
      System.err.println("Error building criteria table for 's' parameter");
      System.exit(1);
    }

      //add criteria tables to rule-set

    if(!ruleSetObj.add(I_PARAM_STR,iCritTable) ||
       !ruleSetObj.add(J_PARAM_STR,jCritTable) ||
       !ruleSetObj.add(D_PARAM_STR,dCritTable) ||
       !ruleSetObj.add(B_PARAM_STR,bCritTable) ||
       !ruleSetObj.add(S_PARAM_STR,sCritTable))
    {
      System.err.println("Error adding criteria table entries to rule-set");
      System.exit(1);
    }
                       //show status tags
    System.out.println("Status Levels:");
    StatusLevelTag sLevel;
    // Walks each integer from getMinTagValue() to getMaxTagValue() inclusive, so a value with no
    // tag prints a message instead of being skipped.
    for(int p=statusLevels.getMinTagValue();
                           p<=statusLevels.getMaxTagValue(); ++p)
    {
      if((sLevel=statusLevels.get(p)) != null)
      {
        // new Color(int) rebuilds the colour from the low 24 RGB bits, so the alpha part of
        // getRGB() is dropped and the colour prints as opaque.
        System.out.println("  Name=" + sLevel + ", value=" + sLevel.getValue() +
                           ", color=" + new Color(sLevel.getColorRGB()));
      }
      else
      {
        System.out.println("No status tag for value '" + p + "'");
      }
    }

    System.out.println("Usage Levels:");
    UsageLevelTag uLevel;
    for(int p=usageLevels.getMinTagValue();
                             p<=usageLevels.getMaxTagValue(); ++p)
    {
      if((uLevel=usageLevels.get(p)) != null)
      {
        System.out.println("  Name=" + uLevel + ", value=" + uLevel.getValue() +
                           ", color=" + new Color(uLevel.getColorRGB()));
      }
      else
      {
        System.out.println("No usage tag for value '" + p + "'");
      }
    }
    System.out.println();
    System.out.println("***Start of rule-set output***");
    System.out.println();
    System.out.print(ruleSetObj);
    System.out.println("***End of rule-set output***");

      //do test cases

    System.out.println();
    // The sample values fall below the lowest entry (-13), between entries (23, 43, 63, 83),
    // exactly on entries (50, 100) and above the highest (333).
    testCase(I_PARAM_STR,usageFull,new Integer(-13));
    testCase(I_PARAM_STR,usageFull,new Integer(23));
    testCase(I_PARAM_STR,usageFull,new Integer(43));
    testCase(I_PARAM_STR,usageFull,new Integer(50));
    testCase(I_PARAM_STR,usageFull,new Integer(63));
    testCase(I_PARAM_STR,usageFull,new Integer(83));
    testCase(I_PARAM_STR,usageFull,new Integer(100));
    testCase(I_PARAM_STR,usageFull,new Integer(333));
    System.out.println();
    testCase(I_PARAM_STR,usageHalf,new Integer(-13));
    testCase(I_PARAM_STR,usageHalf,new Integer(23));
    testCase(I_PARAM_STR,usageHalf,new Integer(43));
    testCase(I_PARAM_STR,usageHalf,new Integer(50));
    testCase(I_PARAM_STR,usageHalf,new Integer(63));
    testCase(I_PARAM_STR,usageHalf,new Integer(83));
    testCase(I_PARAM_STR,usageHalf,new Integer(100));
    testCase(I_PARAM_STR,usageHalf,new Integer(333));
    System.out.println();
    testCase(I_PARAM_STR,usageNone,new Integer(-13));
    testCase(I_PARAM_STR,usageNone,new Integer(23));
    testCase(I_PARAM_STR,usageNone,new Integer(43));
    testCase(I_PARAM_STR,usageNone,new Integer(50));
    testCase(I_PARAM_STR,usageNone,new Integer(63));
    testCase(I_PARAM_STR,usageNone,new Integer(83));
    testCase(I_PARAM_STR,usageNone,new Integer(100));
    testCase(I_PARAM_STR,usageNone,new Integer(333));
    System.out.println();

    System.out.println();
    // j-param adds 0, which is the Excellent entry in j's full and half criteria.
    testCase(J_PARAM_STR,usageFull,new Integer(-13));
    testCase(J_PARAM_STR,usageFull,new Integer(0));
    testCase(J_PARAM_STR,usageFull,new Integer(23));
    testCase(J_PARAM_STR,usageFull,new Integer(43));
    testCase(J_PARAM_STR,usageFull,new Integer(50));
    testCase(J_PARAM_STR,usageFull,new Integer(63));
    testCase(J_PARAM_STR,usageFull,new Integer(83));
    testCase(J_PARAM_STR,usageFull,new Integer(100));
    testCase(J_PARAM_STR,usageFull,new Integer(333));
    System.out.println();
    testCase(J_PARAM_STR,usageHalf,new Integer(-13));
    testCase(J_PARAM_STR,usageHalf,new Integer(0));
    testCase(J_PARAM_STR,usageHalf,new Integer(23));
    testCase(J_PARAM_STR,usageHalf,new Integer(43));
    testCase(J_PARAM_STR,usageHalf,new Integer(50));
    testCase(J_PARAM_STR,usageHalf,new Integer(63));
    testCase(J_PARAM_STR,usageHalf,new Integer(83));
    testCase(J_PARAM_STR,usageHalf,new Integer(100));
    testCase(J_PARAM_STR,usageHalf,new Integer(333));
    System.out.println();
    testCase(J_PARAM_STR,usageNone,new Integer(-13));
    testCase(J_PARAM_STR,usageNone,new Integer(0));
    testCase(J_PARAM_STR,usageNone,new Integer(23));
    testCase(J_PARAM_STR,usageNone,new Integer(43));
    testCase(J_PARAM_STR,usageNone,new Integer(50));
    testCase(J_PARAM_STR,usageNone,new Integer(63));
    testCase(J_PARAM_STR,usageNone,new Integer(83));
    testCase(J_PARAM_STR,usageNone,new Integer(100));
    testCase(J_PARAM_STR,usageNone,new Integer(333));
    System.out.println();

    System.out.println();
    // The same sample values as i-param, as Double objects.
    testCase(D_PARAM_STR,usageFull,new Double(-13.0));
    testCase(D_PARAM_STR,usageFull,new Double(23.0));
    testCase(D_PARAM_STR,usageFull,new Double(43.0));
    testCase(D_PARAM_STR,usageFull,new Double(50.0));
    testCase(D_PARAM_STR,usageFull,new Double(63.0));
    testCase(D_PARAM_STR,usageFull,new Double(83.0));
    testCase(D_PARAM_STR,usageFull,new Double(100.0));
    testCase(D_PARAM_STR,usageFull,new Double(333.0));
    System.out.println();
    testCase(D_PARAM_STR,usageHalf,new Double(-13.0));
    testCase(D_PARAM_STR,usageHalf,new Double(23.0));
    testCase(D_PARAM_STR,usageHalf,new Double(43.0));
    testCase(D_PARAM_STR,usageHalf,new Double(50.0));
    testCase(D_PARAM_STR,usageHalf,new Double(63.0));
    testCase(D_PARAM_STR,usageHalf,new Double(83.0));
    testCase(D_PARAM_STR,usageHalf,new Double(100.0));
    testCase(D_PARAM_STR,usageHalf,new Double(333.0));
    System.out.println();
    testCase(D_PARAM_STR,usageNone,new Double(-13.0));
    testCase(D_PARAM_STR,usageNone,new Double(23.0));
    testCase(D_PARAM_STR,usageNone,new Double(43.0));
    testCase(D_PARAM_STR,usageNone,new Double(50.0));
    testCase(D_PARAM_STR,usageNone,new Double(63.0));
    testCase(D_PARAM_STR,usageNone,new Double(83.0));
    testCase(D_PARAM_STR,usageNone,new Double(100.0));
    testCase(D_PARAM_STR,usageNone,new Double(333.0));
    System.out.println();

    System.out.println();
    testCase(B_PARAM_STR,usageFull,new BooleanCp(false));
    testCase(B_PARAM_STR,usageFull,new BooleanCp(true));
    System.out.println();
    testCase(B_PARAM_STR,usageHalf,new BooleanCp(false));
    testCase(B_PARAM_STR,usageHalf,new BooleanCp(true));
    System.out.println();
    testCase(B_PARAM_STR,usageNone,new BooleanCp(false));
    testCase(B_PARAM_STR,usageNone,new BooleanCp(true));
    System.out.println();

    // Two full-usage strings fit different regex entries (error, warn), one fits only ".*", and
    // the last call checks the no-usage table.
    testCase(S_PARAM_STR,usageFull,"1 errors 2 warnings");
    testCase(S_PARAM_STR,usageFull,"0 errors 3 warnings");
    testCase(S_PARAM_STR,usageFull,"0 errors 0 warnings");
    testCase(S_PARAM_STR,usageNone,"1 errors 2 warnings");
    System.out.println();

    System.out.println();
    // Null data values run against several usage levels to show what the rule-set returns for
    // them.
    testCase(I_PARAM_STR,usageNone,null);
    testCase(D_PARAM_STR,usageNone,null);
    testCase(B_PARAM_STR,usageNone,null);
    testCase(I_PARAM_STR,usageNone,null);
    testCase(I_PARAM_STR,usageFull,null);
    testCase(D_PARAM_STR,usageHalf,null);
    testCase(B_PARAM_STR,usageFull,null);
    // usageUndefined was never added to any CriteriaTable, and the next call passes no usage level
    // at all.
    testCase(I_PARAM_STR,usageUndefined,null);
    testCase(I_PARAM_STR,null,null);

    // Pairs a real value with the usage level that has no criteria, to separate that case from the
    // null-value cases above.
    testCase(I_PARAM_STR,usageUndefined,new Integer(20));

    System.out.println();
    System.out.println();
    // Each value's type differs from the one used for that parameter's criteria; if toStatus
    // throws ClassCastException, the output shows "Bad-type".
    testCase(I_PARAM_STR,usageNone,new Double(50.0));
    testCase(D_PARAM_STR,usageNone,new Integer(50));
    testCase(B_PARAM_STR,usageNone,new Integer(0));
    testCase(I_PARAM_STR,usageNone,new BooleanCp(true));
  }


  /**
   * Adds a status-level + value-object pair to the current
   * criteria object.  When the 'regExFlag' variable is set, string
   * value objects are enclosed in slashes before they are input to
   * the criteria object.
   * @param statusLevel the status level.
   * @param value the value object.
   * @return true if added; false if not.
   */
  private boolean add(StatusLevelTag statusLevel,Object value)
  {
    // instanceof is false for null, so a null value passes through unwrapped; with the flag set,
    // "abc" becomes "/abc/".
    if(regExFlag && value instanceof String)
      value = "/" + value + "/";
    // createCriteria() must have run first; until then the field is null and this call throws
    // NullPointerException.
    return criteria.add(statusLevel,value);
  }


  /**
   * Creates a new, empty criteria object and sets the 'criteria'
   * variable to the new criteria object.
   * @return The new criteria object.
   */
  private Criteria createCriteria()
  {
    // Replaces the shared target of add(); earlier criteria objects stay reachable only through
    // the references the callers kept.
    criteria = new Criteria();
    return criteria;
  }


  /**
   * Does a test-case evaluation.
   * @param param the parameter name.
   * @param usgLvl the usage level.
   * @param dValue the data value.
   * @return The status level that matches the value, or null if no
   * match or an unusable usage level was selected.
   */
  private StatusLevelTag testCase(String param,UsageLevelTag usgLvl,
                                                              Object dValue)
  {
    String lStr;
    StatusLevelTag sLevel = null;
    try
    {
      // If toStatus throws, sLevel keeps its null starting value, so the method returns null for
      // both a failed match and a type error.
      if((sLevel=ruleSetObj.toStatus(param,usgLvl,dValue)) != null)
        lStr = sLevel.toString();
      else
        lStr = "(null)";
    }
    catch(ClassCastException ex)
    {
      lStr = "Bad-type";
    }
    // Data values and usage levels are joined into the string, so a null prints as "null".
    System.out.println("Param=" + param + ", usage=" + usgLvl +
                               ", val=" + dValue + " ==> " + lStr);
    return sLevel;
  }


  /**
   * Main entry point.
   * @param args Program parameters.
   */
  public static void main(String[] args)
  {
    // All of the building, printing and testing happens in the constructor, so the new instance is
    // not kept.
    new RuleSetTest();
  }
}
