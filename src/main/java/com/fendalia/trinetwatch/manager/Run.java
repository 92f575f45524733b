package com.fendalia.trinetwatch.manager;

import com.fendalia.trinetwatch.common.TerminateMsgListener;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.UtilFns;
import com.veltania.CORBA.BOA;
import com.veltania.CORBA.ORB;
import com.veltania.CosEventServer.Server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Class Run is the main class for this program.
 */
public class Run
{
  private static final String PROG_NAME_STR = "SeisNetWatch Manager";
  private static final String REVISION_STR = PROG_NAME_STR + ", Version 1.0";
  private static final String VER1_STR = "version";
  private static final String VER2_STR = "ver";

    /** Default name of configuration file. */
  private static final String DEF_CONFIG_FILENAME = "snwManager.ini";

    /**
     * String sent to event channel to terminate all SeisNetWatch prgrams.
     */
  public static final String TERM_ALL_MSG = "TERMINATE_ALL";
    /** String sent to event channel to terminate collection agents. */
  public static final String TERM_CA_MSG = "TERMINATE_CA";
    /** String sent to event channel to terminate control agent. */
  public static final String TERM_CTA_MSG = "TERMINATE_CTA";
    /** String sent to event channel to terminate data server. */
  public static final String TERM_SERVER_MSG = "TERMINATE_SERVER";
    /** String sent to event channel to terminate event channels. */
  public static final String TERM_EVCHS_MSG = "TERMINATE_EVCHS";

    /** String sent to event channel to receive acknowledge (for CA). */
  public static final String ACK_CA_MSG = "TERM_CA_ACK";
    /** String sent to event channel to receive acknowledge (for CTA). */
  public static final String ACK_CTA_MSG = "TERM_CTA_ACK";
    /** String sent to event channel to receive acknowledge (for server). */
  public static final String ACK_SERVER_MSG = "TERM_SERVER_ACK";
    /** String sent to event channel to receive acknowledge (for ev. chnnl.). */
  public static final String ACK_EVCHS_MSG = "TERM_EVCHS_ACK";

    /** String set by event-channel thread if error occurs. */
  private String errorMessageStr = null;
    /** Flag set true for verbose output messages. */
  private final boolean verboseFlag;
    /** Flag set true to show all messages from event channel. */
  private final boolean monitorFlag;
    /** Event channel message listener thread for this program. */
  private final TerminateMsgListener tMsgListenerObj;
    /** String defining site for selected termination or null otherwise. */
  private String terminateSiteIDStr = null;
    /** All commands to acknowledge as a FifoHashtable. */
  private final FifoHashtable allCmdsInfoTable = new FifoHashtable();
    /** Commands to be sent to event channel as a FifoHashtable. */
  private final FifoHashtable termCmdsTable = new FifoHashtable();
    /** Flag set true to listen for acknowledge messages. */
  private boolean listenAckFlag = false;

