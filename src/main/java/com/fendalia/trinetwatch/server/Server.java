package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.common.SnwFns;
import com.fendalia.trinetwatch.common.TerminateMsgListener;
import com.fendalia.trinetwatch.params.ParamHistoryTable;
import com.fendalia.trinetwatch.params.ParamValues;
import com.fendalia.trinetwatch.ruleset.LevelTag;
import com.fendalia.trinetwatch.ruleset.RuleSet;
import com.fendalia.trinetwatch.ruleset.RuleSetParser;
import com.fendalia.trinetwatch.ruleset.RuleSetTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.trinetwatch.station.GroupTable;
import com.fendalia.trinetwatch.station.StationInfoParser;
import com.fendalia.trinetwatch.station.StationTable;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.FileMonPollingThread;
import com.fendalia.util.LogFile;
import com.fendalia.util.MemoryInfoLogger;
import com.fendalia.util.ThreadLogger;
import com.fendalia.util.UtilFns;
import com.veltania.CORBA.BOA;
import com.veltania.CORBA.ORB;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.omg.CosEventChannelAdmin.ConsumerAdmin;
import org.omg.CosEventChannelAdmin.EventChannel;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.CosEventChannelAdmin.ProxyPushSupplier;
import org.omg.CosEventChannelAdmin.SupplierAdmin;

/**
 * Class Server is the main class for the Seisnetwatch (SNW) server.  It
 * contains all structures and implements all classes required to run for the
 * duration of the Server.
 */
public class Server implements ParamValues {
	/** String containing the version of this Server. */
	private static String VERSION_STRING = "2.52"; //server version
	/** String containing the program name, for setting Config Params. */
	private static String DEF_PROGRAM_NAME = "SeisNetWatch";
	/** String containing the program name, for setting Config Params. */
	private static String programName = DEF_PROGRAM_NAME;
	/** time (ms) between counting and reporting not ready (10 secs) */
	private static final long NREADY_REPORT_TIMEMS = 10*1000;
	/** time (ms) after which startup is aborted if the event channels are
	 * still not ready (10 minutes) */
	private static final long NREADY_ABORT_TIMEMS = 10*60*1000;

	/** Name of the default rule set to use */
	private static final String DEF_RULESET_NAME = "DefaultRuleSet";
	/** string for setting Group values. */
	private static final String GROUP_PROPERTY_STRING = "Group";
	/** string for setting Network values. */
	private static final String NETWORK_PROPERTY_STRING = "Network";
	/** string for setting Agent values. */
	private static final String AGENT_PROPERTY_STRING = "Agent";
	/** string for setting Performance values. */
	private static final String PERFORMANCE_PROPERTY_STRING = "Performance";
	/** string for setting Votable values.  */
	private static final String VOTABLE_PROPERTY_STRING = "Votable";
	
	
	/** String containing location of default bin.  If you want to move the Bin
	* from the default location, change this string.  */
	private static final String BIN_DIRECTORY = "bin/";
	/** String containing location of default class.  If you want to move the 
	* Class directory from the default, change this string.  */
	private static final String CLASS_DIRECTORY = "class/";
	/** String containing location of default conf.  If you want to move the Conf
	* directory from the default, change this string.  */
	private static final String CONF_DIRECTORY = "conf/";
	/** String containing location of default log.  If you want to move the Log
	* directory from the default, change this string.  */
	private static final String LOG_DIRECTORY = "log/";

	/** Message string used to terminate all server and agent apps.  */
	public static final String TERM_ALL_MSG = "TERMINATE_ALL";
	/** Message string used to terminate the server only.  */
	public static final String TERM_SERVER_MSG = "TERMINATE_SERVER";
	/** Message string used to acknowledge message to terminate server.  */
	public static final String ACK_SERVER_MSG = "TERM_SERVER_ACK";

	/** Server startup time in milliseconds. */
	private final long serverStartTimeMS;

	/** Server startup time as a string. */
	private final String serverStartTimeString;

  /** table for the usage Levels used by this server */
	private UsageLevelTable uLevelTable = null;
  /** table for the status Levels used by this server */
	private StatusLevelTable sLevelTable = null;
  /** table for the ruleSets used by this server */
	private RuleSetTable ruleSetTable = null;
  /** table that holds all station's SPs information in a heirarchy with
  *  GroupTable, NetworkTable, and AgentTable grouping.
  */
  private StationTable stationsTable = null;

  /** Hashtable that contains help strings for parameters, filled in by the
  *  rule-set parser.
  */
  private final Hashtable helpStrTable = new Hashtable();

  /** RuleSet object used by this Server if parameter RuleSet not specified */
  private RuleSet defRuleSetObj = null;
  
  /** PrintStream object for the redirect of console output, or null if not
   * used. */
  private PrintStream consoleRedirectStream = null;

	/**
	 * Boolean value containing the state of whether to use GMT, or local time
	 * for Strings displayed in the log file.
	 */
	private static final boolean logFileGmtFlag = false;
	/**
	 * Boolean value containing the state of whether to use the date in the
	 * log filename.
	 */
	private static final boolean logFileUseDateInFnameFlag = true;

  /** the Logfile object */
	private final LogFile log;
  /** flag set to true when server shutdown  method called */
  private boolean serverTerminatingFlag = false;
  
  /** Thread to poll Rule-Set config file for changes */
  private FileMonPollingThread ruleSetCfgPollingThreadObj = null;

  /** Object to parse the rule set configuration file */
  private RuleSetParser ruleSetParserObj = null;
  
  /** Thread to poll Station-Info config file for changes */
  private FileMonPollingThread stationInfoPollingThreadObj = null;

  /** Object to parse the station info configuration file */
  private StationInfoParser stationInfoParserObj = null;   
   
  /** Table of groups */
  private GroupTable groupsTable = null;

  /** Table of groups (Network code) */
  private GroupTable networksTable = null;

  /** Table of groups (Agent Locations) */
  private final GroupTable agentsTable = new GroupTable();
  
  /** Table containing entries for each subset-property group-table type. */ 
  private final FifoHashtable subsetPropTable = new FifoHashtable();

  /** Flag that set to 'true' if same-station-status thread is desired. */
  private boolean sameStatusThreadFlag = false;
  /** Thread for checking same station status; null if not running. */
  private SameStatusThread sameStatusThreadObj = null;
  
  /** the lowest numberic levels defined */
  private int lowestUseLev;

  /** the highest numberic levels defined */
  private int highestUseLev;

  /** variable holding the object used to listen for terminate-server
   * messages from the event channel */
  private TerminateMsgListener tMsgListenerObj = null;

  /** the base directory that log files and stations file are found in */
  private final String bDirStr;

  /** Hashtable of CTA_Msg_Manager Objects The StationName is the key */
  private final Hashtable ctaMsgManHash = new Hashtable();

  private ORB orb;
  private BOA boa;
  /**  Object ORB for Event Channel connections. */
  private ORB evtChOrbObj = null;

  private CA2S_dp_impl dpReceive;
  private CA2S_sp_impl spReceive;

  private S2CA_impl spRequest;
  private GatherStations gatherStations;
  private Thread gStationsThread;
  private GUIAcceptor_impl gAccept;
  private Thread gAcceptThread;
  /** Object to handle CTA Results */
  private CTA2S_impl ctaResult;
  /** Object to send CTA Messages to the Control Agents. */
  private S2CTA_impl ctaMsg;

  public static final int ControlAckTimeout = 30; //wait 30 seconds for CTA to ack command

	/**
	 *  Get size of DP message in bytes, minimum:  stx+(6)+'|'
	 */
	public static final int minEanDpMsgLength = 7;

	/**
	 *  Get size of SP message in bytes, minimum:  stx+(6)+'|'
	 */
	public static final int minEanSpMsgLength = 7;

	/**
	 *  Get size of control result message in bytes, minimum:  stx+(9)+'R'+sta+'|'
	 */
	public static final int minCtrlResultMsgLength = 12;
	
	/** Configuration properties object. */
	private static final CfgProperties cfgProps = new CfgProperties();

	/** Parameter name for the program name string. */
	private static final CfgPropItem programNameProp =
	  cfgProps.add("programName", DEF_PROGRAM_NAME, false);
	/** Parameter name for the number of seconds to snooze between Station
	 * Parameters queries. */
	private static final CfgPropItem staticParamsNapProp =
	  cfgProps.add("staticParamsNap", new Integer(60 / 2), false);
	/** Parameter name for the number of seconds to wait for Station static
	 * Parameters timeout. */
	private static final CfgPropItem gatherSPTimeoutProp =
	  cfgProps.add("gatherSPTimeout", new Integer(60 * 5), false);
	/** Parameter name for the number of seconds of inactivity to wait before
	 * disconnecting GUIs. */
	private static final CfgPropItem inactivityTimeoutProp =
	  cfgProps.add("inactivityTimeout", new Integer(60 * 5), false);
	/** Parameter name for the number of hours of history data to keep. */
	private static final CfgPropItem historyLengthHoursProp =
	  cfgProps.add("historyLengthHours", new Double(1.0 * 4), false);
  /** file for the names for the redirected console output file */
  private static final CfgPropItem consoleRedirectFileNameProp =
      cfgProps.add("consoleRedirectFileName", "", false);
	/** Parameter name for the full path to the global log file. */
	private static final CfgPropItem globalLogFileNameProp =
	  cfgProps.add("globalLogFileName", "NSIserver.log", false);
	/** Parameter name for the maximum age for log files (days, 0=infinite). */
	private static final CfgPropItem logFilesMaxAgeDaysProp =
	  cfgProps.add("logFilesMaxAgeDays", new Integer(90), null,
	    "Maximum age for log files (days, 0=infinite)");
	/** Parameter name for the logging level to be used in the global log file. */
	private static final CfgPropItem logfileLogLevelProp =
	  cfgProps.add("logfileLogLevel", "ERROR", false);
	/** Parameter name for the logging level to be used in the console. */
	private static final CfgPropItem consoleLogLevelProp =
	  cfgProps.add("consoleLogLevel", "ERROR", false);
	/** Parameter name for a flag to turn on verbose parsing of configuration
	 * files. */
	private static final CfgPropItem configFileParsingLogFlagProp =
	  cfgProps.add("configFileParsingLogFlag", Boolean.FALSE, false);
	/** Parameter name for the parsing log file. */
	private static final CfgPropItem configFileParsingLogfileProp =
	  cfgProps.add("configFileParsingLogfile", "NSIparsing.log", false);
	/** Parameter name for the number of milliseconds between polling of
	 * configuration files. */
	private static final CfgPropItem configFilePollingIntervalMSProp =
	  cfgProps.add("configFilePollingIntervalMS", new Integer(10 * 1000));
	/** Parameter name for the milliseconds of file-access timeout for reading
	 * configuration files. */
	private static final CfgPropItem configFileAccessTimeoutMSProp =
	  cfgProps.add("configFileAccessTimeoutMS", new Integer(30 * 1000));
	/** Parameter name for a flag to run the server in daemon mode. */
	private static final CfgPropItem daemonMode =
	  cfgProps.add("daemon", Boolean.FALSE, false);
	/** Parameter name for the ruleset file name. */
	private static final CfgPropItem rulesetFileNameProp =
	  cfgProps.add("rulesetFileName", "ruleset.ini", false);
	/** Parameter name for the stations file name. */
	private static final CfgPropItem stationsFileNameProp =
	  cfgProps.add("stationsFileName", "stations_info.ini", false);
	/** Parameter name for the name of file containing the GUI Acceptor object
	 * reference IOR string. */
	private static final CfgPropItem guiAcceptorIORFileProp =
	  cfgProps.add("guiAcceptorIORFile", "gui_acceptor_ior.ref", false);
	/** Parameter name for the host IP address for the ORB. */
	private static final CfgPropItem hostIPAddressProp =
	  cfgProps.add("hostIPAddress", "", false);
	/** Parameter name for the ORB port number. */
	private static final CfgPropItem orbPortNumProp =
	  cfgProps.add("orbPortNum", new Short((short) 1045), false);
	/** Parameter name for the use-separate-event-channel-orb flag. */
	private static final CfgPropItem useSepEvtChOrbFlagProp =
	  cfgProps.add("useSepEvtChOrbFlag", Boolean.FALSE, false);
	/** Parameter name for the IP address of the separate event channel ORB. */
	private static final CfgPropItem evtChOrbIPAddressProp =
	  cfgProps.add("evtChOrbIPAddress", "", false);
	/** Parameter name for the ORB configuration file name. */
	private static final CfgPropItem orbAcusConfFileProp =
	  cfgProps.add("orbConfig", "orb.config", false);
	/** Parameter name for the "serverName" setting. */
	private static final CfgPropItem serverNameProp =
	  cfgProps.add("serverName", "", false);
	/** Parameter name for the "noDynStationsFlag" setting. */
	private static final CfgPropItem noDynStationsFlagProp =
	  cfgProps.add("noDynStationsFlag", Boolean.FALSE, false);
	/** Parameter name for the "generalHelpString" setting. */
	private static final CfgPropItem generalHelpStringProp =
		cfgProps.add("generalHelpString", "", false);
	/** Parameter name for the "sameStatusSubsets" setting. */
	private static final CfgPropItem sameStatusSubsetsProp =
	  cfgProps.add("sameStatusSubsets", "");
	/** Parameter name for the delay time, in seconds, between polls of
	 * same-stations status. */
	private static final CfgPropItem sameStatusPollDelayProp =
	  cfgProps.add("sameStatusPollDelay", new Integer(2));
	/** Parameter name for the "ignoreUnknownFlag" setting. */
	private static final CfgPropItem ignoreUnknownFlagProp =
	  cfgProps.add("ignoreUnknownFlag", Boolean.FALSE, false);  
	/** Parameter name for the "loadDynParamsFromArchiveFlag" setting. */
	private static final CfgPropItem loadDynParamsFromArchiveFlagProp =
	  cfgProps.add("loadDynParamsFromArchiveFlag", Boolean.FALSE, false);
	/** Parameter name for the "maxDynParamsFromArchiveHours" setting. */
	private static final CfgPropItem maxDynParamsFromArchiveHoursProp =
	  cfgProps.add("maxDynParamsFromArchiveHours", new Double(24.0), false);
	/** Parameter name for the "stationLevelsCacheHours" setting. */
	private static final CfgPropItem stationLevelsCacheHoursProp =
	  cfgProps.add("stationLevelsCacheHours", new Double(0.0), false);  
	/** Configuration file property for the NSI config file name. */
	private static final CfgPropItem nsiConfFileProp =
	  cfgProps.add("nsiConfFile", "NSI.conf");
	/** Configuration file property for the base directory. */
	private static final CfgPropItem baseDirProp =
	  cfgProps.add("baseDir", "../", false);
	/** Configuration file property for the archive directory name. */
	private static final CfgPropItem archiveDirectoryNameProp =
	  cfgProps.add("archiveDirectoryName", "history");
	/** Configuration file property for the keep-archive-files-open flag. */
	private static final CfgPropItem keepArchiveFilesOpenFlagProp =
	  cfgProps.add("keepArchiveFilesOpenFlag", Boolean.FALSE);
	/** Configuration file property for the archive-none-voting-parms flag. */
	private static final CfgPropItem archiveNonVotingParamsFlagProp =
	  cfgProps.add("archiveNonVotingParamsFlag", Boolean.FALSE);
	/** Configuration file property for the archive poll time. */
	private static final CfgPropItem archivePollTimeProp =
	  cfgProps.add("archivePollTime", new Long(0L));
	
