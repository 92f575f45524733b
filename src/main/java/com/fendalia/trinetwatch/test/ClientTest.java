package com.fendalia.trinetwatch.test;

import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptorHelper;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.trinetwatch.server.gui_services.GUIServicesHelper;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;

import org.omg.CORBA.ORB;

/**
 * Class ClientTest implements a test client for the server.  This
 * client makes calls to a connected gui_services via CORBA to test
 * its operation.
 */
public class ClientTest
{
    /** Time, in milliseconds, to sleep between connection attempts. */
  private static final long GUI_INIT_SLEEP_MS = 500L;

  /**
   * Comparison code sent with every subset query and also used to pick the bit in the property
   * mask; values -2 through 3 map to a single bit, any other value adds no comparison bit.
   */
  private int compCode = 0;
  private boolean dynamicSubsetOfStationsFlag = false;
  private boolean getSubsetStationsListFlag = true;
  private boolean getSubsetStationsUpdateFlag = true;
    private LogFile gLogFileObj=null;
  private GUIServices gServices=null;
    private int logConsoleLevel=2;
  /**
   * Passed as the log file level to the global log object; the console level below is set
   * separately.
   */
  private int logfileLevel = -999;
  private String logFileName = "client.log";
  /**
   * A value of zero or less means connection attempts are retried without limit.
   */
  private int maxConnAttempts = 25;
  private ORB orb = null;
  private String refFileName = "http://www.acceptor-host.example/snw/gui_acceptor_ior.ref";
  private int timeVal = 0;

    protected void closeLogFiles()
    {
        if(gLogFileObj != null && gLogFileObj.isOpen())
        {
            gLogFileObj.close();
        }
    }


    /**
     * The field is cleared before the remote call, so a failing disconnect still leaves this
     * client marked as unconnected and a second call does nothing.
     */
    protected void disconnect()
    {
        GUIServices gs = gServices;
        if(gs != null)
        {
            gServices = null;
            gLogFileObj.debug("Disconnecting from server (" +
                    gs.getServerName() + ")");
            try
            {
                gs.disconnect();
            }
            catch(Exception e)
            {
                gLogFileObj.warning(
                    "Unable to communicate with server for disconnect:  " + e);
            }
        }
    }

    /**
     * Disconnects before closing the logs because disconnect writes to the log object.
     */
    protected void exitProgram(int exitCode)
    {
      disconnect();
      closeLogFiles();
        System.exit(exitCode);
    }

    public String getPropertyList()
    {
        return gServices.getPropertyList();
    }

    /**
     * The server reply is expected as "mask;values".  Returns the text after the first semicolon,
     * or null when the mask shares no bit with the given mask or cannot be parsed.  For example
     * "12;\"a\",\"b\"" with mask 4 yields "\"a\",\"b\"", while mask 16 yields null.
     */
    public String getPropValueList(String propString, int propMask)
    {
        String str = gServices.getPropValuesList(propString);
        int index = str.indexOf(";");
        if (index >= 0)
        {
            String compMskValueStr = str.substring(0, index);
            try
            {
                int compMskVal = Integer.parseInt(compMskValueStr);
                if ((compMskVal & propMask) == 0)
                {
                    gLogFileObj.debug(
                        "'getPropValueList' prop mask does not match (" +
                          propString + "," + Integer.toHexString(compMskVal) +
                          "," + Integer.toHexString(propMask) + ")");
                    return null;
                }
            }
            catch (Exception ex)
            {
                gLogFileObj.error(
                    "'getPropValueList' invalid update comparison code text: " +
                      "(" + compMskValueStr + ")");
                return null;
            }
        }
        else
        {
            gLogFileObj.error(
                "'getPropValueList' invalid 'getPropValuesList': " + str);
            // The process ends here, so the substring below is never reached with an index of -1.
            exitProgram(1);
        }
        str = str.substring(index + 1);
        return str;
    }

  public String getSubsetStationsList(String propString, int compCode, String valueString)
  {
    return gServices.getSubsetStationsList(propString, compCode, valueString);
  }

  public String getSubsetStationsUpdate(int timeVal, String propString, int compCode, String valueString)
  {
    return gServices.getSubsetStationsUpdate(timeVal, propString, compCode, valueString);
  }

