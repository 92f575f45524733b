package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.common.GUIServicesDefines;
import com.fendalia.trinetwatch.params.AgentInfo;
import com.fendalia.trinetwatch.params.DataStatusBlock;
import com.fendalia.trinetwatch.params.DynamicParamHolder;
import com.fendalia.trinetwatch.params.StaticParameter;
import com.fendalia.trinetwatch.ruleset.Criteria;
import com.fendalia.trinetwatch.ruleset.CriteriaTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.trinetwatch.station.GroupTable;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.trinetwatch.station.StationTable;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;
import com.fendalia.util.ValueTimeBlock;

import java.util.Enumeration;
import java.util.Vector;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;

/**
 * Implements the GUIServices interface for one connected GUI client.  Every
 * request is answered from the server's tables in the string forms that the
 * GUI client parses; every request also restarts the inactivity timer.
 */
public class GUIServices_impl extends _GUIServicesImplBase
{
  /** Name of the station parameter that carries the overall status level. */
  private static final String PERFORMANCE_PARAM_STR = "Performance";
  /** Name of the station parameter that carries the usage level. */
  private static final String USAGE_LEVEL_PARAM_STR = "Usage Level";

  private final Server serverObj;     //reference to the server object
  private final String idString;      //ID string for the GUI client
  /**
   * Derived from seconds, for example 300 s gives 300000 ms; 0 means the client never times out.
   */
  private final long inactivityTimeoutMS;  //inactivity timeout in ms
  /** System time (ms) of the last request from the client. */
  private long lastActivityTime;
  /** true while the object is connected to the ORB. */
  private boolean connectedFlag = false;
  /** true after a disconnect request or an inactivity timeout. */
  private boolean disPendingFlag = false;

  /**
   * Creates a services object for one GUI client.
   * @param serverObj the server object.
   * @param clientId the ID string for the GUI client.
   * @param inactivityTimeoutSecs the number of seconds without requests
   * after which the client is disconnected (0 = never).
   */
  public GUIServices_impl(Server serverObj, String clientId,
                          long inactivityTimeoutSecs)
  {
    this.serverObj = serverObj;
    idString = clientId;
    // The parameter is a long, so the multiplication is done in long arithmetic and large second
    // counts do not overflow an int.
    inactivityTimeoutMS = inactivityTimeoutSecs * 1000;
    lastActivityTime = System.currentTimeMillis();
  }

  /**
   * Sets the connected flag.
   * @param flgVal true if the object is connected to the ORB.
   */
  public void setConnectedFlag(boolean flgVal)
  {
    connectedFlag = flgVal;
  }

  /**
   * Checks whether the client has exceeded its inactivity timeout; if so
   * the disconnect-pending flag is set.
   */
  public void checkInactivityTimeout()
  {
    // The test is strictly greater, so with 300000 ms a request exactly 300000 ms ago does not yet
    // time out; the acceptor calls this about once a second, so detection can lag by up to that
    // much.
    if(connectedFlag && inactivityTimeoutMS > 0 &&
         System.currentTimeMillis() - lastActivityTime > inactivityTimeoutMS)
    {
      LogFile.getGlobalLogObj().info("GUIServices_impl:  Inactivity " +
                              "timeout reached for client " + idString);
      // Nothing here clears this flag, so a later request cannot cancel a pending disconnect.
      disPendingFlag = true;
    }
  }

  /**
   * Returns the disconnect-pending flag.
   * @return true if this object is to be disconnected.
   */
  public boolean getDisPendingFlag()
  {
    return disPendingFlag;
  }

  /**
   * Returns the ID string for the GUI client.
   * @return the ID string for the GUI client.
   */
  public String getIDString()
  {
    return idString;
  }

  /**
   * Restarts the inactivity timer (called for every request).
   */
  private void markActivity()
  {
    // Every public request calls this first, even when the lookup that follows fails.
    lastActivityTime = System.currentTimeMillis();
  }

  /**
   * Returns the station for the given name.
   * @param stationName the station name.
   * @return the station, or null if not found.
   */
  private Station getStation(String stationName)
  {
    final StationTable sTable;
    // A null name or a missing stations table gives null instead of an exception.
    if(stationName == null || (sTable=serverObj.getStationsTable()) == null)
      return null;
    return sTable.get(stationName);
  }

