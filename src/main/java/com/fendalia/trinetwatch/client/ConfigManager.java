package com.fendalia.trinetwatch.client;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.logging.AbstractIstiLogger;

/**
 * Class ConfigManager manages the configation properties.
 */
public class ConfigManager
{
  /**
   * Default configuration file name: "Client.ini"
   */
  public final static String DEF_CONFIG_FILENAME = "Client.ini";

  /**
   * File name where the IOR is stored: "gui_acceptor_ior.ref"
   */
  public final static String DEF_REF_FILENAME = "gui_acceptor_ior.ref";

  private final CfgProperties cfgProps;  //the configuration file manager

  //property objects (configuration file values):
  /** Property for amount of time to wait between connection attempts. */
  protected final CfgPropItem connectionDelaySecondsProp;

  /** Default for level of messages sent to console. */
  protected final int consoleLogLevelDefault = 3;

  /** Property for level of messages sent to console. */
  protected final CfgPropItem consoleLogLevelProp;

  /** Property for location of file storing the GUIAcceptor IOR string */
  protected final CfgPropItem guiAcceptorRefFileProp;

  /** Default for level of messages sent to log file. */
  protected final int logfileLogLevelDefault = 1;

  /** Property for level of messages sent to log file. */
  protected final CfgPropItem logfileLogLevelProp;

  /** Property for log file name. */
  protected final CfgPropItem logFileNameProp;

  /** Property for maximum number of connection attempts. */
  protected final CfgPropItem maxConnAttemptsProp;

  /** Property for password used for URL authentication. */
  protected final CfgPropItem passwordProp;

  /** Property for username used for URL authentication. */
  protected final CfgPropItem usernameProp;

  /**
   * Constructs a new ConfigManager.
   */
  public ConfigManager()
  {
    // The properties are registered in this order, with these names, defaults and descriptions,
    // before processCmdLnParams runs, so command-line and file values can override them.
    cfgProps = new CfgProperties(); //create configuration manager

    //initialize default property values:
    connectionDelaySecondsProp = cfgProps.add("connectionDelaySeconds",
                                          new Double(60.0),null,
                   "Delay between connection attempts to the server, in " +
                   "seconds").setValidator(0.5,86400.0);
    // The default is stored as a level string rather than a number; the Client converts it back
    // and falls back to the int default if the conversion fails.
    consoleLogLevelProp = cfgProps.add("consoleLogLevel",
                 AbstractIstiLogger.getLevelString(
                 consoleLogLevelDefault),null,
                 "Level of log data send to console");
    guiAcceptorRefFileProp = cfgProps.add("GUIAcceptorRefFile",
                                          DEF_REF_FILENAME,null,
                 "Loc of file holding GUIAcceptor IOR string");
    logfileLogLevelProp = cfgProps.add("logfileLogLevel",
               AbstractIstiLogger.getLevelString(
               logfileLogLevelDefault),null,
               "Level of log data send to log file");
    logFileNameProp = cfgProps.add("logFileName","Client.log",null,
              "Filename for log data output");
    // A default of 0 means no limit on connection attempts; see Client.establishConnection.
    maxConnAttemptsProp = cfgProps.add("maxConnAttempts",new Integer(0),
                                              null,
                                "Max # of connect-to-server attempts allowed");
    // The password and username are added with no description, and both default to "", which turns
    // URL authentication off.
    passwordProp = cfgProps.add(new CfgPropItem("password",""));
    usernameProp = cfgProps.add(new CfgPropItem("username",""));
    // This separator applies to the description text that CfgProperties produces when it formats
    // the properties.
    cfgProps.setDescriptionSeparatorString("\n"); //set separator
  }

  /**
   * Gets the detailed configuration info.
   * @return the detailed configuration info.
   */
  public CfgProperties getCfgProperties()
  {
    return cfgProps;
  }

  /**
   * Processes command line parameters.
   * @param args the program arguments.
   * @param defCfgFnStr the default configuration filename.
   * @return null if there was no error, otherwise returns an error message.
   */
  public String processCmdLnParams(String[] args, String defCfgFnStr)
  {
    String errorMessage = null;

    // The arguments include "-c" or "configFileName" to choose the configuration file, with
    // defCfgFnStr used when neither is given.
    if(!cfgProps.processCmdLnParams(args,true,"configFileName","c",
        defCfgFnStr))
    {   //error processing command-line arguments
      // Null means success; callers such as Client.createConfigManager treat any non-null value as
      // a failure.
      errorMessage = cfgProps.getErrorMessage();
    }

    return errorMessage;
  }
}
