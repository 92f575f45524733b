package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.common.SameStatusSubsetFetcher;
import com.fendalia.trinetwatch.gui.plot.PerformanceOverTimePlot;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.IstiThread;
import com.fendalia.util.gui.CookieAccess;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Class Client provides a GUI client interface.
 */
public class Client extends ConfigManager {
  /**
   * Applet context used to show status messages (null if none).
   */
  private static AppletContext appletContextObj = null;
  /**
   * Flag set true if this application is stand-alone (not running as applet).
   */
  private final boolean standAloneFlag;
  /**
   * Table of station information.
   */
  final StationInfoTable stationsInfoTable;
  /**
   * Fetcher for same-status subsets (may be null).
   */
  private SameStatusSubsetFetcher sameStatusSubsetFetcherObj = null;
  /**
   * The JTabbedPane object to hold the station lists
   */
  private final JTabbedPane tabbedPane = new StationJTabbedPane();
  /**
   * Subset selection panel.
   */
  private final SubsetSelectJPanel subsetSelectPanel =
                                        new SubsetSelectJPanel(this);
  /**
   * Utility object for managing tab states.
   */
  private TabStatesUtil tabStatesUtilObj = new TabStatesUtil(this);
  /**
   * True if persistent tabs have been displayed yet.
   */
  private boolean persistentTabsDisplayedFlag = false;
  /**
   * True if tab state has changed since user settings were saved.
   */
  private boolean tabStateChangedFlag = false;
/**
 * Time of the last user-settings save.
 */
  private long userSettingsSaveTimeMS = 0;
  /**
   * Time range snapshot time used to run in historical mode; zero
   * to run with current data.
   */
  private long historicalSnapshotTime = 0;
  /**
   * Performance-over-time plot object (may be null).
   */
  private PerformanceOverTimePlot perfOverTimePlotObj = null;
/**
 * A class that updates the station info table in a thread.
 */
  private class AllStationsUpdater extends IstiThread {

    boolean potPlotKeepUpdatedFlag = true;
    boolean potPlotLoaderRunningFlag = true;

/**
 * Class constructor.
 */
    public AllStationsUpdater() {
      // nextThreadNum gives each updater thread a distinct name suffix.
      super("AllStationsUpdaterThread-" + nextThreadNum());
    }

