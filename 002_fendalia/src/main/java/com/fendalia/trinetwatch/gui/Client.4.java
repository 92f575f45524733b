package com.fendalia.trinetwatch.gui;
import com.fendalia.trinetwatch.gui.plot.PerformanceOverTimePlot;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.ProcessUtilFns;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.PopPanelHost;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.SwingUtilities;

import org.omg.CORBA.BAD_OPERATION;

public class Client extends ConfigManager
{
  /**
   * Lock object, used to synchronize 'subset select' station updates.
   */
  private final Object updateSubsetStationsSyncObj = new Object();

  /**
   * Name of the loaded configuration file, or null if none (the default).
   */
  private String loadedConfigFnameStr = null;

  /**
   * Status level table to use, or null if none.
   */
  StatusLevelTable sLevelTable = null;

  /**
   * Usage level table to use, or null if none.
   */
  UsageLevelTable uLevelTable = null;

  /**
   * Table of station-agent information.
   */
  private final FifoHashtable agentsInfoTable = new FifoHashtable();

  /**
   * Flag set true when agent information is available from the server.
   */
  private boolean agentInfoAvailFlag = true;

  /**
   * Stations update counter value for triggering agents data updates.
   */
  private int agentsUpdateCounter = 0;

  /**
   * Table containing all station information.
   */
  final StationInfoTable stationsInfoTable;

  /**
   * Panel object shown when group tabs are selected.
   */
  private ReactorJPanel reactorPanel = null;

  /**
   * 'Pop up' panel host panel.
   **/
  private final PopPanelHost rootPopPanel = new PopPanelHost();

  /**
   * Panel containing all group selection methods.
   */
  private final SubsetSelectJPanel subsetSelectPanel = new SubsetSelectJPanel(this);

  /**
   * Object to call a callback method to save user settings.
   */
  private SaveUserSettingsCallBack saveUserSettingsObj = null;

  /**
   * Listener to cause the display window to be brought to the front (normal
   * priority).
   */
  private ActionListener frameToFrontListenerObj = null;

  /**
   * Time (in milliseconds) at which client was created.
   */
  private long clientStartupTimeMS = 0;

  /**
   * Name of CORBA acceptor-IOR output file.
   */
  String acceptorRefFile = "gui_acceptor_ior.ref";

  /**
   * Time stamp for communication path established, in milliseconds.
   */
  private long commEstablishedTime = 0;

  /**
   * Flag set true if extended station information is to be fetched on
   * all-stations updates.
   */
  private boolean useExtendedStationUpdatesFlag = false;

  /**
   * Default station-performance filter, or null if none.
   */
  private StationPerformanceFilter defaultStationFilter = null;

  /**
   * Time of historical snapshot to request, or 0 for currently-live snapshot
   * (the default).
   */
  private long historicalSnapshotTime = 0;

  /**
   * Panel for performance-over-time plot, or null if not used.
   */
  private PerformanceOverTimePlot perfOverTimePlotObj = null;

  /**
   * Panel for Map Bean applet.
   */
  private ClientMapBeanPanelIntf mapBeanPanelObj = null;

  /**
   * Callback for saving user settings.
   */
  interface SaveUserSettingsCallBack
  {
    /**
     * Called for a normal save of user settings.
     */
    public void save(boolean showDebugFlag);
    /**
     * Called for the save made when the program exits.
     */
    public void exitSave(boolean showDebugFlag);
  }

  /**
   * Sets-up and initializes the default station-performance filter.
   */
  protected void updateStationFilter()
  {
    // Created lazily on the first call. The 'Unknown' setting is reapplied on every call so later
    // changes to the display-unknown property take effect.
    if(defaultStationFilter == null)
      defaultStationFilter = new StationPerformanceFilter();
    defaultStationFilter.setPerformanceEnabled("Unknown",displayUnknownStationsFlagProp.booleanValue());
  }

  /**
   * Gets the time (in milliseconds) the client program was created.
   * @return The time (in milliseconds).
   */
  public long getClientStartupTimeMS()
  {
    return(clientStartupTimeMS);
  }

  /**
   * Gets the time stamp for communication path established.
   * @return The time stamp for communication path established, in
   * milliseconds.
   */
  public long getCommEstablishedTime()
  {
    return(commEstablishedTime);
  }

  /**
   * Returns a flag that indicates that times are shown in GMT.
   *
   * @return true if times are shown in GMT, false for local time.
   *
   */
  public boolean getTimeGMTFlag()
  {
    return(timeGMTFlagProp.booleanValue());
  }

