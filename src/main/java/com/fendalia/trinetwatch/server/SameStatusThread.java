package com.fendalia.trinetwatch.server;

import com.fendalia.util.FifoHashtable;
import com.fendalia.util.IstiThread;

import java.util.Enumeration;

/**
 * Class SameStatusThread provides a thread used to check station groups
 * where all elements in the group contain the same status indicator (to
 * implement "latchGroup" feature).  The thread polls all of the "subset
 * properties" (each containing group information) at specified intervals.
 */
class SameStatusThread extends IstiThread
{
  private final Server serverObj;
  private final long pollDelayMS;

  /**
   * Creates the "SameStatusThread" thread.
   * @param serverObj the 'server' application main object.
   * @param pollDelayMS the minimum delay time, in milliseconds, between
   * each poll.
   */
  public SameStatusThread(Server serverObj, long pollDelayMS)
  {
    // The numeric suffix keeps thread names distinct when several instances exist.
    super("SameStatusThread-" + nextThreadNum());
    this.serverObj = serverObj;
    // Negative delays are clamped to 0, because sleep() rejects negative values.
    this.pollDelayMS = (pollDelayMS >= 0) ? pollDelayMS : 0;
 
    // set thread to one below current priority
    try
    {
      // Lowering priority can throw, for example when it is already at the minimum; the thread
      // then simply keeps its current priority.
      setPriority(getPriority() - 1);
    }
    catch(Exception ex)
    {
    }
  }

  public void run()
  {
    final FifoHashtable subsetPropTable;
    // With no server or no subset table, run() returns at once and does no polling.
    if(serverObj != null &&
             (subsetPropTable = serverObj.getSubsetPropTable()) != null)
    {        //server object available and subset properties table available
      Object obj;
      SubsetPropInfo sPropObj;
      Enumeration e;
      while(!isTerminated())
      {     //loop while not terminated
        try
        {
          sleep(pollDelayMS);      //sleep until next poll
        }
        catch(InterruptedException ex)
        {      //if interrupted then
          // An interrupt ends polling for good, unlike the keep-alive loop, which resumes.
          break;                             //exit thread
        }
          //check each "subset property" in properties table:
        for(e=subsetPropTable.elements(); e.hasMoreElements(); )
        {
          // Entries that are not SubsetPropInfo are skipped.
          if((obj=e.nextElement()) instanceof SubsetPropInfo)
          {       //got subset properties object from enumeration of table
            sPropObj = (SubsetPropInfo)obj;
            if(sPropObj.getCheckSameStatusFlag())
            {     //"same status for group" flag set for subset properties
              sPropObj.procSameStatusGroups();
            }      //end if
          }       //end if got "subset properties" object
        }      //end for
      }     //end while
    }    //end if
  }

} // SameStatusThread class
