package com.fendalia.trinetwatch.gui.plot;

import com.fendalia.util.FifoHashtable;
import com.fendalia.util.UtilFns;
import com.fendalia.util.ValueTimeBlock;
import com.fendalia.util.gui.GuiUtilFns;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A plot of value time blocks, shown as one bar per entry over a common
 * time axis.
 */
public class ValueTimeBlockPlot extends JPanel
{
   /**
    * Fully transparent (alpha 0), so blocks without data show whatever lies behind the bar.
    */
   public static final Color NODATA_COLOR_OBJ = new Color(0,0,0,0);
   
   protected final JPanel innerPanel;
   protected final JPanel holderPanel;
   protected final JScrollPane scrollPane;
   
   // max and min timestamps of all the data (no zoom)
   protected long fullMinTimestamp = 0;
   protected long fullMaxTimestamp = 0;
   
   // max and min timestamps of the currently displayed data
   long displayMinTimestamp = 0;
   long displayMaxTimestamp = 0;
   
   // max and min timestamps of the zoomed area
   protected long zoomedMinTimestamp = 0;
   protected long zoomedMaxTimestamp = 0;
   
   // whether displayed data is zoomed or not
   protected boolean displayZoomedFlag = false;

   protected static final double ZOOM_MULT_VAL = 2.0;   // multiplier for zooming in or out
   
   // the last value time block to be added to the plot
   protected NameValueTimeBlock lastVtb = null;
   
   // the current panel width and height
   protected int panelWidth = 0;
   protected int panelHeight = 0;
   
   /**
    * Positive values mean the rows are built and current; negative values request a full rebuild
    * on the next update.
    */
   private int initState = 0;    // 0=not initialized, 1=initializing, 
                                 // 2=initialized, -1=reinit for sorting,
                                 // -2=reinit for filtering, -3=reinit for other reason
   
   private final List entryList = new Vector(64);    // list of Entry objects
   private final FifoHashtable sortedEntryTable = new FifoHashtable();    // Entry objects in sorted order
   private int sortType;

   protected long endTimeOverrideValue = 0;

   private static final int fontSize = 11;
   private static final String BUTTON_FONT_NAME = "Dialog";
   private static final Font buttonFont = new Font(BUTTON_FONT_NAME,Font.BOLD,fontSize);
   protected static final int MIN_BUTTON_HEIGHTVAL = 12;
   protected static final int MAX_BUTTON_HEIGHTVAL = 30;
   /**
    * 15 pixels, between the 12 minimum and the 30 maximum.
    */
   protected int prefButtonHeightValue = (fontSize + 4);
   protected static final int DEF_BUTTON_WIDTHVAL = 60;
   protected int buttonWidthValue = DEF_BUTTON_WIDTHVAL;
   protected static final String LAST_ENTRY_IND = "show_last_entry";
   //component for button last (re)displayed via displayName()
   protected JComponent lastEntryButtonDisplayedObj = null;
   protected boolean timestampsChangedFlag = true;   // set to true when timestamps are updated

   public final int padx = 1;          // x-axis pixel margin
   public final int wd_winMinx = 1;    // x-axis pixel location corresponding to earliest time

   protected double wd_xscale = 1.0;            // x-axis pixels per time unit

   protected int lastPanelWidthVal = 0;    //panel width used in last 'setPlotScale()' call

   private String buttonPanelConstraints = BorderLayout.WEST;


