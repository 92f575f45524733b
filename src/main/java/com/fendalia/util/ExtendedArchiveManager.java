package com.fendalia.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.Vector;

/**
 * Class ExtendedArchiveManager archives Archivable items to a file, one
 * line (the item's archived form) per item in the order the items are
 * archived, and reads back the items of a time range.  With an archive
 * poll time greater than zero the items are queued and a shared worker
 * thread (ArchiveItemWorkerThread) writes the queued items of every manager
 * once per poll time; with a poll time of zero or less each item is written
 * at once.
 */
public class ExtendedArchiveManager
{
  /** Sync object for the shared archive-item worker thread. */
  static final Object archiveItemWTSyncObj = new Object();
  /** The shared archive-item worker thread, or null if none is running. */
  static ArchiveItemWorkerThread archiveItemWTObj = null;
  /** Marker object passed to the item class's archived-form constructor. */
  private static final Archivable.Marker MARKER_OBJ = new Archivable.Marker();
  /** Queue of items waiting to be written by the worker thread. */
  final Vector archiveItemQueueVec = new Vector();
  /** The item class's (String, Archivable.Marker) constructor. */
  protected final Constructor itemConstructorObj;
  /** The archive file. */
  protected final File archiveFileObj;
  /** Time between writes of queued items, in milliseconds (0 = no queue). */
  protected final long archivePollTime;
  /** True to keep the archive file open between writes. */
  protected final boolean keepFileOpenFlag;
  /** Log file for messages, or null for none. */
  protected final LogFile logObj;
  /** Writer for the archive file while it is open, or null. */
  protected BufferedWriter writerObj = null;

  /**
   * Creates an archive manager.
   * @param archivableClass the class of the items, which must implement
   * Archivable and have a public (String, Archivable.Marker) constructor.
   * @param archiveFileName the name of the archive file (its directory is
   * created when the first item is written).
   * @param archivePollTime the time between writes of queued items, in
   * milliseconds, or 0 (or less) to write each item at once.
   * @param keepFileOpenFlag true to keep the archive file open between
   * writes; false to open and close it for each write.
   * @param logObj log file for messages, or null for none.
   * @throws IllegalArgumentException if the class has no public
   * (String, Archivable.Marker) constructor.
   */
  public ExtendedArchiveManager(Class archivableClass, String archiveFileName,
                                long archivePollTime, boolean keepFileOpenFlag,
                                LogFile logObj)
  {
    // The constructor is looked up once, so reading lines back needs no lookup per line.
    // getConstructor finds only public constructors, so a non-public one also gives the
    // IllegalArgumentException.
    try
    {
      itemConstructorObj = archivableClass.getConstructor(
                        new Class [] { String.class, Archivable.Marker.class });
    }
    catch(NoSuchMethodException ex)
    {
      throw new IllegalArgumentException("Class " + archivableClass.getName() +
                       " has no (String, Archivable.Marker) constructor");
    }
    archiveFileObj = new File(archiveFileName);
    this.archivePollTime = archivePollTime;
    this.keepFileOpenFlag = keepFileOpenFlag;
    this.logObj = logObj;
  }

  /**
   * Archives an item:  queues it for the worker thread, or writes it at
   * once if the archive poll time is zero or less.
   * @param itemObj the item to archive.
   * @throws IOException if the item is written at once and an I/O error
   * occurs.
   */
  public void archiveItem(Archivable itemObj) throws IOException
  {
    // With no queue the write runs on the caller's thread, so an I/O error reaches the caller.
    if(archivePollTime <= 0)
    {    //no queue; write item now
      writeItem(itemObj);
      return;
    }
    synchronized(archiveItemQueueVec)
    {
      archiveItemQueueVec.add(itemObj);
    }
    synchronized(archiveItemWTSyncObj)
    {    //make sure the worker thread is running and processing this manager
      // The worker is created by the first manager that queues an item, with that manager's poll
      // time. Poll times of other managers do not change it while it runs.
      if(archiveItemWTObj == null)
        archiveItemWTObj = new ArchiveItemWorkerThread(archivePollTime);
      archiveItemWTObj.addArchiveManager(this);
    }
  }

  /**
   * Writes a queued item to the archive file (called by the worker thread
   * for the first item in the queue).  If 'close()' has written the item
   * in the meantime then it is not written again.
   * @param itemObj the item to write.
   * @throws IOException if an I/O error occurs.
   */
  void archiveQueuedItem(Archivable itemObj) throws IOException
  {
    synchronized(archiveItemQueueVec)
    {
      // The item is compared by reference with the head of the queue. If close() has already
      // written and removed it, nothing is written. This method does not remove the item.
      if(archiveItemQueueVec.size() > 0 &&
                                  archiveItemQueueVec.firstElement() == itemObj)
      {
        writeItem(itemObj);
      }
    }
  }

