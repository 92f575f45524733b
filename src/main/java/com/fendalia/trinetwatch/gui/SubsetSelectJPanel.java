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

/**
 * Class SubsetSelectJPanel is the panel for the subset of stations
 * selection user interface.
 */
public class SubsetSelectJPanel extends PopPanelHost
{
  /** Beginning of message to be printed. */
  protected static final String PRINT_MSG_TITLE = "fetchAndShowSubset:  ";

  /** String for 'Performance' criteria tag. */
  protected static final String PERFORMANCE_TAGSTR = "Performance";

  /** String for value in 'Performance' criteria tag. */
  private static final Vector performanceValueStrVec = new VectorSet();
  /**
   * Java runs static initializers in textual order, so this block must stay above
   * performanceCriteriaData, whose constructor reads these values. The mask 4 used there sets only
   * bit 2, so only the third PROP_CODE_STRINGS entry is offered and neither flag bit is set.
   */
  static //value used by performanceCriteriaData
  {
    performanceValueStrVec.add("Good");
    performanceValueStrVec.add("Bad");
    performanceValueStrVec.add("Fair");
  }

  /** Criteria data for 'Performance' criteria tag. */
  private static final SubsetCriteriaData performanceCriteriaData =
                            new SubsetCriteriaData(PERFORMANCE_TAGSTR,
                                     (byte)4,
                                                       performanceValueStrVec);

  /** Maximum number of rows to be displayed in JCombo boxes. */
  private static final int MAX_JCOMBO_ROWS = 15;

  /** Value specifying display of subsets of stations. */
  public static final int STATIONS_SUBSET_TYPEVAL = 0;

  /** Value specifying display of performance over time stuff. */
  public static final int PERFORMANCE_TYPEVAL = 1;

  /** Value specifying map layer for horizontal station subset. */
  public static final int MAP_TYPEVAL = 2;

  /**
   * Code strings ordered by their length key as built in the constructor.
   * fetchAndShowSubset(String,int,boolean) tries them in this order and takes the first one that
   * fits.
   */
  private final String[] CHECK_PROPCODE_STRS;  //array of strings to check

  private final Client clientObj;
  private final JTabbedPane tabbedPaneParent;
  /** Table holding configured subset of stations criteria data. */
  private final FifoHashtable subsetCriteriasTable = new FifoHashtable();
  /** Criteria data for current criteria. */
  private SubsetCriteriaData currentCriteriaData = null;
  private final JPanel centeredPanel = new JPanel();     //panel for combo boxes
  /** Vector for name list combo box model. */
  private final Vector nameBoxVector = new Vector();
  /** Model for criteria-name list combo box. */
  private final DefaultComboBoxModel nameBoxModel =
                                   new DefaultComboBoxModel(nameBoxVector);
  /** Name list combo box. */
  private final JComboBox nameBox = new JComboBox(nameBoxModel);
  /** Comparison list combo box. */
  private final JComboBox comparisonBox = new JComboBox();
  /** Value list combo box. */
  private final JComboBox valueBox = new JComboBox();
  private final JComboBox subValueBox = new JComboBox();
  private final HandJButton submitButton =
                                      new HandJButton("Stations Subset");
  private final HandJButton performanceButton =
                                          new HandJButton("Performance");
  private final HandJButton mapButton = new HandJButton("Map");
  /**
   * Also gates map layer changes in fetchAndShowSubset().
   */
  private boolean mapEnabledFlag = false;
  private final HandJButton cancelButton = new HandJButton("Cancel");
  private final JLabel promptLabel;
  /** Text area for error messages. */
  private final JTextArea feedbackTextArea = new JTextArea(10,60);
  /**
   * True while feedback text is shown, so clearFeedbackText() can skip clearing an empty area.
   */
  private boolean feedbackTextFlag = false;
  /** Thread for fetching subset list. */
  private SubsetListFetcher listFetchThread = null;
  /** Flag set true while fetcher thread is running. */
  private boolean fetcherRunningFlag = false;
  /** Table holding displayed subset panels. */
  private final Hashtable subsetPanels = new Hashtable();
  /** Criteria names added by this panel rather than from the criteria table. */
  private final Vector clientCriteriaVec = new Vector();


