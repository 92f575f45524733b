/*
 * Checks how the reactor panel orders and filters its station buttons, using the four-station
 * StationInfoTable built in setUp, and checks the table's incremental find by name. Each test
 * builds a panel over that shared table and changes a station's status or usage through
 * table.update. It then asks the panel to refresh and reads the button names back on the Swing
 * event thread through shown(). The status and usage tables are registered through
 * StatusUsageTables.enterTables before any station is entered.
 */
package com.fendalia.trinetwatch.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * The order of the station buttons for the sort types, the station
 * filters, and the incremental find of stations by name.
 */
public class ReactorJPanelSortFilterTest
{
  /**
   * Kept as fields so the tests can pass them to table.update; their values run from 3 for Good
   * down to 1 for Bad, and the Unknown tag at 0 is registered but not kept.
   */
  private StatusLevelTag good, fair, bad;
  /**
   * Usage values run 2, 1, 0; undefined is used in filtersHideStations to make a station's
   * performance read as "Unknown".
   */
  private UsageLevelTag full, half, undefined;
  private StationInfoTable table;

  @Before
  public void setUp()
  {
    final StatusLevelTable sTable = new StatusLevelTable();
    sTable.add(good = new StatusLevelTag("Good",3,0x00FF00,null));
    sTable.add(fair = new StatusLevelTag("Fair",2,0xFFFF00,null));
    sTable.add(bad = new StatusLevelTag("Bad",1,0xFF0000,null));
    sTable.add(new StatusLevelTag("Unknown",0,0x808080,null));
    final UsageLevelTable uTable = new UsageLevelTable();
    uTable.add(full = new UsageLevelTag("Full",2,0x00FF00,null));
    uTable.add(half = new UsageLevelTag("Half",1,0xFFFF00,null));
    uTable.add(undefined = new UsageLevelTag("Undefined",0,0x808080,null));
    StatusUsageTables.enterTables(sTable,uTable);
    table = new StationInfoTable(null);
    // Stations from two networks are entered out of name order, so the alphabetical order first
    // asserted in sortTypesOrderButtons is not simply insertion order.
    table.update("NC-BBB",fair,full);
    table.update("AZ-CCC",good,full);
    table.update("NC-AAA",bad,full);
    table.update("AZ-DDD",bad,half);
  }

  /** Station names of the buttons shown, in display order. */
  private static List shown(final ReactorJPanel panel) throws Exception
  {
    final List list = new ArrayList();
    // invokeAndWait runs the reads on the event dispatch thread and blocks until they finish, so
    // the list is complete when returned and events queued earlier on that thread have already
    // run.
    SwingUtilities.invokeAndWait(new Runnable()
        {
          public void run()
          {
            // The panel's first child is taken as a scroll pane whose view holds one
            // StationJButton per shown station; the casts fail if that layout changes.
            final JPanel buttonsPanel = (JPanel)((JScrollPane)panel.
                                 getComponent(0)).getViewport().getView();
            for(Component c : buttonsPanel.getComponents())
              list.add(((StationJButton)c).getStationInfoBlock().getName());
          }
        });
    return list;
  }

  /**
   * List.equals compares element by element in order, so the expected names must be given in
   * display order.
   */
  private static List names(String... names)
  {
    final List list = new ArrayList();
    for(String s : names)
      list.add(s);
    return list;
  }

