package com.fendalia.util;

import java.io.IOException;

/**
 * Archive item (object) worker thread.
 */
class ArchiveItemWorkerThread extends AbstractWorkerThread
{
  /**
   * Create and start this thread.
   * @param sleepTime time in milliseconds to sleep between checks
   * or <= 0 to use default value.
   */
  public ArchiveItemWorkerThread(long sleepTime)
  {
    // The thread number keeps the names of separate worker threads distinct.
    super("ExtendedArchiveManager.ArchiveItemWorkerThread" +
          IstiThread.nextThreadNum(),sleepTime);
  }

  /**
   * Process a paticular archive manager.
   * Implemented this way so we do not bog down when multiple archive managers
   * are managed by the same queue & thread - we only do one at a time
   * then sleep a while before doing the next.
   * @param am Archive manager to be processed.
   */
  public void processArchiveManager(ExtendedArchiveManager am)
  {
    // Drains the whole queue in one call and stops only when it is empty, when an error occurs, or
    // when the thread is terminated.
    while(!isTerminated())
    {         //while this thread isn't terminated
      //if archive manager does not exist or its queue is empty
      //then back out immediately
      if(am == null || am.archiveItemQueueVec.size() <= 0)
        break;
      try
      {       //get first item queued and save it to archive file:
        // The item is archived before it is removed, so an item whose archiving throws stays at
        // the head of the queue for the next pass.
        am.archiveQueuedItem(
                      (Archivable)am.archiveItemQueueVec.firstElement());
        // Removal is done under the queue's lock because other code adds items under the same
        // lock. Index 0 is still the item just archived.
        synchronized(am.archiveItemQueueVec) //make sure not adding
        {
          am.archiveItemQueueVec.remove(0); //remove first item from list
        }
      }
      catch(IOException ex)
      {  //I/O error archiving item
        if(am.getLogFile() != null)
        {
          am.getLogFile().warning(am.getLogPrefixString() +
                       ":  I/O error archiving item:  " + ex);
          am.getLogFile().debug(UtilFns.getStackTraceString(ex));
        }
        // Stops on error instead of retrying immediately, so a failing item is retried only after
        // the next sleep.
        break;       //break out of while loop
      }
      catch(Exception ex)
      {  //error archiving item
        if(am.getLogFile() != null)
        {
          am.getLogFile().warning(am.getLogPrefixString() +
                              ":  Error archiving item:  " + ex);
          am.getLogFile().debug(UtilFns.getStackTraceString(ex));
        }
        break;       //break out of while loop
      }
    }  //back to top of "while(!isTerminated())"
  }

  /**
   *  terminate this thread.
   */
  public void terminate()
  {  //clear static Thread instance item-thread and
     //then terminate this thread
    synchronized(ExtendedArchiveManager.archiveItemWTSyncObj)
    {
      // The shared static reference is cleared under its lock before stopping, so code that reads
      // archiveItemWTObj no longer sees this terminated thread.
      ExtendedArchiveManager.archiveItemWTObj = null;
    }
    super.terminate();      //terminate this thread
  }
}
