/*
 * Checks DynamicParamHolder's history with a 100-second history length: values within that length
 * are kept, written to an archive on close, and loaded by a new holder created without data. The
 * anonymous ParamValues supplies the length and archive settings. makeArchiveDir and
 * removeArchiveDir create and delete the archive directory around each test.
 */
package com.fendalia.trinetwatch.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.station.Station;
import com.fendalia.util.UtilFns;
import com.fendalia.util.ValueTimeBlock;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Parameter history:  kept in memory for the history length, archived to
 * a file and loaded back from it.
 */
public class ParamHistoryTableTest
{
  private File archiveDir;
  private ParamValues paramValues;

  @Before
  public void makeArchiveDir() throws Exception
  {
    archiveDir = Files.createTempDirectory("paramhistory").toFile();
    // Archives every parameter into archiveDir, with files closed between writes.
    paramValues = new ParamValues()
      {
        public long getHistoryLengthSeconds() { return 100; }
        public boolean getArchiveNonVotingParamsFlag() { return true; }
        public String getArchiveDirectoryName() { return archiveDir.getPath(); }
        public boolean getKeepArchiveFilesOpenFlag() { return false; }
        public long getArchivePollTime() { return 0; }
      };
  }

  @After
  public void removeArchiveDir()
  {
    // Deletes two levels, station directories and their files, which covers the XX-STA/Latency
    // layout this test writes.
    final File[] dirs = archiveDir.listFiles();
    for(int i=0; dirs != null && i<dirs.length; ++i)
    {
      final File[] files = dirs[i].listFiles();
      for(int j=0; files != null && j<files.length; ++j)
        files[j].delete();
      dirs[i].delete();
    }
    archiveDir.delete();
  }

  @Test
  public void historyIsTrimmedArchivedAndReloaded()
  {
    // t0 is 200 seconds in the past, so every timestamp from t0 to t0+150 is already past.
    final long t0 = UtilFns.getSystemTimeSec() - 200;
    final Station sta = new Station("XX-STA",null,null);
    final DynamicParamHolder holder = new DynamicParamHolder(sta,paramValues,
                             "Latency",Integer.valueOf(5),null,null,t0);
    holder.updateParamValue(Integer.valueOf(5),t0+10);       //unchanged
    holder.updateParamValue(Integer.valueOf(7),t0+50);
    holder.updateParamValue(Integer.valueOf(9),t0+150);      //t0 now too old
    Vector vec = holder.getHistoryVector(0,Long.MAX_VALUE);
    // Trace: 5 at t0, the same 5 at t0+10 (no new entry), 7 at t0+50, 9 at t0+150; the newest time
    // minus 100 is t0+50, so the t0 entry is dropped and 7 and 9 remain, the entry exactly at the
    // limit included.
    assertEquals(2,vec.size());
    assertEquals(Integer.valueOf(7),((ValueTimeBlock)vec.elementAt(0)).data);
    assertEquals(t0+150,((ValueTimeBlock)vec.elementAt(1)).timestamp);
    holder.closeHistory();
    assertTrue(new File(archiveDir,"XX-STA/Latency").exists());

    //a holder created without received data loads the archive (the
    // values of the last history length):
    final DynamicParamHolder loaded = new DynamicParamHolder(sta,paramValues,
                                    "Latency",null,null,null,0);
    // The newest archived item, 9 at t0+150, becomes the holder's value.
    assertTrue(loaded.updateFromNewestHistoryItem(t0));
    assertEquals(Integer.valueOf(9),loaded.getData());
    assertEquals(t0+150,loaded.getTimeLastChanged());
    vec = loaded.getHistoryVector(0,Long.MAX_VALUE);
    // The load covers the last 100 seconds before now (about t0+100 to t0+200), so 7 at t0+50 is
    // left out and only the value at t0+150 is loaded.
    assertEquals(1,vec.size());
    loaded.closeHistory();
  }
}