  /**
   * Gets flag indicating if no usage-levels key is to be shown.
   * @return true if no usage-levels key is to be shown, false if not.
   */
  public final boolean getNoUsageKeyFlag()
  {
    return(noUsageKeyFlagProp.booleanValue());
  }

  /**
   * Returns the number of milliseconds to sleep between successive requests
   * for all-stations updates.
   * @return The number of milliseconds to sleep between successive requests
   * for all-stations updates.
   */
  public long getAllStaUpdateSleepMS()
  {
    return(allStaUpdateSleepMSProp.longValue());
  }

  /**
   * Returns the time (in milliseconds) to update the parameter history display in the station info panel.
   * @return The time (in milliseconds) to update the parameter history display.
   */
  public int getStaParamHistoryUpdateTimeMS()
  {
    return(staParamHistoryUpdateTimeMSProp.intValue());
  }

  /**
   * Gets the 'staDetColorChangeMS' value.
   * @return The 'staDetColorChangeMS' value, in milliseconds.
   */
  public long getStaDetColorChangeMS()
  {
    return(staDetColorChangeMSProp.longValue());
  }

  /**
   * Returns the station-change color value.
   * @return The station-change color value.
   */
  public Color getStationChangeColor()
  {
    return(stationChangeColor);
  }

  /**
   * Gets the 'background highlight color' value (station detail panel).
   * @return The 'background highlight color' value.
   */
  public Color getStaDetChangeColor()
  {
    return(staDetChangeColor);
  }

  /**
   * Gets the 'help text highlight color' value (station detail panel).
   * @return The 'help text highlight color' value.
   */
  public Color getStaDetHelpColor()
  {
    return(staDetHelpColor);
  }

  /**
   * Gets the 'background color' value (station detail panel).
   * @return The 'background color' value.
   */
  public Color getStaDetBkgrndColor()
  {
    return(staDetBkgrndColor);
  }

  /**
   * Gets the group-panel tab color-change flag value.
   * @return The group-panel tab color-change flag value.
   */
  public boolean getGroupTabColorFlag()
  {
    return(groupTabColorFlagProp.booleanValue());
  }

  /**
   * Gets the station-detail-panel tab color-change flag value.
   * @return The station-detail-panel tab color-change flag value.
   */
  public boolean getStaDetTabColorFlag()
  {
    return(staDetTabColorFlagProp.booleanValue());
  }

  /**
   * Gets the 'sButtonSelTimeoutSecs' value.
   * @return The 'sButtonSelTimeoutSecs' value.
   */
  public int getSButtonSelTimeoutSecs()
  {
    return(sButtonSelTimeoutSecsProp.intValue());
  }

  /**
   * Gets flag indicating no agent icons are to be put up.
   * @return true if no agent icons are to be put up, false if not.
   */
  public boolean getNoAgentIconsFlag()
  {
    return(noAgentIconsFlag);
  }

  /**
   * Gets the stations-monitor panel column data flag.
   * @return The stations-monitor panel column data flag.
   */
  public final boolean getStationColumnFlag()
  {
    return(stationColumnFlagProp.booleanValue());
  }

  /**
   * Gets the station sort-type value.
   * @return The station sort-type value.
   */
  public final int getStationSortType()
  {
    return(stationSortType);
  }

  /**
   * Gets a flag indicating if stations 'unknown' status is to be shown.
   * @return true if 'unknown' status is to be shown, false if not.
   */
  public final boolean getDisplayUnknownStationsFlag()
  {
    return(displayUnknownStationsFlagProp.booleanValue());
  }

  /**
   * Gets the 'maxNumPerfValues' value.
   * @return The 'maxNumPerfValues' value.
   */
  public int getMaxNumPerfValues()
  {
    return(maxNumPerfValuesProp.intValue());
  }

  /**
   * Gets the 'maxAgePerfValuesDays' value.
   * @return The 'maxAgePerfValuesDays' value.
   */
  public double getMaxAgePerfValuesDays()
  {
    return(maxAgePerfValuesDaysProp.doubleValue());
  }

  /**
   * Gets the 'maxAgeDetailPerfValuesDays' value.
   * @return The 'maxAgeDetailPerfValuesDays' value.
   */
  public double getMaxAgeDetailPerfValuesDays()
  {
    return(maxAgeDetailPerfValuesDaysProp.doubleValue());
  }

