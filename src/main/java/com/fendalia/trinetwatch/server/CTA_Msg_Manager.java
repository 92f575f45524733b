package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.station.Station;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

/**A CTA_Msg_Manager object is a class whose only purpose is to ensure
 * that a Control message was delivered to its associated Control Agent.  A
 * new CTA_Msg_Manager object is created each time a new Control message
 * is sent out.
 */
class CTA_Msg_Manager implements Runnable
{
  private boolean requestThreadTermination_;
  private final Server serverObj_;                         //reference to the applications server object
  private final Station stationObj_;
  private int ackULevel_;
  private int ackTimeout_;
  private boolean ackMsg_;
  private boolean doneMsg_;
  private boolean failureMsg_;
  private boolean timeoutMsg_;
  private boolean inProgressMsg_;
  private final Thread msgManThread_;                 //the thread created by this class. When started, the public run() method in this class is invoked
  private String objId_;                                 //an ID for an instance of this class.  This is the string representation of the system time in seconds, at the time of the objects construction.
  private String termMessage_;

  /**The constructor of the CTA_Msg_Manager.
   * @param servObj the main application's server object
   * @param tmpStation the station object that is associated with the most
   * recently sent control message that set up the need for this thread to
   * be spawned
   */
  public CTA_Msg_Manager(Server servObj, Station tmpStation)
  {
      // Instances are expected to be created only through this constructor, which registers the
      // object and starts its thread before returning, so the report methods can be called as soon
      // as the object is visible to other threads.
      serverObj_ = servObj;
      stationObj_ = tmpStation;

      requestThreadTermination_ = false;
      ackTimeout_ = 0;
      ackULevel_ = 0;
      inProgressMsg_ = false;
      timeoutMsg_ = false;
      failureMsg_ = false;
      doneMsg_ = false;
      ackMsg_ = false;
      // The ID has one-second resolution, so two managers created within the same second share an
      // ID string.
      objId_ = Long.toString(UtilFns.getSystemTimeSec());

      //register the name of this thread and this thread object in the control threads registry
      serverObj_.addStationCtrlThread(stationObj_.getShortName(), this);

      //spawn a new thread and start it's public method
      msgManThread_ = new Thread(this, stationObj_.getShortName());
      // Starting the thread last means run() sees every field assigned above; the registry entry
      // was added just before, so a lookup by station short name can reach this object while its
      // thread is starting.
      msgManThread_.start();
  }

  /**Method that returns the station name for the station object associated with
   * this threads station.
   * @return String the short name associated with the thread's station
   */
  public String getStationName()
  {
    // The same short name keys the server's control thread registry and names this thread.
    return stationObj_.getShortName();
  }

  /**Method that returns the ID of this Msg Manager.
   * @return String the Msg Manager's ID string
   */
  public String getIdString()
  {
    return objId_;
  }

  /**
   * Method that terminates this thread.  This method is for terminate any
   * pending control messages that this thread is waiting for.
   * @param message the message to be written to the station associated with this thread
   */
  public void terminateThread(String message)
  {
    //set the termination flag and interrupt the threads sleep if necessary
    requestThreadTermination_ = true;
    // A null message is replaced by "(null)" so that run() never passes null to clearControlFlag.
    if (message == null)
      termMessage_ = "(null)";
    else
      termMessage_ = message;

    //send the interruption signal
    if (msgManThread_ != null)
      msgManThread_.interrupt();

    else  //BAD -- the thread is not valid
      LogFile.getGlobalLogObj().debug(
          "CTA_Msg_Manager.terminateThread:  No thread to interrupt.  "
          + stationObj_.getShortName());
  }

