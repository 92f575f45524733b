package com.fendalia.util;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Class FifoHashtable is a Hashtable that keeps its entries in order:
 * the order in which they were put in ("first in, first out"), or a
 * sorted order when the 'putSort' methods are used.  The 'keys()',
 * 'elements()', 'keySet()', 'values()' and 'entrySet()' methods return
 * the entries in this order (the collection views are read-only copies).
 */
public class FifoHashtable extends Hashtable
{
  /** The keys in order. */
  private Vector keysVec = new Vector();

  /**
   * Creates an empty table.
   */
  public FifoHashtable()
  {
  }

  /**
   * Puts a key/value pair into the table.  A new key goes at the end; a
   * key already in the table keeps its position.
   * @param key the key.
   * @param value the value.
   * @return The previous value for the key, or null if none.
   */
  public synchronized Object put(Object key,Object value)
  {
    // Hashtable refuses null keys and values, so a null previous value means the key was new and
    // is appended. A replaced key keeps its place.
    final Object oldObj = super.put(key,value);
    if(oldObj == null)
      keysVec.add(key);
    return oldObj;
  }

  /**
   * Removes a key (and its value) from the table.
   * @param key the key.
   * @return The value that was removed, or null if the key was not found.
   */
  public synchronized Object remove(Object key)
  {
    // Only a key that was present is taken out of the order list, which holds each key once.
    final Object oldObj = super.remove(key);
    if(oldObj != null)
      keysVec.remove(key);
    return oldObj;
  }

  /**
   * Removes all entries.
   */
  public synchronized void clear()
  {
    super.clear();
    keysVec.clear();
  }

  /**
   * Returns a copy of this table (keys and values are not cloned).
   * @return The new table.
   */
  public synchronized Object clone()
  {
    final FifoHashtable tableObj = (FifoHashtable)super.clone();
    // super.clone() shares the field's reference, so the clone gets its own order list. Otherwise
    // changes to one table would reorder the other.
    tableObj.keysVec = new Vector(keysVec);
    return tableObj;
  }

  /**
   * Returns an enumeration of the keys, in order.
   * @return An Enumeration of the keys.
   */
  public synchronized Enumeration keys()
  {
    // A copy, so later puts and removes do not disturb the enumeration.
    return new Vector(keysVec).elements();
  }

  /**
   * Returns an enumeration of the values, in order.
   * @return An Enumeration of the values.
   */
  public synchronized Enumeration elements()
  {
    return getValuesVector().elements();
  }

  /**
   * Returns the keys, in order (a read-only copy).
   * @return A Set of the keys.
   */
  public synchronized Set keySet()
  {
    // LinkedHashSet keeps the order of the key list.
    return Collections.unmodifiableSet(new LinkedHashSet(keysVec));
  }

  /**
   * Returns the values, in order (a read-only copy).
   * @return A Collection of the values.
   */
  public synchronized Collection values()
  {
    return Collections.unmodifiableList(getValuesVector());
  }

  /**
   * Returns the entries, in order (a read-only copy).
   * @return A Set of Map.Entry objects.
   */
  public synchronized Set entrySet()
  {
    final LinkedHashSet setObj = new LinkedHashSet();
    Object key;
    for(int i=0; i<keysVec.size(); ++i)
    {
      key = keysVec.get(i);
      // Entries are immutable, so setValue on one throws instead of changing the table.
      setObj.add(new AbstractMap.SimpleImmutableEntry(key,super.get(key)));
    }
    return Collections.unmodifiableSet(setObj);
  }

  /**
   * Returns the value at the given position.
   * @param index the position.
   * @return The value.
   * @throws ArrayIndexOutOfBoundsException if the index is out of range.
   */
  public synchronized Object elementAt(int index)
  {
    return super.get(keysVec.get(index));
  }

  /**
   * Returns the position of the given key.
   * @param key the key.
   * @return The position, or -1 if the key is not in the table.
   */
  public synchronized int indexOfKey(Object key)
  {
    return keysVec.indexOf(key);
  }

  /**
   * Returns a Vector of the keys, in order (a copy).
   * @return A Vector of the keys.
   */
  public synchronized Vector getKeysVector()
  {
    return new Vector(keysVec);
  }

  /**
   * Returns a Vector of the values, in order (a copy).
   * @return A Vector of the values.
   */
  public synchronized Vector getValuesVector()
  {
    final Vector vec = new Vector(keysVec.size());
    for(int i=0; i<keysVec.size(); ++i)
      vec.add(super.get(keysVec.get(i)));
    return vec;
  }

