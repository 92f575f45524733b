package com.fendalia.trinetwatch.gui;

import com.fendalia.util.gui.HandJButton;
import com.fendalia.util.gui.PopPanelHost;
import com.fendalia.util.gui.TabCloseIcon;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Class SubsetStationJPanel provides a discrete panel to display
 * the current status of a subset of stations. This class is basically just
 * a frame for the ReactorJPanel class, putting a couple of buttons around
 * the stations icons.  Most of the methods and members of this class are
 * simply for the purpose of passing data between the stations icons and the
 * main client frame or back from the reactors to the subset panel of the
 * main client frame.
 * 
 */
public class SubsetStationJPanel extends PopPanelHost implements SubsetPanelIntf,
                                                  TabCloseIcon.CloseTab,
                                                  KeyboardEventProcessor {
  private final Client clientObj;
  private final StationInfoTable stationsTable;
  private final ReactorJPanel reactorPanel;
  private final boolean statUpdateFlag;
  private final boolean statDynFlag;
  public final String nameStr;
  public final int compCode;
  public final String valueStr;
  private String titleString = "Subset of Stations Display";
  private final String criteriaString;
  private final JTabbedPane tabbedParent;  //GUI reference, may be null
  private final boolean groupTabColorFlag;
  private final BorderLayout contentPanelLayout = new BorderLayout();
  private final HandJButton resetButton = new HandJButton("Reset");
  private final HandJButton closeButton = new HandJButton("Close");
  private final HandJButton performanceButton = new HandJButton("Performance");
  private final LowerStationJPanel lowerStationsPanel;
  private JCheckBox popSwitchBoxObj = null;  //checkbox or null if none
  private boolean origEnableAutoPopFlag = true;  //original enable-auto-popups flag
  private static final int PANEL_TYPE_VAL = 0;
  public static final String PANEL_DESC_STR = "Station Subset";

  /**
   * Tab panel to display the current status of a subset of stations.
   * @param parentClientObj Client instance
   * @param stationsTableObj a StationInfoTable instance or null to
   * create a new one
   * @param criteriaStrObj the selection criteria string
   * @param statUpdateFlag true to allow status updates, false not
   * @param statDynFlag true to allow dynamic status updates, false not
   * @param nameStr the name for the selection criteria
   * @param compCode the comparison equates code
   * @param valueStr the value for the selection criteria
   * @param autoPoppedFlag flag true if panel was auto-popped
   * @param filterObj the station filter passed to the reactor panel
   */
  public SubsetStationJPanel(Client parentClientObj,
                          StationInfoTable stationsTableObj, boolean statUpdateFlag,
                          boolean statDynFlag, String nameStr, int compCode,
                          String valueStr, String criteriaStrObj, boolean autoPoppedFlag,
         StationFilter filterObj) {
    super();
    // When status updates are allowed, the subset list is refreshed before anything else, using
    // the table as passed in, which may still be null here. A failed or impossible update is only
    // logged, and the panel is still built.
    if(statUpdateFlag)
    {//allowing status updates
      //update list of stations matching criteria
      if(parentClientObj == null ||
                    !parentClientObj.updateSubsetStations(stationsTableObj, nameStr,
                           compCode, valueStr)) {
                                       //trouble doing update; show
        System.err.println("fetchAndShowSubset:  Error " +    //error msg
           "updating subset of stations list for:  " + criteriaStrObj);
      }
    }
    this.clientObj = parentClientObj;
    this.statUpdateFlag = statUpdateFlag;
    this.statDynFlag = statDynFlag;
    this.nameStr = nameStr;
    this.compCode = compCode;
    this.valueStr = valueStr;
    // A null table is replaced with a new one. That new table was not the one handed to
    // updateSubsetStations above.
    this.stationsTable =
          (stationsTableObj != null)?
              stationsTableObj: new StationInfoTable(parentClientObj);
    // The lower panel receives the inverse of this flag, so the usage key is shown unless the
    // client turns it off. With no client, it is always shown.
    final boolean noUsageKeyFlag;
    if(clientObj != null)
    {  //client object reference is available
      noUsageKeyFlag = clientObj.getNoUsageKeyFlag();
      tabbedParent = clientObj.getTabbedPane();    //for TAB GUI
      groupTabColorFlag = clientObj.getGroupTabColorFlag();
    }
    else
    {
      noUsageKeyFlag = false;
      tabbedParent = null;
      groupTabColorFlag = false;
    }
    lowerStationsPanel = new LowerStationJPanel(!noUsageKeyFlag, performanceButton, resetButton, closeButton);
    // criteriaString is never null afterwards, because a null argument becomes "". An empty
    // criteria string leaves the default title unchanged.
    if(criteriaStrObj != null)
    {  //criteria string available
      this.criteriaString = criteriaStrObj;
      if(criteriaStrObj.length() > 0)
      {  //criteria string available; append to name string
        titleString += " for:  " + criteriaString;
      }
    }
    else
    {
      this.criteriaString = "";
    }
    // titleString must be final before this call, because the reactor panel receives it here. The
    // reactor panel is created even without a client, but it is only added to the layout below.
    reactorPanel = new ReactorJPanel(groupTabColorFlag, tabbedParent, this, stationsTable,
                                     BorderFactory.createEtchedBorder(), parentClientObj,
                                     lowerStationsPanel, filterObj, this.titleString);
    // Without a client, the main panel stays empty and none of the buttons get listeners, so
    // Close, Reset and Performance do nothing.
    if (this.clientObj != null)
    {  //client object reference is available
      // Layout
      JPanel contentPanel=getMainPanel();
      contentPanel.setLayout(contentPanelLayout);

      // Add station icons
      reactorPanel.addButtons();
      contentPanel.add(reactorPanel, BorderLayout.CENTER);

      // Make the close button close this tab
      closeButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          closeTab();
        }
      });
      closeButton.setToolTipText("Close this display");
      // The margin is cloned so that only this button's copy is narrowed. Halving turns, for
      // example, a left and right inset of 14 into 7.
      Insets i = (Insets)closeButton.getMargin().clone();
      i.left /= 2;
      i.right /= 2;
      closeButton.setMargin(i);

      // Make the reset button reset and repaint all the stations
      resetButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          reactorPanel.resetStationChgClrs();
        }
      });
      resetButton.setToolTipText("Reset changed-color on displayed stations");
      i = (Insets)resetButton.getMargin().clone();
      i.left /= 2;
      i.right /= 2;
      resetButton.setMargin(i);

      // Make the Performance button.
      performanceButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // The final argument 1 asks the subset-select panel for the performance variant of this
          // same criteria. Nothing happens if that panel does not exist.
          if (clientObj.getSubsetSelectPanel() != null)
            clientObj.getSubsetSelectPanel().doSubmitButtonAction(nameStr, compCode, valueStr, criteriaString, 1);
        }
      });
      performanceButton.setToolTipText("Show performance-subset display");
      i = (Insets)performanceButton.getMargin().clone();
      i.left /= 2;
      i.right /= 2;
      performanceButton.setMargin(i);

      // Add monitoring network name, if available.
      if (clientObj.getMonitoringName() != null &&
          clientObj.getMonitoringName().length() > 0)
      {
        lowerStationsPanel.setMonitoring(clientObj.getMonitoringName());
      }

      // Hide the "last updated" label and station refresh rate label on the
      // lower panel if we're displaying archived data.
      if(clientObj.getHistoricalSnapshotTime() > 0L)
      {  //viewing historical archive data
        lowerStationsPanel.setLastUpdatedVisible(false);
        lowerStationsPanel.setRefreshRateVisible(false);
      }

      // The argument true matters only when status updates are off. Otherwise the table's own
      // changed flag is used.
      updateLowerPanel(true);

      // Create a new panel to hold the auto-pop switch check box (if
      // applicable) and the label panel
      JPanel lowerHolderPanel = new JPanel(new BorderLayout());

      // Add checkbox for enabling future auto-popups of this subset (if
      // desired)
      origEnableAutoPopFlag =
                           !clientObj.isInDisabledAutoPopSets(nameStr, compCode, valueStr);
      // The checkbox exists only for auto-popped panels or subsets already disabled. Otherwise
      // popSwitchBoxObj stays null, and closeTab leaves the disabled set untouched.
      if(autoPoppedFlag || !origEnableAutoPopFlag)
      {  //panel is auto-popped or was originally disabled
         // Create a panel to hold the check box
        JPanel autoPopSwitchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Add checkbox for enabling future auto-popups of this subset
        popSwitchBoxObj = new JCheckBox("Enable future auto-popups of " +
                                          "this subset", origEnableAutoPopFlag);
        autoPopSwitchPanel.add(popSwitchBoxObj);  //add check box to panel

        // Add panel for "Enable future auto-popups of this subset" check box
        lowerHolderPanel.add(autoPopSwitchPanel, BorderLayout.NORTH);
      }
      else
      {  //panel is not auto-popped and don't need "Enable future auto-popups" checkbox
        // Extra vertical gap is added only when no checkbox row sits above the lower panel.
        contentPanelLayout.setVgap(2);  //add spacing
      }

      // Add in the lower panel
      lowerHolderPanel.add(lowerStationsPanel, BorderLayout.SOUTH);
      // The button and label block goes at the bottom by default, or at the top when the client
      // property asks for it.
      String borderConstraints=BorderLayout.SOUTH;
      if (clientObj.buttonsTopFlagProp.booleanValue())
        borderConstraints = BorderLayout.NORTH;
      contentPanel.add(lowerHolderPanel, borderConstraints);

    }
  }


  /**
   * Update the status usage of all the displayed icons.
   */
  public void updateStatusUsage() {
    reactorPanel.updateStationButtons();
  }


  /**
   * Compare the stations displayed on this tab with the supplied names
   * and return a Vector of the stations that are new.
   * @param nameVec Vector of Strings containing station names to compare with
   * @return Vector of stations in the passed in Vector that are not currently
   * displayed.  Could be empty, but not null.
   */
  public Vector compareStationNames(Vector nameVec) {
    // The result is never null. Non-String elements are skipped, and a name repeated in nameVec is
    // returned once per occurrence if it is not in the table.
    Vector retVec = new Vector();

    if(nameVec != null)
    {  //data Vector supplied
      Object tmpObj;
      Enumeration e = nameVec.elements();
      while (e.hasMoreElements())
      {  //for each string in data vector
        if ((tmpObj = e.nextElement()) instanceof String &&
            !stationsTable.containsKey((String) tmpObj))//station not in grid
          retVec.add(tmpObj);            //add station name to vector
      }
    }
    return retVec;
  }


  /**
   * Adds or removes the supplied StationInfoBlock objects from the station
   * table and reactor panel.
   * @param addStationsVec Vector of StationInfoBlock objects to add
   * (or null for none).
   * @param removeStationsVec Vector of StationInfoBlock objects to remove
   * (or null for none).
   */
  public void addRemoveStations(Vector addStationsVec, Vector removeStationsVec) {
    Object tmpObj;

    // Removals run before additions, so a block present in both vectors ends up in the table. The
    // reactor panel then receives the same unfiltered vectors.
    if(removeStationsVec != null)
    {  //Vector of StationInfo objects to remove has been supplied
      Enumeration e = removeStationsVec.elements();
      while (e.hasMoreElements())
      {  //for each object in data vector
        if ((tmpObj = e.nextElement()) instanceof StationInfoBlock)
        {  //StationInfo object found; remove from station map
          stationsTable.remove((StationInfoBlock) tmpObj);
        }
      }
    }
    if(addStationsVec != null)
    {  //Vector of StationInfo objects to add has been supplied
      Enumeration e = addStationsVec.elements();
      while (e.hasMoreElements())
      {  //for each object in data vector
        if ((tmpObj = e.nextElement()) instanceof StationInfoBlock)
        {  //StationInfo object found; add to station map
          stationsTable.add((StationInfoBlock) tmpObj);
        }
      }
    }

    reactorPanel.addRemoveStations(addStationsVec, removeStationsVec);
  }

  /**
   * Sets the GUI tab for this panel to the proper color if the group-tab-color
   * functionality is enabled.
   */
  public void setGroupTabColor() {
    reactorPanel.setGroupTabColor();
  }

  /**
   * Resets the station change flags if needed and updates the last-updated
   * and refresh-rate text on the lower panel.
   * @param stationsChangedFlag true if this is the first call to this
   * method with a new-stations Vector, false if not
   */
  public final void updateLowerPanel(boolean stationsChangedFlag) {
    // When status updates are allowed, the argument is ignored in favour of the table's own
    // changed flag. The flags are reset only in that mode.
    stationsChangedFlag = (statUpdateFlag)?stationsTable.stationsChangedFlag:stationsChangedFlag;

    // Reset the station change flags when they have been used to upadate the stations table.
    if (stationsChangedFlag && statUpdateFlag)
      stationsTable.resetStationChangeFlags();

    // Set last-updated and refresh rate if viewing current data.
    if(clientObj != null &&
       clientObj.getHistoricalSnapshotTime() <= 0L)
    {  //component is available and viewing current data
      //update last-checked time
      if(clientObj.getLastUpdatedString() != null)
        lowerStationsPanel.setLastUpdated(clientObj.getLastUpdatedString());
      //update station-refresh rate
      lowerStationsPanel.setRefreshRateText(clientObj.getRefreshRateText());
    }
  }

  /**
   * Closes the tab and removes this object from visibility.
   */
  public void closeTab() {
    // The tab is removed first, then the entry in the subset-select map, then any auto-popup
    // preference change is saved. Each step is skipped when its target is missing.
    if (tabbedParent != null)
    {  // Remove this tab if we can.
      tabbedParent.remove(this);
    }
    if(clientObj != null)
    {  // Remove from subset-select panel map
      if(clientObj.getSubsetSelectPanel() != null)
      {  // Remove from subset-select panel map.
        clientObj.getSubsetSelectPanel().removeSubsetFromTable(this);
      }
      boolean newEnableAutoPopFlag;
      // The checkbox state is read only when the checkbox exists. A write happens only when the
      // state differs from the one shown at construction.
      if(popSwitchBoxObj != null &&
              (newEnableAutoPopFlag=popSwitchBoxObj.isSelected()) != origEnableAutoPopFlag)
      {  //enable-auto-popups flag changed
        if(newEnableAutoPopFlag)  //if flag "on" then remove from disabled list
          clientObj.removeFromDisabledAutoPopSets(nameStr, compCode, valueStr);
        else  //flag "off" - put into disabled list
          clientObj.addToDisabledAutoPopSets(nameStr, compCode, valueStr);
      }
    }
  }

  /**
   * Changes the sort order for stations.
   * @param sortType the sort type to use
   */
  public void changeStationSortType(int sortType) {
     reactorPanel.reSortButtons(sortType);
  }

  /**
   *
   * @return boolean flag allowing updates to the current display of stations (true) or not
   */
  public boolean getStatUpdateFlag() {
    return statUpdateFlag;
  }

  /**
   *
   * @return boolean flag allowing dynamic station updates or not
   */
  public boolean getStatDynFlag() {
    return statDynFlag;
  }

  /**
   *
   * @return the selection criteria string of this display
   */
  public String getCriteriaString() {
    return criteriaString;
  }

  /**
   *
   * @return the selection criteria ID string of this display
   */
  public String getCriteriaIDString() {
    // The ID combines the criteria text with panel type 0, which separates this station subset
    // from other panel types that share the same criteria.
    return SubsetSelectJPanel.createCriteriaIDString(criteriaString, PANEL_TYPE_VAL);
  }

  /**
   *
   * @return a StationInfoTable instance
   */
  public StationInfoTable getStationsTable() {
    return stationsTable;
  }

  /**
   *
   * @return the value component of this set or status panel
   */
  public String getValueString() {
    return valueStr;
  }

  /**
   *
   * @return the string to display on the tab (the value component)
   */
  public String getTabDispString() {
    // The tab shows only the value part of the criteria, not the full title.
    return valueStr;
  }

  /**
   * Set the columnFlag in the reactor panel
   * @param columnFlag boolean true for equal distribution across all columns
   */
  public void setColumnFlag(boolean columnFlag) {
    reactorPanel.setColumnFlag(columnFlag);
  }

  /**
   * Returns a short description string.
   * @return A short description string.
   */
  public String getPanelDescStr() {
    return PANEL_DESC_STR;
  }

  /**
   * Updates the vertical/horizontal and size configuration parameters on the
   * reactor panel (and each station panel).
   * @param configFlag true if cofiguration items should be for the main window,
   * false if they should be for detachable status or subset icons windows.
   */
  public final void processConfigurationItems(boolean configFlag) {
    reactorPanel.processConfigurationItems(configFlag);
  }


  /**
   * Processes a keyboard event.
   */
  public void procKeyboardEventObj(KeyEvent evtObj) {
    reactorPanel.procKeyboardEventObj(evtObj);
  }

 /**
   * Method to return the title of this panel.
   */
  public String toString()
  {
    return titleString;
  }
}
