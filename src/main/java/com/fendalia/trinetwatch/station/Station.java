package com.fendalia.trinetwatch.station;

import com.fendalia.trinetwatch.params.AgentInfo;
import com.fendalia.trinetwatch.params.ArchiveParameterFlag;
import com.fendalia.trinetwatch.params.DynamicParamHolder;
import com.fendalia.trinetwatch.params.DynamicParamTable;
import com.fendalia.trinetwatch.params.ParamHistoryTable;
import com.fendalia.trinetwatch.params.ParamValues;
import com.fendalia.trinetwatch.params.StaticParamTable;
import com.fendalia.trinetwatch.params.StaticParameter;
import com.fendalia.trinetwatch.ruleset.RuleSet;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.UtilFns;
import com.fendalia.util.ValueTimeBlock;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Class Station holds a station's configured information (from the
 * stations-info file), its static parameters and its dynamic parameters,
 * and rates the station:  each dynamic parameter is rated by the criteria
 * of the station's rule set at the station's usage level, and the station's
 * status level is the worst (lowest) of those levels ("Unknown" if none).
 * The histories of the station's overall status and usage levels are kept
 * in the parameter holders named "Performance" and "Usage Level".
 */
public class Station
{
  /** Name of the parameter holder for the station's status level. */
  public static final String STATUS_PARAM_NAME = "Performance";
  /** Name of the parameter holder for the station's usage level. */
  public static final String USAGE_PARAM_NAME = "Usage Level";

  private final String shortName;
  private String longName = null;
  private String helpString = null;
  private boolean dynamicCreatedFlag = false;
  /**
   * May be null; changeRuleSet never sets it back to null.
   */
  private RuleSet ruleSetObj;
  /** Usage level given in the stations-info file (or default), or null. */
  private UsageLevelTag cfgUsageLevel;
  /** Current usage level of the station. */
  private UsageLevelTag usageLevel;
  /** Time of the last usage-level change, in seconds since 1970. */
  private long usageTimeValue;
  /** Network name, or null if none. */
  private String networkName = null;
  /** Group names (String objects). */
  private final Vector groupNamesVec = new Vector();
  /** Static parameters received from the agents. */
  private final StaticParamTable staticParamsTable = new StaticParamTable();
  /** Configured parameters (StaticParameter objects by name). */
  private final FifoHashtable cfgParamsTable = new FifoHashtable();
  /** Names of configured parameters overwritten at run time. */
  private final HashSet overwrittenCfgNamesSet = new HashSet();
  /** Dynamic parameters of the station. */
  private final DynamicParamTable dynParamTable;
  /** Settings object last given, or null. */
  private ParamValues paramValuesObj = null;
  /** Holder for the history of the station's status level, or null. */
  private DynamicParamHolder statusParamHolder = null;
  /** Holder for the history of the station's usage level, or null. */
  private DynamicParamHolder usageParamHolder = null;
  /** True while a usage-change request is pending. */
  private boolean controlFlag = false;
  /** Result message of the last usage-change request, or null. */
  private String controlResultStr = null;
  /** Timeout given by the control agent, in seconds, or -1. */
  private int controlTimeoutSec = -1;
  /** Cached levels (time in seconds -> "STA:status,usage"), or null. */
  private TreeMap levelsCacheMap = null;

  /**
   * Creates a station.
   * @param shortName the station's short name.
   * @param defaultUsage the station's usage level, or null for the
   * "Undefined" usage level.
   * @param ruleSet the rule set that rates the station's parameters, or
   * null if none.
   */
  public Station(String shortName,UsageLevelTag defaultUsage,RuleSet ruleSet)
  {
    this.shortName = shortName;
    this.ruleSetObj = ruleSet;
    cfgUsageLevel = defaultUsage;
    // cfgUsageLevel keeps the null, while usageLevel falls back to "Undefined"; enterStationInfo
    // compares against the stored null.
    usageLevel = (defaultUsage != null) ? defaultUsage :
                                         UsageLevelTag.getUndefinedUsageTag();
    usageTimeValue = UtilFns.getSystemTimeSec();
    // The dynamic table starts with the same usage level and time as the station.
    dynParamTable = new DynamicParamTable(ruleSet,usageLevel,usageTimeValue);
  }

  /**
   * Returns the station's short name.
   * @return the station's short name.
   */
  public String getShortName()
  {
    return shortName;
  }

