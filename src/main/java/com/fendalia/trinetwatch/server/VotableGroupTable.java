package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.params.DynamicParamHolder;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.trinetwatch.station.GroupTableInfo;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.trinetwatch.station.StationTable;
import com.fendalia.util.UtilFns;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Class VotableGroupTable implements a station group table for
 * quality vote level parameters.
 */
public class VotableGroupTable implements GroupTableInfo
{
  private final StationTable mainStationsTable;  //main station table
  private final Vector levelNameKeysVec =        //list of level names
                                           new Vector();

  /**
   * Creates the station group table for quality vote level parameters.
   * @param mainStationsTable the main station table.
   * @param levelObjsEnum an enumeration of level objects, or null
   * (or empty) for default levels.
   */
  public VotableGroupTable(StationTable mainStationsTable,
                     Enumeration levelObjsEnum)
  {
    this.mainStationsTable = mainStationsTable;
    // With no levels given, or an empty enumeration, the three defaults below are used instead, so
    // the level list is never empty.
    if(levelObjsEnum != null && levelObjsEnum.hasMoreElements())
    {       //levels enumeration object exists
      boolean addUnknownFlag = false;
      do
      {        //for each level object
        // Each level object is keyed by its toString() value, so two objects with the same string
        // give duplicate entries here; keys() folds them together through its sorted set.
        final String levelName = levelObjsEnum.nextElement().toString();
        // "Unknown" is held back from the reversal and appended last, so it sorts after every real
        // level whatever its position in the enumeration. Example: levels Good, Fair, Unknown, Bad
        // become Bad, Fair, Good, Unknown.
        if(!("Unknown".equals(levelName)))
        {      //not "Unknown" level
                    // add to beginning of list (to get reverse order):
          levelNameKeysVec.insertElementAt(levelName,0);
        }
        else   //is "Unknown" level
          addUnknownFlag = true;
      }
      while(levelObjsEnum.hasMoreElements());  //until all objects read
      if(addUnknownFlag)     //if "Unknown" found then
        levelNameKeysVec.add("Unknown");  //add "Unknown" at end
    }
    else
    {       //no level objects provided; use default levels
      // Default order runs worst to best, which matches the reversed order built above when the
      // given levels run best to worst.
      levelNameKeysVec.add("Bad");         //add in order from worst to best
      levelNameKeysVec.add("Fair");
      levelNameKeysVec.add("Good");
    }
  }

  /**
   * Returns an enumeration of station objects in the main table.
   * @return An Enumeration object that will return all the station objects.
   */
  public Enumeration elements()
  {
    return mainStationsTable.elements();
  }