  /**Method called to disrupt the thread associated with the station that
   * received an Ack message from the control agent.
   * @param uLevel the use level received in the Ack message
   * @param timeout the timeout received in the Ack message
   */
  public void reportAckMsg(int uLevel, int timeout)
  {
    //save the received values
    ackULevel_ = uLevel;
    // The timeout is stored before the flag is set and the thread is interrupted, so run() reads
    // this value once it sees the ack flag; it is a count of seconds for the second waiting phase.
    ackTimeout_ = timeout;

    //set the flag indicating that this method was called
    ackMsg_ = true;

    // The interrupt wakes run() from its sleep; run() then checks the flags in a fixed order, so
    // the flag set here matters only if no flag checked earlier is also set.
    if (msgManThread_ != null)
      msgManThread_.interrupt();
    else  //BAD -- thread is not valid
      LogFile.getGlobalLogObj().debug(
          "CTA_Msg_Manager.reportAckMsg:  No thread to interrupt.  "
          + stationObj_.getShortName());
  }

  /**Method called to disrupt the thread associated with the station that
   * received an Done message from the control agent.
   */
  public void reportDoneMsg()
  {
    //set the flag to indicate that this method was called
    doneMsg_ = true;

    // A Done before any Ack ends the thread as an error; after an Ack it ends the thread as a
    // success.
    if (msgManThread_ != null)
      msgManThread_.interrupt();
    else  //BAD -- thread is not valid
      LogFile.getGlobalLogObj().debug(
          "CTA_Msg_Manager.reportDoneMsg:  No thread to interrupt.  "
          + stationObj_.getShortName());
  }

  /**Method called to disrupt the thread associated with the station that
   * received an Failure message from the control agent.
   */
  public void reportFailureMsg()
  {
    //set the flag to indicate that this method was called
    failureMsg_ = true;

    // Failure ends the thread as an error in both waiting phases.
    if (msgManThread_ != null)
      msgManThread_.interrupt();
    else  //BAD -- thread is not valid
      LogFile.getGlobalLogObj().debug(
          "CTA_Msg_Manager.reportFailureMsg:  No thread to interrupt.  "
          + stationObj_.getShortName());
  }

  /**Method called to disrupt the thread associated with the station that
   * received an Timeout message from the control agent.
   */
  public void reportTimeoutMsg()
  {
    //set the flag to indicate that this method was called
    timeoutMsg_ = true;

    // This flag refers to a Timeout message from the control agent, which is separate from this
    // thread's own sleep expiring.
    if (msgManThread_ != null)
      msgManThread_.interrupt();
    else  //BAD -- thread is not valid
      LogFile.getGlobalLogObj().debug(
          "CTA_Msg_Manager.reportTimeoutMsg:  No thread to interrupt.  "
          + stationObj_.getShortName());
  }

  /**Method called to disrupt the thread associated with the station that
   * received an InProgress message from the control agent.
   */
  public void reportInProgressMsg()
  {
    //set the flag to indicate that this method was called
    inProgressMsg_ = true;

    // InProgress means the agent already has a request pending; both phases treat it as an error
    // and end the thread.
    if (msgManThread_ != null)
      msgManThread_.interrupt();
    else  //BAD -- thread is not valid
      LogFile.getGlobalLogObj().debug(
          "CTA_Msg_Manager.reportInProgressMsg:  No thread to interrupt.  "
          + stationObj_.getShortName());
  }