  /**
   * Returns the station's long name.
   * @return the station's long name, or null if none.
   */
  public synchronized String getLongName()
  {
    return longName;
  }

  /**
   * Sets the station's long name.
   * @param longName the long name.
   */
  public synchronized void setLongName(String longName)
  {
    this.longName = longName;
  }

  /**
   * Returns the station's help string.
   * @return the station's help string, or null if none.
   */
  public synchronized String getHelpString()
  {
    return helpString;
  }

  /**
   * Sets the station's help string.
   * @param helpString the help string.
   */
  public synchronized void setHelpString(String helpString)
  {
    this.helpString = helpString;
  }

  /**
   * Marks the station as created from a received message (not configured).
   */
  public synchronized void setDynamicCreatedFlag()
  {
    dynamicCreatedFlag = true;
  }

  /**
   * Determines if the station was created from a received message.
   * @return true if the station was created from a received message.
   */
  public synchronized boolean getDynamicCreatedFlag()
  {
    return dynamicCreatedFlag;
  }

  /**
   * Adds a static parameter.
   * @param paramObj the parameter.
   * @return true if added; false if null or a parameter with the name
   * already exists.
   */
  public boolean addStaticParam(StaticParameter paramObj)
  {
    return staticParamsTable.add(paramObj);
  }

  /**
   * Returns the static parameter with the given name.
   * @param name the parameter name.
   * @return the parameter, or null if not found.
   */
  public StaticParameter getStaticParam(String name)
  {
    return staticParamsTable.get(name);
  }

  /**
   * Returns an enumeration of the static parameters.
   * @return an enumeration of StaticParameter objects.
   */
  public Enumeration getStaticParamsEnum()
  {
    return staticParamsTable.elements();
  }

  /**
   * Returns the configured parameter (from the stations-info file) with
   * the given name.
   * @param name the parameter name.
   * @return the parameter, or null if not found.
   */
  public StaticParameter getCfgParam(String name)
  {
    return (name != null) ? (StaticParameter)cfgParamsTable.get(name) : null;
  }

  /**
   * Returns an enumeration of the configured parameters.
   * @return an enumeration of StaticParameter objects.
   */
  public Enumeration getCfgParamsEnum()
  {
    return cfgParamsTable.elements();
  }

  /**
   * Sets a configured parameter.
   * @param name the parameter name.
   * @param value the parameter value.
   * @param overwriteFlag true if set at run time (overwriting the
   * configured value).
   */
  synchronized void setCfgParam(String name,String value,boolean overwriteFlag)
  {
    cfgParamsTable.put(name,new StaticParameter(name,value));
    if(overwriteFlag)
      overwrittenCfgNamesSet.add(name);
  }

  /**
   * Returns the station's network name.
   * @return the network name, or null if none.
   */
  synchronized String getNetworkName()
  {
    return networkName;
  }

  /**
   * Sets the station's network name.
   * @param name the network name, or null if none.
   */
  synchronized void setNetworkName(String name)
  {
    networkName = name;
  }

  /**
   * Returns the names of the station's groups.
   * @return a vector of group-name strings.
   */
  synchronized Vector getGroupNames()
  {
    // A clone is returned so that callers cannot change the station's list.
    return (Vector)groupNamesVec.clone();
  }

  /**
   * Sets the names of the station's groups.
   * @param namesVec a vector of group-name strings.
   */
  synchronized void setGroupNames(Vector namesVec)
  {
    groupNamesVec.clear();
    // namesVec must be non-null, because addAll throws on null.
    groupNamesVec.addAll(namesVec);
  }

  /**
   * Returns the station's rule set.
   * @return the rule set, or null if none.
   */
  public synchronized RuleSet getRuleSet()
  {
    return ruleSetObj;
  }

  /**
   * Determines if the station's rule set has the given name.
   * @param name the rule-set name.
   * @return true if the names match; false if not.
   */
  public synchronized boolean compRuleSetName(String name)
  {
    // A null name never matches.
    return ruleSetObj != null && ruleSetObj.getName() != null &&
                                              ruleSetObj.getName().equals(name);
  }

