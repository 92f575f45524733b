package com.fendalia.trinetwatch.ruleset;

import com.fendalia.util.UtilFns;

import java.io.Serializable;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Class ComparisonValue is a criteria value:  a number or other comparable
 * value (such as a 'BooleanCp'), which acts as a threshold, a string,
 * which is matched exactly, or a regular expression (written between
 * slashes, "/expr/"), which is matched against the whole string value.
 */
public class ComparisonValue implements IComparisonValue, Serializable
{
  /** Character that begins and ends a regular-expression value. */
  public static final char REGEX_CHAR = '/';

  /** The value (the expression text for a regular expression). */
  private final Object valueObj;
  /** The compiled regular expression, or null if not a regular expression. */
  private final Pattern patternObj;

  /**
   * Creates a comparison value.
   * @param valueObj the value object.
   * @param patternObj the compiled regular expression, or null if none.
   */
  private ComparisonValue(Object valueObj,Pattern patternObj)
  {
    this.valueObj = valueObj;
    this.patternObj = patternObj;
  }

  /**
   * Creates a comparison value for the given value object.  A string
   * that begins and ends with a slash is a regular expression.
   * @param obj the value object (a 'Comparable' or a String).
   * @return a new comparison value (or the given object if it is one), or
   * null if the object is null or not comparable, or if a regular
   * expression is not valid.
   */
  static ComparisonValue fromObject(Object obj)
  {
    // An existing ComparisonValue is returned as is. Sharing it is fine because its fields are
    // final.
    if(obj instanceof ComparisonValue)
      return (ComparisonValue)obj;
    if(obj instanceof String)
    {
      final String str = (String)obj;
      final int len = str.length();
      // At least two characters are needed, so "/" alone is a plain string. "//" is an empty
      // expression that matches only the empty string.
      if(len >= 2 && str.charAt(0) == REGEX_CHAR &&
                                            str.charAt(len-1) == REGEX_CHAR)
      {    //regular expression
        final String exprStr = str.substring(1,len-1);
        try
        {
          return new ComparisonValue(exprStr,Pattern.compile(exprStr));
        }
        catch(PatternSyntaxException ex)
        {
          // An invalid expression gives null instead of an exception, so callers must treat null
          // as a bad value.
          return null;
        }
      }
      return new ComparisonValue(str,null);
    }
    if(obj instanceof Comparable)
      return new ComparisonValue(obj,null);
    return null;
  }

  /**
   * Converts a criteria value string (as found in the rule-set file) to
   * a comparison value:  a number if the string holds a number, a
   * regular expression if it is written between slashes ("/expr/"),
   * otherwise the string itself.
   * @param str the value string.
   * @return a new comparison value, or null if the string is null or
   * empty or holds an invalid regular expression.
   */
  public static IComparisonValue valueOf(String str)
  {
    if(str == null || str.length() <= 0)
      return null;
    final Number numObj;
    // A string that parses as a number becomes a numeric threshold and is never matched as a
    // string.
    if((numObj=UtilFns.parseNumber(str)) != null)
      return new ComparisonValue(numObj,null);
    return fromObject(str);
  }

  /**
   * Returns the class that parameter values compared with this value
   * must have.
   * @return the class of the parameter values.
   */
  Class getValueClass()
  {
    return valueObj.getClass();
  }

  /**
   * Determines if this value is a threshold (a non-string value):  a
   * parameter value is at the threshold's level when it is greater than
   * or equal to the threshold (and below the next higher threshold).
   * String values and regular expressions are matched instead.
   * @return true if this value is a threshold; false if it is matched.
   */
  boolean isThreshold()
  {
    // Regular expressions are held as String text, so they are never thresholds.
    return !(valueObj instanceof String);
  }

  /**
   * Compares the given parameter value with this threshold value.
   * @param value the parameter value.
   * @return a negative number if the parameter value is less than this
   * value, zero if equal, a positive number if greater.
   * @throws ClassCastException if the value is of the wrong class.
   */
  int compareToValue(Object value)
  {
    // The classes must be the same exactly. For example, an Integer value against a Double
    // threshold throws even though both are numbers.
    checkClass(value);
    return ((Comparable)value).compareTo(valueObj);
  }

  /**
   * Determines if the given parameter value matches this string or
   * regular expression.
   * @param value the parameter value.
   * @return true if the value matches; false if not.
   * @throws ClassCastException if the value is of the wrong class.
   */
  boolean matches(Object value)
  {
    checkClass(value);
    if(patternObj != null)
      return patternObj.matcher((String)value).matches();
    return valueObj.equals(value);
  }

  /**
   * Returns the value object (the expression text for a regular
   * expression).
   * @return the value object.
   */
  Object getValue()
  {
    return valueObj;
  }

  /**
   * Checks that the given value has the class of this value.
   * @param value the parameter value.
   * @throws ClassCastException if the value is of the wrong class.
   */
  private void checkClass(Object value)
  {
    // A null value throws NullPointerException here, not ClassCastException.
    if(value.getClass() != valueObj.getClass())
    {
      throw new ClassCastException("Value class " +
                      UtilFns.shortClassString(value.getClass()) +
                          " does not match criteria value class " +
                             UtilFns.shortClassString(valueObj.getClass()));
    }
  }

  /**
   * Determines if the given object is an equal comparison value.
   * @param obj the object to compare.
   * @return true if equal; false if not.
   */
  public boolean equals(Object obj)
  {
    // The plain string "a" and the expression "/a/" hold the same text but are not equal, because
    // only one has a pattern. Equal values still have equal hash codes.
    return obj instanceof ComparisonValue &&
                       ((ComparisonValue)obj).valueObj.equals(valueObj) &&
               (((ComparisonValue)obj).patternObj != null) == (patternObj != null);
  }

  /**
   * Returns a hash code for this value.
   * @return a hash code for this value.
   */
  public int hashCode()
  {
    return valueObj.hashCode();
  }

  /**
   * Returns the value as a string (a regular expression between slashes).
   * @return the value as a string.
   */
  public String toString()
  {
    // An expression is printed between slashes, as it is written in the rule-set file.
    return (patternObj != null) ? (REGEX_CHAR + (String)valueObj + REGEX_CHAR) :
                                                         valueObj.toString();
  }
}
