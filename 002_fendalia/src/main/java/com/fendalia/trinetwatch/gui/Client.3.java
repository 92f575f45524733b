package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.common.SameStatusSubsetFetcher;
import com.fendalia.trinetwatch.gui.plot.PerformanceOverTimePlot;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.LaunchBrowser;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.PopPanelHost;
import com.fendalia.util.menu.IstiMenuLoader;
import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

/**
 * Main client GUI; configuration properties and flags such as showDebugFlag and settingsProps are
 * inherited from ConfigManager.
 */
public class Client extends ConfigManager {
    /**
     * No detection data seen flag value (used for 'statusLevel' Integer objects).
     */
    public static final Integer NODATA_STATUSLVL_INTOBJ = new Integer(91234);

    private static LaunchBrowser launchBrowserObj = null;
    private final boolean standAloneFlag;
    private PrintStream consoleRedirectStream = null;
    private final FifoHashtable agentsInfoTable = new FifoHashtable();
    /**
     * Stays zero until agent information has been updated.
     */
    private long agentUpdateTime = 0;
    final StationInfoTable stationsInfoTable;
    private SameStatusSubsetFetcher sameStatusSubsetFetcherObj = null;
    private LowerStationJPanel lowerStationsPanel = null;
    private final PopPanelHost rootPopPanel = new PopPanelHost();
    private final JTabbedPane tabbedPane = new StationJTabbedPane();
    private final SubsetSelectJPanel subsetSelectPanel = new SubsetSelectJPanel(this);
    private StatusLevelTag perfToolTipStatusLevelObj = null;
    private SaveUserSettingsCallBack saveUserSettingsObj = null;
    private TabStatesUtil tabStatesUtilObj = new TabStatesUtil(this);
    /**
     * Reset to false each time user settings are saved.
     */
    private boolean tabStateChangedFlag = false;
    private long userSettingsSaveTimeMS = 0;
    /**
     * Set in stop() to end an unfinished GUI-services initialization.
     */
    private boolean termGUIServInitFlag = false;
    /**
     * Set in stop() to end the station-info icon fetch.
     */
    private boolean termStaInfoInitFlag = false;
    private final AllStationsUpdater allStaUpdateThread = new AllStationsUpdater();
    private boolean useExtendedStationUpdatesFlag = false;
    private StationPerformanceFilter defaultStationFilter = null;
    private PerformanceOverTimePlot perfOverTimePlotObj = null;
    private ClientMapBeanPanelIntf mapBeanPanelObj = null;
    private final PerformanceInfoFetcher performanceInfoFetcherObj =
        new PerformanceInfoFetcher(this);
    private CommandFileManager commandFileManagerObj = null;

    protected IstiMenuLoader clientMenuLoaderObj = null;
    protected JMenuBar clientMenuBarObj = null;

