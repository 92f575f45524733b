package com.fendalia.trinetwatch.station;

import com.fendalia.trinetwatch.common.GUIServicesDefines;
import com.fendalia.trinetwatch.params.DataStatusBlock;
import com.fendalia.trinetwatch.params.DynamicParamHolder;
import com.fendalia.trinetwatch.params.ParamValues;
import com.fendalia.trinetwatch.params.StaticParameter;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.util.CfgPropValidator;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.IstiNotifyThread;
import com.fendalia.util.UtilFns;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Class StationTable describes a list of stations.
 */
public class StationTable {
  public static final String LAT_LON_PREFIX_TEXT = "LL=";

  private static final Integer DEFAULT_SAME_STATUS_PERCENT;
  private static final int MAX_SAME_STATUS_PERCENT = 100;
  private static final CfgPropValidator sameStatusPerecentValidator;
  private static int sameStatusPercent;

  /**
   * The validator accepts values from a strict majority (51) up to 100. The default is 100, which
   * means every station must share the same level.
   */
  static
  {
    Integer temp = new Integer(MAX_SAME_STATUS_PERCENT);
    sameStatusPerecentValidator = new CfgPropValidator(
                        new Integer(MAX_SAME_STATUS_PERCENT / 2 + 1), temp);
    DEFAULT_SAME_STATUS_PERCENT = temp;
    sameStatusPercent = DEFAULT_SAME_STATUS_PERCENT;
  }

  public static Integer getDefaultSameStatusPercent()
  {
      return DEFAULT_SAME_STATUS_PERCENT;
  }

  public static CfgPropValidator getSameStatusPerecentValidator()
  {
      return sameStatusPerecentValidator;
  }

  public static void setSameStatusPercent(int newValue)
  {
    // Out-of-range values are ignored silently and the previous percentage is kept. This is a
    // static setting, so it is shared by every StationTable.
    if (sameStatusPercent != newValue && sameStatusPerecentValidator.validateValue(new Integer(newValue)))
        sameStatusPercent = newValue;
  }

  /**
   * Hashtable containing stations:  hash-key = short-name, value = Station.
   */
  private FifoHashtable stationsTable = new FifoHashtable();

  private StatusLevelTag sameStatusLevel = null;
  private long           sameStatusTime  = 0L;

  /**
   * Station name comparator object.
   */
  private final StationNameComp sNameCompObj = new StationNameComp();

  /**
   * Internal thread object for purging old entries from cached levels.
   */
  private PurgeLevelsCacheThread purgeLevelsCacheThreadObj = null;

  /**
   * Class PurgeLevelsCacheThread periodically purges old entries
   * from the cached levels for stations.
   */
  protected class PurgeLevelsCacheThread extends IstiNotifyThread
  {
    /**
     * The number of seconds to maintain each station's levels cache.
     */
    protected final long stationLevelsCacheSecs;

    /**
     * Constructor for PurgeLevelsCacheThread.
     * @param stationLevelsCacheSecs The number of seconds to maintain
     * each station's levels cache.
     */
    public PurgeLevelsCacheThread(long stationLevelsCacheSecs)
    {
      super("PurgeStationLevelsCacheThread");
      int prValue;
      // Runs one step below the creating thread's priority (never below MIN_PRIORITY) so that
      // purging yields to other work.
      if ((prValue=getPriority()) > Thread.MIN_PRIORITY)
        setPriority(prValue-1);
      this.stationLevelsCacheSecs = stationLevelsCacheSecs;
    }

