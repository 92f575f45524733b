package com.fendalia.trinetwatch.ruleset;

/**
 * Class StatusLevelTag defines a status level ("Good", "Bad", ...)
 * that a parameter or station can be rated at.
 */
public class StatusLevelTag extends LevelTag
{
  /** The status level used for "Unknown" status. */
  private static StatusLevelTag unknownStatusTag =
                          new StatusLevelTag("Unknown",0,0x808080,null);

  /**
   * Creates a status level tag.
   * @param name the name of the level.
   * @param value the integer value of the level (higher = better).
   * @param colorRGB the color-RGB value (or symbol character) of the level.
   * @param description the description of the level, or null if none.
   */
  public StatusLevelTag(String name,int value,int colorRGB,String description)
  {
    super(name,value,colorRGB,description);
  }

  /**
   * Returns the status level used for "Unknown" status.
   * @return the status level used for "Unknown" status.
   */
  public static StatusLevelTag getUnknownStatusTag()
  {
    // The same tag is shared by all callers. Replacing it through setUnknownStatusTag() changes
    // what every later caller gets.
    return unknownStatusTag;
  }

  /**
   * Sets the status level used for "Unknown" status.
   * @param tagObj the status level tag to use.
   */
  public static void setUnknownStatusTag(StatusLevelTag tagObj)
  {
    // A null argument is ignored, so getUnknownStatusTag() never returns null.
    if(tagObj != null)
      unknownStatusTag = tagObj;
  }
}
