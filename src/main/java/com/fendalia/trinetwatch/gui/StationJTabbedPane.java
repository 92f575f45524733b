package com.fendalia.trinetwatch.gui;

import javax.swing.JTabbedPane;

/**
 * Class StationJTabbedPane is the tabbed pane for the client's top-level
 * tabs (stations, subsets, station details, ...).  The tabs are kept in
 * a single scrolling row, so that opening many station-detail and subset
 * tabs does not shrink the panels.
 */
public class StationJTabbedPane extends JTabbedPane
{
  /**
   * Creates the tabbed pane.
   */
  public StationJTabbedPane()
  {
    // Scroll layout keeps all tabs in one row with scroll arrows instead of wrapping them into
    // more rows.
    super(JTabbedPane.TOP,JTabbedPane.SCROLL_TAB_LAYOUT);
  }
}
