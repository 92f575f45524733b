// Stand-in for OpenMap's com.bbn.openmap.layer.location.Location (OpenMap is not served by a
// registry): a named point on the map drawn as a marker graphic with its name as a label.
package com.bbn.openmap.layer.location;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * A named location with a marker and a name label.
 */
public class Location extends OMGraphic
{
  /** Pixels from the location to the start of its name label. */
  public static final int LABEL_X_OFFSET = 8;

  /** Latitude in decimal degrees. */
  public float lat;
  /** Longitude in decimal degrees. */
  public float lon;
  /** The name of the location. */
  protected String name;
  /** The name label. */
  protected OMText label;
  /** The marker graphic, or null. */
  protected OMGraphic locationMarker;
  private Object appObject = null;
  private LocationHandler locationHandler = null;
  private boolean showName = true;
  private boolean showLocation = true;

  /**
   * Creates a location.
   * @param lat latitude.
   * @param lon longitude.
   * @param name the name (also the label text).
   * @param locationMarker the marker graphic, or null.
   */
  public Location(float lat, float lon, String name, OMGraphic locationMarker)
  {
    this.lat = lat;
    this.lon = lon;
    this.name = name;
    this.locationMarker = locationMarker;
    label = new OMText(lat, lon, LABEL_X_OFFSET, 4, name, false);
  }

  /**
   * @return the name of the location.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Moves the location (and its label; the marker is replaced by the
   * caller through setLocationMarker).
   * @param lat latitude.
   * @param lon longitude.
   */
  public void setLocation(float lat, float lon)
  {
    this.lat = lat;
    this.lon = lon;
    label.setLocation(lat, lon);
  }

  /**
   * @return the name label.
   */
  public OMText getLabel()
  {
    return label;
  }

  /**
   * @return the marker graphic, or null.
   */
  public OMGraphic getLocationMarker()
  {
    return locationMarker;
  }

  /**
   * @param locationMarker the marker graphic, or null.
   */
  public void setLocationMarker(OMGraphic locationMarker)
  {
    this.locationMarker = locationMarker;
  }

  /**
   * Sets the colour of the marker and the label.
   * @param colorObj the colour.
   */
  public void setLocationPaint(Color colorObj)
  {
    setLinePaint(colorObj);
    if(locationMarker != null)
      locationMarker.setLinePaint(colorObj);
    label.setLinePaint(colorObj);
  }

  /**
   * @param showFlag true to draw the marker.
   */
  public void setShowLocation(boolean showFlag)
  {
    showLocation = showFlag;
  }

  /**
   * @param showFlag true to draw the name label.
   */
  public void setShowName(boolean showFlag)
  {
    showName = showFlag;
  }

  /**
   * @param handler the handler that holds this location.
   */
  public void setLocationHandler(LocationHandler handler)
  {
    locationHandler = handler;
  }

  /**
   * @return the handler that holds this location, or null.
   */
  public LocationHandler getLocationHandler()
  {
    return locationHandler;
  }

  /**
   * @param obj the application object for this location.
   */
  public void setAppObject(Object obj)
  {
    appObject = obj;
  }

  /**
   * @return the application object for this location, or null.
   */
  public Object getAppObject()
  {
    return appObject;
  }

  /**
   * Returns the screen distance from a point to this location.
   * @param x x pixel.
   * @param y y pixel.
   * @param proj the projection of the map.
   * @return the distance in pixels (infinite for a location without position).
   */
  public double distance(double x, double y, Projection proj)
  {
    if(Float.isNaN(lat) || Float.isNaN(lon))
      return Double.POSITIVE_INFINITY;
    return proj.forward(lat, lon).distance(x, y);
  }

  /**
   * Draws the marker and the name label, as they are shown.
   */
  public void render(Graphics2D g, Projection proj)
  {
    // This stub draws through the projection passed in. OpenMap's Location is abstract and draws
    // only what generate(proj) last computed.
    if(showLocation && locationMarker != null)
      locationMarker.render(g, proj);
    if(showName)
      label.render(g, proj);
  }
}
