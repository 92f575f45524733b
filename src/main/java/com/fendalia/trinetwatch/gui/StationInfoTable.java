package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.util.FifoHashtable;

import java.util.Collection;
import java.util.Enumeration;

/**
 * Class StationInfoTable is a table of station information blocks, keyed
 * by station name and kept in the order the stations were added (the
 * order received from the server).
 */
public class StationInfoTable implements Cloneable
{
  /** Server time value of the last update applied to this table. */
  public long lastServerTime = 0;
  /** Set true when the last update changed the stations information. */
  public boolean stationsChangedFlag = false;
  /** Set true when the last update steadied the color of stations. */
  public boolean stationsSteadyFlag = false;
  /** Client object for the station blocks created by this table. */
  private final Client clientObj;
  /** Table of station names to station information blocks. */
  private FifoHashtable stationsTable = new FifoHashtable();
  /** Characters entered so far for the incremental station find. */
  private StringBuffer incrementalFindBuff = new StringBuffer();

  /**
   * Creates a stations table.
   * @param clientObj the Client object for the station blocks created by
   * this table (may be null).
   */
  public StationInfoTable(Client clientObj)
  {
    this.clientObj = clientObj;
  }

  /**
   * Adds the given station block to the table.
   * @param sBlock the station information block.
   * @return true if added; false if null or a station of the same name is
   * already in the table.
   */
  public boolean add(StationInfoBlock sBlock)
  {
    if(sBlock == null || sBlock.getName() == null)
      return false;
    // Locking across the containsKey check and the put makes them one step, so two adds of the
    // same name cannot both succeed.
    synchronized(stationsTable)
    {
      if(stationsTable.containsKey(sBlock.getName()))
        return false;
      stationsTable.put(sBlock.getName(),sBlock);
    }
    return true;
  }

  /**
   * Updates the status and usage levels of the given station, adding a
   * new station block if the station is not in the table.
   * @param name the station name.
   * @param sLevel the status level.
   * @param uLevel the usage level.
   * @return true if the station was added or changed; false if not (or
   * if the name or a level is null).
   */
  public boolean update(String name,StatusLevelTag sLevel,
                                                       UsageLevelTag uLevel)
  {
    return update(name,sLevel,uLevel,null,null);
  }

  /**
   * Updates the status and usage levels and the location of the given
   * station, adding a new station block if the station is not in the
   * table.
   * @param name the station name.
   * @param sLevel the status level.
   * @param uLevel the usage level.
   * @param latStr the latitude value string, or null for none.
   * @param lonStr the longitude value string, or null for none.
   * @return true if the station was added or changed; false if not (or
   * if the name or a level is null or a latitude/longitude value is not
   * numeric).
   */
  public boolean update(String name,StatusLevelTag sLevel,
                  UsageLevelTag uLevel,String latStr,String lonStr)
  {
    if(name == null || sLevel == null || uLevel == null)
      return false;
    final float lat, lon;
    try
    {
      // A value that is not given becomes NaN. A value that is not numeric rejects the whole
      // update before any block is created or changed.
      lat = (latStr != null) ? Float.parseFloat(latStr.trim()) : Float.NaN;
      lon = (lonStr != null) ? Float.parseFloat(lonStr.trim()) : Float.NaN;
    }
    catch(NumberFormatException ex)
    {
      return false;
    }
    // The lookup and the add happen under one lock, so another thread cannot add the same name in
    // between. The nested lock in add is reentrant, so it does not block.
    synchronized(stationsTable)
    {
      StationInfoBlock sBlock;
      if((sBlock=get(name)) == null)
      {  //station not in table; add new block
        sBlock = new StationInfoBlock(name,sLevel,uLevel,clientObj);
        // The location is set only when at least one value string was given. An omitted value is
        // passed on as NaN.
        if(latStr != null || lonStr != null)
          sBlock.upateLatitudeLongitude(lat,lon);
        return add(sBlock);
      }
      // rFlag is kept out of the condition below, so the location is still updated when the status
      // or usage has already changed.
      boolean rFlag = sBlock.updateStatusUsage(sLevel,uLevel);
      if((latStr != null || lonStr != null) &&
                                     sBlock.upateLatitudeLongitude(lat,lon))
      {
        rFlag = true;
      }
      return rFlag;
    }
  }

  /**
   * Determines if the given station block is in the table.
   * @param sBlock the station information block.
   * @return true if the table holds a station of the same name.
   */
  public boolean contains(StationInfoBlock sBlock)
  {
    // The match is by name only, so a different block with the same name also counts as contained.
    return sBlock != null && sBlock.getName() != null &&
                                    stationsTable.containsKey(sBlock.getName());
  }

