package com.fendalia.trinetwatch.gui;

import java.util.Hashtable;

/**
 * Class StationPerformanceFilter filters stations by their performance
 * (the performance text of the station, such as "Good" or "Unknown").
 * Each performance may be enabled (shown) or disabled (filtered); the
 * performances not set explicitly take the default given at creation.
 */
public class StationPerformanceFilter implements StationFilter
{
  /** Table of performance text to Boolean "enabled" flag. */
  private final Hashtable performanceEnabledTable = new Hashtable();
  /** Enabled flag for performances not in the table. */
  private final boolean defaultEnabledFlag;

  /**
   * Creates a filter that shows stations of every performance.
   */
  public StationPerformanceFilter()
  {
    defaultEnabledFlag = true;
  }

  /**
   * Creates a filter that shows only the stations of the given
   * performance.
   * @param performanceStr the performance text to be shown.
   */
  public StationPerformanceFilter(String performanceStr)
  {
    // With the default false, only the given performance is shown and every other one is filtered.
    defaultEnabledFlag = false;
    setPerformanceEnabled(performanceStr,true);
  }

  /**
   * Sets whether stations of the given performance are shown.
   * @param performanceStr the performance text.
   * @param enabledFlag true to show stations of the given performance,
   * false to filter them.
   */
  public void setPerformanceEnabled(String performanceStr,boolean enabledFlag)
  {
    // A null text is ignored, so stations with no performance always follow the default.
    if(performanceStr != null)
    {
      performanceEnabledTable.put(performanceStr,
                                     Boolean.valueOf(enabledFlag));
    }
  }

  /**
   * Determines if the given station is to be filtered out of the display.
   * @param sBlock the station information block to check.
   * @return true if the station's performance is not enabled; false if
   * the station is to be shown.
   */
  public boolean filter(StationInfoBlock sBlock)
  {
    final String performanceStr;
    if(sBlock == null || (performanceStr=sBlock.getPerformance()) == null)
      return !defaultEnabledFlag;
    final Object obj = performanceEnabledTable.get(performanceStr);
    // filter returns true to hide, so the enabled flag is inverted. Keys are matched with case, so
    // "good" and "Good" are separate entries.
    return !((obj instanceof Boolean) ? ((Boolean)obj).booleanValue() :
                                                       defaultEnabledFlag);
  }
}