    /**
     * Creates the map-bean panel and adds it to the tabbed panel.
     * @param noUsageKeyFlag true if the "NoUsageKey" capability is enabled.
     */
    protected void createMapBeanPanelObj(boolean noUsageKeyFlag) {
        boolean showNoMapMsgFlag = false;
        try {    //get class object for map bean panel:
            // The map panel is loaded by name through reflection, so when its classes are absent
            // this shows up as a caught ClassNotFoundException or LinkageError and the client runs
            // without a map.
            final Class cmBeanPanelClassObj =
                Class.forName("com.fendalia.trinetwatch.gui.openmap.ClientMapBeanPanel");
            final Constructor cmBeanPanelConstrObj = cmBeanPanelClassObj.getConstructor(
                new Class[]{Client.class, boolean.class,
                            StationInfoTable.class});
            mapBeanPanelObj = (ClientMapBeanPanelIntf)cmBeanPanelConstrObj.newInstance(
                new Object[]{this, (!noUsageKeyFlag?Boolean.TRUE:Boolean.FALSE),
                             stationsInfoTable});
            mapBeanPanelObj.setSortType(getStationSortType());
            mapBeanPanelObj.
                setdisplayUnknownStations(displayUnknownStationsFlagProp.
                                          booleanValue());
            subsetSelectPanel.setupMap(true);

            mapBeanPanelObj.setupSubsetLocationLayers();

            tabbedPane.addTab("Map", null, (Component)mapBeanPanelObj,
                              "Map stations display");
        }
        catch (InvocationTargetException ex) {
            // FileNotFoundException is tested before IOException because it is a subclass of it;
            // reversing the two branches would report a missing properties file as "not loaded".
            if (ex.getCause() instanceof FileNotFoundException) {
                if (showDebugFlag)    //if debug mode then show message
                {
                    System.out.println(
                       "Map capability is disabled, properties file not found: " + ex.getCause());
                }
                mapBeanPanelObj = null;
                showNoMapMsgFlag = true;
            }
            else if (ex.getCause() instanceof LinkageError ||
                     ex.getCause() instanceof ClassNotFoundException) {
                if (showDebugFlag)    //if debug mode then show message
                {
                    System.out.println(
                       "Map capability is disabled, map classes not found: " + ex.getCause());
                }
                mapBeanPanelObj = null;
                showNoMapMsgFlag = true;
            }
            else if (ex.getCause() instanceof IOException) {
                if (showDebugFlag)    //if debug mode then show message
                {
                    System.out.println(
                       "Map capability is disabled, properties file not loaded: " + ex.getCause());
                }
                mapBeanPanelObj = null;
                showNoMapMsgFlag = true;
            }
            else {
              if(showDebugFlag)     //if debug mode then show message
              {
                System.out.println("Map capability is disabled, " +
                                   "exception: " + ex.getCause());
              }
              mapBeanPanelObj = null;
              showNoMapMsgFlag = true;
            }
        }
        catch (ClassNotFoundException ex) {
            if (showDebugFlag)    //if debug mode then show message
            {
                System.out.println(
                   "Map capability is disabled, map classes not found: " + ex);
            }
            mapBeanPanelObj = null;
            showNoMapMsgFlag = true;
        }
        catch (LinkageError ex) {
            if (showDebugFlag)    //if debug mode then show message
            {
                System.out.println(
                   "Map capability is disabled, map classes not found: " + ex);
            }
            mapBeanPanelObj = null;
            showNoMapMsgFlag = true;
        }
        catch (Throwable ex) {
            System.err.println("Error creating map: " + ex);
            if (showDebugFlag)    //if debug mode then show stack trace
            {
                ex.printStackTrace(System.err);    //show stack trace
            }
            // Every failure path clears mapBeanPanelObj, even one after the constructor succeeded,
            // so a non-null reference means all setup steps completed and the tab was added.
            mapBeanPanelObj = null;
        }
        if (showNoMapMsgFlag) {
            System.out.println(
                "Map capability not provided in this version; contact Example Systems");
            System.out.println(
                "for client-version with map-display feature - http://www.vendor.example");
        }
    }

    /**
     * Processes the start-up 'showStation' property(ies).
     */
    protected void processStartupShowStation() {
        // Both the start-up pair and the show-station pair are processed, and each call does
        // nothing when its name is empty.
        showStationDetailPage(startupShowStationProp.stringValue(),
                              showStationAtTimeProp.longValue());
        showStationDetailPage(showStationProp.stringValue(),
                              showStationTimeProp.longValue());
    }

    /**
     * Shows the station-detail page for the specified station name, or
     * shows a snapshot display if a time value greater than zero is supplied.
     * @param stationNameStr full station name.
     * @param showTimeVal station snapshot time value, in milliseconds since
     * January 1, 1970.
     */
    protected void showStationDetailPage(String stationNameStr,long showTimeVal) {
        if (stationNameStr != null && stationNameStr.length() > 0) {   //name given
            StationInfoBlock sBlockObj = getSBlockForName(stationNameStr);
            if (sBlockObj != null) {
                // Only a positive time opens a snapshot; zero or a negative value opens the live
                // detail page.
                if (showTimeVal > 0) {
                    if (showDebugFlag)
                        System.out.println("Opening historical-snapshot page for showStation=\"" + stationNameStr + "\", showStationTime=" + showTimeVal);
                    sBlockObj.openSnapshotDisplay(showTimeVal, null);
                }                    //show station-detail for station:
                else
                {
                    if (showDebugFlag)
                        System.out.println("Opening detail page for showStation=\"" + stationNameStr + "\"");
                    sBlockObj.openDetailDisplay();
                }
            } else {   //show error message
                showErrorMessage("Unable to find match for show-station" +
                                 " = \"" + stationNameStr + "\"",
                                 "Parameter Error");
            }
        }
    }

    /**
     * Creates and starts command-file manager if enabled.
     */
    protected void setupCommandFileManager() {
    	String cmdFNameStr = getCommandFileName();
        if (cmdFNameStr.length() > 0) {    //command-file name is set for use
            //make sure command-file ditto properties are not set:
            showStationProp.setValue("");
            showStationTimeProp.setValue(0L);

            //create command-file manager:
            commandFileManagerObj = new CommandFileManager(this,
                cmdFNameStr,commandFilePollMSProp.intValue(),commandFileCfgPropsObj);
            commandFileManagerObj.start();      //start up command-file polling
        }
    }

