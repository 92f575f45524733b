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
 * Class DetailsOverTimePlot extends ValuesOverTimePlot for the details panels.
 */
public class DetailsOverTimePlot extends ValuesOverTimePlot
{
  private final List parametersListObj;
  private final StationDetailJPanel stationDetailPanelObj;
  private DetailsPerfHistDataLoader detailsPerfHistDataLoaderObj;
  private boolean adjustDividerLocFlag = true;
  private int lastLowerPanelHeightVal = 0;
  private final DetailMenuItemsMgr detailMenuItemsMgrObj = new DetailMenuItemsMgr();

  /**
   * Creates DetailsOverTimePlot using performance blocks stored within parameters.
   * @param sDetailPanel the station detail panel object for this instance.
   * @param paramsListObj the list of ParamInfoBlock objects to be displayed.
   */
  public DetailsOverTimePlot(StationDetailJPanel sDetailPanel, List paramsListObj)
  {
    // Zero is passed on to the superclass, which then sizes the plot from the button and font
    // settings made below.
    super(sDetailPanel.getClientObj(), 0);
    long snapshotTime;
    // A positive snapshot time pins the plot's end time to that moment, so the plot shows history
    // up to the snapshot and not up to now.
    if((snapshotTime=sDetailPanel.getSnapshotTimeVal()) > 0L)  //if using snapshot
    {  //set end time for snapshot
      setEndTimeOverrideValue(snapshotTime);
    }
    stationDetailPanelObj = sDetailPanel;
    parametersListObj = paramsListObj;
    Iterator iterObj = paramsListObj.iterator();
    FontMetrics fontMetObj;
    // A throwaway button is built only to read the font metrics that real parameter buttons will
    // use. If no metrics come back, the default button width and height are kept.
    if((fontMetObj=new SnwHandJButton(clientObj,(String)null).getButtonFontMetrics())
          != null)
    {  //able to get font metrics
      int maxLen = 0;
      Object obj;
      while(iterObj.hasNext())
      {  //for each object in list; get longest name length
        if((obj=iterObj.next()) instanceof ParamInfoBlock)
        {  //object found is of ParamInfoBlock; use display name string
          final int nameLen =
                    fontMetObj.stringWidth(((ParamInfoBlock)obj).getDisplayName());
          if(nameLen > maxLen)     //if larger then save
            maxLen = nameLen;
        }
      }
      // The 5 pixels are padding added to the widest display name. For example, a widest name of
      // 80 pixels gives buttons 85 pixels wide.
      if(maxLen > 0)             //if string found then set width value
        setButtonWidthValue(maxLen+5);
      // The preferred button height is clamped to 12..30, which matches the minimum and maximum
      // sizes set in createButton.
      if((prefButtonHeightValue=fontMetObj.getHeight()) < 12)
      {
        prefButtonHeightValue = 12;
      }
      else if(prefButtonHeightValue > 30)
      {
        prefButtonHeightValue = 30;
      }
    }
    // A fresh iterator is needed because the one above may already have been used up by the width
    // scan.
    iterObj = paramsListObj.iterator();
    Object obj;
    while(iterObj.hasNext())
    {  //for each object in list; add its value-time blocks to plot list
      if((obj=iterObj.next()) instanceof ParamInfoBlock)
      {  //object found is of ParamInfoBlock
        final ParamInfoBlock pBlockObj = ((ParamInfoBlock)obj);
        List perfList;
        // A parameter with no history list gets a one-entry list built from its current status, so
        // it still has a block to plot before any history arrives.
        if((perfList=pBlockObj.getPerformanceListObj()) == null)
        {  //no performance data list present; create it using current status
          perfList = new Vector();  //create value-time list for parameter
          perfList.add(pBlockObj.createPerformanceBlock());
          pBlockObj.setPerformanceListObj(perfList);   //set as perf list in object
        }
        zoomMouseListenerObj.addListenerToComp(      //add listener to blocks
                                          addValueTimeBlocks(pBlockObj,perfList));
      }
    }
    // The plot is drawn from the current data first. The loader thread started next prepends
    // history afterwards and redraws.
    updatePlot(true);           //make sure display is drawn
    detailsPerfHistDataLoaderObj = new DetailsPerfHistDataLoader();
    detailsPerfHistDataLoaderObj.start();         //start loader thread
    lowerPanel.addComponentListener(new ComponentAdapter()
    {
      public void componentResized(ComponentEvent evtObj)
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            final int lHeightVal = lowerPanel.getHeight();
            if(lHeightVal != lastLowerPanelHeightVal)
            {
              // The first resize only records a baseline height. After that, the divider moves
              // opposite to the height change, so that if the lower panel grows by 20, the divider
              // moves up by 20.
              if(lastLowerPanelHeightVal > 0)
              {
                final int hDeltaVal = lHeightVal - lastLowerPanelHeightVal;
                final int locVal;
                // The divider is adjusted only when the split pane reports a positive location.
                if((locVal=stationDetailPanelObj.getSplitPaneDividerLoc()) > 0)
                  stationDetailPanelObj.setSplitPaneDividerLoc(locVal - hDeltaVal);
              }
              lastLowerPanelHeightVal = lHeightVal;
            }
          }
        });
      }
    });
  }

  /**
   * Terminates background threads and releases allocated lists.
   */
  public void closePerformanceLists()
  {
    final DetailsPerfHistDataLoader loaderObj;
    // The field is copied to a local because the loader thread sets it to null when it finishes.
    if((loaderObj=detailsPerfHistDataLoaderObj) != null)
      loaderObj.terminate();
    // Clearing each parameter's list lets the next plot of that parameter rebuild it from the
    // current status.
    Iterator iterObj = parametersListObj.iterator();
    Object obj;
    while(iterObj.hasNext())
    {  //for each object in list; close its value-time list
      if((obj=iterObj.next()) instanceof ParamInfoBlock)
      {  //object found is of ParamInfoBlock
        ((ParamInfoBlock)obj).setPerformanceListObj(null);
      }
    }
  }

  /**
   * Sets a flag to cause the next 'repaint()' to recalculate the divider
   * location.
   */
  public void fireDividerLocAdjustment()
  {
    adjustDividerLocFlag = true;
  }

  /**
   * Creates the button used for the given object.  This is a convenience
   * method to help automate the button generation.
   * @param itemObj the object some method will be performed for in response
   * to the button click.
   * @return the JComponent that was created.
   */
  protected JComponent createButton(Object itemObj)
  {
    if(itemObj instanceof ParamInfoBlock)
    {  //object is of ParamInfoBlock; create special button for it
      final ParamInfoBlock pBlockObj = (ParamInfoBlock)itemObj;
      final SnwHandJButton buttonObj = new SnwHandJButton(clientObj,pBlockObj.getDisplayName());
      // These bounds have to agree with the 12..30 clamp applied to prefButtonHeightValue in the
      // constructor.
      Dimension minButtonSize = new Dimension(buttonWidthValue,
                                                              12);
      Dimension prefButtonSize = new Dimension(buttonWidthValue,prefButtonHeightValue);
      Dimension maxButtonSize = new Dimension(buttonWidthValue, 30);
      buttonObj.setMinimumSize(minButtonSize);
      buttonObj.setPreferredSize(prefButtonSize);
      buttonObj.setMaximumSize(maxButtonSize);
      buttonObj.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {
          // Perf-statistics parameters open as a text list, and all other parameters open as a
          // graph.
          showParamHistoryAtCurrentZoom(pBlockObj,!Client.isPerfDetailParamName(pBlockObj.getName()));
        }
      });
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

        // Both press and release are checked because the platform decides which of the two is the
        // popup trigger.
        private void checkEvent(MouseEvent evtObj)
        {
          if(evtObj.isPopupTrigger())
          {
            final Client clientObj;
            if((clientObj=stationDetailPanelObj.getClientObj()) != null)
            {  //client reference object is available
              clientObj.showItemDetailPopupMenu(
                        evtObj,pBlockObj.getStationInfoBlock(),detailMenuItemsMgrObj.getItemsArr(pBlockObj));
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
   * Paints this component and, if requested, recalculates the split-pane
   * divider location.
   * @param graphicsObj the <code>Graphics</code> object to paint with.
   */
  protected void paintComponent(Graphics graphicsObj)
  {
    super.paintComponent(graphicsObj);
    // The flag is cleared before the work is queued, so repeated repaints schedule only one
    // adjustment. The work is deferred so that the panel heights reflect the layout that has just
    // finished.
    if(adjustDividerLocFlag)
    {
      adjustDividerLocFlag = false;
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          final int iPanelHgt = innerPanel.getHeight();
          final int lPanelHgt = lowerPanel.getHeight();
          final int bPanelHgt = (getBottomPanel() != null) ?
                                                getBottomPanel().getHeight() : 0;
          // The divider is placed so the lower area exactly fits the inner, lower and bottom
          // panels plus a 6-pixel margin. For example, a host of 600 with panels 300+40+20 (+6)
          // and a divider size of 5 puts the divider at 229.
          final int pHeightVal = iPanelHgt + lPanelHgt + bPanelHgt + 6;
          stationDetailPanelObj.setSplitPaneDividerLoc(
                            stationDetailPanelObj.getMainHostPanelHeight() -
                  pHeightVal - stationDetailPanelObj.getSplitPaneDividerSize());
        }
      });
    }
  }

  /**
   * Processes a mouse button double-click event.
   * @param itemObj the item associated with the mouse-click event.
   */
  protected void processMouseDoubleClick(Object itemObj)
  {
    if(itemObj instanceof ParamInfoBlock)
    {
      showParamHistoryAtCurrentZoom(
       (ParamInfoBlock)itemObj,!Client.isPerfDetailParamName(((ParamInfoBlock)itemObj).getName()));
    }
  }

  /**
   * Processes a popup-trigger event (e.g. right mouse button on
   * Windows OS).
   * @param evtObj the event associated with the request.
   * @param itemObj the item associated with the mouse-click event.
   * @param timeVal the time (in seconds) associated with the event.
   */
  protected void processMousePopupTrigger(final MouseEvent evtObj,
                                              final Object itemObj, final long timeVal)
  {
    if(itemObj instanceof ParamInfoBlock)
    {
      final ParamInfoBlock pBlockObj = (ParamInfoBlock)itemObj;
      clientObj.showItemDetailPopupMenu(evtObj,pBlockObj.getStationInfoBlock(),
                                         detailMenuItemsMgrObj.getItemsArr(pBlockObj),UtilFns.timeMillisToString(
              timeVal*1000L,getTimeGMTFlag()),timeVal,zoomMenuItemsMgrObj.getItemsArr(displayZoomedFlag,timeVal));
    }
  }

  /**
   * Shows parameter history at current zoom level.
   * @param blockObj the parameter info block to show the history for.
   * @param showPlotFlag true to show history in plot; false for text.
   */
  protected void showParamHistoryAtCurrentZoom(
      final ParamInfoBlock blockObj, final boolean showPlotFlag)
  {         //create history panel and populate with data for current zoom level:
    // Plot timestamps are in seconds, so they are converted to milliseconds. When the display
    // extends to the current time, the override end time is used instead.
    new ParamHistoryJPanel(null,blockObj,true).showHistoryItemsRange(showPlotFlag,
        getDisplayMinTimestamp()*1000L,
        (isDisplayMaxTimeCurrent() ? getEndTimeOverrideValue() : getDisplayMaxTimestamp())*1000L);
  }

  /**
   * A method to determine the parameter and if is found will call
   * pBlockObj.checkPerformanceList with the current time. This will update the
   * list if it is needed.
   * @param entry value-time plot list entry
   */
  protected void updateEntry(ValueTimeBlockPlot.Entry entry)
  {
    // In snapshot mode the lists are left frozen, so entries are not refreshed against the wall
    // clock.
    if(stationDetailPanelObj.getSnapshotTimeVal() <= 0L) //if not using snapshot
    {
      if (entry.itemObj instanceof ParamInfoBlock) {
        ((ParamInfoBlock)entry.itemObj).checkPerformanceList(System.currentTimeMillis());
      }
      else {
        System.err.println("DetailsOverTimePlot.updateEntry - invalid entry item:  " +
                           entry.itemObj);
      }
    }
  }

  /**
   * Loads (or fills in any missing at start) value-time blocks into the
   * performance history list for a given parameter.
   * @param paramBlockObj the parameter info block to show the history for.
   * @param startTimeMs start time (milliseconds since 1/1/1970).
   * @param endTimeMs end time (milliseconds since 1/1/1970).
   */
  protected void loadDetailPerfHistData(ParamInfoBlock paramBlockObj,
                                        long startTimeMs, long endTimeMs)
  {     //get station & parameter names for parameter block
    final String paramName = paramBlockObj.getName();
    final StationInfoBlock sBlockObj;
    final String stationName;
    if((sBlockObj = paramBlockObj.getStationInfoBlock()) != null &&
        (stationName = sBlockObj.getName()) != null)
    {
      final long startTimeSec = startTimeMs / 1000L; //in seconds
      long curTimeVal = System.currentTimeMillis();
      //calc offsets (in seconds); start offset divides by 952 instead of
      //  1000 so that the fetch reaches somewhat before the start time:
      long startOffsSecs = (startTimeMs > 0L) ?
          (curTimeVal-startTimeMs+500L) / 952L : 0L;
      long endOffsSecs = (curTimeVal-endTimeMs) / 1000L;
      Criteria criteriaObj = null;    //no criteria for perf-statistics
      Collection fetchedBlksList;
      String dataStr;
      // The loop fetches at most twice. If the first fetch begins inside the range and there is no
      // earlier block, it retries with a start offset of 0.
      while(true)
      {     //loop until have valid values list
        try
        {   //fetch parameter status history data:
          dataStr = clientObj.fetchParameterHistory(stationName, paramName,
                                                    startOffsSecs, endOffsSecs);
        }
        catch(Exception ex)
        {
          dataStr = null;
          System.err.println("'loadDetailPerfHistData' fetch error:  " + ex);
        }
        if(dataStr == null)  //if no data returned then
          return;
        //parse history value-time list string:
        fetchedBlksList = Client.processFetchedHistoryString(dataStr);
        if(fetchedBlksList == null)
        {
          System.err.println("Unable to process detail performance " +
                             "history data for parameter \"" + paramName + "\"");
          return;
        }
        // The comparison set is fetched once, and only for parameters that are not
        // perf-statistics. A missing set aborts the load.
        if(criteriaObj == null && !Client.isPerfDetailParamName(paramName))
        {    //if not fetched yet and not perf-statistics parameter then
          try
          {  //fetch comparison-set string
            dataStr = clientObj.fetchParameterCompSet(stationName, paramName);
          }
          catch(Exception ex)
          {
            dataStr = null;
            System.err.println("'loadDetailPerfHistData' fetch critera error:  " + ex);
          }
          //parse comparison-set string:
          criteriaObj = Client.processFetchedCompSetString(dataStr);
          if(criteriaObj == null)      //if no data returned then
            return;
        }
        //process all of the fetched value-time blocks:
        boolean inRangeFlag = false;
        ValueTimeBlock savedBlockObj = null;
        ValueTimeBlock lastAddedBlockObj = null;
        ValueTimeBlock blockObj;
        Object obj;
        final ArrayList histDataList = new ArrayList();
        final Iterator iterObj = fetchedBlksList.iterator();
        boolean hasNextFlag = iterObj.hasNext();
        while(hasNextFlag)
        {  //for each value-time block from string
          if((obj=iterObj.next()) instanceof ValueTimeBlock)
          {  //next object is of ValueTimeBlock type
            blockObj = (ValueTimeBlock)obj;
            // Once the range is reached, consecutive blocks with equal data are collapsed so that
            // only value changes are added.
            if(inRangeFlag)
            {  //time range has been reached
              if(lastAddedBlockObj == null ||
                 lastAddedBlockObj.data == null ||
                 !lastAddedBlockObj.data.equals(blockObj.data))
              {  //block data not same as last processed block data
                addBlkToList(histDataList,paramBlockObj,blockObj,criteriaObj);
                lastAddedBlockObj = blockObj;
              }
            }
            else if(blockObj.timestamp < startTimeSec)
            {  //time range not reached yet
              savedBlockObj = blockObj;             //save as previous setting
            }
            else
            {  //time range just reached (equal or after first)
              //check if have skipped time range start
              if(blockObj.timestamp != startTimeSec)
              {  //have skipped time range start
                // The last block before the range is moved to the range start, so the plot has a
                // known value at its left edge. This changes the timestamp of the fetched block
                // itself.
                if(savedBlockObj != null)
                {     //do not have first time value of range
                  savedBlockObj.timestamp = startTimeSec;      //assign range start
                  addBlkToList(histDataList,paramBlockObj,savedBlockObj,criteriaObj);
                  lastAddedBlockObj = savedBlockObj;
                }
                else if(startOffsSecs > 0L)
                  break;             //if no previous setting then fetch again
              }
              //check last add and if not same then process
              if(lastAddedBlockObj == null ||
                 lastAddedBlockObj.data == null ||
                 !lastAddedBlockObj.data.equals(blockObj.data))
              {  //block data not same as last processed block data
                addBlkToList(histDataList,paramBlockObj,blockObj,criteriaObj);
                lastAddedBlockObj = blockObj;
              }
              inRangeFlag = true;
            }
            if(!(hasNextFlag=iterObj.hasNext()))
            {  //no more data in list
              //if no entries added and have previous block then use it
              if(histDataList.size() <= 0 && savedBlockObj != null)
              {     //assign time-range starting time stamp to last block
                savedBlockObj.timestamp = startTimeSec;    //add block to list
                addBlkToList(histDataList,paramBlockObj,savedBlockObj,criteriaObj);
              }
              // Fetched history is placed ahead of the existing entries, which already hold newer
              // or current status.
              paramBlockObj.prependPerformanceListEntries(histDataList);
              updatePlot(true);
              return;
            }
          }
        }
        // This point is reached only by the break above, or by a list that is empty or has no
        // ValueTimeBlock at its end.
        if(startOffsSecs > 0L)
        {  //fetch again with the full range up to the end time
          curTimeVal = System.currentTimeMillis();
          startOffsSecs = 0L;
          endOffsSecs = (curTimeVal-endTimeMs) / 1000L;
        }
        else
        {  //end of block list reached
          paramBlockObj.prependPerformanceListEntries(histDataList);
          updatePlot(true);
          return;
        }
      }
    }
    else
    {
      System.err.println("'loadDetailPerfHistData' error:  No station " +
                         "info for param \"" + paramName + "\"");
    }
  }

  private void addBlkToList(List listObj,ParamInfoBlock paramBlockObj,
                                 ValueTimeBlock vtBlockObj,Criteria critObj)
  {
    // Blocks whose data is not a String are skipped.
    if(vtBlockObj.data instanceof String)    //if valid block object type then
    {
      final String dataStr = (String)vtBlockObj.data;       //get value string
      StatusLevelTag sLevel = null;       //create initial param level
      // With criteria, the level is computed from the numeric value. Without criteria, the string
      // is looked up as a named status level. Otherwise the level stays null.
      if(critObj != null)
      {  //criteria found for parameter value
        final Number numberObj;
        if((numberObj=UtilFns.parseNumber(dataStr)) != null)
        {  //number parsed OK from parameter value string
          try
          {  //analyze value using criteria
            sLevel = critObj.valueToStatus(numberObj);
          }
          catch(Exception ex)
          {  //shouldn't have error; ignore if so
          }
        }
      }
      else if(statusLevelTableObj.containsKey(dataStr))
      {  //status level (enum) for string value found
        sLevel = statusLevelTableObj.get(dataStr);
      }
      //create performance block and add to list:
      listObj.add(paramBlockObj.createPerformanceBlock(
                                     dataStr,vtBlockObj.timestamp,sLevel));
    }
  }

  /**
   * Thread for getting the history data for all of the parameters in the given
   * list
   */
  protected class DetailsPerfHistDataLoader extends IstiNotifyThread
  {
    public DetailsPerfHistDataLoader()
    {
      super("DetailsPerfHistDataLoader");
      setDaemon(true);
    }

    public void run()
    {
      try
      {
        // This short wait gives the panel time to finish its initial display before any fetching
        // starts.
        waitForNotify(250);
        final long endTimeVal;
        final long ovrTimeVal;
      //use override time if available otherwise use current time:
        if((ovrTimeVal=getEndTimeOverrideValue()) > 0L)  //if override time then
          endTimeVal = ovrTimeVal*1000L;
        else     //not using snapshot; use current time
          endTimeVal = System.currentTimeMillis();
        double maxAgeVal;
        if((maxAgeVal=clientObj.getMaxAgeDetailPerfValuesDays()) <= 0.0)
          maxAgeVal = 2.0;           //use default value of two days
        // The start is maxAgeVal days before the end. For example, 2.0 days is 172800000 ms.
        final long startTimeVal = endTimeVal - (long)(maxAgeVal*86400000);
      //load data into each of the detail performance history data lists:
        final Iterator iterObj = parametersListObj.iterator();
        ParamInfoBlock blkObj;
        Object obj;
        // The loop checks for termination between parameters, so closing the panel stops further
        // fetches.
        while(!isTerminated() && iterObj.hasNext())
        {
          if((obj=iterObj.next()) instanceof ParamInfoBlock)
          {
            blkObj = (ParamInfoBlock)obj;
            loadDetailPerfHistData(blkObj,startTimeVal,endTimeVal);
          }
          waitForNotify(10);
        }
      }
      catch(Exception ex)
      {
        System.err.println("Error in 'DetailsPerfHistDataLoader':  " + ex);
        ex.printStackTrace();
      }
      // Clearing the field marks the loader as finished on every exit path.
      detailsPerfHistDataLoaderObj = null;
    }
  }

  /**
   * Menu items manager for right-click menu.
   */
  protected class DetailMenuItemsMgr implements ActionListener
  {
    protected static final String GRAPH_HIST_CMD = "Show Graph of Displayed History for Item";
    protected static final String LIST_HIST_CMD = "Show List of Displayed History for Item";
    protected static final String SELECT_HIST_CMD = "Select and Show History for Item";
    protected static final String SHOW_HELP_CMD = "Show Item Help Text";
    protected final JMenuItem[] detailMenuItemsArray = new JMenuItem[4];
    protected final JMenuItem graphHistMenuItemObj;
    protected final JMenuItem showHelpMenuItemObj;
    protected ParamInfoBlock itemParamInfoBlkObj = null;
    
    public DetailMenuItemsMgr()
    {      //create item for showing graph of history
      graphHistMenuItemObj = new JMenuItem(GRAPH_HIST_CMD);
      graphHistMenuItemObj.addActionListener(this);
      detailMenuItemsArray[0] = graphHistMenuItemObj;
    //create item for showing list of history
      JMenuItem itemObj = new JMenuItem(LIST_HIST_CMD);
      itemObj.addActionListener(this);
      detailMenuItemsArray[1] = itemObj;
    //create item for selecting and showing history
      itemObj = new JMenuItem(SELECT_HIST_CMD);
      itemObj.addActionListener(this);
      detailMenuItemsArray[2] = itemObj;
    //create item for showing help text:
      showHelpMenuItemObj = new JMenuItem(SHOW_HELP_CMD);
      showHelpMenuItemObj.addActionListener(this);
      detailMenuItemsArray[3] = showHelpMenuItemObj;
    }

    /**
     * Gets menu items for use.
     * @param blockObj ParamInfoBlock object or null.
     * @return Array of JMenuItem objects.
     */
    public JMenuItem[] getItemsArr(final ParamInfoBlock blockObj)
    {
      // The block is remembered so that actionPerformed knows which parameter the chosen item
      // applies to. Each call replaces it.
      itemParamInfoBlkObj = blockObj;
      final boolean showFlag = (blockObj != null) ?
                !Client.isPerfDetailParamName(blockObj.getName()) : true;
      // For perf-statistics parameters, the graph and help items are hidden.
      graphHistMenuItemObj.setVisible(showFlag);
      showHelpMenuItemObj.setVisible(showFlag);
      return detailMenuItemsArray;
    }

    /**
     * Performs actions for given menu item.
     * @param evtObj menu item selected
     */
    public void actionPerformed(ActionEvent evtObj)
    {
      if(itemParamInfoBlkObj != null)
      {
        final String cmdStr = evtObj.getActionCommand();
        if(GRAPH_HIST_CMD.equals(cmdStr))        //show graph of history
          showParamHistoryAtCurrentZoom(itemParamInfoBlkObj,true);
        else if(LIST_HIST_CMD.equals(cmdStr))    //if list of history
          showParamHistoryAtCurrentZoom(itemParamInfoBlkObj,false);
        else if(SELECT_HIST_CMD.equals(cmdStr)) //if select history panel
          itemParamInfoBlkObj.showHistorySelectPanel();
        else if(SHOW_HELP_CMD.equals(cmdStr))   //if show help message
          itemParamInfoBlkObj.showParamHelpMsg();
      }
    }
  }
}
