package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.gui.plot.PerformanceOverTimePlot;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.util.gui.HandJButton;
import com.fendalia.util.gui.TabCloseIcon;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Class PerformanceSubsetJPanel is a tab showing the performance over
 * time of a subset of stations (selected by a criteria string).
 */
public class PerformanceSubsetJPanel extends PerformanceOverTimePlot
                               implements SubsetPanelIntf,TabCloseIcon.CloseTab
{
  /** Short description of this type of display. */
  public static final String PANEL_DESC_STR = "Performance Subset";
  /** The client object. */
  private final Client parentClientObj;
  /** The stations of the subset. */
  private final StationInfoTable subsetStationsTable;
  /** The value component of the criteria (shown on the tab). */
  private final String valueStr;
  /** The selection criteria string. */
  private final String criteriaString;

  /**
   * Creates a performance-subset tab panel.
   * @param clientObj the client object.
   * @param sTable the stations of the subset.
   * @param valueStr the value component of the criteria.
   * @param criteriaStr the selection criteria string.
   */
  public PerformanceSubsetJPanel(Client clientObj,StationInfoTable sTable,
                                         String valueStr,String criteriaStr)
  {
    // The bottom panel is created with a centered FlowLayout and handed to the superclass; the
    // close button goes into it below.
    super(clientObj,sTable,new JPanel(new FlowLayout(FlowLayout.CENTER)));
    parentClientObj = clientObj;
    subsetStationsTable = sTable;
    this.valueStr = valueStr;
    criteriaString = criteriaStr;
    final HandJButton closeButton = new HandJButton("Close");
    closeButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {
          closeTab();
        }
      });
    closeButton.setToolTipText("Close this performance subset display");
    getBottomPanel().add(closeButton);
  }

  /**
   * Returns the selection criteria ID string of this display.
   * @return The selection criteria ID string.
   */
  public String getCriteriaIDString()
  {
    // The ID also carries the performance type value, so a subset of another display type with the
    // same criteria gets a different ID.
    return SubsetSelectJPanel.createCriteriaIDString(criteriaString,
                                         SubsetSelectJPanel.PERFORMANCE_TYPEVAL);
  }

  /**
   * Returns the selection criteria string of this display.
   * @return The selection criteria string.
   */
  public String getCriteriaString()
  {
    return criteriaString;
  }

  /**
   * Returns a short description string for this type of display.
   * @return A short description string.
   */
  public String getPanelDescStr()
  {
    return PANEL_DESC_STR;
  }

  /**
   * Returns the string to display on the tab (the value component).
   * @return The string to display on the tab.
   */
  public String getTabDispString()
  {
    return valueStr;
  }

  /**
   * Sets the tab for this display to the color of the worst status of
   * its stations, if the group-tab-color option is set.
   */
  public void setGroupTabColor()
  {
    // With the option off, the tab color is left as it is, not cleared.
    if(parentClientObj == null || !parentClientObj.getGroupTabColorFlag())
      return;
    StatusLevelTag worstLevel = null, sLevel;
    Object obj;
    for(Enumeration e=subsetStationsTable.elements(); e.hasMoreElements(); )
    {
      // A lower status value is worse. Stations with no status level are skipped.
      if((obj=e.nextElement()) instanceof StationInfoBlock &&
                     (sLevel=((StationInfoBlock)obj).getStatusLevel()) != null &&
                     (worstLevel == null || sLevel.getValue() < worstLevel.getValue()))
      {
        worstLevel = sLevel;
      }
    }
    // If no station has a status level, the tab color is unchanged.
    if(worstLevel == null)
      return;
    // The color is fixed here, before the deferred task runs.
    final Color colorObj = new Color(worstLevel.getColorRGB());
    SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          // The parent is looked up when the task runs, because the panel may have been removed
          // from its tab pane by then.
          final Container parentObj = getParent();
          final int idx;
          if(parentObj instanceof JTabbedPane && (idx=((JTabbedPane)parentObj).
                            indexOfComponent(PerformanceSubsetJPanel.this)) >= 0)
          {
            ((JTabbedPane)parentObj).setForegroundAt(idx,colorObj);
          }
        }
      });
  }

  /**
   * Updates the lower panel of this display (this display shows no
   * last-updated information, so nothing is done).
   * @param stationsChangedFlag true if the stations have changed.
   */
  public void updateLowerPanel(boolean stationsChangedFlag)
  {
  }

  /**
   * Closes the tab and removes this display from visibility.
   */
  public void closeTab()
  {
    // The history loader is stopped before the panel leaves its tab pane.
    if(isStationsPerfHistLoaderRunning())
      stopStationsPerfHistLoader();
    final Container parentObj = getParent();
    if(parentObj instanceof JTabbedPane)
      ((JTabbedPane)parentObj).remove(this);
    if(parentClientObj != null &&
                            parentClientObj.getSubsetSelectPanel() != null)
    {
      parentClientObj.getSubsetSelectPanel().removeSubsetFromTable(this);
    }
  }
}
