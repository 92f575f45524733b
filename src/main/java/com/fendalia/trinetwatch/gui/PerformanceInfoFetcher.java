package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.gui.plot.NameValueTimeBlock;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.IstiThread;
import com.fendalia.util.ValueTimeBlock;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Class PerformanceInfoFetcher fetches, in a background thread, the
 * information shown for a drop in the performance of a station:  for
 * each queued performance block (station name, status level value and
 * time) the station snapshot at that time is fetched from the server and
 * the parameters at the lowest status level are entered as the block's
 * information data (used for tool tips on station buttons and plots).
 */
public class PerformanceInfoFetcher
{
  /** The client object. */
  private final Client clientObj;
  /** Queue of NameValueTimeBlock objects to be processed. */
  private final Vector queueVec = new Vector();
  /** Thread that processes the queue, or null if not running. */
  private QueueThread queueThreadObj = null;

  /**
   * Creates a performance-information fetcher.
   * @param clientObj the client object.
   */
  public PerformanceInfoFetcher(Client clientObj)
  {
    this.clientObj = clientObj;
  }

  /**
   * Adds a performance block to the queue of blocks whose information is
   * to be fetched.
   * @param blockObj the performance block (its name is the station name).
   */
  public void addBlockToQueue(NameValueTimeBlock blockObj)
  {
    // Blocks that already hold information data are never queued again.
    if(blockObj == null || blockObj.getInfoDataSetFlag())
      return;
    // The contains() check, which relies on the block's equals(), keeps a block from being queued
    // twice.
    synchronized(queueVec)
    {
      if(!queueVec.contains(blockObj))
        queueVec.add(blockObj);
    }
    // The field is read once into a local, so a concurrent stop that nulls it cannot cause a null
    // dereference. With no thread running, blocks simply wait in the queue.
    final QueueThread threadObj;
    if((threadObj=queueThreadObj) != null)
      threadObj.notifyThread();
  }

  /**
   * Determines if the queue-processing thread is running.
   * @return true if the queue-processing thread is running.
   */
  public synchronized boolean isQueueRunning()
  {
    // A thread object can exist after it has terminated, so both tests are needed.
    return queueThreadObj != null && !queueThreadObj.isTerminated();
  }

  /**
   * Starts the processing of the queue (in a background thread).
   */
  public synchronized void startQueueProcessing()
  {
    if(isQueueRunning())
      return;
    queueThreadObj = new QueueThread();
    queueThreadObj.start();
  }

  /**
   * Stops the processing of the queue.
   */
  public synchronized void stopQueueProcessing()
  {
    if(queueThreadObj != null)
    {
      queueThreadObj.terminate();
      // The field is cleared so that the next start creates a fresh thread. A terminated thread is
      // not restarted.
      queueThreadObj = null;
    }
  }

  /**
   * Fetches and enters the information data for the given block.
   * @param blockObj the performance block.
   */
  private void fetchInfo(NameValueTimeBlock blockObj)
  {
    final FifoHashtable paramsTable;
    // A failed fetch leaves the flag unset, so the same block can be queued and tried again later.
    if((paramsTable=clientObj.fetchStationSnapshotBlocks(
                       blockObj.getNameString(),blockObj.timestamp)) == null)
    {    //unable to fetch snapshot; leave block without information
      return;
    }
    final Vector lowestVec = new Vector();
    // MAX_VALUE makes the first rated parameter set the level. Lower values count as worse.
    int lowestVal = Integer.MAX_VALUE;
    Object obj;
    TempParamBlock pBlock;
    for(Enumeration e=paramsTable.elements(); e.hasMoreElements(); )
    {    //find the parameters at the lowest status level
      if((obj=e.nextElement()) instanceof TempParamBlock &&
                    (pBlock=(TempParamBlock)obj).sLevel != null &&
                             !Client.isPerfDetailParamName(pBlock.bareName))
      {
        // A new lowest level restarts the list, and ties are kept. For example, levels 3, 1, 2, 1
        // leave the two parameters at level 1.
        if(pBlock.sLevel.getValue() < lowestVal)
        {
          lowestVal = pBlock.sLevel.getValue();
          lowestVec.clear();
        }
        if(pBlock.sLevel.getValue() == lowestVal)
          lowestVec.add(pBlock);
      }
    }
    final StringBuffer buff = new StringBuffer();
    for(int i=0; i<lowestVec.size(); ++i)
    {
      pBlock = (TempParamBlock)lowestVec.get(i);
      if(i > 0)
        buff.append(", ");
      buff.append(pBlock.bareName).append(" = ").append(pBlock.value).
                              append(" [").append(pBlock.sLevel.getName()).append(']');
    }
    if(buff.length() <= 0)
      buff.append("No rated parameters");
    // The text ends with a non-breaking space and "at". The time is passed as a separate argument.
    buff.append(" &nbsp;at ");
    blockObj.setInformationData(buff.toString(),
                      ValueTimeBlock.getTime(blockObj.timestamp),"");
  }

  /**
   * Class QueueThread processes the queue of performance blocks.
   */
  private class QueueThread extends IstiThread
  {
    /**
     * Creates the queue-processing thread.
     */
    public QueueThread()
    {
      super("PerformanceInfoFetcher-" + nextThreadNum());
      // As a daemon, the thread does not keep the JVM running.
      setDaemon(true);
    }

    /**
     * Processes queued blocks until terminated.
     */
    public void run()
    {
      NameValueTimeBlock blockObj;
      while(!isTerminated())
      {
        synchronized(queueVec)
        {
          // Blocks are taken from the front under the queue lock, so they are processed in the
          // order added.
          blockObj = (queueVec.size() > 0) ?
                           (NameValueTimeBlock)queueVec.remove(0) : null;
        }
        if(blockObj == null)
        {     //queue empty; wait for a new block
          // The wait ends on notifyThread() from addBlockToQueue() or on termination.
          waitForNotify();
          continue;
        }
        try
        {
          fetchInfo(blockObj);
        }
        catch(Exception ex)
        {
          System.err.println("PerformanceInfoFetcher:  Error fetching " +
                  "information for \"" + blockObj.getNameString() + "\":  " + ex);
        }
      }
    }
  }
}
