/*
 * Parses a ruleset file (default path, or the first argument) into usage-level, status-level and
 * ruleset tables and prints them to standard output. It also prints the unknown status tag's
 * display text before and after parsing, so any change the parse makes to that shared
 * StatusLevelTag value shows up. On a parse error it prints the parser's message instead.
 */
package com.fendalia.trinetwatch.test;

import com.fendalia.trinetwatch.ruleset.RuleSetParser;
import com.fendalia.trinetwatch.ruleset.RuleSetTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.util.LogFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Class ParserTest is designed to test and validate ruleset
 * file parsing.
 */
public class ParserTest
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

    UsageLevelTable usageLevels = new UsageLevelTable();
    StatusLevelTable statusLevels = new StatusLevelTable();
    RuleSetTable ruleSets = new RuleSetTable();

    FileInputStream inStm = new FileInputStream(file);
    BufferedReader rdrObj =
        new BufferedReader(new InputStreamReader(inStm));
    RuleSetParser parser = new RuleSetParser(rdrObj);
                                  //get current 'unknown' status tag text:
    String oldTagStr =
                StatusLevelTag.getUnknownStatusTag().getDisplayString();

    // The parser gets its own LogFile with no file name instead of a global log, and the tag text
    // is read before this call so the two printed values can be compared.
    if(!parser.parseStream(usageLevels, statusLevels, ruleSets, new Hashtable(),
                                         new LogFile(null,999,-999)))
    {
      System.out.println();
      System.out.println("Error in file \"" + file + "\":");
      System.out.println(parser.getErrorMessage());
      // The input stream is closed on both outcomes before anything else is printed.
      inStm.close();
    }
    else
    {
      inStm.close();
      System.out.println("Initial 'RuleSet.unknownStatusTag':  " + oldTagStr);
      System.out.println(
          "Parsed 'RuleSet.unknownStatusTag':  " + StatusLevelTag.getUnknownStatusTag().getDisplayString());
      System.out.println();
      System.out.println("Usage levels:");
      System.out.println(usageLevels);
      System.out.println("Status levels:");
      System.out.println(statusLevels);
      System.out.println("Station information:");
      System.out.println();
      // Prints the ruleset table through its toString, after the two level tables.
      System.out.println(ruleSets);
    }
  }

}
