/*
 * Builds a rule set by hand and prints how it maps parameter values to status levels. The
 * constructor first fills a status level table with values 0 to 4 and a usage level table with
 * values 0 to 3. For each of five parameters it then builds one Criteria per usage tag through
 * createCriteria and add, which share the criteria field as the current target. Each group of
 * criteria goes into a CriteriaTable, registered on the rule set under the parameter name. It then
 * prints both level tables and the rule set text, and calls testCase with parameter, usage and
 * value triples that include nulls and mismatched types.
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

/*
 * Test class for rule-set classes.
 */

public class RuleSetTest
{
  /**
   * When true, add wraps String border values in '/' characters; the constructor sets it only
   * around the 's-param' criteria, so integer, double and boolean values are always passed
   * unchanged.
   */
  private boolean regExFlag = false;
  /**
   * Target of every add call. Each createCriteria call replaces it, so the add calls that follow a
   * createCriteria go into that object until the next one; it is null until createCriteria first
   * runs.
   */
  private Criteria criteria;         //temp storage for current criteria
  /**
   * Holds one criteria table per parameter name; testCase queries it through toStatus.
   */
  private RuleSet ruleSetObj = new RuleSet("RuleSetTest");

  /**
   * Class constructor.
   */
  public RuleSetTest()
  {
    //string constants used in test
    final String I_PARAM_STR = "i-param";
    final String J_PARAM_STR = "j-param";
    final String D_PARAM_STR = "d-param";
    final String B_PARAM_STR = "b-param";
    final String S_PARAM_STR = "s-param";
                         //status level tags for test:
    StatusLevelTag statusExcellent = null;
    StatusLevelTag statusGood = null;
    StatusLevelTag statusFair = null;
    StatusLevelTag statusBad = null;
                         //usage level tags for test:
    UsageLevelTag usageFull = null;
    UsageLevelTag usageHalf = null;
    UsageLevelTag usageNone = null;
    UsageLevelTag usageUndefined = null;
                         //create a status level table:
    final StatusLevelTable statusLevels = new StatusLevelTable();
                         //add status level tags to table:
    if(!statusLevels.add(statusExcellent = new StatusLevelTag(   //add
                       "Excellent",4,Color.green.getRGB(),null)) ||
       !statusLevels.add(statusGood = new StatusLevelTag(        //add
                       "Good",3,Color.orange.getRGB(),null)) ||
       !statusLevels.add(statusFair = new StatusLevelTag(        //add
                       "Fair",2,Color.yellow.getRGB(),null)) ||
       !statusLevels.add(statusBad = new StatusLevelTag(         //add
                       "Bad",1,Color.red.getRGB(),null)) ||
       !statusLevels.add(new StatusLevelTag(        //add
                       "Unknown",0,Color.black.getRGB(),null)))
    {     //error creating status levels
      // Reached when any add returns false; || stops at that add, so later tags are never created
      // and stay null, and the exit keeps them from reaching the criteria below.
      System.err.println("Error creating status levels");
      System.exit(1);
    }
                         //create a usage level table:
    final UsageLevelTable usageLevels = new UsageLevelTable();
                         //add usage level tags to table:
    if(!usageLevels.add(usageFull = new UsageLevelTag(        //add
                       "Full",3,Color.green.getRGB(),null)) ||
       !usageLevels.add(usageHalf = new UsageLevelTag(        //add
                       "Half",2,Color.yellow.getRGB(),null)) ||
       !usageLevels.add(usageNone = new UsageLevelTag(        //add
                       "None",1,Color.red.getRGB(),null)) ||
       !usageLevels.add(usageUndefined = new UsageLevelTag(        //add
                       "Undefined",0,Color.black.getRGB(),null)))
    {     //error creating usage levels
      System.err.println("Error creating usage levels");
      System.exit(1);
    }

                         //create integer criteria for 'fullcount' 
    Criteria iCritUsageFull = createCriteria();
    // These calls go into iCritUsageFull because createCriteria just made it the current criteria;
    // border values rise with the status: Bad 25, Fair 50, Good 75, Excellent 100.
    add(statusBad,25);
    add(statusFair,50);
    add(statusGood,75);
    add(statusExcellent,100);
                         //create integer criteria for 'halfcount' 
    Criteria iCritUsageHalf = createCriteria();
    add(statusBad,5);
    add(statusFair,20);
    add(statusGood,35);
    add(statusExcellent,50);
                         //create integer criteria for 'nocount' 
    Criteria iCritUsageNone = createCriteria();
    // The no-usage criteria hold a single border, 0 for Good, as they do for the j and d
    // parameters.
    add(statusGood,0);
                         //create table for 'fullcount', 
                         //'halfcount' and 'nocount' criteria:
    CriteriaTable iCritTable = new CriteriaTable();
    // Each usage tag maps to its own criteria; usageUndefined gets no entry in any table, which
    // the usageUndefined test cases below exercise.
    if(!iCritTable.add(usageFull,iCritUsageFull) ||
       !iCritTable.add(usageHalf,iCritUsageHalf) ||
       !iCritTable.add(usageNone,iCritUsageNone))
    {
      System.err.println("Error building criteria table for 'i' parameter");
      System.exit(1);
    }

                         //create integer criteria for 'fullcount' 
    Criteria jCritUsageFull = createCriteria();
    // Same kind of integer borders, but paired in reverse so higher values go with lower status:
    // Excellent 0, Good 20, Fair 35, Bad 50.
    add(statusExcellent,0);
    add(statusGood,20);
    add(statusFair,35);
    add(statusBad,50);
                         //create integer criteria for 'halfcount' 
    Criteria jCritUsageHalf = createCriteria();
    add(statusExcellent,0);
    add(statusGood,50);
    add(statusFair,75);
    add(statusBad,100);
                         //create integer criteria for 'nocount' 
    Criteria jCritUsageNone = createCriteria();
    add(statusGood,0);
                         //create table for 'fullcount', 
                         //'halfcount' and 'nocount' criteria:
    CriteriaTable jCritTable = new CriteriaTable();
    if(!jCritTable.add(usageFull,jCritUsageFull) ||
       !jCritTable.add(usageHalf,jCritUsageHalf) ||
       !jCritTable.add(usageNone,jCritUsageNone))
    {
      System.err.println("Error building criteria table for 'j' parameter");
      System.exit(1);
    }

                         //create double criteria for 'fullcount' 
    Criteria dCritUsageFull = createCriteria();
    // The literals autobox to Double, so the d-param criteria hold Double values where the i-param
    // criteria hold Integer ones.
    add(statusBad,25.0);
    add(statusFair,50.0);
    add(statusGood,75.0);
    add(statusExcellent,100.0);
                         //create double criteria for 'halfcount' 
    Criteria dCritUsageHalf = createCriteria();
    add(statusBad,5.0);
    add(statusFair,20.0);
    add(statusGood,35.0);
    add(statusExcellent,50.0);
                         //create double criteria for 'nocount' 
    Criteria dCritUsageNone = createCriteria();
    add(statusGood,0.0);
                         //create table for 'fullcount', 
                         //'halfcount' and 'nocount' criteria:
    CriteriaTable dCritTable = new CriteriaTable();
    if(!dCritTable.add(usageFull,dCritUsageFull) ||
       !dCritTable.add(usageHalf,dCritUsageHalf) ||
       !dCritTable.add(usageNone,dCritUsageNone))
    {
      System.err.println("Error building criteria table for 'd' parameter");
      System.exit(1);
    }

                         //create boolean criteria for 'fullcount' 
    Criteria bCritUsageFull = createCriteria();
    // Boolean borders use the BooleanCp wrapper: false goes with Bad and true with Good at full
    // and half usage, while at no usage only false is listed, paired with Good.
    add(statusBad,new BooleanCp(false));
    add(statusGood,new BooleanCp(true));
                         //create boolean criteria for 'halfcount' 
    Criteria bCritUsageHalf = createCriteria();
    add(statusBad,new BooleanCp(false));
    add(statusGood,new BooleanCp(true));
                         //create boolean criteria for 'nocount' 
    Criteria bCritUsageNone = createCriteria();
    add(statusGood,new BooleanCp(false));
                         //create table for 'fullcount', 
                         //'halfcount' and 'nocount' criteria:
    CriteriaTable bCritTable = new CriteriaTable();
    if(!bCritTable.add(usageFull,bCritUsageFull) ||
       !bCritTable.add(usageHalf,bCritUsageHalf) ||
       !bCritTable.add(usageNone,bCritUsageNone))
    {
      System.err.println("Error building criteria table for 'b' parameter");
      System.exit(1);
    }

    regExFlag = true;     //set allow regular expressions

                         //create String criteria for 'fullcount' 
    final Criteria sCritUsageFull = createCriteria();
    // Each pattern is wrapped in '/' by add: the first matches text with a number starting 1-9
    // followed by " error", the second the same with " warn", and ".*" matches any text.
    add(statusBad,".*[1-9][0-9]* error.*");
    add(statusFair,".*[1-9][0-9]* warn.*");
    add(statusGood,".*");
                         //create String criteria for 'nocount' 
    final Criteria sCritUsageNone = createCriteria();
    add(statusGood,".*");

    // Reset so that any later String passed to add goes in unchanged.
    regExFlag = false;    //set do not allow regular expressions

                         //create table for 'fullcount' and 'nocount' criteria:
    final CriteriaTable sCritTable = new CriteriaTable();
    // The s-param table has no half-usage entry, unlike the other four tables.
    if(!sCritTable.add(usageFull,sCritUsageFull) ||
       !sCritTable.add(usageNone,sCritUsageNone))
    {
      System.err.println("Error building criteria table for 's' parameter");
      System.exit(1);
    }

                         //add criteria tables to rule-set:
    if(!ruleSetObj.add(I_PARAM_STR,iCritTable) ||
       !ruleSetObj.add(J_PARAM_STR,jCritTable) ||
       !ruleSetObj.add(D_PARAM_STR,dCritTable) ||
       !ruleSetObj.add(B_PARAM_STR,bCritTable) ||
       !ruleSetObj.add(S_PARAM_STR,sCritTable))
    {
      System.err.println("Error adding criteria table entries to rule-set");
      System.exit(1);
    }

    int p;
    StatusLevelTag sLevel;
    System.out.println("Status Levels:");
    // Walks every integer from the smallest to the largest tag value, so a value with no tag
    // prints a placeholder line instead of being skipped; the colour prints through
    // java.awt.Color's string form.
    for(p = statusLevels.getMinTagValue();p <= statusLevels.getMaxTagValue();
                                                                       p++)
      if((sLevel=statusLevels.get(p)) != null)
        System.out.println("  Name=" + sLevel +
             ", value=" + sLevel.getValue() +
             ", color=" + new Color(sLevel.getColorRGB()));
      else
        System.out.println("No status tag for value '" + p + "'");

    UsageLevelTag uLevel;
    System.out.println("Usage Levels:");
    for(p = usageLevels.getMinTagValue();p <= usageLevels.getMaxTagValue();
                                                                        p++)
      if((uLevel=usageLevels.get(p)) != null)
        System.out.println("  Name=" + uLevel +
             ", value=" + uLevel.getValue() +
             ", color=" + new Color(uLevel.getColorRGB()));
      else
        System.out.println("No usage tag for value '" + p + "'");

    System.out.println();
    System.out.println("***Start of rule-set output***");
    System.out.println();
    // Prints the rule set through its own string form, between the start and end markers.
    System.out.print(ruleSetObj);           //dump out rule set as text
    System.out.println("***End of rule-set output***");
    System.out.println();

    // Integer values below, between, on and above the i-param borders (25 to 100 at full usage, 5
    // to 50 at half), each printed with the status toStatus returns.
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

    // The j-param runs add 0, which is the Excellent border at full and half usage.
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

    // The same points as the i-param runs, given as Double to match the type of the d-param
    // criteria.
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

    // Both BooleanCp values are tried at each of the three usage levels.
    testCase(B_PARAM_STR,usageFull,new BooleanCp(false));
    testCase(B_PARAM_STR,usageFull,new BooleanCp(true));
    System.out.println();

    testCase(B_PARAM_STR,usageHalf,new BooleanCp(false));
    testCase(B_PARAM_STR,usageHalf,new BooleanCp(true));
    System.out.println();

    testCase(B_PARAM_STR,usageNone,new BooleanCp(false));
    testCase(B_PARAM_STR,usageNone,new BooleanCp(true));
    System.out.println();

    // "1 errors" holds "1 error", matching the Bad pattern; "0 errors 3 warnings" matches only the
    // warn and ".*" patterns; "0 errors 0 warnings" only ".*", since 0 is outside [1-9]; the last
    // case uses no-usage criteria, which list only ".*".
    testCase(S_PARAM_STR,usageFull,"1 errors 2 warnings");
    testCase(S_PARAM_STR,usageFull,"0 errors 3 warnings");
    testCase(S_PARAM_STR,usageFull,"0 errors 0 warnings");
    testCase(S_PARAM_STR,usageNone,"1 errors 2 warnings");
    System.out.println();
    System.out.println();

    // Null values, a null usage, and usageUndefined, which has no table entry, show what toStatus
    // gives for missing data; a null result prints as "(null)".
    testCase(I_PARAM_STR,usageNone,null);
    testCase(D_PARAM_STR,usageNone,null);
    testCase(B_PARAM_STR,usageNone,null);
    testCase(I_PARAM_STR,usageNone,null);
    testCase(I_PARAM_STR,usageFull,null);
    testCase(D_PARAM_STR,usageHalf,null);
    testCase(B_PARAM_STR,usageFull,null);
    testCase(I_PARAM_STR,usageUndefined,null);
    testCase(I_PARAM_STR,null,null);
    testCase(I_PARAM_STR,usageUndefined,new Integer(20));
    System.out.println();
    System.out.println();

    // Each value's type differs from the criteria built for its parameter, for example a Double
    // for the Integer i-param criteria; a ClassCastException from toStatus prints as "Bad-type".
    testCase(I_PARAM_STR,usageNone,new Double(50.0));
    testCase(D_PARAM_STR,usageNone,new Integer(50));
    testCase(B_PARAM_STR,usageNone,new Integer(0));
    testCase(I_PARAM_STR,usageNone,new BooleanCp(true));
  }