  /**
   * Constructor for the subset selection panel.
   * @param parentAppletObj parent main applet class (Client).
   */
  public SubsetSelectJPanel(Client parentAppletObj)
  {
    clientObj = parentAppletObj;               //save parent applet reference
    // With no client there is no tabbed pane, and every tab-related step is skipped.
    if(clientObj != null)
      tabbedPaneParent = clientObj.getTabbedPane();
    else
      tabbedPaneParent = null;

    //setup table with criteria name string tags from GUIServicesDefines
    final FifoHashtable tempTableObj = new FifoHashtable();
    for(int i=0;i<GUIServicesDefines.PROP_CODE_STRINGS.length;i++) //loop all
    {    //create key of total length assigned and put into FifoHashtable
      final String propCodeStr = GUIServicesDefines.PROP_CODE_STRINGS[i];
      // Each code string is keyed by its length, so the array follows length order rather than
      // PROP_CODE_STRINGS order. That order decides which code is tried first when one code string
      // occurs inside another.
      tempTableObj.putSort(new Integer(propCodeStr.length()),propCodeStr,false);
    }
    //create an array length total of criteria name strings in FifoHashtable
    CHECK_PROPCODE_STRS = (String[])tempTableObj.values().toArray(new String[0]);

    nameBox.setMaximumRowCount(MAX_JCOMBO_ROWS);
    comparisonBox.setMaximumRowCount(MAX_JCOMBO_ROWS);
    valueBox.setMaximumRowCount(MAX_JCOMBO_ROWS);
    subValueBox.setMaximumRowCount(MAX_JCOMBO_ROWS);
    nameBox.setEditable(false);
    comparisonBox.setEditable(false);
    nameBox.setToolTipText("Select a criteria name");
    comparisonBox.setToolTipText("Select a comparison type");
    valueBox.setToolTipText("Select a criteria value");
    subValueBox.setToolTipText("Select a criteria sub-value");


    nameBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Feedback is kept while a fetch runs so its progress message stays visible.
        if(!fetcherRunningFlag)
          clearFeedbackText();
        layoutItems();
      }
    });

    //add listener for submit button
    submitButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        submitButtonAction(STATIONS_SUBSET_TYPEVAL);
      }
    });
    submitButton.setToolTipText("Show subset-of-stations display");

    //add listener for performance button
    performanceButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        submitButtonAction(PERFORMANCE_TYPEVAL);
      }
    });

    performanceButton.setToolTipText(
        "Show performance-subset display");
    //add listener for map button
    mapButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // For "Performance" the map layer is shown straight from the selected value, with no
        // fetch. The flag passed is true for any comparison code other than 3.
        Object selectedItem;
        if((selectedItem=nameBox.getSelectedItem()) != null &&
                           selectedItem.toString().equals(PERFORMANCE_TAGSTR))
        {
          if(clientObj != null)
          {
            clientObj.showMapLayer(valueBox.getSelectedItem().toString(),
                                          (getCompCode() != 3));
          }
        }
        else
          submitButtonAction(MAP_TYPEVAL);
      }
    });

    mapButton.setToolTipText("Show map-subset layer");
    //add listener for cancel button
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        cancelButtonAction();
      }
    });
    cancelButton.setToolTipText("Go back to main display");

    //add listener to clear error text on any selection
    final ActionListener clearFeedbackListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if(!fetcherRunningFlag)
          clearFeedbackText();
      }
    };

    comparisonBox.addActionListener(clearFeedbackListener);
    valueBox.addActionListener(clearFeedbackListener);
    subValueBox.addActionListener(clearFeedbackListener);

    //add listener for when selected tab changes
    if(tabbedPaneParent != null)
      tabbedPaneParent.addChangeListener(new ChangeListener()
      {
        public void stateChanged(ChangeEvent e)
        {
          if(!fetcherRunningFlag)
            clearFeedbackText();
        }
      });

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

    centeredPanel.add(nameBox,constraints);
    constraints.gridx++;
    centeredPanel.add(comparisonBox,constraints);
    constraints.gridx++;
    centeredPanel.add(valueBox,constraints);
    constraints.gridx++;
    centeredPanel.add(subValueBox,constraints);
    constraints.gridx++;

    constraints.gridy++;
    // gridx is now 4, one past the last combo box, so the button panel spans all four columns.
    constraints.gridwidth = constraints.gridx;
    constraints.gridx = 0;
    constraints.insets = new Insets(0,0,0,0);

    JPanel buttonPanel = new JPanel();
    centeredPanel.add(buttonPanel, constraints);
    constraints.gridwidth = 1;

    buttonPanel.add(submitButton);
    buttonPanel.add(performanceButton);
    buttonPanel.add(mapButton);
    buttonPanel.add(cancelButton);

    JPanel contentPanel = getMainPanel();
    contentPanel.setLayout(new GridBagLayout());

    JLabel titleLabel = new JLabel("Subset of Stations Selection");
    titleLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    constraints.gridx = 0;
    constraints.insets = new Insets(0,0,0,0);
    constraints.anchor = GridBagConstraints.NORTH;
    contentPanel.add(titleLabel, constraints);

    // promptLabel must exist before setupMap() below, which sets its text.
    promptLabel = new JLabel();
    setupMap(false);  //sets up prompt string for used buttons
    promptLabel.setFont(new Font("Dialog", Font.PLAIN, 14));
    constraints.gridy++;
    constraints.anchor = GridBagConstraints.SOUTH;
    contentPanel.add(promptLabel, constraints);

    constraints.gridy++;
    constraints.anchor = GridBagConstraints.NORTH;

    contentPanel.add(centeredPanel, constraints);

    feedbackTextArea.setFont(new Font("Dialog", Font.PLAIN, 14));
    feedbackTextArea.setEditable(false);
    feedbackTextArea.setLineWrap(true);
    feedbackTextArea.setWrapStyleWord(true);
    feedbackTextArea.setToolTipText("Status messages displayed here");
    // Matching the panel background makes the read-only text area look like a label.
    feedbackTextArea.setBackground(getBackground());
    constraints.gridy++;
    constraints.anchor = GridBagConstraints.NORTH;
    contentPanel.add(feedbackTextArea, constraints);

    updatePerformanceButtonShown();       //set button visibility
  }

  /**
   * Updates the visibility of the performance button based on permissions.
   */
  public final void updatePerformanceButtonShown()
  {
    // Hidden when there is no client.
    performanceButton.setVisible(clientObj != null &&
                                        clientObj.isPerfOverTimeFnEnabled());
  }

  /**
   * Sets up performance button map text and show flag.
   * @param mapEnabledFlag true to show map button in panel; false if not.
   */
  public final void setupMap(boolean mapEnabledFlag)
  {
    this.mapEnabledFlag = mapEnabledFlag;
    mapButton.setVisible(mapEnabledFlag);  //set visible flag for button
    // Without the map button the prompt reads: Select a subset criteria and hit "Stations Subset"
    // or "Performance":. With it, the end reads "Stations Subset", "Performance" or "Map":.
    final StringBuffer promptText = new StringBuffer("Select a subset criteria "+
                                     "and hit \"" + submitButton.getText());
    if(!mapEnabledFlag)
      promptText.append("\" or \"");
    else
      promptText.append("\", \"");
    promptText.append(performanceButton.getText());
    if(mapEnabledFlag)
      promptText.append("\" or \"" + mapButton.getText());
    promptText.append("\":");
    promptLabel.setText(promptText.toString());
  }


  /**
   * Initializes the items in the panel.
   * @param tabAddFlag true to add tab; false to not add tab.
   */
  public void initializeItems(final boolean tabAddFlag)
  {
    //if in event-dispatch thread then do now, else do later
    if(SwingUtilities.isEventDispatchThread())
      doInitializeItems(tabAddFlag);
    else
    {
      // Combo models are changed on the event-dispatch thread, and other threads queue the work.
      // The result of doInitializeItems is dropped on both paths.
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
   * Returns false, adding no tab, while no criteria are configured or when layoutItems fails.
   */
  private boolean doInitializeItems(boolean tabAddFlag)
  {
    if(subsetCriteriasTable.size() <= 0)
      return false;

    //get vector of subset criteria names used in combo box
    final Vector nameVector = subsetCriteriasTable.getKeysVector();
    //make sure have "Performance" in vector
    if(!nameVector.contains(PERFORMANCE_TAGSTR))
    {    //no "Performance" already; add to end
      // clientCriteriaVec marks names that addClientSubsetPanel builds locally instead of
      // fetching.
      clientCriteriaVec.add(PERFORMANCE_TAGSTR); //add to list from client app
      nameVector.add(PERFORMANCE_TAGSTR);        //add item to vector
    }

    // DefaultComboBoxModel keeps nameBoxVector as its list, so this compares against the current
    // combo entries. The model is then edited in place rather than replaced.
    if(!nameVector.equals(nameBoxVector))
    {
      //get size of array used for combo box
      final int nameVectorSize = nameVector.size();
      int i;
      for(i=0;i<nameVectorSize && i<nameBoxModel.getSize();++i)
      {
        final Object nameVectorObj = nameVector.get(i);
        Object nameBoxVectorObj;
        // On a mismatch, an old entry still present in the new list means the new name belongs
        // before it and is inserted. An old entry that is gone is removed and the same index
        // compared again. Old [A,C] with new [A,B,C]: at index 1, C is kept and B is inserted
        // before it.
        while(!(nameBoxVectorObj=
                              nameBoxModel.getElementAt(i)).equals(nameVectorObj))
        {    //current element doesn't match; check if contains next one
          if(nameVector.contains(nameBoxVectorObj))
          {  //new vector has entry; insert to place in combo box
            nameBoxModel.insertElementAt(nameVectorObj,i);
            break;
          }
          //vector does not have entry; remove from combo box
          nameBoxModel.removeElementAt(i);
          if(i >= nameBoxModel.getSize())  //if moved past end of combo box
            break;   //exit while loop
        }
      }
      // If the combo ran out first, the rest of the new names are appended, from the combo's end
      // (a removal at the last entry leaves 'i' one past it).
      if(i >= nameBoxModel.getSize()) //if not 1st loop moved past end of combo box
        for(i=nameBoxModel.getSize();i<nameVectorSize;++i)    //for remaining vector elements
        {                           //add items to combo model
          nameBoxModel.addElement(nameVector.get(i));
        }

      // Trailing combo entries beyond the new list are dropped, as when the new list is a prefix
      // of the old one.
      for(i=nameBoxModel.getSize()-1;i>=nameVectorSize;i--)
      {   //loop if more entries in combo box than vector
        nameBoxModel.removeElementAt(i);  //remove last item in combo box
      }
    }


    // Select the first name when nothing is selected, so layoutItems has a criteria to show.
    if(nameBox.getSelectedIndex() < 0)
      nameBox.setSelectedIndex(0);
    if(!layoutItems())
      return false;

    if(tabAddFlag && tabbedPaneParent != null)
      tabbedPaneParent.addTab("Subset",null,this,
                              "Select subset of stations");
    return true;
  }


  private boolean layoutItems()
  {
    final int maxIndex = subsetCriteriasTable.size();
    if(maxIndex <= 0)
      return false;
    final int nameIdx = nameBox.getSelectedIndex();
    // The name box holds the criteria table's entries in order, plus "Performance" at the end when
    // the table lacks it. So an index equal to the table size means that appended entry, and
    // anything beyond has no data.
    if(nameIdx >= maxIndex)
    {  //index refers to "Performance" selection
      if(nameIdx > maxIndex)  //if not 1 past last item
        return false;
      currentCriteriaData = performanceCriteriaData;  //set current values
    }
    else
    {
      //get criteria data object for name index
      final Object obj;
      // elementAt must follow the same order as the name combo, which doInitializeItems keeps
      // equal to the table's key order.
      if(nameIdx < 0 || !((obj =
                            subsetCriteriasTable.elementAt(nameIdx)) instanceof
                                                        SubsetCriteriaData))
        return false;   //error unless criteria data for valid index
      //set current values to selected criteria data object
      currentCriteriaData = (SubsetCriteriaData)obj;
    }

    //get models from selected criteria data object
    final DefaultComboBoxModel comparisonModel =
                                   currentCriteriaData.getComparisonModel();
    DefaultComboBoxModel valueModel = currentCriteriaData.getValueModel();
    final DefaultComboBoxModel subValueModel =
                                   currentCriteriaData.getSubValueModel();
    if(comparisonModel == null || valueModel == null || subValueModel == null)
      return false;
    int uTagIdx;
    if(PERFORMANCE_TAGSTR.equals(currentCriteriaData.getName()) &&
                       clientObj != null &&
                                 !clientObj.getDisplayUnknownStationsFlag() &&
                              (uTagIdx=valueModel.getIndexOf("Unknown")) >= 0)
    {  //performance value model & display unknown stations not enabled
      // The performance models are static and shared, so "Unknown" is left out of a filtered copy
      // instead of being removed. The option returns on the next layout after display of unknown
      // stations is enabled.
      try         //exclude "Unknown" option
      {
        final DefaultComboBoxModel newValueModel =
                                             new DefaultComboBoxModel();
        final int itemCount = valueModel.getSize();
        int i;
        for(i=0;i<uTagIdx;++i)    //add items before "Unknown" option
          newValueModel.addElement(valueModel.getElementAt(i));
        for(i=uTagIdx+1;i<itemCount;++i)  //add items after "Unknown" option
          newValueModel.addElement(valueModel.getElementAt(i));
        valueModel = newValueModel;
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
    }

    //set models into comboboxes
    comparisonBox.setModel(comparisonModel);
    valueBox.setModel(valueModel);
    subValueBox.setModel(subValueModel);

    // With no preset values the value box becomes editable, so a value can be typed in.
    valueBox.setEditable(valueModel.getSize() <= 0);
    // The sub-value box is shown only when some value of the criteria had a ';' part.
    subValueBox.setVisible(subValueModel.getSize() > 0);

    return true;
  }


  protected void submitButtonAction(final int typeVal)
  {
    // A submit is ignored while a fetch runs.
    if(fetcherRunningFlag)
      return;
    clearFeedbackText();

    // A non-String selection, or none, becomes null.
    final String nameStr = (nameBox.getSelectedItem() instanceof String) ?
                            (String)nameBox.getSelectedItem() : null;
    final int compCode = getCompCode();
    final String selSubValueStr =
        (subValueBox.getSelectedItem() instanceof String) ?
        (String)subValueBox.getSelectedItem() : null;
    final String selValueStr = (valueBox.getSelectedItem() instanceof String) ?
                                (String)valueBox.getSelectedItem() : null;

    String valueStr;
    // Value and sub-value are joined with ';', the separator SubsetCriteriaData splits on, so "A"
    // and "B" become "A;B". Without a selected value the sub-value is dropped.
    if(selSubValueStr != null && selValueStr != null)
      valueStr = selValueStr + ";" + selSubValueStr;
    else
      valueStr = selValueStr;
    final String criteriaStr = SnwFns.buildCriteriaString(nameStr,compCode,
                                                                   valueStr);
    doSubmitButtonAction(nameStr,compCode,valueStr,criteriaStr,typeVal);
  }

  /**
   * Returns the comparison code for the currently selected subset criteria
   * comparison type.
   * @return Comparison code.
   */
  protected int getCompCode()
  {
    // Before any criteria is laid out the code is 0.
    final int compCode = (currentCriteriaData != null) ?
                    currentCriteriaData.getComparisonCode(
                                         comparisonBox.getSelectedIndex()) : 0;
    return compCode;
  }

  /**
   * Callback for the submit button.
   * @param nameStr the criteria name item string.
   * @param compCode the criteria compare code value.
   * @param valueStr the criteria value item string.
   * @param criteriaStr the full criteria string.
   * @param typeVal the submit type value (STATIONS_SUBSET_TYPEVAL or
   * PERFORMANCE_TYPEVAL).
   */
  public void doSubmitButtonAction(String nameStr,int compCode,String valueStr,
                                 String criteriaStr,final int typeVal)
  {
    //checking to see if a panel is already displayed or the client
    //criteria supplies the subset panel
    if(showSubsetPanelTab(criteriaStr,typeVal) != null ||
              addClientSubsetPanel(nameStr,compCode,valueStr,criteriaStr,typeVal))
      return;

    // The previous fetcher is told to stop. The new one waits in run() until fetcherRunningFlag
    // clears.
    if(listFetchThread != null)  //if already running a fetch thread then
      listFetchThread.terminate(); //tell active thread to terminate
    setFeedbackText("Fetching the subset of stations list...");
    listFetchThread = new SubsetListFetcher(nameStr,compCode,valueStr,
                                                     criteriaStr,typeVal);
    listFetchThread.start();
  }

  protected void cancelButtonAction()
  {
    // With no fetch running, cancel goes to tab 0. While one runs, it stays here, stops the fetch
    // and reports the cancel.
    if(listFetchThread == null || !fetcherRunningFlag)
    {  //not currently running fetcher thread; move to dialog tab
      if(tabbedPaneParent != null)
        tabbedPaneParent.setSelectedIndex(0);//set selected page for dialog
      clearFeedbackText();
    }
    if(listFetchThread != null)
    {  //list fetcher thread was started
        //if thread is still running then set cancel message
      if(fetcherRunningFlag)
      {
        listFetchThread.terminate(); //tell active thread to terminate
        setFeedbackText("Canceled fetching of subset of stations list.");
      }
      else  //thread not still running; current text no longer valid
        clearFeedbackText();
      // Dropping the reference makes the next cancel go to tab 0.
      listFetchThread = null;  //clear reference
    }
    else  //list fetcher thread was not started; current text no longer valid
      clearFeedbackText();
  }


  /**
   * Sets the current feedback text.
   * @param str the message text to be set (may be a multi-line string).
   */
  protected void setFeedbackText(String str)
  {
    feedbackTextArea.setText(str);
    feedbackTextFlag = true;
    repaint();
  }

  protected void clearFeedbackText()
  {
    // setText is skipped when nothing is shown, since the listeners call this on every selection.
    if(feedbackTextFlag)
    {
      feedbackTextArea.setText("");
      feedbackTextFlag = false;
    }
  }

  /**
   * Updates the status-usage for lower-panels of all displayed mirrored
   * subsets (if "isDisplayed" with subsets list is now updated, if
   * requested, with new list of stations).
   * @param updateSubsetsFlag true if subsets list display should be
   * updated with new list of stations based on current criteria data,
   * false if no subsets list display update is needed.
   */
  public void mirroredSubsetsStatusUsage(final boolean updateSubsetsFlag)
  {
    if(SwingUtilities.isEventDispatchThread())
      doMirroredSubsetsStatusUsage(updateSubsetsFlag);    //do now
    else    //not in event-dispatch thread; do later (invokeLater)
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

  protected void doMirroredSubsetsStatusUsage(final boolean updateSubsetsFlag)
  {
    // Holds the subsetPanels lock across both the station update and the refresh.
    synchronized(subsetPanels)
    {     //update subsets list tab if requested
      if(updateSubsetsFlag)
        doUpdateSubsetsPanelStations();    //add/remove stations
      if(subsetPanels.size() > 0)
      {
        final Enumeration e = subsetPanels.elements();
        while(e.hasMoreElements())
        {
          final Object obj;
          if((obj=e.nextElement()) instanceof
                                         SubsetStationJPanel)
          {  //subset station JPanel
            // Panels in static-update or dynamic mode are refreshed by updateSubsetsStatusUsage()
            // instead.
            final SubsetStationJPanel ssPanel = (SubsetStationJPanel)obj;
            //if not static update flag and not dynamic mode
            if(!ssPanel.getStatUpdateFlag() &&
                                             !ssPanel.getStatDynFlag())
              ssPanel.updateStatusUsage();    //update panel now
          }
        }
      }
    }    //end of "synchronized(subsetPanels)"
  }

  /**
   * Updates the station status & usage information for all displayed
   * subsets.
   */
  public void updateSubsetsStatusUsage()
  {
    synchronized(subsetPanels)
    {
      if(subsetPanels.size() > 0)
      {
        final Enumeration e = subsetPanels.elements();
        while(e.hasMoreElements())
        {
          final Object obj;
          if((obj=e.nextElement()) instanceof
                                         SubsetStationJPanel)
          {  //subset station JPanel
            SubsetStationJPanel ssPanel = (SubsetStationJPanel)obj;
            // Dynamic panels are refetched. fetchAndShowSubset finds this panel by its criteria ID
            // and adds or removes stations in it. Its nested lock on subsetPanels is reentrant.
            if(ssPanel.getStatDynFlag())
            {  //dynamic mode enabled for panel
              //force generation of updated list of stations:
              fetchAndShowSubset(ssPanel.nameStr,ssPanel.compCode,
                       ssPanel.valueStr,ssPanel.getCriteriaString(),
                                           ssPanel.getStatUpdateFlag(),
                                        STATIONS_SUBSET_TYPEVAL);
            }
            if(ssPanel.getStatUpdateFlag() && clientObj != null)
            {  //static update mode enabled for panel
              //update panel's table of stations from main table:
              final StationInfoTable sTable = ssPanel.getStationsTable();
              clientObj.updateSubsetStations(sTable,ssPanel.nameStr,
                                        ssPanel.compCode,ssPanel.valueStr);
              // The panel is redrawn only when its stations or their status changed.
              if(sTable.stationsChangedFlag || sTable.stationsSteadyFlag)
              {  //stations changed or status-usage changed
                ssPanel.updateStatusUsage();    //update (static-mode) panel
              }
            }
          }
        }
      }
    }    //end of "synchronized(subsetPanels)"
  }

  /**
   * Updates all the performance subset panels.
   * @param dataChangedFlag Boolean flag that if true indicates new data.
   */
  public void updatePerformanceSubsets(final boolean dataChangedFlag)
  {
    final ArrayList ssPanelsList;
    synchronized(subsetPanels)
    {
      if(subsetPanels.size() <= 0)
        return;
      // Panels are copied under the lock and called outside it. The calls can then change
      // subsetPanels without disturbing the iteration or holding the lock.
      ssPanelsList = new ArrayList(subsetPanels.values());
    }
    final Iterator iterObj = ssPanelsList.iterator();
    Object obj;
    while(iterObj.hasNext())
    {
      if((obj=iterObj.next()) instanceof PerformanceSubsetJPanel)
      {
        ((PerformanceSubsetJPanel)obj).updatePlot(dataChangedFlag);
      }
    }
  }

  /**
   * Sets the sort type for all the performance subset panels.
   * @param sortType the type of sort.
   */
  public void updatePerfSubsetsSortType(int sortType)
  {
    final ArrayList ssPanelsList;
    synchronized(subsetPanels)
    {
      if(subsetPanels.size() <= 0)
        return;
      ssPanelsList = new ArrayList(subsetPanels.values());
    }
    final Iterator iterObj = ssPanelsList.iterator();
    Object obj;
    while(iterObj.hasNext())
    {
      if((obj=iterObj.next()) instanceof PerformanceSubsetJPanel)
      {
        ((PerformanceSubsetJPanel)obj).setSortType(sortType);
      }
    }
  }

  /**
   * Closes the tab for all the performance subset panels.
   */
  public void closeAllPerformanceSubsets()
  {
    final ArrayList ssPanelsList;
    synchronized(subsetPanels)
    {
      if(subsetPanels.size() <= 0)
        return;
      // Same copy-then-call pattern as updatePerformanceSubsets().
      ssPanelsList = new ArrayList(subsetPanels.values());
    }
    final Iterator iterObj = ssPanelsList.iterator();
    Object obj;
    while(iterObj.hasNext())
    {
      if((obj=iterObj.next()) instanceof PerformanceSubsetJPanel)
      {
        ((PerformanceSubsetJPanel)obj).closeTab();
      }
    }
  }

  /**
   * Updates the lower panel information for all displayed subsets.
   * @param stationsChangedFlag true if the list of stations has changed.
   */
  public void updateSubsetsLowerPanel(final boolean stationsChangedFlag)
  {
    synchronized(subsetPanels)
    {
      if(subsetPanels.size() > 0)
      {
        final Enumeration e = subsetPanels.elements();
        while(e.hasMoreElements())
        {
          final Object obj;
          if((obj=e.nextElement()) instanceof SubsetPanelIntf)
            ((SubsetPanelIntf)obj).updateLowerPanel(stationsChangedFlag);
        }
      }
    }
  }

  /**
   * Updates the stations information for mirrored displayed subsets with
   * new information based on current criteria data (called by
   * "mirroredSubsetsStatusUsage()").
   */
  protected void doUpdateSubsetsPanelStations()
  {
    if(clientObj != null)
    {
      StationInfoTable stationsInfoTable =
                                      clientObj.getStationsInfoTable();
      if(stationsInfoTable != null)
      {     //Stations info. table available
        synchronized(subsetPanels)
        {
          if(subsetPanels.size() > 0)
          {
            final Enumeration panelsEnum = subsetPanels.elements();
            while(panelsEnum.hasMoreElements())
            {
              Object obj;
              if((obj=panelsEnum.nextElement()) instanceof
                                             SubsetStationJPanel)
              {  //subset-station JPanel
                final SubsetStationJPanel ssPanel =
                                                (SubsetStationJPanel)obj;
                final String listStr;
                if((listStr=clientObj.
                         getSubsetStationsList(ssPanel.nameStr,
                                   ssPanel.compCode,ssPanel.valueStr))
                                                                 != null)
                {     //subset-station list received from server
                  Vector listVec;
                  // Stations are added only when the server list parses and compareStationNames()
                  // leaves at least one name.
                  if(listStr.length() > 0 &&
                     (listVec=UtilFns.quotedStringsToVector
                                                (listStr)) != null &&
                     listVec.size() > 0 &&  //create new stations list
                     (listVec=ssPanel.compareStationNames(listVec)).size() >
                                                                          0)
                  {        //list contains entries not in current subset
                    final boolean sUpdateFlag =
                                               ssPanel.getStatUpdateFlag();
                    final Vector stationsVec = new Vector();
                    final Enumeration e = listVec.elements();
                    while(e.hasMoreElements())
                    {  //for each station on list; add to vector
                      final StationInfoBlock sBlock;
                      if((obj=e.nextElement()) instanceof String &&
                    (sBlock=stationsInfoTable.get((String)obj)) != null)
                      {  //station name value found in info table
                        // Static-update panels get copies, as in fetchAndShowSubset().
                        if (!sUpdateFlag)
                          stationsVec.add(sBlock);
                        else  //static station update flag
                          stationsVec.add(new StationInfoBlock(sBlock));
                      }
                      else
                      {           //error locating station in info table
                        System.err.println("Error matching station name " +
                          "\"" + obj + "\" on subset of stations list for:  " +
                                                 ssPanel.getCriteriaString());
                      }
                    }
                    ssPanel.addRemoveStations(stationsVec,null);
                  }
                }
                else    //error receiving subset-station list from server
                  System.err.println(
                    "Error fetching subset of stations list for:  " +
                                               ssPanel.getCriteriaString());
              }
            }
          }
        }    //end of "synchronized(subsetPanels)"
      }    //end of "stationsInfoTable != null"
    }    //end of "clientObj != null"
  }

  /**
   * Changes the displayed column flag for all subset-station JPanels.
   * @param columnFlag the column flag value to be set.
   */
  public void changeSubsetsPanelColumnFlag(boolean columnFlag)
  {
    if(clientObj != null)
    {
      StationInfoTable stationsInfoTable =
                                      clientObj.getStationsInfoTable();
      if(stationsInfoTable != null)
      {     //Stations info. table available
        synchronized(subsetPanels)
        {
          if(subsetPanels.size() > 0)
          {
            final Enumeration panelsEnum = subsetPanels.elements();
            while(panelsEnum.hasMoreElements())
            {
              final Object obj;
              if((obj=panelsEnum.nextElement()) instanceof
                                             SubsetStationJPanel)
              {  //subset-station JPanel
                final SubsetStationJPanel ssPanel =
                                                (SubsetStationJPanel)obj;
                ssPanel.setColumnFlag(columnFlag);
              }
            }
          }
        }    //end of "synchronized(subsetPanels)"
      }    //end of "stationsInfoTable != null"
    }    //end of "clientObj != null"
  }

  /**
   * Changes the sort type for all subset-station JPanels.
   * @param sortType the sort type value.
   */
  public void changeSubsetsPanelStationsSort(int sortType)
  {
    if(clientObj != null)
    {
      StationInfoTable stationsInfoTable =
                                      clientObj.getStationsInfoTable();
      if(stationsInfoTable != null)
      {     //Stations info. table available
        synchronized(subsetPanels)
        {
          if(subsetPanels.size() > 0)
          {
            final Enumeration panelsEnum = subsetPanels.elements();
            while(panelsEnum.hasMoreElements())
            {
              final Object obj;
              if((obj=panelsEnum.nextElement()) instanceof
                                             SubsetStationJPanel)
              {  //subset-station JPanel
                final SubsetStationJPanel ssPanel =
                                                (SubsetStationJPanel)obj;
                ssPanel.changeStationSortType(sortType);
              }
            }
          }
        }    //end of "synchronized(subsetPanels)"
      }    //end of "stationsInfoTable != null"
    }    //end of "clientObj != null"
  }

  /**
   * Removes the subset panel from the list of displayed subset panels.
   * @param ssPanel the subset panel to be removed.
   */
  public void removeSubsetFromTable(SubsetPanelIntf ssPanel)
  {
    // Hashtable rejects a null key, so a panel without an ID is left in the table.
    if(ssPanel.getCriteriaIDString() != null)
    {
      synchronized(subsetPanels)
      {
        subsetPanels.remove(ssPanel.getCriteriaIDString());
      }
    }
  }

  /**
   * Makes the given SubsetPanelIntf visble in a tab if it matches a
   * tab created by the application for the given criteria.
   * @param criteriaStr the criteria string.
   * @param typeVal the submit type value (STATIONS_SUBSET_TYPEVAL or
   * PERFORMANCE_TYPEVAL).
   * @return A reference to the SubsetPanelIntf tab that was made visible,
   * or null if no matching tab is currently open.
   */
  protected SubsetPanelIntf showSubsetPanelTab(String criteriaStr,
                                                                int typeVal)
  {  //get reference to existing panel for criteria and submit type
    final SubsetPanelIntf ssPanel =
                         getDispSubsetPanel(criteriaStr,typeVal);
    // A panel that is not a Component is still returned, so the caller treats it as displayed.
    if(ssPanel != null && ssPanel instanceof Component &&
                                              tabbedPaneParent != null)
    {  //panel exists; make visible in tabbedPane object
      tabbedPaneParent.setSelectedComponent((Component)ssPanel);
    }
    return ssPanel;
  }

  /**
   * Makes the given SubsetStationJPanel visible in a tab if it matches a
   * tab created by the application for the given criteria.
   * @param criteriaStr the criteria string.
   * @return A reference to the SubsetStationJPanel tab that was made
   * visible, or null if no matching tab is currently open.
   */
  public SubsetStationJPanel showSubsetStationJPanel(String criteriaStr)
  {
    final SubsetPanelIntf ssPanel;
    return ((ssPanel=showSubsetPanelTab(criteriaStr,
               STATIONS_SUBSET_TYPEVAL)) instanceof SubsetStationJPanel) ?
                                 (SubsetStationJPanel)ssPanel : null;
  }

  /**
   * Adds a set of criteria values for the given name.
   * @param name the criteria name item string.
   * @param comparisonMask the bit mask for comparison tags to be
   * displayed (from PROP_CODE_... bit values).
   * @param valueStrVec the value strings vector.
   */
  public void addSubsetCriteria(String name,byte comparisonMask,
                                                  Vector valueStrVec)
  {
    // The table's entry order sets the order of names in the name combo.
    subsetCriteriasTable.put(name,new SubsetCriteriaData(name,comparisonMask,
                                                    valueStrVec));
  }

  /**
   * Removes all the criteria items from the subsets-criteria table.
   */
  public void removeAllCriteriaItems()
  {
    // The name combo is not changed until initializeItems() runs again.
    subsetCriteriasTable.clear();
  }


  /**
   * Fetches a subset list from the server and creates a new tab with
   * the subset (where the tab already exists it is moved to the
   * foreground).  The subset is treated as automatically selected.
   * @param nameStr the criteria name item string.
   * @param compCode the criteria compare code value.
   * @param valueStr the criteria value item string.
   * @param criteriaStr the full criteria string.
   * @param typeVal the submit type value (STATIONS_SUBSET_TYPEVAL or
   * PERFORMANCE_TYPEVAL).
   * @return An error message is returned, or null if no errors occurred.
   */
  public String fetchAndShowSubset(String nameStr,int compCode,
                           String valueStr,String criteriaStr,int typeVal)
  {
    return fetchAndShowSubset(nameStr,compCode,valueStr,criteriaStr,true,
                                                          typeVal);
  }

  /**
   * Fetches a subset list from the server and creates a new tab with
   * the subset (where the tab already exists it is moved to the
   * foreground).
   * @param nameStr the criteria name item string.
   * @param compCode the criteria compare code value.
   * @param valueStr the criteria value item string.
   * @param criteriaStr the full criteria string.
   * @param autoPoppedFlag true if subset was automatically selected by
   * the application based on event.
   * @param typeVal the submit type value (STATIONS_SUBSET_TYPEVAL or
   * PERFORMANCE_TYPEVAL).
   * @param favTabFlag true if the newly created tab should be a favorites-
   * list tab; false if not.
   * @return An error message is returned, or null if no errors occurred.
   */
  public String fetchAndShowSubset(String nameStr,int compCode,
                   String valueStr,String criteriaStr,
                             boolean autoPoppedFlag,int typeVal,boolean favTabFlag)
  {
    boolean sUpdateFlag = false;  //flag for static update
    boolean statDynFlag = false;  //flag for dynamic update
    Object obj;
    // Only configured criteria carry the update flags. A name missing from the table, such as an
    // added "Performance", leaves both false.
    if((obj=subsetCriteriasTable.get(nameStr)) instanceof
                                                SubsetCriteriaData)
    {  //get flags from saved subsets criteria
      SubsetCriteriaData critData = (SubsetCriteriaData)obj;
      sUpdateFlag = critData.getStatUpdateFlag();
      statDynFlag = critData.getStatDynFlag();
    }

    //checking to see if the client criteria supplies the subset panel
    String retStr = null;
    // Names added by this panel are built from the main stations table instead of being fetched. A
    // match returns null even when no panel could be made.
    if(clientObj != null && addClientSubsetPanel(nameStr,compCode,valueStr,criteriaStr,typeVal))
      return retStr;   //client criteria name matched; handled there
    final StationInfoTable stationsInfoTable;
    final String listStr;
    if(clientObj != null && (stationsInfoTable=
                      clientObj.getStationsInfoTable()) != null &&
                      (listStr=clientObj.getSubsetStationsList(nameStr,compCode,valueStr))
                                                                 != null)
    {     //subset-station list received from server
      // Auto-popped lists must reach the client's minimum count, and other lists need one entry.
      // With a minimum of 3, minCount is 2 and a list needs at least 3 names.
      final int minCount = (autoPoppedFlag ? clientObj.
                                        getMinimumAutoPopCount() - 1 : 0);
      Vector listVec = null;
      // A parsed, non-empty list no longer than minCount reaches the else branch with neither
      // message set. So null is returned and nothing is shown.
      if(listStr.length() > 0 && (listVec=UtilFns.quotedStringsToVector
                                                 (listStr)) != null &&
                                                listVec.size() > minCount)
      {  //was able to get vector with strings from list returned from server
        final StationInfoTable sTable = new
                                            StationInfoTable(clientObj);
        final Enumeration e = listVec.elements();
        while(e.hasMoreElements())
        {  //for each station on list; add information block to table
          final StationInfoBlock sBlock;
          if((obj=e.nextElement()) instanceof String && (sBlock=
                 stationsInfoTable.get((String)obj)) != null)
          {  //matching station info. block, from main table, found
            // Without static update the subset shares the main table's blocks and sees their
            // changes. With it each block is a copy, refreshed through updateSubsetStations() in
            // updateSubsetsStatusUsage().
            if(!sUpdateFlag)
            {  //static update not enabled
              if(!sTable.add(sBlock))
                System.err.println(PRINT_MSG_TITLE +
              "Error adding station information block (\"" + obj + "\") to " +
                                                       "subset table");
            }
            else  //static station update flag
            {  //create and add new block object (copy from existing)
              if(!sTable.add(new StationInfoBlock(sBlock)))
                System.err.println(PRINT_MSG_TITLE +
            "Error adding new station information block (\"" + obj + "\") to "+
                                                       "subset table");
            }
          }
          else
          {     //unable to find info. for station
            System.err.println(PRINT_MSG_TITLE +
                     "Unable find matching station information for \"" +
                                                     obj + "\"");
          }
        }
        // Names missing from the main table are skipped, so a non-empty list can still leave this
        // table empty.
        if(sTable.size() > 0)
        {  //stations-info table not empty; process further
          // Without a tabbed pane the table is built but nothing is shown, and null is still
          // returned.
          if(tabbedPaneParent != null)
          {     //parent tabbed pane available
            SubsetPanelIntf ssPanel =
                             getDispSubsetPanel(criteriaStr,typeVal);
            if(typeVal == STATIONS_SUBSET_TYPEVAL)
            {  //user selects criteria as STATIONS_SUBSET_TYPEVAL
              if (ssPanel == null)
              {
                ssPanel = new SubsetStationJPanel(clientObj,
                                                  sTable, sUpdateFlag, statDynFlag, nameStr, compCode, valueStr,
                                                  criteriaStr, autoPoppedFlag, clientObj.getStationFilter());
                addSubsetPanel(ssPanel, favTabFlag);
              }
              else if (ssPanel instanceof SubsetStationJPanel)
              {
                SubsetStationJPanel subsetStationPanelObj = (SubsetStationJPanel) ssPanel;
                // An existing panel gets the full new set to add and its whole current set to
                // remove. Vector.equals compares in order, so the same stations in a different
                // order still count as a change.
                Vector addStationsVec = new Vector(sTable.values());
                Vector removeStationsVec = new Vector(subsetStationPanelObj.getStationsTable().values());
                if (!addStationsVec.equals(removeStationsVec)) {
                  subsetStationPanelObj.addRemoveStations(addStationsVec, removeStationsVec);
                }
              }
            }
            else if(typeVal == PERFORMANCE_TYPEVAL)  //user selects criteria as PERFORMANCE_TYPEVAL
            {     //performance over time selected
              // A new performance panel is made and plotted every time. addSubsetPanel drops it
              // without a tab when a panel with the same criteria ID is already registered.
              ssPanel = new PerformanceSubsetJPanel(clientObj,sTable,
                                                  valueStr,criteriaStr);
              ((PerformanceSubsetJPanel)ssPanel).updatePlot(true);
              addSubsetPanel(ssPanel,favTabFlag);
            }   //user selects criteria as MAP_TYPEVAL
            else if(typeVal == MAP_TYPEVAL && mapEnabledFlag)
            {     //map layer selected
              // Only done while the map button is enabled. Otherwise a map request with a usable
              // list changes nothing and returns null.
              clientObj.addSubsetMapLayer(valueStr,sTable,
                                  criteriaStr);  //add map layer for subset
            }
          }
        }
        else
        {     //stations-info table is empty
          System.err.println(PRINT_MSG_TITLE + "Error processing subset " +
                                                  "of stations list");
          retStr = "Error processing the subset of stations list.";
        }
      }
      else
      {     //empty list received from server or unable to interpret list
        if(listStr.length() == 0)    //empty list received from server
          retStr = "No stations match the given criteria.";
        else if(listVec == null)
        {     //unable to interpret list
          System.err.println(PRINT_MSG_TITLE +
                       "Error parsing subset of stations list");
          retStr = "Error interpreting the fetched subset of stations list.";
        }
        // Reached for empty, unparsable or too-short lists; the client is asked to remove the
        // layer for these criteria.
        if(typeVal == MAP_TYPEVAL && mapEnabledFlag)
          clientObj.removeSubsetMapLayer(valueStr,criteriaStr);
      }
    }
    else
    {     //error fetching subset-station list from server
      retStr = "Error fetching subset of stations list.";
    }
    return retStr;
  }


  /**
   * Fetches a subset list from the server and creates a new tab with
   * the subset (where the tab already exists it is moved to the
   * foreground).
   * @param nameStr the criteria name item string.
   * @param compCode the criteria compare code value.
   * @param valueStr the criteria value item string.
   * @param criteriaStr the full criteria string.
   * @param autoPoppedFlag true if subset was automatically selected by
   * the application based on event.
   * @param typeVal the submit type value (STATIONS_SUBSET_TYPEVAL or
   * PERFORMANCE_TYPEVAL).
   * @return An error message is returned, or null if no errors occurred.
   */
  public String fetchAndShowSubset(String nameStr,int compCode,
                                  String valueStr,String criteriaStr,
                                   boolean autoPoppedFlag,int typeVal)
  {
    return fetchAndShowSubset(nameStr,compCode,valueStr,criteriaStr,
                                                autoPoppedFlag,typeVal,false);
  }


  /**
   * Processes configuration items for all displayed subset-station panels.
   * @param configFlag the flag value passed on to each panel.
   */
  public final void processConfigurationItems(final boolean configFlag)
  {
    synchronized(subsetPanels)
    {
      if(subsetPanels.size() > 0)
      {
        final Enumeration e = subsetPanels.elements();
        while(e.hasMoreElements())
        {
          final Object obj;
          if((obj=e.nextElement()) instanceof
                                         SubsetStationJPanel)
          {  //subset station JPanel
            final SubsetStationJPanel ssPanel =
                                              (SubsetStationJPanel)obj;
            ssPanel.processConfigurationItems(configFlag);
          }
        }
      }
    }    //end of "synchronized(subsetPanels)"
  }

  private void showMapTab()
  {
    final int mapTabIndex = tabbedPaneParent.indexOfTab("Map");
    if(mapTabIndex >= 0)
      tabbedPaneParent.setSelectedIndex(mapTabIndex);
  }

  /**
   * Fetches a subset list from the server and creates a new tab with
   * the subset (where the tab already exists it is moved to the
   * foreground).
   * @param criteriaStr the full criteria string.
   * @param typeVal the submit type value (STATIONS_SUBSET_TYPEVAL or
   * PERFORMANCE_TYPEVAL) (MAP_TYPEVAL is not allowed).
   * @param favTabFlag true if the newly created tab should be a favorites-
   * list tab; false if not.
   * @return An error message is returned, or null if no errors occurred.
   */
  public String fetchAndShowSubset(String criteriaStr,int typeVal, boolean favTabFlag)
  {
    final int numCodes = CHECK_PROPCODE_STRS.length;
    final int cStrLen = criteriaStr.length();
    int sPos;
    for(int i=0;i<numCodes;++i)  //loop for all criteria strings
    {
      String codeStr;
      // Only the first occurrence of each code string is examined. It must lie past index 0 and
      // follow a space, or the next code string is tried.
      if((sPos=criteriaStr.indexOf(codeStr=
                    CHECK_PROPCODE_STRS[i])) > 0 &&
                                 criteriaStr.charAt(sPos-1) == ' ')
      {    //found code string in criteria and preceeding char is space
        int ePos;
        // The code must be followed by a space with at least one character after it. For "Name XX
        // Val" (length 11) with code "XX": sPos is 5 and ePos is 7, which is below 10 and holds a
        // space, so the name is "Name" and the value is "Val".
        if((ePos=(sPos+codeStr.length())) < cStrLen-1 &&
                                       criteriaStr.charAt(ePos) == ' ')
        {  //found criteria with spaces around code
          final String nameStr = criteriaStr.substring(0,sPos-1);
          return fetchAndShowSubset(nameStr,SnwFns.stringToPropCode(codeStr),
                              criteriaStr.substring(ePos+1),criteriaStr,false,
                                                        typeVal,favTabFlag);
        }
      }
    }    //error parsing criteria string
    // Returned when no code string has a space on each side with a value after it.
    return "Unable to fetch any matching subsets (error parsing subset name)";
  }


  /**
   * Fetches a subset list from the server and creates a new tab with
   * the subset (where the tab already exists it is moved to the
   * foreground).
   * @param criteriaStr the full criteria string.
   * @param typeVal the submit type value (STATIONS_SUBSET_TYPEVAL or
   * PERFORMANCE_TYPEVAL) (MAP_TYPEVAL is not allowed).
   * @return An error message is returned, or null if no errors occurred.
   */
  public String fetchAndShowSubset(String criteriaStr,int typeVal)
  {
    return fetchAndShowSubset(criteriaStr,typeVal,false);
  }

  /**
   * Creates a criteria ID string from the given criteria and submit type
   * values.
   * @param criteriaStr the criteria string.
   * @param typeVal the submit type value (STATIONS_SUBSET_TYPEVAL or
   * PERFORMANCE_TYPEVAL) (MAP_TYPEVAL is not allowed).
   * @return The criteria ID string.
   */
  public static String createCriteriaIDString(final String criteriaStr,
                                                               int typeVal)
  {
    // Key for subsetPanels. "Name XX Val" with type 1 gives "Name XX Val; 1", so the stations and
    // performance views of the same criteria get separate tabs.
    return criteriaStr + "; " + typeVal;
  }

  /**
   * Returns a flag indicating if the given criteria string, and submit
   * type value, currently has a tab open in the GUI.
   * @param criteriaStr the criteria string.
   * @param typeVal the submit type value (STATIONS_SUBSET_TYPEVAL or
   * PERFORMANCE_TYPEVAL) (MAP_TYPEVAL is not allowed).
   * @return true if an existing tab was found for the criteria string and
   * and submit type value; false otherwise.
   */
  public boolean isDisplayed(final String criteriaStr,int typeVal)
  {
    synchronized(subsetPanels)
    {
      return subsetPanels.containsKey(
                         createCriteriaIDString(criteriaStr,typeVal));
    }
  }


  /**
   * Checks the given name against the list of criteria names added by
   * this panel and if there is a match then a subset panel is created
   * (when possible) and added to the tabbed pane parent.
   * @param nameStr the criteria name item string.
   * @param compCode the criteria compare code value.
   * @param valueStr the criteria value item string.
   * @param criteriaStr the full criteria string.
   * @param typeVal the submit type value (STATIONS_SUBSET_TYPEVAL or
   * PERFORMANCE_TYPEVAL).
   * @return true if the name matched the list; false if not.
   */
  protected boolean addClientSubsetPanel(final String nameStr,int compCode,
                                            String valueStr,String criteriaStr,int typeVal)
  {
    // A match returns true even when no panel is made, such as a map request or a filter that
    // keeps no stations. The caller then does no server fetch.
    if(clientCriteriaVec.contains(nameStr))
    {  //name string found in list from client app
      SubsetPanelIntf ssPanel = null;

      if(nameStr.equals(PERFORMANCE_TAGSTR))
      {  //performance tag
        final StationFilter filterObj =
                        new StationPerformanceFilter(valueStr);
                                        //create clone of station-info table
                                        //so any changes are NOT reflected in source
        StationInfoTable sTable = (StationInfoTable)clientObj.
                                  getStationsInfoTable().clone();

        if (typeVal == STATIONS_SUBSET_TYPEVAL)
                            //new SubsetStationJPanel with static_update = false AND static_dyn = false
          ssPanel = new SubsetStationJPanel(clientObj,
                                            sTable, false, false, nameStr, compCode, valueStr,
                                            criteriaStr, false, filterObj);
        else if (typeVal == PERFORMANCE_TYPEVAL)
        {     //performance over time selected
          StationInfoTable perfStationsTable = new
                                                   StationInfoTable(clientObj);
          final Enumeration e = sTable.elements();
          Object obj;
          while(e.hasMoreElements())
          {  //for each station in source table
            if((obj=e.nextElement()) instanceof StationInfoBlock)
            {
              final StationInfoBlock sBlockObj =
                                             (StationInfoBlock)obj;
              // Stations for which filter() returns false are kept.
              if(!filterObj.filter(sBlockObj))
                perfStationsTable.add(sBlockObj);
            }
          }
          if(perfStationsTable.size() > 0)
          {
            ssPanel = new PerformanceSubsetJPanel(clientObj,
                                   perfStationsTable,valueStr,criteriaStr);
            ((PerformanceSubsetJPanel)ssPanel).updatePlot(true);
          }
        }
      }
      if(tabbedPaneParent != null && ssPanel != null)
        addSubsetPanel(ssPanel, false);  //add panel to tabbed pane
      return true; //there was a name string match with client app list so return true
    }
    return false;
  }

  /**
   * Returns a reference to the SubsetPanelIntf object for the given
   * criteria ID string.
   * @param criteriaIDStr the criteria ID string (see
   * "createCriteriaIDString()").
   * @return A reference to the SubsetPanelIntf object for the given
   * criteria ID string, or null if no matching panel is currently
   * displayed.
   */
  protected SubsetPanelIntf getDispSubsetPanelForID(String criteriaIDStr)
  {
    final Object obj;
    synchronized(subsetPanels)
    {
      obj = subsetPanels.get(criteriaIDStr);
    }
    if(obj instanceof SubsetPanelIntf)  //matching subset panel found
      return (SubsetPanelIntf)obj;
    return null;      //no matching panel
  }

  /**
   * Returns a reference to the SubsetPanelIntf object for the given
   * criteria and submit type values.
   * @param criteriaStr the criteria string.
   * @param typeVal the submit type value (STATIONS_SUBSET_TYPEVAL or
   * PERFORMANCE_TYPEVAL) (MAP_TYPEVAL is not allowed).
   * @return A reference to the SubsetPanelIntf object for the given
   * criteria and submit type values, or null if no matching panel is
   * currently displayed.
   */
  protected SubsetPanelIntf getDispSubsetPanel(final String criteriaStr,
                                                                int typeVal)
  {
    return getDispSubsetPanelForID(
                         createCriteriaIDString(criteriaStr,typeVal));
  }

  /**
   * Class SubsetCriteriaData holds the data defining a 'Subset of Stations'
   * selection criteria.
   */
  private static class SubsetCriteriaData
  {
    private final String name;
    private final boolean statUpdateFlag;
    private final boolean statDynFlag;
    private final DefaultComboBoxModel comparisonModel;
    private final int[] comparisonTagCodes;
    private final DefaultComboBoxModel valueModel;
    private final DefaultComboBoxModel subValueModel;

    /**
     * Creates a criteria data object.
     * @param name the criteria name string.
     * @param comparisonMask the bit mask for comparison tags to be
     * displayed (from PROP_CODE_... bit values).
     * @param valueStrVec the Vector of values (each entry's string form
     * is used; a ';' separates a value from its sub-value).
     */
    public SubsetCriteriaData(final String name,
                                           final byte comparisonMask,
                                                final Vector valueStrVec)
    {
      this.name = name;
      // Bit 6 (0x40) of the mask carries the static-update flag. If PROP_CODE_STRINGS has seven or
      // more entries, the loop below also reads this bit as a comparison selector.
      statUpdateFlag = (comparisonMask & 0x40) != 0;
      // The byte is sign-extended to int before masking, so a set high bit gives a negative value
      // and a nonzero result. (byte)0x80 becomes -128, and -128 & ~0x7f is -128, which sets the
      // dynamic flag.
      statDynFlag = (comparisonMask & ~0x7f) != 0;   //high (sign) bit
      final Vector tagStrings = new Vector();
      final Vector tagCodes = new Vector();    //loop to build string vector and matching values
      byte msk = 1;
      // An exception ends the loop early, and the entries gathered up to that point are still used
      // to build the models.
      try
      {
        final int len = GUIServicesDefines.PROP_CODE_STRINGS.length;
        for(int codeIdx=0;codeIdx<len;++codeIdx)
        {
          if((msk&comparisonMask) != 0)
          {  //current comparison type selected in mask
            tagStrings.add(
                          GUIServicesDefines.PROP_CODE_STRINGS[codeIdx]);
            tagCodes.add(
                  new Integer(GUIServicesDefines.PROP_CODE_VALUES[codeIdx]));
          }
          // msk is a byte, so each shift is narrowed back: 1, 2, 4 ... 64, then -128 for bit 7,
          // then 0, after which no later entry can match. Bit i of the mask selects entry i of
          // PROP_CODE_STRINGS, and the code kept for it is entry i of PROP_CODE_VALUES.
          msk <<= 1;    //shift mask to next bit position
        }
      }
      catch(Exception e)
      {
      }
      comparisonModel = new DefaultComboBoxModel(tagStrings);
      if(comparisonModel.getSize() > 0)
        comparisonModel.setSelectedItem(comparisonModel.getElementAt(0));
      // comparisonTagCodes runs parallel to comparisonModel, so a comparison-box index maps
      // straight to its code in getComparisonCode().
      comparisonTagCodes = new int[tagCodes.size()];
      Object obj;       //put code values vector items into codes array
      int tagCodeIdx = 0;
      final Enumeration e = tagCodes.elements();
      while(e.hasMoreElements())
      {  //for each item in vector; get code value if Integer instance
        comparisonTagCodes[tagCodeIdx++] =
                        ((obj=e.nextElement()) instanceof Integer) ?
                                               ((Integer)obj).intValue() : 0;
      }

      final Vector valueModelStrVec = new VectorSet();
      final Vector subValueModelStrVec = new VectorSet();

      if(valueStrVec != null)
      {
        final Enumeration valueStrEnum = valueStrVec.elements();
        while(valueStrEnum.hasMoreElements())
        {
          final String valueStr =
                           valueStrEnum.nextElement().toString();
          // Only the first ';' splits an entry. "A;B" puts "A" in the value list and "B" in the
          // sub-value list, while "A;B;C" gives "A" and "B;C". The two lists are built separately,
          // so values and sub-values are not kept as pairs.
          final int sepIndex = valueStr.indexOf(";");
          if(sepIndex < 0)
          {
            valueModelStrVec.add(valueStr);
          }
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

    public String getName()
    {
      return name;
    }

    public boolean getStatUpdateFlag() {
      return statUpdateFlag;
    }

    public boolean getStatDynFlag() {
      return statDynFlag;
    }

    public DefaultComboBoxModel getComparisonModel()
    {
      return comparisonModel;
    }

    public int getComparisonCode(int idx)
    {
      // Any index at or past the number of codes yields 0.
      return (idx < comparisonTagCodes.length) ? comparisonTagCodes[idx]
                                                                     : 0;
    }

    public DefaultComboBoxModel getValueModel()
    {
      return valueModel;
    }

    public DefaultComboBoxModel getSubValueModel()
    {
      return subValueModel;
    }
  }

  /**
   * Worker thread that fetches one subset. It shares fetcherRunningFlag with the panel so that
   * fetches run one after another.
   */
  private class SubsetListFetcher extends IstiThread
  {
    private final String nameStr;
    private final int compCode;
    private final String valueStr;
    private final String criteriaStr;
    private final int typeSelectValue;

    public SubsetListFetcher(String nameStr,int compCode,String valueStr,
                                   String criteriaStr,final int typeVal)
    {
      super("SubsetListFetcherThread-" + nextThreadNum());
      this.nameStr = nameStr;
      this.compCode = compCode;
      this.valueStr = valueStr;
      this.criteriaStr = criteriaStr;
      typeSelectValue = typeVal;
    }

    public void run()
    {
      try
      {
        while(true)
        {    //wait for any other fetcher to finish
          if(!fetcherRunningFlag)
            break;
          // Polls every 100 ms. A terminate() while waiting ends the thread before it fetches.
          try { sleep(100); }
          catch(InterruptedException e) {}
          if(isTerminated())
            return;
        }
        fetcherRunningFlag = true;

        final String str;
        if((str=fetchAndShowSubset(nameStr,compCode,valueStr,
                                   criteriaStr,
                                   ((currentCriteriaData != null) ?
                                           currentCriteriaData.
                                               getStatUpdateFlag() : false),
                                   typeSelectValue)) != null)
          setFeedbackText(str);
        else
        {
          clearFeedbackText();
        }

      }
      catch(Exception ex)
      {
        ex.printStackTrace();
        setFeedbackText("Error fetching subset:  " + ex);
      }
      // Cleared after both success and exception, so later fetches and feedback clearing are not
      // blocked.
      fetcherRunningFlag = false;
    }
  }

  /**
   * Adds a subset panel to the tabbedPane.
   * @param ssPanel Object of class that implements SubsetPanelIntf.
   * @param favTabFlag true if the newly created tab should be a favorites-
   * list tab; false if not.
   */
  private void addSubsetPanel(final SubsetPanelIntf ssPanel, boolean favTabFlag)
  {
    // Only Components can be tabs; other panels are ignored.
    if(!(ssPanel instanceof Component))
      return;
    final Component ssPanelCompObj = (Component)ssPanel;
    final String criteriaIDStr = ssPanel.getCriteriaIDString();
    final String tabStr;
    synchronized(subsetPanels)
    {
      // The check and the put share one lock, so of two adds for the same ID only the first is
      // kept.
      if(getDispSubsetPanelForID(criteriaIDStr) != null)
        return;   //don't add if one exists already
      tabStr = (clientObj != null) ?
          clientObj.getFixedTabNameStr(ssPanel.getTabDispString()) :
                                          ssPanel.getTabDispString();
      // The panel is registered before its tab exists, so a second add made before the tab appears
      // is still rejected.
      subsetPanels.put(criteriaIDStr, ssPanel);
      ssPanel.setGroupTabColor();            //update color
    }

                                   //create Runnable for tab creation
    final Runnable runObj = new Runnable()
    {
      public void run()
      {
        // Tabs are changed only on the event-dispatch thread; other callers queue this Runnable.
        tabbedPaneParent.addTab(tabStr,null,ssPanelCompObj,
                                ssPanel.getPanelDescStr() + ":  " +
                                            ssPanel.getCriteriaString());
        tabbedPaneParent.setSelectedComponent(ssPanelCompObj);
        if (favTabFlag)
          TabCloseIcon.setFavoriteTabFlagForTab(tabbedPaneParent, ssPanelCompObj, true);
      }
    };

    if(SwingUtilities.isEventDispatchThread())  //if in event thread then
      runObj.run();  //execute Runnable immediately
    else   //not in event thread; use invokeLater
      SwingUtilities.invokeLater(runObj);
  }
}
