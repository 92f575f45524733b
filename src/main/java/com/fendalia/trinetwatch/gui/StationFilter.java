package com.fendalia.trinetwatch.gui;

/**
 * Interface StationFilter decides which stations are left out of a
 * display of stations.
 */
public interface StationFilter
{
  /**
   * Determines if the given station is to be filtered out of the display.
   * @param sBlock the station information block to check.
   * @return true if the station is to be filtered (not shown); false if
   * the station is to be shown.
   */
  public boolean filter(StationInfoBlock sBlock);
}
