package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.station.GroupTable;
import com.fendalia.trinetwatch.station.GroupTableInfo;
import com.fendalia.trinetwatch.station.StationTable;

import java.util.Enumeration;

public class SubsetPropInfo
{
  private final String name;
  private final byte propCodeMask;
  private final GroupTableInfo groupTableObj;
  private final StationsUpdatable stationUpdater;
  private boolean checkSameStatusFlag = false;

  public SubsetPropInfo(final String name, final byte propCodeMask,
                        final GroupTableInfo groupTableObj,
                        final StationsUpdatable stationUpdater)
  {
    this.name = name;
    this.propCodeMask = propCodeMask;
    // A null table is replaced by an empty GroupTable, so the methods below never need a null
    // check.
    this.groupTableObj = (groupTableObj!=null)?groupTableObj:new GroupTable();
    this.stationUpdater = stationUpdater;
  }

  /**
   * Gets subset name.
   * @return Subset name.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Gets subset property code mask.
   * @return Subset property code mask.
   */
  public byte getPropCodeMask()
  {
    return propCodeMask;
  }

  /**
   * Gets enumeration of subset group keys
   * @return Enumeration of subset group keys
   * (String values; empty string for stations without groups)
   */
  public Enumeration getGroupKeys()
  {
    return groupTableObj.keys();
  }

  /**
   * Gets string of stations in given group.
   * @param compCode Stations subset "completeness code".
   * @param groupName group name; empty string to fetch stations
   * that have no group name.
   * @return string of stations in group, empty string if no
   * stations in group.
   */
  public String getStationsString(int compCode, String groupName)
  {
    return groupTableObj.getStationsString(compCode,groupName);
  }

  /**
   * Gets stations table for given group.
   * @param compCode Stations subset "completeness code".
   * @param groupName group name; empty string to fetch stations
   * that have no group name.
   * @return Stations table for given group; null if group not
   * found.
   */
  public StationTable getStationsTable(int compCode, String groupName)
  {
    return groupTableObj.getStationsTable(compCode,groupName);
  }

  /**
   * Gets string for stations update message for subset.
   * @param timeVal time value to check for "same status"
   * time; 0 for don't check for "same status"
   * @param compCode stations subset "completeness code".
   * @param agentName agent name to include in "lasthost"
   * values.
   * @return The string for stations update message, in "SET"
   * message format, or null if no stations updater available.
   */
  public String getSubsetUpdateString(final long timeVal,
                                      final int compCode,
                                      final String agentName)
  {
    // Null means no updater was supplied at construction.
    if(stationUpdater == null)
      return null;
    return stationUpdater.getStationsUpdateString(this,timeVal,compCode,
                                                  agentName);
  }

  /**
   * Sets flag for "check for stations all at same status per group" feature.
   * @param flg true for "check for stations all at same status level per
   * group"; false for no check.
   */
  public void setCheckSameStatusFlag(boolean flg)
  {
    checkSameStatusFlag = flg;
  }

  /**
   * Gets flag for "check for stations all at same status per group" feature.
   * @return true if "check for stations all at same status level per group"
   * enabled; false if feature is disabled.
   */
  public boolean getCheckSameStatusFlag()
  {
    return checkSameStatusFlag;
  }

  /**
   * Checks for station status change for any groups that all have the same
   * status (needed to implement the "latchGroup" feature of the agent).
   * This method should be called periodically.
   */
  public void procSameStatusGroups()
  {
    Object obj;
    // Iterates over every value in the group table, including the entry for stations without a
    // group.
    for(Enumeration e=groupTableObj.elements();e.hasMoreElements();)
    {     //for each stations table in group table
      if((obj=e.nextElement()) instanceof StationTable)
      {   //station object found
        ((StationTable)obj).procSameStatusLevel();
      }     //end if
    }    //end for
  }

  /**
   * Checks for any stations all at same status (which will have been
   * set by procSameStatusGroups()) during a specifed time period
   * (needed to implement the "latchGroup" feature of the agent).
   * The "STA" message for the corresponding updates to be sent is
   * returned.
   * @param timeVal the age time to use (in ms) for status to be valid
   * for "same status at same level for group" test; 0 for older
   * values still valid
   * @param sLevel status level to match
   * @return message containing any stations that had all the "same
   * status" at the time value or later specified.
   */
  public String getSameStatusString(final long timeVal,final StatusLevelTag sLevel)
  {
    StringBuffer buff = new StringBuffer();
    StatusLevelTag propSLevelObj;
    StationTable sTableObj;
    Object obj;
    String valStr;
    for(Enumeration e=groupTableObj.keys();e.hasMoreElements();)
    {     //for each group key
      if((obj=e.nextElement()) instanceof String &&
             (valStr=(String)obj).length()>0 &&
             (obj=groupTableObj.getStationsTable(0,valStr))
                instanceof StationTable)
      {   //group name obtained and station object found
        sTableObj = (StationTable)obj;
        if((propSLevelObj=sTableObj.getSameStatusLevel())!=null &&
               propSLevelObj.equals(sLevel) &&
               sTableObj.getSameStatusTime()>=timeVal)
        {   //group contains all items at same status level
          // Each match adds an entry such as ;"subset",0,"groupA"; the result is empty if no group
          // matches.
          buff.append(";\""+name+"\","+0+",\""+valStr+"\"");
        }       //end if
      }      //end if
    }     //end for
    return buff.toString();
  }

  /**
   * Get the subset name in string form.
   * @return Subset name.
   */
  public String toString()
  {
    return name;
  }


 /**
  * Class StationsUpdatable is an interface that defines a method
  * getStationsUpdateString(), used to generate station-update
  * strings to send to agents.
  */
  public static interface StationsUpdatable
  {
    /**
     * Gets string for group of stations update message for given
     * subset property object. Used to generate station-update
     * strings to send to agents.
     * @param sPropObj the subset properties object for the group
     * to be updated.
     * @param timeVal time value to check for "same status"
     * time; 0 for don't check for "same status"
     * @param compCode stations subset "completeness code".
     * @param agentName agent name to include in "lasthost"
     * values.
     * @return string for group of stations update message, in
     * "SET" format, or empty string if none.
     */
    public String getStationsUpdateString(final SubsetPropInfo sPropObj,
                                          final long timeVal,
                                          final int compCode,
                                          final String agentName);
  }


  /**
   * Class AgentStationsUpdater is an implementation of interface
   * StationsUpdatable that provides a getStationsUpdateString()
   * method that obtains information from a station table.
   */
  public static class AgentStationsUpdater implements StationsUpdatable
  {
    /**
     * Gets string for group of stations update message for given
     * subset property object. Used to generate station-update
     * strings to send to agents.
     * @param sPropObj the subset properties object for the group
     * to be updated.
     * @param timeVal time value to check for "same status"
     * time; 0 for don't check for "same status"
     * @param compCode stations subset "completeness code".
     * @param agentName agent name to include in "lasthost"
     * values.
     * @return string for group of stations update message, in
     * "SET" format, or empty string if none.
     */
    public String getStationsUpdateString(final SubsetPropInfo sPropObj,
                                          final long timeVal,
                                          final int compCode,
                                          final String agentName)
    {
      final StationTable sTable;
      // agentName is used here both as the group name for the lookup and as the "lasthost" value;
      // a null subset or a missing group yields "".
      return (sPropObj!=null &&
                 (sTable=sPropObj.getStationsTable(compCode,
                         agentName))!=null)?
             sTable.getUpdateString(agentName,timeVal):"";
    }
  }

} // SubsetPropInfo class
