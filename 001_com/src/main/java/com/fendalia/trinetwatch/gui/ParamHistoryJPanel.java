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
 * Class ParamHistoryJPanel is a panel used to enter parameter history 
 * query information and to display fetched parameter history items.
 */
public class ParamHistoryJPanel extends JPanel
{
  /** Window width size for plot display. */
  public static final int DISPLAY_XSIZE = 500;
  /** Window height size for plot display. */
  public static final int DISPLAY_YSIZE = 425;
  /** Default minimum number of tick marks along time axis, used if no
      data points are returned by server. */
  public static final int MIN_TIME_TICKS = 4;
  /** String added to "no items" messages when no comparison set is
      available and the server is not an old version. */
  private static final String NON_VOTING_TEXT = "\nNOTE: The server may be "+
       "configured to only store parameters that effect voting";
  private final ParamInfoBlock pBlock;
  private final String paramName;      //parameter name
  private final String displayName;    //parameter name for display
  //true if this parameter has a status level
  private final boolean hasStatusLevelFlag;
                         //station information block used by client
  protected final StationInfoBlock sBlock;
                         //client object
  protected final Client clientObj;
                         //station detail panel using this parameter panel
  protected final StationDetailJPanel stationDetailPanel; 
                         //time range panel created or null if not created
  private final IstiAbstractTimeRangePanel timeRangePanel;
                         //"List" button
  protected final HandJButton listButton = new HandJButton("List");
                         //"Plot" button
  protected final HandJButton plotButton = new HandJButton("Plot");
                         //"Close" button
  protected final HandJButton closeButton = new HandJButton("Close");
                         //text area for feedback information 
  private final JTextArea feedbackTextArea = new JTextArea(2, 30);
                              //flag true if text is present in feedback area
  private boolean feedbackTextFlag = false;
                              //flag true if plot should be displayed
  private boolean showPlotDetailFlag = false;
                         //collection of data History list
  private final Collection historyItemsCollection = new VectorSet();
                         //flag set true after history items have been received
  private boolean historyItemsAddedFlag = false;
                         //time the List or Plot button was last pressed
  private long historyItemsLastFetchTime = 0;
                         //fetch time of the last displayed history items
  private long historyItemsLastUpdateTime = 0;
                         //comparison set for this parameter
  private Criteria paramCriteria = null;
                         //server version required for min/max check
  private static final IstiVersion infoServerVersion =
                                                         new IstiVersion("1.30");
                         //true if for old server (no min/max check)
  private boolean oldServerFlag = true;
                         //displayed History detail panel or null
  private ParamHistoryDetailJPanel historyDetailPanel = null;

  private double estPointsPerSecond = 0.0;


