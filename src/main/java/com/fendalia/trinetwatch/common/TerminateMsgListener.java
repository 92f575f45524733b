package com.fendalia.trinetwatch.common;

import com.veltania.CORBA.ORB;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

/**
 * A class for listening for SMP terminate messages.
 */
public class TerminateMsgListener
{
  /** Prefix of terminate-SMP messages sent when program quits unexpectedly. */
  private final String term1MsgStr;

  /** Prefix of terminate-SMP messages sent when program is quit manually. */
  private final String term2MsgStr;

  /** String to identify the terminate site identity parameter. */
  public static final String TERM_SITEID_STR = "terminateSiteID";

  /**
   * The ORB is kept only after a consumer connects, and it is used later by sendEvtChMessage to
   * build the supplier on demand.
   */
  private ORB orbObj = null;                     //ORB object
  private EvtChConsumer evtConsumerObj = null;   //event-channel consumer
  private EvtChSupplier evtSupplierObj = null;   //event-channel supplier
  private String serviceName = null;             //event channel name to subscribe to
  private String terminateSiteIDStr = null;      //terminateSiteID value
  /**
   * Only the first error is kept; see setErrorMessage.
   */
  private String errorMessage = null;  //for holding any error message

  //complete message strings:
  private String term1CompStr = null;  //type-1 terminate-SMP message
  private String term2CompStr = null;  //type-2 terminate-SMP message

  /**
   * Constructs a new TerminateMsgListener object with the given terminate-SMP
   * messages, ORB configuration filename, and an optional Vector object
   * for holding the event-channel port numbers that are found.
   * The event-channel name to use is extracted from the ORB configuration
   * file.
   * @param term1MsgStr prefix of terminate-SMP messages sent when
   * program quits unexpectedly.
   * @param term2MsgStr prefix of terminate-SMP messages sent when
   * program is quit manually.
   * @param orbConfigFName name of ORB configuration file.
   * @param portNumsVec holds event-channel port numbers (null permitted).
   */
  public TerminateMsgListener(String term1MsgStr,String term2MsgStr,
                                   String orbConfigFName,Vector portNumsVec)
  {
    this.term1MsgStr = term1MsgStr;
    this.term2MsgStr = term2MsgStr;
    // This must run before parsing as well, so the complete strings are correct even when no
    // terminateSiteID entry exists.
    setupMsgCompStrings();
    if(orbConfigFName != null)
    {     //ORB configuration filename was given
      // The result of the parse is ignored here; callers must check getErrorFlag or getServiceName
      // afterwards.
      parseOrbConfigFile(orbConfigFName,portNumsVec);   //parse ORB config file
    }
  }

  /**
   * Constructs a new TerminateMsgListener object with the given terminate-SMP
   * messages and ORB configuration filename.
   * The event-channel name to use is extracted from the ORB configuration
   * file.
   * @param term1MsgStr prefix of terminate-SMP messages sent when
   * program quits unexpectedly.
   * @param term2MsgStr prefix of terminate-SMP messages sent when
   * program is quit manually.
   * @param orbConfigFName name of ORB configuration file.
   */
  public TerminateMsgListener(String term1MsgStr,String term2MsgStr,
                                             String orbConfigFName)
  {
    this(term1MsgStr,term2MsgStr,orbConfigFName,null);
  }

  /**
   * Constructs a new TerminateMsgListener object with the given prefixes for
   * terminate-SMP messages.
   * @param term1MsgStr prefix of terminate-SMP messages sent when
   * program quits unexpectedly.
   * @param term2MsgStr prefix of terminate-SMP messages sent when
   * program is quit manually.
   */
  public TerminateMsgListener(String term1MsgStr,String term2MsgStr)
  {
    this(term1MsgStr,term2MsgStr,null,null);
  }

  /**
   * Constructs a new TerminateMsgListener object with null values for
   * terminate-SMP messages.
   */
  public TerminateMsgListener()
  {
    this(null,null,null);
  }