  /**
   * Changes the station's rule set; the dynamic parameters are rated again
   * with the new rule set.
   * @param ruleSet the new rule set.
   */
  public void changeRuleSet(RuleSet ruleSet)
  {
    // A null rule set is ignored, so the station keeps its current rule set.
    if(ruleSet == null)
      return;
    synchronized(this)
    {
      // The comparison is by identity, so an equal but separate RuleSet instance still causes the
      // parameters to be rated again.
      if(ruleSet == ruleSetObj)
        return;
      ruleSetObj = ruleSet;
    }
    // Rating happens outside the station monitor. The level holders are updated only when the
    // overall status changes.
    final StatusLevelTag prevStatus = getStatusLevel();
    dynParamTable.changeRuleSet(ruleSet);
    if(!prevStatus.equals(getStatusLevel()))
      updateLevelHolders(paramValuesObj,UtilFns.getSystemTimeSec());
  }

  /**
   * Determines if the given parameter has criteria in the station's rule set.
   * @param paramName the parameter name.
   * @return true if the parameter is in the rule set; false if not.
   */
  public synchronized boolean isParamInRuleSet(String paramName)
  {
    return ruleSetObj != null && ruleSetObj.indexOfParam(paramName) >= 0;
  }

  /**
   * Returns the archive flag given in the station's rule set for the given
   * parameter.
   * @param paramName the parameter name.
   * @return the archive flag ('ArchiveParameterFlag.NORMAL' if none).
   */
  public synchronized ArchiveParameterFlag getArchiveParameterFlag(
                                                             String paramName)
  {
    return (ruleSetObj != null) ?
       ruleSetObj.getArchiveParameterFlag(paramName) : ArchiveParameterFlag.NORMAL;
  }

  /**
   * Sets the station's usage level; the dynamic parameters are then rated
   * with the criteria for the new usage level.
   * @param paramValues the settings object, or null if none.
   * @param uLevel the usage level, or null for the "Undefined" usage level.
   * @return true if the usage level changed; false if not.
   */
  public boolean setUsageLevel(ParamValues paramValues,UsageLevelTag uLevel)
  {
    // The same Undefined tag instance is used each time, so the identity check below can match it.
    if(uLevel == null)
      uLevel = UsageLevelTag.getUndefinedUsageTag();
    final long timeVal = UtilFns.getSystemTimeSec();
    synchronized(this)
    {
      // A settings object is stored even when the level turns out to be unchanged.
      if(paramValues != null)
        paramValuesObj = paramValues;
      if(uLevel == usageLevel)
        return false;
      usageLevel = uLevel;
      usageTimeValue = timeVal;
    }
    // usageLevel is already set here, so updateLevelHolders records the new usage level.
    dynParamTable.setTableUsageLevel(uLevel);
    updateLevelHolders(paramValues,timeVal);
    return true;
  }

  /**
   * Sets the station's configured usage level (from the stations-info
   * file) and makes it the station's usage level.
   * @param uLevel the usage level, or null for the "Undefined" usage level.
   */
  void setCfgUsageLevel(UsageLevelTag uLevel)
  {
    synchronized(this)
    {
      cfgUsageLevel = uLevel;
    }
    setUsageLevel(paramValuesObj,uLevel);
  }

  /**
   * Returns the station's usage level.
   * @return the station's usage level.
   */
  public synchronized UsageLevelTag getUsageLevel()
  {
    return usageLevel;
  }

  /**
   * Returns the station's status level:  the worst status level of its
   * rated dynamic parameters.
   * @return the status level ("Unknown" if no parameter is rated).
   */
  public StatusLevelTag getStatusLevel()
  {
    final StatusLevelTag sLevel;
    // A table with no rated parameter yields "Unknown", not null.
    return ((sLevel=dynParamTable.getMinStatusLevel()) != null) ? sLevel :
                                          StatusLevelTag.getUnknownStatusTag();
  }