  /**
   * Puts quote characters around the given string.
   * @param str the string to use (null is returned as empty quotes).
   * @return the quoted string.
   */
  private static String quoteStr(Object str)
  {
    // For example, "abc" becomes "\"abc\"" and null becomes "\"\"".
    return "\"" + ((str != null) ? str.toString() : "") + "\"";
  }

  /**
   * Returns the usage-level table as a formatted string.
   * @return the usage-level table as a formatted string.
   */
  public String getUsageLevelTable()
  {
    markActivity();
    final UsageLevelTable tableObj = serverObj.getUsageLevelTable();
    return (tableObj != null) ? tableObj.encodeFormattedString() : "";
  }

  /**
   * Returns the status-level table as a formatted string.
   * @return the status-level table as a formatted string.
   */
  public String getStatusLevelTable()
  {
    markActivity();
    final StatusLevelTable tableObj = serverObj.getStatusLevelTable();
    return (tableObj != null) ? tableObj.encodeFormattedString() : "";
  }

  /**
   * Returns the status and usage levels of every station changed at or
   * after the given time: "time;STA:status,usage;...".
   * @param timeStamp the time (seconds) returned by the previous call, or
   * 0 for all stations.
   * @return the update string, led by the current server time.
   */
  public String getAllStationsUpdate(int timeStamp)
  {
    markActivity();
    final long timeVal = UtilFns.getSystemTimeSec();
    final StationTable sTable = serverObj.getStationsTable();
    // The server time comes first so the client can pass it back as the next timeStamp; with no
    // stations table the result is the time alone.
    return timeVal + ((sTable != null) ?
                         sTable.getUpdateString(null,timeStamp,false) : "");
  }

  /**
   * Returns the status and usage levels of every station changed at or
   * after the given time, with station locations:
   * "time;STA:status,usage:LL=lat,lon;...".
   * @param timeStamp the time (seconds) returned by the previous call, or
   * 0 for all stations.
   * @return the update string, led by the current server time.
   */
  public String getExtendedAllStationsUpdate(int timeStamp)
  {
    markActivity();
    final long timeVal = UtilFns.getSystemTimeSec();
    final StationTable sTable = serverObj.getStationsTable();
    return timeVal + ((sTable != null) ?
                          sTable.getUpdateString(null,timeStamp,true) : "");
  }

  /**
   * Returns the static and configured parameters of a station:
   * "STA;name:value;...".
   * @param stationName the station name.
   * @return the information string, or an empty string if the station
   * is not found.
   */
  public String getStationInfo(String stationName)
  {
    markActivity();
    final Station stationObj;
    if((stationObj=getStation(stationName)) == null)
      return "";
    final StringBuffer buff = new StringBuffer(stationObj.getShortName());
    final Vector namesVec = new Vector();
    Object obj;
    StaticParameter paramObj;
    // Static parameters come first and their names are recorded, so a configured parameter with
    // the same name is left out. Entries with a null name or null data are skipped.
    for(Enumeration e=stationObj.getStaticParamsEnum(); e.hasMoreElements(); )
    {  //for each static parameter of the station
      if((obj=e.nextElement()) instanceof StaticParameter &&
            (paramObj=(StaticParameter)obj).getName() != null &&
                                                paramObj.getData() != null &&
                                    !namesVec.contains(paramObj.getName()))
      {
        namesVec.add(paramObj.getName());
        buff.append(";" + quoteStr(paramObj.getName()) + ":" +
                                               quoteStr(paramObj.getData()));
      }
    }
    //add the parameters from the station configuration:
    for(Enumeration e=stationObj.getCfgParamsEnum(); e.hasMoreElements(); )
    {
      if((obj=e.nextElement()) instanceof StaticParameter &&
            (paramObj=(StaticParameter)obj).getName() != null &&
                                                paramObj.getData() != null &&
                                    !namesVec.contains(paramObj.getName()))
      {
        namesVec.add(paramObj.getName());
        buff.append(";" + quoteStr(paramObj.getName()) + ":" +
                                               quoteStr(paramObj.getData()));
      }
    }
    if(namesVec.isEmpty())             //no parameters; "name;" as clients expect
      buff.append(';');
    return buff.toString();
  }

