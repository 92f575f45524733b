package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.ruleset.Criteria;
import com.fendalia.util.IstiVersion;
import com.fendalia.util.TimeUnits;
import com.fendalia.util.UtilFns;
import com.fendalia.util.VectorSet;
import com.fendalia.util.gui.HandJButton;
import com.fendalia.util.gui.IstiAbstractTimeRangePanel;
import com.fendalia.util.gui.IstiTimeRangePanel;
import com.fendalia.util.gui.PopPanel;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Class ParamHistoryJPanel allows the user to control the fetching of
 * parameter critical history information from the
 * ParametricDataServer.
 */
public class ParamHistoryJPanel extends JPanel {

  /**
   * Horizontal size of parameter history detail display (in pixels).
   */
  public static final int DISPLAY_XSIZE = 500;

  /**
   * Vertical size of parameter history detail display (in pixels).
   */
  public static final int DISPLAY_YSIZE = 425;

  /**
   * Minimum number of ticks to set when a plot is auto-ranged.
   */
  public static final int MIN_TIME_TICKS = 4;

  //text added to feedback if off nominal condition (due to param filtering)
  private static final String NON_VOTING_TEXT =
      "\nNOTE: The server may be configured to only store parameters that" +
      " effect voting";
  
  private final ParamInfoBlock pBlock;  //parameter information block
  private final String paramName;  //parameter name
  private final String displayName;  //parameter display name
  private final boolean hasStatusLevelFlag;  //has status or level value
  protected final StationInfoBlock sBlock;  //station information block
  protected final Client clientObj;  //Client object
  protected final StationDetailJPanel stationDetailPanel;  //sta detail panel
  private final IstiAbstractTimeRangePanel timeRangePanel;  //time range panel
  protected final HandJButton listButton =
                                           new HandJButton("List");  //button
  protected final HandJButton plotButton =
                                           new HandJButton("Plot");  //button
  protected final HandJButton closeButton =
                                       new HandJButton("Close");  //button
  private final JTextArea feedbackTextArea =
                               new JTextArea(2, 30);  //feedback text area
  private boolean feedbackTextFlag = false;  //feedback text message flag
  private boolean showPlotDetailFlag = false;  //show plot detail display
  private final Collection historyItemsCollection =
                                          new VectorSet();  //hist items
  private boolean historyItemsAddedFlag = false;  //TRUE if New hist items
                                                  // added
  private long historyItemsLastFetchTime=0;  //last fetched hist items stamp
  private long historyItemsLastUpdateTime=0;  //last history detail disp stamp
  private Criteria paramCriteria = null;  //parameter criteria object or null

  // server version that supports min/max information
  private static final IstiVersion infoServerVersion = new IstiVersion("1.30");

  private boolean oldServerFlag = true;  // true if this is an "old" server

  //history item list detail display object
  private ParamHistoryDetailJPanel historyDetailPanel = null;

  /** Estimated number of point per second in the data stream. */
  private double estPointsPerSecond = 0.0;

