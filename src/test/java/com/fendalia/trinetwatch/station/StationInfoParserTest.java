/*
 * Checks StationInfoParser against rule sets read from conf/ruleset.ini. Before each test, fresh
 * rule-set and usage-level tables are filled by RuleSetParser, and a new parser reads
 * conf/stations_info.ini against the rule-set table. The tests then read the station, network and
 * group tables the parser built. They apply a run-time change by calling parseStationInfo on a
 * station and then updateTables, and they reparse new text with resetInput followed by
 * parseStream. Both files are opened by relative path, so the tests must run from the folder that
 * holds conf/.
 */
package com.fendalia.trinetwatch.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.common.GUIServicesDefines;
import com.fendalia.trinetwatch.ruleset.RuleSetParser;
import com.fendalia.trinetwatch.ruleset.RuleSetTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;

import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/**
 * Reading conf/stations_info.ini:  stations with their rule sets, usage
 * levels and locations, the group and network tables, run-time changes
 * and errors.
 */
public class StationInfoParserTest
{
  /**
   * Handed to the station parser, which resolves each station's rule-set name against it; an
   * unknown name gives null, as groupAndNetworkTables shows.
   */
  private final RuleSetTable rsTable = new RuleSetTable();
  /**
   * assertSame in stationsFromFile needs a station's usage level to be the very object stored in
   * this table, not an equal copy.
   */
  private final UsageLevelTable uTable = new UsageLevelTable();
  private StationInfoParser parser;

  @Before
  public void readFiles() throws IOException
  {
    final FileReader rdr = new FileReader("conf/ruleset.ini");
    // A false result stops the test here, before any station is read, because the station parser
    // depends on these filled tables.
    assertTrue(new RuleSetParser(rdr).parseStream(uTable,new StatusLevelTable(),
                                           rsTable,new Hashtable<String,String>()));
    rdr.close();
    final FileReader sRdr = new FileReader("conf/stations_info.ini");
    parser = new StationInfoParser(sRdr,rsTable);
    // The parser's error message is used as the assertion text, so a bad stations file reports its
    // own error.
    assertTrue(parser.getErrorMessage(),parser.parseStream(null,null));
    sRdr.close();
  }

  /** Each station gets its rule set, usage level and configured parameters. */
  @Test
  public void stationsFromFile()
  {
    final StationTable stations = parser.getStationsTable();
    assertEquals(3,stations.stationCount());
    final Station usc = stations.get("CI-USC");
    assertTrue(usc.compRuleSetName("QuietRuleSet"));
    assertSame(uTable.get("Reduced"),usc.getUsageLevel());
    assertEquals("34.0192",usc.getCfgParam(GUIServicesDefines.STATION_LATITUDE_TEXT).getData());
    assertTrue("default rule set",stations.get("NC-MHC").compRuleSetName("DefaultRuleSet"));
    // Only the first 41 characters are compared. That is exactly CI-PAS's entry: status Unknown
    // because no values have come in, usage Full, then its latitude and longitude. The rest of the
    // string holds the other two stations.
    assertEquals(";CI-PAS:Unknown,Full:LL=34.1484,-118.1711",
                              stations.getUpdateString(null,0,true).substring(0,41));
  }

  /** Group and network tables give the stations of a group, of all other groups, and of none. */
  @Test
  public void groupAndNetworkTables()
  {
    final GroupTable networks = parser.getNetworksTable();
    final GroupTable groups = parser.getGroupsTable();
    assertEquals(2,networks.get("CI").stationCount());
    assertEquals("\"NC-MHC\"",networks.getStationsString(GUIServicesDefines.PROP_CODE_EQ,"NC"));
    assertEquals("\"CI-PAS\",\"CI-USC\"",
                   networks.getStationsString(GUIServicesDefines.PROP_CODE_NE,"NC"));
    // A greater-than code yields an empty string here rather than a list of stations.
    assertEquals("",networks.getStationsString(GUIServicesDefines.PROP_CODE_GT,"NC"));
    assertEquals("\"CI-PAS\",\"NC-MHC\"",
                   groups.getStationsString(GUIServicesDefines.PROP_CODE_EQ,"Broadband"));
    // The empty group name stands for stations with no group, so null means none exist yet; once
    // NC-MHC's groups are cleared below, the same name lists it.
    assertNull("every station is in a group",
                  groups.getStationsTable(GUIServicesDefines.PROP_CODE_EQ,""));

    //a run-time change moves a station to another network:
    final Station mhc = parser.getStationsTable().get("NC-MHC");
    assertNotNull(parser.parseStationInfo(mhc,"network","CI",true,null));
    assertNotNull(parser.parseStationInfo(mhc,"groups","",true,null));
    // parseStationInfo only records the new values on the station; updateTables then moves it
    // between tables. So CI goes from 2 stations to 3, and NC, now empty, is gone from the network
    // table.
    assertTrue(parser.updateTables(mhc,null));
    assertEquals(3,networks.get("CI").stationCount());
    assertNull(networks.get("NC"));
    assertEquals("\"NC-MHC\"",groups.getStationsString(GUIServicesDefines.PROP_CODE_EQ,""));
    assertNull(parser.parseStationInfo(mhc,"ruleSet","NoSuchRuleSet",true,null));
  }

  /** A new parse keeps the Station objects; errors give line numbers and change nothing. */
  @Test
  public void reparseAndErrors()
  {
    final Station pas = parser.getStationsTable().get("CI-PAS");
    // resetInput reuses the parser on new text. parseStream rebuilds the tables from that text but
    // keeps the existing CI-PAS object, so only one station remains and the Broadband group, not
    // named in the text, disappears.
    parser.resetInput(new StringReader("[CI-PAS]\n  usageLevel = \"None\"\n  network = \"CI\"\n"));
    assertTrue(parser.parseStream(null,null));
    assertSame(pas,parser.getStationsTable().get("CI-PAS"));
    assertEquals(1,parser.getStationsTable().stationCount());
    assertEquals("None",pas.getUsageLevel().getName());
    assertNull(parser.getGroupsTable().get("Broadband"));

    parser.resetInput(new StringReader("[XX-ONE]\n  usageLevel = \"Half\"\n"));
    assertFalse(parser.parseStream(null,null));
    assertTrue(parser.getErrorMessage(),parser.getErrorMessage().endsWith("line 2"));
    parser.resetInput(new StringReader("[XX-ONE]\n network \"CI\"\n"));
    assertFalse(parser.parseStream(null,null));
    assertTrue(parser.getErrorMessage(),parser.getErrorMessage().contains("line 2"));
    // A failed parse leaves the tables from the last good parse in place, still holding one
    // station.
    assertEquals(1,parser.getStationsTable().stationCount());
  }
}
