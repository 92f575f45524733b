package com.fendalia.trinetwatch.params;

import com.fendalia.trinetwatch.ruleset.CriteriaTable;
import com.fendalia.trinetwatch.ruleset.RuleSet;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class DynamicParamTable holds DynamicParamHolder objects and tracks
 * the minimum status level among them.
 */
public class DynamicParamTable
{
  private final FifoHashtable hTable = new FifoHashtable();
  private UsageLevelTag tableUsageLevel;
  private StatusLevelTag minStatusLevel = null;
  private RuleSet ruleSetObj;
  private long statusUsageTimeValue;  //sys tm of last usage-level/stat change
  private final DynParamHldrComparator dynParamHldrComparatorObj;

  /**
   * Class DynParamHldrComparator provides a method to compare
   * DynamicParamHolder objects based on their associated entries in the
   * rule-set, or to insert them at the end of the table if no associated
   * entry exists.
   */
  private class DynParamHldrComparator implements Comparator
  {
    /**
     * Compares two DynamicParamHolder objects associated with entries in the
     * rule-set, and returns an integer indicating their relative positions.
     * The entries are compared based on their relative positions in the
     * rule-set; and objects that do not have entries in the rule-set are
     * pushed to the end of the table.
     * @param obj1 the first DynamicParamHolder object to be compared.
     * @param obj2 the second DynamicParamHolder object to be compared.
     * @return A positive integer is returned if the first DynamicParamHolder
     * object has a "greater than" position, a negative integer is returned if
     * it has a "less than" position, and zero is returned if the positions are
     * "equal".
     * @throws ClassCastException if the objects passed in are not of type
     * DynamicParamHolder.
     */
    public int compare(Object obj1,Object obj2)
    {
      final int idx1,idx2;
      if(ruleSetObj == null)     // no rule-set; keep order of entry
        return 0;
      idx1 = ruleSetObj.indexOfParam(((DynamicParamHolder)obj1).getParamName());
      idx2 = ruleSetObj.indexOfParam(((DynamicParamHolder)obj2).getParamName());
      // Equal indexes include both holders missing from the rule-set (-1), so unmatched entries
      // compare equal to each other.
      if(idx1 == idx2)           // entries are equal in rule-set
        return 0;                // return an "equal than" value
      if(idx1 >= 0)
      {       // 1st object has entry in rule-set
        if(idx2 >= 0)
        {     // 2nd object has entry in rule-set
          return (idx1-idx2);   // return "indexed" relative position
        }
        else             // 2nd object does not have entry in rule-set
          return -99;    // push 2nd onto end of queue
      }
      return 99;         // 1st object does not have entry in rule-set;
                         // push this object onto end of queue
    }
  }

  public DynamicParamTable(RuleSet ruleSetObj,UsageLevelTag tableUsageLevel,
                                                              long timeVal)
  {
     dynParamHldrComparatorObj = new DynParamHldrComparator();
     this.ruleSetObj = ruleSetObj;
     this.tableUsageLevel = tableUsageLevel;
     statusUsageTimeValue = timeVal; //save sys tm when usage-level set
  }

  /**
   * Gets the DynamicParamHolder object for the given holder name.
   * @param name the name of the parameter to use.
   * @return The signal if found, or null if not found.
   */
  public synchronized DynamicParamHolder get(String name)
  {
    final Object obj;
    if(name != null && (obj=hTable.get(name)) != null &&
                                       obj instanceof DynamicParamHolder)
      return (DynamicParamHolder)obj;
    return null;
  }

  /**
   * Gets the DynamicParamHolder object for the given name and agent.
   * @param name the name of the parameter to use.
   * @param agentObj the AgentInfo instance for this parameter, or null
   * if not available.
   * @return The signal if found, or null if not found.
   */
  public synchronized DynamicParamHolder get(String name,AgentInfo agentObj)
  {
    final Object obj;
    if(name != null && (obj=hTable.get(DynamicParamHolder.buildHolderName(
                                   name,agentObj))) != null &&
                                       obj instanceof DynamicParamHolder)
      return (DynamicParamHolder)obj;
    return null;
  }

  public synchronized void setTableUsageLevel(UsageLevelTag uLevel)
  {
    // Compared by reference, so an equal but different tag object still forces a rescan and a new
    // time stamp.
    if(uLevel != tableUsageLevel)
    {
      tableUsageLevel = uLevel;
      updateMinStatusLevel();
      setStatusUsageTimeValue();
    }
  }