  /**
   * Creates an empty parameter history panel.
   * @param serverVersionString server version string or null if not known.
   * @param pBlockObj the ParamInfoBlock object requesting this list.
   * @param supressInfoFetchFlag true to suppress initial fetch of
   * server information for the time range and comparison criteria.
   */
  public ParamHistoryJPanel(
                          String serverVersionString,
                          ParamInfoBlock pBlockObj,
                          boolean supressInfoFetchFlag)
  {
    super();
    pBlock = pBlockObj;
    // With a null block, a block without station info, or a station without a detail panel,
    // construction stops early and leaves an empty panel with no components. Methods that
    // dereference sBlock or timeRangePanel must not be called on such a panel.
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
    paramName = pBlock.getName();                      //get the parameter name
    displayName = pBlock.getDisplayName();        //get the parameter display name
                         //get flag true if this parameter has a status level
    hasStatusLevelFlag = (pBlock.getStatusLevel() != null);
                                         //get station information block object
    sBlock = pBlock.getStationInfoBlock();
    if(sBlock == null)
    {
      clientObj = null;
      stationDetailPanel  = null;
      timeRangePanel = null;
      return;
    }
                                          //get client object reference
    clientObj = sBlock.getClientObj();
                                          //get station detail panel
    stationDetailPanel = sBlock.getDetailPanel();
    if(stationDetailPanel == null)
    {
      timeRangePanel = null;
      return;
    }

    if(serverVersionString != null)
    {
      IstiVersion serverVersion = new IstiVersion(serverVersionString);
      try
      {
        // compareTo may throw NumberFormatException on a malformed version string. In that case
        // oldServerFlag stays true and the panel falls back to the old-server layout.
        if(serverVersion.compareTo(infoServerVersion) >= 0)
        {
          oldServerFlag = false;
          feedbackTextArea.setColumns(60);
        }
      }
      catch(NumberFormatException ex)
      {
      }
    }
    else
      oldServerFlag = false;

    if(oldServerFlag)
    {
      timeRangePanel = new TimeRangePanel(this);
      setFeedbackText("The server is not up to date, min/max is not " +
                      "available");
    }
    else
    {                                     //new server; min/max available

                                   //set default type of duration change:
      int timeRangeDurationChangeType = 1;
                                   //set default time range quick-select values:
      String timeRangeQuickSelect = "1,3,7";
                                   //set default time range units:
      TimeUnits timeRangeUnits = Client.defaultTimeRangeUnits;
      if(clientObj != null)
      {
                //get client's type of duration change value
        timeRangeDurationChangeType = clientObj.timeRangeDurationChangeTypeProp.intValue();
                //get client's time range quick-select values string
        timeRangeQuickSelect = clientObj.timeRangeQuickSelectProp.stringValue();
                //get client's time range units setting
        Object value = clientObj.timeRangeUnitsProp.getValue();
        // A client property holding something other than TimeUnits is ignored, and the default
        // units are kept.
        if(value instanceof TimeUnits)
          timeRangeUnits = (TimeUnits)value;
      }
                                   //create time range panel
                                          // use GMT and "Start"/"End" naming
      IstiTimeRangePanel timeRangePanel = new IstiTimeRangePanel(
           "Available Data Time Range (GMT)",
           "Display Data Time Range (GMT)",
           UtilFns.GMT_TIME_ZONE_OBJ,
           "Start",
           "End",
           IstiTimeRangePanel.DEFAULT_MAX_DURATION_VALUE,
           timeRangeUnits);
                                   //set the type of duration change to perform
      timeRangePanel.setDurationChangeType(
                                           timeRangeDurationChangeType);
                                   //update quick-select buttons to new values
      timeRangePanel.setQuickSelectButtonValues(timeRangeQuickSelect);

      this.timeRangePanel = timeRangePanel;

      setFeedbackText("Fetching parameter information from server...");

      // Cleared so the "no items" messages can tell whether the fetch started below has supplied a
      // comparison set yet.
      paramCriteria = null;
      // When suppressed, the caller is expected to supply the range itself, for example through
      // showHistoryItemsRange.
      if(!supressInfoFetchFlag)
        sBlock.startParamInformationFetch(this);
    }

                                   //set panel layout to grid-bag
    setLayout(new GridBagLayout());
                                   //add raised bevel, shadowed border to panel
    setBorder(PopPanel.createShadowedBevelBorder("Fetch History for \"" +
                                                                displayName + "\""));
    GridBagConstraints constraints = createGridBagConstraints();//create layout constraints
    constraints.insets = new Insets(5,2,5,2);        //set component padding
                                   //create text field label
    JLabel promptLabel = new JLabel("Select the time range to display:");
                                   //set text field label's font size
    promptLabel.setFont(new Font("Dialog",Font.PLAIN,14));
    add(promptLabel, constraints);    //add text field label to panel
    constraints.gridy++;              //increment grid row number
    // The field is used here because the constructor's local variable of the same name shadows it
    // in the branch above.
    add(this.timeRangePanel, constraints); //add panel to to holder panel
    constraints.gridy++;              //increment grid row number
                                   //create panel to hold buttons
    JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,20,0));
                                   //create "List" button and add it to panel
    listButton.addActionListener(
         new ActionListener()
         {
           public void actionPerformed(ActionEvent e)
           {
             showPlotDetailFlag = false;  //flag to show list when available
             startParamHistoryFetch(false);  //start initial history fetch
           }
         }
    );
    listButton.setToolTipText("Show list of selected history items for parameter");
    buttonsPanel.add(listButton);

    @SuppressWarnings("deprecation")
