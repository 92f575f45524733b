package com.fendalia.util;

/**
 * Class BooleanCp is a Boolean value that is 'Comparable'
 * (false is less than true).
 */
public class BooleanCp implements Comparable
{
  /** The boolean value. */
  private final boolean value;

  /**
   * Creates a comparable boolean.
   * @param value the boolean value.
   */
  public BooleanCp(boolean value)
  {
    this.value = value;
  }

  /**
   * Returns the boolean value.
   * @return The boolean value.
   */
  public boolean booleanValue()
  {
    return value;
  }

  /**
   * Compares this value with the given BooleanCp or Boolean object.
   * @param obj the object to compare with.
   * @return 0 if equal, a negative value if this is false and the other
   * true, a positive value if this is true and the other false.
   * @throws ClassCastException if the object is not a BooleanCp or Boolean.
   */
  public int compareTo(Object obj)
  {
    // This also accepts a Boolean, which equals() does not. Null throws NullPointerException, and
    // any other type throws ClassCastException.
    final boolean otherVal = (obj instanceof Boolean) ?
                   ((Boolean)obj).booleanValue() : ((BooleanCp)obj).value;
    // false sorts before true.
    return (value == otherVal) ? 0 : (value ? 1 : -1);
  }

  /**
   * Returns true if the given object is a BooleanCp with the same value.
   * @param obj the object to compare with.
   * @return true if equal.
   */
  public boolean equals(Object obj)
  {
    return (obj instanceof BooleanCp) && ((BooleanCp)obj).value == value;
  }

  /**
   * Returns a hash code for this value.
   * @return A hash code for this value.
   */
  public int hashCode()
  {
    // These are the same hash codes that Boolean.hashCode() gives for true and false.
    return value ? 1231 : 1237;
  }

  /**
   * Returns "true" or "false".
   * @return "true" or "false".
   */
  public String toString()
  {
    return String.valueOf(value);
  }
}
