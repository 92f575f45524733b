package com.fendalia.trinetwatch.ruleset;

import com.fendalia.util.UtilFns;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Class LevelTagTable holds the level tags of a status or usage level
 * table, ordered by value from the highest (best) to the lowest, and
 * encodes them to (and decodes them from) the formatted string that is
 * sent to clients:  "name",value,colorRGB,"description";... .
 */
abstract class LevelTagTable
{
  /** Separator between level tags in the formatted string. */
  private static final char TAG_SEP_CHAR = ';';
  /** Separator between the fields of a tag in the formatted string. */
  private static final char FIELD_SEP_CHAR = ',';
  /** Quote character for the string fields of the formatted string. */
  private static final char QUOTE_CHAR = '\"';
  /** Escape character for quote and escape characters in string fields. */
  private static final char ESC_CHAR = '\\';

  /** The level tags, ordered by value from highest to lowest. */
  private final Vector tagsVec = new Vector();

  /**
   * Adds a level tag to the table.
   * @param tagObj the level tag to add.
   * @return true if added; false if the tag is null or a tag with the
   * same name is already in the table.
   */
  protected boolean addTag(LevelTag tagObj)
  {
    if(tagObj == null)
      return false;
    // The duplicate check and the insertion run under one lock, so two threads cannot both add the
    // same name.
    synchronized(tagsVec)
    {
      // Names are compared exactly, so "Good" and "good" may both be added.
      if(getTag(tagObj.getName()) != null)
        return false;
      // Keeps the table in descending order of value. A new tag goes after all tags of the same
      // value, so getTag(int) returns the earliest added. For example, adding a 1 to values [3,1]
      // gives [3,1,1], with the new tag last.
      int idx = 0;            //insert after all tags with higher/same value
      final int size = tagsVec.size();
      while(idx < size &&
              ((LevelTag)tagsVec.elementAt(idx)).getValue() >= tagObj.getValue())
      {
        ++idx;
      }
      tagsVec.insertElementAt(tagObj,idx);
      return true;
    }
  }

  /**
   * Returns the level tag with the given name.
   * @param name the name of the level.
   * @return the level tag, or null if not found.
   */
  protected LevelTag getTag(String name)
  {
    if(name == null)
      return null;
    synchronized(tagsVec)
    {
      for(int i=0; i<tagsVec.size(); ++i)
      {
        if(((LevelTag)tagsVec.elementAt(i)).getName().equals(name))
          return (LevelTag)tagsVec.elementAt(i);
      }
    }
    return null;
  }

  /**
   * Returns the (first) level tag with the given value.
   * @param value the value of the level.
   * @return the level tag, or null if not found.
   */
  protected LevelTag getTag(int value)
  {
    synchronized(tagsVec)
    {
      for(int i=0; i<tagsVec.size(); ++i)
      {
        if(((LevelTag)tagsVec.elementAt(i)).getValue() == value)
          return (LevelTag)tagsVec.elementAt(i);
      }
    }
    return null;
  }

  /**
   * Determines if a level tag with the given name is in the table.
   * @param name the name of the level.
   * @return true if found; false if not.
   */
  public boolean containsKey(String name)
  {
    return getTag(name) != null;
  }

  /**
   * Removes the level tag with the given name.
   * @param name the name of the level.
   * @return the removed level tag, or null if not found.
   */
  protected LevelTag removeTag(String name)
  {
    synchronized(tagsVec)
    {
      final LevelTag tagObj;
      if((tagObj=getTag(name)) != null)
        tagsVec.remove(tagObj);
      return tagObj;
    }
  }

  /**
   * Returns an enumeration of the level tags in the table, from the
   * highest value to the lowest.
   * @return an enumeration of LevelTag objects.
   */
  public Enumeration elements()
  {
    synchronized(tagsVec)
    {
      // Enumerates a shallow copy, so later adds and removes don't disturb the caller. The tag
      // objects themselves are shared.
      return ((Vector)tagsVec.clone()).elements();
    }
  }

  /**
   * Returns the number of level tags in the table.
   * @return the number of level tags in the table.
   */
  public int size()
  {
    return tagsVec.size();
  }

  /**
   * Returns the lowest level value in the table.
   * @return the lowest level value, or 0 if the table is empty.
   */
  public int getMinTagValue()
  {
    synchronized(tagsVec)
    {
      // The last element has the lowest value, because addTag keeps the order descending.
      return tagsVec.isEmpty() ? 0 :
                               ((LevelTag)tagsVec.lastElement()).getValue();
    }
  }

  /**
   * Returns the highest level value in the table.
   * @return the highest level value, or 0 if the table is empty.
   */
  public int getMaxTagValue()
  {
    synchronized(tagsVec)
    {
      return tagsVec.isEmpty() ? 0 :
                              ((LevelTag)tagsVec.firstElement()).getValue();
    }
  }

  /**
   * Returns the object to synchronize on for thread-safe operations.
   * @return the object to synchronize on.
   */
  public Object getTableSyncObj()
  {
    // Callers can lock this monitor to make several table calls atomic with respect to the table's
    // own methods.
    return tagsVec;
  }

  /**
   * Replaces the contents of this table with those of the given table.
   * @param tableObj the table whose level tags are to be used.
   */
  protected void replaceTags(LevelTagTable tableObj)
  {
    synchronized(tagsVec)
    {
      // The tag references are copied already in order, so no re-sorting is needed. Both tables
      // then share the same tag objects.
      tagsVec.clear();
      tagsVec.addAll(tableObj.tagsVec);
    }
  }

