package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.common.SameStatusSubsetFetcher;
import com.fendalia.trinetwatch.gui.plot.NameValueTimeBlock;
import com.fendalia.trinetwatch.gui.plot.PerformanceOverTimePlot;
import com.fendalia.trinetwatch.ruleset.ComparisonValue;
import com.fendalia.trinetwatch.ruleset.Criteria;
import com.fendalia.trinetwatch.ruleset.IComparisonValue;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.util.Averager;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.UtilFns;
import com.fendalia.util.ValueTimeBlock;
import com.fendalia.util.gui.PopPanel;
import com.fendalia.util.gui.PopPanelHost;
import com.fendalia.util.propertyeditor.CfgPropertyComponentPanel;
import com.fendalia.util.propertyeditor.CfgPropertyInspector;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;

/**
 * Client GUI program.
 */
public class Client extends ConfigManager
{
  /** Name of program ("SeisNetWatch"). */
  static String programName = "SeisNetWatch";
  
  /**
   * Filled by getCommandFileName on its first call and reused after that.
   */
  private String commandFileNameStr = null;

  /** Server Version String */
  String serverVersionString = null;

  /** Server Start Time String */
  String serverStartTimeString = null;

  /** Monitoring Name */
  String monitoringName = null;

  /** General Help */
  String generalHelpString = null;

  /** Station information containers */
  final StationInfoTable stationsInfoTable;
  private SameStatusSubsetFetcher sameStatusSubsetFetcherObj = null;

  private LowerStationJPanel lowerStationsPanel = null;
  private final PopPanelHost rootPopPanel = new PopPanelHost();
  private final JTabbedPane tabbedPane = new StationJTabbedPane();

  /** Last time stations were updated*/
  private long lastUpdateTime = 0;

  /** A formated time of last update*/
  private String lastUpdatedString = null;

  private Averager refreshAverager = new Averager(25);
  /** The number of times the connection had been restarted. */
  private long restartConnectionCount = 0;

  /**
   * When this is non-null, usage changes are handled locally while no server services exist.
   */
  Hashtable demoPropertiesData = null;

  /** The last time a communication error occurred. */
  private long lastCommErrorTime = 0;
  /** The first time of a sequence of communication errors, or 0. */
  private long firstCommErrorTime = 0;

  /** Set true when the communication error popup panel is being displayed. */
  private boolean commErrorPopupFlag = false;

  /**
   * While this is false, communication errors restart the connection directly instead of showing a
   * popup.
   */
  private boolean createMainPanelsFlag = false;

  /** Time of last retrieved historical snapshot data (in milliseconds).  This
   * value is greater than zero when the user has elected to view a historical
   * snapshot of the data. */
  private long historicalSnapshotTime = 0;

  /** Read-only settings flag. */
  private boolean readOnlySettingsFlag = false;

  private PerformanceOverTimePlot perfOverTimePlotObj = null;
  
  /**
   * Submits a usage level change request to the server.
   * @param stationNameStr name string for station.
   * @param usageLevelStr string for selected usage level.
   * @return A string representing the result of the request:  If the
   * string is empty, then usage level change operation has been submitted;
   * otherwise, the string describes the error that was encountered.
   */
  public String submitUsageChange(String stationNameStr, String usageLevelStr)
  {
    if (stationNameStr == null || usageLevelStr == null)
    {  //handle(s) are 'null'
      if (showDebugFlag)
        System.err.println("'submitUsageChange' error:  null handle(s)");
      return "Parameter error.";
    }
    // Without server services, a change is applied only locally and only when demo data is
    // present. An empty result then means success, as it does from the server.
    final GUIServices gServicesObj = getServices();
    if (gServicesObj == null)
    {  //GUI services not established
      if (demoPropertiesData != null)
      {  //demo-properties data is present
        final StationInfoBlock sBlock = stationsInfoTable.get(stationNameStr);
        if (sBlock != null && StatusUsageTables.getUsageLevelTable() != null)
        {  //found station info. block and usage level table
          final UsageLevelTag uLevel =
                      StatusUsageTables.getUsageLevelTable().get(usageLevelStr);
          if (uLevel != null)
          {  //found level-tag entry for name
            sBlock.setUsageLevel(uLevel);     //change usage-level name
            // Both the level tag and the shown "Usage Level" parameter are updated, so the block
            // and its parameter list agree.
            sBlock.updateParam("Usage Level", usageLevelStr);
            return "";
          }
        }
      }
      return "GUI Services not initialized.";
    }
    try
    {
      return gServicesObj.setStationUsage(stationNameStr, usageLevelStr);
    }
    catch(Exception ex)
    {
      if (showDebugFlag)
        System.err.println("'submitUsageChange' error:  " + ex);
      return "Error submitting usage level change request.";
    }
  }

