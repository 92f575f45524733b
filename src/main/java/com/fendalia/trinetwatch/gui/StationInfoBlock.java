package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.common.GUIServicesDefines;
import com.fendalia.trinetwatch.gui.plot.NameValueTimeBlock;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.util.ExtendedComparable;
import com.fendalia.util.IstiThread;
import com.fendalia.util.UtilFns;
import com.fendalia.util.ValueTimeBlock;
import com.fendalia.util.gui.PopPanelHost;
import com.fendalia.util.gui.TabCloseIcon;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;

/**
 * Class StationInfoBlock is a data block for TriNet watch station
 * information.
 */
public class StationInfoBlock
                        implements Comparable, ExtendedComparable
{
  /** Sort type for by-station-name sort (default). */
  public static final int STATION_CODE_SORT_TYPE = 0;
  /** Sort type for by-netcode only sort. */
  public static final int NETCODE_SORT_TYPE = 1;
  /** Sort type for by-performance-only secondary sort. */
  public static final int PERFORMANCE_SORT_TYPE = 2;
  /** Sort type for by-performance secondary and netcode sort. */
  public static final int PERFORMANCE_NETCODE_SORT_TYPE = 3;
  /** Sort type for by-usage-level-only primary sort. */
  public static final int USAGELVL_SORT_TYPE = 4;
  /** Sort type for by-usage and netcode sort. */
  public static final int USAGELVL_NETCODE_SORT_TYPE = 5;
  /** Sort type for by-usage and performance sort. */
  public static final int USAGELVL_PERF_SORT_TYPE = 6;
  /** Sort type for by-usage, performance and netcode sort. */
  public static final int USAGELVL_PERF_NETCODE_SORT_TYPE = 7;
  /** Default sort type value. */
  public static final int DEFAULT_SORT_TYPE = STATION_CODE_SORT_TYPE;
  /** Separator text for sort type. */
  public static final String SORT_TYPE_SEP_TEXT = " / ";
  /** Text name for by-station-code only sort. */
  public static final String STATION_CODE_SORT_TYPE_TEXT = "station code";
  /** Text name for by-network-code only sort. */
  public static final String NETCODE_SORT_TYPE_TEXT = "network code";
  /** Text name for by-performance only sort. */
  public static final String PERFORMANCE_SORT_TYPE_TEXT = "performance";
  /** Text name for by-usage only sort. */
  public static final String USAGELVL_SORT_TYPE_TEXT = "usage level";
  /** Text name for by-performance and netwowrk-code sort */
  public static final String PERFORMANCE_NETCODE_SORT_TYPE_TEXT =
               PERFORMANCE_SORT_TYPE_TEXT + SORT_TYPE_SEP_TEXT + NETCODE_SORT_TYPE_TEXT;
  /** Text name for by-usage, and netwowrk-code sort */
  public static final String USAGELVL_NETCODE_SORT_TYPE_TEXT =
               USAGELVL_SORT_TYPE_TEXT + SORT_TYPE_SEP_TEXT + NETCODE_SORT_TYPE_TEXT;
  /** Text name for by-usage and performance sort */
  public static final String USAGELVL_PERF_SORT_TYPE_TEXT =
                   USAGELVL_SORT_TYPE_TEXT + SORT_TYPE_SEP_TEXT + PERFORMANCE_SORT_TYPE_TEXT;

  /** Text name for by-usage, performance and netcode sort */
  public static final String USAGELVL_PERF_NETCODE_SORT_TYPE_TEXT =
        USAGELVL_PERF_SORT_TYPE_TEXT + SORT_TYPE_SEP_TEXT + NETCODE_SORT_TYPE_TEXT;
  /** Text name for default sort. */
  public static final String DEFAULT_SORT_TYPE_TEXT = STATION_CODE_SORT_TYPE_TEXT;
  /** Text names of non-null sort types */
  public static final String[] NONUL_SORT_TYPES_TEXT =
                  {STATION_CODE_SORT_TYPE_TEXT, NETCODE_SORT_TYPE_TEXT,
                     PERFORMANCE_SORT_TYPE_TEXT,  PERFORMANCE_NETCODE_SORT_TYPE_TEXT};
  /** Text names of sort types. */
  public static final String[] SORT_TYPES_TEXT =
                  {NONUL_SORT_TYPES_TEXT[0],   NONUL_SORT_TYPES_TEXT[1],
                   NONUL_SORT_TYPES_TEXT[2],   NONUL_SORT_TYPES_TEXT[3],
                   USAGELVL_SORT_TYPE_TEXT,   USAGELVL_NETCODE_SORT_TYPE_TEXT,
                   USAGELVL_PERF_SORT_TYPE_TEXT,  USAGELVL_PERF_NETCODE_SORT_TYPE_TEXT };

  /** Maximum integer value object */
  private static final Integer MAX_INTEGER_VALUE = new Integer(Integer.MAX_VALUE);

  /** Station name. */
  private final String name;
  /** Current status. */
  private StatusLevelTag statusLevel;
  /** Current usage level. */
  private UsageLevelTag usageLevel;
  /** Help string for this station object. */
  private String helpString = null;
  /** Client object for this station. */
  private final Client clientObj;
  /** Original order flag for station. */
  private final boolean originalOrderFlag;
  /** Table of parameters for this station. */
  private final ParamInfoTable paramsTable;
  /** PerformanceInfoFetcher object to be used for station. */
  private final PerformanceInfoFetcher performanceInfoFetcherObj;
  /** Detail panel for station. */
  private StationDetailJPanel stationDetailPanelObj = null;
  /** Time of last station change (millisecs since 1/1/70) */
  private long lastStationChangeTime = 0;
  /** Station change flag. */
  private boolean stationChangeFlag = false;
  /** Station change color flag. */
  private boolean stationChgClrFlag = false;
  /** Station steady flag ("wobble" feature flag). */
  private boolean stationSteadyFlag = true;
  /** Fetch performance detail info flag. */
  private boolean fetchPerfDetInfoFlag = false;
  /** Object for synchronizing access to update thread. */
  private final Object updateThreadSyncObj = new Object();
  /** Detail updater thread. */
  private StationDetailUpdater updateThreadObj = null;
  /** Object for synchronizing access to 'initStationInfo()' method. */
  private final Object initStationInfoSyncObject = new Object();
  /** Flag set true if detail panel has been initialized. */
  private boolean detailInitedFlag = false;
  /** Flag set true if the next 'updateStationDetail()' call will
   * reset the station detail info. */
  private boolean resetDetailsFlag = false;
  /** Flag set true while 'StationDetailUpdater' thread is running. */
  private boolean updaterRunningFlag = false;
  /** Last server-setup time value (used to check for server restart). */
  private long lastDetailServerTime = 0;
  /** Number of parameters obtained by 'updateStationDetail()'. */
  private int numDynamicParams = 0;
  /** Saved parameter info block for performance status level. */
  ParamInfoBlock sLevelParamBlk = null;
  /** RGB color value for detail tab (for dual use color code). */
  private int tabClrRGBValue = Color.black.getRGB();
  /** Thread for sending usage change commands. */
  private ControlUsageChanger usageChangeThread = null;
  /** Flag set true while control-usage-change thread is running. */
  private boolean changerRunningFlag = false;
  /** Thread for fetching parameter history data. */
  private ParamHistoryFetcher fetchHistoryThread = null;
  /** Flag set true while one of the history fetcher thread is running. */
  private boolean historyFetcherRunningFlag = false;
  /** Thread for requesting parameter information. */
  private ParamInformationFetcher fetchInformationThread = null;
  /** Flag set true when information fetcher thread is running. */
  private boolean informationFetcherRunningFlag = false;
  /** Tabbed pane that will contain station detail display. */
  private final JTabbedPane tabbedParent;
  /** Default text to be displayed for station performance. */
  private static final String defaultPerformanceText = "Unknown";
  /** Default integer object for performance values. */
  private static final Integer defaultPerfSortIntegerObj =
                                    new Integer(StatusLevelTag.getUnknownStatusTag().getValue());
  /** Text to be displayed for station performance. */
  private String performanceText;
  /** Integer for performance sorting (to match original performance order) */
  private Integer performanceSortIntegerObj;
  /** Integer for usage sorting (to match normal usage order) */
  private Integer usageLevelSortIntegerObj;
  /** Station latitude (degrees). */
  private float latitude = Float.NaN;
  /** Station longitude (degrees). */
  private float longitude = Float.NaN;
  /** List of performance data points for this station. */
  private final List performanceList = new Vector(1);
  /** Cached station symbol information object. */
  private StationSymbolInformation stationSymbolInformation = null;

  /**
   * Creates a station information object from another station
   * information object.
   * @param sBlock the station information object.
   */
  public StationInfoBlock(StationInfoBlock sBlock)
  {
    // The copy shares the same client but gets its own empty parameter table and performance
    // history; only the coordinates are copied.
    this(sBlock.getName(),sBlock.getStatusLevel(),sBlock.getUsageLevel(),
                                                        sBlock.getClientObj());
    latitude = sBlock.latitude;
    longitude = sBlock.longitude;
  }

  /**
   * Creates a station information object.
   * @param name the station name.
   * @param statusLevel the status level.
   * @param usageLevel the usage level.
   * @param clientObj the Client object for this station.
   */
  public StationInfoBlock(String name, StatusLevelTag statusLevel,
                                     UsageLevelTag usageLevel, Client clientObj)
  {
    this.name = name;
    this.statusLevel = statusLevel;
    this.usageLevel = usageLevel;
    this.clientObj = clientObj;
    setupUsageLevelSortIntegerObj();
    // Set before updatePerformance so the first change comparison has a non-null text.
    this.performanceText = defaultPerformanceText;    //default
    if(clientObj != null)
    {
      this.tabbedParent = clientObj.getTabbedPane();
      this.originalOrderFlag = clientObj.getOriginalOrderFlag();
      this.performanceInfoFetcherObj = clientObj.getPerformanceInfoFetcherObj();
    }
    else
    {
      this.tabbedParent = null;
      this.originalOrderFlag = false;
      this.performanceInfoFetcherObj = null;
    }
    // Set up default performance values:
    this.setPerfSortIntegerObj(defaultPerfSortIntegerObj);
    // Runs before paramsTable is assigned. The performance update does not touch the table.
    updatePerformance();
    paramsTable = new ParamInfoTable(this);
  }

  /**
   * Returns the station name with netcode removed, if option is enabled.
   * @return The name with netcode removed, if option is enabled.
   */
  public String getDisplayName()
  {
    int netcodeIdx;
    // Strips up to and including the first '-'. For example, "CI-PAS" becomes "PAS". Names without
    // a '-' are returned unchanged.
    if(clientObj != null && clientObj.noNetworkCodesFlagProp.booleanValue() &&
                                     ((netcodeIdx=name.indexOf('-')) >= 0) )
      return name.substring(netcodeIdx + 1);        //return name with netcode removed
    return name;                                    //return unmodified name
  }

  /**
   * Returns the station name.
   * @return The station name.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Gets the performance to display for this station.
   * @return the performance to display for this station.
   */
  public String getPerformance()
  {
    // On the event thread the text comes from the cached symbol information, which may be older
    // than performanceText until that cache is cleared.
    if(SwingUtilities.isEventDispatchThread())
      return getStationSymbolInformation().performanceText;
    return performanceText;
  }

  /**
   * Returns the current performance list object for this station.
   * @return the current performance list object for this station.
   */
  public List getPerformanceList()
  {
    return performanceList;
  }

  /**
   * Returns the performance text for this station.
   * @return the performance text for this station.
   */
  protected String getPerformanceText()
  {
    return this.performanceText;
  }

  /**
   * Gets the current status level for this station.
   * @return the current status level for this station.
   */
  public StatusLevelTag getStatusLevel()
  {
    return statusLevel;
  }

  /**
   * Sets the current status level for this station.  Calls 'updatePerformance()'
   * if the status level has changed.
   */
  public void setStatusLevel(StatusLevelTag statusLevel)
  {
    // Compares by reference. An equal tag held in a different object still triggers
    // updatePerformance, and may add a history entry.
    if(this.statusLevel != statusLevel)
    {
      this.statusLevel = statusLevel;
      updatePerformance();
    }
  }

  /**
   * Gets the current usage level for this station.
   * @return the current usage level for this station.
   */
  public UsageLevelTag getUsageLevel()
  {
    return usageLevel;
  }

  /**
   * Sets the current usage level for this station.  Calls 'updatePerformance()'
   * if the usage level has changed.
   */
  public void setUsageLevel(UsageLevelTag usageLevel)
  {
    if(this.usageLevel != usageLevel)
    {
      this.usageLevel = usageLevel;
      setupUsageLevelSortIntegerObj();    //note: usage is negated for primary sort
      updatePerformance();
    }
  }

  /**
   * Set value of usage level sort integer object.
   */
  private void setupUsageLevelSortIntegerObj()
  {
    // A null usage level is sorted by the value of the undefined-usage tag.
    final int val = (usageLevel != null) ? usageLevel.getValue() :
                                StatusUsageTables.getUndefinedUsageTag().getValue();
    //note: usage is negated for primary sort; custom priorities (>0) are
    //      still sorted first by lower values, though
    this.usageLevelSortIntegerObj =
          (val != 0) ? new Integer(-val) : new Integer(0);  //map value 0 to 0
  }

  /**
   * Returns the last station change time.
   * @return the last station change time (millisecs since 1/1/70).
   */
  public long getLastStationChangeTime()
  {
    return lastStationChangeTime;
  }

  /**
   * Sets the last station change time.
   * @param timeVal the last station change time (millisecs since 1/1/70).
   */
  public void setLastStationChangeTime(long timeVal)
  {
    lastStationChangeTime = timeVal;
  }

  /**
   * Returns the station change flag.
   * @return true if station has changed.
   */
  public boolean getStationChangeFlag()
  {
    return stationChangeFlag;
  }

  /**
   * Sets the station change flag.
   * @param flg true if station has changed.
   */
  public void setStationChangeFlag(boolean flg)
  {
    stationChangeFlag = flg;
  }

  /**
   * Gets the latitude for this station.
   * @return the latitude for this station.
   */
  public float getLatitude()
  {
    // Without extended updates, coordinates come from the detail parameters when present. A value
    // that cannot be parsed throws NumberFormatException.
    if(!isExtendedStationUpdates())
    {   //extended updates not being used or not allowed; try getting from server
      ParamInfoBlock latInfo = getParam(GUIServicesDefines.STATION_LATITUDE_TEXT);
      if(latInfo != null)
      {
        return Float.parseFloat(latInfo.getValue());
      }
    }
    return latitude;
  }

  /**
   * Gets the longitude for this station.
   * @return the longitude for this station.
   */
  public float getLongitude()
  {
    if(!isExtendedStationUpdates())
    {   //extended updates not being used or not allowed; try getting from server
      ParamInfoBlock lonInfo = getParam(GUIServicesDefines.STATION_LONGITUDE_TEXT);
      if(lonInfo != null)
      {
        return Float.parseFloat(lonInfo.getValue());
      }
    }
    return longitude;
  }

  /**
   * Updates the station with the information from another station
   * information block.
   * @param sBlockObj the other station information object.
   * @return true if an update occurred; false otherwise.
   */
  public boolean update(StationInfoBlock sBlockObj)
  {
    boolean rFlag = false;
    // The latitude/longitude update and the status/usage update are two separate ifs, so both
    // always run even when the first one reports a change.
    if(upateLatitudeLongitude(sBlockObj.getLatitude(),sBlockObj.getLongitude()))
      rFlag = true;
    if(updateStatusUsage(sBlockObj.getStatusLevel(),sBlockObj.getUsageLevel()))
      rFlag = true;
    return rFlag;
  }

  /**
   * Updates the latitude and longitude values for this station.
   * @param latitude the latitude value or NaN.
   * @param longitude the longitude value or NaN.
   * @return true if the values were changed; false if not.
   */
  public boolean upateLatitudeLongitude(float latitude,float longitude)
  {
    final boolean rFlag = (Float.compare(this.latitude,latitude) != 0 ||
                                   Float.compare(this.longitude,longitude) != 0);
    this.latitude = latitude;
    this.longitude = longitude;
    return rFlag;
  }

  /**
   * Updates the status and usage information for the station.
   * @param sLevel the status level.  If this is null the status level is not changed.
   * @param uLevel the usage level.  If this is null the usage level is not changed.
   * @return true if an update occurred; false otherwise.
   */
  public boolean updateStatusUsage(StatusLevelTag sLevel,UsageLevelTag uLevel)
  {
    boolean rFlag = false;
    // Levels are compared by numeric value, not by reference. A tag holding the same value does
    // not count as a change, and a null argument leaves the current level as it is.
    if(sLevel != null && (statusLevel == null || !sLevel.equalsNum(statusLevel.getValue())))
    {
      statusLevel = sLevel;
      rFlag = true;
    }
    if(uLevel != null && (usageLevel == null || !uLevel.equalsNum(usageLevel.getValue())))
    {
      usageLevel = uLevel;
      setupUsageLevelSortIntegerObj();
      rFlag = true;
    }
    if(rFlag)
    {  //an update occurred
      updatePerformance();
      // The change flag is set only here. The plain setters leave it alone.
      stationChangeFlag = true;     //set change flag to show updated icon
    }
    return rFlag;
  }

  /**
   * Returns the station change color flag (used with two-phase station-change
   * indicators to detect when the currently-displayed color is the "change"
   * color).
   * @return true if the change color is being displayed.
   */
  public boolean getStationChgClrFlag()
  {
    return stationChgClrFlag;
  }

  /**
   * Sets the station change color flag.
   * @param flg true if the change color is being displayed.
   */
  public void setStationChgClrFlag(boolean flg)
  {
    stationChgClrFlag = flg;
  }

  /**
   * Returns the station steady flag used with "wobble" feature; set to true if 
   * station's status has not recently changed.
   * @return true if station status has not recently changed; false if
   * station is in "wobble" mode.
   */
  public boolean getStationSteadyFlag()
  {
    return stationSteadyFlag;
  }

  /**
   * Sets the station steady flag used with "wobble" feature; set to true if 
   * station's status has not recently changed.
   * @param  flg true if station status has not recently changed; false if
   * station is in "wobble" mode.
   */
  public void setStationSteadyFlag(boolean flg)
  {
    stationSteadyFlag = flg;
  }
  
  /**
   * Gets the flag for fetching performance detail info.
   * @return the fetch performance detail info flag.
   */
  public boolean getFetchPerfDetInfoFlag()
  {
    return fetchPerfDetInfoFlag;
  }

  /**
   * Sets the flag for fetching performance detail info.
   * @param flgVal the fetch performance detail info flag.
   */
  public void setFetchPerfDetInfoFlag(boolean flgVal)
  {
    this.fetchPerfDetInfoFlag = flgVal;
  }

  /**
   * Returns the detail panel to be associated with this object.
   * @return The detail panel to be associated with this object.
   */
  public StationDetailJPanel getDetailPanel()
  {
    return stationDetailPanelObj;
  }

  /**
   * Get the help string for this station.
   * @return The help string, or null if none.
   */
  public String getHelpString()
  {
    return helpString;
  }

  public void setHelpString(String str)
  {
    helpString = str;
  }

  /**
   * Attempts to add a new ParamInfoBlock to this station's paramsTable.
   * @param pBlock data block for the parameter.
   * @return true if a new pBlock was added, false if not.
   */
  public boolean addParam(ParamInfoBlock pBlock)
  {
    return paramsTable.add(pBlock);
  }

  /**
   * Updates an existing parameter for this station.  No action is taken if
   * this station does not already have a param with a matching name.
   * @param name the parameter name.
   * @param value the parameter value, or null for no change to the value field.
   * @param sLevel the status level.
   * @return true if a parameter data block was updated; false if not.
   */
  public boolean updateParam(String name,String value,StatusLevelTag sLevel)
  {
    return paramsTable.update(name,value,sLevel);
  }

  /**
   * Updates an existing parameter for this station.  No action is taken if
   * this station does not already have a param with a matching name.
   * @param name the parameter name.
   * @param value the parameter value, or null for no change to the value field.
   * @return true if a parameter data block was updated; false if not.
   */
  public boolean updateParam(String name,String value)
  {
    return paramsTable.update(name,value);
  }

  /**
   * Adds a null (blank) parameter, to be used for spacing only in listings.
   */
  public void addDisplayBlank()
  {
    paramsTable.addBlank();
  }

  /**
   * Sets the help strings for the given session parameter.
   * @param name the parameter name.
   * @param helpStr the help string.
   * @return true if the string was set; false if no item with the given
   * parameter name was found.
   */
  public boolean setParamHelpString(String name,String helpStr)
  {
    return paramsTable.setHelpString(name,helpStr);
  }

  /**
   * Gets an existing data block by its name.
   * @param name the block name.
   * @return the data block with the name, or null if not found.
   */
  public ParamInfoBlock getParam(String name)
  {
    return paramsTable.get(name);
  }

  /**
   * Gets the parameter info table object.
   * @return the parameter info table object.
   */
  public ParamInfoTable getParamTable()
  {
    return paramsTable;
  }

  /**
   * Returns an enumerator of the parameter data blocks.
   * @return an enumeration of the parameter data blocks.
   */
  public Enumeration paramElements()
  {
    return paramsTable.elements();
  }

  /**
   * Returns a count of the number of parameters currently in the table.
   * @return the number of parameters currently in the table.
   */
  public int getParamCount()
  {
    return paramsTable.size();
  }

  /**
   * Clears the detail display for this station.
   */
  public void resetDetails()
  {
    // Shares a lock with initStationInfo, so a reset cannot interleave with a table load.
    synchronized(initStationInfoSyncObject)
    {
      if(detailInitedFlag)
      {  //details have been initialized
        if(isUpdateThreadRunning())
        {  //detail updater thread is running
          // While the updater is running, the table is not cleared here. The updater sees the flag
          // on its next successful cycle and clears and reloads the table itself.
          resetDetailsFlag = true;  //set flag for next update cycle
        }
        else    //detail updater isn't running; clear details now
          clearDetails();
      }
    }
  }

  /**
   * Clears the details for this station.
   */
  private void clearDetails()
  {
    synchronized(initStationInfoSyncObject)
    {
      paramsTable.clear();
      numDynamicParams = 0;
      detailInitedFlag = false;
      resetDetailsFlag = false;
    }
  }

  /**
   * Opens (displays) the station detail panel for this station.  A new detail
   * panel is created if not already open.  If an existing detail panel is open
   * then that detail panel is activated.
   * @param favTabFlag true to enable favorite tab feature for details, false
   * to show as regular tab.
   */
  public void openDetailDisplay(final boolean favTabFlag)
  {
    if(SwingUtilities.isEventDispatchThread())	      //AWT thread
      doOpenDetailDisplay(favTabFlag);                //create display now
    else                                            //not AWT thread
    {  //queue display startup for AWT thread
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          doOpenDetailDisplay(favTabFlag);
        }
      });
    }
  }

  /**
   * Opens (displays) the station detail panel for this station.  A new detail
   * panel is created if not already open.  If an existing detail panel is open
   * then that detail panel is activated.
   */
  public void openDetailDisplay()
  {
    openDetailDisplay(false);
  }

  /**
   * Opens (displays) the station detail panel for this station.  A new detail
   * panel is created if not already open.  If an existing detail panel is open
   * then that detail panel is activated.
   * @param favTabFlag true to enable favorite tab feature for details, false
   * to show as regular tab.
   */
  private void doOpenDetailDisplay(boolean favTabFlag)
  {
    if(tabbedParent != null)
    {
      final String tabNameStr = getDisplayName();   //get tab name
      final int p;
      // The open tab is looked up by display name. If the name-stripping option is on, two
      // stations with the same code but different netcodes share one tab.
      if((p=tabbedParent.indexOfTab(tabNameStr)) < 0)
      {       //no current tab for station; create new tab
        if(stationDetailPanelObj == null)
        {  //detail panel not previously created; create it now
          stationDetailPanelObj = new StationDetailJPanel(tabbedParent,this);
        }
        else
        {  //panel previously created
          // A panel that already exists is reused, but its refresh rate is cleared before it is
          // shown again.
          stationDetailPanelObj.clearRefreshRate();     //clear last refresh rate
        }
        //add detail panel to tabs with station name label
        tabbedParent.addTab(tabNameStr,null,stationDetailPanelObj,
                                                    "Detail for " + getName());
        tabbedParent.setSelectedComponent(stationDetailPanelObj);
        //if favorite flag set then enable favorite feature for tab
        if(favTabFlag)
          TabCloseIcon.setFavoriteTabFlagForTab(tabbedParent,
                                   stationDetailPanelObj,true);
        // The updater thread is started only when the services are connected. Otherwise,
        // parameters that are already loaded are laid out, shown as connected, and not refreshed.
        if(clientObj != null && clientObj.isGServicesValid())
        {  //GUIServices object is connected OK
          synchronized(updateThreadSyncObj)
          {
            updateThreadObj = new StationDetailUpdater(
                                                 stationDetailPanelObj);
            updateThreadObj.start();        //start detail-update thread
          }
        }
        else
        {  //GUIServices object not connected OK
          if(getParamCount() > 0)
          {  //items have already loaded into table
            stationDetailPanelObj.layoutItems();        //layout details GUI
            //call takes 'isConnectedForStation' flag
            stationDetailPanelObj.processDisplayUpdate(true);
          }
          else
          {  //items have not been loaded
            System.err.println(
                    "StationInfoBlock.openDetailDisplay:  " +
                    "GUIServices object not valid");
          }
        }
        // Black is the default color. Any other saved color was set while the panel was closed and
        // is applied now.
        if(tabClrRGBValue != Color.black.getRGB())
        {  //tab color not set to black; apply color now
          stationDetailPanelObj.setTabColor(tabClrRGBValue);
        }
      }
      else
      {       //tab already created for station
        tabbedParent.setSelectedIndex(p);       //activate tab panel
      }
    }
  }

  /**
   * Opens (displays) a station snapshot panel for the given time.  A new
   * snapshot panel is created unless a tab with the same name is already
   * open, in which case that tab is activated.
   * @param snapshotTimeVal the snapshot time, in seconds (millisecs/1000
   * since 1/1/70).
   * @param snapshotTimeStr the snapshot time string value, or null for a
   * string to be generated.
   */
  public void openSnapshotDisplay(long snapshotTimeVal,String snapshotTimeStr)
  {
    openSnapshotDisplay(snapshotTimeVal,snapshotTimeStr,false);
  }

  /**
   * Opens (displays) a station snapshot panel for the given time.  A new
   * snapshot panel is created unless a tab with the same name is already
   * open, in which case that tab is activated.
   * @param snapshotTimeVal the snapshot time, in seconds (millisecs/1000
   * since 1/1/70).
   * @param snapshotTimeStr the snapshot time string value, or null for a
   * string to be generated.
   * @param favTabFlag true to enable favorite tab feature for snapshots,
   * false to show as regular tab.
   */
  public void openSnapshotDisplay(long snapshotTimeVal,
                                     String snapshotTimeStr,boolean favTabFlag)
  {
    // A snapshot uses a fresh block with unknown status, so its panel, table and thread stay apart
    // from the live detail display of this station.
    final StationInfoBlock newInfoBlockObj = new StationInfoBlock(name,
         StatusLevelTag.getUnknownStatusTag(),usageLevel,clientObj);
    if(SwingUtilities.isEventDispatchThread())	    //AWT thread
      newInfoBlockObj.doOpenSnapshotDisplay(snapshotTimeVal,
                                                   snapshotTimeStr,favTabFlag);
    else                                          //not AWT thread
    {  //queue display startup for AWT thread
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          newInfoBlockObj.doOpenSnapshotDisplay(
                                      snapshotTimeVal,snapshotTimeStr,favTabFlag);
        }
      });
    }
  }

  /**
   * Retrieves a snapshot for a station at the given time (in seconds) and
   * opens (displays) the detail panel for this station.
   * @param snapshotTimeVal the snapshot time, in seconds (millisecs/1000
   * since 1/1/70).
   * @param snapshotTimeStr the snapshot time string value, or null for a
   * string to be generated.
   * @param favTabFlag true to enable favorite tab feature for snapshots,
   * false to show as regular tab.
   */
  private void doOpenSnapshotDisplay(long snapshotTimeVal,
                                         String snapshotTimeStr,boolean favTabFlag)
  {
    if(clientObj != null && tabbedParent != null)
    {
      if(snapshotTimeStr == null)       //if no time string passed in then
        snapshotTimeStr =               //    generate time string
                       UtilFns.timeMillisToString(snapshotTimeVal*1000,
                                                      clientObj.getTimeGMTFlag());
      final String stationNameStr = getDisplayName();    //get station display name
      // The tab name includes the time, so snapshots of the same station at different times open
      // as separate tabs.
      final String tabNameStr = clientObj.getFixedTabNameStr(       //generate fixed tab name
                 stationNameStr + " Historical Snapshot at " + snapshotTimeStr);
      final int p;
      if((p=tabbedParent.indexOfTab(tabNameStr)) < 0)
      {       //no current tab for station/time; create new tab
        //create detail panel to tabs with station name label
        stationDetailPanelObj = new StationDetailJPanel(tabbedParent,
                                          this,snapshotTimeStr,snapshotTimeVal);
        tabbedParent.addTab(tabNameStr,null,stationDetailPanelObj,
             "Snapshot for " + stationNameStr + " at " + snapshotTimeStr);
        tabbedParent.setSelectedComponent(stationDetailPanelObj);
        //if favorite-tab flag set then enable favorite feature for tab
        if(favTabFlag)
          TabCloseIcon.setFavoriteTabFlagForTab(tabbedParent,
                                                   stationDetailPanelObj,true);
        if(clientObj.isGServicesValid())
        {   //GUIServices object is connected OK
          synchronized(updateThreadSyncObj)
          {
            updateThreadObj = new StationSnapshotFetcher(snapshotTimeVal,
                                                   stationDetailPanelObj);
            updateThreadObj.start();
          }
        }
        else
        {  //GUIServices object not connected OK
          System.err.println(
                  "StationInfoBlock.openSnapshotDisplay:  " +
                  "GUIServices object not valid");
        }
        if(tabClrRGBValue != Color.black.getRGB())
        {  //tab color not set to black; apply color now
          stationDetailPanelObj.setTabColor(tabClrRGBValue);
        }
      }
      else
      {       //tab already created for station
        tabbedParent.setSelectedIndex(p);       //activate tab panel
      }
    }
  }

  /**
   * Opens (displays) the detail panel, or a station snapshot panel if a
   * historical snapshot time is set in the client; creates the appropriate
   * panel, if not previously created, and activates (shows) that panel.
   * @param favTabFlag true to enable favorite tab feature for details/snapshots,
   * false to show as regular tab.
   */
  public void openDetailOrSnapshotDisplay(boolean favTabFlag)
  {
    final long snapshotTime;
    // Any client snapshot time above zero means historical mode.
    if(clientObj != null &&
                 (snapshotTime=clientObj.getHistoricalSnapshotTime()) > 0)
    {  //open value is > 0; open snapshot display
      openSnapshotDisplay(snapshotTime,null,favTabFlag);
    }
    else    //open value = 0; open detail display
      openDetailDisplay(favTabFlag);
  }

  /**
   * Opens (displays) the detail panel, or a station snapshot panel if a
   * historical snapshot time is set in the client; creates the appropriate
   * panel, if not previously created, and activates (shows) that panel.
   */
  public void openDetailOrSnapshotDisplay()
  {
    openDetailOrSnapshotDisplay(false);
  }

  /**
   * Popups a time-entry dialog window to allow entering a time value for
   * opening a snapshot display.
   * @param invokerSrcObj invoking component.
   * @param initTimeVal initial time value, in seconds (millisecs/1000
   * since 1/1/70), or zero to use the current time.
   */
  public void showSnapshotTimePanel(final Object invokerSrcObj,
        long initTimeVal)
  {
    final Object parentContObj;
    // Nothing is shown if the invoker has no PopPanelHost container.
    if((parentContObj=Client.findParentContainer(
                            invokerSrcObj,PopPanelHost.class)) instanceof
                                                                 PopPanelHost)
    {   //container of type PopPanelHost found
      final SingleTimeEntryPanel panelObj = new SingleTimeEntryPanel(
                    (PopPanelHost)parentContObj,
                    "Enter Time for Historical Snapshot for " + getName());
      if(clientObj != null && clientObj.getTimeGMTFlag())
        panelObj.setTimeZone(UtilFns.GMT_TIME_ZONE_OBJ);
      final Date currentDateObj = new Date();
      //set initial time (use current time if no initial time value given)
      panelObj.setTime((initTimeVal > 0) ?
                          (new Date(initTimeVal*1000)) : currentDateObj);
      // The time entry is capped at the moment the panel opened, so later "now" values cannot be
      // chosen.
      panelObj.setMaxTime(currentDateObj);      //allow only times in the past
      //setup to call the 'openSnapshotDisplay()' when "OK" is pressed
      panelObj.setPanelActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent evtObj)
            {     //call open display with given time in seconds (millisecs/1000)
              // The entered Date is converted from milliseconds to the seconds that
              // openSnapshotDisplay expects.
              openSnapshotDisplay(panelObj.getTime().getTime()/1000,null);
            }
          });
      panelObj.showPanel();   //show entry panel
    }
  }

  /**
   * Opens the performance tab for this station.
   * @param srcCompObj source object (used to find AWT parent window).
   */
  public void openPerformanceTab(JComponent srcCompObj)
  {
    if(clientObj != null)
    {
      clientObj.openPerformanceTab(getDisplayName(),srcCompObj);
    }
  }

  /**
   * Determines if the detail update thread is currently running.
   * @return true if the detail update thread is currently running.
   */
  public boolean isUpdateThreadRunning()
  {
    synchronized(updateThreadSyncObj)
    {
      return (updateThreadObj != null && updateThreadObj.isAlive());
    }
  }

  /**
   * Called when the "Loading station information..." popup panel is
   * removed.
   */
  public void loadingPopupRemoved()
  {
    // Cancelling the loading popup before the details have loaded closes the display. The error
    // path sets detailInitedFlag first so that removing the popup does not trigger this.
    if(!detailInitedFlag)
    {    //detail info not yet loaded
      closeDetailDisplay();       //close detail display for this station
      detailInitedFlag = false;
    }
  }

  /**
   * Closes (removes) the detail panel for this station.
   */
  public void closeDetailDisplay()
  {
    // The thread is stopped first, so it does not update a panel that is being closed.
    terminateUpdateThread();
    if(SwingUtilities.isEventDispatchThread())	    //AWT thread
    {
      // The panel is closed only on the event thread; from other threads the close is queued
      // there.
      if(stationDetailPanelObj != null)
      {
        stationDetailPanelObj.closePanel();
        stationDetailPanelObj = null;
        detailInitedFlag = false;
      }
    }
    else                                            //not AWT thread
    {  //queue display close for AWT thread
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          if(stationDetailPanelObj != null)
          {
            stationDetailPanelObj.closePanel();
            stationDetailPanelObj = null;
            detailInitedFlag = false;
          }
        }
      });
    }
  }

  /**
   * Terminates the detail update thread.
   */
  public void terminateUpdateThread()
  {
    // The thread is only told to terminate and is not joined. It may still be running for a short
    // time after this returns.
    synchronized(updateThreadSyncObj)
    {
      if(updateThreadObj == null)
        return;
      updateThreadObj.terminate();
      updateThreadObj = null;
    }
    if(Client.getShowDebugFlag())
      System.out.println("Terminated update thread for \"" + name + "\"");
  }

  /**
   * Submit a usage-change request for this station.
   * @param controlPanel panel for the control-usage feature (or null).
   * @param usageStr the usage change string.
   */
  public void submitUsageChange(final ControlUsageJPanel controlPanel,
                                                              String usageStr)
  {
    // A running changer is terminated before a new one starts. The new thread then waits for
    // changerRunningFlag to clear before it sends anything.
    if(changerRunningFlag && usageChangeThread != null)
      usageChangeThread.terminate();  //terminate any running change thread
    //create and start new change thread
    usageChangeThread = new ControlUsageChanger(controlPanel,usageStr);
    usageChangeThread.start();
  }

  /**
   * Stops (terminates) the thread for control-usage-change requests.
   */
  public void closeUsageChange()
  {
    if(usageChangeThread != null)
      usageChangeThread.terminate();
    usageChangeThread = null;
  }

  /**
   * Compares this object to a specified object, using their string
   * representations.
   * @param o another station information object.
   * @return a negative integer, zero, or a positive integer as this object
   * is less than, equal to, or greater than the specified object.
   */
  public int compareTo(Object o)
  {
    return getComparableObject().compareTo(getComparableObject(o));
  }

  /**
   * Returns a comparable object for this object.
   * @return a comparable object.
   */
  private Comparable getComparableObject()
  {
    return getComparableObject(this);
  }

  /**
   * Returns an array of comparable objects for this object.
   * @return an array of comparable objects.
   */
  private Comparable[] getComparableObjects(int sortType)
  {
    Comparable[] rtnArr;
    switch(sortType)
    {
      case PERFORMANCE_SORT_TYPE:
        rtnArr = new Comparable[] {performanceSortIntegerObj};
      break;

      case NETCODE_SORT_TYPE:
        // NETCODE_SORT_TYPE compares the full name. The netcode comes before the '-' (see
        // getDisplayName), so names sort by netcode first, then by station code.
        rtnArr = new Comparable[] {getName()};
      break;

      case USAGELVL_SORT_TYPE:
        rtnArr = new Comparable[] {usageLevelSortIntegerObj};
      break;

      case USAGELVL_NETCODE_SORT_TYPE:
        rtnArr = new Comparable[] {usageLevelSortIntegerObj,getName()};
      break;

      case USAGELVL_PERF_SORT_TYPE:
        rtnArr = new Comparable[] {usageLevelSortIntegerObj,
                                              performanceSortIntegerObj};
      break;

      case USAGELVL_PERF_NETCODE_SORT_TYPE:
        rtnArr = new Comparable[] {usageLevelSortIntegerObj,
                              performanceSortIntegerObj,getName()};
      break;

      case PERFORMANCE_NETCODE_SORT_TYPE:
        rtnArr = new Comparable[] {performanceSortIntegerObj,getName()};
      break;

      default:
        // The default and STATION_CODE_SORT_TYPE both sort by toString(), which is the full
        // station name, netcode included.
        rtnArr = new Comparable[] {getComparableObject()};
      break;
    }
    return rtnArr;
  }

  /**
   * Returns a comparable object for the given object.
   * @param o another station information object.
   * @return a comparable object.
   */
  private static Comparable getComparableObject(Object o)
  {
    return o.toString();    //return object converted to a string
  }

  /**
   * Compares an object to this object with respect to a sort type.  If the
   * argument is not a <code>StationInfoBlock</code> than this method
   * returns the same result as defined for the standard compareTo() method.
   * If the argument is a <code>StationInfoBlock</code> object than the
   * sort type is used to determine which comparable object(s) is (are) used
   * for the comparison.  The objects are compared in the same order as
   * called-out by the sort type.
   * @param o another station information object.
   * @param sortType one of the *_SORT_TYPE constants.
   * @return a negative integer, zero, or a positive integer as this object
   * is less than, equal to, or greater than the specified object.
   */
  public int compareTo(Object o, int sortType)
  {
    if(o instanceof StationInfoBlock)
    {
      StationInfoBlock sBlockObj = (StationInfoBlock)o;
      Comparable[] thisCompObjects = this.getComparableObjects(sortType);
      Comparable[] otherCompObjects = sBlockObj.getComparableObjects(sortType);
      // Walks the two key arrays in step and returns at the first non-zero result; if all shared
      // keys tie, the result is 0 even when one array is longer. Every sort type gives both sides
      // arrays of the same length, so a tie means every key is equal.
      for(int i = 0; ; ++i)
      {
        int retVal = thisCompObjects[i].compareTo(otherCompObjects[i]);
        if (retVal != 0)
          return retVal;
        if(i >= (thisCompObjects.length-1) || i >= (otherCompObjects.length-1))
          return retVal;
      }
    }
    else    //object has no sort type; do normal compare
      return compareTo(o);
  }

  /**
   * Determines if the specified object is equal to this object.  The result
   * is <code>true</code> if the string representation of the given object
   * matches the station name of this object.
   * @param obj the object to compare with.
   * @return <code>true</code> if the objects are the same;
   * <code>false</code> otherwise.
   */
  public boolean equals(Object obj)
  {
    // Equality and the hash use only toString() (the name), so blocks for the same station are
    // equal whatever their status. A String argument that equals the name also compares equal
    // here, but the String does not compare equal back.
    return getComparableObject().equals(getComparableObject(obj));
  }

  public int hashCode()
  {
    return getComparableObject().hashCode();
  }
  
  /**
   * Starts a thread to fetch parameter information.
   * @param paramHistoryPanel panel to receive the fetched items.
   */
  public void startParamInformationFetch(ParamHistoryJPanel paramHistoryPanel)
  {
    if(informationFetcherRunningFlag && fetchInformationThread != null)
      fetchInformationThread.terminate();  //terminate any running thread
    //create and start new fetch thread
    fetchInformationThread = new ParamInformationFetcher(paramHistoryPanel);
    fetchInformationThread.start();
  }

  /**
   * Starts a thread to fetch parameter history and component-set
   * data.
   * @param paramHistoryPanel panel to receive the fetched items.
   * @param startSecs start time for fetch.
   * @param endSecs end time for fetch.
   * @param fetchCompSetFlag true to fetch component-set data.
   * @param splitFetchTimesArr an array of split time points
   * (seconds since 1-1-1970) for separate fetches or null if no splitting.
   */
  public void startParamHistoryFetch(ParamHistoryJPanel paramHistoryPanel,
                                          long startSecs,long endSecs,
                    boolean fetchCompSetFlag,long[] splitFetchTimesArr)
  {
    if(historyFetcherRunningFlag && fetchHistoryThread != null)
      fetchHistoryThread.terminate();  //terminate any running history thread
    //create and start new fetch thread
    fetchHistoryThread = new ParamHistoryFetcher(paramHistoryPanel,startSecs,
                             endSecs,fetchCompSetFlag,splitFetchTimesArr);
    fetchHistoryThread.start();
  }

  /**
   * Stops (terminates) the thread for fetching history data.
   */
  public void closeHistoryFetch()
  {
    if(fetchHistoryThread != null)
      fetchHistoryThread.terminate();  //terminate any running history thread
    fetchHistoryThread = null;
  }

  /**
   * Sets the server-setup time value (used to check for server restart).
   * @param timeVal the server-setup time value.
   */
  public void setLastDetailServerTime(long timeVal)
  {
    lastDetailServerTime = timeVal;
  }

  /**
   * Returns the last server-setup time value (used to check for server restart).
   * @return the last server-setup time value.
   */
  public long getLastDetailServerTime()
  {
    return lastDetailServerTime;
  }

  /**
   * Gets the detail initialized flag.
   * @return true if the detail info has been requested and initialized.
   */
  public boolean getDetailInitedFlag()
  {
    return detailInitedFlag;
  }

  /**
   * Gets the client object for this station.
   * @return The client object for this station.
   */
  public Client getClientObj()
  {
    return this.clientObj;
  }

  /**
   * Gets the control usage change running flag.
   * @return true if the control usage change process is running.
   */
  public boolean getChangerRunningFlag()
  {
    return changerRunningFlag;
  }

  /**
   * Gets the history fetch thread running flag.
   * @return true if the history fetch thread is running.
   */
  public boolean getHistoryFetcherRunningFlag()
  {
    return historyFetcherRunningFlag;
  }

  /**
   * Returns a string representation of the this station information object.
   * @return a string representation of the this station information object.
   */
  public String toString()
  {
    return name;
  }

  /**
   * Returns a string representation of the this station information object.
   * @return a string representation of the this station information object.
   */
  public String getDisplayString()
  {
    return "{" + name + ", " + statusLevel + ", " + usageLevel + "}";
  }

  /**
   * Requests and initializes the station detail information.
   * @return true if station detail information was loaded and initialized
   * successfully.
   */
  public boolean initStationInfo()
  {
    // The check and the load happen under one lock, so two callers cannot both load the table.
    synchronized(initStationInfoSyncObject)
    {
      if(detailInitedFlag)       //if that data was already initialized then
        return true;             //return with success
      //call method that does the work:
      final boolean rFlag = doInitStationInfo(0);
      if(rFlag)        //if that data was initialized OK then
        detailInitedFlag = true;
      return rFlag;
    }
  }

  /**
   * Determines if client is using the 'updateStationExtended2()'
   * method to update the station information.
   * @return true if client is using the 'updateStationExtended2()'
   * method to update the station information; false if not.
   */
  public boolean isExtendedStationUpdates()
  {
    return (clientObj != null && clientObj.isExtendedStationUpdates());
  }

  /**
   * Does the work for 'initStationInfo()'.
   * @param snapshotTimeVal snapshot time in seconds; zero for no snapshot.
   * @return true if station detail information was loaded and initialized
   * successfully.
   */
  protected boolean doInitStationInfo(long snapshotTimeVal)
  {
    boolean rFlag = true;
    // The table is cleared and the server time reset first, so a failed load leaves the table
    // empty and the next try starts over.
    paramsTable.clear();           //clear table and time flag
    lastDetailServerTime = 0;
    if(clientObj == null)       //client object not set; return false
      return false;
    final boolean alphaSortItemsFlag = clientObj.getAlphaSortItemsFlag();
    final boolean noUsageKeyFlag = clientObj.getNoUsageKeyFlag();
    if(originalOrderFlag)
    {       //using original item order
      if(!clientObj.initStationDetail(this,paramsTable))
        return false;
      if(alphaSortItemsFlag)
        paramsTable.sortTableItems(1);  //sort first column
      // The blank separates the station parameters (the first numSPs entries) from the detail
      // parameters that the update appends after them.
      addDisplayBlank();
      final int numSPs = paramsTable.size();
      if(snapshotTimeVal <= 0)
      {    //non-snapshot mode
        if(!clientObj.updateStationDetail(this))
          return false;
      }
      else
      {    //snapshot mode
        if(!clientObj.fetchStationSnapshot(this,snapshotTimeVal))
          return false;
      }
      int count;
      final Enumeration e = paramsTable.elements();
      // Skips the station parameters to reach the first entries added by the update, where
      // performance or usage entries are expected.
      for(int i=0; i<numSPs; ++i)       //skip initial entries
      {
        if(!e.hasMoreElements())
          break;
        e.nextElement();
      }
      count = 0;
      Object obj;
      while(e.hasMoreElements())      //look for next few entries
      {
        if(!((obj=e.nextElement()) instanceof ParamInfoBlock))
          continue;               //next is not data block; skip it
        final ParamInfoBlock pBlock = (ParamInfoBlock)obj;
        final String paramName;
        if((paramName=pBlock.getName()) == null)
          continue;               //null param name; skip it
        if(isPerformanceName(paramName) &&
                                pBlock.getStatusLevel() != null)
        {     //performance detected
          sLevelParamBlk = pBlock;        //save this parameter info block
          ++count;
          // When sorting, the scan goes on past performance so a following usage entry can join
          // the fixed top group. It checks at most 2 entries.
          if(!alphaSortItemsFlag || noUsageKeyFlag)
            break;
        }
        else if(noUsageKeyFlag || !isUsageLevelName(paramName))
          break;         //not performance or usage; quit looking
        else
          ++count;
        if(count >= 2)
          break;
      }
      if(alphaSortItemsFlag)          //if sort requested then
        paramsTable.sortTableItems(numSPs + count);
    }
    else
    {       //using new item order
      // Station and detail parameters are loaded into separate tables and then merged in this
      // order: top status entries, the rest of the detail parameters, and the remaining station
      // parameters.
      final ParamInfoTable sParams = new ParamInfoTable(this);
      if(!clientObj.initStationDetail(this,sParams))   //get initial data
        return false;
      final ParamInfoTable dParams = new ParamInfoTable(this);
      if(snapshotTimeVal <= 0)
      {    //non-snapshot mode
        if(!clientObj.updateStationDetail(this,dParams,sParams)) //get details
          return false;
      }
      else
      {    //snapshot mode
        if(!clientObj.fetchStationSnapshot(this,snapshotTimeVal,dParams))
          return false;
      }
      if(alphaSortItemsFlag)          //if sort requested then
        sParams.sortTableItems(1);            //sort first column
      Object obj;
      //add first station-parameter to station-parameter table
      Enumeration sEnum = sParams.elements();
      // Only the first station parameter goes to the top. The rest are appended after the detail
      // parameters.
      if(sEnum.hasMoreElements() &&
                            (obj=sEnum.nextElement()) instanceof ParamInfoBlock)
      {      //first item found
        final ParamInfoBlock pBlock = (ParamInfoBlock)obj;
        if(pBlock.getName() != null)       //if name is set then
          if(!addParam(pBlock))                    //add block to table
            rFlag = false;
      }
      //initialize destination-parameter enumerator
      Enumeration dEnum = dParams.elements();
      int topCount = 1;
      ParamInfoBlock pBlock = null;
      //add first two destination-parameters to station-parameter table
      while(dEnum.hasMoreElements())
      {
        if(!((obj=dEnum.nextElement()) instanceof ParamInfoBlock))
          continue;            //next is not data block; skip it
        pBlock = (ParamInfoBlock)obj;
        // The count starts at 1 for the station parameter, so entries past the first two detail
        // parameters stop the top group. The block that stopped the loop stays in pBlock.
        if(++topCount > 3)     //count first two entries only
          break;
        final String paramName;
        if((paramName=pBlock.getName()) == null)
          continue;            //null param name; skip it
        if(isPerformanceName(paramName) &&
                                pBlock.getStatusLevel() != null)
        {     //performance detected
          sLevelParamBlk = pBlock;        //save this parameter info block
        }
        else if(noUsageKeyFlag || !isUsageLevelName(paramName))
          break;                    //not performance or usage; quit looking
        if(!addParam(pBlock))
          rFlag = false;
        // Removes the block from dParams so it is not added again when dParams is merged below.
        dParams.remove(pBlock);          //remove previously added item
        pBlock = null;
      }
      addDisplayBlank();
      //if additional performance or usage items found then add them
      //to station-parameter table:
      if(pBlock != null)
      {
        while(true)               //leave loop with 'pBlock' referencing
        {                         //last entry found (or null if none)
          if(pBlock.getName() != null &&         //null name; skip item
                                 pBlock.getStatusLevel() != null)
          {      //non-null status-level class: add block to table
            if(!addParam(pBlock))
              rFlag = false;
            dParams.remove(pBlock);          //remove previously added item
          }
          if(!dEnum.hasMoreElements() ||
                !((obj=dEnum.nextElement()) instanceof ParamInfoBlock))
            break;
          pBlock = (ParamInfoBlock)obj;
        }
        if(alphaSortItemsFlag)        //if sort requested then
          paramsTable.sortTableItems(topCount);          //sort first items
        addDisplayBlank();
      }
      if(alphaSortItemsFlag)          //if sort requested then
        dParams.sortTableItems(0);              //sort first column
      //add non-null destination-parameters to station-parameter table
      int count = 0;
      dEnum = dParams.elements();
      while(dEnum.hasMoreElements())
      {
        if((obj=dEnum.nextElement()) instanceof ParamInfoBlock)
        {    //current entry is a block
          pBlock = (ParamInfoBlock)obj;
          if(pBlock.getName() != null)
          {
            if(!addParam(pBlock))     //add it to station-parameter table
              rFlag = false;
            ++count;
          }
        }
      }
      if(count > 0)
        addDisplayBlank();            //if any items added then add blank
      //add remaining station-parameter blocks to station-parameter table
      while(sEnum.hasMoreElements())
      {
        if((obj=sEnum.nextElement()) instanceof ParamInfoBlock)
        {    //current entry is a block
          pBlock = (ParamInfoBlock)obj;
          if(pBlock.getName() != null)
            addParam(pBlock);         //add it to station-parameter table
        }
      }
    }
    // The tab color is worked out only when that option is on; otherwise the saved color stays as
    // it was.
    if(clientObj.getStaDetTabColorFlag())
    {  //tab coloring enabled
      setDetailTabColor();
    }
    return rFlag;
  }

  /**
   * Determines if the given parameter name string is a plain performance
   * string (uses simple heuristics).
   * @param nameStr parameter name string to be checked.
   * @return true if the name string is a performance string; false if not.
   */
  private boolean isPerformanceName(String nameStr)
  {
    // Any name containing "performance" in any letter case counts as a performance parameter.
    if(nameStr.toLowerCase().indexOf("performance") >= 0)
      return true;
    return false;
  }

  /**
   * Determines if the given parameter name string is a plain usage
   * string (uses simple heuristics).
   * @param nameStr parameter name string to be checked.
   * @return true if the name string is a usage string; false if not.
   */
  private boolean isUsageLevelName(String nameStr)
  {
    if(nameStr.equalsIgnoreCase("Usage Level") ||
                                  nameStr.equalsIgnoreCase("Usage"))
      return true;
    return false;
  }

  /**
   * Sets the color for the detail tab's label according to the current
   * status (if that option is enabled).
   */
  public void setDetailTabColor()
  {
    final StatusLevelTag sLevel;
    // Stations without a performance parameter, or with a null status, get the black default.
    final int clrVal = ((sLevelParamBlk != null) &&
                  (sLevel=sLevelParamBlk.getStatusLevel()) != null) ?
                                   sLevel.getColorRGB() : Color.black.getRGB();
    // The color is pushed to the panel only when it changes. The value is saved even while no
    // panel exists, so doOpenDetailDisplay can apply it later.
    if(clrVal != tabClrRGBValue)
    {  //indicates that status color may have changed
      tabClrRGBValue = clrVal;      //save current tab's RGB color value
      if(SwingUtilities.isEventDispatchThread())	    //AWT thread
      {
        if(stationDetailPanelObj != null)
        {    //detail panel has previously been created
          stationDetailPanelObj.setTabColor(clrVal);
        }
      }
      else                                            //not AWT thread
      {  //queue color update for AWT thread
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            if(stationDetailPanelObj != null)
            {    //detail panel has previously been created
              stationDetailPanelObj.setTabColor(clrVal);
            }
          }
        });
      }
    }
  }

  /**
   * Adds an entry to the performance list, unless the performance value
   * matches that of the last entry in the list.
   * @param statusLevelValue the status level value for the entry.
   */
  private void addPerformanceListEntry(Integer statusLevelValue)
  {
    final long currentTimeMillis;
    if(clientObj != null)
      currentTimeMillis = clientObj.getCurTimeForStationInfoBlocks();
    else
      currentTimeMillis = System.currentTimeMillis();    //get current time
    NameValueTimeBlock blockObj;
    synchronized(performanceList)
    {     //synchronize access to performance list
      // Old entries are trimmed before the duplicate check, so the comparison is made against the
      // last entry that remains.
      doCheckPerformance(currentTimeMillis);          //clean old entries, if any
      int perfListSize;
      Object obj;
      // Consecutive identical status values make a single list entry. This keeps the list as a
      // record of changes and avoids queueing a duplicate detail fetch.
      if((perfListSize=performanceList.size()) > 0 &&
         (obj=performanceList.get(perfListSize-1)) instanceof ValueTimeBlock &&
                                  statusLevelValue.equals(((ValueTimeBlock)obj).data))
      {  //new performance is same as previous and last data point exists
        return;        //don't update list and don't start new detail thread
      }
      //create and add new name-value-time block
      blockObj = new NameValueTimeBlock(name,statusLevelValue,
                                           ValueTimeBlock.getTimestamp(currentTimeMillis));
      performanceList.add(blockObj);
    }
    // The fetcher queue is fed outside the list lock. The block was fully built inside the lock
    // and is not changed after that.
    if(fetchPerfDetInfoFlag && performanceInfoFetcherObj != null &&
                clientObj.isLowerThanPerfToolTipLevel(statusLevelValue))
    {    //info fetch flag set and performance level is below tool-tip level
      performanceInfoFetcherObj.addBlockToQueue(blockObj);
    }
  }

  /**
   * Adds NODATA_STATUSLVL_INTOBJ entry to performance list.
   */
  public void addNoDataPerformanceListEntry()
  {
    addPerformanceListEntry(Client.NODATA_STATUSLVL_INTOBJ);
  }

  /**
   * Adds performance entries (which may contain NodeDataBlock objects and/or
   * Client.NODATA_STATUSLVL_INTOBJ objects) to the beginning of the
   * performance-list object.  Entries having timestamp values matching
   * or later than the first entry in the list are not added to the
   * list.
   * @param entriesList the list of entries to be added.
   */
  public void prependPerformanceListEntries(List entriesList)
  {
    if(entriesList != null)
    {
      int entriesListSize;
      if((entriesListSize=entriesList.size()) > 0)
      {     //entries list object is not null and not empty
        synchronized(performanceList)
        {   //synchronize access to performance list object
          Object obj;
          if(performanceList.size() > 0 &&
              (obj=performanceList.get(0)) instanceof ValueTimeBlock)
          {  //performance list not empty and first entry is a ValueTimeBlock
             // get the timestamp for the first entry in the list
            final long firstTimestampVal = ((ValueTimeBlock)obj).timestamp;
             //drop trailing entries that are not earlier than the
             // first entry already in the list
            int p = entriesListSize;
            // Scans backward from the end of the incoming list. At the first entry that is earlier
            // than the current head, or is not a ValueTimeBlock, everything up to and including
            // that entry is prepended. If no entry qualifies, nothing is added.
            do
            {
              if(!((obj=entriesList.get(p-1)) instanceof ValueTimeBlock) ||
                                  ((ValueTimeBlock)obj).timestamp < firstTimestampVal)
              {   //current entry not a ValueTimeBlock or is earlier than first entry in list
                if(p < entriesListSize)
                { //entries removed
                  //create a sub list with the new list size
                  entriesList = entriesList.subList(0,p);
                }
                //add the filtered list to performance list
                performanceList.addAll(0,entriesList);
                break;
              }
            }
            while(--p > 0);
          }
          else
          {  //performance list empty or first entry is not a ValueTimeBlock
            // add whole list to beginning of performance list:
            performanceList.addAll(0,entriesList);
          }
        }
      }
    }
  }

  /**
   * Returns the timestamp value for the first entry in the performance
   * list.
   * @return The timestamp value; or zero if not available.
   */
  public long getFirstPerfEntryTimestamp()
  {
    Object obj;
    synchronized(performanceList)
    {    //synchronize access to performance list
      if(performanceList.size() <= 0 ||
              !((obj=performanceList.get(0)) instanceof ValueTimeBlock))
      {  //performance list empty or first entry is not a ValueTimeBlock
        return 0;
      }
    }
    // The timestamp is read after the lock is released. The block reference was already taken, so
    // a concurrent removal does not affect the value returned.
    return ((ValueTimeBlock)obj).timestamp;
  }

  /**
   * If necessary, cleans old entries from the performance list.
   * @param currentTimeMillis the current time, in milliseconds since 1/1/70.
   */
  public void checkPerformance(long currentTimeMillis)
  {
    synchronized(performanceList)
    {    //synchronize access to performance list:
      doCheckPerformance(currentTimeMillis);        //clean old entries, if any
    }
  }

  /**
   * If necessary, cleans old entries from the performance list.
   * <b>Note:</b> Access to performance list needs to be synchronized before
   * calling this method.
   * @param currentTimeMillis the current time, in milliseconds since 1/1/70.
   */
  private void doCheckPerformance(long currentTimeMillis)
  {
    // No trimming is done in historical-snapshot mode, so the history shown for a past time is
    // kept whole.
    if(clientObj != null && clientObj.getHistoricalSnapshotTime() <= 0 &&
                                                   performanceList.size() > 0)
    {    //historical-snapshot flag is off and perf. list still has items
      int maxNumPerfValues = clientObj.getMaxNumPerfValues();
      // The count limit is applied first by dropping the oldest entries from the front. A maximum
      // of 0 empties the list.
      while(performanceList.size() > maxNumPerfValues)
        performanceList.remove(0);      //remove any extra items from list
      if(performanceList.size() <= 0)
        return;       //if list now empty then exit
      //get max performance value age in milliseconds, or zero if none:
      long maxAgePerfValuesMs= (long)(clientObj.getMaxAgePerfValuesDays()*
                                        8.64E07);
      //get minimum "keep" timestamp value:
      long minTimestamp = (maxAgePerfValuesMs > 0) ?
                          ValueTimeBlock.getTimestamp(currentTimeMillis-
                                                maxAgePerfValuesMs) : 0;
      // This cast assumes every list entry is a ValueTimeBlock. It matches what
      // addPerformanceListEntry adds.
      ValueTimeBlock vtb = (ValueTimeBlock)performanceList.get(0);
      // The list is assumed to be in time order, so only the front entries are checked against the
      // age limit.
      if(vtb.timestamp < minTimestamp)
      {  //oldest data point is older than the maximum age
        // Drops leading points only while the next point is also too old. The last too-old point
        // is kept as the value in force at the cutoff.
        while(performanceList.size() >= 2)
        { //in the following, we keep at least one data point
          final ValueTimeBlock nextVtb =
                          (ValueTimeBlock)performanceList.get(1);
          if(nextVtb.timestamp >= minTimestamp)
          {  //next value is within the maximum age; quit loop
            break;
          }
          //next value is also older than the maximum age; remove current
          //value and continue
          performanceList.remove(0);
          vtb = nextVtb;
        }
        //if necessary, change timestamp value in first point:
        vtb.timestamp = minTimestamp;
      }
    }
  }

  /**
   * Clears the expand-station-symbols performance list.
   */
  public void clearPerformanceList()
  {
    performanceList.clear();
  }

  /**
   * Checks if an performance-information should be fetched for the specified
   * status level value, and starts the associated thread if necessary.
   * @param statLevelValObj the status level (should be an Integer object).
   * @param blockObj block-object to be used for fetching information.
   */
  public void checkFetchPerfDetInfo(Integer statLevelValObj,
                                 NameValueTimeBlock blockObj)
  {
    // No null checks are done here. The one-argument overload checks the fetcher first.
    if(clientObj.isLowerThanPerfToolTipLevel(statLevelValObj))
    {  //performance level is lower than "special" tool tip level
      performanceInfoFetcherObj.addBlockToQueue(blockObj);
    }
  }

  /**
   * Checks if an performance-information should be fetched and starts
   * the associated thread if necessary.
   * @param blockObj block-object to be used for fetching information.
   */
  public void checkFetchPerfDetInfo(NameValueTimeBlock blockObj)
  {
    if(performanceInfoFetcherObj != null &&
                 blockObj.data instanceof Integer)
    {    //client station has performance info fetcher and status level is integer
      checkFetchPerfDetInfo((Integer)blockObj.data,blockObj);
    }
  }

  /**
   * Returns the sort type for the given text string.
   * @param sortTypeText the sort type text string.
   * @return One of the *_SORT_TYPE constants.
   */
  public static int getSortType(String sortTypeText)
  {
    final int sortType;
    // Any text that is not recognized gives the default sort type; null text throws.
    if(sortTypeText.equals(STATION_CODE_SORT_TYPE_TEXT))
      sortType = STATION_CODE_SORT_TYPE;
    else if(sortTypeText.equals(NETCODE_SORT_TYPE_TEXT))
      sortType = NETCODE_SORT_TYPE;
    else if(sortTypeText.equals(PERFORMANCE_SORT_TYPE_TEXT))
      sortType = PERFORMANCE_SORT_TYPE;
    else if(sortTypeText.equals(PERFORMANCE_NETCODE_SORT_TYPE_TEXT))
      sortType = PERFORMANCE_NETCODE_SORT_TYPE;
    else if(sortTypeText.equals(USAGELVL_SORT_TYPE_TEXT))
      sortType = USAGELVL_SORT_TYPE;
    else if(sortTypeText.equals(USAGELVL_NETCODE_SORT_TYPE_TEXT))
      sortType = USAGELVL_NETCODE_SORT_TYPE;
    else if(sortTypeText.equals(USAGELVL_PERF_SORT_TYPE_TEXT))
      sortType = USAGELVL_PERF_SORT_TYPE;
    else if(sortTypeText.equals(USAGELVL_PERF_NETCODE_SORT_TYPE_TEXT))
      sortType = USAGELVL_PERF_NETCODE_SORT_TYPE;
    else
      sortType = DEFAULT_SORT_TYPE;
    return sortType;
  }

  // For efficiency, we avoid sorting by default.  This method lets us decide this.
  public static boolean isResortNeeded(int sortType)
  {
    // The name-based sorts report that no re-sort is needed, because name order does not change
    // when status changes.
    switch(sortType)
    {
      case PERFORMANCE_SORT_TYPE:
      case PERFORMANCE_NETCODE_SORT_TYPE:
      case USAGELVL_SORT_TYPE:
      case USAGELVL_NETCODE_SORT_TYPE:
      case USAGELVL_PERF_SORT_TYPE:
      case USAGELVL_PERF_NETCODE_SORT_TYPE:
        return true;
      default:
                 return false;   // no resort needed.
    }
  }

  /**
   * Set the performanceSortIntegerObj Value.
   * A value of zero is mapped to the maximum integer value so that it
   * sorts after all other values.
   */
  private void setPerfSortIntegerObj(Integer valObj)
  {
    if (valObj.intValue() == 0)
      performanceSortIntegerObj = MAX_INTEGER_VALUE;
    else
      performanceSortIntegerObj = valObj;
  }

  /**
   * Calculates the performance text (string) for the station info block from:
   *  - the usage level
   *  - the status value.
   * If the usage is unknown then the status value is considered to be unknown,
   * which we map to an unknown performance.
   *
   * Also sets up the performanceSortIntegerObj via invokation of setPerfSortIntegerObj().
   */
  public void updatePerformance()
  {
    String newPerformanceText;
    Integer statusLevelValue;
    String usageLevelName;

    // If the usage or status is missing, or the usage is the undefined tag, performance is
    // reported as "Unknown" with the unknown status value, whatever the status is.
    if ((this.usageLevel == null) || (this.statusLevel == null) ||
        ((usageLevelName = this.usageLevel.getName()) == null) ||
        usageLevelName.equalsIgnoreCase(StatusUsageTables.getUndefinedUsageTag().getName())

       )
    {
      newPerformanceText = defaultPerformanceText;
      statusLevelValue = new Integer(StatusUsageTables.getUnknownStatusTagValue());
    }
    else
    {
      newPerformanceText = this.statusLevel.getName();
      statusLevelValue = new Integer(this.statusLevel.getValue());
    }
    if (!newPerformanceText.equals(performanceText))
    {
      this.performanceText = newPerformanceText;
    }
    // The sort object is replaced only when the value changes. A stored MAX_INTEGER_VALUE never
    // equals an incoming 0, so a 0 is mapped again on each call; the result is the same.
    if (!statusLevelValue.equals(performanceSortIntegerObj))
    {
      setPerfSortIntegerObj(statusLevelValue);
    }
    // History is recorded only when the client keeps at least one performance value. With no
    // client, entries are always added.
    if ((clientObj == null) || (clientObj.getMaxNumPerfValues() > 0))
    {
      addPerformanceListEntry(statusLevelValue);
    }
  }

  /**
   * Creates and returns the tool-tip string for this object.
   * @return The tool-tip string, or null if none.
   */
  public String getToolTipForButtonText()
  {
    return (clientObj != null) ?
                   clientObj.getToolTipForStationButton(this) : null;
  }

  /**
   * Class StationDetailUpdater is a thread used to retrieve TriNet watch
   * station detail information.
   */
  private class StationDetailUpdater extends IstiThread
  {
    /** Station detail panel object for this thread. */
    protected final StationDetailJPanel updaterDetailPanel;
    /** Flag for "Loading station information" popup shown. */
    protected boolean loadingInfoPopupShownFlag = false;
    /** Base text used for popup panel. */
    protected final String popupBaseTextStr =
                                            "Loading station information";
    /** Title text used for popup panel. */
    protected final String popupTitleTextStr =
                                       "Opening Station Detail Display";

    /**
     * Creates a thread used to retrieve TriNet watch station information.
     * @param threadNameStr name for this thread.
     * @param updaterDetailPanel station detail panel object for this
     * thread.
     */
    public StationDetailUpdater(String threadNameStr,
                                 StationDetailJPanel updaterDetailPanel)
    {
      // The sequence number keeps thread names unique between instances.
      super(threadNameStr + '-' + nextThreadNum());
      this.updaterDetailPanel = updaterDetailPanel;
    }

    /**
     * Creates a thread used to retrieve TriNet watch station information.
     * @param updaterDetailPanel station detail panel object for this
     * thread.
     */
    public StationDetailUpdater(StationDetailJPanel updaterDetailPanel)
    {
      this("StationDetailUpdaterThread",updaterDetailPanel);
    }

    /**
     * Performs the work for this station detail information retriever
     * thread (required method for thread type).
     */
    public void run()
    {
      int attemptCount = 0;
      try
      {
        if(!detailInitedFlag)
        {    //detail info not yet loaded; show loading popup panel
          showPopupMessage();
        }
        //do not continue if another updater is running; use short loop
        // so updater can be terminated while waiting
        do
        {
          // updaterRunningFlag is checked and set without a lock. Its only aim is that one updater
          // runs at a time.
          if(!updaterRunningFlag)     //if other thread not running then
          {
            updaterRunningFlag = true;   //set flag for this instance
            //leave loop if thread has been terminated
            while(!isTerminated())
            {
              if(!detailInitedFlag)
              {    //detail info not yet loaded
                // initStationInfo sets detailInitedFlag on success, so the next cycle switches to
                // the real-time update branch.
                if(initStationInfo())
                {  //station parameter-list was loaded OK
                  //leave loop if thread has been terminated
                  if(isTerminated())
                    break;
                  if(Client.getShowDebugFlag())
                    System.out.println(
                              "Loaded initial station detail info for \"" + name + "\"");
                  numDynamicParams = getParamCount();
                  attemptCount = 0;
                  doInitialDetailLayout();     //do initial layout
                  // tell client to load help strings:
                  clientObj.loadParamHelpStrings(StationInfoBlock.this);
                }
                else
                {  //station parameter-list load failed; prepare for retry
                  if(!isTerminated())
                  {     //thread not terminated; notify client
                    if(updaterDetailPanel != null)
                    {    //GUI panel found; show station not connected
                      updaterDetailPanel.processDisplayUpdate(false);
                    }
                    System.err.println(
                              "Failed attempt to initialize station detail info "
                              + "for \"" + name + "\" (" + (++attemptCount) + ")");
                    // After 10 consecutive failed loads the panel is closed with an error. A
                    // successful load resets the count, so only failures in a row count.
                    if(attemptCount >= 10)
                    { //too many failures; close panel
                      System.err.println("  Too many failures -- closing " +
                                                        "detail panel");
                      showErrorPopupAndClose("Unable to initialize station detail");
                      break;      //out of 'while' loop
                    }
                  }
                }      //end of: else
              }        //end of: if(!detailInitedFlag)
              else
              {    //detail info loaded already; update with real-time info
                if(clientObj.updateStationDetail(
                              StationInfoBlock.this))    //load params
                {  //detail update OK
                  attemptCount = 0;
                  // If the parameter count differs from the count at load, or a reset is pending,
                  // the table no longer matches the laid-out panel. It is cleared and reloaded
                  // without sleeping.
                  if(getParamCount() != numDynamicParams || resetDetailsFlag)
                  { //number of returned params changed or
                    //need to clear old details
                    clearDetails();
                    showPopupMessage();
                    //skip 'paramsTable.updateChangedValues' call below and
                    //don't sleep -- do another init
                    continue;
                  }
                  if(updaterDetailPanel != null)
                  { //GUI panel found; show connected status
                    updaterDetailPanel.processDisplayUpdate(true);
                  }
                }
                else
                {  //detail update failed
                  if(!isTerminated())
                  {  //thread not terminated; notify client
                    if(updaterDetailPanel != null)
                    {    //GUI panel found; show not connected
                      updaterDetailPanel.processDisplayUpdate(false);
                    }
                    System.err.println(
                              "Failed update of station detail info for " +
                              "\"" + name + "\" (" + (++attemptCount) + ")");
                  }
                }
                paramsTable.updateChangedValues();   //update screen info
              }
              try
              {     //wait for a while
                // Both success and failure fall through to the same sleep. An interrupt ends the
                // updater.
                sleep(clientObj.getStaDetUpdateSleepMS());
              }
              catch(InterruptedException ex)
              {  //thread 'sleep' was interrupted
                break;       //leave 'while' loop
              }
            }
            // The flag is cleared only by the thread that set it. The return skips the shared
            // reset at the end.
            updaterRunningFlag = false;    //clear flag for this instance
            return;
          }
          try     //instance of this thread is running; wait
          {
            sleep(100);
          }
          catch(InterruptedException ex)
          {  //interrupt detected
          }
          //leave this loop if we are no longer in "waiting" loop,
          // which will happen when:
          // - this thread has been notified to terminate
          // - previously running update thread has terminated
        }
        while(!isTerminated());
        //terminated while waiting; running flag belongs to other updater
        return;
      }
      catch(Exception ex)
      {
        if(!isTerminated())
        {
          System.err.println("StationDetailUpdater:  Exception thrown:  " + ex);
          if(Client.getShowDebugFlag())
            ex.printStackTrace(System.err);
        }
      }
      // This is reached only after an exception. It clears the flag even if this thread did not
      // set it.
      updaterRunningFlag = false;
    }

    /**
     * Shows the centered waiting popup panel.
     */
    protected void showPopupMessage()
    {
      if(updaterDetailPanel != null)
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            if(!updaterDetailPanel.isPopupShowing())
            {
              // The flag is set on the event thread so doInitialDetailLayout removes only a popup
              // that this updater showed.
              loadingInfoPopupShownFlag = true;
              updaterDetailPanel.showPopupPanel(
                      popupBaseTextStr + " for \"" + name + "\"...",
                      popupTitleTextStr,"Cancel",
                      new ComponentAdapter()
                      {
                        public void componentHidden(ComponentEvent e)
                        {
                          loadingPopupRemoved();   //call back to this class
                        }
                      });
            }
          }
        });
      }
    }

    /**
    * Shows the error popup panel and closes the detail display at
    * dismiss.
    * @param msgStr the message to display.
    */
    protected void showErrorPopupAndClose(final String msgStr)
    {
      if(updaterDetailPanel != null)
      { //GUI panel found; show error popup
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            // set flag to indicate that startup process is completed
            //  (this prevents a call from 'loadingPopupRemoved()' inside
            //   the 'removePopupPanel()' call):
            detailInitedFlag = true;
            updaterDetailPanel.removePopupPanel(true);
            updaterDetailPanel.showPopupPanel(msgStr,"Error", "OK",
                new ComponentAdapter()
                    {
                      public void componentHidden(ComponentEvent e)
                      {
                        closeDetailDisplay();
                      }
                    });
          }
        });
      }
      else    //window panel not found
        closeDetailDisplay();       //close detail display here
    }

    /**
     * Does the initial layout of the details into the GUI window.
     */
    protected void doInitialDetailLayout()
    {
      if(updaterDetailPanel != null)
      {  //GUI panel exists; queue layout for AWT thread
        SwingUtilities.invokeLater(new Runnable()
                {
                  public void run()
                  {
                    updaterDetailPanel.layoutItems();         //layout details GUI
                    //show connected status
                    // call takes 'isConnectedForStation' flag:
                    updaterDetailPanel.processDisplayUpdate(true);
                    if(loadingInfoPopupShownFlag)
                    { //popup panel had been shown
                      updaterDetailPanel.removePopupPanel();
                      loadingInfoPopupShownFlag = false;
                    }
                  }
                });
      }
    }
  }

  /**
   * Class StationSnapshotFetcher is a thread used to retrieve TriNet
   * watch station snapshot information.
   */
  private class StationSnapshotFetcher extends StationDetailUpdater
  {
    /** Number of seconds since 1/1/1970 when snapshot was taken. */
    protected final long snapshotTimeVal;
    /** Base text used in popup panel. */
    protected final String popupBaseTextStr =
                                       "Loading station snapshot";
    /** Title text used in popup panel. */
    protected final String popupTitleTextStr =
                                  "Opening Station Snapshot Display";

    /**
     * Creates a thread used to retrieve TriNet watch station snapshot
     * information.
     * @param snapshotTimeVal number of seconds since 1/1/1970 when
     * snapshot was taken.
     * @param updaterDetailPanel station detail panel object for
     * this thread.
     */
    public StationSnapshotFetcher(long snapshotTimeVal,
                            StationDetailJPanel updaterDetailPanel)
    {
      super("StationSnapshotFetcherThread",updaterDetailPanel);
      this.snapshotTimeVal = snapshotTimeVal;
    }

    /**
     * Performs the work for this station details information thread
     * (required method for all threads).
     */
    public void run()
    {
      int attemptCount = 0;
      try
      {
        showPopupMessage();
        //leave loop if thread has been terminated
        while(!isTerminated())
        {
          // Snapshots load once and do not refresh. The loop ends on the first success.
          if(doInitStationInfo(snapshotTimeVal))
          {  //station snapshot info was loaded OK
            // Set only after a successful load; the live path sets it inside initStationInfo
            // instead.
            detailInitedFlag = true;
            if(isTerminated())        //leave loop if thread has been terminated
              break;
            if(Client.getShowDebugFlag())
              System.out.println("Loaded station snapshot info for \"" +
                                                              name + "\"");
            numDynamicParams = getParamCount();
            attemptCount = 0;
            doInitialDetailLayout();     //do initial layout
            // tell client to load help strings:
            clientObj.loadParamHelpStrings(StationInfoBlock.this);
            break;        //leave loop
          }
          //station snapshot info load failed; prepare for retry
          if(!isTerminated())
          {    //thread not terminated; notify client
            System.err.println("Failed attempt to initialize station " +
                  "snapshot info for \"" + name + "\" (" +
                              (++attemptCount) + ")");
            if(attemptCount >= 10)
            {      //too many failures; close snapshot panel
              System.err.println(
                          "  Too many failures -- closing snapshot panel");
              showErrorPopupAndClose("Unable to initialize " +
                                                  "station snapshot");
              break;      //out of 'while' loop
            }
          }
          try     //wait for a while before next retry
          {
            sleep(clientObj.getStaDetUpdateSleepMS());
          }
          catch(InterruptedException ex)
          {  //thread 'sleep' was interrupted
            break;
          }
        }
      }
      catch(Exception ex)
      {
        if(!isTerminated())
        {
          System.err.println(
                  "StationSnapshotFetcher:  Exception thrown:  " + ex);
          if(Client.getShowDebugFlag())
            ex.printStackTrace(System.err);
        }
      }
    }
  }

  /**
   * Class ControlUsageChanger is a thread used to send usage change
   * requests and monitor the results.
   */
  private class ControlUsageChanger extends IstiThread
  {
    /** Panel for the control usage change (may be null). */
    private final ControlUsageJPanel controlPanel;
    /** Usage change request string. */
    private final String usageStr;

    /**
     * Creates a thread used to send station usage change requests and
     * monitor the results.
     * @param controlPanel panel for the control usage change (may be
     * null).
     * @param usageStr usage change request string.
     */
    public ControlUsageChanger(ControlUsageJPanel controlPanel,
                                              String usageStr)
    {
      super("ControlUsageChangerThread-" + nextThreadNum());
      this.controlPanel = controlPanel;
      this.usageStr = usageStr;
    }

    /**
     * Performs the work for this control usage change monitor thread
     * (required method for all threads).
     */
    public void run()
    {
      long startTime = 0;
      long timeVal;
      int sleepCount,percentVal;
      int lastDispVal = -1;
      //leave loop if thread has been terminated
      do
      {
        if(!changerRunningFlag)
        {     //no usage change request currently running
          changerRunningFlag = true;     //set flag for this instance
          String retStr;
          if(clientObj != null && name != null && usageStr != null)
          {       //arguments are OK
            //send request to server:
            retStr = clientObj.submitUsageChange(name,usageStr);
          }
          else //arguments are not OK
            retStr = "Unable to submit usage change request.";
          if(retStr == null || retStr.length() <= 0)
          {       //submit OK; retrieve and check responses in loop
            // -1 means the timeout has not been fetched yet. While the server gives no timeout, no
            // progress is shown and polling continues.
            int usageTimeoutSecs = -1;
            //leave loop if thread has been terminated
            while(!isTerminated())
            {
              //do short sleep/termination-check intervals before next
              // communication with server
              for(sleepCount=0; !isTerminated(); ++sleepCount)
              {
                //leave loop if at least 0.5 seconds has elapsed
                if(sleepCount >= 10)
                  break;     //out of 'for' loop
                try
                {     //wait for a while
                  sleep(50);
                }
                catch(InterruptedException ex)
                {  //thread was interrupted
                  break;      //leave 'for' loop
                }
              }     //end of: 'for(sleepCount=0;...'
              //retrieve usage change status from server:
              retStr = clientObj.checkUsageResult(name);
              if(retStr != null && retStr.length() > 0)
                break;     //if results retrieved then leave loop
              //retrieve server-specified timeout value if needed:
              if(usageTimeoutSecs < 0)
              {  //server-specified timeout value not yet retrieved
                //get timeout value for this station from server:
                usageTimeoutSecs = clientObj.getUsageTimeout(name);
                if(usageTimeoutSecs < 0)    //timeout not set up; skip progress display
                  continue;
                //timeout successfully retrieved; save current time
                // to start timeout process:
                startTime = UtilFns.getSystemTimeSec();
              }
              //if we have the usage timeout value then check for timeout:
              if((timeVal=UtilFns.getSystemTimeSec()-startTime) >= 0)
              {     //timeout value available
                // Progress percentage, capped at 100; for example, 12 s of a 30 s timeout shows
                // 40%. A timeout of 0 shows 100%.
                if((percentVal=(usageTimeoutSecs > 0) ?
                        (int)(timeVal*100/usageTimeoutSecs) : 100) > 100)
                {    //timeout then reached
                  percentVal = 100;            //set timeout value to 100%
                }
                // Text is sent to the panel only when the percentage changes.
                if(percentVal != lastDispVal)
                {  //last value displayed (or initial value)
                  if(controlPanel != null)
                  {  //control-panel object exists; show percent done
                    controlPanel.setExtraFeedbackText(
                                                " (" + percentVal + "% done)");
                  }
                  lastDispVal = percentVal;
                }
              }
            }    //end of result-check loop
          }
          // A non-empty string is either a submit error or the final result. Either one is shown
          // as feedback.
          if(retStr != null && retStr.length() > 0)
          {    //result text retrieved
            if(controlPanel != null)
            {  //panel object found; send result to panel
              controlPanel.setFeedbackText(retStr);
            }
          }
          changerRunningFlag = false;
          break;      //leave this 'do-while' loop
        }
        try     //instance of this thread is running; wait
        {
          sleep(100);
        }
        catch(InterruptedException ex)
        {  //interrupt detected
        }
        //leave this loop if we are no longer in "waiting" loop,
        // which will happen when:
        // - this thread has been notified to terminate
        // - previously running update thread has terminated
      }
      while(!isTerminated());
    }
  }

  /**
   * Class ParamInformationFetcher is a thread used to fetch parameter
   * detail information.
   */
  private class ParamInformationFetcher extends IstiThread
  {
    /** Parameter history panel. */
    private final ParamHistoryJPanel paramHistoryPanel;
    /** Start time holder. */
    private final LongHolder startSecs = new LongHolder();
    /** End time holder. */
    private final LongHolder endSecs = new LongHolder();
    /** Number of data points holder. */
    private final IntHolder numPoints = new IntHolder();
    
    /**
     * Creates a thread used to fetch parameter information.
     * @param paramHistoryPanel ParamHistoryJPanel to receive the
     * fetched items.
     */
    public ParamInformationFetcher(ParamHistoryJPanel paramHistoryPanel)
    {
      super("ParamInformationFetcherThread-" + nextThreadNum());
      this.paramHistoryPanel = paramHistoryPanel;
    }

    /**
     * Performs the work for this parameter information fetcher thread
     * (required method for all threads).
     */
    public void run()
    {
      if(paramHistoryPanel == null)
        return;
      //leave loop if thread has been terminated
      do
      {
        // Waits in 100 ms steps until any earlier fetcher clears the flag; a fetcher that was
        // terminated while waiting never runs.
        if(!informationFetcherRunningFlag)
        {     //fetcher running flag not set
          informationFetcherRunningFlag = true;     //set flag for this instance
          //get parameter name from panel:
          final String paramName = paramHistoryPanel.getParamName();
          if(clientObj != null)
          {    //client object is set up
            // The holders are filled in by the client, and their values are passed to the panel
            // after the call returns.
            clientObj.fetchParameterInformation(
                              name,paramName,startSecs,endSecs,numPoints);
            //send fetched items to panel
            paramHistoryPanel.updateFetchedInformation(
                                 startSecs.value,endSecs.value,numPoints.value);
          }
          informationFetcherRunningFlag = false;    //clear flag for this instance
          break;      //leave this 'do-while' loop
        }
        try     //instance of this thread is running; wait
        {
          sleep(100);
        }
        catch(InterruptedException ex)
        {  //interrupt detected
        }
        //leave this loop if we are no longer in "waiting" loop,
        // which will happen when:
        // - this thread has been notified to terminate
        // - previously running fetcher thread has terminated
      }
      while(!isTerminated());
    }
  }
  
  /**
   * Class ParamHistoryFetcher is a thread used to fetch parameter
   * history and component-set data.
   */
  private class ParamHistoryFetcher extends IstiThread
  {
    /** Parameter history panel. */
    private final ParamHistoryJPanel paramHistoryPanel;
    /** Start and end times in seconds. */
    private final long startSecs,endSecs;
    /** True to fetch component-set data. */
    private final boolean fetchCompSetFlag;
    /** Array of split time points (seconds since 1-1-1970) for separate
     * fetches or null if no splitting. */
    private final long[] splitFetchTimesArr;

    /**
     * Creates a thread used to fetch parameter history and component-
     * set data.
     * @param paramHistoryPanel ParamHistoryJPanel to receive the
     * fetched items.
     * @param startSecs start time for history fetch.
     * @param endSecs stop time for history fetch.
     * @param fetchCompSetFlag true to fetch component-set data.
     * @param splitFetchTimesArr an array of split time points
     * (seconds since 1-1-1970) for separate fetches or null if no splitting.
     */
    public ParamHistoryFetcher(ParamHistoryJPanel paramHistoryPanel,
             long startSecs,long endSecs,boolean fetchCompSetFlag,
                                                  long[] splitFetchTimesArr)
    {
      super("ParamHistoryFetcherThread-" + nextThreadNum());
      this.paramHistoryPanel = paramHistoryPanel;
      this.startSecs = startSecs;
      this.endSecs = endSecs;
      this.fetchCompSetFlag = fetchCompSetFlag;
      this.splitFetchTimesArr = splitFetchTimesArr;
    }

    /**
     * Performs the work for this parameter history/comp-set information
     * fetcher thread (required method for all threads).
     */
    public void run()
    {
      if(paramHistoryPanel == null)
        return;
      //leave loop if thread has been terminated
      do
      {
        if(!historyFetcherRunningFlag)
        {     //history fetcher running flag not set
          historyFetcherRunningFlag = true;     //set flag for this instance
          //get parameter name from panel:
          final String paramName = paramHistoryPanel.getParamName();
          long sSecsVal = startSecs,eSecsVal;
          int arrIdx;
          // Splitting applies only with at least two split points. The first request then ends at
          // the first split point.
          if(splitFetchTimesArr != null && splitFetchTimesArr.length > 1)
            eSecsVal = splitFetchTimesArr[0];      //initial stop at first split point
          else
            eSecsVal = endSecs;
          for(arrIdx=0; ; )
          {       //loop for each split point
            final String dataStr;
            if(clientObj != null)
            {    //client object is set up
              dataStr = clientObj.fetchParameterHistory(
                           StationInfoBlock.this.getName(),paramName,sSecsVal,eSecsVal);
            }
            else
              dataStr = null;
            if(isTerminated() ||
                     !paramHistoryPanel.processFetchedHistoryString(dataStr))
            {     //thread has been terminated or error; quit now
              // A termination or a history string the panel rejects ends the fetch without loading
              // component-set data or showing items.
              break;
            }
            // Each split point closes one part, and a last part runs up to endSecs. For example,
            // with splits {10,20} over 0..30 the requests are 0-10, 10-20 and 20-30. A
            // single-element array gives the first request 0..endSecs and then a second request
            // endSecs..endSecs.
            if(splitFetchTimesArr != null)
            {     //split times being processed
              if(++arrIdx <= splitFetchTimesArr.length)
              {     //still processing split points; update start time
                sSecsVal = eSecsVal;
                //update end time or use end-time value for last part of process
                eSecsVal = (arrIdx < splitFetchTimesArr.length) ?
                                   splitFetchTimesArr[arrIdx] : endSecs;
                continue;
              }
            }
            if(fetchCompSetFlag)
            {    //fetch component-set data also
              final String dataStr2;
              if(clientObj != null)
              {    //client object is set up
                dataStr2 = clientObj.fetchParameterCompSet(name,paramName);
              }
              else
                dataStr2 = null;
              paramHistoryPanel.processFetchedCompSetString(dataStr2);
            }
            paramHistoryPanel.showFetchedHistoryItems();   //show fetched items in panel
            break;
          }
          // The flag is cleared even after an early break, so the next fetcher can run.
          historyFetcherRunningFlag = false;    //clear flag for this instance
          break;      //leave this 'do-while' loop
        }
        try     //instance of this thread is running; wait
        {
          sleep(100);
        }
        catch(InterruptedException ex)
        {  //interrupt detected
        }
        //leave this loop if we are no longer in "waiting" loop,
        // which will happen when:
        // - this thread has been notified to terminate
        // - previously running fetcher thread has terminated
      }
      while(!isTerminated());
    }
  }

  /**
   * Clear the cached station symbol information.
   */
  public void clearStationSymbolInformation()
  {
    // The cached symbol is cleared only on the event thread, since it is read and created there
    // without locking.
    if(SwingUtilities.isEventDispatchThread())      //AWT thread
      clearStationSymbolInformationNow();
    else                                            //not AWT thread; queue for AWT
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          clearStationSymbolInformationNow();
        }
      });
    }

  }

  /**
   * Clear the cached station symbol information, when on the Event Dispatch Thread
   */
  private void clearStationSymbolInformationNow()
  {
    stationSymbolInformation = null;
  }

  /**
   * Retrieve the station sybol information.  On the Event Dispatch Thread
   * the cached object is returned (and set up if necessary); on other
   * threads a new object is created.
   *
   * @return the station symbol information.
   */
  public StationSymbolInformation getStationSymbolInformation()
  {
    if(SwingUtilities.isEventDispatchThread())
    {
      if (stationSymbolInformation == null)
        stationSymbolInformation = new StationSymbolInformation(this);
      return stationSymbolInformation;
    }
    else
    {
      // Other threads get a new object each call, so the event-thread cache is never touched off
      // that thread.
      return new StationSymbolInformation(this);
    }
  }


  /**
   * Get the station's color, taking account of any color overrides.
   */
  public Color getStationColor()
  {
    return (getStationSymbolInformation()).colorObj;
  }
}
