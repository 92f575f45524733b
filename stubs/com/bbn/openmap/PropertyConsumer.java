// Stand-in for OpenMap's com.bbn.openmap.PropertyConsumer (OpenMap is not served by a registry):
// an object that is set up from, and saves itself to, a Properties object under a prefix.
package com.bbn.openmap;

import java.util.Properties;

/**
 * An object configured from properties whose keys start with its prefix.
 */
public interface PropertyConsumer
{
  /**
   * Sets the object up from the properties, using its current prefix.
   * @param setList the properties to read.
   */
  public void setProperties(Properties setList);

  /**
   * Sets the prefix and sets the object up from the properties.
   * @param prefix the prefix of the object's keys (without the dot).
   * @param setList the properties to read.
   */
  public void setProperties(String prefix, Properties setList);

  /**
   * Writes the object's current settings.
   * @param getList the properties to write to, or null to create one.
   * @return the properties written to.
   */
  public Properties getProperties(Properties getList);

  /**
   * Writes a description of each property the object reads.
   * @param list the properties to write to, or null to create one.
   * @return the properties written to.
   */
  public Properties getPropertyInfo(Properties list);

  /**
   * @param prefix the prefix of the object's keys (without the dot).
   */
  public void setPropertyPrefix(String prefix);

  /**
   * @return the prefix of the object's keys, or null if none.
   */
  public String getPropertyPrefix();
}
