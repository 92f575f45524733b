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
    final DateFormat formatterObj =
                      new SimpleDateFormat(US_ASCII_DATE_PATTERN,Locale.US);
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
      buff.append((ch >= ' ' && ch < 0x7f) ? ch : '?');
    }
    return buff.toString();
  }
}