    protected int init()
    {
         //make sure log file is open:
       if(gLogFileObj == null &&
            ((gLogFileObj = LogFile.initGlobalLogObj(logFileName,
             logfileLevel,logConsoleLevel)) == null || !gLogFileObj.isOpen()))
       {      //error opening log file
         System.err.println("Error opening log file \"" + logFileName + "\"");
                                                        //default to stderr only:
         gLogFileObj = new LogFile(null, 999, 1);
       }
         // init ORB:
        if(orb == null)
        {
            // An empty argument list and no properties give the ORB its default settings.
            if((orb = ORB.init(new String[]{}, null)) == null)
            {    //error initializing ORB
                gLogFileObj.error("Unable to initialize CORBA ORB object");
                exitProgram(1);
            }
        }
        String acceptorIORStr;
        if(refFileName.startsWith("http://") ||
                refFileName.startsWith("ftp://"))
        {   // file is a URL address; open and read it
            try
            {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(
                                (new URL(refFileName)).openConnection().
                                        getInputStream()));
                // Only the first line of the reference source is used as the acceptor IOR string.
                acceptorIORStr = in.readLine();
                in.close();
            }
            catch(MalformedURLException ex)
            {    //error opening file URL
                gLogFileObj.error("Error opening URL address \"" + refFileName +
                                                              "\":  " + ex);
                // A malformed URL returns an error code to the caller, while a failed read ends
                // the process.
                return(1);
            }
            catch(Exception ex)
            {    //error reading file URL
                gLogFileObj.error("Error reading from \"" + refFileName +
                                                              "\":  " + ex);
                exitProgram(1);
                // Unreachable after the exit, but it lets the compiler see the string as assigned
                // on every path that continues.
                return(1);
            }
        }
        else
        {   // file is not URL address
            try
            {
                BufferedReader in = new BufferedReader(
                        new FileReader(refFileName));
                acceptorIORStr = in.readLine();
                in.close();
            }
            catch(Exception ex)
            {
                gLogFileObj.error("Error reading from \"" + refFileName +
                                                              "\":  " + ex);
                return(1);
            }
        }
        // Any failure to connect after all retries comes back as a nonzero code.
        if((gServices = initGUIServices(orb, acceptorIORStr)) == null)
        {
            return(1);
        }
        return(0);
    }

    /**
     * Initializes a connection to the gui_services process specified
     * by the supplied GUIAcceptor ior_ref string.
     *
     * @param orb the ORB Object to initialize the connection with.
     * @param acceptorIORStr the GUIAcceptor ior_ref string which is
     * used to initialize the connection.
     * @return the GUIServices or null if the connection could not be
     * established.
     */
    protected GUIServices initGUIServices(ORB orb, String acceptorIORStr)
    {
        int attemptCount = 0;
        GUIAcceptor gAcceptor = null;
        GUIServices gServices = null;
        // The local host address is sent to the acceptor when asking for a new connection.
        String localHostStr = UtilFns.getLocalHostIP();
        gLogFileObj.debug("Local host ID: " + localHostStr);
        // Each pass rebuilds the acceptor from the IOR and asks it for a new services reference;
        // the loop ends on success or once maxConnAttempts failures are reached.
        while(true)
        {
            try
            {
                gAcceptor = GUIAcceptorHelper.narrow(orb.string_to_object(
                        acceptorIORStr));
                if(gAcceptor == null)
                {
                    gLogFileObj.warning(
                            "Unable to convert GUIAcceptor IOR reference to object (null)");
                }
            }
            catch(Exception ex)
            {
                gLogFileObj.warning(
                        "Unable to convert GUIAcceptor IOR reference to object: " + ex);
                gAcceptor = null;
                gServices = null;
            }
            if(gAcceptor != null)
            {
                try
                {
                    gServices = GUIServicesHelper.narrow(orb.string_to_object(
                            gAcceptor.newConnection(localHostStr)));
                    if(gServices == null)
                    {
                        gLogFileObj.warning(
                                "Unable to convert GUIServices IOR reference to object (null)");
                    }
                }
                catch(Exception ex)
                {
                    gLogFileObj.warning(
                            "Unable to convert GUIServices IOR reference to object: " +
                                    ex);
                    gAcceptor = null;
                    gServices = null;
                }
                if(gServices != null)
                {
                    gLogFileObj.debug(
                            "Connection to server (" + gServices.getServerName() +
                                    ") established");
                    // Leaving here returns the connected services object.
                    break;
                }
            }
            gLogFileObj.warning(
                    "Failed attempt to connect to server (" + (++attemptCount) +
                            ")");
            // When the limit is reached the loop ends and gServices is null, which tells the
            // caller the connection failed.
            if(maxConnAttempts > 0 && (attemptCount >= maxConnAttempts))
            {
                break;
            }
            try
            {
                // An interrupted sleep is ignored and the next attempt starts at once.
                Thread.sleep(GUI_INIT_SLEEP_MS);
            }
            catch(InterruptedException e)
            {
            }
        }
        return gServices;
    }

    /**
     * Connects if needed, then walks every property and each of its values that pass the mask
     * filter, querying the server for each pair.
     */
    public void run()
    {
      int exitCode;
          //connect to server if not already connected:
      if(gServices == null && (exitCode=init()) != 0) exitProgram(exitCode);
          //build property mask from settings:
      int propMask = getPropMask(compCode, getSubsetStationsUpdateFlag,
                                 dynamicSubsetOfStationsFlag);
      for (String propString : getListValues(getPropertyList()))
      {  //for each property name
          for (String valueString : getListValues(
                                        getPropValueList(propString,propMask)))
          {  //for each value name
              // A null value list from the mask check becomes an empty array, so that property is
              // skipped.
              run(propString,valueString);            //process name/value pair
          }
      }
    }

  /**
   * An empty station list stops the update query for the pair, since no station matched.
   */
  protected void run(String propString, String valueString)
  {
    if (getSubsetStationsListFlag)
    {
      String str = getSubsetStationsList(propString, compCode, valueString);
      gLogFileObj.info("getSubsetStationsList(" + propString + "," +
                compCode + "," + valueString + "): {" + str + "}");
      if (str.length() == 0)
      {
        gLogFileObj.info("No stations match the given criteria");
        return;
      }
    }
    if (getSubsetStationsUpdateFlag)
    {
      String str = getSubsetStationsUpdate(timeVal, propString, compCode, valueString);
      gLogFileObj.info("getSubsetStationsUpdate(" + timeVal + "," +
                propString + "," + compCode + "," + valueString + "): {" + str + "}");
    }
  }


    /**
     * Sets the name of the file or URI that holds the information
     * necessary to connect to the server.
     * @param refFileName the name of the file or URI that holds the
     * information necessary to connect to the server
     */
    public void setRefFileName(String refFileName)
    {
      // Changing the reference source drops the current connection so the next run reconnects
      // through the new source.
      if (!refFileName.equals(this.refFileName))
      {
        disconnect();
        this.refFileName = refFileName;
      }
    }

    /**
     * Returns a collection containing the specified list string
     * value elements.  The values are either string elements separated
     * by commas with the whole list being surrounded by quotes.  If the
     * specified string value is not a list, it is returned as a collection
     * containing one element.
     * @param str the list value string
     * @return a Collection containing the elements of the list
     */
    public static Collection<String> getListCollection(String str)
    {
      return Arrays.asList(getListValues(str));
    }

    /**
     * Returns the array of string values from the specified list string value.
     *
     * The values are either string elements separated
     * by commas with the whole list being surrounded by quotes.  If the
     * specified string value is not a list, it is returned as a collection
     * containing one element.
     * @param str the list value string
     * @return a string array with the component values from the list
     */
    public static String[] getListValues(String str)
    {
      // Null or empty input gives an empty array rather than a single empty element.
      if (str == null || str.length() == 0)
      {
        return new String[0];
      }
      else if (str.startsWith("\"") && str.endsWith("\""))
      {
        str = str.substring(1, str.length() - 1);
        // The outer quotes are removed first; the split then consumes the inner quote, comma and
        // quote, allowing spaces around the comma.  For example "\"a\" , \"b\"" gives {a, b}.
        return str.split("\" *, *\"");
      }
      return new String[] { str };
    }

    /**
     * Converts the given component code and the two boolean values to
     * a prop mask.
     * @param compCode the component code
     * @param getSubsetStationsUpdateFlag flag denoting use of .getSubsetStationsUpdate method
     * @param dynamicSubsetOfStationsFlag flag denoting use of .dynamicSubsetOfStations method
     * @return the prop mask
     */
    public static int getPropMask(
                                  int compCode, boolean getSubsetStationsUpdateFlag,
                                  boolean dynamicSubsetOfStationsFlag)
    {
        // Bits 1 through 32 encode the comparison code, 64 the update flag, and the dynamic flag
        // sets every bit from 128 upward.  For example code 0 with the update flag gives 4 | 64 =
        // 68.
        int propMask = 0;
        switch (compCode)
        {
            case -2:
                propMask = 1;
                break;
            case -1:
                propMask = 2;
                break;
            case 0:
                propMask = 4;
                break;
            case 1:
                propMask = 8;
                break;
            case 2:
                propMask = 16;
                break;
            case 3:
                propMask = 32;
                break;
            default:
        }
        if (getSubsetStationsUpdateFlag) propMask |= 64;
        // -128 sets the sign bit and all bits above 64 at once.
        if (dynamicSubsetOfStationsFlag) propMask |= -128;
        return propMask;
    }

    /**
     * Run from the command line, the entry point takes an optional list
     * of files or URIs that hold the information for connecting to a GUI
     * server, each given as a separate argument and tested in turn.  If
     * no files or URIs are specified, then a default is used.
     * @param args zero or more names of files and/or URIs.
     */
    public static void main(String[] args)
    {
        ClientTest clientTest = new ClientTest();
        if(args.length != 0)
        {
            for (String refFileName : args)
            {
                clientTest.setRefFileName(refFileName);
                clientTest.run();
            }
        }
        else
        {
            clientTest.run();
        }
        // Runs even after all reference sources are processed, so the final connection is closed
        // and the logs flushed.
        clientTest.exitProgram(0);
    }
}