    /**
     * Processes ditto command-file properties.
     */
    public void processCommandFileProps() {
        bringProgramFrameToFront();
        String stationStr = showStationProp.stringValue();
        // Whitespace-only names are ignored; the properties are cleared afterward either way, so
        // the same request is not repeated on the next command-file pass.
        if (stationStr.trim().length() > 0) {    //station name given
            showStationDetailPage(stationStr, showStationTimeProp.longValue());
        }
                                     //clear "ditto" properties:
        showStationProp.setValue("");
        showStationTimeProp.setValue(0L);
    }

    @Override
    public void stop() {
        // The termination flags are set first so that initialization loops still running stop
        // before the threads and connection they rely on are torn down.
        termStaInfoInitFlag = true;      //terminate station info icons fetch
        termGUIServInitFlag = true;      //terminate GUI-services initialization
        if (commandFileManagerObj != null)     //if command file manager then
            commandFileManagerObj.terminate();     //terminate it.
        if (perfOverTimePlotObj != null) {     //if station-history fetcher then
            perfOverTimePlotObj.stopStationsPerfHistLoader();    //stop it
        }
        allStaUpdateThread.terminate();    //stop the stations updater thread
        stationsInfoTable.terminateUpdateThreads();   //stop update threads
        if (performanceInfoFetcherObj.isQueueRunning())
            performanceInfoFetcherObj.stopQueueProcessing();
        // Settings are saved after the updater threads are stopped and before the server
        // disconnect, so the saved tab state is no longer changing.
        if (getUserSettingsFlag()) { //if saving user settings then
            exitSaveUserSettings();    //save user settings
        }
        try {
            // The short pause lets the terminated threads exit before the disconnect; an interrupt
            // only shortens the wait.
            Thread.sleep(100);   //give threads time to terminate
        } catch (InterruptedException ex) {}
        disconnectGuiServices();   //disconnect from the server
        // The redirect stream is closed last so that messages from every earlier shutdown step
        // still reach the redirect file.
        if (consoleRedirectStream != null) { //redirecting console output
            consoleRedirectStream.println(
                "Console output redirect file closed " +
                UtilFns.timeMillisToString(System.currentTimeMillis()));
            consoleRedirectStream.close();     //close the redirect file
            consoleRedirectStream = null;
        }
    }


    /**
     * Creates the menu-bar from the menu-definitions file and stores it
     * in the 'clientMenuBarObj' reference.
     * @return true if the menu-bar was created successfully; false if an error occurs.
     */
    protected boolean createMenuBar() {
        try {
            // we just keep on using the same loader object:
            if(clientMenuLoaderObj == null) {
                clientMenuLoaderObj = new IstiMenuLoader(new SNWClientGuiMenuHandler(this));
            }

            boolean result = clientMenuLoaderObj.loadFile("res/SNWClientMenus.xml");
            if( !result ) {
                System.err.println("Create-menu-bar error:  Unable to load file:  "
                                            + clientMenuLoaderObj.getErrorMessage());
                // The error text is cleared after reporting so that a later failure does not
                // repeat a stale message.
                clientMenuLoaderObj.clearErrorMessage();
                return false;
            }
            String topMenuObjectName = "TopMenu";
            Object topMenuObject = clientMenuLoaderObj.getTopMenuObject(topMenuObjectName);
            if (topMenuObject == null) {
                System.err.println("Create-menu-bar error:  Could not find menu bar with name \"" + topMenuObjectName + "\"");
                return false;
            }
            if( !(topMenuObject instanceof JMenuBar) ){
                System.err.println("Create-menu-bar error:  Menu bar is not a JMenuBar:  " + topMenuObject.getClass());
                return false;
            }
            // store a reference:
            clientMenuBarObj = (JMenuBar) topMenuObject;
            // Map-view items start hidden; a menu bar built before the map panel shows no map
            // entries.
            setMapViewMenuItemsVisible(false);

            return true;
        }
        catch (Throwable ex) {
            // A NoClassDefFoundError is reported only in stand-alone mode; in other modes the
            // method just returns false.
            if (standAloneFlag || !(ex instanceof NoClassDefFoundError))  //NoClassDefFoundError not shown unless stand-alone
            {
                System.err.println("Error creating menu bar:  " + ex);
                System.err.println(UtilFns.getStackTraceString(ex));
            }
            return false;
        }
    }

