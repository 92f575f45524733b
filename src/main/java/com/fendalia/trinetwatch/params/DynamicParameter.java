package com.fendalia.trinetwatch.params;

import java.io.Serializable;

/**
 * Class DynamicParameter is a named parameter value of a station that
 * changes over time (received from the collection agents).
 */
public class DynamicParameter implements Serializable, Comparable
{
  /** Name of the parameter. */
  private final String name;
  /** Value of the parameter (null if unknown). */
  private Object data;

  /**
   * Creates a dynamic parameter.
   * @param name the name of the parameter.
   * @param data the value of the parameter, or null if unknown.
   */
  public DynamicParameter(String name,Object data)
  {
    // The name is final but the value can change, so only the value is read and written under the
    // lock.
    this.name = name;
    this.data = data;
  }

  /**
   * Returns the name of the parameter.
   * @return the name of the parameter.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Returns the value of the parameter.
   * @return the value of the parameter, or null if unknown.
   */
  public synchronized Object getData()
  {
    return data;
  }

  /**
   * Sets the value of the parameter.
   * @param data the value of the parameter, or null if unknown.
   */
  public synchronized void setData(Object data)
  {
    this.data = data;
  }

  /**
   * Compares the name of this parameter with the name of the given
   * parameter (a DynamicParameter or a DynamicParamHolder).
   * @param obj the parameter to compare with.
   * @return a negative number, zero or a positive number as the name of
   * this parameter is less than, equal to or greater than the other name.
   */
  public int compareTo(Object obj)
  {
    final String otherName;
    // Other objects compare by their string form, so a parameter can be compared with a plain name
    // string.
    if(obj instanceof DynamicParameter)
      otherName = ((DynamicParameter)obj).name;
    else if(obj instanceof DynamicParamHolder)
      otherName = ((DynamicParamHolder)obj).getParamName();
    else
      otherName = String.valueOf(obj);
    // Both sides go through String.valueOf, so a null name compares as the text "null" instead of
    // throwing.
    return String.valueOf(name).compareTo(String.valueOf(otherName));
  }

  /**
   * Returns the parameter as "name=value".
   * @return the parameter as a string.
   */
  public String toString()
  {
    // Goes through getData so the value is read under the lock.
    return name + "=" + getData();
  }
}
