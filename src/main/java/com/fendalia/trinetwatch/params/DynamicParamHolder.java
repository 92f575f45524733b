package com.fendalia.trinetwatch.params;

import com.fendalia.trinetwatch.ruleset.CriteriaTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.util.UtilFns;
import com.fendalia.util.ValueTimeBlock;

import java.io.Serializable;
import java.util.Vector;

/**
 * Class DynamicParamHolder associates objects of class DynamicParameter
 * with criteria tables.
 */
public class DynamicParamHolder implements Serializable, Comparable
{
  private static boolean hardHistoryFlag = false;
  private final Station stationObj;
  private final ParamValues paramValues;
  private final DynamicParameter dParameter;
  private final AgentInfo agentObj;
  private final String holderName;
  private final ArchiveParameterFlag archiveParameterFlag;
  private Class dataClass = null;
  private CriteriaTable critTable = null;
  private long timeLastChanged;
  private long timeLastReceived;
  private UsageLevelTag lastUsageLevel;
  private StatusLevelTag lastStatusLevel;
  private Object prevDataValue;
  private UsageLevelTag lastPrevUsageLevel;
  private StatusLevelTag lastPrevStatusLevel;
  private final ParamHistory paramHistory;

  /**
   * Returns the holder name String.
   * @param name the name of the parameter.
   * @param agentObj the AgentInfo instance for this parameter.
   * @return The holder name String for this parameter.
   */
  protected static String getHolderName(String name, AgentInfo agentObj)
  {
    return buildHolderName(name,agentObj);
  }

  /**
   * Returns the holder name String for a parameter.
   * @param dParam the DynamicParameter object, or null if not available.
   * @param agentObj the AgentInfo instance for this parameter, or null if not
   * available.
   * @param critTable the CriteriaTable object, or null if not available.
   * @param timeReceived the data received time, in seconds since January 1,
   * 1970; or 0 if not available.
   * @return The holder name String for this parameter.
   */
  protected static String getHolderName(DynamicParameter dParam,
                         AgentInfo agentObj,CriteriaTable critTable,long timeReceived)
  {
    final String holderName;
    if(dParam != null)
      holderName = buildHolderName(dParam.getName(),agentObj);
    else
      holderName = buildHolderName("(null)",agentObj);
    return holderName;
  }

  /**
   * Returns the parameter data class.
   * @param critTable the CriteriaTable object, or null if not available.
   * @return the parameter data class object, or null if not available.
   */
  protected static Class getDataClass(CriteriaTable critTable)
  {
    final Class dataClass =
                critTable!=null?critTable.getValueClass():null;
    return dataClass;
  }

  /**
   * Returns the parameter data class.
   * @param dParam the DynamicParameter object, or null if not available.
   * @param critTable the CriteriaTable object, or null if not available.
   * @return the parameter data class object, or null if not available.
   */
  protected static Class getDataClass(
                          DynamicParameter dParam,CriteriaTable critTable)
  {
    final Class dataClass;
    if(dParam != null && dParam.getData()!=null)
      dataClass = dParam.getData().getClass();
    else
      dataClass = getDataClass(critTable);
    return dataClass;
  }

  /**
   * Returns the parameter data class.
   * @param data the data object for this parameter, or null if not available.
   * @param critTable the CriteriaTable object, or null if not available.
   * @return the parameter data class object, or null if not available.
   */
  protected static Class getDataClass(
                          Object data,CriteriaTable critTable)
  {
    final Class dataClass;
    if(data != null)
      dataClass = data.getClass();
    else
      dataClass = getDataClass(critTable);
    return dataClass;
  }