	/** LogFile object for recording memory-info logs, or null if none. */
	private LogFile memoryLogFileObj = null;
	/** MemoryInfoLogger object for recording memory-info logs, or null
	 * if none. */
	private MemoryInfoLogger memoryInfoLoggerObj = null;
	/** ThreadLogger object for recording thread-status logs, or null
	 * if none. */
	private ThreadLogger threadLoggerObj = null;
	/** Parameter for thread-status logging cycle interval. */
	private static final CfgPropItem threadLogIntervalSecsProp =
	  cfgProps.add("threadLogIntervalSecs", new Integer(0), null,
	    "Interval for thread-info logs (seconds, 0=none)");
	/** Parameter for memory-use logging cycle interval. */
	private static final CfgPropItem memoryLogIntervalSecsProp =
	  cfgProps.add("memoryLogIntervalSecs", new Integer(0), null,
	    "Interval for memory-info logs (seconds, 0=none)");
	/** Parameter name for the maximum age for memory-info logs
	 * (days). */
	private static final CfgPropItem memoryLogMaxAgeInDaysProp =
		cfgProps.add("memoryLogMaxAgeInDays",
			new Integer(180), null,
			"Maximum age for memory-info logs (days)");
	/** Parameter name for the switch interval for memory-info logs
	 * (days). */
	private static final CfgPropItem memoryLogSwitchDaysProp =
		cfgProps.add("memoryLogSwitchDays",
			new Integer(30), null,
			"Switch interval for memory-info logs (days)");
	/** Thread-logger log-file name. */
	private static final String THREAD_LOGGER_FNAME = "NSIServerThreads.log";
	/** Memory-info-logger log-file name. */
	private static final String MEMINFO_LOGGER_FNAME = "NSIServerMemInfo.log";
	
  /** Flag to set whether to use agent locations for polling lists */
  private static final CfgPropItem useAgentLocationsFlagProp =
    cfgProps.add("useAgentLocationsFlag", Boolean.FALSE);
  
  /** Flag to set whether to use RegEx to check agent Ids and Network codes */
  private static final CfgPropItem useCriteriaRegExFlagProp =
    cfgProps.add("useCriteriaRegExFlag", Boolean.FALSE);
  
  /** Parameter name for the "defaultUsageLevel" setting. */
  private static final CfgPropItem defaultUsageLevelProp =
    cfgProps.add("defaultUsageLevel", "", false);

  /** Parameter name for the "timeStampParamName" setting. */
	private static final CfgPropItem timeStampParamNameProp =
		cfgProps.add("timeStampParamName", "");
  
  /** Parameter name for the "sameStatusPercent" setting. */
  private static final CfgPropItem sameStatusPercentProp =
      cfgProps.add("sameStatusPercent",
          StationTable.getDefaultSameStatusPercent()).setValidator(
              StationTable.getSameStatusPerecentValidator());
	/** Configuration property for flag for using "hard" History object in
	 * station-params update queue. */
	private static final CfgPropItem hardHistoryFlagProp =
		cfgProps.add("hardHistoryFlag", Boolean.FALSE, false);

	//================================================

	/**
	 * Creates a new Server object.  This method is supposed to be invoked by
	 * the main method only.
	 * @see #main
	 */
	public Server() {
		// The start time is taken first so the preload of station-level caches later in runServer
		// can use it, in seconds, as its upper time bound.
		serverStartTimeMS = System.currentTimeMillis();
		serverStartTimeString = SnwFns.fixStr(SnwFns.getUsAsciiDateFormatter()
			.format(new Date(serverStartTimeMS)));
		// An empty or null "programName" setting keeps the default name, which getVersion reports.
		final String str;
		if ((str=programNameProp.stringValue()) != null &&
			  str.length() > 0) {
			programName = str;
		}
		//read the baseDir from the config file before the logs can be started.
		bDirStr = baseDirProp.stringValue();

		//Start memory-log file if desired:
		{
			final int memoryLogInterval;
			// A memory-log interval of 0 or less turns memory logging off, and both
			// memoryLogFileObj and memoryInfoLoggerObj stay null. shutdown checks both for null.
			if((memoryLogInterval=memoryLogIntervalSecsProp.intValue()) > 0)
			{
				//memory-log interval value > 0; create log file
				memoryLogFileObj = new LogFile(getLogFilePath(
				  MEMINFO_LOGGER_FNAME), LogFile.ALL_MSGS, 999, logFileGmtFlag,
				  true);
				//set memory-log-file switch interval
      	memoryLogFileObj.setLogFileSwitchIntervalDays(
      			memoryLogSwitchDaysProp.intValue());
				final int memLogMaxAgeInDays;
				// A max age of 0 or less leaves the log file's own default age limit in place
				// rather than passing 0 through.
				if((memLogMaxAgeInDays=memoryLogMaxAgeInDaysProp.intValue()) > 0)
				{	//max file age value set to non-zero value
					memoryLogFileObj.setMaxLogFileAge(memLogMaxAgeInDays);
				}
  			//create object for running thread to log memory info
      	memoryInfoLoggerObj = new MemoryInfoLogger(memoryLogFileObj,
      			memoryLogInterval);
			}
		}

		//if using a redirected console output (standard output and standard
		//error streams redirected to a log file) then open the file for
		//appending, with auto-flush enabled so all prints are captured.
    String consoleFileName = consoleRedirectFileNameProp.stringValue();
    // An empty redirect file name means console output is not redirected, and
    // consoleRedirectStream stays null.
    if (consoleFileName != null && consoleFileName.length() > 0) {
      // A relative redirect name goes into the log directory under the base directory, for example
      // "../" + "log/" + "console.txt" gives "../log/console.txt".
      consoleFileName = getLogFilePath(consoleFileName);
	  try {
		// The file is opened in append mode so earlier runs' output is kept. The second "true"
		// turns on auto-flush so each println reaches the file.
		consoleRedirectStream = new PrintStream(new BufferedOutputStream(
		    new FileOutputStream(consoleFileName, true)), true);
	  }
	  catch(Exception ex) {
		System.err.println("Server:  Error opening console redirect "+
		    "output file (\"" + consoleFileName + "\") for output:  " + ex);
		// If the file can't be opened, output stays on the original console streams.
		consoleRedirectStream = null;
	  }
	  if(consoleRedirectStream != null) {
		//created redirected output stream OK; write start message to it
		consoleRedirectStream.println();
		consoleRedirectStream.println("Console output redirect file "+
		    "for NSI Server opened " +
				UtilFns.timeMillisToString(System.currentTimeMillis()));
		// A test line is written and checked before System.out and System.err are switched. This
		// way a stream that can't be written never replaces the working console.
		if(!consoleRedirectStream.checkError()) {
		  //redirect stream written to OK; set output streams to it
		  try {
		    System.setOut(consoleRedirectStream);
		    System.setErr(consoleRedirectStream);
		  }
		  catch(Exception ex) {
		    System.err.println(
		        "Server:  Error redirecting console output to file (\"" +
		        consoleFileName + "\"):  " + ex);
		    // If redirecting fails, the stream is closed and dropped, so closeLogFiles will not
		    // write a closing message to it.
		    consoleRedirectStream.close();
		    consoleRedirectStream = null;
		  }
		}
		else {
		  System.err.println(
			  "Server:  Error writing to redirected console output "+
			  "file (\"" + consoleFileName + "\")");
		  // The write check failed, so the standard streams were never switched. Closing the
		  // stream here drops nothing the console still needs.
		  consoleRedirectStream.close();
		  consoleRedirectStream = null;
		}
	  }
    }
    
		String gLogFileNameStr = globalLogFileNameProp.stringValue();
		// The three-argument doesFileExist returns "" when the file is found nowhere. In that case
		// the name is placed under the log directory so a new file can be created there.
		String logFilePath = doesFileExist(gLogFileNameStr, bDirStr, "log");
		String logFileNameStr;
		if (logFilePath.equals("")) {
		  logFileNameStr = getLogFilePath(gLogFileNameStr);
		}
		else {
		  logFileNameStr = logFilePath;
		}
		final LogFile logFileObj;

	    //setup the logging
    logFileObj = LogFile.initGlobalLogObj(logFileNameStr,
        propLogLevel(logfileLogLevelProp), propLogLevel(consoleLogLevelProp),
        logFileGmtFlag, logFileUseDateInFnameFlag);
		if (logFileObj != null && logFileObj.isOpen()) {
		  log = logFileObj;
		}
		else {
		  //error opening the global logFile for some reason
		  System.err.println("Error opening log file.");
		  //logTo System.err instead
		  log = new LogFile(null, LogFile.NO_MSGS, LogFile.INFO,
		      logFileGmtFlag, logFileUseDateInFnameFlag);
		}
		// A max age of 0 means log files are kept forever, as the "logFilesMaxAgeDays" description
		// says.
		log.setMaxLogFileAge(logFilesMaxAgeDaysProp.intValue());

		//Start thread-info logger if desired:
		if (threadLogIntervalSecsProp.intValue() > 0)
		{	//thread-info logging option enabled
			//get max log-file age in days:
			final int logFilesMaxAgeDays = logFilesMaxAgeDaysProp.intValue();
			//get log-file info:
			final int threadLogIntervalMSecs =
					threadLogIntervalSecsProp.intValue()*1000;
			// The interval setting is in seconds and is converted to milliseconds just above, for
			// example 60 becomes 60000.
			final String threadLogFile =
					getLogFilePath(THREAD_LOGGER_FNAME);
			// A positive max age is passed on so the thread log is pruned like the other logs. At
			// 0 the logger is created without an age limit.
			if(logFilesMaxAgeDays > 0)
			{	//max log-file age value set; create object w/ parameter
				threadLoggerObj = new ThreadLogger(threadLogFile,
						threadLogIntervalMSecs,logFilesMaxAgeDays);
			}
			else
			{	//max log-file age value not set; create object w/o parameter
				threadLoggerObj = new ThreadLogger(threadLogFile,
						threadLogIntervalMSecs);
			}
		}
	}

  /**
   * Builds the path for a log file; relative names are placed in the
   * log directory under the base directory.
   * @param logFile log file to check.
   * @return the full path to log file.
   */
  private String getLogFilePath(String logFile) {
    // Only a leading "/" counts as an absolute path. Any other name is put under bDirStr + "log/",
    // for example "NSIserver.log" with base "../" gives "../log/NSIserver.log".
    if (!logFile.startsWith("/")) {
      logFile = bDirStr + LOG_DIRECTORY + logFile;
    }
    return logFile;
  }

