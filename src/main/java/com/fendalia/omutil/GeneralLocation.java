package com.fendalia.omutil;

import com.bbn.openmap.layer.location.Location;
import com.bbn.openmap.omGraphics.OMGraphic;

/**
 * Class GeneralLocation is a map location drawn with the given marker
 * graphic and its name.
 */
public class GeneralLocation extends Location
{
  /**
   * Creates a location.
   * @param latitude latitude in decimal degrees.
   * @param longitude longitude in decimal degrees.
   * @param name the name of the location.
   * @param locationMarker the marker graphic.
   */
  public GeneralLocation(float latitude, float longitude, String name,
                         OMGraphic locationMarker)
  {
    // The name and marker are passed to Location unchanged, and drawing is left to the base class.
    super(latitude, longitude, name, locationMarker);
  }
}
