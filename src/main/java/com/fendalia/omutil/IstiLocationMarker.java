package com.fendalia.omutil;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.util.Properties;

/**
 * Class IstiLocationMarker holds the marker size and type of a location
 * handler (properties "markerSize" and "markerType") and creates marker
 * graphics.  The types are "Triangle", "Circle", "Square", "Diamond"
 * and "Text:" followed by the text to show.
 */
public class IstiLocationMarker
{
  /** Property for the marker size in pixels. */
  public static final String markerSizeProperty = "markerSize";
  /** Property for the marker type. */
  public static final String markerTypeProperty = "markerType";
  /** Prefix of text marker types. */
  public static final String TEXT_TYPE_PREFIX = "Text:";

  private int markerSize;
  private String markerType;

  /**
   * Creates the marker settings.
   * @param markerSize the size in pixels.
   * @param markerType the type.
   */
  public IstiLocationMarker(int markerSize, String markerType)
  {
    this.markerSize = markerSize;
    this.markerType = markerType;
  }

  /**
   * @return the marker size in pixels.
   */
  public int getMarkerSize()
  {
    return markerSize;
  }

  /**
   * @return the marker type.
   */
  public String getMarkerType()
  {
    return markerType;
  }

  /**
   * Reads the marker size and type.
   * @param prefix the scoped property prefix.
   * @param props the properties.
   */
  public void setProperties(String prefix, Properties props)
  {
    // The float is truncated toward zero, so "7.9" gives 7. The current size is passed as the
    // default, so an absent key keeps it.
    markerSize = (int)PropUtils.floatFromProperties(props,
                                          prefix + markerSizeProperty, markerSize);
    final String str = props.getProperty(prefix + markerTypeProperty);
    // A missing or whitespace-only value keeps the current type. Any other value is stored
    // trimmed.
    if(str != null && str.trim().length() > 0)
      markerType = str.trim();
  }

  /**
   * Writes the marker size and type.
   * @param prefix the scoped property prefix.
   * @param props the properties.
   */
  public void getProperties(String prefix, Properties props)
  {
    props.setProperty(prefix + markerSizeProperty, Integer.toString(markerSize));
    if(markerType != null)
      props.setProperty(prefix + markerTypeProperty, markerType);
  }

  /**
   * Describes the marker properties.
   * @param list the properties to write to.
   */
  public void getPropertyInfo(Properties list)
  {
    list.setProperty(markerSizeProperty, "Size of the location markers in pixels");
    list.setProperty(markerTypeProperty,
                "Type of the location markers: Triangle, Circle, Square, " +
                                                   "Diamond or Text:<text>");
  }

  /**
   * Creates a marker graphic.
   * @param lat latitude.
   * @param lon longitude.
   * @param size size in pixels.
   * @param type the marker type (unknown types give a triangle).
   * @return the marker graphic; a text marker is an OMText.
   */
  public static OMGraphic createMarkerGraphic(float lat, float lon, int size,
                                              String type)
  {
    // This prefix test is case-sensitive, unlike the shape names in render, so "text:Hi" gives a
    // triangle. "Text:" on its own gives an OMText with empty text.
    if(type != null && type.startsWith(TEXT_TYPE_PREFIX))
      return new OMText(lat, lon, 0, 0, type.substring(TEXT_TYPE_PREFIX.length()), true);
    return new ShapeMarker(lat, lon, size, type);
  }

  /**
   * A marker drawn as a shape, filled with the fill colour and outlined
   * with the line colour.
   */
  private static class ShapeMarker extends OMGraphic
  {
    private final float lat, lon;
    private final int size;
    private final String type;

    ShapeMarker(float lat, float lon, int size, String type)
    {
      this.lat = lat;
      this.lon = lon;
      this.size = size;
      // A null type becomes "", so the equalsIgnoreCase calls in render never see null. An empty
      // type draws a triangle.
      this.type = (type != null) ? type : "";
    }

    public void render(Graphics2D g, Projection proj)
    {
      // A NaN coordinate draws nothing, and the point is not projected.
      if(Float.isNaN(lat) || Float.isNaN(lon))
        return;
      final Point2D pt = proj.forward(lat, lon);
      final int x = (int)Math.round(pt.getX()), y = (int)Math.round(pt.getY());
      // s is half the width. A size of 5 draws a 10 by 10 square or circle centred on the point,
      // and a triangle from y-5 to y+5 whose base is 10 wide.
      final int s = size;
      if(type.equalsIgnoreCase("Circle") || type.equalsIgnoreCase("Square"))
      {
        final boolean circleFlag = type.equalsIgnoreCase("Circle");
        // Fill is drawn before the outline, so the outline stays on top. Either colour may be null
        // and is then skipped.
        if(fillPaint != null)
        {
          g.setColor(fillPaint);
          if(circleFlag)
            g.fillOval(x - s, y - s, 2 * s, 2 * s);
          else
            g.fillRect(x - s, y - s, 2 * s, 2 * s);
        }
        if(linePaint != null)
        {
          g.setColor(linePaint);
          if(circleFlag)
            g.drawOval(x - s, y - s, 2 * s, 2 * s);
          else
            g.drawRect(x - s, y - s, 2 * s, 2 * s);
        }
        return;
      }
      final Polygon poly;
      // Any type other than Circle, Square or Diamond, compared ignoring case, falls back to the
      // triangle.
      if(type.equalsIgnoreCase("Diamond"))
        poly = new Polygon(new int[] { x, x + s, x, x - s },
                           new int[] { y - s, y, y + s, y }, 4);
      else
        poly = new Polygon(new int[] { x, x + s, x - s },
                           new int[] { y - s, y + s, y + s }, 3);
      if(fillPaint != null)
      {
        g.setColor(fillPaint);
        g.fillPolygon(poly);
      }
      if(linePaint != null)
      {
        g.setColor(linePaint);
        g.drawPolygon(poly);
      }
    }
  }
}