  /**
   * Appends "name:value,level" entries for the given dynamic parameters.
   * @param buff the buffer to append to.
   * @param paramsVec the vector of DynamicParamHolder objects.
   * @param uLevel the usage level used to rate the values.
   */
  private static void appendParamEntries(StringBuffer buff, Vector paramsVec,
                                                        UsageLevelTag uLevel)
  {
    Object obj;
    DynamicParamHolder holderObj;
    StatusLevelTag sLevel;
    for(Enumeration e=paramsVec.elements(); e.hasMoreElements(); )
    {
      if((obj=e.nextElement()) instanceof DynamicParamHolder)
      {
        holderObj = (DynamicParamHolder)obj;
        // A null value is shown as "?", the form agents use for "unknown".
        buff.append(";" + quoteStr(holderObj.getName()) + ":" +
                   quoteStr((holderObj.getData() != null) ?
                                               holderObj.getData() : "?"));
        // The level follows the value after a comma and is not quoted; it is added only when the
        // parameter has a rating at this usage level.
        if((sLevel=holderObj.getStatusLevel(uLevel)) != null)
          buff.append("," + sLevel);
      }
    }
  }

  /**
   * Returns the parameters of a station changed at or after the given
   * time: "time;STA;Performance:status,status;Usage Level:usage;
   * name:value,level;...".
   * @param stationName the station name.
   * @param timeStamp the time (seconds) returned by the previous call, or
   * 0 for all parameters.
   * @return the update string, or an empty string if the station is not
   * found.
   */
  public String getStationUpdate(String stationName, int timeStamp)
  {
    markActivity();
    final long timeVal = UtilFns.getSystemTimeSec();
    final Station stationObj;
    if((stationObj=getStation(stationName)) == null)
      return "";
    final StringBuffer buff = new StringBuffer(timeVal + ";" +
                                                 stationObj.getShortName());
    final UsageLevelTag uLevel = stationObj.getUsageLevel();
    // The test is >=, so a change made in the same second as the given time is included; passing
    // back the returned time can repeat such items.
    if(stationObj.getStatusUsageTimeValue(null) >= timeStamp)
    {  //overall levels changed since given time
      final StatusLevelTag sLevel = stationObj.getStatusLevel();
      if(sLevel != null)
      {
        // The status appears twice: as the quoted value and as the unquoted level, in the same
        // name:value,level form as the dynamic parameters.
        buff.append(";" + quoteStr(PERFORMANCE_PARAM_STR) + ":" +
                                         quoteStr(sLevel) + "," + sLevel);
      }
      if(uLevel != null)
      {
        // The usage entry has a value but no level part.
        buff.append(";" + quoteStr(USAGE_LEVEL_PARAM_STR) + ":" +
                                                          quoteStr(uLevel));
      }
    }
    appendParamEntries(buff,stationObj.getDynamicParamsVec(timeStamp),
                                                                     uLevel);
    return buff.toString();
  }

  /**
   * Returns the dynamic parameters of a station changed at or after the
   * given time: "time;STA;name:value,level;...".
   * @param stationName the station name.
   * @param timeStamp the time (seconds) returned by the previous call, or
   * 0 for all parameters.
   * @return the parameters string, or an empty string if the station is
   * not found.
   */
  public String getStationChgdParams(String stationName, int timeStamp)
  {
    markActivity();
    final long timeVal = UtilFns.getSystemTimeSec();
    final Station stationObj;
    if((stationObj=getStation(stationName)) == null)
      return "";
    final StringBuffer buff = new StringBuffer(timeVal + ";" +
                                                 stationObj.getShortName());
    appendParamEntries(buff,stationObj.getDynamicParamsVec(timeStamp),
                                                 stationObj.getUsageLevel());
    return buff.toString();
  }

  /**
   * Returns the list of subset-of-stations property names:
   * "\"Group\",\"Network\",...".
   * @return the quoted, comma-separated list of property names.
   */
  public String getPropertyList()
  {
    markActivity();
    return UtilFns.enumToQuotedStrings(
                            serverObj.getSubsetPropTable().keys(),',',true);
  }

  /**
   * Returns the comparison mask and the values for a subset-of-stations
   * property: "mask;\"value1\",\"value2\",...".
   * @param propName the property name.
   * @return the mask and values string, or an empty string if the
   * property is not found.
   */
  public String getPropValuesList(String propName)
  {
    markActivity();
    final SubsetPropInfo sPropObj;
    if((sPropObj=getSubsetPropInfo(propName)) == null)
      return "";
    return sPropObj.getPropCodeMask() + ";" +
             UtilFns.enumToQuotedStrings(sPropObj.getGroupKeys(),',',true);
  }

