// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMGraphic (OpenMap is not served by a
// registry): a graphic placed by latitude/longitude with a line (outline/text) colour and a fill
// colour, which draws itself through a projection.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A map graphic with line and fill colours.
 */
public class OMGraphic
{
  /** Colour of the outline (or of the text, for text graphics). */
  protected Color linePaint = Color.black;
  /** Colour of the inside, or null for none. */
  protected Color fillPaint = null;

  /**
   * @return the line colour.
   */
  public Color getLineColor()
  {
    return linePaint;
  }

  /**
   * @param paint the line colour.
   */
  public void setLinePaint(Color paint)
  {
    linePaint = paint;
  }

  /**
   * @param paint the fill colour, or null for none.
   */
  public void setFillPaint(Color paint)
  {
    fillPaint = paint;
  }

  /**
   * Draws the graphic.  The base graphic draws nothing.
   * @param g the graphics context.
   * @param proj the projection of the map.
   */
  public void render(Graphics2D g, Projection proj)
  {
  }
}