  /**
   * Reads configuration files and creates main configuration objects.
   * Starts timed-polling threads to check files for updates. This method is
   * supposed to be invoked by the main method only.
   * @param ruleSetFileName rule set configuration file name.
   * @param stationInfoFileName station information configuration file name.
   * @param logParsingFlag true to log parsing information, false to not.
   * @return true if successful, false if error occurred.
   * @see #main
   */
	public boolean readConfigFiles(final String ruleSetFileName,
	    final String stationInfoFileName, final boolean logParsingFlag)
	{
    // parsingLogObj is null when parsing logging is off or its file won't open. Every parse call
    // and close below accepts or checks for that null.
    LogFile parsingLogObj = null;
		if(logParsingFlag)    //if set up file containing parsing data
		{
      String nsiParsingFileStr = configFileParsingLogfileProp.stringValue();
      String bDirPath = baseDirProp.stringValue();

      String nsiParsFilePath;
      nsiParsFilePath = doesFileExist(nsiParsingFileStr, bDirPath, "log");
      if (nsiParsFilePath.equals("")) {
        nsiParsFilePath= getLogFilePath(nsiParsingFileStr);
      }

      // The parsing log writes DEBUG and above to its file and nothing to the console.
      parsingLogObj = new LogFile(nsiParsFilePath,
          LogFile.DEBUG,
          LogFile.NO_MSGS,
          logFileGmtFlag,
          logFileUseDateInFnameFlag);
			parsingLogObj.setMaxLogFileAge(logFilesMaxAgeDaysProp.intValue());
			if(!parsingLogObj.isOpen())
			{	//error opening parsing-log log-file
				log.warning("Server.readConfigFiles:  Unable to "
				                 + "open \"NSIparsing.log\" log file");
				parsingLogObj = null;
			}
		}

		// The tables are created fresh on each call. The polling callbacks below parse into these
		// same objects, so later reloads update them in place.
		uLevelTable = new UsageLevelTable();
		sLevelTable = new StatusLevelTable();
		ruleSetTable = new RuleSetTable();
		// Any earlier rule-set polling thread is stopped before it is replaced, so two threads
		// never parse into the same tables.
		if(ruleSetCfgPollingThreadObj != null)
		  ruleSetCfgPollingThreadObj.terminate();
		ruleSetCfgPollingThreadObj = new FileMonPollingThread(ruleSetFileName,
		    configFilePollingIntervalMSProp.intValue(),
		    configFileAccessTimeoutMSProp.intValue(),
		    0,
		    true,
		    new FileMonPollingThread.FileDataCallBack()
			{
		       // This callback runs on the polling thread after the first start, not on the
		       // caller's thread. flagVal false means byteArr holds an error message rather than
		       // file data.
		       public void callBackMethod(boolean flagVal,byte[] byteArr)
		       {
		         if(flagVal)    //if OK then process station configuration data
		         {
               // A null array with flagVal true means the file was only checked again after an
               // earlier access error, and there is nothing to parse.
               if(byteArr != null)
               {
                 //read in and processed OK
                 if(ruleSetParserObj != null)
                 {    //data supplied and parser allocated OK
                   ruleSetParserObj.resetInput(new InputStreamReader(
                                                   new ByteArrayInputStream(
                       byteArr)));
                   // The parse goes into the live tables. A failed parse is logged, and no
                   // post-update setup is done for it.
                   if(ruleSetParserObj.parseStream(uLevelTable,sLevelTable,
                       ruleSetTable,helpStrTable,null))
                   {    //configuration parsed OK
                     log.info("Server.readConfigFiles:  Update of "
                                   + "rule-set file \"" + ruleSetFileName
                                   + "\" data processed");
                     // The defaults derived from the tables (unknown-status tag, usage-level
                     // range, default rule set) are rebuilt after every successful reload.
                     doPostRuleSetUpdateSetups();
					 			 if(stationInfoPollingThreadObj != null)
	                 {    //configuration parsed OK; 	
	                 	//force config read of stations once both ruleSet and
	                 	//stationConfig are read. otherwise, because the ruleSet
	                 	//is read first, the timers will be set to the default
	                 	//values preventing the Stations info from being read
	                 	//for one cycle
	                 	//This will cause the parse to happen immediately after
	                 	//rule set read. no problem.
	                 	stationInfoPollingThreadObj.fireForceFileRead();
					 			 }
                 }
                 else
                 {    //configuration parsing error
                   log.warning("Server.readConfigFiles:"
                       + "  Error in modified file \"" + ruleSetFileName
                       + "\":" + UtilFns.newline + ruleSetParserObj.getErrorMessage());
                 }
                 }
                 else
                 {    //parser not allocated
                   log.warning("Server.readConfigFiles:  "
                       + "Error reading modified configuration file "
                       + "\"" + ruleSetFileName + "\":  Parser not allocated");
                 }
               }
               else
               {    //no data returned; file was just checked
                 log.info("Server.readConfigFiles:  "
                     + "Successfully checked rule-set file \"" + ruleSetFileName
                     + "\" after access error");
               }
		         }
		         else
		         {    //error reading file; display message string
		           log.warning("Server.readConfigFiles:  "
		               + "Error reading modified configuration file "
		               + "\"" + ruleSetFileName + "\":  " + new String(byteArr));
		         }
		       }
		    }
		);
		
		// The first read is done synchronously before the polling threads start, so startup fails
		// at once on a missing or bad file instead of in a background thread.
		byte[] fileDataByteArr;
		try
		{
		  fileDataByteArr = ruleSetCfgPollingThreadObj.checkReadFileData(
		      true);    //get data
      // ERROR_ARRAY is a sentinel array compared by reference, not by content. A null result is
      // treated as the same failure.
      if(fileDataByteArr == FileMonPollingThread.ERROR_ARRAY ||
          fileDataByteArr == null)
      {    //error reading file
        log.error("Server.readConfigFiles:  Error reading configuration file "
                     + "\"" + ruleSetFileName + "\":  "
                     + ruleSetCfgPollingThreadObj.getErrorMessageString());
				// Every early return closes the parsing log, so its file is never left open on
				// failure.
				if(parsingLogObj != null)
					parsingLogObj.close();
        return false;
      }
	    }
		catch(Exception ex)
		{
      log.error("Server.readConfigFiles:  Error reading configuration file "
                   + "\"" + ruleSetFileName + "\":  " + ex);
			if(parsingLogObj != null)
				parsingLogObj.close();
			return false;    //if error then return
    }
	    //read OK; create input stream from data
	    ruleSetParserObj = new RuleSetParser(
	        new InputStreamReader(new ByteArrayInputStream(fileDataByteArr)));
	    // The regular-expression flag must be set before the first parse so criteria are read in
	    // that mode.
	    ruleSetParserObj.setUseCriteriaRegExFlag(
	        useCriteriaRegExFlagProp.booleanValue());
	    if(!ruleSetParserObj.parseStream(uLevelTable,sLevelTable,ruleSetTable,
	      helpStrTable,parsingLogObj))
    {    //configuration parsing error
	      log.error("Server.readConfigFiles:  Error in file "
	          + "\"" + ruleSetFileName + "\":"
	          + UtilFns.newline
	          + ruleSetParserObj.getErrorMessage());
				if(parsingLogObj != null)
					parsingLogObj.close();
        return false;
	      }
        // doPostRuleSetUpdateSetups needs ruleSetTable filled, so it runs only after a successful
        // parse.
        doPostRuleSetUpdateSetups();
    log.info("Server.readConfigFiles:  Rule-set file \"" + ruleSetFileName
        + "\" processed");
		// An earlier station polling thread is stopped first, for the same reason as the rule-set
		// thread.
		if(stationInfoPollingThreadObj != null)
      stationInfoPollingThreadObj.terminate();
    stationInfoPollingThreadObj = new FileMonPollingThread(stationInfoFileName,
        configFilePollingIntervalMSProp.intValue(),
        configFileAccessTimeoutMSProp.intValue(),
        0,
        true,
        new FileMonPollingThread.FileDataCallBack()
      {
         public void callBackMethod(boolean flagVal,byte[] byteArr)
         {
           if(flagVal)    //if OK then process station configuration data
           {
             // As with rule sets, a null array with flagVal true is only a re-check after an
             // access error.
             if(byteArr != null)
             {
               //read in and processed OK
               if(stationInfoParserObj != null)
               {    //data supplied and parser allocated OK
			   					//Note: The StationInfoParser will set all the proper
			   					//references to the new stationsTable so this method
			   					//does not have any need to use the values
				 					//The original ref kept here as stationsTable
               stationInfoParserObj.resetInput(new InputStreamReader(
                                               new ByteArrayInputStream(byteArr)));
               // A reload passes no parsing log, so only the initial parse is written to the
               // parsing-log file.
               if(stationInfoParserObj.parseStream(null,getDefaultUsageLevel()))
               {    //configuration parsed OK
                 log.info("Server.readConfigFiles:  Update of stations-info "
		           + "file \"" + stationInfoFileName + "\" data processed; "
		           + "station count:  " + stationsTable.stationCount());
				 // The true value marks a running server: list errors are logged as warnings, and
				 // the same-status thread is started or stopped at once.
				 doPostReadConfigSetups(true);
               }
               else
               {    //configuration parsing error
                 log.warning("Server.readConfigFiles:"
                     + "  Error in modified file \"" + stationInfoFileName
                     + "\":" + UtilFns.newline + stationInfoParserObj.getErrorMessage());
               }
               }
               else
               {    //parser not allocated
                 log.warning("Server.readConfigFiles:  "
                     + "Error reading modified configuration file "
                     + "\"" + stationInfoFileName + "\":  Parser not allocated");
               }
             }
             else
             {    //no data returned; file was just checked
               log.info("Server.readConfigFiles:  "
                   + "Successfully checked stations-info file \""
                   + stationInfoFileName + "\" after access error");
             }
           }
           else
           {    //error reading file; display message string
             log.warning("Server.readConfigFiles:  "
                 + "Error reading modified configuration file "
                 + "\"" + stationInfoFileName + "\":  " + new String(byteArr));
           }
         }
      }
    );
    try
    {
      fileDataByteArr = stationInfoPollingThreadObj.checkReadFileData(
          true);    //get data
      if(fileDataByteArr == FileMonPollingThread.ERROR_ARRAY ||
          fileDataByteArr == null)
      {    //error reading file
        log.error("Server.readConfigFiles:  Error reading configuration file "
                     + "\"" + stationInfoFileName + "\":  "
                     + stationInfoPollingThreadObj.getErrorMessageString());
				if(parsingLogObj != null)
					parsingLogObj.close();
        return false;
      }
    }
    catch(Exception ex)
    {    //error reading configuration data
      log.error("Server.readConfigFiles:  Error reading configuration file "
                   + "\"" + stationInfoFileName + "\":  " + ex);
			if(parsingLogObj != null)
				parsingLogObj.close();
      return false;
    }
      //read OK; create input stream from data
      stationInfoParserObj = new StationInfoParser(new InputStreamReader(
          new ByteArrayInputStream(fileDataByteArr)),ruleSetTable);
      // The table references are taken from the parser before parseStream fills them. On reloads
      // the parser updates these same objects.
      stationsTable = stationInfoParserObj.getStationsTable();
      groupsTable = stationInfoParserObj.getGroupsTable();
      networksTable = stationInfoParserObj.getNetworksTable();
      // The agents table is tied to the main stations table before parsing so agent groups see the
      // stations as they are added.
      agentsTable.setMainStationsTable(stationsTable);
      if(!stationInfoParserObj.parseStream(parsingLogObj,getDefaultUsageLevel()))
      {    //configuration parsing error
        log.error("Server.readConfigFiles:  Error in file "
            + "\"" + stationInfoFileName + "\":"
            + UtilFns.newline
            + stationInfoParserObj.getErrorMessage());
				if(parsingLogObj != null)
	      parsingLogObj.close();
        return false;
      }
    
    log.info("Server.readConfigFiles:  Initial stations-info file \""
        + stationInfoFileName + "\" data processed; "
	      + "station count:  " + stationsTable.stationCount());

		if(parsingLogObj != null)
			parsingLogObj.close();

    // Polling starts only after both files have loaded once. A callback therefore can't race the
    // initial parse or run with a null parser.
    ruleSetCfgPollingThreadObj.start();  //start polling threads
    stationInfoPollingThreadObj.start();

    // The false value means the server is not yet running: list errors are logged as errors, and
    // starting the same-status thread is left to initCORBAservices.
    return (doPostReadConfigSetups(false));
	}

	/**
	 * Do post-ruleSet-table-update setups.
	 */
	private void doPostRuleSetUpdateSetups()
	{
		// The "unknown" status tag is replaced before the usage range is computed, so later
		// parsing and the subset tables see the new tag.
		if(ignoreUnknownFlagProp.booleanValue())
		{	//enable set to ignore parameters with unknown status levels
			setupIgnoreUnknownStatusLevel();
		}
		setHiLoUsageLevs();
		// If no rule set is named "DefaultRuleSet", the first one in the table is used. With an
		// empty table defRuleSetObj becomes null.
		if((defRuleSetObj=ruleSetTable.get(DEF_RULESET_NAME)) == null)
		{	//no default ruleSet object found by name
			final Enumeration e = ruleSetTable.elements();
			Object obj;
			if(e.hasMoreElements() && (obj=e.nextElement()) instanceof RuleSet)
			{	//table has at least 1 ruleSet and next element is a ruleSet
				defRuleSetObj = (RuleSet)obj;    // use it
			}
		}
	}

	/**
	 * Do post-read-config-file setups.
	 * @param serverRunningFlag true if server is running.
	 * @return true if successful, false if error occurred.
	 */
  private boolean doPostReadConfigSetups(final boolean serverRunningFlag)
  {
	// The subset table is rebuilt from the current group tables each time, so all earlier
	// same-status flags are cleared before the list is applied again.
	setupSubsetPropTable();
  	String str;
  	final Vector vec;
  	// An empty "sameStatusSubsets" setting flags no subsets and leaves the same-status thread flag
  	// as it is.
  	if((str=sameStatusSubsetsProp.stringValue()) != null && str.length() > 0)
  	{	//list for same-status subsets property set
  		// A null vector means the quoted, comma-separated list could not be parsed.
  		if((vec=UtilFns.quotedStringsToVector(str,',',false)) != null)
  		{	//non-null vector returned; list format OK
	  		final Enumeration e = vec.elements();
	  		Object nameObj;
	  		Object tableObj;
	  		while(e.hasMoreElements())
	  		{	//for each item in list
	  			// Each name must match a key of subsetPropTable ("Group", "Network", "Agent",
	  			// "Performance" or "Votable"). The first bad name ends the call, and names before
	  			// it have already been flagged.
	  			if(!((tableObj=subsetPropTable.get(nameObj=e.nextElement())) instanceof
	  			    SubsetPropInfo))
	  			{	//item not valid name for subset-property
	  				str = "Invalid item in list for \""+
	  				    sameStatusSubsetsProp.getName()+
	  				    "\" parameter (" + nameObj + ")";
	  				// While the server runs, a bad list after a reload is only a warning. At
	  				// startup it is an error and makes startup fail.
	  				if(serverRunningFlag)
	  					log.warning(str);
	  				else
	  					log.error(str);
	  				return(false);
	  			}
	  			//set SubsetPropInfo object to check same-status info
	  			((SubsetPropInfo)tableObj).setCheckSameStatusFlag(true);
	  			// At startup performNowFlag is false, so this only records the wish. The thread is
	  			// started from initCORBAservices.
	  			setSameStatusThreadFlag(true,serverRunningFlag);
	  		}
  		}
  		else
  		{	//null vector returned; list format bad
  			str = "Illegal list format in value for \""+
  			    sameStatusSubsetsProp.getName()+
  			    "\" parameter (" + sameStatusSubsetsProp.stringValue() +
  			    ")";
    		if(serverRunningFlag)
    			log.warning(str);
    		else
    			log.error(str);
  			return(false);
  		}
  	}
  	return(true);
  }

