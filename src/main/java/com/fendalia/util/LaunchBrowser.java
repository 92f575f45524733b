package com.fendalia.util;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Desktop;
import java.net.URI;
import java.net.URL;

/**
 * Class LaunchBrowser shows a URL in a web browser.  In an applet the
 * applet's browser shows it; otherwise the system's browser is started
 * (through the desktop, or else with the usual command of the operating
 * system), or the command set with 'setLaunchCommand()' is run.
 */
public class LaunchBrowser
{
  /** Operating-system type string for Windows. */
  private static final String WINDOWS_STR = "Windows";
  /** Operating-system type string for Mac OS. */
  private static final String MAC_STR = "Mac";
  /** Operating-system type string for others (Unix-like). */
  private static final String UNIX_STR = "Unix";
  /** The applet whose browser is used, or null if none. */
  private final Applet appletObj;
  /** The operating-system type string. */
  private final String osSelectStr;
  /** Prefix of the launch command, or null for the default way. */
  private String launchCmdPrefixStr = null;
  /** Suffix of the launch command. */
  private String launchCmdSuffixStr = "";
  /** The error message, or null if none. */
  private String errorMessage = null;

  /**
   * Creates a browser launcher that uses the given applet's browser.
   * @param appletObj the applet, or null for none.
   */
  public LaunchBrowser(Applet appletObj)
  {
    this.appletObj = appletObj;
    // The empty default makes a missing property fall through to "Unix".
    final String osName = System.getProperty("os.name","").toLowerCase();
    if(osName.startsWith("windows"))
      osSelectStr = WINDOWS_STR;
    else if(osName.startsWith("mac"))
      osSelectStr = MAC_STR;
    else
      osSelectStr = UNIX_STR;
  }

  /**
   * Creates a browser launcher that starts the system's browser.
   */
  public LaunchBrowser()
  {
    this(null);
  }

  /**
   * Returns the type of the operating system detected.
   * @return "Windows", "Mac" or "Unix".
   */
  public String getOSSelectString()
  {
    return osSelectStr;
  }

  /**
   * Sets the command used to start the browser: the prefix, the URL and
   * the suffix are joined and run as a command (for example "firefox "
   * and "").
   * @param prefixStr the command prefix.
   * @param suffixStr the command suffix, or null for none.
   */
  public void setLaunchCommand(String prefixStr, String suffixStr)
  {
    // Any call, even with a null prefix, turns on command mode. From then on 'showURL()' runs the
    // command and never uses the desktop or the system default.
    launchCmdPrefixStr = (prefixStr != null) ? prefixStr : "";
    launchCmdSuffixStr = (suffixStr != null) ? suffixStr : "";
  }

  /**
   * Shows the given URL in a browser.
   * @param urlStr the URL.
   * @param titleStr the name of the browser window (used in an applet),
   * or null for a new window.
   * @return true if successful, false if an error occurred (see
   * 'getErrorMessage()').
   */
  public boolean showURL(String urlStr, String titleStr)
  {
    // Cleared first so that an earlier failure is not reported for this call.
    errorMessage = null;
    try
    {
      final AppletContext contextObj;
      // 'getAppletContext()' may throw when the applet is not in a browser. That is caught below,
      // and the other ways are tried.
      if(appletObj != null && (contextObj=appletObj.getAppletContext()) != null)
      {  //running in an applet; let its browser show the URL
        // "_blank" asks the browser for a new window.
        contextObj.showDocument(new URL(urlStr),
                                     (titleStr != null) ? titleStr : "_blank");
        return true;
      }
    }
    catch(Exception ex)
    {  //not running in an applet (or bad URL); continue
    }
    try
    {
      if(launchCmdPrefixStr != null)
      {  //launch command was set; run it
        // The single command string is split at whitespace, so the prefix needs its own trailing
        // space (for example "firefox ").
        Runtime.getRuntime().exec(launchCmdPrefixStr + urlStr +
                                                         launchCmdSuffixStr);
        return true;
      }
      if(Desktop.isDesktopSupported() &&
                   Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
      {  //desktop can show the URL
        Desktop.getDesktop().browse(new URI(urlStr));
        return true;
      }
      final String[] cmdArr;
      // Comparing by identity works because 'osSelectStr' is only ever set to one of these
      // constants.
      if(osSelectStr == WINDOWS_STR)
        cmdArr = new String[] {"rundll32","url.dll,FileProtocolHandler",urlStr};
      else if(osSelectStr == MAC_STR)
        cmdArr = new String[] {"open",urlStr};
      else
        cmdArr = new String[] {"xdg-open",urlStr};
      // 'exec()' returns once the process starts, so true means the command started, not that the
      // page was shown.
      Runtime.getRuntime().exec(cmdArr);
      return true;
    }
    catch(Exception ex)
    {
      errorMessage = "Unable to launch browser for \"" + urlStr + "\":  " + ex;
      return false;
    }
  }

  /**
   * Returns the message of the last error.
   * @return The error message, or null if none.
   */
  public String getErrorMessage()
  {
    return errorMessage;
  }
}
