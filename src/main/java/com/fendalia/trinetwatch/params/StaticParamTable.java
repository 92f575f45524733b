package com.fendalia.trinetwatch.params;

import com.fendalia.util.FifoHashtable;

import java.util.Enumeration;

/**
 * Class StaticParamTable holds static parameters by name, in the order
 * they were added.
 */
public class StaticParamTable
{
  /** Table of parameter names to StaticParameter objects. */
  private final FifoHashtable paramsTable = new FifoHashtable();

  /**
   * Adds a static parameter.
   * @param paramObj the parameter to add.
   * @return true if added; false if the parameter or its name is null or
   * a parameter with the name is already in the table.
   */
  public boolean add(StaticParameter paramObj)
  {
    // The check and the put are done under one lock, so two parameters with the same name cannot
    // both be added. The first one added is kept.
    synchronized(paramsTable)
    {
      if(paramObj == null || paramObj.getName() == null ||
                                   paramsTable.containsKey(paramObj.getName()))
      {
        return false;
      }
      paramsTable.put(paramObj.getName(),paramObj);
      return true;
    }
  }

  /**
   * Returns the static parameter with the given name.
   * @param name the name of the parameter.
   * @return the parameter, or null if not found.
   */
  public StaticParameter get(String name)
  {
    // A null name returns null without a lookup.
    return (name != null) ? (StaticParameter)paramsTable.get(name) : null;
  }

  /**
   * Returns an enumeration of the parameters, in the order they were added.
   * @return an enumeration of StaticParameter objects.
   */
  public Enumeration elements()
  {
    return paramsTable.elements();
  }
}