  /**
   * Returns the subset-property object for the given property name.
   * @param propName the property name.
   * @return the SubsetPropInfo object, or null if not found.
   */
  private SubsetPropInfo getSubsetPropInfo(String propName)
  {
    final Object obj;
    if(propName != null && (obj=serverObj.getSubsetPropTable().get(
                                      propName)) instanceof SubsetPropInfo)
    {
      return (SubsetPropInfo)obj;
    }
    return null;
  }

  /**
   * Returns the stations that match the given subset-of-stations criteria.
   * @param propName the property name.
   * @param compCode the comparison code (GUIServicesDefines.PROP_CODE_...).
   * @param valueStr the value to compare against.
   * @return the comma-separated list of station names, or an empty string
   * if none match.
   */
  public String getSubsetStationsList(String propName, int compCode,
                                                            String valueStr)
  {
    markActivity();
    final SubsetPropInfo sPropObj;
    if((sPropObj=getSubsetPropInfo(propName)) == null)
      return "";
    final String retStr;
    return ((retStr=sPropObj.getStationsString(compCode,
                        UtilFns.removeQuoteChars(valueStr,true))) != null) ?
                                                                 retStr : "";
  }

  /**
   * Returns the status and usage levels of the stations that match the
   * given subset-of-stations criteria and changed at or after the given
   * time: "time;STA:status,usage;...".
   * @param timeStamp the time (seconds) returned by the previous call, or
   * 0 for all stations.
   * @param propName the property name.
   * @param compCode the comparison code (GUIServicesDefines.PROP_CODE_...).
   * @param valueStr the value to compare against.
   * @return the update string, led by the current server time.
   */
  public String getSubsetStationsUpdate(int timeStamp, String propName,
                                             int compCode, String valueStr)
  {
    markActivity();
    final long timeVal = UtilFns.getSystemTimeSec();
    final SubsetPropInfo sPropObj;
    if((sPropObj=getSubsetPropInfo(propName)) == null)
      return Long.toString(timeVal);
    valueStr = UtilFns.removeQuoteChars(valueStr,true);
    //use property's own updater if it has one (agents):
    String str = sPropObj.getSubsetUpdateString(timeStamp,compCode,valueStr);
    // Only null means the property has no updater of its own; an empty string from the updater is
    // returned as it is.
    if(str == null)
    {  //no updater for property; use stations table for value
      final StationTable sTable;
      str = ((sTable=sPropObj.getStationsTable(compCode,valueStr)) != null) ?
                                          sTable.getUpdateString(timeStamp) : "";
    }
    return timeVal + str;
  }

  /**
   * Requests a usage-level change for a station; the request goes to the
   * control agents and its result is fetched with 'getUsageResult()'.
   * @param stationName the station name.
   * @param newUsageLevel the name (or number) of the new usage level.
   * @return an empty string if the request was sent, otherwise a message
   * describing the error.
   */
  public String setStationUsage(String stationName, String newUsageLevel)
  {
    markActivity();
    final Station stationObj;
    if((stationObj=getStation(stationName)) == null)
      return "Station \"" + stationName + "\" not found.";
    final UsageLevelTable uTable = serverObj.getUsageLevelTable();
    UsageLevelTag uLevel = (uTable != null && newUsageLevel != null) ?
                                          uTable.get(newUsageLevel) : null;
    // The lookup by name is tried first, then the level number. A null table or a null or
    // non-numeric string makes the number lookup throw, and the catch turns that into the
    // invalid-level reply.
    if(uLevel == null || uLevel == UsageLevelTag.getUndefinedUsageTag())
    {  //no level found by name; try level number
      try
      {
        uLevel = uTable.get(Integer.parseInt(newUsageLevel.trim()));
      }
      catch(Exception ex)
      {
        uLevel = null;
      }
    }
    if(uLevel == null || uLevel == UsageLevelTag.getUndefinedUsageTag())
      return "Invalid usage level (\"" + newUsageLevel + "\").";
    final S2CTA_impl ctaRequestObj;
    if((ctaRequestObj=serverObj.getCTARequestObj()) == null)
      return "Unable to access the control agents.";
    // Other services objects use the same server object, so the pending check, the control flag
    // and the send are serialized across all clients.
    synchronized(serverObj)
    {  //only one request per station at a time
      if(serverObj.getStationCtrlThread(stationObj.getShortName()) != null)
        return "A usage change request is already pending for this station.";
      // The control flag is set before the request goes out.
      stationObj.setControlFlag();
      //create the manager that waits for the control agent's results:
      final CTA_Msg_Manager msgManObj =
                                   new CTA_Msg_Manager(serverObj,stationObj);
      if(!ctaRequestObj.sendRequest(stationObj.getShortName(),
                                  msgManObj.getIdString(),uLevel.getValue()))
      {
        // If the send fails, the manager is ended with the same message that is returned to the
        // client.
        msgManObj.terminateThread(
                         "Error sending usage change request to control agents.");
        return "Error sending usage change request to control agents.";
      }
    }
    LogFile.getGlobalLogObj().info("GUIServices_impl:  Usage change to \"" +
                           uLevel + "\" requested for station " + stationName +
                                                   " by client " + idString);
    // An empty string means only that the request was sent; the outcome is read later through
    // getUsageResult.
    return "";
  }