  /**
   * Checks the result of a previously submitted usage level change request.
   * @param stationNameStr name string for station.
   * @return A string representing the result of the request:  If the
   * string is empty, then usage level change operation has completed
   * successfully; otherwise, the string describes the error that was
   * encountered.
   */
  public String checkUsageResult(String stationNameStr)
  {
    if(stationNameStr == null)
    {  //handle is 'null'
      if(showDebugFlag)
        System.err.println("'checkUsageResult' error:  null handle");
      return "Parameter error.";
    }
    final GUIServices gServicesObj = getServices();
    if(gServicesObj == null)
    {  //GUI services not established
      if(demoPropertiesData != null)   //demo-properties data present
        return "Demo mode usage level change complete.";
      return "GUI Services not initialized.";
    }
    try
    {
      return gServicesObj.getUsageResult(stationNameStr);
    }
    catch(Exception ex)
    {
      if(showDebugFlag)
        System.err.println("'checkUsageResult' error:  " + ex);
      return "Error checking usage level change result.";
    }
  }

  /**
   * Gets current timeout value for station's Usage operation.
   * @param stationNameStr name string for station.
   * @return An int representing the operation's timeout setting,
   * or -1 if an error occurred.
   */
  public int getUsageTimeout(String stationNameStr)
  {
    if(stationNameStr == null)
    {  //handle is 'null'
      if(showDebugFlag)
        System.err.println("'getUsageTimeout' error:  null handle");
      return -1;
    }
    final GUIServices gServicesObj = getServices();
    // -1 covers every failure, including missing services, so callers cannot tell the causes
    // apart.
    if(gServicesObj == null)
      return -1;   //GUI services not established
    try
    {
      return gServicesObj.getUsageTimeout(stationNameStr);
    }
    catch(Exception ex)
    {
      if(showDebugFlag)
        System.err.println("'getUsageTimeout' error:  " + ex);
      return -1;
    }
  }
  
  /**
   * Fetches parameter information from the server.
   * @param stationNameStr station name string.
   * @param paramNameStr parameter name string.
   * @param startSecs holder for the start-time secs value.
   * @param endSecs holder for the end-time secs value.
   * @param numPoints holder for the number of points.
   */
  public void fetchParameterInformation(String stationNameStr,
              String paramNameStr, final LongHolder startSecs,
              final LongHolder endSecs, IntHolder numPoints)
  {
    final GUIServices gServicesObj = getServices();
    // On null arguments or missing services the holders are not written here, so callers see their
    // values unchanged.
    if(stationNameStr == null || paramNameStr == null || gServicesObj == null)
    {  //handle(s) are 'null'
      if(showDebugFlag)
        System.err.println("'fetchParameterInfo' error:  null handle(s)");
      return;
    }
    try
    {
      gServicesObj.getParameterInformation(stationNameStr, paramNameStr,
                                           startSecs, endSecs, numPoints);
    }
    catch(Exception ex)
    {
      if(showDebugFlag)
        System.err.println("'fetchParameterInfo' error:  " + ex);
    }
  }

