package com.fendalia.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Class SortedProperties is a 'Properties' object whose keys are listed
 * (and stored by 'store()') in sorted order.
 */
public class SortedProperties extends Properties
{
  /**
   * Creates an empty sorted properties object.
   */
  public SortedProperties()
  {
  }

  /**
   * Returns the keys in sorted order.
   * @return An enumeration of the keys in sorted order.
   */
  public synchronized Enumeration keys()
  {
    // A snapshot in sorted order; keys added later are not listed.
    return new Vector(getSortedMap().keySet()).elements();
  }

  /**
   * Returns the entries in key order.
   * @return A set of the entries in key order.
   */
  public Set entrySet()
  {
    // A copy: changing the returned set or its entries leaves this object unchanged.
    return getSortedMap().entrySet();
  }

  /**
   * Returns a sorted copy of the entries of this object.
   * @return A new sorted map holding the entries of this object.
   */
  private synchronized TreeMap getSortedMap()
  {
    // TreeMap needs mutually comparable keys; mixing String keys with other key types throws
    // ClassCastException.
    final TreeMap mapObj = new TreeMap();
    for(Iterator it=super.entrySet().iterator(); it.hasNext();)
    {
      final Map.Entry entryObj = (Map.Entry)it.next();
      mapObj.put(entryObj.getKey(),entryObj.getValue());
    }
    return mapObj;
  }
}