    public void run() {
      int attemptCount = 0;
      // Without services the update loop never runs; only the message below is printed and the
      // thread ends.
      if (getServices() != null) {
              // get and save sleep interval
        final long allStaUpdateSleepMS = getAllStaUpdateSleepMS();
              // get and save min sleep interval value
        final long minSleepMS = (allStaUpdateSleepMS < 1000) ?
                                                        allStaUpdateSleepMS : 1000;
              // initialize times
        userSettingsSaveTimeMS = System.currentTimeMillis();
        // Starts true, so updateAllStationPerfEntries runs only on a success that follows a failed
        // or exception-ending pass, not on every success.
        boolean updateSuccessFlag = true;
              // save flag for historical-data mode
        final boolean historicalModeFlag = (historicalSnapshotTime > 0);
        while (!isTerminated()) {    // loop until terminated
          try {
            if (getServices() != null) {    // station info ok
                    // check if running in current or historical-data mode
              if ((historicalModeFlag) ?         // historical-data mode
                    performConnKeepAliveCall() :      // perform keep-alive call and check result
                    updateAllStations(true)) {        // current mode; update stations
                signalCommOK();       // signal communications OK
                enterTimeUpdate(true);          // indicate successful attempt in start time field
                        // update status usage for successful update attempt
                subsetSelectPanel.updateSubsetsStatusUsage();
                if (!updateSuccessFlag) {       // if needed then
                  updateSuccessFlag = true;     // indicate successful update and
                          // update performance data for successful update attempt
                  updateAllStationPerfEntries();
                }
              }
              else {    // failed attempt
                enterTimeUpdate(false);         // indicate failed attempt in start time field
                updateSuccessFlag = false;      // indicate failed update attempt
                // attemptCount is never reset, so the printed number is the running total of
                // failures since the thread started.
                if (historicalModeFlag)         // historical-data mode log message if needed
                  System.err.println("Failed attempt to update connection (" +
                                                          (++attemptCount) + ")");
                else {          // current-data mode
                            // add current-time performance data for failure
                  addNoDataPerformanceEntries();
                  System.err.println("Failed attempt to update all-stations info (" +
                                                          (++attemptCount) + ")");
                }
              }
                      // update status usage for failed update attempt and
                      //  check for changed station info (if successful attempt)
              subsetSelectPanel.updateSubsetsLowerPanel(
                                                stationsInfoTable.stationsChangedFlag);
              if (!historicalModeFlag) {      // current-data mode
                      // if plot-type selected then check if panel needs population;
                      //  true means at least one same-status subset was found
                if (getAutoPopLevelsFlag() && persistentTabsDisplayedFlag &&
                        sameStatusSubsetFetcherObj != null &&
                        !sameStatusSubsetFetcherObj.isSameStatusLevelsVecEmpty()) {
                          // perform panel population
                  processAutoPopSets();
                }
              }
              else {    // historical-data mode
                      // if flag then update performance plot and performance subsets
                final PerformanceOverTimePlot potPlotObj;
                // The field is read once into a local, so the plot object used below cannot turn
                // null part-way through if the field is cleared meanwhile.
                if (potPlotKeepUpdatedFlag &&
                              (potPlotObj = perfOverTimePlotObj) != null) {
                  potPlotObj.updatePlot(false);
                  subsetSelectPanel.updatePerformanceSubsets(false);
                          // if plot loader is still running then check if
                          //  it is finished
                  if (potPlotLoaderRunningFlag)
                            // get and set plot loader running flag
                    potPlotLoaderRunningFlag =
                                        potPlotObj.isStationsPerfHistLoaderRunning();
                  else    // plot loader is finished
                    potPlotKeepUpdatedFlag = false;
                }
              }
            }
            // Runs on every pass, even when services became null.
            if (appletContextObj != null)   // if possible then
              appletContextObj.showStatus(Client.getRevisionString());       // update status
          }
          catch(Exception ex) {   // some kind of error
            // An exception counts as a failed attempt, so the next successful pass refreshes the
            // performance entries.
            updateSuccessFlag = false;    // indicate failed update attempt
            System.err.println("Error in '" + getName() + "':  " + ex);
            ex.printStackTrace();
          }

          try {   // wait for next time period:
            final long startTimeMS = System.currentTimeMillis();
            // Sleeps in steps of at most one second rather than one long sleep, so the interval is
            // re-read on every step and a changed value takes effect within a second. It also lets
            // pending tab changes be saved between updates. An interrupt ends the wait early and
            // starts the next update at once.
            while (true) {    // loop; exit with break
              try {
                sleep(minSleepMS);          // sleep specified minimum sleep time
              }
              catch(InterruptedException ex) {      // interrupted
                break;
              }
                      // save current time
              final long currentTimeMS = System.currentTimeMillis();
                      // check if sleep time has elapsed
              if (currentTimeMS - startTimeMS >= getAllStaUpdateSleepMS()) {
                break;            // yes; exit loop
              }
                    // check if persistent tabs being displayed and if they've changed
              if (getPersistentTabsFlag() && !standAloneFlag &&
                        persistentTabsDisplayedFlag && tabStateChangedFlag) {
                      // check if past time (10 seconds) to save user settings
                if (currentTimeMS - userSettingsSaveTimeMS >= 10000) {
                  // The flag is cleared before saving, so a tab change made during the save sets
                  // it again and is picked up by a later pass instead of being lost. Saves happen
                  // only when at least 10000 ms have passed since userSettingsSaveTimeMS.
                  tabStateChangedFlag = false;
                  saveUserSettings(false);      // save changed tabs if needed
                }
              }
            }
          }
          catch(Exception ex) {   // some kind of error
            System.err.println("Error in '" + getName() + "' wait loop:  " + ex);
            ex.printStackTrace();
            // The 10-second pause keeps a repeating wait-loop error from spinning and flooding the
            // error log.
            try {     // wait 10 seconds after error reported
              sleep(10000);
            }
            catch(InterruptedException ex1) {     // ignore if interrupted
            }
          }
        }
      }
      else
        System.err.println("GUIServices object not properly initialized");
    }
  }

/**
 * A class that displays the startup-tabs in the IstiThread run() method.
 */
  private class DisplayStartupTabsThread extends IstiThread {
    /**
     * Callback object used to invoke code after thread completion.
     */
    private final Runnable invokeOnCompleteObj;

/**
 * Class constructor.
 * @param invokeOnCompleteObj object to be used to invoke code for
 * completion after thread run() method completes.
 */
    public DisplayStartupTabsThread(Runnable invokeOnCompleteObj) {
      super("DisplayStartupTabsThreadThread-" + nextThreadNum());
      this.invokeOnCompleteObj = invokeOnCompleteObj;
    }

