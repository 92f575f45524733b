package com.fendalia.trinetwatch.gui.openmap;

import java.util.Collection;

/**
 * Class StaticStationLocationHandler is a station location handler whose
 * set of stations is fixed by 'setStations()' (the stations of a subset
 * layer); stations added to or removed from the client do not change it,
 * while the shown stations keep their status colors up to date.
 */
public class StaticStationLocationHandler extends StationLocationHandler
{
  /**
   * Creates the handler; it is set up by 'setProperties()'.
   */
  public StaticStationLocationHandler()
  {
  }

  /**
   * Sets the stations shown by this handler, replacing any previous ones.
   * @param stations collection of StationInfoBlock objects.
   */
  public void setStations(Collection stations)
  {
    // This calls the base version directly, because this class's own override does nothing. The
    // current stations are removed before the new ones are added. Before the first call,
    // getStations gives null, which means there is nothing to remove.
    super.addRemoveStations(stations,getStations());
  }

  /**
   * Does nothing:  the stations of this handler are only set by
   * 'setStations()'.
   * @param addStations collection of StationInfoBlock objects to add.
   * @param removeStations collection of StationInfoBlock objects to remove.
   */
  public void addRemoveStations(Collection addStations,
                                                    Collection removeStations)
  {
  }
}
