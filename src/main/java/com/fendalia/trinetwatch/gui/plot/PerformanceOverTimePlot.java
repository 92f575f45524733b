package com.fendalia.trinetwatch.gui.plot;

import com.fendalia.trinetwatch.gui.Client;
import com.fendalia.trinetwatch.gui.KeyboardEventProcessor;
import com.fendalia.trinetwatch.gui.StationFilter;
import com.fendalia.trinetwatch.gui.StationInfoBlock;
import com.fendalia.trinetwatch.gui.StationInfoTable;
import com.fendalia.trinetwatch.gui.StationJButton;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.util.IstiNotifyThread;
import com.fendalia.util.UtilFns;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Class 'PerformanceOverTimePlot' represents a plot of station
 * performance values over time.
 */
public class PerformanceOverTimePlot extends ValuesOverTimePlot
                                          implements KeyboardEventProcessor
{
  private final StationInfoTable stationsTableObj;
  protected StationsPerfHistDataLoader stationsPerfHistLoaderObj = null;

  /**
   * Creates plot display.
   * @param clientObj Client object to reference, for plot time windows.
   * @param stationsTableObj Table of station objects with performance-history
   * information loaded (or null to use the client's table).
   * @param bottomPanel panel to use (if not null).
   */
  public PerformanceOverTimePlot(Client clientObj,
                          StationInfoTable stationsTableObj, JPanel bottomPanel)
  {
    // The base constructor runs before the table field is set. Methods it calls must not depend on
    // stationsTableObj.
    super(clientObj, clientObj.getStationSortType(),bottomPanel);
    if(clientObj.performanceStationRightFlagProp.booleanValue())
      setButtonPanelConstraints(BorderLayout.EAST);
    this.stationsTableObj = (stationsTableObj != null) ?
         stationsTableObj : clientObj.getStationsInfoTable();
    long historicalSnapshotTime;
    if((historicalSnapshotTime=clientObj.getHistoricalSnapshotTime()) > 0L)
    {    //set historical snapshot time as end time override value
      setEndTimeOverrideValue(historicalSnapshotTime);
    }
        //find width needed for longest station button:
    Enumeration e = this.stationsTableObj.elements();
    final FontMetrics fontMetObj;
    // A button built with no station is used only to get the font metrics. When they are
    // unavailable, the default width and height are left as they are.
    if((fontMetObj=(new StationJButton(null)).getButtonFontMetrics()) != null)
    {    //font metrics values available
      int maxLen = 0;
      while(e.hasMoreElements())
      {
        Object obj;
        if((obj=e.nextElement()) instanceof StationInfoBlock)
        {
          final int nameLen = fontMetObj.stringWidth(
                                    ((StationInfoBlock)obj).getDisplayName());
          if(nameLen > maxLen)
            maxLen = nameLen;
        }
      }
      // The 15-pixel pad on the widest name keeps station names from being clipped.
      if(maxLen > 0)    //longest string width found
        setButtonWidthValue(maxLen + 15);
               //set button height depending on ascent value of font:
      if((prefButtonHeightValue=fontMetObj.getAscent()) < MIN_BUTTON_HEIGHTVAL)
        prefButtonHeightValue = MIN_BUTTON_HEIGHTVAL;
      else if(prefButtonHeightValue > MAX_BUTTON_HEIGHTVAL)
        prefButtonHeightValue = MAX_BUTTON_HEIGHTVAL;
    }
       //add initial time block for each station:
    e = this.stationsTableObj.elements();
    while(e.hasMoreElements())
    {
      Object obj;
      if((obj=e.nextElement()) instanceof StationInfoBlock)
      {
        StationInfoBlock sBlock = (StationInfoBlock)obj;
        List perfListObj = sBlock.getPerformanceList();
        zoomMouseListenerObj.addListenerToComp(
                                     addValueTimeBlocks(sBlock,perfListObj));
        // The flag is set before the check so detail information is requested at most once per
        // station, even if this plot is rebuilt. Only the newest performance block is passed.
        if(!sBlock.getFetchPerfDetInfoFlag())
        {
          sBlock.setFetchPerfDetInfoFlag(true);
          final int perfListSize;
          if((perfListSize=perfListObj.size()) > 0 &&
               (obj=perfListObj.get(perfListSize-1)) instanceof
               NameValueTimeBlock)
          {
            sBlock.checkFetchPerfDetInfo((NameValueTimeBlock)obj);
          }
        }
      }
    }
  }

  /**
   * Creates plot display.
   * @param clientObj Client object to reference, for plot time windows.
   */
  public PerformanceOverTimePlot(Client clientObj)
  {
    this(clientObj,null,null);
  }

  /**
   * Creates a thread to load station performance-history data.
   */
  public void startStationsPerfHistLoader()
  {
    if(stationsPerfHistLoaderObj == null)
    {
      stationsPerfHistLoaderObj = new StationsPerfHistDataLoader();
      stationsPerfHistLoaderObj.start();
    }
  }

  /**
   * Stops the station performance-history data loader thread (if any).
   */
  public void stopStationsPerfHistLoader()
  {
    if(stationsPerfHistLoaderObj != null)
    {
      stationsPerfHistLoaderObj.terminate();
      stationsPerfHistLoaderObj = null;
    }
  }

  /**
   * Checks if the station performance-history data loader thread is running.
   * @return true if running; false if not.
   */
  public boolean isStationsPerfHistLoaderRunning()
  {
    return (stationsPerfHistLoaderObj != null) &&
                                    stationsPerfHistLoaderObj.isAlive();
  }

  /**
   * Returns the last value-time block for the given station.
   * @param iBlockObj the station info block object to use.
   * @return A NameValueTimeBlock object, or null if none found.
   */
  public NameValueTimeBlock getLastValueTimeBlockForStation(
                                                 StationInfoBlock iBlockObj)
  {
    Object obj;
    return (obj=getLastValueTimeBlockForEntry(iBlockObj)) instanceof
                                     NameValueTimeBlock ? (NameValueTimeBlock)obj : null;
  }

  /**
   * Processes a character keyboard event (to perform incremental station
   * display find).
   * @param evtObj the keyboard event that occured.
   */
  public void procKeyboardEventObj(KeyEvent evtObj)
  {
    final char ch;
    // Identifier characters, '-' and backspace feed the incremental find. Any other key resets the
    // find and is treated as navigation.
    if(Character.isJavaIdentifierPart(ch=evtObj.getKeyChar()) ||
                  ch == '-' || ch == '\b')
    {    //incremental-find character scheme
           //process incremental-find character:
      final StationInfoBlock sBlockObj;
      if((sBlockObj=stationsTableObj.procIncrementalFindChar(ch)) != null)
      {    //matching entry found
        displayName(sBlockObj.getDisplayName());     //display station
      }
      else if(ch == '\b')    //incremental-find failed; backspace removed char
        requestFocus();
    }
    else
    {    //not character keyboard input
      stationsTableObj.procIncrementalFindChar('\0');  //reset incremental-find
      displayEntryForKeyEvent(evtObj);
    }
  }

  /**
   * Processes the given navigation key-event and displays the new entry by
   * using the last displayed entry button as a reference.
   * @param evtObj the keyboard event that occured.
   */
  protected void displayEntryForKeyEvent(KeyEvent evtObj)
  {
    try
    {
      if(evtObj.getKeyCode()== KeyEvent.VK_HOME)
      {    //"Home" key pressed; display first entry (alphabetically)
        displayName(null,0);
        return;
      }
      if(evtObj.getKeyCode() == KeyEvent.VK_END)
      {    //"End" key pressed; display last entry (alphabetically)
        // This name is a marker that displayName takes as a request for the last entry.
        displayName("show_last_entry",0);
        return;
      }
      final JComponent lastButtonObj;
      if((lastButtonObj=getLastEntryButtonDisplayedObj()) == null)
      {    //no current button available
        displayName(null,0);    //display first entry (alphabetically)
        return;
      }
      switch(evtObj.getKeyCode())
      {
        case KeyEvent.VK_DOWN:
        case KeyEvent.VK_RIGHT:
          displayName(lastButtonObj.getName(),1);  //display next entry after
          break;
        case KeyEvent.VK_UP:
        case KeyEvent.VK_LEFT:
          displayName(lastButtonObj.getName(),-1); //display prev entry before
          break;
        case KeyEvent.VK_PAGE_UP:
        {    //current button obtained; get its bounds rect
          final Rectangle buttonRectObj = getEntryButtonBounds(lastButtonObj);
          final Rectangle panelRectObj=innerPanel.getVisibleRect();
          // Page-up goes about one visible panel height up from the current row. Adding two button
          // heights keeps the current row's top in view.
          int yPos = buttonRectObj.y - panelRectObj.height +
                                                  buttonRectObj.height * 2;
          StationJButton sButtonObj;
          // When the first probe hits a gap between rows, a second probe half a button lower is
          // tried before falling back to the first entry.
          if((sButtonObj=getButtonCompAt(buttonRectObj.x,yPos)) == null &&
                  (sButtonObj=getButtonCompAt(buttonRectObj.x,
                               yPos+buttonRectObj.height / 2)) == null)
          {    //not found; use first button (alphabetically)
            displayName(null,0);
          }
          else     //button found; display it
            displayEntryButtonObj(sButtonObj,false);
          break;
        }
        case KeyEvent.VK_PAGE_DOWN:
        {    //current button obtained; get its bounds rect
          final Rectangle buttonRectObj = getEntryButtonBounds(lastButtonObj);
          final Rectangle panelRectObj=innerPanel.getVisibleRect();
          // Page-down targets the last row fully visible below the current button, less one pixel
          // so the probe stays inside that row.
          int yPos = buttonRectObj.y+panelRectObj.height-buttonRectObj.height-1;
          StationJButton sButtonObj;
          if((sButtonObj=getButtonCompAt(buttonRectObj.x,yPos)) == null &&
                  (sButtonObj=getButtonCompAt(buttonRectObj.x,
                               yPos-buttonRectObj.height / 2)) == null)
          {    //not found; use last button (alphabetically)
            displayName("show_last_entry",0);
          }
          else     //button found; display it
            displayEntryButtonObj(sButtonObj,false);
          break;
        }
        case KeyEvent.VK_TAB:     //tab or shift-tab pressed
          displayName(lastButtonObj.getName(),
                          ((evtObj.getModifiers()&KeyEvent.SHIFT_MASK) != 0) ?
                          -1 : 1);
          break;
        default:            //other navigation key-event
             //do nothing
          break;
      }
    }
    catch(Exception ex)
    {
      System.err.println("PerformanceOverTimePlot displayEntryForKeyEvent " +
                         "error:  " + ex);
    }
  }

  /**
   * Returns the bounds rectangle for the given button component.
   * @param buttonObj the button component to get bounds for.
   * @return A Rectangle object.
   */
  protected Rectangle getEntryButtonBounds(JComponent buttonObj)
  {
    try
    {
      // The button sits two containers deep. The grandparent's bounds give its row position in the
      // inner panel. Any failure returns an empty rectangle, so paging then probes near the top.
      return buttonObj.getParent().getParent().getBounds();
    }
    catch(Exception ex)
    {
      return new Rectangle();
    }
  }

  /**
   * Returns the StationJButton component at the given coordinates in the
   * inner panel (if any).
   * @param xPos the X pixel position.
   * @param yPos the Y pixel position.
   * @return A StationJButton object found at the given coordinates, or null.
   */
  protected StationJButton getButtonCompAt(int xPos,int yPos)
  {
    Component compObj;
    if((compObj=innerPanel.getComponentAt(xPos,yPos)) != null)
    {
      // The search descends through first children only. Buttons nested any other way are not
      // found.
      while(!(compObj instanceof StationJButton))
      {
        if(!(compObj instanceof Container) ||
             ((Container)compObj).getComponentCount() <= 0)
        {
          return null;
        }
        compObj = ((Container)compObj).getComponent(0);
      }
      return (StationJButton)compObj;    //containing station button
    }
    return null;
  }

  /**
   * Creates a "channel" or "station" button component.
   * @param itemObj the StationInfoBlock object containing the station
   * information.
   * @return A JComponent object.
   */
  protected JComponent createButton(Object itemObj)
  {
    if(itemObj instanceof StationInfoBlock)
    {
      StationInfoBlock sBlockObj = ((StationInfoBlock)itemObj);
      final boolean performanceStationRightFlag =
          clientObj.performanceStationRightFlagProp.booleanValue();
      final StationJButton buttonObj = new StationJButton(sBlockObj,
                                                         !performanceStationRightFlag);
      if(performanceStationRightFlag)
        buttonObj.setPaintSymbolFlag(false);
      // The minimum and maximum heights match the 12 and 30 pixel limits put on the preferred
      // height in the constructor.
      final Dimension minButtonSize = new Dimension(buttonWidthValue,MIN_BUTTON_HEIGHTVAL);
      final Dimension prefButtonSize = new Dimension(
        buttonWidthValue,prefButtonHeightValue);
      final Dimension maxButtonSize = new Dimension(buttonWidthValue,MAX_BUTTON_HEIGHTVAL);
      buttonObj.setMinimumSize(minButtonSize);
      buttonObj.setPreferredSize(prefButtonSize);
      buttonObj.setMaximumSize(maxButtonSize);
      buttonObj.setToolTipText(sBlockObj.toString());
      return buttonObj;
    }
    return super.createButton(itemObj);
  }

  /**
   * Gives the focus to the given button and makes sure it's visible,
   * if applicable.
   * @param buttonObj the button to use (may be null).
   */
  protected void focusEntryButtonObj(JComponent buttonObj)
  {
    if(buttonObj instanceof StationJButton)
      ((StationJButton)buttonObj).requestButtonFocus();    //set focus on button
    else
      super.focusEntryButtonObj(buttonObj);
  }

  /**
   * Processes a mouse-double-click event of a button-entry.
   * @param itemObj the item associated with the double-clicked button.
   */
  protected void processMouseDoubleClick(Object itemObj)
  {
    if(itemObj instanceof StationInfoBlock)
      ((StationInfoBlock)itemObj).openDetailDisplay();
  }

  /**
   * Processes a mouse-button popup-trigger event of a button-entry.
   * @param evtObj the mouse event which triggered the popup menu.
   * @param itemObj the item associated with the button.
   * @param timeVal the time value associated with the mouse click position.
   */
  protected void processMousePopupTrigger(MouseEvent evtObj,Object itemObj,
                                          long timeVal)
  {
    if(itemObj instanceof StationInfoBlock)
    {
      clientObj.showStationDetailPopupMenu(evtObj,
              (StationInfoBlock)itemObj,
              UtilFns.timeMillisToString(timeVal*1000L,getTimeGMTFlag()),
              timeVal,
              zoomMenuItemsMgrObj.getItemsArr(displayZoomedFlag,timeVal));
    }
  }

  /**
   * Checks if the given entry should be filtered from the display.
   * @param entry the ValueTimeBlockPlot.Entry object to check.
   * @return true if the entry should be filtered; false if not.
   */
  protected boolean filter(final Entry entry)
  {
    if(entry.itemObj instanceof StationInfoBlock)
    {
      final StationFilter filterObj;
      if((filterObj=clientObj.getStationFilter()) != null)
        return filterObj.filter((StationInfoBlock)entry.itemObj);
    }
    return false;
  }

  /**
   * Checks if a reinitialization is needed (so sorting will be redone).
   * @return true if a reinitialization is needed; false if not.
   */
  protected boolean isReinitNeeded()
  {
    return StationInfoBlock.isResortNeeded(getSortType());
  }

  /**
   * Performs an update with the data of the given entry.
   * @param entry the ValueTimeBlockPlot.Entry to be updated.
   */
  protected void updateEntry(Entry entry)
  {
    if(entry.itemObj instanceof StationInfoBlock)
    {
      ((StationInfoBlock)(entry.itemObj)).checkPerformance(
                                             System.currentTimeMillis());
    }
    else
    {
      System.err.println("PerformanceOverTimePlot.updateEntry - " +
                                "invalid entry item:  " + entry.itemObj);
    }
  }

  /**
   * Performs an update now.
   * @param dataChangedFlag true if data has changed; false if not.
   */
  protected void updatePlotNow(boolean dataChangedFlag)
  {
    final JComponent lastButtonObj;
    final boolean bSelFlag;
    Component compObj;
    // Selection is only checked when a resort will move entries. The last button may be the
    // station button or a container whose first child is one.
    if(isReinitNeeded())
    {    //resort needed (entries will get reordered)
         //check if current button is selected:
      lastButtonObj = getLastEntryButtonDisplayedObj();
      bSelFlag = ((compObj=lastButtonObj)
                       instanceof StationJButton ||
                       (compObj instanceof Container &&
                       ((Container)compObj).getComponentCount() > 0 &&
                       (compObj=((Container)compObj).getComponent(0))
                       instanceof StationJButton)) && ((StationJButton)
                                              compObj).isButtonSelected();
    }
    else    //no entry order changes expected; bypass selected-button code
      bSelFlag = false;
              //call base-class method to do update:
    super.updatePlotNow(dataChangedFlag);
    if(bSelFlag)
    {    //current button was selected; keep selected for user convenience
         //perform on swing thread to make sure layout is updated first:
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {    //display the last displayed entry button
          displayEntryButtonObj(lastEntryButtonDisplayedObj,false);
        }
      });
    }
  }

   /**
    * Fetches, loads in performance-history data for the given station, from
    * the given starting time to the given ending time.
    * @param stationBlockObj the StationInfoBlock object to load data into.
    * @param startTimeMs the starting time (milliseconds).
    * @param endTimeMs the ending time (milliseconds).
    * @param loadAllFlag true if the complete history is being requested;
    *                    false if only the display's range is being
    *                    requested.
    * @return true if the request results were identical to the immediately
    * preceeding results; false if not.
    */
   protected boolean loadStationPerfHistData(StationInfoBlock stationBlockObj,
                     long startTimeMs,long endTimeMs,boolean loadAllFlag)
   {
        //save name in local string (to make whole method thread-safe)
     final String stationName=stationBlockObj.getName();
       //get timestamp of first entry being displayed (for current station):
     long ftStamp;
     // Performance timestamps are in seconds, so the first shown entry is scaled to milliseconds.
     // When it is positive, the fetch end is clipped to it so only history older than what the
     // station already holds is requested; with no entries it stays at the given end.
     if((ftStamp=stationBlockObj.getFirstPerfEntryTimestamp()*1000L) > 0L)
     {    //timestamp of first entry found
       if(endTimeMs > ftStamp)    //this end time is later than first entry
         endTimeMs = ftStamp;     //set timestamp of first entry as end time
     }
     // After clipping, the start can reach the end when held data already covers the whole window.
     // Nothing is fetched and false is returned, which the loader counts as a differing fetch.
     if(startTimeMs >= endTimeMs)
       return false;          //starting time is later than ending time
     final long startTimeSec = startTimeMs / 1000L;
    String dataStr;
    String prevDataStr = null;
    long startOffsSecs,endOffsSecs,curTimeVal;
    curTimeVal = System.currentTimeMillis();
       //if "load all" flag is not set then calculate starting offset:
    startOffsSecs = (loadAllFlag || startTimeMs <= 0) ? 0 :
                                (((curTimeVal-startTimeMs)+500)/500);
    // The end offset is how many seconds before now the end time is. For example, an end time
    // 7,200,000 ms before now gives 7200.
    endOffsSecs = (curTimeVal - endTimeMs) / 1000L;
         //fetch history data:
    do
    {
      try
      {
        dataStr = clientObj.fetchParameterHistory(stationName,
                  "Performance",startOffsSecs,endOffsSecs);
      }
      catch(Exception ex)
      {
        dataStr = null;
        System.err.println("'loadStationPerfHistData' fetch error:  " + ex);
      }
         //check whether data was obtained:
      if(dataStr == null)
        return false;    //give up if no data; [keep what we already had]
          //make needed objects:
        //flag set when all required history has been collected:
      boolean inRangeFlag = false;
        //previous pre-range value, to be expanded at start of plot:
      NameValueTimeBlock prevBlockObj = null;
      final ArrayList histDataList = new ArrayList();
         //get data length, initialize index:
      int sPos=0;
      final int dataLen=dataStr.length();
      // An empty reply has no items. Marking it for a full fetch makes an incremental empty reply
      // retry with the complete history.
      boolean dataAvailFlag = (dataLen > 0);    //true if valid data present
        //set if the complete history should be fetched instead:
      boolean fullFetchFlag = !dataAvailFlag;
      // The reply is parsed as items of the form value,timestamp; where the final semicolon is
      // optional. Any malformed item ends parsing, but blocks collected before it are still
      // prepended.
      while(dataAvailFlag)
      {    //length of data string for current value is nonzero
           //search for comma separator:
        int ePos;
        if((ePos=dataStr.indexOf(',',sPos)) < 0)
        {    //comma separator not found
          if(Client.getShowDebugFlag())
            System.err.println("'loadStationPerfHistData' error:  " +
                                            "Comma separator not found");
          break;    //abort
        }
        if(ePos <= sPos)      //no data value present
        {
          if(Client.getShowDebugFlag())
            System.err.println("'loadStationPerfHistData' error:  " +
                                            "Value item not found");
          break;    //abort
        }
           //get input string as status-level string, remove quote chars:
        final String valueStr =
            UtilFns.removeQuoteChars(dataStr.substring(sPos,ePos),true);
           //get status-level tag:
        final StatusLevelTag statTagObj;
        // Values must match a status-level string in the table. An unknown value stops parsing
        // instead of skipping the item.
        if((statTagObj=statusLevelTableObj.get(valueStr)) == null)
        {    //status-level tag not found for input string
          if(Client.getShowDebugFlag())
            System.err.println("'loadStationPerfHistData' error:  " +
                               "Invalid status-level value \"" +
                               valueStr + "\"");
          break;    //abort
        }
           //get status-level number value:
        final Integer statLvlIntObj;
        statLvlIntObj = statTagObj.getValue();
             //step past comma:
        sPos = ++ePos;
           //search for semicolon:
        if((ePos=dataStr.indexOf(';',sPos)) < 0)
          ePos = dataLen;    //use end of string if semicolon not found
        if(ePos <= sPos)
        {    //no time value present
          if(Client.getShowDebugFlag())
            System.err.println("'loadStationPerfHistData' error:  " +
                           "Timestamp for value \"" + valueStr +
                           "\" not found");
          break;    //abort
        }
        final long timeVal;
        try
        {
          // Timestamps are parsed as seconds, the same unit as startTimeSec, which they are
          // compared with below.
          timeVal = Long.parseLong(dataStr.substring(sPos,ePos));
        }
        catch(Exception ex)
        {
          if(Client.getShowDebugFlag())
            System.err.println("'loadStationPerfHistData' error:  " +
                               "Invalid timestamp (\"" +
                               dataStr.substring(sPos,ePos) +
                               "\") for value \"" + valueStr + "\"");
          break;    //abort
        }
             //step past semicolon:
        sPos = ++ePos;
        final NameValueTimeBlock blockObj;
             //get block for current history data item:
        blockObj = new NameValueTimeBlock(
                                             stationName,statLvlIntObj,
                                             timeVal);
        // Once the first in-range item is seen, the rest are appended as they come. This relies on
        // the reply being in ascending time order.
        if(inRangeFlag)    //all required history has been collected
           histDataList.add(blockObj); //add new block to the history list
        else
        {  //required history has not been collected yet
             //check if current data item precedes plot range:
          if(timeVal < startTimeSec)
          {  //preceeding time of plot range
            prevBlockObj = blockObj;    //save value to expand over range
          }
          else
          {  //not pre-plot-range time value
            // When the first in-range item is later than the start, the gap before it is filled by
            // moving the last pre-range block to exactly the start time.
            if(timeVal != startTimeSec)
            {     //current time value is not equal to exact start time
              if(prevBlockObj != null)
              {  //previous plot-range value exists
                prevBlockObj.timestamp = startTimeSec;
                histDataList.add(prevBlockObj);   //mark at exact plot start time
              }
              else               //previous plot-range value does not exist
                if(startOffsSecs > 0) //incremental was being tried
                {    //abort and start over with complete history
                  fullFetchFlag = true;
                  break;
                }
            }
            histDataList.add(blockObj);
            inRangeFlag = true;
          }
        }
             //make sure there is more reason to continue parsing this
             // data:
        if(sPos >= dataLen) //no more data in string
        {
          // When every item was before the start, the list is empty. The newest pre-range block is
          // placed at the start time so the plot still shows a level.
          if(histDataList.size() <= 0)
          {    //no blocks were added because entire history preceded
               //plot start time so use previous block and mark it at
               //exact plot start time:
            if(prevBlockObj != null)
            {
              prevBlockObj.timestamp = startTimeSec;
              histDataList.add(prevBlockObj);
            }
          }
          break;    //done parsing
        }
      }      //end of parsing loop
      // Only an incremental pass is retried. The offsets are recomputed from a fresh clock reading
      // because time has passed since the first fetch. The first reply is kept so the two replies
      // can be compared.
      if(fullFetchFlag && startOffsSecs > 0)
      {    //incremental was being tried; fetch complete history
        startOffsSecs = 0;    //force full history next time
             //setup offset for ending boundary:
        endOffsSecs = ((curTimeVal=System.currentTimeMillis()) -
                       endTimeMs) / 1000L;
        prevDataStr = dataStr;
        continue;
      }
         //set list of value-time blocks into detail map:
      stationBlockObj.prependPerformanceListEntries(histDataList);
         //return flag indicating whether data fetch was identical to prev:
      return (prevDataStr != null) && prevDataStr.trim().length() > 0 &&
             prevDataStr.equals(dataStr);
    }
    while(true);
  }

  /**
   * Class 'StationsPerfHistDataLoader' creates a thread to load station
   * performance-history data.
   */
  protected class StationsPerfHistDataLoader extends IstiNotifyThread
  {
    /**
     * Creates the station performance-history data loader thread.
     */
    public StationsPerfHistDataLoader()
    {
      super("StationsPerfHistDataLoader");
      // The loader runs one step below the creating thread's priority so background history
      // loading yields to the GUI.
      setPriority(getPriority()-1);
    }

    /**
     * Executes the thread.
     */
    public void run()
    {
      try
      {
        // A short wait lets the plot finish setting up before loading starts. A notify can end it
        // early.
        waitForNotify(1000);
        final long endTimeVal;    //end time (milliseconds)
        long ovrTimeVal;
        // The override is in seconds, for example the historical snapshot time, so it is scaled to
        // milliseconds. Otherwise loading ends at the current clock time.
        if((ovrTimeVal=getEndTimeOverrideValue()) > 0L)
        {    //plot end-time override is in use
             //use it as loaded data end time:
          endTimeVal = ovrTimeVal * 1000L;
        }
        else
        {    //plot end-time override not in use
             //use current clock time as loaded data end time:
          endTimeVal = System.currentTimeMillis();
        }
             //get max-age setting; if not valid then use 3 days; use it
             //to calculate start time:
        double maxAgeVal;
        if((maxAgeVal=clientObj.getMaxAgePerfValuesDays()) <= 0.0)
          maxAgeVal = 3.0;     //use 3 days
        // For example, the 3-day default gives 3*24*60*60*1000 = 259,200,000 ms before the end
        // time.
        final long startTimeVal = endTimeVal - (long)(maxAgeVal*24*60*60*1000);
        int fetchSameCount = 0; //counter of times previous fetch was same
        boolean fetchSameFlag = true;
        boolean loadAllFlag = false;
        final Enumeration enumObj = stationsTableObj.elements();
        // Stations are loaded one at a time. The enumeration only advances while communication is
        // available, so no station is skipped during an outage.
        while(!isTerminated() && enumObj.hasMoreElements())
        {
          if(clientObj.isCommAvailable())
          {    //communication with server is available
            final Object obj;
            if((obj=enumObj.nextElement()) instanceof StationInfoBlock)
            {    //entry element is a station-info-block object
                 //load station history data from starting to ending time:
              boolean resultFlag = loadStationPerfHistData((StationInfoBlock)obj,
                                                    startTimeVal,endTimeVal,
                                                    loadAllFlag);
              // After 10 straight fetches return true, later stations load their full history and
              // stop being checked. Any false result ends the counting for the rest of the run.
              if(fetchSameFlag)    //if all previous fetches were identical
              {
                if(resultFlag)    //fetch results were identical
                {
                  ++fetchSameCount;    //increment counter
                  if(fetchSameCount >= 10)   //10 identical fetches in a row
                  {
                    loadAllFlag = true;      //set loadAll to grab all data
                    fetchSameFlag = false;   // and stop checking for same
                  }
                }
                else    //fetch was not identical, so stop checking for same
                  fetchSameFlag = false;
              }
            }
            waitForNotify(10);      //wait small delay
          }
          else     //communication with server not available yet
          {
                   //set wait time to 5 seconds to allow time to set up
            waitForNotify(5000);
          }
        }
      }
      catch(Exception ex)
      {
        System.err.println("Error in 'StationsPerfHistDataLoader':  " + ex);
        ex.printStackTrace();
      }
    }
  }
}