  /**
   * Returns the station's status level from the dynamic parameters of the
   * given agent.
   * @param agentName the agent name, or null for all parameters.
   * @return the status level ("Unknown" if no parameter is rated).
   */
  public StatusLevelTag getStatusLevel(String agentName)
  {
    if(agentName == null)
      return getStatusLevel();
    final UsageLevelTag uLevel = getUsageLevel();
    StatusLevelTag minLevel = null;
    StatusLevelTag sLevel;
    DynamicParamHolder holderObj;
    Object obj;
    // Only the holders of the named agent count. A lower compareTo means a worse level, and each
    // holder is rated at the usage level read once above.
    for(Enumeration e=dynParamTable.getTableVec(0).elements();
                                                       e.hasMoreElements(); )
    {
      if((obj=e.nextElement()) instanceof DynamicParamHolder &&
                 (holderObj=(DynamicParamHolder)obj).getAgentObj() != null &&
                        agentName.equals(holderObj.getAgentObj().getName()) &&
                      (sLevel=holderObj.getStatusLevel(uLevel)) != null &&
                         (minLevel == null || sLevel.compareTo(minLevel) < 0))
      {
        minLevel = sLevel;
      }
    }
    return (minLevel != null) ? minLevel : StatusLevelTag.getUnknownStatusTag();
  }

  /**
   * Returns the worst status level of the station's rated dynamic parameters.
   * @return the status level, or null if no parameter is rated.
   */
  public StatusLevelTag getRawStatusLevel()
  {
    return dynParamTable.getMinStatusLevel();
  }

  /**
   * Returns the time of the last change of the station's status or usage
   * level or, for an agent, of the agent's parameters or the usage level.
   * @param agentName the agent name, or null for all parameters.
   * @return the time in seconds since 1970.
   */
  public long getStatusUsageTimeValue(String agentName)
  {
    // With no agent, the table's time is used and the loop is skipped. With an agent, the newest
    // change among its holders is used. Example: an agent parameter changed at 1000 and the usage
    // changed at 1200, so the result is 1200.
    long timeVal = (agentName == null) ?
                                 dynParamTable.getStatusUsageTimeValue() : 0;
    DynamicParamHolder holderObj;
    Object obj;
    for(Enumeration e=dynParamTable.getTableVec(0).elements();
                              agentName != null && e.hasMoreElements(); )
    {  //for each parameter of the agent; keep newest change time
      if((obj=e.nextElement()) instanceof DynamicParamHolder &&
                 (holderObj=(DynamicParamHolder)obj).getAgentObj() != null &&
                        agentName.equals(holderObj.getAgentObj().getName()) &&
                                    holderObj.getTimeLastChanged() > timeVal)
      {
        timeVal = holderObj.getTimeLastChanged();
      }
    }
    synchronized(this)
    {
      return (timeVal > usageTimeValue) ? timeVal : usageTimeValue;
    }
  }

  /**
   * Updates a dynamic parameter of the station and rates it.
   * @param paramValues the settings object, or null if none.
   * @param name the parameter name.
   * @param data the parameter value string (a number, a string or a
   * quoted string), or null if unknown.
   * @param timeSecs the time of the value, in seconds since 1970, or 0 for
   * the current time.
   * @param agentObj the agent that sent the value, or null if none.
   * @return true if updated; false if an error occurred (such as a value
   * of another type than the parameter's criteria).
   */
  public boolean updateDynamicParam(ParamValues paramValues,String name,
                         String data,long timeSecs,AgentInfo agentObj)
  {
    if(timeSecs <= 0)
      timeSecs = UtilFns.getSystemTimeSec();
    synchronized(this)
    {
      if(paramValues != null)
        paramValuesObj = paramValues;
    }
    // The status is read before the update so that a change can be detected.
    final StatusLevelTag prevStatus = getStatusLevel();
    if(!dynParamTable.updateParameter(this,paramValues,name,data,
                                                          timeSecs,agentObj))
    {
      return false;
    }
    // The holders are first created on any successful update. After that, they change only when
    // the status level changes.
    if(statusParamHolder == null || !prevStatus.equals(getStatusLevel()))
      updateLevelHolders(paramValues,timeSecs);
    return true;
  }

  /**
   * Updates a dynamic parameter of the station (at the current time) and
   * rates it.
   * @param paramValues the settings object, or null if none.
   * @param name the parameter name.
   * @param data the parameter value string, or null if unknown.
   * @param agentObj the agent that sent the value, or null if none.
   * @return true if updated; false if an error occurred.
   */
  public boolean updateDynamicParam(ParamValues paramValues,String name,
                                           String data,AgentInfo agentObj)
  {
    return updateDynamicParam(paramValues,name,data,0,agentObj);
  }

