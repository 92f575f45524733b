package com.fendalia.trinetwatch.station;

import java.util.Enumeration;

/**
 * Interface GroupTableInfo is a table of named groups of stations, such as
 * station groups, networks, agents or stations by performance level.
 */
public interface GroupTableInfo
{
  /**
   * Returns an enumeration of the values of the table.
   * @return an enumeration of the values of the table.
   */
  public Enumeration elements();

  /**
   * Returns an enumeration of the group names.
   * @return an enumeration of group-name strings.
   */
  public Enumeration keys();

  /**
   * Returns the stations that match the given group.
   * @param compCode the comparison code (0 for EQUALS or 3 for NOT_EQUALS,
   * see 'GUIServicesDefines').
   * @param groupName the group name.
   * @return a table of the matching stations, or null if none.
   */
  public StationTable getStationsTable(int compCode,String groupName);

  /**
   * Returns the stations that match the given group as a list of quoted
   * names.
   * @param compCode the comparison code (0 for EQUALS or 3 for NOT_EQUALS).
   * @param groupName the group name.
   * @return a comma-separated list of quoted station names, or an empty
   * string if none.
   */
  public String getStationsString(int compCode,String groupName);
}
