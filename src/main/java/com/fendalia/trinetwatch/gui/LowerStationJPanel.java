package com.fendalia.trinetwatch.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Class LowerStationJPanel is a JPanel that gets added below the region
 * panel.  The panel includes the number of stations, good, and bad.
 * It also holds miscellaneous buttons.
 *
 */

public class LowerStationJPanel extends JPanel
{
  /** Maximum length of server-name string. */
  private static final int MAX_SERVERNAME_LEN = 30;
  /** String representing value of "unknown". */
  private static final String UNKNOWN_STRING = "unknown";
  /** Text prompt for "Monitoring server" label. */
  private static final String MONITORING_PROMPT = "Monitoring server:  ";
  /** Text prompt for "Number of good stations" label. */
  private static final String NUMBER_GOOD_PROMPT =
                                         "Number of \"Good\" stations:  ";
  /** Text prompt for "Number of bad stations" label. */
  private static final String NUMBER_BAD_PROMPT =
                                           "Number of \"Bad\" stations:  ";
  /** Text prompt for "Last updated" label. */
  private static final String LAST_UPDATED_PROMPT = "Last updated:  ";
  /** Text prompt for "Refresh rate" label. */
  private static final String REFRESH_RATE_PROMPT = "Refresh rate:  ";

  /**
   * Suffixes for the refresh-rate text; setRefreshRate picks per minute up to 30 seconds and per
   * hour above.
   */
  private static final String REFRESH_MIN_SUFFIX = " per minute";
  private static final String REFRESH_HOUR_SUFFIX = " per hour";
  /**
   * Pluralised by appending STATION_COUNT_PLURAL for any count other than 1, including 0.
   */
  private static final String STATION_COUNT_SUFFIX = " station";
  private static final String STATION_COUNT_PLURAL = "s";

  /** Minimum limit for the refresh rate. */
  static final long REFRESHRT_MIN_LIMIT = 2;

  /**
   * Written on the calling thread while label updates may be queued to the event thread, so it can
   * be read before the label changes.
   */
  private String refreshRateText = UNKNOWN_STRING;  //refresh rate value

  /**
   * Labels start with "unknown" until their setters are called.
   */
  private final JLabel monitoringLabel =                 //"Monitoring server:" label
                          new JLabel(MONITORING_PROMPT + UNKNOWN_STRING);

  private final JLabel numberGoodLabel =                 //"Number of good stations:" label
                          new JLabel(NUMBER_GOOD_PROMPT + UNKNOWN_STRING);

  private final JLabel numberBadLabel =                  //"Number of bad stations:" label
                          new JLabel(NUMBER_BAD_PROMPT + UNKNOWN_STRING);

  private final JLabel lastUpdatedLabel =                //"Last updated:" label
                          new JLabel(LAST_UPDATED_PROMPT + UNKNOWN_STRING);

  private final JLabel refreshRateLabel =                //"Refresh rate:" label
                          new JLabel(REFRESH_RATE_PROMPT + refreshRateText);

  /**
   * A single space keeps the label's row height before a count is set.
   */
  private final JLabel stationCountLabel = new JLabel(" ");  //total # stations

  private final JPanel buttonsPanel = new JPanel();     //panel for buttons

  /**
   * Kept because setupSymbolKeyPanel can run after construction and needs the constructor's value.
   */
  private final boolean showUsageFlag;       //saved version of parameter

  /**
   * Stays null until both status and usage tables have entries when setupSymbolKeyPanel is called.
   */
  private SymbolKeyPanel symbolKeyPanel = null;  //key panel object (if created)

  /**
   * Saved so a title set before the key panel exists is applied when it is created.
   */
  private String customSymbolKeyTitleStr = null;  //custom key title (if provided)

  /**
   * Only the first button is kept for retrieval; buttons 2 and 3 are not stored.
   */
  private final JButton button1Obj;     //reference to 1st button object

