package com.fendalia.util.gis;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.IstiNamedValueInterface;
import com.fendalia.util.LogFile;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Class IstiRegion is a geographic region, a circle or a polygon, given by
 * a region string:
 * <pre>
 *   ["name"] lat lon, lat lon, lat lon [, ...] [option=value] ...   (polygon)
 *   ["name"] lat lon, radiusKm [option=value] ...                   (circle)
 * </pre>
 * Coordinates are in degrees; the polygon needs at least three points.
 * Newlines may stand for the commas.
 */
public abstract class IstiRegion
{
  /** The name of the option that holds the region name. */
  public static final String NAME_OPTION = "name";
  /** The options of this region (name to value string). */
  protected final Hashtable optionsTable = new Hashtable();

  /**
   * Class LatLonPoint is a point given by latitude and longitude.
   */
  public static class LatLonPoint
  {
    /** The latitude in degrees. */
    private final double lat;
    /** The longitude in degrees. */
    private final double lon;

    /**
     * Creates a point.
     * @param lat the latitude in degrees.
     * @param lon the longitude in degrees.
     */
    public LatLonPoint(double lat, double lon)
    {
      this.lat = lat;
      this.lon = lon;
    }

    /**
     * Returns the latitude.
     * @return The latitude in degrees.
     */
    public double getLat()
    {
      return lat;
    }

    /**
     * Returns the longitude.
     * @return The longitude in degrees.
     */
    public double getLon()
    {
      return lon;
    }
  }

  /**
   * Class Circle is a region given by a center point and a radius.
   */
  public static class Circle extends IstiRegion
  {
    /** The center point. */
    public final LatLonPoint centerPoint;
    /** The radius in kilometers. */
    public final double radiusKm;

    /**
     * Creates a circle region.
     * @param centerPoint the center point.
     * @param radiusKm the radius in kilometers.
     */
    public Circle(LatLonPoint centerPoint, double radiusKm)
    {
      this.centerPoint = centerPoint;
      this.radiusKm = radiusKm;
    }
  }

  /**
   * Class Polygon is a region given by its corner points.
   */
  public static class Polygon extends IstiRegion
  {
    /** The corner points. */
    public final LatLonPoint [] pointsArr;

    /**
     * Creates a polygon region.
     * @param pointsArr the corner points (at least three).
     */
    public Polygon(LatLonPoint [] pointsArr)
    {
      this.pointsArr = pointsArr;
    }
  }

  /**
   * Returns the options that a region string may hold, with their default
   * values (new objects on each call).
   * @return The default options.
   */
  public static IstiNamedValueInterface [] getDefaultOptions()
  {
    return new IstiNamedValueInterface [] { new CfgPropItem(NAME_OPTION, "") };
  }

  /**
   * Returns the value of an option of this region.
   * @param optionName the name of the option.
   * @return The value string, or null if the region string did not give
   * the option.
   */
  public String getOptionStringValue(String optionName)
  {
    // Keys are option names as written in the region string, trimmed, and compared
    // case-sensitively.
    return (String)optionsTable.get(optionName);
  }

  /**
   * Returns the text for a point.
   * @param lat the latitude in degrees.
   * @param lon the longitude in degrees.
   * @return The text "lat lon".
   */
  public static String coordToString(double lat, double lon)
  {
    // Locale.US keeps a dot as the decimal separator, so Double.parseDouble in parseRegion reads
    // the text back. Four decimals of latitude is about 11 m.
    return String.format(Locale.US, "%.4f %.4f", lat, lon);
  }

  /**
   * Returns the text for a circle's radius, to follow the text of its
   * center point.
   * @param radiusKm the radius in kilometers.
   * @return The text ", radius".
   */
  public static String radiusToString(double radiusKm)
  {
    // The leading ", " makes the radius its own comma-separated item after the center point, which
    // is the form parseRegion reads as a circle.
    return String.format(Locale.US, ", %.3f", radiusKm);
  }

  /**
   * Parses a region string; an error is logged (debug level).
   * @param regionStr the region string.
   * @return A Circle or Polygon region, or null if the string is not a
   * valid region.
   */
  public static IstiRegion parse(String regionStr)
  {
    return parse(regionStr, false);
  }

  /**
   * Parses a region string.
   * @param regionStr the region string.
   * @param quietFlag true to not log an error.
   * @return A Circle or Polygon region, or null if the string is not a
   * valid region.
   */
  public static IstiRegion parse(String regionStr, boolean quietFlag)
  {
    try
    {
      return parseRegion(regionStr);
    }
    catch(IllegalArgumentException ex)
    {
      if(!quietFlag)
      {
        LogFile.getGlobalLogObj().debug("IstiRegion:  Invalid region \"" +
                                   regionStr + "\":  " + ex.getMessage());
      }
      return null;
    }
  }

