/*
 * Rates a Station's dynamic parameters by rule sets read from conf/ruleset.ini, with no server
 * running. Each test reads fresh tables and builds a station at usage Full with DefaultRuleSet. It
 * then feeds values through updateDynamicParam, with or without an agent, and reads back the
 * station-wide or per-agent status, the change times, and the status and usage holders. The fake
 * ParamValues gives updateDynamicParam and setUsageLevel their history settings.
 */
package com.fendalia.trinetwatch.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.params.AgentInfo;
import com.fendalia.trinetwatch.params.ParamValues;
import com.fendalia.trinetwatch.ruleset.RuleSetParser;
import com.fendalia.trinetwatch.ruleset.RuleSetTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.util.UtilFns;

import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/**
 * A station rates its dynamic parameters by its rule set at its usage
 * level, as the server does for agent messages.
 */
public class StationRatingTest
{
  private final RuleSetTable rsTable = new RuleSetTable();
  private final UsageLevelTable uTable = new UsageLevelTable();
  /** Settings with history kept in memory only (no archive directory). */
  private final ParamValues paramValues = new ParamValues()
    {
      // History length in seconds; every time stamp used here lies within about 100 s of now, well
      // inside it.
      public long getHistoryLengthSeconds() { return 3600; }
      public boolean getArchiveNonVotingParamsFlag() { return false; }
      public String getArchiveDirectoryName() { return ""; }
      public boolean getKeepArchiveFilesOpenFlag() { return false; }
      public long getArchivePollTime() { return 0; }
    };

  @Before
  public void readRuleSets() throws IOException
  {
    final FileReader rdr = new FileReader("conf/ruleset.ini");
    assertTrue(new RuleSetParser(rdr).parseStream(uTable,new StatusLevelTable(),
                                           rsTable,new Hashtable<String,String>()));
    rdr.close();
  }

  /** The station's status is the worst of its parameters' levels. */
  @Test
  public void stationStatusFollowsParameters()
  {
    // Time stamps are in seconds; starting 100 s back keeps t0+10 and t0+20 in the past.
    final long t0 = UtilFns.getSystemTimeSec() - 100;
    final Station sta = new Station("XX-STA",uTable.get("Full"),
                                                  rsTable.get("DefaultRuleSet"));
    assertEquals("Unknown",sta.getStatusLevel().getName());
    // Before any value arrives the station reports Unknown, but it has no raw level at all.
    assertNull(sta.getRawStatusLevel());
    assertTrue(sta.updateDynamicParam(paramValues,"DataLatency","10",t0,null));
    assertTrue(sta.updateDynamicParam(paramValues,"ClockQuality","4",t0,null));
    // Latency 10 and clock quality 4 both rate Good at Full under DefaultRuleSet, so the station
    // is Good.
    assertEquals("Good",sta.getStatusLevel().getName());
    assertTrue(sta.updateDynamicParam(paramValues,"DataLatency","100",t0+10,null));
    // Latency 100 alone rates Bad, and the station takes the worst of its parameters' levels.
    assertEquals("latency over BAD threshold","Bad",sta.getStatusLevel().getName());
    assertTrue(sta.updateDynamicParam(paramValues,"OtherValue","3.5",t0+10,null));
    // OtherValue is stored even though the rule set has no criteria for it; it yields no level and
    // so cannot change the station's status.
    assertNull("no criteria",sta.getDynamicParamHolder("OtherValue").getStatusLevel(
                                                          sta.getUsageLevel()));
    sta.setUsageLevel(paramValues,uTable.get("Reduced"));
    // Changing the usage re-rates the stored values with Reduced's criteria, under which latency
    // 100 is Good again.
    assertEquals("criteria of the new usage","Good",sta.getStatusLevel().getName());
    assertEquals("Reduced",sta.getUsageParamHolder().getData());
    assertEquals("Good",sta.getStatusParamHolder().getData());
    // The range from 0 to Long.MAX_VALUE takes the whole status history.
    assertEquals(3,sta.getStatusParamHolder().getHistoryVector(0,Long.MAX_VALUE).size());

    assertFalse("value of another class",
                      sta.updateDynamicParam(paramValues,"DataLatency","slow",t0+20,null));
    // A value that does not parse as the parameter's Integer class is refused, and the stored 100
    // stays.
    assertEquals(Integer.valueOf(100),sta.getDynamicParamHolder("DataLatency").getData());
    assertFalse("unknown parameter class",
                 sta.updateDynamicParam(paramValues,"BooleanTest","1",t0+20,null));
  }

  /** An agent's level and change time come from that agent's parameters. */
  @Test
  public void agentLevelAndTimeFromItsParameters()
  {
    final long t0 = UtilFns.getSystemTimeSec() + 100;    //after the usage time
    final Station sta = new Station("XX-STA",uTable.get("Full"),
                                                  rsTable.get("DefaultRuleSet"));
    final AgentInfo agentA = new AgentInfo("caA"), agentB = new AgentInfo("caB");
    // Passing an AgentInfo files the value under that agent too, so getStatusLevel with an agent
    // name rates only that agent's parameters.
    sta.updateDynamicParam(paramValues,"DataLatency","100",t0,agentA);
    sta.updateDynamicParam(paramValues,"ClockQuality","4",t0+10,agentB);
    assertEquals("Bad",sta.getStatusLevel("caA").getName());
    assertEquals("Good",sta.getStatusLevel("caB").getName());
         //only agent A's value changes; the station's level stays "Bad":
    sta.updateDynamicParam(paramValues,"DataLatency","90",t0+50,agentA);
    // The station-wide time stays at t0, when it became Bad. Each agent's time follows its last
    // value: caA t0+50 and caB t0+10.
    assertEquals(t0,sta.getStatusUsageTimeValue(null));
    assertEquals(t0+50,sta.getStatusUsageTimeValue("caA"));
    assertEquals(t0+10,sta.getStatusUsageTimeValue("caB"));
  }

  /** A new rule set rates the parameters again. */
  @Test
  public void changeRuleSetRatesAgain()
  {
    final Station sta = new Station("XX-STA",uTable.get("Full"),
                                                  rsTable.get("DefaultRuleSet"));
    sta.updateDynamicParam(paramValues,"DataLatency","100",1000,null);
    sta.changeRuleSet(rsTable.get("QuietRuleSet"));
    // QuietRuleSet rates the same stored latency of 100 as Good at Full, and it has no
    // ClockQuality entry at all.
    assertEquals("Good",sta.getStatusLevel().getName());
    assertFalse(sta.isParamInRuleSet("ClockQuality"));
  }
}