  /**
   * start CORBA services and register objects.
   * @param args command-line parameters
   * @param daemonFlag true if running as a daemon.
   * @return true if successful, false if error occurred.
   */
  private boolean initCORBAservices(final String[] args,
	final boolean daemonFlag)
  {
	// Several ORB settings are passed as system properties, so this method changes JVM-wide state.
	log.debug2("Entered 'initCORBAservices()' method");
	String boaHostStr = "ooc.boa.host";
    log.info("Registering CORBA Services...");
    // props is the live system property set, so each setProperty below is seen process-wide at
    // once.
    Properties props = System.getProperties();
    props.setProperty("org.omg.CORBA.ORBClass", "com.veltania.CORBA.ORB");
    props.setProperty("org.omg.CORBA.ORBSingletonClass",
        "com.veltania.CORBA.ORBSingleton");
    props.setProperty("ooc.config", getOrbCfgFilePath());
    //set up event-channel ORB if needed:
    if(useSepEvtChOrbFlagProp.booleanValue())
		{	//property set for using separate event-channel ORB
			try
			{
				// The event-channel ORB gets its own copy so its host setting does not change the
				// main ORB's properties.
				final Properties evtChProps = (Properties)props.clone();
				String str;
				// An empty event-channel address falls back to the local host address.
				if((str=evtChOrbIPAddressProp.stringValue()) == null ||
				    str.length() <= 0)
					str = UtilFns.getLocalHostIP();
      	evtChProps.setProperty("ooc.boa.host",str);
					// The system properties are briefly replaced by the event-channel copy while
					// that ORB starts. They are set back to the main set further below.
					System.setProperties(evtChProps);
				evtChOrbObj = (ORB)ORB.init(args,evtChProps);
				final BOA evtChBoaObj =  (BOA) evtChOrbObj.BOA_init(args,evtChProps);
				// With a separate event-channel ORB, evtChOrbObj is set here. Otherwise it stays
				// null until the main ORB exists.
				evtChBoaObj.init_servers();
      	log.debug("evtChORB 'ooc.boa.host' = "
      	    + evtChProps.getProperty("ooc.boa.host"));
				
			}
			catch(Exception ex)
			{
				log.error("initCORBAservices evtChORB error:  " + ex);
				ex.printStackTrace();
				return(false);
			}
		}
    else  //event-channel ORB is set to main ORB after it is created
    {	 evtChOrbObj = null;  }
    String str;
    // An empty "hostIPAddress" leaves the host to the ORB config file or to the local address
    // found below.
    if((str=hostIPAddressProp.stringValue()) != null && str.length() > 0)
    {	//host IP address parameter has a non-null string
  	  	//if value is not "0.0.0.0", then check that it's a valid IP address
  		if(!str.equals("0.0.0.0"))
  		{
  			// Any other value must be a valid IP address, or startup fails.
  			if(!UtilFns.isIPAddress(str))
  			{	//value is not "0.0.0.0" and not a valid IP address
		    	log.error("Invalid IP address value (\"" + str + "\") for " +
		    				"\"" + hostIPAddressProp.getName() + "\" parameter");
		    	return(false);
  			}
	      props.setProperty(boaHostStr,str);
  		}
    }
    else if((str=props.getProperty(boaHostStr)) == null || str.length() <= 0)
    {		//value has not yet been set (may be set in ORB config file)
      if(UtilFns.isIPAddress(str=UtilFns.getLocalHostIP()))
      {		//test to see if IP address is valid
	    	props.setProperty(boaHostStr,str);
      }
    }
    log.debug("Property \"" + boaHostStr + "\" = \"" +
      props.getProperty(boaHostStr,"(null)") + "\"");
    // The port setting is a short, so values above 32767 can't be set through it.
    props.setProperty("ooc.boa.port",Short.toString(
        orbPortNumProp.shortValue()));
		// Writing the main properties back undoes the event-channel copy installed above.
		System.setProperties(props);
    // The station names are taken now, from the table loaded at startup, for the gather-stations
    // thread created after the loop.
    final Enumeration stationNamesEnum = stationsTable.getKeysVector().
    elements();
    Hashtable completeStations;
    try
    {
		log.debug2("Creating CORBA ORB and BOA");
		orb = (ORB) ORB.init(args,props);
		boa = (BOA) orb.BOA_init(args,props);

		// Without a separate event-channel ORB, the main ORB handles the event channels and the
		// terminate listener.
		if(evtChOrbObj == null)
			evtChOrbObj = orb;
      //repeat connection attempts until they work.
      //if a timeout happens, report to the log and
      // return false.
      int errorCount = 0;
      String errorMsgStr = null;
      final long startTime;
      long lastRepTime;
      // Both times start equal, so the first failure is reported only after 10 seconds.
      lastRepTime = startTime = System.currentTimeMillis();
      while(true)
      {	//keep trying until connection made
	    org.omg.CORBA.Object ctaResultObj = null;
	    org.omg.CORBA.Object ctaMsgObj = null;
	    org.omg.CORBA.Object supplierObj = null;
	    org.omg.CORBA.Object staticObj = null;
	    org.omg.CORBA.Object dynamicObj = null;
      // On the first pass, and after any success, no message is pending and the loop tries at once
      // without sleeping.
      if(errorMsgStr != null)
      {	//last thru while had error
    	  final long timeVal;
  			// A failure is logged at most once every 10 seconds. The count shown is the number of
  			// reports, not the number of attempts.
  			if((timeVal=System.currentTimeMillis()) > lastRepTime +
  			    NREADY_REPORT_TIMEMS || timeVal > startTime +
  			      NREADY_ABORT_TIMEMS)
  			{	//time past report limit
  				//display error string and setup for next report time
      	    log.error(errorMsgStr + " (count=" + (++errorCount) + ")");
  				lastRepTime = timeVal;
  			}
        // After 10 minutes without all channels ready, startup is given up and false is returned.
        if(timeVal > startTime + NREADY_ABORT_TIMEMS)
        {	//time past abort limit
            return(false);
        }
    	errorMsgStr = null;     //clear error message
    	try
    	{	//yield for 1/2 second
  				// Waiting 500 ms between attempts keeps the retry from spinning while the event
  				// services come up.
  				Thread.sleep(500);
    	}
    	catch(InterruptedException ex2)
    	{	} //ignore exception
      }
      try
      {
			log.debug2("Resolving initial reference to \"CaRequestEventService\"");
      		// All five channels must resolve in one pass. If any one fails, the whole set is
      		// resolved again on the next pass.
      		supplierObj =
	  	    evtChOrbObj.resolve_initial_references("CaRequestEventService");
			log.debug2("Resolving initial reference to \"DynAgentEventService\"");
	    	dynamicObj = evtChOrbObj.resolve_initial_references("DynAgentEventService");
			log.debug2("Resolving initial reference to \"StatAgentEventService\"");
	    	staticObj = evtChOrbObj.resolve_initial_references("StatAgentEventService");
			log.debug2("Resolving initial reference to \"CtaMsgEventService\"");
	    	ctaMsgObj = evtChOrbObj.resolve_initial_references("CtaMsgEventService");
			log.debug2("Resolving initial reference to \"CtaResultEventService\"");
	    	ctaResultObj = evtChOrbObj.resolve_initial_references("CtaResultEventService");
      }
      catch(Exception ex)
      {	// continue in the while until finished
				// Resolving errors are only logged at debug level here. The timed report at the
				// top of the loop logs them as errors.
				errorMsgStr =
				    "initCORBAservices error:  Unable to resolve event channels; msg: " + ex;
				log.debug2(errorMsgStr);
				log.debug3(UtilFns.getStackTraceString(ex));
				continue;
		  }
		  // resolve_initial_references may return null without throwing, so nulls are retried like
		  // errors.
		  if(supplierObj != null && dynamicObj != null &&
		      staticObj != null && ctaMsgObj != null && ctaResultObj != null)
		  {
		    final EventChannel supplierE;
		    final EventChannel dynamicE;
		    final EventChannel staticE;
		    final EventChannel ctaMsgE;
		    final EventChannel ctaResultE;
			try
			{
				log.debug2("Narrowing event-channel object for \"CaRequestEventService\"");
		    	supplierE =	EventChannelHelper.narrow(supplierObj);
				log.debug2("Narrowing event-channel object for \"DynAgentEventService\"");
			  	dynamicE = EventChannelHelper.narrow(dynamicObj);
				log.debug2("Narrowing event-channel object for \"StatAgentEventService\"");
			  	staticE = EventChannelHelper.narrow(staticObj);
				log.debug2("Narrowing event-channel object for \"CtaMsgEventService\"");
			  	ctaMsgE = EventChannelHelper.narrow(ctaMsgObj);
				log.debug2("Narrowing event-channel object for \"CtaResultEventService\"");
			  	ctaResultE = EventChannelHelper.narrow(ctaResultObj);
		    }
		    catch(Exception ex)
		    {	// continue in the while until finished
				  errorMsgStr =
				      "initCORBAservices error:" +
				      "  Unable to narrow event channel objects; msg: " + ex;
				  log.debug2(errorMsgStr);
				  log.debug3(UtilFns.getStackTraceString(ex));
				  continue;
		    }
		    if(supplierE != null && dynamicE != null &&
		        staticE != null && ctaMsgE != null && ctaResultE != null)
		    {
		      final SupplierAdmin supplierAdmin = supplierE.for_suppliers();
		      final SupplierAdmin ctaMsgAdmin = ctaMsgE.for_suppliers();

					final ProxyPushConsumer sToCaConsumer =	supplierAdmin.obtain_push_consumer();
					final ProxyPushConsumer ctaMsgConsumer = ctaMsgAdmin.obtain_push_consumer();

    			// Both outbound wrappers are built before their consumers connect. A retry after a
    			// failed connect builds them again, replacing these fields.
    			spRequest = new S2CA_impl(this,sToCaConsumer);
	  			ctaMsg = new S2CTA_impl(this,ctaMsgConsumer);
	 			try
			    {
			    	//the consumers to send data to the Control agents
					log.debug2("Connecting consumer object for \"CaRequestEventService\"");
	  				// Connecting with a null supplier means the server is pushing to these
	  				// channels and does not want disconnect callbacks.
	  				sToCaConsumer.connect_push_supplier(null);
					log.debug2("Connecting consumer object for \"CtaMsgEventService\"");
	  				ctaMsgConsumer.connect_push_supplier(null);
			    }
			    catch(Exception ex)
			    {	// continue in the while until finished
						errorMsgStr = "initCORBAservices error:  " + ex;
					log.debug2(errorMsgStr);
					log.debug3(UtilFns.getStackTraceString(ex));
					continue;
			    }

		      final ConsumerAdmin dynamicConsumerAdmin = dynamicE.for_consumers();
				  final ConsumerAdmin staticConsumerAdmin = staticE.for_consumers();
				  final ConsumerAdmin ctaResultConsumerAdmin = ctaResultE.for_consumers();

					final ProxyPushSupplier dynamicSupplier = dynamicConsumerAdmin.obtain_push_supplier();
				  final ProxyPushSupplier staticSupplier = staticConsumerAdmin.obtain_push_supplier();
				  final ProxyPushSupplier ctaResultSupplier = ctaResultConsumerAdmin.obtain_push_supplier();

					// completeStations is shared between the static-parameter receiver and the
					// gather-stations thread created after the loop.
					completeStations = new Hashtable();
				  spReceive = new CA2S_sp_impl(this,staticSupplier,completeStations);
			  	dpReceive = new CA2S_dp_impl(this,dynamicSupplier);
				  ctaResult = new CTA2S_impl(this,ctaResultSupplier);

		      try
			  {
		    	log.debug2("Connecting supplier object for \"DynAgentEventService\"");
					// From here on the event channels can push data into these receivers, so the
					// server tables must already be loaded, which runServer ensures.
					dynamicSupplier.connect_push_consumer(dpReceive);
	    			log.debug2("Connecting supplier object for \"StatAgentEventService\"");
					staticSupplier.connect_push_consumer(spReceive);
	    			log.debug2("Connecting supplier object for \"CtaResultEventService\"");
					ctaResultSupplier.connect_push_consumer(ctaResult);
			  }
			  catch(Exception ex)
			  {	// continue in the while until finished
						errorMsgStr = "initCORBAservices error:  " + ex;
						log.debug2(errorMsgStr);
						log.debug3(UtilFns.getStackTraceString(ex));
						continue;
			  }

				log.debug2("Creating GUIAcceptor implementation object");
				// The inactivity timeout is given in seconds, 300 by default.
				gAccept = new GUIAcceptor_impl(this,inactivityTimeoutProp.longValue());
				try
				{
	    			log.debug2("Opening GUIAcceptor IOR file for writing");
					// The GUI acceptor's reference is written as a string so clients can find it.
					// The relative file name is opened from the working directory, not the base
					// directory.
					final PrintWriter out = new PrintWriter(new FileOutputStream(
					    guiAcceptorIORFileProp.stringValue()));
	    			log.debug2("Writing reference to GUIAcceptor IOR file");
					// The reference comes from the main ORB even when the event channels use a
					// separate ORB.
					out.println(orb.object_to_string(gAccept));
					out.flush();
					out.close();
				}
				catch(Exception ex)
				{
		    		log.error("initCORBAservices:  Error creating GUI Acceptor IOR "+
				    		"file:  " + ex);
						// Unlike channel errors, failing to write the IOR file is not retried and
						// ends startup.
						return(false);
				}

        log.debug2("Starting the GUIAcceptor manager thread");
				gAcceptThread = new Thread(gAccept);
				gAcceptThread.start();
				// Leaving the loop only happens once all channels are connected and the acceptor
				// thread has started.
				break;  //out of while(true)
		    }
		    else
		    {	// continue in the while until finished
        	errorMsgStr = "initCORBAservices error:  "
	    	  + "Unable to narrow event channel objects; null object(s)";
			log.debug2(errorMsgStr);
		    }
		  }
		  else
		  {	// continue in the while until finished
          	errorMsgStr = "initCORBAservices error:  "
	    	  + "Unable to resolve event channels; null object(s)";
			log.debug2(errorMsgStr);
		  }
      }

    }
    catch(Exception ex)
    {
		log.error("initCORBAservices error:  " + ex);

		ex.printStackTrace();

      return(false);
    }
		log.debug2("Starting the gather-stations thread");
		// Gathering starts only after CORBA is ready, because it sends requests through spRequest
		// and waits on spReceive.
		gatherStations = new GatherStations(this,spReceive,spRequest,
	          stationNamesEnum, completeStations);
		gStationsThread = new Thread(gatherStations);
		gStationsThread.start();
		// This starts the same-status thread that a startup call to doPostReadConfigSetups only
		// flagged.
		doSameStatusStartStop();
    log.debug2("Starting the terminate-message listener");
		tMsgListenerObj = new TerminateMsgListener(TERM_ALL_MSG,
			  TERM_SERVER_MSG, getOrbCfgFilePath())
    {
      // A terminate message stops the whole process. An acknowledgement is sent first, and
      // shutdown runs before System.exit.
      public void terminateMsgReceived(String msgStr)
      {
        Server.this.log.info("Received terminate message from event channel");

	//send an acknowledge msg if possible
	if(!sendEvtChMessage(ACK_SERVER_MSG)){
	  Server.this.log.warning("Error sending terminate-acknowledge message:  " +
	              getErrorMessage());
	}
  	
        //shutdown all threads and exit clean
        Server.this.shutdown();
        System.exit(0);
      }
      public void badSiteTerminateMsgReceived(String msgStr)
      {
        Server.this.log.info("Received terminate message with invalid site-ID "+
            "from event channel");
      }
    };
    // Failing to set up the listener is only a warning. The server runs on, but can't be stopped
    // through the event channel.
    if(tMsgListenerObj.getErrorFlag())
    {
      log.warning("Error creating terminate-message listener"+
                       ":  " + tMsgListenerObj.getErrorMessage());
      tMsgListenerObj = null;
    }
    else if(!tMsgListenerObj.connectToEventChannel(evtChOrbObj))
    {
      log.warning("Error connecting terminate-message listener:  "
                       + tMsgListenerObj.getErrorMessage());
      tMsgListenerObj = null;
    }

		log.info("Server started successfully");
		// In daemon mode the BOA's impl_is_ready is used to serve requests. Otherwise init_servers
		// is called and control returns to runServer's console loop.
		if(daemonFlag)
			boa.impl_is_ready(null);
		else
			boa.init_servers();
		log.debug2("Exiting 'initCORBAservices()' method");
		return(true);
  }
  