  /**
   * Returns the result of the last usage-level change request for a
   * station.
   * @param stationName the station name.
   * @return an empty string while the request is pending, otherwise the
   * result message.
   */
  public String getUsageResult(String stationName)
  {
    markActivity();
    final Station stationObj;
    if((stationObj=getStation(stationName)) == null)
      return "Station \"" + stationName + "\" not found.";
    final String str = stationObj.getControlResult();
    return (str != null) ? str : "";
  }

  /**
   * Returns the timeout (given by the control agent) for the pending
   * usage-level change request of a station.
   * @param stationName the station name.
   * @return the timeout in seconds, or -1 if not available.
   */
  public int getUsageTimeout(String stationName)
  {
    markActivity();
    final Station stationObj;
    if((stationObj=getStation(stationName)) == null)
      return -1;
    return stationObj.getControlTimeoutSec();
  }

  /**
   * Returns the version string for the server.
   * @return the version string for the server.
   */
  public String getNSIVersionString()
  {
    markActivity();
    return Server.getVersion();
  }

  /**
   * Returns the server start time.
   * @return the server start time as a string.
   */
  public String getNSIStartTime()
  {
    markActivity();
    return serverObj.getServerStartTimeString();
  }

  /**
   * Returns the general help string.
   * @return the general help string.
   */
  public String getHelpString()
  {
    markActivity();
    return serverObj.getGeneralHelpString();
  }

  /**
   * Returns the help string for a station.
   * @param stationName the station name.
   * @return the help string, or an empty string if none.
   */
  public String getStationHelpString(String stationName)
  {
    markActivity();
    final Station stationObj;
    final String str;
    return ((stationObj=getStation(stationName)) != null &&
                   (str=stationObj.getHelpString()) != null) ? str : "";
  }

  /**
   * Returns the name of a parameter without any leading "[agent]: " part.
   * @param paramName the parameter name.
   * @return the parameter name without agent part.
   */
  private static String stripAgentName(String paramName)
  {
    // For a name in the form "[agent]: name", everything up to and including the suffix is cut
    // off. pos > 0 means a suffix at index 0 is not treated as the end of an agent part.
    final int pos;
    if(paramName != null &&
               paramName.startsWith(GUIServicesDefines.AGENT_PREFIX_STR) &&
         (pos=paramName.indexOf(GUIServicesDefines.AGENT_SUFFIX_STR)) > 0)
    {
      return paramName.substring(pos +
                               GUIServicesDefines.AGENT_SUFFIX_STR.length());
    }
    return paramName;
  }

  /**
   * Returns the help string for a parameter.
   * @param paramName the parameter name.
   * @return the help string, or an empty string if none.
   */
  public String getParameterHelpString(String paramName)
  {
    markActivity();
    String str;
    // The name is first looked up exactly as given, and only without its agent part if that lookup
    // finds nothing.
    if((str=serverObj.getParamHelpString(paramName)) == null)
      str = serverObj.getParamHelpString(stripAgentName(paramName));
    return (str != null) ? str : "";
  }

  /**
   * Returns the server name.
   * @return the server name.
   */
  public String getServerName()
  {
    markActivity();
    return serverObj.getServerName();
  }