  /**
   * Creates a DynamicParamHolder with the given parameter values,
   * name, data and archive flag.
   * @param stationObj the Station object containing the given holder,
   * or null if not available.
   * @param paramValues the ParamValues object containing the
   * values for parameter history, etc.
   * @param dParam the DynamicParameter for this object.
   * @param agentObj the AgentInfo instance for this parameter, or null if not
   * available.
   * @param critTable the CriteriaTable object for this object,
   * or null if none.
   * @param timeReceived the data received time, in seconds since January 1,
   * 1970; or 0 if not available.
   * @param holderName the name of this parameter holder.
   * @param dataClass the data class for this parameter.
   * @param flag a flag to indicate if this parameter is archived.
   */
  protected DynamicParamHolder(Station stationObj,
                  ParamValues paramValues,DynamicParameter dParam,
           AgentInfo agentObj,CriteriaTable critTable,long timeReceived,
                 String holderName,Class dataClass,ArchiveParameterFlag flag)
  {
    this.stationObj = stationObj;
    this.paramValues = paramValues;
    this.dParameter = dParam;
    this.agentObj = agentObj;
    this.critTable = critTable;
    this.holderName = holderName;
    this.dataClass = dataClass;
    // A non-positive received time is replaced by the current system time, so both timestamps
    // always start as a positive value in seconds.
    this.timeLastChanged = this.timeLastReceived =
                  (timeReceived>0)?timeReceived:UtilFns.getSystemTimeSec();
    this.prevDataValue = null;
    this.lastUsageLevel = null;
    this.lastStatusLevel = null;
    this.lastPrevUsageLevel = null;
    this.lastPrevStatusLevel = null;
    // Only NORMAL defers to the station's per-parameter setting; an explicit TRUE or FALSE from
    // the caller is kept as given. This dereferences dParam, so a non-null station needs a
    // non-null parameter here.
    if(flag == ArchiveParameterFlag.NORMAL && stationObj != null)
    {
      flag = stationObj.getArchiveParameterFlag(dParam.getName());
    }
    this.archiveParameterFlag = flag;

    paramHistory = new ParamHistoryTable(this.paramValues,flag);

    // With a real receive time the value goes straight into history. Otherwise the archive manager
    // is set up only when history is enabled, the history window is positive, the window start
    // (last-change time minus history length) is still after 1970, archiving is not FALSE, and the
    // parameter is archived explicitly, non-voting parameters are archived, or it has a criteria
    // table or rule-set entry.
    if(timeReceived > 0)
      addToHistory(); //add received data to history
    else
    {    //check if history length > 0; if so then add items to use for history
      long minTime;
      // The minTime variable is reused: first it holds the history length, then the window start.
      // For example, a change time of 1000 with a 300 second length gives a start of 700.
      if(this.paramValues != null && paramHistory.isHistoryEnabled() &&
                   (minTime=this.paramValues.getHistoryLengthSeconds()) > 0 &&
                            (minTime=this.timeLastChanged-minTime) > 0 &&
                                flag != ArchiveParameterFlag.FALSE &&
                           (flag == ArchiveParameterFlag.TRUE || this.
                        paramValues.getArchiveNonVotingParamsFlag() ||
                   getCriteriaTable() != null ||
                     (stationObj != null && dParam != null && stationObj.
                              isParamInRuleSet(dParam.getName()))))
      {
        paramHistory.setupArchiveManager(this,stationObj,
                                  this.dParameter,this.timeLastReceived);
      }
    }
  }

  /**
   * Creates a DynamicParamHolder with the given parameter values,
   * name, data and archive flag.
   * @param stationObj the Station object containing the given holder,
   * or null if not available.
   * @param paramValues the ParamValues object containing the
   * values for parameter history, etc.
   * @param dParam the DynamicParameter for this object.
   * @param agentObj the AgentInfo instance for this parameter, or null if not
   * available.
   * @param critTable the CriteriaTable object for this object,
   * or null if none.
   * @param timeReceived the data received time, in seconds since January 1,
   * 1970; or 0 if not available.
   * @param flag a flag to indicate if this parameter is archived.
   */
  public DynamicParamHolder(Station stationObj,ParamValues paramValues,
              DynamicParameter dParam,AgentInfo agentObj,
                CriteriaTable critTable,long timeReceived,ArchiveParameterFlag flag)
  {
    this(stationObj,
         paramValues,
         dParam,
         agentObj,
         critTable,
         timeReceived,
         getHolderName(dParam,agentObj,critTable,timeReceived),
         getDataClass(dParam,critTable),
         flag);
  }