  /**
   * Creates the window system for entering history item fetch parameters.
   * @param serverVersionString the version of the server extracted from
   *                            STATUS line, could be null
   * @param pBlockObj parameter information block.
   * @param supressInfoFetchFlag true to supress the fetch of parameter
   *                             information (TRUE for unit testing).
   */
  public ParamHistoryJPanel(String serverVersionString,
                                    ParamInfoBlock pBlockObj,
                                       boolean supressInfoFetchFlag)
  {
    pBlock = pBlockObj;
    // A null block or missing station parts leave the panel empty with no children, and
    // 'timeRangePanel' null. Such an instance is only usable for the name getters; fetch methods
    // would fail on the nulls.
    if(pBlockObj == null)
    {
      paramName = null;
      displayName = null;
      hasStatusLevelFlag = false;
      sBlock = null;
      clientObj = null;
      stationDetailPanel = null;
      timeRangePanel = null;
      return;
    }

    paramName = pBlock.getName();
    displayName = pBlock.getDisplayName();
    hasStatusLevelFlag = (pBlock.getStatusLevel() != null);
    sBlock = pBlock.getStationInfoBlock();
    if(sBlock == null)
    {
      clientObj = null;
      stationDetailPanel = null;
      timeRangePanel = null;
      return;
    }

    clientObj = sBlock.getClientObj();
    stationDetailPanel = sBlock.getDetailPanel();
    if(stationDetailPanel == null)
    {
      timeRangePanel = null;
      return;
    }
    
    // look at the server version string to see if it is an "old" server, before 1.30
    if (serverVersionString != null)
    {
      IstiVersion serverVersion = new IstiVersion(serverVersionString);

      // An unparsable version string leaves 'oldServerFlag' true, so the server is handled as an
      // old one.
      try
      {
        if (serverVersion.compareTo(infoServerVersion) >= 0)
        {
          oldServerFlag = false; // not an old server
          feedbackTextArea.setColumns(60); // this server returns min/max, wrap after 60 columns
        }
      }
      catch (NumberFormatException e)
      {
      }
    }
    else
    {
      // server version string not known; treat as a current server
      oldServerFlag = false;
    }

    //create time range panel for window
    if(oldServerFlag) // old server (before 1.30)?
    {
      // Old servers get the plain time range panel and no parameter information fetch, so
      // 'paramCriteria' stays null.
      timeRangePanel = new TimeRangePanel(this);
      setFeedbackText("The server is not up to date, min/max is not available");
    }
    else
    {
      int timeRangeDurationChangeType = 1;
      String timeRangeQuickSelect = "1,3,7";
      TimeUnits timeRangeUnits = Client.defaultTimeRangeUnits;
      // The config values replace the defaults only when a client exists. A units property that is
      // not a TimeUnits keeps the client default.
      if (clientObj != null)
      {
          // Get the time range config parameters.
          timeRangeDurationChangeType = clientObj.timeRangeDurationChangeTypeProp
              .intValue();
          timeRangeQuickSelect = clientObj.timeRangeQuickSelectProp.stringValue();
          Object value = clientObj.timeRangeUnitsProp.getValue();
          if (value instanceof TimeUnits)
              timeRangeUnits = (TimeUnits)value;
      }
      // Create the time range panel object used to select the time range.
      IstiTimeRangePanel timeRangePanel = new IstiTimeRangePanel(
          "Available Data Time Range (GMT)",
          "Display Data Time Range (GMT)", UtilFns.GMT_TIME_ZONE_OBJ, "Start", "End",
          IstiTimeRangePanel.DEFAULT_MAX_DURATION_VALUE,
          timeRangeUnits);
      // Set the behavior config parameters in the new object.
      timeRangePanel.setDurationChangeType(timeRangeDurationChangeType);
      timeRangePanel.setQuickSelectButtonValues(timeRangeQuickSelect);

      this.timeRangePanel = timeRangePanel;
      setFeedbackText("Fetching parameter information from server...");
      paramCriteria = null;

      //if OK then fetch parameter information from server
      if(!supressInfoFetchFlag)
        sBlock.startParamInformationFetch(this);
    }

    setLayout(new GridBagLayout());
    setBorder(PopPanel.createShadowedBevelBorder(
                          "Fetch History for \"" + displayName + "\""));
    GridBagConstraints constraints = createGridBagConstraints();
    constraints.insets = new Insets(5,2,5,2);

    final JLabel promptLabel = new JLabel("Select the time range to display:");
    promptLabel.setFont(new Font("Dialog", Font.PLAIN, 14));
    add(promptLabel, constraints);
    ++constraints.gridy;

    add(timeRangePanel, constraints);
    ++constraints.gridy;
    JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,20,0));

    //create and add "List" button
    listButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        showPlotDetailFlag = false;
        startParamHistoryFetch(false);
      }
    });
    listButton.setToolTipText("Show list of selected history items for parameter");
    buttonsPanel.add(listButton);

    //if parameter is numeric-value then create and add "Plot" button
    if(pBlockObj.isDetailItemNumericValue())
    {
      plotButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          showPlotDetailFlag = true;
          startParamHistoryFetch(false);
        }
      });
      plotButton.setToolTipText("Show graph of selected history items for parameter");
      buttonsPanel.add(plotButton);
    }

    constraints.insets = new Insets(10,2,5,2);
    add(buttonsPanel, constraints);
    ++constraints.gridy;

    feedbackTextArea.setFont(new Font("Dialog", Font.PLAIN, 14));
    feedbackTextArea.setEditable(false);
    feedbackTextArea.setLineWrap(true);
    feedbackTextArea.setWrapStyleWord(true);
    feedbackTextArea.setBackground(getBackground());
    // The read-only feedback area passes any focus it gets to the Close button, so it never holds
    // the keyboard focus.
    feedbackTextArea.addFocusListener(new FocusAdapter()
    {
      public void focusGained(FocusEvent e)
      {
        closeButton.requestFocus();
      }
    });
    feedbackTextArea.setToolTipText("Status messages displayed here");

    constraints.insets = new Insets(5,7,5,7);
    add(feedbackTextArea, constraints);
    ++constraints.gridy;

    //create and add "Close" button
    closeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        closeButtonAction();
      }
    });
    closeButton.setToolTipText("Close this panel");

    constraints.insets = new Insets(2,5,10,5);
    add(closeButton, constraints);
    ++constraints.gridy;
  }

  /**
   * Creates the window system for entering history item fetch parameters.
   * @param serverVersionString the version of the server extracted from
   *                            STATUS line, could be null
   * @param pBlockObj parameter information block.
   */
  public ParamHistoryJPanel(String serverVersionString, ParamInfoBlock pBlockObj)
  {
    this(serverVersionString, pBlockObj, false);
  }

  /**
   * This creates a GridBagConstraints for use with a GridBagLayout.
   * @return The new object.
   */
  protected static GridBagConstraints createGridBagConstraints()
  {
    final GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridy = 0;
    constraints.gridx = 0;
    constraints.gridheight = 1;
    constraints.gridwidth = 1;
    constraints.weighty = 1.0;
    constraints.weightx = 1.0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.CENTER;
    return constraints;
  }

  /**
   * Initiates fetch of information from the ParametricDataServer.
   * @param updateFlag true to only fetch the latest history items, false
   * if all selected history items should be fetched.
   */
   public void startParamHistoryFetch(boolean updateFlag)
   {
      // don't restart fetcher if already running
      if(sBlock.getHistoryFetcherRunningFlag())
         return;

      clearFeedbackText(); //remove any feedback text message
      final long currentTime = System.currentTimeMillis();
      long startTimeOffset = timeRangePanel.getStartTimeOffset();
      // On an update, only the interval since the last displayed fetch is requested, so repeated
      // refreshes fetch just the new items rather than the whole selected range.
      if(updateFlag && historyItemsLastUpdateTime != 0)
      {
         // Zero means "no start limit" to the range panel and server, so the minimum offset is 1
         // ms. It stays 1 if the clock has not advanced or has gone backwards since the last
         // fetch.
         startTimeOffset = 1; // 1, so a zero doesn't get sent
         final long diffTime = currentTime - historyItemsLastUpdateTime;
         if(diffTime > 0)
            startTimeOffset = diffTime;
      }
      final long endTimeOffset = timeRangePanel.getEndTimeOffset();
      // Offsets are measured back from now, so a valid range needs start >= end. A zero offset on
      // either side skips the check.
      if(startTimeOffset > 0 && endTimeOffset > 0 &&
         startTimeOffset < endTimeOffset)
      {
         setFeedbackText("Entered 'Start time' value must be greater than " +
                                            "or equal to the 'End time' value");
         timeRangePanel.requestFocus(); //return focus to 'none' selection
         return;
      }

      // Get the maximum number of history points to fetch from the
      // data server (to limit call to server to prevent heap from
      // filling up); if no client object then set a default of 5000
      final int maxHistoryFetchPoints;
      if(clientObj != null)
      {
         // Outside debug mode, a fetch is refused when the client's GServices information is
         // invalid.
         if(!Client.getShowDebugFlag() && !clientObj.isGServicesValid())
         {  //not in debug mode and Gservices info invalid
            setFeedbackText("Unable to fetch parameter history items");
            closeButton.requestFocus();
            return;
         }
         maxHistoryFetchPoints = clientObj.getMaxHistoryFetchPoints();
      }
      else
      {
         maxHistoryFetchPoints = 5000;
      }

      setFeedbackText("Fetching parameter history items from server...");
      paramCriteria = null;

      // The fetch time is recorded before the fetch starts, so the next update asks for everything
      // from this moment on.
      historyItemsLastFetchTime = currentTime;
      historyItemsAddedFlag = false;
      // Round the start offset up to whole seconds so a partial second is never dropped; for
      // example 1500 ms becomes 2 s and 1 ms becomes 1 s. The end offset is truncated instead, so
      // the range can only widen.
      final long startSecs = (startTimeOffset + 999) / 1000;  //add 999 to round up
      final long endSecs = endTimeOffset / 1000;

      //start time value used for estimating the number of points;
      // if start date/time not set then use the minimum time
      final long nzStartSecs = (startSecs > 0) ? startSecs :
                          (currentTime - timeRangePanel.getMinTime()) / 1000;

      final long totSecs = nzStartSecs - endSecs;  //calc total # of secs requested
      // The estimate is zero until 'updateFetchedInformation' has set a points-per-second rate, so
      // the first fetch is never split.
      final int totalNumPts = (int) ((totSecs * estPointsPerSecond) + 0.5);
      final int numFetches;  //number of fetches to server for entire time range
      final long[] splitFetchTimesArr;  //fetch times for split-up fetches
      if(totalNumPts > maxHistoryFetchPoints && totSecs > 0)
      {  //time range so large that several fetches performed to server
         // Each fetch aims at about half the point limit. With 12000 estimated points and a limit
         // of 5000, this gives 12000/2500+1 = 5 fetches, and 12000/5+1 = 2401 points per fetch.
         numFetches = (totalNumPts / (maxHistoryFetchPoints/2)) + 1;
         final int ptsPerFetch = (totalNumPts / numFetches) + 1;
         splitFetchTimesArr = new long[numFetches-1];
         for(int i = 0; i < (numFetches-1); ++i)
         {  //for each split-point; set time in secs relative to 'endSecs'
            // Split points run from the oldest boundary toward 'endSecs'. Each one is a fraction
            // of 'totSecs' proportional to the points before it; with 5 fetches the first is at
            // 4*2401/12000 of the range, about 0.80, above 'endSecs'.
            splitFetchTimesArr[i] = (long)(((double)((numFetches - i - 1) *
                        ptsPerFetch) / totalNumPts * totSecs) + endSecs);
         }
      }
      else
      {  //time range small enough that only one fetch performed to server
         numFetches = 1;
         splitFetchTimesArr = (long [])null;
      }

      //show information for the history-fetch being performed
      if(!updateFlag && Client.getShowDebugFlag())
         System.out.println("ParamHistory fetch:  " +
            ((sBlock != null) ? sBlock.getName() : "") + " - \"" + displayName +
            "\", " + ((startSecs > 0) ?
                          UtilFns.timeMillisToString(
                                         currentTime - (startSecs*1000), true) :
                          Long.toString(startSecs))
            + ", " + ((endSecs > 0) ?
                          UtilFns.timeMillisToString(
                                          currentTime - (endSecs*1000), true):
                          Long.toString(endSecs))
            + ", est_npts=" + totalNumPts
            + ", numFetches=" + numFetches);

      sBlock.startParamHistoryFetch(this,
          startSecs, endSecs, hasStatusLevelFlag, splitFetchTimesArr);
   }

  /**
   * Cancels any parameter history item fetch and closes this panel.
   */
  public void closeButtonAction()
  {
    // Any running history fetch is closed before the panel is hidden.
    if(pBlock.getStationInfoBlock() != null)
      pBlock.getStationInfoBlock().closeHistoryFetch();
    setVisible(false);
  }

  /**
   * Causes the specified feedback-text message to be displayed.
   * @param text the feedback-text message to use.
   */
  public void setFeedbackText(String text)
  {
    feedbackTextArea.setText(text);
    feedbackTextFlag = true;
    repaint();
  }

  /**
   * Clears any displayed feedback-text message.
   */
  public void clearFeedbackText()
  {
    // The text is cleared only when a message was set through 'setFeedbackText', so there is no
    // needless reset of an already empty area.
    if(feedbackTextFlag)
    {
      feedbackTextArea.setText("");
      feedbackTextFlag = false;
    }
  }

  /**
   * Updates history item information and displays appropriate feedback message.
   * @param dataStr the fetched ParametricDataServer history-items data.
   * @return true if displayable data was found and no errors were reported.
   */
  public boolean processFetchedHistoryString (String dataStr)
  {
    if(dataStr == null)
    {  //error receiving data from server
      setFeedbackText("Error receiving parameter history items from server");
      return false;
    }
    else if(dataStr.length() > 0)
    {  //more that 0 chars were received; parse string
      final int initCount = historyItemsCollection.size();
      if(Client.processFetchedHistoryString(dataStr,
                                           historyItemsCollection) != null)
      {  //items data string received and successfully decoded
         // Counts only items new to the set; duplicates already held do not set the added flag.
         historyItemsAddedFlag = (historyItemsCollection.size() > initCount);
         return true;
      }
      //error interpreting received history items data string
      setFeedbackText("Error interpreting received parameter history items data");
      return false;
    }
    // An empty string is not an error; it just adds nothing.
    return true;
  }

  /**
   * Updates parameter comparison set and displays appropriate feedback message.
   * @param dataStr the fetched ParametricDataServer comparison-set data.
   */
  public void processFetchedCompSetString (String dataStr)
  {
    if(dataStr == null)
    {  //error while fetching comparison set
      System.out.println("'processFetchedCompSetString':  Error while " +
                         "fetching comparison set for parameter \"" + paramName + "\"");
    }
    else if(dataStr.length() > 0)  //if data received then
    {  //decode comparison set
      final Criteria critObj = Client.processFetchedCompSetString(dataStr);
      if(critObj != null)  //if returned object then update parameter
        paramCriteria = critObj;
    }
  }

  /**
   * Updates history item information and displays appropriate feedback message.
   * @param startSecs the fetched history items start time in seconds.
   * @param endSecs the fetched history items end time in seconds.
   * @param numPoints the number of points in the fetched history items data.
   */
  public void updateFetchedInformation(long startSecs, long endSecs,
                                                              int numPoints)
  {
    if(numPoints <= 0)
    {  //no history points; show feedback message
      String message = "No matching parameter information was reported";
      // The note about voting-only storage is added only for current servers that returned no
      // criteria.
      if(paramCriteria == null && !oldServerFlag)
         message += NON_VOTING_TEXT;
      setFeedbackText(message);
    }
    else
    {  //history points were received; set initial display time range
      if(numPoints == 1)  //if only 1 point then show feedback message
        setFeedbackText("Only one parameter history item was reported");
      else  //if more than 1 point then clear any feedback message
        clearFeedbackText();
      // Server times are in seconds; the range panel works in milliseconds.
      timeRangePanel.setMinTime(startSecs*1000);  // set minimum selectable time
      timeRangePanel.setMaxTime(endSecs*1000);  // set maximum selectable time
      timeRangePanel.setEndTime(endSecs*1000);  // set end time of fetch
      final long numSecs;
      // The rate is updated only for a positive span. A single-point or zero-length range keeps
      // the previous estimate.
      if((numSecs=(endSecs - startSecs)) > 0)
         estPointsPerSecond = numPoints / (double)numSecs;
      //show information for the history points received
      if(Client.getShowDebugFlag())
         System.out.println("ParamHistory info:  " +
                    ((sBlock != null) ? sBlock.getName() : "") + " - \"" +
                    displayName + "\", " +
                    UtilFns.timeMillisToString(startSecs*1000, true) +
                    ", " + UtilFns.timeMillisToString(endSecs*1000, true) +
                    ", npts=" + numPoints + ", pts/sec=" + estPointsPerSecond);
    }
  }

  /**
   * Updates feedback message after history list items have been received and
   * stores history item data for access (if needed).
   */
  public void showFetchedHistoryItems()
  {
    //if history items changed then show updated items display
    if(historyItemsLastUpdateTime == 0 || historyItemsAddedFlag)
    {
      final int historyLen = historyItemsCollection.size();
      if(historyLen <= 0)
      {  //no history points; show feedback message
        String message = "No matching parameter history items were " +
                                    "reported for the time period stored on the server";
        if(paramCriteria == null && !oldServerFlag)
           message += NON_VOTING_TEXT;
        setFeedbackText(message);
        return;
      }

      // Criteria are passed to the detail panel only for parameters that have a status or level
      // value.
      final Criteria critObj = hasStatusLevelFlag ? paramCriteria : null;

      //show plot if 'plot' button (and parameter is numeric), otherwise list
      if(historyDetailPanel == null)
      {  //history detail list/plot not yet created; create panel
        // The list or plot choice is fixed when the detail panel is first created. Later fetches
        // reuse that panel whatever button was pressed.
        if(showPlotDetailFlag)
        {
           setFeedbackText("Building plot of parameter history items...");
           historyDetailPanel =
                      new ParamHistoryPlotJPanel(this, critObj, displayName);
        }
        else
        {
           setFeedbackText("Building display of parameter history items...");
           historyDetailPanel =
                      new ParamHistoryListJPanel(this, critObj, displayName);
        }

        // replace any current pop panel in the station panel
        stationDetailPanel.removePopupPanel(true);
        //add history list/plot panel to station panel
        stationDetailPanel.showPopupPanel(historyDetailPanel);
      }
      // Marks the display as current up to the fetch that produced these items.
      historyItemsLastUpdateTime = historyItemsLastFetchTime;
      // pass the history items to the detail panel
      historyDetailPanel.setHistoryItems(historyItemsCollection);
    }
    // if there is a history detail panel
    if(historyDetailPanel != null)
    {
      // enable updates only if the end time is the current time (offset 0)
      historyDetailPanel.setUpdateEnabled(
                                    (timeRangePanel.getEndTimeOffset() == 0));
    }
  }

  /**
   * Causes history items and the plot panel to be displayed for the given time range.
   * @param showPlotFlag true to show a plot, false to show items list.
   * @param startTimeMs the start time in milliseconds.
   * @param endTimeMs the end time in milliseconds.
   */
  public void showHistoryItemsRange(boolean showPlotFlag, long startTimeMs, long endTimeMs)
  {
    this.showPlotDetailFlag = showPlotFlag;
    final long curTimeMs = UtilFns.getSystemTimeSec() * 1000;
    // The minimum is moved back 2 s so the requested start time lies inside the selectable range.
    // A zero or negative start is used unchanged.
    timeRangePanel.setMinTime((startTimeMs > 0) ?
                                               startTimeMs - 2000 : startTimeMs);
    timeRangePanel.setMaxTime(curTimeMs);
    timeRangePanel.setStartTime(startTimeMs);
    // A non-positive end time means "up to now".
    timeRangePanel.setEndTime((endTimeMs > 0) ? endTimeMs : curTimeMs);
    startParamHistoryFetch(false);
  }

  /**
   * Returns the associated parameter name value.
   * @return The associated parameter name value.
   */
  public String getParamName()
  {
    return paramName;
  }

  /**
   * Returns the associated parameter display name value.
   * @return The associated parameter display name value.
   */
  public String getDisplayName()
  {
    return displayName;
  }
}