    /** Configuration properties object for program parameters. */
  private final CfgProperties cfgProps = new CfgProperties();
    /** Configuration parameter:  Orb config file name. */
  private final CfgPropItem orbFileProp = cfgProps.add("orbFile",
                                    "../conf/orb.config",
                             "o","Name of ORB configuration file");
    /** Configuration parameter:  Number of event channels to create/monitor. */
  private final CfgPropItem numChannelsProp = cfgProps.add("numChannels",
                           new Integer(0),"n","Number of event channels to "
                                                                 + "create");
    /** Configuration parameter:  Terminate all SeisNetWatch programs. */
  private final CfgPropItem terminateAllProp = cfgProps.add("terminateAll",
               new Boolean(false),"tall","Terminate all SeisNetWatch programs");
    /** Configuration parameter:  Terminate collection agents. */
  private final CfgPropItem terminateCAProp = cfgProps.add("terminateCA",
          new Boolean(false),"tca","Terminate SeisNetWatch collection agents");
    /** Configuration parameter:  Terminate control agents. */
  private final CfgPropItem terminateCTAProp = cfgProps.add("terminateCTA",
        new Boolean(false),"tcta","Terminate SeisNetWatch control agents");
    /** Configuration parameter:  Terminate server. */
  private final CfgPropItem terminateServerProp = cfgProps.add("terminateServer",
                     new Boolean(false),"tserver","Terminate SeisNetWatch server");
    /** Configuration parameter:  Terminate event channels. */
  private final CfgPropItem terminateChannelsProp = cfgProps.add(
                  "terminateChannels",new Boolean(false),
                          "tchans","Terminate SeisNetWatch event channels");
    /** Configuration parameter:  Site-ID for terminate command (optional). */
  private final CfgPropItem terminateSiteIDProp = cfgProps.add("terminateSiteID",
                                 "","id","Site-ID for terminate command");
    /** Configuration parameter:  Daemon flag (run without console input). */
  private final CfgPropItem daemonFlagProp = cfgProps.add("daemonFlag",
                       new Boolean(false),"d","Run in daemon mode (no console input)");
    /** Configuration parameter:  Verbose flag. */
  private final CfgPropItem verboseFlagProp = cfgProps.add("verboseFlag",
                               new Boolean(false),"v","Show extra status messages");
    /** Configuration parameter:  Monitor flag. */
  private final CfgPropItem monitorFlagProp = cfgProps.add("monitorFlag",
                               new Boolean(false),"m","Show messages received from event channel");
    /** Configuration parameter:  Show-IOR flag. */
  private final CfgPropItem showIORFlagProp = cfgProps.add("showIORFlag",
                                new Boolean(false),"i","Show event channel 'IOR' strings");

      /**
       * Object for processing termination-command information.
       */
  class TerminateCommandInfo
  {
    /**
     * One entry per terminate option: the switch enabling it, the command sent, the
     * acknowledgement expected back, and whether it also shuts event channels.
     */
    final public CfgPropItem paramObj;           //terminate-command param. item
    final public String terminateStr;            //terminate-command string
    final public String termAckStr;                  //terminate-ack. string
    final public boolean channelsFlag;  //true if command ends event channels
    final public String descStr;             //description string for command
    /**
     * Written by the listener thread in processTermAckMessage and read after the send loop in
     * sendTerminateCmds.
     */
    public boolean ackRecvdFlag = false;      //true if ack. message received

      /**
       * Creates a terminate-command information object.
       */
    public TerminateCommandInfo(CfgPropItem paramObj,String terminateStr,
                                      String termAckStr,boolean channelsFlag,
                                            String descStr)
    {
      this.paramObj = paramObj;
      this.terminateStr = terminateStr;
      this.termAckStr = termAckStr;
      this.channelsFlag = channelsFlag;
      this.descStr = descStr;
    }
  }