  /**
   * Sets up to make the "ignoreUnknown" status level.
   */
  private void setupIgnoreUnknownStatusLevel()
  {
	  // With an empty status table there is no maximum to build on, and the unknown tag is left
	  // unchanged.
	  if(sLevelTable.size() > 0)
	  {	//status-level table has at least 1 entry
	  	//create new "ignoreUnknown" status level tag using name, color and
	  	//description settings from original definition:
	  	final StatusLevelTag tagObj = StatusLevelTag.getUnknownStatusTag();
	  	// The new tag keeps the unknown tag's name, color and description, but its value is one
	  	// above the highest defined level, for example levels 0 to 3 give 4.
	  	final StatusLevelTag newTagObj =
	  		new StatusLevelTag(
	  			tagObj.getName(),
	  			sLevelTable.getMaxTagValue() + 1,
	  			tagObj.getColorRGB(),
	  			tagObj.getDescription());
	    // The shared unknown tag is replaced before the table is updated, so later lookups return
	    // the new tag.
	    StatusLevelTag.setUnknownStatusTag(newTagObj);

	    //add "ignoreUnknown" status level to status-level table:  first
	    //remove existing entry then add new entry:
	  sLevelTable.remove(newTagObj.getName());
	  sLevelTable.add(newTagObj);
	  }
  }
  
  /**
   * Set high and low Usage levels for the 'gaps and overlaps' behavior.
   */
  private void setHiLoUsageLevs()
  {
	    final Enumeration lTagEnum = uLevelTable.elements();
	    // With no LevelTag in the table, both bounds stay 0.
	    int lowLev = 0;
	    int highLev = 0;
	    boolean firstThrough = true;
	    while(lTagEnum.hasMoreElements())
	    {
	      final Object lTagObj = lTagEnum.nextElement();
	      if(lTagObj instanceof LevelTag)
	      {
	        final LevelTag lTag = (LevelTag)lTagObj;
	        final int tmpLev = lTag.getValue();
	        // The first tag seeds both bounds, so negative values are handled. For example, values
	        // 2, 5 and -1 give low -1 and high 5.
	        if(firstThrough)
	        {
	          highLev = tmpLev;
	          lowLev = tmpLev;
	          firstThrough = false;
	        }
	        if(tmpLev < lowLev)
	          lowLev = tmpLev;
	        if(tmpLev > highLev)
	          highLev = tmpLev;
	      }
	    }
	    lowestUseLev = lowLev;
	    highestUseLev = highLev;
	}
  
  /**
	 * Sets up collection of entries for each subset-property group-table type.
	 */
	private void setupSubsetPropTable()
	{
		// The table is rebuilt from scratch, which drops any same-status flags set by an earlier
		// call.
		subsetPropTable.clear();   //make sure's empty
		// groupsTable, networksTable and stationsTable must already be set by the station parser
		// before this runs. Only the Agent entry gets an updater.
		subsetPropTable.put(GROUP_PROPERTY_STRING,new SubsetPropInfo(
				GROUP_PROPERTY_STRING,
				(byte)36,
				groupsTable,null));
		subsetPropTable.put(NETWORK_PROPERTY_STRING,new SubsetPropInfo(
				NETWORK_PROPERTY_STRING,
				(byte)36,
				networksTable,null));
		subsetPropTable.put(AGENT_PROPERTY_STRING,new SubsetPropInfo(
				AGENT_PROPERTY_STRING,
				(byte)100,
				agentsTable,
				new SubsetPropInfo.AgentStationsUpdater()));
		// The Performance and Votable tables are built from the current status levels, so they
		// reflect the levels as of this rebuild.
		subsetPropTable.put(PERFORMANCE_PROPERTY_STRING,new SubsetPropInfo(
				PERFORMANCE_PROPERTY_STRING,
				(byte)-92,
				new PerformanceGroupTable(stationsTable,sLevelTable.elements()),
				null));
		subsetPropTable.put(VOTABLE_PROPERTY_STRING,new SubsetPropInfo(
				VOTABLE_PROPERTY_STRING,
				(byte)-92,
				new VotableGroupTable(stationsTable,sLevelTable.elements()),
				null));
	}

  /**
   * Set same-status thread flag and start/stop desired thread.
   * @param flgVal true for thread running desired, false otherwise.
   * @param performNowFlag true to change thread state now; if false then
   * thread state change occurs on next call to 'doSameStatusStartStop()'.
   */
  private void setSameStatusThreadFlag(final boolean flgVal,
		  												final boolean performNowFlag)
  {
	  // Setting the flag to the value it already has does nothing, even when performNowFlag is
	  // true.
	  if(flgVal != sameStatusThreadFlag)
	  {	//new flag is different from current flag setting
		  sameStatusThreadFlag = flgVal;
		  if(performNowFlag)    //if requested then perform thread change
			  doSameStatusStartStop();
	  }
  }

  /**
   * Stop and restart same-status thread; any previous thread instance is
   * terminated before creating new thread instance.
   */
  private void doSameStatusStartStop()
  {
	  if(sameStatusThreadFlag)    //if flag then start new thread
	  {
	  	// A running thread is always terminated and replaced, so a changed poll delay takes
	  	// effect.
	  	if(sameStatusThreadObj != null && sameStatusThreadObj.isAlive())
	  		sameStatusThreadObj.terminate();
			log.debug2("Starting the same-stations-status thread");
			sameStatusThreadObj = new SameStatusThread(this,
			    sameStatusPollDelayProp.intValue() * 1000); //convert to ms
			sameStatusThreadObj.start();
	  }
	  else if(sameStatusThreadObj != null)
	  {	  //flag not set for thread; terminate existing thread
	  	// The thread reference is cleared so a later start creates a new thread.
	  	sameStatusThreadObj.terminate();
	  	sameStatusThreadObj = null;
	  }
  }
  
  /**
   * close the log files. intended to be called from shutdown.
   */
  private void closeLogFiles()
  {
    //try to close logFiles
    if(log != null && log.isOpen())
      log.close();
   
    //if consoleRedirect then write shutdown message to redirect file:
    if(consoleRedirectStream != null)
    {
      // The closing message goes to the redirect file after the main log is closed, so it is the
      // last line written.
      consoleRedirectStream.println(
		      			"Console output redirect file for NSI Server closed " +
						UtilFns.timeMillisToString(System.currentTimeMillis()));
	  consoleRedirectStream.close();
	  consoleRedirectStream = null;
    }
  }

  /**
   * Terminate threads and deregister CORBA objects.
   */
  public void shutdown() 
  {  
    // The flag is set first so other threads can see through getServerTerminatingFlag that
    // shutdown has begun.
    serverTerminatingFlag = true;  //signal that terminating

    //shut down the polling threads
    if(stationInfoPollingThreadObj != null)
    {
      // The polling threads stop first so no config reload can change the tables while the rest
      // shuts down.
      stationInfoPollingThreadObj.terminate();
      stationInfoPollingThreadObj = null;
    }

    if(ruleSetCfgPollingThreadObj != null)
    {
      ruleSetCfgPollingThreadObj.terminate();
      ruleSetCfgPollingThreadObj = null;
    }
    
    //stop the same-status thread if it's running:
    if(sameStatusThreadObj != null)
    {
    	sameStatusThreadObj.terminate();
    	sameStatusThreadObj = null;
    }
    
    //shut down the gathering of static parameters
    if(gatherStations != null)
			gatherStations.terminateThread();
    // The join waits at most one second, so a gather thread that hangs can't block shutdown.
    if(gStationsThread != null && gStationsThread.isAlive())
    {
      gStationsThread.interrupt();
      try
      {  gStationsThread.join(1000);  }
      catch(InterruptedException ex)
	  	{  } //ignore this
	}
	// The references are cleared whether or not the thread finished within the wait.
	gStationsThread = null;
	gatherStations = null;
	
	//Deregister the GUIAcceptor with the ORB and tell its thread to shutdown
	if(gAccept != null)
		gAccept.terminateThread();
	// The acceptor is disconnected from the ORB only after its thread has been asked to stop.
	if(gAcceptThread != null && gAcceptThread.isAlive())
	{
		gAcceptThread.interrupt();
		try
		{	gAcceptThread.join(1000);  }
		catch(InterruptedException ex)
		{  }
	orb.disconnect(gAccept);
	gAcceptThread = null;
	gAccept = null;
	}
		  // This covers the case where the acceptor thread was never started or has already ended.
		  if(gAccept != null)
			orb.disconnect(gAccept);
		  gAcceptThread = null;
		  gAccept = null;

	//shutdown the History Archive Worker Threads:
	ParamHistoryTable.terminateArchiveWorkerThreads();

	// Control-message managers are only told to stop. Their entries stay in ctaMsgManHash.
	Object msgManThreadObj;
    Enumeration msgManThreadsEnum = ctaMsgManHash.elements();
    while(msgManThreadsEnum.hasMoreElements())
    {
      if((msgManThreadObj=msgManThreadsEnum.nextElement()) instanceof
          CTA_Msg_Manager)
        ((CTA_Msg_Manager)msgManThreadObj).terminateThread("Terminating Thread.");
    }
    // Each event-channel proxy is disconnected and its field cleared. For example,
    // requestStationSPs returns false once spRequest is null.
    if(dpReceive != null)
    {
      dpReceive.disconnect_push_consumer();
      dpReceive = null;
    }
    if(spReceive != null)
    {
      spReceive.disconnect_push_consumer();
      spReceive = null;
    }
    if(spRequest != null)
    {
      spRequest.disconnect_push_supplier();
      spRequest = null;
    }
    if(ctaMsg != null)
    {
      ctaMsg.disconnect_push_supplier();
      ctaMsg = null;
    }
    if(ctaResult != null)
    {
      ctaResult.disconnect_push_consumer();
      ctaResult = null;
    }
    
    //stop the levels-caches purge thread if it's running:
    if(isStationLevelsCacheEnabled() && stationsTable != null)
    {
    	// The purge thread is only running when the cache is enabled, which is what the check
    	// above tests.
    	stationsTable.stopLevelsCachesPurgeThread();
    }
	
		//stop the thread for logging memory info
    if(memoryInfoLoggerObj != null)
    {
      memoryInfoLoggerObj.terminate();
    }
		// The memory log file is closed after its logger thread is told to stop.
		if(memoryLogFileObj!=null)
		  memoryLogFileObj.close();
		//stop thread-info logger if desired:
		if(threadLoggerObj != null)
		{	//thread-info logging option enabled
			//tell thread to stop
			threadLoggerObj.terminate();
		}
	
		// Log files are closed near the end so messages from the steps above can still be written.
		closeLogFiles();

  	try
  	{ //yield for 500ms, for the close log message to flush
    	// The short pause gives the closed logs and the redirect stream time to flush before a
    	// following System.exit.
    	Thread.sleep(500);
  	}
  	catch(InterruptedException ex)
  	{
    	//ignore interruptions
    } 
  }
  
  /**
   * Returns the ORB.
   * @return the ORB
   */
  public ORB getORB() {
    return (orb);
  }
  
  /**
   * Returns the event-channel ORB.
   * @return the event-channel ORB
   */
  public ORB getEvtChORB() {
    return (evtChOrbObj);
  }
  
  /**
   * Returns the StationInfoParser object used by this Server
   * @return StationInfoParser object used by this Server
   */
  public StationInfoParser getStationInfoParser()
  {
    return (stationInfoParserObj);
  }
  
  /**
   * Returns the GroupTable of all Groups known to this Server
   * @return GroupTable of all Groups known to this Server
   */
  public GroupTable getGroupsTable()
  {
    return (groupsTable);
  }
  
  /**
   * Returns the GroupTable of all Networks known to this Server
   * @return GroupTable of all Networks known to this Server
   */
  public GroupTable getNetworksTable()
  {
    return (networksTable);
  }

  /**
   * Returns the GroupTable of all Agents known to this Server
   * @return GroupTable of all Agents known to this Server
   */
  public GroupTable getAgentsTable()
  {
    return (agentsTable);
  }

  /**
   * Returns the table of SubsetPropInfo entries for each subset-property
   * group-table type.
   * @return table of SubsetPropInfo entries.
   */
  public FifoHashtable getSubsetPropTable()
  {
    return (subsetPropTable);
  }
  
  /**
   * Returns the same-status-checking-thread flag.
   * @return true if same-status-checking thread is active, false if not.
   */
  public boolean getSameStatusThreadFlag()
  {
	  return sameStatusThreadFlag;
  }
  
  /**
   * Returns the StationTable object used by this Server
   * @return StationTable object used by this Server
   */
  public StationTable getStationsTable()
  {
    return (stationsTable);
  }

  /**
   * Returns the UsageLevelTable object used by this Server
   * @return UsageLevelTable object used by this Server
   */
  public UsageLevelTable getUsageLevelTable()
  {
    return (uLevelTable);
  }

  /**
   * Returns the StatusLevelTable object used by this Server
   * @return StatusLevelTable object used by this Server
   */
  public StatusLevelTable getStatusLevelTable()
  {
    return (sLevelTable);
  }

  /**
   * Returns the RuleSetTable object used by this Server
   * @return RuleSetTable object used by this Server
   */
  public RuleSetTable getRuleSetTable()
  {
    return (ruleSetTable);
  }

  /**
   * Returns the RuleSet object used by this Server if parameter RuleSet
   * not specified
   * @return RuleSet object used by this Server if parameter RuleSet
   * not specified
   */
  public RuleSet getDefRuleSetObj()
  {
    return (defRuleSetObj);
  }