  /**
   * Adds a status level / border value pair to the current criteria object.
   * When regular expressions are allowed, String values are wrapped in
   * '/' characters.
   * @param statusLevel status level.
   * @param value border value for the status level.
   * @return true if successful, false otherwise.
   */
  private boolean add(StatusLevelTag statusLevel,Object value)
  {
    if(regExFlag && value instanceof String)
    {
      value = "/" + value + "/";
    }
    // Requires createCriteria to have run first, since criteria is null until then.
    return criteria.add(statusLevel,value);
  }

  /**
   * Creates a new criteria object and makes it the current one.
   * @return the new criteria object.
   */
  private Criteria createCriteria()
  {
    // Each call replaces the current target; the previous criteria stays reachable only through
    // the reference its caller kept.
    criteria = new Criteria();
    return criteria;
  }

  /**
   * For test purposes, determines status for a given parameter, usage and
   * value (See method 'RuleSet.toStatus(String,UsageLevelTag,Object)')
   * and prints the result.
   * @param parmName parameter name of value.
   * @param usageObj usage level for the value.
   * @param valueObj value to be translated.
   * @return the resulting status level, or null if none.
   */
  private StatusLevelTag testCase( String parmName,
                          UsageLevelTag usageObj,Object valueObj)
  {
    String lStr;
    // Stays null when toStatus throws, so the method then returns null as well as printing
    // "Bad-type".
    StatusLevelTag sLevel = null;
    try
    {
      if((sLevel=ruleSetObj.toStatus(parmName,usageObj,valueObj)) != null)
        lStr = sLevel.toString();
      else
        lStr = "(null)";
    }
    catch (ClassCastException ex)
    {
      // Caught here rather than passed up, so the remaining cases in the constructor still run.
      lStr = "Bad-type";
    }
    // String concatenation prints any null parameter, usage or value as "null".
    System.out.println("Param=" + parmName + ", usage=" + usageObj +
                          ", val=" + valueObj + " ==> " + lStr);
    return sLevel;
  }

  public static void main(String[] args)
  {
    // All setup and test runs happen in the constructor; the arguments are not read.
    new RuleSetTest();
  }
}