    /**
     * Sets visibility of the map-view menu items.  Items with names
     * of "Settings" and "StationsSnapshot" will not be affected.
     * @param showFlag true to make visible; false to make invisible.
     */
    protected void setMapViewMenuItemsVisible(boolean showFlag) {
        // Nothing happens before the menu loader exists or when "View" is not a JMenu.
        if(clientMenuLoaderObj == null) {
            return;
        }
        Object findObj = clientMenuLoaderObj.findMenuItem("View");
        if(findObj instanceof JMenu) {
            JMenu viewMenuObj = (JMenu)findObj;
            Component compArr[] = viewMenuObj.getMenuComponents();
            for(int i=0; i<compArr.length; ++i) {
                Component compObj;
                // Every other View component, separators included, is shown or hidden; only items
                // named "Settings" and "StationsSnapshot" are kept as they are.
                if((compObj=compArr[i]) instanceof JMenuItem &&
                                    ("Settings".equals(((JMenuItem)compObj).getName()) ||
                                        "StationsSnapshot".equals(((JMenuItem)compObj).getName())))
                    continue;  //skip if "Settings" or "StationsSnapshot" item
                compObj.setVisible(showFlag);          //set visibility
            }
        }
    }

    /**
     * Disconnects from the server.
     */
    protected void disconnectGuiServices() {
    	final GUIServices gServices = getServices();         //get services object
    	if(gServices != null) {
    		if (showDebugFlag)
    			System.out.println("Disconnecting from server");
    		try {
    			//run disconnect in separate thread to avoid possible hang:
    			final Thread dThreadObj = new Thread() {
    				@Override
    				public void run() {
    					try {
    						gServices.disconnect();          //disconnect from the server
    					} catch(Exception ex) {
    						System.err.println("Error disconnecting from server:  " + ex);
    						if (showDebugFlag)
    							ex.printStackTrace(System.err);
    					}
    				}
    			};
    			dThreadObj.start();          //start disconnect thread
    			dThreadObj.join(5000);       //wait for disconnect thread to finish
    			// After a timeout the disconnect thread is left running; this method returns
    			// anyway.
    			if(dThreadObj.isAlive()) {   //disconnect thread is still running
    				System.err.println("Timeout waiting for disconnect from server to complete");
    			}
    		}
    		catch(Exception ex) {
    			System.err.println("Error performing disconnect from server:  " + ex);
    			if (showDebugFlag)
    				ex.printStackTrace(System.err);
    		}
    	}
    }

    /**
     * Saves user settings to file (or browser cookie).
     */
    public void saveUserSettings() {
        saveUserSettings(true);
    }

    /**
     * Saves user settings to file (or browser cookie).
     * @param allowShowDebugFlag true to show debug info, if debug is enabled
     */
    public void saveUserSettings(boolean allowShowDebugFlag) {
        if (saveUserSettingsObj != null) {     //file-save is enabled
            // Locking settingsProps keeps the tab properties written by setupPersistentTabs
            // unchanged while the save reads them.
            synchronized(settingsProps) {
                setupPersistentTabs();
                saveUserSettingsObj.save(allowShowDebugFlag);     //do save
                // The save time and the cleared change flag are recorded only after the save call
                // returns normally.
                userSettingsSaveTimeMS = System.currentTimeMillis();
                tabStateChangedFlag = false;
            }
        }
    }

    /**
     * Saves user settings to file (or browser cookie) at exit time.
     */
    public void exitSaveUserSettings() {
        if (saveUserSettingsObj != null) {     //file-save is enabled
            // At exit the save time and flag are updated before saving; setupPersistentTabs'
            // result tells exitSave whether tab state is to be kept.
            userSettingsSaveTimeMS = System.currentTimeMillis();
            tabStateChangedFlag = false;
            synchronized(settingsProps) {
                saveUserSettingsObj.exitSave(setupPersistentTabs());
            }
        }
    }

