package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptorHelper;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.trinetwatch.server.gui_services.GUIServicesHelper;
import com.fendalia.util.AppletProperties;
import com.fendalia.util.Averager;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.IstiThread;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.HandJButton;
import com.fendalia.util.gui.PopPanelHost;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import org.omg.CORBA.ORB;

/**
 * Class MkIniClient is the main screen for the "TriNetWatch" client
 * monitoring GUI program.
 */

public class MkIniClient extends Client
{
  // L&F: This will be the Look and Feel object for the system
  private SetupLookAndFeel lafObj = new SetupLookAndFeel();

  //version/build id and title information:

  /** Application Version String */
  public static final String REVISION_STRING =
                                            "TriNetWatch MkIniClient, Version 0.943";

  /** Application URL String */
  public static final String ISTI_URL_STRING = "http://www.vendor.example";

  /** Application default width */
  public static final int FRAME_XSIZE = 800;

  /** Application default height */
  public static final int FRAME_YSIZE = 650;
  
  /** String for "Observe" mode */
  static final String OBSERVE_TAG_STR = "Observe";
  /** String for "Control" mode */
  static final String CONTROL_TAG_STR = "Control";
  /** String for unknown mode */
  static final String UNKNOWN_TAG_STR = "Unknown";

  /** For showing Status Messages to the outside World! */
  private static AppletContext appletContextObj = null;

  /** This should be in the startup directory. */
  static final String DEF_REF_FILENAME = "gui_acceptor_ior.ref";

  /** Number of samples to average in refresh rate. */
  static final int REFRESH_AVGSAMP_SIZE = 25;
  /** Maximum tooltip string length for help strings. */
  static final int MAX_TOOLTIPHELP_LEN = 75;

  /** Object holds all the parameters read in from config file or passed in. */
  final AppletProperties appletProps = new AppletProperties();

  /** Will be set when program starts. */
  private boolean standAloneFlag = false;

  /** Server version string. */
  String serverVersionString = null;
  /** Server start time string. */
  String serverStartTimeString = null;
  /** Server name string (ie: monitoring name). */
  String monitoringName = null;
  /** General help string from server. */
  String generalHelpString = null;
  
  /** Table of station status levels. */
  StatusLevelTable sLevelTable = null;
  /** Table of station usage levels. */
  UsageLevelTable uLevelTable = null;
  /** List of stations currently being watched. */
  final StationInfoTable stationsInfoTable =
                                             new StationInfoTable(this);
  

  /** Pop-up message panel host */
  private final PopPanelHost rootPopPanel = new PopPanelHost();

  private final JTabbedPane tabbedPane = new JTabbedPane();
  private final JPanel stationsTabPanel = new JPanel();
  private final BorderLayout stationsTabPanelLayout = new BorderLayout();
  private ReactorJPanel reactorPanel = null;
  private LowerStationJPanel lowerStationsPanel = null;
  /** Hashtable that holds all help strings fetched for parameters. */
  private final Hashtable helpStringsTable = new Hashtable();
  private long lastUpdateTime = 0;
  private String lastUpdatedString = null;
  private Averager refreshAverager = new Averager(REFRESH_AVGSAMP_SIZE);

  /** Subset selection panel object. */
  private final SubsetSelectJPanel subsetSelectPanel =
                                                   new SubsetSelectJPanel(this);

  static boolean msWinDetFlag = false;   //Microsoft Windows type
  Hashtable demoPropertiesData = null;

  //runtime objects:

  /** Client server gateway. */
  private GUIAcceptor gAcceptor;
  /** Service server gateway. */
  private GUIServices gServices = null;
  private boolean termGUIServInitFlag = false;
  private boolean termStaInfoInitFlag = false;

  /** Number of milliseconds of sleep used in client initialization
    * sequence. */
  static final long GUI_INIT_SLEEP_MS = 500;

  private AllStationsUpdater allStaUpdateThread = new AllStationsUpdater();
  private long lastServerTime = 0;
  private boolean stationsChangedFlag = false;

  private static final long COMM_ERROR_INTERVAL = 10000;    // 10 seconds
  private long lastCommErrorTime = 0;
  private boolean commErrorPopupFlag = false;

  //configuration parameters:

  final CfgPropItem appletModeProp =
                      appletProps.add("appletMode",OBSERVE_TAG_STR);
  /** True if we are allowed to make modifications. */
  boolean controlUsageFlag = false;

  final CfgPropItem GUIAcceptorRefFileProp =
                      appletProps.add("GUIAcceptorRefFile",
                                                         DEF_REF_FILENAME);
  private final CfgPropItem GUIAcceptorIORProp =
                                        appletProps.add("GUIAcceptorIOR","");
  private final CfgPropItem allStaUpdateSleepMSProp =
                                  appletProps.add("allStaUpdateSleepMS",
                                                   new Long(5000));
  /** Amount of time to sleep between updates and refresh,
    * in milliSeconds. */
  private long allStaUpdateSleepMS = 0;

  private final CfgPropItem staDetUpdateSleepMSProp =
                                  appletProps.add("staDetUpdateSleepMS",
                                                   new Long(5000));

  private final CfgPropItem stationColorChangeMSProp =
                      appletProps.add("stationColorChangeMS",new Long(30000));
  /** Amount of time to continue "station change" color, in
    * milliseconds. */
  private long stationColorChangeMS = 0;
  private final CfgPropItem staDetColorChangeMSProp =
                      appletProps.add("staDetColorChangeMS",new Long(30000));

  /** Color for changed station buttons. */
  private final CfgPropItem stationChangeColorProp =
                      appletProps.add("stationChangeColor","white");
  /** Color for changed station buttons. */
  private Color stationChangeColor = Color.white;
  /** Color for changed station-detail button labels and table rows. */
  private final CfgPropItem staDetChangeColorProp =
                      appletProps.add("staDetChangeColor","white");
  /** Color for changed station-detail button labels and table rows. */
  private Color staDetChangeColor = Color.white;

  /** Color for help button labels and table rows. */
  private final CfgPropItem staDetHelpColorProp =
                      appletProps.add("staDetHelpColor","blue");
  /** Color for help button labels and table rows. */
  private Color staDetHelpColor = Color.blue;
  /** True to display stations and static parameters in their original
    * order. */
  final CfgPropItem originalOrderFlagProp =
                      appletProps.add("originalOrderFlag",Boolean.FALSE);
  boolean originalOrderFlag = false;
  /** True to color tabs for dynamic-parameter groups. */
  final CfgPropItem groupTabColorFlagProp =
                      appletProps.add("groupTabColorFlag",Boolean.TRUE);
  /** True to color station detail tab based on SPs. */
  final CfgPropItem staDetTabColorFlagProp =
                      appletProps.add("staDetTabColorFlag",Boolean.TRUE);
  boolean staDetTabColorFlag = true;

  /** True to display debug messages. */
  private final CfgPropItem showDebugFlagProp =
                      appletProps.add("showDebugFlag",Boolean.TRUE);
  private static boolean showDebugFlag = true;

  /**
   * Gets a parameter value by name.  This is the method that should be
   * used to obtain applet parameters whenever a default is specified.  This
   * method allows use with both Applets and Applications in term of application
   * running SYSTEM Properties vs. Applet Runtime Parameters.
   *
   * @param key    the key that is searched for
   * @param def    default value if parameter is not found
   * @return The value of the parameter or 'def' if parameter was not found.
   */
  public String getParameter( String key, String def )
  {
    // Stand-alone runs have no applet parameters, so values come from System properties. Applet
    // runs fall back to 'def' only when getParameter(key) returns null.
    return  ( standAloneFlag ) ?
      ( System.getProperty( key, def ) ) :
      ( ( getParameter( key ) != null ) ? getParameter( key ) : def );
  }