  /**
   * Enters the station's current status and usage levels into the
   * "Performance" and "Usage Level" parameter holders (and the levels
   * cache, if enabled).  The holders are created once a settings object
   * is available (for their histories).
   * @param paramValues the settings object, or null to use the one last
   * given.
   * @param timeVal the time of the levels, in seconds since 1970.
   */
  private void updateLevelHolders(ParamValues paramValues,long timeVal)
  {
    // The levels are read before the lock is taken; a cache entry is made even when no settings
    // object exists yet.
    final String statusStr = getStatusLevel().getName();
    final String usageStr = getUsageLevel().getName();
    synchronized(this)
    {
      if(levelsCacheMap != null)
        putCacheLevels(timeVal,statusStr,usageStr);
      // With no settings object given or stored, the holders are not created, so the next update
      // tries again.
      if(paramValues == null && (paramValues=paramValuesObj) == null)
        return;
      if(statusParamHolder == null)
      {
        statusParamHolder = new DynamicParamHolder(this,paramValues,
                       STATUS_PARAM_NAME,statusStr,null,null,timeVal,
                                                    ArchiveParameterFlag.TRUE);
      }
      else
        statusParamHolder.updateParamValue(statusStr,timeVal);
      if(usageParamHolder == null)
      {
        usageParamHolder = new DynamicParamHolder(this,paramValues,
                         USAGE_PARAM_NAME,usageStr,null,null,timeVal,
                                                    ArchiveParameterFlag.TRUE);
      }
      else
        usageParamHolder.updateParamValue(usageStr,timeVal);
    }
  }

  /**
   * Returns the holder of the station's status-level history.
   * @return the holder, or null if no status level has been entered yet.
   */
  public synchronized DynamicParamHolder getStatusParamHolder()
  {
    return statusParamHolder;
  }

  /**
   * Returns the holder of the station's usage-level history.
   * @return the holder, or null if no usage level has been entered yet.
   */
  public synchronized DynamicParamHolder getUsageParamHolder()
  {
    return usageParamHolder;
  }

  /**
   * Returns the dynamic parameter with the given (holder) name.
   * @param name the holder name of the parameter.
   * @return the parameter holder, or null if not found.
   */
  public DynamicParamHolder getDynamicParamHolder(String name)
  {
    return dynParamTable.get(name);
  }

  /**
   * Returns the dynamic parameters changed at or after the given time.
   * @param timeVal the time in seconds since 1970 (0 for all).
   * @return a vector of DynamicParamHolder objects.
   */
  public Vector getDynamicParamsVec(long timeVal)
  {
    return dynParamTable.getTableVec(timeVal);
  }

  /**
   * Determines if the given parameter holder is one of the station's
   * dynamic parameters.
   * @param holderObj the parameter holder.
   * @return true if found; false if not.
   */
  public boolean containsDynamicParam(DynamicParamHolder holderObj)
  {
    return dynParamTable.containsValue(holderObj);
  }

  /**
   * Closes the histories (and archives) of the station's parameters.
   */
  public void closeParamHistories()
  {
    dynParamTable.closeParamHistories();
    synchronized(this)
    {
      if(statusParamHolder != null)
        statusParamHolder.closeHistory();
      if(usageParamHolder != null)
        usageParamHolder.closeHistory();
    }
  }

  /**
   * Enters the configured information of the given station (read again
   * from the stations-info file) into this station.
   * @param stationObj the station holding the new information.
   */
  public void enterStationInfo(Station stationObj)
  {
    final UsageLevelTag newCfgUsage;
    final boolean usageChangedFlag;
    // Both monitors are held so that stationObj's fields are read together. The short name, the
    // dynamic parameters and the current usage level are not copied.
    synchronized(this)
    {
      synchronized(stationObj)
      {
        longName = stationObj.longName;
        helpString = stationObj.helpString;
        networkName = stationObj.networkName;
        groupNamesVec.clear();
        groupNamesVec.addAll(stationObj.groupNamesVec);
        cfgParamsTable.clear();
        // Overwrites made at run time are lost when the station info is entered again.
        overwrittenCfgNamesSet.clear();
        for(Enumeration e=stationObj.cfgParamsTable.keys(); e.hasMoreElements(); )
        {
          final Object key = e.nextElement();
          cfgParamsTable.put(key,stationObj.cfgParamsTable.get(key));
        }
        newCfgUsage = stationObj.cfgUsageLevel;
        // null to null counts as no change, and null to a level counts as a change. When the
        // configured level is unchanged, a usage level set at run time stays.
        usageChangedFlag = (newCfgUsage != null) ?
                        !newCfgUsage.equals(cfgUsageLevel) : (cfgUsageLevel != null);
        cfgUsageLevel = newCfgUsage;
      }
    }
    // A null rule set in the new info leaves the current one in place.
    changeRuleSet(stationObj.getRuleSet());
    if(usageChangedFlag)
      setUsageLevel(paramValuesObj,newCfgUsage);
  }

