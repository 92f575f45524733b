package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.common.SameStatusSubsetFetcher;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.LaunchBrowser;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.FocusUtils;
import com.fendalia.util.gui.HandJButton;
import com.fendalia.util.gui.PopPanelHost;
import com.fendalia.util.gui.TabHistoryListener;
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
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Startup runs in stages, each behind a pop-up panel. start() calls establishConnection(), which
 * starts the GUI-services init thread. Hiding that panel calls loadStationsInfo(), which starts
 * the stations-info thread. Hiding the second panel calls createMainPanels().
 */
public class Client extends ConfigManager
{
  private SetupLookAndFeel lafObj = new SetupLookAndFeel();
  private static AppletContext appletContextObj = null;
  private static LaunchBrowser launchBrowserObj = null;
  /** A true value means the GUI client is running outside a browser. */
  private final boolean standAloneFlag;
  private String javaVersionString = "";             //Java version string.
  String monitoringName = null;  // name of service monitoring by monitor agent
  StatusLevelTable sLevelTable = null;
  UsageLevelTable uLevelTable = null;
  final StationInfoTable stationsInfoTable;
  private SameStatusSubsetFetcher sameStatusSubsetFetcherObj = null;
  private final HandJButton optionsButton = new HandJButton("Options");
  private final HandJButton resetButton = new HandJButton("Reset");
  private HandJButton exitButton;
  private LowerStationJPanel lowerStationsPanel = null;
  private ReactorJPanel reactorPanel = null;
  /** Top pop-up panel to host main panel. */
  private final PopPanelHost rootPopPanel = new PopPanelHost();
  /** Main JTabbedPane to hold tabs. */
  private final JTabbedPane tabbedPane = new StationJTabbedPane();
  private final JPanel stationsTabPanel = new JPanel();
  private final BorderLayout stationsTabPanelLayout = new BorderLayout();
  private final SubsetSelectJPanel subsetSelectPanel =
                                               new SubsetSelectJPanel(this);
  private boolean tabStateChangedFlag = false;
  private String tabLastSelectedNameStr = null;
  private long clientStartupTimeMS = 0;        //time client created, in millis
  String acceptorRefFile = "gui_acceptor_ior.ref";
  //Acceptor IOR may come from the GUIAcceptorIOR property value, a URL
  //or a file. If running as an applet and the name is not a URL then
  //the path of the applet's document base is used.
  String acceptorIORStr = null;
  private GUIServices _gServices = null;
  //GUI-services-initialization-terminated flag:
  private boolean termGUIServInitFlag = false;
  private String initGUIServErrorString = null;
  //Stations-info-initialization-terminated flag:
  private boolean termStaInfoInitFlag = false;
  /**
   * The single updater thread; it is started at most once, from createMainPanels().
   */
  private final AllStationsUpdater allStaUpdateThread = new AllStationsUpdater();
  private boolean stationsInfoLoadedFlag = false;
  private boolean createMainPanelsFlag = false;
  /**
   * In seconds; a value above 0 selects historical snapshot mode.
   */
  private long historicalSnapshotTime = 0;
  private boolean readOnlySettingsFlag = false;
  private final PerformanceInfoFetcher performanceInfoFetcherObj =
                                            new PerformanceInfoFetcher(this);
  protected JMenuBar clientMenuBarObj = null;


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
                          (long)historicalSnapshotTime * 1000,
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
}
