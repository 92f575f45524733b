package com.fendalia.omutil;

import com.bbn.openmap.layer.location.Location;

import java.awt.event.MouseEvent;

/**
 * Interface LocationSelector is implemented by objects that handle the
 * selection of a location on the map.
 */
public interface LocationSelector
{
  /**
   * Selects the given location.
   * @param locObj the location, or null to clear the selection.
   * @param source the object asking for the selection.
   * @param evt the mouse event that selected the location, or null if
   * the selection was not made on the map.
   * @return true if the selection was handled, false if not.
   */
  public boolean selectLocation(Location locObj, Object source, MouseEvent evt);
}