  /**
   * Writes an item to the archive file.
   * @param itemObj the item to write.
   * @throws IOException if an I/O error occurs.
   */
  protected synchronized void writeItem(Archivable itemObj) throws IOException
  {
    if(writerObj == null)
    {    //archive file not open; open it for appending
      final File dirObj;
      // The absolute form gives a bare file name a parent directory instead of null. If mkdirs
      // fails, the FileWriter below throws.
      if((dirObj=archiveFileObj.getAbsoluteFile().getParentFile()) != null)
        dirObj.mkdirs();
      // Append mode keeps the lines from earlier runs.
      writerObj = new BufferedWriter(new FileWriter(archiveFileObj, true));
    }
    try
    {
      writerObj.write(itemObj.toArchivedForm());
      writerObj.newLine();
      // Flushing each line puts it in the file even while the writer stays open.
      writerObj.flush();
    }
    finally
    {
      // This runs on a failed write too, so with keepFileOpenFlag false the file is not left open.
      if(!keepFileOpenFlag)
        closeWriter();
    }
  }

  /**
   * Reads back the archived items whose dates are in the given range.
   * Items still waiting in the queue are not included.
   * @param startDate the start of the range (inclusive), or null for none.
   * @param endDate the end of the range (inclusive), or null for none.
   * @return A Vector of the items (Archivable objects of the manager's
   * class), in the order they were archived.
   * @throws IOException if an I/O error occurs.
   */
  public synchronized Vector getArchivedItems(Date startDate, Date endDate)
                                                            throws IOException
  {
    final Vector itemsVec = new Vector();
    // An open writer's buffer is pushed out first, since the file is read through a separate
    // reader.
    if(writerObj != null)
      writerObj.flush();
    if(!archiveFileObj.exists())
      return itemsVec;        //nothing archived yet
    final BufferedReader rdr = new BufferedReader(new FileReader(archiveFileObj));
    try
    {
      String lineStr;
      int lineNum = 0;
      while((lineStr=rdr.readLine()) != null)
      {
        ++lineNum;
        // Blank lines are skipped but still counted, so warnings give the line's position in the
        // file.
        if(lineStr.trim().length() <= 0)
          continue;
        final Archivable itemObj;
        try
        {
          itemObj = (Archivable)itemConstructorObj.newInstance(
                                          new Object [] { lineStr, MARKER_OBJ });
        }
        catch(Exception ex)
        {    //error parsing line; skip it
          if(logObj != null)
          {
            logObj.warning(getLogPrefixString() + ":  Error reading line " +
                                                    lineNum + ":  " + ex);
          }
          continue;
        }
        final Date dateObj = itemObj.getArchiveDate();
        // Both ends are inclusive: an item dated exactly at startDate or endDate is returned.
        if((startDate == null || !dateObj.before(startDate)) &&
                              (endDate == null || !dateObj.after(endDate)))
        {
          itemsVec.add(itemObj);
        }
      }
    }
    finally
    {
      rdr.close();
    }
    return itemsVec;
  }

  /**
   * Closes this manager:  stops the worker thread from processing it,
   * writes the items still in its queue and closes the archive file.
   */
  public void close()
  {
    // The manager is taken off the worker before the queue is drained. The head check in
    // archiveQueuedItem then finds written items gone.
    synchronized(archiveItemWTSyncObj)
    {
      if(archiveItemWTObj != null)
        archiveItemWTObj.removeArchiveManager(this);
    }
    synchronized(archiveItemQueueVec)
    {
      try
      {
        while(archiveItemQueueVec.size() > 0)
        {
          // The head is written before it is removed. If a write fails, the loop stops, and that
          // item and the ones after it stay queued.
          writeItem((Archivable)archiveItemQueueVec.firstElement());
          archiveItemQueueVec.remove(0);
        }
      }
      catch(IOException ex)
      {
        if(logObj != null)
        {
          logObj.warning(getLogPrefixString() +
                                 ":  I/O error archiving item:  " + ex);
        }
      }
    }
    // This locks on this object because writeItem holds the same lock while it uses writerObj.
    synchronized(this)
    {
      closeWriter();
    }
  }

  /**
   * Terminates the shared archive-item worker thread (if running).
   */
  public static void terminateArchiveWorkerThread()
  {
    synchronized(archiveItemWTSyncObj)
    {
      if(archiveItemWTObj != null)
        archiveItemWTObj.terminate();
    }
  }

  /**
   * Returns the log file for messages.
   * @return The log file, or null if none.
   */
  public LogFile getLogFile()
  {
    return logObj;
  }

  /**
   * Returns the prefix for log messages of this manager.
   * @return The prefix for log messages.
   */
  public String getLogPrefixString()
  {
    return "ExtendedArchiveManager(" + archiveFileObj.getPath() + ")";
  }

  /**
   * Closes the archive file writer if it is open.
   */
  private void closeWriter()
  {
    if(writerObj != null)
    {
      try
      {
        writerObj.close();
      }
      catch(IOException ex)
      {
        if(logObj != null)
        {
          logObj.warning(getLogPrefixString() +
                                     ":  Error closing archive file:  " + ex);
        }
      }
      writerObj = null;
    }
  }
}