  @Test
  public void sortTypesOrderButtons() throws Exception
  {
    final ReactorJPanel panel =
                   new ReactorJPanel(false,null,null,table,null,null,null,null);
    panel.addButtons();
    assertEquals(names("AZ-CCC","AZ-DDD","NC-AAA","NC-BBB"),shown(panel));
    // Worst status first, ties by name: AZ-DDD and NC-AAA are Bad (1), NC-BBB is Fair (2), AZ-CCC
    // is Good (3).
    panel.reSortButtons(StationInfoBlock.PERFORMANCE_NETCODE_SORT_TYPE);
    assertEquals(names("AZ-DDD","NC-AAA","NC-BBB","AZ-CCC"),shown(panel));
    // Highest usage first, then worst status, then name: the Full stations NC-AAA (Bad), NC-BBB
    // (Fair), AZ-CCC (Good), then AZ-DDD at Half.
    panel.reSortButtons(StationInfoBlock.USAGELVL_PERF_NETCODE_SORT_TYPE);
    assertEquals(names("NC-AAA","NC-BBB","AZ-CCC","AZ-DDD"),shown(panel));
    //a status change re-sorts a status-dependent order
    table.update("AZ-CCC",bad,full);
    panel.updateStationButtons();
    // With AZ-CCC now Bad and Full it ties NC-AAA on usage and status and comes first by name;
    // AZ-DDD stays last at Half usage.
    assertEquals(names("AZ-CCC","NC-AAA","NC-BBB","AZ-DDD"),shown(panel));
    //a station added to the table gets a button
    table.update("AZ-EEE",fair,full);
    panel.addRemoveStations(null,null);
    // AZ-EEE is Fair and Full, so it falls after the Bad stations and before NC-BBB, the other
    // Fair one, by name.
    assertEquals(names("AZ-CCC","NC-AAA","AZ-EEE","NC-BBB","AZ-DDD"),
                                                                shown(panel));
  }

  @Test
  public void filtersHideStations() throws Exception
  {
    // A filter given "Bad" is expected to show only the Bad stations, here AZ-DDD and NC-AAA in
    // name order.
    final ReactorJPanel panel = new ReactorJPanel(false,null,null,table,null,
                          null,null,new StationPerformanceFilter("Bad"));
    panel.addButtons();
    assertEquals(names("AZ-DDD","NC-AAA"),shown(panel));
    table.update("NC-AAA",good,full);
    table.update("NC-BBB",bad,full);
    panel.updateStationButtons();
    // The shown set follows the new statuses: NC-AAA is dropped once Good and NC-BBB appears once
    // Bad.
    assertEquals(names("AZ-DDD","NC-BBB"),shown(panel));

    //the client's default filter: all shown, "Unknown" as set
    final StationPerformanceFilter filterObj = new StationPerformanceFilter();
    // Undefined usage is what makes NC-AAA's performance read "Unknown", as the next line checks.
    table.update("NC-AAA",good,undefined);
    assertEquals("Unknown",table.get("NC-AAA").getPerformance());
    filterObj.setPerformanceEnabled("Unknown",false);
         //built as MkIniClient builds it:  no addButtons() call
    final ReactorJPanel panel2 =
              new ReactorJPanel(false,null,null,table,null,null,null,filterObj);
    // Only NC-AAA has the disabled "Unknown" performance, so it alone is hidden and the rest keep
    // name order.
    assertEquals(names("AZ-CCC","AZ-DDD","NC-BBB"),shown(panel2));
  }

  @Test
  public void incrementalFindByName()
  {
    // The lowercase 'n' finds NC-AAA, so case is ignored, and the first match in name order is
    // returned.
    assertEquals("NC-AAA",table.procIncrementalFindChar('n').getName());
    table.procIncrementalFindChar('c');
    table.procIncrementalFindChar('-');
    // The typed text is now "nc-b", so NC-BBB is found.
    assertEquals("NC-BBB",table.procIncrementalFindChar('B').getName());
    assertNull(table.procIncrementalFindChar('z'));      //not kept
    // Because 'z' was not kept, backspace shortens "nc-b" to "nc-", which finds NC-AAA again.
    assertEquals("NC-AAA",table.procIncrementalFindChar('\b').getName());
    table.procIncrementalFindChar('\0');
    // 'a' alone finds AZ-CCC, which "nc-a" would not match, so '\0' cleared the typed text.
    assertEquals("AZ-CCC",table.procIncrementalFindChar('a').getName());
  }
}
