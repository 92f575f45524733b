package com.fendalia.util;

import java.applet.Applet;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Class AppletProperties is a set of configuration properties whose
 * values are taken from an applet's parameters, from a configuration file
 * named by an applet parameter (read relative to the applet's document
 * base) and from the query string ("?name=value&amp;name=value") of the
 * applet's document URL.
 */
public class AppletProperties extends CfgProperties
{
  /**
   * Creates an empty set of applet properties.
   */
  public AppletProperties()
  {
  }

  /**
   * Sets the values of the items from the applet parameters of the same
   * names (items without a parameter are left unchanged).
   * @param appletObj the applet.
   * @return true if successful; false if error (see 'getErrorMessage()').
   */
  public boolean processAppletParams(Applet appletObj)
  {
    // Cleared first so that getErrorMessage() reflects only this call.
    setErrorMessage(null);
    String errMsgStr = null;
    try
    {
      final Enumeration e = elements();
      while(e.hasMoreElements())
      {
        final CfgPropItem item = (CfgPropItem)e.nextElement();
        final String valueStr;
        // Items with no parameter are skipped. A failed item does not stop the loop, and only the
        // first failure's message is kept in errMsgStr.
        if((valueStr=appletObj.getParameter(item.getName())) != null &&
                !setItemValue(item,valueStr,"in applet parameter") &&
                                                          errMsgStr == null)
        {
          errMsgStr = getErrorMessage();
        }
      }
    }
    catch(Exception ex)
    {    //applet parameters not available
      // Any exception while fetching parameters ends the loop and replaces an earlier item error
      // with this message.
      errMsgStr = "Error fetching applet parameters:  " + ex;
    }
    setErrorMessage(errMsgStr);
    return (errMsgStr == null);
  }

  /**
   * Loads the configuration file named by the given applet parameter (or
   * the default file), then sets the values of the items from the applet
   * parameters of the same names, so that parameters override the file.
   * The file is read relative to the applet's document base, or else as
   * a local file.  A file named by the parameter must exist; the default
   * one need not.
   * @param appletObj the applet.
   * @param cfgParamName the name of the applet parameter giving the
   * configuration file name.
   * @param defCfgFname the default configuration file name, or null.
   * @return true if successful; false if error (see 'getErrorMessage()').
   */
  public boolean processAppletParams(Applet appletObj,String cfgParamName,
                                                         String defCfgFname)
  {
    String cfgFname = null;
    try
    {
      cfgFname = appletObj.getParameter(cfgParamName);
    }
    catch(Exception ex)
    {    //applet parameters not available; use default
    }
    // Only a file named by the parameter must open; a missing default file is not an error.
    final boolean mustExistFlag = (cfgFname != null);
    if(cfgFname == null)
      cfgFname = defCfgFname;
    String errMsgStr = null;
    if(cfgFname != null)
    {
      InputStream stmObj = null;
      try
      {
        try
        {
          // A relative name resolves against the document base. If that fails in any way, the name
          // is opened as a local file, and an IOException from that is handled below.
          stmObj = new URL(appletObj.getDocumentBase(),cfgFname).openStream();
        }
        catch(Exception ex)
        {    //not available through document base; try local file
          stmObj = new FileInputStream(cfgFname);
        }
        if(load(stmObj))
          setLoadedCfgFname(cfgFname);
        else
        {
          errMsgStr = "Error in configuration file \"" + cfgFname +
                                                  "\":  " + getErrorMessage();
        }
      }
      catch(IOException ex)
      {
        if(mustExistFlag)
          errMsgStr = "Unable to open configuration file \"" + cfgFname + "\"";
      }
      finally
      {
        if(stmObj != null)
          try { stmObj.close(); } catch(IOException ex) {}
      }
    }
    // Parameters are applied after the file so they override its values. Their error is reported
    // only when the file gave none.
    if(!processAppletParams(appletObj) && errMsgStr == null)
      errMsgStr = getErrorMessage();
    setErrorMessage(errMsgStr);
    return (errMsgStr == null);
  }

  /**
   * Sets the values of items from the "name=value" entries (separated by
   * '&amp;') of the query string of the applet's document URL.
   * @param appletObj the applet.
   * @return true if successful (or no query string); false if error (see
   * 'getErrorMessage()').
   */
  public boolean processQueryString(Applet appletObj)
  {
    setErrorMessage(null);
    final String queryStr;
    try
    {
      final URL urlObj;
      // No document base, or an empty query, leaves every item unchanged and counts as success.
      if((urlObj=appletObj.getDocumentBase()) == null ||
              (queryStr=urlObj.getQuery()) == null || queryStr.length() <= 0)
      {
        return true;
      }
    }
    catch(Exception ex)
    {    //document base not available; no query string
      return true;
    }
    String errMsgStr = null;
    // Empty entries, such as the one between the two '&' in "a=1&&b=2", yield no token and are
    // skipped.
    final StringTokenizer tokObj = new StringTokenizer(queryStr,"&");
    while(tokObj.hasMoreTokens())
    {
      final String entryStr = tokObj.nextToken();
      final int pos = entryStr.indexOf('=');
      // Split at the first '=', so "x=a=b" gives name "x" and value "a=b". An entry without '='
      // gets an empty value.
      String name = (pos >= 0) ? entryStr.substring(0,pos) : entryStr;
      String valueStr = (pos >= 0) ? entryStr.substring(pos+1) : "";
      try
      {
        // Decoding after the split keeps an encoded "%26" or "%3D" from splitting entries. If
        // decoding fails, whatever is not yet decoded stays as it is.
        name = URLDecoder.decode(name,"UTF-8");
        valueStr = URLDecoder.decode(valueStr,"UTF-8");
      }
      catch(Exception ex)
      {    //leave undecoded
      }
      final CfgPropItem item;
      // An unknown name is an error, but the remaining entries are still applied.
      if((item=get(name)) == null)
      {
        if(errMsgStr == null)
          errMsgStr = "Unknown item name (\"" + name + "\") in query string";
      }
      else if(!setItemValue(item,valueStr,"in query string") &&
                                                          errMsgStr == null)
      {
        errMsgStr = getErrorMessage();
      }
    }
    setErrorMessage(errMsgStr);
    return (errMsgStr == null);
  }
}