  /**
   * Marks a usage-change request as pending.
   */
  public synchronized void setControlFlag()
  {
    controlFlag = true;
    // Starting a request clears the previous result and timeout.
    controlResultStr = null;
    controlTimeoutSec = -1;
  }

  /**
   * Ends a pending usage-change request.
   * @param msgStr the result message of the request.
   */
  public synchronized void clearControlFlag(String msgStr)
  {
    controlFlag = false;
    controlResultStr = msgStr;
  }

  /**
   * Returns the result of the last usage-change request.
   * @return the result message, or null while a request is pending or if
   * there has been no request.
   */
  public synchronized String getControlResult()
  {
    return controlFlag ? null : controlResultStr;
  }

  /**
   * Sets the timeout (given by the control agent) of the pending
   * usage-change request.
   * @param timeoutSec the timeout in seconds.
   */
  public synchronized void setControlTimeoutSec(int timeoutSec)
  {
    controlTimeoutSec = timeoutSec;
  }

  /**
   * Returns the timeout of the pending usage-change request.
   * @return the timeout in seconds, or -1 if not available.
   */
  public synchronized int getControlTimeoutSec()
  {
    return controlTimeoutSec;
  }

  /**
   * Loads the station's dynamic parameters (and its level histories) from
   * the parameter-history archive files.  A parameter of an agent is
   * loaded only if the agent is in the given agents table.
   * @param paramValues the settings object.
   * @param sLevelTableObj the status level table (unused; the levels are
   * kept by name).
   * @param uLevelTableObj the usage level table.
   * @param agentsTable the table of agents, or null if none.
   * @param minTimeVal the oldest value time to load, in seconds since 1970,
   * or -1 for all.
   */
  public void loadDynParamsFromArchive(ParamValues paramValues,
                StatusLevelTable sLevelTableObj,UsageLevelTable uLevelTableObj,
                                    GroupTable agentsTable,long minTimeVal)
  {
    final String[] fNames;
    // A missing or unreadable directory makes File.list return null, so nothing is loaded and the
    // settings object is not stored.
    if(paramValues == null || (fNames=new File(
            ParamHistoryTable.getStationArchiveDirName(paramValues,shortName)).
                                                             list()) == null)
    {
      return;
    }
    synchronized(this)
    {
      paramValuesObj = paramValues;
    }
    String holderName, paramName;
    AgentInfo agentObj;
    DynamicParamHolder holderObj;
    int pos;
    for(int i=0; i<fNames.length; ++i)
    {
      try
      {
        // File names are URL-encoded holder names; a name that cannot be decoded is skipped.
        holderName = URLDecoder.decode(fNames[i],
                                       ParamHistoryTable.FNAME_ENCODING);
      }
      catch(UnsupportedEncodingException ex)
      {
        continue;
      }
      if(holderName.equals(STATUS_PARAM_NAME) ||
                                          holderName.equals(USAGE_PARAM_NAME))
      {
        continue;       //level histories loaded below
      }
      agentObj = null;
      paramName = holderName;
      // Agent holders are named "[long name]: param". Example: "[Agent1]: Latency" gives pos 7,
      // agent "Agent1" and parameter "Latency".
      if(holderName.startsWith("[") && (pos=holderName.indexOf("]: ")) > 0)
      {  //parameter of an agent; find agent by long name
        final String agentLongName = holderName.substring(1,pos);
        paramName = holderName.substring(pos+3);
        Object obj;
        if(agentsTable != null)
        {
          for(Enumeration e=agentsTable.elements(); e.hasMoreElements(); )
          {
            if((obj=e.nextElement()) instanceof AgentInfo &&
                       agentLongName.equals(((AgentInfo)obj).getLongName()))
            {
              agentObj = (AgentInfo)obj;
              break;
            }
          }
        }
        // A parameter whose agent is not found is not loaded.
        if(agentObj == null)
          continue;     //agent not known
      }
      // A parameter already in the table is never replaced by archive data.
      if(dynParamTable.get(paramName,agentObj) != null)
        continue;       //parameter already in table
      final RuleSet ruleSet = getRuleSet();
      // The holder starts with no value and time 0, using the criteria from the current rule set.
      holderObj = new DynamicParamHolder(this,paramValues,paramName,null,
                agentObj,(ruleSet != null) ? ruleSet.get(paramName) : null,0);
      // A holder that takes no value from its history is closed and not added.
      if(holderObj.updateFromNewestHistoryItem(minTimeVal))
        dynParamTable.updateParameter(this,paramValues,holderObj);
      else
        holderObj.closeHistory();
    }
    // The holders must be loaded with their archive history first, so that updateLevelHolders
    // appends the current levels instead of creating new holders.
    loadLevelHolders(paramValues,minTimeVal);
    updateLevelHolders(paramValues,UtilFns.getSystemTimeSec());
  }

