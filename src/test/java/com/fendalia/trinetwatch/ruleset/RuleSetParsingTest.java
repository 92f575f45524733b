/*
 * Parses conf/ruleset.ini with RuleSetParser into usage, status, rule-set and help tables, then
 * rates values with the rule sets it produced. The tests cover rating by usage level and regex
 * parameter names, which need the parser's regex flag. They also check the parse error messages
 * for faulty text, including the line numbers reported. Each test starts from empty tables, since
 * JUnit builds a new instance per test.
 */
package com.fendalia.trinetwatch.ruleset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.params.ArchiveParameterFlag;

import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;

import org.junit.Test;

/**
 * Reading conf/ruleset.ini with RuleSetParser and rating by the rule sets
 * it gives:  usage-level selection, regex parameter names, syntax errors.
 */
public class RuleSetParsingTest
{
  private final UsageLevelTable uTable = new UsageLevelTable();
  private final StatusLevelTable sTable = new StatusLevelTable();
  private final RuleSetTable rsTable = new RuleSetTable();
  private final Hashtable<String,String> helpTable = new Hashtable<String,String>();

  /**
   * Parses conf/ruleset.ini into the tables.
   * @param regExFlag the parser's criteria 'regex' flag.
   * @throws IOException if the file cannot be read.
   */
  private void parseConfFile(boolean regExFlag) throws IOException
  {
    // The path is relative, so the tests must run from the project root.
    final FileReader rdr = new FileReader("conf/ruleset.ini");
    final RuleSetParser parser = new RuleSetParser(rdr);
    parser.setUseCriteriaRegExFlag(regExFlag);
    // On a failed parse the parser's message becomes the assertion message.
    assertTrue(parser.getErrorMessage(),
                         parser.parseStream(uTable,sTable,rsTable,helpTable));
    rdr.close();
  }

  /** The file's levels and rule sets rate a latency over the BAD threshold as Bad. */
  @Test
  public void confRuleSetRatesStations() throws IOException
  {
    parseConfFile(false);
    assertEquals(4,uTable.size());
    assertEquals(3,sTable.getMaxTagValue());
    assertEquals("Unknown",StatusLevelTag.getUnknownStatusTag().getName());
    final RuleSet ruleSet = rsTable.get("DefaultRuleSet");
    final UsageLevelTag full = uTable.get("Full");
    // With Full usage, a latency of 100 rates Bad and 10 rates Good in the file's DefaultRuleSet.
    assertEquals("Bad",ruleSet.toStatus("DataLatency",full,Integer.valueOf(100)).getName());
    assertEquals("Good",ruleSet.toStatus("DataLatency",full,Integer.valueOf(10)).getName());
    assertEquals("Good",ruleSet.toStatus("DynStrParam",full,"string_value").getName());
    assertEquals(ArchiveParameterFlag.TRUE,ruleSet.getArchiveParameterFlag("DataLatency"));
    assertNotNull(helpTable.get("DataLatency"));
    assertNotNull(rsTable.get("QuietRuleSet"));
  }

  /** The station's usage level selects the criteria that apply. */
  @Test
  public void usageLevelSelectsCriteria() throws IOException
  {
    parseConfFile(false);
    final RuleSet ruleSet = rsTable.get("DefaultRuleSet");
    final Integer latency = Integer.valueOf(100);
    // At Reduced and None usage the same latency of 100 rates Good, so the usage level picks the
    // criteria.
    assertEquals("Good",ruleSet.toStatus("DataLatency",uTable.get("Reduced"),latency).getName());
    assertEquals("Good",ruleSet.toStatus("DataLatency",uTable.get("None"),latency).getName());
    // With no criteria for the parameter at that usage, or no usage at all, toStatus gives null.
    assertNull("no criteria at this usage",
           ruleSet.toStatus("MassPosition",uTable.get("None"),Double.valueOf(20.0)));
    assertNull(ruleSet.toStatus("DataLatency",null,latency));
    // Parameter indexes follow the file, where ClockQuality comes after DataLatency.
    assertTrue(ruleSet.indexOfParam("ClockQuality") > ruleSet.indexOfParam("DataLatency"));
  }

  /** With the regex flag, parameter names are matched against the rule set's names. */
  @Test
  public void regexParameterNames() throws IOException
  {
    parseConfFile(false);
    final String name = "Seconds of Latency for Chan HN2.2E.uFull";
    // Without the regex flag a long channel name is looked up literally and not found.
    assertNull(rsTable.get("DefaultRuleSet").get(name));
    parseConfFile(true);
    final RuleSet ruleSet = rsTable.get("DefaultRuleSet");
    assertNotNull(ruleSet.get(name));
    // With the flag the name matches a pattern in the rule set and is rated: 601 is Bad at Full
    // usage.
    assertEquals("Bad",ruleSet.toStatus(name,uTable.get("Full"),Integer.valueOf(601)).getName());
    assertEquals(-1,ruleSet.indexOfParam("Unknown parameter"));
  }

  /** A syntax error gives the parser's message with the line number; tables are kept. */
  @Test
  public void syntaxErrorGivesLineNumber()
  {
    // Lines are 1 [Usages], 2 FullUse, 3 [Statuses], 4 GOOD, 5 [Criterias], 6 Lat, 7 full with
    // "GOOD > 0", 8 the closing brace.
    final String text = "[Usages]\n  FullUse { name = \"Full\" value = 3 color = \"green\" }\n" +
          "[Statuses]\n  GOOD { name = \"Good\" value = 3 color = \"green\" }\n" +
          "[Criterias]\n  Lat {\n    full { GOOD > 0 }\n  }\n";
    RuleSetParser parser = new RuleSetParser(new StringReader(text));
    assertFalse(parser.parseStream(uTable,sTable,rsTable,helpTable));
    assertTrue(parser.getErrorMessage(),parser.getErrorMessage().contains("line 7"));
    // The failed parse leaves uTable empty even though FullUse was read before the error.
    assertEquals(0,uTable.size());
    parser = new RuleSetParser(new StringReader(text.replace("GOOD > 0","OK >= 0")));
    // OK is not a defined status level, hence the "Unmatched status level" message.
    assertFalse(parser.parseStream(uTable,sTable,rsTable,helpTable));
    assertTrue(parser.getErrorMessage(),
                      parser.getErrorMessage().contains("Unmatched status level"));
    parser = new RuleSetParser(new StringReader(text.replace("GOOD > 0","GOOD >= 0") +
                                  "[RS]\n  FullUse { Lat.full }\n  HalfUse { Lat.full }\n"));
    assertFalse(parser.parseStream(uTable,sTable,rsTable,helpTable));
    assertTrue(parser.getErrorMessage(),parser.getErrorMessage().endsWith("line 11"));
  }
}
