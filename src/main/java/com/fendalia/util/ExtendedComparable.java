package com.fendalia.util;

/**
 * Interface ExtendedComparable is for objects that may be sorted in
 * several ways, chosen by a sort-type value.
 */
public interface ExtendedComparable
{
  /**
   * Compares this object with another for the given sort type.
   * @param o the other object.
   * @param sortType the sort type.
   * @return A negative value, zero or a positive value as this object
   * is less than, equal to or greater than the other.
   */
  public int compareTo(Object o, int sortType);
}