      /**
       * Creates this class.
       * @param programArgs command-line parameters from <CODE>main()</CODE>.
       * @param defConfigFnameStr default configuration filename.
       */
  public Run(String[] programArgs,String defConfigFnameStr)
  {
      //create list of "terminate" command information objects:
    final TerminateCommandInfo [] tCmdInfoArr =
    {
      new TerminateCommandInfo(terminateCAProp,TERM_CA_MSG,
                       ACK_CA_MSG,false,"collection agents"),
      new TerminateCommandInfo(terminateCTAProp,TERM_CTA_MSG,
                       ACK_CTA_MSG,false,"control agents"),
      new TerminateCommandInfo(terminateServerProp,TERM_SERVER_MSG,
                       ACK_SERVER_MSG,false,"server"),
      new TerminateCommandInfo(terminateChannelsProp,TERM_EVCHS_MSG,
                       ACK_EVCHS_MSG,true,"event channels"),
      new TerminateCommandInfo(terminateAllProp,TERM_ALL_MSG,
                                       "",true,"all"),
    };

      //load configuration file (using default filename if name not found
      // on command-line), process command-line parameters and display
      // command-line help:
    boolean cmdLnProcFlag = cfgProps.processCmdLnParams(
             programArgs,true,"configFileName","c",
             defConfigFnameStr,VER1_STR,VER2_STR);

      //see if "help"/"ver" command-line parameter exists:
    Vector vec;
    Object obj;
    if((vec=cfgProps.getExtraCmdLnParamsVec()) != null && !vec.isEmpty() &&
                  (obj=vec.firstElement()) instanceof String &&
                                   ((String)obj).length() > 0)
    {    //extra command-line entry found
      // Only the first extra parameter is examined; help, version and unknown parameters all end
      // the program here.
      String str = CfgProperties.removeSwitchChars((String)obj);
      if(str.equalsIgnoreCase("help") || str.equalsIgnoreCase("h") ||
         str.startsWith("?"))
      {  //help parameter found
        System.out.println(PROG_NAME_STR +
                                    " Command-line parameters:");
        System.out.println(cfgProps.getHelpScreenData());
        System.exit(0);     //program done, exit
      }
      else if(str.equalsIgnoreCase(VER1_STR) ||
              str.equalsIgnoreCase(VER2_STR))
      {  //version parameter found
        System.out.println(REVISION_STR);
        System.exit(0);     //program done, exit
      }
      else
      {   //unrecognized parameter; display error and exit
        System.err.println(PROG_NAME_STR +
                                ":  Invalid parameter \"" + (String)obj + "\"");
        System.exit(1);          //exit with error indication
      }
    }
    // Checked after the help/version handling so those requests still work when the configuration
    // file fails to load.
    if(!cmdLnProcFlag)
    {  //error occurred on command-line options file processing
      System.err.println(PROG_NAME_STR + ":  " +
                                             cfgProps.getErrorMessage());
      System.exit(1);          //exit with error indication
    }
    // The result is discarded; only the call itself takes effect.
    numChannelsProp.intValue();
    verboseFlag = verboseFlagProp.booleanValue();
    monitorFlag = monitorFlagProp.booleanValue();
    final boolean showIORFlag = showIORFlagProp.booleanValue();
    // Daemon mode means no console reader; systemIn being null later selects the blocking
    // impl_is_ready path instead of console polling.
    final BufferedReader systemIn = daemonFlagProp.booleanValue()?
                            null : new BufferedReader(new InputStreamReader(
                                                                     System.in));
    if(systemIn != null || verboseFlag)
      System.out.println(REVISION_STR);

    // Filled by the listener constructor; one event-channel server is started below for each
    // entry.
    final Vector portNumsVec = new Vector();
    tMsgListenerObj = new TerminateMsgListener(TERM_ALL_MSG,TERM_EVCHS_MSG,
                                   orbFileProp.stringValue(),portNumsVec) {
      public void processMsgStr(String msgStr)
      {
        if(monitorFlag)
          System.out.println("Received:  " + msgStr);
        // Before terminate commands are sent, messages go to the standard terminate handling; once
        // listenAckFlag is set, every message is treated as a possible acknowledgement instead.
        if(!listenAckFlag)
          super.processMsgStr(msgStr);  //process termination message
        else
          processTermAckMessage(msgStr);//process acknowledge message
      }
      public void terminateMsgReceived(String msgStr)
      {
        processTerminateMessage();      //process terminate-listeners message
      }
      public void badSiteTerminateMsgReceived(String msgStr)
      {
        if(verboseFlag)
          System.out.println("Terminate message with invalid site-ID received");
      }
    };
    // Creation errors are fatal before any ORB is set up.
    if(tMsgListenerObj.getErrorFlag())
    {  //error creating message listener; show error and exit
      System.err.println(tMsgListenerObj.getErrorMessage());
      System.exit(1);
    }

    if(verboseFlag)
      System.out.println("Using orb confing file \"" +
                                             orbFileProp.stringValue() + "\"");

      //if site-ID specified then use it, else:  use Site-ID from msg. listener
    if(terminateSiteIDProp.stringValue().length() > 0)
    {
      terminateSiteIDStr = terminateSiteIDProp.stringValue();
      tMsgListenerObj.setTerminateSiteIDStr(terminateSiteIDStr);
    }
    else
      terminateSiteIDStr = tMsgListenerObj.getTerminateSiteIDStr();

      //create properties object with ORB and BOA info:
    final Properties propsObj = System.getProperties();
    propsObj.put("org.omg.CORBA.ORBClass","com.veltania.CORBA.ORB");
    propsObj.put("org.omg.CORBA.ORBSingletonClass",
                                         "com.veltania.CORBA.ORBSingleton");
    propsObj.put("ooc.config",orbFileProp.stringValue());

    ORB orbObj = null;
    BOA boaObj = null;
    try
    {
      orbObj = (ORB) ORB.init(programArgs, propsObj);
         //create the Basic Object Adapter instance:
      boaObj = (BOA) orbObj.BOA_init(programArgs, propsObj);
    }
    catch(Exception ex)
    {
      System.err.println("Error creating CORBA ORB or BOA:  " + ex);
      // Both are nulled so a partial failure (ORB made, BOA not) skips all CORBA use below.
      orbObj = null;
      boaObj = null;
    }

    if(orbObj != null)
    {    //ORB and BOA objects created OK
      int i;

         //go through terminate-command items, adding enabled items to table:
      for(i=0;i<tCmdInfoArr.length;i++)
      {
        // The table is keyed by acknowledgement string, so processTermAckMessage can look a
        // received message up directly; the "all" entry uses an empty key and is never reported as
        // unacknowledged.
        if(tCmdInfoArr[i].paramObj.booleanValue())
          termCmdsTable.put(tCmdInfoArr[i].termAckStr,tCmdInfoArr[i]);
      }

      if(termCmdsTable.size() > 0)
      {  //at least one "terminate" command enabled
        // The full table is only used for verbose reporting of acknowledgements from programs that
        // were not sent a command.
        if(verboseFlag)
        {  //verbose; enter all "terminate"-command info. into table
          for(i=0;i<tCmdInfoArr.length;i++)
            allCmdsInfoTable.put(tCmdInfoArr[i].termAckStr,tCmdInfoArr[i]);
        }
        // Must be set before connecting so acknowledgements arriving during sendTerminateCmds are
        // routed to processTermAckMessage rather than acted on as terminate messages.
        listenAckFlag = true;
             //connect event channel for listening and sending:
        if(tMsgListenerObj.connectToEventChannel(orbObj))
        {
          if(boaObj != null)
            boaObj.init_servers();      //start listening for connections
          // In command mode the program always exits here and never reaches the event-channel
          // startup below.
          if(sendTerminateCmds(termCmdsTable))
            System.exit(0);
          System.exit(1);
        }
        else
        {
          System.err.println(tMsgListenerObj.getErrorMessage());
          System.exit(1);
        }
      }
    }

    ByteArrayOutputStream byteStm = new ByteArrayOutputStream();
    PrintStream printStm = new PrintStream(byteStm,true);
    PrintStream oldSysStm = System.out;

    String[] chanArgs = null;
    final Enumeration e = portNumsVec.elements();
    while(e.hasMoreElements())
    {     //for each port field
      chanArgs = new String[]{"-ORBconfig",orbFileProp.stringValue(),"-i",
                                          "-OAport",e.nextElement().toString()};
      if(verboseFlag)
        System.out.println("Starting event channel at " + chanArgs[4]);

      // System.out is redirected into byteStm so the event-channel server's startup output (its
      // IOR line) can be captured and checked; every exit path below restores oldSysStm before
      // printing.
      System.setOut(printStm);
           //start thread for event channel program
      new EventChannelThread(chanArgs).start();

      // Poll every 100 ms for at most about 100 ticks (roughly 10 s) until the channel thread
      // reports an error, prints output or the wait runs out.
      for(int waitCount=0; ; )
      {
        try { Thread.sleep(100); } catch(Exception ex) {}
        if(errorMessageStr != null)
        {
          System.setOut(oldSysStm);
          System.err.println(errorMessageStr);
          System.exit(1);
        }
        try { byteStm.flush(); } catch(IOException ex) {}
        // More than 3 buffered bytes counts as a response; the trimmed text must begin with "IOR:"
        // for the channel to be taken as started, anything else is fatal.
        if(byteStm.size() > 3)
        {
          final String str = byteStm.toString().trim();
          if(str.startsWith("IOR:"))
          {    //if "IOR" line then show channel IOR info. and break
            System.setOut(oldSysStm);
            if(showIORFlag)
              System.out.println(str);
            // The buffer is cleared so the next channel's output is judged on its own.
            byteStm.reset();
            break;
          }
          System.setOut(oldSysStm);
          System.err.println(
                  "Unexpected response from event channel server (" +
                                                      chanArgs[4] + "):");
          System.err.print(str);
          System.exit(1);
        }
        if(++waitCount > 100)
        {
          System.setOut(oldSysStm);
          System.err.println(
                  "No response while waiting for event channel server (" +
                                                 chanArgs[4] + ") to start");
          System.exit(1);
        }
      }
    }

    if(orbObj != null)
    {
      // Connects a second time, now to the channels just started; failure is reported but the
      // console loop still runs.
      if(!tMsgListenerObj.connectToEventChannel(orbObj) || boaObj == null)
      {
        System.err.println("Error connecting event channel listener:  " +
                                            tMsgListenerObj.getErrorMessage());
      }
      else
      {
        if(systemIn != null)
          boaObj.init_servers();       //start listening for connections
        else
        {      //daemon mode
          if(verboseFlag)
            System.out.println("Running in daemon mode");
          // Blocks for the life of the program, so daemon mode never reaches the console loop.
          boaObj.impl_is_ready(null);  //doesn't return till program exits
        }
      }
    }

    String str;
    if(systemIn != null)
    {
      System.out.println("Enter \"terminate\" to shut down event channels");
      for( ; ; )   //keep polling for terminate command
      {
        try { Thread.sleep(100); } catch(Exception ex) {} //slow down looping
        // Only the exact word "terminate" (any case, surrounding spaces ignored) ends the program;
        // other input is ignored.
        if((str=UtilFns.getUserConsoleString()) != null &&
                                  str.trim().equalsIgnoreCase("terminate"))
          terminateProgram();
      }
    }
  }

