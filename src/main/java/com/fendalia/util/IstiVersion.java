package com.fendalia.util;

/**
 * Class IstiVersion holds a version string (such as "1.50" or
 * "TriNetWatch Server, Version 2.52") and compares it with others by
 * its version numbers, so that "1.10" is newer than "1.9".
 */
public class IstiVersion
{
  /** The version string. */
  private final String versionStr;

  /**
   * Creates a version object.
   * @param versionStr the version string.
   */
  public IstiVersion(String versionStr)
  {
    this.versionStr = versionStr;
  }

  /**
   * Compares this version with another.
   * @param otherObj the other version.
   * @return A negative value, zero or a positive value as this version
   * is older than, the same as or newer than the other.
   * @throws NumberFormatException if either version string holds no
   * version number.
   */
  public int compareTo(IstiVersion otherObj)
  {
    // Both strings are parsed on every call and nothing is cached. An unparsable version therefore
    // throws here, not in the constructor.
    final int[] arr1 = getNumbers(versionStr);
    final int[] arr2 = getNumbers(otherObj.versionStr);
    return UtilFns.compareVersionNumbers(arr1,arr2);
  }

  /**
   * Returns the version numbers of the given version string.
   * @param str the version string.
   * @return The array of version numbers.
   * @throws NumberFormatException if the string holds no version number.
   */
  private static int[] getNumbers(String str)
  {
    final int[] arr = UtilFns.parseVersionNumbers(str);
    // A string with no number is made an error here rather than passing an empty array on to the
    // comparison.
    if(arr.length <= 0)
      throw new NumberFormatException("Invalid version string:  \"" + str + "\"");
    return arr;
  }
}
