package com.fendalia.util;

/**
 * Interface IstiNamedValueInterface is a value with a name (such as a
 * configuration property item).  Its 'toString()' gives the
 * "name=value" form.
 */
public interface IstiNamedValueInterface
{
  /**
   * Returns the name.
   * @return The name.
   */
  public String getName();

  /**
   * Returns the value as a string.
   * @return The value as a string.
   */
  public String stringValue();

  /**
   * Returns true if the value is the default value.
   * @return true if the value is the default value.
   */
  public boolean isDefaultValue();
}
