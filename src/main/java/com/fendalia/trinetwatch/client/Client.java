package com.fendalia.trinetwatch.client;

import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptorHelper;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.trinetwatch.server.gui_services.GUIServicesHelper;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.LogFile;
import com.fendalia.util.PasswordAuthenticator;
import com.fendalia.util.UrlAuthenticator;
import com.fendalia.util.UtilFns;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;

import org.omg.CORBA.ORB;

/**
 * Class Client implements a basic "generic" TriNetWatch client.
 */
public class Client
{
  /** Revision string for GUI. */
  private static final String REVISION_STR = "SeisNetWatch Base Client, " +
                                             "Version 1.00";

  private final ConfigManager cm; //configuration manager
  private final LogFile gLogFileObj;   //global log file
  private ORB orb;              //CORBA ORB object

  /**
   * Creates a Configuration Manager assuming "Client.ini" is the default
   * configuration file name.
   * @param args the command line arguments.
   * @return the Configuration Manager
   * @throws IllegalArgumentException if errors occur extracting
   *           configuration file arguments.
   */
  public static ConfigManager createConfigManager(String[] args)
  {
    return createConfigManager(args, "Client.ini");
  }


  /**
   * Creates a Configuration Manager.
   * @param args the command line arguments.
   * @param defConfigFnameStr the default configuration file name string.
   * @return the Configuration Manager
   * @throws IllegalArgumentException if errors occur extracting
   *           configuration file arguments.
   */
  public static ConfigManager createConfigManager(
      String[] args,String defConfigFnameStr)
  {
    final ConfigManager configManager = new ConfigManager();
    final String errorMessage = configManager.processCmdLnParams(
        args,defConfigFnameStr);
    if (errorMessage != null)
      throw (new IllegalArgumentException(errorMessage));
    return configManager;
  }


  /**
   * Displays an error message for an encountered error.
   * @param errPropObj the error property.
   */
  private static void displayError(final CfgPropItem errPropObj)
  {
    System.err.println("Error interpreting \"" + errPropObj.getName() +
                            "\" property value: \"" +
                            errPropObj.stringValue() + "\"");
  }


  /**
   * Constructs a new Client object with the "Client.ini" configuration
   * file name.
   */
  public Client()
  {
    this(new String[0],"Client.ini");
  }


  /**
   * Constructs a new Client object with the specified configuration
   * file manager.
   * @param cm the configuration manager.
   */
  public Client(ConfigManager cm)
  {
    // The ConfigManager defaults are fallbacks; they are used only when the configured level
    // string cannot be converted to a level value.
    int logfileLevel = cm.logfileLogLevelDefault;
    int consoleLevel = cm.consoleLogLevelDefault;
    Integer intObj;    //holds integer level values

    this.cm = cm;

    //get log file level(s) to use:
    if((intObj=LogFile.levelStringToValue(
                              cm.logfileLogLevelProp.stringValue())) != null)
      logfileLevel = intObj.intValue();
    else
      displayError(cm.logfileLogLevelProp);
    if((intObj=LogFile.levelStringToValue(
                              cm.consoleLogLevelProp.stringValue())) != null)
      consoleLevel = intObj.intValue();
    else
      displayError(cm.consoleLogLevelProp);

    //create the log file (separate log levels for logfile & console):
    final LogFile lObj;
    if((lObj=LogFile.initGlobalLogObj(cm.logFileNameProp.stringValue(),
                        logfileLevel,consoleLevel)) != null && lObj.isOpen())
      gLogFileObj = lObj;
    else
    {   //error creating log file output
      System.err.println("Error opening log file \"" +
                               cm.logFileNameProp.stringValue() + "\"");

      //create a dummy log file object instead:
      gLogFileObj = new LogFile(null,999,1);
    }
    if(cm.getCfgProperties().getLoadedCfgFname() != null)
    {   //configuration file was loaded
      gLogFileObj.debug("Loaded configuration file \"" +
                            cm.getCfgProperties().getLoadedCfgFname() + "\"");
    }
    else    //no configuration file loaded
      gLogFileObj.debug("No configuration file loaded");

    //output startup message:
    gLogFileObj.info(REVISION_STR);
    gLogFileObj.info("Configuration property items:" + UtilFns.newline +
                       cm.getCfgProperties().getDisplayString());

    //set up username/password handler:
    setupPasswordAuthenticator();
  }