    public void run() {
      try {
              // check if persistent tabs flag is set and display tabs if needed
        if (getPersistentTabsFlag()) {
                // display persistent tabs; flag indicates historical mode
          tabStatesUtilObj.setDisplayedTabs(persistentTabsListProp.
                                stringValue(),(historicalSnapshotTime > 0));
        }

        SwingUtilities.invokeLater(
            new Runnable() {   // put GUI work on event-dispatch thread
              public void run() {
                try {
                        // select startup tab if present
                  int indx = tabbedPane.indexOfTab(
                                          displayedTabNameProp.stringValue());
                  if (indx >= 0) {        // startup tab found
                    if (tabbedPane.getSelectedIndex() != indx)    // startup not selected then
                      tabbedPane.setSelectedIndex(indx);          // select startup tab
                  }
                  else {                  // startup tab not found
                          // check if 'Stations' tab being used
                    if (!showStationsTabFlagProp.booleanValue()) {
                            // loop through tabs; check if subset tab found
                      indx = 0;
                      // Assumes at least one tab. With none, getComponentAt(0) throws and the
                      // catch below swallows it, leaving the selection unchanged.
                      do {        // loop through tabbed panes
                          // make a copy of panel component
                        final Component compObj = tabbedPane.getComponentAt(indx);
                        if (compObj instanceof SubsetStationJPanel) {
                                // found subset tab; make it active panel
                          tabbedPane.setSelectedComponent(compObj);
                          // Returning skips the fallback to the first tab.
                          return;
                        }
                      } while(++indx < tabbedPane.getTabCount());
                      tabbedPane.setSelectedIndex(0);   // no subset tab; select 1st tab
                    }
                    else              // if needed then
                      tabbedPane.setSelectedIndex(0);   // select 'Stations' tab
                  }
                }
                catch(Exception ex) {     // ignore
                }
              }
            }
        );
      }
      catch(Exception ex) {             // some kind of error
        System.err.println("DisplayStartupTabsThread error:  " + ex);
      }
      // Runs right after the GUI job is queued, not after it finishes, so these flags and the
      // callback can run before the startup tab is selected. Clearing the flag here keeps the tab
      // changes made while restoring persistent tabs from triggering a save; setting
      // displayed-true then enables saving in the updater thread.
      tabStateChangedFlag = false;
      persistentTabsDisplayedFlag = true;
      processStartupShowStation();     // process 'showStation' setting
      setupCommandFileManager();    // setup command file manager object
      if(invokeOnCompleteObj != null) {     // if object for any-thread
                                            // completion call then call it
        invokeOnCompleteObj.run();
      }
    }
  }

/**
 * Class for call to set-up look-and-feel.
 */
  private static class SetupLookAndFeel {
    public SetupLookAndFeel() {
      try {     // get and save possible system L&F class name
        final String sysLAFClassStr =
                                UIManager.getSystemLookAndFeelClassName();
        if(sysLAFClassStr != null) {    // system L&F class was found
                // save L&F class name to be used
          String useLAFClassStr = sysLAFClassStr;
                // see if GTK look-and-feel is selected
          if(sysLAFClassStr.indexOf("GTKLookAndFeel") >= 0) {
                    // get array of installed L&F objects
            final UIManager.LookAndFeelInfo[] infoArr =
                                  UIManager.getInstalledLookAndFeels();
            for(int p=0; p<infoArr.length; ++p) {   // for each L&F object found
                    // get and save its class name
              final String cStr = infoArr[p].getClassName();
                    // if found then make it the one to be used
              if(cStr != null && cStr.indexOf("MetalLookAndFeel") >= 0)
                useLAFClassStr = cStr;      // found; save L&F class name to use
            }
          }
                // setup to use the L&F found
          UIManager.setLookAndFeel(useLAFClassStr);

                // check if "Panel.background" color has been set
          Object valObj;
          // The whole background pass runs only when "Panel.background" is a Color with every
          // component at least 230.
          if((valObj = UIManager.get("Panel.background")) instanceof Color) {
            final Color clrObj = (Color)valObj;
                  // process if color is "whitish"
            if(clrObj.getRed() >= 230 &&
                                clrObj.getGreen() >= 230 && clrObj.getBlue() >= 230) {
                    // system L&F color(s) setting background as whitish;
                    // colors with all components at or above this are left as-is
              final int prefixColor = 250;
                    // color adjustment amount
              final int colorAdjAmt = -34;
                    // enumerate L&F attributes
              final Enumeration enumObj = UIManager.getDefaults().keys();
              while(enumObj.hasMoreElements()) {
                final Object keyObj = enumObj.nextElement();
                      // if string and contains background color then
                if(keyObj instanceof String &&
                            ((String)keyObj).toLowerCase().indexOf("background") >= 0) {
                        // check for color value
                  valObj = UIManager.get(keyObj);
                  if(valObj instanceof Color) {
                          // color value found; make local copy
                    final Color cObj = (Color)valObj;
                          // check if background color is 'whitish'
                    if(cObj.getRed() >= 230 && cObj.getGreen() >= 230 &&
                                                                cObj.getBlue() >= 230) {
                            // adjust only whitish colors that are not near-white
                      if(cObj.getRed() < prefixColor || cObj.getGreen() < prefixColor ||
                                                                cObj.getBlue() < prefixColor) {
                              // replace color for attribute
                        UIManager.put(keyObj,new Color(cObj.getRed() + colorAdjAmt,
                                cObj.getGreen() + colorAdjAmt,cObj.getBlue() + colorAdjAmt));
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      catch(Exception ex) {     // ignore errors here
      }
    }
  }

/**
 * A user-settings save callback class that uses a supplied
 * 'CookieAccess' object to save the user settings to a cookie.
 */
  private class CookieSaveUserSettingsCallBack implements SaveUserSettingsCallBack {
    private final CookieAccess cookieAccessObj;
    public CookieSaveUserSettingsCallBack(CookieAccess cookieAccessObj) {
      this.cookieAccessObj = cookieAccessObj;
    }

    public void save(boolean allowShowDebugFlag) {
      try {
        if(!doSave(allowShowDebugFlag))
          System.err.println("Unable to store User Settings in browser cookie");
      }
      catch(Exception ex) {     // error storing cookie
        System.err.println("Error storing User Settings in browser cookie:  " + ex);
      }
    }

    /**
     * If the first cookie write fails, the loaded flags of the two tab properties are cleared and
     * the write is tried once more. When neither flag was set, there is no retry.
     */
    protected boolean doSave(boolean allowShowDebugFlag) throws IOException {
      if(showDebugFlag && allowShowDebugFlag)
        showSavingUserSettings();
      if(saveToCookie())
        return true;
      if(persistentTabsListProp.getLoadedFlag() ||
                                    displayedTabNameProp.getLoadedFlag()) {
        persistentTabsListProp.setLoadedFlag(false);
        displayedTabNameProp.setLoadedFlag(false);
        if(saveToCookie())
          return true;
      }
      return false;
    }

    protected boolean saveToCookie() throws IOException {
      final ByteArrayOutputStream stmObj = new ByteArrayOutputStream();
      // Writes the settings as "name=value" lines separated by "\n" into memory. That text becomes
      // the cookie value.
      settingsProps.store(
                    stmObj,(String)null,true,false,false,"=","\n");
      Calendar calObj = Calendar.getInstance();
      // The cookie expires one year from the current time.
      calObj.add(Calendar.YEAR,1);
      return cookieAccessObj.setCookie(    // save cookie, expiring in one year
                "SeisNetWatch_User_Settings",stmObj.toString(),calObj.getTime(),true);
    }

    public void exitSave(boolean mustSaveFlag) {
      if(mustSaveFlag) {      // save requested
        try {
          // The debug display is suppressed and errors are swallowed, so a save at exit cannot
          // block or interrupt the exit.
          doSave(false);          // do save but don't show debug message
        }
        catch(Exception ex) {   // just in case
        }
      }
    }
  }

/**
 * Interface defining 'save user settings' callback method.
 */
  interface SaveUserSettingsCallBack {
    void save(boolean allowShowDebugFlag);
    void exitSave(boolean mustSaveFlag);
  }

  /**
 * Extension of FifoHashtable to include a long value.
 */
  public static class FifoHashtableWithLong extends FifoHashtable {
    /**
     * Set once in the constructor and final, so the value cannot change for the life of the table.
     */
    public final long longValue;
    public FifoHashtableWithLong(long longVal) {
      longValue = longVal;
    }
  }
}