  /**
   * Fetches a parameter history data snapshot from the server.
   * @param stationNameStr station name string.
   * @param paramNameStr parameter name string.
   * @param startSecs the start-time secs value.
   * @param endSecs the end-time secs value.
   * @return String object containing parameter history data, or null if an
   * error occurred.
   */
  public String fetchParameterHistory(String stationNameStr,
                      String paramNameStr, long startSecs, long endSecs)
  {
    final GUIServices gServicesObj = getServices();
    if(stationNameStr != null && paramNameStr != null && gServicesObj != null)
    {  //handles are OK
      try
      {                           //get data snapshot:
        // The server call takes int seconds, so the long times are narrowed to int here.
        return gServicesObj.getParameterHistory(stationNameStr,
                                paramNameStr, (int)startSecs, (int)endSecs);
      }
      catch(Exception ex)
      {
        if(showDebugFlag)
          System.err.println("'fetchParameterHistory' error:  " + ex);
      }
    }
    else if(showDebugFlag)
    {  //handle(s) are 'null'
      // Demo data is built only in debug mode when no services exist. It holds 100 pairs, with
      // values from 1.0 up by 0.1 and times from 946684800 up by 1. Pairs are separated by ';',
      // with none after the last.
      if(stationNameStr != null && paramNameStr != null && gServicesObj == null)
      {  //handles are OK; fake data string for demo
        final StringBuffer buff = new StringBuffer();
        int c = 0;
        while(true)
        {  //for each data value
          buff.append("\"" + (1.0 + ((float)c / 10.0)) + "\"," +
                                        (946684800 + c));       //value,time
          if((++c) >= 100)
            break;           //if last value then break out
          buff.append(';');                          //separate values
        }
        return buff.toString();
      }
      System.err.println("'fetchParameterHistory' error:  null handle(s)");
    }
    return null;
  }

  /**
   * Fetches a parameter comparison-set string from the server.
   * @param stationNameStr station name string.
   * @param paramNameStr parameter name string.
   * @return String object containing the parameter comparison set, or null
   * if an error occurred.
   */
  public String fetchParameterCompSet(String stationNameStr, String paramNameStr)
  {
    final GUIServices gServicesObj = getServices();
    if(stationNameStr != null && paramNameStr != null && gServicesObj != null)
    {  //handles are OK
      try
      {                           //get comparison set:
        return gServicesObj.getParameterCompSet(stationNameStr, paramNameStr);
      }
      catch(Exception ex)
      {
        if(showDebugFlag)
          System.err.println("'fetchParameterCompSet' error:  " + ex);
      }
    }
    else if(showDebugFlag)
    {  //handle(s) are 'null'
      // The demo set pairs 2.5, 5.0 and 7.5 with the bad-status name, "Fair" and the good-status
      // name. "Fair" must be in the status-level table for processFetchedCompSetString to accept
      // this set.
      if(stationNameStr != null && paramNameStr != null && gServicesObj == null)
        return "\"2.5\",\"" + StatusUsageTables.getBadStatusTag().getName() + "\";\"5.0\",\"Fair\";\"7.5\",\"" + StatusUsageTables.getGoodStatusTag().getName() + "\"";
      System.err.println("'fetchParameterCompSet' error:  null handle(s)");
    }
    return null;
  }