  /**
   * Returns the global-LogFile object used by this Server.
   * @return LogFile object (use "getGlobalLogObj()" to get LogFile object).
   */
  public LogFile getLogFileObj()
  {
		return log;
  }
  
  /**
   * Returns the string for the "defaultUsageLevel" setting.
   * @return The string for the "defaultUsageLevel" setting, or
   * a empty string if not set.
   */
  public String getDefaultUsageLevelText()
  {
		return(defaultUsageLevelProp.stringValue());
  }

  /**
   * Returns the UsageLevelTag for the property defined as the
   * default level for LevelsBehavior, or null.
   * @return the UsageLevelTag for the property defined as the
   * default level for LevelsBehavior, or null.
   */
  public UsageLevelTag getDefaultUsageLevel()
  {
		UsageLevelTag uLev;
		try
		{
	  	// An empty "defaultUsageLevel" means there is no default, and null is returned.
	  	final String defaultUsageLevelText = getDefaultUsageLevelText();
	  	if(defaultUsageLevelText.length() <= 0)
			{	//string empty; return null
				return(null);
			}
  		//first check if name string matches level tag
  		uLev = uLevelTable.get(defaultUsageLevelText);
			// The lookup by name returns the undefined tag, not null, on a miss. The text is then
			// tried as a level number.
			if(uLev == UsageLevelTag.getUndefinedUsageTag())
			{	//usage level at this point can only be set by tag name or value
				//not by color string.
				//no level found; try to match tag name as number
			  	final int lev = Integer.parseInt(defaultUsageLevelText);
			  	uLev = uLevelTable.get(lev);
			}
			if(uLev == UsageLevelTag.getUndefinedUsageTag())
				return(null);
			return(uLev);
		}
		catch(Exception ex)
		{	//error, nothing is found
		  return(null);
		}
  }

  /**
   * returns the lowest numeric usage Level
   * @return the lowest numeric usage Level
   */
  public int getLowestUsageLev() {
    return (lowestUseLev);
  }

  /**
   * returns the highest numeric usage Level
   * @return the highest numeric usage Level
   */
  public int getHighestUsageLev() {
    return (highestUseLev);
  }

  /**
   * Returns the object used to send control messages to the control agents.
   * @return the server control msgs object.
   */
  public S2CTA_impl getCTARequestObj()
	{
    return (ctaMsg);
  }

  /**
   * Return the length of the intervals (in seconds) between static parameter
   * poll requests.
   * @return Length of the interval
   */
  public int getSPNapLength() {
    return (staticParamsNapProp.intValue());
  }

  /**
   * time to wait for all station's SP to come in
   * @return time to wait for all station's SP to come in
   */
  public int gatherSPTimeout() {
    return (gatherSPTimeoutProp.intValue());
  }
  
  /**
   * Returns the value for the "historyLengthHours" parameter.
   * @return The value for the "historyLengthHours" parameter,
   * in seconds.
   */
  public long getHistoryLengthSeconds()
  {
  	// Hours are converted to seconds and rounded by adding 0.5, for example 4.0 hours gives 14400
  	// and 1.5 hours gives 5400.
  	return((long)(historyLengthHoursProp.doubleValue()*3600.0 + 0.5));
  }

  /**
   * Returns the state of the "loadDynParamsFromArchiveFlag" setting.
   * @return The state of the "loadDynParamsFromArchiveFlag" setting.
   */
  public boolean getLoadDynParamsFromArchiveFlag()
  {
  	return(loadDynParamsFromArchiveFlagProp.booleanValue());
  }

  /**
   * Returns the value for the "maxDynParamsFromArchiveHours" parameter.
   * @return The value for the "maxDynParamsFromArchiveHours" parameter,
   * in seconds.
   */
  public long getMaxDynParamsFromArchiveSeconds()
  {
  	// Uses the same rounding, for example the default of 24.0 hours gives 86400 seconds.
  	return((long)(maxDynParamsFromArchiveHoursProp.doubleValue()*3600.0 + 0.5));
  }

  /**
   * Returns the value for the "stationLevelsCacheHours" parameter.
   * @return The value for the "stationLevelsCacheHours" parameter,
   * in seconds.
   */
  public long getStationLevelsCacheSeconds()
  {
  	// The default of 0.0 hours gives 0 seconds, which means the cache is off.
  	return((long)(stationLevelsCacheHoursProp.doubleValue()*3600.0 + 0.5));
  }

  /**
   * Returns the flag for the "stationLevelsCacheHours" parameter.
   * @return true if the "stationLevelsCacheHours" parameter is greater
   * than zero.
   */
  public boolean isStationLevelsCacheEnabled()
  {
	  // Any positive value turns on the station-levels cache. runServer rejects negative values.
	  if(stationLevelsCacheHoursProp.doubleValue() > 0.0)
		  return true;
	  return false;
  }

  /**
   * Returns the value for the "generalHelpString" setting.
   * @return The value for the "generalHelpString" setting.
   */
  public String getGeneralHelpString()
  {
  	String tmpStr=generalHelpStringProp.stringValue();
  	// A null setting is returned as "" so callers never get null.
  	return((tmpStr==null) ? "" : tmpStr);
  }

  /**
   * Returns the value for the "serverName" setting.
   * @return The value for the "serverName" setting.
   */
  public String getServerName()
  {
  	String tmpStr=serverNameProp.stringValue();
  	return((tmpStr==null) ? "" : tmpStr);
  }

  /**
   * Returns the value for the "noDynStationsFlag" setting.
   * @return The state of the "noDynStationsFlag" setting.
   */
  public boolean getNoDynStationsFlag()
  {
  	return(noDynStationsFlagProp.booleanValue());
  }

  /**
   * Returns the value for the "useAgentLocationsFlag" setting.
   * @return The state of the "useAgentLocationsFlag" setting.
   */
  public boolean getUseAgentLocationsFlag()
  {
  	return(useAgentLocationsFlagProp.booleanValue());
  }

  /**
   * Sends a request for the static parameters of the given station.
   * @param stationName station to request new SPs from.
   * @return true if successful, false if error occurred.
   */
  public boolean requestStationSPs(final String stationName) {
	// A CORBA failure while asking for a station is logged and returned as false, so the
	// gather-stations thread continues.
	try {
      //a request from another thread after the CaRequestEventService
      // died might be called.  If so, return from this method.
      if (spRequest==null)
	     return(false);
      //sp Request is null when connection is down.
      //it is possible that asking for a station that does not exist
      //or is off line may cause a corba exception.
	  return(spRequest.getStation(stationName));
	} catch(Exception ex) {
      LogFile.getGlobalLogObj().warning(
          "problem with Server.requestStationSPs for Station " + stationName);
      LogFile.getGlobalLogObj().warning(UtilFns.getStackTraceString(ex));
      LogFile.getGlobalLogObj().warning("continuing anyway");
		return(false);
	}
  }

  /**
   * Returns true if the server is terminating.
   * @return true if the server is terminating.
   */
  public boolean getServerTerminatingFlag() {
    return (serverTerminatingFlag);
  }

  /**
   * add the CTA_Msg_Manager thread to the Hash
   * @param stationName target stationCommand
   * @param ctrlThread CTA_Msg_Manager thread
   */
  public void addStationCtrlThread(String stationName,CTA_Msg_Manager
      ctrlThread) {
    log.debug("Server.addStationCtrlThread:  New cta_msg_manager "
        +"added to hash.");
    // A second manager for the same station replaces the first in the table without stopping it.
    ctaMsgManHash.put(stationName,ctrlThread);
  }

  /**
   * return the Enumeration of the CtaMsgManThreads
   * @return enumaration of CtaMsgManThreads
   */
  public Enumeration getStationCtrlThreadsEnum() {

    return (ctaMsgManHash.elements());
  }

  /**
   * get the CTA_Msg_Manager thread for the stationName
   * @param stationName the name of the station
   * @return the CTA_Msg_Manager thread for the stationName
   */

  public CTA_Msg_Manager getStationCtrlThread(String stationName) {
    final Object obj = ctaMsgManHash.get(stationName);

	// Missing names and non-manager values both give null.
	if(obj==null || !(obj instanceof CTA_Msg_Manager)) {
      return(null);
    }
    return ((CTA_Msg_Manager)obj);
  }

  /**
   * remove the Station Control thread from the Server internals
   * this does not shutdown the thread, but will remove all refrence and
   * allow it to be garbage collected.
   * @param stationName the station to find
   * @return the removed CTA_Msg_Manager thread for the stationName
   */
  public CTA_Msg_Manager deleteStationCtrlThread(String stationName) {
    // Removing only drops the reference. The caller must stop the thread itself.
    final Object obj = ctaMsgManHash.remove(stationName);

	if(obj==null || !(obj instanceof CTA_Msg_Manager)) {
      return(null);
    }
    return ((CTA_Msg_Manager)obj);
  }

  /**
   * Returns the orb.config file name.
   * @return the orb.config file name.
   */
  public String getOrbCfgFilePath() {
    return (orbAcusConfFileProp.stringValue());
  }
  
  /**
   * Returns the server startup time as a string.
   * @return Server startup time as a string.
   */
  public String getServerStartTimeString() {
    return (serverStartTimeString);
  }

  /**
   * Returns the help string for the given parameter name.
   * @param paramName The parameter name
   * @return The help string (if none found returns null).
   */
  public String getParamHelpString(final String paramName) {
    final Object obj = helpStrTable.get(paramName);
    // Any value that is not a String counts as "no help".
    return (obj instanceof String?(String) obj : null);
  }
  /**
   * @return the version of this server.
   */
  public static String getVersion() {
    return (programName + " Server, Version " + VERSION_STRING);
  }

  /**
   * Returns the value for the "archiveDirectoryName" setting.  If the stored
   * value does not begin with slash (/) then a directory path
   * which begins with the "baseDir" setting is created.
   * @return The archive directory name.
   */
  public String getArchiveDirectoryName()
  {
  	final String archiveDirectoryName = archiveDirectoryNameProp.stringValue();
  	// Only a leading "/" counts as absolute. Otherwise the base directory is prefixed, for example
  	// "../" + "history" gives "../history". This relies on baseDir ending in "/".
  	if(archiveDirectoryName.startsWith("/"))
  	{	//value starts with slash; return as-is
  		return(archiveDirectoryName);
  	}
  	return(baseDirProp.stringValue()+archiveDirectoryNameProp.stringValue());
  }
  
  /**
   * Returns the value for the "keepArchiveFilesOpen" setting.
   * @return The value for the "keepArchiveFilesOpen" setting.
   */
  public boolean getKeepArchiveFilesOpenFlag()
  {
  	return(keepArchiveFilesOpenFlagProp.booleanValue());
  }
  
  /**
   * Returns the value for the "archiveNonVotingParamsFlag" setting.
   * @return The value for the "archiveNonVotingParamsFlag" setting.
   */
  public boolean getArchiveNonVotingParamsFlag()
  {
  	return(archiveNonVotingParamsFlagProp.booleanValue());
  }
  
  /**
   * Returns the value for the "archivePollTime" setting.
   * @return The value for the "archivePollTime" setting, in milliseconds.
   */
  public long getArchivePollTime()
  {
  	// The setting is in seconds and is returned in milliseconds, for example 30 gives 30000. The
  	// default 0 stays 0.
  	return(archivePollTimeProp.longValue()*1000);
  }

  /**
   * Determines and returns the logging level associated with the given
   * property value.
   * @param tmpProp property containing the text to convert to a logging
   * level setting.
   * @return An integer containing the logging level setting (currently selects
   * "ERROR" if no match is found).
   */
  public static int propLogLevel(final CfgPropItem tmpProp) {
	  	final String tmpPropLev = tmpProp.stringValue();
    // Matching is exact and case-sensitive, so "error" or any unknown text falls back to ERROR.
    if(tmpPropLev.equals("NO_MSGS"))
    {
      return (LogFile.NO_MSGS);
    }
        //the verbosity of the logging levels will increase
        //as you increase in levels
        //each level includes the messages of all the levels below it
    if(tmpPropLev.equals("INFO"))
    {
      return (LogFile.INFO);
    }
    if(tmpPropLev.equals("WARNING"))
    {
      return (LogFile.WARNING);
    }
    if(tmpPropLev.equals("ERROR"))
    {
      return (LogFile.ERROR);
    }
    if(tmpPropLev.equals("DEBUG"))
    {
      return (LogFile.DEBUG);
    }
    if(tmpPropLev.equals("ALL_MSGS"))
    {
      return (LogFile.ALL_MSGS);
    }
    return (LogFile.ERROR);
  }
  
  /**
   * Checks whether a file exists.
   * @param fileName The file name.
   * @return The file name (the given name if absolute or found in current
   * directory, otherwise an empty string).
   */
  public static String doesFileExist(final String fileName) {
    try
    {
    	// A file counts as present if it can be opened for reading. It is closed at once.
    	FileInputStream fInstream = new FileInputStream(fileName);
    	try { fInstream.close(); } catch(IOException ex) { }
    	return(fileName); //file found; return name as given
    }
    catch(FileNotFoundException fnfe)
    { } //ignore file not found; return empty string
	return("");
  }

  /**
   * Checks whether a file exists.
   * @param fileName The file name.
   * @param baseDir The baseDir where NSI is running
   * @param specialDir The directory to check (bin/log/class/conf)
   * @return The file name (the given name if absolute or a resolved
   * filename otherwise an empty string)
   */
  private static String doesFileExist(String fileName,String baseDir,String specialDir)
  {
  	FileInputStream fInstream;
    //first, check if full path given
    if(fileName.startsWith("/"))
    {    //full path given
      try
      {
        fInstream = new FileInputStream(fileName);
      	try { fInstream.close(); } catch(IOException ex) { }
        return(fileName); //return name there full path given
      }
      catch(FileNotFoundException fnfe)
      { }
    //return an empty string
        return("");
    }
    //filename given, check if file exists in the current dir.
    try
    {
    	// A relative name is first looked for in the current directory and returned unchanged if
    	// found there.
    	fInstream = new FileInputStream(fileName);
  		try { fInstream.close(); } catch(IOException ex) { }
      return(fileName); //return name if exists in current dir.
    }
    catch(FileNotFoundException fnfe)
    { }
    //check if file exists from baseDir presets
    if(!baseDir.endsWith("/"))
      baseDir = baseDir + "/";
    try
    {
      // Only "bin", "class", "conf" and "log" are searched. Any other specialDir returns "".
      if(specialDir.equals("bin"))
        fInstream = new FileInputStream(baseDir+BIN_DIRECTORY+fileName);
      else if(specialDir.equals("class"))
        fInstream = new FileInputStream(baseDir+CLASS_DIRECTORY+fileName);
      else if(specialDir.equals("conf"))
        fInstream = new FileInputStream(baseDir+CONF_DIRECTORY+fileName);
      else if(specialDir.equals("log"))
        fInstream = new FileInputStream(baseDir+LOG_DIRECTORY+fileName);
      else //not one of the 4 spec. dirs
        return("");
		  
      //must have found some file, so change filename to this path
			try { fInstream.close(); } catch(IOException ex) { }
      // The file was found in the special directory, so the returned name is the full path to it.
      if(specialDir.equals("bin"))
        fileName = baseDir + BIN_DIRECTORY + fileName;
      else if(specialDir.equals("class"))
        fileName = baseDir + CLASS_DIRECTORY + fileName;
      else if(specialDir.equals("conf"))
        fileName = baseDir + CONF_DIRECTORY + fileName;
      else
        fileName = baseDir + LOG_DIRECTORY + fileName;
    }
    catch(FileNotFoundException fnfe)
    { //file still not found, return empty string
      return("");
    }
    return(fileName); //return path with a special dir.
  }
  