    /**
     * Sets up string value for "tabsList" and "tabNameStr" settings objects.
     * @return true if persistent tabs are enabled; false if not.
     */
    public boolean setupPersistentTabs() {
        // When persistent tabs are off, both tab properties are emptied and marked not loaded, so
        // they are left out of the saved settings and the settings listing.
        boolean forceFlag = getPersistentTabsFlag();
        if (!forceFlag) {     //do not force save of tabs
            persistentTabsListProp.setValue("");
            displayedTabNameProp.setValue("");
            persistentTabsListProp.setLoadedFlag(false);
            displayedTabNameProp.setLoadedFlag(false);
            return false;
        }
        persistentTabsListProp.setValue(tabStatesUtilObj.
                                        getDisplayedTabsString());
        // With no selected tab, getSelectedIndex() returns -1 and getTitleAt throws; the displayed
        // tab name is then saved as "".
        try {
            displayedTabNameProp.setValue(tabbedPane.getTitleAt(
                tabbedPane.getSelectedIndex()));
        }
        catch (Exception ex) {
            displayedTabNameProp.setValue("");
        }
        persistentTabsListProp.setLoadedFlag(true);
        displayedTabNameProp.setLoadedFlag(true);
        return true;
    }

    /**
     * Displays help panel.
     */
    public void showHelp() {
        HelpPopupJPanel.showHelp(this, rootPopPanel);
    }

    /**
     * Displays a popup panel with application options.
     */
    public void showOptions() {
        rootPopPanel.showPopupPanel(new HelpPopupJPanel(this));
    }

    /**
     * Displays the popup panel with current values of user settings.
     */
    public void showSettings()
    {
        if (!rootPopPanel.isPopupShowing())
            HelpPopupJPanel.showSettings(this, rootPopPanel);
    }

    /**
     * Displays a message to STDOUT with the values of the currently
     * saved user settings.
     */
    public void showSavingUserSettings()
    {
      System.out.println("Saving User Settings to " +
                         (standAloneFlag ? "\"" + getSettingsFileStr() + "\""
                          : "browser cookie") + ":");
      for (Enumeration e = settingsProps.elements(); e.hasMoreElements(); )
      {
        Object propObj = e.nextElement();
        if(propObj instanceof CfgPropItem)
        {
          CfgPropItem item = (CfgPropItem)propObj;
          // Only items whose loaded flag is set are listed; setupPersistentTabs clears the flag
          // for the tab properties when persistent tabs are off.
          if(item.getLoadedFlag())
            System.out.println("Setting:  " + item.getName() + " = " +
                               item.getValue());
        }
      }
    }

    /**
     * Displays an error-message popup panel.
     * @param msgStr the message to be displayed.
     * @param titleStr the message panel title.
     */
    private void showErrorMessage(String msgStr,String titleStr) {
        System.err.println(msgStr);
        rootPopPanel.showPopupPanel(msgStr,titleStr);
    }


    /**
     * Displays a message string and under title.
     * @param pPanelHost a PopPanelHost object to use to display a popup
     * window with the help message if needed; or null for no popup panel.
     * @param helpStr help message text.
     * @param titleStr message title text.
     */
    public static void showHelpMessage(PopPanelHost pPanelHost,String helpStr,String titleStr) {
        try {
            if (helpStr != null) {         //message not set to null
                // A URL or an existing file path is first sent to the browser; only when that
                // fails is the text replaced by an error message and shown in the popup.
                if (UtilFns.isURLAddress(helpStr)) {       //if addr looks like URL then
            //if string looks like URL then try to show it
                    if (showURLString(helpStr,titleStr))  //try to show the URL
                        return;
                //unable to show URL; make alt message:
                    helpStr = "Unable to execute display of help URL:  " + helpStr;
                }
                else {                                     //address not URL
                    File helpFileObj = new File(helpStr);
                    if (helpFileObj.exists()) {            //if file exists then
                        if (showURLString(helpFileObj.toURL().toString(),
                                                                 titleStr)) //try to show the URL
                            return;
                //unable to show URL; make alt message:
                        helpStr = "Unable to execute display of help file:  " +
                                                                     helpStr;
                    }
                }
            }
            if (pPanelHost != null) {        //popup host panel given
                int helpStrLen = (helpStr != null) ? helpStr.length() : 0;
                int charWidth;
                // The popup width is the message length divided by 5, clamped to 60..120
                // characters; for example 400 chars gives 80, 200 gives 60, and 1000 gives 120.
                if ((charWidth=helpStrLen/5) < 60) //nice width (characters) for msg text
                    charWidth = 60;
                else if (charWidth > 120)
                    charWidth = 120;
                // An empty or null message after URL handling falls back to the "No help
                // information" text, and a null title becomes "".
                pPanelHost.showPopupPanel(((helpStrLen > 0) ?helpStr :
                    "No help information is available."),((titleStr != null) ?
                    titleStr : ""),charWidth);
            }
        }
        catch(Exception ex)
        {
            System.err.println("Error showing help message:  " + ex);
            if (showDebugFlag)
                ex.printStackTrace();
        }
    }



