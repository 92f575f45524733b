package com.fendalia.util;

/**
 * Class TwoStringBlock holds a pair of strings.
 */
public class TwoStringBlock
{
  /** The first string. */
  public final String string1;
  /** The second string. */
  public final String string2;

  /**
   * Creates a block holding two strings.
   * @param string1 the first string.
   * @param string2 the second string.
   */
  public TwoStringBlock(String string1, String string2)
  {
    // Both fields are final, so a block never changes after creation.
    this.string1 = string1;
    this.string2 = string2;
  }
}