  /**
   * Processes fetched historical parameter information string.
   * @param dataStr string containing history for parameter.
   * @param destListObj the list object to be appended to, or null for a
   * new list.
   * @return The new list; or an empty list if data string was empty; or
   * 'null' if data string was 'null' or if a parsing error occurred.
   */
  public static Collection processFetchedHistoryString(String dataStr,
                                                       Collection destListObj)
  {
    // The data holds "value",time pairs joined by ';'. For example, "\"1.5\",100;\"1.6\",101"
    // yields the blocks (1.5,100) and (1.6,101).
    if(dataStr == null)           //if data string missing then
      return null;                //return 'null'
    if(destListObj == null)       //create new list if none given
      destListObj = new Vector();
    final int dataLen;            //length of data string
    if((dataLen=dataStr.length()) <= 0)  //if empty string then
      return destListObj;         //return empty data list
    int ePos;
    String valueStr;
    long timeVal;
    int sPos = 0;                 //start string-offset
    do              //for each value item (until last item)
    {                   //find and get value string; set ending pos:
      // The first ',' after sPos ends the value, so a value that contains a comma cannot be read.
      if((ePos=dataStr.indexOf(',', sPos)) < 0)
      {  //no comma separator found
        if(getShowDebugFlag())       //if debug mode then
          System.out.println("'processFetchedHistoryString' error:  " +
                                      "Comma separator not found");
        // On any error null is returned, but entries already added to a caller-given list stay in
        // it.
        return null;              //return 'null' for error
      }
      // A ',' right at sPos means an empty value field, and that fails the whole parse.
      if(ePos <= sPos)
      {  //not found
        if(getShowDebugFlag())       //if debug mode then
          System.out.println("'processFetchedHistoryString' error:  " +
                                                  "Value item not found");
        return null;              //return 'null' for error
      }
      valueStr = UtilFns.removeQuoteChars(dataStr.substring(sPos,ePos),true);
      sPos = ePos + 1;        //calc start pos for time item
                   //find and get timestamp string; set ending pos:
      if((ePos=dataStr.indexOf(';',sPos)) < 0)
      {  //ending ";" not found; assume last item
        // A missing ';' makes the rest of the string the last timestamp. A trailing ';' is also
        // accepted, because sPos then reaches dataLen and ends the loop.
        ePos = dataLen;
      }
      if(ePos <= sPos)
      {  //not found
        if(getShowDebugFlag())       //if debug mode then
          System.out.println("'processFetchedHistoryString' error:  " +
                      "Timestamp for value \"" + valueStr + "\" not found");
        return null;              //return 'null' for error
      }
      try        //convert timestamp string to value:
      {
        // The timestamp text goes to Long.parseLong unchanged, so surrounding spaces or quotes
        // make it fail.
        timeVal = Long.parseLong(dataStr.substring(sPos, ePos));
      }
      catch(Exception ex)
      {  //error parsing timestamp value
        if(getShowDebugFlag())       //if debug mode then
          System.out.println("'processFetchedHistoryString' error:  " +
               "Invalid timestamp (\"" + dataStr.substring(sPos, ePos) +
                                   "\") for value \"" + valueStr + "\"");
        return null;              //return 'null' for error
      }
      destListObj.add(new ValueTimeBlock(valueStr, timeVal));
      sPos = ePos + 1;            //calc. start offset of next (or fail)
    }
    while(sPos < dataLen);
    return destListObj;
  }

  /**
   * Processes fetched performance-comparison-set string.
   * @param dataStr string containing performance-comparison set.
   * @return The new criteria object; or an empty criteria object if data
   * string was empty; or 'null' if data string was 'null' or if a parsing
   * error occurred.
   */
  public static Criteria processFetchedCompSetString(String dataStr)
  {
    // The data holds "value","status-level name" pairs joined by ';'. For example, "\"2.5\",\"N\""
    // adds one criterion when N is a key in the status-level table.
    if(dataStr == null)           //if data string missing then
      return null;                //return 'null'
    final int dataLen;            //length of data string
    dataLen = dataStr.length();
    final Criteria critObj = new Criteria();
    if(dataLen <= 0)             //if empty string then
      return critObj;            //return empty criteria
    boolean errorFlag = false;
    int sPos, ePos;
    IComparisonValue valueObj;
    String str, valueStr;
    sPos = 0;                   //start string-offset
    final StatusLevelTable sTable = StatusUsageTables.getStatusLevelTable();
    StatusLevelTag sLevel;
    do              //for each value item (until last item)
    {                   //find and get value string; set ending pos:
      if((ePos=UtilFns.findCharPos(dataStr,',',sPos)) < 0)
      {  //no comma separator found
        errorFlag = true;
        System.err.println("'processFetchedCompSetString' error:  " +
                                      "Comma separator not found");
        break;
      }
      if(ePos <= sPos)
      {  //not found
        errorFlag = true;
        System.err.println("'processFetchedCompSetString' error:  " +
                                                  "Value item not found");
        break;
      }
      valueStr = UtilFns.removeQuoteChars(dataStr.substring(sPos,ePos),true);
      // A value that ComparisonValue.valueOf cannot read aborts the whole set.
      if((valueObj=ComparisonValue.valueOf(valueStr)) == null)
      {
        errorFlag = true;
        System.err.println("'processFetchedCompSetString' error:  " +
                                "Error parsing value item (\"" + valueStr + "\")");
        break;
      }
      sPos = ePos + 1;        //calc start pos for status-level name item
                   //find and get status-level name string; set ending pos:
      if((ePos=UtilFns.findCharPos(dataStr,';',sPos)) < 0)
      {  //ending ";" not found; assume last item
        ePos = dataLen;
      }
      if(ePos <= sPos)
      {  //not found
        errorFlag = true;
        System.err.println("'processFetchedCompSetString' error:  " +
                        "Status-level name for value \"" + valueStr + "\" not found");
        break;
      }
      str = UtilFns.removeQuoteChars(dataStr.substring(sPos, ePos),true);
      // The name must be a key with a non-null entry in the current status-level table.
      if(!sTable.containsKey(str) || (sLevel=sTable.get(str)) == null)
      {  //invalid level name
        errorFlag = true;
        System.err.println("'processFetchedCompSetString' error:  " +
                            "Invalid status-level name (\"" + str +
                                   "\") for value \"" + valueStr + "\"");
        break;
      }
      // If Criteria.add rejects a pair, the whole set is discarded.
      if(!critObj.add(sLevel,valueObj))
      {  //invalid value item
        errorFlag = true;
        System.err.println("'processFetchedCompSetString' error:  " +
                            		"Invalid value item \"" + valueStr + "\"");
        break;
      }
      sPos = ePos + 1;            //calc. start offset of next (or fail)
    }
    while(sPos < dataLen);
    // Any error discards the partly built criteria. The error message is always printed, but the
    // raw data only in debug mode.
    if(errorFlag)
    {
      if(getShowDebugFlag())       //if debug mode then
        System.out.println("received data:  " + dataStr);
      return null;
    }
    return critObj;
  }