  /**
   * Creates the LowerPanel with the given buttons for a
   * first, second, and third button.  The null parameter can be used for none.
   * @param showUsageFlag if true then usage data is displayed; otherwise
   * no usage data is displayed.
   * @param button1 button to display on right-center
   * @param button2 button to display below #1
   * @param button3 button to display below #2
   * @param appletModeStr applet mode string, or null if none
   * @param showGoodBadFlag true to display "good" & "bad" counts
   */
  public LowerStationJPanel(boolean showUsageFlag,
             JButton button1,JButton button2,JButton button3,String appletModeStr,
                                                         boolean showGoodBadFlag)
  {
    // Must be set before setupSymbolKeyPanel runs later in this constructor.
    this.showUsageFlag = showUsageFlag;
    this.button1Obj = button1;

    // Inner empty border gives 2 pixels top and bottom and 4 pixels left and right inside the
    // black line.
    setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(Color.black),            //border around panel
        BorderFactory.createEmptyBorder(2,4,2,4)));             // with 4-pixel margin

    setLayout(new GridBagLayout());

    //create tool-tip text
    monitoringLabel.setToolTipText("Source of stations information");
    numberGoodLabel.setToolTipText("Current # with \"Good\" performance");
    numberBadLabel.setToolTipText("Current # with \"Bad\" performance");
    lastUpdatedLabel.setToolTipText("Local time of last stations update");
    refreshRateLabel.setToolTipText("Current rate of stations updates");
    stationCountLabel.setToolTipText("Total # of stations displayed");

    //create label for applet-mode (if defined)
    final JLabel appletLabel;
    // An empty string is treated like null and gives a blank label.
    if(appletModeStr != null && appletModeStr.length() > 0)
    {  //applet-mode string provided
      appletLabel = new JLabel(appletModeStr);
      appletLabel.setToolTipText("Usage control mode");
    }
    else    //applet-mode string not provided
      appletLabel = new JLabel(" ");

    // Column 0 fills rows downward; row count depends on showGoodBadFlag (three or five rows).
    GridBagConstraints constraints = createDefaultGridBagConstraints();

    //add "Monitoring server" label
    add(monitoringLabel,constraints);
    // Each label takes the next row in column 0.
    ++constraints.gridy;     //increment y position

    //if "good/bad" option then add "Number good/bad" labels
    if(showGoodBadFlag)
    {  //display of "good / bad" is enabled
      add(numberGoodLabel,constraints);     //add "Number of good stations" label
      ++constraints.gridy;
      add(numberBadLabel,constraints);      //add "Number of bad stations" label
      ++constraints.gridy;
    }

    //add "Last updated" label
    add(lastUpdatedLabel,constraints);
    ++constraints.gridy;     //increment y position

    // gridy is left on the refresh-rate row; its value sizes the button panel's height below.
    add(refreshRateLabel,constraints);    //add "Refresh rate" label

    // Called before the button panel is placed; it takes columns 1-2, rows 0-3 when the status and
    // usage tables have entries.
    setupSymbolKeyPanel();                //generate status/usage symbol-key panel object

    // Below the key panel, in column 1.
    constraints.gridx = 1;                   //set grid check location to station count
    constraints.gridwidth = 1;               //set width to one grid element
    constraints.anchor = GridBagConstraints.CENTER;   //center components in their cells

    //if "good/bad" option then add #stations label and applet label
    if(showGoodBadFlag)
    {  //display of "good / bad" is enabled
      // Row 4 is the row below the four-row key panel, matching the refresh-rate row when good/bad
      // is shown.
      constraints.gridy = 4;                   //set grid check location to station count
      constraints.gridheight = 1;              //set height to one grid element
                                               //add #stations label
      add(stationCountLabel,constraints);      //add to panel

      // Applet label goes in column 2 beside the station count; in the no-good/bad branch this
      // label is never added.
      ++constraints.gridx;                     //set grid check location to applet label
                                               //add applet label
      add(appletLabel,constraints);            //add to panel
    }
    else    //"good/bad" option disabled
      ++constraints.gridx;                     //set grid check location to button-panel

    buttonsPanel.setLayout(new GridBagLayout());
    // Button panel sits in column 3 in both branches.
    ++constraints.gridx;                     //set grid check location to button-panel
    // Example: with good/bad shown the last row is 4, so the panel spans 5 rows; without it the
    // last row is 2, spanning 3.
    constraints.gridheight = constraints.gridy + 1;    //make buttons-panel span all rows used
    constraints.gridy = 0;             //reset Y grid check location
    add(buttonsPanel,constraints);     //add buttons panel to this panel

    //set grid check location to button panel
    constraints.gridx = 0;
    // These constraints now apply inside buttonsPanel, restarting at column 0 with gridy still 0.
    constraints.gridheight = 1;   //set button height 1 grid element
                                  //set spacing around buttons
    constraints.insets = new Insets(2,2,2,2);

    //add button 1
    if(button1 != null)
      buttonsPanel.add(button1,constraints);
    // Rows advance only for added buttons, so a null button2 moves button3 up a row.
    if(button2 != null)
    {  //button 2 wanted
      ++constraints.gridy;
      buttonsPanel.add(button2,constraints);
    }

    if(button3 != null)
    {  //button 3 wanted
      ++constraints.gridy;
      buttonsPanel.add(button3,constraints);
    }
  }

  /**
   * Creates the LowerPanel with the given buttons for a
   * first, second, and third button.  The null parameter can be used for none.
   * @param showUsageFlag if true then usage data is displayed; otherwise
   * no usage data is displayed.
   * @param button1 button to display on right-center
   * @param button2 button to display below #1
   * @param button3 button to display below #2
   * @param appletModeStr applet mode string, or null if none
   */
  public LowerStationJPanel(boolean showUsageFlag,
                  JButton button1,JButton button2,JButton button3,String appletModeStr)
  {
    // The shorter constructors all delegate here; all except the last one pass true for
    // showGoodBadFlag.
    this(showUsageFlag,button1,button2,button3,appletModeStr,true);
  }

  /**
   * Creates the LowerPanel with the given buttons for a
   * first and second button.  The null parameter can be used for none.
   * @param showUsageFlag if true then usage data is displayed; otherwise
   * no usage data is displayed.
   * @param button1 button for the FIRST spot
   * @param button2 button for the SECOND spot
   * @param appletModeStr applet mode string, or null if none
   */
  public LowerStationJPanel(boolean showUsageFlag,
                                     JButton button1,JButton button2,String appletModeStr)
  {
    this(showUsageFlag,button1,button2,null,appletModeStr,true);
  }

  /**
   * Creates the LowerPanel with the given buttons for a
   * first, second, and third button.  The null parameter can be used for none.
   * @param showUsageFlag if true then usage data is displayed; otherwise
   * no usage data is displayed.
   * @param button1 button to display on right-center
   * @param button2 button to display below #1
   * @param button3 button to display below #2
   */
  public LowerStationJPanel(boolean showUsageFlag,
                                 JButton button1,JButton button2,JButton button3)
  {
    this(showUsageFlag,button1,button2,button3,null,true);
  }

  /**
   * Creates the LowerPanel with the given buttons for a
   * first and second button.  The null parameter can be used for none.
   * @param showUsageFlag if true then usage data is displayed; otherwise
   * no usage data is displayed.
   * @param button1 button for the FIRST spot
   * @param button2 button for the SECOND spot
   */
  public LowerStationJPanel(boolean showUsageFlag,
                                               JButton button1,JButton button2)
  {
    this(showUsageFlag,button1,button2,null,null,true);
  }

  /**
   * Creates the LowerPanel with the given button for a
   * first button.  The null parameter can be used for none.
   * @param showUsageFlag if true then usage data is displayed; otherwise
   * no usage data is displayed.
   * @param button1 button for the FIRST spot
   */
  public LowerStationJPanel(boolean showUsageFlag,JButton button1)
  {
    this(showUsageFlag,button1,null,null,null,true);
  }

  /**
   * Creates the LowerPanel with the given buttons for a
   * first button.  The null parameter can be used for none.
   * @param showUsageFlag if true then usage data is displayed; otherwise
   * no usage data is displayed.
   * @param button1 button for the FIRST spot
   * @param showGoodBadFlag true to display "good" & "bad" counts
   */
  public LowerStationJPanel(boolean showUsageFlag,
                                            JButton button1,boolean showGoodBadFlag)
  {
    this(showUsageFlag,button1,null,null,null,showGoodBadFlag);
  }

  /**
   * Sets the text in the "Monitoring server:" label.
   * @param str new text for the label
   */
  public void setMonitoring(String str)
  {
    // A null name leaves the label unchanged.
    if (str != null)
    {
      // Example: a 40-character name is cut to 30, trimmed, then given "...".
      if(str.length() > MAX_SERVERNAME_LEN)            //if long server name
        str = str.substring(0,MAX_SERVERNAME_LEN).trim() + "...";
      final String labelTextStr = MONITORING_PROMPT + str;
      // Swing labels are changed only on the event thread; other callers queue the change.
      if(SwingUtilities.isEventDispatchThread())    //if in GUI thread
        monitoringLabel.setText(labelTextStr);      //set label in this thread
      else        //in separate thread from GUI
        SwingUtilities.invokeLater(new Runnable() {    //do "set" in GUI thread
                public void run()
                {
                  monitoringLabel.setText(labelTextStr);
                }
              });
    }
  }

  /**
   * Sets the "# of good stations" label text.
   * @param val the # of good stations
   */
  public void setNumberGood(final int val)
  {
    if(SwingUtilities.isEventDispatchThread())    //if in GUI thread
      numberGoodLabel.setText(NUMBER_GOOD_PROMPT + Integer.toString(val));    //set label
    else        //in separate thread from GUI
      SwingUtilities.invokeLater(new Runnable() {    //do "set" in GUI thread
              public void run()
              {
                numberGoodLabel.setText(NUMBER_GOOD_PROMPT + Integer.toString(val));
              }
            });
  }

  /**
   * Sets the "# of bad stations" label text.
   * @param val the # of bad stations
   */
  public void setNumberBad(final int val)
  {
    if(SwingUtilities.isEventDispatchThread())    //if in GUI thread
      numberBadLabel.setText(NUMBER_BAD_PROMPT + Integer.toString(val));    //set label
    else        //in separate thread from GUI
      SwingUtilities.invokeLater(new Runnable() {    //do "set" in GUI thread
              public void run()
              {
                numberBadLabel.setText(NUMBER_BAD_PROMPT + Integer.toString(val));
              }
            });
  }

  /**
   * Sets the "Last updated" label text.
   * @param str the String to be displayed
   */
  public void setLastUpdated(final String str)
  {
    if(SwingUtilities.isEventDispatchThread())    //if in GUI thread
      lastUpdatedLabel.setText(LAST_UPDATED_PROMPT + str);   //set the label text
    else        //in separate thread from GUI
      SwingUtilities.invokeLater(new Runnable() {    //do "set" in GUI thread
              public void run()
              {
                lastUpdatedLabel.setText(LAST_UPDATED_PROMPT + str);
              }
            });
  }

  /**
   * Sets the value of the "Refresh rate" label.
   * @param str the string representing the refresh rate
   */
  public void setRefreshRateText(String str)
  {
    // Null becomes "unknown" for both the label and the saved text.
    if(str == null)        //value not passed
      str = UNKNOWN_STRING;     //use "unknown" value
    refreshRateText = str;         //save value

    final String labelTextStr = REFRESH_RATE_PROMPT + str;    //create label final text
    if(SwingUtilities.isEventDispatchThread())    //if in GUI thread
      refreshRateLabel.setText(labelTextStr);     //set label in this thread
    else        //in separate thread from GUI
      SwingUtilities.invokeLater(new Runnable() {    //do label text update in GUI thread
              public void run()
              {
                refreshRateLabel.setText(labelTextStr);
              }
            });
  }

  /**
   * Hiding a label does not shift the other grid rows.
   */
  public void setLastUpdatedVisible(boolean flg)
  {
    lastUpdatedLabel.setVisible(flg);
  }

  public void setRefreshRateVisible(boolean flg)
  {
    refreshRateLabel.setVisible(flg);
  }

  /**
   * Sets/changes the custom title text for the symbol-key panel, if present.
   * @param str the string to set for the key-panel title
   */
  public void setCustomSymbolKeyTitleStr(String str)
  {
    // Saved even when no key panel exists yet, for use when one is created.
    customSymbolKeyTitleStr = str; //save the string for later use
    if(symbolKeyPanel != null)     //if symbol-key panel object then
    {
      if(SwingUtilities.isEventDispatchThread())    //if in GUI thread
        symbolKeyPanel.setKeyTitleTextStr(str);     //set key panel text
      else        //in separate thread from GUI
        SwingUtilities.invokeLater(new Runnable() {    //do "set" in GUI thread
                public void run()
                {
                  symbolKeyPanel.setKeyTitleTextStr(str);
                }
              });
    }
  }

  /**
   * Creates symbol key panel for this panel object (if not already created).
   */
  public void setupSymbolKeyPanel()
  {
    // Creation happens once; if a table is empty at construction, a later call can still add the
    // panel.
    if(symbolKeyPanel == null &&     //if panel not previously created and
            StatusUsageTables.getStatusLevelTable().size() > 0 &&  //if table contains
            StatusUsageTables.getUsageLevelTable().size() > 0)     // entries then
    {
      GridBagConstraints constraints = createDefaultGridBagConstraints();

      // Added to this panel at the same location the constructor reserved, columns 1-2, rows 0-3.
      symbolKeyPanel = new SymbolKeyPanel(showUsageFlag);   //create symbol-key panel object

                                     //if custom key title text was set then:
      if(customSymbolKeyTitleStr != null)
        symbolKeyPanel.setKeyTitleTextStr(customSymbolKeyTitleStr); //set key title text
      constraints.gridx = 1;               //set grid check location to top of
      constraints.gridy = 0;               // second column
      constraints.gridwidth = 2;           //set key panel width to two grid els.
      constraints.gridheight = 4;          //set key panel height to four grid els.
      constraints.anchor = GridBagConstraints.CENTER;
                                           //add symbol-key panel
      add(symbolKeyPanel,constraints);     //add to panel
    }
  }

  /** Returns the refresh rate text value.
   * @return the refresh rate text value
   */
  public String getRefreshRateText()
  {
    return refreshRateText;
  }

  /**
   * Returns the object for the symbol-key panel.
   * @return a reference to the symbol-key panel object, or null if panel
   * not created.
   */
  public SymbolKeyPanel getSymbolKeyPanel()
  {
    return symbolKeyPanel;
  }

  /** Sets the refresh rate value.
   * @param avg the average time
   */
  public void setRefreshRate(long avg)
  {
    // Up to 30000 ms gives a per-minute count: 5000 ms gives "12 per minute". Longer averages use
    // per-hour: 60000 ms gives "60 per hour". Integer division truncates, and zero or negative
    // averages give 0.
    if(avg <= 30000)
      setRefreshRateText((int)((avg > 0)? 60000/avg :  0) + REFRESH_MIN_SUFFIX);
    else
      setRefreshRateText((int)((avg > 0)? 3600000/avg :  0) + REFRESH_HOUR_SUFFIX);
  }

  /**
   * Updates the stations count.
   * @param val the latest value to set for the text
   */
  public void setStationsCount(final int val)
  {
    // Example: 1 gives "1 station", 0 gives "0 stations".
    if(SwingUtilities.isEventDispatchThread())    //if in GUI thread
        stationCountLabel.setText(val + STATION_COUNT_SUFFIX + (val!=1?STATION_COUNT_PLURAL:""));
    else        //in separate thread from GUI
      SwingUtilities.invokeLater(new Runnable() {    //do "set" in GUI thread
              public void run()
              {
                stationCountLabel.setText(val + STATION_COUNT_SUFFIX + (val!=1?STATION_COUNT_PLURAL:""));
                }
            });
  }

  /**
   * Returns the object for "button 1".
   * @return A reference to the 'button 1' object, or null if none.
   */
  public JButton getButton1Obj()
  {
    return button1Obj;
  }

  /**
   * Creates a GridBagConstraints object containing basic default settings.
   * @return A new GridBagConstraints object.
   */
  protected static GridBagConstraints createDefaultGridBagConstraints()
  {
    final GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridy = 0;             //set initial grid check location
    constraints.gridx = 0;
    // Equal weights share extra space among all cells; WEST anchoring left-aligns the labels in
    // column 0.
    constraints.weighty = 1.0;         //allocate extra space in both X and Y dirs
    constraints.weightx = 1.0;
    constraints.anchor = GridBagConstraints.WEST;
    return constraints;
  }
}
