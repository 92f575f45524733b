package com.fendalia.util.gis;

/**
 * Class GisUtils holds geographic utility functions.
 */
public class GisUtils
{
  /** The mean radius of the Earth in kilometers. */
  public static final double EARTH_RADIUS_KM = 6371.0;

  /**
   * Private constructor; only static methods.
   */
  private GisUtils()
  {
  }

  /**
   * Computes the great-circle distance between two points on the Earth,
   * taken as a sphere.
   * @param lat1 the latitude of the first point in degrees.
   * @param lon1 the longitude of the first point in degrees.
   * @param lat2 the latitude of the second point in degrees.
   * @param lon2 the longitude of the second point in degrees.
   * @return The distance in kilometers.
   */
  public static double sphereDist(double lat1, double lon1,
                                  double lat2, double lon2)
  {
    final double rLat1 = Math.toRadians(lat1);
    final double rLat2 = Math.toRadians(lat2);
    final double sinHalfDLat = Math.sin((rLat2 - rLat1) / 2.0);
    final double sinHalfDLon = Math.sin(Math.toRadians(lon2 - lon1) / 2.0);
    final double a = sinHalfDLat * sinHalfDLat +
              Math.cos(rLat1) * Math.cos(rLat2) * sinHalfDLon * sinHalfDLon;
    // Rounding can push sqrt(a) slightly above 1 for nearly opposite points, and asin of that is
    // NaN, so it is clamped. Example: one degree of latitude apart gives 6371 * pi / 180, about
    // 111.19 km.
    return 2.0 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(a)));
  }
}
