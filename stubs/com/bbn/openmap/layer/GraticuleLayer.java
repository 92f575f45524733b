// Stand-in for OpenMap's graticule layer (OpenMap is not served by a registry): the background
// of the plain map, latitude/longitude lines with their degree labels, spaced to the scale.
package com.bbn.openmap.layer;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * A layer of latitude/longitude lines.
 */
public class GraticuleLayer extends Layer
{
  private static final double[] SPACINGS = { 1, 2, 5, 10, 15, 30, 45, 90 };

  /**
   * Draws lines at least 60 pixels apart, labelled in degrees.
   */
  public void paintLayer(Graphics2D g, Projection proj)
  {
    final double ppd = proj.getPixelsPerDegree();
    double step = SPACINGS[SPACINGS.length - 1];
    for(int i=0; i<SPACINGS.length; ++i)
    {
      if(SPACINGS[i] * ppd >= 60)
      {
        step = SPACINGS[i];
        break;
      }
    }
    final LatLonPoint ul = proj.getUpperLeft();
    final LatLonPoint lr = proj.getLowerRight();
    final int w = proj.getWidth(), h = proj.getHeight();
    g.setColor(new Color(140, 160, 180));
    //latitude lines
    for(double lat = Math.ceil(lr.getLatitude() / step) * step;
                                      lat <= ul.getLatitude(); lat += step)
    {
      final int y = (int)Math.round(proj.forward(lat, proj.getCenter().getLongitude()).getY());
      g.drawLine(0, y, w, y);
      g.drawString(Math.round(lat) + "\u00b0", 2, y - 2);
    }
    //longitude lines
    for(double lon = Math.ceil(ul.getLongitude() / step) * step;
                                      lon <= lr.getLongitude(); lon += step)
    {
      final Point2D pt = proj.forward(0.0, lon);
      final int x = (int)Math.round(pt.getX());
      g.drawLine(x, 0, x, h);
      double lbl = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
      g.drawString(Math.round(lbl) + "\u00b0", x + 2, h - 4);
    }
  }
}
