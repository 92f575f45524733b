package com.fendalia.trinetwatch.gui.plot;

import com.fendalia.trinetwatch.gui.Client;
import com.fendalia.trinetwatch.gui.ParamHistoryJPanel;
import com.fendalia.trinetwatch.gui.ParamInfoBlock;
import com.fendalia.trinetwatch.gui.SnwHandJButton;
import com.fendalia.trinetwatch.gui.StationDetailJPanel;
import com.fendalia.trinetwatch.gui.StationInfoBlock;
import com.fendalia.trinetwatch.ruleset.Criteria;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.util.IstiNotifyThread;
import com.fendalia.util.UtilFns;
import com.fendalia.util.ValueTimeBlock;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Class DetailsOverTimePlot displays a plot with values over time.
 */
public class DetailsOverTimePlot extends ValuesOverTimePlot
{
  private final List parametersListObj;
  private final StationDetailJPanel stationDetailPanelObj;
  private DetailsPerfHistDataLoader detailsPerfHistDataLoaderObj;
  private boolean adjustDividerLocFlag = true;
  private int lastLowerPanelHeightVal = 0;

  private final DetailMenuItemsMgr detailMenuItemsMgrObj =
                                                     new DetailMenuItemsMgr();

  /**
   * Creates a values over time plot.
   * @param sDetailPanel StationDetailJPanel
   * @param paramsListObj list of ParamInfoBlock objects
   */
  public DetailsOverTimePlot(StationDetailJPanel sDetailPanel,
                                      List paramsListObj)
  {
    super(sDetailPanel.getClientObj(),0);
    // The snapshot override must be set before any value blocks are added, so that range
    // calculations use the snapshot time as the plot end.
    final long snapshotTime;   //do this after 'super' call and before components are added
    if((snapshotTime=sDetailPanel.getSnapshotTimeVal()) > 0L)
      setEndTimeOverrideValue(snapshotTime);
    stationDetailPanelObj = sDetailPanel;
    parametersListObj = paramsListObj;
    Iterator iterObj = paramsListObj.iterator();

    //set fixed height and width of parameter buttons
    FontMetrics fontMetObj;
    // A temporary button is made only to read the font metrics that real parameter buttons will
    // use, so the widths measured match the rendered names.
    if((fontMetObj=new SnwHandJButton(clientObj,
                                              null).getButtonFontMetrics()
                                                                  ) != null)
    {  //able to retrieve font metrics OK
      int maxLen = 0;
      while(iterObj.hasNext())
      {  //for each parameter block object
        Object obj;
        if((obj=iterObj.next()) instanceof ParamInfoBlock)
        {  //entry is parameter block
          int nameLen = fontMetObj.stringWidth(((ParamInfoBlock)obj).
                                                              getDisplayName());
          if(nameLen > maxLen) //if new max length then
            maxLen = nameLen;  //save max length
        }
      }
      if(maxLen > 0)   //if max length OK then
        setButtonWidthValue(maxLen+5);  //set button max width
      // The preferred height is clamped to 12..30. These bounds match the minimum and maximum
      // sizes set in 'createButton'.
      if((prefButtonHeightValue=fontMetObj.getHeight()) < MIN_BUTTON_HEIGHTVAL)
        prefButtonHeightValue = MIN_BUTTON_HEIGHTVAL;  //if small then adjust
      else if(prefButtonHeightValue > MAX_BUTTON_HEIGHTVAL)
        prefButtonHeightValue = MAX_BUTTON_HEIGHTVAL;  //if big then adjust
    }

    //create a list if none provided
    iterObj = paramsListObj.iterator();
    while(iterObj.hasNext())
    {  //for each parameter data block
      final Object obj;
      if((obj=iterObj.next()) instanceof ParamInfoBlock)
      {  //entry is parameter block
        final ParamInfoBlock pBlockObj = (ParamInfoBlock)obj;
        List perfList;
        // Every parameter is given a performance list before plotting, so 'addValueTimeBlocks'
        // always receives a non-null list.
        if((perfList=pBlockObj.getPerformanceListObj()) == null)
        {  //no list was defined; create basic ValueTimeBlock
          perfList = new Vector();
          perfList.add(pBlockObj.createPerformanceBlock());
          pBlockObj.setPerformanceListObj(perfList);
        }
        zoomMouseListenerObj.addListenerToComp(addValueTimeBlocks(pBlockObj,
                                                            perfList));
      }
    }

    // Ranges are computed from the initial blocks before the loader thread starts prepending
    // history, which then calls 'updatePlot' again.
    updatePlot(true);     //recalculate range values
    detailsPerfHistDataLoaderObj = new DetailsPerfHistDataLoader();
    detailsPerfHistDataLoaderObj.start();   //start 'perf hist'
                            //add listener for changing button panel size:
    lowerPanel.addComponentListener(new ComponentAdapter()
    {
      public void componentResized(ComponentEvent evtObj)
      {
        // The handler is deferred to the event thread so it reads the settled panel height after
        // layout.
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            final int lHeightVal;
            if((lHeightVal=lowerPanel.getHeight()) !=
                                                lastLowerPanelHeightVal)
            {  //lower panel height has changed
              // The first nonzero height only records a baseline. Later changes shift the divider
              // by the same delta, in the opposite direction, so the plot area keeps its size
              // while the button panel grows or shrinks.
              if(lastLowerPanelHeightVal > 0)
              {  //was not just created (not valid height when zero)
                final int hDeltaVal = lHeightVal - lastLowerPanelHeightVal;
                final int locVal;    //move divider location same amount
                // A divider location of zero or less is treated as not yet placed and is left
                // alone.
                if((locVal=stationDetailPanelObj.getSplitPaneDividerLoc()) > 0)
                  stationDetailPanelObj.setSplitPaneDividerLoc(
                                                  locVal-hDeltaVal);
              }
              lastLowerPanelHeightVal = lHeightVal;
            }
          }
        });
      }
    });
  }

  /**
   * Closes the performance lists for all parameter blocks.
   */
  public void closePerformanceLists()
  {
    final DetailsPerfHistDataLoader loaderObj;
    // The field is copied to a local because the loader thread sets it to null when it finishes.
    if((loaderObj=detailsPerfHistDataLoaderObj) != null)
      loaderObj.terminate();    //stop work on 'perf hist' list
    final Iterator iterObj = parametersListObj.iterator();
    while(iterObj.hasNext())
    {  //for each parameter block object
      final Object obj;
      if((obj=iterObj.next()) instanceof ParamInfoBlock)
      {  //entry is parameter block
        ((ParamInfoBlock)obj).setPerformanceListObj(null);
      }
    }
  }

  /**
   * Sets up a "fire EDT to adjust station detail panel's divider location
   * when repaint takes place" flag.
   */
  public void fireDividerLocAdjustment()
  {
    adjustDividerLocFlag = true;
  }

  /**
   * Creates a button for showing history.
   * @param itemObj the object to be represented by this button
   * @return the Component of the button
   */
  protected JComponent createButton(Object itemObj)
  {
    if(itemObj instanceof ParamInfoBlock)
    {  //object is parameter block
      final ParamInfoBlock pBlockObj = (ParamInfoBlock)itemObj;
      final SnwHandJButton buttonObj = new SnwHandJButton(clientObj,
                                                  pBlockObj.getDisplayName());
      final Dimension minButtonSize = new Dimension(buttonWidthValue,MIN_BUTTON_HEIGHTVAL);
      final Dimension prefButtonSize =
                         new Dimension(buttonWidthValue,prefButtonHeightValue);
      final Dimension maxButtonSize =
                        new Dimension(buttonWidthValue,MAX_BUTTON_HEIGHTVAL);
      buttonObj.setMinimumSize(minButtonSize);
      buttonObj.setPreferredSize(prefButtonSize);
      buttonObj.setMaximumSize(maxButtonSize);
      buttonObj.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {
          // 'perf' detail parameters open as a list, and all other parameters open as a graph.
          showParamHistoryAtCurrentZoom(pBlockObj,
                        !Client.isPerfDetailParamName(pBlockObj.getName()));
        }
      });
                          //add listener for popup menu:
      buttonObj.addMouseListener(new MouseAdapter()
      {
        public void mousePressed(MouseEvent evtObj)
        {
          checkEvent(evtObj);
        }

        public void mouseReleased(MouseEvent evtObj)
        {
          checkEvent(evtObj);
        }

        private void checkEvent(MouseEvent evtObj)
        {
          if(evtObj.isPopupTrigger())
          {  //is popup-trigger event
            final Client clientObj;
            if((clientObj=stationDetailPanelObj.getClientObj()) != null)
            {  //have reference to main client
                     //show item specific popup menu for this button:
              clientObj.showItemDetailPopupMenu(evtObj,
                        pBlockObj.getStationInfoBlock(),
                        detailMenuItemsMgrObj.getItemsArr(pBlockObj));
            }
          }
        }
      });
      buttonObj.setToolTipText("Show displayed history for \"" +
                                        pBlockObj.getDisplayName() + "\"");
      return buttonObj;
    }
    return super.createButton(itemObj);
  }

  /**
   * Paints the object to a Graphics surface.
   * @param graphicsObj Graphics object
   */
  protected void paintComponent(Graphics graphicsObj)
  {
    super.paintComponent(graphicsObj);
    if(adjustDividerLocFlag)
    {  //flag set indicating need to adjust divider location
      // The flag is cleared before the update is queued, so one request causes a single adjustment
      // even though painting repeats.
      adjustDividerLocFlag = false;    //clear flag
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {                        //calculate height of all parameter buttons:
          final int iPanelHgt = innerPanel.getHeight();
          final int lPanelHgt = lowerPanel.getHeight();
          final int bPanelHgt = (getBottomPanel() != null) ?
                                          getBottomPanel().getHeight() : 0;
                //adjust for banner, and lower and inner panels:
          final int pHeightVal = iPanelHgt + lPanelHgt + bPanelHgt + 6;
                             //set divider location:
          stationDetailPanelObj.setSplitPaneDividerLoc(
                    stationDetailPanelObj.getMainHostPanelHeight()-pHeightVal-
                                  stationDetailPanelObj.getSplitPaneDividerSize());
        }
      });
    }
  }

  /**
   * Processes a mouse double-click event that has taken place on an object
   * in the plot.
   * @param itemObj the item clicked on (or a 'ValueTimeBlock' with object)
   */
  protected void processMouseDoubleClick(Object itemObj)
  {
    if(itemObj instanceof ParamInfoBlock)
    {  //clicked item is parameter block
      showParamHistoryAtCurrentZoom(((ParamInfoBlock)itemObj),
                        !Client.isPerfDetailParamName(
                                          ((ParamInfoBlock)itemObj).getName()));
    }
  }

  /**
   * Called when an event has taken place that is a "popup menu" trigger.
   * @param evtObj the mouse event that happened
   * @param itemObj the item clicked on (or a 'ValueTimeBlock' with object)
   * @param timeVal the matching time if the item is a 'ValueTimeBlock'
   * object, or -1 otherwise
   */
  protected void processMousePopupTrigger(MouseEvent evtObj,Object itemObj,
                                                            long timeVal)
  {
    if(itemObj instanceof ParamInfoBlock)
    {  //clicked item is parameter block
      final ParamInfoBlock pBlockObj = (ParamInfoBlock)itemObj;
              //show item specific popup menu for this button:
      clientObj.showItemDetailPopupMenu(evtObj,
            pBlockObj.getStationInfoBlock(),
            detailMenuItemsMgrObj.getItemsArr(pBlockObj),
            UtilFns.timeMillisToString(timeVal*1000,getTimeGMTFlag()),
            timeVal,zoomMenuItemsMgrObj.getItemsArr(displayZoomedFlag,timeVal));
    }
  }

  /**
   * Displays the history plot/list for the given parameter block within
   * the range of the current plot zoom.
   * @param blockObj the 'ParamInfoBlock' object for the item to show history for
   * @param showPlotFlag true for a graphical plot; false for a list
   */
  protected void showParamHistoryAtCurrentZoom(
                               final ParamInfoBlock blockObj,final boolean showPlotFlag)
  {     //create dialog for request:
    final ParamHistoryJPanel panelObj = new ParamHistoryJPanel(null,blockObj,true);
             //calculate start and end timestamps in milliseconds from zoom:
    final long stTimeMs,endTimeMs;
    stTimeMs = getDisplayMinTimestamp() * 1000;
    // When the display ends at the current time, the end-time override is used. This value may be
    // zero when no snapshot time is set.
    endTimeMs = (isDisplayMaxTimeCurrent() ?
                      getEndTimeOverrideValue() : getDisplayMaxTimestamp()) * 1000;
             //open dialog and display data:
    panelObj.showHistoryItemsRange(showPlotFlag,stTimeMs,endTimeMs);
  }

  /**
   * Updates the status of a parameter entry by adding it's last performance
   * list entry if a new value is received.
   * @param entry the parameter entry
   */
  protected void updateEntry(ValueTimeBlockPlot.Entry entry)
  {
    // In snapshot mode the plot is frozen at the snapshot time, so live values are not appended.
    if(stationDetailPanelObj.getSnapshotTimeVal() <= 0L)
    {  //not in snapshot mode
      if(entry.itemObj instanceof ParamInfoBlock)
      {  //object is parameter block
        ((ParamInfoBlock)entry.itemObj).
                           checkPerformanceList(System.currentTimeMillis());
      }
      else
      {
            System.err.println("DetailsOverTimePlot.updateEntry - " +
                                          "invalid entry item:  " + entry.itemObj);
      }
    }
  }

  /**
   * Loads consolidated 'perf' history for the given parameter block.
   * @param paramBlockObj the 'ParamInfoBlock' object for the parameter
   * to show history for
   * @param startTimeMs start time in milliseconds for history or zero if none
   * @param endTimeMs end time in milliseconds for history
   */
  protected void loadDetailPerfHistData(final ParamInfoBlock paramBlockObj,
                                                 final long startTimeMs,final long endTimeMs)
  {
    final String paramName = paramBlockObj.getName();
    final StationInfoBlock sBlockObj;
    final String stationName;
    if((sBlockObj=paramBlockObj.getStationInfoBlock()) != null &&
                                (stationName=sBlockObj.getName()) != null)
    {  //station block OK
            //calc start offset relative to now (secs so match 'endOffsSecs'):
      final long startTimeSec = startTimeMs / 1000;
      long curTimeVal = System.currentTimeMillis();
      // A start time of zero or less means no lower bound, so the start offset is zero and the
      // fetch is not bounded from below. Otherwise the offset is the age of the start time
      // relative to now, rounded by adding 500 ms before dividing.
      long startOffsSecs = (startTimeMs <= 0) ? 0 :
                                     (curTimeVal - startTimeMs + 500) / 952;
            //calc end offset relative to now:
      long endOffsSecs = (curTimeVal - endTimeMs) / 1000;

      String dataStr,critStr;
      Collection fetchedBlksList;
      Criteria criteriaObj = null;
      ValueTimeBlock savedBlockObj;  //first value before start time or null
      ValueTimeBlock lastAddedBlockObj;  //last block added or null
      ArrayList histDataList;
      Iterator iterObj;
      Object obj;
      boolean inRangeFlag,hasNextFlag;
      // At most two passes are made. The first pass uses the requested start offset. If the
      // fetched list does not reach back far enough to supply a value at or before the start time,
      // the loop re-fetches once with a start offset of zero and a fresh end offset. The second
      // pass always stores whatever it gathered and returns.
      while(true)
      {  //repeat for each available hist data list
        try
        {      //fetch performance list by calling history service:
          dataStr = clientObj.fetchParameterHistory(stationName,
                                paramName,startOffsSecs,endOffsSecs);
          if(dataStr == null)      //if data not received OK then
            break;            //exit processing loop
        }
        catch(Exception ex)
        {  //some type of exception error; display message
          dataStr = null;
          System.err.println("'loadDetailPerfHistData' fetch error:  " + ex);
          break;                //exit processing loop
        }
             //process results from fetch:
        fetchedBlksList = Client.processFetchedHistoryString(dataStr);
        if(fetchedBlksList == null)
        {  //not able to convert string
          System.err.println(
                "Unable to process detail performance history data " +
                   "for parameter \"" + paramName + "\"");
          break;                //exit processing loop
        }

        //at this point list has been retrieved successfully

        if(criteriaObj == null &&
                 !Client.isPerfDetailParamName(paramName))
        {  //no criteria yet and is not in 'perf' detail group; attempt fetch
          try
          {  //fetch performance criteria by calling history service:
            critStr = clientObj.fetchParameterCompSet(stationName,paramName);
          }
          catch(Exception ex)
          {  //some type of exception error; display message
            critStr = null;
            System.err.println("'loadDetailPerfHistData' " +
                                  "fetch critera error:  " + ex);
          }
          criteriaObj = Client.processFetchedCompSetString(critStr);
          if(criteriaObj == null)  //if no criteria then
            break;            //exit processing loop
        }
             //initialize block save and flag variables:

                //for each returned ValueTimeBlock object; load 'savedBlockObj' with
                //'ValueTimeBlock' for last value before start time (or null if none).
                //'lastAddedBlockObj' is set to last 'ValueTimeBlock' loaded so far.
                //'histDataList' is loaded with all values between start and end times.
        iterObj = fetchedBlksList.iterator();
        inRangeFlag = false;
        savedBlockObj = null;
        lastAddedBlockObj = null;
        histDataList = new ArrayList();
        hasNextFlag = iterObj.hasNext();
        while(hasNextFlag)
        {  //for each returned object
          if((obj=iterObj.next()) instanceof ValueTimeBlock)
          {  //object is ValueTimeBlock
            final ValueTimeBlock blockObj = (ValueTimeBlock)obj;
            if(inRangeFlag)    //if value within range then
            {  //save old values if different
              // Only value changes are recorded. A run of equal values keeps just its first block,
              // so each list entry marks a transition.
              if(lastAddedBlockObj == null || lastAddedBlockObj.data == null ||
                                !lastAddedBlockObj.data.equals(blockObj.data))
              {  //value has changed
                addBlkToList(histDataList,paramBlockObj,blockObj,criteriaObj);
                lastAddedBlockObj = blockObj;
              }
            }
            else if(blockObj.timestamp < startTimeSec)
            {  //time not yet within range; save this block for possible sync
              savedBlockObj = blockObj;     //save this value
            }
            else
            {        //time has passed range start or is within range
              // A block stamped exactly at the start time needs no synchronizing value. Any later
              // first block means the plot would otherwise begin with a gap, so the last value
              // seen before the start time is moved to the start time and added first.
              if(blockObj.timestamp != startTimeSec)
              {  //is time has passed range start or
                if(savedBlockObj != null)
                {  //is a saved value
                        //adjust timestamp and record value for sync:
                  savedBlockObj.timestamp = startTimeSec;
                  addBlkToList(histDataList,paramBlockObj,savedBlockObj,criteriaObj);
                  lastAddedBlockObj = savedBlockObj;
                }
                else if(startOffsSecs > 0)   //if saved list was used then
                {  //this is not first list; re-fetch with adjusted time range:
                  break;         //exit processing loop for this list fetch
                }
              }     //save this value if not same as previous value:
              if(lastAddedBlockObj == null ||
                         lastAddedBlockObj.data == null ||
                                !lastAddedBlockObj.data.equals(blockObj.data))
              {  //different value
                addBlkToList(histDataList,paramBlockObj,blockObj,criteriaObj);
                lastAddedBlockObj = blockObj;
              }
              inRangeFlag = true;      //indicate time is within range
            }
            if(!(hasNextFlag=iterObj.hasNext()))
            {  //last block of list reached
              // Every fetched block fell before the start time. The last of them is added at the
              // start time so the plot still shows the value in effect when the range begins.
              if(histDataList.size() <= 0 && savedBlockObj != null)
              {  //no history values added yet and is a saved value
                      //adjust timestamp and add to list for sync:
                savedBlockObj.timestamp = startTimeSec;
                addBlkToList(histDataList,paramBlockObj,savedBlockObj,criteriaObj);
              }
                     //update performance history list on param block:
              paramBlockObj.prependPerformanceListEntries(histDataList);
                   //make sure plot gets reloaded with new data:
              updatePlot(true);
              return;     //fetching successful; exit method
            }
          }
        }
        // This path is reached when the list was empty, or when the inner loop broke out to
        // re-fetch. On an empty first-pass list a second fetch is still made.
        if(startOffsSecs > 0)     //if first time through list
        {  //get new current time as end time and read performance list again:
          curTimeVal = System.currentTimeMillis();
          startOffsSecs = 0;
          endOffsSecs = (curTimeVal-endTimeMs)/1000;
        }
        else      //was second time through list; add existing list entries
        {  //update performance history list on param block:
          paramBlockObj.prependPerformanceListEntries(histDataList);
               //make sure plot gets reloaded with new data:
          updatePlot(true);
          return;           //exit method
        }
      }
    }
    else
    {
      System.err.println("'loadDetailPerfHistData' error:  " +
                                "No station info for param \"" + paramName + "\"");
    }
  }

  /**
   * Adds a history object to a performance list.
   * @param listObj the list to be added to
   * @param paramBlockObj the 'ParamInfoBlock' object for the parameter
   * to obtain a status level from (and used for creation of the block)
   * @param vtBlockObj the 'ValueTimeBlock' to be added to the list
   * @param critObj the criteria object to be used to parse levels and
   * when needing to convert string values to numeric or null if not to use
   */
  private void addBlkToList(List listObj,ParamInfoBlock paramBlockObj,
                                ValueTimeBlock vtBlockObj,Criteria critObj)
  {
    // Only string data is stored. Blocks carrying other data types are dropped silently.
    if(vtBlockObj.data instanceof String)
    {  //data is string; process its value
      final String dataStr = (String)vtBlockObj.data;
      StatusLevelTag sLevel = null;
      final Number numberObj;
      // When criteria exist, only numeric strings get a level. Non-numeric strings keep a null
      // level instead of falling back to the status-level table.
      if(critObj != null)
      {  //criteria block was retrieved
        if((numberObj=UtilFns.parseNumber(dataStr)) != null)
        {  //this is a numeric value; can use criteria block
          try      //valueToStatus throws Exception; if error then leave level null
            {sLevel = critObj.valueToStatus(numberObj);}
          catch(Exception ex)
            {}
        }
      }
      else if(statusLevelTableObj.containsKey(dataStr))
        sLevel = statusLevelTableObj.get(dataStr);
           //create performance block and save in list:
      listObj.add(paramBlockObj.createPerformanceBlock(dataStr,
                                   vtBlockObj.timestamp,sLevel));
    }
  }

  /**
   * Class DetailsPerfHistDataLoader
   */
  protected class DetailsPerfHistDataLoader extends IstiNotifyThread
  {
    /**
     * Creates the threads.
     */
    public DetailsPerfHistDataLoader()
    {
      super("DetailsPerfHistDataLoader");
      setDaemon(true);
    }

    /**
     * Method run in this thread
     */
    public void run()
    {
      try
      {
                    //get short duration to allow some hists to load first:
        waitForNotify(250);
        final long endTimeVal;  //get end time for hists:
        final long ovrTimeVal;
        if((ovrTimeVal=getEndTimeOverrideValue()) > 0)
          endTimeVal = ovrTimeVal * 1000;
        else      //use current time
          endTimeVal = System.currentTimeMillis();
        double maxAgeVal;   //calculate start time:
        if((maxAgeVal=clientObj.getMaxAgeDetailPerfValuesDays()) <= 0.0)
          maxAgeVal = 2.0;     //if none specified for detail then use 2 days
        final long startTimeVal = endTimeVal -
                     (long)(maxAgeVal * 8.64E07);    //milliseconds per day
        Object obj;
        Iterator iterObj = parametersListObj.iterator();
        while(!isTerminated() && iterObj.hasNext())
        {  //for each item in parameters list; if still running
          if((obj=iterObj.next()) instanceof ParamInfoBlock)
          {  //item is parameter block
            loadDetailPerfHistData((ParamInfoBlock)obj,startTimeVal,endTimeVal);
          }
          waitForNotify(10);     //slow down to give mouse time to work
        }
      }
      catch(Exception ex)
      {
        System.err.println("Error in 'DetailsPerfHistDataLoader':  " + ex);
        ex.printStackTrace();
      }
      // Clearing the field marks the loader as finished, so 'closePerformanceLists' skips
      // terminating it.
      detailsPerfHistDataLoaderObj = null;
    }
  }


  /**
   * Class DetailMenuItemsMgr manages the menu items for a parameter
   * history button.
   */
  protected class DetailMenuItemsMgr implements ActionListener
  {
    protected static final String GRAPH_HIST_CMD =
                                 "Show Graph of Displayed History for Item";
    protected static final String LIST_HIST_CMD =
                                  "Show List of Displayed History for Item";
    protected static final String SELECT_HIST_CMD =
                                 "Select and Show History for Item";
    protected static final String SHOW_HELP_CMD = "Show Item Help Text";

    protected final JMenuItem[] detailMenuItemsArray = new JMenuItem[4];
    protected final JMenuItem graphHistMenuItemObj;
    protected final JMenuItem showHelpMenuItemObj;
    protected ParamInfoBlock itemParamInfoBlkObj = null;

    /**
     * Constructs the objects.
     */
    public DetailMenuItemsMgr()
    {
      JMenuItem itemObj;
      graphHistMenuItemObj = new JMenuItem(GRAPH_HIST_CMD);
      graphHistMenuItemObj.addActionListener(this);
      detailMenuItemsArray[0] = graphHistMenuItemObj;
      itemObj = new JMenuItem(LIST_HIST_CMD);
      itemObj.addActionListener(this);
      detailMenuItemsArray[1] = itemObj;
      itemObj = new JMenuItem(SELECT_HIST_CMD);
      itemObj.addActionListener(this);
      detailMenuItemsArray[2] = itemObj;
      showHelpMenuItemObj = new JMenuItem(SHOW_HELP_CMD);
      showHelpMenuItemObj.addActionListener(this);
      detailMenuItemsArray[3] = showHelpMenuItemObj;
    }

    /**
     * Returns the array of menu items to be used for the given
     * parameter block item.
     * @param blockObj the parameter info block for the item that
     * was right-clicked on
     * @return the array of menu items
     */
    public JMenuItem[] getItemsArr(ParamInfoBlock blockObj)
    {
      // The block is remembered here because one shared set of menu items serves every button.
      // Menu actions apply to the block from the most recent popup.
      itemParamInfoBlkObj = blockObj;
      // A null block shows all items. 'perf' detail parameters hide the graph and help items.
      final boolean showFlag = (blockObj != null) ?
         !Client.isPerfDetailParamName(blockObj.getName()) : true;
      graphHistMenuItemObj.setVisible(showFlag);
      showHelpMenuItemObj.setVisible(showFlag);
      return detailMenuItemsArray;
    }

    /**
     * Called when a menu item has been selected.
     * @param evtObj the event that occurred
     */
    public void actionPerformed(ActionEvent evtObj)
    {
      if(itemParamInfoBlkObj != null)
      {  //a popup menu invocation has been set up
        final String cmdStr = evtObj.getActionCommand();
        if(GRAPH_HIST_CMD.equals(cmdStr))
        {     //show history
          showParamHistoryAtCurrentZoom(itemParamInfoBlkObj,true);
        }
        else if(LIST_HIST_CMD.equals(cmdStr))
        {     //show history
          showParamHistoryAtCurrentZoom(itemParamInfoBlkObj,false);
        }
        else if(SELECT_HIST_CMD.equals(cmdStr))
        {     //show history
          itemParamInfoBlkObj.showHistorySelectPanel();
        }
        else if(SHOW_HELP_CMD.equals(cmdStr))
        {     //show help message
          itemParamInfoBlkObj.showParamHelpMsg();
        }
      }
    }
  }
}
