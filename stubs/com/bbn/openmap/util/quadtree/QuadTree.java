// Stand-in for OpenMap's com.bbn.openmap.util.quadtree.QuadTree (OpenMap is not served by a
// registry): a point quadtree over latitude/longitude.  A node splits into four when it holds
// more than maxItems and is larger than minSize degrees; a box query returns the items in the
// order they were put in.
package com.bbn.openmap.util.quadtree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * A quadtree of objects at latitude/longitude points.
 */
public class QuadTree
{
  private final Node root;
  private final int maxItems;
  private final float minSize;
  private long nextSeq = 0;

  /**
   * Creates the tree.
   * @param north north edge (latitude).
   * @param west west edge (longitude).
   * @param south south edge (latitude).
   * @param east east edge (longitude).
   * @param maxItems items a node holds before it splits.
   * @param minSize smallest node size in degrees (nodes this small do not split).
   */
  public QuadTree(float north, float west, float south, float east,
                  int maxItems, float minSize)
  {
    root = new Node(north, west, south, east);
    this.maxItems = Math.max(maxItems, 1);
    this.minSize = minSize;
  }

  /**
   * Adds an object at a point.  Points outside the tree's bounds are
   * kept at the nearest edge node.
   * @param lat latitude.
   * @param lon longitude.
   * @param obj the object.
   */
  public synchronized void put(float lat, float lon, Object obj)
  {
    root.put(new Item(lat, lon, obj, nextSeq++));
  }

  /**
   * Removes an object put at the given point.
   * @param lat latitude it was put at.
   * @param lon longitude it was put at.
   * @param obj the object.
   * @return the object, or null if it was not found there.
   */
  public synchronized Object remove(float lat, float lon, Object obj)
  {
    return root.remove(lat, lon, obj) ? obj : null;
  }

  /**
   * Removes all objects.
   */
  public synchronized void clear()
  {
    root.items = new ArrayList();
    root.children = null;
  }

  /**
   * Adds the objects inside a box to the vector, in the order they
   * were put in.
   * @param north north edge (latitude).
   * @param west west edge (longitude).
   * @param south south edge (latitude).
   * @param east east edge (longitude).
   * @param vec the vector to fill.
   * @return the vector.
   */
  public synchronized Vector get(float north, float west, float south,
                                 float east, Vector vec)
  {
    final List found = new ArrayList();
    root.get(Math.max(north, south), Math.min(west, east),
             Math.min(north, south), Math.max(west, east), found);
    // Sorting matches into insertion order happens only in this stub; OpenMap's QuadTree returns
    // them in the order it walks its nodes.
    Collections.sort(found, new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        final long s1 = ((Item)o1).seq, s2 = ((Item)o2).seq;
        return (s1 < s2) ? -1 : ((s1 == s2) ? 0 : 1);
      }
    });
    for(int i=0; i<found.size(); ++i)
      vec.add(((Item)found.get(i)).obj);
    return vec;
  }

  /** An object at a point. */
  private static class Item
  {
    final float lat, lon;
    final Object obj;
    final long seq;

    Item(float lat, float lon, Object obj, long seq)
    {
      this.lat = lat;
      this.lon = lon;
      this.obj = obj;
      this.seq = seq;
    }
  }

  /** A node covering a box. */
  private class Node
  {
    final float north, west, south, east;
    List items = new ArrayList();
    Node[] children = null;

    Node(float north, float west, float south, float east)
    {
      this.north = north;
      this.west = west;
      this.south = south;
      this.east = east;
    }

    /** Returns the child that covers the point (nearest for points outside). */
    Node childFor(float lat, float lon)
    {
      final float midLat = (north + south) / 2, midLon = (west + east) / 2;
      return children[((lat >= midLat) ? 0 : 2) + ((lon < midLon) ? 0 : 1)];
    }

    void put(Item item)
    {
      if(children != null)
      {
        childFor(item.lat, item.lon).put(item);
        return;
      }
      items.add(item);
      if(items.size() > maxItems && (north - south) / 2 >= minSize &&
                                              (east - west) / 2 >= minSize)
      {  //split into four
        final float midLat = (north + south) / 2, midLon = (west + east) / 2;
        children = new Node[] { new Node(north, west, midLat, midLon),
                                new Node(north, midLon, midLat, east),
                                new Node(midLat, west, south, midLon),
                                new Node(midLat, midLon, south, east) };
        final List oldItems = items;
        items = new ArrayList();
        for(int i=0; i<oldItems.size(); ++i)
          put((Item)oldItems.get(i));
      }
    }

    boolean remove(float lat, float lon, Object obj)
    {
      if(children != null)
        return childFor(lat, lon).remove(lat, lon, obj);
      for(int i=0; i<items.size(); ++i)
      {
        if(((Item)items.get(i)).obj == obj)
        {
          items.remove(i);
          return true;
        }
      }
      return false;
    }

    void get(float n, float w, float s, float e, List found)
    {
      if(children != null)
      {
        for(int i=0; i<children.length; ++i)
        {
          final Node c = children[i];
          if(c.south <= n && c.north >= s && c.west <= e && c.east >= w)
            c.get(n, w, s, e, found);
        }
        return;
      }
      for(int i=0; i<items.size(); ++i)
      {
        final Item item = (Item)items.get(i);
        if(item.lat <= n && item.lat >= s && item.lon >= w && item.lon <= e)
          found.add(item);
      }
    }
  }
}
