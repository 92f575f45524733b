package com.fendalia.trinetwatch.params;

import java.io.Serializable;

/**
 * Class StaticParameter is a named parameter value of a station that does
 * not change (such as a location or an instrument description).
 */
public class StaticParameter implements Serializable
{
  /** Name of the parameter. */
  private final String name;
  /** Value of the parameter. */
  private final String data;

  /**
   * Creates a static parameter.
   * @param name the name of the parameter.
   * @param data the value of the parameter.
   */
  public StaticParameter(String name,String data)
  {
    // Both fields are final, so the object never changes and needs no locking, unlike
    // DynamicParameter.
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
   * @return the value of the parameter.
   */
  public String getData()
  {
    return data;
  }

  /**
   * Returns the parameter as "name=value".
   * @return the parameter as a string.
   */
  public String toString()
  {
    // A null name or value prints as "null".
    return name + "=" + data;
  }
}