  /**
   * Returns the parameter holder of a station for the given name; the
   * names "Performance" and "Usage Level" give the holders of the
   * station's overall levels.
   * @param stationObj the station.
   * @param paramName the parameter name (with or without agent part).
   * @return the parameter holder, or null if not found.
   */
  private static DynamicParamHolder getParamHolder(Station stationObj,
                                                         String paramName)
  {
    if(stationObj == null || paramName == null)
      return null;
    if(PERFORMANCE_PARAM_STR.equals(paramName))
      return stationObj.getStatusParamHolder();
    if(USAGE_LEVEL_PARAM_STR.equals(paramName))
      return stationObj.getUsageParamHolder();
    Object obj;
    DynamicParamHolder holderObj;
    DynamicParamHolder bareHolderObj = null;
    // Passing 0 lists every dynamic parameter. A match on the full name anywhere in the list wins
    // over a match on the bare parameter name; among bare-name matches the first one is kept.
    for(Enumeration e=stationObj.getDynamicParamsVec(0).elements();
                                                        e.hasMoreElements(); )
    {
      if((obj=e.nextElement()) instanceof DynamicParamHolder)
      {
        holderObj = (DynamicParamHolder)obj;
        if(paramName.equals(holderObj.getName()))
          return holderObj;
        if(bareHolderObj == null && paramName.equals(holderObj.getParamName()))
          bareHolderObj = holderObj;
      }
    }
    return bareHolderObj;
  }

  /**
   * Returns the history vector of a station parameter.
   * @param stationName the station name.
   * @param paramName the parameter name.
   * @param startTime the start time in seconds since 1970.
   * @param endTime the end time in seconds since 1970.
   * @return the vector of ValueTimeBlock objects, or null if none.
   */
  private Vector getHistoryVector(String stationName, String paramName,
                                                 long startTime,long endTime)
  {
    final DynamicParamHolder holderObj;
    if((holderObj=getParamHolder(getStation(stationName),paramName)) == null)
      return null;
    return holderObj.getHistoryVector(startTime,endTime);
  }

  /**
   * Returns the range and count of the history kept for a station
   * parameter.
   * @param stationName the station name.
   * @param paramName the parameter name.
   * @param startSysTime receives the time of the oldest item (seconds).
   * @param endSysTime receives the time of the newest item (seconds).
   * @param numValues receives the number of items.
   */
  public void getParameterInformation(String stationName, String paramName,
             LongHolder startSysTime, LongHolder endSysTime, IntHolder numValues)
  {
    markActivity();
    // The holders are zeroed first, so an unknown station, an unknown parameter or an empty
    // history all return zeros.
    startSysTime.value = endSysTime.value = 0;
    numValues.value = 0;
    final Vector vec = getHistoryVector(stationName,paramName,0,
                                                 UtilFns.getSystemTimeSec());
    final int vecSize;
    // Only the first and last elements are type-checked; the count includes every element.
    if(vec != null && (vecSize=vec.size()) > 0 &&
                        vec.firstElement() instanceof ValueTimeBlock &&
                                 vec.lastElement() instanceof ValueTimeBlock)
    {
      startSysTime.value = ((ValueTimeBlock)vec.firstElement()).timestamp;
      endSysTime.value = ((ValueTimeBlock)vec.lastElement()).timestamp;
      numValues.value = vecSize;
    }
  }

  /**
   * Returns the history of a station parameter: "\"value\",time;...".
   * @param stationName the station name.
   * @param paramName the parameter name.
   * @param startOffsSecs the start of the period, in seconds before now
   * (0 = from the oldest item).
   * @param endOffsSecs the end of the period, in seconds before now.
   * @return the history string (empty if no items).
   */
  public String getParameterHistory(String stationName, String paramName,
                                           int startOffsSecs, int endOffsSecs)
  {
    markActivity();
    final long timeVal = UtilFns.getSystemTimeSec();
    // For example, with the current time T, a start offset of 3600 and an end offset of 0 ask for
    // T-3600 to T. A start offset of 0 or less asks for the history from its oldest item.
    final Vector vec = getHistoryVector(stationName,paramName,
                  ((startOffsSecs > 0) ? (timeVal - startOffsSecs) : 0),
                                                    timeVal - endOffsSecs);
    if(vec == null)
      return "";
    final StringBuffer buff = new StringBuffer();
    Object obj;
    ValueTimeBlock blkObj;
    for(Enumeration e=vec.elements(); e.hasMoreElements(); )
    {
      if((obj=e.nextElement()) instanceof ValueTimeBlock)
      {
        blkObj = (ValueTimeBlock)obj;
        // The separator goes only between items, so an empty history gives an empty string.
        if(buff.length() > 0)
          buff.append(';');
        // A null value is shown as "?", as in the parameter lists.
        buff.append(quoteStr((blkObj.data != null) ? blkObj.data : "?") +
                                                       "," + blkObj.timestamp);
      }
    }
    return buff.toString();
  }