  /**
   * Creates the "Performance" and "Usage Level" parameter holders (if not
   * yet created) with their histories loaded from the archive.
   * @param paramValues the settings object.
   * @param minTimeVal the oldest value time to use, in seconds since 1970.
   */
  private synchronized void loadLevelHolders(ParamValues paramValues,
                                                            long minTimeVal)
  {
    if(statusParamHolder == null)
    {
      statusParamHolder = new DynamicParamHolder(this,paramValues,
                       STATUS_PARAM_NAME,null,null,null,0,
                                                    ArchiveParameterFlag.TRUE);
      statusParamHolder.updateFromNewestHistoryItem(minTimeVal);
    }
    if(usageParamHolder == null)
    {
      usageParamHolder = new DynamicParamHolder(this,paramValues,
                         USAGE_PARAM_NAME,null,null,null,0,
                                                    ArchiveParameterFlag.TRUE);
      usageParamHolder.updateFromNewestHistoryItem(minTimeVal);
    }
  }

  /**
   * Fills the station's levels cache from the histories of its status and
   * usage levels (loaded from the archive) up to the given time, and
   * enables the cache.
   * @param paramValues the settings object.
   * @param baseTimeVal the latest time to load, in seconds since 1970.
   * @param sLevelTableObj the status level table (unused; the levels are
   * kept by name).
   * @param uLevelTableObj the usage level table (unused).
   */
  public synchronized void preloadAndEnableLevelsCache(ParamValues paramValues,
                         long baseTimeVal,StatusLevelTable sLevelTableObj,
                                               UsageLevelTable uLevelTableObj)
  {
    // -1 loads the full history. Any existing cache is replaced by a new one.
    loadLevelHolders(paramValues,-1);
    levelsCacheMap = new TreeMap();
    final Vector statusVec = statusParamHolder.getHistoryVector(0,baseTimeVal);
    final Vector usageVec = usageParamHolder.getHistoryVector(0,baseTimeVal);
    int sIdx = 0, uIdx = 0;
    // These levels hold until the first history entry of each kind.
    String statusStr = StatusLevelTag.getUnknownStatusTag().getName();
    String usageStr = UsageLevelTag.getUndefinedUsageTag().getName();
    ValueTimeBlock sBlk, uBlk;
    long timeVal;
    while(sIdx < statusVec.size() || uIdx < usageVec.size())
    {    //merge the two histories in time order
      sBlk = (sIdx < statusVec.size()) ?
                                 (ValueTimeBlock)statusVec.elementAt(sIdx) : null;
      uBlk = (uIdx < usageVec.size()) ?
                                  (ValueTimeBlock)usageVec.elementAt(uIdx) : null;
      // On a tie, both entries are used in one step, making one cache entry. Example: status at
      // 100 and 200, usage at 100 and 150, gives entries at 100, 150 and 200.
      if(uBlk == null || (sBlk != null && sBlk.timestamp <= uBlk.timestamp))
      {
        timeVal = sBlk.timestamp;
        statusStr = String.valueOf(sBlk.data);
        ++sIdx;
        if(uBlk != null && uBlk.timestamp == timeVal)
        {
          usageStr = String.valueOf(uBlk.data);
          ++uIdx;
        }
      }
      else
      {
        timeVal = uBlk.timestamp;
        usageStr = String.valueOf(uBlk.data);
        ++uIdx;
      }
      // An entry equal to the newest one is dropped.
      putCacheLevels(timeVal,statusStr,usageStr);
    }
  }

