/*
 * Parses a ruleset file into usage-level, status-level and ruleset tables, using the default path
 * unless a first argument names another file. It logs both level tables, then encodes each to a
 * formatted string and decodes it again. The decoded table is logged next to the original so the
 * round trip can be checked, and every output goes to a log file whose name is built from the
 * current time.
 */
package com.fendalia.trinetwatch.test;

import com.fendalia.trinetwatch.ruleset.RuleSetParser;
import com.fendalia.trinetwatch.ruleset.RuleSetTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Class LevelTableTest is designed for testing usage and status level
 * tables.
 */
public class LevelTableTest
{

  /**
   * Method main:  Command-line entry point for interface test.
   * @param args a list of command-line arguments.
   * @throws IOException if a configuration file cannot be read.
   */
  public static void main(String[] args) throws IOException
  {
    File file = new File("test/com/fendalia/trinetwatch/test/ruleset.ini");

    if(args.length > 0)
    {
      file = new File(args[0]);
    }
                                               //make log file: "LevelTableTest_timevalue.log"
    String logFileName = "LevelTableTest_" +
        Integer.toString((int)(UtilFns.getSystemTimeSec() % 32767L)) + ".log";
    // The name uses the time in seconds modulo 32767, so the int cast cannot overflow; for
    // example, 1000000 gives "LevelTableTest_16990.log".
    LogFile logFileObj = LogFile.initGlobalLogObj(logFileName,
                                                        0,0);
                                                        //make sure log file opened OK:
    if(!logFileObj.isOpen())
    {
      // If the log file did not open, the error goes to stderr and the test stops before any
      // parsing.
      System.err.println("Error opening log file");
      logFileObj.close();
      return;
    }

    UsageLevelTable usageLevels = new UsageLevelTable();
    StatusLevelTable statusLevels = new StatusLevelTable();
    RuleSetTable ruleSets = new RuleSetTable();

    FileInputStream inStm = new FileInputStream(file);
    BufferedReader rdrObj =
        new BufferedReader(new InputStreamReader(inStm));
    RuleSetParser parser = new RuleSetParser(rdrObj);

    // parseStream fills the three tables from the reader and gets an empty Hashtable; on false,
    // getErrorMessage supplies the text that is logged.
    if(!parser.parseStream(usageLevels, statusLevels, ruleSets, new Hashtable()))
    {
      logFileObj.error("Error in file \"" + file + "\":");
      logFileObj.error(parser.getErrorMessage());
      inStm.close();
      return;
    }
    else
    {
      // The input stream is closed on both the failure and the success path.
      inStm.close();
      logFileObj.debug("Usage levels:" + UtilFns.newline + usageLevels.toString());
      logFileObj.debug("Status levels:" + UtilFns.newline + statusLevels.toString());

      String uTableStr, sTableStr;
      // encodeFormattedString and decodeFormattedString each signal failure with null, so each
      // step logs its own error and the other table is still tried.
      if((uTableStr=usageLevels.encodeFormattedString()) != null)
      {
        logFileObj.debug("uTableStr:  " + uTableStr);
        UsageLevelTable u2Levels;
        if((u2Levels=UsageLevelTable.decodeFormattedString(uTableStr)) != null)
          logFileObj.debug("Decoded Usage levels:" + UtilFns.newline +
                           u2Levels.toString());
        else
          logFileObj.error("Error decoding usage level table");
      }
      else
        logFileObj.error("Error encoding usage level table");

      if((sTableStr=statusLevels.encodeFormattedString()) != null)
      {
        logFileObj.debug("sTableStr:  " + sTableStr);
        StatusLevelTable s2Levels;
        if((s2Levels=StatusLevelTable.decodeFormattedString(sTableStr)) != null)
          logFileObj.debug("Decoded Status levels:" + UtilFns.newline +
                           s2Levels.toString());
        else
          logFileObj.error("Error decoding status level table");
      }
      else
        logFileObj.error("Error encoding status level table");
    }
    logFileObj.close();
  }

}
