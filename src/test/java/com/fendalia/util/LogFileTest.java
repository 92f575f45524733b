package com.fendalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendalia.util.logging.AbstractIstiLogger;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * Tests of LogFile:  the file level filters messages, lines are
 * time-stamped and carry their level, level names convert both ways.
 */
public class LogFileTest
{
  /**
   * A log file at level WARNING gets the warning and error lines but
   * not the info and debug ones.
   */
  @Test
  public void messagesBelowLevelAreNotWritten() throws Exception
  {
    final File f = File.createTempFile("logtest",".log");
    f.deleteOnExit();
    // With level WARNING, the debug and info calls below write nothing to the file.
    final LogFile log = new LogFile(f.getPath(),LogFile.WARNING,LogFile.NO_MSGS);
    assertTrue(log.isOpen());
    log.debug("dbg msg");
    log.info("info msg");
    log.warning("warn msg");
    log.error("err msg");
    // Closed before reading, so all the lines are in the file.
    log.close();
    assertFalse(log.isOpen());
    final List<String> lines = Files.readAllLines(f.toPath());
    assertEquals(2,lines.size());
    // Line format: "yyyy-MM-dd HH:mm:ss.SSS", the level name, a colon, two spaces, then the
    // message.
    assertTrue(lines.get(0),lines.get(0).matches(
            "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} WARNING:  warn msg"));
    assertTrue(lines.get(1),lines.get(1).endsWith("ERROR:  err msg"));
  }

  /**
   * Level names (any case) and numbers convert to level values, unknown
   * names give null, and 'getLevelString()' gives the names back.
   */
  @Test
  public void levelStrings()
  {
    assertEquals(LogFile.DEBUG,LogFile.levelStringToValue("debug").intValue());
    assertEquals(LogFile.NO_MSGS,LogFile.levelStringToValue("NO_MSGS").intValue());
    // A level given as its number in text is accepted as well as its name.
    assertEquals(LogFile.INFO,LogFile.levelStringToValue(
                            Integer.toString(LogFile.INFO)).intValue());
    assertNull(LogFile.levelStringToValue("loud"));
    assertEquals("WARNING",AbstractIstiLogger.getLevelString(LogFile.WARNING));
    // Levels increase with severity; a message is written only when its level is at least the file
    // level.
    assertTrue(LogFile.ALL_MSGS < LogFile.DEBUG && LogFile.DEBUG < LogFile.INFO &&
        LogFile.INFO < LogFile.WARNING && LogFile.WARNING < LogFile.ERROR &&
        LogFile.ERROR < LogFile.NO_MSGS);
  }
}