boolean plotIsNumericValueFlag = pBlockObj.isDetailItemNumericValue();
    if(plotIsNumericValueFlag)
    {                                   //show plot button is needed
                                   //create "Plot" button and add it to panel
      plotButton.addActionListener(
         new ActionListener()
         {
           public void actionPerformed(ActionEvent e)
           {
             showPlotDetailFlag = true;   //flag to show plot when available
             startParamHistoryFetch(false);  //start initial history fetch
           }
         }
      );
      plotButton.setToolTipText(
                           "Show graph of selected history items for parameter");
      buttonsPanel.add(plotButton);
    }
    constraints.insets = new Insets(10,2,5,2);       //set component padding
    add(buttonsPanel,constraints);    //add panel to to holder panel
    constraints.gridy++;              //increment grid row number
                                   //set text area font size
    feedbackTextArea.setFont(new Font("Dialog",Font.PLAIN,14));
    feedbackTextArea.setEditable(false);   //don't allow editing text area
    feedbackTextArea.setLineWrap(true);    //set line-wrap on
    feedbackTextArea.setWrapStyleWord(true);    //set word-wrap on
    feedbackTextArea.setBackground(getBackground());  //set background color
                                   //add focus listener to text area:
    feedbackTextArea.addFocusListener(
         new FocusAdapter()
         {
           public void focusGained(FocusEvent e)
           {
             // Focus is passed on because the text area is read-only and should not keep the
             // keyboard focus.
             closeButton.requestFocus();   //give focus to "Close" button
           }
         }
    );
    feedbackTextArea.setToolTipText("Status messages displayed here");
    constraints.insets = new Insets(5,7,5,7);        //set component padding
    add(feedbackTextArea,constraints);
    constraints.gridy++;              //increment grid row number
                                   //add action listener for close button:
    closeButton.addActionListener(
         new ActionListener()
         {
           public void actionPerformed(ActionEvent e)
           {
             closeButtonAction();
           }
         }
    );
    closeButton.setToolTipText("Close this panel");
    constraints.insets = new Insets(2,5,10,5);       //set component padding
    add(closeButton,constraints);        //add "Close" button to holder panel
    constraints.gridy++;              //increment grid row number
  }

  /**
   * Creates an empty parameter history panel.
   * @param serverVersionString server version string or null if not known.
   * @param pBlockObj the ParamInfoBlock object requesting this list.
   */
  public ParamHistoryJPanel(
                          String serverVersionString,
                          ParamInfoBlock pBlockObj)
  {
    this(serverVersionString, pBlockObj, false);
  }

  /**
   * Creates GridBagConstraints for this grid bag layout.
   * @return The GridBagConstraints object created.
   */
  protected static GridBagConstraints createGridBagConstraints()
  {
    GridBagConstraints constraints = new GridBagConstraints();  //create GridBagConstraints
    constraints.gridy = 0;
    constraints.gridx = 0;
    constraints.gridheight = 1;
    constraints.gridwidth = 1;
    constraints.weighty = 1.0; //set weight for vert.
    constraints.weightx = 1.0; //set weight for horiz.
    constraints.fill = GridBagConstraints.NONE;  //don't resize components
    constraints.anchor = GridBagConstraints.CENTER;
    return constraints;
  }

  /**
   * Attempts to fetch parameter history information from the server
   * using the current time-range entered in the time-range panel.
   * Result processing occurs later via the station information block.
   * @param updateFlag true to update data with newer data.
   */
  public void startParamHistoryFetch(boolean updateFlag)
  {
    // Only one history fetch may run per station block; a press while one is in progress is
    // ignored without any feedback.
    if(sBlock.getHistoryFetcherRunningFlag())
      return;
    clearFeedbackText();
    long currentTime = System.currentTimeMillis();

    long startTimeOffset = timeRangePanel.getStartTimeOffset();

    // On an update, only the interval since the last displayed fetch is requested. The 1 ms fallback
    // covers a clock that has not advanced or has gone backwards, so the range still has a start
    // in the past.
    if(updateFlag && historyItemsLastUpdateTime != 0)
    {                      //only need to fetch data for the last update
                           // from now to when the last displayed fetch occurred.
      startTimeOffset = 1;

      long diffTime = currentTime - historyItemsLastUpdateTime;

      if(diffTime > 0)
      {
        startTimeOffset = diffTime;
      }
    }
    long endTimeOffset = timeRangePanel.getEndTimeOffset();
                                   //check if start-time is after end-time:
    if(startTimeOffset > 0 && endTimeOffset > 0 &&
                                             startTimeOffset < endTimeOffset)
    {                                   //invalid range selected
      setFeedbackText("Entered 'Start time' value must be greater than "+
                                 "or equal to the 'End time' value");
      timeRangePanel.requestFocus(); //give focus to time range panel
      return;
    }
    int maxHistoryFetchPoints;              //maximum number of points to fetch
    if(clientObj != null)
    {         //have Client reference
              //unless debugging, check for valid server global
              // service information:
      if(!Client.getShowDebugFlag() && !clientObj.isGServicesValid())
      {         //global services invalid
                                 //give error message:
        setFeedbackText("Unable to fetch parameter history items");
        closeButton.requestFocus();  //give focus to close button
        return;
      }
              //get max number of points that will be fetched from server:
      maxHistoryFetchPoints = clientObj.getMaxHistoryFetchPoints();
    }
    else        //no Client reference; use default value:
      maxHistoryFetchPoints = 5000;

    setFeedbackText("Fetching parameter history items from server...");
    paramCriteria = null;

    // Set before the fetch starts; showFetchedHistoryItems copies this into
    // historyItemsLastUpdateTime when it displays the results.
    historyItemsLastFetchTime = currentTime;
    historyItemsAddedFlag = false;
                                       //get start time for history fetch
                                       // (round up to next second):
    long startTimeSec = (startTimeOffset + 999) / 1000;
                                       //get end time for history fetch:
    long endTimeSec = endTimeOffset / 1000;
                                       //use available minimum time if
                                       // start time is zero or negative:
    long startTime =
          (startTimeSec > 0)?startTimeSec:((currentTime-timeRangePanel.getMinTime())/1000);
                                       //compute total time range for fetch:
    long totalTimeSec = startTime - endTimeSec;
                                       //compute est. total number of
                                       // points that will be fetched:
    int totalNumPoints = (int)(totalTimeSec * estPointsPerSecond + 0.5);
    int numFetches;
    long splitFetchTimesArr[];
               //check if est. number of points is greater than max. allowed:
    if(totalNumPoints > maxHistoryFetchPoints && totalTimeSec > 0)
    {        //est. number of points too large to fetch in one operation
             //compute number of seperate fetches needed to avoid hitting max:
      numFetches = totalNumPoints / (maxHistoryFetchPoints/2) + 1;
             //compute number of points to fetch in each sub op
      int numPointsPerFetch = totalNumPoints/numFetches + 1;
             //allocate array for start times of seperate fetches
      splitFetchTimesArr = new long[numFetches - 1];
             //load array values with fetch boundary times:
      for(int ii=0; ii<numFetches-1; ++ii)
      {
        // Boundaries are laid out from the oldest end toward endTimeSec, each one
        // numPointsPerFetch points apart by the rate estimate. With 30000 points over 3000 s,
        // ending at 0, numFetches is 13 and numPointsPerFetch is 2308, so the first boundary is
        // (12*2308)/30000*3000, about 2769 s, and the last is about 230 s.
        splitFetchTimesArr[ii] = (long)((double)((numFetches-ii-1)*numPointsPerFetch) /
                              totalNumPoints * totalTimeSec + endTimeSec);
      }
    }
    else
    {        //number of points computed OK
      numFetches = 1;     //only one fetch needed
      splitFetchTimesArr = null;
    }

    if(!updateFlag && Client.getShowDebugFlag())
    {
      System.out.println("ParamHistory fetch:  " +
             ((sBlock != null) ? sBlock.getName() : "") + " - \"" + displayName +
                 "\", " + ((startTimeSec > 0) ?
                UtilFns.timeMillisToString(currentTime - startTimeSec * 1000, true) :
                                              Long.toString(startTimeSec)) + ", " +
                            ((endTimeSec > 0) ?
                UtilFns.timeMillisToString(currentTime - endTimeSec * 1000, true) :
                                              Long.toString(endTimeSec)) +
                                     ", est_npts=" + totalNumPoints +
                                                       ", numFetches=" + numFetches);
    }
                                       //start the history fetch operation
                                       // (result processing will occur later)
    sBlock.startParamHistoryFetch(
            this,startTimeSec,endTimeSec,hasStatusLevelFlag,splitFetchTimesArr);
  }

  /**
   * Method called when "Close" button is pressed.
   */
  public void closeButtonAction()
  {
    // Discarding the fetcher stops results from reaching a panel that is hidden.
    if(pBlock.getStationInfoBlock() != null)
    {                                 //station info block reference exists
                                      //close and discard history fetcher
      pBlock.getStationInfoBlock().closeHistoryFetch();
    }
    setVisible(false);       //make this panel invisible
  }

  /**
   * Sets the feedback text (also repaints).
   * @param text feedback text to set.
   */
  public void setFeedbackText(String text)
  {                        //set text in feedback text area
    feedbackTextArea.setText(text);
    feedbackTextFlag = true;         //flag that text has been set
    repaint();               //update window display
  }

  /**
   * Clears the feedback text (if there is any).
   */
  public void clearFeedbackText()
  {
    if(feedbackTextFlag)
    {                        //text is present in feedback text area
      feedbackTextArea.setText("");  //clear the text
      feedbackTextFlag = false;      //flag that text has been cleared
    }
  }

  /**
   * Processes fetched history items.
   * @param dataStr string containing blank-delimited History
   * objects (newline-terminated).
   * @return true if all history items were processed; false if error
   * occured and some history items were not processed.
   */
  public boolean processFetchedHistoryString(String dataStr)
  {
    if(dataStr == null)
    {           //null data returned
                                   //show error message in feedback area
      setFeedbackText("Error receiving parameter history items from server");
      return false;     //return error indication
    }
    // An empty string is a valid empty batch, not an error, and leaves historyItemsAddedFlag as it
    // was.
    if(dataStr.length() <= 0)
      return true;    //no data returned; return OK indication
                                   //process items in data string; append
                                   // processed items to collection:
    int initCount = historyItemsCollection.size();
    if(Client.processFetchedHistoryString(
                                        dataStr,historyItemsCollection) != null)
    {           //data processed OK
                                   //set flag if items added to collection
      historyItemsAddedFlag =
                     (historyItemsCollection.size() > initCount);
      return true;    //return OK indication
    }
               //show error message in feedback area
    setFeedbackText("Error interpreting received parameter history " +
                                                                  "items data");
    return false;     //return error indication
  }

  /**
   * Processes fetched comparison set information for the parameter.
   * @param dataStr string containing blank-delimited comparison criteria
   * objects (newline-terminated).
   */
  public void processFetchedCompSetString(String dataStr)
  {
    Criteria critObj;
    if(dataStr == null)
    {           //null data returned
      System.out.println(
           "'processFetchedCompSetString':  Error while fetching " +
                              "comparison set for parameter \"" + paramName + "\"");
      return;         //return (error indication)
    }
    if(dataStr.length() <= 0)
      return;         //no data returned
                                   //process items in data string
    if((critObj=Client.processFetchedCompSetString(dataStr)) != null)
    {                   //data processed OK
      paramCriteria = critObj;
    }
  }

  /**
   * Updates the fetched information by setting the proper values into the
   * min. time, max. time and end time in the time-range panel.
   * This method is called by the time range information fetcher object
   * for this parameter.
   * @param startTime start time in seconds (UTC).
   * @param endTime end time in seconds (UTC).
   * @param numPoints the number of History points which will be fetched
   * (may be an estimate).
   */
  public void updateFetchedInformation(long startTime, long endTime,
                                                                int numPoints)
  {
    if(numPoints <= 0)
    {
      String message = "No matching parameter information was reported";
      // The storage-scope note is added only when no comparison set arrived and the server is new
      // enough to have sent one.
      if(paramCriteria == null && !oldServerFlag)
       message += NON_VOTING_TEXT;
      setFeedbackText(message);
    }
    else
    {
      if(numPoints == 1)
        setFeedbackText("Only one parameter history item was reported");
      else
        clearFeedbackText();
                                   //set the proper values into the time-range panel
      timeRangePanel.setMinTime(startTime*1000);
      timeRangePanel.setMaxTime(endTime*1000);
      timeRangePanel.setEndTime(endTime*1000);
      long numSecs;
      // The rate is only recomputed for a span longer than zero, so a single-instant result keeps
      // the earlier estimate and avoids dividing by zero.
      if((numSecs=(endTime-startTime)) > 0)      //if more than 0 sec then
        estPointsPerSecond = (double)numPoints/numSecs;
      if(Client.getShowDebugFlag())
      {
        System.out.println("ParamHistory info:  " +
         ((sBlock != null) ? sBlock.getName() : "") + " - \"" + displayName +
                "\", " + UtilFns.timeMillisToString(startTime * 1000, true) +
                    ", " + UtilFns.timeMillisToString(endTime * 1000, true) +
                       ", npts=" + numPoints + ", pts/sec=" + estPointsPerSecond);
      }
    }
  }

  /**
   * Shows the fetched History items in the list or plot detail panel.
   */
  public void showFetchedHistoryItems()
  {
    // Refresh the detail panel on the first display, or when the last processed batch added items.
    // An update that returns nothing new leaves the panel unchanged.
    if(historyItemsLastUpdateTime == 0 || historyItemsAddedFlag)
    {
      int historyLen = historyItemsCollection.size();
      if(historyLen <= 0)
      {
        String message = "No matching parameter history items were reported " +
                 "for the time period stored on the server";
        if(paramCriteria == null && !oldServerFlag)
          message += NON_VOTING_TEXT;
        setFeedbackText(message);
        return;
      }
      else
      {
        // The comparison set only applies to parameters that have a status level.
        final Criteria critObj =
                      (hasStatusLevelFlag ? paramCriteria : null);
        // The plot or list choice is fixed when the detail panel is first created; later presses
        // of List or Plot reuse the existing panel.
        if(historyDetailPanel == null)
        {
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
          stationDetailPanel.removePopupPanel(true);
          stationDetailPanel.showPopupPanel(historyDetailPanel);
        }
        // historyItemsLastFetchTime was set when this fetch started, so the next update asks for
        // data from that moment on.
        historyItemsLastUpdateTime = historyItemsLastFetchTime;

        historyDetailPanel.setHistoryItems(historyItemsCollection);
      }
    }
    if(historyDetailPanel != null)
      historyDetailPanel.setUpdateEnabled(timeRangePanel.getEndTimeOffset() == 0);
  }

  /**
   * Sets the given time range into the time-range panel and starts
   * a history fetch.
   * @param showPlotFlag true to show History-items plot; false to show list.
   * @param startTimeMs the start time in milliseconds.
   * @param endTimeMs the end time in milliseconds.
   */
  public void showHistoryItemsRange(boolean showPlotFlag,long startTimeMs,
                                                              long endTimeMs)
  {
    showPlotDetailFlag = showPlotFlag;    //update flag to show plot or list
                                          //get system time in milliseconds
    final long curTimeMs = UtilFns.getSystemTimeSec() * 1000;
                                          //subtract 2 secs. and set it into
                                          // time-range panel as minimum time:
    timeRangePanel.setMinTime((startTimeMs > 0) ? startTimeMs - 2000 : startTimeMs);
    timeRangePanel.setMaxTime(curTimeMs);          //set max. time in panel
    timeRangePanel.setStartTime(startTimeMs);      //set start time in panel
    // An end of zero or less means "up to now".
    timeRangePanel.setEndTime((endTimeMs > 0) ? endTimeMs : curTimeMs);  //set end time
                                          //start initial history fetch:
    startParamHistoryFetch(false);
  }

  /**
   * Returns the parameter name.
   * @return The parameter name.
   */
  public String getParamName()
  {
    return paramName;
  }

  /**
   * Returns the parameter display name.
   * @return The parameter display name.
   */
  public String getDisplayName()
  {
    return displayName;
  }
}