  /**
   * Parses a region string.
   * @param regionStr the region string.
   * @return A Circle or Polygon region.
   * @throws IllegalArgumentException if the string is not a valid region.
   */
  private static IstiRegion parseRegion(String regionStr)
  {
    if(regionStr == null)
      throw new IllegalArgumentException("no region string");
    final Hashtable optsTable = new Hashtable();
    String str = regionStr;
    int sPos, ePos;
    // Only the first pair of quotes is taken as the name. It is removed before options are
    // scanned, so a '[' inside the name is not read as an option.
    if((sPos=str.indexOf('"')) >= 0)
    {    //quoted name given
      if((ePos=str.indexOf('"', sPos+1)) < 0)
        throw new IllegalArgumentException("no closing quote");
      optsTable.put(NAME_OPTION, str.substring(sPos+1, ePos));
      str = str.substring(0, sPos) + str.substring(ePos+1);
    }
    // Each option is cut out after it is read, so the next search finds the following '['. A later
    // option with the same name replaces an earlier one, and "[name=x]" replaces the quoted name.
    while((sPos=str.indexOf('[')) >= 0)
    {    //option given
      if((ePos=str.indexOf(']', sPos)) < 0)
        throw new IllegalArgumentException("no closing bracket");
      final String optStr = str.substring(sPos+1, ePos);
      final int eqPos;
      // "<= 0" refuses both a missing '=' and an empty name such as "[=x]".
      if((eqPos=optStr.indexOf('=')) <= 0)
        throw new IllegalArgumentException("invalid option \"" + optStr + "\"");
      optsTable.put(optStr.substring(0, eqPos).trim(),
                                           optStr.substring(eqPos+1).trim());
      str = str.substring(0, sPos) + str.substring(ePos+1);
    }
    // Commas and newlines split items, with the whitespace around them. Example: "10 20,\n 30 40"
    // gives "10 20" and "30 40". An empty string gives one empty item, which fails as unexpected.
    final String [] itemsArr = str.trim().split("\\s*[,\\n]\\s*");
    final Vector pointsVec = new Vector();
    // -1 means no radius has been read yet. Once a radius is set, neither points nor another
    // radius are accepted.
    double radiusKm = -1.0;
    for(int i=0; i<itemsArr.length; ++i)
    {
      final String [] numsArr = itemsArr[i].trim().split("\\s+");
      try
      {
        if(numsArr.length == 2 && radiusKm < 0.0)
        {    //point
          final double lat = Double.parseDouble(numsArr[0]);
          final double lon = Double.parseDouble(numsArr[1]);
          // The ranges are inclusive, so 90 and -180 are accepted.
          if(lat < -90.0 || lat > 90.0 || lon < -180.0 || lon > 180.0)
            throw new IllegalArgumentException("coordinate out of range");
          pointsVec.add(new LatLonPoint(lat, lon));
        }
        else if(numsArr.length == 1 && pointsVec.size() == 1 &&
                                                               radiusKm < 0.0)
        {    //radius after the single center point
          // A radius is only accepted directly after exactly one point, so a circle never has more
          // than one point. Zero and negative radii are refused.
          if((radiusKm=Double.parseDouble(numsArr[0])) <= 0.0)
            throw new IllegalArgumentException("radius not positive");
        }
        else
          throw new IllegalArgumentException("unexpected \"" + itemsArr[i] + "\"");
      }
      catch(NumberFormatException ex)
      {
        // Bad numbers become IllegalArgumentException with the item text, so parse() handles every
        // error in one place.
        throw new IllegalArgumentException("invalid number in \"" +
                                                          itemsArr[i] + "\"");
      }
    }
    final IstiRegion regionObj;
    // A positive radius implies that pointsVec holds exactly the one center point.
    if(radiusKm > 0.0)
      regionObj = new Circle((LatLonPoint)pointsVec.firstElement(), radiusKm);
    else if(pointsVec.size() >= 3)
    {
      regionObj = new Polygon((LatLonPoint [])pointsVec.toArray(
                                            new LatLonPoint[pointsVec.size()]));
    }
    else
      throw new IllegalArgumentException("less than 3 points and no radius");
    // Options are copied only after the region has proved valid.
    regionObj.optionsTable.putAll(optsTable);
    return regionObj;
  }
}
