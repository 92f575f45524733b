package com.fendalia.trinetwatch.gui.openmap;

import com.fendalia.trinetwatch.gui.StationInfoBlock;
import com.fendalia.util.FifoHashtable;

/**
 * Class StationListManager holds the table of stations known to the
 * map's station list, keyed by station name and kept in the order the
 * stations were added.
 */
public class StationListManager
{
  /** Table of StationInfoBlock objects, keyed by station name. */
  private final FifoHashtable stationsListTable = new FifoHashtable();

  /**
   * Creates the station list manager.
   */
  public StationListManager()
  {
  }

  /**
   * Adds (or replaces) the given station.
   * @param keyStr station name.
   * @param sBlock station InfoBlock.
   */
  public void addStationToList(String keyStr, StationInfoBlock sBlock)
  {
    stationsListTable.put(keyStr,sBlock);
  }

  /**
   * Removes the given station.
   * @param keyStr station name.
   */
  public void removeStationFromList(String keyStr)
  {
    stationsListTable.remove(keyStr);
  }

  /**
   * Removes the station with the given index number.
   * @param idx index of the station in the table.
   * @return The key (station name) of the removed station, or null if
   * the index is out of range.
   */
  public Object removeStationForIndex(int idx)
  {
    // The bounds check, index lookup and removal run as one step under the table's monitor, so the
    // index is checked against the size it is used with.
    synchronized(stationsListTable)
    {
      if(idx < 0 || idx >= stationsListTable.size())
        return null;
      // Index i maps to the i-th key of the table's key vector, which holds the stations in the
      // order they were added.
      final Object keyObj = stationsListTable.getKeysVector().get(idx);
      stationsListTable.remove(keyObj);
      return keyObj;
    }
  }

  /**
   * Returns the table of stations.
   * @return A FifoHashtable of StationInfoBlock objects, keyed by
   * station name.
   */
  public FifoHashtable getStationsListTable()
  {
    return stationsListTable;
  }

  /**
   * Returns the station for the given name.
   * @param keyStr station name.
   * @return The StationInfoBlock object, or null if none.
   */
  public Object getStationObjForKeyStr(String keyStr)
  {
    // A null name returns null and never reaches the table lookup.
    return (keyStr != null) ? stationsListTable.get(keyStr) : null;
  }

  /**
   * Returns the station last added to the table.
   * @return The StationInfoBlock object, or null if the table is empty.
   */
  public Object getLastStationInList()
  {
    synchronized(stationsListTable)
    {
      final int size = stationsListTable.size();
      // With three stations, the last one added is at index 2, one less than the size.
      return (size > 0) ? stationsListTable.elementAt(size-1) : null;
    }
  }

  /**
   * Returns the index of the given station in the table.
   * @param keyStr station name.
   * @return The index, or -1 if the station is not in the table.
   */
  public int getIndexOfStationKey(String keyStr)
  {
    return stationsListTable.indexOfKey(keyStr);
  }
}
