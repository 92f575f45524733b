package com.fendalia.trinetwatch.ruleset;

import com.fendalia.util.UtilFns;

import java.io.Serializable;
import java.util.Vector;

/**
 * Class CriteriaTable holds, for one parameter, the criteria to use at
 * each usage level.  All criteria of a table rate values of the same class.
 */
public class CriteriaTable implements Serializable
{
  /** The usage levels of the entries. */
  private final Vector usageVec = new Vector();
  /** The criteria of the entries. */
  private final Vector criteriaVec = new Vector();
  /** The class of the values, or null if not yet known. */
  private Class valueClass = null;

  /**
   * Adds the criteria for a usage level.
   * @param uLevel the usage level.
   * @param critObj the criteria to use at the usage level.
   * @return true if added; false if a parameter is null, the usage level
   * already has criteria in this table or the criteria's value class
   * differs from that of the criteria already added.
   */
  public synchronized boolean add(UsageLevelTag uLevel,Criteria critObj)
  {
    // Only one criteria is allowed per usage level. 'contains' uses LevelTag.equals, so the same
    // class, name and value count as the same level.
    if(uLevel == null || critObj == null || usageVec.contains(uLevel))
      return false;
    final Class cls;
    // A criteria with no entries has no value class. It is accepted into any table and leaves the
    // table's class unchanged.
    if((cls=critObj.getValueClass()) != null)
    {
      // Once known, the table's value class never changes. A criteria rating another class is
      // rejected, so all criteria of the table rate the same class.
      if(valueClass != null && cls != valueClass)
        return false;
      valueClass = cls;
    }
    usageVec.add(uLevel);
    criteriaVec.add(critObj);
    return true;
  }

  /**
   * Returns the class of the values rated by this table.
   * @return the class of the values, or null if not known.
   */
  public synchronized Class getValueClass()
  {
    return valueClass;
  }

  /**
   * Returns the criteria for the given usage level.
   * @param uLevel the usage level.
   * @return the criteria, or null if none are given for the usage level.
   */
  public synchronized Criteria getCriteria(UsageLevelTag uLevel)
  {
    final int idx;
    return (uLevel != null && (idx=usageVec.indexOf(uLevel)) >= 0) ?
                                  (Criteria)criteriaVec.elementAt(idx) : null;
  }

  /**
   * Returns the status level for the given value at the given usage level.
   * @param uLevel the usage level.
   * @param value the value to rate.
   * @return the status level, or null if the usage level or value is
   * null, no criteria are given for the usage level, or the value
   * matches none of them.
   * @throws ClassCastException if the value's class differs from the class
   * of the criteria values.
   */
  public synchronized StatusLevelTag useValToStatus(UsageLevelTag uLevel,
                                                                 Object value)
  {
    final Criteria critObj;
    // Returns null when the usage level has no criteria. A ClassCastException from valueToStatus
    // passes through to the caller.
    return ((critObj=getCriteria(uLevel)) != null) ?
                                          critObj.valueToStatus(value) : null;
  }

  /**
   * Returns the usage level of this table with the given name (ignoring
   * case) or value.
   * @param str the usage-level name or value.
   * @return the usage level, or null if not found.
   */
  synchronized UsageLevelTag findUsageLevel(String str)
  {
    UsageLevelTag uLevel;
    for(int i=0; i<usageVec.size(); ++i)
    {
      uLevel = (UsageLevelTag)usageVec.elementAt(i);
      // A usage level is found by its name, ignoring case, or by its value written as a string
      // after trimming. For example, " 3 " finds the level whose value is 3. str must be non-null
      // whenever the table has entries, since it is trimmed.
      if(uLevel.equalsIgnoreCase(str) ||
                        String.valueOf(uLevel.getValue()).equals(str.trim()))
      {
        return uLevel;
      }
    }
    return null;
  }

  /**
   * Determines if the given object is a criteria table with equal entries.
   * @param obj the object to compare.
   * @return true if equal; false if not.
   */
  public boolean equals(Object obj)
  {
    return obj instanceof CriteriaTable &&
                      ((CriteriaTable)obj).usageVec.equals(usageVec) &&
                          ((CriteriaTable)obj).criteriaVec.equals(criteriaVec);
  }

  /**
   * Returns a hash code for this table.
   * @return a hash code for this table.
   */
  public int hashCode()
  {
    // The hash comes from the criteria only, which equal tables always share, so it stays
    // consistent with equals.
    return criteriaVec.hashCode();
  }

  /**
   * Returns a string listing the criteria for each usage level.
   * @return a string listing the criteria for each usage level.
   */
  public synchronized String toString()
  {
    final StringBuffer buff = new StringBuffer();
    for(int i=0; i<usageVec.size(); ++i)
    {
      buff.append("  Usage \"").append(usageVec.elementAt(i)).append(
                                          "\":").append(UtilFns.newline);
      buff.append(criteriaVec.elementAt(i));
    }
    return buff.toString();
  }
}