  /**
   * The method that is invoked to begin running the thread associated with
   * this object.  This method will monitor messages from the corresponding
   * control agent and will determine whether or not the message from the
   * control agent was successfully delivered and received
   */
  public void run()
  {
    // run() has two phases: up to 30 seconds waiting for an Ack, then up to the Ack timeout
    // waiting for Done, Failure or Timeout. Every exit first removes this object from the registry
    // and clears the station's control flag, except the path for a repeated Ack.
    boolean finnishedWhile = false;  //the flag used to break out of the initial while loop in this method

    LogFile.getGlobalLogObj().debug(
        "CTA_Msg_Manager.run:  Method entered.  New thread started for station "
        + stationObj_.getShortName() + ".");

    //variable declarations associated with the timing of when to check for acknowledge message (initial)
    long beginningTime = UtilFns.getSystemTimeSec();  //the time when this method began recording this time frame
    // Seconds already elapsed since beginningTime, so a wait that is interrupted and resumed stays
    // within the 30 second total; for example, waking at 12 s makes the next sleep 18 s.
    int timeDiff = 0;  //the difference between the current time and beginningTime
    // This flag separates a sleep that ran out, meaning no Ack arrived, from a wake-up caused by a
    // report method.
    boolean receivedInterrupt = false;

    //the initial while loop that waits for an Acknowledge message or an alternative message
    while (!finnishedWhile)
    {
      // If timeDiff ever exceeds 30, the sleep time is negative and Thread.sleep throws
      // IllegalArgumentException, which this catch does not handle.
      try
      {
        /**the time to sleep in this thread is 30 seconds from the
         * beginning of this method, less any time already having
         * passed when this method was first called*/
        Thread.sleep(((Server.ControlAckTimeout - timeDiff) * 1000));
      }
      catch(InterruptedException ie)
      {
        //set flag indicating that this thread was interrupted externally
        receivedInterrupt = true;
      }

      // The flags are checked in this order, so when several are set at once, Ack wins over Done,
      // Failure, Timeout, InProgress and termination.
      if (!receivedInterrupt)
      {
        //remove the CTA_Msg_Manager from the list of CTA_Msg_Managers
        serverObj_.deleteStationCtrlThread(stationObj_.getShortName());

        //mark this station ready for showing the next control request
        stationObj_.clearControlFlag("Unable to access the control agent for this station.");

        //log the error
        LogFile.getGlobalLogObj().warning(
            "CTA_Msg_Manager.run:  ControlAckTimeout reached for station "
            + stationObj_.getShortName() + ".  No Ack received from Control Agent.");

        //terminate the thread
        return;
      }  //end of if not interrupted externally

      //otherwise this thread was interrupted and most likely by a CA2S message
      else if (ackMsg_)  //an Ack message was received -- break out of this initial while-loop
         finnishedWhile = true;

      else if (doneMsg_)  //a Done message was received -- this is an error
      {
        //remove the CTA_Msg_Manager from the list of CTA_Msg_Managers
        serverObj_.deleteStationCtrlThread(stationObj_.getShortName());

        //mark this station ready for showing the next control request
        stationObj_.clearControlFlag("Error:  Control Done message received before Control Ack message.");

        //log the error
        LogFile.getGlobalLogObj().warning(
            "CTA_Msg_Manager.run:  Done message received from control agent before Ack message for station "
            + stationObj_.getShortName() + ".");

        //terminate the thread
        return;
      }

      else if (failureMsg_)  //a Failure message was received -- this is an error
      {
        //remove the CTA_Msg_Manager from the list of CTA_Msg_Managers
        serverObj_.deleteStationCtrlThread(stationObj_.getShortName());

        //mark this station ready for showing the next control request
        stationObj_.clearControlFlag("Error:  Control Failure message received before Control Ack message.");

        //log the error
        LogFile.getGlobalLogObj().warning(
            "CTA_Msg_Manager.run:  Failure message received from control agent before Ack message for station "
            + stationObj_.getShortName() + ".");

        //terminate the thread
        return;
      }

      else if (timeoutMsg_)  //a Timeout message was received -- this is an error
      {
        //remove the CTA_Msg_Manager from the list of CTA_Msg_Managers
        serverObj_.deleteStationCtrlThread(stationObj_.getShortName());

        //mark this station ready for showing the next control request
        stationObj_.clearControlFlag("Error:  Control Timeout message received before Control Ack message.");

        //log the error
        LogFile.getGlobalLogObj().warning(
            "CTA_Msg_Manager.run:  Timeout message received from control agent before Ack message for station "
            + stationObj_.getShortName() + ".");

        //terminate the thread
        return;
      }

      else if (inProgressMsg_)  //an InProgress message was received -- this is an error
      {
        //remove the CTA_Msg_Manager from the list of CTA_Msg_Managers
        serverObj_.deleteStationCtrlThread(stationObj_.getShortName());

        //mark this station ready for showing the next control request
        stationObj_.clearControlFlag("Error:  Control agent reports that a usage change request is already pending.");

        //log the error
        LogFile.getGlobalLogObj().warning(
            "CTA_Msg_Manager.run:  Control agent reports that a usage change request is already pending for station "
            + stationObj_.getShortName() + ".");

        //terminate the thread
        return;
      }

      else if (requestThreadTermination_)  //a request to terminate this thread
      {
        //remove the CTA_Msg_Manager from the list of CTA_Msg_Managers
        serverObj_.deleteStationCtrlThread(stationObj_.getShortName());

        //mark this station ready for showing the next control request
        stationObj_.clearControlFlag(termMessage_);

        //log the thread termination
        LogFile.getGlobalLogObj().info(
            "CTA_Msg_Manager.run:  Thread termination request received for station "
            + stationObj_.getShortName() + ".  Terminating thread.");

        //terminate the thread
        return;
      }

      else  //interrupted with no flag set -- keep waiting
        receivedInterrupt = false;

      //update the variable that determines the length of time to sleep
      timeDiff = (int)(UtilFns.getSystemTimeSec() - beginningTime);  //number of seconds since beginningTime
    }  //end of the initial while-loop in this method

    //reset the variables for the control timeout time frame
    ackMsg_ = false;
    // Only the ack flag is cleared here; Done, Failure, Timeout, InProgress and termination flags
    // set before the Ack was taken are handled by the second phase without sleeping first.
    receivedInterrupt = doneMsg_ || failureMsg_ || timeoutMsg_ || inProgressMsg_ || requestThreadTermination_;
    // beginningTime is reset, so timeDiff in the second phase counts from the time the Ack was
    // taken; for example, with an Ack at 10 s and an Ack timeout of 60, the first wake computes its
    // remaining time from that point.
    beginningTime = UtilFns.getSystemTimeSec();
    finnishedWhile = false;
    // The first sleep in the second phase lasts the full Ack timeout, because timeDiff is zero
    // until the first interrupt.
    timeDiff = 0;

    //make sure the ackTimeout value is not a negative number
    if (ackTimeout_ < 0)
    {
      //remove the CTA_Msg_Manager from the list of CTA_Msg_Managers
      serverObj_.deleteStationCtrlThread(stationObj_.getShortName());

      //mark this station ready for showing the next control request
      stationObj_.clearControlFlag("Error:  The received Acknowledge timeout value is a negative number.");

      //log the error
      LogFile.getGlobalLogObj().warning(
          "CTA_Msg_Manager.run:  The Ack timeout received in the Ack message from the control agent is a negative number for station "
          + stationObj_.getShortName() + ".");

      //terminate the thread
      return;
    }
    else
      stationObj_.setControlTimeoutSec(ackTimeout_);

    //go into a while loop waiting for the ack timeout to expire
    while(!finnishedWhile)
    {
      // An Ack timeout of 0 passes the negative check and sleeps zero milliseconds, so it expires
      // at once unless an interrupt is already pending.
      try
      {
        //sleep for the ack timeout less the time difference already passed
        if (!receivedInterrupt)
          Thread.sleep(((ackTimeout_ - timeDiff) * 1000));
      }
      catch(InterruptedException ie)
      {
        //set flag indicating that this thread was interrupted externally
        receivedInterrupt = true;
      }

      // With no interrupt, the full Ack timeout passed without Done, Failure or Timeout.
      if (!receivedInterrupt)  //the control ackTimeout time frame has expired
      {
        //remove the CTA_Msg_Manager from the list of CTA_Msg_Managers
        serverObj_.deleteStationCtrlThread(stationObj_.getShortName());

        //mark this station ready for showing the next control request
        stationObj_.clearControlFlag("Error:  No confirmation response received from control agent (ackTimeout reached).");

        //log the error
        LogFile.getGlobalLogObj().warning(
            "CTA_Msg_Manager.run:  The timeout length specified in the Control Ack message has been exceeded with no Done, Failure, or Timeout message received from the control agent for station "
            + stationObj_.getShortName() + ".");

        //terminate this thread
        return;
      }  //end of control ackTimeout timer test

      else if (ackMsg_)  //message is the second Ack message this thread has received -- this is an error
      {
        //mark this station ready for showing the next control request
        stationObj_.clearControlFlag("Error:  Usage-control ack received a second time");

        //log the error
        LogFile.getGlobalLogObj().warning(
            "CTA_Msg_Manager.run:  Usage-control ack received a second time for station "
            + stationObj_.getShortName() + ".");

        //terminate this thread
        return;
      }

      else if (doneMsg_)  //a Done message was received -- this is not an error
      {
        //remove the CTA_Msg_Manager from the list of CTA_Msg_Managers
        serverObj_.deleteStationCtrlThread(stationObj_.getShortName());

        //mark this station ready for showing the next control request
        stationObj_.clearControlFlag("Usage-control change successful");

        //log the change
        LogFile.getGlobalLogObj().info(
            "CTA_Msg_Manager.run:  Usage-control change successful for station "
            + stationObj_.getShortName() + ".");

        //terminate the thread
        return;
      }

      else if (failureMsg_)  //a Failure message was received -- this is an error
      {
        //remove the CTA_Msg_Manager from the list of CTA_Msg_Managers
        serverObj_.deleteStationCtrlThread(stationObj_.getShortName());

        //mark this station ready for showing the next control request
        stationObj_.clearControlFlag("Unable to fulfill usage-control change request (control agent reports 'failure').");

        //log the error
        LogFile.getGlobalLogObj().warning(
            "CTA_Msg_Manager.run:  Usage-control failure received after ack for station "
            + stationObj_.getShortName() + ".");

        //terminate the thread
        return;
      }

      else if (timeoutMsg_)  //a Timeout message was received -- this is an error
      {
        //remove the CTA_Msg_Manager from the list of CTA_Msg_Managers
        serverObj_.deleteStationCtrlThread(stationObj_.getShortName());

        //mark this station ready for showing the next control request
        stationObj_.clearControlFlag("Unable to fulfill usage-control change request (control agent reports 'timeout').");

        //log the error
        LogFile.getGlobalLogObj().warning(
            "CTA_Msg_Manager.run:  Usage-control timeout received after ack for station "
            + stationObj_.getShortName() + ".");

        //terminate the thread
        return;
      }

      else if (inProgressMsg_)  //an inProgress message was received -- this is an error
      {
        //remove the CTA_Msg_Manager from the list of CTA_Msg_Managers
        serverObj_.deleteStationCtrlThread(stationObj_.getShortName());

        //mark this station ready for showing the next control request
        stationObj_.clearControlFlag("Error:  Control agent reports that a usage change request is already pending (after Ack msg).");

        //log the error
        LogFile.getGlobalLogObj().warning(
            "CTA_Msg_Manager.run:  Control agent reports that a usage change request is already pending for station "
            + stationObj_.getShortName() + " (after Ack msg).");

        //terminate the thread
        return;
      }

      else if (requestThreadTermination_)  //a request to terminate this thread
      {
        //remove the CTA_Msg_Manager from the list of CTA_Msg_Managers
        serverObj_.deleteStationCtrlThread(stationObj_.getShortName());

        //mark this station ready for showing the next control request
        stationObj_.clearControlFlag(termMessage_);

        //log the thread termination
        LogFile.getGlobalLogObj().warning(
            "CTA_Msg_Manager.run:  Request for thread termination received for station "
            + stationObj_.getShortName() + ".  Thread terminated.");

        //terminate the thread
        return;
      }

      else
        receivedInterrupt = false;

      //update the difference in the time frame
      timeDiff = (int)(UtilFns.getSystemTimeSec() - beginningTime);
    }
  }
}
