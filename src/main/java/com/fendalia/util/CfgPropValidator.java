package com.fendalia.util;

/**
 * Class CfgPropValidator checks values for a configuration property item
 * ('CfgPropItem'):  either a numeric range (minimum and maximum, inclusive)
 * or a list of allowed strings (compared ignoring case).
 */
public class CfgPropValidator
{
  /** Minimum allowed numeric value, or null for none. */
  private final Number minValue;
  /** Maximum allowed numeric value, or null for none. */
  private final Number maxValue;
  /** Allowed string values, or null for none. */
  private final String [] allowedStrings;

  /**
   * Creates a validator for a numeric range.
   * @param minValue the minimum allowed value, or null for no minimum.
   * @param maxValue the maximum allowed value, or null for no maximum.
   */
  public CfgPropValidator(Number minValue,Number maxValue)
  {
    this.minValue = minValue;
    this.maxValue = maxValue;
    allowedStrings = null;
  }

  /**
   * Creates a validator for a list of allowed strings.
   * @param allowedStrings the allowed values (compared ignoring case).
   */
  public CfgPropValidator(String [] allowedStrings)
  {
    minValue = maxValue = null;
    this.allowedStrings = allowedStrings;
  }

  /**
   * Checks the given value.
   * @param valueObj the value to check.
   * @return true if the value is valid; false if not.
   */
  public boolean validateValue(Object valueObj)
  {
    // The string list takes precedence: a validator built from allowed strings never checks
    // numbers, and one built from a range never checks strings.
    if(allowedStrings != null)
    {    //list of allowed strings
      if(valueObj == null)
        return false;
      // Any object is compared by its trimmed toString(), so " b " matches an allowed "b".
      final String str = valueObj.toString().trim();
      for(int i=0; i<allowedStrings.length; ++i)
      {
        if(allowedStrings[i].equalsIgnoreCase(str))
          return true;
      }
      return false;
    }
    // Null, or any non-Number such as the String "5", is rejected here.
    if(!(valueObj instanceof Number))
      return false;
    // Bounds are compared as doubles, so Integer, Long and Double values mix freely. For example,
    // Integer 5 with minimum 0.5 and maximum 86400.0 gives 5.0 in range, which is valid.
    final double val = ((Number)valueObj).doubleValue();
    return (minValue == null || val >= minValue.doubleValue()) &&
                          (maxValue == null || val <= maxValue.doubleValue());
  }

  /**
   * Returns a description of the allowed values.
   * @return A string like "[0.5 .. 86400.0]" or "(a, b, c)".
   */
  public String toString()
  {
    if(allowedStrings != null)
    {
      final StringBuffer buff = new StringBuffer("(");
      for(int i=0; i<allowedStrings.length; ++i)
      {
        if(i > 0)
          buff.append(", ");
        buff.append(allowedStrings[i]);
      }
      return buff.append(')').toString();
    }
    // A missing bound shows as empty, so minimum 1 with no maximum gives "[1 .. ]".
    return "[" + ((minValue != null) ? minValue.toString() : "") + " .. " +
                      ((maxValue != null) ? maxValue.toString() : "") + "]";
  }
}