  /**
   * Creates a DynamicParamHolder with the given parameter values,
   * name, data and archive flag.
   * @param stationObj the Station object containing the given holder,
   * or null if not available.
   * @param paramValues the ParamValues object containing the
   * values for parameter history, etc.
   * @param dParam the DynamicParameter for this object.
   * @param agentObj the AgentInfo instance for this parameter, or null if not
   * available.
   * @param critTable the CriteriaTable object for this object,
   * or null if none.
   * @param timeReceived the data received time, in seconds since January 1,
   * 1970; or 0 if not available.
   */
  public DynamicParamHolder(Station stationObj,ParamValues paramValues,
                    DynamicParameter dParam,AgentInfo agentObj,
                            CriteriaTable critTable,long timeReceived)
  {
    this(stationObj,
         paramValues,
         dParam,
         agentObj,
         critTable,
         timeReceived,
         getHolderName(dParam,agentObj,critTable,timeReceived),
         getDataClass(dParam,critTable),
         ArchiveParameterFlag.NORMAL);
  }

  /**
   * Creates a DynamicParamHolder with the given parameter values,
   * name, data and archive flag.
   * @param stationObj the Station object containing the given holder,
   * or null if not available.
   * @param paramValues the ParamValues object containing the
   * values for parameter history, etc.
   * @param name the name of the parameter.
   * @param data the raw data for this parameter.
   * @param agentObj the AgentInfo instance for this parameter, or null if not
   * available.
   * @param critTable the CriteriaTable object for this object,
   * or null if none.
   * @param timeReceived the data received time, in seconds since January 1,
   * 1970; or 0 if not available.
   * @param archiveParameterFlag data archiving-flag enumerated value to
   * set for this object.
   */
  public DynamicParamHolder(Station stationObj,ParamValues paramValues,String name,
    Object data,AgentInfo agentObj,CriteriaTable critTable,long timeReceived,
                                         ArchiveParameterFlag archiveParameterFlag)
  {
    this(stationObj,
         paramValues,
         new DynamicParameter(name,data),
         agentObj,
         critTable,
         timeReceived,
         getHolderName(name,agentObj),
         getDataClass(data,critTable),
         archiveParameterFlag);
  }

  /**
   * Creates a DynamicParamHolder with the given parameter values,
   * name, data and archive flag.
   * @param stationObj the Station object containing the given holder,
   * or null if not available.
   * @param paramValues the ParamValues object containing the
   * values for parameter history, etc.
   * @param name the name of the parameter.
   * @param data the raw data for this parameter.
   * @param agentObj the AgentInfo instance for this parameter, or null if not
   * available.
   * @param critTable the CriteriaTable object for this object,
   * or null if none.
   * @param timeReceived the data received time, in seconds since January 1,
   * 1970; or 0 if not available.
   */
  public DynamicParamHolder(Station stationObj,ParamValues paramValues,String name,
   Object data,AgentInfo agentObj,CriteriaTable critTable,long timeReceived)
  {
    this(stationObj,
         paramValues,
         new DynamicParameter(name,data),
         agentObj,
         critTable,
         timeReceived,
         getHolderName(name,agentObj),
         getDataClass(data,critTable),
         ArchiveParameterFlag.NORMAL);
  }

  /**
   * Sets the criteria table for the parameter.
   * @param critTable the CriteriaTable object for this object,
   * or null if none.
   * @return true if the status level for the last-used usage level
   * changed as a result; false if not or if the table was not changed.
   */
  public synchronized boolean changeCriteriaTable(CriteriaTable critTable)
  {
    // Returns false without touching the caches when the table is the same by equals, or when both
    // tables are null.
    if(critTable != null && critTable.equals(this.critTable) ||
                              critTable == null && this.critTable == null)
      return false;
    this.critTable = critTable;
    final Class cls;
    // The data class is filled from the table only while it is still unknown; a class already
    // known from data is never replaced.
    if(dataClass == null && critTable != null &&
                                (cls=critTable.getValueClass()) != null)
      dataClass = cls;
    final boolean retFlag;
    // This lookup runs against the new table with the last cached usage level, which may be null.
    // Comparing it with the cached status tells whether the switch changed the status the caller
    // last saw.
    if(lastStatusLevel != null)
      retFlag = !lastStatusLevel.equals(doGetStatusLevel(lastUsageLevel));
    else
      retFlag = (doGetStatusLevel(lastUsageLevel) != null);
    // All cached levels are cleared so that the next getStatusLevel or getPrevStatusLevel call
    // looks up again in the new table.
    lastUsageLevel = null;
    lastStatusLevel = null;
    lastPrevUsageLevel = null;
    lastPrevStatusLevel = null;
    return retFlag;
  }

