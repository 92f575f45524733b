package com.fendalia.trinetwatch.ruleset;

/**
 * Class UsageLevelTable holds the usage levels defined in the rule-set
 * file, ordered from the highest value to the lowest.  A lookup that
 * finds no level gives the "Undefined" usage level.
 */
public class UsageLevelTable extends LevelTagTable
{
  /**
   * Adds a usage level to the table.
   * @param tagObj the usage level to add.
   * @return true if added; false if null or a level with the same name
   * is already in the table.
   */
  public boolean add(UsageLevelTag tagObj)
  {
    return addTag(tagObj);
  }

  /**
   * Returns the usage level with the given name.
   * @param name the name of the level.
   * @return the usage level, or the "Undefined" usage level (see
   * 'UsageLevelTag.getUndefinedUsageTag()') if not found.
   */
  public UsageLevelTag get(String name)
  {
    final LevelTag tagObj;
    // Never returns null: a missing name gives the shared Undefined tag, and setUndefinedUsageTag
    // refuses null. The cast holds because add() accepts only UsageLevelTag and createTag builds
    // only that type.
    return ((tagObj=getTag(name)) != null) ? (UsageLevelTag)tagObj :
                                          UsageLevelTag.getUndefinedUsageTag();
  }

  /**
   * Returns the usage level with the given value.
   * @param value the value of the level.
   * @return the usage level, or the "Undefined" usage level (see
   * 'UsageLevelTag.getUndefinedUsageTag()') if not found.
   */
  public UsageLevelTag get(int value)
  {
    final LevelTag tagObj;
    // Lookup by value has the same fallback, so a value that no stored level has, such as 7 in a
    // table without it, gives the Undefined tag rather than null.
    return ((tagObj=getTag(value)) != null) ? (UsageLevelTag)tagObj :
                                          UsageLevelTag.getUndefinedUsageTag();
  }

  /**
   * Replaces the contents of this table with those of the given table.
   * @param tableObj the table whose levels are to be used.
   */
  public void replaceTableData(UsageLevelTable tableObj)
  {
    replaceTags(tableObj);
  }

  /**
   * Creates a usage level tag.
   * @param name the name of the level.
   * @param value the value of the level.
   * @param colorRGB the color-RGB value of the level.
   * @param desc the description of the level, or null if none.
   * @return the new usage level tag.
   */
  protected LevelTag createTag(String name,int value,int colorRGB,
                                                                 String desc)
  {
    return new UsageLevelTag(name,value,colorRGB,desc);
  }

  /**
   * Creates a usage level table from a formatted string (as made by
   * 'encodeFormattedString()').
   * @param str the formatted string.
   * @return a new usage level table, or null if the string is not in
   * the expected format.
   */
  public static UsageLevelTable decodeFormattedString(String str)
  {
    final UsageLevelTable tableObj = new UsageLevelTable();
    // A string that fails to decode yields null and the partly filled table is dropped, so callers
    // never see a half-decoded table.
    return tableObj.decodeTags(str) ? tableObj : null;
  }
}
