package com.fendalia.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Class VectorSet is a Vector that holds no duplicate elements: an
 * element equal to one already held is not added again.
 */
public class VectorSet extends Vector
{
  /**
   * Creates an empty set.
   */
  public VectorSet()
  {
  }

  /**
   * Adds the element at the end unless an equal element is held.
   * @param obj the element.
   * @return true if the element was added.
   */
  public synchronized boolean add(Object obj)
  {
    // contains compares with equals and scans the whole vector, so each add takes time linear in
    // the size. A null element can be held once.
    if(contains(obj))
      return false;
    return super.add(obj);
  }

  /**
   * Adds the element at the end unless an equal element is held.
   * @param obj the element.
   */
  public synchronized void addElement(Object obj)
  {
    if(!contains(obj))
      super.addElement(obj);
  }

  /**
   * Adds each element of the collection that is not already held.
   * @param c the collection.
   * @return true if any element was added.
   */
  public synchronized boolean addAll(Collection c)
  {
    boolean retFlag = false;
    for(Iterator it=c.iterator(); it.hasNext(); )
    {
      // Going through add also drops duplicates inside c itself, because each element is checked
      // against those added before it.
      if(add(it.next()))
        retFlag = true;
    }
    return retFlag;
  }
}
