// Stand-in for OpenMap's com.bbn.openmap.util.PropUtils (OpenMap is not served by a registry):
// the property-key helpers that the map code calls.
package com.bbn.openmap.util;

import com.bbn.openmap.PropertyConsumer;

import java.util.Properties;

/**
 * Helpers for reading values from properties whose keys carry a prefix.
 */
public class PropUtils
{
  /**
   * Returns the prefix followed by a dot, or an empty string if the
   * prefix is null or empty.
   * @param prefix the prefix.
   * @return the scoped prefix.
   */
  public static String getScopedPropertyPrefix(String prefix)
  {
    if(prefix == null || prefix.length() == 0)
      return "";
    // A prefix that already ends in a dot is kept as it is in this stub, while OpenMap's PropUtils
    // always appends another dot.
    return prefix.endsWith(".") ? prefix : prefix + ".";
  }

  /**
   * Returns the scoped prefix of the given object.
   * @param pc the property consumer.
   * @return its prefix followed by a dot, or an empty string.
   */
  public static String getScopedPropertyPrefix(PropertyConsumer pc)
  {
    return getScopedPropertyPrefix(pc.getPropertyPrefix());
  }

  /**
   * Reads a float value.
   * @param props the properties.
   * @param key the key.
   * @param defaultValue the value returned when the key is missing or not a number.
   * @return the value.
   */
  public static float floatFromProperties(Properties props, String key,
                                          float defaultValue)
  {
    final String str = props.getProperty(key);
    if(str != null)
    {
      try
      {
        return Float.parseFloat(str.trim());
      }
      catch(NumberFormatException ex)
      {
      }
    }
    return defaultValue;
  }

  /**
   * Reads a boolean value ("true" in any case is true).
   * @param props the properties.
   * @param key the key.
   * @param defaultValue the value returned when the key is missing.
   * @return the value.
   */
  public static boolean booleanFromProperties(Properties props, String key,
                                              boolean defaultValue)
  {
    final String str = props.getProperty(key);
    if(str == null || str.trim().length() == 0)
      return defaultValue;
    return Boolean.valueOf(str.trim()).booleanValue();
  }
}