  /**
   * Updates the DynamicParamHolder object for the given name and agent,
   * and returns if the value was changed to the table.
   * @param stationObj the Station object containing the given parameter,
   * or null if not available.
   * @param paramValues the ParamValues object containing the
   * values for parameter history, etc.
   * @param nameStr the name of the parameter to use.
   * @param dataObj the data object to associate with the parameter.
   * @param timeVal the time associated with the parameter.
   * @param agentObj the AgentInfo instance for this parameter, or null
   * if not available.
   * @param dParamHolderObj the DynamicParamHolder to use to update the
   * table, or null if one does not exist.
   * @return true if updated; false if an error occurred.
   */
  protected synchronized boolean updateParameter(Station stationObj,
    ParamValues paramValues,String nameStr,Object dataObj,long timeVal,
            AgentInfo agentObj,DynamicParamHolder dParamHolderObj)
  {
    DynamicParamHolder dParam;
    if(nameStr == null || nameStr.length() <= 0)
    {
      LogFile.getGlobalLogObj().warning(
               "DynamicParamTable.updateParameter:  Bad function parameter(s)");
      return false;        // return false because bad params
    }
    final StatusLevelTag prevParamSLevel;
    if((dParam=get(nameStr,agentObj)) != null)
    {         // old value found; save previous status level value
      // A type change is refused only when the holder already has both a known data class and a
      // criteria table. Holders without a table accept any type.
      if(dataObj != null && dataObj.getClass() != dParam.getDataClass() &&
            dParam.getDataClass() != null && dParam.getCriteriaTable()!=null)
      {      // old data type not null and not same data type
        LogFile.getGlobalLogObj().warning(
           "DynamicParamTable.updateParameter:  Data type mismatch, " +
            "parameter=\"" + DynamicParamHolder.buildHolderName(
                                               nameStr,agentObj) + "\", " +
                    "data-type=\"" + UtilFns.shortClassString(dataObj.getClass()) + "\"; " +
                            "previous=\"" + UtilFns.shortClassString(dParam.
                                                        getDataClass()) + "\"");
        return false;  // return false because attempted update has wrong type
      }
      // The status before the update is read first, because updateParamValue clears the cache and
      // the minimum tracking below needs the old level.
      prevParamSLevel = dParam.getStatusLevel(tableUsageLevel);
      // An unchanged value keeps the table minimum as it is, so the minimum scan is skipped
      // entirely.
      if(!dParam.updateParamValue(dataObj,timeVal))   // value not changed
        return true;   // return true because no change but no error
    }
    else
    {         // no parameter found in table; create new entry in table
      final CriteriaTable critTable;
      if(ruleSetObj != null)
      {       // rule-set entry specified
        critTable = ruleSetObj.get(nameStr);
        // Exact class match is required; a subclass or other numeric type of the table's value
        // class is refused.
        if(critTable != null && dataObj != null &&
                             dataObj.getClass() != critTable.getValueClass())
        {            // rule-set not null and not same data type
          LogFile.getGlobalLogObj().warning(
             "DynamicParamTable.updateParameter:  Data type mismatch, " +
              "parameter=\"" + DynamicParamHolder.buildHolderName(
                                                 nameStr,agentObj) + "\", " +
                    "data-type=\"" + UtilFns.shortClassString(dataObj.getClass()) + "\"; " +
                            "rule-set=\"" + UtilFns.shortClassString(
                                                critTable.getValueClass()) + "\"");
          return false;  // return false because update has wrong type
        }
      }
      else
        critTable = null;
      prevParamSLevel = null;
      if(dParamHolderObj == null)          //create new parameter
        dParam = new DynamicParamHolder(stationObj,paramValues,nameStr,dataObj,
                                                           agentObj,critTable,timeVal);
      else
      {                                    //reuse old holder
        dParam = dParamHolderObj;
        // A reused holder takes the criteria table for this table's rule-set; the returned change
        // flag is not used here, because the minimum is worked out below.
        dParam.changeCriteriaTable(critTable);
      }
      // Inserted in rule-set order using the comparator, with unmatched parameters placed after
      // all matched ones.
      hTable.putSortByValue(dParam.getName(),
                        dParam,true,dynParamHldrComparatorObj);
      LogFile.getGlobalLogObj().debug("DynamicParamTable.updateParameter:  " +
         "New parameter \"" + dParam.getName() + "\" added to " + "table");
      LogFile.getGlobalLogObj().debug("    Matched to rule-set entry?: " +
               (((critTable != null)?"yes":"no") + ((dParam.
                getArchiveParameterFlag() != ArchiveParameterFlag.NORMAL)?
           (";  archiveParameterFlag=" + dParam.getArchiveParameterFlag()):"")));
    }
    // Keeps the minimum up to date without a full scan where possible. A rescan is needed only
    // when the parameter that held the minimum rises, or its status becomes unknown.
    final StatusLevelTag prevMinSLevel = minStatusLevel;
    final StatusLevelTag sLevel = dParam.getStatusLevel(tableUsageLevel);
    if(sLevel != null)
    {              // status level for this parm OK
      if(minStatusLevel != null)
      {            // min status level not null
        if(prevParamSLevel != null)                   // param level not null
        {
          int val;
          if((val=sLevel.compareTo(prevParamSLevel)) != 0)
          {    // current status-level is different from previous status-level
            // When the previous level was at or below the minimum, this parameter may have been
            // the one holding it, so a rise can expose a higher minimum.
            if(prevParamSLevel.compareTo(minStatusLevel) <= 0)
            {  // previous param status-level was min (or "less-than")
              if(val < 0)         // current status-level is new min
                minStatusLevel = sLevel;        // set min status-level value
              else           // param sLevel changed from min; need to scan
                updateMinStatusLevel();  // scan for yet new min status-level
            }
            else        // param's status-level changed from non-min to non-min
            {    // check if current status-level "less than" min status-level
              if(sLevel.compareTo(minStatusLevel) < 0)
                minStatusLevel = sLevel; // set min status-level value
            }
          }
        }
        else
        {                  // previous param status level value was null
          if(sLevel.compareTo(minStatusLevel) < 0)    // param status-level < min
            minStatusLevel = sLevel;                  // set min status-level value
        }
      }
      else                              // min status level is null
        minStatusLevel = sLevel;        // set min status-level value
    }
    else
    {                                   // status level for this parm is bad
      if(prevParamSLevel != null)       // previous param level not null
        updateMinStatusLevel();         // scan for yet new min status-level
    }
    // The status time is updated only when a new non-null minimum results; the parameter's time is
    // used, not the system time.
    if(minStatusLevel != null && !minStatusLevel.equals(prevMinSLevel))
    {    //min status level set to param report; save system time in table
      setStatusUsageTimeValue(timeVal);   //for obtaining min stat-level sys tm
    }
    return true;
  }

