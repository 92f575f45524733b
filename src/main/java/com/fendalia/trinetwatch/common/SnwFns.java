package com.fendalia.trinetwatch.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class SnwFns contains static utility functions shared by the server and
 * the clients.
 */
public class SnwFns
{
  /** Date format pattern for 'getUsAsciiDateFormatter()'. */
  private static final String US_ASCII_DATE_PATTERN =
                                                  "MMM dd yyyy HH:mm:ss z";

  /**
   * Private constructor; this class holds only static functions.
   */
  private SnwFns()
  {
  }

  /**
   * Returns a new date formatter that gives US-ASCII text (US month
   * names, GMT time zone), for example "Dec 12 2026 13:45:07 GMT".
   * @return a new date formatter.
   */
  public static DateFormat getUsAsciiDateFormatter()
  {
    // A new instance is made on each call because SimpleDateFormat is not thread-safe; each caller
    // keeps its own.
    final DateFormat formatterObj =
                      new SimpleDateFormat(US_ASCII_DATE_PATTERN,Locale.US);
    // The zone is fixed to GMT so the output does not depend on the host's default zone.
    formatterObj.setTimeZone(TimeZone.getTimeZone("GMT"));
    return formatterObj;
  }

  /**
   * Fixes a string for sending to clients:  a null string gives an empty
   * string, and each character that is not printable US-ASCII is
   * replaced by '?'.
   * @param str the string.
   * @return the fixed string.
   */
  public static String fixStr(String str)
  {
    if(str == null)
      return "";
    final StringBuffer buff = new StringBuffer(str.length());
    char ch;
    for(int i=0; i<str.length(); ++i)
    {
      ch = str.charAt(i);
      // Only 0x20 to 0x7e are kept; tab, newline, DEL and non-ASCII characters become '?', e.g.
      // "a\tb" gives "a?b". The length never changes.
      buff.append((ch >= ' ' && ch < 0x7f) ? ch : '?');
    }
    return buff.toString();
  }

  /**
   * Builds a subset-of-stations criteria string from its components, for
   * example "Group equals grpA" (the form that
   * 'SubsetSelectJPanel.fetchAndShowSubset(String,...)' parses).
   * @param nameStr the criteria name (data record field name).
   * @param compCode the comparison code (GUIServicesDefines.PROP_CODE_...).
   * @param valueStr the criteria value.
   * @return The criteria string.
   */
  public static String buildCriteriaString(String nameStr,int compCode,
                                                             String valueStr)
  {
    // Codes map to PROP_CODE_STRINGS by their offset from PROP_CODE_LT. A code outside the table
    // is shown as its decimal number, so the string is still built.
    final int idx = compCode - GUIServicesDefines.PROP_CODE_LT;
    final String codeStr = (idx >= 0 &&
                          idx < GUIServicesDefines.PROP_CODE_STRINGS.length) ?
                 GUIServicesDefines.PROP_CODE_STRINGS[idx] : ("" + compCode);
    return nameStr + " " + codeStr + " " + valueStr;
  }

  /**
   * Returns the comparison code for the given comparison string (one of
   * GUIServicesDefines.PROP_CODE_STRINGS).
   * @param codeStr the comparison string, for example "equals".
   * @return The comparison code (GUIServicesDefines.PROP_CODE_...), or
   * Integer.MIN_VALUE if the string is not a comparison string.
   */
  public static int stringToPropCode(String codeStr)
  {
    for(int i=0; i<GUIServicesDefines.PROP_CODE_STRINGS.length; ++i)
    {
      // The match is exact and case-sensitive, and a null string matches nothing. This inverts the
      // table lookup in buildCriteriaString.
      if(GUIServicesDefines.PROP_CODE_STRINGS[i].equals(codeStr))
        return GUIServicesDefines.PROP_CODE_LT + i;
    }
    return Integer.MIN_VALUE;
  }
}