  /**
   * Replaces the data in this parameter with the new data.
   * @param data the new parameter data.
   * @param timeReceived the data received time, in seconds since January 1,
   * 1970; or 0 if not available.
   * @return true if data changed for this holder; false if not.
   */
  public synchronized boolean updateParamValue(Object data,long timeReceived)
  {
    // The receive time is recorded on every call, even when the value is unchanged. The change
    // time moves only when the value really differs.
    if(timeReceived <= 0)
      timeReceived = UtilFns.getSystemTimeSec();
    timeLastReceived = timeReceived;
    final boolean changedFlag;
    if(data != null)
    {
      // Change is judged by equals, and null counts as a value: null to null is no change, while a
      // non-null value to null is a change.
      changedFlag = !data.equals(dParameter.getData());
      if(dataClass == null)
        dataClass = data.getClass();
    }
    else
      changedFlag = (dParameter.getData()!=null);
    if(changedFlag)
    {
      // The replaced value and its cached levels become the "previous" snapshot used by
      // getPrevStatusLevel. The current caches are then cleared so the new value is looked up
      // again.
      prevDataValue = dParameter.getData();
      dParameter.setData(data);
      lastPrevUsageLevel = lastUsageLevel;
      lastPrevStatusLevel = lastStatusLevel;
      lastUsageLevel = null;
      lastStatusLevel = null;
      timeLastChanged = timeReceived;
    }
    // History is appended even for an unchanged value; it is stamped with the last change time,
    // not this receive time.
    addToHistory();
    return changedFlag;
  }

  /**
   * Returns the parameter data class.
   * @return the parameter data class object.
   */
  public synchronized Class getDataClass()
  {
    return dataClass;
  }

  /**
   * Returns the current status level for this parameter at the given
   * usage level.
   * @param uLevel the current usage level for this parameter,
   * may be null if the level is not defined for the parameter.
   * @return The status level represented by this parameter, or
   * null if no value exists or none could be determined.
   */
  public synchronized StatusLevelTag getStatusLevel(UsageLevelTag uLevel)
  {
    if(uLevel == null)                              // no usage entry possible
      return null;
    // The cache is keyed by reference identity of the usage-level tag, not by equals.
    if(uLevel == lastUsageLevel)                    // use level already known
      return lastStatusLevel;
    // The cache key is cleared before the lookup, so a missing table or a failed lookup leaves
    // nothing cached and the next call tries again.
    lastUsageLevel = null;                     // clear previous values
    if(critTable == null)                           // no criteria table
    {
      return null;
    }
    try
    {                      // call lookup function in criteria table object
      lastStatusLevel =           // lookup status level in criteria tbl obj
                  critTable.useValToStatus(uLevel,dParameter.getData());
    }
    catch(ClassCastException ex)         // if class-cast exception occurred
    {                                    // then no match; use null value
      return null;
    }
    lastUsageLevel = uLevel;
    return lastStatusLevel;
  }

  /**
   * Returns the current status level for this parameter at the given
   * usage level.
   * @param uLevel the current usage level for this parameter,
   * may be null if the level is not defined for the parameter.
   * @return the status level represented by this parameter, or null
   * if no value exists or none could be determined.
   */
  private StatusLevelTag doGetStatusLevel(UsageLevelTag uLevel)
  {
    try
    {                      // call lookup function in criteria table object
      return (critTable!=null)?      // lookup status level in criteria tbl obj
                              critTable.useValToStatus(uLevel,dParameter.
                                                          getData()):null;
    }
    catch(ClassCastException ex)         // if class-cast exception occurred
    {                                    // then no match; use null value
      return null;
    }
  }

  /**
   * Returns the DynamicParameter associated with this holder.
   * @return The DynamicParameter associated with this holder.
   */
  public synchronized DynamicParameter getDParameter()
  {
    return dParameter;
  }

  /**
   * Returns the holder name String.
   * @return The holder name String.
   */
  public synchronized String getName()
  {
    return holderName;
  }

  /**
   * Returns the parameter name String.
   * @return The parameter name String.
   */
  public synchronized String getParamName()
  {
    return dParameter.getName();
  }

  /**
   * Returns the raw object associated with this holder.
   * @return The object associated with this holder.
   */
  public synchronized Object getData()
  {
    return dParameter.getData();
  }

  /**
   * Returns the AgentInfo object associated with this holder.
   * @return The AgentInfo instance associated with this holder.
   */
  public synchronized AgentInfo getAgentObj()
  {
    return agentObj;
  }

