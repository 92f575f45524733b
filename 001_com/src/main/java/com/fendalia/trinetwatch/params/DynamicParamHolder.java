/*
 * Holds one named parameter value reported by an agent, with the times it was last received and
 * last changed, its previous value, and cached status levels computed from a CriteriaTable for a
 * given usage level. The public constructors derive the holder name and data class through the
 * static helpers. They then delegate to the protected constructor, which resolves the archive
 * flag, obtains a ParamHistory and either records the first value or sets up archiving.
 * updateParamValue and updateFromNewestHistoryItem move the current value and its cached levels
 * into the "previous" slots on a change, and changeCriteriaTable clears every cache. Most
 * accessors are synchronized on the instance, so the value, the times and the caches change
 * together.
 */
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
 * Class DynamicParamHolder contains a Dynamic Parameter.
 *
 */
public class DynamicParamHolder implements Serializable,Comparable
{
  /**
   * Shared by every holder; in this class it is only read and written through getHardHistoryFlag
   * and setHardHistoryFlag, which are not synchronized.
   */
  private static boolean hardHistoryFlag = false;

  protected static String getHolderName(String name,AgentInfo agentObj)
  {
    final String holderName = buildHolderName(name,agentObj);
    return holderName;
  }

  /**
   * critTable and timeLastReceived do not affect the result; a null parameter gives a name ending
   * in "(null)", such as "[X]: (null)" for an agent whose long name is X.
   */
  protected static String getHolderName(DynamicParameter dParam,AgentInfo agentObj,
                               CriteriaTable critTable,long timeLastReceived)
  {
    final String holderName;
    if (dParam != null)
    {
      holderName = buildHolderName(dParam.getName(),agentObj);
    }
    else
    {
      holderName = buildHolderName("(null)",agentObj);
    }
    return holderName;
  }

  protected static Class getDataClass(CriteriaTable critTable)
  {
    final Class dataClass = (critTable != null) ? critTable.getValueClass() : null;
    return dataClass;
  }

  /**
   * Prefers the runtime class of the current value, falls back to the criteria table's value
   * class, and yields null when neither is available.
   */
  protected static Class getDataClass(DynamicParameter dParam,CriteriaTable critTable)
  {
    final Class dataClass;

    if ((dParam != null) && (dParam.getData() != null))
    {
      dataClass = dParam.getData().getClass();
    }
    else
    {
      dataClass = getDataClass(critTable);
    }

    return dataClass;
  }

  protected static Class getDataClass(Object data,CriteriaTable critTable)
  {
    final Class dataClass;

    if (data != null)
    {
      dataClass = data.getClass(); 
    }
    else
    {
      dataClass = getDataClass(critTable);
    }

    return dataClass;
  }

  private final Station stationObj;
  private final ParamValues paramValues;
  private final DynamicParameter dParameter;
  private final AgentInfo agentObj;
  private final String holderName;
  final private ArchiveParameterFlag archiveParameterFlag;

  /**
   * May start null; the first non-null value or a new criteria table's value class fills it, and
   * once set no method here replaces it.
   */
  private Class dataClass;
  private CriteriaTable critTable;
  private long timeLastChanged;
  private long timeLastReceived;
  /**
   * Cache pair: the status level last computed for the current value and the usage level it was
   * computed for; a null usage level means the cache is empty.
   */
  private UsageLevelTag lastUsageLevel;
  private StatusLevelTag lastStatusLevel;
  /**
   * The value replaced by the last change, with its own cache pair in lastPrevUsageLevel and
   * lastPrevStatusLevel.
   */
  private Object prevDataValue;
  private UsageLevelTag lastPrevUsageLevel;
  private StatusLevelTag lastPrevStatusLevel;
  private final ParamHistory paramHistory;