  /**
   * Constructs a new Client object with the specified configuration
   * arguments.
   * @param args the command line arguments.
   * @param defConfigFnameStr the default configuration file name string.
   */
  public Client(String[] args, String defConfigFnameStr)
  {
    this(createConfigManager(args,defConfigFnameStr));
  }


  /**
   * Closes any open log files.
   */
  protected void closeLogFiles()
  {
    // The field is final and set on every constructor path, so the null test only matters if a
    // subclass calls this during construction.
    if(gLogFileObj != null && gLogFileObj.isOpen())
    {
      gLogFileObj.close();
    }
  }

  /**
   * Attempts to connect to the server until the connection is
   * successfully established.
   */
  protected void establishConnection()
  {
    int attemptCount = 0;

    // Each attempt re-reads the IOR reference, so a server that restarts and rewrites the file is
    // picked up on the next pass.
    while(initGUIServices() == null)
    {
      gLogFileObj.warning("Failed attempt to connect to server (" +
                              ++attemptCount + ")");

      //bail out if maximum number of attempts has occurred:
      if(cm.maxConnAttemptsProp.intValue() > 0 &&
                                  attemptCount >= cm.maxConnAttemptsProp.intValue())
      {
        break;
      }

      //if it hasn't blown up yet, sleep then try again
      //(property value is in seconds; sleep time is in milliseconds)
      try
      {
        // The delay is given in seconds and may be fractional. For example, 0.5 gives 500 ms; the
        // validator keeps it between 0.5 s and 86400 s.
        Thread.sleep((long)(cm.connectionDelaySecondsProp.doubleValue() *
                                                                   1000.0));
      }
      catch (InterruptedException ie) { /* don't care */ }
    }
  }

  /**
   * Initializes the ORB object for this client to use.
   * @return true if no error, false if an error occurred.
   */
  public synchronized boolean init()
  {
    // No ORB arguments or properties are passed, so the ORB is set up only from its own defaults.
    if((orb=ORB.init(new String[0],null)) == null)
    {   //ORB object could not be initialized
      gLogFileObj.error("Unable to initialize CORBA ORB " +
                                "object");
      return false;
    }
    return true;
  }