  /**
   * Main method for the Server application.
   * @param args String array of optional command line arguments.
   */
  public static void main(final String args[]) {
		runServer(args,false);
		return;
  }
  
  /**
   * Creates an instance of this program's server class and runs it.
   * @param args String array of optional command line arguments.
   * @return Reference to server object created.
   */
  public static Server runServer(final String args[]) {
		return(runServer(args,true));
  }

  /**
   * Creates an instance of this program's server class and runs it.
   * @param args String array of optional command line arguments.
   * @param disableConsole true to disable the console command-line input and
   * "terminate" console-input polling; false to allow console command-line
   * input.
   * @return Reference to server object created.
   */
  protected static Server runServer(final String args[],
  																final boolean disableConsole) {
	// This is set when "-ORBconfig" is on the command line, in which case the ORB config file is
	// not searched for here.
	boolean orbConfigParamOnCLI = false;

    //first, check for command line parameters
    //this is done first so the default can be overided
    //without have to have any command line arguments
    for(int i=0;i<args.length;++i)
    {
      //the different flags for the Config file
      if(args[i].equals("-c") || args[i].equals("--configFile"))
      {
        //config file name
        nsiConfFileProp.setValue(args[i+1]);
        nsiConfFileProp.setLoadedFlag(true);
        ++i;
      } else if(args[i].equals("-b") || args[i].equals("--baseDir"))
      {
        baseDirProp.setValue(args[i+1]);
        baseDirProp.setLoadedFlag(true);
        ++i;

      } else if(args[i].equals("-v") || args[i].equals("--version"))
      {
				System.out.println(Server.getVersion());
				System.exit(0);
			}
		}
		
    //determine whether config file present, and read it if so:
    final String nsiConfPath = doesFileExist(nsiConfFileProp.stringValue(),
        baseDirProp.stringValue(),"conf");
    FileInputStream fin;
    //boolean whether able to read .conf file; assume OK until otherwise
    boolean confFileFlag = true;
    // A missing NSI.conf is not fatal. Defaults and command-line values are used.
    if(nsiConfPath.equals(""))
    {
      System.out.println(
          "Warning:  No NSI.conf file found.  Using parameter defaults and "+
          "command line switches.");
    }
	//try to read .conf file if file found
  	else
  	{
  		try
  		{
  			fin = new FileInputStream(nsiConfPath);
  			// load returns false on a format error. That is only reported after the log is open,
  			// further below.
  			confFileFlag = cfgProps.load(fin);
  			try { fin.close(); } catch(IOException ex) { }
  		}
  		catch(FileNotFoundException fnfe)
      {
        System.out.println(
            "Warning:  No NSI.conf file found.  Using Parameter defaults "+
            "and command line switches.");
      }
    }

    //next, grab remaining command line args and override
    //possible defaults set in a override config file OR defaults
    //command line args are passed to other methods in the format
    //-parmName paramValue or --parmName paramValue
    fin = null;
    // The second pass runs after NSI.conf is loaded, so command-line values override the file. The
    // base directory is applied again for the same reason.
    for(int i=0;i<args.length;++i)
    {
      //the different flags for the Config file
      if(args[i].equals("-b") || args[i].equals("--baseDir"))
      {
      	baseDirProp.setValue(args[i+1]);
        baseDirProp.setLoadedFlag(true);
      // Options that take a value skip it with ++i. Flag options such as "-a", "-p" and "-d" take
      // no value and do not skip.
      ++i;

      } else if(args[i].equals("-s") || args[i].equals("--staticParamsNap"))
      {
        try
        {
        	staticParamsNapProp.setValue(new Integer(args[i+1]));
          staticParamsNapProp.setLoadedFlag(true);
      }
      catch(NumberFormatException nfe)
        {
         // A bad number only prints a message, and the setting keeps its config-file or default
         // value.
         if(args[i].equals("-s"))
			  System.err.println("Bad value with parameter '-s'."+
			      "  Must be an integer.");
			else
			  System.err.println("Bad value with parameter '"+
			      "--staticParamsNap'.  Must be an integer.");
      }
      ++i;

      } else if(args[i].equals("-g") || args[i].equals("--gatherSPTimeout"))
      {
        try
        {
        	gatherSPTimeoutProp.setValue(new Integer(args[i+1]));
          gatherSPTimeoutProp.setLoadedFlag(true);
      }
      catch(NumberFormatException nfe)
        {
         if(args[i].equals("-g"))
			  System.err.println("Bad value with parameter '-g'."+
			    "  Must be an integer.");
			else
			  System.err.println("Bad value with parameter '"+
			      "--gatherSPTimeout'.  Must be an integer.");
      }
      ++i;

		} else if(args[i].equals("-i") || args[i].equals("--inactivityTimeout"))
		{
			try
			{
				inactivityTimeoutProp.setValue(new Integer(args[i + 1]));
				inactivityTimeoutProp.setLoadedFlag(true);
			}
			catch(NumberFormatException nfe)
			{
				if(args[i].equals("-i"))
					System.err.println("Bad value with parameter '-i'." +
										"  Must be an integer.");
				else
					System.err.println("Bad value with parameter '" +
										"--inactivityTimeout'.  Must be an integer.");
			}
			++i;

      } else if(args[i].equals("-y") || args[i].equals(
          "--historyLengthHours"))
      {
        try
        {
        	historyLengthHoursProp.setValue(new Double(args[i+1]));
          historyLengthHoursProp.setLoadedFlag(true);
      }
      catch(NumberFormatException nfe)
        {
            System.err.println("Bad value with parameter '" + args[i] + "'");
      }
      ++i;

      } else if(args[i].equals("-a") || args[i].equals("--hardHistoryFlag"))
      {
          hardHistoryFlagProp.setValue(true);
          hardHistoryFlagProp.setLoadedFlag(true);

      } else if(args[i].equals("-r") || args[i].equals(
          "--consoleRedirectFileName"))
      {
          consoleRedirectFileNameProp.setValue(args[i+1]);
          consoleRedirectFileNameProp.setLoadedFlag(true);
          ++i;

      } else if(args[i].equals("-l") || args[i].equals("--globalLogFileName"))
      {
          globalLogFileNameProp.setValue(args[i+1]);
          globalLogFileNameProp.setLoadedFlag(true);
          ++i;

		} else if(args[i].equals("--logFilesMaxAgeDays"))
		{
			try
			{
				logFilesMaxAgeDaysProp.setValue(new Integer(args[i + 1]));
				logFilesMaxAgeDaysProp.setLoadedFlag(true);
			}
			catch(NumberFormatException nfe)
			{
				System.err.println("Bad value with parameter '--logFilesMaxAgeDays'." +
									"  Must be an integer.");
			}

      } else if(args[i].equals("-L") || args[i].equals("--logfileLogLevel"))
      {
          logfileLogLevelProp.setValue(args[i+1]);
          logfileLogLevelProp.setLoadedFlag(true);
          ++i;

      } else if(args[i].equals("-C") || args[i].equals("--consoleLogLevel"))
      {
          consoleLogLevelProp.setValue(args[i+1]);
          consoleLogLevelProp.setLoadedFlag(true);
          ++i;

      } else if(args[i].equals("-p") || args[i].equals(
          "--configFileParsingLogFlag"))
      {
          configFileParsingLogFlagProp.setValue(true);
          configFileParsingLogFlagProp.setLoadedFlag(true);

      } else if(args[i].equals("-P") || args[i].equals(
          "--configFileParsingLogfile"))
      {
          configFileParsingLogfileProp.setValue(args[i+1]);
          configFileParsingLogfileProp.setLoadedFlag(true);

      } else if(args[i].equals("--configFilePollingIntervalMS"))
      {
          try {
        	  configFilePollingIntervalMSProp.setValue(Integer.parseInt(args[i+1]));
        	  configFilePollingIntervalMSProp.setLoadedFlag(true);
      }
      catch(NumberFormatException nfe) {
            System.err.println("Bad value with parameter '" + args[i] + "'");
      }
      ++i;

      } else if(args[i].equals("--configFileAccessTimeoutMS"))
      {
          try {
        	  configFileAccessTimeoutMSProp.setValue(Integer.parseInt(args[i+1]));
        	  configFileAccessTimeoutMSProp.setLoadedFlag(true);
      }
      catch(NumberFormatException nfe) {
            System.err.println("Bad value with parameter '" + args[i] + "'");
      }
      ++i;

      }
      else if(args[i].equals("-d") || args[i].equals("--daemon"))
      {
          daemonMode.setValue(true);
          daemonMode.setLoadedFlag(true);
      }
      else if(args[i].equals("-R") || args[i].equals("--rulesetFileName"))
      {
          rulesetFileNameProp.setValue(args[i+1]);
          rulesetFileNameProp.setLoadedFlag(true);
          ++i;
      }
      else if(args[i].equals("-S") || args[i].equals("--stationsFileName"))
      {
        stationsFileNameProp.setValue(args[i+1]);
        stationsFileNameProp.setLoadedFlag(true);
        ++i;
		  } else if(args[i].equals("-G") || args[i].equals("--guiAcceptorIORFile"))
		  {
			  guiAcceptorIORFileProp.setValue(args[i+1]);
			  guiAcceptorIORFileProp.setLoadedFlag(true);
			  ++i;

      } else if(args[i].equals("-n") || args[i].equals("--serverName"))
      {
          serverNameProp.setValue(args[i+1]);
          serverNameProp.setLoadedFlag(true);
          ++i;

      } else if(args[i].equals("-D") || args[i].equals("--noDynStationsFlag"))
      {
          noDynStationsFlagProp.setValue(true);
          noDynStationsFlagProp.setLoadedFlag(true);

      } else if(args[i].equals("-H") || args[i].equals("--generalHelpString"))
      {
          generalHelpStringProp.setValue(args[i+1]);
          generalHelpStringProp.setLoadedFlag(true);
          ++i;

      } else if(args[i].equals("-I") || args[i].equals("--hostIPAddress"))
      {
      	// An invalid address is dropped with a message. The value is still skipped so it isn't
      	// read as the next option.
      	if(UtilFns.isIPAddress(args[i+1]))
      	{
	          hostIPAddressProp.setValue(args[i+1]);
          hostIPAddressProp.setLoadedFlag(true);
      	}
      	else
      		System.err.println("Invalid IP address value for parameter '"+
      					       args[i] + "'");
          ++i;

      } else if(args[i].equals("-o") || args[i].equals("--orbPortNum"))
      {
        short tmpShort = 0;
        try
        {
        	// Port values must fit a signed 16-bit short, so numbers above 32767 are rejected
        	// here.
        	tmpShort = Short.parseShort(args[i+1]);
        	orbPortNumProp.setValue(new Short(tmpShort));
          	orbPortNumProp.setLoadedFlag(true);
      }
      catch(NumberFormatException nfe)
        {
         if(args[i].equals("-o"))
			  System.err.println("Bad value with parameter '-o'."+
			      "  Must be a signed 16-bit integer.");
			else
			  System.err.println("Bad value with parameter '"+
			      "--orbPortNum'.  Must be a signed 16-bit integer.");
      }
      ++i;
		}
		else if(args[i].equals("--useSepEvtChOrbFlag"))
		{
			useSepEvtChOrbFlagProp.setValue(true);
			useSepEvtChOrbFlagProp.setLoadedFlag(true);
		}
		else if(args[i].equals("--evtChOrbIPAddress"))
		{
			if(UtilFns.isIPAddress(args[i+1]))
			{
				evtChOrbIPAddressProp.setValue(args[i+1]);
				evtChOrbIPAddressProp.setLoadedFlag(true);
			}
			else
				System.err.println("Invalid IP address value for parameter '"+
									args[i] + "'");
			++i;
      }
      else if(args[i].equals("-u") || args[i].equals("--sameStatusSubsets"))
      {
      	sameStatusSubsetsProp.setValue(args[i+1]);
      	sameStatusSubsetsProp.setLoadedFlag(true);
      	++i;
      }
      else if(args[i].equals("-U") || args[i].equals("--sameStatusPollDelay"))
      {
        try
        {
        	sameStatusPollDelayProp.setValue(Integer.parseInt(args[i+1]));
        	sameStatusPollDelayProp.setLoadedFlag(true);
      }
      catch(NumberFormatException nfe)
      {
            System.err.println("Bad value with parameter '" + args[i] + "'");
      }
      ++i;
      }
      else if(args[i].equals("-ORBconfig"))
      {
        orbConfigParamOnCLI = true;
      }
      else if(args[i].equals("--archiveDirectoryName"))
      {
          archiveDirectoryNameProp.setValue(args[i + 1]);
          archiveDirectoryNameProp.setLoadedFlag(true);
            ++i;
      }
      else if(args[i].equals("--keepArchiveFilesOpenFlag"))
      {
          keepArchiveFilesOpenFlagProp.setValue(true);
          keepArchiveFilesOpenFlagProp.setLoadedFlag(true);
      }
      else if(args[i].equals("--archiveNonVotingParamsFlag"))
      {
          archiveNonVotingParamsFlagProp.setValue(true);
          archiveNonVotingParamsFlagProp.setLoadedFlag(true);
      }
      else if(args[i].equals("--archivePollTime"))
      {
          archivePollTimeProp.setValue(Long.parseLong(args[i + 1]));
          archivePollTimeProp.setLoadedFlag(true);
      }
      else if(args[i].equals("--threadLogIntervalSecs"))
      {
          threadLogIntervalSecsProp.setValue(Integer.parseInt(args[i + 1]));
          threadLogIntervalSecsProp.setLoadedFlag(true);
      }
			else if(args[i].equals("--memoryLogIntervalSecs"))
			{
				memoryLogIntervalSecsProp.setValue(Integer.parseInt(args[i + 1]));
				memoryLogIntervalSecsProp.setLoadedFlag(true);
			}
      else if(args[i].equals("--useAgentLocationsFlag"))
      {
          useAgentLocationsFlagProp.setValue(true);
          useAgentLocationsFlagProp.setLoadedFlag(true);
      }
      else if(args[i].equals("--useCriteriaRegExFlag"))
      {
          useCriteriaRegExFlagProp.setValue(true);
          useCriteriaRegExFlagProp.setLoadedFlag(true);
      }
      else if(args[i].equals("--loadDynParamsFromArchiveFlag"))
      {
          loadDynParamsFromArchiveFlagProp.setValue(true);
          loadDynParamsFromArchiveFlagProp.setLoadedFlag(true);
      }
      else if(args[i].equals("--maxDynParamsFromArchiveHours"))
      {
          maxDynParamsFromArchiveHoursProp.setValue(Double.parseDouble(args[i + 1]));
          maxDynParamsFromArchiveHoursProp.setLoadedFlag(true);
      }
      else if(args[i].equals("--stationLevelsCacheHours"))
      {
          stationLevelsCacheHoursProp.setValue(Double.parseDouble(args[i + 1]));
          stationLevelsCacheHoursProp.setLoadedFlag(true);
      }
      else if(args[i].equals("--defaultUsageLevel"))
      {
          defaultUsageLevelProp.setValue(args[i + 1]);
          defaultUsageLevelProp.setLoadedFlag(true);
            ++i;
        }
    }
	//ensure base directory ends with path directory delimiter:
	if(!baseDirProp.stringValue().endsWith("/"))
	{	//path directory delimiter not present; add
		// Paths are built by plain string joining, so the base directory must end in "/". For
		// example "/opt/nsi" becomes "/opt/nsi/".
		baseDirProp.setValueString(baseDirProp.stringValue() + "/");
	}
    //create the new Server object (which opens the global log file)
    final Server serverObj = new Server();
    //save reference to global-log-file object:
    final LogFile logFileObj = serverObj.getLogFileObj();
    logFileObj.info(Server.getVersion());

    //do this check (again) now that the logging (g)log has been set
    if(!confFileFlag)
    {	//problem parsing '.conf' file
      // The NSI.conf error is only logged now that the global log exists. The server is then shut
      // down and null returned.
      logFileObj.error("Server:  Error in '.conf' file ("+
          "\"" + nsiConfFileProp.stringValue() + "\"):  "+
          cfgProps.getErrorMessage());
      serverObj.shutdown();
      return(null);
    }
    // History length must lie from 0 up to Short.MAX_VALUE (32767) hours.
    if(historyLengthHoursProp.doubleValue() < 0.0 ||
       historyLengthHoursProp.doubleValue() > Short.MAX_VALUE)
    {	//history-length parameter out of supported range
      logFileObj.error("Value out of range for \"" +
          historyLengthHoursProp.getName() + "\" parameter " +
          "("+historyLengthHoursProp.doubleValue() + ")");
      serverObj.shutdown();
      return(null);
    }
    // The cache setting has the same range. 0 turns the cache off.
    if(stationLevelsCacheHoursProp.doubleValue() < 0.0 ||
       stationLevelsCacheHoursProp.doubleValue() > Short.MAX_VALUE)
    {	//levels-caches parameter out of supported range
      logFileObj.error("Value out of range for \"" +
          stationLevelsCacheHoursProp.getName() + "\" parameter " +
          "("+stationLevelsCacheHoursProp.doubleValue() + ")");
      serverObj.shutdown();
      return(null);
    }

    //check for existance of ruleset and stations files
    //if any file not able to be found shutdown and return null
    final String rSetFileName = doesFileExist(rulesetFileNameProp.stringValue(),
        baseDirProp.stringValue(),"conf");
    final String statFileName = doesFileExist(stationsFileNameProp.stringValue(),
        baseDirProp.stringValue(),"conf");
    // Both files must be found before anything is parsed. A missing one stops startup.
    if(rSetFileName.equals("") || statFileName.equals(""))
    {
      logFileObj.error(
          "Server.main():  Ruleset file or stations file can not "+
          "be found.");
      //make sure to shutdown serverObj and open files
      serverObj.shutdown();
      return(null);
    }
    //read config files
    if(!serverObj.readConfigFiles(rSetFileName,statFileName,
        configFileParsingLogFlagProp.booleanValue()))
    {
      logFileObj.error("Server.main():  Error reading configuration files");
      //make sure to shutdown serverObj and open files
      serverObj.shutdown();
      return(null);
    }

	//check for existence of ORB config file
	if(!orbConfigParamOnCLI)
	{
		final String orbCfgFileNameStr = orbAcusConfFileProp.stringValue();
		String orbCfgFilePath = doesFileExist(orbCfgFileNameStr,
	        baseDirProp.stringValue(),"conf");
		if(orbCfgFilePath.equals(""))
		{
			logFileObj.error(
			"No ORB config file not found!  (supposed name: '"+
		    orbCfgFileNameStr + "')");
            serverObj.shutdown();
            return(null);
		}
		// The resolved path replaces the setting, so getOrbCfgFilePath and the terminate listener
		// use the located file.
		orbAcusConfFileProp.setValueString(orbCfgFilePath); //save full path
	}

    // debug output for values set via conf and/or cmd line
	logFileObj.debug("confFile: " + nsiConfFileProp.stringValue());
	logFileObj.debug("baseDir:  " + baseDirProp.getValue());
	logFileObj.debug("guiAcceptorIORFile:  "
						 + guiAcceptorIORFileProp.stringValue());
	logFileObj.debug("staticParamsNap:  "
	    + staticParamsNapProp.intValue());
	logFileObj.debug("gatherSPTimeout:  "
	    + gatherSPTimeoutProp.intValue());
	logFileObj.debug("inactivityTimeout:  "
		+ inactivityTimeoutProp.intValue());
	logFileObj.debug("historyLengthHours:  "
	    + historyLengthHoursProp.doubleValue());
	logFileObj.debug("consoleRedirectFileName:  "
	    + consoleRedirectFileNameProp.stringValue());
	logFileObj.debug("globalLogFileName:  "
	    + globalLogFileNameProp.stringValue());
    logFileObj.debug("logFilesMaxAgeDays:  "
        + logFilesMaxAgeDaysProp.intValue());
	logFileObj.debug("logfileLogLevel:  "
	    + logfileLogLevelProp.stringValue());
	logFileObj.debug("consoleLogLevel:  "
	    + consoleLogLevelProp.stringValue());
	logFileObj.debug("configFileParsingLogFlag:  "
	    + configFileParsingLogFlagProp.stringValue());
	logFileObj.debug("configFileParsingLogfile:  "
	    + configFileParsingLogfileProp.stringValue());
	logFileObj.debug("configFilePollingIntervalMS:  "
	    + configFilePollingIntervalMSProp.intValue());
	logFileObj.debug("configFileAccessTimeoutMS:  "
	    + configFileAccessTimeoutMSProp.intValue());
	logFileObj.debug("run as daemon:  " + daemonMode.stringValue());
	logFileObj.debug("rulesetFileName:  " + 
					 rulesetFileNameProp.stringValue());
	logFileObj.debug("stationsFileName:  " + 
					 stationsFileNameProp.stringValue());
	logFileObj.debug("hostIPAddress:  " + 
					 hostIPAddressProp.stringValue());
	logFileObj.debug("orbPortNum:  " + 
					 orbPortNumProp.shortValue());
	logFileObj.debug("useSepEvtChOrbFlag: " +
	                 useSepEvtChOrbFlagProp.booleanValue());
	logFileObj.debug("evtChOrbIPAddress:  " + 
					 evtChOrbIPAddressProp.stringValue());
	logFileObj.debug("orbConfig:  " + 
					 orbAcusConfFileProp.stringValue());
	logFileObj.debug("noDynStationsFlag:  " + 
					 noDynStationsFlagProp.stringValue());
	logFileObj.debug("sameStatusSubsets:  " + 
					 sameStatusSubsetsProp.stringValue());
	logFileObj.debug("sameStatusPollDelay:  " + 
					 sameStatusPollDelayProp.intValue());
	logFileObj.debug("ignoreUnknownFlag:  " + 
	                 ignoreUnknownFlagProp.stringValue());
	logFileObj.debug("loadDynParamsFromArchiveFlag:  " + 
	                 loadDynParamsFromArchiveFlagProp.stringValue());
	logFileObj.debug("maxDynParamsFromArchiveHours:  " + 
	                 maxDynParamsFromArchiveHoursProp.doubleValue());
	logFileObj.debug("stationLevelsCacheHours:  " + 
	                 stationLevelsCacheHoursProp.doubleValue());
	logFileObj.debug("archiveDirectoryName: "+
	    					 archiveDirectoryNameProp.stringValue());
	logFileObj.debug("keepArchiveFilesOpenFlag: "+
	    					 keepArchiveFilesOpenFlagProp.booleanValue());
	logFileObj.debug("archiveNonVotingParamsFlag: "+
	    					 archiveNonVotingParamsFlagProp.booleanValue());

  logFileObj.debug("Stations:  " + serverObj.stationsTable);
  logFileObj.debug("Station info:" + UtilFns.newline
          + serverObj.stationsTable.getDisplayString());
	logFileObj.debug("threadLogIntervalSecs: "+
	    threadLogIntervalSecsProp.intValue());
	logFileObj.debug("memoryLogIntervalSecs: "+
	    memoryLogIntervalSecsProp.intValue());
	logFileObj.debug("useAgentLocationsFlag: "+
	    useAgentLocationsFlagProp.booleanValue());
  logFileObj.debug("useCriteriaRegExFlagProp: "+
      useCriteriaRegExFlagProp.booleanValue());
	logFileObj.debug("defaultUsageLevel: "+
	    					 defaultUsageLevelProp.stringValue());
	logFileObj.debug("timeStampParamName: "+
	    					 timeStampParamNameProp.stringValue());
	logFileObj.debug("sameStatusPercent: "+
	                   sameStatusPercentProp.intValue());

    // An empty "timeStampParamName" leaves the dynamic-parameter receiver's own default in place.
    if(timeStampParamNameProp.stringValue().length() != 0){//if is set
    	CA2S_dp_impl.setTimeStampParamName(
    			    timeStampParamNameProp.stringValue());
    }

    // The same-status percent is a static setting of StationTable and must be set before
    // same-status checks begin.
    StationTable.setSameStatusPercent(sameStatusPercentProp.intValue());
    
    
    //load any existing archived parameter history data into the main valued
		//hash-tables (if StationTable object exists and load-params-from-archive
		//option is enabled):
		if(serverObj.stationsTable != null)
		{ //StationTable object exists; now load archived history parameter data
			if(serverObj.getLoadDynParamsFromArchiveFlag())
			{	//load-params-from-archive option enabled
				logFileObj.debug("Starting load of dynamic parameters from "+
								 "archive files");
				//get archive minimum load times:
				long minTimeVal;
				// A positive window sets the oldest archive time to load, for example 24 hours
				// gives now minus 86400 seconds. A window of 0 gives 0, meaning no lower limit.
				if((minTimeVal=serverObj.getMaxDynParamsFromArchiveSeconds()) > 0)
				{	//max dyn params from archive value > 0; calc min load time
					minTimeVal = UtilFns.getSystemTimeSec() - minTimeVal;
				}
				else
				{	//max dyn params from archive value = 0
					minTimeVal = 0;
				}
				//load parameters:
				serverObj.stationsTable.loadDynParamsFromArchive(
						serverObj,//parentObj
						serverObj.getStatusLevelTable(),//statusLevelTable
						serverObj.getUsageLevelTable(),//usageLevelTable
						serverObj.getAgentsTable(),//filtAgentGrpTable
						minTimeVal);
				logFileObj.debug("Finished load of dynamic parameters from "+
								 "archive files");
			}
    
			//preload the station-levels caches if caching enabled:
			if(serverObj.isStationLevelsCacheEnabled())
			{	//station-levels cache caching enabled
				logFileObj.debug("Starting preload of station-levels caches from "+
								"archive files");
				//preload station-levels caches:
				serverObj.stationsTable.preloadAndEnableLevelsCaches(
						serverObj,//parentObj
						serverObj.serverStartTimeMS/1000,//maxTimeInSeconds
						serverObj.getStatusLevelTable(),//statusLevelTable
						serverObj.getUsageLevelTable());//usageLevelTable
				logFileObj.debug("Finished preload of station-levels caches from "+
								"archive files");
				//start the station-levels caches purge thread:
				serverObj.stationsTable.startLevelsCachesPurgeThread(
						serverObj.getStationLevelsCacheSeconds());
			}
		}
	
    //now that server is set up, fire up CORBA services
    if(!serverObj.initCORBAservices(args,daemonMode.booleanValue()))
    {
      logFileObj.error(
          "Server.main():  Error registering CORBA services");
      // On CORBA failure the server object is still returned, without shutdown.
      return(serverObj);
    }

    //if running as daemon then return without waiting for user input:
    if(daemonMode.booleanValue() || disableConsole)
    {	//running as daemon or console polling disabled
    	// In daemon mode, or when called through runServer(args), the console loop is skipped and
    	// the caller keeps the server.
    	return(serverObj);
    }
		
    //wait for console input to shutdown server
    System.out.println("Enter \"terminate\" to shutdown server");
    String str;
    while(true)    //wait ordinarily in this loop
    {
      // A null console string means no console is available. The loop then sleeps 3 seconds and
      // tries again, without ending.
      if((str=UtilFns.getUserConsoleString()) != null)
      {
        if(str.equals("terminate"))
        {
          // Only the exact text "terminate" stops the server. The process then exits with status
          // 0.
          serverObj.shutdown();
          System.exit(0);
					return(serverObj);       //return server object created
        }
      }
      else
      {	//console not available; yield to other threads
        try {  Thread.sleep(3000);  }
        catch(InterruptedException ex2) {  }
      }
    }
  }
}