  protected DynamicParamHolder(Station station,ParamValues paramValues,
                               DynamicParameter dParameter,AgentInfo agentObj,
                               CriteriaTable critTable,long timeLastReceived,
                               String holderName,Class dataClass,
                               ArchiveParameterFlag archiveParameterFlag)
  {
    long minTime;

    this.stationObj = station;
    this.paramValues = paramValues;
    this.dParameter = dParameter;
    this.agentObj = agentObj;
    this.critTable = critTable;
    this.holderName = holderName;
    this.dataClass = dataClass;

    // A non-positive receive time means unknown, so the current system time in seconds seeds both
    // timeLastChanged and timeLastReceived.
    timeLastChanged = (timeLastReceived > 0) ? timeLastReceived : UtilFns.getSystemTimeSec();
    this.timeLastReceived = timeLastChanged;
    prevDataValue = null;
    lastUsageLevel = null;
    lastStatusLevel = null;
    lastPrevUsageLevel = null;
    lastPrevStatusLevel = null;
    // NORMAL defers to the station: when a station is given, its per-parameter setting for this
    // name replaces the flag passed in.
    if ((archiveParameterFlag == ArchiveParameterFlag.NORMAL) && (station != null))
    {
      archiveParameterFlag = station.getArchiveParameterFlag(dParameter.getName());
    }
    this.archiveParameterFlag = archiveParameterFlag;

    // Every field the factory could read from this holder is assigned before this call.
    paramHistory = ParamHistoryUtils.getParamHistoryFactory().getParamHistory(this);

    // A real receive time records the value at once. Otherwise archiving is only set up when
    // history is enabled, the history length is positive and smaller than timeLastChanged, and the
    // flag is not FALSE. At least one reason to archive must also hold: the flag is TRUE,
    // non-voting parameters are archived, a criteria table exists, or the station's rule set names
    // the parameter. For example, a length of 3600 with timeLastChanged 1000 gives -2600, so
    // nothing is set up.
    if(timeLastReceived > 0)
    {
      addToHistory();
    }
    else if ((paramValues != null) &&
             paramHistory.isHistoryEnabled(this) &&
             ((minTime=paramValues.getHistoryLengthSeconds()) > 0) &&
             ((timeLastChanged - minTime) > 0) &&
             (archiveParameterFlag != ArchiveParameterFlag.FALSE) &&
             (
              (archiveParameterFlag == ArchiveParameterFlag.TRUE) ||
              paramValues.getArchiveNonVotingParamsFlag() ||
              (getCriteriaTable() != null) ||
              ((station != null) && (dParameter!= null) && station.isParamInRuleSet(dParameter.getName()))
             )
            )
    {
      paramHistory.setupArchiveManager(this,this.timeLastReceived);
    }
  }

  public DynamicParamHolder(Station station,ParamValues paramValues,
                            DynamicParameter dParameter,AgentInfo agentObj,
                            CriteriaTable critTable,long timeLastReceived,
                            ArchiveParameterFlag archiveParameterFlag)
  {
    this(station,paramValues,dParameter,agentObj,critTable,timeLastReceived,
         getHolderName(dParameter,agentObj,critTable,timeLastReceived),
         getDataClass(dParameter,critTable),archiveParameterFlag);
  }

  public DynamicParamHolder(Station station,ParamValues paramValues,
                            DynamicParameter dParameter,AgentInfo agentObj,
                            CriteriaTable critTable,long timeLastReceived)
  {
    this(station,paramValues,dParameter,agentObj,critTable,timeLastReceived,
         getHolderName(dParameter,agentObj,critTable,timeLastReceived),
         getDataClass(dParameter,critTable), ArchiveParameterFlag.NORMAL);
  }

  public DynamicParamHolder(Station station,ParamValues paramValues,
                            String name,Object data,AgentInfo agentObj,
                            CriteriaTable critTable,long timeLastReceived,
                            ArchiveParameterFlag archiveParameterFlag)
  {
    // Wraps the name and data in a new DynamicParameter; the holder name comes from the name
    // alone.
    this(station,paramValues,new DynamicParameter(name,data),agentObj,critTable,
         timeLastReceived,getHolderName(name,agentObj),getDataClass(data,critTable),archiveParameterFlag);
  }

  public DynamicParamHolder(Station station,ParamValues paramValues,
                            String name,Object data,AgentInfo agentObj,
                            CriteriaTable critTable,long timeLastReceived)
  {
    this(station,paramValues,new DynamicParameter(name,data),agentObj,critTable,
         timeLastReceived,getHolderName(name,agentObj),getDataClass(data,critTable),
                                                     ArchiveParameterFlag.NORMAL);
  }

  /**
   * Returns true only if switching tables changes the status level for the cached usage level. An
   * equal table, or null replacing null, returns false and leaves every field untouched.
   */
  public synchronized boolean changeCriteriaTable(CriteriaTable critTable)
  {
    final Class classObj;

    if (((critTable != null) && critTable.equals(this.critTable)) || 
        ((critTable == null) && (this.critTable == null)))
    {
      return false;
    }

    this.critTable = critTable;

    // If the old class was null, we'll set it to the new class if it's available.  
    if ((dataClass == null) && (critTable != null) && ((classObj=critTable.getValueClass()) != null))
    {
      dataClass = classObj;
    }

    // See if the status level has changed.
    final boolean retFlag;
    if (lastStatusLevel != null)
    {
      // Compares the old cached level with what the new table gives for the same usage level and
      // current value.
      retFlag = !lastStatusLevel.equals(doGetStatusLevel(lastUsageLevel));
    }
    else
    {
      retFlag = (doGetStatusLevel(lastUsageLevel) != null);
    }

    // Clear the usage level and status level so that the new status level is used.
    lastUsageLevel = null;
    lastStatusLevel = null;
    lastPrevUsageLevel = null;
    lastPrevStatusLevel = null;

    return retFlag;
  }

