package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.station.StationTable;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import java.util.Enumeration;
import java.util.Hashtable;

  /**
   * A GatherStations instance is used to gather static parameters from all
   * the stations. This is done by sending a SP_GET_ALL message to the static
   * parameter process and then sending SP_GET_STATION message requests for
   * each station not received by using the SP_GET_ALL message.
   */
  class GatherStations implements Runnable
  {
    /**
     * This runs once per gather. The Hashtable of completed stations is shared, and other code is
     * expected to fill it as static parameters arrive.
     */
    private final Server serverObj_;
    private CA2S_sp_impl spReceive_;             //static parameters receiver
    private S2CA_impl spRequest_;
    final Enumeration sNamesEnum;
    private Hashtable completeStations_;
    /**
     * Nap length in seconds; the retry loop sleeps half of it.
     */
    private final int takeANap_;
    /**
     * A value of 0 or below disables the overall timeout, and the retry loop then ends only when
     * all stations are complete or termination is requested.
     */
    private int gatherTimeout_;
    private boolean requestThreadTermination_;
    private final StationTable stationsTable_;

    public GatherStations(Server servObj, CA2S_sp_impl spRec,
        S2CA_impl spReq, Enumeration stationNamesEnum,
        Hashtable compStat)
    {
      serverObj_ = servObj;
      spReceive_ = spRec;
      spRequest_ = spReq;
      takeANap_ = serverObj_.getSPNapLength();
      gatherTimeout_ = serverObj_.gatherSPTimeout();
      stationsTable_ = serverObj_.getStationsTable();

      sNamesEnum = stationNamesEnum;
      completeStations_ = compStat;
      requestThreadTermination_ = false;
    }

    /**
     * Method to notify this thread that it needs to terminate.
     */
    public void terminateThread()
    {
      requestThreadTermination_ = true;
    }

    public void run()
    {
      //calculate the end time for the gather timeout
      long beginTime = UtilFns.getSystemTimeSec();
      // The deadline is in seconds; for example, a start at 1000 with a timeout of 120 gives 1120.
      long endTime = beginTime + gatherTimeout_;

      //send the SP_GET_ALL request
      LogFile.getGlobalLogObj().info(
          "GatherStations.run:  Gathering static parameters from stations."  );
      // The references are cleared on every exit so that this object no longer holds the receiver,
      // the requester or the shared table.
      if (!this.spRequest_.getAll())
      {
        LogFile.getGlobalLogObj().error(
            "GatherStations.run:  Error submitting request SP_GET_ALL.");
        spReceive_ = null;
        spRequest_ = null;
        completeStations_ = null;
        return;
      }

      //take a small nap to allow the sending of all static information from the static parameter process
      try
      {
        // A nap of 5 sleeps for 5000 ms; an interrupt only cuts the nap short.
        Thread.sleep(takeANap_ * 1000);
      }
      catch(InterruptedException e) { }
      LogFile.getGlobalLogObj().debug(
          "GatherStations.run:  Nap time over after gathering all static parameters");

      /**go through the list of known station names and collect those
       * for which new static parameters were not received with the
       * SPGetAll request
       */

      Hashtable incompleteStations = new Hashtable();

      Object nameTmp;

      // The name enumeration can be used only once, so this object gathers from it a single time.
      while(sNamesEnum.hasMoreElements())
      {
        nameTmp = sNamesEnum.nextElement();
        if (nameTmp instanceof String)
        {
          // Each station name is used as both key and value, so the table acts as a set.
          if (!this.completeStations_.containsKey((String)nameTmp))
            incompleteStations.put((String)nameTmp, (String)nameTmp);
        }
        else
          LogFile.getGlobalLogObj().debug(
          "GatherStations.run:  Table name is not a string.");
      }

      //send a SP_GET_STATION command for each name that is in the incompleteStations hashtable list
      while (true)
      {
        // All stations are complete, including the case where there were none at all.
        if (incompleteStations.size() <= 0)
        {
          spRequest_ = null;
          spReceive_ = null;
          completeStations_ = null;
          return;
        }

        Enumeration e = incompleteStations.keys();
        while(e.hasMoreElements())
        {
          nameTmp = e.nextElement();
          if (nameTmp instanceof String)
          {
            // Every incomplete station is asked again on each pass, and a single failed submission
            // stops the whole gather.
            if (!spRequest_.getStation((String)nameTmp))
            {
              LogFile.getGlobalLogObj().error(
                  "GatherStations.run:  Error submitting request for SP_GET_STATION.");
              spReceive_ = null;
              spRequest_ = null;
              completeStations_ = null;
              return;
            }
            LogFile.getGlobalLogObj().debug(
                "GatherStations.run:  Still no static parameters received for station "
                + (String)nameTmp);
          }
          else
            LogFile.getGlobalLogObj().debug("GatherStations.run:  Name is not a string.");
        }

        //take another short nap
        try
        {
          // Half the nap in milliseconds; for example, a nap of 5 sleeps 2500 ms.
          Thread.sleep(takeANap_ * 500);
        }
        catch(InterruptedException e1) { }

        //check to see if this client recieved new static parameters for the stations in incompleteStations
        e = incompleteStations.keys();
        while(e.hasMoreElements())
        {
          nameTmp = e.nextElement();
          if ((nameTmp instanceof String)
              && completeStations_.containsKey((String)nameTmp))
          {
            // The key is removed during enumeration of the same Hashtable.
            incompleteStations.remove((String)nameTmp);
          }
        }

        //check to see it is time to exit this method if a timeout value was specified
        if ((this.gatherTimeout_ > 0)
            && (UtilFns.getSystemTimeSec() > endTime))
        {
          LogFile.getGlobalLogObj().info(
              "GatherStations.run:  The timeout for gathering static parameters "
              + "has passed.  Most likely not all the stations"
              + " have received their static parameters.");
          this.spReceive_ = null;
          this.spRequest_ = null;
          this.completeStations_ = null;
          return;
        }
        //This thread keeps requesting the static parameters until a timeout is reached,
        //all stations have been received, or termination is requested.
        if (requestThreadTermination_)
        {
          LogFile.getGlobalLogObj().info("GatherStations.run:  Thread terminated.");
          this.spReceive_ = null;
          this.spRequest_ = null;
          this.completeStations_ = null;
          return;
        }
      }
    }
  }
