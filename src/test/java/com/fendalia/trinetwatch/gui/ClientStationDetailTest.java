package com.fendalia.trinetwatch.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The station detail fetch:  the server's station-info and station-update
 * strings ("STA;name:value;..." and "time;STA;name:value,level;...")
 * applied to the station's ParamInfoTable through the client's own code
 * (StationInfoBlock.initStationInfo -> Client.initStationDetail /
 * updateStationDetail -> TempParamBlock -> ParamInfoTable).
 * Needs a display (runs under Xvfb), since Client is an applet.
 */
public class ClientStationDetailTest
{
  /** Station-update strings handed out by the fake server, in order. */
  private final LinkedList updateReplies = new LinkedList();
  /** Time values the client asked for, in order. */
  private final LinkedList askedTimes = new LinkedList();

  /** Waits until the event-dispatch thread has run queued updates. */
  private static void flushEventQueue() throws Exception
  {
    // The empty task runs only after everything queued before it, so returning means earlier
    // updates are done.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
  }

  @Test
  public void detailStringsAppliedToParamTable() throws Exception
  {
    final Client clientObj = new Client();
    final StatusLevelTable sTable = new StatusLevelTable();
    sTable.add(new StatusLevelTag("Good",3,0x00FF00,null));
    sTable.add(new StatusLevelTag("Bad",1,0xFF0000,null));
    sTable.add(new StatusLevelTag("Unknown",0,0x808080,null));
    final UsageLevelTable uTable = new UsageLevelTable();
    uTable.add(new UsageLevelTag("Full",2,0x00FF00,null));
    uTable.add(new UsageLevelTag("Undefined",0,0x808080,null));
    clientObj.sLevelTable = sTable;
    clientObj.uLevelTable = uTable;
    StatusUsageTables.enterTables(sTable,uTable);
    // A dynamic proxy stands in for the server. Update strings are handed out in the order queued.
    // removeFirst throws if the client asks more often than replies were queued, so the number of
    // requests is checked too.
    final GUIServices servicesObj = (GUIServices)Proxy.newProxyInstance(
            GUIServices.class.getClassLoader(),new Class[] {GUIServices.class},
            new InvocationHandler()
            {
              public Object invoke(Object p,Method m,Object[] args)
              {
                if(m.getName().equals("getStationInfo"))
                {
                  // The semicolon inside the quoted value must not split the entry.
                  return "STA1;\"Station Name\":\"Test station; north\";" +
                                              "\"Station Latitude\":\"34.5\"";
                }
                if(m.getName().equals("getStationHelpString"))
                  return "Help for STA1";
                if(m.getName().equals("getStationUpdate"))
                {
                  // args[1] is the time the client asks for updates since.
                  askedTimes.add(args[1]);
                  return updateReplies.removeFirst();
                }
                return null;
              }
            });
    // Reflection puts the proxy into the private _gServices field. Renaming that field breaks this
    // test.
    final Field f = Client.class.getDeclaredField("_gServices");
    f.setAccessible(true);
    f.set(clientObj,servicesObj);
    final StationInfoBlock sBlock = new StationInfoBlock("STA1",
                            sTable.get("Good"),uTable.get("Full"),clientObj);

    //initial load: station info, then all parameters (agent names split off)
    updateReplies.add("1000;STA1;\"Performance\":\"Good\",Good;" +
          "\"Usage Level\":\"Full\";\"[agentA]: latency\":\"5\",Good;" +
          "\"[agentA]: gaps\":\"2\",Bad");
    assertTrue(sBlock.initStationInfo());
    final ParamInfoTable table = sBlock.getParamTable();
    assertEquals("Test station; north",table.get("Station Name").getValue());
    assertEquals("34.5",table.get("Station Latitude").getValue());
    assertEquals("Help for STA1",sBlock.getHelpString());
    ParamInfoBlock pBlock = table.get("[agentA]: latency");
    assertNotNull(pBlock);
    // The display name drops the agent prefix, while the table key keeps it.
    assertEquals("latency",pBlock.getDisplayName());
    assertEquals("5",pBlock.getValue());
    assertEquals("Good",pBlock.getStatusLevel().getName());
    assertEquals("Bad",table.get("[agentA]: gaps").getStatusLevel().getName());
    assertEquals("Good",table.get("Performance").getStatusLevel().getName());
    assertNull(table.get("Usage Level").getStatusLevel());
    // Parameters from the update string are not static; those from the station-info string are.
    assertFalse(pBlock.getDetailItem().isStatic());
    assertTrue(table.get("Station Name").getDetailItem().isStatic());
    // The first request asks from time 0, i.e. for all parameters.
    assertEquals(Integer.valueOf(0),askedTimes.getLast());
    assertEquals(1000L,sBlock.getLastDetailServerTime());
    // The size is kept to show that updating existing parameters adds no entries.
    final int initSize = table.size();

    //update of an existing parameter: value and level change in place
    updateReplies.add("1010;STA1;\"[agentA]: latency\":\"7\",Bad");
    assertTrue(clientObj.updateStationDetail(sBlock));
    // Changes may be applied through the event-dispatch thread, so it is flushed before the
    // checks.
    flushEventQueue();
    // The next request starts from the last server time, 1000.
    assertEquals(Integer.valueOf(1000),askedTimes.getLast());
    assertEquals("7",pBlock.getValue());
    assertEquals("Bad",pBlock.getStatusLevel().getName());
    assertTrue(pBlock.getChangedFlag());
    assertEquals(1010L,sBlock.getLastDetailServerTime());
    assertEquals(initSize,table.size());

    //a new parameter is added to the table
    updateReplies.add("1020;STA1;\"[agentB]: clock\":\"locked\"");
    assertTrue(clientObj.updateStationDetail(sBlock));
    // A new entry is in the table as soon as updateStationDetail returns.
    assertEquals("locked",table.get("[agentB]: clock").getValue());
    assertEquals(initSize+1,table.size());

    //rejected strings (other station, unknown level, no time) change
    // nothing and keep the last server time
    updateReplies.add("1030;STA2;\"[agentA]: latency\":\"9\",Good");
    updateReplies.add("1030;STA1;\"[agentA]: latency\":\"9\",Nonesuch");
    updateReplies.add("STA1;\"[agentA]: latency\":\"9\",Good");
    // Each call uses up one queued reply in order, and all three are rejected.
    for(int i=0; i<3; ++i)
      assertFalse(clientObj.updateStationDetail(sBlock));
    flushEventQueue();
    assertEquals("7",pBlock.getValue());
    // The time stays at 1020 from the last accepted answer, although the rejected ones carried
    // 1030.
    assertEquals(1020L,sBlock.getLastDetailServerTime());
  }
}
