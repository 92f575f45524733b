package com.fendalia.util.gui;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JApplet;

/**
 * Class CookieAccess reads and writes the browser cookies of an applet's
 * page, through the cookie handler that the applet's environment
 * installs for the page (java.net.CookieHandler).
 */
public class CookieAccess
{
  private final CookieHandler handlerObj;
  private final URI pageUri;

  /**
   * Creates the cookie access for an applet.
   * @param appletObj the applet.
   * @throws IOException if the applet has no page or its environment has
   * no cookie handler.
   */
  public CookieAccess(JApplet appletObj) throws IOException
  {
    // The handler is read once here. A later change of the default handler is not seen by this
    // object.
    if((handlerObj=CookieHandler.getDefault()) == null)
      throw new IOException("No cookie handler available");
    try
    {
      // The handler chooses cookies by this URI. A missing page or a URI conversion failure is
      // reported as an IOException.
      pageUri = appletObj.getDocumentBase().toURI();
    }
    catch(Exception ex)
    {
      throw new IOException("No applet page available:  " + ex);
    }
  }

  /**
   * Returns the value of a cookie.
   * @param nameStr the cookie name.
   * @return the value, or null if there is no such cookie or it cannot
   * be read.
   */
  public String getCookie(String nameStr)
  {
    try
    {
      // An empty request-header map is passed. The handler returns the headers to send, whose
      // "Cookie" entries look like "a=1; b=2".
      final Map headersMap = handlerObj.get(pageUri, new HashMap());
      final List valuesList = (List)headersMap.get("Cookie");
      if(valuesList == null)
        return null;
      for(Iterator it=valuesList.iterator(); it.hasNext(); )
      {
        final String[] cookies = it.next().toString().split(";");
        for(int i=0; i<cookies.length; ++i)
        {
          final String str = cookies[i].trim();
          final int pos = str.indexOf('=');
          // Names match exactly and case-sensitively, and the first match wins. Pieces with no '='
          // or an empty name are skipped.
          if(pos > 0 && str.substring(0, pos).trim().equals(nameStr))
            return unescape(str.substring(pos + 1).trim());
        }
      }
    }
    catch(Exception ex)
    {
    }
    // Every failure, including a bad hex escape in unescape(), ends here as null.
    return null;
  }

  /**
   * Sets a cookie.
   * @param nameStr the cookie name.
   * @param valueStr the value.
   * @param expiresDate the expiry date, or null for a session cookie.
   * @param sitePathFlag true to give the cookie the path "/" (the whole
   * site), false for the page's own path.
   * @return true if the cookie was handed to the cookie handler.
   */
  public boolean setCookie(String nameStr, String valueStr, Date expiresDate,
                           boolean sitePathFlag)
  {
    final StringBuffer buff = new StringBuffer(nameStr).append('=').append(
                                                           escape(valueStr));
    if(expiresDate != null)
    {
      // Formatting is done in GMT whatever the default time zone is. A new formatter per call
      // avoids sharing a SimpleDateFormat.
      final SimpleDateFormat fmtObj =
                 new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
      fmtObj.setTimeZone(TimeZone.getTimeZone("GMT"));
      buff.append("; expires=").append(fmtObj.format(expiresDate));
    }
    // Without a path attribute, the handler applies its default path for the page.
    if(sitePathFlag)
      buff.append("; path=/");
    try
    {
      final Map headersMap = new HashMap();
      headersMap.put("Set-Cookie", Collections.singletonList(buff.toString()));
      handlerObj.put(pageUri, headersMap);
      // true only means the handler accepted the header without an exception.
      return true;
    }
    catch(Exception ex)
    {
      return false;
    }
  }

  /** Escapes the characters a cookie value may not hold. */
  private static String escape(String str)
  {
    final StringBuffer buff = new StringBuffer();
    for(int i=0; i<str.length(); ++i)
    {
      final char ch = str.charAt(i);
      // These characters would end or split the value. They are all below 0x80, so two hex digits
      // suffice: ' ' becomes "%20" and ';' becomes "%3b" (forDigit gives lowercase).
      if(ch == '%' || ch == ';' || ch == ',' || ch == '\n' || ch == '\r' ||
                                                       ch == ' ' || ch == '"')
      {
        buff.append('%').append(Character.forDigit(ch >> 4, 16)).append(
                                                 Character.forDigit(ch & 15, 16));
      }
      else
        buff.append(ch);
    }
    return buff.toString();
  }

  /** Reverses 'escape()'. */
  private static String unescape(String str)
  {
    final StringBuffer buff = new StringBuffer();
    for(int i=0; i<str.length(); ++i)
    {
      final char ch = str.charAt(i);
      // A '%' needs two characters after it. One within the last two positions is kept as it is,
      // and non-hex digits throw.
      if(ch == '%' && i + 2 < str.length())
      {
        buff.append((char)Integer.parseInt(str.substring(i + 1, i + 3), 16));
        i += 2;
      }
      else
        buff.append(ch);
    }
    return buff.toString();
  }
}
