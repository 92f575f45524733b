package com.fendalia.trinetwatch.gui;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptorHelper;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.trinetwatch.server.gui_services.GUIServicesHelper;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.IstiThread;
import com.fendalia.util.IstiVersion;
import com.fendalia.util.NullOutputStream;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.PopPanelHost;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import org.omg.CORBA.ORB;

public class Client extends ConfigManager {
  private String loadedConfigFnameStr = null;
  private String settingsPathFileStr = "Settings.ini";
  private String mapPropertiesPathStr = "conf/";


  private PrintStream consoleRedirectStream = null;

  private String programSingletonNameStr = null;

  String serverVersionString = null;
  String serverStartTimeString = null;
  String monitoringName = null;
  String generalHelpString = null;    //general help string, if any

  /** Status level table from server. */
  StatusLevelTable sLevelTable = null;

  /** Usage level table from server. */
  UsageLevelTable uLevelTable = null;

  /** Table of agent information. */
  private final FifoHashtable agentsInfoTable = new FifoHashtable();

  /** Table of station information. */
  final StationInfoTable stationsInfoTable;


  private final PopPanelHost rootPopPanel =    //pop-up base location
                                          new PopPanelHost();

  private StatusLevelTag perfToolTipStatusLevelObj = null;

  private boolean perfToolTipErrPopupFlag = false;

  ORB orb;

  String acceptorIORStr = null;
  private GUIAcceptor gAcceptor;


  /** GUIServices object for the server connection. */
  private GUIServices _gServices = null;

  private boolean termGUIServInitFlag = false;
  private String initGUIServErrorString = null;

  private boolean termStaInfoInitFlag = false;

  /**
   * Zero means no override is set.
   */
  private long curTimeForSIBlksOverrideVal = 0L;

  /**
   * Time in milliseconds when the server connection was established.
   */
  private long commEstablishedTime = 0L;

  /** Flag set true if extended station updates are supported by
    * the server. */
  private boolean useExtendedStationUpdatesFlag = false;


  /** Flag set true when station info is loaded. */
  private boolean stationsInfoLoadedFlag = false;

  /** Snapshot time (in seconds) for historical station connection
    * status, or "0" for current time mode. */
  private long historicalSnapshotTime = 0;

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
}