  /**
   * Processes fetched historical parameter information string.
   * @param dataStr string containing history for parameter.
   * @return A new list containing ValueTimeBlock entries; or an empty
   * list if data string was empty; or 'null' if data string was 'null' or
   * if a parsing error occurred.
   */
  public static Collection processFetchedHistoryString(String dataStr)
  {
    return processFetchedHistoryString(dataStr, null);
  }

  /**
   * Enters a 'last updated' time for the stations lower panel.
   * @param successFlag true if the last update attempt was successful.
   */
  public void enterTimeUpdate(boolean successFlag)
  {
    if (lowerStationsPanel != null)
    {
      // While a historical snapshot is shown, the live update time and refresh rate are left
      // unchanged.
      if (historicalSnapshotTime <= 0)
      {
        long currentTime = System.currentTimeMillis();

        if (successFlag)
        {
          lastUpdatedString = UtilFns.timeMillisToString(currentTime, getTimeGMTFlag());
          lowerStationsPanel.setLastUpdated(lastUpdatedString);
        }
        // Intervals are measured from the last successful update. A failed attempt adds an
        // interval but keeps the start time, so success at 0 s, failure at 5 s and success at 10 s
        // enter 5000 and then 10000 ms.
        if (lastUpdateTime > 0)
        {
          long average = refreshAverager.enter(currentTime - lastUpdateTime);
          lowerStationsPanel.setRefreshRate(average);
        }
        if (successFlag)
          lastUpdateTime = currentTime;
      }
    }
  }

  /**
   * Attempt to restart communication to the server.
   * @param currentTime the current system time (in milliseconds).
   */
  private void restartConnection(long currentTime)
  {
    ++restartConnectionCount;
    System.err.println("Restarting communications with server (" +
                                      restartConnectionCount + ")");
    // A restart counts as an error time, so no popup appears within 10000 ms of it.
    lastCommErrorTime = currentTime;
    // Clearing drops lastUpdateTime, so the gap across the outage is not averaged into the refresh
    // rate.
    clearRefreshRates();
    establishConnection();
  }

  /**
   * Clear the refresh rate values for all panels.
   */
  private void clearRefreshRates()
  {
    // Zero makes enterTimeUpdate skip the next interval, so the first update after a clear only
    // sets a new start time.
    lastUpdateTime = 0;
    refreshAverager.clear();
    if (lowerStationsPanel != null)
      lowerStationsPanel.setRefreshRateText(null);
    Component[] tabbedComponents = tabbedPane.getComponents();
    for (int i = 0; i < tabbedComponents.length; ++i)
    {
      Component tabbedComponent = tabbedComponents[i];
      if (tabbedComponent instanceof StationDetailJPanel)
      {
        ((StationDetailJPanel)tabbedComponent).clearRefreshRate();
      }
      else if (tabbedComponent instanceof SubsetPanelIntf)
      {
        ((SubsetPanelIntf)tabbedComponent).updateLowerPanel(false);
      }
    }
  }