  /**
   * Returns the comparison set for a station parameter at the station's
   * usage level: "\"value\",\"status\";...".
   * @param stationName the station name.
   * @param paramName the parameter name.
   * @return the comparison-set string (empty if none).
   */
  public String getParameterCompSet(String stationName, String paramName)
  {
    markActivity();
    final Station stationObj;
    final DynamicParamHolder holderObj;
    final CriteriaTable critTableObj;
    if((stationObj=getStation(stationName)) == null ||
            (holderObj=getParamHolder(stationObj,paramName)) == null ||
                     (critTableObj=holderObj.getCriteriaTable()) == null)
    {
      return "";
    }
    final Criteria critObj = critTableObj.getCriteria(stationObj.getUsageLevel());
    return (critObj != null) ? critObj.getCompSetString() : "";
  }

  /**
   * Returns the names of the agents that have sent messages:
   * "\"name1\",\"name2\",...".
   * @param longNamesFlag true for the agents' long names (the form used
   * in parameter names), false for their short names.
   * @return the quoted, comma-separated list of agent names.
   */
  public String getAgentNames(boolean longNamesFlag)
  {
    markActivity();
    final Vector namesVec = new Vector();
    Object obj;
    for(Enumeration e=serverObj.getAgentsTable().elements();
                                                        e.hasMoreElements(); )
    {
      if((obj=e.nextElement()) instanceof AgentInfo)
      {
        namesVec.add(longNamesFlag ? ((AgentInfo)obj).getLongName() :
                                                   ((AgentInfo)obj).getName());
      }
    }
    return UtilFns.enumToQuotedStrings(namesVec.elements(),',',true);
  }

  /**
   * Returns the properties of an agent: "\"key\"=\"value\";...".
   * @param agentName the agent name (short or long name).
   * @param updateFlag 0 for all properties, 1 for only the properties
   * that change.
   * @return the properties string, or an empty string if the agent is
   * not found.
   */
  public String getAgentInfo(String agentName, int updateFlag)
  {
    markActivity();
    final GroupTable agentsTable = serverObj.getAgentsTable();
    Object obj;
    AgentInfo agentObj = null;
    // The short name is tried first as a table key; only when that finds nothing are the long
    // names searched one by one.
    if(!((obj=agentsTable.get(agentName)) instanceof AgentInfo))
    {  //not found by short name; look for long name
      for(Enumeration e=agentsTable.elements(); e.hasMoreElements(); )
      {
        if((obj=e.nextElement()) instanceof AgentInfo &&
                          ((AgentInfo)obj).getLongName().equals(agentName))
        {
          agentObj = (AgentInfo)obj;
          break;
        }
      }
    }
    else
      agentObj = (AgentInfo)obj;
    if(agentObj == null)
      return "";
    // Any nonzero updateFlag is treated as 1.
    return agentObj.getPropsAsQuotedStrings(updateFlag != 0);
  }

  /**
   * Returns the subsets whose stations have all been at one of the given
   * status levels since the given time:
   * "time;\"subset\",0,\"group\";...".
   * @param timeStamp the time (seconds) from which the subsets must have
   * been at the same status, or 0 for any time.
   * @param statusLevelsStr the status level name (or a comma-separated
   * list of names) to match.
   * @return the subsets string, led by the current server time.
   */
  public String getSameStatusSubsets(int timeStamp, String statusLevelsStr)
  {
    markActivity();
    final StringBuffer buff = new StringBuffer(
                                 Long.toString(UtilFns.getSystemTimeSec()));
    final Vector levelsVec;
    final StatusLevelTable sTable;
    // When same-status checking is off, or the table or the level list is missing, the reply is
    // just the server time.
    if(!serverObj.getSameStatusThreadFlag() ||
            (sTable=serverObj.getStatusLevelTable()) == null ||
              (levelsVec=UtilFns.quotedStringsToVector(statusLevelsStr)) == null)
    {
      return buff.toString();
    }
    Object obj;
    StatusLevelTag sLevel;
    // Output is grouped by level and then by property; an unknown level name adds nothing.
    for(Enumeration le=levelsVec.elements(); le.hasMoreElements(); )
    {  //for each status level name
      if((obj=le.nextElement()) instanceof String &&
                                  (sLevel=sTable.get((String)obj)) != null)
      {
        for(Enumeration e=serverObj.getSubsetPropTable().elements();
                                                        e.hasMoreElements(); )
        {  //for each subset property checked for same status
          if((obj=e.nextElement()) instanceof SubsetPropInfo &&
                            ((SubsetPropInfo)obj).getCheckSameStatusFlag())
          {
            buff.append(((SubsetPropInfo)obj).getSameStatusString(timeStamp,
                                                                    sLevel));
          }
        }
      }
    }
    return buff.toString();
  }

