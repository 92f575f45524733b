package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.station.GroupTableInfo;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.trinetwatch.station.StationTable;
import com.fendalia.util.UtilFns;

import java.util.Enumeration;
import java.util.Vector;

/** This class groups the stations of a station table by their performance
  * status level.
  */
public class PerformanceGroupTable implements GroupTableInfo
{

  private final Vector levelNameKeysVec = new Vector();
  private final StationTable mainStationsTable;

  /**
   * Class constructor.
   * @param mainStationsTable the table of stations on the real time system
   * @param levelObjsEnum the enumeration of the level names
   */
  public PerformanceGroupTable(StationTable mainStationsTable,
                               Enumeration levelObjsEnum)
  {
    this.mainStationsTable = mainStationsTable;
    // The keys are stored in reverse of the order they are given, with "Unknown" always placed
    // last.
    if(levelObjsEnum!=null && levelObjsEnum.hasMoreElements())
    {  //level objects are available
       //put level name keys into Vector list in reverse order:
      boolean addUnknownFlag = false;
      // A do-while is safe here because hasMoreElements was already checked.
      do
      {
        final String str = levelObjsEnum.nextElement().toString();
        if(!"Unknown".equals(str))
          levelNameKeysVec.insertElementAt(str,0);
        else
          addUnknownFlag = true;
      }
      while(levelObjsEnum.hasMoreElements());
      if(addUnknownFlag)    //if "Unknown" then make it last in list
        levelNameKeysVec.add("Unknown");
    }
    else
    {  //no level objects available; set up using hard-coded names
      // These fallback names are used when no levels are supplied.
      levelNameKeysVec.add("Bad");
      levelNameKeysVec.add("Fair");
      levelNameKeysVec.add("Good");
    }
  }

  public Enumeration elements()
  {
    return mainStationsTable.elements();
  }

  /**
   * Gets the station table for a particular level or for all other levels.
   * Stations without a status level are never included, and a compCode
   * other than 0 or 3 matches no stations.
   * @param compCode the comparison code (0 for EQUALS or 3 for NOT_EQUALS)
   * @param groupName the name of a performance status level (eg. "Good")
   * @return StationTable object for the stations of a particular performance
   * status level, or for all non-matching levels, or null if groupName is
   * null or there are no stations that match
   */
  public StationTable getStationsTable(int compCode, String groupName)
  {
    // A null result here is the same signal as a table with no matching stations.
    if(groupName == null)
      return null;

    final StationTable retTableObj = new StationTable();
    Object obj;
    Station stationObj;
    StatusLevelTag sLevel;
    final Enumeration sTableEnum = mainStationsTable.elements();
    // Level names are compared without regard to case, so "good" matches "Good".
    if(compCode == 0)         //EQUALS
    {
      while(sTableEnum.hasMoreElements())
      {
        if((obj=sTableEnum.nextElement()) instanceof Station)
        {
          stationObj = (Station)obj;
          if((sLevel=stationObj.getStatusLevel())!=null
             && (sLevel.equalsIgnoreCase(groupName)))
            retTableObj.add(stationObj);
        }
      }
    }
    else if(compCode == 3)    //NOT_EQUALS
    {
      while(sTableEnum.hasMoreElements())
      {
        if((obj=sTableEnum.nextElement()) instanceof Station)
        {
          stationObj = (Station)obj;
          if((sLevel=stationObj.getStatusLevel())!=null
             && (!sLevel.equalsIgnoreCase(groupName)))
            retTableObj.add(stationObj);
        }
      }
    }
    // An empty result is returned as null rather than as an empty table.
    return (retTableObj.stationCount() > 0)? retTableObj: null;
  }

  /** Returns a String containing a comma separated list of quoted Station
    * objects.
    * @param compCode the comparison code (0 for EQUALS or 3 for NOT_EQUALS)
    * @param groupName the status level name
    * @return a String containing a comma separated list of quoted Station
    * objects.  An empty String is returned if no stations match, including
    * for a compCode other than 0 or 3.
    */
  public String getStationsString(int compCode, String groupName)
  {
    final StationTable tableObj;
    // The null check turns both a null group name and no matching stations into an empty string.
    return ((tableObj=getStationsTable(compCode,groupName)) != null)?
            UtilFns.enumToQuotedStrings(
           tableObj.elements(), ',', false): "";
  }

  public Enumeration keys()
  {
    // This returns the level names in display order, not station keys.
    return levelNameKeysVec.elements();
  }
}
