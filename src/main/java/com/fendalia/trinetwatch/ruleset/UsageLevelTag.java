package com.fendalia.trinetwatch.ruleset;

/**
 * Class UsageLevelTag defines a usage level ("Full", "None", ...)
 * that a station can be set to; the usage level selects the criteria
 * used to rate the station's parameters.
 */
public class UsageLevelTag extends LevelTag
{
  /** The usage level used for "Undefined" usage. */
  private static UsageLevelTag undefinedUsageTag =
                          new UsageLevelTag("Undefined",0,0x808080,null);

  /**
   * Creates a usage level tag.
   * @param name the name of the level.
   * @param value the integer value of the level.
   * @param colorRGB the color-RGB value (or symbol character) of the level.
   * @param description the description of the level, or null if none.
   */
  public UsageLevelTag(String name,int value,int colorRGB,String description)
  {
    super(name,value,colorRGB,description);
  }

  /**
   * Returns the usage level used for "Undefined" usage.
   * @return the usage level used for "Undefined" usage.
   */
  public static UsageLevelTag getUndefinedUsageTag()
  {
    // The tag is static and shared, so a change made through setUndefinedUsageTag alters the
    // fallback of every UsageLevelTable lookup.
    return undefinedUsageTag;
  }

  /**
   * Sets the usage level used for "Undefined" usage.
   * @param tagObj the usage level tag to use.
   */
  public static void setUndefinedUsageTag(UsageLevelTag tagObj)
  {
    // A null argument is ignored and the current tag is kept, so getUndefinedUsageTag never
    // returns null.
    if(tagObj != null)
      undefinedUsageTag = tagObj;
  }
}