  /**
   * Returns the parameters of a station as they were at the given time:
   * "STA;name:value,level;...".
   * @param stationName the station name.
   * @param timeStamp the time in seconds since 1970.
   * @return the snapshot string, or an empty string if the station is
   * not found.
   */
  public String getStationSnapshot(String stationName, int timeStamp)
  {
    markActivity();
    final Station stationObj;
    if((stationObj=getStation(stationName)) == null)
      return "";
    final StringBuffer buff = new StringBuffer(stationObj.getShortName());
    //get the usage level at the given time:
    UsageLevelTag uLevel = null;
    DynamicParamHolder holderObj;
    DataStatusBlock blkObj;
    // The usage level at the given time is found first because the dynamic parameters below are
    // rated with it. If it cannot be found, null is passed down.
    if((holderObj=stationObj.getUsageParamHolder()) != null &&
              (blkObj=holderObj.getDataSnapshot(timeStamp,0,null)) != null &&
                                          blkObj.dataObj instanceof String &&
                                     serverObj.getUsageLevelTable() != null)
    {
      uLevel = serverObj.getUsageLevelTable().get((String)blkObj.dataObj);
    }
    if((holderObj=stationObj.getStatusParamHolder()) != null &&
              (blkObj=holderObj.getDataSnapshot(timeStamp,0,null)) != null &&
                                            blkObj.dataObj instanceof String)
    {
      // The status is written as quoted value and unquoted level, as in getStationUpdate.
      buff.append(";" + quoteStr(PERFORMANCE_PARAM_STR) + ":" +
                  quoteStr(blkObj.dataObj) + "," + blkObj.dataObj);
    }
    if(uLevel != null)
    {
      buff.append(";" + quoteStr(USAGE_LEVEL_PARAM_STR) + ":" +
                                                          quoteStr(uLevel));
    }
    Object obj;
    for(Enumeration e=stationObj.getDynamicParamsVec(0).elements();
                                                        e.hasMoreElements(); )
    {  //for each dynamic parameter
      if((obj=e.nextElement()) instanceof DynamicParamHolder &&
                  (blkObj=((DynamicParamHolder)obj).getDataSnapshot(
                                        timeStamp,0,uLevel)) != null)
      {
        buff.append(";" + quoteStr(((DynamicParamHolder)obj).getName()) +
                 ":" + quoteStr((blkObj.dataObj != null) ? blkObj.dataObj : "?"));
        if(blkObj.levelTagObj != null)
          buff.append("," + blkObj.levelTagObj);
      }
    }
    return buff.toString();
  }

  /**
   * Returns the status and usage levels of every station as they were at
   * the given time: "STA:status,usage;...".
   * @param timeStamp the time in seconds since 1970.
   * @return the snapshot string.
   */
  public String getAllStationsSnapshot(int timeStamp)
  {
    markActivity();
    final StationTable sTable;
    if((sTable=serverObj.getStationsTable()) == null)
      return "";
    // When the station-levels cache is enabled, the snapshot comes from the cache; otherwise it is
    // built from the tables.
    if(serverObj.isStationLevelsCacheEnabled())
      return sTable.getSnapshotStrFromCache(timeStamp);
    return sTable.getSnapshotString(timeStamp,0,
                  serverObj.getStatusLevelTable(),serverObj.getUsageLevelTable());
  }

  /**
   * Disconnects the client; the acceptor removes this object on its next
   * check.
   */
  public void disconnect()
  {
    LogFile.getGlobalLogObj().info("GUIServices_impl:  Disconnect requested " +
                                                "by client " + idString);
    // This only sets the flag. The object stays connected and keeps answering requests until the
    // acceptor's next pass removes it.
    disPendingFlag = true;
  }
}