  /**
   * Signal that a communications error has occurred.
   * @param errMsgStr the error message text.
   */
  public void signalCommError(final String errMsgStr)
  {
    long currentTime = System.currentTimeMillis();

    // A nonzero value marks the start of an unbroken run of errors. Only signalCommOK or the timed
    // automatic restart sets it back to 0.
    if (firstCommErrorTime <= 0)
    {
      firstCommErrorTime = currentTime;
    }
    if (connectionRestartPopupFlagProp.booleanValue())
    {
      // A new popup appears only when none from this path is showing and more than 10000 ms have
      // passed since the last popup or restart. For example, errors at 0 s and 4 s give one popup.
      if (!commErrorPopupFlag && rootPopPanel != null && currentTime > lastCommErrorTime + 10000)
      {
        if (rootPopPanel.isPopupShowing())
          rootPopPanel.removePopupPanel(true);

        // The panel carries the popup-enable property itself, so the user can turn popups off from
        // the error dialog. Later errors then take the timed automatic restart path below.
        final CfgPropertyComponentPanel compPanel = new CfgPropertyComponentPanel();
        compPanel.addProperty(connectionRestartPopupFlagProp);

        JPanel panel = new PopPanel(errMsgStr, "Communications Error", 0,
            rootPopPanel.getButtonCursor(), "Restart", compPanel);

        // This is set before showing so that repeated errors do not stack panels. The hide
        // listener clears it, and so does signalCommOK.
        commErrorPopupFlag = true;
        rootPopPanel.showPopupPanel(panel, false, new ComponentAdapter() {
          public void componentHidden(ComponentEvent e)
          {
            // This runs whenever the panel is hidden, including removal by signalCommOK or by a
            // newer popup. A restart follows only when the pop button press is reported.
            if(compPanel.saveConfigSettings())    //if any settings changed
              saveUserSettings();      //make settings persistent
            commErrorPopupFlag = false;
            if(rootPopPanel.getPopButtonPressedFlag())
            {
              System.out.println("Restarting connection in response to 'Restart' button");
              restartConnection(System.currentTimeMillis());
            }
          }
        });
        // This starts the 10000 ms quiet period before another popup may appear.
        lastCommErrorTime = currentTime;
      }
    }
    else if (currentTime > firstCommErrorTime + 30000)
    {
      // With popups turned off, a restart comes only once errors have lasted over 30000 ms from
      // the first one. Resetting the start to 0 makes the next error open a new 30 s window. For
      // example, errors every 5 s from 0 s cause a restart at the 35 s error.
      firstCommErrorTime = 0;
      System.out.println("Restarting connection in response communications errors");
      restartConnection(currentTime);
    }
  }

  /**
   * Signal that a communications error has occurred.
   */
  public void signalCommError()
  {
    // Before the main window exists there is nowhere to show a popup, so a restart is tried
    // directly, and only if a services object exists.
    if(createMainPanelsFlag)
    {  //main window created
      signalCommError("Unable to communicate with server");
    }
    else if(getServices() != null)
    {  //services object present
      restartConnection(System.currentTimeMillis());
    }
  }

  /**
   * Signal that communications have been successful.
   */
  public void signalCommOK()
  {
    // Only the popup opened by signalCommError is removed here; other popups are left alone.
    if (commErrorPopupFlag && rootPopPanel != null)
    {
      rootPopPanel.removePopupPanel(true);
      commErrorPopupFlag = false;
    }
    if (firstCommErrorTime > 0)
    {
      firstCommErrorTime = 0;
      System.out.println("Communications to server restored");
    }
  }
  
  private void updateAllStationPerfEntries()
  {
    try
    {
      int num = maxNumPerfValuesProp.intValue();
      // The pass is skipped when the maximum number of performance values is 0 or less; clearing
      // the entries is not gated this way. An exception from one station stops the pass for the
      // stations after it.
      if(num > 0)
      {
        Enumeration enumObj = stationsInfoTable.elements();
        while(enumObj.hasMoreElements())
        {
          final Object obj = enumObj.nextElement();
          if(obj instanceof StationInfoBlock)
            ((StationInfoBlock)obj).updatePerformance();
        }
      }
    }
    catch(Exception ex)
    {
      System.err.println("Error in 'updateAllStationPerfEntries()':  " + ex);
      ex.printStackTrace();
    }
  }

