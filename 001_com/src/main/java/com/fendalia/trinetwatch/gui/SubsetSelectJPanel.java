package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.common.GUIServicesDefines;
import com.fendalia.trinetwatch.common.SnwFns;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.IstiThread;
import com.fendalia.util.UtilFns;
import com.fendalia.util.VectorSet;
import com.fendalia.util.gui.HandJButton;
import com.fendalia.util.gui.PopPanelHost;
import com.fendalia.util.gui.TabCloseIcon;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SubsetSelectJPanel extends PopPanelHost
{
  /** Contains the subset criteria data     */
  private final FifoHashtable subsetCriteriasTable = new FifoHashtable();

  /** Shared performance-value string tag vector   */
  private static final Vector performanceValueStrVec =
                                new VectorSet();
  static
  {
    performanceValueStrVec.add("Good");
    performanceValueStrVec.add("Bad");
    performanceValueStrVec.add("Fair");
  }

  /** Shared performance-subset criteria data object   */
  private static final SubsetCriteriaData performanceCriteriaData =
      new SubsetCriteriaData(SubsetSelectJPanel.PERFORMANCE_TAGSTR,
                             (byte)4,
                             performanceValueStrVec);

  /** Contains criteria data for last criteria selected     */
  private SubsetCriteriaData currentCriteriaData = null;

  /** Prefix for messages printed by 'fetchAndShowSubset()'.      */
  protected static final String PRINT_MSG_TITLE = "fetchAndShowSubset:  ";
  /** String for Performance tagged subset-criteria.   */
  protected static final String PERFORMANCE_TAGSTR = "Performance";
  /** Panel containing all of the subset finder items.   */
  private final JPanel centeredPanel = new JPanel();
  /** Criteria names shown in the name box.   */
  private final Vector nameBoxVector = new Vector();
  private final DefaultComboBoxModel nameBoxModel =
                                new DefaultComboBoxModel(nameBoxVector);
  private final JComboBox nameBox = new JComboBox(nameBoxModel);
  /** Maximum number of rows to show in the JComboBox drop-down lists. */
  private static final int MAX_JCOMBO_ROWS = 15;
  /** Selector designating subset-of-stations tab type.   */
  public static final int STATIONS_SUBSET_TYPEVAL = 0;
  /** Selector designating performance tab type.   */
  public static final int PERFORMANCE_TYPEVAL = 1;
  /** Selector designating map tab type.   */
  public static final int MAP_TYPEVAL = 2;

  /** Comparison language to apply to the subset list.   */
  private final JComboBox comparisonBox = new JComboBox();
  /** Value for the comparison.   */
  private final JComboBox valueBox = new JComboBox();
  /** Sub-value for the comparison (null if none used).   */
  private final JComboBox subValueBox = new JComboBox();

  /** Parent applet object.   */
  private final Client clientObj;
  /** Parent tabbed-pane object.   */
  private final JTabbedPane tabbedPaneParent;
  /** Button to fetch subset of stations selections */
  private final HandJButton submitButton = new HandJButton("Stations Subset");
  /** Button to display performance selections */
  private final HandJButton performanceButton = new HandJButton("Performance");
  /** Button to display map-subset layer */
  private final HandJButton mapButton = new HandJButton("Map");
  /** If true then map-subset button is enabled. */
  private boolean mapEnabledFlag = false;
  /** Button to return to main trinetwatch list window */
  private final HandJButton cancelButton = new HandJButton("Cancel");
  /** Instruction JLabel */
  private final JLabel promptLabel;
  /** Text area for displaying feedback messages.   */
  private final JTextArea feedbackTextArea =
                                          new JTextArea(10, 60);
  /** If true then text is displayed in the feedback text area. */
  private boolean feedbackTextFlag = false;
  /** Subset-of-stations list fetch thread object (or null). */
  private SubsetListFetcher listFetchThread = null;
  /** Running-fetch-thread flag. */
  private boolean fetcherRunningFlag = false;
  /** Table of SubsetPanelIntf objects for displaing on tabbed-pane.   */
  private final Hashtable subsetPanels = new Hashtable();
  /** Names of the subset-criteria that the client handles.   */
  private final Vector clientCriteriaVec = new Vector();
  /** Sorted table of client-property related strings. */
  private final String CHECK_PROPCODE_STRS[];

  /**
   * Creates the subset finder object.
   * @param parentAppletObj parent applet object.
   */
  public SubsetSelectJPanel(Client parentAppletObj)
  {
    // Property-code strings are sorted by length once here, because parsing criteria strings
    // depends on that order.
    super();
    clientObj = parentAppletObj;
    if(clientObj != null)
      tabbedPaneParent = clientObj.getTabbedPane();
    else
      tabbedPaneParent = null;
    final FifoHashtable tempTableObj = new FifoHashtable();
    for(int i=0; i<GUIServicesDefines.PROP_CODE_STRINGS.length; ++i)
    {  //for each property string; add to table
      final String propCodeStr = GUIServicesDefines.PROP_CODE_STRINGS[i];
      // Keys are the string lengths; the resulting order sets the match priority used when parsing
      // criteria strings in fetchAndShowSubset.
      tempTableObj.putSort(propCodeStr.length(),propCodeStr,false);
    }
    //save sorted array of property-code strings
    CHECK_PROPCODE_STRS = (String [])tempTableObj.values().toArray(
                                                         new String[0]);
    //set the visible row counts in the combo boxes
    nameBox.setMaximumRowCount(MAX_JCOMBO_ROWS);
    comparisonBox.setMaximumRowCount(MAX_JCOMBO_ROWS);
    valueBox.setMaximumRowCount(MAX_JCOMBO_ROWS);
    subValueBox.setMaximumRowCount(MAX_JCOMBO_ROWS);

    nameBox.setEditable(false);
    comparisonBox.setEditable(false);

    //prepare name box to listen
    nameBox.setToolTipText("Select a criteria name");
    comparisonBox.setToolTipText("Select a comparison type");
    valueBox.setToolTipText("Select a criteria value");
    subValueBox.setToolTipText("Select a criteria sub-value");
    nameBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if(!fetcherRunningFlag)
          clearFeedbackText();       //clear any text feedback
        layoutItems();
      }
    });
    //prepare submit to listen
    submitButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        submitButtonAction(STATIONS_SUBSET_TYPEVAL);
      }
    });
    submitButton.setToolTipText("Show subset-of-stations display");
    performanceButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        submitButtonAction(PERFORMANCE_TYPEVAL);
      }
    });
    performanceButton.setToolTipText("Show performance-subset display");

    mapButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        Object selectedItem;
        // For the Performance criteria the map layer is shown directly by the client, without a
        // server fetch; the flag passed is false only when the comparison code is 3.
        if ((selectedItem = nameBox.getSelectedItem()) != null &&
          selectedItem.toString().equals(SubsetSelectJPanel.PERFORMANCE_TAGSTR))
        {
          if (clientObj != null)
          {
            clientObj.showMapLayer(valueBox.getSelectedItem().toString(),
                                   getCompCode()!= 3);
          }
        }
        else
          submitButtonAction(MAP_TYPEVAL);
      }
    });
    mapButton.setToolTipText("Show map-subset layer");

    //prepare cancel to listen
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        cancelButtonAction();   //do cancel button action
      }
    });
    cancelButton.setToolTipText("Go back to main display");
    //prepare to listen for changes in other combo boxes
    ActionListener clearFeedbackListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if(!fetcherRunningFlag)
          clearFeedbackText();   //clear any text feedback
      }
    };
    comparisonBox.addActionListener(clearFeedbackListener);
    valueBox.addActionListener(clearFeedbackListener);
    subValueBox.addActionListener(clearFeedbackListener);
    if(tabbedPaneParent != null)
    {  //tab-pane object available
      //prepare to listen for changes in tabbed pane tab
      tabbedPaneParent.addChangeListener(new ChangeListener()
      {
        public void stateChanged(ChangeEvent e)
        {
          if(!fetcherRunningFlag)
            clearFeedbackText();   //clear any text feedback
        }
      });
    }
    //prepare central panel to configure subset menu
    centeredPanel.setLayout(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridy = 0;
    constraints.gridx = 0;
    constraints.gridheight = 1;
    constraints.gridwidth = 1;
    constraints.weighty = 1.0;
    constraints.weightx = 1.0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.insets = new Insets(20,10,20,10);
    centeredPanel.add(nameBox, constraints);
    constraints.gridx += 1;
    centeredPanel.add(comparisonBox, constraints);
    constraints.gridx += 1;
    centeredPanel.add(valueBox, constraints);
    constraints.gridx += 1;
    centeredPanel.add(subValueBox, constraints);
    constraints.gridx += 1;
    constraints.gridy += 1;
    // The button row spans all four combo-box columns.
    constraints.gridwidth = constraints.gridx;  //record number of sets
    constraints.gridx = 0;
    constraints.insets = new Insets(0,0,0,0);
    final JPanel buttonPanel = new JPanel();
    centeredPanel.add(buttonPanel, constraints);
    constraints.gridwidth = 1;
    buttonPanel.add(submitButton);
    buttonPanel.add(performanceButton);
    buttonPanel.add(mapButton);
    buttonPanel.add(cancelButton);
    //set up the main panel
    final JPanel contentPanel = getMainPanel();
    contentPanel.setLayout(new GridBagLayout());
    //prepare header label (title)
    final JLabel titleLabel =
                          new JLabel("Subset of Stations Selection");
    titleLabel.setFont(new Font("Dialog",Font.BOLD,14));
    constraints.gridx = 0;
    constraints.insets = new Insets(0,0,0,0);
    constraints.anchor = GridBagConstraints.NORTH;
    contentPanel.add(titleLabel, constraints);
    //prepare instructions
    promptLabel = new JLabel();
    // Must come after promptLabel is created, because setupMap writes the prompt text.
    setupMap(false);
    promptLabel.setFont(new Font("Dialog",Font.PLAIN,14));
    constraints.gridy += 1;
    constraints.anchor = GridBagConstraints.SOUTH;
    contentPanel.add(promptLabel, constraints);
    //add central sub-panel
    constraints.gridy += 1;
    constraints.anchor = GridBagConstraints.NORTH;
    contentPanel.add(centeredPanel, constraints);
    //prepare feedback text area for displaying messages
    feedbackTextArea.setFont(new Font("Dialog",Font.PLAIN,14));
    feedbackTextArea.setEditable(false);
    feedbackTextArea.setLineWrap(true);
    feedbackTextArea.setWrapStyleWord(true);
    feedbackTextArea.setToolTipText("Status messages displayed here");
    // The background matches the panel so the text area looks like plain text.
    feedbackTextArea.setBackground(getBackground());    //make text area transparent
    constraints.gridy += 1;
    constraints.anchor = GridBagConstraints.NORTH;
    contentPanel.add(feedbackTextArea, constraints);

    // Runs last, after all buttons exist, so the Performance button is hidden unless the client
    // enables it.
    updatePerformanceButtonShown();
  }

  /**
   * Sets the visibility of the "Performance" button.
   */
  public final void updatePerformanceButtonShown()
  {
    performanceButton.setVisible(clientObj != null &&
                                 clientObj.isPerfOverTimeFnEnabled());
  }

  /**
   * Modifies the GUI elements for display of map button.
   * @param mapEnabledFlag true to enable map button; false to disable.
   */
  public final void setupMap(boolean mapEnabledFlag)
  {
    this.mapEnabledFlag = mapEnabledFlag;
    mapButton.setVisible(mapEnabledFlag);
    StringBuffer promptText = new StringBuffer(
        "Select a subset criteria and hit \"" +
        submitButton.getText());
    // With two buttons the prompt reads "A" or "B"; with the map button it becomes "A", "B" or
    // "C".
    if (!mapEnabledFlag)
    {
      promptText.append("\" or \"");
    }
    else
    {
      promptText.append("\", \"");
    }
    promptText.append(performanceButton.getText());
    if (mapEnabledFlag)
    {
      promptText.append("\" or \"" +
                        mapButton.getText());
    }
    promptText.append("\":");
    promptLabel.setText(promptText.toString());
  }

  /**
   * Traverses the subset criteria table and adds all entries to
   * the display. Needs to be called after all subset criteria
   * entries have been added.
   * @param tabAddFlag true if the tab should be added to the
   * tab panel; false if not.
   */
  public void initializeItems(boolean tabAddFlag)
  {
    if (SwingUtilities.isEventDispatchThread())
        doInitializeItems(tabAddFlag);
    else
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          doInitializeItems(tabAddFlag);
        }
      });
    }
  }

  /**
   * Traverses the subset criteria table and adds all entries to
   * the display. Needs to be called after all subset criteria
   * entries have been added.
   * @param tabAddFlag true if the tab should be added to the
   * tab panel; false if not.
   * @return true if successful; false if not.
   */
  private boolean doInitializeItems(boolean tabAddFlag)
  {
    if(subsetCriteriasTable.size() <= 0)   //no lines defined
      return false;
    // The Performance name is appended after the table keys, which keeps it at index size() in the
    // name box, as layoutItems expects.
    final Vector nameVector = subsetCriteriasTable.getKeysVector();
    //add Performance subset-criteria entry
    if (!nameVector.contains(performanceCriteriaData.getName()))
    {    //Performance tag not yet in array; add it
      // Adding the name here marks Performance as client-handled, so addClientSubsetPanel builds
      // it locally.
      clientCriteriaVec.add(performanceCriteriaData.getName());
      nameVector.add(performanceCriteriaData.getName());
    }
    //check if name-vector has changed
    if(!nameVector.equals(nameBoxVector))
    {  //new criteria-name settings; update name box to hold within-run changes
      final int nameVectorSize = nameVector.size();
      int i;
      //update existing locations
      for(i=0; (i<nameVectorSize) && (i<nameBoxModel.getSize()); ++i)
      {  //for each name in array and box; check it
        final Object nameVectorObj = nameVector.get(i);
        Object nameBoxVectorObj;
        while(!(nameBoxVectorObj=nameBoxModel.getElementAt(i)).
              equals(nameVectorObj))
        {  //array and box items don't match; fix it
          // A box item still present in the new list is kept and the missing name is inserted
          // ahead of it; otherwise the stale box item is dropped and the same position is compared
          // again.
          if(nameVector.contains(nameBoxVectorObj))
          {  //safe to add array item at this location
            nameBoxModel.insertElementAt(nameVectorObj,i);
            // Breaking out of the while loop leaves the for loop's increment to move past the item
            // just inserted.
            break;                 //exit 'while' bypasses increment
          }
          nameBoxModel.removeElementAt(i);     //remove box item
          // The box was emptied from this position on; the remaining names are appended below.
          if(i >= nameBoxModel.getSize())
            break;
        }
      }
      //add new items (if any) and remove leftover items (if any)
      if(i >= nameBoxModel.getSize())
      {  //end of box reached; add new items (if any), from the box's end
        for(i=nameBoxModel.getSize(); i<nameVectorSize; ++i)
          nameBoxModel.addElement(nameVector.get(i));
      }
      for(i=nameBoxModel.getSize()-1; i>=nameVectorSize; --i)
      {  //more box items than array items; must remove extra box items
        nameBoxModel.removeElementAt(i);
      }
    }
    // Selecting index 0 fires the name-box listener, which also lays out the items.
    if(nameBox.getSelectedIndex() < 0)
      nameBox.setSelectedIndex(0);        //make selection if none yet
    if(!layoutItems())              //force relayout of items
      return false;
    if(tabAddFlag && tabbedPaneParent != null)
      tabbedPaneParent.addTab("Subset",null,this,
                              "Select subset of stations");
    return true;
  }

  /**
   * Relays out the menu item selections in the main applet window
   * according to current filter selections.
   * @return true if successful; false if not.
   */
  private boolean layoutItems()
  {
    // The name box holds the table entries followed by the Performance entry, so an index equal to
    // the table size selects Performance.
    final int maxIndex = subsetCriteriasTable.size();
    if(maxIndex <= 0)      //no lines defined
      return false;
    final int selIdx = nameBox.getSelectedIndex();
    //check if last item selected
    if(selIdx >= maxIndex)
    {  //last item selected
      //if only one too high then is last item; otherwise don't change
      if(selIdx > maxIndex)
        return false;
      currentCriteriaData = performanceCriteriaData;
    }
    else
    {  //selection for item in table; get corresponding element
      Object obj;
      if(selIdx < 0 || !((obj=subsetCriteriasTable.elementAt(selIdx)) instanceof SubsetCriteriaData))
        return false;
      currentCriteriaData = (SubsetCriteriaData)obj;
    }
    //get list of selections for the comparison box
    DefaultComboBoxModel comparisonModel =
                              currentCriteriaData.getComparisonModel();
    //get list of selections for the value box
    DefaultComboBoxModel valueModel =
                              currentCriteriaData.getValueModel();
    //get list of selections for the sub-value box
    final DefaultComboBoxModel subValueModel =
                              currentCriteriaData.getSubValueModel();
    if(comparisonModel == null || valueModel == null ||
                                           subValueModel == null)
      return false;
    //check for situation where "Unknown" performance entries not wanted
    //if currently processing 'Performance' subset list
    int uTagIdx;
    // The "Unknown" value is removed from a fresh copy of the model, so the shared Performance
    // model keeps it for when the unknown-stations flag is turned back on.
    if (PERFORMANCE_TAGSTR.equals(currentCriteriaData.getName()) &&
        clientObj != null && !clientObj.getDisplayUnknownStationsFlag() &&
        //and "Unknown" tag in performance model then remove it from list
        (uTagIdx = valueModel.getIndexOf("Unknown")) >= 0)
    {  //create modified version of value model that excludes "Unknown" entry
      try
      {
        DefaultComboBoxModel newValueModel = new DefaultComboBoxModel();
        int itemCount = valueModel.getSize();
        for (int i=0; i<uTagIdx; ++i)    // add initial items (if any)
        {
          newValueModel.addElement(valueModel.getElementAt(i));
        }
        for (int i=uTagIdx+1; i<itemCount; ++i)
        {  //add any remaining items
          newValueModel.addElement(valueModel.getElementAt(i));
        }
        valueModel = newValueModel;  //switch to modified value-model
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
    }
    //relay out comparison box
    comparisonBox.setModel(comparisonModel);
    //relay out value box
    valueBox.setModel(valueModel);
    //relay out sub-value box
    subValueBox.setModel(subValueModel);
    //set isEditable flag for the value box
    valueBox.setEditable(valueModel.getSize() <= 0);
    //set visible flag for the sub-value button
    subValueBox.setVisible(subValueModel.getSize() > 0);
    return true;
  }

  /**
   * Does the action for the SUBMIT button.
   * @param typeVal selector for the type of tab to add; on of the following:
   * SubsetJPanel.STATIONS_SUBSET_TYPEVAL, SubsetJPanel.PERFORMANCE_TYPEVAL
   * or SubsetJPanel.MAP_TYPEVAL.
   */
  protected void submitButtonAction(int typeVal)
  {
    // Presses are ignored while a fetch is running, so at most one background fetch proceeds at a
    // time.
    if(fetcherRunningFlag)
      return;
    clearFeedbackText();             //clear any text feedback
    final String nameStr = nameBox.getSelectedItem() instanceof String ?
        (String) nameBox.getSelectedItem() : null;
    final int compCode = getCompCode();
    final String selSubValueStr;
    final String valueStr;
    final String selValueStr;
    if(subValueBox.getSelectedItem() instanceof String)
      selSubValueStr = (String)subValueBox.getSelectedItem();
    else
      selSubValueStr = null;
    if(valueBox.getSelectedItem() instanceof String)
      selValueStr = (String)valueBox.getSelectedItem();
    else
      selValueStr = null;
    // A sub-value is sent joined as "value;sub", the same form that SubsetCriteriaData splits
    // apart.
    if(selSubValueStr != null && selValueStr != null)
      valueStr = selValueStr + ";" + selSubValueStr;
    else
      valueStr = selValueStr;
    final String criteriaStr = SnwFns.buildCriteriaString(nameStr,
                                                    compCode,valueStr);
    doSubmitButtonAction(nameStr, compCode, valueStr, criteriaStr, typeVal);
  }

  /**
   * Gets the the criteria comparison code value.
   * @return the comparison code value (SnwFns.SUBSET_COMP_*_MYVAL).
   */
  protected int getCompCode()
  {
    final int compCode = currentCriteriaData != null ?
        currentCriteriaData.getComparisonCode(comparisonBox.
                                              getSelectedIndex()) : 0;
    return compCode;
  }

  /**
   * Does the action for the SUBMIT button; called from the action listener
   * for the button.
   * @param nameStr the criteria name string.
   *  @param compCode the criteria comparison code value
   * (SnwFns.SUBSET_COMP_*_MYVAL)
   * @param valueStr the criteria comparison value string.
   * @param criteriaStr the complete criteria definition string.
   * @param typeVal selector for the type of tab to add; one of the following:
   * SubsetJPanel.STATIONS_SUBSET_TYPEVAL, SubsetJPanel.PERFORMANCE_TYPEVAL
   * or SubsetJPanel.MAP_TYPEVAL.
   */
  public void doSubmitButtonAction(String nameStr, int compCode,
                                   String valueStr,
                                   String criteriaStr, int typeVal)
  {
    //check if existing display panel found
    if(showSubsetPanelTab(criteriaStr, typeVal) == null)
    {  //no display panel currently available for this panel type
      if(!addClientSubsetPanel(nameStr, compCode, valueStr, criteriaStr, typeVal))
      {
        // The earlier fetcher is only asked to terminate; the new thread waits in its loop until
        // the running flag clears.
        if(listFetchThread != null) //stop any old fetch thread
          listFetchThread.terminate();
        //fetch list from server in separate thread:
        setFeedbackText("Fetching the subset of stations list...");
        (listFetchThread = new SubsetListFetcher(nameStr, compCode,
                                                 valueStr, criteriaStr, typeVal)).
            start();
      }
    }
  }

  /**
   * Does the action for the CANCEL button.
   */
  protected void cancelButtonAction()
  {
    // The tab is switched back only when no fetch is running; during a fetch, Cancel only stops
    // the fetch.
    if(listFetchThread == null || !fetcherRunningFlag)
    {  //no fetcher active
      if(tabbedPaneParent != null)   //Client's tabbed-panel available
        tabbedPaneParent.setSelectedIndex(0);   //go back to first tab
      clearFeedbackText();
    }
    if(listFetchThread != null)
    {  //fetch thread is available; terminate it if it's running
      if(fetcherRunningFlag)
      {  //fetcher running; terminate it and display message
        listFetchThread.terminate();
        setFeedbackText("Canceled fetching of subset of stations list.");
      }
      else
        clearFeedbackText();
      listFetchThread = null;      //clear thread reference
    }
    else
      clearFeedbackText();
  }

  /**
   * Sets the contents of the feedback text area.
   * @param str the text to use.
   */
  protected void setFeedbackText(String str)
  {
    feedbackTextArea.setText(str);
    feedbackTextFlag = true;
    repaint();
  }

  /**
   * Clears the contents of the feedback text area.
   */
  protected void clearFeedbackText()
  {
    if(feedbackTextFlag)
    {  //feedback text currently displayed
      feedbackTextArea.setText("");
      feedbackTextFlag = false;
    }
  }

  /**
   * Updates all mirrored subset panels by updating the status and usage text.
   * @param updateSubsetsFlag if true then subsets panels are updated before
   * the update is performed.
   */
  public void mirroredSubsetsStatusUsage(boolean updateSubsetsFlag)
  {
    if (SwingUtilities.isEventDispatchThread())
      doMirroredSubsetsStatusUsage(updateSubsetsFlag);
    else
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          doMirroredSubsetsStatusUsage(updateSubsetsFlag);
        }
      });
    }
  }

  /**
   * Updates all mirrored subset panels by updating the status and usage text.
   * @param updateSubsetsFlag if true then subsets panels are updated before
   * the update is performed.
   */
  protected void doMirroredSubsetsStatusUsage(boolean updateSubsetsFlag)
  {
    // The panel table stays locked for the whole refresh, including the station-list update below.
    synchronized(subsetPanels)
    {
      if(updateSubsetsFlag)
        doUpdateSubsetsPanelStations();

      if(subsetPanels.size() > 0)
      {  //subset list not empty
        final Enumeration e = subsetPanels.elements();
        while(e.hasMoreElements())
        {  //for each panel in list; check if is a station subset panel
          Object obj;
          if((obj=e.nextElement()) instanceof SubsetStationJPanel)
          {
            final SubsetStationJPanel ssPanel = (SubsetStationJPanel)obj;
            // Only panels that are neither updatable nor dynamic are refreshed here; the others
            // are refreshed by updateSubsetsStatusUsage.
            if(!(ssPanel.getStatUpdateFlag()) && !(ssPanel.getStatDynFlag()))
              ssPanel.updateStatusUsage();
          }
        }
      }
    }
  }

  /**
   * Updates all subset panels by updating the status and usage text.
   */
  public void updateSubsetsStatusUsage()
  {
    synchronized(subsetPanels)
    {
      if(subsetPanels.size() > 0)
      {  //subset list not empty
        final Enumeration e = subsetPanels.elements();
        while(e.hasMoreElements())
        {  //for each panel in list; check if is a station subset panel
          Object obj;
          if((obj=e.nextElement()) instanceof SubsetStationJPanel)
          {
            final SubsetStationJPanel ssPanel = (SubsetStationJPanel)obj;
            // A dynamic panel is fetched again from the server while the panel table is still
            // locked.
            if(ssPanel.getStatDynFlag())
            {  //panel has dynamic station selections
              //update list and display from server:
              fetchAndShowSubset(ssPanel.nameStr,ssPanel.compCode,
                                 ssPanel.valueStr,ssPanel.getCriteriaString(),
                                 ssPanel.getStatUpdateFlag(),STATIONS_SUBSET_TYPEVAL);
            }
            if(ssPanel.getStatUpdateFlag() && clientObj != null)
            {  //panel has updatable stations; update status usage
              final StationInfoTable sTable = ssPanel.getStationsTable();
              clientObj.updateSubsetStations(sTable,ssPanel.nameStr,
                                     ssPanel.compCode,ssPanel.valueStr);
              // The client sets these flags while updating the table; they decide whether the
              // panel needs redrawing.
              if(sTable.stationsChangedFlag || sTable.stationsSteadyFlag)
              {  //station status or usage change detected
                // or stations are "steady" (update steady indicators)
                ssPanel.updateStatusUsage();
              }
            }
          }
        }
      }
    }
  }

  /**
   * Updates all performance subset tabs by adding new points to
   * the plots.
   * @param dataChangedFlag true if the performance data has changed (not just
   * the time), false if not.
   */
  public void updatePerformanceSubsets(boolean dataChangedFlag)
  {
    final ArrayList ssPanelsList;
    //copy panels list so updatePlot() is not called while holding synchronized(subsetPanels)
    synchronized (subsetPanels)
    {
      if (subsetPanels.size() <= 0)
      {
        return;
      }
      // A copy is made so that the plot updates run without holding the panel-table lock.
      ssPanelsList = new ArrayList(subsetPanels.values());
    }
    for (Iterator iterObj = ssPanelsList.iterator(); iterObj.hasNext();)
    {
      Object obj;
      if((obj=iterObj.next()) instanceof PerformanceSubsetJPanel)
      {  //found a performance subset panel
        final PerformanceSubsetJPanel perfPanelObj =
                            (PerformanceSubsetJPanel)obj;
        perfPanelObj.updatePlot(dataChangedFlag);
      }
    }
  }

  /**
   * Sets the sort type of all performance tabs.
   * @param sortType a value specifying the sort type
   * (PerformanceSubsetJPanel.SORTBY_*_VAL).
   */
  public void updatePerfSubsetsSortType(int sortType)
  {
    final ArrayList ssPanelsList;
    //copy panels list so setSortType() is not called while holding synchronized(subsetPanels)
    synchronized (subsetPanels)
    {
      if (subsetPanels.size() <= 0)
      {
        return;
      }
      ssPanelsList = new ArrayList(subsetPanels.values());
    }
    for (Iterator iterObj = ssPanelsList.iterator(); iterObj.hasNext();)
    {
      Object obj;
      if((obj=iterObj.next()) instanceof PerformanceSubsetJPanel)
      {  //found a performance subset panel
        final PerformanceSubsetJPanel perfPanelObj =
                            (PerformanceSubsetJPanel)obj;
        perfPanelObj.setSortType(sortType);
      }
    }
  }

  /**
   * Closes all performance subset tabs.
   */
  public void closeAllPerformanceSubsets()
  {
    final ArrayList ssPanelsList;
    //copy panels list so closeTab() is not called while holding synchronized(subsetPanels)
    synchronized (subsetPanels)
    {
      if (subsetPanels.size() <= 0)
      {
        return;
      }
      ssPanelsList = new ArrayList(subsetPanels.values());
    }
    for (Iterator iterObj = ssPanelsList.iterator(); iterObj.hasNext();)
    {
      Object obj;
      if((obj=iterObj.next()) instanceof PerformanceSubsetJPanel)
      {  //found a performance subset panel
        final PerformanceSubsetJPanel perfPanelObj =
                            (PerformanceSubsetJPanel)obj;
        perfPanelObj.closeTab();
      }
    }
  }

  /**
   * Updates the bottom panel of all subset panels with contents from the
   * table.
   * @param stationsChangedFlag if true then station set-membership has changed.
   */
  public void updateSubsetsLowerPanel(boolean stationsChangedFlag)
  {
    synchronized(subsetPanels)
    {
      if(subsetPanels.size() > 0)
      {  //subset list not empty
        final Enumeration e = subsetPanels.elements();
        while(e.hasMoreElements())
        {  //for each panel in list; check if is a subset panel
          Object obj;
          if((obj=e.nextElement()) instanceof SubsetPanelIntf)
          {
            final SubsetPanelIntf ssPanel = (SubsetPanelIntf)obj;
            ssPanel.updateLowerPanel(stationsChangedFlag);
          }
        }
      }
    }
  }

  /**
   * Updates the subset panels by replacing their station lists
   * by the lists obtained from the client.
   */
  protected void doUpdateSubsetsPanelStations()
  {
    final StationInfoTable stationsInfoTable;
    if(clientObj != null && (stationsInfoTable=
                             clientObj.getStationsInfoTable()) != null)
    {  //station info table available
      synchronized(subsetPanels)
      {
        if(subsetPanels.size() > 0)
        {  //subset list not empty
          final Enumeration panelsEnum = subsetPanels.elements();
          while(panelsEnum.hasMoreElements())
          {  //for each panel in list
            Object obj;       //check if is a station subset panel
            if((obj=panelsEnum.nextElement()) instanceof SubsetStationJPanel)
            {
              final SubsetStationJPanel ssPanel = (SubsetStationJPanel)obj;
              final String listStr;
              if((listStr=clientObj.getSubsetStationsList(ssPanel.nameStr,
                      ssPanel.compCode,ssPanel.valueStr)) != null)
              {  //list successfully fetched
                Vector listVec;
                // An empty, unparsable, or no-change comparison result leaves the panel's stations
                // as they are.
                if(listStr.length() > 0 &&
                   (listVec=UtilFns.quotedStringsToVector(listStr)) != null &&
                   listVec.size() > 0 && (listVec=ssPanel.compareStationNames(listVec)).size() > 0)
                {  //list is non-zero length and parsed correctly and list has items after compare
                  final boolean sUpdateFlag = ssPanel.getStatUpdateFlag();
                  final Vector stationsVec = new Vector();
                  final Enumeration e = listVec.elements();
                  while(e.hasMoreElements())
                  {  //for each station name in list; look up corresponding StationBlock object
                    StationInfoBlock sBlock;               //add to table
                    if((obj=e.nextElement()) instanceof String &&
                       (sBlock=stationsInfoTable.get((String)obj)) != null)
                    {  //lookup in station table was successful
                      // An updatable panel gets copies so its status edits do not change the
                      // shared blocks.
                      if(!sUpdateFlag) //if panel not updateable then use same object
                        stationsVec.add(sBlock);      //can use same object
                      else      //panel is updateable; add copy of object
                        stationsVec.add(new StationInfoBlock(sBlock));
                    }
                    else              //error looking up station name
                      System.err.println("Error matching station name \"" +
                                         obj + "\" on subset of stations " +
                                         "list for:  " + ssPanel.getCriteriaString());
                  }
                  //add and remove appropriate stations on the subset list
                  ssPanel.addRemoveStations(stationsVec,null);
                }
              }
              else                      //error fetching list
                System.err.println("Error fetching subset of stations " +
                                   "list for:  " + ssPanel.getCriteriaString());
            }
          }
        }
      }
    }
  }

  /**
   * Changes the number of columns in all subset panels.
   * @param columnFlag true for multi columns, false for single column
   */
  public void changeSubsetsPanelColumnFlag(boolean columnFlag)
  {
    if(clientObj != null && clientObj.getStationsInfoTable() != null)
    {  //station info table available
      synchronized(subsetPanels)
      {
        if(subsetPanels.size() > 0)
        {  //subset list not empty
          final Enumeration panelsEnum = subsetPanels.elements();
          while(panelsEnum.hasMoreElements())
          {  //for each panel in list; check if is a station subset panel
            Object obj;
            if((obj=panelsEnum.nextElement()) instanceof SubsetStationJPanel)
              ((SubsetStationJPanel)obj).setColumnFlag(columnFlag);
          }
        }
      }
    }
  }

  /**
   * Changes the station sort order in all subset panels.
   * @param sortType sort type (SubsetStationJPanel.SORT_*_VAL).
   */
  public void changeSubsetsPanelStationsSort(int sortType)
  {
    if(clientObj != null && clientObj.getStationsInfoTable() != null)
    {  //station info table available
      synchronized(subsetPanels)
      {
        if(subsetPanels.size() > 0)
        {  //subset list not empty
          final Enumeration panelsEnum = subsetPanels.elements();
          while(panelsEnum.hasMoreElements())
          {  //for each panel in list; check if is a station subset panel
            Object obj;
            if((obj=panelsEnum.nextElement()) instanceof SubsetStationJPanel)
              ((SubsetStationJPanel)obj).changeStationSortType(sortType);
          }
        }
      }
    }
  }

  /**
   * Removes the given subset panel from the internal table.  This should be
   * called when the panel's tab has been closed.
   * @param ssPanel the panel to be removed from the table.
   */
  public void removeSubsetFromTable(SubsetPanelIntf ssPanel)
  {
    // A panel with no ID string was never put in the table, so there is nothing to remove.
    if(ssPanel.getCriteriaIDString() != null)
    {  //criteria string available
      synchronized(subsetPanels)
      {
        subsetPanels.remove(ssPanel.getCriteriaIDString());
      }
    }
  }

  /**
   * Shows the given subset panel tab (directly from tabbed pane list if
   * currently there).
   * @param criteriaStr the criteria string.
   * @param typeVal selector designating the subset panel type (one of the
   * following:  STATIONS_SUBSET_TYPEVAL, PERFORMANCE_TYPEVAL or
   * MAP_TYPEVAL).
   * @return the SubsetPanelIntf object, or null if not found.
   */
  protected SubsetPanelIntf showSubsetPanelTab(String criteriaStr,
                                               int typeVal)
  {
    final SubsetPanelIntf ssPanel;
    // A panel is only shown if it is a Component; either way the found panel is returned, so
    // callers can tell a display exists.
    if((ssPanel=getDispSubsetPanel(criteriaStr,typeVal)) != null &&
       ssPanel instanceof Component && tabbedPaneParent != null)
    {  //display panel found on subset list
      //show tab
      tabbedPaneParent.setSelectedComponent((Component)ssPanel);
    }
    return ssPanel;
  }

  /**
   * Shows the given subset panel tab (directly from tabbed pane list if
   * currently there).
   * @param criteriaStr the criteria string.
   * @return the SubsetStationJPanel object, or null if not found.
   */
  public SubsetStationJPanel showSubsetStationJPanel(String criteriaStr)
  {
    final SubsetPanelIntf ssPanel;
    return (ssPanel=showSubsetPanelTab(criteriaStr,STATIONS_SUBSET_TYPEVAL)) instanceof SubsetStationJPanel ? (SubsetStationJPanel)ssPanel : null;
  }

  /**
   * Adds entries for the criteria options for a subset of stations.
   * @param name the name of the criterion, which should correspond to one
   * of the table entries in the server configuration.
   * @param comparisonMask a mask of the available comparison types.
   * @param valueStrVec a list of the valid comparison values to be loaded
   * in the value box.
   */
  public void addSubsetCriteria(String name, byte comparisonMask,
                                Vector valueStrVec)
  {
    // Adding a name that already exists replaces its entry; initializeItems must run afterwards
    // for the change to show.
    subsetCriteriasTable.put(name,new SubsetCriteriaData(name,
                                        comparisonMask,valueStrVec));
  }

  /**
   * Removes all criteria items associated with the subset finder.
   */
  public void removeAllCriteriaItems()
  {
    subsetCriteriasTable.clear();
  }

  /**
   * Fetches a subset list and adds to tabbed pane.
   * @param nameStr the criteria name string.
   * @param compCode the criteria comparison code value
   * (SnwFns.SUBSET_COMP_*_MYVAL)
   * @param valueStr the criteria comparison value string.
   * @param criteriaStr the complete criteria definition string.
   * @param typeVal selector for the type of tab to add; on of the following:
   * SubsetJPanel.STATIONS_SUBSET_TYPEVAL, SubsetJPanel.PERFORMANCE_TYPEVAL
   * or SubsetJPanel.MAP_TYPEVAL.
   * @return null if successful, otherwise an error message string.
   */
  public String fetchAndShowSubset(String nameStr, int compCode,
                                   String valueStr, String criteriaStr,
                                   int typeVal)
  {
    return fetchAndShowSubset(nameStr,compCode,valueStr,criteriaStr,true,
                              typeVal);
  }

  /**
   * Fetches a subset list and adds to tabbed pane.
   * @param nameStr the criteria name string.
   * @param compCode the criteria comparison code value
   * (SnwFns.SUBSET_COMP_*_MYVAL)
   * @param valueStr the criteria comparison value string.
   * @param criteriaStr the complete criteria definition string.
   * @param autoPoppedFlag true if subset had been auto-popped, false if not.
   * @param typeVal selector for the type of tab to add; on of the following:
   * SubsetJPanel.STATIONS_SUBSET_TYPEVAL, SubsetJPanel.PERFORMANCE_TYPEVAL
   * or SubsetJPanel.MAP_TYPEVAL.
   * @param favTabFlag true if favorite tab, false if not
   * @return null if successful, otherwise an error message string.
   */
  public String fetchAndShowSubset(String nameStr, int compCode,
                                   String valueStr, String criteriaStr,
                                   boolean autoPoppedFlag, int typeVal,
                                   boolean favTabFlag)
  {
    final boolean sUpdateFlag;
    final boolean statDynFlag;
    Object obj;
    if((obj=subsetCriteriasTable.get(nameStr)) instanceof SubsetCriteriaData)
    {  //subset criteria data block found in table
      final SubsetCriteriaData critData = (SubsetCriteriaData)obj;
      sUpdateFlag = critData.getStatUpdateFlag();
      statDynFlag = critData.getStatDynFlag();
    }
    else
    {  //subset criteria data block not found in table
      sUpdateFlag = false;
      statDynFlag = false;
    }
    String retStr = null;                            //return value
    // Criteria the client handles itself (such as Performance) are built locally and never fetched
    // from the server.
    if(clientObj != null && addClientSubsetPanel(nameStr, compCode,
                                                 valueStr, criteriaStr, typeVal))
      return retStr;
    StationInfoTable stationsInfoTable;
    String listStr;
    if(clientObj != null && (stationsInfoTable=
          clientObj.getStationsInfoTable()) != null &&
          (listStr=clientObj.getSubsetStationsList(nameStr,
                                             compCode,valueStr)) != null)
    {  //station info table available and list successfully loaded
      // For auto-popped subsets the list must hold at least the client's minimum auto-pop count of
      // stations; for example a minimum of 3 gives minCount 2, so a 2-station list is rejected.
      // Manual requests accept any non-empty list.
      final int minCount = autoPoppedFlag ? clientObj.getMinimumAutoPopCount() - 1 : 0;
      Vector listVec = null;
      if(listStr.length() > 0 && (listVec=
            UtilFns.quotedStringsToVector(listStr)) != null &&
            listVec.size() > minCount)
      {  //list is non-empty, parsed correctly, and bigger than min size
        final StationInfoTable sTable = new StationInfoTable(clientObj);
        final Enumeration e = listVec.elements();
        while(e.hasMoreElements())
        {  //for each station name in list; look up corresponding StationBlock object
          StationInfoBlock sBlock;               //add to table
          if((obj=e.nextElement()) instanceof String &&
             (sBlock=stationsInfoTable.get((String)obj)) != null)
          {  //lookup in station table was successful
            // A non-updatable panel shares the block held in the main station table; an updatable
            // panel gets its own copy, so its status changes do not leak into the main table.
            if(!sUpdateFlag)
            {  //panel not updateable; use block from main station table
              if(!sTable.add(sBlock))            //add to subset stations table
              {  //error adding block to table
                System.err.println(PRINT_MSG_TITLE + "Error adding " +
                            "station information block (\"" + obj +
                                    "\") to subset table");
              }
            }
            else
            {  //panel is updateable; add copy of object
              if(!sTable.add(new StationInfoBlock(sBlock)))
              {  //error adding block to table
                System.err.println(PRINT_MSG_TITLE + "Error adding new " +
                            "station information block (\"" + obj +
                                    "\") to subset table");
              }
            }
          }
          else              //error looking up station name
            System.err.println(PRINT_MSG_TITLE + "Unable find matching " +
                               "station information for \"" + obj + "\"");
        }
        if(sTable.size() > 0)
        {  //stations loaded into table OK
          if(tabbedPaneParent != null)
          {  //tabbed pane object available
            SubsetPanelIntf ssPanel = getDispSubsetPanel(criteriaStr, typeVal);
            if(typeVal == STATIONS_SUBSET_TYPEVAL)
            {
              if (ssPanel == null)//if panel not available then create it
              {

                ssPanel = new SubsetStationJPanel(clientObj, sTable,
                    sUpdateFlag,statDynFlag, nameStr, compCode, valueStr,
                    criteriaStr,
                    autoPoppedFlag, clientObj.getStationFilter());  //create panel
                addSubsetPanel(ssPanel, favTabFlag);
              }
              else if (ssPanel instanceof SubsetStationJPanel)
              {
                final SubsetStationJPanel subsetStationPanelObj =
                    (SubsetStationJPanel)ssPanel;
                // An existing stations panel is updated in place with the difference between the
                // new and current station lists instead of being replaced.
                final Vector addStationsVec = new Vector(sTable.values());
                final Vector removeStationsVec = new Vector(
                    subsetStationPanelObj.getStationsTable().values());
                //avoid work if no diff in subsets
                if(!addStationsVec.equals(removeStationsVec))
                  subsetStationPanelObj.addRemoveStations(addStationsVec,
                   removeStationsVec);
              }
            }
            else if(typeVal == PERFORMANCE_TYPEVAL)
            {
              // Performance panels are created and then added through addSubsetPanel, which
              // ignores the new panel when one with the same ID is already in the table.
              ssPanel = new PerformanceSubsetJPanel(clientObj, sTable,
                                             valueStr, criteriaStr);
              ((PerformanceSubsetJPanel)ssPanel).updatePlot(true);
              addSubsetPanel(ssPanel, favTabFlag);
            }
            else if(typeVal == MAP_TYPEVAL && mapEnabledFlag)
            {
              clientObj.addSubsetMapLayer(valueStr, sTable, criteriaStr);
            }
          }
        }
        else              //error loading stations
        {
          System.err.println(PRINT_MSG_TITLE + "Error processing subset " +
                             "of stations list");
          retStr = "Error processing the subset of stations list.";
        }
      }
      else              //error parsing list stations
      {
        // Reached when the list is empty, failed to parse, or had no more entries than minCount;
        // in that last case retStr stays null and no message is shown.
        if(listStr.length() == 0)         //if list is empty then print
          retStr = "No stations match the given criteria.";
        else if(listVec == null)
        {  //error parsing list
          System.err.println(PRINT_MSG_TITLE + "Error parsing subset of stations list");
          retStr = "Error interpreting the fetched subset of stations list.";
        }
        //if map tab in use then remove layer
        if(typeVal == MAP_TYPEVAL && mapEnabledFlag)
        {
          clientObj.removeSubsetMapLayer(valueStr,criteriaStr);
        }
      }
    }
    else                      //error fetching list
      retStr = "Error fetching subset of stations list.";
    return retStr;
  }

  /**
   * Fetches a subset list and adds to tabbed pane.
   * @param nameStr the criteria name string.
   * @param compCode the criteria comparison code value
   * (SnwFns.SUBSET_COMP_*_MYVAL)
   * @param valueStr the criteria comparison value string.
   * @param criteriaStr the complete criteria definition string.
   * @param autoPoppedFlag true if subset had been auto-popped, false if not.
   * @param typeVal selector for the type of tab to add; on of the following:
   * SubsetJPanel.STATIONS_SUBSET_TYPEVAL, SubsetJPanel.PERFORMANCE_TYPEVAL
   * or SubsetJPanel.MAP_TYPEVAL.
   * @return null if successful, otherwise an error message string.
   */
  public String fetchAndShowSubset(String nameStr, int compCode,
                                   String valueStr, String criteriaStr,
                                   boolean autoPoppedFlag, int typeVal)
  {
    return fetchAndShowSubset(nameStr, compCode, valueStr, criteriaStr,
                              autoPoppedFlag, typeVal, false);
  }

  /**
   * Fetches a subset list and adds to tabbed pane.
   * @param criteriaStr the complete criteria string.
   * @param typeVal selector for the type of tab to add; on of the following:
   * SubsetJPanel.STATIONS_SUBSET_TYPEVAL, SubsetJPanel.PERFORMANCE_TYPEVAL
   * or SubsetJPanel.MAP_TYPEVAL.
   * @param favTabFlag true if favorite tab, false if not
   * @return null if successful, otherwise an error message string.
   */
  public String fetchAndShowSubset(String criteriaStr, int typeVal, boolean favTabFlag)
  {
    final int numCodes = CHECK_PROPCODE_STRS.length;
    final int cStrLen = criteriaStr.length();
    String codeStr;
    int sPos;
    int ePos;
    // CHECK_PROPCODE_STRS is ordered by the string lengths used as sort keys in the constructor,
    // and the first match wins, so that ordering decides between codes where one is contained in
    // another.
    for(int i=0; i<numCodes; ++i)
    {  //for each table entry
      // A property code counts only when it is preceded by a space and followed by a space that is
      // not the last character; for example "Name = X" splits into name "Name" and value "X". The
      // match must start past index 0, so the name part is never empty.
      if((sPos=criteriaStr.indexOf(codeStr=CHECK_PROPCODE_STRS[i])) > 0 &&
         criteriaStr.charAt(sPos-1)==' ' &&
         (ePos=(sPos+codeStr.length())) < (cStrLen-1) &&
         criteriaStr.charAt(ePos)==' ')
      {  //property code string in criteria-string with spaces around it
        final String nameStr = criteriaStr.substring(0,sPos-1);
        return fetchAndShowSubset(nameStr,
                        SnwFns.stringToPropCode(codeStr),
                        criteriaStr.substring(ePos+1),
                        criteriaStr,false,typeVal,favTabFlag);
      }
    }
    return "Unable to fetch any matching subsets (error parsing subset name)";
  }

  /**
   * Fetches a subset list and adds to tabbed pane.
   * @param criteriaStr the complete criteria string.
   * @param typeVal selector for the type of tab to add; on of the following:
   * SubsetJPanel.STATIONS_SUBSET_TYPEVAL, SubsetJPanel.PERFORMANCE_TYPEVAL
   * or SubsetJPanel.MAP_TYPEVAL.
   * @return null if successful, otherwise an error message string.
   */
  public String fetchAndShowSubset(String criteriaStr, int typeVal)
  {
    return fetchAndShowSubset(criteriaStr, typeVal, false);
  }

  /**
   * Creates the string used for subset table ID purposes.
   * @param criteriaStr the criteria string.
   * @param typeVal selector designating the subset panel type (one of the
   * following:  STATIONS_SUBSET_TYPEVAL, PERFORMANCE_TYPEVAL or
   * MAP_TYPEVAL).
   * @return the subset table ID string.
   */
  public static String createCriteriaIDString(String criteriaStr, int typeVal)
  {
    // Appending the type value lets one criteria string have separate stations, performance and
    // map panels; for example "X; 1" is the performance panel for criteria "X".
    return criteriaStr + "; " + typeVal;
  }

  /**
   * Determines if a display panel for the given criteria string has already
   * been created.
   * @param criteriaStr the criteria string.
   * @param typeVal selector for the type of tab to add; on of the following:
   * SubsetJPanel.STATIONS_SUBSET_TYPEVAL, SubsetJPanel.PERFORMANCE_TYPEVAL
   * or SubsetJPanel.MAP_TYPEVAL.
   * @return true if a display panel for the given criteria string has
   * already been created; false if not.
   */
  public boolean isDisplayed(String criteriaStr, int typeVal)
  {
    synchronized (subsetPanels)
    {
      return subsetPanels.containsKey(createCriteriaIDString(criteriaStr, typeVal));
    }
  }

  /**
   * Checks if the client handles the given criteria and adds a display
   * panel for it if it does.
   * @param nameStr the criteria name string.
   * @param compCode the criteria comparison code value
   * (SnwFns.SUBSET_COMP_*_MYVAL)
   * @param valueStr the criteria comparison value string.
   * @param criteriaStr the complete criteria definition string.
   * @param typeVal selector for the type of tab to add; on of the following:
   * SubsetJPanel.STATIONS_SUBSET_TYPEVAL, SubsetJPanel.PERFORMANCE_TYPEVAL
   * or SubsetJPanel.MAP_TYPEVAL.
   * @return true if the client handles the criteria; false if not.
   */
  protected boolean addClientSubsetPanel(String nameStr, int compCode,
                                         String valueStr, String criteriaStr,
                                         int typeVal)
  {
    // Returns true for every client-handled name even when no panel is built (for example a map
    // request, or a performance request with no matching stations), so the caller never falls
    // through to a server fetch for these names.
    if(clientCriteriaVec.contains(nameStr))
    {  //criteria-string handled by client; create panel if needed
      SubsetPanelIntf ssPanel = null;
      if(nameStr.equals(performanceCriteriaData.getName()))
      {  //Performance subset
        final StationFilter filterObj = new StationPerformanceFilter(valueStr);
        // The cloned table is used both to build the stations panel and as the source scanned for
        // the performance panel.
        final StationInfoTable sTable =
              (StationInfoTable)clientObj.getStationsInfoTable().clone();
        if(typeVal == STATIONS_SUBSET_TYPEVAL)
        {  //stations-subset panel
          final boolean sUpdateFlag = false;
          final boolean statDynFlag = false;
          final boolean autoPoppedFlag = false;
          ssPanel = new SubsetStationJPanel(clientObj,sTable,
              sUpdateFlag, statDynFlag, nameStr, compCode, valueStr,
              criteriaStr,
              autoPoppedFlag, filterObj);
        }
        else if(typeVal == PERFORMANCE_TYPEVAL)
        {  //performance-subset panel
          //generate performance-subset table
          final StationInfoTable perfStationsTable =
                                  new StationInfoTable(clientObj);
          for(Enumeration e=sTable.elements(); e.hasMoreElements(); )    //for each station
          {
            Object obj;
            StationInfoBlock sBlockObj;
            if((obj=e.nextElement()) instanceof StationInfoBlock &&
                     !filterObj.filter((sBlockObj=(StationInfoBlock)obj)))
              perfStationsTable.add(sBlockObj);        //add station to table
          }
          if(perfStationsTable.size() > 0)          //if not empty then
          {  //create panel
            ssPanel = new PerformanceSubsetJPanel(clientObj,
                         perfStationsTable,valueStr,criteriaStr);
            ((PerformanceSubsetJPanel)ssPanel).updatePlot(true);
          }
        }
      }
      //add panel to table for display if not already in table
      if(tabbedPaneParent != null && ssPanel != null)
      {  //tabbed pane object available
        addSubsetPanel(ssPanel, false);
      }
      // Returns true for every client-handled name, even when no panel was built (for example a
      // map request); callers then skip any server fetch.
      return true;
    }
    return false;
  }

  /**
   * Returns the SubsetPanelIntf associated with the given ID string.
   * @param criteriaIDStr the criteria table ID string.
   * @return the SubsetPanel.Intf object, or null if none matching this ID.
   */
  protected SubsetPanelIntf getDispSubsetPanelForID(String criteriaIDStr)
  {
    Object obj;
    synchronized(subsetPanels)
    {
      obj = subsetPanels.get(criteriaIDStr);
    }
    if(obj instanceof SubsetPanelIntf)
      return (SubsetPanelIntf)obj;
    return null;
  }

  /**
   * Returns the SubsetPanelIntf associated with the given criteria
   * string.
   * @param criteriaStr the criteria string.
   * @param typeVal selector designating the subset panel type (one of the
   * following:  STATIONS_SUBSET_TYPEVAL, PERFORMANCE_TYPEVAL or
   * MAP_TYPEVAL).
   * @return the SubsetPanel.Intf object, or null if none matching this criteria.
   */
  protected SubsetPanelIntf getDispSubsetPanel(String criteriaStr, int typeVal)
  {
    return getDispSubsetPanelForID(createCriteriaIDString(criteriaStr, typeVal));
  }

  /**
   * Contains the criteria selection items for subset finder selections.
   */
  private static class SubsetCriteriaData
  {
    /** Name of criteria */
    private final String name;
    /** If true then subset stations are updatable */
    private final boolean statUpdateFlag;
    /** If true then subset will be requeried from server */
    private final boolean statDynFlag;
    /** List of allowed comparisons */
    private final DefaultComboBoxModel comparisonModel;
    /** Comparison code values corresponding to each tag in comparison model */
    private final int comparisonTagCodes[];
    /** List of allowed values */
    private final DefaultComboBoxModel valueModel;
    /** List of allowed sub-values */
    private final DefaultComboBoxModel subValueModel;

    /**
     * Constructor that forms the items given the name, comparison flags
     * and value string.
     * @param name the name the criteria item.
     * @param comparisonMask the comparison mask value.
     * @param valueStrVec a vector of the valid values (strings).
     */
    public SubsetCriteriaData(String name, byte comparisonMask,
                              Vector valueStrVec)
    {
      this.name = name;
      // Bit 0x40 of the mask marks the subset stations as updatable; it is independent of the
      // comparison bits scanned below.
      statUpdateFlag = ((comparisonMask&0x40)!=0);
      // Any mask bit above 0x7f marks the criteria as dynamic; for a byte mask that means only the
      // sign bit (0x80), so a negative mask value sets this flag.
      statDynFlag = ((comparisonMask&~0x7f)!=0);

      final Vector tagStrings = new Vector();
      final Vector tagCodes = new Vector();
      // Bit p of the mask (starting at 1 for p=0) enables PROP_CODE_STRINGS[p]; for example a mask
      // of 4 enables only the third comparison string, as used for the shared Performance
      // criteria.
      byte msk = 1;
      // Any exception while scanning (for example PROP_CODE_VALUES being shorter than
      // PROP_CODE_STRINGS) is swallowed, leaving only the comparisons gathered so far.
      try
      {
        for(int p=0, len=GUIServicesDefines.PROP_CODE_STRINGS.length; p < len; ++p)
        {
          if((msk&comparisonMask) != 0)
          {
            tagStrings.add(GUIServicesDefines.PROP_CODE_STRINGS[p]);
            tagCodes.add(GUIServicesDefines.PROP_CODE_VALUES[p]);
          }
          // The mask is a byte, so after eight shifts the bit falls off and every later property
          // code is never enabled.
          msk <<= 1;
        }
      }
      catch(Exception e)
      {}
      comparisonModel = new DefaultComboBoxModel(tagStrings);
      if(comparisonModel.getSize() > 0)
        comparisonModel.setSelectedItem(comparisonModel.getElementAt(0));
      //create array of tag-comparison codes:
      comparisonTagCodes = new int[tagCodes.size()];
      // Codes stay index-aligned with the entries of the comparison model, so a combo-box index
      // maps straight to its code; a non-Integer entry yields 0.
      int codeIdx = 0;
      for(Enumeration e=tagCodes.elements(); e.hasMoreElements(); )
      {
        Object obj;
        if((obj=e.nextElement()) instanceof Integer)
        {
          comparisonTagCodes[codeIdx++] = ((Integer)obj).intValue();
        }
        else                              //error getting idx; set bad value
        {
          comparisonTagCodes[codeIdx++] = 0;
        }
      }
      // VectorSet drops duplicates, so several "value;sub" entries sharing a value show that value
      // once in the value box.
      final Vector valueModelStrVec = new VectorSet();
      final Vector subValueModelStrVec = new VectorSet();
      int sepIndex;
      String valueStr;
      if(valueStrVec != null)
      {
        for(Enumeration e=valueStrVec.elements(); e.hasMoreElements(); )
        {
          valueStr = e.nextElement().toString();
          // A value holding ";" is split at its first ";" into a value and a sub-value; for
          // example "A;B" adds "A" to the value list and "B" to the sub-value list.
          if((sepIndex=valueStr.indexOf(";")) < 0)
            valueModelStrVec.add(valueStr);
          else
          {
            valueModelStrVec.add(valueStr.substring(0,sepIndex));
            subValueModelStrVec.add(valueStr.substring(sepIndex+1));
          }
        }
      }
      valueModel = new DefaultComboBoxModel(valueModelStrVec);
      if(valueModel.getSize() > 0)
        valueModel.setSelectedItem(valueModel.getElementAt(0));
      subValueModel = new DefaultComboBoxModel(subValueModelStrVec);
      if(subValueModel.getSize() > 0)
        subValueModel.setSelectedItem(subValueModel.getElementAt(0));
    }

    /**
     * Gets the name of the criteria option
     * @return the name
     */
    public String getName()
    {
      return name;
    }

    /**
     * Gets the update flag for the criteria option
     * @return the statUpdateFlag
     */
    public boolean getStatUpdateFlag()
    {
      return statUpdateFlag;
    }

    /**
     * Gets the dynamic-stations flag for the criteria option
     * @return the statDynFlag
     */
    public boolean getStatDynFlag()
    {
      return statDynFlag;
    }

    /**
     * Gets the comparison model for the criteria option
     * @return the comparison model
     */
    public DefaultComboBoxModel getComparisonModel()
    {
      return comparisonModel;
    }

    /**
     * Gets comparison code value for a comparison index.
     * @param idx the comparison index.
     * @return the corresponding comparison code value.
     */
    public int getComparisonCode(int idx)
    {
      // An index past the end gives 0; a negative index (no comparison selected) is not checked
      // here.
      return idx < comparisonTagCodes.length ? comparisonTagCodes[idx] : 0;
    }

    /**
     * Gets the value model for the criteria option
     * @return the value model
     */
    public DefaultComboBoxModel getValueModel()
    {
      return valueModel;
    }

    /**
     * Gets the sub-value model for the criteria option
     * @return the sub-value model
     */
    public DefaultComboBoxModel getSubValueModel()
    {
      return subValueModel;
    }
  }

  /**
   * Adds a panel to the panel list and tabbed pane if not already in list.
   * @param ssPanel the panel to be added.
   * @param favTabFlag true if favorite tab, false if not
   */
  private void addSubsetPanel(SubsetPanelIntf ssPanel, boolean favTabFlag)
  {
    if(!(ssPanel instanceof Component))
      return;
    final Component ssPanelCompObj = (Component)ssPanel;
    final String criteriaIDStr = ssPanel.getCriteriaIDString();
    //if panel not already in list then add it
    //local-final variables referenced in local classes must be final
    final String tabStr;
    synchronized(subsetPanels)
    {
      // The presence check and the put happen under the same lock, so two threads cannot both add
      // a panel with the same ID.
      if(getDispSubsetPanelForID(criteriaIDStr) != null)
        return;                                   //panel already in table
      tabStr = clientObj != null ?
          clientObj.getFixedTabNameStr(ssPanel.getTabDispString()) :
          ssPanel.getTabDispString();
      //panel not already in table; add it
      subsetPanels.put(criteriaIDStr,ssPanel);
      ssPanel.setGroupTabColor();     //set group color for tab
    }
    //avoid locking subsetPanels while tab is added
    Runnable runObj = new Runnable()
    {
      public void run()
      {
        // tabbedPaneParent is not checked here; every call site checks it first.
        tabbedPaneParent.addTab(tabStr,null,ssPanelCompObj,
                                        ssPanel.getPanelDescStr() + ":  " +
                                        ssPanel.getCriteriaString());
        tabbedPaneParent.setSelectedComponent(ssPanelCompObj);
        if(favTabFlag)     //if favorite tab flag is true
        {
          TabCloseIcon.setFavoriteTabFlagForTab(tabbedPaneParent, ssPanelCompObj, true);
        }
      }
    };
    //run add-tab action on GUI thread
    if(SwingUtilities.isEventDispatchThread())
      runObj.run();
    else
      SwingUtilities.invokeLater(runObj);
  }

  /**
   * Thread for fetching subset of stations lists.
   */
  private class SubsetListFetcher extends IstiThread
  {
    private final String nameStr;
    private final int compCode;
    private final String valueStr;
    private final String criteriaStr;
    private final int typeSelectValue;

    /**
     * Creates the station list fetch thread object.
     * @param nameStr the criteria name string.
     * @param compCode the criteria comparison code value
     * (SnwFns.SUBSET_COMP_*_MYVAL)
     * @param valueStr the criteria comparison value string.
     * @param criteriaStr the complete criteria definition string.
     * @param typeVal selector for the type of tab to add; on of the following:
     * SubsetJPanel.STATIONS_SUBSET_TYPEVAL, SubsetJPanel.PERFORMANCE_TYPEVAL
     * or SubsetJPanel.MAP_TYPEVAL.
     */
    public SubsetListFetcher(String nameStr, int compCode,
                             String valueStr, String criteriaStr,
                             int typeVal)
    {
      super("SubsetListFetcherThread-" + nextThreadNum());
      this.nameStr = nameStr;
      this.compCode = compCode;
      this.valueStr = valueStr;
      this.criteriaStr = criteriaStr;
      typeSelectValue = typeVal;
    }

    /**
     * Performs the thread action.
     */
    public void run()
    {
      try
      {
        do
        {
          // The flag is checked and then set without a lock, so two fetchers can both pass this
          // check; the 100 ms wait loop is the only ordering between them.
          if(!fetcherRunningFlag)
          {
            fetcherRunningFlag = true;   //mark fetcher as running
            //fetch list from server:
            String resultStr;
            if((resultStr=fetchAndShowSubset(nameStr,compCode,
                                             valueStr,criteriaStr,currentCriteriaData!=null?
                        currentCriteriaData.getStatUpdateFlag():false,typeSelectValue))
                          == null)
              clearFeedbackText();
            else                  //error with the list operation
              setFeedbackText(resultStr);
            fetcherRunningFlag = false;        //mark fetcher as not running
            return;
          }
          try
          {
            sleep(100);
          }
          catch(InterruptedException ex)
          {}
        }
        while(!isTerminated());
        // The thread was terminated while it waited for another fetch to finish, so nothing was
        // fetched.
        return;         //terminated before fetch started
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
        setFeedbackText("Error fetching subset:  " + ex);
      }
      // Reached only after an exception, so the running flag is cleared and later submits are not
      // blocked.
      fetcherRunningFlag = false;        //mark fetcher as not running
    }
 }
}
