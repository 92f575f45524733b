package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.common.SameStatusSubsetFetcher;
import com.fendalia.trinetwatch.common.SubsetSpecifierBlk;
import com.fendalia.trinetwatch.gui.plot.NameValueTimeBlock;
import com.fendalia.trinetwatch.gui.plot.PerformanceOverTimePlot;
import com.fendalia.trinetwatch.ruleset.ComparisonValue;
import com.fendalia.trinetwatch.ruleset.Criteria;
import com.fendalia.trinetwatch.ruleset.IComparisonValue;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptorHelper;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.trinetwatch.server.gui_services.GUIServicesHelper;
import com.fendalia.util.Averager;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.IstiThread;
import com.fendalia.util.IstiVersion;
import com.fendalia.util.LaunchBrowser;
import com.fendalia.util.NullOutputStream;
import com.fendalia.util.PasswordAuthenticator;
import com.fendalia.util.ProcessUtilFns;
import com.fendalia.util.UrlAuthenticator;
import com.fendalia.util.UtilFns;
import com.fendalia.util.ValueTimeBlock;
import com.fendalia.util.gui.CookieAccess;
import com.fendalia.util.gui.FocusUtils;
import com.fendalia.util.gui.HandJButton;
import com.fendalia.util.gui.PopPanel;
import com.fendalia.util.gui.PopPanelHost;
import com.fendalia.util.gui.TabHistoryListener;
import com.fendalia.util.gui.UrlAuthenticatorDialog;
import com.fendalia.util.menu.IstiMenuLoader;
import com.fendalia.util.propertyeditor.CfgPropertyComponentPanel;
import com.fendalia.util.propertyeditor.CfgPropertyInspector;

