package com.fendalia.trinetwatch.gui;

import com.fendalia.util.UtilFns;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JTabbedPane;

/**
 * Class TabStatesUtil saves and restores the displayed (persistent) tabs
 * of the client:  station-detail, station-snapshot and subset tabs.  The
 * tabs are held in a list of quoted strings, one per tab:
 * "D:station" (detail), "T:seconds:station" (snapshot) and
 * "S:type:criteria" (subset; type is a 'SubsetSelectJPanel' type value).
 */
public class TabStatesUtil
{
  /** Prefix for a station-detail tab entry. */
  private static final String DETAIL_PREFIX = "D:";
  /** Prefix for a station-snapshot tab entry. */
  private static final String SNAPSHOT_PREFIX = "T:";
  /** Prefix for a subset tab entry. */
  private static final String SUBSET_PREFIX = "S:";
  /** The client object. */
  private final Client clientObj;

  /**
   * Creates the tab-states object.
   * @param clientObj the client object.
   */
  public TabStatesUtil(Client clientObj)
  {
    this.clientObj = clientObj;
  }

  /**
   * Returns the list string for the currently displayed tabs.
   * @return The list string (empty if no such tabs are displayed).
   */
  public String getDisplayedTabsString()
  {
    final Vector entriesVec = new Vector();
    final JTabbedPane tabbedPane = clientObj.getTabbedPane();
    for(int i=0; i<tabbedPane.getTabCount(); ++i)
    {
      final Component compObj = tabbedPane.getComponentAt(i);
      if(compObj instanceof StationDetailJPanel)
      {  //station-detail or snapshot tab
        final StationDetailJPanel panelObj = (StationDetailJPanel)compObj;
        final String nameStr = panelObj.getStationInfoBlock().getName();
        // A snapshot entry looks like "T:1200:ABC" and a detail entry like "D:ABC".
        entriesVec.add(panelObj.isSnapshotPanel() ? (SNAPSHOT_PREFIX +
                   panelObj.getSnapshotTimeVal() + ':' + nameStr) :
                                                 (DETAIL_PREFIX + nameStr));
      }
      else if(compObj instanceof SubsetPanelIntf)
      {  //subset tab
        // Every subset panel other than a performance panel is saved with the stations-subset
        // type.
        entriesVec.add(SUBSET_PREFIX +
                  ((compObj instanceof PerformanceSubsetJPanel) ?
                                    SubsetSelectJPanel.PERFORMANCE_TYPEVAL :
                                 SubsetSelectJPanel.STATIONS_SUBSET_TYPEVAL) +
                        ':' + ((SubsetPanelIntf)compObj).getCriteriaString());
      }
    }
    // The entries are quoted, so commas inside criteria strings do not split an entry on reading.
    return UtilFns.enumToQuotedStrings(entriesVec.elements(),',',true);
  }

  /**
   * Displays the tabs in the given list string.
   * @param tabsListStr the list string (from 'getDisplayedTabsString()').
   * @param historicalFlag true if a historical snapshot is being shown
   * (station-detail tabs are then shown as snapshots at that time).
   */
  public void setDisplayedTabs(String tabsListStr,boolean historicalFlag)
  {
    final Vector entriesVec;
    if(tabsListStr == null || tabsListStr.trim().length() <= 0 ||
         (entriesVec=UtilFns.quotedStringsToVector(tabsListStr,',',true)) == null)
    {
      return;
    }
    for(int i=0; i<entriesVec.size(); ++i)
    {
      final String entryStr = (String)entriesVec.get(i);
      // Finds the colon that ends the middle field, searching past the two-character prefix. For
      // "S:3:a:b", pos is 3, the type is "3" and the criteria are "a:b", so colons in the criteria
      // survive. Detail entries do not use pos.
      final int pos = entryStr.indexOf(':',2);
      StationInfoBlock sBlockObj;
      try
      {
        // An "S:" or "T:" entry with no second colon matches no branch and is skipped silently.
        if(entryStr.startsWith(SUBSET_PREFIX) && pos > 0)
        {  //subset tab
          // A non-numeric type throws NumberFormatException, caught below, so only this entry is
          // dropped.
          final String errStr = clientObj.getSubsetSelectPanel().
                          fetchAndShowSubset(entryStr.substring(pos+1),
                      Integer.parseInt(entryStr.substring(2,pos)),true);
          if(errStr != null)
            System.err.println("Unable to show subset tab:  " + errStr);
        }
        else if(entryStr.startsWith(SNAPSHOT_PREFIX) && pos > 0)
        {  //station-snapshot tab
          // Stations not in the client's current table are skipped silently.
          if((sBlockObj=clientObj.getSBlockForName(
                                      entryStr.substring(pos+1))) != null)
          {
            sBlockObj.openSnapshotDisplay(
                  Long.parseLong(entryStr.substring(2,pos)),null,true);
          }
        }
        else if(entryStr.startsWith(DETAIL_PREFIX) &&
            (sBlockObj=clientObj.getSBlockForName(entryStr.substring(2))) != null)
        {  //station-detail tab
          // While a historical snapshot is shown, saved detail tabs reopen as snapshots at that
          // time.
          if(historicalFlag)
          {
            sBlockObj.openSnapshotDisplay(
                         clientObj.getHistoricalSnapshotTime(),null,true);
          }
          else
            sBlockObj.openDetailDisplay(true);
        }
      }
      catch(NumberFormatException ex)
      {
        System.err.println("Invalid tab entry (\"" + entryStr + "\")");
      }
    }
  }
}