  /**
   * Enters levels into the levels cache (if they differ from the newest
   * entry).
   * @param timeVal the time of the levels, in seconds since 1970.
   * @param statusStr the status-level name.
   * @param usageStr the usage-level name.
   */
  private void putCacheLevels(long timeVal,String statusStr,String usageStr)
  {
    // Example: "STA1:Unknown,Undefined".
    final String str = shortName + ":" + statusStr + "," + usageStr;
    if(levelsCacheMap.isEmpty() ||
                      !str.equals(levelsCacheMap.get(levelsCacheMap.lastKey())))
    {
      // Levels that differ but have the same time overwrite the entry for that time.
      levelsCacheMap.put(new Long(timeVal),str);
    }
  }

  /**
   * Removes the levels-cache entries older than the given time (the newest
   * entry before that time is kept, since it gives the levels at that time).
   * @param purgeTimeVal the oldest time to keep, in seconds since 1970.
   */
  public synchronized void purgeOldLevelsCacheEntries(long purgeTimeVal)
  {
    if(levelsCacheMap == null)
      return;
    // headMap holds the keys strictly before purgeTimeVal, and removing through its iterator
    // removes from levelsCacheMap. Example: entries at 10, 20 and 30 with a purge at 25 remove 10
    // and keep 20.
    final Map headMap = levelsCacheMap.headMap(new Long(purgeTimeVal));
    // An empty headMap gives -1, so nothing is removed.
    int count = headMap.size() - 1;
    for(Iterator iter=headMap.keySet().iterator();
                                            count > 0 && iter.hasNext(); --count)
    {
      iter.next();
      iter.remove();
    }
  }

  /**
   * Returns the station's levels at the given time from the levels cache.
   * @param timeVal the time in seconds since 1970.
   * @return the levels as "STA:status,usage", or an empty string if not
   * available.
   */
  public synchronized String getCacheLevelsAtTimeStr(long timeVal)
  {
    final SortedMap headMap;
    // timeVal+1 includes an entry at exactly timeVal. Example: with entries at 100 and 200, a
    // query at 200 gives the entry at 200 and a query at 50 gives "".
    if(levelsCacheMap == null || (headMap=levelsCacheMap.headMap(
                             new Long(timeVal+1))).isEmpty())
    {
      return "";
    }
    return (String)levelsCacheMap.get(headMap.lastKey());
  }

  /**
   * Returns a multiline string describing the station.
   * @param cfgParamsFlag true to include all configured parameters; false
   * to include only the configured parameters overwritten at run time.
   * @return a string describing the station.
   */
  public synchronized String getDisplayString(boolean cfgParamsFlag)
  {
    final StringBuffer buff = new StringBuffer();
    buff.append("[").append(shortName).append("]");
    if(longName != null)
      buff.append(" \"").append(longName).append("\"");
    if(dynamicCreatedFlag)
      buff.append(" (dynamically created)");
    buff.append(UtilFns.newline).append("  ruleSet=").append(
            (ruleSetObj != null) ? ruleSetObj.getName() : null).append(
                ", usage=").append(usageLevel).append(", status=").append(
                                                           getStatusLevel());
    if(networkName != null)
      buff.append(", network=").append(networkName);
    if(groupNamesVec.size() > 0)
    {
      buff.append(", groups=").append(UtilFns.enumToQuotedStrings(
                                       groupNamesVec.elements(),',',false));
    }
    buff.append(UtilFns.newline);
    StaticParameter paramObj;
    for(Enumeration e=cfgParamsTable.elements(); e.hasMoreElements(); )
    {
      paramObj = (StaticParameter)e.nextElement();
      // Without cfgParamsFlag, only the parameters overwritten at run time are listed.
      if(cfgParamsFlag || overwrittenCfgNamesSet.contains(paramObj.getName()))
      {
        buff.append("  ").append(paramObj.getName()).append(" = ").append(
                                   paramObj.getData()).append(UtilFns.newline);
      }
    }
    return buff.toString();
  }

  /**
   * Returns the station's short name.
   * @return the station's short name.
   */
  public String toString()
  {
    return shortName;
  }
}
