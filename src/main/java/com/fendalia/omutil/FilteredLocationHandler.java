package com.fendalia.omutil;

import com.bbn.openmap.layer.location.LocationHandler;
import com.bbn.openmap.layer.location.LocationLayer;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.util.UtilFns;

import java.awt.Color;
import java.util.Properties;
import java.util.Vector;

/**
 * Class FilteredLocationHandler is the base of location handlers whose
 * locations are shown only while the map scale is not above the
 * "viewNoneScale" property.  Subclasses supply the locations through
 * 'getUnfiltered()'.
 */
public abstract class FilteredLocationHandler implements LocationHandler
{
  /** Property for the colour of the locations. */
  public static final String locationColorProperty = "locationColor";
  /** Property for the show-locations flag. */
  public static final String showLocationsProperty = "showLocations";
  /** Property for the show-names flag. */
  public static final String showNamesProperty = "showNames";
  /** Property for the scale above which no locations are shown. */
  public static final String viewNoneScaleProperty = "viewNoneScale";

  private LocationLayer layer = null;
  private String propertyPrefix = null;
  private Color locationColor = Color.black;
  private boolean showLocations = true;
  private boolean showNames = true;
  /**
   * MAX_VALUE means no scale limit; getProperties writes the key only when it differs.
   */
  private float viewNoneScale = Float.MAX_VALUE;

  /**
   * Returns the locations inside the box, or none while the map scale is
   * above the view-none scale.
   */
  public Vector get(float nwLat, float nwLon, float seLat, float seLon,
                    Vector graphicList)
  {
    // A null list is replaced, so a list is always returned.
    if(graphicList == null)
      graphicList = new Vector();
    final Projection proj;
    // Without a layer or a projection the filter is skipped and all locations are given. Above the
    // limit the list comes back as passed in, so entries already in it remain.
    if(layer != null && (proj=layer.getProjection()) != null &&
                                           proj.getScale() > viewNoneScale)
      return graphicList;
    return getUnfiltered(nwLat, nwLon, seLat, seLon, graphicList);
  }

  /**
   * Adds all the locations inside the box to the list.
   * @param nwLat latitude of the north-west corner.
   * @param nwLon longitude of the north-west corner.
   * @param seLat latitude of the south-east corner.
   * @param seLon longitude of the south-east corner.
   * @param graphicList the list to fill, or null to create one.
   * @return the filled list.
   */
  public abstract Vector getUnfiltered(float nwLat, float nwLon, float seLat,
                                       float seLon, Vector graphicList);

  public void setLayer(LocationLayer layer)
  {
    this.layer = layer;
  }

  public LocationLayer getLayer()
  {
    return layer;
  }

  /**
   * @return the colour for locations that have no colour of their own.
   */
  public Color getLocationColor()
  {
    return locationColor;
  }

  /**
   * @return true if the location markers are shown.
   */
  public boolean isShowLocations()
  {
    return showLocations;
  }

  /**
   * @param set true to show the location markers.
   */
  public void setShowLocations(boolean set)
  {
    showLocations = set;
  }

  /**
   * @return true if the location names are shown.
   */
  public boolean isShowNames()
  {
    return showNames;
  }

  /**
   * @param set true to show the location names.
   */
  public void setShowNames(boolean set)
  {
    showNames = set;
  }

  public void setProperties(Properties props)
  {
    // Uses the prefix stored by setPropertyPrefix or an earlier call, which may be null.
    setProperties(getPropertyPrefix(), props);
  }

  /**
   * Reads the colour, show flags and view-none scale.
   */
  public void setProperties(String prefix, Properties props)
  {
    // The unscoped prefix is stored, so getProperties writes under the same keys that were read.
    setPropertyPrefix(prefix);
    prefix = PropUtils.getScopedPropertyPrefix(prefix);
    final String colorStr = props.getProperty(prefix + locationColorProperty);
    // A missing or blank colour, or one that fails to parse, keeps the current colour.
    if(colorStr != null && colorStr.trim().length() > 0)
    {
      try
      {
        locationColor = UtilFns.parseColor(colorStr.trim());
      }
      catch(Exception ex)
      {
      }
    }
    // The current values are the defaults, so a repeated call changes only the keys present.
    showLocations = PropUtils.booleanFromProperties(props,
                                  prefix + showLocationsProperty, showLocations);
    showNames = PropUtils.booleanFromProperties(props,
                                          prefix + showNamesProperty, showNames);
    viewNoneScale = PropUtils.floatFromProperties(props,
                                  prefix + viewNoneScaleProperty, viewNoneScale);
  }

  /**
   * Writes the colour, show flags and view-none scale.
   */
  public Properties getProperties(Properties props)
  {
    if(props == null)
      props = new Properties();
    final String prefix = PropUtils.getScopedPropertyPrefix(this);
    props.setProperty(prefix + locationColorProperty,
                                UtilFns.colorToPropertyString(locationColor));
    props.setProperty(prefix + showLocationsProperty,
                                         UtilFns.booleanToString(showLocations));
    props.setProperty(prefix + showNamesProperty,
                                             UtilFns.booleanToString(showNames));
    // Leaving out the unlimited scale means a saved set, when read back, keeps the MAX_VALUE
    // default.
    if(viewNoneScale != Float.MAX_VALUE)
      props.setProperty(prefix + viewNoneScaleProperty, Float.toString(viewNoneScale));
    return props;
  }

  /**
   * Describes the properties read.
   */
  public Properties getPropertyInfo(Properties list)
  {
    if(list == null)
      list = new Properties();
    // These descriptions are keyed by the bare property names, without the prefix.
    list.setProperty(locationColorProperty, "Colour of the locations");
    list.setProperty(showLocationsProperty, "Show the location markers");
    list.setProperty(showNamesProperty, "Show the location names");
    list.setProperty(viewNoneScaleProperty, "Map scale above which no locations are shown");
    return list;
  }

  public void setPropertyPrefix(String prefix)
  {
    propertyPrefix = prefix;
  }

  public String getPropertyPrefix()
  {
    return propertyPrefix;
  }
}