  /**
    * Creates the plot.
    * @param sortType the sort type used for the entries (0 for no sorting).
    */
   public ValueTimeBlockPlot(int sortType)
   {
      this.sortType = sortType;
      setLayout(new BorderLayout());

      innerPanel = new JPanel();
      innerPanel.setLayout(new BoxLayout(innerPanel,BoxLayout.Y_AXIS));
      
      holderPanel = new JPanel(new GridBagLayout())
      {
         // Grid lines are drawn before the children paint, so the non-opaque rows and bars appear
         // over them. Only the visible vertical span is covered.
         public void paint(Graphics graphicsObj)      //overridden to add vertical axis grid lines
         {
            try      //make non-critical so unlikely to cause paint failure
            {     //get bounds for vertical axis grid lines
               final Rectangle pBoundsObj = holderPanel.getVisibleRect();
               final int y0 = pBoundsObj.y;               //top Y of boundaries
               final int y1 = y0 + pBoundsObj.height - 1;  //bottom Y of boundaries
               graphicsObj.setColor(Color.black);  //set grid line color
               int[] intPosArr;     //draw grid lines if available:
               if((intPosArr=getAxisGridLinePosArray()) != null)
               {     //array of values available
                  final int offsetVal = getAxisGridLinesOffset();
                  for(int idx=0; idx<intPosArr.length; ++idx)     //for each grid pos value
                  {
                     final int xPos = intPosArr[idx] + offsetVal;
                     graphicsObj.drawLine(xPos,y0,xPos,y1);    //draw grid line
                  }
               }
            }
            catch (Exception ex)
            {
               System.err.println("ValueTimeBlockPlot:  Error rendering axis grid lines:  " + ex);
            }
            super.paint(graphicsObj);
         }
      };
      
      innerPanel.setOpaque(false);
      holderPanel.setOpaque(false);
      holderPanel.add(innerPanel, new GridBagConstraints(0,0,1,1,1.0,10.0,
           GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,
           new Insets(0,0,0,0),0,0));
      scrollPane = new JScrollPane(holderPanel,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      add(scrollPane, BorderLayout.CENTER);
   }
   
   /**
    * Adds a group of value time blocks to the plot. The list of value time
    * blocks all use the same item. Note that this does NOT update the display
    * of the plot (call updatePlot() for that).
    * @param itemObj the item for the entry.
    * @param valueTimeBlockList a List of ValueTimeBlock objects.
    * @return the bar component for the entry.
    */
   public Component addValueTimeBlocks(Object itemObj, List valueTimeBlockList)
   {
      // The entry gets no row until the plot is next rebuilt by updatePlot().
      final Entry entryObj = new Entry(itemObj,valueTimeBlockList);    //create entry for item
      entryList.add(entryObj);     //add entry to list
      if(initState > 0)
         initState = -3;
      return entryObj.vtbBar.getComponent();
   }

   protected String getButtonPanelConstraints()
   {
      return buttonPanelConstraints;
   }
   
   protected Component[] getSavePlotComponents()
   {
      return new Component[] { holderPanel };
   }
   
   protected void saveImage()
   {
      try
      {
         final File pngFile = GuiUtilFns.getImageFile(this);
         if(pngFile != null)
         {
            GuiUtilFns.saveImage(pngFile,getSavePlotComponents());
         }
      }
      catch (Exception ex)
      {
         System.err.println("Error in ValueTimeBlockPlot 'savePlot()':  " + ex);
      }
   }
   
   protected void setButtonPanelConstraints(String buttonPanelConstraints)
   {
      this.buttonPanelConstraints = buttonPanelConstraints;
   }
   
   protected void zoomPlotToRange(long minTime, long maxTime)
   {
      // Empty or inverted ranges are ignored. The zoomed flag stays false when the range covers
      // all the data.
      if(minTime < maxTime)
      {
         zoomedMinTimestamp = minTime;
         zoomedMaxTimestamp = maxTime;
         displayZoomedFlag = 
            zoomedMinTimestamp > fullMinTimestamp || zoomedMaxTimestamp < fullMaxTimestamp;
         updatePlot(true);
      }
   }
   
   protected void zoomResetPlot()
   {
      displayZoomedFlag = false;
      updatePlot(true);
   }
   
   protected void zoomPlotInOut(long timeVal, boolean zoomOutFlag)
   {
      long rangeVal;
      if(zoomOutFlag)
      {
         // For example, a display of 1000..2000 zooming out around 1500 gives range 2000 and start
         // 500, clamped to the full minimum. Zooming in gives range 500, so the display becomes
         // 1250..1750. The end is not clamped.
         rangeVal = (long)((displayMaxTimestamp - displayMinTimestamp) * ZOOM_MULT_VAL + 0.5);
      }
      else
      {
        rangeVal = (long)((displayMaxTimestamp - displayMinTimestamp) / ZOOM_MULT_VAL + 0.5);
      }
      long minTime = timeVal - rangeVal/2;
      if(minTime < fullMinTimestamp)
      {
         minTime = fullMinTimestamp;
      }
      zoomPlotToRange(minTime, minTime + rangeVal);
   }
   
   protected void zoomPlotOut()
   {
      zoomPlotInOut((displayMinTimestamp + displayMaxTimestamp)/2,true);
   }
   
   public void displayName(String nameStr, int offsetVal)
   {
      try
      {
         Entry prevEntryObj = null,entryObj = null;
         // A null name shows the first sorted entry.
         boolean showAfterFlag = (nameStr == null);
         final List sortedListObj = sortedEntryTable.getValuesVector();
         final Iterator iterObj = sortedListObj.iterator();
         if(iterObj.hasNext())
         {    //entries are available
            Object obj;    //database item object
            // The name is compared by reference, so only the constant itself selects the last
            // entry; an equal string from elsewhere is treated as a normal name.
            if(nameStr == LAST_ENTRY_IND)
            {    //flag indicating last entry should be used
               obj = sortedListObj.get(sortedListObj.size() - 1);    //get last entry object
               showAfterFlag = true;
            }
            else
            {    //normal search for display-name match
               obj = iterObj.next();       //get first database item object
            }
            while(true)
            {    //loop while entries are iterated
               if((obj instanceof Entry))
               {    //type is correct for database entry item object
                  entryObj = (Entry)obj;   //setup for current sorted entry
                  boolean useEntryFlag;    //true if entry should be used
                  if(!showAfterFlag)
                  {    //not showing after name-match or negative offset
                     if(nameStr.equals(entryObj.buttonObj.getName()))
                     {    //name of current item matches given name
                        // A negative offset moves back exactly one entry, or stays on the match if
                        // it is first. A positive offset moves forward exactly one, and nothing is
                        // shown if the match is last. The size of the offset is ignored.
                        if(offsetVal < 0)
                        {    //negative offset given
                           if(prevEntryObj != null)     //if previous entry
                              entryObj = prevEntryObj;  //get previous entry
                           useEntryFlag = true;    //use data entry
                        }
                        else if(offsetVal > 0)
                        {    //positive offset given
                           showAfterFlag = true;      //show after match
                           useEntryFlag = false;   //don't use data entry yet
                        }
                        else    //no offset given
                           useEntryFlag = true;    //use data entry
                     }
                     else     //not name match for current item
                        useEntryFlag = false;      //don't use data entry yet
                     prevEntryObj = entryObj;      //save data-entry record
                  }
                  else  //showing after name-match or negative offset
                     useEntryFlag = true;    //use data entry
                  if(useEntryFlag)
                  {    //OK to use entry object
                     // Scrolling to the bottom first, then back up to the row, leaves an
                     // exact-match row at the top of the view instead of at its nearest edge.
                     final boolean bottomScrollFlag = (offsetVal == 0) &&
                             (nameStr != null) && (nameStr != LAST_ENTRY_IND);
                     displayEntryButtonObj(entryObj.buttonObj,bottomScrollFlag);
                     return;     //done; exit function
                  }
               }
               if(!iterObj.hasNext())
                  return;    //no more entries; exit method
               obj = iterObj.next();      //get next database item object
            }
         }
      }
      catch (Exception ex)
      {
         System.err.println("Error in ValueTimeBlockPlot 'displayName()':  " + ex);
      }
   }
   
   public void displayName(String nameStr)
   {
      displayName(nameStr,0);
   }
   
   protected void displayEntryButtonObj(final JComponent buttonObj,
                                        final boolean bottomScrollFlag)
   {
      // Walks up from the button to its wrapper panel and then to its row panel, so the bounds
      // used for scrolling are those of the whole row within the inner panel.
      Container contObj = buttonObj;
      if(contObj.getParent() != null)
      {
         contObj = contObj.getParent();
         if(contObj.getParent() != null)
            contObj = contObj.getParent();
      }
      final Container finalContObj = contObj;
      // Deferred so that scrolling and focus happen after any pending layout.
      SwingUtilities.invokeLater(
           new Runnable()
           {
              public void run()
              {
                 if(bottomScrollFlag)
                 {    //flag set indicating to scroll to bottom
                    innerPanel.scrollRectToVisible(
                                   new Rectangle(0,innerPanel.getHeight(),0,0));
                 }
                 innerPanel.scrollRectToVisible(finalContObj.getBounds());
                 focusEntryButtonObj(buttonObj);    //give button focus
              }
           }
      );
      lastEntryButtonDisplayedObj = buttonObj;
   }
   
   protected void focusEntryButtonObj(JComponent buttonObj)
   {
      if(buttonObj != null)
         buttonObj.requestFocus();     //give button focus
   }
   
   /**
    * Retrieves the component for the button last (re)displayed via the
    * 'displayName()' method or null if none available.
    * @return The component for the button last (re)displayed via the
    * 'displayName()' method or null.
    */
   protected JComponent getLastEntryButtonDisplayedObj()
   {
      return lastEntryButtonDisplayedObj;
   }

   /**
    * Retrieves the axis X-position given by grid lines for the axis indicated.
    * Base class version just returns null (no defined grid lines).
    * @return An array giving the X-axis positions of grid lines, or null
    * if none or not defined.
    */
   protected int[] getAxisGridLinePosArray()
   {
      return null;
   }

   protected int getAxisGridLinesOffset()
   {
      return 0;
   }
   
   public ValueTimeBlock getLastValueTimeBlockForEntry(Object itemObj)
   {
      Entry entryObj;
      return ((entryObj=getEntry(itemObj)) != null) ? entryObj.getLastValueTimeBlock() : null;
   }
   
   protected Entry getEntry(Object itemObj)
   {
      // Looks up the sorted table, so filtered entries, and any entry before the first build, give
      // null.
      final Object obj = sortedEntryTable.get(itemObj);
      return (obj instanceof Entry) ? (Entry) obj : null;
   }
   
   public int getEntryListSize()
   {
      return entryList.size();
   }
   
   public int getSortType()
   {
      return sortType;
   }
   
   public void setSortType(final int sortType)
   {
      // Plot state is touched only on the event thread; calls from other threads are queued there.
      if(SwingUtilities.isEventDispatchThread())
         setSortTypeNow(sortType);
      else
         SwingUtilities.invokeLater(new Runnable() { public void run() { setSortTypeNow(sortType); } });
   }
   
   // only call from the EDT thread
   private void setSortTypeNow(int sortType)
   {
      // Only a real change requests a rebuild, and only once the plot is built; before the first
      // build, the new sort type is simply used by it.
      if(this.sortType != sortType)
      {
         this.sortType = sortType;
         if(initState > 0)
            initState = -1;
      }
   }

   public void updatePlot(final boolean dataChangedFlag)
   {
      if(SwingUtilities.isEventDispatchThread())
         updatePlotNow(dataChangedFlag);
      else
         SwingUtilities.invokeLater(new Runnable() { public void run() { updatePlotNow(dataChangedFlag); } });
   }
   
   /**
    * Set the width used for each button.
    * @param widthVal button width setting to use.
    */
   public void setButtonWidthValue(int widthVal)
   {
      buttonWidthValue=widthVal;
   }

   public void setEndTimeOverrideValue(long timeVal)
   {
      endTimeOverrideValue = timeVal;
   }

   public long getEndTimeOverrideValue()
   {
      return endTimeOverrideValue;
   }
   
   public NameValueTimeBlock getLastValueTimeBlock()
   {
      return lastVtb;
   }
   
   public long getDisplayMinTimestamp()
   {
      return displayMinTimestamp;
   }
   
   public long getDisplayMaxTimestamp()
   {
      return displayMaxTimestamp;
   }
   
   public boolean isDisplayMaxTimeCurrent()
   {
      // True when the displayed end reaches the newest data time, that is, unzoomed or zoomed up
      // to the data end.
      return displayMaxTimestamp >= fullMaxTimestamp;
   }
   
   protected JComponent createButton(Object itemObj)
   {
      final JButton buttonObj = new JButton(itemObj.toString());
      buttonObj.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Color.black),BorderFactory.createEmptyBorder(0,3,0,0)));
      buttonObj.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      buttonObj.setFocusPainted(false);
      buttonObj.setContentAreaFilled(false);
      buttonObj.setHorizontalAlignment(SwingConstants.LEFT);
      buttonObj.setFont(buttonFont);
      // The width is taken from the current setting when the button is made, so
      // setButtonWidthValue() affects only buttons created afterwards.
      final Dimension minButtonSize  = new Dimension(buttonWidthValue,MIN_BUTTON_HEIGHTVAL);
      final Dimension prefButtonSize = new Dimension(buttonWidthValue,prefButtonHeightValue);
      final Dimension maxButtonSize  = new Dimension(buttonWidthValue,MAX_BUTTON_HEIGHTVAL);
      buttonObj.setMinimumSize(minButtonSize);
      buttonObj.setPreferredSize(prefButtonSize);
      buttonObj.setMaximumSize(maxButtonSize);
      return buttonObj;
   }

   protected void processMouseDoubleClick(Object itemObj)
   {
   }
   
   protected void processMousePopupTrigger(MouseEvent evtObj, Object itemObj, long timestamp)
   {
   }

   protected boolean filter(Entry entry)
   {
      return false;
   }
   
   protected Color getColor(int colorIndex)
   {
      // Indexes 1 to 3 map to red, yellow and green; any other index is drawn transparent.
      switch(colorIndex)
      {
      case 1:
         return Color.red;
      case 2:
         return Color.yellow;
      case 3:
         return Color.green;
      default:
         return NODATA_COLOR_OBJ;
      }
   }
   
   protected Color getColor(ValueTimeBlock vtb)
   {
      // Blocks whose data is not a Number are drawn transparent.
      if(vtb.data instanceof Number)
         return getColor(((Number)vtb.data).intValue());
      return NODATA_COLOR_OBJ;
   }
   
   protected boolean getTimeGMTFlag()
   {
      return true;
   }
   
   protected String getTimestampText(long timestamp)
   {
      return ValueTimeBlock.getTimestampText(timestamp, getTimeGMTFlag());
   }
   
   protected String timeMillisToString(long millis)
   {
      return timeMillisToString(millis, getTimeGMTFlag());
   }
   
   protected String timeMillisToString(long millis, boolean gmtFlag)
   {
      return UtilFns.timeMillisToString(millis,gmtFlag);
   }
   
   /**
    * Rebuilds the rows only when needed: on first use, after a sort or reinit request (negative
    * state), or when some entry's filtered state changed since the last build.
    */
   protected void init()
   {
      if(initState > 0)
      {
         // The loop does not stop at the first changed entry, so every entry's change flag is read
         // and cleared in this pass.
         for(int i=0; i<entryList.size(); i++)
         {
            final Entry entry = (Entry)entryList.get(i);
            if(entry.hasFilteredChanged())
               initState = -2;
         }
         if(initState > 0)
         {
            return;
         }
      }
      
      // State 0 means nothing was built yet; any negative state means the table and rows exist and
      // must be discarded before rebuilding.
      if(initState != 0)
      {
         sortedEntryTable.clear();
         innerPanel.removeAll();
      }
      initState = 1;
      
      addAllEntries();
      innerPanel.revalidate();
      initState = 2;
   }
   
   protected boolean isReinitNeeded()
   {
      return false;
   }
   
   /**
    * Filtered entries are skipped. All entries are ordered in the table first, and rows are added
    * only afterwards, so the row order follows the sort.
    */
   private void addAllEntries()
   {
      for(int i=0; i<entryList.size(); i++)
      {
         final Entry entry = (Entry)entryList.get(i);
         if(!entry.isFiltered())
            addSortedEntryTable(entry);
      }
      
      for(int j=0; j<sortedEntryTable.size(); j++)
      {
         final Entry entry = (Entry)sortedEntryTable.elementAt(j);
         addEntry(entry);
      }
   }
   
   private void addSortedEntryTable(Entry entryObj)
   {
      // Entries are keyed by their item, which is also the key used by getEntry().
      if(sortType == 0 /* NO_SORT */)
         sortedEntryTable.put(entryObj.itemObj,entryObj);
      else
         sortedEntryTable.putSort(entryObj.itemObj,entryObj,true,sortType);
   }
   
   private void addEntry(Entry entryObj)
   {
      innerPanel.add(new EntryHostPanel(entryObj,buttonPanelConstraints));
   }
     
   protected void updateEntry(Entry entry)
   {
   }
   
   // only call from the EDT thread
   protected void updatePlotNow(boolean dataChangedFlag)
   {
      if(initState > 0 && isReinitNeeded())
         initState = -3;
      
      // The full time range always starts from "now" (or the override end time), so it includes
      // the current time even when there is no data.
      lastVtb = new NameValueTimeBlock("", 0,
            endTimeOverrideValue > 0 ? endTimeOverrideValue : ValueTimeBlock.getCurrentTimestamp());
      long minTimestamp, maxTimestamp;
      minTimestamp = maxTimestamp = lastVtb.timestamp;

      for(int i=0; i<entryList.size(); i++)
      {
         final Entry entry = (Entry)entryList.get(i);
         
         entry.setFiltered(filter(entry));
         if(entry.isFiltered())
            continue;
         
         final List valueTimeBlockList = entry.valueTimeBlockList;
         // Only the first and last blocks are read, so each list is expected to be in ascending
         // time order.
         if(valueTimeBlockList.size()>0)
         {
            final ValueTimeBlock vtb0 = (ValueTimeBlock)valueTimeBlockList.get(0);
            long time = vtb0.timestamp;
            if(time < minTimestamp)
            {
               minTimestamp = time;
            }
            final ValueTimeBlock vtb1 = (ValueTimeBlock)valueTimeBlockList.get(valueTimeBlockList.size()-1);
            time = vtb1.timestamp;
            if(time > maxTimestamp)
            {
               maxTimestamp = time;
            }
         }
      }
      
      fullMinTimestamp = minTimestamp;
      fullMaxTimestamp = maxTimestamp;
      
      if(displayZoomedFlag)
      {
         // A zoom window that no longer overlaps the data drops back to the unzoomed view.
         if(zoomedMinTimestamp <= maxTimestamp && zoomedMaxTimestamp >= minTimestamp)
         {
            if(zoomedMinTimestamp > minTimestamp)
               minTimestamp = zoomedMinTimestamp;
            if(zoomedMaxTimestamp < maxTimestamp)
               maxTimestamp = zoomedMaxTimestamp;
            else
            {
               // When the zoom reaches past the newest data, its end is pushed further out by the
               // same overshoot, or by 10 if it ends exactly at the data. For example, zoom end
               // 1000 and data end 900 move the zoom end to 1100, while the displayed end stays
               // 900.
               long diff;
               if((diff=(zoomedMaxTimestamp - maxTimestamp)) <= 0)
                  diff = 10;
               zoomedMaxTimestamp += diff;
            }
         }
         else
            displayZoomedFlag = false;
      }

      // The scale is flagged for recomputation only when the displayed range actually moved.
      if(maxTimestamp != displayMaxTimestamp ||
         minTimestamp != displayMinTimestamp)
      {
         displayMinTimestamp = minTimestamp;
         displayMaxTimestamp = maxTimestamp;
         timestampsChangedFlag = true;   // scale must be redone
      }
      
      init();
      
      boolean exShownFlag = false;
      for(int i=0; i<entryList.size(); i++)
      {
         try
         {
            final Entry entry = (Entry)entryList.get(i);
            updateEntry(entry);
            
            if(entry.vtbBar != null)
               entry.vtbBar.updateNow();
         }
         catch (Exception ex)
         {
            // Only the first failure per update is printed, so one bad entry cannot flood the
            // error output; the rest are still updated.
            if(!exShownFlag)     //exception-ocurred flag not set
            {     //exception has not been shown, yet
               exShownFlag = true;
               System.err.println("Error updating entry in 'ValueTimeBlockPlot':  "+ex);
               ex.printStackTrace();
            }
         }
      }

      repaint();
   }
   
   protected void paintComponent(Graphics graphicsObj)
   {
      super.paintComponent(graphicsObj);
      try
      {
         final Dimension plotDim = getSize();
         if (plotDim.width != panelWidth || plotDim.height != panelHeight)
         {
            // The first size seen is only recorded. On later resizes the holder's preferred width
            // is narrowed to the viewport, since there is no horizontal scroll bar to reach any
            // overflow.
            if (panelWidth > 0 && panelHeight > 0)
            {
               SwingUtilities.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     Dimension hpDim = holderPanel.getSize();
                     Dimension vpDim = scrollPane.getViewport().getExtentSize();

                     if (hpDim.width > vpDim.width)
                     {
                        holderPanel.setPreferredSize(new Dimension(vpDim.width, hpDim.height));
                     }
                     innerPanel.repaint();
                  }
               });
            }
            panelWidth = plotDim.width;
            panelHeight = plotDim.height;
         }
      }
      catch(Exception e){}
   }

   /**
    * Defines timeline scale constants based on current panel width.  If the
    * plot scale has not been changed since the last call (using the same 
    * panel width) then nothing is done.
    * @param panelWidthVal width of the current panel used for the timeline.
    */
   public void setPlotScale(int panelWidthVal)
   {
      if(timestampsChangedFlag || panelWidthVal != lastPanelWidthVal)
      {     //timeline scale must be redefined
         timestampsChangedFlag = false;   // reset flag set when timestamps change
         lastPanelWidthVal = panelWidthVal;     //save width for next call
         // For example, a width of 603 leaves 601 pixels; a 60000 ms range then gives about 0.01
         // pixels per ms.
         final int winWidth = panelWidthVal-padx-wd_winMinx; //horiz pixels
         final long wd_diffx = displayMaxTimestamp - displayMinTimestamp;
         // A zero range gives scale 0, which places every time at the left edge.
         if(wd_diffx != 0)     //if non-zero timeline width
            wd_xscale = (double)winWidth/wd_diffx;   //pixels per time unit
         else           //if timeline width is zero
            wd_xscale = 0.0;     //avoid divide-by-zero error
      }
   }

   /**
    * Converts the given x-axis timestamp value to a corresponding screen-
    * coordinate position, using the "wd_xscale" and "wd_winMinx" values.
    * @param x the x-axis timestamp value to be converted.
    * @return <TT>int</TT> screen-coordinate position (pixel location).
    */
   public int xToScreen(long x)
   {
      // For example, with display min 1000 and scale 0.01, time 6000 maps to 50 + 1 = 51.
      return (int)((x - displayMinTimestamp) * wd_xscale) + wd_winMinx;
   }

   /**
    * Converts the given screen-coordinate position to a
    * corresponding x-axis timestamp value, using the "wd_xscale" and
    * "wd_winMinx" values.
    * @param xx x-axis screen-coordinate position to convert.
    * @return <TT>long</TT> x-axis timestamp value.
    */
   public long xFromScreen(int xx)
   {
      return (long)((xx - wd_winMinx) / wd_xscale) + displayMinTimestamp;
   }

   protected class Entry
   {
      protected final Object itemObj;
      protected final List valueTimeBlockList;
      protected final JComponent buttonObj;
      protected final ValueTimeBlockBar vtbBar;
      private boolean filteredChangeFlag = false;
      private boolean filteredFlag = false;
      
      public Entry(Object itemObj, List valueTimeBlockList)
      {
         this.itemObj = itemObj;
         this.valueTimeBlockList = valueTimeBlockList;
         // createButton() is overridable and runs here, before the bar is created.
         buttonObj = createButton(this.itemObj);
         vtbBar = new ValueTimeBlockBar(ValueTimeBlockPlot.this,this.itemObj,valueTimeBlockList);
      }
      
      public boolean isFiltered()
      {
         return filteredFlag;
      }
      
      /**
       * Reading the flag also clears it, so each filter change triggers at most one rebuild.
       */
      public boolean hasFilteredChanged()
      {
         boolean retVal = filteredChangeFlag;
         filteredChangeFlag = false;
         return retVal;
      }

      /**
       * The change flag is raised only once the plot is initialized (state above 0); while a
       * rebuild is already pending (state below 0) any stale flag is dropped, because the rebuild
       * re-reads every entry's filter state anyway.
       */
      public void setFiltered(boolean b)
      {
         if(initState < 0 && filteredChangeFlag)
            filteredChangeFlag = false;
         if(filteredFlag != b)
         {
            if(initState > 0 && !filteredChangeFlag)
               filteredChangeFlag = true;
            filteredFlag = b;
         }
      }

      public Object getItemObj()
      {
         return itemObj;
      }
      
      public ValueTimeBlock getLastValueTimeBlock()
      {
         Object obj;
         int sizeVal;
         // Gives null for a missing or empty list, or when the last element is not a block.
         return
              (valueTimeBlockList != null && (sizeVal=valueTimeBlockList.size()) > 0
                && (obj=valueTimeBlockList.get(sizeVal-1)) instanceof ValueTimeBlock)
                   ? (ValueTimeBlock) obj : null;
      }
   }
   
   public static class EntryHostPanel extends JPanel
   {
      protected final Entry entryObj;
      public static final String defaultButtonPanelConstraints = BorderLayout.WEST;
      
      public EntryHostPanel(Entry entryObj, String buttonPanelConstraints)
      {
         this.entryObj = entryObj;
         setLayout(new BorderLayout());
         setOpaque(false);
         setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
         if(entryObj.buttonObj != null)
         {
            // The button does not fill its own content area, so this opaque wrapper supplies the
            // background behind it.
            JPanel buttonPanelObj = new JPanel(new BorderLayout(0,0));
            buttonPanelObj.setOpaque(true);
            buttonPanelObj.setBackground(entryObj.buttonObj.getBackground());
            buttonPanelObj.add(entryObj.buttonObj,BorderLayout.CENTER);
            add(buttonPanelObj,buttonPanelConstraints);
         }
         add(entryObj.vtbBar.getComponent(),BorderLayout.CENTER);
      }
      
      public Object getItemObj()
      {
         return entryObj.getItemObj();
      }
      
      public Component getBarComponent()
      {
         return entryObj.vtbBar.getComponent();
      }
   }
}
