// Stand-in for OpenMap's com.bbn.openmap.layer.location.LocationLayer (OpenMap is not served by
// a registry): a layer that draws the locations of its location handlers, which it creates
// from the "locationHandlers" property (handler prefixes; each "prefix.class" is the handler
// class, set up with its prefix).
package com.bbn.openmap.layer.location;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.awt.Graphics2D;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A layer of locations.
 */
public class LocationLayer extends Layer
{
  /** Property holding the prefixes of the location handlers. */
  public static final String LOCATION_HANDLERS_PROPERTY = "locationHandlers";
  /** Pixels within which a location is found at a mouse position. */
  public static final int PICK_DISTANCE = 8;

  /** The location handlers. */
  protected LocationHandler[] locationHandlers = new LocationHandler[0];
  private String handlersPrefixStr = "";
  /** The locations drawn by the last paint. */
  protected Vector drawnLocations = new Vector();

  /**
   * Reads the layer name and creates the location handlers.
   */
  public void setProperties(String prefix, Properties props)
  {
    super.setProperties(prefix, props);
    final String str = props.getProperty(
     PropUtils.getScopedPropertyPrefix(prefix) + LOCATION_HANDLERS_PROPERTY);
    if(str == null)
      return;
    handlersPrefixStr = str.trim();
    final Vector vec = new Vector();
    final StringTokenizer tok = new StringTokenizer(handlersPrefixStr);
    while(tok.hasMoreTokens())
    {
      final String hPrefix = tok.nextToken();
      final String classStr = props.getProperty(
                          PropUtils.getScopedPropertyPrefix(hPrefix) + "class");
      try
      {
        final LocationHandler handler =
                 (LocationHandler)Class.forName(classStr.trim()).newInstance();
        handler.setProperties(hPrefix, props);
        handler.setLayer(this);
        vec.add(handler);
      }
      catch(Exception ex)
      {
        System.err.println("LocationLayer:  Unable to create location handler \"" +
                                                     hPrefix + "\":  " + ex);
      }
    }
    locationHandlers = (LocationHandler[])vec.toArray(new LocationHandler[vec.size()]);
  }

  /**
   * Writes the layer's and its handlers' properties.
   */
  public Properties getProperties(Properties props)
  {
    props = super.getProperties(props);
    props.setProperty(PropUtils.getScopedPropertyPrefix(this) +
                               LOCATION_HANDLERS_PROPERTY, handlersPrefixStr);
    for(int i=0; i<locationHandlers.length; ++i)
      locationHandlers[i].getProperties(props);
    return props;
  }

  /**
   * Describes the properties the layer reads.
   */
  public Properties getPropertyInfo(Properties list)
  {
    list = super.getPropertyInfo(list);
    list.setProperty(LOCATION_HANDLERS_PROPERTY,
                     "Prefixes of the location handlers of the layer");
    return list;
  }

  /**
   * @return the location handlers.
   */
  public LocationHandler[] getLocationHandlers()
  {
    return locationHandlers;
  }

  /**
   * Asks for the locations to be fetched and drawn again.
   */
  public void doPrepare()
  {
    // This stub only repaints, and the handlers are queried inside paintLayer. OpenMap's
    // LocationLayer.doPrepare fetches the locations from its handlers on a worker thread before
    // repainting.
    repaintMap();
  }

  /**
   * Draws the locations that the handlers report inside the map.
   */
  public void paintLayer(Graphics2D g, Projection proj)
  {
    final LatLonPoint ul = proj.getUpperLeft();
    final LatLonPoint lr = proj.getLowerRight();
    final Vector drawnVec = new Vector();
    for(int i=0; i<locationHandlers.length; ++i)
    {
      final Vector vec = locationHandlers[i].get(ul.getLatitude(),
           ul.getLongitude(), lr.getLatitude(), lr.getLongitude(), new Vector());
      for(int j=0; j<vec.size(); ++j)
      {
        if(vec.get(j) instanceof Location)
        {
          ((Location)vec.get(j)).render(g, proj);
          drawnVec.add(vec.get(j));
        }
      }
    }
    drawnLocations = drawnVec;
  }

  /**
   * Returns the drawn location nearest to a screen point.
   * @param x x pixel.
   * @param y y pixel.
   * @param proj the projection of the map.
   * @return the location, or null if none is within PICK_DISTANCE pixels.
   */
  public Location findLocation(int x, int y, Projection proj)
  {
    final Vector vec = drawnLocations;
    Location bestObj = null;
    double bestDist = PICK_DISTANCE;
    //the last drawn is on top, so it wins on equal distance
    for(int i=vec.size()-1; i>=0; --i)
    {
      final Location locObj = (Location)vec.get(i);
      final double dist = locObj.distance(x, y, proj);
      if(bestObj == null ? dist <= bestDist : dist < bestDist)
      {
        bestObj = locObj;
        bestDist = dist;
      }
    }
    return bestObj;
  }
}