  private void addNoDataPerformanceEntries()
  {
    try
    {
      int num = maxNumPerfValuesProp.intValue();
      if(num > 0)
      {
        final Enumeration enumObj = stationsInfoTable.elements();
        while(enumObj.hasMoreElements())
        {
          final Object obj = enumObj.nextElement();
          if(obj instanceof StationInfoBlock)
            ((StationInfoBlock)obj).addNoDataPerformanceListEntry();
        }
      }
    }
    catch(Exception ex)
    {
      System.err.println("Error in 'addNoDataPerformanceEntries()':  " + ex);
      ex.printStackTrace();
    }
  }

  private void clearAllStationPerfEntries()
  {
    try
    {
      final Enumeration enumObj = stationsInfoTable.elements();
      while(enumObj.hasMoreElements())
      {
        final Object obj = enumObj.nextElement();
        if(obj instanceof StationInfoBlock)
          ((StationInfoBlock)obj).clearPerformanceList();
      }
    }
    catch(Exception ex)
    {
      System.err.println("Error in 'clearAllStationPerfEntries()':  " + ex);
      ex.printStackTrace();
    }
  }

  public boolean isGServicesValid()
  {
    if(getServices() != null)
      return true;
    return false;
  }

  public boolean isCommAvailable()
  {
    // This is false during an unbroken run of errors, even when services exist.
    if(getServices() != null && firstCommErrorTime <= 0)
      return true;
    return false;
  }

  public String getServerVersionString()
  {
    return serverVersionString;
  }

  public String getServerStartTimeString()
  {
    return serverStartTimeString;
  }

  public String getMonitoringName()
  {
    return monitoringName;
  }

  public String getGeneralHelpString()
  {
    return generalHelpString;
  }

  public String getLastUpdatedString()
  {
    return lastUpdatedString;
  }

  public String getRefreshRateText()
  {
    if (lowerStationsPanel == null)
      return "";
    return lowerStationsPanel.getRefreshRateText();
  }

  /**
   * Finds the nearest parent container (or popup-menu invoker) of a given
   * object that is an instance of the given class.
   * @param childContObj object to be checked.
   * @param targetClassObj class of object to attempt to find.
   * @return The parent container found, or null if not found.
   */
  public static Container findParentContainer(Object childContObj,
                                              Class targetClassObj)
  {
    // The search begins at the parent, so the given container is never returned even if it
    // matches. A non-Container argument gives null.
    Container foundParentObj = null;
    if(childContObj instanceof Container)
    {  //given object is a container; start attempt from container
      Container contObj = (Container)childContObj;
      while(true)
      {  //loop while attempting to find target container
        Container nextContObj;
        // A null parent also fails this instanceof test and ends the climb here unless a popup
        // invoker is found.
        if(!((nextContObj=contObj.getParent()) instanceof Component))
        {  //no parent found; if popup menu then try getting invoker:
          Object obj;
          // A popup menu's parent chain does not lead back to the component that opened it, so its
          // invoker is followed instead.
          if(!(contObj instanceof JPopupMenu) ||
             !((obj=((JPopupMenu)contObj).getInvoker()) instanceof Container))
            break;                   //if neither found then break out
          nextContObj = (Container)obj;
        }
        contObj = nextContObj;       //save next container to be checked
        if(targetClassObj.isInstance(contObj))
        {  //target class found; save it and stop search
          foundParentObj = contObj;
          break;
        }
      }
    }
    return foundParentObj;
  }

  /**
   * Returns the program name.
   * @return The program name.
   */
  public static String getProgramName()
  {
    return programName;
  }

  /**
   * Return a revision string for the program.
   * @return A &quot;Revision&quot; string for the program.
   */
  public static String getRevisionString()
  {
    return programName + " Client, Version " + "2.50";
  }
  
  /**
   * Determines if the given string is that of one of the detail parameter
   * names displayed on the performance detail panel.
   * @param nameStr the parameter name string.
   * @return True if the given name is a performance detail parameter name.
   */
  public static boolean isPerfDetailParamName(String nameStr)
  {
    return("Performance".equals(nameStr));
  }
  
  /**
   * Gets setting for use of persistent user settings.
   * @return true to use user persistent settings, false if not.
   */
  public boolean getUserSettingsFlag()
  {
    return userSettingsFlagProp.booleanValue();
  }