      /**
       * Terminates the application.
       */
  private void terminateProgram()
  {
    if(verboseFlag)
      System.out.println("Terminating event channels");
    System.exit(0);
  }

      /**
       * Process terminate-listeners message received from event channel.
       */
  private void processTerminateMessage()
  {
    if(verboseFlag)
      System.out.println("Received terminate message from event channel");
    if(!tMsgListenerObj.sendEvtChMessage(ACK_EVCHS_MSG))
    {
      System.err.println("Error sending terminate-acknowledge message:  " +
                                            tMsgListenerObj.getErrorMessage());
    }
    // The 1.5 s pause gives the acknowledgement time to go out before the process exits.
    try { Thread.sleep(1500); } catch(Exception ex) {}
    terminateProgram();          //terminate this program
  }

      /**
       * Sends commands to event channel to terminate selected programs.
       * @param termCmdsTable FifoHashtable of commands with data fields as
       * TerminateCommandInfo objects.
       * @return true if successful, false if error.
       */
  private boolean sendTerminateCmds(FifoHashtable termCmdsTable)
  {
    boolean channelsFlag = false;
    Object obj;
    TerminateCommandInfo tCmdObj;
       //send commands to terminate programs:
    for(Enumeration e=termCmdsTable.elements();e.hasMoreElements(); )
    {    //for each command entry in table
      if((obj=e.nextElement()) instanceof TerminateCommandInfo)
      {  //extract object from list
        tCmdObj = (TerminateCommandInfo)obj;
        if(verboseFlag)
          System.out.println("Sending command to terminate " + tCmdObj.descStr);
        final String termStr;
        // A non-empty site-ID is appended in parentheses, e.g. "TERMINATE_CA(XYZ)", so only
        // programs for that site act on it.
        if(terminateSiteIDStr != null && terminateSiteIDStr.length() > 0)
          termStr = tCmdObj.terminateStr + "(" + terminateSiteIDStr + ")";
        else
          termStr = tCmdObj.terminateStr;
        if(!tMsgListenerObj.sendEvtChMessage(termStr))
        {
          System.err.println(tMsgListenerObj.getErrorMessage());
          return false;
        }
        if(tCmdObj.channelsFlag)
          channelsFlag = true;       //if channels in list then set flag
      }
    }
    boolean evtChTermFailFlag;
    if(channelsFlag)
    {  //event channels in list of commands
      evtChTermFailFlag = true;
      final String str;
      if(terminateSiteIDStr != null && terminateSiteIDStr.length() > 0)
        str = TERM_EVCHS_MSG + "(" + terminateSiteIDStr + ")";
      else
        str = TERM_EVCHS_MSG;
      // Resend the event-channel terminate every 3 s, at most 5 times (about 15 s); a failed send
      // is taken to mean the channels are gone, so failure to send here means success.
      for(int c=0;c<5;c++)
      {     //loop for a maximum number of times
        try { Thread.sleep(3000); } catch(Exception ex) {} //slow down looping
        if(!tMsgListenerObj.sendEvtChMessage(str))
        {
          if(verboseFlag)
            System.out.println("Event channels terminated");
          evtChTermFailFlag = false;
          break;
        }
      }
    }
    else                           //no event channels in commands
    {
      evtChTermFailFlag = false;
      // With no channel termination the 3 s wait still gives agents time to return
      // acknowledgements before they are checked.
      try { Thread.sleep(3000); } catch(Exception ex) {} //slow down looping
    }
       //report commands with no acknowledge received:
    for(Enumeration e=termCmdsTable.elements();e.hasMoreElements(); )
    {    //for each command entry in table
      if((obj=e.nextElement()) instanceof TerminateCommandInfo)
      {  //extract object from list
        tCmdObj = (TerminateCommandInfo)obj;
        if(!tCmdObj.ackRecvdFlag && tCmdObj.termAckStr != null &&
                                               tCmdObj.termAckStr.length() > 0)
          System.err.println("No terminate-acknowledge received from " +
                                                         tCmdObj.descStr);
      }
    }
    if(evtChTermFailFlag)
      System.err.println("Failed to terminate event channels");
    // Missing acknowledgements and channels that stay up are reported but do not make the result
    // false; only a failed command send does.
    return true;
  }