  /**
   * Returns the CriteriaTable object associated with this holder.
   * @return The CriteriaTable object associated with this holder.
   */
  public synchronized CriteriaTable getCriteriaTable()
  {
    return critTable;
  }

  /**
   * Formats the string representation of this DynamicParamHolder.
   * @return the string representation.
   */
  public synchronized String toString()
  {
    return dParameter.toString();
  }

  /////////////////////////////////////////////////////////////////////////
  // Interface Comparable implementation.
  /////////////////////////////////////////////////////////////////////////

  /**
   * Compares this DynamicParamHolder with another DynamicParamHolder.
   * @param obj the DynamicParamHolder to compare to this DynamicParamHolder.
   * @return negative if this DynamicParamHolder is "less" than the given
   * object, positive if this DynamicParamHolder is "greater" than the given
   * object, and zero if they can be seen as equal.
   */
  public synchronized int compareTo(Object obj)
  {
    // Ordering is delegated to the wrapped parameter, which receives the other holder object as it
    // is.
    return dParameter.compareTo(obj);
  }

  /**
   * Returns the time of last change to the data.
   * @return the time of last change to the data; in seconds since January 1,
   * 1970.
   */
  public synchronized long getTimeLastChanged()
  {
    return timeLastChanged;
  }

  /**
   * Sets the time of last change to the data to be saved.
   * @param timeVal the time, in seconds since January 1, 1970.
   */
  public synchronized void setTimeLastChanged(long timeVal)
  {
    timeLastChanged = timeVal;
  }

  /**
   * The value in place before the most recent change made by updateParamValue or
   * updateFromNewestHistoryItem, or null if the value has never changed.
   */
  public synchronized Object getPrevDataValue()
  {
    return prevDataValue;
  }

  /**
   * Status of the previous value at the given level, cached by tag identity in the same way as
   * getStatusLevel.
   */
  public synchronized StatusLevelTag getPrevStatusLevel(UsageLevelTag uLevel)
  {
    if(uLevel == null)                              // no usage entry possible
      return null;
    if(uLevel == lastPrevUsageLevel)                    // use level already known
      return lastPrevStatusLevel;
    lastPrevUsageLevel = null;                     // clear previous values
    if(critTable == null)                           // no criteria table
      return null;
    try
    {                      // call lookup function in criteria table object
      lastPrevStatusLevel =           // lookup status level in criteria tbl obj
                  critTable.useValToStatus(uLevel,prevDataValue);
    }
    catch(ClassCastException ex)         // if class-cast exception occurred
    {                                    // then no match; use null value
      return null;
    }
    lastPrevUsageLevel = uLevel;
    return lastPrevStatusLevel;
  }

  /**
   * Add current value to history, and remove old values.
   */
  private void addToHistory()
  {
    long minTime;
    // Values are added only when history is on, the history length is positive and the cutoff time
    // is positive. minTime ends as the oldest time to keep, for example 1000 minus 300 gives 700.
    if(paramValues != null && paramHistory.isHistoryEnabled() &&
         (minTime=paramValues.getHistoryLengthSeconds()) > 0 &&
                    (minTime=(this.timeLastChanged-minTime)) > 0)
    {      // history length specified greater than zero seconds
      paramHistory.add(this,stationObj,dParameter,
           this.timeLastChanged,this.timeLastReceived,minTime);
    }
  }

  /**
   * Returns the vector of saved history items.
   * @param startTime the start time of the saved vector in seconds since 1970.
   * @param endTime the end time of the saved vector in seconds since 1970.
   * @return the vector of saved history items.
   */
  public synchronized Vector getHistoryVector(long startTime,long endTime)
  {
    return paramHistory.getHistoryVector(startTime,endTime);
  }