  /**
   * Initializes the applet for execution; reads all config parameters.
   */
  public void init()
  {
    //L&F: Get rid of Look and Feel, if necessary
    lafObj = null;   //cleanup
    
    //write out the version to the 'stdout'
    System.out.println( REVISION_STRING + " Applet" );
    //set applet context
    try{  appletContextObj = getAppletContext();  }
    catch(Exception ex)
    {         //if an internal error is thrown, don't try to use the
      // getAppletContext() can throw when there is no applet stub. A null context makes every
      // later showStatus/showDocument call skip the browser and, in showHelpMessage, fall back to
      // launching an external browser command.
      appletContextObj = null;    //'appletContextObj' obj
    }

    //show the version to the world
    if(appletContextObj != null)
    {
      appletContextObj.showStatus(REVISION_STRING);
    }

    // Parameters must be loaded here, before the debug flag and the IOR props below are read;
    // otherwise those items keep their defaults.
    if(appletProps.processAppletParams(this) == false)
    {
      System.err.println("Error loading applet properties:  " +
                         appletProps.getErrorMessage());
    }

    //enable or disable debug mode
    showDebugFlag = showDebugFlagProp.booleanValue();

    //dump applet params
    if(showDebugFlag)
    {
      Enumeration propsEnum = appletProps.elements();
      Object obj;
      while(propsEnum.hasMoreElements())
      {
        if((obj=propsEnum.nextElement())
                    instanceof CfgPropItem)
        {         //next item is config entry
          CfgPropItem item = (CfgPropItem)obj;
          if(item.getLoadedFlag())
          {       //property is loaded
            System.out.println("HTML param:  " +
                   item.getName() + " = " + item.getValue());
          }
        }
      }
    }

    //create GUI components
    try{jbInit();}
    catch(Exception e){e.printStackTrace(System.err);}

    //get the IOR string for the 'GUIAcceptor' object
    acceptorIORStr = GUIAcceptorIORProp.stringValue();
    //check if IOR has been passed as program argument
    if(acceptorIORStr != null && acceptorIORStr.length() > 0)
    {         //static IOR found
          //(do nothing here)
    }
    else
    {         //no IOR passed
      // An empty name makes charAt(0) below throw StringIndexOutOfBoundsException; nothing in init
      // catches it.
      String refFileName = GUIAcceptorRefFileProp.stringValue().trim();
      String fileSpec;
      if(refFileName.startsWith("http://") || refFileName.startsWith("ftp://"))
      {       //name is a URL
        fileSpec = refFileName;    //use the name as-is
      }
      else
      {       //name is a relative reference
        fileSpec = getDocumentBase().toString();   //URL of document
        int slashPos;
        // The position must be > 0, so a base with its only slash at index 0 is treated as having
        // no slash and is simply concatenated.
        if( (slashPos=fileSpec.lastIndexOf('/')) > 0 )
        {     //document base contains a slash
          if(refFileName.charAt(0) != '/')    //'GUIAcceptorRefFile' doesn't...
          {   //start with a slash
            ++slashPos;     //bump so slash is kept in base substring
          }
          fileSpec = fileSpec.substring(0,slashPos) + refFileName;
        }
        else
        {     //no slash in document base
          fileSpec = fileSpec + refFileName;
        }
      }
      try
      {
        BufferedReader in = new BufferedReader(
                      new InputStreamReader(new URL(fileSpec).openStream()));
        // Only the first line of the reference file is taken as the IOR. An empty file yields
        // null, which is then passed on to the ORB.
        acceptorIORStr = in.readLine();
        in.close();
        if(showDebugFlag)
          System.out.println(
                       "Read GUI Acceptor IOR from \"" + fileSpec + "\"");
      }
      catch(IOException ex)
      {
        // A null IOR makes string_to_object fail in GUIServicesInitializer. That thread then
        // retries forever until stop() or the popup's Exit sets termGUIServInitFlag.
        acceptorIORStr = null;
        System.err.println("Error reading GUI Acceptor IOR from `" +
                           ex.getMessage() + "':  " + ex);
        ex.printStackTrace(System.err);
      }
    }
    
    if(showDebugFlag && acceptorIORStr != null)
    {
      System.out.println("acceptorIORStr=" + acceptorIORStr);
    }
    
    //initialize the CORBA ORB object
    orb = ORB.init(this,null);
  }

  /**
   * Component initialization (GUI)
   *
   * @exception Exception if the Look and Feel is malfunctioning
   */
  void jbInit() throws Exception
  {
    // Builds the stations tab inside the pop-panel host, so that popup messages can overlay the
    // whole tabbed display.
    tabbedPane.setBorder(BorderFactory.createLineBorder(Color.black));
    tabbedPane.addTab("Stations", null, stationsTabPanel,
                      "Main stations display");
    rootPopPanel.getMainPanel().setLayout(new BorderLayout());
    rootPopPanel.getMainPanel().add(tabbedPane, BorderLayout.CENTER);
    rootPopPanel.setButtonCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    getContentPane().add(rootPopPanel, BorderLayout.CENTER);
    stationsTabPanelLayout.setHgap(2);
    stationsTabPanelLayout.setVgap(2);
    stationsTabPanel.setLayout(stationsTabPanelLayout);
  }

  /**
   * Starts the applet executing always occurs after "init()"
   */
  public void start()
  {
    //determine setting for control flag
    controlUsageFlag = appletModeProp.stringValue() != null &&
                       appletModeProp.stringValue().equals(
                                                         CONTROL_TAG_STR);
    
    //fetch config parameters
    allStaUpdateSleepMS = allStaUpdateSleepMSProp.longValue();
    stationColorChangeMS = stationColorChangeMSProp.longValue();
    originalOrderFlag = originalOrderFlagProp.booleanValue();
    staDetTabColorFlag = staDetTabColorFlagProp.booleanValue();
    showDebugFlag = showDebugFlagProp.booleanValue();
    
    if(appletContextObj != null)
      appletContextObj.showStatus(REVISION_STRING);

    termGUIServInitFlag = false;         //allow initializer threads to run
    termStaInfoInitFlag = false;

    // rootPopPanel is final and initialized, so this check never succeeds. It is kept as a guard.
    if(rootPopPanel == null)           //make sure there's a pop-panel host
      return;
    // Start-up is a chain driven by popups. When this popup is hidden, loadStationsInfo runs. The
    // popup is hidden either by the connect thread on success or by the user pressing Exit in
    // stand-alone mode.
    rootPopPanel.showPopupPanel("Establishing connection to server...",
                                REVISION_STRING,(standAloneFlag) ? "Exit" : null,
                                new ComponentAdapter()
        {     //component adapter used to catch popup removal event
          public void componentHidden(ComponentEvent e){loadStationsInfo();}
        });
        //create thread to connect to GUIServices object; stations info
        //is loaded once popup panel is closed
    new GUIServicesInitializer().start();
  }

  /**
   * Load initial information about stations from the server.
   */
  public void loadStationsInfo()
  {
    if(appletContextObj != null)
      appletContextObj.showStatus(REVISION_STRING);

    // Setting this flag stops GUIServicesInitializer if the popup was dismissed before a
    // connection was made. gServices then stays null, and in stand-alone mode the program exits.
    termGUIServInitFlag = true;
    if(standAloneFlag && gServices == null)    //init. failure; quit program
      System.exit(0);

    if(rootPopPanel == null)           //make sure there's a pop-panel host
      return;
    // Second stage of the chain: hiding this popup runs createMainPanels. Station data is loaded
    // in the background meanwhile.
    rootPopPanel.showPopupPanel("Loading initial stations information...",
                                REVISION_STRING,(standAloneFlag) ? "Exit" : null,
                                new ComponentAdapter()
        {     //component adapter used to catch popup removal event
          public void componentHidden(ComponentEvent e){createMainPanels();}
        });
    new StationsInfoInitializer().start();
        //create thread to load initial station information; main
        //panels are created once popup panel is closed
  }