  /**
   * Sets the save-user-settings callback object.
   * @param obj The save-settings callback object.
   */
  public void setSaveUserSettingsObj(SaveUserSettingsCallBack obj)
  {
    saveUserSettingsObj = obj;
  }

  /**
   * Sets-up a listener to cause the display window to be brought to the front
   * (normal priority).
   * @param listenerObj An ActionListener object to cause the display window to
   * be brought to the front (normal priority).
   */
  public void setFrameToFrontListener(ActionListener listenerObj)
  {
    frameToFrontListenerObj = listenerObj;
  }

  /**
   * Calls the 'to front' listener, if defined (i.e. calls
   * 'actionPerformed' with an ActionEvent with the action string "front").
   */
  public void bringProgramFrameToFront()
  {
    if(frameToFrontListenerObj != null)
    {
      try
      {
        // The event source is this client and the action command is "front". Exceptions from the
        // listener are logged and not passed on.
        frameToFrontListenerObj.actionPerformed(
                                new ActionEvent(this,0,"front"));
      }
      catch(Exception ex)
      {
        System.err.println("Error bringing program frame to front:  " + ex);
        if(showDebugFlag)
          ex.printStackTrace();
      }
    }
  }

  /**
   * Shows the stations-snapshot-time pop-up panel.  The entered time
   * is used as the historical-snapshot time for a newly launched
   * program instance.
   * @param invokerSrcObj object that invoked this, used to determine the
   * target center (by looking up the heirarchy for a PopPanelHost container),
   * or null to use the root panel.
   * @param initTimeVal initial time value for the text panel, in seconds.
   */
  private void showStationsSnapshotTimePanel(Object invokerSrcObj,
                                                          long initTimeVal)
  {
    Object parentContObj = (invokerSrcObj!=null) ?
                      findParentContainer(invokerSrcObj,PopPanelHost.class) :
                      rootPopPanel;
    // findParentContainer may return null. instanceof is false for null, so no panel is shown in
    // that case.
    if(parentContObj instanceof PopPanelHost)     //may be null
    {
      final SingleTimeEntryPanel panelObj = new SingleTimeEntryPanel(
             (PopPanelHost)parentContObj,"Enter Time for Historical Snapshot of Stations");
      if(getTimeGMTFlag())      //GMT mode enabled
      {  //set flag so date will be displayed in GMT:
        panelObj.setTimeZone(UtilFns.GMT_TIME_ZONE_OBJ);
      }
      final Date currentDateObj = new Date(); //get date/time now
      // initTimeVal is in seconds and Date takes milliseconds. For example, 1,000,000 s becomes
      // 1,000,000,000 ms. A value of 0 or less starts the panel at the current time.
      panelObj.setTime( (initTimeVal>0) ? new Date(initTimeVal*1000) :
                                                     currentDateObj);
      // Limits the entry to the present, since a snapshot can only be historical.
      panelObj.setMaxTime(currentDateObj);
      panelObj.setPanelActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {
          // Converts milliseconds back to seconds, dropping the fraction. For example, 1,500 ms
          // becomes 1 s.
          launchSnapshotProgramInstance(panelObj.getTime().getTime()/1000);
        }
      });
      panelObj.showPanel();
    }
  }

  /**
   * Shows the stations-snapshot-time pop-up panel.  The entered time
   * is used as the historical-snapshot time for a newly launched
   * program instance.
   */
  public void showStationsSnapshotTimePanel()
  {
    showStationsSnapshotTimePanel(null,0);
  }

  /**
   * Launches another program instance to show historical
   * information for stations.
   * @param timeVal the time to apply to the 'historicalSnapshotTime' command-line
   * setting for the new program instance.
   */
  private void launchSnapshotProgramInstance(long timeVal)
  {
    // Settings are saved before the new instance reads its configuration.
    saveUserSettings();        //save current settings
    final Vector cmdListObj = UtilFns.quotedStringsToVector(
                            progInstanceLaunchCmdProp.stringValue(),' ',false);
                                             //add "-classpath app.jar":
    cmdListObj.add("-classpath");
    // Reuses this JVM's class path, falling back to "application.jar" when the property is unset.
    cmdListObj.add(System.getProperty("java.class.path","application.jar"));
    cmdListObj.add(Application.class.getName()); //main application class name
    final String SSTR = "--";
    // The default config file name is not passed, because the new instance loads it without the
    // option.
    if(loadedConfigFnameStr != null &&
                   !loadedConfigFnameStr.equals("Client.ini"))
    {
      cmdListObj.add(SSTR + "configFileName=" + loadedConfigFnameStr);
    }
    cmdListObj.add(SSTR + consoleRedirectFileNameProp.getName() +
               '=' + progInstanceConRedirProp.stringValue()); //console redirect file
    cmdListObj.add(SSTR + historicalSnapshotTimeProp.getName() + '=' + timeVal);
    // Flag options are passed by name with no '=value'.
    cmdListObj.add(SSTR + readOnlySettingsFlagProp.getName());
    cmdListObj.add(SSTR + connectionRestartPopupFlagProp.getName());
    if(!progInstanceFavTabsFlagProp.booleanValue())      //flag not set
    {  //set do not use persistent tabs
      cmdListObj.add(SSTR + persistentTabsFlagProp.getName() + "=false");
    }
    cmdListObj.add(SSTR + displayedTabNameProp.getName() +
                 '=' + "Stations");
    // This setting is forwarded only when it came from the command line. Otherwise the new
    // instance reads it from its own configuration.
    if(progInstanceLaunchCmdProp.getCmdLnLoadedFlag())
    {  //launch command setting was loaded via command line; include setting
      cmdListObj.add(SSTR + progInstanceLaunchCmdProp.getName() +
                 '=' + progInstanceLaunchCmdProp.stringValue());
    }
    // Debug output is requested only when the new instance's console is not redirected to "nul".
    if(showDebugFlag && !"nul".equals(
                                     progInstanceConRedirProp.stringValue()))
      cmdListObj.add(SSTR + showDebugFlagProp.getName());
    // The acceptor-IOR file name goes last, after all "--" options.
    cmdListObj.add(acceptorRefFile);            //add acceptor-IOR filename
    try
    {  //convert command-list vector to String array
      final String[] cmdArr = (String[]) cmdListObj.toArray(
                                              new String[cmdListObj.size()]);
      if(showDebugFlag)
      {
        System.out.print("launchSnapshotProgramInstance:  " +
                                               "Executing command: ");
        for(int i=0; i<cmdArr.length; ++i)
          System.out.print(' ' + cmdArr[i]);
        System.out.println();
      }
      //run command to launch separate program instance:
      final Process processObj = ProcessUtilFns.exec(cmdArr,null,null);
      if(processObj != null)
      {  //process spawned successfully
        try
        {  //throws exception if process still running:
          // exitValue throws IllegalThreadStateException while the process is still running, which
          // is the expected case. A returned value means the instance exited at once, and that is
          // only reported, not treated as a failure.
          final int exitVal = processObj.exitValue();
          System.err.println(
                "launchSnapshotProgramInstance:  Process returned " +
                   "immediately with exit value:  " + exitVal);
        }
        catch(IllegalThreadStateException ex)
        {  //process still running, so it is OK
          if(showDebugFlag)
            System.out.println("launchSnapshotProgramInstance:  " +
                                               "Process running OK");
        }
      }
      else            //did not get process object
        System.err.println("launchSnapshotProgramInstance:  " +
                           "Returned process object is null");
    }
    catch(Exception ex)
    {
      System.err.println(
           "Error launching new program instance for stations snapshot:  " + ex);
    }
  }

  /**
   * Executes a remote all-stations update method and interprets the return
   * string.
   * @return true if successful, false if failed.
   */
  private boolean updateAllStations(boolean signalErrFlag)
  {
    String recvStr;
    int recvStrLen;
    StationInfoTable tempStationsTable;
    StationInfoBlock tempBlock, sBlock;
    Enumeration e;
    String stationName;
    boolean changedFlag;
    long currentTime, recvTimeVal;
    int pos;
    Vector newStationsVec;
    stationsInfoTable.stationsChangedFlag = false;
    stationsInfoTable.stationsSteadyFlag = false;     //not steady yet
    // Without the status and usage level tables no update is attempted, and false is returned.
    if(stationsInfoTable == null || sLevelTable == null || uLevelTable == null)
    {
      if(showDebugFlag)
      {
        System.err.println("'updateAllStations' error:  null handle(s)");
      }
      return false;          //if no data tables then return
    }
    try            // get the stations snap shot
    {
      final GUIServices gServices = getServices();
      if(gServices == null)
        return false;
      if(historicalSnapshotTime > 0)    //if historical snapshot
      {
        try
        {  //older servers do not recognize 'getAllStationsSnapshot' method:
          // historicalSnapshotTime is in seconds, as passed in by launchSnapshotProgramInstance,
          // hence the int cast.
          recvStr = gServices.getAllStationsSnapshot((int)historicalSnapshotTime);
        }
        catch(BAD_OPERATION ex)     //if unrecognized method
        {
          System.err.println(
              "'updateAllStations' error:  Unable to fetch all-stations " +
                                                "snapshot (old server):  " + ex);
          signalCommError("Server version does not support all-stations " +
                                                        "historical snapshot");
          return false;          //indicate nothing loaded
        }
      }
      else if(!useExtendedStationUpdatesFlag)
      {  //fetch only 'old style' station data
        // Asks only for changes since the last server time. A time of 0 on the first call gets the
        // full station set.
        recvStr = gServices.getAllStationsUpdate( (int)stationsInfoTable.lastServerTime);
      }
      else
      {  //fetch extended station data as well
        recvStr = gServices.getExtendedAllStationsUpdate( (int)stationsInfoTable.lastServerTime);
      }
    }
    catch(Exception ex)
    {
      if(showDebugFlag)
      {
        System.err.println("'updateAllStations' error:  Unable to fetch " +
                                           "all-stations update:  " + ex);
      }
      if(signalErrFlag)
        signalCommError();
      return false;
    }

    if(recvStr == null)
    {
      if(showDebugFlag)
      {
        System.err.println("'updateAllStations' error:  Received null string");
      }
      return false;
    }

    recvStrLen = recvStr.length();

    // An empty reply is treated as a failed update, and the table is left unchanged.
    if(recvStrLen < 1)
    {
      if(showDebugFlag)
      {
        System.err.println("'updateAllStations' error:  Received empty string");
      }
      return false;
    }
    // A live update starts with a server time value ended by ';', then the station groups. A
    // historical snapshot has no time prefix. For example, "12345;STA..." gives pos=5 and a time
    // of 12345, and the station data starts at index 6.
    if(historicalSnapshotTime <= 0)   //if live (non-historical) snapshot
    {
      if((pos=recvStr.indexOf(';')) < 0)   //determine time substring end
        pos = recvStrLen;           //none; use whole string
      try
      {
        recvTimeVal = Long.parseLong(recvStr.substring(0,pos));
      }
      catch(NumberFormatException ex)
      {
        if(showDebugFlag)
        {
          System.err.println("'updateAllStations' error:  Bad time value");
        }
        return false;
      }
    }
    else           //if historical snapshot then set starting index
    {           //because no time value to interpret
      // Set to -1 so that the ++pos below yields 0 and the whole string is read as station data.
      pos = -1;
      recvTimeVal = 0;
    }

    currentTime = System.currentTimeMillis();  //get the time now
    newStationsVec = null;
    // The increment steps past the ';' after the time value. If no ';' was found, pos was the
    // string length, so pos goes past the end and no station data is read.
    if(++pos < recvStrLen)      //if there is more data to interpret
    {   // interpret the retrieved string for updates
      // Parsing goes into a separate table, so a malformed message returns here before any block
      // in stationsInfoTable is touched.
      if((tempStationsTable=interpretUpdateMsg(recvStr.substring(pos))) ==
                                                                        null)
        return false;          //error loading updates
      e = tempStationsTable.elements();
      while(e.hasMoreElements())         //copy updates to local table
      {
        Object obj;
        if((obj=e.nextElement()) instanceof StationInfoBlock)
        {
          tempBlock = (StationInfoBlock)obj;
          stationName = tempBlock.getName();   //try to get permanent block
          if((sBlock=stationsInfoTable.get(stationName)) != null)
            changedFlag = sBlock.update(tempBlock);  //copy update data
          else
          {  //permanent block not found, so copy temp. block
            sBlock = tempBlock;
            // If add fails, the station is not counted as changed, and it stays out of the
            // new-stations vector.
            if(stationsInfoTable.add(sBlock))    //add to main table
            {  //block added OK; check if not initial table update
              // A lastServerTime of 0 marks the first load of the table. Stations arriving then
              // are added without being flagged as new, so the first load neither triggers the
              // 'new' color nor adds them to the new-stations vector.
              if(stationsInfoTable.lastServerTime > 0)
              {  //not initial update; add to new-stations vector
                if(newStationsVec == null)
                  newStationsVec = new Vector();
                newStationsVec.add(sBlock);
                changedFlag = true;      //set station-changed flag
                sBlock.setStationChangeFlag(true);    //set new-station flag
              }
              else        //initial update (do not trigger 'new' color)
                changedFlag = false;
            }
            else   //station block NOT added
              changedFlag = false;
          }
          // The change time and flags drive manageStationClrChanges. It later decides when a
          // changed station has been steady long enough to clear its highlight color.
          if(changedFlag)
          {  //change has been made to permanent table
            sBlock.setLastStationChangeTime(currentTime);   //update change-time
            sBlock.setStationChgClrFlag(true);   //set station changed flag
            sBlock.setStationSteadyFlag(false);  //station-changed
          }
        }
      }
      // Set whenever station data was present, even if no block changed. This makes the panel
      // refresh below run.
      stationsInfoTable.stationsChangedFlag = true;   //only if new update received
    }
    //if there has been at least one update then see if any stations have stopped changing.
    if(stationsInfoTable.lastServerTime > 0 && stationColorChangeMSProp.longValue() > 0)
      stationsInfoTable.stationsSteadyFlag = manageStationClrChanges(stationsInfoTable,currentTime);
    else            //initial update (should get zero time)
      stationsInfoTable.stationsSteadyFlag = false;        //station-changed

    boolean updatePropsFlag = false;
    if(stationsInfoTable.stationsChangedFlag || stationsInfoTable.stationsSteadyFlag)
    {  //station information changed; update panels

      updateStations(newStationsVec);
      // update performance plot so data points will be shown:
      PerformanceOverTimePlot potPlotObj;
      // The field is copied to a local so the null check and the call use the same reference.
      if( (potPlotObj=perfOverTimePlotObj) != null)
      {
        potPlotObj.updatePlot(true);
      }

      subsetSelectPanel.updatePerformanceSubsets(true);
      if(mapBeanPanelObj != null)
      {  //Map Bean panel exists; perform any needed updates
        if(newStationsVec != null)
        {  //new stations; add to MapBean panel
          // New stations are added to the map before updateStationInfo, so their info update
          // includes them.
          mapBeanPanelObj.addRemoveStations(newStationsVec,null);
        }
        mapBeanPanelObj.updateStationInfo();     //update changed stations
      }

      //check if there were new stations
      if(newStationsVec != null)
      {  //there were new stations; update properties
        // New stations can bring new agent data and property names, so the subset criteria are
        // reloaded below.
        if(agentInfoAvailFlag)            //if agent info used
        {  //load agent data; don't signal error if trouble
          loadAgentsInformation(false);

            //turn on agent icons if not turned on already, not planned to be turned off,
            // and agent data exists
          if(noAgentIconsFlag && !noAgentIconsFlagProp.booleanValue() &&
                                                    agentsInfoTable.size() > 0)
          {  //agent icons not already turned on and not planned to be turned off
            noAgentIconsFlag = false;         //turn on agent icons
          }
        }
        updatePropsFlag = true;
      }
    }
    else
    {
      PerformanceOverTimePlot potPlotObj;
      if( (potPlotObj=perfOverTimePlotObj) != null)
      {  //'updateStations' method not called, but need to see if
        potPlotObj.updatePlot(false);    //data points updated
      }

      //'updateStations' method not called, so update subsets data if needed:
      subsetSelectPanel.updatePerformanceSubsets(false);
      }
    // Agent information is reloaded only once the all-stations update count reaches 5, not on
    // every call.
    if(agentInfoAvailFlag && ++agentsUpdateCounter >= 5)
    {  //time to update agent information
      updatePropsFlag = loadAgentsInformation(false);

      //turn on agent icons if not turned on already, not planned to be turned off, and agent data exists
      if(noAgentIconsFlag && !noAgentIconsFlagProp.booleanValue() && agentsInfoTable.size() > 0)
      {  //agent icons not already turned on and not planned to be turned off
        noAgentIconsFlag = false;         //turn on agent icons
      }
    }
    if(updatePropsFlag)        //if agent info or new-stations found then
    {   //reload the subset criteria items:
      String propListStr = null;
      try
      {
        final GUIServices gServices = getServices();
        if(gServices == null)
          return false;
        propListStr = gServices.getPropertyList(); 
      }
      catch(Exception ex)
      {
        System.err.println(
                   "Unable to load subset of stations property names:  " + ex);
        if(showDebugFlag)
          ex.printStackTrace(System.err);
        propListStr = null;
      }
      if(propListStr != null)
      {
        // The criteria are cleared before reloading so that property names dropped by the server
        // do not linger.
        subsetSelectPanel.removeAllCriteriaItems();
        loadSubsetCriteriaData(propListStr);
        subsetSelectPanel.initializeItems(false);
      }
    }
    // The server time is stored only after all merging is done, because the new-station test above
    // reads lastServerTime as it was before this update. Early returns leave it unchanged, so the
    // next request repeats the same 'since' time. For a historical snapshot, recvTimeVal is 0, so
    // every pass is treated as an initial load.
    stationsInfoTable.lastServerTime = recvTimeVal;
    return true;
  }

  /**
   * Update all button panels, tree and table that have stations in them
   */
  private void updateStations(final Vector newStationsVec)
  {
    // Panel updates must run on the Swing event thread. invokeAndWait blocks until each runs, so
    // the reactor panel is updated before the subset panels. Change flags are reset only after
    // both have read them, and that reset happens even if either call throws.
    if(SwingUtilities.isEventDispatchThread())
    {
      updateReactorPanelNow(newStationsVec);
      updateSubsetPanelsNow(newStationsVec);
    }
    else
    {
      try
      {
        SwingUtilities.invokeAndWait(new Runnable()
          {
            public void run()
            {
              updateReactorPanelNow(newStationsVec);
            }
          });
        SwingUtilities.invokeAndWait(new Runnable()
        {
          public void run()
          {
            updateSubsetPanelsNow(newStationsVec);
          }
        });
      }
      catch(Exception ex)
      {
      }
    }
    //reset changed flags:
    if(stationsInfoTable.stationsChangedFlag)
      stationsInfoTable.resetStationChangeFlags();
  }

  private void updateReactorPanelNow(Vector newStationsVec)
  {
    if(reactorPanel != null)
    {
      if(newStationsVec != null)
      {  //add any new stations:
        reactorPanel.addRemoveStations(newStationsVec,null);
      }
      reactorPanel.updateStationButtons();
    }
  }

  private void updateSubsetPanelsNow(Vector newStationsVec)
  {
    subsetSelectPanel.mirroredSubsetsStatusUsage(newStationsVec != null);
  }



  /**
   * Interprets and retrieves information for a subset of stations.
   * @return true if successful, false if failed.
   */
  public boolean updateSubsetStations(StationInfoTable sInfoTable,
                      String propString, int compCode, String valueString)
  {
    // Serializes subset updates. Two callers sharing a table would otherwise interleave reads and
    // writes of lastServerTime and the change flags.
    synchronized(updateSubsetStationsSyncObj)
    {  //only allow one invocation at a time
      if(sInfoTable == null || sLevelTable == null || uLevelTable == null)
      {
        if(showDebugFlag)
        {
          System.err.println(
                             "'updateSubsetStations' error:  null handle(s)");
        }
        return false;          //if no data tables then return
      }
      sInfoTable.stationsChangedFlag = false;

      final String recvStr;
      try
      {
        final GUIServices gServices = getServices();
        if(gServices == null)
          return false;

        recvStr = gServices.getSubsetStationsUpdate(
                                                (int)sInfoTable.lastServerTime,propString,compCode,valueString);
      }
      catch(Exception ex)
      {
        if(showDebugFlag)
        {
          System.err.println(
                      "'updateSubsetStations' error:  Unable to fetch " +
                                                "stations update:  " + ex);
        }
        signalCommError();
        return false;
      }

      if(recvStr == null)
      {
        if(showDebugFlag)
        {
          System.err.println("'updateSubsetStations' error:  " +
                                               "Received null string");
        }
        return false;
      }

      final int recvStrLen = recvStr.length();

      if(recvStrLen < 1)
      {
        if(showDebugFlag)
        {
          System.err.println("'updateSubsetStations' error:  " +
                                               "Received empty string");
        }
        return false;
      }

      int pos;
      if((pos=recvStr.indexOf(';')) < 0)   //determine time substring end
        pos = recvStrLen;           //none; use whole string
      final long recvTimeVal;
      try
      {
        recvTimeVal = Long.parseLong(recvStr.substring(0,pos));
      }
      catch(NumberFormatException ex)
      {
        if(showDebugFlag)
        {
          System.err.println("'updateSubsetStations' error:  " +
                                                      "Bad time value");
        }
        return false;
      }

      final long currentTime = System.currentTimeMillis();  //get the time now

      if(++pos < recvStrLen)      //if there is more data to interpret
      {   // interpret the retrieved string for updates
        final StationInfoTable tempStationsTable;
        if((tempStationsTable=interpretUpdateMsg(recvStr.substring(pos))) ==
                                                                     null)
          return false;          //error loading updates
        final Enumeration e = tempStationsTable.elements();
        while(e.hasMoreElements())         //copy updates to local table
        {
          Object obj;
          StationInfoBlock sBlock;
          if((obj=e.nextElement()) instanceof StationInfoBlock)
          {
            sBlock = (StationInfoBlock)obj;
            final String stationName = sBlock.getName();
            // The levels are read from the received block before sBlock is reassigned to the
            // matching block in sInfoTable.
            final StatusLevelTag sLevel = sBlock.getStatusLevel();
            final UsageLevelTag uLevel = sBlock.getUsageLevel();
            // Only stations already present in the subset table are updated, and only their status
            // and usage levels are copied. Stations that are not present are ignored here.
            if ((sBlock=sInfoTable.get(stationName)) != null)
            {
              if (sBlock.updateStatusUsage(sLevel,uLevel))
              {
                sBlock.setLastStationChangeTime(currentTime);  //update change-time
                sBlock.setStationChgClrFlag(true);   //set station changed flag
                sBlock.setStationSteadyFlag(false);  //station-changed
              }
            }
          }
        }
        // Set whenever station data was present, even if no block actually changed.
        sInfoTable.stationsChangedFlag = true;   //only if new update received
      }
      //if there has been at least one update then see if any stations have stopped changing.
      if(sInfoTable.lastServerTime > 0 && stationColorChangeMSProp.longValue() > 0)
        sInfoTable.stationsSteadyFlag = manageStationClrChanges(sInfoTable,currentTime);
      else            //initial update (should get zero time)
        sInfoTable.stationsSteadyFlag = false;        //station-changed

      sInfoTable.lastServerTime = recvTimeVal;
      return true;
    }
  }

  /**
   * Determines end position for a single-station substring within 'rMsgStr'.
   * @param rMsgStr the string containing the substring.
   * @param spos starting index position for the substring.
   * @return The end position for the substring (either the index of the
   * semicolon delimiter following the station substring, or the length of
   * the string if a semicolon cannot be found).
   */
  private static int getStationStringEnd(String rMsgStr,int spos)
  {
    final int epos;
    return((epos=rMsgStr.indexOf(';',spos)) < 0 ? rMsgStr.length() : epos);
  }

  /**
   * Determines end position for a colon-delimited substring within 'rMsgStr'.
   * @param rMsgStr the string containing the substring.
   * @param spos starting index position for the substring.
   * @return The end position for the substring (either the index of the
   * colon delimiter following the substring, or the
   * length of the string if a colon cannot be found).
   */
  private static int getSubStringEnd(String rMsgStr,int spos)
  {
    final int epos;
    return((epos=rMsgStr.indexOf(':',spos)) < 0 ? rMsgStr.length() : epos);
  }

  /**
   * Interprets an incoming update or initialization message line.
   * @return A StationInfoTable holding the stations found in the line, or
   * null if an error occurred.
   */
  private StationInfoTable interpretUpdateMsg(String rMsgStr)
  {
    final StationInfoTable tempStationsTable;  //container for updates
    tempStationsTable = new StationInfoTable(this);
    //interpret the lines coming in from the server
    int spos,epos,rMsgStrLen;
    // A null message is treated as length 0.
    rMsgStrLen = (rMsgStr != null) ? rMsgStr.length() : 0;
    spos = epos = 0;
    // Each group ends at ';' or at the end of the string. For "A;B", the groups are "A" (0..1) and
    // "B" (2..3), and then spos=4 ends the loop. A trailing ';' adds no empty group. A null or
    // empty string gives an empty table, not null.
    while(epos >= 0 && spos < rMsgStrLen)
    {
      // loop through all the 'semicolon' terminated groups of station
      // information and interpret them
      epos = getStationStringEnd(rMsgStr,spos);
      final String staStr = rMsgStr.substring(spos,epos);
      // A single station group that fails to parse rejects the whole message. Callers then leave
      // their tables unmodified.
      if(updateStation(staStr,tempStationsTable) == null)
        return null;
      spos = epos + 1;
    }
    return tempStationsTable;
  }
}
