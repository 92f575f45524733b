package com.fendalia.trinetwatch.station;

import com.fendalia.trinetwatch.common.GUIServicesDefines;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.UtilFns;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Class GroupTable holds named groups of stations (station groups,
 * networks or agents), each group being a StationTable.  The group name
 * "" stands for the stations of the main stations table that are in no
 * group.
 */
public class GroupTable implements GroupTableInfo
{
  /** Table of group names to StationTable objects (in the order added). */
  private final FifoHashtable groupsTable = new FifoHashtable();
  /** Table of all stations, or null if not set. */
  private StationTable mainStationsTable = null;

  /**
   * Sets the table of all stations (used for the stations that are not
   * in a group).
   * @param tableObj the table of all stations.
   */
  public void setMainStationsTable(StationTable tableObj)
  {
    // The table is stored, not copied, and the ungrouped stations are worked out from its current
    // contents on each call.
    mainStationsTable = tableObj;
  }

  /**
   * Adds a station to a group (the group is created if needed).
   * @param stationObj the station.
   * @param groupName the group name.
   * @return true if added; false if a parameter is null or the station is
   * already in the group.
   */
  public boolean add(Station stationObj,String groupName)
  {
    if(stationObj == null || groupName == null)
      return false;
    synchronized(groupsTable)
    {
      StationTable tableObj;
      // The lookup and the creation happen under one lock, so two threads adding to a new group
      // end up in the same table.
      if((tableObj=(StationTable)groupsTable.get(groupName)) == null)
        groupsTable.put(groupName,(tableObj=new StationTable()));
      return tableObj.add(stationObj);
    }
  }

  /**
   * Adds a group.
   * @param groupName the group name.
   * @param tableObj the table of the group's stations.
   * @return true if added; false if a parameter is null or the group is
   * already in the table.
   */
  public boolean add(String groupName,StationTable tableObj)
  {
    if(groupName == null || tableObj == null)
      return false;
    synchronized(groupsTable)
    {
      // An existing group is never replaced; its table is left as it is.
      if(groupsTable.containsKey(groupName))
        return false;
      groupsTable.put(groupName,tableObj);
      return true;
    }
  }

  /**
   * Returns the stations table of a group.
   * @param groupName the group name.
   * @return the stations table of the group, or null if not found.
   */
  public StationTable get(String groupName)
  {
    // This read takes no lock on groupsTable.
    return (groupName != null) ? (StationTable)groupsTable.get(groupName) :
                                                                         null;
  }

  /**
   * Removes a station from every group of this table (an emptied group is
   * removed).
   * @param stationObj the station.
   */
  void removeStation(Station stationObj)
  {
    synchronized(groupsTable)
    {
      Object key;
      StationTable tableObj;
      // Groups can be removed inside this loop, so it walks the keys vector rather than keys().
      for(Enumeration e=groupsTable.getKeysVector().elements();
                                                       e.hasMoreElements(); )
      {
        key = e.nextElement();
        tableObj = (StationTable)groupsTable.get(key);
        // stationObj must be non-null. A group is dropped only when this station was actually
        // removed from it and no stations remain, so a group that was already empty stays.
        if(tableObj.remove(stationObj.getShortName()) != null &&
                                                tableObj.stationCount() <= 0)
        {
          groupsTable.remove(key);
        }
      }
    }
  }

  /**
   * Replaces the groups of this table with those of the given table,
   * using the stations of the given main table that have the same names.
   * @param srcTableObj the table whose groups are to be used.
   * @param stationsTableObj the table of stations to put in the groups.
   */
  void replaceTableData(GroupTable srcTableObj,StationTable stationsTableObj)
  {
    synchronized(groupsTable)
    {
      // The groups are cleared first. A source group whose stations are all missing from
      // stationsTableObj does not come back.
      groupsTable.clear();
      Object key, obj;
      Station stationObj;
      for(Enumeration e=srcTableObj.groupsTable.keys(); e.hasMoreElements(); )
      {
        key = e.nextElement();
        for(Enumeration e2=((StationTable)srcTableObj.groupsTable.get(key)).
                                  elements(); e2.hasMoreElements(); )
        {
          if((obj=e2.nextElement()) instanceof Station &&
                               (stationObj=stationsTableObj.get(
                                     ((Station)obj).getShortName())) != null)
          {
            // add takes the groupsTable lock again, which a Java monitor allows. A station that is
            // already in the group is skipped silently.
            add(stationObj,(String)key);
          }
        }
      }
    }
  }

