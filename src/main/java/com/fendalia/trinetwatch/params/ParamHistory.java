package com.fendalia.trinetwatch.params;

import com.fendalia.trinetwatch.station.Station;
import com.fendalia.util.ValueTimeBlock;

import java.util.Vector;

/**
 * Interface ParamHistory is the value history of a dynamic parameter.
 */
public interface ParamHistory
{
  /**
   * Determines if history is kept.
   * @return true if history is kept; false if not.
   */
  public boolean isHistoryEnabled();

  /**
   * Sets up archiving for the parameter and loads its archived history.
   * @param holderObj the parameter holder.
   * @param stationObj the station of the parameter, or null if none.
   * @param dParam the parameter.
   * @param timeSecs the reference time, in seconds since 1970; history
   * older than this time minus the history length is not loaded.
   */
  public void setupArchiveManager(DynamicParamHolder holderObj,
                  Station stationObj,DynamicParameter dParam,long timeSecs);

  /**
   * Adds the current value of the parameter to the history and removes
   * values older than the given time.
   * @param holderObj the parameter holder.
   * @param stationObj the station of the parameter, or null if none.
   * @param dParam the parameter.
   * @param timeChanged the time the value last changed, in seconds since
   * 1970.
   * @param timeReceived the time the value was received, in seconds since
   * 1970.
   * @param minTime the oldest time to keep, in seconds since 1970.
   */
  public void add(DynamicParamHolder holderObj,Station stationObj,
                      DynamicParameter dParam,long timeChanged,
                                          long timeReceived,long minTime);

  /**
   * Returns the history items in the given time range.
   * @param startTime the start time, in seconds since 1970.
   * @param endTime the end time, in seconds since 1970.
   * @return a vector of ValueTimeBlock objects, oldest first.
   */
  public Vector getHistoryVector(long startTime,long endTime);

  /**
   * Returns the newest history item.
   * @return the newest history item, or null if none.
   */
  public ValueTimeBlock getNewestHistoryItem();

  /**
   * Closes the history (and its archive).
   */
  public void closeHistory();
}
