// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMText (OpenMap is not served by a
// registry): a text drawn at a latitude/longitude in its line colour, shifted by a pixel offset.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * A text graphic placed at a latitude/longitude.
 */
public class OMText extends OMGraphic
{
  private float lat;
  private float lon;
  private final int xOffset;
  private final int yOffset;
  private final String text;
  private final boolean centerFlag;

  /**
   * Creates a text graphic.
   * @param lat latitude of the anchor point.
   * @param lon longitude of the anchor point.
   * @param xOffset pixels to the right of the anchor point.
   * @param yOffset pixels below the anchor point.
   * @param text the text.
   * @param centerFlag true to center the text on the anchor point,
   * false to start it there (on its base line).
   */
  public OMText(float lat, float lon, int xOffset, int yOffset, String text,
                boolean centerFlag)
  {
    this.lat = lat;
    this.lon = lon;
    this.xOffset = xOffset;
    this.yOffset = yOffset;
    this.text = (text != null) ? text : "";
    this.centerFlag = centerFlag;
  }

  /**
   * Moves the anchor point.
   * @param lat latitude.
   * @param lon longitude.
   */
  public void setLocation(float lat, float lon)
  {
    this.lat = lat;
    this.lon = lon;
  }

  /**
   * @return the text.
   */
  public String getData()
  {
    return text;
  }

  /**
   * Draws the text in the line colour.
   */
  public void render(Graphics2D g, Projection proj)
  {
    if(Float.isNaN(lat) || Float.isNaN(lon) || linePaint == null)
      return;
    // This stub projects the text on each draw. In OpenMap, an OMText is projected by
    // generate(proj), and render(g) only draws.
    final Point2D pt = proj.forward(lat, lon);
    int x = (int)Math.round(pt.getX()) + xOffset;
    int y = (int)Math.round(pt.getY()) + yOffset;
    if(centerFlag)
    {
      final FontMetrics fm = g.getFontMetrics();
      x -= fm.stringWidth(text) / 2;
      y += (fm.getAscent() - fm.getDescent()) / 2;
    }
    g.setColor(linePaint);
    g.drawString(text, x, y);
  }
}