      /**
       * Process terminate-acknowledge message received from event channel.
       */
  private void processTermAckMessage(String msgStr)
  {
    Object obj;
    TerminateCommandInfo tCmdObj;
    // Acknowledgements for commands that were sent mark the entry; those for unsent commands are
    // only logged in verbose mode.
    if((obj=termCmdsTable.get(msgStr)) instanceof TerminateCommandInfo)
    {     //object found for message-ID field in table
      tCmdObj = (TerminateCommandInfo)obj;
      tCmdObj.ackRecvdFlag = true;         //set "ack. received" flag
      if(verboseFlag)
        System.out.println("Received terminate-acknowledge message from " +
                                                          tCmdObj.descStr);
    }
    else if(verboseFlag &&
                (obj=allCmdsInfoTable.get(msgStr)) instanceof TerminateCommandInfo)
    {     //object found for message-ID field in table
      System.out.println("Received terminate-acknowledge message from " +
                                        ((TerminateCommandInfo)obj).descStr);
    }
  }

      /**
       * Main method of program.
       * @param programArgs command-line arguments.
       */
  public static void main(String[] programArgs)
  {
    new Run(programArgs,DEF_CONFIG_FILENAME);
  }

      /**
       * Class EventChannelThread is a thread for starting an event channel.
       */
  class EventChannelThread extends Thread
  {
    /**
     * Arguments passed unchanged to the event-channel server's main method.
     */
    String[] args;

    public EventChannelThread(String[] args)
    {
      this.args=args;
    }

    public void run()
    {
      try
      {
        Server.main(args);
      }
      catch(Exception ex)
      {
        // Locks on the outer Run instance; the polling loop reads errorMessageStr without this
        // lock.
        synchronized(Run.this)
        {
          if(errorMessageStr == null)
            errorMessageStr = "Error starting event channel:  " + ex;
        }
        return;
      }
      // Server.main returning normally is also treated as a failure; only the first error message
      // is kept, so a later thread never overwrites it.
      synchronized(Run.this)
      {
        if(errorMessageStr == null)
          errorMessageStr = "Error starting event channel";
      }
    }
  }
}
