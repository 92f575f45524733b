// Stand-in for OpenMap's com.bbn.openmap.layer.location.LocationHandler (OpenMap is not served
// by a registry): the source of the locations that a LocationLayer draws.
package com.bbn.openmap.layer.location;

import com.bbn.openmap.PropertyConsumer;

import java.util.Vector;

/**
 * A source of Location graphics for a LocationLayer.
 */
public interface LocationHandler extends PropertyConsumer
{
  /**
   * Adds the locations inside the given box to the list.
   * @param nwLat latitude of the north-west corner.
   * @param nwLon longitude of the north-west corner.
   * @param seLat latitude of the south-east corner.
   * @param seLon longitude of the south-east corner.
   * @param graphicList the list to fill, or null to create one.
   * @return the filled list.
   */
  public Vector get(float nwLat, float nwLon, float seLat, float seLon,
                    Vector graphicList);

  /**
   * @param layer the layer that draws this handler's locations.
   */
  public void setLayer(LocationLayer layer);

  /**
   * @return the layer that draws this handler's locations, or null.
   */
  public LocationLayer getLayer();
}
