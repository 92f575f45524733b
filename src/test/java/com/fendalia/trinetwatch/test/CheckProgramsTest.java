/*
 * Runs the rating core's console check programs as a user would and checks their output. Most
 * programs run in-process through capture, which collects what they print on System.out.
 * LevelTableTest is checked through the log file it writes instead. ServerTest runs in a separate
 * JVM with a temporary conf folder, and the test then reads the history files it archives. Tests
 * whose programs replace the global LogFile put the previous one back afterwards. Paths are
 * relative, so the tests need the working folder that holds conf/.
 */
package com.fendalia.trinetwatch.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendalia.util.LogFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/**
 * Runs the console check programs of the rating core as a user would
 * and checks what they print.
 */
public class CheckProgramsTest
{
  /** Runs a check program's main and returns what it printed on System.out. */
  private interface MainCall
  {
    /**
     * Declared to throw Exception so that each anonymous caller can call a main method that throws
     * checked exceptions.
     */
    void run() throws Exception;
  }

  private static String capture(MainCall callObj) throws Exception
  {
    final PrintStream origOut = System.out;
    final ByteArrayOutputStream btOut = new ByteArrayOutputStream();
    // The autoflush stream writes each line straight into the byte buffer.
    System.setOut(new PrintStream(btOut,true));
    try
    {
      callObj.run();
    }
    finally
    {
      // Restored in finally so that a throwing main does not leave later tests printing into the
      // buffer.
      System.setOut(origOut);
    }
    // Converted with the platform's default charset.
    return btOut.toString();
  }

  @Test
  public void ruleSetTestRatesValues() throws Exception
  {
    final String out = capture(new MainCall()
        { public void run() { RuleSetTest.main(new String[0]); } });
    // Each rated line reads "Param=name, usage=level, val=value ==> status".
    assertTrue(out.contains("Param=i-param, usage=Full, val=43 ==> Bad"));
    assertTrue(out.contains("Param=j-param, usage=Half, val=83 ==> Fair"));
    assertTrue(out.contains("Param=s-param, usage=Full, val=0 errors 3 warnings ==> Fair"));
    assertTrue(out.contains("Param=d-param, usage=None, val=50 ==> Bad-type"));
  }

  @Test
  public void paramTestListsParameters() throws Exception
  {
    final String out = capture(new MainCall()
        { public void run() throws Exception { ParamTest.main(new String[0]); } });
    assertTrue(out.contains("Fetched 'Count' parameter = 4"));
    assertTrue(out.contains("name=TestDouble, type=Double, data=3.1415926536"));
    assertTrue(out.contains("(static) 6:  name=TestStatic2, data=Second static thing"));
  }

  @Test
  public void parserTestPrintsTables() throws Exception
  {
    final String out = capture(new MainCall()
        { public void run() throws Exception
            { ParserTest.main(new String[] { "conf/ruleset.ini" }); } });
    assertTrue(out.contains("name=\"Reduced\", value=2"));
    assertTrue(out.contains("[QuietRuleSet]"));
    assertTrue(out.contains("Bad >= 60"));
  }

  @Test
  public void ruleSetParserTestMatchesChannelNames() throws Exception
  {
    final LogFile prevLog = LogFile.getGlobalLogObj();
    final String out = capture(new MainCall()
        { public void run()
            { RuleSetParserTest.main(new String[] { "conf/ruleset.ini" }); } });
    // RuleSetParserTest replaces the global log, so the earlier one is put back for the tests that
    // follow.
    LogFile.initGlobalLogObj(prevLog);
    // The match includes the line breaks and indentation of the printed rule.
    assertTrue(out.contains("Seconds of Latency for Chan HNE.GN.uFull:\n  Usage \"Full\":\n" +
                            "    Bad >= 600"));
  }

  @Test
  public void levelTableTestLogsDecodedTables() throws Exception
  {
    final LogFile prevLog = LogFile.getGlobalLogObj();
    // Listing the folder before the run lets the log file made by this run be told apart from
    // older LevelTableTest_ files.
    final File[] oldFiles = new File(".").listFiles();
    LevelTableTest.main(new String[] { "conf/ruleset.ini" });
    LogFile.initGlobalLogObj(prevLog);
    File logFile = null;
    for(File f : new File(".").listFiles())
    {
      if(f.getName().startsWith("LevelTableTest_") &&
                           !java.util.Arrays.asList(oldFiles).contains(f))
      {
        logFile = f;
      }
    }
    final String text = new String(Files.readAllBytes(logFile.toPath()));
    // The file is deleted before the checks, so a failing assertion still leaves no file behind.
    logFile.delete();
    assertTrue(text.contains("Decoded Status levels:"));
    assertTrue(text.contains("uTableStr:  \"Full\",3,65280,\"Station fully used\";"));
    assertTrue(text.contains("name=\"Unknown\", value=0, color=gray"));
  }

  /** ServerTest run in a conf folder:  the archived levels show the ratings. */
  @Test
  public void serverTestRatesStations() throws Exception
  {
    final File baseDir = Files.createTempDirectory("servertest").toFile();
    final File confDir = new File(baseDir,"conf");
    confDir.mkdir();
    new File(baseDir,"log").mkdir();
    Files.copy(new File("conf/ruleset.ini").toPath(),
                 new File(confDir,"ruleset.ini").toPath(),StandardCopyOption.REPLACE_EXISTING);
    Files.copy(new File("conf/stations_info.ini").toPath(),
                 new File(confDir,"stations_info.ini").toPath(),StandardCopyOption.REPLACE_EXISTING);
    // The child JVM uses the same java binary and class path and starts in conf, and its stderr is
    // merged into its stdout.
    final Process proc = new ProcessBuilder(new File(System.getProperty("java.home"),
                     "bin/java").getPath(),"-cp",System.getProperty("java.class.path"),
                     "com.fendalia.trinetwatch.server.ServerTest").directory(confDir).
                                                 redirectErrorStream(true).start();
    // The output is closed unread, and the test then requires exit code 0.
    proc.getInputStream().close();
    assertEquals(0,proc.waitFor());
    // The archived files end up under the history folder beside conf, with one folder per station.
    final File staDir = new File(baseDir,"history/CI-PAS");
    final String levels = new String(Files.readAllBytes(new File(staDir,"Performance").toPath()));
    final String latency = new String(Files.readAllBytes(new File(staDir,"DataLatency").toPath()));
    // Each archived line holds the value and its class between semicolons.
    assertTrue(latency.contains(";100;java.lang.Integer"));
    assertTrue("latency 100 at usage Full is Bad",levels.contains(";Bad;"));
    assertTrue(levels.contains(";Fair;"));
    deleteDir(baseDir);
  }

  /**
   * Deletes depth first, because File.delete fails on a folder that still has contents. A null
   * listing, which means the path is not a folder, skips the loop.
   */
  private static void deleteDir(File dir)
  {
    final File[] files = dir.listFiles();
    for(int i=0; files != null && i<files.length; ++i)
    {
      if(files[i].isDirectory())
        deleteDir(files[i]);
      else
        files[i].delete();
    }
    dir.delete();
  }
}
