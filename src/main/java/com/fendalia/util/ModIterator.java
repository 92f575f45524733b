package com.fendalia.util;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Class ModIterator is an iterator over a Vector that may be modified
 * while the iteration is in progress (no
 * ConcurrentModificationException is thrown; elements are fetched by
 * index).
 */
public class ModIterator implements Iterator
{
  /** The Vector to iterate over. */
  private final Vector vectorObj;
  /** Index of the next element. */
  private int nextIndex = 0;

  /**
   * Creates an iterator for the given Vector.
   * @param vectorObj the Vector.
   */
  public ModIterator(Vector vectorObj)
  {
    this.vectorObj = vectorObj;
  }

  /**
   * Checks whether there is a next element.
   * @return true if there is a next element.
   */
  public boolean hasNext()
  {
    // The live size is read on every call, so elements appended during the iteration are also
    // visited.
    return nextIndex < vectorObj.size();
  }

  /**
   * Returns the next element.
   * @return The next element.
   * @throws NoSuchElementException if there is no next element.
   */
  public Object next()
  {
    try
    {
      // Removing an element below nextIndex shifts the next one down behind the cursor, so that
      // one is skipped.
      return vectorObj.get(nextIndex++);
    }
    catch(ArrayIndexOutOfBoundsException ex)
    {
      // Reached when the Vector shrank after hasNext() returned true.
      throw new NoSuchElementException();
    }
  }
}