  /**
   * Encodes the level tags of this table to a formatted string:
   * "name",value,colorRGB,"description";... (the description is
   * empty when none is given).
   * @return the formatted string.
   */
  public String encodeFormattedString()
  {
    final StringBuffer buff = new StringBuffer();
    synchronized(tagsVec)
    {
      LevelTag tagObj;
      for(int i=0; i<tagsVec.size(); ++i)
      {
        tagObj = (LevelTag)tagsVec.elementAt(i);
        if(i > 0)
          buff.append(TAG_SEP_CHAR);
        appendQuoted(buff,tagObj.getName());
        buff.append(FIELD_SEP_CHAR).append(tagObj.getValue());
        buff.append(FIELD_SEP_CHAR).append(tagObj.getColorRGB());
        buff.append(FIELD_SEP_CHAR);
        // A null description is written as an empty quoted field. decodeTags turns an empty field
        // back into null, so an empty description also comes back as null.
        appendQuoted(buff,(tagObj.getDescription() != null) ?
                                             tagObj.getDescription() : "");
      }
    }
    return buff.toString();
  }

  /**
   * Appends the given string in quotes, with quote and escape characters
   * escaped.
   * @param buff the buffer to append to.
   * @param str the string to append.
   */
  private static void appendQuoted(StringBuffer buff,String str)
  {
    buff.append(QUOTE_CHAR);
    char ch;
    for(int i=0; i<str.length(); ++i)
    {
      // Quote and escape characters are prefixed with the escape character, so the decoder can
      // find the closing quote. For example, a"b is written as "a\"b".
      if((ch=str.charAt(i)) == QUOTE_CHAR || ch == ESC_CHAR)
        buff.append(ESC_CHAR);
      buff.append(ch);
    }
    buff.append(QUOTE_CHAR);
  }

  /**
   * Creates a level tag of the type held by this table.
   * @param name the name of the level.
   * @param value the value of the level.
   * @param colorRGB the color-RGB value of the level.
   * @param desc the description of the level, or null if none.
   * @return the new level tag.
   */
  protected abstract LevelTag createTag(String name,int value,int colorRGB,
                                                                  String desc);

  /**
   * Decodes a formatted string (as made by 'encodeFormattedString()')
   * and adds its level tags to this table.
   * @param str the formatted string.
   * @return true if successful; false if the string is not in the
   * expected format.
   */
  protected boolean decodeTags(String str)
  {
    // Tags are added to the existing ones as they are decoded, so a failure partway leaves the
    // tags decoded so far in the table. An empty string adds nothing and returns true.
    if(str == null)
      return false;
    final int len = str.length();
    int pos = 0;
    final Vector fieldsVec = new Vector();
    final StringBuffer buff = new StringBuffer();
    while(pos < len)
    {      //for each level tag in string
      fieldsVec.clear();
      while(true)
      {    //for each field of level tag
        buff.setLength(0);
        if(pos < len && str.charAt(pos) == QUOTE_CHAR)
        {  //quoted field
          ++pos;
          while(pos < len && str.charAt(pos) != QUOTE_CHAR)
          {
            // An escape character makes the next character literal. A lone escape at the very end
            // is kept as an ordinary character.
            if(str.charAt(pos) == ESC_CHAR && pos + 1 < len)
              ++pos;
            buff.append(str.charAt(pos++));
          }
          if(pos >= len)
            return false;        //no closing quote
          ++pos;
        }
        else
        {  //unquoted field
          // An unquoted field runs to the next separator with its spaces kept. The numeric fields
          // are trimmed when parsed.
          while(pos < len && str.charAt(pos) != FIELD_SEP_CHAR &&
                                            str.charAt(pos) != TAG_SEP_CHAR)
          {
            buff.append(str.charAt(pos++));
          }
        }
        fieldsVec.add(buff.toString());
        if(pos >= len || str.charAt(pos) == TAG_SEP_CHAR)
          break;                 //end of level tag
        // A quoted field must be followed by a separator or the end of the string. For example,
        // "a"x fails here.
        if(str.charAt(pos) != FIELD_SEP_CHAR)
          return false;          //text after quoted field
        ++pos;
      }
      // Exactly four fields are required (name, value, color, description). For example,
      // "Good",3,65280,"" is one valid tag.
      if(fieldsVec.size() != 4)
        return false;
      final String desc = (String)fieldsVec.elementAt(3);
      try
      {
        // The numbers are trimmed before parsing, so spaces around them are allowed. Any
        // non-integer makes the whole decode return false.
        if(!addTag(createTag((String)fieldsVec.elementAt(0),
                      Integer.parseInt(((String)fieldsVec.elementAt(1)).trim()),
                      Integer.parseInt(((String)fieldsVec.elementAt(2)).trim()),
                                      (desc.length() > 0) ? desc : null)))
        {
          return false;          //duplicate level name
        }
      }
      catch(NumberFormatException ex)
      {
        return false;
      }
      // A trailing ';' ends the loop with no further tag, so it is accepted. An empty tag such as
      // in ";;" yields one field and fails.
      ++pos;                     //skip tag separator
    }
    return true;
  }

  /**
   * Returns a string listing the level tags in this table, one per line.
   * @return a string listing the level tags in this table.
   */
  public String toString()
  {
    final StringBuffer buff = new StringBuffer();
    synchronized(tagsVec)
    {
      for(int i=0; i<tagsVec.size(); ++i)
      {
        buff.append("  ").append(((LevelTag)tagsVec.elementAt(i)).
                                  getDisplayString()).append(UtilFns.newline);
      }
    }
    return buff.toString();
  }
}