    /**
     * Try to show the given string as a URL on some system browser.
     * @param msgStr String, should look like a URL.
     * @param titleStr message title text.
     * @return true if successful, false if not able to show.
     */
    public static boolean showURLString(String msgStr,String titleStr)
    {
      // Returns false whenever no LaunchBrowser object has been set, as well as when the browser
      // launch fails.
      if (launchBrowserObj != null)  //if 'LaunchBrowser' object
      {                             //then use it to show the URL
        if (launchBrowserObj.showURL(msgStr, titleStr))
          return true;                     //if success then return TRUE
        else      //error showing URL; display error message
        {
          System.err.println("Error launching URL (\"" + msgStr + "\"):  " +
                             launchBrowserObj.getErrorMessage());
        }
      }
      else      //no browser object
        System.err.println("Client.showURLString:  'LaunchBrowser' object not initialized");
      return false;
    }

    /**
     * Sets the time to get the current status levels and the subsets that match.
     * @param timeVal the time (in milliseconds since January 1, 1970).
     */
    public void setAutoPopLevelsTime(long timeVal)
    {
      if (sameStatusSubsetFetcherObj != null)  //fetcher object is available
        sameStatusSubsetFetcherObj.setSameStatusSubsetsTime(timeVal);
    }

    /**
     * Gets the station information block with the given name.
     * @param nameStr the name to find a match for.
     * @return a station information block object, or null if there
     * was no match for the given name.
     */
    public StationInfoBlock getSBlockForName(String nameStr) {
        StationInfoBlock sBlockObj = null;
        // A null name always returns null without touching the table.
        if (nameStr != null) {
            sBlockObj = stationsInfoTable.get(nameStr);
            // The exact key lookup is tried first; only on a miss is every block scanned linearly,
            // and the first match in enumeration order wins.
            if (sBlockObj == null) {  //no match so try alt station names
                for (Enumeration e = stationsInfoTable.elements();
                     e.hasMoreElements(); ) {
                    Object elemObj = e.nextElement();
                    if (elemObj instanceof StationInfoBlock) {
                        String blockNameStr = ((StationInfoBlock)elemObj)
                            .getName();
                        if (blockNameStr != null) {
                            // A case-insensitive match on the full name wins first; otherwise the
                            // part after the first '-' is compared, so "pas" matches a block named
                            // "CI-PAS".
                            if (nameStr.equalsIgnoreCase(blockNameStr)) {
                                sBlockObj = (StationInfoBlock)elemObj;  //complete name match
                                break;
                            } else {
                                int dotPos = blockNameStr.indexOf('-');
                                // The dash must not be the last character, so a name ending in '-'
                                // never yields an empty alternate name.
                                if (dotPos >= 0 && dotPos < blockNameStr.length() -
                                    1) { //alt station name found
                                    blockNameStr = blockNameStr.substring(dotPos +
                                        1);
                                    if (nameStr.equalsIgnoreCase(blockNameStr)) {
                                        sBlockObj = (StationInfoBlock)elemObj;  //alt name match
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return sBlockObj;
    }

    /**
     * Gets the table containing the service properties for the given agent name.
     * @param agentName the name for an agent
     * @return the table containing the service properties, or null if
     * no agent matches the given name (or table data not loaded).
     */
    public FifoHashtable getAgentPropsTable(String agentName)
    {
      Object agentObj;
      // Returns null both for an unknown agent and for a non-table value stored under that name.
      if ((agentObj=agentsInfoTable.get(agentName)) instanceof FifoHashtable)
        return (FifoHashtable)agentObj;
      return null;
    }

    /**
     * Gets the ordinal number for the agent that has the given name.
     * @param agentName the agent name to match
     * @return agent number (starts at zero) or -1 if not found
     */
    public int getAgentNumber(String agentName)
    {
      // Returns the key's position in the table, starting at 0, or -1 when the agent is not
      // present.
      return agentsInfoTable.indexOfKey(agentName);      //find and return index
    }

    /**
     * Returns true if running as a stand-alone application.
     * @return true if running as a stand-alone application.
     */
    public boolean getStandAloneFlag() {
        return standAloneFlag;
    }

    /**
     * Returns the debug flag.
     * @return the debug flag.
     */
    public static boolean getShowDebugFlag() {
        return showDebugFlag;
    }

    /**
     * Returns the tabbed-pane object for top-level tabs.
     * @return the tabbed-pane object.
     */
    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    /**
     * Returns a fixed-length name for use as a tab name.
     * @param origTabNameStr original non-fixed-length name string.
     * @return a fixed-length name string.
     */
    public String getFixedTabNameStr(String origTabNameStr)
    {
      String prefixStr, suffixStr;
      if (origTabNameStr.length() <= 12)  //can fit whole orig name on tab
      {
        prefixStr = origTabNameStr;
        suffixStr = "";
      }
      else    //not enough room on tab; truncate with "..." at end
      {
        // Names longer than 12 characters keep their first 10 characters, with trailing spaces
        // trimmed, plus "...", so the result is at most 13 characters.
        prefixStr = origTabNameStr.substring(0, 10).trim();
        suffixStr = "...";
      }
      String tabStr = prefixStr + suffixStr;    //build tab name
      // A name that is already in use gets a counter starting at 2, placed before the "..."
      // suffix; for example "StationsOverview" becomes "StationsOv..." and then "StationsOv2...".
      if (tabbedPane.indexOfTab(tabStr) >= 0)   //name already exists, so
      {                                         //build separate (numbered) name
        int cnt;
        final char endChar = ((cnt=prefixStr.length()) > 0) ?
                                            prefixStr.charAt(cnt-1) : (char)0;
        // When the prefix ends in a digit, an underscore keeps the counter distinct, so "Net5"
        // becomes "Net5_2" rather than "Net52".
        final String numPreStr =                  //put "_" before number if
            ((endChar >= '0') && (endChar <= '9')) ? "_" : "";        //needed
        cnt = 1;
        do               //add number to end of tab-name string
        {                //until name is unique or counter exceeds max count:
          tabStr = prefixStr + numPreStr + (++cnt) + suffixStr;
        }
        while ((tabbedPane.indexOfTab(tabStr) >= 0) && (cnt < 999));
        return tabStr;
      }
      return tabStr;    //return fixed-length name
    }

    /**
     * Returns the root station popup host panel object.
     * @return the stations popup host panel object.
     */
    public PopPanelHost getRootPopPanel() {
        return rootPopPanel;
    }

    /**
     * Returns the lower stations panel object.
     * @return lower stations panel object.
     */
    public LowerStationJPanel getLowerStationsPanel()
    {
      return lowerStationsPanel;
    }

    /**
     * Returns the stations information table.
     * @return the stations information table.
     */
    public StationInfoTable getStationsInfoTable() {
        return stationsInfoTable;
    }

    /**
     * Returns the performance information fetcher object.
     * @return the performance information fetcher object.
     */
    public PerformanceInfoFetcher getPerformanceInfoFetcherObj() {
        return performanceInfoFetcherObj;
    }

    /**
     * Returns true if the given performance level is lower than the current
     * "Performance Tooltip Level" setting.  If <i>levelValObj</i> is
     * NODATA_STATUSLVL_INTOBJ or null then false is returned.
     * @param levelValObj the current performance level object (or
     * NODATA_STATUSLVL_INTOBJ).
     * @return true if the given performance level is lower than the current
     * "Performance Tooltip Level" setting.
     */
    public boolean isLowerThanPerfToolTipLevel(Integer levelValObj) {
        // The no-data sentinel is matched by reference (!=), so only the NODATA_STATUSLVL_INTOBJ
        // instance itself is excluded; another Integer holding 91234 is compared by value like any
        // level.
        return levelValObj != null && levelValObj != NODATA_STATUSLVL_INTOBJ &&
            perfToolTipStatusLevelObj != null &&
            levelValObj.intValue() < perfToolTipStatusLevelObj.getValue();
    }

    /**
     * Returns the last time that agent-information was updated.
     * @return the time (in milliseconds) that agent-information was updated,
     * or zero if it has not been updated.
     */
    public long getAgentUpdateTime()
    {
      return agentUpdateTime;
    }

    /**
     * Returns the subset selection top-level tab panel.
     *
     * @return The subset selection top-level tab panel
     */
    public SubsetSelectJPanel getSubsetSelectPanel()
    {
        return subsetSelectPanel;
    }

    /**
     * Returns a flag saying whether or not persistent tabs has been enabled.
     * @return true if enabled; false if disabled
     */
    public boolean getPersistentTabsFlag() {
        return persistentTabsFlagProp.booleanValue();
    }

    /**
     * Returns a flag saying whether or not the "autoPopLevels" option is enabled.
     * @return true if "autoPopLevels" is enabled; false if not
     */
    public boolean getAutoPopLevelsFlag() {
        return autoPopLevelsFlag;
    }

    /**
     * Returns a flag saying if the "onlyNewAutoPopLevels" option is enabled.
     * @return true if "onlyNewAutoPopLevels" option is enabled.
     */
    public boolean getOnlyNewAutoPopFlag() {
        return onlyNewAutoPopFlagProp.booleanValue();
    }

    /**
     * Returns the minimum count of components to be added before
     * auto-popping a tab.
     * @return the minimum count of components to be added before
     * auto-popping a tab.
     */
    public int getMinimumAutoPopCount() {
        return minimumAutoPopCountProp.intValue();
    }

    /**
     * Returns a flag saying whether or not the use of the
     * "getStaUpdatePlus..." GUI-services should be enabled.
     * @return true if "getStaUpdatePlus..." method should be used; false if not
     */
    public boolean isExtendedStationUpdates() {
        return useExtendedStationUpdatesFlag;
    }

    /**
     * Builds a string describing the run mode ("Applet" or "Application")
     * and the application-mode ("Control" or "Observe") for this instance.
     * @return Mode string describing the run mode
     */
    private String getAppletModeString()
    {
      String usageStr;
      // Only the exact, case-sensitive values "Observe" and "Control" are reported; anything else,
      // including null, shows as "Unknown", for example "Application mode:  Control".
      if (((usageStr=appletModeProp.stringValue()) == null) ||
              (!appletModeProp.stringValue().equals("Observe") &&
               !appletModeProp.stringValue().equals("Control")))
          usageStr = "Unknown";
      return (standAloneFlag?"Application":"Applet") + " mode:  " + usageStr;
    }

    /**
     * Returns a flag saying whether or not the application-mode is set to
     * "Control".
     * @return true if application-mode is set to "Control"; false if not
     */
    public boolean getControlUsageFlag()
    {
        return controlUsageFlag;
    }

    /**
     * Returns a flag saying whether or not station-lists should be ordered
     * according to the "Original Order from Server" setting.
     * @return true if "Original Order from Server" option is enabled
     */
    public boolean getOriginalOrderFlag() {
        return originalOrderFlagProp.booleanValue();
    }

    /**
     * Returns the 'sleep' time to pause between updates for station-details
     * pages.
     * @return Station-details pages updating pause time (milliseconds).
     */
    public long getStaDetUpdateSleepMS()
    {
        return staDetUpdateSleepMSProp.longValue();
    }

    /**
     * Returns the flag saying whether the "staParamHistoryAutoUpdate"
     * setting is enabled.
     * @return true if "staParamHistoryAutoUpdate" is enabled.
     */
    public boolean getStaParamHistoryAutoUpdateFlag()
    {
        return staParamHistoryAutoUpdateFlagProp.booleanValue();
    }

    /**
     * Returns the flag saying whether the "showStaParamHistDatapoints"
     * setting is enabled.
     * @return true if "showStaParamHistDatapoints" is enabled.
     */
    public boolean getShowStaParamHistDatapointsFlag()
    {
        return showStaParamHistDatapointsFlagProp.booleanValue();
    }

    /**
     * Returns the flag saying whether the "staDetailPerfOverTime" display
     * is to be automatically shown in the station-details page.
     * @return true if "staDetailPerfOverTime" display is to be shown.
     */
    public boolean getShowStaDetailPerfOverTimeFlag()
    {
        return showStaDetailPerfOverTimeFlagProp.booleanValue();
    }

    /**
     * Returns the maximum number of historical performance points to be
     * fetched for station detail pages.
     * @return Maximum number of historical performance points to be fetched
     * for station detail pages.
     */
    public int getMaxHistoryFetchPoints()
    {
        return maxHistoryFetchPointsProp.intValue();
    }

    /**
     * Returns the value of the "staParamHistoryGapFactor" setting.
     * @return The value of the "staParamHistoryGapFactor" setting.
     */
    public double getStaParamHistoryGapFactor()
    {
        return staParamHistoryGapFactorProp.doubleValue();
    }

    /**
     * Returns the flag saying whether the "alphaSortItems" property is enabled.
     * @return true if the "alphaSortItems" property is enabled.
     */
    public boolean getAlphaSortItemsFlag()
    {
      return alphaSortItemsFlagProp.booleanValue();
    }


    /**
     * Returns the current default station filter object, which will be
     * null if no filter is set.
     * @return the station filter, or null if one is not set.
     */
    public StationFilter getStationFilter() {
        // The filter is built on first use; the result can still be null when updateStationFilter
        // sets no filter.
        if (defaultStationFilter == null)   //if not yet set-up then
            updateStationFilter();         //set up now
        return defaultStationFilter;
    }
}
