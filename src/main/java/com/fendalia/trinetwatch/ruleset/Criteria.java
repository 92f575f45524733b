package com.fendalia.trinetwatch.ruleset;

import com.fendalia.util.UtilFns;

import java.io.Serializable;
import java.util.Vector;

/**
 * Class Criteria holds the status-level / value pairs that rate a
 * parameter's value at one usage level.  For threshold values (numbers,
 * booleans) a parameter value is rated at the status of the highest
 * threshold that it is greater than or equal to (for example with
 * "Bad >= 600, Good >= 0" the value 700 is Bad and 100 is Good, and a value
 * below every threshold has no status).  For string values and regular
 * expressions ("/expr/") the status of the first entry (in the order they
 * were added) that matches the value is used.  All values of a criteria
 * object must be of the same class.
 */
public class Criteria implements Serializable
{
  /** The status levels of the entries. */
  private final Vector statusVec = new Vector();
  /** The comparison values of the entries. */
  private final Vector valuesVec = new Vector();
  /** The class of the values, or null if no entries. */
  private Class valueClass = null;

  /**
   * Adds a status level / value entry.
   * @param statusLevel the status level for the value.
   * @param value the value:  a comparison value (see
   * 'ComparisonValue.valueOf()'), a number or other
   * 'Comparable' (such as a 'BooleanCp'), a string, or a regular
   * expression written between slashes ("/expr/").
   * @return true if added; false if a parameter is null, the value is not
   * usable or its class differs from the class of the values already added.
   */
  public synchronized boolean add(StatusLevelTag statusLevel,Object value)
  {
    final ComparisonValue cValue;
    if(statusLevel == null ||
                        (cValue=ComparisonValue.fromObject(value)) == null)
    {
      return false;
    }
    // The first entry fixes the value class for the whole object. Later entries must have exactly
    // that class, and a subclass is not accepted.
    if(valueClass != null && cValue.getValueClass() != valueClass)
      return false;
    valueClass = cValue.getValueClass();
    statusVec.add(statusLevel);
    valuesVec.add(cValue);
    return true;
  }

  /**
   * Returns the status level for the given value.
   * @param value the value to rate.
   * @return the status level for the value, or null if the value is null
   * or matches no entry.
   * @throws ClassCastException if the value's class differs from the class
   * of the criteria values.
   */
  public synchronized StatusLevelTag valueToStatus(Object value)
  {
    // With no entries there is no value class, so an empty criteria rates every value as having no
    // status instead of throwing.
    if(value == null || valueClass == null)
      return null;
    // The class test is exact identity, so a subclass of the criteria value class also throws
    // here.
    if(value.getClass() != valueClass)
    {
      throw new ClassCastException("Value class " +
                      UtilFns.shortClassString(value.getClass()) +
                          " does not match criteria value class " +
                                       UtilFns.shortClassString(valueClass));
    }
    ComparisonValue cValue;
    ComparisonValue bestValue = null;
    StatusLevelTag bestStatus = null;
    for(int i=0; i<valuesVec.size(); ++i)
    {
      cValue = (ComparisonValue)valuesVec.elementAt(i);
      // A non-threshold entry that matches returns at once, ending the scan. Thresholds need the
      // whole list scanned, since the highest one reached may come last.
      if(cValue.isThreshold())
      {    //value must be >= threshold; use highest such threshold
        // The best threshold is replaced only by a strictly higher one, so among equal thresholds
        // the first added keeps its status. For example, with "Bad >= 600, Good >= 0" the value
        // 700 reaches both thresholds and 600 wins (Bad), while 100 reaches only 0 (Good).
        if(cValue.compareToValue(value) >= 0 && (bestValue == null ||
                            bestValue.compareToValue(cValue.getValue()) > 0))
        {
          bestValue = cValue;
          bestStatus = (StatusLevelTag)statusVec.elementAt(i);
        }
      }
      else if(cValue.matches(value))
        return (StatusLevelTag)statusVec.elementAt(i);   //first match
    }
    // This is still null when no threshold was reached and nothing matched.
    return bestStatus;
  }

  /**
   * Returns the class of the values of this criteria.
   * @return the class of the values, or null if there are no entries.
   */
  public synchronized Class getValueClass()
  {
    return valueClass;
  }

  /**
   * Returns the entries as the comparison-set string that GUI clients
   * receive:  "value","status";"value","status"... (thresholds in ascending
   * order of value, other values in the order they were added).
   * @return the comparison-set string, or an empty string if no entries.
   */
  public synchronized String getCompSetString()
  {
    // Builds a list of indices by insertion sort, leaving the entries themselves in add order,
    // which valueToStatus relies on.
    final Vector idxVec = new Vector();
    ComparisonValue cValue;
    int pos;
    for(int i=0; i<valuesVec.size(); ++i)
    {    //insert each index after the thresholds with lower values
      cValue = (ComparisonValue)valuesVec.elementAt(i);
      pos = idxVec.size();
      if(cValue.isThreshold())
      {
        // A threshold moves in front of earlier-placed entries whose values are greater. Equal
        // values stay behind, keeping add order. For example, adding 600 then 0 gives index order
        // [1,0], which is output as "0","Good";"600","Bad".
        while(pos > 0 && cValue.compareToValue(((ComparisonValue)valuesVec.
            elementAt(((Integer)idxVec.elementAt(pos-1)).intValue())).getValue()) > 0)
        {
          --pos;
        }
      }
      idxVec.insertElementAt(new Integer(i),pos);
    }
    final StringBuffer buff = new StringBuffer();
    int idx;
    for(int i=0; i<idxVec.size(); ++i)
    {
      idx = ((Integer)idxVec.elementAt(i)).intValue();
      if(i > 0)
        buff.append(';');
      buff.append('"').append(valuesVec.elementAt(idx)).append("\",\"").append(
                                   statusVec.elementAt(idx)).append('"');
    }
    return buff.toString();
  }

  /**
   * Determines if the given object is a criteria object with equal entries.
   * @param obj the object to compare.
   * @return true if equal; false if not.
   */
  public boolean equals(Object obj)
  {
    return obj instanceof Criteria &&
                           ((Criteria)obj).statusVec.equals(statusVec) &&
                                   ((Criteria)obj).valuesVec.equals(valuesVec);
  }

  /**
   * Returns a hash code for this criteria object.
   * @return a hash code for this criteria object.
   */
  public int hashCode()
  {
    // Only the values feed the hash. This stays consistent with equals, because equal criteria
    // always have equal value lists.
    return valuesVec.hashCode();
  }

  /**
   * Returns a string listing the entries, one per line, as
   * "status >= value" for thresholds and "status = value" otherwise.
   * @return a string listing the entries.
   */
  public synchronized String toString()
  {
    final StringBuffer buff = new StringBuffer();
    ComparisonValue cValue;
    for(int i=0; i<valuesVec.size(); ++i)
    {
      cValue = (ComparisonValue)valuesVec.elementAt(i);
      buff.append("    ").append(statusVec.elementAt(i)).append(
                          cValue.isThreshold() ? " >= " : " = ").append(
                                           cValue).append(UtilFns.newline);
    }
    return buff.toString();
  }
}