  /**
   * Gets the time of last retrieved historical snapshot data.
   * @return Time of last retrieved historical snapshot data (in milliseconds);
   * zero if the user has not elected to view a historical snapshot of the data.
   */
  public long getHistoricalSnapshotTime()
  {
    return historicalSnapshotTime;
  }

  /**
   * Read only status
   * @return True if settings are read only
   */
  public boolean getReadOnlySettingsFlag()
  {
    return readOnlySettingsFlag;
  }

  /**
   * Retrieves and returns the tool-tip string for the given station.
   * @param sBlockObj station-information block to retrieve tool-tip
   * string for.
   * @return The tool-tip string, or null if none was retrieved.
   */
  public String getToolTipForStationButton(StationInfoBlock sBlockObj)
  {
    if ( rButtonPerfTipFlag && perfOverTimePlotObj != null )
    {
      NameValueTimeBlock nvtBlockObj =
                perfOverTimePlotObj.getLastValueTimeBlockForStation(sBlockObj);
      if(nvtBlockObj != null)
      {  //information found for station
        final long infoTime = nvtBlockObj.getInformationTimeVal();
        // A tool-tip is given only when performance tips are on, a plot exists and the last entry
        // has a positive information time.
        if(infoTime > 0)
        {  //information time present
          return "<HTML>&nbsp;" + nvtBlockObj.getInformation1Str() +
                UtilFns.timeMillisToString(infoTime,getTimeGMTFlag()) +
                nvtBlockObj.getInformation2Str() + "</HTML>";
        }
      }
    }
    return null;
  }

  /**
   * Gets the GUI properties-inspector panel to be used for getting and
   * setting all client configuration properties.
   * @return The GUI component to be used for getting and
   * setting all client configuration properties.
   */
  public CfgPropertyInspector getClientConfigPanel()
  {
    final CfgProperties inspectorProps = new CfgProperties(settingsProps);
    // The two auto-pop settings are hidden only when the fetcher exists and reports no "same
    // status" levels. With no fetcher they stay listed.
    if(sameStatusSubsetFetcherObj != null &&
            sameStatusSubsetFetcherObj.isSameStatusLevelsVecEmpty())
    {  //no "same status" levels present
      inspectorProps.remove(autoPopLevelsFlagProp);      //remove button
      inspectorProps.remove(onlyNewAutoPopFlagProp);
    }
    final CfgPropertyInspector clientConfigPanel =
                           new CfgPropertyInspector(inspectorProps);
    clientConfigPanel.setBorder(PopPanel.createShadowedBevelBorder("Settings"));
    clientConfigPanel.createPanelActionListeners();

    clientConfigPanel.addHelpActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Help does nothing until the help string has been set.
        if(generalHelpString != null)
        {
          final String sectionString = generalHelpString + "#settings";
          HelpPopupJPanel.showHelp(sectionString, rootPopPanel, false);
        }
      }
    });

    clientConfigPanel.addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {
        // Every property edit saves the user settings immediately.
        saveUserSettings();      //save updated settings
      }
    });
    return clientConfigPanel;
  }

  /**
   * Returns the final command-file name, prefixed with the user's
   * settings directory when it is relative and user-home settings are
   * enabled.
   * @return The final command-file name.
   */
  public String getCommandFileName()
  {
    String uHomeStr;
    // The result is cached after the first call, so later edits to the property are not seen, and
    // an empty property is cached as "". A relative name gets the per-user folder only when
    // user-home settings are on and "user.home" is not blank. For example, "cmds.txt" with home H
    // becomes H/.snwclient/cmds.txt.
    if(commandFileNameStr == null &&
                  (commandFileNameStr=commandFileNameProp.stringValue().trim()).length() > 0 &&
                  !new File(commandFileNameStr).isAbsolute() &&
         userHomeSettingsFlagProp.booleanValue() &&
         (uHomeStr=System.getProperty("user.home")) != null &&
         uHomeStr.trim().length() > 0)
    {      //file name set and not absolute path and user's home enabled
      commandFileNameStr = uHomeStr+File.separator+".snwclient"+File.separator+
                                              commandFileNameStr;
    }
    return commandFileNameStr;
  }
}