  /**
   * Returns a subset table of all the stations in the main table
   * matching the specified group information string.
   * @param compCode comparison code.
   * @param groupName group name information string.
   * @return A StationTable containing the table of matching station
   * objects, or null if none was found or an error occurred.
   */
  public StationTable getStationsTable(int compCode,String groupName)
  {
    boolean compCodeEQFlag;
    // Only code 0 (equal) and code 3 (not equal) are handled; any other comparison code yields
    // null rather than an empty table.
    if(compCode == 0)      //if equal selection then
      compCodeEQFlag = true;
    else if(compCode == 3)      //if not-equal selection then
      compCodeEQFlag = false;
    else
      return null;       //if unrecognized code then return null
    int groupIndex;
               //if valid name string then get index to separator:
    if(groupName != null && (groupIndex=groupName.indexOf(";")) >= 0)
    {       //separator found
                    // get level comp string, group name, & table:
      final String givenLevelStr = groupName.substring(0,groupIndex);
      final String givenNameStr = groupName.substring(groupIndex+1);
      final StationTable retTableObj = new StationTable();
      final Enumeration sTableEnum = mainStationsTable.elements();
      while(sTableEnum.hasMoreElements())     //for each station object
      {
        Object obj;
        Station stationObj;
        if((obj=sTableEnum.nextElement()) instanceof Station &&
                        (stationObj=(Station)obj) != null)
        {     //station object found OK
          final UsageLevelTag uLevel;
          final Vector vec;
          // Stations with no usage level, or with no dynamic params for time value 0, are skipped
          // because the status level cannot be evaluated without both.
          if((uLevel=stationObj.getUsageLevel()) != null &&
                              (vec=stationObj.getDynamicParamsVec(0)) != null)
          {   //usage level found OK; dynamic params found
            final Iterator iterObj = vec.iterator();
            while(iterObj.hasNext())         //for each param in vec
            {
              DynamicParamHolder dParam;
              StatusLevelTag sLevel;
              if((obj=iterObj.next()) instanceof DynamicParamHolder &&
                      (dParam=(DynamicParamHolder)obj) != null)
              {     //param holder object found OK
                // The level match ignores case. In not-equal mode, a param whose status level is
                // null is also skipped, so stations with no status for that param never match
                // either way.
                if(givenNameStr.equals(dParam.getParamName()) &&
                        (sLevel=dParam.getStatusLevel(uLevel)) != null &&
                        (sLevel.equalsIgnoreCase(
                                             givenLevelStr) ==
                                                    compCodeEQFlag))
                {   //group name & level comp OK
                  retTableObj.add(stationObj);        //add station to table
                  // A station is added at most once, on its first matching param.
                  break;
                }
              }
            }
          }
        }
      }
                    //return table containing stations (or null if none):
      return (retTableObj.stationCount() > 0)?
                                  retTableObj : null;
    }
    return null;
  }

  /**
   * Returns a string of all the stations in the main table matching
   * the specified group information string.
   * @param compCode comparison code.
   * @param groupName group name information string.
   * @return A comma-separated list of quoted station strings,
   * or an empty string if none were found.
   */
  public String getStationsString(int compCode,String groupName)
  {
    StationTable tableObj;
            //get the stations table and return list (or empty string):
    return ((tableObj=getStationsTable(compCode,groupName)) != null)?
                  UtilFns.enumToQuotedStrings(tableObj.elements(),',',false) : "";
  }

  /**
   * Returns an Enumeration object that will return all the group names
   * that can be found in this group table.  Group names are formatted as
   * a quality vote level name, a separator (";"), and a parameter name.
   * @return An Enumeration object that will return all the group names.
   */
  public Enumeration keys()
  {
    // A TreeSet removes duplicate keys across stations and returns them in string sort order, so
    // the level ordering in levelNameKeysVec does not carry into the returned order.
    final SortedSet groupNames = new TreeSet();
    final Enumeration sTableEnum = mainStationsTable.elements();
    while(sTableEnum.hasMoreElements())     //for each station object
    {
      Object obj;
      Station stationObj;
      if((obj=sTableEnum.nextElement()) instanceof Station &&
                      (stationObj=(Station)obj) != null)
      {     //station object found OK
                    //get param holder vector for first (latest) samples
                    // group:
        final Vector vec = stationObj.getDynamicParamsVec(0);
        if(vec != null)
        {   //param holder vector found OK; process all holder objects:
          final Iterator iterObj = vec.iterator();
          while(iterObj.hasNext())         //for each param in vec
          {
            DynamicParamHolder dParam;
            if((obj=iterObj.next()) instanceof DynamicParamHolder &&
                    (dParam=(DynamicParamHolder)obj) != null &&
                    dParam.getCriteriaTable() != null)
            {   //param holder object found OK
              final String pName;
              if((pName=dParam.getParamName()) != null)
              {
                final Enumeration e = levelNameKeysVec.elements();
                // Every level is paired with every named param, whether or not any station
                // currently holds that level. Example: 3 levels and params "a" and "b" give 6
                // keys, "Bad;a" through "Good;b".
                while(e.hasMoreElements())    //for each reverse-order level
                             //add key with level name, separator, parameter:
                  groupNames.add(e.nextElement() + ";" + pName);
              }
            }
          }
        }
      }
    }
    return UtilFns.iteratorToEnum(groupNames.iterator());
  }
}
