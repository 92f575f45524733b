package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.common.SameStatusSubsetFetcher;
import com.fendalia.trinetwatch.gui.plot.PerformanceOverTimePlot;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.util.Averager;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.LaunchBrowser;
import com.fendalia.util.PasswordAuthenticator;
import com.fendalia.util.UrlAuthenticator;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.CookieAccess;
import com.fendalia.util.gui.HandJButton;
import com.fendalia.util.gui.PopPanelHost;
import com.fendalia.util.gui.UrlAuthenticatorDialog;
import com.fendalia.util.menu.IstiMenuLoader;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.PrintStream;
import java.net.PasswordAuthentication;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JApplet;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import org.omg.CORBA.ORB;

/**
 * Main client GUI for both applet and stand-alone use. It builds the tabbed station, performance
 * and map views and applies configuration changes to them. Most views may be null until they are
 * created, so the methods here check them for null before use.
 */
public class Client
        extends ConfigManager {

    /**
     * Call-back interface for saving the User Settings.
     */
    interface SaveUserSettingsCallBack {
        /**
         * Saves the current User Settings. The flag chooses whether a message is shown to the
         * user.
         */
        void save(boolean showMsgFlag);

        /**
         * Saves the User Settings as part of exiting. The flag chooses whether a message is shown
         * to the user.
         */
        void exitSave(boolean showMsgFlag);
    }

    /**
     * Minimum Java version required by this program.
     */
    public static final String MIN_JAVA_VERSION = "1.4";
    /**
     * Directory separator string.
     */
    public static final String DIRSEP = "/";
    /**
     * Name of the configuration directory.
     */
    public static final String CONF_DIR_NAME = "conf";
    /**
     * Name of the resources directory.
     */
    public static final String RES_DIR_NAME = "res";
    /**
     * Name of the menus XML file.
     */
    protected static final String MENUS_XML_FNAME = "res/SNWClientMenus.xml";
    /**
     * Synchronization object for updating subset stations.
     */
    private final Object updateSubsetStationsSyncObj = new Object();
    /**
     * Look-And-Feel setup object.
     */
    private SetupLookAndFeel lafObj = new SetupLookAndFeel();
    /**
     * Text string containing the revision number of this software.
     */
    private static final String VERSION_STRING = "2.50";
    /**
     * The program name.
     */
    static String programName = "SeisNetWatch";
    /**
     * The parameter name for the config file in a URL query string.
     */
    static final String CONFIG_PARAM1_STR = "configFileName";
    /**
     * The alternate parameter name for the config file in a URL query string.
     */
    static final String CONFIG_PARAM2_STR = "c";
    /**
     * The default config file name to use
     */
    static final String DEF_CFG_NAME = "Client.ini";
    /**
     * Name of the subdirectory in the user's home directory.
     */
    private static final String USER_HOME_SUBDIR = ".snwclient";
    /**
     * Station tab name
     */
    private static final String STATIONS_TAB_NAME = "Stations";
    /**
     * Title string to use in Performance-Over-Time tab.
     */
    private static final String PERFORMANCE_TAB_NAME = "Performance";
    /**
     * URL string for the vendor web site.
     */
    public static final String ISTI_URL_STRING = "http://www.software-vendor.example";
    /**
     * Name of the browser cookie holding the User Settings.
     */
    static final String COOKIE_NAME_STR = "SeisNetWatch_User_Settings";
    /**
     * Title string for parameter-error messages.
     */
    static final String PARAMERR_TITLE_STR = "Parameter Error";
    /**
     * Detail-parameter string for performance.
     */
    public static final String PERF_DETAILPARAM_STR = "Performance";
    /**
     * Number of samples for the refresh-time averager.
     */
    static final int REFRESH_AVGSAMP_SIZE = 25;
    /**
     * Scaler for agent updates.
     */
    static final int AGENTS_UPDATE_SCALER = 5;
    /**
     * Maximum length of tool-tip help text.
     */
    static final int MAX_TOOLTIPHELP_LEN = 100;
    /**
     * Minimum width of help popups.
     */
    private static final int MIN_HELPPOPUP_WIDTH = 60;
    /**
     * Maximum width of help popups.
     */
    private static final int MAX_HELPPOPUP_WIDTH = 120;
    /**
     * Status-level value used when no data is available.
     */
    public static final Integer NODATA_STATUSLVL_INTOBJ = new Integer(91234);
    /**
     * Minimum interval (in ms) between User Settings re-saves.
     */
    private static final long MIN_USETS_RESAVE_INTERVAL = 10000L;
    /**
     * Maximum number of characters in a tab title.
     */
    private static final int MAX_TAB_CHARS = 12;
    /**
     * Applet context object, or null if none.
     */
    private static AppletContext appletContextObj = null;
    /**
     * Object for launching a browser.
     */
    private static LaunchBrowser launchBrowserObj = null;
    /**
     * True if running as a stand-alone application.
     */
    private final boolean standAloneFlag;
    /**
     * Java version as a string.
     */
    private String javaVersionString = "";
    /**
     * Config file name string.
     */
    private String loadedConfigFnameStr = null;
    /**
     * User-settings file name
     */
    private String settingsPathFileStr = "Settings.ini";
    /**
     * Path to the openMap resources
     */
    private String mapPropertiesPathStr = "conf/";
    /**
     * Redirect stream from 'System.out' or null if not redirected.
     */
    private PrintStream consoleRedirectStream = null;
    /**
     * Command-file name to load on startup
     */
    private String commandFileNameStr = null;
    /**
     * String to use as 'programSingleton' lock-file name.
     */
    private String programSingletonNameStr = null;
    /**
     * String containing the server version info.
     */
    String serverVersionString = null;
    /**
     * String containing the server start time info.
     */
    String serverStartTimeString = null;
    /**
     * String containing the "Monitoring" indicator text.
     */
    String monitoringName = null;
    /**
     * String containing the general-help text string.
     */
    String generalHelpString = null;
    /**
     * Status level table.
     */
    StatusLevelTable sLevelTable = null;
    /**
     * Usage level table.
     */
    UsageLevelTable uLevelTable = null;
    /**
     * Table of agent information.
     */
    private final FifoHashtable agentsInfoTable = new FifoHashtable();
    /**
     * Flag indicating whether agent info is available.
     */
    private boolean agentInfoAvailFlag = true;
    /**
     * Counter used for scheduling agent updates.
     */
    private int agentsUpdateCounter = 0;
    /**
     * Agent-update time value.
     */
    private long agentUpdateTime = 0;
    /**
     * Vector of references for all agent's info JPanels.
     */
    private Vector agentInfoJPanelsVec = new Vector();
    /**
     * Table containing details information available for stations.
     */
    final StationInfoTable stationsInfoTable;
    /**
     * Fetcher for same-status station subsets.
     */
    private SameStatusSubsetFetcher sameStatusSubsetFetcherObj = null;
    /**
     * Button for calling up additional options menu.
     */
    private final HandJButton optionsButton = new HandJButton("Options");
    /**
     * Button for resetting all buttons.
     */
    private final HandJButton resetButton = new HandJButton("Reset");
    /**
     * Button for exiting the program.
     */
    private HandJButton exitButton;
    private LowerStationJPanel lowerStationsPanel = null;
    /**
     * Station-indicator button panel object.
     */
    private ReactorJPanel reactorPanel = null;
    /**
     * Root popup-panel host.
     */
    private final PopPanelHost rootPopPanel = new PopPanelHost();
    /**
     * Main tabbed pane.
     */
    private final JTabbedPane tabbedPane = new StationJTabbedPane();
    /**
     * Panel for the main stations tab.
     */
    private final JPanel stationsTabPanel = new JPanel();
    private final BorderLayout stationsTabPanelLayout =
            new BorderLayout();
    /**
     * Table of help strings.
     */
    private final Hashtable helpStringsTable = new Hashtable();
    /**
     * Time when refresh values last updated
     */
    private long lastUpdateTime = 0;
    /**
     * String containing time when refresh values last updated
     */
    private String lastUpdatedString = null;
    /**
     * Averager object for refresh-update times.
     */
    private Averager refreshAverager = new Averager(REFRESH_AVGSAMP_SIZE);
    /**
     * Subset-selector buttons panel.
     */
    private final SubsetSelectJPanel subsetSelectPanel =
            new SubsetSelectJPanel(this);
    /**
     * Counter for times that auto-popup level calculation had error.
     */
    private int autoPopLevelErrorCount = 0;
    private StatusLevelTag perfToolTipStatusLevelObj = null;
    private boolean perfToolTipErrPopupFlag = false;
    /**
     * Counter for number of times server connection has been restarted.
     */
    private long restartConnectionCount = 0;
    /**
     * Sets that were disabled for auto-popup.
     */
    private final Vector disabledAutoPopSets = new Vector();
    /**
     * Object used to store the UseSettings on exit
     */
    private SaveUserSettingsCallBack saveUserSettingsObj = null;
    /**
     * Listener for bringing the frame to the front.
     */
    private ActionListener frameToFrontListenerObj = null;
    /**
     * Saves and restores the state of the tabs
     */
    private TabStatesUtil tabStatesUtilObj = new TabStatesUtil(this);
    /**
     * Flag set true when the persistent tabs are displayed.
     */
    private boolean persistentTabsDisplayedFlag = false;
    /**
     * Flag set true when the tab state has changed.
     */
    private boolean tabStateChangedFlag = false;
    /**
     * Name of the selected tab when the Settings file was modified
     */
    private String tabLastSelectedNameStr = null;
    /**
     * Client startup time in milliseconds.
     */
    private long clientStartupTimeMS = 0L;
    /**
     * Time in milliseconds of the last User Settings save.
     */
    private long userSettingsSaveTimeMS = 0L;
    /**
     * Properties data for demo mode.
     */
    Hashtable demoPropertiesData = null;
    /**
     * CORBA ORB object.
     */
    ORB orb;
    /**
     * The name of a file that contains the IOR of the server.
     */
    String acceptorRefFile = "gui_acceptor_ior.ref";
    /**
     * IOR string for the GUIAcceptor.
     */
    String acceptorIORStr = null;
    /**
     * Object for the GUIAcceptor being used to connect the client/server.
     */
    private GUIAcceptor gAcceptor;
    /**
     * Object for the service class used to update the GUI.
     */
    private GUIServices _gServices = null;
    /**
     * Flag for terminating the GUI-services initialization.
     */
    private boolean termGUIServInitFlag = false;
    /**
     * Error message during GUI initialization.
     */
    private String initGUIServErrorString = null;
    /**
     * Flag that keeps track of StationInfo thread.
     */
    private boolean termStaInfoInitFlag = false;
    /**
     * Time value to be set in the StationInfo object
     */
    private long curTimeForSIBlksOverrideVal = 0L;
    /**
     * Sleep time (in ms) used during GUI initialization.
     */
    static final long GUI_INIT_SLEEP_MS = 500L;
    /**
     * Single instance of a thread that updates the entire set of stations each cycle.
     */
    private final AllStationsUpdater allStaUpdateThread = new AllStationsUpdater();
    /**
     * Time interval to wait between successive communication error warning dialogs.
     */
    private static final long COMM_ERROR_INTERVAL = 10000L;
    /**
     * Time that last communication error occurred.
     */
    private long lastCommErrorTime = 0L;
    /**
     * Time that first communication error occurred.
     */
    private long firstCommErrorTime = 0L;
    /**
     * Time that communication was last established.
     */
    private long commEstablishedTime = 0L;
    /**
     * Flag set true if communication error warning dialog active.
     */
    private boolean commErrorPopupFlag = false;
    private boolean useExtendedStationUpdatesFlag = false;
    /**
     * Flag set true when the stations info has been loaded.
     */
    private boolean stationsInfoLoadedFlag = false;
    /**
     * The default station performance filter.
     */
    private StationPerformanceFilter defaultStationFilter = null;
    /**
     * Station-detail popup menu object.
     */
    private StationDetailPopupMenu stationDetailPopupMenuObj = null;
    /**
     * Specifies the tabName to be used by the MapBeanPanel
     */
    public final static String MAP_TAB_TITLE = "Map";
    /**
     * Flag for whether the Main Panels have been made or not.
     */
    private boolean createMainPanelsFlag = false;
    /**
     * Flag for turning the MapBeanPanel on or off.
     */
    private final boolean mapBeanEnabledFlag = true;
    /**
     * Time of Historical Snapshot, 0 if off.
     */
    private long historicalSnapshotTime = 0L;
    /**
     * Application is in read only mode, User Settings do not overwrite .ini.
     */
    private boolean readOnlySettingsFlag = false;
    /**
     * The Performance-Over-Time panel for the 'main' tab, or null if none.
     */
    private PerformanceOverTimePlot perfOverTimePlotObj = null;
    /**
     * The OpenMap client object, or null if none.
     */
    private ClientMapBeanPanelIntf mapBeanPanelObj = null;
    /**
     * Object for fetching performance info from server.
     */
    private final PerformanceInfoFetcher performanceInfoFetcherObj =
            new PerformanceInfoFetcher(this);
    /**
     * The Command file manager object.
     */
    private CommandFileManager commandFileManagerObj = null;
    /**
     * Menu loader for applet menu functions (if initialized).
     */
    protected IstiMenuLoader clientMenuLoaderObj = null;
    /**
     * Menu bar for applet menu functions (if initialized).
     */
    protected JMenuBar clientMenuBarObj = null;

    /**
     * Creates a Client object and prepares to make the user interface
     * the first time an applet is loaded from the browser.
     */
    public Client() {
        // The no-argument form runs in applet mode, with no Exit button.
        this(false);
    }


    /**
     * Creates a Client object and prepares to make the user interface
     * the first time an applet is loaded from the browser.
     *
     * @param standAloneFlag true if running as a stand-alone application.
     */
    public Client(boolean standAloneFlag) {
        this.standAloneFlag = standAloneFlag;
        // A failed or older Java version only causes a warning. Construction always carries on,
        // with javaVersionString set to the real version, "(Unknown)" or "(Error)".
        try {
            javaVersionString = System.getProperty("java.version");
            if (javaVersionString != null) {
                // The comparison is made only when at least one version number can be parsed.
                // Otherwise the raw string is kept and no warning is shown.
                if (UtilFns.parseVersionNumbers(javaVersionString).length > 0) {
                    if (UtilFns.compareVersionStrings(javaVersionString,
                            MIN_JAVA_VERSION) < 0) {
                        System.err.println(
                                "This program requires a newer version of Java " +
                                        "(Java \"" + javaVersionString + "\" " +
                                        "in use, Java \"" + MIN_JAVA_VERSION +
                                        "\" or later required)");
                        // The two-second pause keeps the warning readable before startup output
                        // follows it.
                        UtilFns.sleep(2000);        //pause after message
                    }
                }
            } else
                javaVersionString = "(Unknown)";
        } catch (Exception ex) {      //error fetching Java version
            javaVersionString = "(Error)";
            System.err.println("Error fetching Java version string:  " + ex);
        }
        // This final field must be assigned exactly once in the constructor. It receives this
        // object before construction has finished.
        stationsInfoTable = new StationInfoTable(this);

        // The Exit button exists only in stand-alone mode. In applet mode exitButton stays null,
        // so any user of it must check for null.
        if (standAloneFlag) {
            exitButton = new HandJButton("Exit");
            exitButton.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            exitApplication();
                        }
                    }
            );
            exitButton.setToolTipText("Quit application");
        } else {
            exitButton = null;
        }
    }

    /**
     * Quits the application.
     */
    public void exitApplication() {
        // stop() runs before System.exit() so its shutdown work happens before the VM ends.
        stop();
        System.exit(0);
    }


    /**
     * Returns the path and file name of the user settings file.
     *
     * @return The path and filename to the user settings file.
     */
    public String getSettingsFileStr() {
        return (settingsPathFileStr);
    }


    /**
     * Returns the path to the openMap properties files.
     *
     * @return The path to the openMap properties files.
     */
    public String getMapPropertiesPathStr() {
        return (mapPropertiesPathStr);
    }

    /**
     * Returns a string containing version information for OpenMap.
     *
     * @return The OpenMap version string, or null if no openMap pane defined.
     */
    public String getOpenMapVersionInfo() {
        // This returns null whenever no map pane has been created.
        return mapBeanPanelObj != null ? mapBeanPanelObj.getOpenMapVersionInfo() : null;
    }

    /**
     * Sets the map center and scale (if a map pane is defined).
     */
    public void setCenterAndScale() {
        if (mapBeanPanelObj != null)
            mapBeanPanelObj.setCenterAndScale();
    }

    /**
     * Sets the map scale (if a map pane is defined).
     */
    public void setScale() {
        if (mapBeanPanelObj != null)
            mapBeanPanelObj.setScale();
    }

    /**
     * Restore the initial map view (center and scale).
     */
    public void resetMapView() {
        if (mapBeanPanelObj != null)
            mapBeanPanelObj.resetMapView();
    }

    /**
     * Save the current map view (center and scale) as the default view
     * to be restored by a call to {@link #resetMapView()}.
     */
    public void saveCurrentMapView() {
        if (mapBeanPanelObj != null)
            mapBeanPanelObj.saveCurrentMapView();
    }

    /**
     * Show or hide a map layer and bring the Map-tab to the front.
     *
     * @param performanceStr the performance name of the map layer.
     * @param showFlag       {@code true} to make the map layer visible,
     *                       {@code false} to make it invisible.
     */
    public void showMapLayer(String performanceStr, boolean showFlag) {
        if (mapBeanPanelObj != null)
            mapBeanPanelObj.showMapLayer(performanceStr, showFlag);
        // This runs even without a map pane. In that case showMapTab() finds no Map tab and
        // changes nothing.
        showMapTab();
    }

    /**
     * Add a map layer showing a subset of stations based on criteria
     * and bring the Map-tab to the front.
     *
     * @param valueStr    the name to be given to the map layer
     * @param sTable      the station information table
     * @param criteriaStr the station subset criteria string
     */
    public void addSubsetMapLayer(String valueStr, StationInfoTable sTable, String criteriaStr) {
        if (mapBeanPanelObj != null)
            mapBeanPanelObj.addSubsetMapLayer(valueStr, sTable, criteriaStr);
        // This runs even without a map pane. In that case showMapTab() finds no Map tab and
        // changes nothing.
        showMapTab();
    }

    /**
     * Remove a subset map layer.
     *
     * @param valueStr    the name of the map layer to remove.
     * @param criteriaStr the criteria string that defines
     *                    the station subset for this layer.
     */
    public void removeSubsetMapLayer(String valueStr, String criteriaStr) {
        if (mapBeanPanelObj != null)
            mapBeanPanelObj.removeSubsetMapLayer(valueStr, criteriaStr);
    }

    /**
     * Brings the Map-tab to the front.
     */
    private void showMapTab() {
        int mapTabIndex;

        // The tab is found by its title, so renaming MAP_TAB_TITLE or the tab breaks this lookup.
        // indexOfTab() returns -1 when no tab matches, and then the selection is left alone.
        if ((mapTabIndex = tabbedPane.indexOfTab(MAP_TAB_TITLE)) >= 0) {
            tabbedPane.setSelectedIndex(mapTabIndex);
        }
    }

    /**
     * Updates application values for modified property items.
     *
     * @param sourceObj source object that generated the event.
     * @return true if the modified item was recognized, false if not.
     */
    @Override
    protected boolean processSettingsDataChanged(Object sourceObj) {
        // The superclass gets the first chance at the item. If it recognizes the item, none of the
        // checks below run, so a property handled there is never handled here as well.
        if (super.processSettingsDataChanged(sourceObj))
            return true;
        if (sourceObj == autoPopLevelsFlagProp) {
            autoPopLevelsFlag = autoPopLevelsFlagProp.booleanValue();
            // When only-new auto-popup is set, the last server time is passed in; otherwise 0 is
            // passed. For example, a lastServerTime of 5000 becomes the auto-pop time only while
            // the only-new flag is true.
            setAutoPopLevelsTime(
                    getOnlyNewAutoPopFlag() ?
                            stationsInfoTable.lastServerTime : 0);
        } else if (sourceObj == onlyNewAutoPopFlagProp) {
            // The time is reset to 0 only when only-new has been turned off while auto-popup is
            // on. Turning only-new on here leaves the time unchanged.
            if (!getOnlyNewAutoPopFlag() && getAutoPopLevelsFlag()) { //if auto-pop "ON" and only-new "OFF"
                setAutoPopLevelsTime(0);
            }
        } else if (sourceObj == stationColumnFlagProp) {
            final boolean stationColumnFlag =
                    stationColumnFlagProp.booleanValue();
            // reactorPanel is null until the main panels exist. subsetSelectPanel is final and is
            // always updated.
            if (reactorPanel != null)
                reactorPanel.setColumnFlag(stationColumnFlag);
            subsetSelectPanel.changeSubsetsPanelColumnFlag(stationColumnFlag);
        } else if (sourceObj == stationSortTypeProp) {
            final String stationSortTypeText = stationSortTypeProp.stringValue();
            // The sort type is converted once from its text form and then pushed to every view
            // that may exist.
            stationSortType = StationInfoBlock.getSortType(stationSortTypeText);
            if (reactorPanel != null)
                reactorPanel.reSortButtons(stationSortType);
            if (perfOverTimePlotObj != null)
                perfOverTimePlotObj.setSortType(stationSortType);
            subsetSelectPanel.updatePerfSubsetsSortType(stationSortType);
            if (mapBeanPanelObj != null)
                mapBeanPanelObj.setSortType(stationSortType);
            subsetSelectPanel.changeSubsetsPanelStationsSort(stationSortType);
        }

        else if (sourceObj == displayUnknownStationsFlagProp) {
            // The filter is updated first so that the subset items built next reflect the new
            // unknown-station setting.
            updateStationFilter();
            subsetSelectPanel.initializeItems(false);
            if(mapBeanPanelObj!=null)
				mapBeanPanelObj.setdisplayUnknownStations(
				displayUnknownStationsFlagProp.booleanValue());
        }

        else if (sourceObj == maxNumPerfValuesProp) {
            // Before the main panels have been created this does nothing. Changing the maximum
            // later brings the panel in or out.
            if (createMainPanelsFlag) {
                setupPerfOverTime();
            }
        }

        else if (sourceObj == fetchPerfValuesFlagProp) {
            // The history loader is toggled only once the panel exists. When the panel is created,
            // setupPerfOverTimeNow() starts the loader according to this same flag.
            if (perfOverTimePlotObj != null) {
                if (fetchPerfValuesFlagProp.booleanValue())
                    perfOverTimePlotObj.startStationsPerfHistLoader();
                else
                    perfOverTimePlotObj.stopStationsPerfHistLoader();
            }
        }

        else if (sourceObj == showStationsTabFlagProp) {
            showHideMainStationsTab();
        }

        else if (sourceObj == showPerformanceTabFlagProp) {
            showHideMainPerfTab();
        }

        else if (!stationButtonPropList.contains(sourceObj))
            return false;
        else                                            //update station-button panels
            updateReactorPanels();
        return true;
    }


    /**
     * Updates the station-indicator button and subsets panels.
     */
    protected void updateReactorPanels() {
        // The subsets panel is also skipped until the reactor panel exists, so both are refreshed
        // together or not at all.
        if (reactorPanel != null) {
            reactorPanel.processConfigurationItems(true);
            subsetSelectPanel.processConfigurationItems(true);
        }
    }

    /**
     * Fetches the tab title at the given index.
     *
     * @param index the index of the tab
     * @return the title for the tab, or an empty string
     *         if the index is out of range
     */
    protected String getTabTitleAt(int index) {
        final String title;

        // An index at or beyond the tab count gives an empty string instead of a Swing exception.
        if (tabbedPane.getTabCount() > index)
            title = tabbedPane.getTitleAt(index);
        else
            title = "";
        return title;
    }

    /**
     * Initializes Performance-Over-Time main panel if necessary and
     * updates actual-plot flag.
     */
    protected void setupPerfOverTime() {
        // Swing components are touched only on the event-dispatch thread. From any other thread
        // the work is queued with invokeLater, and this call returns before the panel has been set
        // up.
        if (SwingUtilities.isEventDispatchThread())
            setupPerfOverTimeNow();
        else {
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            setupPerfOverTimeNow();
                        }
                    }
            );
        }
    }

    /**
     * Initializes Performance-Over-Time main panel if necessary and
     * updates actual-plot flag.
     */
    protected void setupPerfOverTimeNow() {
        try {
            // A maximum above zero creates the panel only once, and later calls leave it as it is.
            // A value of zero or less tears down the performance views and entries.
            if (maxNumPerfValuesProp.intValue() > 0) {           //if max-values > 0
                if (perfOverTimePlotObj == null) {           //if panel not setup
                    // Station performance entries are prepared before the plot is built and drawn
                    // for the first time.
                    updateAllStationPerfEntries();
                    perfOverTimePlotObj = new PerformanceOverTimePlot(this);
                    perfOverTimePlotObj.updatePlot(true);

                    // This must follow the assignment of perfOverTimePlotObj, because
                    // showHideMainPerfTab() does nothing while that field is null.
                    showHideMainPerfTab();
                    subsetSelectPanel.updatePerformanceButtonShown();
                    if (fetchPerfValuesFlagProp.booleanValue())   //if "Fetch" flag true
                        perfOverTimePlotObj.startStationsPerfHistLoader();
                }
            } else {                                   //max-values is zero
                if (perfOverTimePlotObj != null) {           //if panel is setup
                    perfOverTimePlotObj.stopStationsPerfHistLoader();
                    // After the loader is stopped the reference is dropped. From then on
                    // isPerfOverTimeFnEnabled() returns false.
                    perfOverTimePlotObj = null;
                }
                showHideMainPerfTab();
                subsetSelectPanel.closeAllPerformanceSubsets();
                clearAllStationPerfEntries();
                subsetSelectPanel.updatePerformanceButtonShown();
            }
        } catch (Exception ex) {
            // Errors are logged, not passed on, so a failure partway through can leave some views
            // updated and others not.
            System.err.println("Error in 'setupPerfOverTimeNow()':  " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Returns true if Performance-Over-Time function is enabled.
     *
     * @return true if Performance-Over-Time function enabled, false if not.
     */
    public boolean isPerfOverTimeFnEnabled() {
        if (perfOverTimePlotObj != null)
            return true;
        return false;
    }

    /**
     * Shows or hides the main stations tab according to its show flag.
     */
    protected void showHideMainStationsTab() {
        // The tab is found by its title, so STATIONS_TAB_NAME must match the title used in
        // insertTab().
        int sTabIdx = tabbedPane.indexOfTab(STATIONS_TAB_NAME);
        Component selCompObj = null;

        if (showStationsTabFlagProp.booleanValue()) {     //if show flag true
            if (sTabIdx < 0) {                              //if tab not showing
                // The selected component is saved before the tab list changes and restored
                // afterward, so the user stays on the same tab. It is saved only when a tab is
                // actually inserted or removed.
                selCompObj = tabbedPane.getSelectedComponent();
                tabbedPane.insertTab(STATIONS_TAB_NAME, null, stationsTabPanel,
                        "Main stations display", 0);
            }
        } else {                                    //show flag false
            if (sTabIdx >= 0) {                           //if tab is showing
                selCompObj = tabbedPane.getSelectedComponent();
                tabbedPane.remove(stationsTabPanel);
            }
        }
        if (selCompObj != null) {                         // was selected component
            try {
                // This throws IllegalArgumentException if the saved component is no longer in the
                // pane, for example when the removed tab was the selected one. The failure is
                // ignored, and the pane keeps whatever selection Swing chose.
                tabbedPane.setSelectedComponent(selCompObj);
            } catch (Exception ex) {
            }                //no big deal if fail
        }
    }

    /**
     * Shows or hides the main performance tab according to its show flag.
     */
    protected void showHideMainPerfTab() {
        // Nothing happens here until the performance panel has been created.
        if (perfOverTimePlotObj != null) {                 //if perf panel is setup
            int pTabIdx = tabbedPane.indexOfTab(PERFORMANCE_TAB_NAME);
            Component selCompObj = null;

            if (showPerformanceTabFlagProp.booleanValue()) {  //if show flag true
                if (pTabIdx < 0) {                              //if tab not showing
                    selCompObj = tabbedPane.getSelectedComponent();
//          place performance tab after Station tab if that tab is first, else first
                    pTabIdx = (tabbedPane.indexOfTab(STATIONS_TAB_NAME) == 0) ? 1 : 0;
                    tabbedPane.insertTab(PERFORMANCE_TAB_NAME, null,
                            perfOverTimePlotObj, "Performance-over-time display",
                            pTabIdx);
                }
            } else {                                    //show flag false
                if (pTabIdx >= 0) {                           //if tab is showing
                    selCompObj = tabbedPane.getSelectedComponent();
                    tabbedPane.remove(perfOverTimePlotObj);
                }
            }
            if (selCompObj != null) {                       // was selected component
                try {
                    tabbedPane.setSelectedComponent(selCompObj);
                } catch (Exception ex) {
                }              //no big deal if fail
            }
        }
    }

    /**
     * Checks if the Performance-Over-Time panel is present in the main
     * tabbed pane.
     *
     * @return true if the Performance-Over-Time tab is present, false
     * if not.
     */
    public boolean isMainPerfTabPresent() {
        // This is true only when the panel exists and its tab is currently in the pane.
        if (perfOverTimePlotObj != null &&
                tabbedPane.indexOfTab(PERFORMANCE_TAB_NAME) >= 0)
            return true;
        return false;
    }


    /**
     * Initializes the applet.
     */
    @Override
    public void init() {
        init(getApplet());
    }


    /**
     * Initializes the applet parameters, settings and user interface.
     *
     * @param applet JApplet object (if running as an applet)
     */
    protected void init(JApplet applet) {
        System.out.println(getRevisionString() + " Applet");
        try {
            // If the context cannot be fetched it stays null, and later status messages are
            // skipped.
            appletContextObj = applet.getAppletContext();
        } catch (Exception ex) {     //error fetching AppletContext
            appletContextObj = null;
            System.err.println("Error fetching 'AppletContext' object:  " + ex);
        }

        // The command-file name is cleared before the parameters and config are read, so only a
        // value supplied by them is used.
        commandFileNameProp.setValue("");
        launchBrowserObj = new LaunchBrowser(applet); //launch browser object
        //fetch values from applet parameters and get query string:
        if (!appletProps.processAppletParams(applet, CONFIG_PARAM1_STR, DEF_CFG_NAME)) {
            System.err.println("Error fetching applet properties:  " +
                    appletProps.getErrorMessage());
        }
        if (!appletProps.processQueryString(applet)) {
            System.err.println("Error processing the query string:  " +
                    appletProps.getErrorMessage());
        }
        // The config file is loaded after the applet parameters and query string, which may name
        // the file to load.
        processLoadedConfig(null);          //load configuration file (if param)
        String str;
        // A missing or empty program name leaves the default name in place.
        if ((str = programNameProp.stringValue()) != null && str.length() > 0)
            programName = str;               //get custom programName (if set)
        acceptorRefFile = GUIAcceptorRefFileProp.stringValue().trim();
        if (appletContextObj != null)
            appletContextObj.showStatus(getRevisionString());
        // In debug mode the only parameters listed are those actually loaded from parameters or
        // the config file.
        showDebugFlag = showDebugFlagProp.booleanValue();
        if (showDebugFlag) {                      //if debug flag set
            if ((str = appletProps.getLoadedCfgFname()) != null)
                System.out.println("Loaded config file:  " + str);
            CfgPropItem item;
            Object obj;
            for (final Enumeration propsEnum = appletProps.elements();
                 propsEnum.hasMoreElements(); ) { //for each param
                if ((obj = propsEnum.nextElement()) instanceof CfgPropItem &&
                        (item = (CfgPropItem) obj).getLoadedFlag())
                    System.out.println("Param:  " + item.getName() +
                            " = " + item.getValue());
            }
        }
        setupAutoPopLevelsFlag();
        copyUserSettingsDefaults();
        // Loaded flags are cleared after the defaults are copied. This way the debug listing below
        // shows only the items actually read from the cookie.
        settingsProps.setLoadedFlags(false);
        CookieAccess cookieAccessObj = null;
        // Cookie access is tried only when user settings are enabled. If it fails the object stays
        // null, and the whole cookie block is skipped.
        if (getUserSettingsFlag()) {                      //if user settings enabled
            try {                                           //access cookie (if any)
                cookieAccessObj = new CookieAccess(applet);
            } catch (Exception ex) {     //error creating cookie access object
                System.err.println("Error creating cookie access object for " +
                        "User Settings:  " + ex);
            }
        }
        if (cookieAccessObj != null) {                    //if cookie object OK
            boolean readCookieFlag = false;
            String userSettingsStr;
            // A missing or empty cookie skips the load, but the settings are still processed and
            // saved below.
            if ((userSettingsStr = cookieAccessObj.getCookie(COOKIE_NAME_STR)) !=
                    null && userSettingsStr.length() > 0) { //if cookie String returned
                try {                                       //load settings from cookie
                    if ((readCookieFlag = settingsProps.load(
                            new ByteArrayInputStream(userSettingsStr.getBytes()))) != false) {  //if success
                        if (showDebugFlag) {          //if debug flag set
                            System.out.println("User Settings from browser cookie:");
                            CfgPropItem item;
                            Object obj;
                            for (final Enumeration propsEnum = settingsProps.elements();
                                 propsEnum.hasMoreElements(); ) { //for each param
                                if ((obj = propsEnum.nextElement()) instanceof CfgPropItem &&
                                        (item = (CfgPropItem) obj).getLoadedFlag())
                                    System.out.println("Setting:  " + item.getName() +
                                            " = " + item.getValue());
                            }
                        }
                    } else {
                        System.err.println("Error loading User Settings from cookie:  " +
                                settingsProps.getErrorMessage());
                    }
                } catch (Exception ex) {
                    System.err.println("Error interpreting User Settings from cookie:  " +
                            ex);
                }
            }
            // This runs whether the cookie was missing, empty or failed to load, so the defaults
            // copied above still take effect.
            processUserSettings();
            setSaveUserSettingsObj(new CookieSaveUserSettingsCallBack(
                    cookieAccessObj));
            if (showDebugFlag && readCookieFlag) //if debug flag set and read OK
                System.out.println("Saving User Settings to update browser " +         //save setting for updated
                        "cookie 'expire' date");           //expire-date
            // The settings are saved straight away, without a message, even when nothing was read.
            // This rewrites the cookie and renews its expiry date.
            saveUserSettingsObj.save(false);                 //save w/o showing msg
        }
        try {
            // A failure here is printed, and initialization continues to the ORB setup.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        // The ORB is created last, from the applet's parameters. An exception from jbInit() above
        // does not stop this step.
        orb = ORB.init(applet, null);
    }


    /**
     * Sets up the desired PasswordAuthenticator for use with all Requests
     * to supply a username and password when needed.
     */
    protected void setupPasswordAuthenticator() {
        // An empty username means no credentials are configured. In that case the user is prompted
        // through a dialog parented to the top component.
        if (usernameProp.stringValue().length() > 0) {
            // The credentials are read from the properties on every authentication request, so
            // later changes to the username or password apply without rebuilding the
            // authenticator.
            PasswordAuthenticator passwordAuthenticator = new PasswordAuthenticator() {
                public PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(usernameProp.stringValue(),
                            passwordProp.stringValue().toCharArray());
                }
            };
            UrlAuthenticatorDialog.setDefaultAuthenticator(
                    new UrlAuthenticator(passwordAuthenticator));
        } else
            UrlAuthenticatorDialog.createDefaultAuthenticator(getTopComponent());
    }


    /**
     * Applies the station-symbol property values.
     */
    private void processProperties() {
        // These values go to static settings in StationSymbolInformation, so they apply to every
        // station symbol.
        String s = undefinedStationSymbolTextProp.stringValue();
        StationSymbolInformation.setUndefinedStationSymbolText(s);
        s = unknownStationSymbolTextProp.stringValue();
        StationSymbolInformation.setUnknownStationSymbolText(s);
        boolean b = fillUnknownStationSymbolsFlagProp.booleanValue();
        StationSymbolInformation.setFillUnknownStationSymbolFlag(b);
    }
}