    /**
     * Run method for PurgeLevelsCacheThread thread.
     */
    public void run()
    {
      while(true)
      {    //outer loop; performs purge every 3,600,000 millisecond (1 hr)
        try
        {    //error checking
          // The first purge comes one hour after start, not immediately. A notify, for example
          // from terminate, ends the wait early.
          waitForNotify(3600000L);
          if(isTerminated())
          {    //termination flag set
            return;     //exit run method (terminate thread)
          }
          int i = 0;
          // Entries whose time is older than now minus the cache period are dropped. Example: with
          // a cache of 86400 seconds, anything older than 24 hours goes.
          long purgeTimeVal = UtilFns.getSystemTimeSec() - stationLevelsCacheSecs;
          Object objHld;
                         //go through tables until no more entries:
          while(i < stationsTable.size())
          {             //for each station in table
            if((objHld=stationsTable.elementAt(i++)) instanceof Station)
            {      //station object found
              ((Station)objHld).purgeOldLevelsCacheEntries(purgeTimeVal);
            }
            // A short pause between stations spreads the purge out, and it also lets termination
            // be noticed between stations.
            waitForNotify(5L);
            if(isTerminated())
            {       //termination has been requested
              return;     //exit run method (terminate thread)
            }
          }
        }
        catch(Exception ex)
        {      //some kind of error; report it
          System.err.println(getName() + " error:  " + ex);
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Adds a station to the table.
   * @param stationObj the station to add.
   * @return true if the station did not previously exist.
   */
  public boolean add(Station stationObj)
  {
    final String sNameStr;
    if((sNameStr=stationObj.getShortName()) == null ||
                                                      sNameStr.length() < 1)
    {    //invalid short station name
      return false;
    }
    // Duplicate short names are rejected and the existing entry is kept. A null or empty name was
    // already refused above.
    if(stationsTable.containsKey(sNameStr))
    {  //station already in table
      return false;       //return failed
    }
                         //add to table
    stationsTable.putSort(sNameStr, stationObj, true, sNameCompObj);
    return true;         //return successful
  }

  /**
   * Returns the station object with the given short station name.
   * @param sNameStr the short station name.
   * @return the station object, or null if no station found.
   */
  public Station get(String sNameStr)
  {
    if(sNameStr != null)
    {       //name not null
      Object objHld;
      if((objHld=stationsTable.get(sNameStr)) instanceof Station)
        return (Station)objHld;
    }
    return null;     //nothing found
  }

  /**
   * Removes the station object with the given short station name.
   * @param sNameStr the short station name.
   * @return the station object, or null if no station found.
   */
  public Station remove(String sNameStr)
  {
    if(sNameStr != null)
    {       //name not null
      Object objHld;
      if((objHld=stationsTable.remove(sNameStr)) instanceof Station)
        return (Station)objHld;
    }
    return null;     //nothing found
  }

  /**
   * Returns the object to synchronize on for thread-safe operations.
   * @return the object to synchronize on for thread-safe operations.
   */
  public Object getThreadSyncObj()
  {
    // Callers that iterate the enumerations or vectors and need a consistent view should
    // synchronize on this object. addAll, removeAll and enterTableData lock the same object.
    return stationsTable;
  }

  /**
   * Adds all the stations currently in the given table to this table.
   * @param srcTableObj the source station table..
   * @return true if a new Station was added for all entries in the
   * given table; false if one or more stations already exist in this
   * table.
   */
  public boolean addAll(StationTable srcTableObj)
  {
    boolean retFlag = true;
    synchronized(stationsTable)
    {
      for(Enumeration enumObj = srcTableObj.elements(); enumObj.hasMoreElements();)
      {
        Object objHld;
        if((objHld=enumObj.nextElement()) instanceof Station)
        {    //object is of correct type
          // add runs on the same thread and does not itself synchronize, so the outer lock holds
          // for the whole batch. One duplicate clears retFlag but does not stop the remaining
          // adds.
          if(!add((Station)objHld))
            retFlag = false;
        }
      }
    }
    return retFlag;
  }

  /**
   * Removes all the stations currently in the given table from
   * this table.
   * @param srcTableObj the source station table..
   * @return true if the station exists in this table and is removed
   * for all entries in the given table; false if one or more stations
   * do not exist in this table.
   */
  public boolean removeAll(StationTable srcTableObj)
  {
    boolean retFlag = true;
    synchronized(stationsTable)
    {
      for(Enumeration enumObj = srcTableObj.elements(); enumObj.hasMoreElements();)
      {
        Object objHld;
        if((objHld=enumObj.nextElement()) instanceof Station)
        {    //object is of correct type
          // Removal is by short name, so a different Station object with the same name in this
          // table is still removed.
          if(!(remove(((Station)objHld).getShortName()) instanceof Station))
            retFlag = false;
        }
      }
    }
    return retFlag;
  }

  /**
   * Updates entries in this table to those in the given table.  Stations
   * in this table that are not in the given table are removed; stations
   * in the give table that are not in this table are added.
   * @param srcTableObj the source station table..
   * @param closeRemFlag true to close the histories of any Station
   * object that is removed; false to not close histories.
   */
  public void enterTableData(StationTable srcTableObj,boolean closeRemFlag)
  {
    Object objHld;
    Station stationObj;
    synchronized(stationsTable)
    {         //only one thread allowed at a time
              //remove any existing entry that is not in given table
      for(Enumeration enumObj = stationsTable.elements();
                                            enumObj.hasMoreElements();)
      {       //for each station in hashtable
        if((objHld=enumObj.nextElement()) instanceof Station)
        {  //station object found
          if(!srcTableObj.containsKey(((Station)objHld).getShortName()))
          {     //this entry is not in given table
                   //remove entry from this table
            stationObj=remove(((Station)objHld).getShortName());
            // remove may return null if the entry has already gone. Histories are closed only when
            // the caller asks.
            if(closeRemFlag && stationObj != null)
              stationObj.closeParamHistories();
          }
        }
      }

              //for each entry in given table (to be updated)
      for(Enumeration enumObj = srcTableObj.elements();enumObj.hasMoreElements();)
      {       //for each station in hashtable
        if((objHld=enumObj.nextElement()) instanceof Station)
        {  //station object found
                   //get current station (if any)
          if((stationObj=get(((Station)objHld).getShortName())) != null)
          {        //station object found
                        //enter station data from given table
            stationObj.enterStationInfo((Station)objHld);
          }
          else          //no existing station
            add((Station)objHld);     //add from given table
        }
      }
    }
  }

  /**
   * Updates entries in this table to those in the given table.  Stations
   * in this table that are not in the given table are removed (their
   * histories are not closed); stations in the given table that are not
   * in this table are added.
   * @param srcTableObj the source station table..
   */
  public void enterTableData(StationTable srcTableObj)
  {
    enterTableData(srcTableObj,false);
  }

  /**
   * Returns true if the given station name is already in the
   * table.
   * @param sNameStr the short station name.
   * @return true if present, false if not.
   */
  public boolean containsKey(String sNameStr)
  {
    if(sNameStr == null)     //if name not valid
      return false;          //return false
    return stationsTable.containsKey(sNameStr);
  }

  /**
   * Returns true if the given Station object is present in the
   * table.
   * @param stationObj the station to look for.
   * @return true if present, false if not.
   */
  public boolean containsValue(Station stationObj)
  {
    if(stationObj == null)     //if station not valid
      return false;       //return false
    return stationsTable.containsValue(stationObj);
  }

  /**
   * Returns an enumerator of the keys in this table.
   * @return an enumerator of the keys in this table.
   */
  public Enumeration keys()
  {
    return stationsTable.keys();
  }

  /**
   * Returns an enumerator of the Station objects in this table.
   * @return an enumerator of the Station objects in this table.
   */
  public Enumeration elements()
  {
    return stationsTable.elements();
  }

  /**
   * Returns the number of stations in the table.
   * @return the number of stations in the table.
   */
  public int stationCount()
  {
    return stationsTable.size();
  }

  /**
   * Returns a vector containing the station keys.
   * @return a vector containing the station keys.
   */
  public Vector getKeysVector()
  {
    return stationsTable.getKeysVector();
  }

  /**
   * Returns a vector containing the Station references.
   * @return a vector containing the Station references.
   */
  public Vector getValuesVector()
  {
    return stationsTable.getValuesVector();
  }

  /**
   * Builds and returns a List String object from all stations whose updated
   * time for status or usage matches or exceeds the given time (without
   * lat/lon values).
   * @param agentName the agent name to return the status list for, or
   * null if none is to be used.
   * @param timeVal the time value to compare against.
   * @return the List String object created, or an empty string if no
   * matches.
   */
  public String getUpdateString(String agentName,long timeVal)
  {
    return getUpdateString(agentName,timeVal,false);
  }

  /**
   * Builds and returns a List String object from all stations whose updated
   * time for status or usage matches or exceeds the given time.
   * @param agentName the agent name to return the status list for, or
   * null if none is to be used.
   * @param timeVal the time value to compare against.
   * @param extendedFlag true to enable inclusion of lat/lon values along
   * with level text; false for no lat/lon values.
   * @return the List String object created, or an empty string if no
   * matches.
   */
  public String getUpdateString(String agentName,long timeVal,boolean extendedFlag)
  {
    StringBuffer retBuff = new StringBuffer();
    Object objHld;
    Station stationObj;
    for(Enumeration sTableEnum = stationsTable.elements();
                                     sTableEnum.hasMoreElements();)
    {    //for each station in hashtable
      if((objHld=sTableEnum.nextElement()) instanceof Station)
      {  //station object found
        stationObj=(Station)objHld;
        // Each entry is prefixed with ';', so a non-empty result starts with a separator, unlike
        // the snapshot strings. Entry form: ";name:status,usage", optionally followed by
        // ":LL=lat,lon".
        if(stationObj.getStatusUsageTimeValue(agentName) >= timeVal)
        {     //update time matches or exceeds given time value
          retBuff.append(";" + stationObj.getShortName() + ":" +
                    stationObj.getStatusLevel(agentName) + "," +
                             stationObj.getUsageLevel());
          if(extendedFlag)
          {  //extended information enabled; get lat/lon values
            StaticParameter latParam = stationObj.getCfgParam(
                GUIServicesDefines.STATION_LATITUDE_TEXT);
            StaticParameter lonParam = stationObj.getCfgParam(
                GUIServicesDefines.STATION_LONGITUDE_TEXT);
            // Lat/lon are appended only when both are configured.
            if(latParam != null && lonParam != null)
            {
              retBuff.append(":" + LAT_LON_PREFIX_TEXT + latParam.getData() +
                                                      "," + lonParam.getData());
            }
          }
        }
      }
    }
    return retBuff.toString();     //return string built
  }

  /**
   * Builds and returns a List String object from all stations whose updated
   * time for status or usage matches or exceeds the given time.
   * @param timeVal the time value to compare against.
   * @return the List String object created, or an empty string if no
   * matches.
   */
  public String getUpdateString(long timeVal)
  {
    return getUpdateString(null,timeVal);
  }

  /**
   * Builds and returns a List String object for all stations loaded-
   * data overall level text at the given time (used to provide a
   * "snapshot" of the overall level text at a given time).
   * @param dataTimeVal the time value to compare against.
   * @param prefetchTimeVal a time value to be used to prefetch next
   * archived data value, or minimum time to start archive search at.
   * @param sLevelTableObj the StatusLevelTable to use.
   * @param uLevelTableObj the UsageLevelTable to use.
   * @return the List String object created.
   */
  public String getSnapshotString(long dataTimeVal,long prefetchTimeVal,
                  StatusLevelTable sLevelTableObj,UsageLevelTable uLevelTableObj)
  {
    final Enumeration sTableEnum = stationsTable.elements();
    // An empty table returns "" at once, because the loop below calls nextElement before testing
    // for more elements.
    if(!sTableEnum.hasMoreElements())
      return "";       //no stations; return empty string
    StringBuffer retBuff = new StringBuffer();
    Object objHld;
    Station stationObj;
    DynamicParamHolder paramHldrObj;
    DataStatusBlock dStatBlkObj;
    DataStatusBlock dUsageStatBlkObj;
    StatusLevelTag sLevelObj;
    UsageLevelTag uLevelObj;
    while(true)
    {         //for each station in hashtable
      if((objHld=sTableEnum.nextElement()) instanceof Station)
      {  //station object found
        stationObj=(Station)objHld;
                   //get levels at given time value:
        if((paramHldrObj=stationObj.getStatusParamHolder()) != null &&
                       (dStatBlkObj=paramHldrObj.getDataSnapshot(dataTimeVal,
                                                   prefetchTimeVal,null)) != null &&
                                          (dStatBlkObj.dataObj instanceof String))
        {     //status Data Status Block instance found
          // The archived status text is mapped through the level table. The result is appended as
          // is, even if the lookup finds nothing.
          sLevelObj=sLevelTableObj.get((String)(dStatBlkObj.dataObj));    //get Status Level instance
        }
        else     //no data; set to "Unknown"
          sLevelObj=StatusLevelTag.getUnknownStatusTag();    //generate "Unknown" level
        if((paramHldrObj = stationObj.getUsageParamHolder()) != null &&
                      (dUsageStatBlkObj=paramHldrObj.getDataSnapshot(dataTimeVal,
                                                  prefetchTimeVal,null)) != null &&
                                         (dUsageStatBlkObj.dataObj instanceof String))
        {     //Data Status Block instance found
                   //get Usage Level instance
          uLevelObj=uLevelTableObj.get((String)(dUsageStatBlkObj.dataObj));
        }
        else     //no data; set to "Undefined"
          uLevelObj=UsageLevelTag.getUndefinedUsageTag();    //generate "Undefined" level
                                //append station short name and levels text
        retBuff.append(stationObj.getShortName() + ":" +
                            sLevelObj + "," + uLevelObj);
        StaticParameter latParam = stationObj.getCfgParam(
                            GUIServicesDefines.STATION_LATITUDE_TEXT);
        StaticParameter lonParam = stationObj.getCfgParam(
                            GUIServicesDefines.STATION_LONGITUDE_TEXT);
        if(latParam != null && lonParam != null)
        {
          retBuff.append(":" + LAT_LON_PREFIX_TEXT + latParam.getData() +
                                                  "," + lonParam.getData());
        }
      }
      // ';' is written only between entries, so there is no leading or trailing separator. A
      // non-Station entry still gets a separator.
      if(!sTableEnum.hasMoreElements())
        break;      //if no more in enumeration then no more stations
                                //append semicolon (station separator)
      retBuff.append(';');
    }
    return retBuff.toString();     //return string built
  }

  /**
   * Loads any dynamic parameter value history objects with data
   * from a given MetaDataSource/agent combination whose timetags come
   * after the given value.
   * @param paramValuesObj the ParamValues object to use.
   * @param sLevelTableObj the StatusLevelTable to use.
   * @param uLevelTableObj the UsageLevelTable to use.
   * @param agentsTable the GroupTable of agents to
   * use, or null if no agents table should be used.
   * @param minTimeVal the minimum time value to accept, or -1 to load
   * all entries in an availability range.
   */
  public void loadDynParamsFromArchive(ParamValues paramValuesObj,
          StatusLevelTable sLevelTableObj,UsageLevelTable uLevelTableObj,
                                               GroupTable agentsTable,long minTimeVal)
  {
    Object objHld;
    for(Enumeration enumObj = stationsTable.elements();
                                         enumObj.hasMoreElements();)
    {    //for each station in table
      if((objHld=enumObj.nextElement()) instanceof Station)
      {  //station object found
        ((Station)objHld).loadDynParamsFromArchive(paramValuesObj,
                            sLevelTableObj,uLevelTableObj,agentsTable,minTimeVal);
      }
    }
  }

  /**
   * Preloads and enables each station's internal levels cache with
   * any available data.
   * @param paramValuesObj the ParamValues object to use.
   * @param baseTimeVal the base time value to use for loading the
   * station's levels cache.
   * @param sLevelTableObj the StatusLevelTable to use.
   * @param uLevelTableObj the UsageLevelTable to use.
   */
  public void preloadAndEnableLevelsCaches(ParamValues paramValuesObj,
                         long baseTimeVal,StatusLevelTable sLevelTableObj,
                                               UsageLevelTable uLevelTableObj)
  {
    Object objHld;
    for(Enumeration enumObj = stationsTable.elements();
                                         enumObj.hasMoreElements();)
    {    //for each station in table
      if((objHld=enumObj.nextElement()) instanceof Station)
      {  //station object found
        ((Station)objHld).preloadAndEnableLevelsCache(paramValuesObj,
                            baseTimeVal,sLevelTableObj,uLevelTableObj);
      }
    }
  }

  /**
   * Starts execution of the thread that periodically purges any old
   * entries in each station's levels cache.
   * @param stationLevelsCacheSecs The number of seconds to maintain
   * each station's levels cache.
   */
  public void startLevelsCachesPurgeThread(long stationLevelsCacheSecs)
  {
                   //if older thread is running then terminate it
    if(purgeLevelsCacheThreadObj != null)
      purgeLevelsCacheThreadObj.terminate();
    purgeLevelsCacheThreadObj = new PurgeLevelsCacheThread(
                                             stationLevelsCacheSecs);
    purgeLevelsCacheThreadObj.start();
  }

  /**
   * Stops execution of the thread that periodically purges any old
   * entries in each station's levels cache.
   */
  public void stopLevelsCachesPurgeThread()
  {
    if(purgeLevelsCacheThreadObj != null)
    {
      purgeLevelsCacheThreadObj.terminate();
      purgeLevelsCacheThreadObj = null;
    }
  }

  /**
   * Builds and returns a List String object from all stations using
   * their internal cached levels data (used to provide a
   * "snapshot" of the overall level text at a given time).
   * @param dataTimeVal the time value to compare against.
   * @return the List String object created.
   */
  public String getSnapshotStrFromCache(long dataTimeVal)
  {
    final Enumeration sTableEnum = stationsTable.elements();
    if(!sTableEnum.hasMoreElements())
      return "";       //no stations; return empty string
    StringBuffer retBuff = new StringBuffer();
    Object objHld;
    Station stationObj;
    String str;
    while(true)
    {         //for each station in hashtable
      if((objHld=sTableEnum.nextElement()) instanceof Station)
      {  //station object found
        stationObj=(Station)objHld;
                   //get levels at given time value from internal cache:
        if((str=stationObj.getCacheLevelsAtTimeStr(dataTimeVal)).length() > 0)
        {
                                //append station short name and levels text
          retBuff.append(str);
          StaticParameter latParam =
              stationObj.getCfgParam(GUIServicesDefines.STATION_LATITUDE_TEXT);
          StaticParameter lonParam =
              stationObj.getCfgParam(GUIServicesDefines.STATION_LONGITUDE_TEXT);
          if(latParam != null && lonParam != null)
          {
            retBuff.append(":" + LAT_LON_PREFIX_TEXT + latParam.getData() +
                                                    "," + lonParam.getData());
          }
        }
        else if(sTableEnum.hasMoreElements())
          continue;      //loop back to get next entry
      }
      if(!sTableEnum.hasMoreElements())
        break;      //if no more in enumeration then no more stations
                                //append semicolon (station separator)
      retBuff.append(';');
    }
    return retBuff.toString();     //return string built
  }

  /**
   * Returns the Station object that contains the given DynamicParamHolder
   * object within its list of dynamic parameters.
   * @param dParam the DynamicParamHolder object to use
   * @return the station, or null if not found
   */
  public Station getStationForDParam(DynamicParamHolder dParam)
  {
    // Returns the first station holding the given parameter in table order. A linear scan, it
    // gives null when none holds it.
    for(Object obj, enu = stationsTable.elements();
                                           ((Enumeration)enu).hasMoreElements();)
    {    //for each station in hashtable
      if((obj=((Enumeration)enu).nextElement()) instanceof Station)
      {
        if(((Station)obj).containsDynamicParam(dParam))
          return (Station)obj;
      }
    }
    return null;
  }

  /**
   * Determines the status level shared by the required percentage of
   * stations and records it (with the current time) when it changes.
   */
  public void procSameStatusLevel()
  {
    StatusLevelTag newSameStatusLevel = findSameStatusLevel();

    // Compares by reference first so that two nulls count as unchanged. Otherwise equals is used,
    // and the time stamp is taken only when the level really changes.
    if (newSameStatusLevel == sameStatusLevel ||
        (newSameStatusLevel != null && newSameStatusLevel.equals(sameStatusLevel)))
        return;

    sameStatusLevel = newSameStatusLevel;
    sameStatusTime = UtilFns.getSystemTimeSec();
  }

  /**
   * Finds the status level held by at least the "same status" percentage
   * of the stations.
   * @return the status level found, or null if none.
   */
  private StatusLevelTag findSameStatusLevel()
  {
    Map countMap = null;
    Enumeration enumObj = stationsTable.elements();
    // The first count test needs every station to share one level. That is the only test made
    // before the map exists, which lets the common case of all stations alike return without
    // building a map.
    int minSameStatusCount = stationsTable.size();

    // Walks the stations in table order, grouping each run of consecutive equal levels so that one
    // map lookup covers the whole run; nLevelObj carries the first level of the next run into the
    // next pass.
    for (StatusLevelTag sLevelObj = nextStatusLevelTag(enumObj),
                                           nLevelObj; sLevelObj != null; sLevelObj = nLevelObj)
    {
      int count = 1;

      // Stops at the first level that differs or at the end of the table; equals(null) must return
      // false for the run to end at the end of the table.
      while (sLevelObj.equals((nLevelObj = nextStatusLevelTag(enumObj))))
        ++count;

      // A single run that covers every station wins at once, whatever the configured percentage.
      if (count >= minSameStatusCount)
        return sLevelObj;

      // The map and the rounded threshold are set up lazily, after the first run fails to cover
      // every station. From then on, counts of runs of the same level are summed.
      if (countMap == null)
      {
        // At 100 percent only a run covering every station can qualify, and the test above already
        // failed, so no level can reach the threshold.
        if (sameStatusPercent >= MAX_SAME_STATUS_PERCENT)
          return null;
        countMap = new HashMap();
        //round up the required station count
        minSameStatusCount = (stationsTable.size() * sameStatusPercent + MAX_SAME_STATUS_PERCENT - 1) / MAX_SAME_STATUS_PERCENT;
      }
      else
      {
        // Adds this run to the earlier runs of the same level, since equal levels need not be
        // adjacent in table order.
        Integer value = (Integer)countMap.get(sLevelObj);

        if (value != null)
          count += value.intValue();
      }

      if (count >= minSameStatusCount)
        return sLevelObj;

      // The count is stored only after it has failed the threshold, so the map holds running
      // totals that are still below the threshold.
      countMap.put(sLevelObj, new Integer(count));
    }

    return null;
  }

  private StatusLevelTag nextStatusLevelTag(Enumeration enumObj)
  {
    StatusLevelTag sLevelObj = null;
    Object objHld;

    if (enumObj.hasMoreElements())
    {
      if ((objHld = enumObj.nextElement()) instanceof Station)
        sLevelObj = ((Station)objHld).getRawStatusLevel();

      // A station with no raw level, or a non-Station entry, counts as "Unknown" rather than being
      // skipped. Null is returned only when the enumeration is exhausted, which is what ends the
      // loop in findSameStatusLevel.
      if (sLevelObj == null)
        sLevelObj = StatusLevelTag.getUnknownStatusTag();
    }

    return sLevelObj;
  }

  public StatusLevelTag getSameStatusLevel()
  {
    return sameStatusLevel;
  }

  public long getSameStatusTime()
  {
    return sameStatusTime;
  }

  /**
   * Returns a string describing this object (for display and
   * debugging purposes).
   * @return A string describing this object.
   */
  public String toString()
  {
    String returnString = "";
    Object objHld;
    for(Enumeration enumObj = stationsTable.keys();
                                 enumObj.hasMoreElements();)
    {    //for each key in table
      // Each key is looked up again so that only keys still mapped to a Station are shown.
      if((objHld=enumObj.nextElement()) instanceof String)
      {       //object is of correct type
        String sNameHld = (String)objHld;
        Station stationObj;
        if((stationObj=get(sNameHld)) != null)
        {     //station object found
                        //add formated station object to string
          returnString += stationObj.toString() + " ";
        }
      }
    }
    return returnString.trim();    //return formated string
  }

  /**
   * Returns a multiline string describing this object (for display and
   * debugging purposes).
   * @param cfgParamsFlag true to include all configuration parameters;
   * false to only include configuration parameters that have been
   * overwritten (for cfg-files listing).
   * @return Text describing this object.
   */
  public String getDisplayString(boolean cfgParamsFlag)
  {
    ByteArrayOutputStream btOutStream = new ByteArrayOutputStream();
    PrintWriter ps = new PrintWriter(btOutStream);
    Object objHld;
    for(Enumeration enumObj = stationsTable.keys();
                                enumObj.hasMoreElements();)
    {    //for each key in table
      if((objHld=enumObj.nextElement()) instanceof String)
      {       //object is of correct type
        String sNameHld = (String)objHld;
        Station stationObj;
        if((stationObj=get(sNameHld)) != null)
        {     //station object found
                        //add formated station object to string
          ps.println(stationObj.getDisplayString(cfgParamsFlag));
        }
      }
    }
    // The writer must be flushed before reading the byte buffer, or buffered text would be lost.
    ps.flush();
    return btOutStream.toString();       //return formated string
  }

  /**
   * Returns a multiline string describing this object (for display and
   * debugging purposes).
   * @return Text describing this object.
   */
  public String getDisplayString()
  {
    return getDisplayString(false);
  }
}