  /**
   * Values are compared with equals, and null against null counts as unchanged. A non-positive
   * time becomes now, and timeLastReceived is updated even when the value is unchanged.
   */
  public synchronized boolean updateParamValue(Object data,long timeReceived)
  {
    final boolean changedFlag;

    if(timeReceived <= 0)
      timeReceived = UtilFns.getSystemTimeSec();
    timeLastReceived = timeReceived;

    if(data != null)
    {
      if(data.equals(dParameter.getData()))
      {
        changedFlag = false;
      }
      else
      {
        changedFlag = true;
      }

      if (dataClass == null)
      {
        dataClass = data.getClass();
      }
    }
    else if(dParameter.getData() == null)
    {
      changedFlag = false;
    }
    else
    {
      changedFlag = true;
    }

    if(changedFlag)
    {
      prevDataValue = dParameter.getData();
      dParameter.setData(data);

      // The cached levels of the old value become the previous-value cache, so getPrevStatusLevel
      // can answer without recomputing for the same usage level.
      lastPrevUsageLevel = lastUsageLevel;
      lastPrevStatusLevel = lastStatusLevel;
      lastUsageLevel = null;
      lastStatusLevel = null;

      timeLastChanged = timeReceived;
    }

    // Runs on every update, changed or not, and stamps the entry with timeLastReceived.
    addToHistory();

    return changedFlag;
  }

  public synchronized Class getDataClass()
  {
    return dataClass;
  }

  public String getKey()
  {
    return ParamHistoryUtils.getKey(this);
  }

  /**
   * The cache is hit only when the same usage-level object is passed (reference equality).
   */
  public synchronized StatusLevelTag getStatusLevel(UsageLevelTag uLevel)
  {
    if (uLevel == null)
    {
      return null;
    }
    if (uLevel == lastUsageLevel)
    {
      return lastStatusLevel;
    }

    // The cache is emptied before evaluation, so a missing table or a ClassCastException leaves no
    // stale pairing behind.
    lastUsageLevel = null;
    if (critTable == null)
    {
      return null;
    }

    try
    {
      lastStatusLevel = critTable.useValToStatus(uLevel,dParameter.getData());
    }
    catch(ClassCastException e)
    {
      // A ClassCastException means the value's type does not suit the table, and it is reported as
      // no status level.
      return null;
    }

    lastUsageLevel = uLevel;
    return lastStatusLevel;

  }

  /**
   * An uncached evaluation used by changeCriteriaTable; it reads and writes no cache field.
   */
  private StatusLevelTag doGetStatusLevel(UsageLevelTag uLevel)
  {
    try
    {
      return (critTable != null) ? critTable.useValToStatus(uLevel,dParameter.getData()) : null;
    }
    catch(ClassCastException e)
    {
      return null;
    }
  }


  public synchronized DynamicParameter getDParameter()
  {
    return dParameter;
  }

  public synchronized String getName()
  {
    return holderName;
  }

  public synchronized String getParamName()
  {
    return dParameter.getName();
  }

  public synchronized Object getData()
  {
    return dParameter.getData();
  }

  public synchronized AgentInfo getAgentObj()
  {
    return agentObj;
  }

  public synchronized CriteriaTable getCriteriaTable()
  {
    return critTable;
  }

  public ParamValues getParamValues()
  {
    return paramValues;
  }

  public Station getStation()
  {
    return stationObj;
  }

  public synchronized String toString()
  {
    return dParameter.toString();
  }

  public synchronized int compareTo(Object obj)
  {
    // obj is passed on as given, not unwrapped from another holder.
    return dParameter.compareTo(obj);
  }

  public synchronized long getTimeLastChanged()
  {
    return timeLastChanged;
  }

  public synchronized void setTimeLastChanged(long timeLastChanged)
  {
    this.timeLastChanged = timeLastChanged;
  }

  public synchronized Object getPrevDataValue()
  {
    return prevDataValue;
  }

  /**
   * Same caching scheme as getStatusLevel, but evaluates prevDataValue against the previous-value
   * cache pair.
   */
  public synchronized StatusLevelTag getPrevStatusLevel(UsageLevelTag uLevel)
  {
    if (uLevel == null)
    {
      return null;
    }
    if (uLevel == lastPrevUsageLevel)
    {
      return lastPrevStatusLevel;
    }

    lastPrevUsageLevel = null;
    if (critTable == null)
    {
      return null;
    }

    try
    {
      lastPrevStatusLevel = critTable.useValToStatus(uLevel,prevDataValue);
    }
    catch(ClassCastException e)
    {
      return null;
    }

    lastPrevUsageLevel = uLevel;
    return lastPrevStatusLevel;
  }

