package com.fendalia.omutil;

import com.bbn.openmap.layer.location.Location;
import com.bbn.openmap.layer.location.LocationLayer;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.util.UtilFns;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Properties;

/**
 * Class IstiLocationLayer is a location layer whose locations can be
 * selected with the mouse (the location's handler, if a
 * LocationSelector, gets the selection), which marks a selected
 * location, and which shows a tool tip for each location.
 */
public class IstiLocationLayer extends LocationLayer implements LocationSelector
{
  /** Property for the mouse-selection flag. */
  public static final String selectLocationEnabledProperty = "selectLocationEnabled";
  /** Property for the selected-location marking flag. */
  public static final String showSelectedLocationEnabledProperty =
                                                 "showSelectedLocationEnabled";
  /** Property for the tool-tip flag. */
  public static final String toolTipEnabledProperty = "toolTipEnabled";

  private boolean selectLocationEnabled = true;
  /**
   * Marking is off by default, so selectLocation returns false until the property enables it.
   */
  private boolean showSelectedLocationEnabled = false;
  private boolean toolTipEnabled = true;
  private Location selectedLocation = null;

  /**
   * Creates the layer; it is set up by 'setProperties()'.
   */
  public IstiLocationLayer()
  {
  }

  /**
   * Marks the given location as selected (when the
   * "showSelectedLocationEnabled" property is set).
   * @param locObj the location, or null to clear the selection.
   * @param source the object asking for the selection.
   * @param evt the mouse event, or null.
   * @return true if the selection is shown, false if not enabled.
   */
  public boolean selectLocation(Location locObj, Object source, MouseEvent evt)
  {
    // When marking is off, the earlier selection is left unchanged.
    if(!showSelectedLocationEnabled)
      return false;
    selectedLocation = locObj;
    // A repaint is needed so the ring moves to the new selection.
    repaintMap();
    return true;
  }

  /**
   * Passes a click on a location to the location's handler.
   */
  public boolean mouseClicked(MouseEvent evt, Projection proj)
  {
    if(!selectLocationEnabled)
      return false;
    final Location locObj = findLocation(evt.getX(), evt.getY(), proj);
    // The location's handler decides on the selection. A click on nothing, or on a location whose
    // handler is not a LocationSelector, is reported as unhandled.
    if(locObj != null && locObj.getLocationHandler() instanceof LocationSelector)
    {
      return ((LocationSelector)locObj.getLocationHandler()).selectLocation(
                                                             locObj, this, evt);
    }
    return false;
  }

  /**
   * Returns the tool tip of the location under the mouse: its own text
   * if it is a ToolTipText, else its name.
   */
  public String getToolTipText(MouseEvent evt, Projection proj)
  {
    if(!toolTipEnabled)
      return null;
    final Location locObj = findLocation(evt.getX(), evt.getY(), proj);
    // A ToolTipText location's own text takes precedence over its name. No location under the
    // mouse gives null, so no tip is shown.
    if(locObj instanceof ToolTipText)
      return ((ToolTipText)locObj).getToolTipText();
    return (locObj != null) ? locObj.getName() : null;
  }

  /**
   * Draws the locations, then a ring around the selected one.
   */
  public void paintLayer(Graphics2D g, Projection proj)
  {
    super.paintLayer(g, proj);
    // The selection is read once, so the test and the drawing use the same location.
    final Location locObj = selectedLocation;
    // The ring is drawn only if the selected location was drawn in this paint, so not when it is
    // out of view or filtered out.
    if(locObj != null && drawnLocations.contains(locObj))
    {
      final Point2D pt = proj.forward(locObj.lat, locObj.lon);
      g.setColor(Color.black);
      g.setStroke(new BasicStroke(2.0f));
      // An 18-pixel circle is centred on the point: 9 is half of 18.
      g.drawOval((int)pt.getX() - 9, (int)pt.getY() - 9, 18, 18);
    }
  }

  /**
   * Reads the layer settings and creates the location handlers.
   */
  public void setProperties(String prefix, Properties props)
  {
    // Base settings are read first. For each flag, a missing key keeps the current value.
    super.setProperties(prefix, props);
    prefix = PropUtils.getScopedPropertyPrefix(prefix);
    selectLocationEnabled = PropUtils.booleanFromProperties(props,
                  prefix + selectLocationEnabledProperty, selectLocationEnabled);
    showSelectedLocationEnabled = PropUtils.booleanFromProperties(props,
      prefix + showSelectedLocationEnabledProperty, showSelectedLocationEnabled);
    toolTipEnabled = PropUtils.booleanFromProperties(props,
                                prefix + toolTipEnabledProperty, toolTipEnabled);
  }

  /**
   * Writes the layer settings and those of its handlers.
   */
  public Properties getProperties(Properties props)
  {
    // The base class may create the Properties, so its return value is used.
    props = super.getProperties(props);
    final String prefix = PropUtils.getScopedPropertyPrefix(this);
    props.setProperty(prefix + selectLocationEnabledProperty,
                              UtilFns.booleanToString(selectLocationEnabled));
    props.setProperty(prefix + showSelectedLocationEnabledProperty,
                        UtilFns.booleanToString(showSelectedLocationEnabled));
    props.setProperty(prefix + toolTipEnabledProperty,
                                     UtilFns.booleanToString(toolTipEnabled));
    return props;
  }

  /**
   * Describes the properties read.
   */
  public Properties getPropertyInfo(Properties list)
  {
    list = super.getPropertyInfo(list);
    list.setProperty(selectLocationEnabledProperty, "Locations can be selected with the mouse");
    list.setProperty(showSelectedLocationEnabledProperty, "Mark the selected location");
    list.setProperty(toolTipEnabledProperty, "Show location tool tips");
    return list;
  }
}
