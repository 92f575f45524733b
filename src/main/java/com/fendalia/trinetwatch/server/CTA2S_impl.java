package com.fendalia.trinetwatch.server;

import com.fendalia.util.LogFile;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CosEventComm.PushSupplier;
import org.omg.CosEventComm._PushConsumerImplBase;

/**
 * Class CTA2S_impl
 * This class allows the data from the CTRL_RESULT event
 * channel to get passed on to the control threads that are
 * waiting for that data.
 */

class CTA2S_impl extends _PushConsumerImplBase
{
  /**
   * Server object reference
   */
  private Server serverObj_;

  /**
   * Supplier.
   */
  private PushSupplier ctaSupplier_;

  /**
   * Create the CTA2S object.
   * @param servObj reference to server object
   */
  public CTA2S_impl(Server servObj, PushSupplier ctaSupplier)
  {
    super();
    serverObj_ = servObj;
    ctaSupplier_ = ctaSupplier;
  }

  /*
   * Event to drop the connection to event channel.
   */
  public void disconnect_push_consumer()
  {
    // Clearing the supplier reference is all this disconnect does. Later pushes are still handled.
    ctaSupplier_ = null;
  }


  /**
   * When this consumer receives an event, the run-time will call this method.
   *
   * @param  any   the event argument to be handled
   */
  public void push(Any any)
  {
    String s;

    // Results that arrive during server shutdown are dropped.
    if(serverObj_.getServerTerminatingFlag())
      return;

    try
    {
      s = any.extract_string();
    }
    catch(MARSHAL ex)
    {
      LogFile.getGlobalLogObj().warning("CTA2S_impl.push:  Unable to " +
                                        "unmarshal message from CTRL_RESULT" +
                                        " event channel.");
      return;
    }

    // Twelve is the length of the "CTRL_RESULT:" prefix. A message shorter than that cannot carry
    // it.
    int minMsgLen = Server.minCtrlResultMsgLength;

    if( s == null || s.length() < minMsgLen )
    {
      LogFile.getGlobalLogObj().warning(
        "CTA2S_impl.push:  No string or bad message on dynamic parameter" +
        " event channel.");
      return;
    }

    String pref = s.substring(0, minMsgLen);
    if(!s.startsWith("CTRL_RESULT:"))
    {
      // Termination broadcasts share this channel and are ignored without a warning.
      if(s.startsWith("TERMINATE_ALL") || s.startsWith("TERMINATE_SERVER"))
        return;
      else
      {
        LogFile.getGlobalLogObj().warning(
          "CTA2S_impl.push:  Bad message on CTRL_RESULT event channel." +
          "  The message is:  '" + s + "'");
        return;
      }
    }

    // of the form:
    // "CTRL_RESULT:" stationName ":" msgManagerId ":" agentName ":" result [":" usageLevel ":" timeout]
    int sIndex1         = s.indexOf(":", 13);
    int sIndex2         = s.indexOf(":", sIndex1+1);

    // Get the corresponding stationName:
    String stationName;

    if(sIndex1 < 0)
    {
      LogFile.getGlobalLogObj().warning(
        "CTA2S_impl.push:  Bad message format.  Near stationName section.");
      LogFile.getGlobalLogObj().debug(
        "CTA2S_impl.push:  Message is:  '" + s + "'");
      return;
    }

    // The station name starts right after the twelve-character prefix.
    stationName = s.substring(12, sIndex1);

    if( sIndex2 < 0 )
    {
      LogFile.getGlobalLogObj().warning("CTA2S_impl.push:  Bad message " +
                                        "format.  Near NSI message " +
                                        "manager id section.");
      LogFile.getGlobalLogObj().debug("CTA2S_impl.push:  Message is:  '" +
                                      s + "'");
      return;
    }

    String NS_MsgManagerId;
    // The message-manager id ties a result to one specific manager instance. A result meant for a
    // replaced manager is rejected below.
    NS_MsgManagerId = s.substring(sIndex1+1, sIndex2);

    // Get the DONE, ACK, or FAILURE message depending on the
    // message received.
    sIndex1 = s.indexOf(":", sIndex2 + 1);

    if( sIndex1 < 0 )
    {
      LogFile.getGlobalLogObj().warning("CTA2S_impl.push:  Bad message " +
                                        "format.  Near agent name section.");
      LogFile.getGlobalLogObj().debug("CTA2S_impl.push:  Message is:  '" +
                                      s + "'");
      return;
    }
    String ctaName = s.substring(sIndex2+1, sIndex1);
    String msg2;

    // With no further ':', the result runs to the end of the message. Otherwise, the text after it
    // carries the ACK fields.
    sIndex2 = s.indexOf(":", sIndex1+1);
    if(sIndex2 < 0)
    {
      msg2 = s.substring(sIndex1+1, s.length());
    }
    else
    {
      msg2 = s.substring(sIndex1+1, sIndex2);
    }

    // Get the right control thread to handle this result:
    CTA_Msg_Manager stationMsgMan =
                             serverObj_.getStationCtrlThread(stationName);

    // Check for errors:
    if(stationMsgMan == null)
    {
      LogFile.getGlobalLogObj().warning(
        "CTA2S_impl.push:  No CTA Message Manager exists for station " +
        stationName + " with id.  Nowhere to pass " +
        "message \"" + msg2 + "\" on to.");
      return;
    }
    // A manager exists, but its id differs from the one in the message. This result therefore
    // belongs to an earlier control request and is discarded.
    if(!( stationMsgMan.getIdString().equals(NS_MsgManagerId) ))
    {
      LogFile.getGlobalLogObj().warning(
        "CTA2S_impl.push:  The cta message manager for this result " +
        "message no longer exists.  The ID strings do not match.");
      return;
    }

    // Give the information to the proper control thread:
    /********************************************************************
     * CTE Control result messages and their identifiers                *
     * "DONE"           - The control was a success                     *
     * "FAILURE"        - The control failed with an error              *
     * "TIMEOUT"        - The control timed out                         *
     * "INPROGRESS"     - The control has started but is not finished   *
     * "ACK:XXX:YYYYYY" - The control is acknowledged by CTE with an    *
     *                      XXX usage level and YYYYYY timeout          *
     ********************************************************************/
    if( msg2.equals("DONE") )
    {
      LogFile.getGlobalLogObj().debug("CTA2S_impl.push:  DONE message " +
                                      "received.");
      stationMsgMan.reportDoneMsg();
    }
    else if( msg2.equals("ACK") )
    {
      LogFile.getGlobalLogObj().debug("CTA2S_impl.push:  ACK message " +
                                      "received.");

      // Tell the CTA_Msg_Manager control thread that the
      // ACK message was received.

      // This message is of the form:
      // "ACK:" usageLevel ":" timeout
      // where usageLevel and timeout are integers.
      int defUseLev = 0;
      int defTimeout = 0;
      String useLevStr, timeoutStr;

      // ACK carries two more fields, usage level then timeout. For example,
      // "CTRL_RESULT:ST:id7:cta1:ACK:3:120" reports usage level 3 and timeout 120.
      sIndex1 = s.indexOf(":", sIndex2+1);
      useLevStr = s.substring(sIndex2+1, sIndex1);
      timeoutStr = s.substring(sIndex1+1, s.length());

      // Both numbers must parse before the manager is told anything. A bad value in either one
      // drops the whole ACK.
      try
      {
        defUseLev = Integer.parseInt(useLevStr);
        defTimeout = Integer.parseInt(timeoutStr);
      }
      catch(NumberFormatException nfe)
      {
        LogFile.getGlobalLogObj().warning(
          "CTA2S_impl.push:  The timeout string or usage level string " +
          "in the ACK message for station " + stationName +
          " is not formatted correctly.  The exception message:  " +
          "\"" + nfe + "\"");
        return;
      }

      stationMsgMan.reportAckMsg(defUseLev, defTimeout);
    }
    else if( msg2.equals("FAILURE") )
    {
      LogFile.getGlobalLogObj().debug("CTA2S_impl.push:  FAILURE message " +
                                      "received.");
      stationMsgMan.reportFailureMsg();
    }
    else if( msg2.equals("TIMEOUT") )
    {
      LogFile.getGlobalLogObj().debug("CTA2S_impl.push:  TIMEOUT message " +
                                      "received.");
      stationMsgMan.reportTimeoutMsg();
    }
    else if( msg2.equals("INPROGRESS") )
    {
      LogFile.getGlobalLogObj().debug("CTA2S_impl.push:  INPROGRESS " +
                                      "message received.");
      stationMsgMan.reportInProgressMsg();
    }
    else
    {
      // Any result word not handled above is logged and not passed on to the manager.
      LogFile.getGlobalLogObj().warning(
        "CTA2S_impl.push:  The message received from the control agent, '" +
        ctaName + "', is not a valid message.  It must be one of the " +
        "following:  ACK, DONE, FAILURE, or TIMEOUT.  The entire " +
        "message was:  '" + s + "'");
    }
    return;
  }
}