  private void addToHistory()
  {
    long minTime;

    // The age check uses timeLastChanged minus the history length. For example, timeLastChanged
    // 5000 and a length of 600 gives 4400, which is positive, so the value is added.
    if ((paramValues != null) &&
         paramHistory.isHistoryEnabled(this) &&
         ((minTime=paramValues.getHistoryLengthSeconds()) > 0) &&
         ((minTime=(timeLastChanged - minTime)) > 0))
    {
      paramHistory.add(this,dParameter.getData(),timeLastReceived);
    }
  }

  public synchronized Vector getHistoryVector(long startTime,long endTime)
  {
    return paramHistory.getHistoryVector(this,startTime,endTime);
  }

  /**
   * Returns true whenever a newest history item exists with a timestamp at or after minTime, even
   * if its value equals the current one. On a change the value and caches shift exactly as in
   * updateParamValue, but nothing is added to history.
   */
  public synchronized boolean updateFromNewestHistoryItem(long minTime)
  {
    final ValueTimeBlock vtBlockObj;

    if (((vtBlockObj=paramHistory.getNewestHistoryItem(this)) != null) &&
                                             (vtBlockObj.timestamp >= minTime) )
    {
      final boolean changedFlag;

      timeLastReceived = vtBlockObj.timestamp;

      final Object dataObj;
      if(vtBlockObj.data != null)
      {
        dataObj = vtBlockObj.data;
        if(dataObj.equals(dParameter.getData()))
        {
          changedFlag = false;
        }
        else
        {
          changedFlag = true;
        }

        if (dataClass == null)
        {
          dataClass = dataObj.getClass();
        }
      }
      else
      {
        dataObj = null;
        if(dParameter.getData() == null)
        {
          changedFlag = false;
        }
        else
        {
          changedFlag = true;
        }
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

    return false;
  }

  /**
   * Returns a value-status "snapshot" block for the latest history
   * item with the given time value or earlier.
   * @param dataTimeVal latest allowed time for history value
   * @param prefetchTimeVal earliest allowed time for history value
   * @param uLevelTagObj UsageLevelTag for status-level assessment
   * @return value-status "snapshot" block, or null if none
   * available in the given time interval
   */
  public synchronized DataStatusBlock getDataSnapshot(long dataTimeVal,
                           long prefetchTimeVal,UsageLevelTag uLevelTagObj)
  {
    // Finds the newest item timed between prefetchTimeVal and dataTimeVal; its status is evaluated
    // here without touching the cached levels.
    final ValueTimeBlock vtBlockObj =           //get latest hist data item
                        paramHistory.getNewestHistoryItem(this,
                             prefetchTimeVal,dataTimeVal);    //from time interval
    if(vtBlockObj == null)
      return null;

    //data block found; set status-level for pointed-to data value:

    final Object dataValObj = vtBlockObj.data;     //get its data value
    StatusLevelTag sLevelObj;
    if(uLevelTagObj != null && critTable != null)  //if status levels
    {                                        // available then use them
      try
      {
        sLevelObj = critTable.useValToStatus(uLevelTagObj,dataValObj);
      }
      catch(ClassCastException e)
      {
        sLevelObj = null;        //value not usable for status level
      }
    }
    else
      sLevelObj = null;          //no status level avail; leave it null

    //create and return value-status "snapshot" block:

    return new DataStatusBlock(dataValObj, sLevelObj);
  }

  public synchronized void closeHistory()
  {
    paramHistory.closeHistory(this);
  }

  public ArchiveParameterFlag getArchiveParameterFlag()
  {
    return archiveParameterFlag;
  }

  public static boolean getHardHistoryFlag()
  {
    return hardHistoryFlag;
  }

  public static void setHardHistoryFlag(boolean flg)
  {
    hardHistoryFlag = flg;
  }

  /**
   * Builds a dynamic parameter holder name from a parameter name
   * and an agent object.
   * @param name the name for the parameter
   * @param agentObj AgentInfo object
   * @return the holder name built
   */
  public static String buildHolderName(String name,AgentInfo agentObj)
  {
    // An agent with long name "hostA" and the name "Temp" give "[hostA]: Temp"; a null agent gives
    // the name alone.
    final String agentNameStr;
    if(agentObj != null)
      agentNameStr = "[" + agentObj.getLongName() + "]: ";
    else
      agentNameStr = "";
    return agentNameStr + name;
  }
}