  /**
   * Updates the data value of this holder from the newest history item.
   * @param minTimeVal the minimum value to check from.
   * @return true if the history was read in more recent than the
   * given minimum time; false if not.
   */
  public synchronized boolean updateFromNewestHistoryItem(long minTimeVal)
  {
    // Returns false when there is no history, or when the newest item is older than minTimeVal.
    // Otherwise it applies that item in the same way as updateParamValue, but does not add it back
    // to history.
    final ValueTimeBlock vtBlockObj;
    if((vtBlockObj=paramHistory.getNewestHistoryItem()) == null ||
                                     vtBlockObj.timestamp < minTimeVal)
      return false;
    timeLastReceived = vtBlockObj.timestamp;
    final Object dataObj;
    final boolean changedFlag;
    if(vtBlockObj.data != null)
    {
      changedFlag = !(dataObj=vtBlockObj.data).equals(dParameter.getData());
      if(dataClass == null)
        dataClass = dataObj.getClass();
    }
    else
    {
      dataObj = null;
      changedFlag = (dParameter.getData()!=null);
    }
    if(changedFlag)
    {
      prevDataValue = dParameter.getData();
      dParameter.setData(dataObj);
      lastPrevUsageLevel = lastUsageLevel;
      lastPrevStatusLevel = lastStatusLevel;
      lastUsageLevel = null;
      lastStatusLevel = null;
      timeLastChanged = vtBlockObj.timestamp;
    }
    return true;
  }

  /**
   * Gets the closest data value to the given time.
   * @param dataTimeVal the reference data time value.
   * @param prefetchTimeVal the minimum data time value.
   * @param uLevelTagObj the usage level tag object for level used to
   * determine the status level of the returned DataStatusBlock object,
   * or null if status-level values are not important.
   * @return The closest data value to the given time, or null if none
   * could be determined.
   */
  public synchronized DataStatusBlock getDataSnapshot(
                long dataTimeVal,long prefetchTimeVal,
                                           UsageLevelTag uLevelTagObj)
  {
    Vector histVec;
    int histVecSize;
    // The [prefetch, data] window is tried first. If it is empty, everything up to the data time
    // is used, so the last value before the window still counts.
    if((histVec=paramHistory.getHistoryVector(prefetchTimeVal,dataTimeVal)) == null ||
                                                (histVecSize=histVec.size()) <= 0)
    {
          // no vector found for time period; get newest item
      if((histVec=paramHistory.getHistoryVector(0,dataTimeVal)) == null ||
                                                (histVecSize=histVec.size()) <= 0)
        return null;
    }
    final Object obj;
    // The last element is taken as the value closest to the data time; this relies on the history
    // vector being kept in ascending time order.
    if(!((obj=histVec.elementAt(histVecSize-1)) instanceof ValueTimeBlock))
      return null;     // error; object was not correct class
    final Object dataValObj = ((ValueTimeBlock)obj).data;
    StatusLevelTag sLevelObj;
    if(uLevelTagObj != null && critTable != null)
    {
      try
      {                      // call lookup function in criteria table object
                             // lookup status level in criteria tbl obj:
        sLevelObj = critTable.useValToStatus(uLevelTagObj,dataValObj);
      }
      catch(ClassCastException ex)  // if class-cast exception occurred
      {                             // then no match; use null value
        sLevelObj = null;
      }
    }
    else
      sLevelObj = null;    // use null value because one or more params null
    return new DataStatusBlock(dataValObj,sLevelObj);
  }

  /**
   * Closes the history archive.
   */
  public synchronized void closeHistory()
  {
    paramHistory.closeHistory();
  }

  /**
   * Holds the resolved flag after the station lookup in the constructor, so NORMAL appears only
   * when the station gave nothing more specific.
   */
  public ArchiveParameterFlag getArchiveParameterFlag()
  {
    return archiveParameterFlag;
  }

  /**
   * Returns the hard-history enable flag.
   * @return true if the hard history is enabled; false if not.
   */
  public static boolean getHardHistoryFlag()
  {
    return hardHistoryFlag;
  }

  /**
   * Sets the hard-history enable flag.
   * @param flg true if hard history is enabled; false if not.
   */
  public static void setHardHistoryFlag(boolean flg)
  {
    hardHistoryFlag = flg;
  }

  /**
   * Builds a parameter name using the given parameters.
   * @param name the name of the parameter to use.
   * @param agentObj the AgentInfo instance for this parameter, or null
   * if not available.
   * @return The built parameter name.
   */
  public static String buildHolderName(String name,AgentInfo agentObj)
  {
    // Example: agent long name "A" and name "x" give "[A]: x". Without an agent the name is used
    // alone, so table keys differ per agent.
    final String agentNameStr = (agentObj != null) ?
                  ("[" + agentObj.getLongName() + "]: ") : "";
    return agentNameStr + name;
  }
}