  /**
   * Create main panels and buttons in graphical user interface.
   */
  protected boolean createMainPanels()
  {
    if(appletContextObj != null)
      appletContextObj.showStatus(REVISION_STRING);

    // Stops StationsInfoInitializer's retry loop when the user dismisses the popup early; the
    // tables may then still be null.
    termStaInfoInitFlag = true;
    // In applet mode a missing table is tolerated. updateAllStations then always returns false
    // because of its null checks.
    if(standAloneFlag && (sLevelTable == null || uLevelTable == null))
    {  //loaded failure (there must be one of each table at a minimum)
      stop();
      System.exit(0);
    }

    // Publishes the loaded tables globally. The demo path in submitUsageChange reads the usage
    // table back through StatusUsageTables.
    StatusUsageTables.enterTables(sLevelTable,uLevelTable);

    Integer intObj;
    //convert 'Config' properties for color items to 'Color' objects
    if((intObj=UtilFns.stringToColorRGB(stationChangeColorProp.stringValue(),
                                                          true)) != null)
      stationChangeColor = new Color(intObj.intValue());
    else
      System.err.println("Unable to convert '\"" + stationChangeColorProp.getName() +
                         "\" = \"" + stationChangeColorProp.stringValue() +
                         "\"' applet parameter to a color");
    // A color that fails to parse leaves the field at its default (white/blue) and only logs an
    // error.
    if((intObj=UtilFns.stringToColorRGB(staDetChangeColorProp.stringValue(),
                                                          true)) != null)
      staDetChangeColor = new Color(intObj.intValue());
    else
      System.err.println("Unable to convert '\"" + staDetChangeColorProp.getName() +
                         "\" = \"" + staDetChangeColorProp.stringValue() +
                         "\"' applet parameter to a color");
    if((intObj=UtilFns.stringToColorRGB(staDetHelpColorProp.stringValue(),
                                                          true)) != null)
      staDetHelpColor = new Color(intObj.intValue());
    else
      System.err.println("Unable to convert '\"" + staDetHelpColorProp.getName() +
                         "\" = \"" + staDetHelpColorProp.stringValue() +
                         "\"' applet parameter to a color");
    
    if(reactorPanel != null)
    {    //panels already created; restart periodic all-stations updates
      if(gServices != null)
      {
        allStaUpdateThread = new AllStationsUpdater();
        allStaUpdateThread.start();
      }
      return true;
    }

    HandJButton loadButton = new HandJButton("Load");
    loadButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            loadButtonAction();
          }
        });
    loadButton.setToolTipText("Load stations & create INI file");
    
    HandJButton exitButton;
    if(standAloneFlag)
    {    //is stand-alone application and not an applet
      (exitButton = new HandJButton("Exit")).addActionListener(
                                                               new ActionListener()
          {
            public void actionPerformed(ActionEvent e){stop();System.exit(0);}
          });
      exitButton.setToolTipText("Quit application");
    }
    else
      exitButton = null;

    // The first argument is passed as true here, and the mode string shows "Application/Applet
    // mode: <usage>".
    lowerStationsPanel = new LowerStationJPanel(true,loadButton,
                                                     exitButton,getAppletModeString());
    lowerStationsPanel.setupSymbolKeyPanel();

    reactorPanel = new ReactorJPanel(getGroupTabColorFlag(),
                        tabbedPane,stationsTabPanel,stationsInfoTable,
                                                             null,null,lowerStationsPanel,null);
    stationsTabPanel.add(reactorPanel, BorderLayout.CENTER);
    stationsTabPanel.add(lowerStationsPanel, BorderLayout.SOUTH);

    if(monitoringName != null && monitoringName.length() > 0)
      lowerStationsPanel.setMonitoring(monitoringName);

    // Subset criteria were added by StationsInfoInitializer before its popup closed, so they exist
    // by the time items are initialized here.
    subsetSelectPanel.initializeItems(true);

    // The periodic updater runs only with a live server. A thread can be started only once, so
    // a repeated call starts a new updater above.
    if(gServices != null)                        //start periodic
      allStaUpdateThread.start();                //all-stations updates
    
    return true;
  }
  
  /**
   * Stops the applet from executing (cleanup actions go here)
   */
  public void stop()
  {
    // Setting these flags ends the initializer threads; start() clears them again. The updater
    // thread is replaced when the main panels are reached again.
    termStaInfoInitFlag = true;
    termGUIServInitFlag = true;
    allStaUpdateThread.terminate();
    stationsInfoTable.terminateUpdateThreads();
    // Gives the worker threads time to notice termination before the connection is torn down
    // below.
    try{Thread.sleep(GUI_INIT_SLEEP_MS);}
    catch(InterruptedException ex){}
    if(gServices != null)
    {
      if(showDebugFlag)
        System.out.println("Disconnecting from server");
      try{gServices.disconnect();}
      catch(Exception ex)
      {
        System.err.println("Unable to communicate with server for "  +
                                                "disconnect:  " + ex);
        if(showDebugFlag)
          ex.printStackTrace(System.err);
      }
    }
  }

  /**
   * Displays a help popup message and/or displays a web URL.  If
   * 'helpStr' is a URL with a leading "http://", "ftp://" or "file://" then
   * an AppletContext.showDocument() will be used to display the web page
   * if this application is running as an Applet and a 'getRuntime().exec()'
   * command will be used if this is running as an Application.
   *
   * @param pPanelHost PopPanelHost reference to window that help
   * message will be displayed on top of.
   * @param helpStr the help message to display (or a web URL).
   * @param titleStr the title for the help window.
   */
  public static void showHelpMessage(PopPanelHost pPanelHost,
                                                  String helpStr,String titleStr)
  {
    if(helpStr != null &&
                   (helpStr.startsWith("http://") || helpStr.startsWith("ftp://") || helpStr.startsWith("file://")))
    {       //help string starts with "http:", "ftp:" or "file:"
      if(appletContextObj != null)
      {     //help string looks like a URL and running as an Applet
        try
        {   //display the web URL inside an AppletContext.showDocument() call
          URL urlObj = new URL(helpStr);
          // Periods are replaced in the title because it is used as the browser target-window
          // name.
          appletContextObj.showDocument(urlObj,
                                      titleStr.replace('.','_'));   //remove periods
          return;
        }
        catch(MalformedURLException ex)
        {
          System.err.println(
              "Client.showHelpMessage:  Unable to interpret help string URL:  " +
                                                                      helpStr);
          if(showDebugFlag)
            ex.printStackTrace(System.err);
          helpStr = "Unable to interpret help URL:  " + helpStr;
        }
        catch(Exception ex)
        {
          System.err.println(
             "Client.showHelpMessage:  Unable to display help string URL:  " +
                                                                     helpStr);
          if(showDebugFlag)
            ex.printStackTrace(System.err);
          helpStr = "Unable to display help URL:  " + helpStr;
        }
      }
      else
      {     //no AppletContext reference
        // On Windows "start" opens the URL in the default handler; elsewhere the fixed "netscape"
        // command is run. helpStr is rewritten to the command line first, so failure messages show
        // what was run.
        final String[] cmdArr = { ((msWinDetFlag) ? "start" : "netscape"),
                                  helpStr };    //name of browser cmd and URL
        helpStr = cmdArr[0] + " " + cmdArr[1];
            //use 'exec' to have external browser display URL
        try
        {
          Runtime.getRuntime().exec(cmdArr);
          return;
        }
        catch(Exception ex)
        {
          System.err.println(
              "Client.showHelpMessage:  Runtime.exec(\"" + helpStr +
                                   "\") exception:  " + ex);
          helpStr =
                "Unable to execute display of help URL:  " + helpStr;
        }
      }
    }
    // Reached for non-URL help text and for every failed URL attempt, which shows the failure
    // message instead. A null or empty string shows a fixed "no help" text.
    if(pPanelHost != null)
    {
      pPanelHost.showPopupPanel((helpStr != null && helpStr.length() > 0) ?
                                 helpStr : "No help information is available.",
                               (titleStr != null) ? titleStr : "");
    }
  }

  /**
   * Sets the "standAlone" flag.  This should be set to "true" if
   * this is running as a stand-alone Application, so that
   * getParameter() calls can be used with parameters specifying System
   * Properties.
   *
   * @param flg assigns true or false for the "standAlone" flag
   */
  public void setStandAloneFlag(boolean flg)
  {
    standAloneFlag = flg;
  }

  /**
   * Returns the "standAlone" flag, indicating whether this is running
   * as a stand-alone Application.
   *
   * @return true if the "standAlone" flag is set.
   */
  public boolean getStandAloneFlag()
  {
    return standAloneFlag;
  }

  /**
   * Returns the "show debug" flag.
   *
   * @return true if the "show debug" flag is set.
   */
  public static boolean getShowDebugFlag()
  {
    return showDebugFlag;
  }

  /**
   * Returns the tabbed-pane component.
   *
   * @return the tabbed-pane component.
   */
  public JTabbedPane getTabbedPane()
  {
    return tabbedPane;
  }
  
  /**
   * Returns the root pop-up panel component.
   *
   * @return the root pop-up panel component
   */
  public PopPanelHost getRootPopPanel()
  {
    return rootPopPanel;
  }
  /**
   * Returns the lower stations panel.
   *
   * @return the 'LowerStationJPanel' object.
   */
  public LowerStationJPanel getLowerStationsPanel()
  {
    return lowerStationsPanel;
  }
  
  /**
   * Returns the object holding station information.
   *
   * @return the 'StationInfoTable' object.
   */
  public StationInfoTable getStationsInfoTable()
  {
    return stationsInfoTable;
  }
  
  /**
   * Returns the object used for selecting subsets of stations.
   * @return the 'SubsetSelectJPanel' object.
    */
  public SubsetSelectJPanel getSubsetSelectPanel()
  {
    return subsetSelectPanel;
  }

  /**
   * Returns the string to display indicating the mode this application
   * is running in ("Observe", "Control" or "Unknown").
   *
   * @return string indicating mode this application is running in.
   */
  private String getAppletModeString()
  {
    String usageStr;
    //check that applet mode parameter is valid (not null and correct string value)
    if((usageStr=appletModeProp.stringValue()) == null ||
                             (!appletModeProp.stringValue().equals(OBSERVE_TAG_STR) &&
                             !appletModeProp.stringValue().equals(CONTROL_TAG_STR)))
    { //applet mode parameter invalid
      usageStr = UNKNOWN_TAG_STR;  //display "unknown" string as fall-back usage level
    }
    return ((standAloneFlag) ? "Application" : "Applet") +
                              " mode:  " + usageStr;
  }

  /**
   * Returns true if this is running in "Control" mode.  False
   * will be returned for "Observe" mode.
   *
   * @return true if running in "Control" mode
   */
  public boolean getControlUsageFlag()
  {
    return controlUsageFlag;
  }

  /**
   * Returns the "original order" flag.
   * @return true if the original order flag is set
   */
  public boolean getOriginalOrderFlag()
  {
    return originalOrderFlag;
  }
  
  /**
   * Returns the number of milliseconds to sleep between
   * updates to the station-detail parameters.
   * @return the number of milliseconds to sleep between
   * updates to the station-detail parameters
   */
  public long getStaDetUpdateSleepMS()
  {
    return staDetUpdateSleepMSProp.longValue();
  }
  
  /**
   * Returns the number of milliseconds to display changed
   * station-detail items with the "change" color.
   * @return the number of milliseconds to display changed
   * station-detail items with the "change" color.
   */
  public long getStaDetColorChangeMS()
  {
    return staDetColorChangeMSProp.longValue();
  }
  
  /**
   * Returns color for changed station buttons.
   * @return color for changed station buttons.
   */
  public Color getStationChangeColor()
  {
    return stationChangeColor;
  }
  
  /**
   * Returns color for changed station-detail parameters and tables.
   * @return color for changed station-detail parameters and tables.
   */
  public Color getStaDetChangeColor()
  {
    return staDetChangeColor;
  }
  
  /**
   * Returns color for help button labels and table rows.
   * @return color for help button labels and table rows.
   */
  public Color getStaDetHelpColor()
  {
    return staDetHelpColor;
  }

  /**
   * Returns the 'groupTabColorFlag' value.
   * @return the 'groupTabColorFlag' value.
   */
  public boolean getGroupTabColorFlag()
  {
    return groupTabColorFlagProp.booleanValue();
  }

  /**
   * Returns the 'staDetTabColorFlag' value.
   * @return the 'staDetTabColorFlag' value.
   */
  public boolean getStaDetTabColorFlag()
  {
    return staDetTabColorFlagProp.booleanValue();
  }

  private class GUIServicesInitializer extends IstiThread
  {
    /**
     * Use this to start the thread.
     */
    GUIServicesInitializer()
    {
      super("GUIServicesInitializerThread-"+nextThreadNum());
    }

    /**
     * Runs the thread object.
     */
    public void run()
    {
      int attemptCount = 0;
      //get name of local host being used for connection
      String localHostStr = UtilFns.getLocalHostIP();
      if(showDebugFlag)
        System.out.println("Local host ID:  " + localHostStr);

      //make sure the ORB was initialized
      if(orb != null)
      {
        // Retries until a connection succeeds or termGUIServInitFlag is set by
        // loadStationsInfo/stop(). Each failed round waits about GUI_INIT_SLEEP_MS (10 × 50 ms).
        while(!termGUIServInitFlag)
        {
          try
          {
            // Two-step connect: the acceptor IOR is turned into an object, and that object's
            // newConnection returns a per-client IOR for the GUIServices object.
            gAcceptor = GUIAcceptorHelper.narrow(
                                 orb.string_to_object(acceptorIORStr));
            if(gAcceptor == null)
              System.err.println("Unable to convert GUIAcceptor IOR " +
                                                  "reference to object (null)");
          }
          catch(Exception ex)
          {
            System.err.println("Unable to convert GUIAcceptor IOR " +
                                                   "reference to object:  " + ex);
            if(showDebugFlag)
              ex.printStackTrace(System.err);
            gAcceptor = null;
            gServices = null;
          }

          if(gAcceptor != null)
          {
            try
            {
              gServices = GUIServicesHelper.narrow(
                          orb.string_to_object(
                                     gAcceptor.newConnection(localHostStr)));
              if(gServices == null)
                System.err.println("Unable to convert GUIServices IOR " +
                                                    "reference to object (null)");
            }
            catch(Exception ex)
            {
              System.err.println("Unable to convert GUIServices IOR " +
                                                     "reference to object:  " + ex);
              if(showDebugFlag)
                ex.printStackTrace(System.err);
              gAcceptor = null;
              gServices = null;
            }

            if(gServices != null)
            {
              if(showDebugFlag)
                System.out.println("Connection to server established");
              // The acceptor is needed only to obtain the services reference. Removing the popup
              // triggers loadStationsInfo through the componentHidden adapter.
              gAcceptor = null;
              if(rootPopPanel != null)
                rootPopPanel.removePopupPanel();
              break;       //connect successful
            }
          }

          System.err.println("Failed attempt to connect to server (" +
                                                         ++attemptCount + ")");
          // Sleeps in ten slices so that a termination request is noticed within one slice (50 ms)
          // instead of after the whole delay.
          int c = 0;
          do
          {
            if(termGUIServInitFlag)     //if stop() has been called by main
              break;                      //thread then quit attempting
            try
            {
              sleep(GUI_INIT_SLEEP_MS/10);
            }
            catch(InterruptedException ex){break;}
          }
          while(++c < 10);       //delay a little
        }

      }
      else
        System.err.println("CORBA ORB object not properly initialized");
    }
  }

  private class StationsInfoInitializer extends IstiThread
  {
    /**
     * Use this to start the thread.
     */
    StationsInfoInitializer()
    {
      super("StationsInfoInitializerThread-"+nextThreadNum());
    }

    /**
     * Runs the thread object.
     */
    public void run()
    {
      int attemptCount = 0;
      String propListStr = null;

      if(gServices != null)
      {
        // Each pass refetches every item. A failure in one item is only logged, and the pass
        // counts as successful only when both level tables decode and the first full station
        // update works.
        while(!termStaInfoInitFlag)
        {
          try
          {
            serverVersionString = gServices.getNSIVersionString();
            if(showDebugFlag)
              System.out.println(
                        "Loaded server version string \"" +
                                        serverVersionString + "\"");
          }
          catch(Exception ex)
          {
            System.err.println(
                            "Unable to load version string:  " + ex);
            if(showDebugFlag)
              ex.printStackTrace(System.err);
          }

          try
          {
            serverStartTimeString = gServices.getNSIStartTime();
            if(showDebugFlag)
              System.out.println(
                    "Loaded server start time string \"" +
                                    serverStartTimeString + "\"");
          }
          catch(Exception ex)
          {
            System.err.println(
                          "Unable to load start time string:  " + ex);
            if(showDebugFlag)
              ex.printStackTrace(System.err);
          }

          try
          {
            monitoringName = gServices.getServerName();
            if(showDebugFlag)
              System.out.println("Loaded server name \"" +
                                                       monitoringName + "\"");
          }
          catch(Exception ex)
          {
            System.err.println(
                                "Unable to load server name:  " + ex);
            if(showDebugFlag)
              ex.printStackTrace(System.err);
          }
        
          try
          {
            sLevelTable = StatusLevelTable.decodeFormattedString(
                                                 gServices.getStatusLevelTable());
            if(sLevelTable == null)
            {
              System.err.println("Error decoding status level table");
            }
            else if(showDebugFlag)
              System.out.println("Status level table loaded OK");
          }
          catch(Exception ex)
          {
            System.err.println(
                          "Unable load status level table:  " + ex);
            if(showDebugFlag)
              ex.printStackTrace(System.err);
          }

          try
          {
            uLevelTable = UsageLevelTable.decodeFormattedString(
                                                 gServices.getUsageLevelTable());
            if(uLevelTable == null)
            {
              System.err.println("Error decoding usage level table");
            }
            else if(showDebugFlag)
              System.out.println("Usage level table loaded OK");
          }
          catch(Exception ex)
          {
            System.err.println(
                          "Unable load usage level table:  " + ex);
            if(showDebugFlag)
              ex.printStackTrace(System.err);
          }

          try
          {
            propListStr = gServices.getPropertyList();
          }
          catch(Exception ex)
          {
            System.err.println("Unable to load subset of stations " +
                                                "property names:  " + ex);
            if(showDebugFlag)
              ex.printStackTrace(System.err);
            propListStr = null;
          }

          try
          {
            generalHelpString = gServices.getHelpString();
          }
          catch(Exception ex)
          {
            System.err.println("Unable to load the general help string:  " + ex);
            if(showDebugFlag)
              ex.printStackTrace(System.err);
            generalHelpString = null;
          }
        
          // Zero requests a full station list. It also marks the update as initial, so no stations
          // get the "changed" color.
          lastServerTime = 0;
          if(sLevelTable != null && uLevelTable != null && updateAllStations())
            break;     //station list fetched OK

          System.err.println("Failed attempt to initialize " +
                                     "stations info (" + ++attemptCount + ")");
          int c = 0;
          do
          {
            if(termStaInfoInitFlag)     //if stop() has been called by main
              break;                       //thread then quit attempting
            try
            {
              sleep(GUI_INIT_SLEEP_MS/10);
            }
            catch(InterruptedException ex){break;}
          }
          while(++c < 10);      //delay a little
        }
        // Dismissal before success leaves the popup already gone. Subset criteria are skipped, and
        // createMainPanels handles the missing tables.
        if(termStaInfoInitFlag)
          return;

        if(propListStr != null)
        {
          Vector propListVec =
                    UtilFns.quotedStringsToVector(propListStr);
          if(propListVec != null)
          {
            Enumeration propListEnum = propListVec.elements();
            Object obj;
            byte mskVal = 0;
            while(propListEnum.hasMoreElements())
            {
              if((obj=propListEnum.nextElement()) instanceof String)
              {
                try
                {
                  propListStr = gServices.getPropValuesList((String)obj);
                }
                catch(Exception ex)
                {
                  System.err.println("Unable to load values " +
                                    "for subset of stations property \"" +
                                                          ((String)obj) + "\":  " + ex);
                  if(showDebugFlag)
                    ex.printStackTrace(System.err);
                  propListStr = null;
                }
                if(propListStr != null)
                {
                  int sLen = propListStr.length();
                  if(sLen > 0)
                  {
                    int pos;
                    if((pos=propListStr.indexOf(';')) < 0)
                      pos = sLen;
                    try
                    {
                      // The mask must fit a signed byte (-128..127); anything else skips this
                      // property.
                      mskVal = Byte.parseByte(propListStr.substring(0,pos));
                    }
                    catch(NumberFormatException ex)
                    {
                      System.err.println("Error converting numeric " +
                                              "mask value for subset of stations property \"" +
                                                                     ((String)obj) + "\"");
                      if(showDebugFlag)
                        System.err.println("Msg:  " + propListStr);
                      propListStr = null;
                    }
                    if(propListStr != null)
                    {
                      Vector valuesVec;
                      if((valuesVec = UtilFns.quotedStringsToVector(propListStr.
                                                                    substring(pos+1))) != null)
                      {
                        subsetSelectPanel.addSubsetCriteria((String)obj,mskVal,
                                                                                   valuesVec);
                        if(showDebugFlag)
                          System.out.println("Loaded subset criteria:  " +
                                  ((String)obj) + " (" + mskVal + ") " +
                                            UtilFns.enumToString(
                                            valuesVec.elements()));
                      }
                      else
                      {
                        System.err.println("Error interpreting values for " +
                                                  "subset of stations property \"" +
                                                                     ((String)obj) + "\"");
                        if(showDebugFlag)
                          System.err.println("Msg:  " + propListStr);
                      }
                    }
                  }
                  else
                  {
                    System.err.println("No values found for " +
                                           "subset of stations property \"" +
                                                               ((String)obj) + "\"");
                  }
                }
              }
            }
          }
          else
          {
            System.err.println("Unable interpret subset of " +
                                               "stations property names:  " + propListStr);
          }
        }

        if(rootPopPanel != null)
          rootPopPanel.removePopupPanel();
      }
      else
        System.err.println("GUIServices object not properly initialized");
    }
  }

  private class AllStationsUpdater extends IstiThread
  {
    /**
     * Use this to start the thread.
     */
    AllStationsUpdater()
    {
      super("AllStationsUpdaterThread-"+nextThreadNum());
    }

    /**
     * Runs the thread object.
     */
    public void run()
    {
      int attemptCount = 0;

      if(gServices != null)
      {
        long sleepTime;
        // The sleep period is split into ten slices so terminate() is noticed quickly. For
        // example, 5000 ms gives 500 ms slices, and values under 10 ms are clamped to 1 ms slices.
        if( (sleepTime = allStaUpdateSleepMS / 10) < 1)
          sleepTime = 1;
        while(!isTerminated())
        {
          // Reset before the update so that the subset panel is told only about changes from this
          // pass.
          stationsChangedFlag = false;
          if(updateAllStations())
          {
            signalCommOK();
            enterTimeUpdate(true);
          }
          else
          {
            enterTimeUpdate(false);
            System.err.println("Failed attempt to update all-stations info (" +
                                                            ++attemptCount + ")");
          }
          subsetSelectPanel.updateSubsetsLowerPanel(stationsChangedFlag);
          if(appletContextObj != null)
            appletContextObj.showStatus(REVISION_STRING);
          int c = 0;
          do
          {
            if(isTerminated())
                  break;
            try
            {
              sleep(sleepTime);
            }
            catch(InterruptedException ex){break;}
          }
          while(++c < 10);
        }
      }
      else
        System.err.println("GUIServices object not properly initialized");
    }
  }

  /**
   * Reads and parses all-stations update request from the server,
   * and updates the list of stations with those changes.
   * @return true if successful, false if unsuccessful.
   */
  public boolean updateAllStations()
  {
    stationsChangedFlag = false;
    if(stationsInfoTable == null || sLevelTable == null || uLevelTable == null)
    {
      if(showDebugFlag)
        System.err.println("'updateAllStations' error:  null handle(s)");
      return false;
    }

    String recvStr;
    try
    {
      // The reply format is "<time>;name:status,usage;name:status,usage...". The server time is
      // narrowed to int for the call, so values above Integer.MAX_VALUE wrap.
      recvStr = gServices.getAllStationsUpdate((int)lastServerTime);
    }
    catch(Exception ex)
    {
      if(showDebugFlag)
        System.err.println("'updateAllStations' error:  " +
                                             "Unable to fetch all-stations update:  " + ex);
      signalCommError();
      return false;
    }
    if(recvStr == null)
    {
      if(showDebugFlag)
        System.err.println("'updateAllStations' error:  Received null string");
      return false;
    }

    int recvStrLen = recvStr.length();
    if(recvStrLen < 1)
    {
      if(showDebugFlag)
        System.err.println("'updateAllStations' error:  " +
                                                              "Received empty string");
      return false;
    }

    int spos,epos = 0;
    if((epos=recvStr.indexOf(';')) < 0)
      epos = recvStrLen;
    long recvTimeVal;
    try
    {
      recvTimeVal = Long.parseLong(recvStr.substring(0,epos));
    }
    catch(NumberFormatException ex)
    {
      if(showDebugFlag)
        System.err.println("'updateAllStations' error:  Bad time value");
      return false;
    }
    StationInfoTable tempStationsTable = null;
    boolean stationsSteadiedFlag = false;
    long currentTime = System.currentTimeMillis();
    // A reply that is just "<time>" or "<time>;" has no station entries; only color aging below is
    // applied.
    if(epos < recvStrLen - 1)
    {
      //some updates found
      tempStationsTable = new StationInfoTable(this);

      String stationName;
      String levelStr;
      StatusLevelTag sLevel;
      UsageLevelTag uLevel;
      do
      {
        spos = epos + 1;
        // Requires a non-empty station name before ':'; an empty name or a missing colon rejects
        // the whole reply.
        if((epos=recvStr.indexOf(':',spos)) <= spos)
        {
          if(showDebugFlag)
            System.err.println("'updateAllStations' error:  Colon not found");
          return false;
        }
        stationName = recvStr.substring(spos,epos);

        spos = epos + 1;
        if((epos=recvStr.indexOf(',',spos)) <= spos ||
                                       (levelStr=recvStr.substring(spos,epos)) == null ||
                                       levelStr.length() <= 0)
        {
          if(showDebugFlag)
            System.err.println(
                                      "'updateAllStations' error:  Comma not found");
          return false;
        }
        // An unknown level name yields null. The entry is still attempted, but the whole reply is
        // rejected if the temp table refuses it.
        sLevel = sLevelTable.get(levelStr);

        spos = epos + 1;
        if((epos=recvStr.indexOf(';',spos)) < 0)
          epos = recvStrLen;
        if(epos <= spos || (levelStr=recvStr.substring(spos,epos)) == null ||
                                                                      levelStr.length() <= 0)
        {
          if(showDebugFlag)
            System.err.println("'updateAllStations' error:  " +
                                                         "No valid usage level name found");
          return false;
        }
        uLevel = uLevelTable.get(levelStr);

        // Entries are parsed into a temp table first, so a malformed reply is rejected before the
        // live table is touched. Failures that occur later in the string still discard the whole
        // update.
        if(!tempStationsTable.update(stationName,sLevel,uLevel))
        {
          if(showDebugFlag)
            System.err.println("'updateAllStations':  Error adding \"" +
                              stationName + " (" + sLevel + "," + uLevel + ")\" into temp table");
          if(sLevel == null || uLevel == null)
            return false;
        }
      }
      while(epos < recvStrLen);

      //fold in changes:
      Enumeration e = tempStationsTable.elements();
      Object obj;
      StationInfoBlock sBlock;
      while(e.hasMoreElements())
      {
        if((obj=e.nextElement()) instanceof StationInfoBlock)
        {
          stationName = ((StationInfoBlock)obj).getName();
          // Changes are marked for highlight only on subsequent updates (lastServerTime > 0); the
          // initial load leaves every station unhighlighted.
          if(stationsInfoTable.update(stationName,
                                                                  ((StationInfoBlock)obj).getStatusLevel(),
                                                                  ((StationInfoBlock)obj).getUsageLevel()) &&
                                                  lastServerTime > 0 &&
                                                  (sBlock=stationsInfoTable.get(stationName)) != null)
          {     //station found
            sBlock.setLastStationChangeTime(currentTime);
            sBlock.setStationChangeFlag(true);
            sBlock.setStationChgClrFlag(true);
            sBlock.setStationSteadyFlag(false);
          }
        }
      }
      stationsChangedFlag = true;
    }

    // Aging uses local clock time. A station stays highlighted until stationColorChangeMS has
    // passed since its last change (for example, 30000 ms). A setting of 0 disables aging, so
    // highlights never clear.
    if(lastServerTime > 0 && stationColorChangeMS > 0)
    {     //is a subsequent update
      Enumeration e = stationsInfoTable.elements();
      Object obj;
      StationInfoBlock sBlock;
      while(e.hasMoreElements())
      {
        if((obj=e.nextElement()) instanceof StationInfoBlock)
        {
          sBlock = (StationInfoBlock)obj;
          if(!sBlock.getStationChangeFlag())
          {     //station not changed this update
            if(sBlock.getStationChgClrFlag())
            {   //station color currently set to "station change" color
              if(sBlock.getLastStationChangeTime() + stationColorChangeMS <
                                                                                           currentTime)
              {   //it's time to steady the color
                sBlock.setStationSteadyFlag(true);
                sBlock.setStationChgClrFlag(false);
                stationsSteadiedFlag = true;
              }
            }
            else               //clear station's steady state flag
              sBlock.setStationSteadyFlag(false);
          }
        }
      }
    }

    if(stationsChangedFlag || stationsSteadiedFlag)
    {         //stations changed or steadied-up
      if(reactorPanel != null)
        reactorPanel.updateStationButtons();
      subsetSelectPanel.mirroredSubsetsStatusUsage(false);
      if(stationsChangedFlag)
      {         //station(s) changed
        // Change flags are cleared only after the buttons are redrawn; clearing them first would
        // lose the highlight trigger.
        stationsInfoTable.resetStationChangeFlags();
      }
    }

    // The time is stored only after a fully parsed reply. A failed update therefore re-requests
    // from the same point.
    lastServerTime = recvTimeVal;
    return true;
  }

  /**
   * Loads station information from supplied station information
   * object.
   * @param sBlock reference to station information object to load;
   * must not be null.
   * @param staParamsTable reference to table of station parameter
   * information objects to load; must not be null.
   * @return true if station information load was successful, false if
   * the load was unsuccessful.
   */
  public boolean initStationDetail(StationInfoBlock sBlock,
                                                       ParamInfoTable staParamsTable)
  {
    String stationName;
    if(sBlock == null || (stationName=sBlock.getName()) == null
                                                  || staParamsTable == null)
    {
      if(showDebugFlag)
        System.err.println("'initStationDetail' error:  " +
                                                                "null handle(s)");
      return false;
    }

    String recvStr;
    try
    {
      recvStr = gServices.getStationInfo(stationName);
    }
    catch(Exception ex)
    {
      System.err.println("'initStationDetail' error:  " +
                        "Unable to fetch station info:  " + ex);
      if(showDebugFlag)
        ex.printStackTrace(System.err);
      signalCommError();
      return false;
    }
    if(recvStr == null)
    {
      if(showDebugFlag)
        System.err.println("'initStationDetail' error:  " +
                                                              "Received null string");
      return false;
    }

    int recvStrLen = recvStr.length();
    if(recvStrLen < 1)
    {
      if(showDebugFlag)
        System.err.println("'initStationDetail' error:  " +
                                                              "Received empty string");
      return false;
    }

    int spos,epos = 0;
    // A reply must start with a non-empty station name and ';'; a missing or leading ';' fails
    // without a message.
    if((epos=recvStr.indexOf(';')) <= 0)
      return false;
    if(!stationName.equalsIgnoreCase(recvStr.substring(0,epos)))
    {
      if(showDebugFlag)
        System.err.println("'initStationDetail' error:  " +
                                               "Station name mismatch (received \"" +
                                               recvStr.substring(0,epos) + "\", should be \""
                                               + stationName + "\")");
      return false;
    }
    ParamInfoTable tempParamsTable;
    boolean rFlag = true;
    if(epos < recvStrLen - 1)
    {
      //some updates found
      tempParamsTable = new ParamInfoTable(sBlock);

      String paramName,valueStr;
      do
      {
        spos = epos + 1;
        // findCharPos is used instead of indexOf, so quoted names and values can contain the
        // separators.
        if((epos=UtilFns.findCharPos(recvStr,':',spos)) <= spos)
        {
          if(showDebugFlag)
            System.err.println("'initStationDetail' error:  " +
                                                                    "Colon not found");
          return false;
        }
        paramName = UtilFns.removeQuoteChars(
                                                recvStr.substring(spos,epos),true);

        spos = epos + 1;
        if((epos=UtilFns.findCharPos(recvStr,';',spos)) < 0)
          epos = recvStrLen;
        if(epos <= spos ||
                                       (valueStr=UtilFns.removeQuoteChars(
                                       recvStr.substring(spos,epos),true)) == null ||
                                       valueStr.length() <= 0)
        {
          if(showDebugFlag)
            System.err.println("'initStationDetail' error:  " +
                                                    "Value string for parameter \"" +
                                                    paramName + "\" not found");
          return false;
        }

        // A name not yet in the temp table is added straight to the live table. Repeated names are
        // then folded in below as value updates.
        if(!tempParamsTable.update(paramName,valueStr))
        {     //parameter not found in temp. table
          if(!staParamsTable.add(new ParamInfoBlock(serverVersionString,
                                                          sBlock,paramName,valueStr,valueStr,null)))
          {
            if(showDebugFlag)
              System.err.println("'initStationDetail' error:" +
                                                  "  Can't enter into temp table");
            return false;
          }
        }
      }
      while(epos < recvStrLen);

      //fold in changes:
      Enumeration e = tempParamsTable.elements();
      Object obj;
      while(e.hasMoreElements())
      {
        if((obj=e.nextElement()) instanceof ParamInfoBlock)
        {
          if(!staParamsTable.update(
                                      ((ParamInfoBlock)obj).getName(),
                                      ((ParamInfoBlock)obj).getValue()))
            rFlag = false;
        }
      }
      // A blank row separates this value set from the next in the displayed table.
      if(staParamsTable.size() > 0)
        staParamsTable.addBlank();    //create gap between value-sets
    }

    try
    {
      recvStr = gServices.getStationHelpString(stationName);
    }
    catch(Exception ex)
    {
      System.err.println("'initStationDetail' error:  " +
                                       "Unable to fetch station help string:  " + ex);
      if(showDebugFlag)
        ex.printStackTrace(System.err);
      recvStr = null;
    }
    if(recvStr != null && recvStr.length() > 0)
    {         //received help string OK
      sBlock.setHelpString(recvStr);
    }
    
    return rFlag;
  }

  /**
   * Reads and parses updates for a station -- and possibly all the
   * parameters of all its channels -- then sets the new values.
   * @param sBlock the 'StationInfoBlock' object to update.
   * @return true if update successful, false if error occured.
   */
  public boolean updateStationDetail(StationInfoBlock sBlock)
  {
    // Throws NullPointerException on a null sBlock, unlike the two-argument form, which checks for
    // it.
    return updateStationDetail(sBlock,sBlock.getParamTable());
  }
  
  /**
   * Reads and parses updates for a station -- and possibly all the
   * parameters of all its channels -- then sets the new values.
   * @param sBlock the 'StationInfoBlock' object to update.
   * @param staParamsTable reference to station-detail parameters table.
   * @return true if update successful, false if error occured.
   */
  public boolean updateStationDetail(StationInfoBlock sBlock,
                                                        ParamInfoTable staParamsTable)
  {
    String stationName;
    if(sBlock == null || (stationName=sBlock.getName()) == null
                                                  || staParamsTable == null ||
                                                  sLevelTable == null)
    {
      if(showDebugFlag)
        System.err.println("'updateStationDetail' error:  " +
                                                               "null handle(s)");
      return false;
    }

    String recvStr;
    try
    {
      recvStr = gServices.getStationUpdate(stationName,
                                          (int)sBlock.getLastDetailServerTime());
    }
    catch(Exception ex)
    {
      if(showDebugFlag)
        System.err.println("'updateStationDetail' error:  " +
                            "Unable to fetch station update:  " + ex);
      signalCommError();
      return false;
    }
    if(recvStr == null)
    {
      if(showDebugFlag)
        System.err.println("'updateStationDetail' error:  " +
                                                              "Received null string");
      return false;
    }

    int recvStrLen = recvStr.length();
    if(recvStrLen < 1)
    {
      if(showDebugFlag)
        System.err.println("'updateStationDetail' error:  " +
                                                              "Received empty string");
      return false;
    }

    int spos,epos = 0;
    if((epos=recvStr.indexOf(';')) < 0)
      epos = recvStrLen;
    long recvTimeVal;
    try
    {
      // The detail reply is "<time>;<station>;name:value[,status];...". The station name is
      // compared case-insensitively.
      recvTimeVal = Long.parseLong(recvStr.substring(0,epos));
    }
    catch(NumberFormatException ex)
    {
      if(showDebugFlag)
        System.err.println("'updateStationDetail' error:  " +
                                                             "Bad time value");
      return false;
    }
    spos = epos + 1;
    if((epos=recvStr.indexOf(';',spos)) < 0)
      epos = recvStrLen;
    if(!stationName.equalsIgnoreCase(recvStr.substring(spos,epos)))
    {
      if(showDebugFlag)
        System.err.println("'updateStationDetail' error:  " +
                                      "Station name mismatch (received \"" +
                                      recvStr.substring(spos,epos) + "\", should be " +
                                      "\"" + stationName + "\")");
      return false;
    }

    ParamInfoTable tempParamsTable = new ParamInfoTable(sBlock);

    boolean rFlag = true;
    if(epos < recvStrLen - 1)
    {       //some updates found
      String paramName,valueStr;
      StatusLevelTag sLevel;
      do
      {
        spos = epos + 1;
        if((epos=UtilFns.findCharPos(recvStr,':',spos)) <= spos)
        {
          if(showDebugFlag)
            System.err.println("'updateStationDetail' error:  " +
                                                                    "Colon not found");
          return false;
        }
        paramName = UtilFns.removeQuoteChars(
                                                recvStr.substring(spos,epos),true);

        spos = epos + 1;
        int semiPos;
        if((semiPos=UtilFns.findCharPos(recvStr,';',spos)) < 0)
          semiPos = recvStrLen;
        int commaPos;
        // The comma counts only when it lies before the next ';'. A comma in a later entry must
        // not split this one's value.
        if((commaPos=UtilFns.findCharPos(recvStr,',',spos)) > spos &&
                                                                      commaPos < semiPos)
        {     //comma found within parameter value
          valueStr = UtilFns.removeQuoteChars(
                                                recvStr.substring(spos,commaPos),true);
          // An empty status after the comma (",;") means no level. An unknown level name rejects
          // the reply.
          if((spos=commaPos + 1) < (epos=semiPos))
          {   //optional status level name found; lookup status level object entry
            if((sLevel=sLevelTable.get(recvStr.substring(spos,epos))) == null)
            {
              if(showDebugFlag)
                System.err.println("'updateStationDetail' error:  " +
                                                                        "Invalid status level name for parameter \"" +
                                                                        paramName + "\"");
              return false;
            }
          }
          else
            sLevel = null;    //no status level name, so no status level object
        }
        else
        {     //comma not found within parameter value
          if((epos=semiPos) > spos)
          {   //extract parameter value from substring
            valueStr = UtilFns.removeQuoteChars(
                                                    recvStr.substring(spos,epos),true);
          }
          else  //empty parameter value
            valueStr = null;    //no parameter value extracted
          sLevel = null;        //no status level object
        }
        if(valueStr == null || valueStr.length() <= 0)
        {
          if(showDebugFlag)
            System.err.println("'updateStationDetail' error:  " +
                                                   "Value string for parameter \"" +
                                                                     paramName + "\" not found");
          return false;
        }

        if(!tempParamsTable.update(paramName,valueStr,sLevel))
        {     //parameter not found in temp. table and not added
          if(showDebugFlag)
            System.err.println("'updateStationDetail' error:  " +
                                                         "Can't enter into temp table");
          return false;
        }
      }
      while(epos < recvStrLen);

      //fold in changes:
      Enumeration e = tempParamsTable.elements();
      if(e.hasMoreElements())
      {
        Object obj;
        String nameStr;
        do
        {
          if((obj=e.nextElement()) instanceof ParamInfoBlock &&
                                                            (nameStr=((ParamInfoBlock)obj).getName()) != null)
          {   //name of next parameter received OK
            if(staParamsTable.update(nameStr,
                                                                  ((ParamInfoBlock)obj).getValue(),
                                                                  ((ParamInfoBlock)obj).getStatusLevel()))
            {   //updated parameter OK in station parameters table
              // Before detail is initialized, a blank row is inserted after a usage-level
              // parameter to start a new paragraph.
              if(!sBlock.getDetailInitedFlag() &&
                                                                 (nameStr.equalsIgnoreCase("Usage Level") ||
                                                                 nameStr.equalsIgnoreCase("Usage")))
              {       //station detail not yet initialized and parameter is a usage level
                staParamsTable.addBlank();    //start new paragraph
              }
            }
            else      //error updating parameter in station parameters table
              rFlag = false;
          }
          else        //error getting next parameter from list
            rFlag = false;
        }
        while(e.hasMoreElements());

        if(staDetTabColorFlag)
        {   //station detail tab should be color-coded
          sBlock.setDetailTabColor();
        }
      }
    }
    
    // The time advances only on a clean fold. A partial failure makes the next request ask again
    // from the old time.
    if(rFlag)                      //if no errors then update time
      sBlock.setLastDetailServerTime(recvTimeVal);

    return rFlag;
  }

  /**
   * Fetches the help strings for each parameter.
   * @param sBlock reference to a station information object to
   * receive the help strings.
   */
  public boolean loadParamHelpStrings(StationInfoBlock sBlock)
  {
    if(sBlock == null)
    {
      if(showDebugFlag)
        System.err.println("'loadParamHelpStrings' error:  null handle");
      return false;
    }
    String recvStr,nameStr;
    Enumeration e = sBlock.paramElements();
    Object obj;
    while(e.hasMoreElements())
    {
      if((obj=e.nextElement()) instanceof ParamInfoBlock &&
                                                            (nameStr=((ParamInfoBlock)obj).getName()) != null)
      {     //name of next parameter received OK
        // Empty strings are cached too, so parameters with no help are not fetched again; they are
        // just not set.
        if((obj=helpStringsTable.get(nameStr)) instanceof String)
        {   //help string is already in cache
          if(((String)obj).length() > 0)
            sBlock.setParamHelpString(nameStr,(String)obj);
        }
        else
        {   //help string not cached; get from server
          try
          {
            recvStr = gServices.getParameterHelpString(nameStr);
          }
          catch(Exception ex)
          {
            if(showDebugFlag)
              System.err.println("'loadParamHelpStrings' error:  " +
                                "Unable to fetch all help strings for \"" +
                                      sBlock.getName() + "\" (\"" + nameStr + "\"):  " + ex);
            // A fetch error stops the whole pass. Names already cached keep their strings, and the
            // rest are retried on the next call.
            return false;
          }
          if(recvStr != null)
          {     //received help string OK
            if(recvStr.length() > 0)
              sBlock.setParamHelpString(nameStr,recvStr);
            helpStringsTable.put(nameStr,recvStr);
          }
        }
      }
    }
    return true;
  }

  /**
   * Gets a list of all stations that fit in the specified criteria level.
   * @param nameStr property name.
   * @param compCode integer code representing the comparison to be made.
   * @param valueStr the value to choose stations by, null field is last level of subset.
   * @return a string of the names of the stations that fit the criteria.
   */
  public String getSubsetStationsList(String nameStr,int compCode,String valueStr)
  {
    if(valueStr == null)
    {       //no subset value is specified
      // An empty string is used as the key for the last subset level, including lookups in the
      // demo table.
      valueStr = "";  //setup for "no subset value" level
    }
    if(gServices == null)
    {     //GUIServices server reference is invalid
      Object obj;
      //check if at demo-only level and properties table is loaded
      if(demoPropertiesData != null &&
                 (obj=demoPropertiesData.get(valueStr)) instanceof String)
      {   //demo-only level and name string loaded OK
        return (String)obj;    //return station list string
      }
      //GUIServices server reference is invalid; let caller know
      return null;      //return null to indicate error
    }
    if(nameStr == null)
    {       //parameter reference is invalid
      if(showDebugFlag)
        System.err.println("'getSubsetStationsList' error:  null 'nameStr'");
      return null;
    }
    String recvStr;
    try
    {
      recvStr = gServices.getSubsetStationsList(nameStr,compCode,valueStr);
    }
    catch(Exception ex)
    {
      if(showDebugFlag)
        System.err.println("'getSubsetStationsList' error:  " +
                                                "Unable to fetch station list:  " + ex);
      recvStr = null;
    }
    return recvStr;
  }
  
  /**
   * Submits a usage change to the server.
   * @param stationName name of station.
   * @param usageStr usage level text.
   * @return the server response to the request.
   */
  public String submitUsageChange(String stationName,String usageStr)
  {
    if(stationName == null || usageStr == null)
    {
      if(showDebugFlag)
        System.err.println("'submitUsageChange' error:  " +
                                                              "null handle(s)");
      return "Parameter error.";
    }
    String recvStr;
    if(gServices == null)
    {     //GUIServices server reference is invalid
      //check if at demo-only level and properties table is loaded
      if(demoPropertiesData != null)
      {   //demo-only level
        StationInfoBlock sBlock;
        if((sBlock=stationsInfoTable.get(stationName)) != null &&
                                    StatusUsageTables.getUsageLevelTable() != null)
        {   //station found and usage level table available
          UsageLevelTag uLevel = StatusUsageTables.
                                   getUsageLevelTable().get(usageStr);
          if(uLevel != null)        //usage level name found
          {   //new usage level found OK
            sBlock.setUsageLevel(uLevel);
                  //set value for usage level station parameter
            sBlock.updateParam("Usage Level",usageStr);
            // An empty string means success; callers treat any other text as an error message.
            return "";    //return empty string for OK response
          }
        }
      }
      //GUIServices server reference is invalid; let caller know
      return "GUI Services not initialized.";
    }
    try
    {
      recvStr = gServices.setStationUsage(stationName,usageStr);
    }
    catch(Exception ex)
    {
      if(showDebugFlag)
        System.err.println("'submitUsageChange' error:  " + ex);
      recvStr = "Error submitting usage level change request.";
    }
    return recvStr;
  }
  
  /**
   * Checks the usage level change result from the server.
   * @param stationName name of station.
   * @return the server response to the check request.
   */
  public String checkUsageResult(String stationName)
  {
    if(stationName == null)
    {
      if(showDebugFlag)
        System.err.println("'checkUsageResult' error:  " +
                                                              "null handle");
      return "Parameter error.";
    }
    String recvStr;
    if(gServices == null)
    {     //GUIServices server reference is invalid
      //check if at demo-only level and properties table is loaded
      if(demoPropertiesData != null)
        return "Demo mode usage level change complete.";
      //GUIServices server reference is invalid; let caller know
      return "GUI Services not initialized.";
    }
    try
    {
      recvStr = gServices.getUsageResult(stationName);
    }
    catch(Exception ex)
    {
      if(showDebugFlag)
        System.err.println("'checkUsageResult' error:  " + ex);
      recvStr = "Error checking usage level change result.";
    }
    return recvStr;
  }
  
  /**
   * Fetches result timeout period for a usage-level change action.
   * @param stationName name of station.
   * @return the result timeout period in milliseconds or -1 if not
   * applicable or an error.
   */
  public int getUsageTimeout(String stationName)
  {
    if(stationName == null)
    {
      if(showDebugFlag)
        System.err.println("'getUsageTimeout' error:  " +
                                                              "null handle");
      return -1;
    }
    int val;
    if(gServices == null)
    {     //GUIServices server reference is invalid
      return -1;
    }
    try
    {
      val = gServices.getUsageTimeout(stationName);
    }
    catch(Exception ex)
    {
      if(showDebugFlag)
        System.err.println("'getUsageTimeout' error:  " + ex);
      val = -1;
    }
    return val;
  }
  
  /**
   * Enters time of update to produce new lastUpdated string and
   * refresh rate text (with average).  Also sets the 'lastUpdated'
   * string displayed.
   * @param successFlag true if the last update was successful.
   */
  public void enterTimeUpdate(boolean successFlag)
  {
    long currentTime = System.currentTimeMillis();
    if(successFlag)         //if last update was OK then set 'lastUpdated' string
      lowerStationsPanel.setLastUpdated(
                          lastUpdatedString=UtilFns.timeMillisToString(currentTime));
    // The first successful update only seeds the timer. Failed updates still add an interval
    // sample but do not move the baseline, so gaps grow until the next success.
    if(lastUpdateTime > 0)
    {
      long avg = refreshAverager.enter(
                           currentTime - lastUpdateTime);
      lowerStationsPanel.setRefreshRate(avg);
    }
    if(successFlag)         //if last update was OK then set 'lastUpdated' time
      lastUpdateTime = currentTime;
  }
  
  /**
   * Signals communication error with server.
   */
  public void signalCommError()
  {
    long currentTime;

    // Shows at most one error popup at a time, and no sooner than COMM_ERROR_INTERVAL (10 s) after
    // the last one was shown or dismissed.
    if(!commErrorPopupFlag && (currentTime=System.currentTimeMillis()) >
                                              lastCommErrorTime + COMM_ERROR_INTERVAL
                                              && rootPopPanel != null)
    {
      commErrorPopupFlag = true;
      rootPopPanel.showPopupPanel(
          "Unable to communicate with server; retrying...",
                                 "Communications Error",new ComponentAdapter()
          {   //component adapter used to catch popup removal event
            public void componentHidden(ComponentEvent e)
                                                     {commErrorPopupRemoved();}
          });
      lastCommErrorTime = currentTime;
    }
  }

  /**
   * Method called to signal that the pop-up error message for a
   * communications error has been removed.
   */
  private void commErrorPopupRemoved()
  {
    // Restarting the interval at dismissal keeps an ongoing outage from popping the message
    // straight back up.
    lastCommErrorTime = System.currentTimeMillis();
    commErrorPopupFlag = false;
  }

  /**
   * Signals that communication with server is OK.
   */
  public void signalCommOK()
  {
    // Removing the popup calls commErrorPopupRemoved through the adapter, which clears the flag.
    if(commErrorPopupFlag && rootPopPanel != null)
      rootPopPanel.removePopupPanel();
  }
  
  /**
   * Returns true if GUIServices is valid.
   * @return true if GUIServices is valid.
   */
  public boolean isGServicesValid()
  {
    if(gServices != null)
      return true;
    else
      return false;
  }
  /**
   * Returns the version string.
   * @return the version string.
   */
  public String getServerVersionString() {return serverVersionString;}
  /**
   * Returns the server's start time string.
   * @return the server's start time string.
   */
  public String getServerStartTimeString() {return serverStartTimeString;}
  /**
   * Returns the monitoring name string.
   * @return the monitoring name string.
   */
  public String getMonitoringName() {return monitoringName;}
  /**
   * Returns the general help string.
   * @return the general help string.
   */
  public String getGeneralHelpString() {return generalHelpString;}
  /**
   * Returns the 'lastUpdated' string.
   * @return the 'lastUpdated' string.
   */
  public String getLastUpdatedString() {return lastUpdatedString;}
  /**
   * Returns the refresh-rate text.
   * @return the refresh-rate text.
   */
  public String getRefreshRateText()
                       {return lowerStationsPanel.getRefreshRateText();}
  
  /**
   * Loads the station details for all stations and appends them,
   * with randomly generated dynamic parameters, to an INI file.
   */
  public void loadButtonAction()
  {
    Enumeration stationsEnum = stationsInfoTable.elements();
    Object obj;
    while(stationsEnum.hasMoreElements())
    {
      if((obj=stationsEnum.nextElement()) instanceof StationInfoBlock)
      {     //next element is a station block
        StationInfoBlock sBlock = (StationInfoBlock)obj;
        System.out.print("Loading SPs for " + sBlock.getName() + "...");
        if( initStationDetail(sBlock,sBlock.getParamTable()) )
        {       //station info loaded OK
          System.out.println("OK");
        }
        else
        {       //error loading station info
          System.out.println("Error");
        }
      }
    }

    // Opened in append mode, so each press adds another full [STATIONS] block to the same file.
    String fName="CASimStations.ini";
    try
    {
      PrintWriter pWriter =
                 new PrintWriter(new BufferedWriter(new FileWriter(fName,true)));
      System.out.println("Writing to output file \"" + fName + "\"...");
      StringBuffer sBuff1 = new StringBuffer();
      StringBuffer sBuff2 = new StringBuffer();
      StringBuffer sBuff3 = new StringBuffer();
      int count = 0;
      // fill out the 3 lists
      stationsEnum = stationsInfoTable.elements();
      while(stationsEnum.hasMoreElements())
      {
        if((obj=stationsEnum.nextElement()) instanceof StationInfoBlock)
        {    //next item is station block
          StationInfoBlock sBlock = (StationInfoBlock)obj;
          ++count;
          // Stations are dealt round-robin into three control groups in table order. For example,
          // stations 1, 4, 7 go to generic, 2, 5, 8 to special, and 3, 6, 9 to non-comserv.
          if(count % 3 == 1)
          {
            sBuff1.append(sBlock.getName() + ",");
          }
          else if(count % 3 == 2)
          {
            sBuff2.append(sBlock.getName() + ",");
          }
          else if(count % 3 == 0)
          {
            sBuff3.append(sBlock.getName() + ",");
          }
        }
      }

      if((count=sBuff1.length()) > 0)      //remove last comma
        sBuff1.deleteCharAt(count-1);
      if((count=sBuff2.length()) > 0)      //remove last comma
        sBuff2.deleteCharAt(count-1);
      if((count=sBuff3.length()) > 0)      //remove last comma
        sBuff3.deleteCharAt(count-1);
      pWriter.println();
      pWriter.println("[STATIONS]");
      pWriter.println("control=generic_comserv_station_control");
      pWriter.println("stations=" + sBuff1);
      pWriter.println();
      pWriter.println("control=special_comserv_station_control");
      pWriter.println("stations=" + sBuff2);
      pWriter.println();
      pWriter.println("control=non_comserv_station_control");
      pWriter.println("stations=" + sBuff3);
      pWriter.println();

      Random randObj = new Random();
      stationsEnum = stationsInfoTable.elements();
      while(stationsEnum.hasMoreElements())
      {
        if((obj=stationsEnum.nextElement()) instanceof StationInfoBlock)
        {     //next item is station block
          StationInfoBlock sBlock = (StationInfoBlock)obj;
          pWriter.println();
          pWriter.println("[" + sBlock.getName() + "]");
          Enumeration e = sBlock.getParamTable().elements();
          Number numObj;
          String valueText;
          boolean SPFlag = false;
          while(e.hasMoreElements())
          {
            if((obj=e.nextElement()) instanceof ParamInfoBlock)
            {
              ParamInfoBlock pBlock = (ParamInfoBlock)obj;
              if(pBlock.getName() != null && pBlock.getValue() != null)
              {
                if(!SPFlag)
                {
                  // Only parameters after "instrumentType" are written as static params; that
                  // parameter and all earlier ones are skipped.
                  if(pBlock.getName().equalsIgnoreCase("instrumentType"))
                    SPFlag = true;
                }
                else   //after instrument type
                {
                  if((numObj=UtilFns.parseNumber(pBlock.getValue())) == null)
                    valueText="\"" + pBlock.getValue() + "\"";
                  else
                    valueText=numObj.toString();
                  pWriter.println("staticParam = \"" + pBlock.getName()
                                                   + "\", " + valueText);
                }
              }
            }
          }
          pWriter.println("staticParam = \"Static Param\", \"From Simulator\"");

          int val;
          String paramTwoValue;
          //UsageLevel
          if(randObj.nextInt(5) != 1)   //4 out of 5 ok
            val = 4;
          else                     //1 of 5 not ok
          {
            if(randObj.nextInt(20) == 1)    //1 out of 20 incomplete
              val=1;
            else                   //19 out of 20 failed
              val=randObj.nextInt(2) + 2;
          }
          pWriter.println("dynamicParam = \"UsageLevel\", " + val);

          //ChangingParamOne
          if(randObj.nextInt(25) != 1)  //24 out of 25 ok
            val=randObj.nextInt(100) + 1175;
          else
            val=0;                 //1 of 25 missing
          pWriter.println("dynamicParam = \"ChangingParamOne\", " + val);

          //ChangingParamTwo
          if(randObj.nextInt(10) != 1)  //9 out of 10 ok
          {
            if(randObj.nextInt(2) == 1)
              paramTwoValue="Rumble";
            else
              paramTwoValue="Still";
          }
          else
            paramTwoValue="None";  //1 of 10 "none" value
          pWriter.println("dynamicParam = \"ChangingParamTwo\", " + paramTwoValue);

          //ChangingParamThree
          if(randObj.nextInt(25) != 1)  //24 out of 25 ok
            val=randObj.nextInt(100) + 1175;
          else
            val=0;                 //1 of 25 missing
          pWriter.println("dynamicParam = \"ChangingParamThree\", " + val);

          //ChangingParamFour
          if(randObj.nextInt(25) != 1)  //24 out of 25 ok
            val=randObj.nextInt(100) + 1175;
          else
            val=0;                 //1 of 25 missing
          pWriter.println("dynamicParam = \"ChangingParamFour\", " + val);
        }
      }
      // This close is skipped if a write throws, leaving the writer unclosed.
      pWriter.close();
      System.out.println("Closed output file \"" + fName + "\"");
    }
    catch(Exception ex)
    {
      System.err.println("Error writing to file \"" + fName + "\":");
      ex.printStackTrace(System.err);
    }
  }

  /**
   * Class SetupLookAndFeel provides a method to switch this
   * application into the native Look and Feel of the environment.
   */
  private class SetupLookAndFeel
  {
    public SetupLookAndFeel()
    { 
      try {
        // Runs during field initialization, before init(). Failure leaves the default look and
        // feel in place.
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception e) { }
    }
  }
}