  /**
   * Updates the DynamicParamHolder object for the given name and agent,
   * and returns if the value was changed to the table.
   * @param stationObj the Station object containing the given parameter,
   * or null if not available.
   * @param paramValues the ParamValues object containing the
   * values for parameter history, etc.
   * @param nameStr the name of the parameter to use.
   * @param dataStr the string representing the parameter.
   * @param timeVal the time associated with the parameter.
   * @param agentObj the AgentInfo instance for this parameter, or null
   * if not available.
   * @return true if updated; false if an error occurred.
   */
  public synchronized boolean updateParameter(Station stationObj,
    ParamValues paramValues,String nameStr,String dataStr,
                              long timeVal,AgentInfo agentObj)
  {
    final Object dataObj;
    final Object tmpObj;
    if(dataStr != null)
    {     // data string value supplied
      // Numbers take priority over strings, and a quoted number stays a string once its quotes are
      // removed. The length above 2 check means a bare "" is kept as given, quotes included.
      if((tmpObj=UtilFns.parseNumber(dataStr)) == null)
      {          // data string value does not contain number
        final int len;
        if((len=dataStr.length()) > 2 && dataStr.charAt(0) == '\"' &&
                                          dataStr.charAt(len-1) == '\"')
        {        // data string value begins and ends with quotes
          dataObj = dataStr.substring(1,len-1);      // remove quotes
        }
        else     // data string value does not begin and end with quotes
          dataObj = dataStr;               // use string as data object
      }
      else       // data string value contains number
        dataObj = tmpObj;                  // use parsed number object
    }
    else
      dataObj = null;
    return updateParameter(stationObj,paramValues,nameStr,dataObj,
                                              timeVal,agentObj,null);
  }

  /**
   * Updates the DynamicParamHolder object for the given name and agent,
   * and returns if the value was changed to the table.
   * @param stationObj the Station object containing the given parameter,
   * or null if not available.
   * @param paramValues the ParamValues object containing the
   * values for parameter history, etc.
   * @param dParamHolderObj the DynamicParamHolder object to be used to
   * update the table.
   * @return true if updated; false if an error occurred.
   */
  public synchronized boolean updateParameter(Station stationObj,
    ParamValues paramValues,DynamicParamHolder dParamHolderObj)
  {
    if(dParamHolderObj == null)
    {
      LogFile.getGlobalLogObj().warning(
               "DynamicParamTable.updateParameter:  Bad function parameter(s)");
      return false;        // return false because bad params
    }
    // The holder's last change time is passed as the receive time, so a reused holder keeps its
    // original timing.
    return updateParameter(stationObj,paramValues,
                                    dParamHolderObj.getParamName(),
                                            dParamHolderObj.getData(),
                                            dParamHolderObj.getTimeLastChanged(),
                                            dParamHolderObj.getAgentObj(),
                                                           dParamHolderObj);
  }

