// Stand-in for OpenMap's com.bbn.openmap.LatLonPoint (OpenMap is not served by a registry):
// a latitude/longitude pair in decimal degrees, with only the members the map code calls.
package com.bbn.openmap;

/**
 * A point on the earth given by latitude and longitude in decimal degrees.
 */
public class LatLonPoint
{
  private final float lat;
  private final float lon;

  /**
   * Creates a point.
   * @param lat latitude in decimal degrees.
   * @param lon longitude in decimal degrees.
   */
  public LatLonPoint(float lat, float lon)
  {
    // Stored exactly as given. OpenMap's LatLonPoint instead clamps the latitude and wraps the
    // longitude.
    this.lat = lat;
    this.lon = lon;
  }

  /**
   * @return the latitude in decimal degrees.
   */
  public float getLatitude()
  {
    return lat;
  }

  /**
   * @return the longitude in decimal degrees.
   */
  public float getLongitude()
  {
    return lon;
  }

  /**
   * @return the point as "lat,lon".
   */
  public String toString()
  {
    return lat + "," + lon;
  }
}
