// Stand-in for OpenMap's com.bbn.openmap.BufferedMapBean (OpenMap is not served by a registry):
// a plain Swing map that paints its visible layers (bottom first) through an equirectangular
// projection set by a center point and a scale; a drag moves the map, the mouse wheel zooms,
// clicks and tool tips go to the layers (top first).
package com.bbn.openmap;

import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.LayerListener;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;

/**
 * The map component.
 */
public class BufferedMapBean extends JComponent implements LayerListener
{
  private float centerLat = 0.0f;
  private float centerLon = 0.0f;
  private float scale = 1.0e8f;
  private Layer[] layers = new Layer[0];

  /**
   * Creates the map.
   */
  public BufferedMapBean()
  {
    setOpaque(true);
    setBackground(new Color(200, 220, 240));
    setToolTipText("");          //registers the map for tool tips
    // In OpenMap the map bean neither pans on drag nor zooms on the wheel, because mouse modes do
    // that. This stub does both itself.
    final MouseAdapter mouseObj = new MouseAdapter()
    {
      private int lastX, lastY;
      private boolean dragFlag = false;

      public void mousePressed(MouseEvent evt)
      {
        lastX = evt.getX();
        lastY = evt.getY();
        dragFlag = false;
      }

      public void mouseDragged(MouseEvent evt)
      {
        final double ppd = getProjection().getPixelsPerDegree();
        dragFlag = true;
        setCenter((float)Math.max(-90.0, Math.min(90.0,
                                    centerLat + (evt.getY() - lastY) / ppd)),
                  (float)(centerLon - (evt.getX() - lastX) / ppd));
        lastX = evt.getX();
        lastY = evt.getY();
      }

      public void mouseClicked(MouseEvent evt)
      {
        if(dragFlag)
          return;
        final Projection proj = getProjection();
        final Layer[] layerArr = layers;
        for(int i=0; i<layerArr.length; ++i)
        {
          if(layerArr[i].isVisible() && layerArr[i].mouseClicked(evt, proj))
            break;
        }
      }

      public void mouseWheelMoved(MouseWheelEvent evt)
      {
        setScale((float)(scale * Math.pow(1.25, evt.getWheelRotation())));
      }
    };
    addMouseListener(mouseObj);
    addMouseMotionListener(mouseObj);
    addMouseWheelListener(mouseObj);
  }

  /**
   * @return the projection for the current center, scale and size.
   */
  public Projection getProjection()
  {
    return new Projection(centerLat, centerLon, scale,
                          Math.max(getWidth(), 1), Math.max(getHeight(), 1));
  }

  /**
   * @return the center of the map.
   */
  public LatLonPoint getCenter()
  {
    return new LatLonPoint(centerLat, centerLon);
  }

  /**
   * Moves the map.
   * @param lat latitude of the new center.
   * @param lon longitude of the new center.
   */
  public void setCenter(float lat, float lon)
  {
    centerLat = lat;
    centerLon = ((lon + 180.0f) % 360.0f + 360.0f) % 360.0f - 180.0f;
    repaint();
  }

  /**
   * @return the map scale (1:scale).
   */
  public float getScale()
  {
    return scale;
  }

  /**
   * Sets the map scale.
   * @param scale the scale (1:scale); values not above zero are ignored.
   */
  public void setScale(float scale)
  {
    if(scale > 0.0f)
    {
      this.scale = scale;
      repaint();
    }
  }

  /**
   * Takes the visible layers of a REPLACE event as the layers to paint.
   */
  public void setLayers(LayerEvent evt)
  {
    if(evt.getType() != LayerEvent.REPLACE)
      return;
    final Layer[] layerArr = evt.getLayers();
    for(int i=0; i<layerArr.length; ++i)
      layerArr[i].setMapComponent(this);
    layers = layerArr;
    repaint();
  }

  /**
   * Returns the tool tip of the top layer that has one at the mouse position.
   */
  public String getToolTipText(MouseEvent evt)
  {
    final Projection proj = getProjection();
    final Layer[] layerArr = layers;
    String str;
    for(int i=0; i<layerArr.length; ++i)
    {
      if(layerArr[i].isVisible() &&
                          (str=layerArr[i].getToolTipText(evt, proj)) != null)
        return str;
    }
    return null;
  }

  /**
   * Paints the background and then the visible layers, bottom first.
   */
  protected void paintComponent(Graphics g)
  {
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    final Projection proj = getProjection();
    final Layer[] layerArr = layers;
    for(int i=layerArr.length-1; i>=0; --i)
    {
      if(layerArr[i].isVisible())
      {
        final Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
        layerArr[i].setProjection(proj);
        layerArr[i].paintLayer(g2, proj);
        g2.dispose();
      }
    }
  }
}