  /**
   * Connects to the GUIServices object.
   * @return the GUIServices stub object if one was created, or null if
   *          no object could be created because of errors.
   */
  protected GUIServices initGUIServices()
  {
    GUIAcceptor gAcceptor = null;   //gui acceptor object
    GUIServices gServices = null;   //gui services object
    String acceptorIORStr = null; //gui acceptor IOR
    // The IOR is taken from the first line of the file or URL. If the source is empty, readLine
    // yields null, which is then handed to string_to_object and ends up in the catch below.
    String refFileName = cm.guiAcceptorRefFileProp.stringValue();

    //check if a filename was given:
    if(refFileName != null && refFileName.length() > 0)
    {   //filename was given
      //if it starts with "http://" (internet) or
      //"ftp://" (internet), then open URL connection
      //to read IOR instead:
      if(refFileName.startsWith("http://") ||
          refFileName.startsWith("ftp://"))
      {
        //read IOR string from URL connection
        try
        {
          BufferedReader in = new BufferedReader(
              new InputStreamReader((new URL(refFileName)).
                    openConnection().getInputStream()));
          acceptorIORStr = in.readLine();
          // The reader is closed only when the read succeeds; if readLine throws, the stream is
          // left for the catch path.
          in.close();
        }
        catch(MalformedURLException ex)
        {   //error opening URL connection
          gLogFileObj.error("Error opening URL address \"" +
                              refFileName + "\": " + ex);
          return null;            //return no object
        }
        //this is where we'd get "java.io.FileNotFoundException"
        catch(Exception ex)
        {   //error reading URL connection
          gLogFileObj.error("Error reading from \"" + refFileName +
                            "\"",ex);
          return null;            //return no object
        }
      }
      else              //not http or ftp; open local file
      {
        //read IOR string from local IOR reference file
        try
        {
          BufferedReader in = new BufferedReader(new FileReader(refFileName));
          acceptorIORStr = in.readLine();
          in.close();
        }
        catch(Exception ex)
        {   //error reading server IOR reference file
          gLogFileObj.error("Error reading from \"" +
                                refFileName + "\": " + ex);
          return null;
        }
      }
      // The local host ID is sent to the acceptor, which hands back the IOR string of a per-client
      // GUIServices object.
      final String localHostStr = UtilFns.getLocalHostIP();  //get local host ID
      gLogFileObj.debug("Local host ID: " + localHostStr);
      // If run() did not call init() first, orb is still null and this method always returns null,
      // so establishConnection keeps retrying.
      if(orb != null)
      {   //ORB object exists
        //try to convert string version of GUIAcceptor IOR:
        try
        {
          if((gAcceptor=GUIAcceptorHelper.narrow(
                  orb.string_to_object(acceptorIORStr))) == null)
          {   //GUIAcceptor IOR reference could not be used
            // A narrow() result of null is only logged as a warning; gAcceptor stays null and this
            // attempt returns null.
            gLogFileObj.warning("Unable to convert GUIAcceptor IOR reference to object " + //do this at the warning level instead of the error level if the above if statement fails
                                "(null)");
          }
        }
        catch(Exception ex)
        {   //GUIAcceptor IOR reference could not be generated
          gLogFileObj.error("Unable to convert GUIAcceptor IOR " +
                                  "reference to object",ex);
        }
        if(gAcceptor != null)
        {   //GUIAcceptor object was loaded
          //try to get GUIServices IOR from server:
          try
          {
            // The acceptor's newConnection call goes to the remote server, so CORBA system
            // exceptions are possible and are caught below.
            if((gServices=GUIServicesHelper.narrow(orb.string_to_object(
                  gAcceptor.newConnection(localHostStr)))) == null)
            {   //GUIServices IOR reference could not be used
              gLogFileObj.warning("Unable to convert GUIServices IOR " + //do this at the warning level instead of the error level if the above if statement fails
                                  "reference to object (null)");
            }
          }
          catch(Exception ex)
          {   //GUIServices IOR reference could not be generated
            gLogFileObj.error("Unable to convert GUIServices IOR " +
                                    "reference to object",ex);
          }
          if(gServices != null)
          {   //GUIServices object was loaded; log a debug message:
            gLogFileObj.debug("Connection to server established");
          }
        }
      }
      else
      {   //error connecting to ORB
        gLogFileObj.error("CORBA ORB object not properly " +
                            "initialized");
      }
    }
    else    //no filename given
    {   //log error message
      gLogFileObj.error("No GUIAcceptor IOR reference filename " +
                            "given");
    }
    // Null is returned on every failure path, which is the signal establishConnection uses to
    // retry.
    return gServices;
  }

  /**
   * Executes the client.
   */
  public synchronized void run()
  {
    // init() is called lazily, only once, and stays under this object's lock. If it fails, run()
    // returns without trying to connect.
    if(orb == null)
      init();

    if(orb != null)
    {   //initialization successful
      establishConnection();
    }
  }


  /**
   * Sets up URL authenticator if needed (if username is not empty).
   */
  protected void setupPasswordAuthenticator()
  {
    // stringValue() is assumed to be non-null here; the username and password both default to "".
    if(cm.usernameProp.stringValue().length() > 0)
    {   //username/password info was included
        //setup authenticator class:
      final PasswordAuthenticator passwordAuthenticator = new
          PasswordAuthenticator()
      {
        @Override
        public PasswordAuthentication getPasswordAuthentication()
        {
          // The credentials are read again at each authentication request, so later changes to the
          // properties take effect.
          return new PasswordAuthentication(
                        cm.usernameProp.stringValue(),
                        cm.passwordProp.stringValue().toCharArray());
        }
      };
        //install authenticator instance:
      UrlAuthenticator.setDefault(new UrlAuthenticator(
                                          passwordAuthenticator));
    }
  }
}