  /**
   * Determines if the station of the given name is in the table.
   * @param name the station name.
   * @return true if the station is in the table.
   */
  public boolean containsKey(String name)
  {
    return name != null && stationsTable.containsKey(name);
  }

  /**
   * Returns the station block for the given name.
   * @param name the station name.
   * @return the station information block, or null if not found.
   */
  public StationInfoBlock get(String name)
  {
    final Object obj;
    // The instanceof test also gives null when the name is not in the table.
    return (name != null && (obj=stationsTable.get(name)) instanceof
                                StationInfoBlock) ? (StationInfoBlock)obj : null;
  }

  /**
   * Removes the given station block from the table.
   * @param sBlock the station information block.
   * @return true if removed; false if not found.
   */
  public boolean remove(StationInfoBlock sBlock)
  {
    // The removal is by name, so whatever block holds that name is removed, even if it is another
    // object.
    return sBlock != null && sBlock.getName() != null &&
                                 stationsTable.remove(sBlock.getName()) != null;
  }

  /**
   * Returns an enumeration of the station blocks, in table order.
   * @return an enumeration of StationInfoBlock objects.
   */
  public Enumeration elements()
  {
    return stationsTable.elements();
  }

  /**
   * Returns a collection of the station blocks, in table order.
   * @return a collection of StationInfoBlock objects.
   */
  public Collection values()
  {
    return stationsTable.values();
  }

  /**
   * Returns the number of stations in the table.
   * @return the number of stations in the table.
   */
  public int size()
  {
    return stationsTable.size();
  }

  /**
   * Clears the change flag of every station in the table.
   */
  public void resetStationChangeFlags()
  {
    for(Enumeration e=elements(); e.hasMoreElements(); )
      ((StationInfoBlock)e.nextElement()).setStationChangeFlag(false);
  }

  /**
   * Terminates the detail-update threads of all stations in the table.
   */
  public void terminateUpdateThreads()
  {
    for(Enumeration e=elements(); e.hasMoreElements(); )
      ((StationInfoBlock)e.nextElement()).terminateUpdateThread();
  }

  /**
   * Processes a character for the incremental station find:  the
   * character is added to the find string and the station whose display
   * name (first in alphabetical order) starts with the find string
   * (ignoring case) is returned.  A character that gives no match is not
   * kept.  A backspace removes the last character; a '\0' character
   * clears the find string.
   * @param ch the character entered.
   * @return the station block found, or null if none.
   */
  public synchronized StationInfoBlock procIncrementalFindChar(char ch)
  {
    // This locks on the table object rather than stationsTable, which guards the find buffer.
    if(ch == '\0')
    {  //clear find string
      incrementalFindBuff.setLength(0);
      return null;
    }
    final int len = incrementalFindBuff.length();
    if(ch == '\b')
    {  //backspace; remove last character
      // A backspace on an empty find string does nothing.
      if(len <= 0)
        return null;
      incrementalFindBuff.setLength(len-1);
      // Removing the last character leaves an empty string. Null is returned instead of matching
      // every station.
      if(len <= 1)
        return null;
    }
    else
      incrementalFindBuff.append(ch);
    // Matching ignores case, but the choice below uses case-sensitive compareTo, so uppercase
    // sorts first: "Abc" wins over "abc".
    final String findStr = incrementalFindBuff.toString().toLowerCase();
    StationInfoBlock foundBlock = null;
    String foundName = null;
    for(Enumeration e=elements(); e.hasMoreElements(); )
    {  //find first matching display name (alphabetically)
      final StationInfoBlock sBlock = (StationInfoBlock)e.nextElement();
      final String nameStr = sBlock.getDisplayName();
      if(nameStr.toLowerCase().startsWith(findStr) &&
                   (foundName == null || nameStr.compareTo(foundName) < 0))
      {
        foundBlock = sBlock;
        foundName = nameStr;
      }
    }
    // This drops only the character just appended. After a backspace with no match, the shortened
    // string is kept.
    if(foundBlock == null && ch != '\b')    //no match; don't keep char
      incrementalFindBuff.setLength(len);
    return foundBlock;
  }

  /**
   * Creates a copy of this table, holding the same station blocks.
   * @return a new StationInfoTable object.
   */
  public Object clone()
  {
    try
    {
      final StationInfoTable tableObj = (StationInfoTable)super.clone();
      // Without this, super.clone() would leave both tables sharing one stationsTable, so adds and
      // removes on one would show in the other.
      tableObj.stationsTable = (FifoHashtable)stationsTable.clone();
      // The copy gets its own empty find string instead of sharing this buffer.
      tableObj.incrementalFindBuff = new StringBuffer();
      return tableObj;
    }
    catch(CloneNotSupportedException ex)
    {    //shouldn't happen
      // This class implements Cloneable, so super.clone() does not throw here.
      throw new InternalError(ex.toString());
    }
  }
}