  /**
   * Puts a key/value pair into the table at its sorted position.  The
   * position is found by comparing with the entries in the table (which
   * should be in sorted order); an entry that compares equal to entries
   * in the table goes after them.  A key already in the table is moved.
   * @param key the key.
   * @param value the value.
   * @param ascendingFlag true for ascending order, false for descending.
   * @param compObj the comparator for the items compared.
   * @param byValueFlag true to compare the values, false for the keys.
   */
  private synchronized void doPutSort(Object key,Object value,
             boolean ascendingFlag,Comparator compObj,boolean byValueFlag)
  {
    // Removing first lets an existing key move to its new place and keeps it from being compared
    // with itself. The size is read after the removal.
    remove(key);
    final Object newObj = byValueFlag ? value : key;
    final int size = keysVec.size();
    int idx, cmpVal;
    Object obj;
    // This is a linear scan, and entries that compare equal are passed over, so the new entry goes
    // after them. Example: ascending by value with values 1, 3, 5, a new value 3 stops at 5 and
    // goes in at index 2, after the old 3.
    for(idx=0; idx<size; ++idx)
    {    //find first entry that goes after the new one
      obj = byValueFlag ? super.get(keysVec.get(idx)) : keysVec.get(idx);
      cmpVal = compObj.compare(obj,newObj);
      // In descending order the scan stops at the first smaller entry. If no entry stops it, idx
      // equals size and the entry is appended.
      if(ascendingFlag ? (cmpVal > 0) : (cmpVal < 0))
        break;
    }
    super.put(key,value);
    keysVec.add(idx,key);
  }

  /**
   * Puts a key/value pair into the table at the sorted position of its
   * key.
   * @param key the key.
   * @param value the value.
   * @param ascendingFlag true for ascending order, false for descending.
   * @param compObj the comparator for the keys.
   */
  public void putSort(Object key,Object value,boolean ascendingFlag,
                                                         Comparator compObj)
  {
    doPutSort(key,value,ascendingFlag,compObj,false);
  }

  /**
   * Puts a key/value pair into the table at the sorted position of its
   * key; the keys must be Comparable.
   * @param key the key.
   * @param value the value.
   * @param ascendingFlag true for ascending order, false for descending.
   */
  public void putSort(Object key,Object value,boolean ascendingFlag)
  {
    doPutSort(key,value,ascendingFlag,new Comparator()
        {
          public int compare(Object o1,Object o2)
          {
            // The entry already in the table is o1 and the new key is o2. A key that is not
            // Comparable gives a ClassCastException.
            return ((Comparable)o1).compareTo(o2);
          }
        },false);
  }

  /**
   * Puts a key/value pair into the table at the sorted position of its
   * key, for the given sort type; the keys must be ExtendedComparable.
   * @param key the key.
   * @param value the value.
   * @param ascendingFlag true for ascending order, false for descending.
   * @param sortType the sort type.
   */
  public void putSort(Object key,Object value,boolean ascendingFlag,
                                                          final int sortType)
  {
    doPutSort(key,value,ascendingFlag,new Comparator()
        {
          public int compare(Object o1,Object o2)
          {
            // A key that is not ExtendedComparable gives a ClassCastException.
            return ((ExtendedComparable)o1).compareTo(o2,sortType);
          }
        },false);
  }

  /**
   * Puts a key/value pair into the table at the sorted position of its
   * value.
   * @param key the key.
   * @param value the value.
   * @param ascendingFlag true for ascending order, false for descending.
   * @param compObj the comparator for the values.
   */
  public void putSortByValue(Object key,Object value,boolean ascendingFlag,
                                                         Comparator compObj)
  {
    doPutSort(key,value,ascendingFlag,compObj,true);
  }

  /**
   * Returns the entries as a list of quoted strings, for example
   * <code>"name1"="value1";"name2"="value2"</code> (read by
   * 'quotedStringsToTable()').
   * @param sepChar the separator between entries.
   * @param escapeFlag true to put a backslash before each double-quote
   * and backslash character in the keys and values.
   * @return The list string.
   */
  public synchronized String toQuotedStrings(char sepChar,boolean escapeFlag)
  {
    final StringBuffer buff = new StringBuffer();
    Object key, value;
    for(int i=0; i<keysVec.size(); ++i)
    {
      if(i > 0)
        buff.append(sepChar);
      key = keysVec.get(i);
      value = super.get(key);
      buff.append(UtilFns.quoteString(key.toString(),escapeFlag)).append('=').
                  append(UtilFns.quoteString(value.toString(),escapeFlag));
    }
    return buff.toString();
  }

  /**
   * Parses a list of quoted strings made by 'toQuotedStrings()' and puts
   * its entries into the given table.  Keys and values may also be
   * unquoted; an entry without '=' gets an empty value.
   * @param tableObj the table to use, or null to create a new one.
   * @param str the list string.
   * @param sepChar the separator between entries.
   * @param escapeFlag true if a backslash inside a quoted item takes the
   * next character literally.
   * @return The table, or null if the list is malformed.
   */
  public static FifoHashtable quotedStringsToTable(FifoHashtable tableObj,
                               String str,char sepChar,boolean escapeFlag)
  {
    final Vector vec;
    if((vec=UtilFns.quotedPairsToVector(str,sepChar,escapeFlag)) ==
                                                                        null)
    {
      // A malformed list leaves the given table unchanged.
      return null;
    }
    if(tableObj == null)
      tableObj = new FifoHashtable();
    // The vector is read as alternating key and value. Keys already in a given table keep their
    // positions and get the new values.
    for(int i=0; i<vec.size(); i+=2)
      tableObj.put(vec.get(i),vec.get(i+1));
    return tableObj;
  }
}