  /**
   * Parses a ORB configuration file, using the first name and port value
   * entry in the file for the service name.
   * An optional Vector object can be supplied for holding all event-channel
   * port numbers that are found.
   * @param orbConfigFName name of ORB configuration file.
   * @param portNumsVec holds event-channel port numbers (null permitted).
   * @return true if the file was parsed correctly and event-channel
   * entries were found, false otherwise.
   */
  public boolean parseOrbConfigFile(String orbConfigFName,Vector portNumsVec)
  {
    // Both values are reset, so a file with no entries leaves no name from an earlier parse. The
    // term*CompStr fields are not rebuilt here, however; they keep the previous site ID until one
    // is read again.
    terminateSiteIDStr = null;       //init terminateSiteID value
    serviceName = null;
    if(orbConfigFName != null && orbConfigFName.length() > 0)
    {     //ORB configuration filename was given
      BufferedReader inRdr;     //input reader
      try
      {
        inRdr = new BufferedReader(new FileReader(orbConfigFName));
      }
      catch(Exception ex)
      {       //error opening file
        setErrorMessage("Error opening ORB config file \"" +
                                orbConfigFName + "\":  " + ex);
        return false;
      }
      String lineStr;
      int pos,numFound=0,val;
      String nameStr;
      try
      {
        while((lineStr=inRdr.readLine()) != null)
        {   //for each line of data read
          lineStr = lineStr.trim();        //remove leading/trailing whitespace
          // A '#' in column 0 skips the line. A '#' later in the line cuts off the rest of it. The
          // same two rules apply to '!' below.
          if(lineStr.length() > 0 && (pos=lineStr.indexOf('#')) != 0)
          {         //not a "comment-only" line
            if(pos > 0)            //check if trailing comment present
              lineStr = lineStr.substring(0,pos).trim();        //yes; remove
            if((pos=lineStr.indexOf('!')) != 0)
            {         //not a "comment-only" line
              if(pos > 0)        //check if trailing comment present
                lineStr = lineStr.substring(0,pos).trim(); //yes; remove
                //check that there's a non-empty name followed by an equals sign:
              if((pos=lineStr.indexOf('=')) > 0 &&
                                  pos < (lineStr.length()-1) &&
                                  (nameStr=lineStr.substring(0,pos).trim()).
                                                                  length() > 0)
              {     //there's a non-empty name followed by an equals sign
                if(nameStr.equals(TERM_SITEID_STR))
                {   //name is "terminateSiteID"
                    //get terminateSiteID value:
                  terminateSiteIDStr = lineStr.substring(pos+1).trim();
                  // The complete message strings are rebuilt each time a terminateSiteID line is
                  // seen, so the last one in the file wins.
                  setupMsgCompStrings();     //setup complete message strings
                }
                else
                {       //name is not "terminateSiteID"
                    //check if value has multiple colons and digit characters
                    //(and extract the last digi string following the last colon):
                  lineStr = lineStr.substring(pos+1).trim();
                  // Only the digits right after the last colon are read, and parsing stops at the
                  // first non-digit. For example, "iiop:1.2@host:20000/x" gives 20000.
                  if((pos=lineStr.lastIndexOf(':')) >= 0 &&
                                          pos < (lineStr.length()-1))
                  {     //there's a tail-section following the last colon
                    int sPos;             //start position of digits
                    int len=lineStr.length();       //length of string
                    sPos = ++pos;         //init start position of digits
                    // No bounds check is needed at entry, because the earlier check guarantees a
                    // character exists after the colon.
                    while(Character.isDigit(lineStr.charAt(pos)))
                    {     //character is a digit
                      if(++pos >= len)
                        break;
                    }
                    if((pos-sPos) > 0)        //if at least one digit found
                    {     //digits found in tail-section
                      try       //extract as integer value:
                      {
                        val = Integer.parseInt(lineStr.substring(sPos,pos));
                      }
                      catch(NumberFormatException nfe)
                      {       //error converting value to integer
                        // Digit strings that overflow an int are caught here and dropped through
                        // the val > 0 test.
                        val = 0;               //set to bogus value
                      }
                      if(val > 0)
                      {     //non-zero value found at end of string
                        if(portNumsVec != null)          //add to Vector, if given
                          portNumsVec.add(new Integer(val));
                        ++numFound;
                        // The first valid entry in the file gives the service name; later ones
                        // only add port numbers.
                        if(serviceName == null)       //if name not yet found
                          serviceName = nameStr;     //save as name for listener
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      catch(Exception ex)
      {       //error reading file
        try { inRdr.close(); } catch(Exception ex2) {}
        setErrorMessage("Error reading ORB config file \"" +
                                orbConfigFName + "\":  " + ex);
        return false;
      }
      try
      {       //close BufferedReader; ignore exceptions
        inRdr.close();
      }
      catch(Exception ex)
      {       //ignore exceptions
      }
      if(numFound <= 0 || serviceName == null)
      {     //no event channel entries found in orb config file
        setErrorMessage("No event channel entries found in orb " +
                                   "config file \"" + orbConfigFName + "\"");
        return false;
      }
      int len;        //length of service name
      // When the name has at least two dots and something after the second one, everything up to
      // and including the second dot is removed. For example, "a.b.c.d" becomes "c.d"; "a.b" is
      // left unchanged.
      if(((len=serviceName.length()) > 0) && ((pos=
                      serviceName.indexOf('.')) > 0) &&
                      ((pos=serviceName.indexOf('.',pos+1)) > 0) &&
                      pos < len-1)
      {     //multiple '.' characters found; strip top level
        serviceName = serviceName.substring(pos+1);
      }
      return true;       //success; return flag
    }
    else
    {     //ORB configuration filename was not given
      setErrorMessage("No ORB configuration filename given");
      return false;
    }
  }

  /**
   * Parses a ORB configuration file, using the first name and port value
   * entry in the file for the service name.
   * @param orbConfigFName name of ORB configuration file.
   * @return true if the file was parsed correctly and event-channel
   * entries were found, false otherwise.
   */
  public boolean parseOrbConfigFile(String orbConfigFName)
  {
    return parseOrbConfigFile(orbConfigFName,null);
  }

  /**
   * Connects to event channel using current event channel name.
   * @param orbObj the ORB object to use.
   * @return true if successful, false if an error occurred
   */
  public boolean connectToEventChannel(ORB orbObj)
  {
    // parseOrbConfigFile or setServiceName must have supplied a name first. Otherwise this fails
    // without creating a consumer.
    if(serviceName != null && serviceName.length() > 0)
    {
      try
      {
        evtConsumerObj = new EvtChConsumer(orbObj,serviceName)
        {
          @Override
          public void push(String msgStr)
          {
            // Pushed messages arrive on the ORB's thread, and processMsgStr runs there with no
            // synchronization.
            processMsgStr(msgStr);
          }
        };
      }
      catch(Exception ex)
      {
        setErrorMessage("Error connecting consumer to event channel \"" +
                serviceName + "\":  " + ex);
        return false;
      }
      this.orbObj = orbObj;       //set ORB object in listener
      return true;                       //return success flag
    }
    else
    {      //no service name given
      setErrorMessage("No event channel name was given");
      return false;
    }
  }

  /**
   * Processes a String message received.
   * @param msgStr the String message received.
   */
  public void processMsgStr(String msgStr)
  {
    if(msgStr != null)
    {       //given message not null
      // The two checks are separate ifs, not else-if. A message that starts with both prefixes
      // triggers both handlers.
      if(term1MsgStr != null && msgStr.startsWith(term1MsgStr))
      {     //given message is a type-1 terminate message
        // With a site ID set, the message must equal the prefix plus "(siteID)" exactly; any other
        // message with the right prefix goes to badSiteTerminateMsgReceived.
        if(terminateSiteIDStr != null && terminateSiteIDStr.length() > 0 &&
             !(msgStr.equals(term1CompStr)))
        {   //site ID test given but does not match terminate message received
          badSiteTerminateMsgReceived(msgStr);
        }
        else     //site ID is not being tested or matches
          terminateMsgReceived(msgStr);
      }
      if(term2MsgStr != null && msgStr.startsWith(term2MsgStr))
      {     //given message is a type-2 terminate message
        if(terminateSiteIDStr != null && terminateSiteIDStr.length() > 0 &&
             !(msgStr.equals(term2CompStr)))
        {   //site ID test given but does not match terminate message received
          badSiteTerminateMsgReceived(msgStr);
        }
        else     //site ID is not being tested or matches
          terminateMsgReceived(msgStr);
      }
    }
  }

  /**
   * Dummy method that is called when a terminate message has been received.
   * This method can be overridden in the sub-class.
   * @param msgStr the String message received.
   */
  public void terminateMsgReceived(String msgStr)
  {
  }

  /**
   * Dummy method that is called when a terminate message with a
   * non-matching site ID has been received.
   * This method can be overridden in the sub-class.
   * @param msgStr the String message received.
   */
  public void badSiteTerminateMsgReceived(String msgStr)
  {
  }

  /**
   * Sends message to event channel (if currently connected).
   * @param msgStr message string to send.
   * @return true if successful, false if an error occurred
   */
  public boolean sendEvtChMessage(String msgStr)
  {
    if(evtSupplierObj == null)
    {      //not currently connected
      if(orbObj == null)
      {     //no ORB connection either
        setErrorMessage("No connection to event channel open in " +
                   "'sendEvtChMessage()'");
        return false;
      }
      // The supplier is created lazily from the ORB saved by connectToEventChannel, so sending
      // needs a successful consumer connection first.
      if(!connectEventChannelSupplier(orbObj))    //init supplier object
        return false;     //if error then bail out
    }
    try
    {      //send message to event channel
      evtSupplierObj.push(msgStr);
      return true;
    }
    catch(Exception ex)
    {      //error sending message
      setErrorMessage("Error sending message to event channel:  " + ex);
      return false;
    }
  }

  /**
   * Connects a supplier object to event channel using current event
   * channel name.
   * @param orbObj the ORB object to use.
   * @return true if successful, false if an error occurred
   */
  public boolean connectEventChannelSupplier(ORB orbObj)
  {
    if(serviceName != null && serviceName.length() > 0)
    {
      try
      {
        evtSupplierObj = new EvtChSupplier(orbObj,serviceName);
        return true;
      }
      catch(Exception ex)
      {
        setErrorMessage("Error connecting supplier to event channel \"" +
                serviceName + "\":  " + ex);
        return false;
      }
    }
    else
    {       //no service name given
      setErrorMessage("No event channel name was given");
      return false;
    }
  }

  /**
   * Terminates the consumer implementation object.
   */
  public void disconnectConsumer()
  {
    if(evtConsumerObj != null)
    {     //a connection to the event channel exists
      // The field is not cleared after disconnecting, so a later call repeats disconnectImpl on
      // the same object.
      evtConsumerObj.disconnectImpl();
    }
  }

  /**
   * Terminates the supplier implementation object.
   */
  public void disconnectSupplier()
  {
    if(evtSupplierObj != null)
    {     //a connection to the event channel exists
      evtSupplierObj.disconnectImpl();
    }
  }

  public String getServiceName()
  {
    return serviceName;
  }

  public void setServiceName(String name)
  {
    serviceName = name;
  }

  public String getTerminateSiteIDStr()
  {
    return terminateSiteIDStr;
  }

  public void setTerminateSiteIDStr(String siteIdStr)
  {
    this.terminateSiteIDStr = siteIdStr;
    // The complete strings depend on the site ID, so they must be rebuilt whenever it changes.
    setupMsgCompStrings();
  }

  public String getTerm1CompStr()
  {
    return term1CompStr;
  }

  public String getTerm2CompStr()
  {
    return term2CompStr;
  }

  /**
   * Sets up complete type-1 and type-2 terminate message strings.
   */
  private void setupMsgCompStrings()
  {
    if(terminateSiteIDStr != null && terminateSiteIDStr.length() > 0)
    {     //site ID test given
      // For example, prefix "TERM" with site ID "X" gives the complete string "TERM(X)". A null
      // prefix stays null.
      term1CompStr = (term1MsgStr != null) ?
          (term1MsgStr + "(" + terminateSiteIDStr + ")") : null;
      term2CompStr = (term2MsgStr != null) ?
          (term2MsgStr + "(" + terminateSiteIDStr + ")") : null;
    }
    else
    {     //site ID test not given
      term1CompStr = term1MsgStr;
      term2CompStr = term2MsgStr;
    }
  }

  /**
   * Save an error message.  If an error message is already set, then
   * the existing message is left alone.
   * @param msgStr the error message.
   */
  private void setErrorMessage(String msgStr)
  {
    // The first error is kept until clearErrorMessage is called, so later failures do not
    // overwrite the root cause.
    if(errorMessage == null)   //if previous message not set then save given
      errorMessage = msgStr;  //  message
  }

  /**
   * Gets the current error state for this object.  If no error has occurred
   * then "false" is returned.
   * @return true if there was an error, false if not.
   */
  public boolean getErrorFlag()
  {
    if(errorMessage != null)   //if error message has been set then return
      return true;            //   "true"
    else          //if no error message has been set then return "false"
      return false;
  }

  /**
   * Gets the current error message for this object.  If no error message is
   * currently set then a "No error" message is returned.
   * @return the error message.
   */
  public String getErrorMessage()
  {
    return (errorMessage!=null) ? errorMessage : "No error";
  }

  /**
   * Clears the current error state/message (sets to null).
   */
  public void clearErrorMessage()
  {
    errorMessage = null;
  }
}