  /**
   * Returns an enumeration of the group names; "" is included when some
   * station of the main table is in no group.
   * @return an enumeration of group-name strings.
   */
  public Enumeration keys()
  {
    // "" goes after the named groups, and only when a main table is set and some of its stations
    // are in no group.
    final Vector vec = groupsTable.getKeysVector();
    final StationTable tableObj;
    if((tableObj=getUngroupedStations()) != null && tableObj.stationCount() > 0)
      vec.add("");
    return vec.elements();
  }

  /**
   * Returns an enumeration of the groups' stations tables.
   * @return an enumeration of StationTable objects.
   */
  public Enumeration elements()
  {
    return groupsTable.elements();
  }

  /**
   * Returns the stations of the main table that are in no group.
   * @return a table of the stations, or null if no main table is set.
   */
  private StationTable getUngroupedStations()
  {
    // A new table is built on each call by checking every station against every group.
    if(mainStationsTable == null)
      return null;
    final StationTable retTableObj = new StationTable();
    Object obj;
    for(Enumeration e=mainStationsTable.elements(); e.hasMoreElements(); )
    {
      if((obj=e.nextElement()) instanceof Station &&
                       !isInAnyGroup(((Station)obj).getShortName()))
      {
        retTableObj.add((Station)obj);
      }
    }
    return retTableObj;
  }

  /**
   * Determines if the station with the given name is in any group.
   * @param sNameStr the station short name.
   * @return true if the station is in a group; false if not.
   */
  private boolean isInAnyGroup(String sNameStr)
  {
    for(Enumeration e=groupsTable.elements(); e.hasMoreElements(); )
    {
      if(((StationTable)e.nextElement()).containsKey(sNameStr))
        return true;
    }
    return false;
  }

  /**
   * Returns the stations that match the given group:  the stations of
   * the group (EQUALS) or the stations of the main table that are not in
   * the group (NOT_EQUALS).  The group name "" stands for the stations
   * that are in no group.
   * @param compCode the comparison code (0 for EQUALS or 3 for NOT_EQUALS).
   * @param groupName the group name.
   * @return a table of the matching stations, or null if none.
   */
  public StationTable getStationsTable(int compCode,String groupName)
  {
    if(groupName == null)
      return null;
    // An empty name selects the ungrouped stations. An unknown group gives null, so EQUALS then
    // returns null and NOT_EQUALS returns every station of the main table.
    final StationTable groupTableObj = (groupName.length() > 0) ?
                                   get(groupName) : getUngroupedStations();
    final StationTable retTableObj;
    // EQUALS returns the group's own table, not a copy of it.
    if(compCode == GUIServicesDefines.PROP_CODE_EQ)
      retTableObj = groupTableObj;
    else if(compCode == GUIServicesDefines.PROP_CODE_NE &&
                                                  mainStationsTable != null)
    {
      retTableObj = new StationTable();
      Object obj;
      for(Enumeration e=mainStationsTable.elements(); e.hasMoreElements(); )
      {
        if((obj=e.nextElement()) instanceof Station && (groupTableObj == null ||
                   !groupTableObj.containsKey(((Station)obj).getShortName())))
        {
          retTableObj.add((Station)obj);
        }
      }
    }
    else
      return null;
    // An empty result is always reported as null, never as an empty table. Any other compCode, or
    // NOT_EQUALS with no main table, also returns null.
    return (retTableObj != null && retTableObj.stationCount() > 0) ?
                                                           retTableObj : null;
  }

  /**
   * Returns the stations that match the given group as a list of quoted
   * names.
   * @param compCode the comparison code (0 for EQUALS or 3 for NOT_EQUALS).
   * @param groupName the group name.
   * @return a comma-separated list of quoted station names, or an empty
   * string if none.
   */
  public String getStationsString(int compCode,String groupName)
  {
    final StationTable tableObj;
    // A null table becomes "", so callers never get null from this method.
    return ((tableObj=getStationsTable(compCode,groupName)) != null) ?
               UtilFns.enumToQuotedStrings(tableObj.elements(),',',false) : "";
  }

  /**
   * Returns a multiline string listing each group and its stations.
   * @return a string listing each group and its stations.
   */
  public String getDisplayString()
  {
    final StringBuffer buff = new StringBuffer();
    Object key;
    for(Enumeration e=groupsTable.keys(); e.hasMoreElements(); )
    {
      key = e.nextElement();
      // Each group's table is shown through its own toString.
      buff.append("  ").append(key).append(":  ").append(
                             groupsTable.get(key)).append(UtilFns.newline);
    }
    return buff.toString();
  }
}
