package com.fendalia.trinetwatch.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import org.junit.Test;

/**
 * The all-stations update strings from the server ("time;STA:status,usage
 * [:LL=lat,lon];...") applied to the client's StationInfoTable through
 * Client's own update code (updateAllStations / interpretUpdateMsg).
 * Needs a display (runs under Xvfb), since Client is an applet.
 */
public class ClientStationsUpdateTest
{
  /** Update strings handed out by the fake server, in order. */
  private final LinkedList replies = new LinkedList();
  /** Time values the client asked for, in order. */
  private final LinkedList askedTimes = new LinkedList();

  /** Runs Client's private updateAllStations() once. */
  private boolean update(Client clientObj) throws Exception
  {
    // The parameter types must match exactly, so the lookup breaks if updateAllStations stops
    // taking a single boolean.
    final Method m = Client.class.getDeclaredMethod("updateAllStations",
                                                              boolean.class);
    m.setAccessible(true);
    // The returned Boolean says whether the client accepted the update string. Every later step
    // checks it.
    return ((Boolean)m.invoke(clientObj,Boolean.FALSE)).booleanValue();
  }

  @Test
  public void updateStringsAppliedToStationsTable() throws Exception
  {
    final Client clientObj = new Client();
    final StatusLevelTable sTable = new StatusLevelTable();
    sTable.add(new StatusLevelTag("Good",3,0x00FF00,null));
    sTable.add(new StatusLevelTag("Fair",2,0xFFFF00,null));
    sTable.add(new StatusLevelTag("Bad",1,0xFF0000,null));
    sTable.add(new StatusLevelTag("Unknown",0,0x808080,null));
    final UsageLevelTable uTable = new UsageLevelTable();
    uTable.add(new UsageLevelTag("Full",2,0x00FF00,null));
    uTable.add(new UsageLevelTag("Half",1,0xFFFF00,null));
    uTable.add(new UsageLevelTag("Undefined",0,0x808080,null));
    clientObj.sLevelTable = sTable;
    clientObj.uLevelTable = uTable;
    // Fake server: only calls whose method name ends in "AllStationsUpdate" are answered. Any
    // other call gets null, which throws NullPointerException if that method returns a primitive.
    final GUIServices servicesObj = (GUIServices)Proxy.newProxyInstance(
            GUIServices.class.getClassLoader(),new Class[] {GUIServices.class},
            new InvocationHandler()
            {
              public Object invoke(Object p,Method m,Object[] args)
              {
                if(m.getName().endsWith("AllStationsUpdate"))
                {
                  // The client passes the time as an Integer, so the checks below compare against
                  // Integer.valueOf, not a long.
                  askedTimes.add(args[0]);
                  // Each update() call must be preceded by exactly one replies.add. An empty list
                  // throws NoSuchElementException here.
                  return replies.removeFirst();
                }
                return null;
              }
            });
    // The private services field is replaced so updateAllStations talks to the fake instead of a
    // server.
    final Field f = Client.class.getDeclaredField("_gServices");
    f.setAccessible(true);
    f.set(clientObj,servicesObj);
    final StationInfoTable table = clientObj.getStationsInfoTable();

    //initial load: all stations, none marked as changed
    replies.add("100;AZ-STA1:Good,Full;NC-STA2:Bad,Full:LL=34.5,-118.25");
    assertTrue(update(clientObj));
    assertEquals(2,table.size());
    final StationInfoBlock sta1 = table.get("AZ-STA1");
    final StationInfoBlock sta2 = table.get("NC-STA2");
    assertEquals("Good",sta1.getStatusLevel().getName());
    assertEquals("Full",sta1.getUsageLevel().getName());
    assertEquals("Bad",sta2.getStatusLevel().getName());
    assertEquals(34.5f,sta2.getLatitude(),0.0f);
    assertEquals(-118.25f,sta2.getLongitude(),0.0f);
    // Stations from the first load are not marked as changed, even though all of them are new.
    assertFalse(sta1.getStationChgClrFlag() || sta2.getStationChgClrFlag());
    assertEquals(100L,table.lastServerTime);

    //a changed station is marked; the same block is updated in place
    replies.add("105;NC-STA2:Fair,Half");
    assertTrue(update(clientObj));
    // The client asks with the time of the last accepted update (100), not the newest reply's
    // time.
    assertEquals(Integer.valueOf(100),askedTimes.getLast());
    assertEquals("Fair",sta2.getStatusLevel().getName());
    assertEquals("Half",sta2.getUsageLevel().getName());
    assertTrue(sta2.getStationChgClrFlag());
    assertFalse(sta1.getStationChgClrFlag());

    //a station sent again unchanged is not marked as changed
    replies.add("110;AZ-STA1:Good,Full");
    assertTrue(update(clientObj));
    assertFalse(sta1.getStationChgClrFlag());

    //a new station after the initial load is added and marked
    replies.add("115;NC-STA3:Bad,Full");
    assertTrue(update(clientObj));
    assertEquals(3,table.size());
    assertNotNull(table.get("NC-STA3"));
    assertTrue(table.get("NC-STA3").getStationChgClrFlag());
    assertEquals(115L,table.lastServerTime);

    //malformed group or unknown status name: rejected, table unchanged
    replies.add("120;NC-STA3:Good");
    // A group with a status but no usage rejects the whole string.
    assertFalse(update(clientObj));
    // The first group is valid, but the unknown status in the second rejects everything: NC-STA3
    // stays "Bad" (checked below).
    replies.add("125;NC-STA3:Good,Full;AZ-STA1:Nonesuch,Full");
    assertFalse(update(clientObj));
    // A non-numeric time is rejected as well.
    replies.add("bad;AZ-STA1:Bad,Full");
    assertFalse(update(clientObj));
    assertEquals("Bad",table.get("NC-STA3").getStatusLevel().getName());
    assertEquals("Good",sta1.getStatusLevel().getName());
    assertEquals(115L,table.lastServerTime);
    // Rejected strings do not advance the time, so the next request still asks for 115.
    assertEquals(Integer.valueOf(115),askedTimes.getLast());
  }
}
