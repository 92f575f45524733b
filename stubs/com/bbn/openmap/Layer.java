// Stand-in for OpenMap's com.bbn.openmap.Layer (OpenMap is not served by a registry): a named
// map layer, set up from properties, that paints its graphics through the map's projection.
// Its visibility is the component's visibility.
package com.bbn.openmap;

import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.Properties;

import javax.swing.JComponent;

/**
 * A map layer.  The map that shows it calls paintLayer, mouseClicked
 * and getToolTipText with its current projection.
 */
public class Layer extends JComponent implements PropertyConsumer
{
  /** Property for the name shown for the layer. */
  public static final String PRETTY_NAME_PROPERTY = "prettyName";

  /** The prefix of this layer's properties. */
  protected String propertyPrefix = null;
  private Component mapComponent = null;
  private Projection projection = null;

  /**
   * Sets the layer up from the properties, using its current prefix.
   */
  public void setProperties(Properties setList)
  {
    setProperties(getPropertyPrefix(), setList);
  }

  /**
   * Sets the prefix and reads the layer name ("prettyName"; the prefix
   * is used when there is none).
   */
  public void setProperties(String prefix, Properties setList)
  {
    setPropertyPrefix(prefix);
    final String nameStr = setList.getProperty(
                  PropUtils.getScopedPropertyPrefix(prefix) + PRETTY_NAME_PROPERTY);
    if(nameStr != null)
      setName(nameStr);
    else if(getName() == null)
      setName(prefix);
  }

  /**
   * Writes the layer class and name.
   */
  public Properties getProperties(Properties getList)
  {
    if(getList == null)
      getList = new Properties();
    final String prefix = PropUtils.getScopedPropertyPrefix(this);
    getList.setProperty(prefix + "class", getClass().getName());
    if(getName() != null)
      getList.setProperty(prefix + PRETTY_NAME_PROPERTY, getName());
    return getList;
  }

  /**
   * Describes the properties the layer reads.
   */
  public Properties getPropertyInfo(Properties list)
  {
    if(list == null)
      list = new Properties();
    list.setProperty(PRETTY_NAME_PROPERTY, "Name of the layer");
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

  /**
   * Sets the map component that shows this layer (repainted by
   * repaintMap).
   * @param mapComponent the map component.
   */
  public void setMapComponent(Component mapComponent)
  {
    this.mapComponent = mapComponent;
  }

  /**
   * Sets the projection of the map that shows this layer.
   * @param proj the projection.
   */
  public void setProjection(Projection proj)
  {
    projection = proj;
  }

  /**
   * @return the projection of the map that shows this layer, or null
   * if it has not been shown yet.
   */
  public Projection getProjection()
  {
    return projection;
  }

  /**
   * Requests a repaint of the map that shows this layer.
   */
  public void repaintMap()
  {
    final Component compObj = mapComponent;
    if(compObj != null)
      compObj.repaint();
  }

  /**
   * Paints the layer's graphics.  The base layer paints nothing.
   * @param g the graphics context of the map.
   * @param proj the projection of the map.
   */
  public void paintLayer(Graphics2D g, Projection proj)
  {
  }

  /**
   * Handles a mouse click on the map.
   * @param evt the mouse event (in map coordinates).
   * @param proj the projection of the map.
   * @return true if the layer used the click.
   */
  public boolean mouseClicked(MouseEvent evt, Projection proj)
  {
    // Always false in this stub. In OpenMap, a layer takes mouse events through the
    // MapMouseListener it returns from getMapMouseListener, not through this method.
    return false;
  }

  /**
   * Returns the tool-tip text for a mouse position on the map.
   * @param evt the mouse event (in map coordinates).
   * @param proj the projection of the map.
   * @return the text, or null if the layer has none there.
   */
  public String getToolTipText(MouseEvent evt, Projection proj)
  {
    return null;
  }
}
