// Stand-in for OpenMap's projection (OpenMap is not served by a registry): a plain
// equirectangular (plate carree) projection of latitude/longitude onto the screen, given a
// center point, a scale (1:scale at 72 pixels per inch) and the size of the map in pixels.
package com.bbn.openmap.proj;

import com.bbn.openmap.LatLonPoint;

import java.awt.geom.Point2D;

/**
 * Converts between latitude/longitude and screen pixels.
 */
public class Projection
{
  /** Screen pixels per meter (72 pixels per inch). */
  public static final double PIXELS_PER_METER = 72.0 / 0.0254;
  /** Meters per degree of latitude on a sphere of radius 6371 km. */
  public static final double METERS_PER_DEGREE = 6371000.0 * Math.PI / 180.0;

  private final float centerLat;
  private final float centerLon;
  private final float scale;
  private final int width;
  private final int height;
  private final double pixelsPerDegree;

  /**
   * Creates a projection.
   * @param centerLat latitude at the center of the map.
   * @param centerLon longitude at the center of the map.
   * @param scale map scale (1:scale).
   * @param width width of the map in pixels.
   * @param height height of the map in pixels.
   */
  public Projection(float centerLat, float centerLon, float scale,
                    int width, int height)
  {
    // OpenMap's Projection is an interface with many implementations. This stub is a single
    // concrete equirectangular class.
    this.centerLat = centerLat;
    this.centerLon = centerLon;
    this.scale = scale;
    this.width = width;
    this.height = height;
    pixelsPerDegree = PIXELS_PER_METER * METERS_PER_DEGREE / scale;
  }

  /**
   * @return the number of pixels per degree of latitude or longitude.
   */
  public double getPixelsPerDegree()
  {
    return pixelsPerDegree;
  }

  /**
   * @return the map scale.
   */
  public float getScale()
  {
    return scale;
  }

  /**
   * @return the center of the map.
   */
  public LatLonPoint getCenter()
  {
    return new LatLonPoint(centerLat, centerLon);
  }

  /**
   * @return the width of the map in pixels.
   */
  public int getWidth()
  {
    return width;
  }

  /**
   * @return the height of the map in pixels.
   */
  public int getHeight()
  {
    return height;
  }

  /**
   * Converts a latitude/longitude to a screen point.  The longitude
   * is taken within 180 degrees of the center longitude.
   * @param lat latitude in degrees.
   * @param lon longitude in degrees.
   * @return the screen point.
   */
  public Point2D forward(double lat, double lon)
  {
    double dLon = (lon - centerLon) % 360.0;
    if(dLon >= 180.0)
      dLon -= 360.0;
    else if(dLon < -180.0)
      dLon += 360.0;
    return new Point2D.Double(width / 2.0 + dLon * pixelsPerDegree,
                              height / 2.0 - (lat - centerLat) * pixelsPerDegree);
  }

  /**
   * Converts a screen point to latitude/longitude.  The latitude is
   * limited to -90..90 and the longitude is normalized to -180..180.
   * @param x the x pixel coordinate.
   * @param y the y pixel coordinate.
   * @return the latitude/longitude point.
   */
  public LatLonPoint inverse(double x, double y)
  {
    double lat = centerLat + (height / 2.0 - y) / pixelsPerDegree;
    double lon = centerLon + (x - width / 2.0) / pixelsPerDegree;
    lat = Math.max(-90.0, Math.min(90.0, lat));
    lon = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    return new LatLonPoint((float)lat, (float)lon);
  }

  /**
   * @return the latitude/longitude of the upper-left corner of the map.
   */
  public LatLonPoint getUpperLeft()
  {
    return inverseUnwrapped(0, 0);
  }

  /**
   * @return the latitude/longitude of the lower-right corner of the map.
   */
  public LatLonPoint getLowerRight()
  {
    return inverseUnwrapped(width, height);
  }

  /**
   * Converts a screen point without normalizing the longitude (so the
   * corners of a map wider than the world stay apart).
   */
  private LatLonPoint inverseUnwrapped(double x, double y)
  {
    double lat = centerLat + (height / 2.0 - y) / pixelsPerDegree;
    lat = Math.max(-90.0, Math.min(90.0, lat));
    return new LatLonPoint((float)lat,
                     (float)(centerLon + (x - width / 2.0) / pixelsPerDegree));
  }
}
