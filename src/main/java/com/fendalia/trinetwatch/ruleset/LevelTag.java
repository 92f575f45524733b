package com.fendalia.trinetwatch.ruleset;

import com.fendalia.util.UtilFns;

import java.io.Serializable;

/**
 * Class LevelTag is the common base of the status and usage level tags:
 * a named level with an integer value (higher value = better level), a
 * color (or a symbol character stored in the color slot) and an optional
 * description.
 */
public abstract class LevelTag implements Comparable, Serializable
{
  /** Name of the level (as shown to the user). */
  private final String name;
  /** Integer value of the level; a lower value is a worse level. */
  private final int value;
  /** Color-RGB value (or symbol character) for the level. */
  private final int colorRGB;
  /** Description for the level, or null if none. */
  private final String description;

  /**
   * Creates a level tag.
   * @param name the name of the level.
   * @param value the integer value of the level.
   * @param colorRGB the color-RGB value (or symbol character) of the level.
   * @param description the description of the level, or null if none.
   */
  protected LevelTag(String name,int value,int colorRGB,String description)
  {
    // A null name is stored as "", so getName, equals, hashCode and equalsIgnoreCase never see
    // null.
    this.name = (name != null) ? name : "";
    this.value = value;
    this.colorRGB = colorRGB;
    this.description = description;
  }

  /**
   * Returns the name of the level.
   * @return the name of the level.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Returns the integer value of the level.
   * @return the integer value of the level.
   */
  public int getValue()
  {
    return value;
  }

  /**
   * Returns the color-RGB value (or symbol character) of the level.
   * @return the color-RGB value of the level.
   */
  public int getColorRGB()
  {
    return colorRGB;
  }

  /**
   * Returns the description of the level.
   * @return the description of the level, or null if none.
   */
  public String getDescription()
  {
    return description;
  }

  /**
   * Determines if the name of this level matches the given string,
   * ignoring case.
   * @param str the string to compare.
   * @return true if the name matches; false if not.
   */
  public boolean equalsIgnoreCase(String str)
  {
    return name.equalsIgnoreCase(str);
  }

  /**
   * Determines if the value of this level equals the given value.
   * @param num the value to compare.
   * @return true if the values are equal; false if not.
   */
  public boolean equalsNum(int num)
  {
    return value == num;
  }

  /**
   * Compares this level with another level by their values.
   * @param obj the level tag to compare with.
   * @return a negative number if this level is worse (lower value) than
   * the given level, zero if the values are equal, a positive number if
   * this level is better.
   * @throws ClassCastException if the given object is not a LevelTag.
   */
  public int compareTo(Object obj)
  {
    // Only the values are compared. Two tags with different names but the same value compare as 0
    // even though equals is false. A non-LevelTag argument throws ClassCastException.
    final int otherValue = ((LevelTag)obj).value;
    // Explicit comparisons are used instead of subtraction, which can overflow. For example,
    // Integer.MIN_VALUE - 1 would wrap to a positive number and reverse the order.
    return (value < otherValue) ? -1 : ((value == otherValue) ? 0 : 1);
  }

  /**
   * Determines if the given object is a level tag of the same class with
   * the same name and value.
   * @param obj the object to compare.
   * @return true if equal; false if not.
   */
  public boolean equals(Object obj)
  {
    // Comparing classes exactly keeps a status tag from ever equalling a usage tag with the same
    // name and value. Color and description are ignored.
    return obj != null && obj.getClass() == getClass() &&
                                    ((LevelTag)obj).value == value &&
                                         ((LevelTag)obj).name.equals(name);
  }

  /**
   * Returns a hash code for this level tag.
   * @return a hash code for this level tag.
   */
  public int hashCode()
  {
    // The hash uses the same two fields as equals, so equal tags always hash alike.
    return name.hashCode() * 31 + value;
  }

  /**
   * Returns a display string with all the fields of this level tag.
   * @return a display string for this level tag.
   */
  public String getDisplayString()
  {
    return "name=\"" + name + "\", value=" + value + ", color=" +
                                 UtilFns.colorRGBToString(colorRGB) +
                 ((description != null) ? (", desc=\"" + description + "\"") : "");
  }

  /**
   * Returns the name of the level.
   * @return the name of the level.
   */
  public String toString()
  {
    return name;
  }
}
