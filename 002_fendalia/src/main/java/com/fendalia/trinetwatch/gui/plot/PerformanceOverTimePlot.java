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
 * Class PerformanceOverTimePlot displays a plot of performance value
 * blocks over time.
 */
public class PerformanceOverTimePlot extends ValuesOverTimePlot
                                    implements KeyboardEventProcessor
{
    private final StationInfoTable stationsTableObj;  // table with station data
    protected StationsPerfHistDataLoader stationsPerfHistLoaderObj = null;

    /**
     * Creates an instance of this class.
     * @param clientObj the client-operations object.
     * @param stationsTableObj the table with station data, or null to use
     * the client's stations table.
     * @param parentPanelObj panel passed on to the base plot.
     */
    public PerformanceOverTimePlot(Client clientObj,
                        StationInfoTable stationsTableObj, JPanel parentPanelObj)
    {
        super(clientObj,clientObj.getStationSortType(),parentPanelObj);
        if(clientObj.performanceStationRightFlagProp.booleanValue())
          setButtonPanelConstraints(BorderLayout.EAST);
        this.stationsTableObj =    // save reference to stations table
                        (stationsTableObj != null) ? stationsTableObj :
                                             clientObj.getStationsInfoTable();
        final long historicalSnapshotTime;             // if in historical mode
        // A positive snapshot time means historical mode, and the plot ends at that time instead
        // of now.
        if((historicalSnapshotTime=clientObj.getHistoricalSnapshotTime()) > 0)
          setEndTimeOverrideValue(historicalSnapshotTime);
        Enumeration e;
        Object obj;
        e = this.stationsTableObj.elements();
        final FontMetrics fontMetObj;            // get button font metrics
        if((fontMetObj=(new StationJButton(null)).getButtonFontMetrics()) !=
             null)
        {    // button font metrics data retrieved OK; get width of station names
          int maxLen = 0;
          while(e.hasMoreElements())
          {      // for each station in list
            if((obj=e.nextElement()) instanceof StationInfoBlock)
            {    // this entry is "StationInfoBlock" object
              final int nameLen =      // save length of station name
                      fontMetObj.stringWidth(((StationInfoBlock)obj).
                                                          getDisplayName());
              if(nameLen > maxLen)     // if string lengths longest so far then
                maxLen = nameLen;      //  save length
            }
          }
          // Example: a widest name of 85 pixels gives a button width of 100.
          if(maxLen > 0)     // if OK value received from station list
            setButtonWidthValue(maxLen + 15);
                    // get button height from font metrics:
          if((prefButtonHeightValue=fontMetObj.getAscent()) < 12)
            prefButtonHeightValue = 12;
          else if(prefButtonHeightValue > 30)
            prefButtonHeightValue = 30;
        }

        // A new enumeration is needed because the font-metrics pass above used up the first one.
        e = this.stationsTableObj.elements();      // for each station in list:
        while(e.hasMoreElements())
        {      // for each station in list
          if((obj=e.nextElement()) instanceof StationInfoBlock)
          {    // this entry is "StationInfoBlock" object
            final StationInfoBlock sBlock = (StationInfoBlock)obj;
            final List perfListObj = sBlock.getPerformanceList();
            final JComponent tmpBlock =     // add station blocks to chart
                                  addValueTimeBlocks(sBlock,perfListObj);
                    // add listener for drag-to-zoom:
            zoomMouseListenerObj.addListenerToComp(tmpBlock);

            // The flag is set before the fetch starts, so the detail fetch is started only once
            // per station even when several plots are built.
            if(!(sBlock.getFetchPerfDetInfoFlag()))
            {    // flag not set to indicate detail info fetched
              sBlock.setFetchPerfDetInfoFlag(true);      // set flag
              final int perfListSize;                    // call to start fetch
              // The detail fetch is based on the newest block, which is the last one in the
              // performance list.
              if((perfListSize=perfListObj.size()) > 0 &&
                      (obj=perfListObj.get(perfListSize-1)) instanceof
                      NameValueTimeBlock)      // get last "NameValueTimeBlock"
                sBlock.checkFetchPerfDetInfo((NameValueTimeBlock)obj);
            }
          }
        }
    }

    /**
     * Creates an instance of this class.
     * @param clientObj the client-operations object.
     */
    public PerformanceOverTimePlot(Client clientObj)
    {
        this(clientObj,null,null);
    }

    /**
     * Starts stations performance historical data loader thread.
     */
    public void startStationsPerfHistLoader()
    {
        // Only one loader thread exists at a time; stopping clears the reference so a later start
        // creates a new thread.
        if(stationsPerfHistLoaderObj == null)
        {     // no loader thread instantiated yet
          stationsPerfHistLoaderObj = new StationsPerfHistDataLoader();
          stationsPerfHistLoaderObj.start();      // start background loader
        }
    }

    /**
     * Stops stations performance historical data loader thread.
     */
    public void stopStationsPerfHistLoader()
    {
        if(stationsPerfHistLoaderObj != null)
        {    // loader thread is running
          stationsPerfHistLoaderObj.terminate();  // stop thread loader
          stationsPerfHistLoaderObj = null;
        }
    }

    /**
     * Checks if station performance historical data loader thread is running.
     * @return true if running; false if not running.
     */
    public boolean isStationsPerfHistLoaderRunning()
    {
        // The thread ends by itself once all stations have been processed, so a non-null reference
        // alone does not mean it is running.
        return (stationsPerfHistLoaderObj != null &&
                                          stationsPerfHistLoaderObj.isAlive());
    }

    /**
     * Retrieves the last data block for a station.
     * @param iBlockObj a "StationInfoBlock" object.
     * @return A "NameValueTimeBlock" object or null if none is available.
     */
    public NameValueTimeBlock getLastValueTimeBlockForStation(StationInfoBlock
                                                                  iBlockObj)
    {
        final Object obj;
        // Returns null when there is no last entry or it is not a NameValueTimeBlock.
        return (((obj=getLastValueTimeBlockForEntry(iBlockObj)) instanceof
                                         NameValueTimeBlock)?(NameValueTimeBlock)obj : null);
    }

    /**
     * Processes a key press to perform an incremental find-name operation.
     * @param evtObj the key event.
     */
    public void procKeyboardEventObj(KeyEvent evtObj)
    {           // get character received:
        final char ch;
        StationInfoBlock sBlockObj;
        // Keys that cannot be part of a station name, apart from '-' and back-space, clear the
        // incremental search and are used as navigation keys.
        if(!Character.isJavaIdentifierPart(ch=evtObj.getKeyChar()) &&
           ch != '-' && ch != (char)KeyEvent.VK_BACK_SPACE)
        {    // this is not javaID char or back-space
          stationsTableObj.procIncrementalFindChar((char)0);    // clear search
          displayEntryForKeyEvent(evtObj);
        }
        else if((sBlockObj=stationsTableObj.procIncrementalFindChar(ch)) !=
                                                                       null)
          displayName(sBlockObj.getDisplayName());    // display match
        else if(ch == (char)KeyEvent.VK_BACK_SPACE)    // if find string empty
          requestFocus();        // show focus in plot area so keys scroll
    }

    /**
     * Displays an entry according to a key-press event.
     * @param evtObj the key event.
     */
    protected void displayEntryForKeyEvent(KeyEvent evtObj)
    {
        try
        {
          if(evtObj.getKeyCode() == KeyEvent.VK_HOME)
          {
            displayName(null,0);                  // start from top
            return;
          }
          if(evtObj.getKeyCode() == KeyEvent.VK_END)
          {               // "show last entry" button currently selected
            // "show_last_entry" is the name that selects the button shown after the last entry.
            displayName("show_last_entry",0);    // start from bottom
            return;
          }
          final JComponent lastButtonObj;      // get current selected btn
          if((lastButtonObj=getLastEntryButtonDisplayedObj()) == null)
          {    // no button currently selected
            displayName(null,0);
            return;
          }
          switch(evtObj.getKeyCode())      // check type of key event
          {
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_DOWN:
              displayName(lastButtonObj.getName(),1);      // display next
              break;

            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_UP:
              displayName(lastButtonObj.getName(),-1);        // display prev
              break;

            case KeyEvent.VK_TAB:    // check if shift state then reverse tab
              displayName(lastButtonObj.getName(),
                  ((evtObj.getModifiers() & KeyEvent.SHIFT_MASK) != 0) ?
                                                                    -1 : 1);
              break;

            case KeyEvent.VK_PAGE_DOWN:       // activate following page
            {    // get currently selected button bounds:
              final Rectangle buttonRectObj = getEntryButtonBounds(
                                                         lastButtonObj);
              final Rectangle panelRectObj =  // get visible part of panel
                                     innerPanel.getVisibleRect();
              // Targets the button one visible page lower. Example: button y=100, height 20,
              // visible height 400 gives yPos 479.
              final int yPos = buttonRectObj.y +    // get Y coordinate of
                         panelRectObj.height - buttonRectObj.height - 1;
              StationJButton sButtonObj;
            // get button at coordinate; if not found then try at mid-button:
              if((sButtonObj=getButtonCompAt(buttonRectObj.x,yPos)) == null &&
              (sButtonObj=getButtonCompAt(buttonRectObj.x,
                                     yPos-(buttonRectObj.height/2))) == null)
              {     // buttons not found; select - "show last entry" button
                displayName("show_last_entry",0);
                return;
              }
              displayEntryButtonObj(sButtonObj,false);    // select button obj
              break;
            }
            case KeyEvent.VK_PAGE_UP:       // activate previous page
            {    // get currently selected button bounds:
              final Rectangle buttonRectObj = getEntryButtonBounds(
                                                         lastButtonObj);
              final Rectangle panelRectObj =  // get visible part of panel
                                     innerPanel.getVisibleRect();
              // Targets the button one visible page higher. Example: button y=500, height 20,
              // visible height 400 gives yPos 140.
              final int yPos = buttonRectObj.y -    // get Y coordinate of
                            panelRectObj.height +      // button to be on
                                 (buttonRectObj.height * 2);
              StationJButton sButtonObj;
            // get button at coordinate; if not found then try at mid-button:
              if((sButtonObj=getButtonCompAt(buttonRectObj.x,yPos)) == null &&
              (sButtonObj=getButtonCompAt(buttonRectObj.x,
                                     yPos+(buttonRectObj.height/2))) == null)
              {     // buttons not found; start from top
                displayName(null,0);
                return;
              }
              displayEntryButtonObj(sButtonObj,false);    // select button obj
              break;
            }
          }
        }
        catch(Exception ex)
        {    // report error creating entry button
          System.err.println("PerformanceOverTimePlot displayEntryForKeyEvent " +
                             "error:  "+ex);
        }
    }

    /**
     * Gets the bounds of the visible entry button.
     * @param buttonObj the visible button component.
     * @return A "Rectangle" object.
     */
    protected Rectangle getEntryButtonBounds(JComponent buttonObj)
    {
        try
        {       // note button component is inside others
          // The button sits two containers deep, and the outer container's bounds are the ones
          // used for page positions.
          return buttonObj.getParent().getParent().getBounds();
        }
        catch(Exception ex)
        {    // if error then return empty rectangle
          // An empty rectangle puts page navigation at coordinate 0, so the top of the plot is
          // searched.
          return new Rectangle();
        }
    }

    /**
     * Gets the button component at a specific location.
     * @param xPos the X coordinate.
     * @param yPos the Y coordinate.
     * @return The button component, null if none found.
     */
    protected StationJButton getButtonCompAt(int xPos,int yPos)
    {
       Component compObj;
       if((compObj=innerPanel.getComponentAt(xPos,yPos)) != null)
       {    // component found at coordinates
          // Only the first child is followed at each level, so a button placed after another
          // component inside a container is not found.
          while(!(compObj instanceof StationJButton))
          {    // got object other than "JButton"
            if(!(compObj instanceof Container) ||
                             ((Container)compObj).getComponentCount() <= 0)
               return null;      // not in Container or no components inside
            compObj = ((Container)compObj).getComponent(0);
          }
          return (StationJButton)compObj;    // return button component
       }
       return null;
    }

    /**
     * Creates a non-zoomed entry button component for an entry.
     * @param itemObj the object to be associated with the button.
     * @return The button component, or null if not created.
     */
    protected JComponent createButton(Object itemObj)
    {
        if(itemObj instanceof StationInfoBlock)
        {    // item is "StationInfoBlock" object
          final StationInfoBlock sBlockObj = (StationInfoBlock)itemObj;
          final boolean perfStationRightFlag =
                        clientObj.performanceStationRightFlagProp.booleanValue();
          // With names on the right the button is built with the second flag false and no user
          // symbol is painted.
          final StationJButton buttonObj =     // create station button
                     new StationJButton(sBlockObj,!perfStationRightFlag);
          if(perfStationRightFlag)      // if put on right then
            buttonObj.setPaintSymbolFlag(false);    // disable user icon
          final Dimension minButtonSize =  // get button sizes
                 new Dimension(buttonWidthValue,12);
          final Dimension prefButtonSize =
                new Dimension(buttonWidthValue,prefButtonHeightValue);
          final Dimension maxButtonSize =
                new Dimension(buttonWidthValue,30);
          buttonObj.setMinimumSize(minButtonSize);    // set button size
          buttonObj.setPreferredSize(prefButtonSize);
          buttonObj.setMaximumSize(maxButtonSize);
          buttonObj.setToolTipText(sBlockObj.toString());
          return buttonObj;          // return button component
        }
        return super.createButton(itemObj);
    }

    /**
     * Focuses (displays) an entry's button in the plot.
     * @param buttonObj the button component.
     */
    protected void focusEntryButtonObj(JComponent buttonObj)
    {
        if(buttonObj instanceof StationJButton)
          ((StationJButton)buttonObj).requestButtonFocus();
        else      // shouldn't get here
          super.focusEntryButtonObj(buttonObj);    // default focus action
    }

    /**
     * Processes a double-click on a plot item.
     * @param itemObj the entry object corresponding to the plot item that
     * was double-clicked.
     */
    protected void processMouseDoubleClick(Object itemObj)
    {
        if(itemObj instanceof StationInfoBlock)
          ((StationInfoBlock)itemObj).openDetailDisplay();
    }

    /**
     * Displays a popup menu for the plot item.
     * @param mouseEventObj the mouse event.
     * @param itemObj the entry object corresponding to the item the popup
     * menu is to be displayed for.
     * @param timeVal the time value, in seconds, at the X coordinate for
     * the mouse event, or zero if none available.
     */
    protected void processMousePopupTrigger(MouseEvent mouseEventObj,
                                      Object itemObj, long timeVal)
    {
        if(itemObj instanceof StationInfoBlock)
          clientObj.showStationDetailPopupMenu(mouseEventObj,
           (StationInfoBlock)itemObj,UtilFns.timeMillisToString(timeVal *
                    1000L,getTimeGMTFlag()),timeVal,
                   zoomMenuItemsMgrObj.getItemsArr(displayZoomedFlag,timeVal));
    }

    /**
     * Checks if the entry is to be filtered from the plot.
     * @param entry the entry to be tested.
     * @return true if the entry is to be filtered; false if not.
     */
    protected boolean filter(Entry entry)
    {
        if(entry.itemObj instanceof StationInfoBlock)
        {
          final StationFilter filterObj = clientObj.getStationFilter();
          // Without a configured filter no station is filtered out.
          if(filterObj != null)
            return filterObj.filter((StationInfoBlock)entry.itemObj);
        }
        return false;
    }

    /**
     * Checks if plot re-initialization is required; typically if the sort
     * type has changed.
     * @return true if plot re-initialization is needed; false if not.
     */
    protected boolean isReinitNeeded()
    {
        return StationInfoBlock.isResortNeeded(getSortType());
    }

    /**
     * Updates the information for the entry.
     * @param entry the entry to be updated.
     */
    protected void updateEntry(Entry entry)
    {
        if(entry.itemObj instanceof StationInfoBlock)
          ((StationInfoBlock)entry.itemObj).checkPerformance(
                      System.currentTimeMillis());
        else
          System.err.println(
              "PerformanceOverTimePlot.updateEntry - invalid entry item:  " +
                                                             entry.itemObj);
    }

    /**
     * Updates the plot, keeping the selected button selected if the
     * plot is re-initialized.
     */
    protected void updatePlotNow(boolean dataChangedFlag)
    {
        final boolean bSelFlag;
        JComponent lastButtonObj;
        Component compObj;
        if(isReinitNeeded())
        {    // reordering list; must remember currently selected button
          compObj = lastButtonObj = getLastEntryButtonDisplayedObj();
          // The displayed object may be the button itself or a container whose first child is the
          // button, and only a selected button is re-selected after the rebuild.
          bSelFlag = (compObj instanceof StationJButton ||
              (compObj instanceof Container &&
               ((Container)compObj).getComponentCount() > 0 &&
                (compObj=((Container)compObj).getComponent(0)) instanceof
                                                                StationJButton)) &&
                          ((StationJButton)compObj).isButtonSelected();
        }
        else
        {
          lastButtonObj = null;    // initialize button objects
          bSelFlag = false;
        }
        // The base update rebuilds the buttons, so the selection state must be read before this
        // call.
        super.updatePlotNow(dataChangedFlag);
        if(bSelFlag)
        {    // list rebuilt and button was previously selected
          // Runs after pending AWT events so the rebuilt buttons exist, and uses the field as
          // updated by the rebuild rather than the old button reference.
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
                     // invoke "displayEntryButtonObj" in AWT thread:
              displayEntryButtonObj(lastEntryButtonDisplayedObj,false);
            }
          });
        }
    }

    /**
     * Loads historical performance data for a station and prepends it to
     * the station performance data list.
     * @param stationBlockObj the station data object to receive historical
     * data.
     * @param startTimeMs the start(beginning) time, in milliseconds, (or zero).
     * @param endTimeMs the end time, in milliseconds.
     * @param loadAllFlag true if history is to be requested without a start
     * offset; false if the request is to begin at the start time.
     * @return true if a repeated query without a start offset returned the
     * same data as the first query; false if not.
     */
    protected boolean loadStationPerfHistData(StationInfoBlock stationBlockObj,
                             long startTimeMs,long endTimeMs,boolean loadAllFlag)
    {
        final String stationName = stationBlockObj.getName();    // station name
        final long ftStamp;
        // Ends the request at the first timestamp already held by the station (seconds converted
        // to ms), so the prepended history does not overlap data that is already listed.
        if((ftStamp=                  // get first-displayed timestamp
                      stationBlockObj.getFirstPerfEntryTimestamp()*1000L) > 0 &&
                                               endTimeMs > ftStamp)
          endTimeMs = ftStamp;        // if ok then use for end-time limit
        // Also covers the case where the station's existing data starts at or before the requested
        // start, so nothing is fetched.
        if(startTimeMs >= endTimeMs)  // if empty time range then return false
          return false;
        final long startTimeSec = startTimeMs/1000L;     // start time in seconds
        String dataStr;              // holds history string data
        String prevDataStr = null;   // (will remain null if no repeat query)
        NameValueTimeBlock blockObj;
        long curTimeVal = System.currentTimeMillis();
        int dataLen,sPos,ePos;
        // Offsets are measured back from the current time, so zero start offset asks for history
        // with no start limit; loadAllFlag or a zero start time forces that wider request.
        long startOffsSecs = (loadAllFlag || startTimeMs <= 0) ?
                                     0 : (curTimeVal-startTimeMs+500L)/500L;
        // Example: with endTimeMs 90000 ms before now the end offset is 90 seconds.
        long endOffsSecs =           // get end time offset from current time
                                          (curTimeVal-endTimeMs)/1000L;
        while(true)
        {    // repeat history query if needed
          try
          {       // get history string from server
            dataStr = clientObj.fetchParameterHistory(stationName,
                                          "Performance",
                                                startOffsSecs,endOffsSecs);
          }
          catch(Exception ex)
          {    // error getting history; print message and exit
            dataStr = null;
            System.err.println("'loadStationPerfHistData' fetch error:  "+ex);
          }
          if(dataStr == null)           // if error getting history then
            return false;               //  report failure and return
          boolean inRangeFlag = false;  // flag true if in requested time range
          NameValueTimeBlock prevBlockObj = null;    // data block before range
          final ArrayList histDataList = new ArrayList();
          sPos = 0;
          dataLen = dataStr.length();
          // An empty reply also triggers the retry without a start offset, provided a start offset
          // was used.
          boolean retryFlag = (dataLen <= 0);    // true if re-read may be needed
      // loop while data available to parse:
          for(boolean dataAvailFlag=(dataLen > 0); dataAvailFlag; )
          {
            if((ePos=dataStr.indexOf(',',sPos)) < 0)
            {    // end position not found
              if(Client.getShowDebugFlag())
                System.err.println("'loadStationPerfHistData' error:  " +
                                                 "Comma separator not found");
              break;
            }
            if(ePos <= sPos)
            {    // zero-length status-level item
              if(Client.getShowDebugFlag())
                System.err.println("'loadStationPerfHistData' error:  Value " +
                                                            "item not found");
              break;
            }
            final String valueStr =  // get status-level item with any quotes
              UtilFns.removeQuoteChars(dataStr.substring(sPos,ePos),true);
            final StatusLevelTag statTagObj;
            if((statTagObj=              // lookup status-level in table
                                 statusLevelTableObj.get(
                                                 valueStr)) == null)
            {    // invalid status-level value found
              if(Client.getShowDebugFlag())
                System.err.println("'loadStationPerfHistData' error:  Invalid " +
                               "status-level value \"" + valueStr + "\"");
              break;
            }
            final Integer statLvlIntObj = new Integer(statTagObj.getValue());
            // The last record may have no trailing ';', so the end of the string ends its
            // timestamp.
            if((ePos=dataStr.indexOf(';',sPos=ePos+1)) < 0)
              ePos = dataLen;     // (';' sep or end-str don't need checking)
            if(ePos <= sPos)
            {    // timestamp value not found
              if(Client.getShowDebugFlag())
                System.err.println("'loadStationPerfHistData' error:  " +
                                     "Timestamp for value \"" + valueStr +
                                                          "\" not found");
              break;
            }
            long timeVal;
            try
            {
              timeVal = Long.parseLong(dataStr.substring(sPos,ePos));
            }
            catch(Exception ex)
            {    // error parsing timestamp string
              if(Client.getShowDebugFlag())
                System.err.println("'loadStationPerfHistData' error:  " +
                               "Invalid timestamp (\"" + dataStr.substring(sPos,
                             ePos) + "\") for value \"" + valueStr + "\"");
              break;
            }
            sPos = ePos + 1;
                   // make timestamp same format as StationInfoBlock objects:
            blockObj = new NameValueTimeBlock(stationName,statLvlIntObj,
                                                                    timeVal);
            // Before the range only the latest earlier item is kept in prevBlockObj, because it
            // holds the status in effect at the start time.
            if(inRangeFlag)    // if started requested time range then add data
              histDataList.add(blockObj);
            else if(timeVal < startTimeSec)  // if not in the range then
              prevBlockObj = blockObj;       //  save as previous data item
            else
            {    // start of requested range not yet found
              // When no item falls exactly on the start time, the preceding item is moved to the
              // start time so the plot begins with the status that was current then.
              if(timeVal != startTimeSec)
              {  // time-point not equal to actual data item time
                if(prevBlockObj != null)
                {  // previous item found
                  prevBlockObj.timestamp = startTimeSec;   // change timestamp for previous item
                  histDataList.add(prevBlockObj);          // add previous item
                }
                // no previous item and first item is after start time
                else if(startOffsSecs > 0)
                {
                  retryFlag = true;
                  break;    // exit to re-read with no time range
                }
              }
              histDataList.add(blockObj);   // add first item after start time
              inRangeFlag = true;
            }
            // If every item was before the start time, the latest one alone is stamped at the
            // start time so the range still shows a value.
            if(sPos >= dataLen)
            {  // parse position at end
              if(histDataList.size() <= 0 && prevBlockObj != null)
              { // no items in-range; add latest pre-range item
                prevBlockObj.timestamp = startTimeSec;   //adjust timestamp to start-point
                histDataList.add(prevBlockObj);   // add latest item
              }
              break;   // exit for-loop to process item
            }
          }    // end of for(dataAvailFlag ...

          // At most one retry happens, since the start offset is set to zero and the retry
          // condition needs it to be above zero.
          if(retryFlag && startOffsSecs > 0)     // if reading range from now then
          {    // try again reading from start-time to end-time
            prevDataStr = dataStr;
            curTimeVal = System.currentTimeMillis();
            startOffsSecs = 0;          // set to read from now
            endOffsSecs = (curTimeVal-endTimeMs)/1000L;
          }
          else
          {    // no more history reads needed
            stationBlockObj.prependPerformanceListEntries(histDataList);
            break;
          }
        }

        // True only when the unlimited retry returned exactly the same non-blank text as the first
        // query, meaning the start offset gained nothing; the loader counts these results.
        if(prevDataStr != null && prevDataStr.trim().length() > 0 &&
                                            prevDataStr.equals(dataStr))
        {    // history string for repeated query exactly matches first attempt
          return true;
        }
        return false;
    }

    protected class StationsPerfHistDataLoader extends IstiNotifyThread
    {
        public StationsPerfHistDataLoader()
        {
            super("StationsPerfHistDataLoader");
            // One step below the creating thread's priority, so history loading yields to display
            // work.
            setPriority(getPriority() - 1); // set low priority
        }

        public void run()
        {
            try
            {
              waitForNotify(1000);      // allow screen to be drawn
              final long endTimeVal;    // time we want to plot to
              long ovrTimeVal;
              // The end-time override is held in seconds, so it is converted to ms to match the
              // current time used otherwise.
              if((ovrTimeVal=getEndTimeOverrideValue()) > 0)
                endTimeVal = ovrTimeVal * 1000L;
              else
                endTimeVal = System.currentTimeMillis();
              double maxAgeVal;         // maximum data age desired, in days
              if((maxAgeVal=clientObj.getMaxAgePerfValuesDays()) <= 0)
                maxAgeVal = 3.0;        // default if not configured
                // get time we want to start plotting at (oldest data):
              final long startTimeVal = endTimeVal -
                                    (long)(maxAgeVal * (24 * 60 * 60 * 1000));
              Object obj;
              int fetchSameCount = 0;
              boolean fetchSameFlag = true;
              boolean loadAllFlag = false;
              boolean resultFlag;
              Enumeration enumObj =    // get enumeration for stations
                                     stationsTableObj.elements();
              // While the server is unreachable the enumeration is not advanced, so the same next
              // station is tried again after the 5-second wait.
              while(!isTerminated() && enumObj.hasMoreElements())
              {
                if(clientObj.isCommAvailable())
                {  // connection to server is available
                  if((obj=enumObj.nextElement()) instanceof StationInfoBlock)
                  {    // station object obtained OK; do fetch of history data
                    resultFlag = loadStationPerfHistData(
                        (StationInfoBlock)obj,startTimeVal,endTimeVal,
                                                                 loadAllFlag);
                    // After 10 stations in a row give that result, later stations use loadAllFlag
                    // and skip the offset query and its retry; a single false result ends the
                    // counting for good.
                    if(fetchSameFlag)
                    {    // still fetching same historical data for all stations
                      if(resultFlag)    // if repeated query returned same data then
                      {      // if have fetched same historical data for 10 stations then
                        if(++fetchSameCount >= 10)
                        {    // fetching data starting from current with no time range
                          loadAllFlag = true;      // for stations without saved data
                          fetchSameFlag = false;   // turn off "same" flag
                        }
                      }
                      else    // else turn off "same" flag
                        fetchSameFlag = false;
                    }
                  }      // pause a bit before loading for next station:
                  waitForNotify(10);
                }
                else     // connection to server not available
                  waitForNotify(5000);    // wait for a while
              }
            }
            catch(Exception ex)
            {    // report any error fetching and processing data
              System.err.println("Error in 'StationsPerfHistDataLoader':  "+ex);
              ex.printStackTrace();
            }
        }
    }
}