import java.applet.AppletContext;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;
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


  void jbInit() throws Exception
  {
    // Properties are processed first because later steps read them, e.g. firstTabFlagProp for the
    // tab-history listener.
    processProperties();
    setupPasswordAuthenticator();
    CfgPropertyInspector.setLoadedFlag = true;
    tabbedPane.setBorder(BorderFactory.createLineBorder(Color.black));
    showHideMainStationsTab();
    rootPopPanel.getMainPanel().setLayout(new BorderLayout());
    rootPopPanel.getMainPanel().add(tabbedPane,BorderLayout.CENTER);
    rootPopPanel.setButtonCursor(
                          Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    addRootPanel();
    stationsTabPanelLayout.setHgap(2);
    stationsTabPanelLayout.setVgap(2);
    stationsTabPanel.setLayout(stationsTabPanelLayout);

    tabbedPane.addChangeListener(new TabHistoryListener(
                                     tabbedPane,firstTabFlagProp.booleanValue()));
    tabbedPane.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent evtObj)
      {
        tabStateChangedFlag = true;
    // (don't want focus to land on tab selector panel)
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            getTopComponent().requestFocus();
          }
        });

        int selIdx;
        // getSelectedIndex() is -1 when no tab is selected.
        if((selIdx=tabbedPane.getSelectedIndex()) >= 0 &&
                                            selIdx < tabbedPane.getTabCount())
        {  //have current tab name and index
          String tabNameStr = tabbedPane.getTitleAt(selIdx);
          // Map menus change only on entering or leaving the tab titled exactly "Map". Moving
          // between two other tabs leaves them as they are.
          if("Map".equals(tabNameStr))
          {     //map view tab just selected
            setMapViewMenuItemsVisible(true);         //show map menus
          }
          else if("Map".equals(tabLastSelectedNameStr))
          {     //not map view tab and last selected was map view tab
            setMapViewMenuItemsVisible(false);        //hide map menus
          }
          tabLastSelectedNameStr = tabNameStr;
        }
      }
    });

    // If the listener cannot be installed, only keyboard handling is lost; initialization carries
    // on.
    try
    {
      Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener()
      {
        public void eventDispatched(AWTEvent evtObj)
        {
          try
          {
            // This listener sees every key press in the application. A key goes to the displayed
            // panel only when its source sits under a PopPanelHost with no pop-up showing, so keys
            // never reach a panel while a message or retry panel covers it.
            if(evtObj.getID() == KeyEvent.KEY_PRESSED &&
                                      evtObj instanceof KeyEvent)
            {  //key-pressed event
              Object evtSrcObj;
              Container contObj;
              KeyboardEventProcessor procObj;
              // A frame or applet source is not below the PopPanelHost, so the selected tab stands
              // in as the source for the container search.
              if((evtSrcObj=evtObj.getSource()) instanceof JFrame ||
                                       evtSrcObj instanceof JApplet)
              {  //parent frame or applet
                evtSrcObj = tabbedPane.getSelectedComponent();  //get tab
              }
              if((contObj=findParentContainer(evtSrcObj,PopPanelHost.class))
                   instanceof PopPanelHost)
              {  //container of PopPanelHost type found
                if(!((PopPanelHost)contObj).isPopupShowing())
                {  //pop-up panel not showing panel
                  if((procObj=getDispKeyboardProcPanel()) != null)
                  {  //found panel with KeyboardEventProcessor
                    procObj.procKeyboardEventObj((KeyEvent)evtObj);
                  }
                }
              }
            }
          }
          catch(Exception ex)
          {
            System.err.println("Error processing keyboard event:  " + ex);
            ex.printStackTrace();
          }
        }
      },AWTEvent.KEY_EVENT_MASK);
    }
    catch(Exception ex)
    {
      System.err.println("Error setting up keyboard-events listener:  " + ex);
    }
  }



  /**
   * Fetches the <code>KeyboardEventProcessor</code> reference
   * for the current main panel.
   * @return The <code>KeyboardEventProcessor</code> object for
   * the current main panel, or null if not available.
   */
  protected KeyboardEventProcessor getDispKeyboardProcPanel()
  {
    Component compObj;
    // The selected tab is used if it implements KeyboardEventProcessor. Otherwise only the first
    // child of a container tab is checked, not deeper levels. No selected tab gives null.
    if(!((compObj=tabbedPane.getSelectedComponent())
                      instanceof KeyboardEventProcessor) &&
       (!(compObj instanceof Container) ||
       !((compObj=((Container)compObj).getComponent(0))
                      instanceof KeyboardEventProcessor)))
    {  //component is not KeyboardEventProcessor and is not Container or does not contain KeyboardEventProcessor
      return null;
    }
    return (KeyboardEventProcessor)compObj;
  }

  /**
   * Copies the current values of all of the user settings properties into
   * their default values and clears their required flags.
   */
  public void copyUserSettingsDefaults() {
    // Elements that are not CfgPropItem are skipped. A null value leaves the default alone, but
    // the required flag is still cleared.
    for(Enumeration e = settingsProps.elements();
            e.hasMoreElements();) 
    {
      Object elemObj;
      if((elemObj = e.nextElement()) instanceof CfgPropItem){
        CfgPropItem itemObj = (CfgPropItem) elemObj;
        if((elemObj = itemObj.getValue()) != null){
          itemObj.setDefaultValue(elemObj);
        }
        itemObj.setRequiredFlag(false);
      }
    }
  }
  /**
   * Call to possibly set the auto pop levels flag if the auto pop levels property
   * is set and an initial value for the flag is not defined.
   */
  void setupAutoPopLevelsFlag() {
    //if levels property is defined and flag property not loaded
    // then set the auto-levels flag to "true"
    if (!getAutoPopLevelsFlag() && !autoPopLevelsFlagProp.getLoadedFlag() &&
            autoPopLevelsProp.stringValue() != null &&
            autoPopLevelsProp.stringValue().length() > 0) {
      // This only ever sets the flag true. Nothing changes if the flag is already true, was loaded
      // from settings, or the levels string is null or empty.
      autoPopLevelsFlagProp.setValue(true);
    }
  }

  /**
   * Start up the client running as an applet.
   */
  @Override
  public void start() 
  {
    lafObj = null;
    clientStartupTimeMS = System.currentTimeMillis();  //set startup time
    // True only for the exact, case-sensitive "Control"; null gives false.
    controlUsageFlag = appletModeProp.stringValue() != null &&
                                     appletModeProp.stringValue().equals("Control");
    noAgentIconsFlag = noAgentIconsFlagProp.booleanValue();
    historicalSnapshotTime = historicalSnapshotTimeProp.longValue();
    readOnlySettingsFlag = readOnlySettingsFlagProp.booleanValue();
    showDebugFlag = showDebugFlagProp.booleanValue();
    rButtonPerfTipFlag = rButtonPerfTipFlagProp.booleanValue();

    //for fast initial tooltip display:
    final ToolTipManager toolTipManagerObj = ToolTipManager.sharedInstance();
    // The shared ToolTipManager affects every tooltip in the JVM, and each call to start() scales
    // the current values again. With the Swing defaults of 750, 4000 and 500 ms, one call gives
    // about 187, 40000 and 125 ms.
    toolTipManagerObj.setInitialDelay(toolTipManagerObj.getInitialDelay() / 4);
                                                           //1/4 normal delay
    toolTipManagerObj.setDismissDelay(toolTipManagerObj.getDismissDelay() * 10);
                                                           //10x normal delay
    toolTipManagerObj.setReshowDelay(toolTipManagerObj.getReshowDelay() / 4);
                                                           //1/4 normal delay

    if(launchBrowserObj == null)
    {     //launcher object not yet instantiated
      launchBrowserObj = new LaunchBrowser();         //create launcher
      if(showDebugFlag && standAloneFlag)      //show detected OS-type message
         System.out.println(launchBrowserObj.getOSSelectString() +
                                          "-type operating system detected");
    }
    System.out.println("Java version:  " + javaVersionString);

    if(showDebugFlag) try      //show debug info
    {
      System.out.println("os.name = " + System.getProperty("os.name",
                                                           "(unknown)"));
      System.out.println("locale = " +
                          UtilFns.getSystemLocale().getDisplayName());
      System.out.println("Memory:  " + UtilFns.getMemoryInfoStr());
    }
    catch(Exception ex)
    {
      System.err.println("Error fetching system debug info:  " + ex);
    }
                         //if launch-command settings then set in launch object:
    if((browserCmdPrefixProp.stringValue() != null && 
                                   browserCmdPrefixProp.stringValue().length() > 0) ||
       (browserCmdSuffixProp.stringValue() != null && 
                                   browserCmdSuffixProp.stringValue().length() > 0))
    {
      launchBrowserObj.setLaunchCommand(browserCmdPrefixProp.stringValue(),
                                        browserCmdSuffixProp.stringValue());
    }
    // The property holds seconds; it is multiplied by 1000 to give milliseconds for formatting.
    if(showDebugFlag && historicalSnapshotTime > 0)
    {     //showing historical snapshot of system state
      System.out.println("Historical snapshot mode; time = " +
                          historicalSnapshotTime + " = " +
                          UtilFns.timeMillisToString(
                          historicalSnapshotTime * 1000,
                          getTimeGMTFlag()));
    }
    // Called last so every flag read above is set before the init thread starts.
    establishConnection();          //establish connection to GUI service
  }

  /**
   * Establish the connection to the GUI-services object.
   */
  public void establishConnection()
  {                  //clear any previous GUI-services reference
    // Cleared so a panel hidden before the init thread supplies a new reference sees no services.
    _gServices = null;   
    if(appletContextObj != null)
      appletContextObj.showStatus(getRevisionString());
                         //pop up message panel
    if(rootPopPanel != null)
    {
      // Any earlier pop-up (e.g. the retry panel) is removed so only this one shows.
      if(rootPopPanel.isPopupShowing())  //if pop-up showing then hide it
        rootPopPanel.removePopupPanel(true);
      // An Exit button is offered only when stand-alone; in a browser the button text is null.
      rootPopPanel.showPopupPanel("Establishing connection to server...",
                                  getRevisionString(),(standAloneFlag ?
                                  "Exit" : null),new ComponentAdapter()
                          {
                            @Override
                            public void componentHidden(ComponentEvent evtObj)
                            {  //when establishing-connection panel is hidden
                              // componentHidden fires however the panel goes away. Exit is
                              // honoured only when no init error is recorded. With an error,
                              // loadStationsInfo() runs and shows the retry panel even if Exit was
                              // pressed.
                              if(initGUIServErrorString == null &&
                                           rootPopPanel.getPopButtonPressedFlag())
                              {  //'Exit' button pressed; user wants to close
                                System.out.println("Exiting in response to " +
                                    "'Exit' button on establishing-connection panel");
                                exitApplication();
                              }
                              else
                              {  //normal case; continue loading stations info
                                loadStationsInfo();
                              }
                            }
                          });
    }
    // Reset before the thread starts, so the flag reflects this attempt.
    termGUIServInitFlag = false;
    new GUIServicesInitializer().start();     //create "init" thread
  }

  private GUIServices getServices()
  { 
      return _gServices;
  }

  /**
   * Reads the IOR string.
   * @return true if successful; false if error.
   */
  protected boolean getIORString()
  {
    return getIORString(getApplet());
  }

  /**
   * Reads the IOR string.
   * @param applet Applet reference.
   * @return true if successful; false if error.
   */
  protected boolean getIORString(JApplet applet)
  {
    // The IOR source is chosen in order: the GUIAcceptorIOR property, then the ref name as a URL,
    // then a name relative to the applet's document base, then a local file.
    if((acceptorIORStr=GUIAcceptorIORProp.stringValue()) == null ||
                                       acceptorIORStr.length() <= 0)
    {  //IOR string not set from applet parameter
      String urlStr;
      boolean urlFlag = UtilFns.isURLAddress(acceptorRefFile);
      if(!standAloneFlag && !urlFlag && applet != null)
      {  //running as applet and not URL address
        urlStr = applet.getDocumentBase().toString();     //get applet's URL
        int slashIdx;
        if((slashIdx=urlStr.lastIndexOf('/')) > 0)
        {     //applet's URL filename has path
          // A document base ending ".../dir/page.html" with "gui_acceptor_ior.ref" gives
          // ".../dir/gui_acceptor_ior.ref". A name starting with '/' replaces the path's trailing
          // slash, so "/x.ref" gives ".../dir/x.ref".
          if(acceptorRefFile.charAt(0) != '/')    //IOR name not absolute
            ++slashIdx;                           //include slash for path
                    //add given filename suffix to path for applet's directory
          urlStr = urlStr.substring(0,slashIdx) + acceptorRefFile;
        }
        else            //applet's URL filename has no path prefix
          urlStr = urlStr + acceptorRefFile;     //add to applet's filename
        urlFlag = true;
      }
      else            //running stand-alone or URL address
        urlStr = acceptorRefFile;
      if(urlFlag)
      {     //URL (not file) address to read
        try
        {
          final BufferedReader in = new BufferedReader(
                          new InputStreamReader((new URL(urlStr)).openStream()));
          // Only the first line is used. An empty source leaves the string null; no error is
          // recorded for that.
          acceptorIORStr = in.readLine();     //read in IOR string
          in.close();
          if(showDebugFlag)      //debug mode info
            System.out.println("Read GUI Acceptor IOR string from \"" +
                                                              urlStr + "\"");
        }
        catch(MalformedURLException ex)
        {
          initGUIServErrorString = "Error opening URL address \"" +
                                                      urlStr + "\"";
          System.err.println(initGUIServErrorString + ":  " + ex);
          if(showDebugFlag)      //debug mode info, show stack trace
            ex.printStackTrace(System.err);
        }
        catch(IOException ex)
        {
          acceptorIORStr = null;
          initGUIServErrorString = "Error reading GUI Acceptor IOR string from \"" +
                                                          urlStr + "\"";
          System.err.println(initGUIServErrorString + ":  " + ex);
          if(showDebugFlag)      //debug mode info, show stack trace
            ex.printStackTrace(System.err);
        }
      }
      else          //file address to read
      {
        try
        {
          final BufferedReader in = new BufferedReader(new FileReader(urlStr));
          acceptorIORStr = in.readLine();     //read in IOR string
          in.close();
          if(showDebugFlag)      //debug mode info
            System.out.println(
                       "Read GUI Acceptor IOR string from \"" + urlStr + "\"");
        }
        catch(IOException ex)
        {
          acceptorIORStr = null;
          initGUIServErrorString = "Error reading GUI Acceptor IOR string from \"" +
                                                     urlStr + "\"";
          System.err.println(initGUIServErrorString + ":  " + ex);
          if(showDebugFlag)      //debug mode info, show stack trace
            ex.printStackTrace(System.err);
        }
      }
    }
                                        // if error then return
    if(initGUIServErrorString != null)
      return false;
    if(showDebugFlag && acceptorIORStr != null)    //show IOR string if debug
      System.out.println("acceptorIORStr=" + acceptorIORStr);
    return true;
  }

  /**
   * Load initial information required by the service from the server.
   */
  protected void loadStationsInfo() {
    loadStationsInfo(getApplet());
  }


  /**
   * Load initial information required by the service from the server.
   * @param applet Applet reference.
   */
  protected void loadStationsInfo(final JApplet applet) {
    // Without services, the retry panel shows only if an error was recorded; otherwise this
    // returns quietly.
    if (getServices() == null) { //GUI services not available
      if (initGUIServErrorString != null) { //occurred during startup
        //mark GUI-services-initialization thread as terminated:
        termGUIServInitFlag = true;
        rootPopPanel.showPopupPanel(  //pop up error-retry panel
                new RetryPopupJPanel(this, initGUIServErrorString));
      }
      else if (showDebugFlag) //no error occurred
        System.out.println("Aborting 'loadStationsInfo()' because " +
                "no GUIServices available");
      return;    //abort
    }
    if (appletContextObj != null) {
      appletContextObj.showStatus(getRevisionString());
    }

    // After a successful load, further calls stop here, so loading is never repeated.
    if (stationsInfoLoadedFlag) { //stations info already loaded
      return;
    }

    //mark services-initialization thread as terminated:
    termGUIServInitFlag = true;

    //pop up message panel:
    rootPopPanel.showPopupPanel("Loading initial stations information...",
            getRevisionString(), (standAloneFlag ?
                    "Exit" : null), new ComponentAdapter() {
      @Override
      public void componentHidden(ComponentEvent evtObj) {
        // Unlike the connection panel, Exit here always closes the client.
        if (rootPopPanel.getPopButtonPressedFlag()) { //"Exit" button pressed
          //user wants to close client
          System.out.println("Exiting in response to " +
                  "'Exit' button on loading-initial panel");
          exitApplication();
        } else
        { //normal case; create main panels and menu bar
          // The menu bar is built only after the panels succeed. It is attached only when an
          // applet reference exists.
          if (createMainPanels()) { //if successful
            if (createMenuBar()) { //if successful
              if (clientMenuBarObj != null && applet != null)
                applet.setJMenuBar(clientMenuBarObj); //add to menu bar to applet
            }
          }
        }
      }
    });
    // Started after the pop-up and its hide handler are set up, so hiding the panel always leads
    // to createMainPanels().
    new StationsInfoInitializer().start(); //create "init" thread
  }

  /**
   * Create the main panels for display.
   * @return true if successful, false if error.
   */
  protected boolean createMainPanels()
  {
    // Precondition: stations info and both level tables must be loaded, or nothing is built.
    if(!stationsInfoLoadedFlag || sLevelTable == null || uLevelTable == null)
    {  //stations info or level tables not loaded yet; abort
      if(showDebugFlag)
        System.out.println("Aborting 'createMainPanels()' because " +
                                             "stations/tables not loaded");
      return false;      //return 'false' for problem
    }
    if(appletContextObj != null)
      appletContextObj.showStatus(getRevisionString());
    //mark stations-info-initialization thread as terminated:
    termStaInfoInitFlag = true;

    // The tables are entered before the panels that use them are created.
    StatusUsageTables.enterTables(sLevelTable,uLevelTable); //set tables
    GUIServices gSvsObj;
    //create object for getting subsets of "sameStatus" parameters:
    sameStatusSubsetFetcherObj =
        (((gSvsObj = getServices()) != null) ?
                              new SameStatusSubsetFetcher(gSvsObj) : null);

    // With only-new auto-pop, only changes after the last server time count; 0 counts all.
    setAutoPopLevelsTime((getOnlyNewAutoPopFlag()) ?
                         stationsInfoTable.lastServerTime : 0);   //set auto-pop time
    final boolean noUsageKeyFlag = getNoUsageKeyFlag();
    // The applet-mode string is passed only when the usage key is shown.
    lowerStationsPanel = new LowerStationJPanel(!noUsageKeyFlag,
                               optionsButton,resetButton,exitButton,
                  ((!noUsageKeyFlag) ? getAppletModeString() : null));

    //create main panel with given tab panel objects
    reactorPanel = new ReactorJPanel(getGroupTabColorFlag(),
                                      tabbedPane,stationsTabPanel,
                                      stationsInfoTable,null,this,
										lowerStationsPanel,
										getStationFilter());
    lowerStationsPanel.setupSymbolKeyPanel();
    // Last-updated and refresh-rate displays are hidden in snapshot mode, which is on when the
    // time is above 0.
    if(historicalSnapshotTime > 0)
    {     //showing historical snapshot of system state
      lowerStationsPanel.setLastUpdatedVisible(false);
      lowerStationsPanel.setRefreshRateVisible(false);
    }

    StationDetailItem.setShowAgentIconsFlag(!noAgentIconsFlag);
    Integer intObj;         //store station-change/details colors:
    // If a color string cannot be converted, the earlier color is kept and a message is printed.
    if((intObj=UtilFns.stringToColorRGB(stationChangeColorProp.stringValue(),
                                                                true)) != null)
      stationChangeColor = new Color(intObj.intValue());
    else
    {
      System.err.println("Unable to convert '\"" + stationChangeColorProp.getName() +
              "\" = \"" + stationChangeColorProp.stringValue() +
              "\"' applet parameter to a color");
    }
    if((intObj=UtilFns.stringToColorRGB(staDetChangeColorProp.stringValue(),
                                                                true)) != null)
      staDetChangeColor = new Color(intObj.intValue());
    else
    {
      System.err.println("Unable to convert '\"" + staDetChangeColorProp.getName() +
              "\" = \"" + staDetChangeColorProp.stringValue() +
              "\"' applet parameter to a color");
    }
    if((intObj=UtilFns.stringToColorRGB(staDetHelpColorProp.stringValue(),true))
            != null)
      staDetHelpColor = new Color(intObj.intValue());
    else
    {
      System.err.println("Unable to convert '\"" + staDetHelpColorProp.getName() +
              "\" = \"" + staDetHelpColorProp.stringValue() +
              "\"' applet parameter to a color");
    }
    // An empty background string means the panel's own background is used (null).
    if(staDetBkgrndColorProp.stringValue().length() > 0)
    {     //set color string
      if((intObj=UtilFns.stringToColorRGB(staDetBkgrndColorProp.stringValue(),true))
              != null)
        staDetBkgrndColor = new Color(intObj.intValue());
      else
      {
        System.err.println("Unable to convert '\"" +
                staDetBkgrndColorProp.getName() + "\" = \"" +
                staDetBkgrndColorProp.stringValue() +
                "\"' applet parameter to a color");
      }
    }
    else
      staDetBkgrndColor = null;       //use panel background color
    optionsButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        showOptions();
      }
    });
    optionsButton.setToolTipText("Show Options/Information window");
    // A copy is changed and set back, so the change only goes through setMargin(). Integer
    // division: a 10-pixel side margin becomes 2.
    Insets i = (Insets) optionsButton.getMargin().clone();
    i.left /= 5;
    i.right /= 5;
    optionsButton.setMargin(i);
    resetButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        reactorPanel.resetStationChgClrs();
      }
    });
    resetButton.setToolTipText("Reset changed-color on displayed stations");
    i = (Insets) resetButton.getMargin().clone();
    // Halved, so 10 becomes 5.
    i.left /= 2;
    i.right /= 2;
    resetButton.setMargin(i);

    setupPerfOverTimeNow();      //set up performance-over-time mode
    createMapBeanPanelObj(noUsageKeyFlag);      //create map panel if necessary
    reactorPanel.addButtons();
    stationsTabPanel.add(reactorPanel,BorderLayout.CENTER);
    String borderConstraints = BorderLayout.SOUTH;
    // buttonsTopFlagProp moves the lower panel above the stations panel.
    if(buttonsTopFlagProp.booleanValue())
      borderConstraints = BorderLayout.NORTH;
                        // place lower panel on stationsTabPanel
    stationsTabPanel.add(lowerStationsPanel,borderConstraints);
    if(monitoringName != null && monitoringName.length() > 0)
    {     //a monitored service name has been specified
      lowerStationsPanel.setMonitoring(monitoringName);
    }
    subsetSelectPanel.initializeItems(true);
    // The updater starts only when services exist and it is not already running.
    if(getServices() != null && !allStaUpdateThread.isAlive())
      allStaUpdateThread.start();          //start all-stations updater thread
             //if auto-pop levels set then parse into level-value Vector:
    if(sameStatusSubsetFetcherObj != null &&
            sameStatusSubsetFetcherObj.setSameStatusLevels(
            autoPopLevelsProp.stringValue(),sLevelTable))
    {
             //check if no auto-pop status levels
      boolean emptyFlag = sameStatusSubsetFetcherObj.isSameStatusLevelsVecEmpty();
      if(emptyFlag || !autoPopLevelsFlagProp.getLoadedFlag())
      {     //status level List is empty or auto-pop flag property not set
        autoPopLevelsFlag = !emptyFlag;       //set auto-pop flag appropriately
      }
    }
    else
    {
      autoPopLevelsFlag = false;
      showErrorMessage("Error processing \"" +
                              autoPopLevelsProp.getName() + "\" parameter:  " +
                              sameStatusSubsetFetcherObj.getErrorMessageString(),
                "Parameter Error");
    }

    // These steps wait until the startup tabs are displayed.
    new DisplayStartupTabsThread(new Runnable()
    {           //when tabs displayed
      public void run()
      {    //start processing of queue for perf./load updates
        performanceInfoFetcherObj.startQueueProcessing();
          //when the top component first gains focus, disable focus
          // for the tabbed pane (don't want focus to land on
          // tab-select panel):
        getTopComponent().addFocusListener(new FocusAdapter()
        {
          @Override
          public void focusGained(FocusEvent evtObj)
          {  //focus gained by main panel
            // The listener removes itself, so tab focus is disabled only on the first focus gain.
            getTopComponent().removeFocusListener(this);           //remove listener
            FocusUtils.setComponentFocusDisabled(tabbedPane);      //disable focus for tabs
            tabbedPane.repaint();  //repaint tabbed pane
          }
        });
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {      //give focus to top component
            getTopComponent().requestFocus();
          }
        });
     }
    }).start();

    // Set only after every step; an early return leaves it false.
    createMainPanelsFlag = true;       //set flag showing panels created
    return true;       //return 'true' for successful
  }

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
                if ((charWidth=helpStrLen/5) < MIN_HELPPOPUP_WIDTH) //nice width (characters) for msg text
                    charWidth = MIN_HELPPOPUP_WIDTH;
                else if (charWidth > MAX_HELPPOPUP_WIDTH)
                    charWidth = MAX_HELPPOPUP_WIDTH;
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
      if (origTabNameStr.length() <= MAX_TAB_CHARS)  //can fit whole orig name on tab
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
    if(agentInfoAvailFlag && ++agentsUpdateCounter >= AGENTS_UPDATE_SCALER)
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


    /**
     * A FifoHashtable that also holds a long value.
     */
    public static class FifoHashtableWithLong extends FifoHashtable
    {
        /** Generic long value. */
        public final long longValue;

        /**
         * Creates a table holding the given long value.
         * @param longValue the long value to be held.
         */
        public FifoHashtableWithLong(long longValue)
        {
            // The long is fixed at construction. updateStationDetail stores it as the station's
            // last detail server time.
            this.longValue = longValue;
        }
    }  //end of class 'FifoHashtableWithLong'


    /**
     * Updates the station values in the temporary station table.
     * @param rMsgStr the message to parse.
     * @param tempStationsTable the temporary stations table to be updated.
     * @return StationInfoTable the updated table, or null if error.
     */
    private StationInfoTable updateStation(String rMsgStr,
                                           StationInfoTable tempStationsTable)
    {
        // Parses "name:status,usage", optionally followed by "LL=lat,lon". Every field must be
        // non-empty. Example "ABC:s,u": the colon at 3 gives name "ABC", and the status runs from
        // 4 to the comma at 5.
        int epos = 0;                      //ending position of search
        int spos = 0;                      //starting position of search
        String str;
        if ((epos = rMsgStr.indexOf(':',spos)) <= spos)
        {
            if (showDebugFlag)
                System.err.println(
                "'interpretUpdateMsg' error:  Colon not found");
            return null;
        }
        String stationName = rMsgStr.substring(spos,epos);
        spos = epos + 1;
                                     //read status level:
        if ((epos = rMsgStr.indexOf(',',spos)) <= spos ||
            (str = rMsgStr.substring(spos,epos)) == null ||
            str.length() <= 0)
        {
            if (showDebugFlag)
                System.err.println(
                "'interpretUpdateMsg' error:  Comma not found");
            return null;
        }
        // An unknown level name gives null here. That only matters if the table update below
        // fails.
        final StatusLevelTag sLevel = sLevelTable.get(str);
                                     //read usage level:
        spos = epos + 1;
        epos = getSubStringEnd(rMsgStr,spos);
        if (epos <= spos || (str = rMsgStr.substring(spos,epos)) == null ||
            str.length() <= 0)
        {
            if (showDebugFlag)
                System.err.println(
                "'interpretUpdateMsg' error:  No valid usage level name found");
            return null;
        }
        final UsageLevelTag uLevel = uLevelTable.get(str);
        spos = epos + 1;
        String lat = null;
        String lon = null;
        // "LL=" is searched for anywhere after the usage level. Without it, lat and lon stay null
        // and are passed to the table as null.
        if ((epos = rMsgStr.indexOf("LL=",spos)) >= spos)
        {
            spos = epos + "LL=".length();
            if ((epos = rMsgStr.indexOf(',',spos)) <= spos ||
                (lat = rMsgStr.substring(spos,epos)) == null ||
                lat.length() <= 0)
            {
                if (showDebugFlag)
                    System.err.println(
                    "'interpretUpdateMsg' error:  No valid latitude found");
                return null;
            }
                                     //read longitude value:
            spos = epos+1;
            epos = getSubStringEnd(rMsgStr,spos);
            if (epos <= spos ||
                (lon = rMsgStr.substring(spos,epos)) == null ||
                                                      lon.length() <= 0)
            {
                if (showDebugFlag)
                    System.err.println(
                    "'interpretUpdateMsg' error:  No valid longitude found");
                return null;
            }
            spos = epos + 1;
        }
        // When the update fails, the table is still returned as long as both levels resolved. It
        // returns null only when a level name was unknown.
        if(!tempStationsTable.update(stationName, sLevel, uLevel, lat, lon))
        {
            if (showDebugFlag)
                System.err.println("'interpretUpdateMsg':  Error adding \"" +
                        stationName + " (" +
                        sLevel + "," + uLevel + "), (" +
                        "LL=" + "\"" + lat + "\",\"" + lon + "\")" +
                        " into temp table");
            // the table is still returned when valid status and usage
            // levels were obtained
            if (sLevel == null || uLevel == null)
                 return null;
        }
        return tempStationsTable;
    }

    /**
     * Turns off the station color change flag if the specified number
     * of milliseconds have elapsed.
     * @param sTable the stations table.
     * @param currentTime the current system time in milliseconds since
     * 01-01-1970 GMT.
     * @return true if a station color changed; false if not.
     */
    private boolean manageStationClrChanges(
                                       StationInfoTable sTable,long currentTime)
    {
        // A block whose change flag is set is left untouched on this pass. The color flag is
        // cleared only after strictly more than stationColorChangeMSProp ms: a change at 10000
        // with a 5000 setting clears at 15001, not at 15000.
        boolean steadiedFlag = false;      //nothing steadied
        for (final Enumeration e=sTable.elements(); e.hasMoreElements(); )
        {
            Object obj;
            if((obj = e.nextElement()) instanceof StationInfoBlock)
            {
                StationInfoBlock sBlock = (StationInfoBlock)obj;
                                     //if station's entry wasn't just created
                                     //and station has color-changed flag set:
                if(sBlock.getStationChangeFlag() == false)
                {
                    if(sBlock.getStationChgClrFlag())
                    {  //color-changed flag is set
                                     //if elapsed time is up then clear flag:
                        if(sBlock.getLastStationChangeTime() +
                                stationColorChangeMSProp.longValue() <
                                        currentTime)
                        {
                            sBlock.setStationSteadyFlag(true);
                            sBlock.setStationChgClrFlag(false);
                            steadiedFlag = true;     //indicate steadied flag
                        }
                    }
                    else
                    {  //color-changed flag is not set
                        // With no color change pending, the steady flag is cleared on every pass.
                        sBlock.setStationSteadyFlag(false);
                    }
                }
            }
        }
        return steadiedFlag;
    }

    /**
     * Do a 'do nothing' remote call to keep the connection alive.
     * @return true if successful; false if not.
     */
    private boolean performConnKeepAliveCall()
    {
        try
        {
            GUIServices gServicesObj;         //temporary remote interface
            // With no services object, no call is made and true is still returned. Only an
            // exception from the call signals a comm error and returns false.
            if((gServicesObj = getServices()) != null)
                gServicesObj.getServerName(); //perform remote call
            return true;
        }
        catch(Exception ex)    //if error in remote call then report error
        {
            if(showDebugFlag)
                System.err.println(
                            "'performConnKeepAliveCall' error:  " + ex);
            signalCommError();                   //report comm error
        }
        return false;               //return failure indication
    }

    /**
     * Opens the performance plot tab for the subset panel enclosing the
     * given component (or the main 'Performance' tab) and shows the
     * given name on it.
     * @param name the name to be displayed, or null for none.
     * @param srcCompObj the component that invoked the action.
     */
    public void openPerformanceTab(String name, JComponent srcCompObj)
    {
        final Container parentContObj;       //handle for parent panel
        Object obj;                          //handle for found tab panel
        PerformanceOverTimePlot perfPlotObj; //handle for pane for plot
        // The subset panel that encloses the source component decides which plot is used, and its
        // criteria string selects that subset's tab. If the returned object is not a
        // PerformanceOverTimePlot, no name is shown.
        if((parentContObj=findParentContainer(srcCompObj,
                                SubsetStationJPanel.class)) instanceof
                                                SubsetStationJPanel &&
                (obj=subsetSelectPanel.showSubsetPanelTab(
                    ((SubsetStationJPanel)parentContObj).getCriteriaString(),
                    1)) != null)
         {  //panel for enclosing container found and tab panel created
            perfPlotObj = (obj instanceof PerformanceOverTimePlot) ?
                           (PerformanceOverTimePlot)obj : null;
         }
         else if(isMainPerfTabPresent())
         {  //panel for enclosing container not found
            int pTabIdx;                 //index for found tab
            if((pTabIdx=tabbedPane.indexOfTab("Performance")) >= 0)
                tabbedPane.setSelectedIndex(pTabIdx);   //make tab active
            perfPlotObj = perfOverTimePlotObj;
         }
         else
         {
            perfPlotObj = null;
         }

        if(perfPlotObj != null && name != null)
           perfPlotObj.displayName(name);
    }

    /**
     * Fetches and processes same-status subset specifications for
     * auto-popups.
     */
    private void processAutoPopSets()
    {
        try
        {
            // Return before fetching so no failure is counted while comm is unavailable.
            if(!isCommAvailable())    //if comm not available then
                return;               //exit now

            Vector vec;               //fetch list of same-status subsets
            if((vec=sameStatusSubsetFetcherObj.fetchFilteredSameStatusSubsets())
                                                                    != null)
            {
                autoPopLevelErrorCount = 0;       //clear error counter
                if(vec.size() > 0)
                {                    //list of same-status subsets fetched OK
                    SubsetSpecifierBlk specBlk;   //specifier block object
                    String criteriaStr;      //criteria string
                    for(final Enumeration e=vec.elements();
                                                    e.hasMoreElements(); )
                    {
                        Object obj;
                        if((obj=e.nextElement())
                                        instanceof SubsetSpecifierBlk)
                        {
                            specBlk = (SubsetSpecifierBlk)obj;
                            // Vector.contains compares with equals, so a subset is skipped only
                            // when SubsetSpecifierBlk.equals matches an entry built from the same
                            // name, code and value.
                            if(!disabledAutoPopSets.contains(specBlk))
                            {  //subset not disabled for auto popups
                                criteriaStr = specBlk.getCriteriaString();
                                // A subset that is already displayed is left alone, so repeated
                                // polls don't open a second tab for the same criteria.
                                if(!subsetSelectPanel.isDisplayed(criteriaStr,
                                                                        0))
                                {  //subset not already displayed
                                   //open and display subset selection panel
                                   // as 'station' tab:
                                    subsetSelectPanel.fetchAndShowSubset(
                                      specBlk.nameStr,specBlk.compCode,
                                      specBlk.valueStr,criteriaStr,0);
                                }
                            }
                        }
                    }
                }
                return;
            }
            else if(isCommAvailable())
            {  //error fetching same-status subsets and comm is available
                System.err.println("Unable to fetch same-status " +
                                   "subset-of-stations list for auto-pop");
                                        //increment error counter:
                if(++autoPopLevelErrorCount >= 5)
                {  //error counter at max
                    // Auto-pops are disabled only when the last comm error is more than 11000 ms
                    // old (10000 + 1000). With a comm error at now-5000 the counter stays at 5 or
                    // more, so each later failure runs this test again. While lastCommErrorTime
                    // still holds its initial 0, the first time the limit is reached disables
                    // auto-pops.
                    if(lastCommErrorTime <
                                System.currentTimeMillis()-10000-1000)
                    {  //no recent comm error
                        autoPopLevelsFlag = false;    //disable auto pops
                        System.err.println("Disabling same-status " +
                            "subset-of-stations fetches for auto-pop");
                        autoPopLevelErrorCount = 0;//clear error counter
                    }
                }
                return;
            }
        }
        catch(Exception ex)
        {   // report exception problem
            System.err.println("Exception error in " +
                                "'processAutoPopSets()':  " + ex);
        }
    }

    /**
     * Adds a same-status subset specifier to the list of those disabled for
     * auto popups.
     * @param nameStr the name of the data record field identifying the
     * station.
     * @param compCode the subset-criteria-component code number.
     * @param valueStr the value string for the component.
     */
    public void addToDisabledAutoPopSets(String nameStr, int compCode,
                                                                String valueStr)
    {
        // Vector allows duplicates. Adding the same specifier twice means one remove still leaves
        // it disabled.
        disabledAutoPopSets.add(new SubsetSpecifierBlk(
                                            nameStr,compCode,valueStr));
    }

    /**
     * Removes a same-status subset specifier from the list of those disabled
     * for auto popups.
     * @param nameStr the name of the data record field identifying the
     * station.
     * @param compCode the subset-criteria-component code number.
     * @param valueStr the value string for the component.
     */
    public void removeFromDisabledAutoPopSets(String nameStr, int compCode,
                                                                String valueStr)
    {
        // Removes only the first equal entry.
        disabledAutoPopSets.remove(new SubsetSpecifierBlk(
                                                nameStr,compCode,valueStr));
    }

    /**
     * Checks if a same-status subset specifier is in the list of those
     * disabled for auto popups.
     * @param nameStr the name of the data record field identifying the
     * station.
     * @param compCode the subset-criteria-component code number.
     * @param valueStr the value string for the component.
     * @return true if the specifier is in the list; false if not.
     */
    public boolean isInDisabledAutoPopSets(String nameStr, int compCode,
                                                                String valueStr)
    {
        return disabledAutoPopSets.contains(new SubsetSpecifierBlk(
                                                nameStr,compCode,valueStr));
    }

    /**
     * Fetches and parses the information for a station and creates/records
     * the detail tables for the station.
     * @param sBlock the station info block to be updated.
     * @param staParamsTable parameters table for the station.
     * @return true if successful; false if error occurred.
     */
    public boolean initStationDetail(StationInfoBlock sBlock,
                                     ParamInfoTable staParamsTable)
    {
        boolean rFlag = true;                  //flag set true for OK
        String stationName;                    //station name string
        String recvStr;                        //received string
        int epos;                              //end position in string
        GUIServices gServices = getServices(); //remote interface (services)
        if(sBlock == null ||
          (stationName=sBlock.getName()) == null || staParamsTable == null ||
                                                             gServices == null)
        {
            if(showDebugFlag)
                System.err.println("'initStationDetail' error:  null handle(s)");
            return false;
        }

                                     //attempt to fetch station info remotely
        try
        {
            recvStr = gServices.getStationInfo(stationName);
        }
        catch(Exception ex)
        {
            System.err.println("'initStationDetail' error:  " +
                                                "Unable to fetch station " +
                                                                "info:  " + ex);
            if(showDebugFlag)
                ex.printStackTrace(System.err);
            signalCommError();               //report comm error
            return false;
        }
        if(recvStr == null)
        {
            if(showDebugFlag)
                System.err.println(
                                "'initStationDetail' error:  Received null string");
            return false;
        }
        final int recvStrLen = recvStr.length();
        if(recvStrLen < 1)
        {
            if(showDebugFlag)
                System.err.println(
                                "'initStationDetail' error:  Received " +
                                                                "empty string");
            return false;
        }

                                 //check for and remove station name:
        if((epos=recvStr.indexOf(';')) <= 0)
        {
            if(showDebugFlag)
                System.err.println("'initStationDetail' error:  " +
                                     "Station name not found (should be \"" +
                                                    stationName + "\")");
            return false;
        }
        if(!stationName.equalsIgnoreCase(recvStr.substring(0,epos)))
        {
            if(showDebugFlag)
                System.err.println("'initStationDetail' error:  " +
                                 "Station name mismatch (received \"" +
                                                     recvStr.substring(0,epos) +
                                         "\", should be \"" + stationName + "\")");
            return false;
        }

        // A reply of just "name;" carries no parameters and skips parsing, but the help string is
        // still fetched.
        if(epos < recvStrLen - 1)
        {  //there is more to the message string
            // Parameters are collected in a temporary table first, so a parse error or duplicate
            // name returns false before staParamsTable is changed.
            final FifoHashtable tempParamsTable =
                                                 new FifoHashtable();
            int spos;                 //start position in string
            String paramName;         //parameter name
            String str;
            Object obj;
                                 //loop, extracting parameter name and value
            do
            {                                   //check for and remove "param":
                // The parameter name must be non-empty. A parse error returns at once and skips
                // the help-string fetch.
                if((epos=UtilFns.findCharPos(recvStr,':',(spos=epos+1))) <=
                                                                       spos)
                {
                    if(showDebugFlag)
                        System.err.println("'initStationDetail' error:  "
                                                                + "Colon not found");
                    return false;
                }
                paramName = UtilFns.removeQuoteChars(
                                                    recvStr.substring(spos,epos),true);
                // The last value runs to the end of the string. An empty value fails the whole
                // message.
                if((epos=UtilFns.findCharPos(recvStr,';',(spos=epos+1))) < 0)
                    epos = recvStrLen;
                if(epos <= spos || (str=UtilFns.removeQuoteChars(
                        recvStr.substring(spos,epos),true)) == null)
                {
                    if(showDebugFlag)
                        System.err.println("'initStationDetail' error:  " +
                                    "Value string for parameter \"" + paramName + "\" not found");
                    return false;
                }
                // A duplicate name rejects the entire message, not just the repeated parameter.
                if(tempParamsTable.containsKey(paramName))
                {
                    if(showDebugFlag)
                        System.err.println("'initStationDetail' error:  " +
                                    "Duplicate parameter (\"" + paramName +
                                            "\") in received message");
                    return false;
                }
                tempParamsTable.put(paramName,new TempParamBlock(paramName,str));
            }
            while(epos < recvStrLen);
                                     //for all items retrieved
            for(final Enumeration e=tempParamsTable.elements();
                                                            e.hasMoreElements(); )
            {                        //add to the table of parameters
                // A failed add clears the result flag, but the remaining parameters are still
                // added.
                if((obj=e.nextElement()) instanceof TempParamBlock &&
                        staParamsTable.add(((TempParamBlock)obj).createPBlock(
                                serverVersionString,sBlock,false)) == false)
                    rFlag = false;        //if error then set error flag
            }
            if(rFlag == false && showDebugFlag)
                System.err.println(
                                "'initStationDetail':  Error adding to parameter table");

            // The blank entry is appended only when the table holds something.
            if(staParamsTable.size() > 0)
                staParamsTable.addBlank();    //add blank entry to end of table
        }

                                 //attempt to fetch station help string remotely
        try
        {
            // A failure to fetch the help string is reported but is not signalled as a comm error
            // and does not change the result.
            recvStr = gServices.getStationHelpString(stationName);
        }
        catch(Exception ex)
        {
            System.err.println("'initStationDetail' error:  " +
                            "Unable to fetch station help string:  " + ex);
            if(showDebugFlag)
                ex.printStackTrace(System.err);
            recvStr = null;               //clear string reference
        }
        if(recvStr != null && recvStr.length() > 0)
        {                        //station help string save in station block
            sBlock.setHelpString(recvStr);
        }
        return rFlag;
    }

    /**
     * Updates the details information for a station.
     * @param sBlock the station info block to be updated.
     * @return true if successful; false if error occurred.
     */
    public boolean updateStationDetail(StationInfoBlock sBlock)
    {
        return updateStationDetail(sBlock,sBlock.getParamTable(),null);
    }
    
    /**
     * Updates the details information for a station.
     * @param sBlock the station info block to be updated.
     * @param staParamsTable parameters table for the station.
     * @param staticParamsTblObj table of parameters checked for
     * "stationInfo." entries, or null to use the parameters table.
     * @return true if successful; false if error occurred.
     */
    public boolean updateStationDetail(StationInfoBlock sBlock,
            ParamInfoTable staParamsTable,ParamInfoTable staticParamsTblObj)
    {
        boolean rFlag = true;              //indicates status
        Object obj;                        //parameter info block
        FifoHashtableWithLong tempParamsTable;    //temporary table for parameters
        String stationNameStr;             //station name string
        if(sBlock == null || (stationNameStr=sBlock.getName()) == null ||
                                                     staParamsTable == null)
        {
            if(showDebugFlag)
                System.err.println("'updateStationDetail' error:  null handle(s)");
            return false;
        }

                                     //fetch parameter(s) for station
        if((tempParamsTable=fetchStationDetailBlocks(stationNameStr,
                                sBlock.getLastDetailServerTime())) == null)
            return false;
        // Without a separate static table, the first-fill check looks in the details table itself.
        if(staticParamsTblObj == null)   //if no static parameters table specified
            staticParamsTblObj = staParamsTable;   //use details table

        if(tempParamsTable.size() > 0)
        {  //list of parameter blocks received
            boolean resetDetailsFlag = false;
            ParamInfoBlock blkObj;
            final Enumeration e = tempParamsTable.elements();
            if(e.hasMoreElements())
            {  //list of parameter blocks contains at least one block
                // Once initialized, existing entries are updated and new ones are added.
                // "stationInfo." entries are never stored here; they are only compared to decide
                // whether the details must be reset.
                if(sBlock.getDetailInitedFlag())
                {  //details tables have been already been initialized
                    final ArrayList updateListObj = new ArrayList();
                                                   //for each parameter received
                    do
                    {                              //check if table entry exists
                        if((obj=e.nextElement()) instanceof TempParamBlock)
                        {
                            final TempParamBlock pBlockObj = (TempParamBlock)obj;
                            if(!pBlockObj.bareName.startsWith("stationInfo."))
                            {  //name doesn't start with "stationInfo."
                                // Matching entries are collected and applied in a single
                                // updateTableItems call after the loop, not one at a time.
                                if(staParamsTable.getBlockObjForUpdate(
                                        pBlockObj.name,pBlockObj.value) != null)
                                    updateListObj.add(obj);  //record in list
                                else if(staParamsTable.add(pBlockObj.createPBlock(
                                    serverVersionString,sBlock,true)) == false)
                                    rFlag = false;  //indicate error
                            }
                            else
                            {  //param-info block name starts with "stationInfo."
                                if(pBlockObj.value != null)
                                {    //parameter info block contains value
                                    // The entry is looked up first under the name without the
                                    // "stationInfo." prefix, then under the full name. A missing
                                    // entry, a different value or a null value all cause a reset.
                                    final String nameStr = pBlockObj.bareName.
                                                substring("stationInfo.".length());
                                    if((blkObj=staParamsTable.get(nameStr)) != null)
                                    {
                                        if(!pBlockObj.value.equals(blkObj.getValue()))
                                             resetDetailsFlag = true;
                                    }
                                      //retrieve param-info using original name:
                                    else if((blkObj=staParamsTable.get(
                                                pBlockObj.bareName)) == null ||
                                         !pBlockObj.value.equals(blkObj.getValue()))
                                    {
                                        resetDetailsFlag = true;
                                    }
                                }
                                else
                                    resetDetailsFlag = true;
                            }
                        }
                    }
                    while(e.hasMoreElements());

                    if(updateListObj.size() > 0)
                    {  //list of matching entries to be updated is not empty
                        updateTableItems(staParamsTable,updateListObj,sBlock);
                    }
                }
                else
                {         //details tables have not been initialized yet
                    // On the first fill every parameter is added, except "stationInfo." ones whose
                    // stripped name is already in the static table, so those are not listed twice.
                    // Add results are ignored here; only a non-TempParamBlock element or a null
                    // name sets the error flag.
                    do
                    {                              //add to the detail table
                        String nameStr;            //parameter name string
                        if((obj=e.nextElement()) instanceof TempParamBlock &&
                                        (nameStr=((TempParamBlock)obj).name) != null)
                        {
                      //check if param-info object name starts with "stationInfo.":
                            if(!((TempParamBlock)obj).bareName.startsWith(
                                                            "stationInfo.") ||
                                 staticParamsTblObj.get(((TempParamBlock)obj).
                                      bareName.substring("stationInfo.".length())) ==
                                                                             null)
                            {         //param-info block doesn't start with "stationInfo."
                                                       //or not in static params table
                                staParamsTable.add(((TempParamBlock)obj).
                                createPBlock(serverVersionString,sBlock,true));
                            }
                        }
                        else
                            rFlag = false;           //indicate error
                    }
                    while(e.hasMoreElements());

                    if(getStaDetTabColorFlag())
                        sBlock.setDetailTabColor();
                }

                if(rFlag == false && showDebugFlag)
                    System.err.println(
                                 "'updateStationDetail':  Error adding to parameters table");

                // resetDetails runs once, after all received parameters are handled. Only the
                // initialized branch can request it.
                if(resetDetailsFlag)
                    sBlock.resetDetails();
            }
        }
        // The time moves forward only when every add succeeded. After a failed add, the next fetch
        // starts from the old time again. An empty result with no error still moves it forward.
        if(rFlag)     //if no error then save last server time for future fetches
            sBlock.setLastDetailServerTime(tempParamsTable.longValue);
        return rFlag;
    }

    /**
     * Creates station detail popup-menu handler.
     * @return A reference to the station detail popup-menu handler object
     */
    private StationDetailPopupMenu createStationDetailPopupMenuObj()
    {
        // Each listener reads the station and preset time last shown by the menu at click time, so
        // one menu object serves every station.
        final StationDetailPopupMenu pMenuObj = new StationDetailPopupMenu(this);
        pMenuObj.addSnapshotAtPresetTimeItemAction(new ActionListener()
        {
            public void actionPerformed(ActionEvent evtObj)
            {
                StationInfoBlock infoBlockObj;
                String tempStr;
                long timeVal;
                // The snapshot opens only when a station, a preset time string and a positive time
                // value are all present.
                if((infoBlockObj=pMenuObj.getLastStationInfoBlockObj()) !=
                                                                null &&
                        (tempStr=pMenuObj.getLastShownPresetTimeStr()) != null &&
                        (timeVal=pMenuObj.getLastShownPresetTimeVal()) > 0)
                {     //data obtained OK
                    infoBlockObj.openSnapshotDisplay(timeVal,tempStr);
                }
            }
        });
        pMenuObj.addSnapshotAtEnteredTimeItemAction(new ActionListener()
        {
            public void actionPerformed(ActionEvent evtObj)
            {
                StationInfoBlock infoBlockObj;
                if((infoBlockObj=pMenuObj.getLastStationInfoBlockObj()) != null)
                    infoBlockObj.showSnapshotTimePanel(evtObj.getSource(),
                                                    pMenuObj.getLastShownPresetTimeVal());
            }
        });
        pMenuObj.addShowCurrentDetailItemAction(new ActionListener()
        {
            public void actionPerformed(ActionEvent evtObj)
            {
                StationInfoBlock infoBlockObj;
                if((infoBlockObj=pMenuObj.getLastStationInfoBlockObj()) != null)
                    infoBlockObj.openDetailDisplay();
            }
        });
        pMenuObj.addShowPerformancePlotItemAction(new ActionListener()
        {
            public void actionPerformed(ActionEvent evtObj)
            {
                final StationInfoBlock infoBlockObj;
                Object obj;
                // The source component is passed on so openPerformanceTab can find the enclosing
                // subset panel.
                if((infoBlockObj=pMenuObj.getLastStationInfoBlockObj()) != null &&
                            (obj=evtObj.getSource()) instanceof JComponent)
                {
                    openPerformanceTab(infoBlockObj.getDisplayName(),
                                                                (JComponent)obj); //open plot
                }
            }
        });
        // The stations-snapshot items exist only in the stand-alone version.
        if(standAloneFlag)
        {  //create items related to "stations snapshot" (only in stand-alone version)
            pMenuObj.addStationsSshotAtPresetTimeItemAction(new ActionListener()
            {
                public void actionPerformed(ActionEvent evtObj)
                {
                    long timeVal;
                    if((timeVal=pMenuObj.getLastShownPresetTimeVal()) > 0)
                        launchSnapshotProgramInstance(timeVal/1000);
                }
            });
            pMenuObj.addStationsSshotAtEnteredTimeItemAction(new ActionListener()
            {
                public void actionPerformed(ActionEvent evtObj)
                {
                    showStationsSnapshotTimePanel(evtObj.getSource(),
                                      pMenuObj.getLastShownPresetTimeVal());
                }
            });
        }
        return pMenuObj;
    }
    
    /**
     * Shows the station detail popup menu.
     * @param evtObj the MouseEvent that caused the popup menu
     * @param stationInfoBlockObj the station info block for the station
     * to be used by the menu items.
     * @param presetTimeStr the preset time string for the snapshot items
     * or null for none.
     * @param presetTimeVal the time value in milliseconds since 01-01-1970
     * for the snapshot items.
     */
    public void showStationDetailPopupMenu(MouseEvent evtObj,
                                       StationInfoBlock stationInfoBlockObj,
                                       String presetTimeStr,long presetTimeVal)
    {
        // The menu is created on first use and then shared by all the popup-menu methods.
        if(stationDetailPopupMenuObj == null)   //if needed then create menu object
            stationDetailPopupMenuObj = createStationDetailPopupMenuObj();
                                     //show popup menu
        stationDetailPopupMenuObj.showPopupMenu(evtObj,stationInfoBlockObj,
                                        presetTimeStr,presetTimeVal);
    }

    /**
     * Shows the station detail popup menu.
     * @param evtObj the MouseEvent that caused the popup menu
     * @param stationInfoBlockObj the station info block for the station
     * to be used by the menu items.
     * @param presetTimeStr the preset time string for the snapshot items
     * or null for none.
     * @param presetTimeVal the time value in milliseconds since 01-01-1970
     * for the snapshot items.
     * @param extraMenuItemsArr an array of extra menu-item objects to be included
     * in the popup-menu or null if none.
     */
    public void showStationDetailPopupMenu(MouseEvent evtObj,
                   StationInfoBlock stationInfoBlockObj,String presetTimeStr,
                       long presetTimeVal,JMenuItem [] extraMenuItemsArr)
    {
        if(stationDetailPopupMenuObj == null)   //if needed then create menu object
            stationDetailPopupMenuObj = createStationDetailPopupMenuObj();
                                     //show popup menu
        stationDetailPopupMenuObj.showPopupMenu(evtObj,stationInfoBlockObj,
                                    presetTimeStr,presetTimeVal,extraMenuItemsArr);
    }

    /**
     * Shows the station detail popup menu.
     * @param evtObj the MouseEvent that caused the popup menu
     * @param stationInfoBlockObj the station info block for the station
     * to be used by the menu items.
     * @param currentItemFlag true to include item for current-detail panel.
     * @param currentFirstFlag true if current-detail panel item is placed
     * first, false if not.
     */
    public void showStationDetailPopupMenu(MouseEvent evtObj,
                       StationInfoBlock stationInfoBlockObj,
                                boolean currentItemFlag,boolean currentFirstFlag)
    {
        if(stationDetailPopupMenuObj == null)   //if needed then create menu object
            stationDetailPopupMenuObj = createStationDetailPopupMenuObj();
                                     //show popup menu
        stationDetailPopupMenuObj.showPopupMenu(evtObj,stationInfoBlockObj,
                                            currentItemFlag,currentFirstFlag);
    }

    /**
     * Shows the station detail popup menu.
     * @param evtObj the MouseEvent that caused the popup menu
     * @param stationInfoBlockObj the station info block for the station
     * to be used by the menu items.
     * @param presetTimeStr the preset time string for the snapshot items
     * or null for none.
     * @param presetTimeVal the time value in milliseconds since 01-01-1970
     * for the snapshot items.
     * @param currentItemFlag true to include item for current-detail panel.
     * @param currentFirstFlag true if current-detail panel item is placed
     * first, false if not.
     */
    public void showStationDetailPopupMenu(MouseEvent evtObj,
                       StationInfoBlock stationInfoBlockObj,String presetTimeStr,
                                             long presetTimeVal,
                                 boolean currentItemFlag,boolean currentFirstFlag)
    {
        if(stationDetailPopupMenuObj == null)   //if needed then create menu object
            stationDetailPopupMenuObj = createStationDetailPopupMenuObj();
                                     //show popup menu
        stationDetailPopupMenuObj.showPopupMenu(evtObj,stationInfoBlockObj,
                              presetTimeStr,presetTimeVal,currentItemFlag,currentFirstFlag);
    }

    /**
     * Shows the detail popup menu for an item.
     * @param evtObj the MouseEvent that caused the popup menu
     * @param stationInfoBlockObj the station info block for the station
     * to be used by the menu items.
     * @param extra1MenuItemsArr a first array of extra menu-item objects to
     * be included in the popup-menu or null if none.
     * @param presetTimeStr the preset time string for the snapshot items
     * or null for none.
     * @param presetTimeVal the time value in milliseconds since 01-01-1970
     * for the snapshot items.
     * @param extra2MenuItemsArr a second array of extra menu-item objects to
     * be included in the popup-menu or null if none.
     */
    public void showItemDetailPopupMenu(MouseEvent evtObj,
                           StationInfoBlock stationInfoBlockObj,
                           JMenuItem [] extra1MenuItemsArr,String presetTimeStr,
                       long presetTimeVal,JMenuItem [] extra2MenuItemsArr)
    {
        if(stationDetailPopupMenuObj == null)   //if needed then create menu object
            stationDetailPopupMenuObj = createStationDetailPopupMenuObj();
                                     //show popup menu
        stationDetailPopupMenuObj.showDetailPopupMenu(evtObj,stationInfoBlockObj,
                         extra1MenuItemsArr,presetTimeStr,presetTimeVal,extra2MenuItemsArr);
    }






  /**
   * Displays the popup menu for the Station Detail fields.
   * @param evtObj menu-popup event object.
   * @param stationInfoBlockObj the StationInfoBlock object for this detail.
   * @param extra1MenuItemsArr additional array of menu items to be used
   * at the start of each sub-menu (may be null).
   */
  public void showItemDetailPopupMenu(MouseEvent evtObj,
                          StationInfoBlock stationInfoBlockObj,
                          JMenuItem[] extra1MenuItemsArr)
  {
    // The popup menu is created on first use and reused for all later popups.
    if (stationDetailPopupMenuObj == null)
    { //station-detail popup-menu object not yet created
      stationDetailPopupMenuObj = createStationDetailPopupMenuObj();
    }
    stationDetailPopupMenuObj.showDetailPopupMenu(evtObj,
                  stationInfoBlockObj,extra1MenuItemsArr,null,0,null);
  }

  /**
   * Fetch current values for parameters used by the given station from
   * the server.
   * @param sBlock StationInfoBlock to use.
   * @param timeVal time to fetch data for.
   * @return true if values successfully received and processed; false
   * if not.
   */
  public boolean fetchStationSnapshot(StationInfoBlock sBlock,long timeVal)
  {
    // sBlock must be non-null here, since its table is read before the overload's null checks run.
    return fetchStationSnapshot(sBlock,timeVal,sBlock.getParamTable());
  }

  /**
   * Fetch current values for parameters used by the given station from
   * the server.
   * @param sBlock StationInfoBlock to use.
   * @param timeVal time to fetch data for.
   * @param staParamsTable the ParamInfoTable object to update with the
   * new data (if successfully received).
   * @return true if values successfully received and processed; false
   * if not.
   */
  public boolean fetchStationSnapshot(StationInfoBlock sBlock,long timeVal,
                                               ParamInfoTable staParamsTable)
  {
    String stationNameStr;
    FifoHashtable tempParamsTable;
    if(sBlock != null && (stationNameStr=sBlock.getName()) != null &&
                                                staParamsTable != null)
    {  //apparently have valid station name and table
      // A null table means a fetch or parse failure and returns false. An empty table returns true
      // and leaves staParamsTable and the tab color untouched.
      if((tempParamsTable=fetchStationSnapshotBlocks(stationNameStr,timeVal))
                                                                     == null)
        return false;   //quit if error fetching and parsing values
      boolean rFlag = true;
      if(tempParamsTable.size() > 0)
      {  //parsed info apparently retrieved OK
        Enumeration e = tempParamsTable.elements();
        if(e.hasMoreElements())
        {
          Object obj;
          String nameStr;
          do
          {  //loop while more parameter-info items in table
            // A non-TempParamBlock or unnamed entry makes the result false, but the loop keeps
            // adding the remaining valid entries.
            if((obj=e.nextElement()) instanceof TempParamBlock &&
                  (nameStr=((TempParamBlock)obj).name) != null)
            {  //name not null
                 //add parameter to table:
              staParamsTable.add(((TempParamBlock)obj).createPBlock(
                              serverVersionString,sBlock,true));
            }
            else
              rFlag = false;  //bad parameter value
          }
          while(e.hasMoreElements());   //loop while more parameters
          if(!rFlag && showDebugFlag)
            System.err.println("'fetchStationSnapshot':  Error adding to "+
                               "parameters table");
          // The tab color is refreshed only after at least one entry was processed.
          if(getStaDetTabColorFlag())
           sBlock.setDetailTabColor();
        }
      }
      return rFlag;
    }
    if(showDebugFlag)
      System.err.println("'fetchStationSnapshot' error:  null handle(s)");
    return false;
  }

  /**
   * Fetches and parses detailed station update data from server.
   * @param stationNameStr the station name, or null.
   * @param lastFetchTimeVal the time of last data fetch.
   * @return a FifoHashtable object containing parameter data, or null
   * if none was retrieved.
   */
  public FifoHashtableWithLong fetchStationDetailBlocks(String stationNameStr,
                                                    long lastFetchTimeVal)
  {
    String recvStr;
    final GUIServices gServices = getServices();
    if(stationNameStr != null && gServices != null)
    {  //have non-null station name and 'gServices'
      try     //fetch parameter-update message from server:
      {
        recvStr = gServices.getStationUpdate(stationNameStr,
                     (int)lastFetchTimeVal);
      }
      catch(Exception ex)
      {  //some kind of communication error
        if(showDebugFlag)
        {
          System.err.println("'fetchStationDetailBlocks' error:  "+
              "Unable to fetch station update:  "+ex);
        }
        // Only the update path signals a communication error. The snapshot fetch below just
        // returns null.
        signalCommError();
        return null;
      }
      return parseStationDetailBlocks(recvStr,stationNameStr,true);
    }
    if(showDebugFlag)
      System.err.println("'fetchStationDetailBlocks' error:  null handle");
    return null;
  }

  /**
   * Fetches and parses detailed station snapshot data from server.
   * @param stationNameStr the station name, or null.
   * @param timeVal the time to fetch data for.
   * @return a FifoHashtable object containing parameter data, or null
   * if an error occurred.
   */
  public FifoHashtable fetchStationSnapshotBlocks(String stationNameStr,
                                                 long timeVal)
  {
    String recvStr;
    final GUIServices gServices = getServices();
    if(stationNameStr != null && gServices != null)
    {  //have non-null station name and 'gServices'
      try     //fetch parameter-snapshot message from server:
      {
        recvStr = gServices.getStationSnapshot(stationNameStr,(int)timeVal);
      }
      catch(Exception ex)
      {  //some kind of communication error
        if(showDebugFlag)
        {
          System.err.println("'fetchStationSnapshotBlocks' error:  "+
                             "Unable to fetch station snapshot:  "+ex);
        }
        return null;
      }
      // Snapshots carry no time field, so the returned table's long value is 0.
      return parseStationDetailBlocks(recvStr,stationNameStr,false);
    }
    if(showDebugFlag)
      System.err.println("'fetchStationSnapshotBlocks' error:  null handle");
    return null;
  }

  /**
   * Parse retrieved detailed station update/snapshot data from server.
   * @param paramsDataStr update string from server.
   * @param stationNameStr the station name.
   * @param parseTimeFlag true to parse the time from the list; false not to.
   * @return a FifoHashtable object containing parameter data, or null
   * if an error occurred.
   */
  private FifoHashtableWithLong parseStationDetailBlocks(String paramsDataStr,
                                      String stationNameStr,boolean parseTimeFlag)
  {
    // Server text is "[time;]station;name:value[,level];name:value..." and the time field is read
    // only when parseTimeFlag is set. For example "1234;STA;p1:5,LVL;p2:7" gives time 1234,
    // station STA, p1 = "5" with the level named LVL, and p2 = "7" with no level. Any bad field
    // rejects the whole message with null and never returns a partial table.
    if(paramsDataStr == null)
    {  //response string is apparently null
      if(showDebugFlag)
      {  //show debug message
        System.err.println("'parseStationDetailBlocks' error:  Received "+
                        "null string; station = "+stationNameStr);
      }
      return null;
    }
    final int paramsDataStrLen = paramsDataStr.length();
    if(paramsDataStrLen < 1)
    {  //response string is apparently empty
      if(showDebugFlag)
      {  //show debug message
        System.err.println("'parseStationDetailBlocks' error:  Received "+
                        "empty string; station = "+stationNameStr);
      }
      return null;
    }
    int sPos;           //start & end position in string
    int ePos = paramsDataStr.indexOf(';');
    if(ePos < 0)
      ePos = paramsDataStrLen;
    long recvTimeVal;
    if(parseTimeFlag)
    { //also parse the time from the list
      sPos = 0;
      try     //convert and save parsed time value
      {
        // A leading ';' or non-digits make the time unparseable and fail the message.
        recvTimeVal = Long.parseLong(paramsDataStr.substring(sPos,ePos));
      }
      catch(NumberFormatException e)
      {  //time value not converted OK
        if(showDebugFlag)
        {  //show debug message
          System.err.println("'parseStationDetailBlocks' error:  Bad "+
                          "time value; station = "+stationNameStr);
        }
        return null;
      }
      sPos = ePos + 1;
      ePos = paramsDataStr.indexOf(';',sPos);
      if(ePos < 0)
        ePos = paramsDataStrLen;
    }
    else
    {
      sPos = 0;
      recvTimeVal = 0;
    }
    // The station field must match the requested name, ignoring case. Without a time field it is
    // the first field.
    if(!stationNameStr.equalsIgnoreCase(paramsDataStr.substring(sPos,ePos)))
    {  //station name doesn't match received
      if(showDebugFlag)
      {  //show debug message
        System.err.println("'parseStationDetailBlocks' error:  Station "+
            "name mismatch (received \""+paramsDataStr.substring(sPos,ePos)+
            "\", should be \""+stationNameStr+"\")");
      }
      return null;
    }
    String paramName;
    String valueStr;
    StatusLevelTag sLevel;
    FifoHashtableWithLong tempParamsTable =
                                   new FifoHashtableWithLong(recvTimeVal);
    // Entries are parsed only if at least one character follows the station name's ';'. "STA" or
    // "STA;" alone yields an empty table, not null.
    if(ePos < paramsDataStrLen-1)
    { //not at end of string
      do
      {  //loop while more "name:value" entries
        sPos = ePos + 1;    //set position for start of next item
        ePos = UtilFns.findCharPos(paramsDataStr,':',sPos);
        // A negative result or a colon right at the item start (an empty name) both fail the whole
        // message.
        if(ePos <= sPos)
        {  //no colon found (included empty string-item)
          if(showDebugFlag)
          {  //show debug message
            System.err.println("'parseStationDetailBlocks' error:  "+
                   "Colon not found; station = "+stationNameStr);
          }
          return null;
        }
        paramName = UtilFns.removeQuoteChars(paramsDataStr.substring(
                                                sPos,ePos),true);
        if((ePos=UtilFns.findCharPos(paramsDataStr,';',(sPos=ePos+1))) < 0)
          ePos = paramsDataStrLen;

            //also read status level from this string
            // (separated by a comma) when present:
        int ePos2;
        // A comma counts as the value/level separator only if it falls after the value start and
        // before this item's ';'. Otherwise the whole span up to ';' is the value.
        if((ePos2=UtilFns.findCharPos(paramsDataStr,',',sPos)) > sPos &&
                                                        ePos2 < ePos)
        {  //comma found; get value string
          valueStr = UtilFns.removeQuoteChars(
                                paramsDataStr.substring(sPos,ePos2),true);
          sPos = ePos2 + 1;          //start of status level name
          // An empty level after the comma, as in "p:5,", keeps the value and leaves the level
          // null.
          if(ePos > sPos)
          {  //status level name present; look it up
            // sLevelTable must be set before any entry carries a status level, since it is
            // dereferenced here without a null check. An unknown level name rejects the message.
            if((sLevel=sLevelTable.get(paramsDataStr.substring(sPos,ePos)))
                                                                  == null)
            {  //invalid status level name received; show error message
              if(showDebugFlag)
              {  //show debug message
                System.err.println("'parseStationDetailBlocks' error:  "+
                             "Invalid status level name for parameter \""+
                     paramName+"\"; station = "+stationNameStr);
              }
              return null;
            }
          }
          else      //empty status level name
            sLevel = null;
        }      //status level name not found; use value string only
        else if(ePos >= sPos)
        {      //value string is okay-- no comma found
          valueStr = UtilFns.removeQuoteChars(paramsDataStr.substring(
                                                             sPos,ePos),true);
          sLevel = null;
        }
        else
        { //else no value string; use null
          valueStr = null;
          sLevel = null;
        }
                 //check if value-string was found:
        if(valueStr == null)
        {      //no value-string found; show debug message
          if(showDebugFlag)
          {  //show debug message
            System.err.println("'parseStationDetailBlocks' error:  "+
                "Value string for parameter \""+
                paramName+"\" not found; station = "+stationNameStr);
          }
          return null;
        }
        // A repeated parameter name rejects the entire message rather than keeping either copy.
        if(tempParamsTable.containsKey(paramName))
        {  //duplicate occurrence of same parameter-name
          if(showDebugFlag)
          {  //show debug message
            System.err.println("'parseStationDetailBlocks' error:  "+
                "Duplicate parameter (\""+
                paramName+"\") in received message; station = "+
                                                       stationNameStr);
          }
          return null;
        }
          //add parameter to temporary table:
        tempParamsTable.put(paramName,
                            new TempParamBlock(paramName,valueStr,sLevel));
      }
      while(ePos < paramsDataStrLen);    //repeat while string not exhausted
    }
    return tempParamsTable;
  }

  /**
   * Updates the given params table with the given new information.
   * @param staParamsTable a ParamInfoTable object to update.
   * @param itemsList ArrayList containing parameter info items.
   * @param sBlockObj the station-detail block object.
   */
  private void updateTableItems(final ParamInfoTable staParamsTable,
                      final ArrayList itemsList,final StationInfoBlock sBlockObj)
  {
    // Table updates must run on the event-dispatch thread. Off that thread they are queued, so
    // callers must not change itemsList after this call.
    if(SwingUtilities.isEventDispatchThread())
    {  //already in the event-dispatch thread
      doUpdateTableItems(staParamsTable,itemsList,sBlockObj);
    }
    else
    {  //not already in the event-dispatch thread
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          doUpdateTableItems(staParamsTable,itemsList,sBlockObj);
        }
      });
    }
  }

  /**
   * Updates the given params table with the given new information.
   * This should always be called from the AWT event thread.
   * @param staParamsTable a ParamInfoTable object to update.
   * @param itemsList ArrayList containing parameter info items.
   * @param sBlockObj the station-detail block object.
   */
  private void doUpdateTableItems(final ParamInfoTable staParamsTable,
                      final ArrayList itemsList,final StationInfoBlock sBlockObj)
  {
    Object obj;
    Iterator iterObj = itemsList.iterator();
    while(iterObj.hasNext())
    {     //for each item object in list
      // Items that are not TempParamBlocks are skipped.
      if((obj=iterObj.next()) instanceof TempParamBlock)
      {
        staParamsTable.update(((TempParamBlock)obj).name,
               ((TempParamBlock)obj).value,((TempParamBlock)obj).sLevel);
      }
    }
    if(getStaDetTabColorFlag())
      sBlockObj.setDetailTabColor();
  }

  /**
   * Adds the given agent-information panel (instance of AgentInfoJPanel) to
   * the list of panels visually displaying agent information.
   * @param panelObj the AgentInfoJPanel to be added.
   */
  public void addDisplayedAgentPanel(AgentInfoJPanel panelObj)
  {
    agentInfoJPanelsVec.add(panelObj);
  }

  /**
   * Removes the given agent-information panel from the list of panels
   * visually displaying agent information.
   * @param panelObj the AgentInfoJPanel panel to be removed.
   */
  public void removeDisplayedAgentPanel(AgentInfoJPanel panelObj)
  {
    agentInfoJPanelsVec.remove(panelObj);
  }

  /**
   * Adds the root container to the content pane of the applet
   * returned by the {@link #getApplet()} method, if any.
   */
  protected void addRootPanel()
  {
    final JApplet appletObj = getApplet();
    // When getApplet() returns null, nothing is added and getTopComponent() falls back to
    // rootPopPanel.
    if (appletObj == null) { return; }
    appletObj.getContentPane().add(rootPopPanel,BorderLayout.CENTER);
  }

  /**
   * Gets the applet panel used for holding popups.
   * @return The applet panel used for holding popups.
   */
  protected JApplet getApplet() { return this; }

  /**
   * Gets the top component of TrinetWatch.
   * @return The top component of TrinetWatch.
   */
  protected Component getTopComponent()
  {
    final JApplet appletObj = getApplet();
    if (appletObj == null) { return rootPopPanel; }
    return appletObj;
  }

  /**
   * Updates all displayed agent-information display panels with
   * the latest information data.
   */
  private void updateDisplayedAgentPanels()
  {
    Object obj;
    // Non-panel entries in the vector are ignored.
    Enumeration e = agentInfoJPanelsVec.elements();
    while(e.hasMoreElements())
    {     //for each item object in list
      if((obj=e.nextElement()) instanceof AgentInfoJPanel)
        ((AgentInfoJPanel)obj).updateText();
    }
  }

  /**
   * Fetches all parameter help strings for the given station.
   * @param sBlock the StationInfoBlock object containing the parameters.
   * @return true if successful; false if some kind of error occurred.
   */
  public boolean loadParamHelpStrings(StationInfoBlock sBlock)
  {
    // The first pass reuses cached help strings and fetches only uncached ones. The second pass
    // refetches every parameter, throttled, and updates only those whose text changed. A
    // first-pass failure skips the second pass.
    if(!doLoadParamHelpStrings(sBlock,false))  //first pass
      return false;
    return doLoadParamHelpStrings(sBlock,true); //second pass
  }

  /**
   * Fetches all parameter help strings for the given station.
   * @param sBlock the StationInfoBlock object containing the parameters.
   * @param secondPassFlag true for a second pass, false for first.
   * @return true if successful; false if some kind of error occurred.
   */
  private boolean doLoadParamHelpStrings(StationInfoBlock sBlock,
                                                 boolean secondPassFlag)
  {
    if(sBlock == null)
    {
      if(showDebugFlag)
      {  //show debug message
        System.err.println("'loadParamHelpStrings' error:  null handle");
      }
      return false;
    }
    final String stationNameStr = sBlock.getName();
    Object obj;
    ParamInfoBlock pBlock;
    String nameStr;
    Enumeration e = sBlock.paramElements();
    while(e.hasMoreElements())
    {  //for each parameter instance
      // Services are re-read for every parameter. If they vanish mid-loop the method returns
      // false, but help strings already set on earlier parameters stay.
      final GUIServices gServices = getServices();
      if(gServices == null)
        return false;
      if((obj=e.nextElement()) instanceof ParamInfoBlock &&
              (nameStr=(pBlock=((ParamInfoBlock)obj)).getDisplayName())
                                                             != null)
      {  //able to fetch parameter name
             //true if help-string key will have station info prepended:
        final boolean hasSLevelFlag;
        final String keyStr;
        // Parameters with a status level, other than performance-detail names, get a key prefixed
        // with station and usage level, e.g. "ABC;2;p", because their text carries a per-station
        // comparison set. Other parameters share one entry per name across stations.
        if(hasSLevelFlag = (!isPerfDetailParamName(nameStr) &&
                          pBlock.getStatusLevel() != null))
        {  //non-performance parameter with status level; use appended info
          keyStr = stationNameStr + ';' + sBlock.getUsageLevel() +
                                                        ';' + nameStr;
        }
        else
          keyStr = nameStr;
        // A cached empty string counts as already fetched, so the first pass neither refetches it
        // nor sets a help string.
        if(!secondPassFlag && (obj=helpStringsTable.get(
                                          keyStr)) instanceof String)
        {  //help-string previously fetched
          if(((String)obj).length() > 0) //if non-empty then use it
          {  //help-string was fetched OK for this parameter
            pBlock.setHelpString((String)obj);
          }
        }
        else
        {  //first time retrieving help-strings
          if(secondPassFlag)
            UtilFns.sleep(100);  //slow us down a bit for second pass

          String recvStr;
          try
          { //fetch parameter help string from server:
            recvStr = gServices.getParameterHelpString(nameStr);
          }
          catch(Exception ex)
          {  //some kind of communication error
            if(showDebugFlag)
            {
              System.err.println("'loadParamHelpStrings' error:  "+
                             "Unable to fetch all help strings for \""+
                               stationNameStr+"\" (\""+nameStr+"\"):  "+ex);
            }
            return false;
          }
          if(recvStr != null)
          {  //help string fetched OK; add comp-set string
            if(hasSLevelFlag)
            {  //parameter has a status level
                   //get comparison-set field:
              if(secondPassFlag)
                UtilFns.sleep(100);   //slow us down a bit for second pass
              String critStr;
              try
              {
                critStr = gServices.getParameterCompSet(
                                      stationNameStr,pBlock.getName());
              }
              catch(Exception ex)
              {
                if(showDebugFlag)
                {
                  System.err.println("'loadParamHelpStrings' error:  "+
                                      "Unable to fetch comparison set "+
                                   "for \""+stationNameStr+"\" - \""+
                                          nameStr+"\"):  "+ex);
                }
                // When the comparison set can't be fetched, the empty string builds to "", so the
                // help text still gets two trailing spaces.
                critStr = "";     //use empty string
              }
                   //build parameter comparison-set string from 'critStr':
              if((critStr=buildParamCompSetHelpStr(critStr)) != null)
              {  //comparison-set string built OK; insert in output
                recvStr += "  " + critStr;
              }
              else if(showDebugFlag)
              {  //error building comparison-set string; show debug msg
                System.err.println("'loadParamHelpStrings' error "+
                    "processing comparison set for \""+stationNameStr+
                                      "\" - \"" + nameStr + "\")");
              }
            }
            // The comparison is made after the comparison set is appended, matching the form that
            // was stored, so unchanged entries leave pBlock untouched.
            if(secondPassFlag && recvStr.equals(helpStringsTable.get(keyStr)))
            { //second pass and help string has not changed
              continue;
            }
            if(recvStr.length() > 0)
            {  //non-empty help string available for this parameter
              pBlock.setHelpString(recvStr);           //set pBlock string
            }
            // Empty strings are cached too, so later first passes skip the server for them.
            helpStringsTable.put(keyStr,recvStr);       //save string
          }
        }
      }
    }
    return true;
  }


  /**
   * Builds a text string to be displayed in the parameter 'help'
   * tooltips using the comparison-set fields fetched from the server.
   * @param fetchedStr the comparison-set field string fetched from
   * the server.
   * @return the comparison-set text string to be used in the parameter
   * 'help' tooltips, or null if an error occurred.
   */
  private String buildParamCompSetHelpStr(String fetchedStr)
  {
    // Input is "number,color;number,color..." and output is "[n1<=c1<n2<=c2]". For example
    // "10,red;20,blue" gives "[10<=red<20<=blue]", with numbers in their Number.toString form.
    // Null or empty input gives "", and any malformed field gives null.
    int fetchedStrLen;
    if(fetchedStr == null || (fetchedStrLen = fetchedStr.length()) <= 0)
      return "";      //if null or empty then return an empty string
    int sPos = 0;
    int ePos;
    final StringBuffer buff = new StringBuffer();
    String valueStr;
    Number numberObj;
    String str;
    while((ePos=UtilFns.findCharPos(fetchedStr,',',sPos)) >= 0)
    {  //loop while more comma-separated value instances available
      if(ePos <= sPos)
      {  //numeric field is empty or invalid
        return null;
      }
      valueStr = UtilFns.removeQuoteChars(
                              fetchedStr.substring(sPos,ePos),true);
      if((numberObj=UtilFns.parseNumber(valueStr)) == null)
      {  //numeric field didn't convert to a numeric value
        return null;
      }
      sPos = ePos + 1;
      if((ePos=fetchedStr.indexOf(';',sPos)) < 0)
        ePos = fetchedStrLen;
      if(ePos <= sPos)
      {  //color field is empty or invalid
        return null;
      }
      str = fetchedStr.substring(sPos,ePos);
      // Quotes are stripped only from single-word colors, so a multi-word color keeps its quoting.
      if(str.indexOf(' ') < 0)  //if no spaces then remove any quotes
        str = UtilFns.removeQuoteChars(str,true);
             //build string and save in buffer:
      buff.append(numberObj+"<="+str);
      sPos = ePos + 1;
      // A trailing ';' or the end of the string ends the list. Otherwise a '<' separator is added
      // before the next pair.
      if(sPos >= fetchedStrLen)
      {  //no more values
        if(buff.length() <= 0)
          return "";
        return '['+buff.toString()+']';
      }
      buff.append('<');
    }
    // Reached when text remains after a ';' but has no comma, i.e. a pair missing its number.
    return null;
  }







  /**
   * Fetches and loads detailed status information for the latest agent
   * monitoring data.
   * @param showErrorsFlag true to show error information, false to
   * suppress.
   * @return true if updated; false if not.
   */
  private boolean loadAgentsInformation(boolean showErrorsFlag)
  {
    // The result is true only when at least one agent name is new to agentsInfoTable. Refreshed
    // info for known agents alone returns false.
    boolean retFlag = false;     //initialize return value
    final GUIServices gServices = getServices();
    if(gServices == null)
      return retFlag;            //return FALSE if error
    // The update counter restarts at zero on every load attempt, including one that then fails.
    agentsUpdateCounter = 0;
    Vector agentNamesVec;
    try
    {    //fetch list of agent names:
      // The null check binds to the assignment, so agentNamesVec is always assigned.
      // showErrorsFlag only gates the message.
      if((agentNamesVec=UtilFns.quotedStringsToVector(
                                  gServices.getAgentNames(true),',',true)) ==
                                                                       null &&
                                                                  showErrorsFlag)
      {  //error occurred loading agent names; show error message
        System.err.println("Error loading agent names");
      }
    }
    catch(Exception ex)
    {    //exception error occurred
      if(showErrorsFlag)
      {  //error flag set; show error message
        System.err.println("Unable to load agent names:  "+ex);
      }
      if(showDebugFlag)
        ex.printStackTrace(System.err);
      agentNamesVec = null;
      // Only an exception while fetching names clears agentInfoAvailFlag, and this method never
      // sets it back to true.
      agentInfoAvailFlag = false;
    }
    if(agentNamesVec != null)
    {    //load of agent names succeeded
      agentUpdateTime = System.currentTimeMillis();
            //load info for each agent:
      Object obj;
      Enumeration e = agentNamesVec.elements();
      while(e.hasMoreElements())
      {     //for each item object in list
        if((obj=e.nextElement()) instanceof String)
        {   //name string successfully retrieved from list
          final String nameStr = (String)obj;
          try
          {
            final String iStr;
            final boolean nameExistsFlag;
            // Known agents request mode 1 and new ones mode 0. Per the request comment, that is an
            // info update versus full info.
            if(!(nameExistsFlag=agentsInfoTable.containsKey(nameStr)))
              retFlag = true;          //if new agent name then set flag
                 //get info-update or full-info string for current name:
            if((iStr=gServices.getAgentInfo(nameStr,
                                         (nameExistsFlag)?1:0)) != null)
            {  //info-string successfully retrieved
                 //retrieve or create table object for current name:
              final FifoHashtable hTable;
              // An existing agent's table is reused, so parsed update fields merge into its
              // earlier values rather than replacing the table.
              if((obj=agentsInfoTable.get(nameStr)) instanceof FifoHashtable)
              {  //table object succesfully retrieved
                hTable = (FifoHashtable)obj;
              }
              else
              {  //table object not retrieved; create new
                hTable = new FifoHashtable();
                     //put new table in agents table:
                agentsInfoTable.put(nameStr,hTable);
              }
                 //parse info string into table:
              if(FifoHashtable.quotedStringsToTable(
                                          hTable,iStr,';',true) ==
                                                          null &&
                                                    showErrorsFlag)
              {      //error occurred parsing info into table
                System.err.println(
                            "Error parsing info for agent name \""+
                                                  nameStr + "\"");
                if(showDebugFlag)
                {  //debug mode; show info string
                  System.err.println("  The info string is:  \""+
                                                     iStr+"\"");
                }
              }
            }
            else if(showErrorsFlag)
            {   //info update not successfully retrieved; show error msg
              System.err.println("Unable to load info for agent name "+
                                                        "\""+nameStr+"\"");
            }
          }
          catch(Exception ex)
          {
            if(showErrorsFlag)
            {
              System.err.println("Error loading info for agent name "+
                    "\""+nameStr+"\":  "+ex);
            }
          }
        }
      }
      // Panels are refreshed only when the name list loaded. After a failed name fetch they keep
      // showing old data.
      updateDisplayedAgentPanels();
    }
    return retFlag;
  }

  /**
   * Loads subset of stations property list information from server.
   * @param propListStr property-name list (comma-separated strings).
   */
  private void loadSubsetCriteriaData(String propListStr)
  {
    Object obj;
    String propValuesStr;
    Vector propListVec,valuesVec;
    int sLen,pos;
    // Each values string is "mask;v1,v2,...", where mask must parse as a byte (-128 to 127). An
    // unparseable mask skips that property.
    byte mskVal = 0;
    if(propListStr != null)
    {    //property-name list string specified
      if((propListVec=UtilFns.quotedStringsToVector(propListStr)) != null)
      {  //list string parsed OK into vector of property-name strings
        Enumeration propListEnum = propListVec.elements();
        while(propListEnum.hasMoreElements())
        {     //for each property-name item
          // Services are re-read per property. If they become null, the remaining properties are
          // skipped silently.
          final GUIServices gServices = getServices();
          if(gServices == null)
            return;
          if((obj=propListEnum.nextElement()) instanceof String)
          {  //valid property-name item
            try
            {  //fetch property-values string for current name:
              propValuesStr = gServices.getPropValuesList((String)obj);
            }
            catch(Exception ex)
            {    //error getting values for current property name
              System.err.println(
                      "Unable to load values for subset of stations "+
                      "property \""+(String)obj+"\":  "+ex);
              if(showDebugFlag)
                ex.printStackTrace(System.err);
              propValuesStr = null;
            }
            if(propValuesStr != null)
            {  //values string successfully fetched
              if((sLen=propValuesStr.length()) > 0)
              {  //values string has length
                   //find position of ';' separating mask from values:
                if((pos=propValuesStr.indexOf(';')) < 0)
                  pos = sLen;
                try
                {  //convert mask from numeric string to byte value:
                  mskVal = Byte.parseByte(propValuesStr.substring(0,pos));
                }
                catch(NumberFormatException ex)
                {  //error converting numeric string to byte value
                  System.err.println("Error converting numeric mask"+
                          " value for subset of stations property "+
                          "\""+(String)obj+"\"");
                  if(showDebugFlag)
                  {    //if debug-mode then show message
                    System.err.println("Msg:  "+propValuesStr);
                  }
                  propValuesStr = null;
                }
                if(propValuesStr != null)
                {  //numeric mask value converted OK
                     //create vector of value strings (skip ';'):
                  if((valuesVec=UtilFns.quotedStringsToVector(
                                          propValuesStr.substring(pos+1))) !=
                                                                       null)
                  {  //string converted OK into vector of value strings
                    // A property whose values list parses to nothing is skipped without a message.
                    if(valuesVec.size() > 0)
                    {  //vector of strings aparently returned OK; add
                       // criteria info to subset select panel:
                      subsetSelectPanel.addSubsetCriteria((String)obj,
                                mskVal,valuesVec);
                    }
                  }
                  else
                  {  //error parsing property-values string
                    System.err.println("Error interpreting values for "+
                            "subset of stations property \""+
                                            (String)obj+"\"");
                    if(showDebugFlag)
                    {    //if debug-mode then show message
                      System.err.println("Msg:  "+propValuesStr);
                    }
                  }
                }
              }
              else
              {  //property-values string is empty
                System.err.println("No values found for subset of "+
                                  "stations property \""+(String)obj+"\"");
              }
            }
          }
        }
      }
      else
      {  //property-name list string did not parse OK
        System.err.println("Unable interpret subset of stations "+
                                "property names:  "+propListStr);
      }
    }
  }

  /**
   * Fetches a station list providing information about stations that
   * meet the given criteria for the given subset-stations property name.
   * @param nameStr name of subset-stations property.
   * @param compCode comparison code to use.
   * @param valueStr comparison string, or null.
   * @return The station list string, or null if an error occurred.
   */
  public String getSubsetStationsList(String nameStr,int compCode,
                                                String valueStr)
  {
    // Null becomes "" before use, so the demo lookup and the server request both get a non-null
    // string.
    if(valueStr == null)
      valueStr = "";
    final GUIServices gServices = getServices();
    if(gServices == null)
    {  //no server services; use demo-mode properties data if available
      // In demo mode the lookup is keyed by the comparison string alone, and nameStr and compCode
      // are not used. The null-nameStr check below applies only with a server.
      final Object obj;
      if(demoPropertiesData != null && (obj=demoPropertiesData.get(
                                valueStr)) instanceof String)
        return (String)obj;            //return property value
      return null;
    }

    if(nameStr == null)
    {
      if(showDebugFlag)
      {  //show debug message
        System.err.println("'getSubsetStationsList' error:  null 'nameStr'");
      }
      return null;
    }

    final String recvStr;
    try   //fetch station list from server based on criteria
    {
      recvStr = gServices.getSubsetStationsList(nameStr,compCode,valueStr);
    }
    catch(Exception ex)
    {  //some kind of communication error
      if(showDebugFlag)
      {
        System.err.println("'getSubsetStationsList' error:  "+
            "Unable to fetch station list:  "+ex);
      }
      return null;
    }
    return recvStr;       //return string received from server
  }
  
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
      if (!commErrorPopupFlag && rootPopPanel != null && currentTime > lastCommErrorTime + COMM_ERROR_INTERVAL)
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

  /** Returns a distinct identifying string for the current program
    * execution.
    * @return A distinct identifying string for the current program
    * execution, or an empty string if none has been defined.
    */
  public String getProgramSingletonName() {
    String uHomeStr;
    // The field caches its result and is never recomputed once set. Because the trimmed property
    // value is stored even when empty, an empty setting leaves "" cached and later calls return it
    // without re-reading the property.
    if(programSingletonNameStr == null &&
             (programSingletonNameStr=
                        programSingletonNameProp.stringValue().trim()).
                                                           length() > 0) {
          //string value obtained; check for absolute path
      if(!((new File(programSingletonNameStr)).isAbsolute()) &&
                              userHomeSettingsFlagProp.booleanValue() &&
                          ((uHomeStr=System.getProperty(
                              "user.home")) != null) &&
                                              uHomeStr.trim().length() > 0) {
            //using user-home directory and value obtained and not empty
                //setup path for 'programSingletonNameStr' value
        programSingletonNameStr = uHomeStr + File.separator + ".snwclient" +
                              File.separator + programSingletonNameStr;
      }
    }
    return programSingletonNameStr;
  }

  /** Processes settings after reading the program configuration data.
   */
  public void processLoadedConfig(String cfgFnameStr)
  {
    loadedConfigFnameStr = cfgFnameStr;
    String uHomeStr;
    try {      //get user-home directory specifier
      if(userHomeSettingsFlagProp.booleanValue())        //if specified
      {                              //get value for user's home directory
        // A blank home directory is treated the same as no home directory, so later paths stay
        // relative.
        if(((uHomeStr=System.getProperty("user.home")) != null) &&
                                             ((uHomeStr=uHomeStr.trim()).
                                                      length() <= 0))
        {         //user-home directory data saved but empty string
          uHomeStr = null;     //indicate sim. to "no data"
        }
      }
      else    //don't use user-home directory
        uHomeStr = null;      //indicate no path info
    }
    catch (Exception ex)
    {      //some error occurred trying to get user-home directory specifier
      uHomeStr = null;     //indicate none
      System.err.println("Error fetching user-home directory:  " + ex);
    }

    String consoleFileName = consoleRedirectFileNameProp.stringValue();
    if(consoleFileName != null && consoleFileName.length() > 0)
    {    //name of file to redirect console output to specified
      // Relative names go under the ".snwclient" directory in the home directory only when
      // home-directory settings are enabled and a home directory was found.
      if(!((new File(consoleFileName)).isAbsolute()) &&
                                       uHomeStr != null)
      {      //not absolute path and user-home dir specifier present
        consoleFileName = uHomeStr + File.separator + ".snwclient" +
                                           File.separator + consoleFileName;
      }
      try {      //attempt to open output file
        // The name "nul" is special-cased to discard all output instead of creating a file.
        // Autoflush is on so each println reaches the file at once. The append flag selects
        // appending or truncating.
        consoleRedirectStream = new PrintStream(
           "nul".equals(consoleFileName) ? new NullOutputStream() :
                       new BufferedOutputStream(new FileOutputStream(consoleFileName,
           consoleRedirectAppendFlagProp.booleanValue())),true);
      }
      catch (Exception ex)
      {        //some error occurred trying to open output file
        System.err.println(
             "Error opening console redirect output file (\"" +
                                  consoleFileName + "\") for output:  " + ex);
        consoleRedirectStream = null;     //make sure reference is null
      }
      if(consoleRedirectStream != null)
      {    //output file OK
        consoleRedirectStream.println();
        consoleRedirectStream.println("Console output redirect file opened " +
                           UtilFns.timeMillisToString(
                                          System.currentTimeMillis()));
        // checkError() flushes the test line and reports any write failure, so a file that cannot
        // be written is closed before it replaces the console streams.
        if(!(consoleRedirectStream.checkError()))
        {
          try {    //redirect console output to opened PrintStream object
            // Both stdout and stderr go to the same file.
            System.setOut(consoleRedirectStream);
            System.setErr(consoleRedirectStream);
          }
          catch (Exception ex)
          {      //some error occurred trying to redirect console output
            System.err.println(
                       "Error redirecting console output to file (\"" +
                                 consoleFileName + "\"):  " + ex);
              //close redirect file
            consoleRedirectStream.close();
            consoleRedirectStream = null;     //make sure reference is null
          }
        }
        else
        {       //error writing to redirect file
          System.err.println("Error writing to redirected console " +
                                 "output file (\"" + consoleFileName +
                                                                "\")");
          consoleRedirectStream.close();      //close file
          consoleRedirectStream = null;     //make sure reference is null
        }
      }
    }

    String sFNameStr = settingsFileNameProp.stringValue();
    try {
      File sFileObj = new File(sFNameStr);
      // For an absolute name the mappings directory is the settings file's own directory, e.g.
      // "/cfg/a/Settings.ini" gives "/cfg/a/".
      if(sFileObj.isAbsolute()){    //absolute file specified
        settingsPathFileStr = sFNameStr;    //store absolute file
            //store path to directory for mappings file
        mapPropertiesPathStr = sFileObj.getParent() + File.separator;
      }
      else         //no absolute path spec.
      {
        // A relative name is placed under ".snwclient" in the home directory, e.g. "Settings.ini"
        // becomes "<home>/.snwclient/Settings.ini", with the mappings path "<home>/.snwclient/".
        if(uHomeStr != null)       //if user-home directory spec. is present
        {
            //setup path for settings-file name
          settingsPathFileStr = uHomeStr + File.separator +
                         ".snwclient" + File.separator + sFNameStr;
            //setup path for mappings-file path
          mapPropertiesPathStr = uHomeStr + File.separator +
                                   ".snwclient" + File.separator;
        }
        else
        {      //default to path relative to application directory
          settingsPathFileStr = sFNameStr;
          mapPropertiesPathStr = "conf" + File.separator;
        }
      }
    }
    catch (Exception ex)
    {      //error trying to setup file specified
      // On failure the mappings path keeps its earlier value. The settings path takes the raw name
      // only if that name is not blank.
      if(sFNameStr != null && sFNameStr.trim().length() > 0)
        settingsPathFileStr = sFNameStr;    //use file specified
      System.err.println("Error configuring user-settings location:  " +
                                                                  ex);
    }

    // Without a usage key, the sort-type choices are limited to those that do not depend on usage.
    if(getNoUsageKeyFlag())
    {    //no usage key; use sort types without usage
      stationSortTypeProp.setValidator(StationInfoBlock.
                                                     NONUL_SORT_TYPES_TEXT);
    }
    // The older sort flag is applied only when the sort type was not loaded explicitly, so an
    // explicit sort type always wins.
    if(stationSortFlagProp.getLoadedFlag() &&
                !stationSortTypeProp.getLoadedFlag())
    {    //sort-flag property loaded but sort-type property not loaded
      if(stationSortFlagProp.booleanValue())
      {       //sort-station-list flag true
        stationSortTypeProp.setValue("network code");
      }
    }

    String helpStr;
    // A non-blank local help string takes priority; the server's help string is fetched only while
    // this field is still null.
    if((helpStr=localGeneralHelpStringProp.stringValue().trim()).
                                                    length() > 0)
    {    //local help string is not empty
      generalHelpString = helpStr;      //save string for use
    }
  }

  /** Processes user settings.
   */
  public void processUserSettings()
  {
    autoPopLevelsFlag = autoPopLevelsFlagProp.booleanValue();
    stationSortType = StationInfoBlock.getSortType(stationSortTypeProp.stringValue());
  }


  /**
   * Class GUIServicesInitializer repeatedly attempts to establish a
   * connection to the server via its GUIAcceptor.
   */
  private class GUIServicesInitializer extends IstiThread {
    /**
     * Constructor for the GUIServicesInitializer class.
     */
    GUIServicesInitializer(){
      super("GUIServicesInitializerThread-" +nextThreadNum());   // create thread
    }

    /**
     * Method which is executed by the running thread.
     */
    public void run(){
      int attemptCount = 0;
      String localHostStr;          //get local IP address
      // Sent to the server with each connection request; "Unknown" is used when no local IP is
      // available.
      if((localHostStr=UtilFns.getLocalHostIP()) == null ||
                                        localHostStr.length() <= 0)
        localHostStr = "Unknown";         //default if IP could not be obtained
      if(showDebugFlag)
        System.out.println("Local host ID:  " + localHostStr);
      if(orb != null)
      {   //ORB object exists

        while(!termGUIServInitFlag)
        {
          GUIServices tmpGServices = null;    //setup NULL GUIServices ref

          // Cleared on every pass so the message describes only the latest attempt.
          initGUIServErrorString = null;      //clear error message string obj

          if(getIORString())
          {   //IOR string entered
            try {
              gAcceptor = GUIAcceptorHelper.narrow(
                                         orb.string_to_object(acceptorIORStr));
              if(gAcceptor == null)
              {    //null object assigned
                initGUIServErrorString =
                          "Unable to convert GUIAcceptor IOR reference to " +
                                                              "object (null)";
                System.err.println(initGUIServErrorString);
              }
            }
            catch(Exception ex)
            {   //error building GUIAcceptor proxy
              initGUIServErrorString =
                             "Unable to convert GUIAcceptor IOR reference to " +
                                                                     "object";
              System.err.println(initGUIServErrorString + ex);
              if(showDebugFlag)
                ex.printStackTrace(System.err);
              gAcceptor = null;
              tmpGServices = null;
            }
          }
          else
          {   //no IOR string
            gAcceptor = null;
            tmpGServices = null;
          }

          if(gAcceptor != null)
          {   //OK GUIAcceptor obj created
            try {    //make new connection to server and store proxy
              tmpGServices = GUIServicesHelper.narrow(
                                         orb.string_to_object(
                                                   gAcceptor.newConnection(
                                                          localHostStr)));
              // A null narrow result is treated as a failure, and the acceptor is dropped so the
              // next pass rebuilds it from the IOR.
              if(tmpGServices == null)
              {    //null object assigned
                initGUIServErrorString =
                        "Unable to convert GUIServices IOR reference to " +
                                                               "object (null)";
                System.err.println(initGUIServErrorString);
                gAcceptor = null;   //don't save proxy
              }
            }
            catch(Exception ex)
            {   //error building GUIServices proxy
              initGUIServErrorString =
                           "Unable to convert GUIServices IOR reference to " +
                                                                      "object";
              System.err.println(initGUIServErrorString + ex);
              if(showDebugFlag)
                ex.printStackTrace(System.err);
              gAcceptor = null;
              tmpGServices = null;
            }
            if(tmpGServices != null)
            {   //OK GUIServices object created
              if(showDebugFlag)
                System.out.println("Connection to server established");
              commEstablishedTime = System.currentTimeMillis();
              // The acceptor is only needed to obtain the connection and is released once the
              // services proxy exists.
              gAcceptor = null;           //don't need GUIAcceptor anymore
              // Server info is filled in before '_gServices' is set, so once the services
              // reference is non-null the version, start time and name fields have already been
              // loaded.
              initServerInfo(tmpGServices);     //setup server info members
              _gServices = tmpGServices;      //save GUIServices obj ref
              // Removes the popup message whether the connection succeeds or attempts run out.
              if(rootPopPanel != null)        //if main popup panel created
                rootPopPanel.removePopupPanel();     //remove popup msg
              return;    //done setting up objects
            }
          }

        //error occurred if get here
          System.err.println("Failed attempt to connect to server (" +
                                                    (++attemptCount) + ")");
          // Re-read on every failed pass; a value of zero or less means retry without limit.
          final int maxConnAttempts = maxConnAttemptsProp.intValue();
          if(maxConnAttempts > 0 &&
                             attemptCount >= maxConnAttempts)
          {   //max attempts defined and exceeded
            // When attempts run out, the limit message is prefixed to the last error so both are
            // kept.
            final String str;
            System.err.println(str=
                  "Too many failed connection attempts (" + attemptCount + ")");
            if(initGUIServErrorString != null)     //if error message defined
              initGUIServErrorString = str + ":  " + initGUIServErrorString;
            else    //if no error message defined
              initGUIServErrorString = str;
            if(rootPopPanel != null)        //if main popup panel created
              rootPopPanel.removePopupPanel();     //remove popup msg
            return;
          }

          // Waits about 500 ms (10 sleeps of 50 ms) before the next attempt, checking the
          // termination flag every 50 ms so shutdown is not held up for the full pause.
          for(int c=0;;)
          {
            if(termGUIServInitFlag)         //if termination flag set then
              break;                   //stop waiting
            try {
              sleep(50);       //allow a little time before checking
            }
            catch(InterruptedException ex)
            {
              break;                   //stop waiting if interrupted
            }
            if(++c >= 10)
              break;
          }
        }
      }
      // Also reached when the termination flag ends the retry loop, so the error string is set to
      // this message in that case too.
      System.err.println(
                 initGUIServErrorString="CORBA ORB object not properly initialized");
    }
  }


  /**
   * Get some information about the server, such as the version
   * string, and start time.
   *
   * @param servRef remote object reference of server.
   */
  private void initServerInfo(GUIServices servRef)
  {
    //setup flag for using extended station updates

    useExtendedStationUpdatesFlag = true;
    // Each server query has its own try block so that one failed call does not stop the others
    // from loading.
    try {
      serverVersionString = servRef.getNSIVersionString();
      if(showDebugFlag)
        System.out.println(
                 "Loaded server version string \"" + serverVersionString +
                                                                     "\"");

      // Extended updates stay enabled unless the version string names both "server" and
      // "multiplexor" and is older than 1.50. Other servers, or a failed version fetch, keep them
      // enabled.
      if(serverVersionString != null &&
             serverVersionString.toLowerCase().indexOf("server") >= 0 &&
             serverVersionString.toLowerCase().indexOf("multiplexor") >= 0)
      {        //server detected
        IstiVersion serverVersion = new IstiVersion(serverVersionString);
            //create IstiVersion object for version 1.50
        IstiVersion serverVersionExtended = new IstiVersion("1.50");
            //no extended updates if older than version 1.50
        if(serverVersion.compareTo(serverVersionExtended) < 0)
          useExtendedStationUpdatesFlag = false;
      }
    }
    catch (Exception ex)
    {
      System.err.println("Unable to load server version string:  " + ex);
      if(showDebugFlag)
        ex.printStackTrace(System.err);
    }
    try {
      serverStartTimeString = servRef.getNSIStartTime();
      if(showDebugFlag)
        System.out.println(
                 "Loaded server start time string \"" + serverStartTimeString +
                                                                     "\"");
    }
    catch (Exception ex) {
      System.err.println("Unable to load server start time string:  " + ex);
      if(showDebugFlag)
        ex.printStackTrace(System.err);
    }
    try {
      monitoringName = servRef.getServerName();
      if(showDebugFlag)
        System.out.println("Loaded server name \"" +
                                   monitoringName + "\"");
    }
    catch (Exception ex) {
      System.err.println("Unable to load server name:  " + ex);
      if(showDebugFlag)
        ex.printStackTrace(System.err);
    }
    return;
  }


  /** Returns the current time in milliseconds since 'epoch'.
    * If a current-time override value is set then it is returned;
    * otherwise the current system time is returned.
    * @return The current time in milliseconds since 'epoch'.
    */
  public long getCurTimeForStationInfoBlocks()
  {
    // A value of zero means no override, so a time of zero itself cannot be used as an override.
    return (curTimeForSIBlksOverrideVal == 0) ? System.currentTimeMillis() :
                                           curTimeForSIBlksOverrideVal;
  }

  /**
   * Class StationsInfoInitializer attempts to load information from the
   * server about stations, agents, status levels, etc.
   */
  private class StationsInfoInitializer extends IstiThread {
    /**
     * Constructor for the StationsInfoInitializer class.
     */
    public StationsInfoInitializer() {
      super("StationsInfoInitializerThread-" +nextThreadNum());    //create thread
    }

    /**
     * Method which is executed by the running thread.
     */
    public void run() {
      int attemptCount = 0;
      String propListStr = null;
      if(getServices() != null)
      {   //GUIServices object exists
        // Kept false for the whole load; it is set true only after the subset criteria are loaded.
        stationsInfoLoadedFlag = false;     //indicate stations info not loaded
        while(!termStaInfoInitFlag)
        {
          // Re-read on each pass. A null reference skips the load and only waits, and it is not
          // counted as a failed attempt, so it never triggers the connection restart.
          final GUIServices servRef = getServices();
          if(servRef != null)
          {
            try {
              sLevelTable = StatusLevelTable.decodeFormattedString(
                                                 servRef.getStatusLevelTable());
              // A table that fails to decode leaves the field null, which blocks the station
              // update below.
              if(sLevelTable == null)
                System.err.println("Error decoding status level table");
              else if(showDebugFlag)
                System.out.println("Status level table loaded OK");
            }
            catch(Exception ex)
            {
              System.err.println("Unable to load status level table:  " + ex);
              if(showDebugFlag)
                ex.printStackTrace(System.err);
            }

            try {
              uLevelTable = UsageLevelTable.decodeFormattedString(
                                                 servRef.getUsageLevelTable());
              if(uLevelTable == null)
                System.err.println("Error decoding usage level table");
              else if(showDebugFlag)
                System.out.println("Usage level table loaded OK");
            }
            catch(Exception ex)
            {
              System.err.println("Unable to load usage level table:  " + ex);
              if(showDebugFlag)
                ex.printStackTrace(System.err);
            }

            loadAgentsInformation(true);
            if(agentsInfoTable.size() > 0)
            {
              if(showDebugFlag)
                 System.out.println("Loaded info for agent(s):  " +
                          UtilFns.enumToQuotedStrings(agentsInfoTable.keys(),
                                                                   ", ",true));
            }
            else    //no agents info loaded from server
              noAgentIconsFlag = true;        //indicate no agent icons

            try {
              propListStr = servRef.getPropertyList();
            }
            catch(Exception ex)
            {
              System.err.println("Unable to load subset of stations " +
                                                     "property names:  " + ex);
              if(showDebugFlag)
                ex.printStackTrace(System.err);
              // Left null on failure; the subset criteria are then loaded with a null list.
              propListStr = null;
            }

            if(generalHelpString == null)
            {    //no help string specified locally
              try {
                generalHelpString = servRef.getHelpString();
              }
              catch(Exception ex)
              {
                System.err.println("Unable to load the general help " +
                                                          "string:  " + ex);
                if(showDebugFlag)
                  ex.printStackTrace(System.err);
                generalHelpString = null;
              }
            }

            // Reset to zero, which is treated as an invalid time, before the stations are updated.
            stationsInfoTable.lastServerTime = 0;     //init as an invalid time

            // If either level table failed to load, the station update is skipped and the pass
            // counts as a failed attempt.
            if(sLevelTable != null && uLevelTable != null)
            {    //both data objects are OK
              final StatusLevelTag tagObj;
              // The unknown-status tag is the "not found" result and is compared by identity. The
              // popup is shown only once, because the flag is never cleared here; later failures
              // go to stderr only.
              if((tagObj=sLevelTable.get(perfToolTipLevelProp.stringValue())) !=
                                             StatusLevelTag.getUnknownStatusTag())
              {  //tag found OK
                perfToolTipStatusLevelObj = tagObj;      //save tag object
              }
              else
              {  //tag not found; show warning-message popup if not already shown
                final String errStr = "Invalid value (\"" +
                             perfToolTipLevelProp.stringValue() + "\") for \"" +
                                      perfToolTipLevelProp.getName() + "\" parameter";
                if(!perfToolTipErrPopupFlag)
                {    //popup message not yet displayed
                  perfToolTipErrPopupFlag = true;     //indicate was displayed
                             //show popup for parameter error
                  showErrorMessage(errStr,"Parameter Error");
                }
                else             //error messsage already shown
                  System.err.println(errStr);     //send msg to stderr
              }

                   //use snapshot time if historical, else current time
              curTimeForSIBlksOverrideVal = (historicalSnapshotTime>0) ?
                                    historicalSnapshotTime*1000 :
                                                     System.currentTimeMillis();
              if(updateAllStations(false))    //station info loaded OK
                break;     //done loading stations info
            }

          //error occurred if get here
            System.err.println("Failed attempt to initialize stations info (" +
                                                            (++attemptCount) + ")");
            // After the third failed load the connection is restarted and this thread ends. The
            // loaded flag stays false.
            if(attemptCount >= 3)
            {       //do restart of connection
              System.out.println("Restarting connection after " +
                                     attemptCount + " failed attempts");
              restartConnection(System.currentTimeMillis());
              return;
            }
          }

          // Same wait of about 500 ms as the connection loop, used after a failed pass or a
          // missing services reference.
          for(int c=0;;)
          {
            if(termStaInfoInitFlag)         //if termination flag set then
              break;                   //stop waiting
            try {
              sleep(50);       //allow a little time before retrying
            }
            catch(InterruptedException ex)
            {
              break;                   //stop waiting if interrupted
            }
            if(++c >= 10)
              break;
          }
        }
        // In historical mode the override is kept, so getCurTimeForStationInfoBlocks() keeps
        // returning the snapshot time after loading.
        if(historicalSnapshotTime <= 0)
          curTimeForSIBlksOverrideVal = 0;     //disable current time override
        // On termination the subset criteria are not loaded and the stations-loaded flag stays
        // false.
        if(termStaInfoInitFlag)       //if termination flag set then exit
          return;                     //exit now
        loadSubsetCriteriaData(propListStr);
        stationsInfoLoadedFlag = true;
        if(rootPopPanel != null)        //if main popup panel created
          rootPopPanel.removePopupPanel();     //remove popup msg

      }
      else
        System.err.println("GUIServices object not properly initialized");
    }
  }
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
                if (currentTimeMS - userSettingsSaveTimeMS >= MIN_USETS_RESAVE_INTERVAL) {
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
              final int nearWhiteLimit = 250;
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
                      if(cObj.getRed() < nearWhiteLimit || cObj.getGreen() < nearWhiteLimit ||
                                                                cObj.getBlue() < nearWhiteLimit) {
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
}
