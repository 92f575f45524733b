package com.fendalia.trinetwatch.ruleset;

/**
 * Class StatusLevelTable holds the status levels defined in the rule-set
 * file, ordered from the best (highest value) to the worst.
 */
public class StatusLevelTable extends LevelTagTable
{
  /**
   * Adds a status level to the table.
   * @param tagObj the status level to add.
   * @return true if added; false if null or a level with the same name
   * is already in the table.
   */
  public boolean add(StatusLevelTag tagObj)
  {
    // Only StatusLevelTag objects can be added through this method, so the casts in the getters
    // hold for tags added here.
    return addTag(tagObj);
  }

  /**
   * Returns the status level with the given name.
   * @param name the name of the level.
   * @return the status level, or null if not found.
   */
  public StatusLevelTag get(String name)
  {
    return (StatusLevelTag)getTag(name);
  }

  /**
   * Returns the status level with the given value.
   * @param value the value of the level.
   * @return the status level, or null if not found.
   */
  public StatusLevelTag get(int value)
  {
    return (StatusLevelTag)getTag(value);
  }

  /**
   * Removes the status level with the given name.
   * @param name the name of the level.
   * @return the removed status level, or null if not found.
   */
  public StatusLevelTag remove(String name)
  {
    return (StatusLevelTag)removeTag(name);
  }

  /**
   * Replaces the contents of this table with those of the given table.
   * @param tableObj the table whose levels are to be used.
   */
  public void replaceTableData(StatusLevelTable tableObj)
  {
    // Taking only a StatusLevelTable keeps every copied tag a StatusLevelTag.
    replaceTags(tableObj);
  }

  /**
   * Creates a status level tag.
   * @param name the name of the level.
   * @param value the value of the level.
   * @param colorRGB the color-RGB value of the level.
   * @param desc the description of the level, or null if none.
   * @return the new status level tag.
   */
  protected LevelTag createTag(String name,int value,int colorRGB,
                                                                 String desc)
  {
    // Returning the subclass keeps tags made here StatusLevelTag instances, which the casts in
    // get() and remove() depend on.
    return new StatusLevelTag(name,value,colorRGB,desc);
  }

  /**
   * Creates a status level table from a formatted string (as made by
   * 'encodeFormattedString()').
   * @param str the formatted string.
   * @return a new status level table, or null if the string is not in
   * the expected format.
   */
  public static StatusLevelTable decodeFormattedString(String str)
  {
    final StatusLevelTable tableObj = new StatusLevelTable();
    // A failed decode drops the partly filled table and returns null, never a partial table.
    return tableObj.decodeTags(str) ? tableObj : null;
  }
}