  /**
   * Updates the minimum status level for this parameter table.
   */
  private void updateMinStatusLevel()
  {
    StatusLevelTag sLevel;
    Object obj;
    Enumeration e;
    minStatusLevel = null;         // preset minimum status level to null
    // With no usage level, no status can be looked up, so the minimum stays null.
    if(tableUsageLevel == null)    // if usage level is null then don't
      return;                      // run through table and return
    e = hTable.elements();         // get each value in table
    while(e.hasMoreElements())
    {                              // for each parameter in table
      if((obj=e.nextElement()) != null && obj instanceof DynamicParamHolder)
      {                            // cast object to object holder type works
        sLevel = ((DynamicParamHolder)obj).getStatusLevel(tableUsageLevel);
        if(sLevel != null)
        {                          // status level for this parm OK
          if(minStatusLevel == null || sLevel.compareTo(minStatusLevel) < 0)
            minStatusLevel = sLevel;
        }
      }
    }
  }

  /**
   * Returns the minimum status level for this parameter table.
   * @return the minimum status level for this parameter table.
   */
  public synchronized StatusLevelTag getMinStatusLevel()
  {
    return minStatusLevel;
  }

  /**
   * Used to change the rule set for the DynamicParamTable
   * @param ruleSetObj the new rule set to use.
   */
  public synchronized void changeRuleSet(RuleSet ruleSetObj)
  {
    final long curTimeSecs;
    // A null rule-set is ignored, and the same object is treated as no change.
    if(ruleSetObj != null && ruleSetObj != this.ruleSetObj)
    {
      this.ruleSetObj = ruleSetObj;
      final Enumeration e;
      DynamicParamHolder dParam;
      curTimeSecs = UtilFns.getSystemTimeSec();
      e = hTable.elements();
      Object obj;
      while(e.hasMoreElements())
      {
        if((obj=e.nextElement()) instanceof DynamicParamHolder)
        {
          dParam = (DynamicParamHolder)obj;
          // Only parameters whose visible status changed under the new table get a new change
          // time, so getTableVec will report them.
          if(dParam.changeCriteriaTable(ruleSetObj.get(
                                  dParam.getParamName())))
          {
            dParam.setTimeLastChanged(curTimeSecs);
          }
        }
      }
      updateMinStatusLevel();
    }
  }

  /**
   * Checks if the given key exists in the table.
   * @param name the name of the parameter for the key.
   * @return true if found; false if not.
   */
  public synchronized boolean containsKey(String name)
  {
    if(name != null)
      return hTable.containsKey(name);
    return false;
  }

  /**
   * Checks if the given object exists in the table.
   * @param dParam the DynamicParamHolder object to check if it exists
   * in the table.
   * @return true if found; false if not.
   */
  public synchronized boolean containsValue(DynamicParamHolder dParam)
  {
    if(dParam != null)
      return hTable.containsValue(dParam);
    return false;
  }

  /**
   * Gets vector of values for entries newer than the given time.
   * @param timeVal the minimum time to check from.
   * @return A vector is returned containing the updated parameters
   * found newer than time.
   */
  public synchronized Vector getTableVec(long timeVal)
  {
    Vector vec;
    Object obj;
    Enumeration e;
    vec = new Vector();
    e = hTable.elements();
    while(e.hasMoreElements())
    {
      // The boundary is inclusive: entries changed exactly at timeVal are included.
      if((obj=e.nextElement()) != null &&
              obj instanceof DynamicParamHolder &&
           ((DynamicParamHolder)obj).
                    getTimeLastChanged() >= timeVal)
      {
        vec.add(obj);
      }
    }
    return vec;
  }

  /**
   * Gets the size of the table.
   * @return The number of elements in the table.
   */
  public synchronized int size()
  {
    return hTable.size();
  }

  /**
   * Sets the system time that the overall status usage level was obtained.
   * @param timeVal the system time in seconds.
   */
  private void setStatusUsageTimeValue(long timeVal)
  {
    statusUsageTimeValue = timeVal;
  }

  /**
   * Sets the system time that the overall status usage level was obtained.
   */
  private void setStatusUsageTimeValue()
  {
    statusUsageTimeValue = UtilFns.getSystemTimeSec();
  }

  /**
   * Gets the system time that the overall status usage level was obtained.
   * @return the system time in seconds.
   */
  public long getStatusUsageTimeValue()
  {
    return statusUsageTimeValue;
  }

  /**
   * Closes all the histories for the parameters of the table.
   */
  public synchronized void closeParamHistories()
  {
    Object obj;
    Enumeration e;
    e = hTable.elements();
    while(e.hasMoreElements())
    {
      if((obj=e.nextElement()) instanceof DynamicParamHolder)
      {
        ((DynamicParamHolder)obj).closeHistory();
      }
    }
  }
}
