package com.fendalia.util;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Class UtilFns contains static utility functions: quoted-string
 * splitting and joining, number, color and version parsing, time and
 * duration strings, and other helpers.
 * <p>
 * Quoted-string lists have the form <code>"a","b c",d</code>: items are
 * separated by a separator character, whitespace around items is skipped
 * and an item may be enclosed in double quotes, inside which the separator
 * is an ordinary character.  When the "escape" flag is set a backslash
 * inside a quoted item takes the next character literally (so that
 * <code>\"</code> is a quote and <code>\\</code> a backslash); without it
 * backslashes are ordinary characters.
 */
public class UtilFns
{
  /** Line separator string for this system. */
  public static final String newline =
                                 System.getProperty("line.separator","\n");
  /** Time zone object for GMT. */
  public static final TimeZone GMT_TIME_ZONE_OBJ =
                                               TimeZone.getTimeZone("GMT");
  /** Format for time strings made by 'timeMillisToString()'. */
  private static final String TIME_FORMAT_STR = "MMM dd yyyy HH:mm:ss";
  /** Quote character used in quoted-string lists. */
  private static final char QUOTE_CHAR = '\"';
  /** Escape character used in quoted-string lists. */
  private static final char ESC_CHAR = '\\';
  /** Names and values of the colors known by name. */
  private static final Object[][] COLOR_NAMES_ARR = new Object[][]
  {
    {"black",Color.black},{"blue",Color.blue},{"cyan",Color.cyan},
    {"darkGray",Color.darkGray},{"gray",Color.gray},{"green",Color.green},
    {"lightGray",Color.lightGray},{"magenta",Color.magenta},
    {"orange",Color.orange},{"pink",Color.pink},{"red",Color.red},
    {"white",Color.white},{"yellow",Color.yellow}
  };
  /** Reader for console input (created when first needed). */
  private static BufferedReader consoleReaderObj = null;

  //private constructor so that no object instances may be created
  // (static access only)
  private UtilFns()
  {
  }

  /**
   * Returns the position of the given character in the given string,
   * ignoring any instances inside of double-quoted sections (in which a
   * backslash escapes the next character).
   * @param str the string to search.
   * @param ch the character to find.
   * @param fromIndex the index to start the search from.
   * @return The index of the character, or -1 if not found.
   */
  public static int findCharPos(String str,char ch,int fromIndex)
  {
    final int len = str.length();
    boolean inQuotesFlag = false;
    char c;
    for(int p=(fromIndex > 0)?fromIndex:0; p<len; ++p)
    {    //for each character
      c = str.charAt(p);
      if(inQuotesFlag)
      {  //inside quoted section
        if(c == ESC_CHAR)
          ++p;                         //skip escaped character
        else if(c == QUOTE_CHAR)
          inQuotesFlag = false;        //end of quoted section
      }
      else if(c == ch)
        return p;                      //character found
      else if(c == QUOTE_CHAR)
        inQuotesFlag = true;           //start of quoted section
    }
    return -1;
  }

  /**
   * Returns the position of the given character in the given string,
   * ignoring any instances inside of double-quoted sections.
   * @param str the string to search.
   * @param ch the character to find.
   * @return The index of the character, or -1 if not found.
   */
  public static int findCharPos(String str,char ch)
  {
    return findCharPos(str,ch,0);
  }

  /**
   * Removes the surrounding double-quote characters from the given string
   * (if present).  Inside the quotes the escape sequences <code>\"</code>
   * and <code>\\</code> are converted to the characters they stand for.
   * @param str the string to use.
   * @param trimFlag true to remove leading and trailing whitespace first.
   * @return The resulting string (or null if 'str' is null).
   */
  public static String removeQuoteChars(String str,boolean trimFlag)
  {
    if(str == null)
      return null;
    if(trimFlag)
      str = str.trim();
    final int len = str.length();
    if(len < 2 || str.charAt(0) != QUOTE_CHAR ||
                                           str.charAt(len-1) != QUOTE_CHAR)
    {    //not enclosed in quotes
      return str;
    }
    final StringBuffer buff = new StringBuffer(len);
    char c;
    for(int p=1; p<len-1; ++p)
    {    //for each character between the quotes
      if((c=str.charAt(p)) == ESC_CHAR && p+1 < len-1 &&
              (str.charAt(p+1) == QUOTE_CHAR || str.charAt(p+1) == ESC_CHAR))
      {  //escape sequence; take next character
        c = str.charAt(++p);
      }
      buff.append(c);
    }
    return buff.toString();
  }

  /**
   * Parses one item of a quoted-string list.
   * @param str the string to parse.
   * @param pos the position to start at.
   * @param endChar1 a character that ends the item.
   * @param endChar2 another character that ends the item.
   * @param escapeFlag true if a backslash inside a quoted item takes the
   * next character literally.
   * @param buff the buffer that receives the item text.
   * @return The position of the character that ended the item (or the
   * length of the string if it ended at the end of the string), or -1 if
   * the item is malformed (missing closing quote or text after it).
   */
  private static int parseQuotedItem(String str,int pos,char endChar1,
                          char endChar2,boolean escapeFlag,StringBuffer buff)
  {
    final int len = str.length();
    char c;
    while(pos < len && Character.isWhitespace(c=str.charAt(pos)) &&
                                           c != endChar1 && c != endChar2)
    {    //skip leading whitespace
      ++pos;
    }
    if(pos < len && str.charAt(pos) == QUOTE_CHAR)
    {    //quoted item
      while(true)
      {
        if(++pos >= len)
          return -1;                   //no closing quote
        if((c=str.charAt(pos)) == QUOTE_CHAR)
          break;                       //closing quote
        if(escapeFlag && c == ESC_CHAR && pos+1 < len)
          c = str.charAt(++pos);       //take escaped character
        buff.append(c);
      }
      ++pos;
      while(pos < len && (c=str.charAt(pos)) != endChar1 && c != endChar2)
      {  //only whitespace allowed after closing quote
        if(!Character.isWhitespace(c))
          return -1;
        ++pos;
      }
      return pos;
    }
    final int startPos = pos;
    while(pos < len && (c=str.charAt(pos)) != endChar1 && c != endChar2)
      ++pos;
    buff.append(str.substring(startPos,pos).trim());
    return pos;
  }

  /**
   * Parses a list of (optionally) quoted strings into a Vector of strings.
   * Separators inside quoted items are part of the item.  When the
   * separator is a whitespace character, runs of whitespace separate
   * items.
   * @param str the string to parse, for example <code>"a","b c",d</code>.
   * @param sepChar the separator character.
   * @param escapeFlag true if a backslash inside a quoted item takes the
   * next character literally.
   * @return A Vector of String objects, or null if the list is malformed
   * (missing closing quote or text after a closing quote).
   */
  public static Vector quotedStringsToVector(String str,char sepChar,
                                                         boolean escapeFlag)
  {
    if(str == null)
      return null;
    final Vector vec = new Vector();
    final int len = str.length();
    final boolean wsSepFlag = Character.isWhitespace(sepChar);
    int pos = 0;
    StringBuffer buff;
    while(true)
    {
      if(wsSepFlag)
      {  //whitespace separator; skip all whitespace
        while(pos < len && Character.isWhitespace(str.charAt(pos)))
          ++pos;
      }
      else
      {  //skip whitespace before item
        while(pos < len && str.charAt(pos) != sepChar &&
                                    Character.isWhitespace(str.charAt(pos)))
        {
          ++pos;
        }
      }
      if(pos >= len)
        break;                         //end of string
      buff = new StringBuffer();
      if((pos=parseQuotedItem(str,pos,sepChar,sepChar,escapeFlag,buff)) < 0)
        return null;                   //malformed item
      vec.add(buff.toString());
      if(++pos >= len)                 //skip separator
        break;
    }
    return vec;
  }

  /**
   * Parses a list of (optionally) quoted name=value pairs into a Vector
   * holding each name followed by its value (an empty value if the pair
   * has no '=').
   * @param str the string to parse, for example <code>"a"="1";b=2</code>.
   * @param sepChar the separator between pairs.
   * @param escapeFlag true if a backslash inside a quoted item takes the
   * next character literally.
   * @return A Vector of String objects, or null if the list is malformed.
   */
  static Vector quotedPairsToVector(String str,char sepChar,
                                                         boolean escapeFlag)
  {
    if(str == null)
      return null;
    final Vector vec = new Vector();
    final int len = str.length();
    int pos = 0;
    StringBuffer buff;
    while(true)
    {
      while(pos < len && str.charAt(pos) != sepChar &&
                                    Character.isWhitespace(str.charAt(pos)))
      {  //skip whitespace before pair
        ++pos;
      }
      if(pos >= len)
        break;                         //end of string
      buff = new StringBuffer();
      if((pos=parseQuotedItem(str,pos,'=',sepChar,escapeFlag,buff)) < 0)
        return null;                   //malformed name
      vec.add(buff.toString());
      buff = new StringBuffer();
      if(pos < len && str.charAt(pos) == '=' && (pos=parseQuotedItem(
                       str,pos+1,sepChar,sepChar,escapeFlag,buff)) < 0)
      {  //malformed value
        return null;
      }
      vec.add(buff.toString());
      if(++pos >= len)                 //skip separator
        break;
    }
    return vec;
  }

  /**
   * Parses a list of comma-separated (optionally) quoted strings into a
   * Vector of strings, with backslash escapes inside quoted items.
   * @param str the string to parse, for example <code>"a","b c",d</code>.
   * @return A Vector of String objects, or null if the list is malformed.
   */
  public static Vector quotedStringsToVector(String str)
  {
    return quotedStringsToVector(str,',',true);
  }

  /**
   * Returns the given string enclosed in double quotes.
   * @param str the string to use.
   * @param escapeFlag true to put a backslash before each double-quote
   * and backslash character in the string.
   * @return The quoted string.
   */
  static String quoteString(String str,boolean escapeFlag)
  {
    final StringBuffer buff = new StringBuffer(str.length()+2);
    buff.append(QUOTE_CHAR);
    final int len = str.length();
    char c;
    for(int p=0; p<len; ++p)
    {
      if(escapeFlag && ((c=str.charAt(p)) == QUOTE_CHAR || c == ESC_CHAR))
        buff.append(ESC_CHAR);
      buff.append(str.charAt(p));
    }
    buff.append(QUOTE_CHAR);
    return buff.toString();
  }

  /**
   * Returns the items of the given enumeration as a list of quoted
   * strings (the reverse of 'quotedStringsToVector()').
   * @param enumObj the enumeration of items ('toString()' is used on each).
   * @param sepStr the separator string.
   * @param escapeFlag true to put a backslash before each double-quote
   * and backslash character in the items.
   * @return The list string, for example <code>"a","b c"</code>.
   */
  public static String enumToQuotedStrings(Enumeration enumObj,String sepStr,
                                                         boolean escapeFlag)
  {
    final StringBuffer buff = new StringBuffer();
    Object obj;
    while(enumObj.hasMoreElements())
    {
      if(buff.length() > 0)
        buff.append(sepStr);
      obj = enumObj.nextElement();
      buff.append(quoteString((obj != null) ? obj.toString() : "",
                                                               escapeFlag));
    }
    return buff.toString();
  }

  /**
   * Returns the items of the given enumeration as a list of quoted
   * strings (the reverse of 'quotedStringsToVector()').
   * @param enumObj the enumeration of items ('toString()' is used on each).
   * @param sepChar the separator character.
   * @param escapeFlag true to put a backslash before each double-quote
   * and backslash character in the items.
   * @return The list string, for example <code>"a","b c"</code>.
   */
  public static String enumToQuotedStrings(Enumeration enumObj,char sepChar,
                                                         boolean escapeFlag)
  {
    return enumToQuotedStrings(enumObj,String.valueOf(sepChar),escapeFlag);
  }

  /**
   * Returns the items of the given enumeration as a string of items
   * separated by ", ".
   * @param enumObj the enumeration of items.
   * @return The list string.
   */
  public static String enumToString(Enumeration enumObj)
  {
    final StringBuffer buff = new StringBuffer();
    while(enumObj.hasMoreElements())
    {
      if(buff.length() > 0)
        buff.append(", ");
      buff.append(enumObj.nextElement());
    }
    return buff.toString();
  }

  /**
   * Splits the given string at each separator character and adds the
   * pieces to the given list.
   * @param str the string to split.
   * @param listObj the list that receives the pieces.
   * @param sepChar the separator character.
   * @param skipEmptyFlag true to leave out empty pieces (so that runs of
   * separators count as one).
   */
  public static void split(String str,List listObj,char sepChar,
                                                      boolean skipEmptyFlag)
  {
    int sPos = 0, ePos;
    String itemStr;
    while(true)
    {
      if((ePos=str.indexOf(sepChar,sPos)) < 0)
        ePos = str.length();
      itemStr = str.substring(sPos,ePos);
      if(!skipEmptyFlag || itemStr.length() > 0)
        listObj.add(itemStr);
      if(ePos >= str.length())
        break;
      sPos = ePos + 1;
    }
  }

  /**
   * Returns an Enumeration that walks through the given iterator.
   * @param iterObj the iterator to use.
   * @return An Enumeration object.
   */
  public static Enumeration iteratorToEnum(final Iterator iterObj)
  {
    return new Enumeration()
      {
        public boolean hasMoreElements()
        {
          return iterObj.hasNext();
        }
        public Object nextElement()
        {
          return iterObj.next();
        }
      };
  }

  /**
   * Removes surrounding brackets ('[' and ']') from the given string
   * (if present).
   * @param str the string to use.
   * @return The string without the brackets.
   */
  public static String stripBrackets(String str)
  {
    final int len = str.length();
    if(len >= 2 && str.charAt(0) == '[' && str.charAt(len-1) == ']')
      return str.substring(1,len-1);
    return str;
  }

  /**
   * Replaces all occurrences of a substring.
   * @param str the string to use.
   * @param oldStr the substring to be replaced.
   * @param newStr the replacement string.
   * @return The resulting string.
   */
  public static String replaceAllSubstrings(String str,String oldStr,
                                                               String newStr)
  {
    if(str == null || oldStr == null || oldStr.length() <= 0)
      return str;
    final StringBuffer buff = new StringBuffer();
    int sPos = 0, ePos;
    while((ePos=str.indexOf(oldStr,sPos)) >= 0)
    {
      buff.append(str.substring(sPos,ePos)).append(newStr);
      sPos = ePos + oldStr.length();
    }
    buff.append(str.substring(sPos));
    return buff.toString();
  }

  /**
   * Returns the given string padded with spaces to the given length.
   * @param obj the string (or object) to use.
   * @param len the length wanted.
   * @param rightJustifyFlag true to put the padding on the left
   * (right-justify), false to put it on the right.
   * @param truncateFlag true to cut strings longer than 'len' to 'len'.
   * @return The resulting string.
   */
  public static String fixStringLen(Object obj,int len,
                              boolean rightJustifyFlag,boolean truncateFlag)
  {
    final String str = (obj != null) ? obj.toString() : "";
    final int sLen = str.length();
    if(sLen >= len)
      return (truncateFlag && sLen > len) ? str.substring(0,len) : str;
    final StringBuffer buff = new StringBuffer(len);
    if(!rightJustifyFlag)
      buff.append(str);
    for(int i=sLen; i<len; ++i)
      buff.append(' ');
    if(rightJustifyFlag)
      buff.append(str);
    return buff.toString();
  }

  /**
   * Returns the string for a boolean value.
   * @param flag the value.
   * @return "true" or "false".
   */
  public static String booleanToString(boolean flag)
  {
    return flag ? "true" : "false";
  }

  /**
   * Converts a floating-point number to a string with no more than
   * three fraction digits (and none if the number is whole).
   * @param val the value.
   * @return The string.
   */
  public static String floatNumberToString(double val)
  {
    return new DecimalFormat("0.###",
                              new DecimalFormatSymbols(Locale.US)).format(val);
  }

  /**
   * Parses a number string.  Whole numbers give an Integer (or a Long if
   * too large for an Integer), others a Double.
   * @param str the string to parse.
   * @return A Number object, or null if the string is not a number.
   */
  public static Number parseNumber(String str)
  {
    if(str == null || (str=str.trim()).length() <= 0)
      return null;
    try
    {
      return Integer.valueOf(str);
    }
    catch(NumberFormatException ex) {}
    try
    {
      return Long.valueOf(str);
    }
    catch(NumberFormatException ex) {}
    try
    {
      return Double.valueOf(str);
    }
    catch(NumberFormatException ex) {}
    return null;
  }

  /**
   * Converts a color string to an RGB integer value.  The string may be
   * a color name (e.g. "red", "lightGray"), a hexadecimal value
   * ("#RRGGBB" or "0xRRGGBB") or a decimal "red,green,blue" triple.
   * @param str the color string.
   * @param ignoreCaseFlag true to ignore case in color names.
   * @return An Integer holding the RGB value, or null if the string is
   * not a valid color.
   */
  public static Integer stringToColorRGB(String str,boolean ignoreCaseFlag)
  {
    if(str == null || (str=str.trim()).length() <= 0)
      return null;
    for(int i=0; i<COLOR_NAMES_ARR.length; ++i)
    {    //check each color name
      if(ignoreCaseFlag ? str.equalsIgnoreCase((String)COLOR_NAMES_ARR[i][0]) :
                                       str.equals(COLOR_NAMES_ARR[i][0]))
      {
        return Integer.valueOf(
                          ((Color)COLOR_NAMES_ARR[i][1]).getRGB() & 0xFFFFFF);
      }
    }
    try
    {
      if(str.startsWith("#"))
        return parseRGBHex(str.substring(1));
      if(str.startsWith("0x") || str.startsWith("0X"))
        return parseRGBHex(str.substring(2));
      final Vector vec;
      if((vec=quotedStringsToVector(str,',',false)) != null &&
                                                             vec.size() == 3)
      {  //red,green,blue values
        int rgb = 0, v;
        for(int i=0; i<3; ++i)
        {
          if((v=Integer.parseInt((String)vec.get(i))) < 0 || v > 255)
            return null;
          rgb = (rgb << 8) | v;
        }
        return Integer.valueOf(rgb);
      }
    }
    catch(NumberFormatException ex) {}
    return null;
  }

  /**
   * Parses a six-digit hexadecimal RGB value.
   * @param hexStr the digits.
   * @return An Integer holding the RGB value, or null if not six digits.
   * @throws NumberFormatException if the digits are not hexadecimal.
   */
  private static Integer parseRGBHex(String hexStr)
  {
    if(hexStr.length() != 6)
      return null;
    return Integer.valueOf(Integer.parseInt(hexStr,16));
  }

  /**
   * Converts an RGB integer value to a color string that
   * 'stringToColorRGB()' accepts: the color name if it has one, else
   * "#RRGGBB".
   * @param rgbVal the RGB value.
   * @return The color string.
   */
  public static String colorRGBToString(int rgbVal)
  {
    rgbVal &= 0xFFFFFF;
    for(int i=0; i<COLOR_NAMES_ARR.length; ++i)
    {    //check each named color
      if((((Color)COLOR_NAMES_ARR[i][1]).getRGB() & 0xFFFFFF) == rgbVal)
        return (String)COLOR_NAMES_ARR[i][0];
    }
    final String hexStr = Integer.toHexString(rgbVal).toUpperCase();
    return "#000000".substring(0,7-hexStr.length()) + hexStr;
  }

  /**
   * Converts a color to a property string (eight hexadecimal digits,
   * alpha first), as read by 'parseColor()'.
   * @param colorObj the color.
   * @return The property string.
   */
  public static String colorToPropertyString(Color colorObj)
  {
    final String hexStr = Integer.toHexString(colorObj.getRGB());
    return "00000000".substring(hexStr.length()) + hexStr;
  }

  /**
   * Parses a color property string: eight hexadecimal digits (alpha,
   * red, green, blue), six hexadecimal digits (red, green, blue; each
   * may start with "#" or "0x"), or any string 'stringToColorRGB()'
   * accepts.
   * @param str the color string.
   * @return The Color object.
   * @throws NumberFormatException if the string is not a valid color.
   */
  public static Color parseColor(String str)
  {
    String hexStr = str.trim();
    if(hexStr.startsWith("#"))
      hexStr = hexStr.substring(1);
    else if(hexStr.startsWith("0x") || hexStr.startsWith("0X"))
      hexStr = hexStr.substring(2);
    final Integer rgbObj;
    if((rgbObj=stringToColorRGB(str,true)) != null)
      return new Color(rgbObj.intValue());
    if(hexStr.length() == 8)
      return new Color((int)Long.parseLong(hexStr,16),true);
    if(hexStr.length() == 6)
      return new Color(Integer.parseInt(hexStr,16));
    throw new NumberFormatException("Invalid color string:  \"" + str + "\"");
  }

  /**
   * Parses the version numbers in a version string: the dot-separated
   * numbers that start at the first digit (e.g. "Server, Version 2.52"
   * gives {2,52}, "1.8.0_292" gives {1,8,0,292}).
   * @param str the version string.
   * @return An array of the numbers found (empty if none).
   */
  public static int[] parseVersionNumbers(String str)
  {
    final Vector vec = new Vector();
    if(str != null)
    {
      final int len = str.length();
      int pos = 0;
      while(pos < len && !Character.isDigit(str.charAt(pos)))
        ++pos;                         //find first digit
      int sPos;
      while(pos < len)
      {  //for each number
        sPos = pos;
        while(pos < len && Character.isDigit(str.charAt(pos)))
          ++pos;
        try
        {
          vec.add(Integer.valueOf(str.substring(sPos,pos)));
        }
        catch(NumberFormatException ex)
        {    //too large for an int
          break;
        }
        if(pos+1 >= len || (str.charAt(pos) != '.' && str.charAt(pos) != '_')
                                   || !Character.isDigit(str.charAt(pos+1)))
        {    //no separator followed by a digit
          break;
        }
        ++pos;
      }
    }
    final int[] retArr = new int[vec.size()];
    for(int i=0; i<retArr.length; ++i)
      retArr[i] = ((Integer)vec.get(i)).intValue();
    return retArr;
  }

  /**
   * Compares two arrays of version numbers (missing numbers count as 0).
   * @param arr1 the first array.
   * @param arr2 the second array.
   * @return A negative value, zero or a positive value as the first
   * version is older than, the same as or newer than the second.
   */
  static int compareVersionNumbers(int[] arr1,int[] arr2)
  {
    final int len = Math.max(arr1.length,arr2.length);
    int v1, v2;
    for(int i=0; i<len; ++i)
    {
      v1 = (i < arr1.length) ? arr1[i] : 0;
      v2 = (i < arr2.length) ? arr2[i] : 0;
      if(v1 != v2)
        return (v1 < v2) ? -1 : 1;
    }
    return 0;
  }

  /**
   * Compares two version strings (see 'parseVersionNumbers()'), so that
   * "1.10" is newer than "1.9".
   * @param str1 the first version string.
   * @param str2 the second version string.
   * @return A negative value, zero or a positive value as the first
   * version is older than, the same as or newer than the second.
   */
  public static int compareVersionStrings(String str1,String str2)
  {
    return compareVersionNumbers(parseVersionNumbers(str1),
                                                  parseVersionNumbers(str2));
  }

  /**
   * Creates the date-format object used for time strings.
   * @param gmtFlag true for GMT, false for the local time zone.
   * @return A new date-format object.
   */
  private static SimpleDateFormat createDateFormat(boolean gmtFlag)
  {
    final SimpleDateFormat fmtObj =
                               new SimpleDateFormat(TIME_FORMAT_STR,Locale.US);
    fmtObj.setTimeZone(gmtFlag ? GMT_TIME_ZONE_OBJ : TimeZone.getDefault());
    return fmtObj;
  }

  /**
   * Converts a time value to a string, for example
   * "Dec 12 2026 13:30:28 GMT".
   * @param timeVal the time in milliseconds since January 1, 1970.
   * @param gmtFlag true for GMT, false for the local time zone.
   * @return The time string.
   */
  public static String timeMillisToString(long timeVal,boolean gmtFlag)
  {
    final SimpleDateFormat fmtObj = createDateFormat(gmtFlag);
    return fmtObj.format(new Date(timeVal)) + " " +
           fmtObj.getTimeZone().getDisplayName(
                fmtObj.getTimeZone().inDaylightTime(new Date(timeVal)),
                                                   TimeZone.SHORT,Locale.US);
  }

  /**
   * Converts a time value to a string in the local time zone.
   * @param timeVal the time in milliseconds since January 1, 1970.
   * @return The time string.
   */
  public static String timeMillisToString(long timeVal)
  {
    return timeMillisToString(timeVal,false);
  }

  /**
   * Parses a time string made by 'timeMillisToString()'; the time zone
   * name at its end is not read.
   * @param str the time string.
   * @param gmtFlag true for GMT, false for the local time zone.
   * @return The Date object.
   * @throws ParseException if the string cannot be parsed.
   */
  public static Date parseStringToDate(String str,boolean gmtFlag)
                                                        throws ParseException
  {
    return createDateFormat(gmtFlag).parse(str.trim());
  }

  /**
   * Converts a duration to a string, for example "1d 02:03:04.500".
   * @param durationMs the duration in milliseconds.
   * @param showDaysFlag true to show whole days as "Nd" (else the hours
   * run past 24).
   * @param skipZeroMsFlag true to leave out the milliseconds when they
   * are zero.
   * @return The duration string.
   */
  public static String durationMillisToString(long durationMs,
                                  boolean showDaysFlag,boolean skipZeroMsFlag)
  {
    final StringBuffer buff = new StringBuffer();
    if(durationMs < 0)
    {
      buff.append('-');
      durationMs = -durationMs;
    }
    final long msVal = durationMs % 1000;
    long secs = durationMs / 1000;
    if(showDaysFlag && secs >= 86400)
    {
      buff.append(secs/86400).append("d ");
      secs %= 86400;
    }
    buff.append(twoDigits(secs/3600)).append(':').
         append(twoDigits((secs/60)%60)).append(':').append(twoDigits(secs%60));
    if(msVal != 0 || !skipZeroMsFlag)
      buff.append('.').append(Long.toString(msVal+1000).substring(1));
    return buff.toString();
  }

  /**
   * Returns a value as (at least) two digits.
   * @param val the value.
   * @return The string.
   */
  private static String twoDigits(long val)
  {
    return (val < 10) ? ("0" + val) : Long.toString(val);
  }

  /**
   * Returns the current time in seconds since January 1, 1970.
   * @return The time in seconds.
   */
  public static long getSystemTimeSec()
  {
    return System.currentTimeMillis() / 1000;
  }

  /**
   * Sleeps for the given time (returning early if interrupted).
   * @param ms the time in milliseconds.
   */
  public static void sleep(int ms)
  {
    try
    {
      Thread.sleep(ms);
    }
    catch(InterruptedException ex) {}
  }

  /**
   * Returns the stack trace of the given throwable as a string.
   * @param throwableObj the throwable.
   * @return The stack-trace string.
   */
  public static String getStackTraceString(Throwable throwableObj)
  {
    final StringWriter strWtrObj = new StringWriter();
    final PrintWriter wtrObj = new PrintWriter(strWtrObj);
    throwableObj.printStackTrace(wtrObj);
    wtrObj.flush();
    return strWtrObj.toString();
  }

  /**
   * Returns the name of the given class without its package.
   * @param classObj the class.
   * @return The short class name.
   */
  public static String shortClassString(Class classObj)
  {
    final String str = classObj.getName();
    return str.substring(str.lastIndexOf('.')+1);
  }

  /**
   * Returns the IP address of the local host.
   * @return The IP address string, or null if it could not be found.
   */
  public static String getLocalHostIP()
  {
    try
    {
      return InetAddress.getLocalHost().getHostAddress();
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  /**
   * Checks whether the given string is a dotted-decimal IP address
   * ("n.n.n.n", each n from 0 to 255).
   * @param str the string.
   * @return true if the string is an IP address.
   */
  public static boolean isIPAddress(String str)
  {
    if(str == null)
      return false;
    final Vector vec = new Vector();
    split(str,vec,'.',false);
    if(vec.size() != 4)
      return false;
    String itemStr;
    for(int i=0; i<4; ++i)
    {
      itemStr = (String)vec.get(i);
      if(itemStr.length() <= 0 || itemStr.length() > 3)
        return false;
      for(int p=0; p<itemStr.length(); ++p)
      {
        if(!Character.isDigit(itemStr.charAt(p)))
          return false;
      }
      if(Integer.parseInt(itemStr) > 255)
        return false;
    }
    return true;
  }

  /**
   * Checks whether the given string starts as a URL address does
   * (a protocol name followed by "://", for example "http://").
   * @param str the string.
   * @return true if the string is a URL address.
   */
  public static boolean isURLAddress(String str)
  {
    if(str == null)
      return false;
    final int pos;
    if((pos=str.indexOf("://")) <= 0)
      return false;
    for(int p=0; p<pos; ++p)
    {
      if(!Character.isLetter(str.charAt(p)))
        return false;
    }
    return true;
  }

  /**
   * Reads a line of input from the console.
   * @return The line read, or null if the console is not available
   * (end of input or error).
   */
  public static String getUserConsoleString()
  {
    try
    {
      synchronized(UtilFns.class)
      {
        if(consoleReaderObj == null)
        {
          consoleReaderObj =
                       new BufferedReader(new InputStreamReader(System.in));
        }
      }
      return consoleReaderObj.readLine();
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  /**
   * Returns the default locale of this system.
   * @return The Locale object.
   */
  public static Locale getSystemLocale()
  {
    return Locale.getDefault();
  }

  /**
   * Returns a string of memory information (used, total and maximum
   * memory of this program).
   * @return The memory-information string.
   */
  public static String getMemoryInfoStr()
  {
    final Runtime rtObj = Runtime.getRuntime();
    final long totalVal = rtObj.totalMemory();
    return "used=" + (totalVal-rtObj.freeMemory())/1024 + "K, total=" +
           totalVal/1024 + "K, max=" + rtObj.maxMemory()/1024 + "K";
  }
}
