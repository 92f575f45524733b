package com.fendalia.util;

import java.util.Vector;

/**
 * Abstract archive manager worker thread.
 */
abstract class AbstractWorkerThread extends IstiThread
{
  /** Default time in milliseconds to sleep between checks. */
  protected static final long DEFAULT_SLEEP_TIME = 5000L;
  /** Time in milliseconds to sleep between checks. */
  protected final long sleepTime;
  /** List of archive managers being procesed by this thread. */
  protected Vector archiveManagerVector = new Vector();

  /**
   * Create and start this thread.
   * @param name Thread name.
   * @param sleepTime time in milliseconds to sleep between checks
   * or <= 0 to use default value.
   */
  public AbstractWorkerThread(String name, long sleepTime)
  {
    super(name);
    // Zero or a negative value selects DEFAULT_SLEEP_TIME.
    if(sleepTime <= 0)    //default if <= 0
      sleepTime = DEFAULT_SLEEP_TIME;
    this.sleepTime = sleepTime;
    // run() sleeps before its first pass, so the first processing happens one full sleepTime after
    // construction.
    start();     //start this thread
  }

  /**
   * Add an archive manager to the list being processed by this thread.
   * @param am Archive manager to be added.
   */
  public void addArchiveManager(ExtendedArchiveManager am)
  {
    synchronized(archiveManagerVector)  //make sure not processing list
    {
      // Duplicates are ignored, so each manager is processed at most once per pass.
      if(!archiveManagerVector.contains(am))    //if not already in list
        archiveManagerVector.add(am);     //add to list
    }
  }

  /**
   * Get an archive manager from the list being processed by this thread.
   * @param index Index of archive manager to be returned.
   * @return Archive manager (or null if invalid index).
   */
  public ExtendedArchiveManager getArchiveManager(int index)
  {
    try
    {
      synchronized(archiveManagerVector)  //make sure not processing list
      {
        // An out-of-range index throws, and the catch below turns that into null. run() treats
        // null as the end of the pass.
        return (ExtendedArchiveManager)archiveManagerVector.get(index);
      }
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  /**
   * Get the number of archive managers in the list being processed by this
   * thread.
   * @return Number of archive managers in list.
   */
  public int getNumArchiveManagers()
  {
    synchronized(archiveManagerVector)  //make sure not processing list
    {
      return archiveManagerVector.size();
    }
  }
  
  /**
   * Process a paticular archive manager.
   * Implemented this way so we do not bog down when multiple archive managers
   * are managed by the same queue & thread - we only do one at a time
   * then sleep a while before doing the next.
   * @param am Archive manager to be processed.
   */
  public abstract void processArchiveManager(ExtendedArchiveManager am);

  /**
   * Remove an archive manager from the list being processed by this thread.
   * This also causes the thread to terminate if the list becomes empty.
   * @param am Archive manager to be removed.
   */
  public void removeArchiveManager(ExtendedArchiveManager am)
  {
    int numArchiveManagers;
    synchronized(archiveManagerVector)  //make sure not processing list
    {
      // Removing a manager that is not in the list is harmless. The size is read inside the same
      // lock so that it matches the removal.
      archiveManagerVector.remove(am);
      numArchiveManagers = archiveManagerVector.size();
    }
    if(numArchiveManagers <= 0)    //if list empty then run_thread is done
      terminate();
  }

  /**
   * Processing thread run method.
   */
  public void run()
  {
    ExtendedArchiveManager am;
    int numArchiveManagers;

    while(!isTerminated())
    {
      try     //suspend before next archive manager processing
      {
        // An interrupt only ends the sleep early. The pass still runs unless the thread was
        // terminated.
        sleep(sleepTime);
      }
      catch(InterruptedException ex) {}
      if(isTerminated())
        return;             //if requested then exit now

      //process all the active archive managers
      numArchiveManagers = getNumArchiveManagers();
      for(int i = 0; i < numArchiveManagers; ++i)
      {
        //get active archive manager to be processed
        if(isTerminated())
          return;             //if requested then exit now
        if((am=getArchiveManager(i)) == null)
          break;              //no archive manager available
        
        //(Note that the thread could be terminated in the meantime,
        //so check again before continuing.)
        if(isTerminated())
          return;             //if requested then exit now
        processArchiveManager(am);
      }
    }
  }
}
