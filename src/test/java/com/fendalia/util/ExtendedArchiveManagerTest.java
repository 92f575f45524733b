package com.fendalia.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Date;

import org.junit.Test;

/**
 * Tests archiving ArchivableData items to a file through
 * ExtendedArchiveManager's worker thread.
 */
public class ExtendedArchiveManagerTest
{
  /**
   * Creates a new archive file name in a temporary directory.
   * @return The archive file name.
   * @throws Exception if the directory cannot be created.
   */
  private static String newArchiveFileName() throws Exception
  {
    // createTempFile only provides a unique name. The file is deleted, so the directory does not
    // exist yet.
    final File dirObj = File.createTempFile("archive", "");
    dirObj.delete();
    // deleteOnExit removes entries in reverse order of registration, so param.arc is deleted
    // before its directory. The directory can only be deleted once it is empty.
    dirObj.deleteOnExit();
    final File fileObj = new File(dirObj, "param.arc");
    fileObj.deleteOnExit();
    return fileObj.getPath();
  }

  /**
   * Queued items are written by the worker thread; 'close()' writes what is
   * still queued.
   * @throws Exception if an error occurs.
   */
  @Test
  public void workerThreadWritesQueuedItems() throws Exception
  {
    final String fName = newArchiveFileName();
    final ExtendedArchiveManager amObj = new ExtendedArchiveManager(
                               ArchivableData.class, fName, 20, true, null);
    amObj.archiveItem(new ArchivableData("v1", 1000000000L));
    amObj.archiveItem(new ArchivableData("v2", 1000000001L));
    // Polls for up to 250 × 20 ms = 5 s until the worker thread has emptied the queue.
    for(int i=0; i<250 && amObj.archiveItemQueueVec.size() > 0; ++i)
      Thread.sleep(20);
    assertEquals(2, amObj.getArchivedItems(null, null).size());
    // With a 3600000 ms (one hour) interval, v3 stays queued and the file still holds two items.
    final ExtendedArchiveManager slowObj = new ExtendedArchiveManager(
                           ArchivableData.class, fName, 3600000L, false, null);
    slowObj.archiveItem(new ArchivableData("v3", 1000000002L));
    assertEquals(2, slowObj.getArchivedItems(null, null).size());
    // close() writes v3, which is still queued, so both managers see it afterwards.
    slowObj.close();
    amObj.close();
    // Item times are in seconds and the Date is in milliseconds: 1000000002 s = 1000000002000 ms.
    // This start time excludes v1 and v2.
    assertEquals("v3", ((ArchivableData)amObj.getArchivedItems(
                 new Date(1000000002000L), null).firstElement()).data);
    // The worker thread is shared and static, so it is stopped explicitly once both managers are
    // closed.
    ExtendedArchiveManager.terminateArchiveWorkerThread();
  }
}
