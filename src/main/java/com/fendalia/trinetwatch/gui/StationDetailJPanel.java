package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.gui.plot.DetailsOverTimePlot;
import com.fendalia.util.Averager;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.HandJButton;
import com.fendalia.util.gui.PopPanelHost;
import com.fendalia.util.gui.TabCloseIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Class StationDetailJPanel provides a panel for the contents of a
 * 'StationInfoBlock' object and a pop-up-menu listener.
 */
public class StationDetailJPanel extends PopPanelHost
                                          implements TabCloseIcon.CloseTab
{
  /** Number of items that can be displayed in one column. */
  private static final int ONE_COLUMN_LIMIT = 16;
  /** Minimum capacity for list of items for right-hand column. */
  private static final int MIN_RIGHT_LIST_CAPACITY = 10;
  /** Unknown string. */
  private static final String UNKNOWN_STRING = "unknown";
  /** Text prompt for last updated item. */
  private static final String LAST_UPDATED_PROMPT = "Last updated:  ";
  /** Text prompt for refresh rate item. */
  private static final String REFRESH_RATE_PROMPT = "Refresh rate:  ";
  /** Refresh minute text. */
  private static final String REFRESH_MIN_SUFFIX = " per minute";
  /** Refresh hour text. */
  private static final String REFRESH_HOUR_SUFFIX = " per hour";
  private final JTabbedPane tabbedParentObj;  //parent tabbed-pane object
  private final StationInfoBlock stationBlockObj;  //parent block
  private final boolean controlUsageFlag;  //for allowing usage control
  private final Client clientObj;  //parent Client object
  protected final String stationName;  //station name
  protected final String titleString;    // title
  private final boolean snapshotPanelFlag;    // historical snapshot panel
  private final long snapshotTimeVal;    // time value or 0 for real-time
  // main panel containing left & right panels (for popup menu events)
  private final JPanel mainHostPanelObj = new JPanel(new BorderLayout(0,0));
  // split pane (or null if not used)
  private JSplitPane splitPaneObj = null;
  // scroll pane containing a panel for left and right lists
  private final JScrollPane scrollPaneObj;
  // panel containing left-hand list of displayed items
  private final JPanel leftPanel = new JPanel();
  // panel containing right-hand list of displayed items
  private final JPanel rightPanel = new JPanel();
  // label for displaying last update time
  private final JLabel lastUpdatedLabel =
                                    new JLabel(LAST_UPDATED_PROMPT+UNKNOWN_STRING);
  // label for displaying update refresh rate
  private final JLabel refreshRateLabel =
                                   new JLabel(REFRESH_RATE_PROMPT+UNKNOWN_STRING);
  // panel for symbol/color key display
  private final JPanel statusKeyPanel = new JPanel();
  // is set to "details over time plot" (or null if not used)
  private DetailsOverTimePlot detailsOverTimePlotObj = null;
  private ActionListener closePanelListenerObj = null;
  // popup menu mouse listener for components
  private final MouseListener popupMenuMouseListenerObj;
  private long lastUpdateTime = 0;   // time of last update
  private boolean timeUpdateFlag = false;  // true if 2 prior updates made
  // averager for refresh rate
  private Averager  refreshAverager = new Averager(25);
  // true when resize of items needed when display is painted
  private boolean resizeItemsFlag = false;
  private int panelWidth = 0;  // saved width value for panel (or zero)
  private int panelHeight = 0;  // saved height value for panel (or zero)
  // true after processing for 'perf over time' done
  private boolean showDetPerfCheckedFlag = false;

  /**
   * Creates a panel for a station-detail display.
   * @param tabbedParent parent tabbed-pane object, or null if not applicable.
   * @param sBlockObj station-info block for the station.
   * @param snapshotTimeStr time used for historical snapshot or null if real-time.
   * @param snapshotTimeVal value to represent time of historical panel or zero if real-time.
   * @throws NullPointerException if 'tabbedParent' and 'sBlockObj' are null.
   */
  public StationDetailJPanel(JTabbedPane tabbedParent,
                             StationInfoBlock sBlockObj, String snapshotTimeStr,
                                                       long snapshotTimeVal)
  {
    if(tabbedParent == null && sBlockObj == null)    //check for null parameters
      throw new NullPointerException("Null parameter");
    tabbedParentObj = tabbedParent;    //save parent tabbed-pane object
    stationBlockObj = sBlockObj;    //save parent block object
    clientObj = stationBlockObj.getClientObj();    //make reference to Client
    if(clientObj == null)    //if no parent Client object then throw exception
      throw new NullPointerException("Parent 'Client' object null");
    // A non-null snapshot time string is what marks this as a historical snapshot panel. The
    // numeric value is stored as given.
    snapshotPanelFlag = (snapshotTimeStr != null);
    this.snapshotTimeVal = snapshotTimeVal;
                         //true if using control is to be allowed:
    controlUsageFlag = !snapshotPanelFlag && clientObj.getControlUsageFlag();
          //make sure button uses 'hand' cursor:
    setButtonCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    lastUpdatedLabel.setToolTipText(    //set tool tip text for last updated
                                "Local time of last detail update");
    refreshRateLabel.setToolTipText(    //set tool tip text for refresh rate
                                    "Current rate of detail updates");
          // get reference to main content panel:
    final JPanel contentPanel = getMainPanel();
    contentPanel.setLayout(new BorderLayout());
    // Local title shadows the field until line 156. stationName is assigned on both branches
    // below, as a final field requires.
    String titleString = "Station Detail";  //start creating border title
    if(snapshotPanelFlag)
    {
      titleString = "Historical Snapshot";
    }
    if(stationBlockObj.getName() != null)    //if station name then show it
    {
      stationName = stationBlockObj.getName();
      // A blank name adds nothing but still gets the snapshot time and the trailing colon.
      if(stationName.length() > 0)    // if not blank then add to title
      {
        titleString += " for " + stationName;
      }
      if(snapshotPanelFlag)
      {
        titleString += " at " + snapshotTimeStr;
      }
      titleString += ":";
    }
    else    //no string for station name
    {
      stationName = "(null)";
    }
    this.titleString = titleString;
    final JLabel titleLabel = new JLabel(titleString,SwingConstants.CENTER);
    titleLabel.setFont(new Font("Dialog",Font.BOLD,14));
    if(snapshotPanelFlag)
    {
      titleLabel.setForeground(Color.white);
      titleLabel.setBackground(Color.black);
      titleLabel.setOpaque(true);
    }
    contentPanel.add(titleLabel, BorderLayout.NORTH);
    final JPanel leftHostPanel = new JPanel();
    final JPanel rightHostPanel = new JPanel();
    leftHostPanel.setLayout(new GridBagLayout());
    rightHostPanel.setLayout(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridy = 0;
    constraints.gridx = 0;
    constraints.gridheight = 1;
    constraints.gridwidth = 1;
    constraints.weighty = 1.0;
    constraints.weightx = 1.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.NORTH;
    leftHostPanel.add(leftPanel,constraints);
    rightHostPanel.add(rightPanel,constraints);
    leftPanel.setLayout(new GridBagLayout());
    rightPanel.setLayout(new GridBagLayout());
    // Overrides paint so size changes are handled right before drawing: width is matched to the
    // viewport and item value texts are re-fitted.
    final JPanel lrHostPanel = new JPanel()    //entire left-right panel
        {
          public void paint(Graphics g)
          {
            try
            {
              Dimension dim = (scrollPaneObj!=null) ?
                                        scrollPaneObj.getSize() : null;
              // Resizing happens only when the scroll-pane size differs from the saved size. The
              // first valid size is only recorded, so the first paint never triggers a resize.
              if(dim != null &&
                   (dim.width != panelWidth || dim.height != panelHeight))
              {     //size info valid and changed
                if(panelWidth > 0 && panelHeight > 0)
                {     //size info valid and changed from previous size
                  panelWidth = dim.width;    //save new size values
                  panelHeight = dim.height;
                  // Width is taken from the viewport extent, not the scroll pane, so the vertical
                  // scrollbar width is left out. The current height is kept, since the scroll pane
                  // handles height.
                  dim = scrollPaneObj.getViewport().getExtentSize();
                  Dimension curSize;   //resize to viewport & leave height:
                  if(dim != null && (curSize=getSize()) != null)
                  {
                    setSize(dim.width,curSize.height);
                    validate();
                  }
                  // Cleared before resizing, so a layout request made earlier is not resized a
                  // second time on the next paint.
                  resizeItemsFlag = false;
                  resizeValueTexts();     //reset item text widths
                }
                else    //size info valid with zero values
                {     //if (re)initializing size variables
                  panelWidth = dim.width;    //save new size values
                  panelHeight = dim.height;
                }
              }
              else    //size info not valid or not changed
              {
                // Set by doLayoutItems, so a new item layout gets its text widths fitted on the
                // next paint even when the size has not changed.
                if(resizeItemsFlag)    //flag set for resize
                {
                  resizeItemsFlag = false;
                  resizeValueTexts();     //reset item text widths
                }
              }
            }
            catch(Exception ex)
            {     //ignore exceptions here
            }
            super.paint(g);    //perform standard paint
          }
        };
    lrHostPanel.setLayout(new GridLayout(1,2,1,0));
    lrHostPanel.setBorder(BorderFactory.createEmptyBorder(4,1,4,10));
    Color bkgrndColorObj;
    if((bkgrndColorObj=clientObj.getStaDetBkgrndColor()) != null)
    {
      lrHostPanel.setBackground(bkgrndColorObj);     //set new background color
      leftHostPanel.setBackground(lrHostPanel.getBackground());
      rightHostPanel.setBackground(lrHostPanel.getBackground());
      leftPanel.setBackground(lrHostPanel.getBackground());
      rightPanel.setBackground(lrHostPanel.getBackground());
    }
    lrHostPanel.add(leftHostPanel);
    lrHostPanel.add(rightHostPanel);
    // Build scroll pane for display
    scrollPaneObj = new JScrollPane(lrHostPanel,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // Add scroll pane to center of content panel:
    mainHostPanelObj.add(scrollPaneObj, BorderLayout.CENTER);
    contentPanel.add(mainHostPanelObj, BorderLayout.CENTER);
    final JPanel lowerPanel = new JPanel();
    lowerPanel.setLayout(new GridBagLayout());
    lowerPanel.setBorder(BorderFactory.createCompoundBorder(    //add border
        BorderFactory.createLineBorder(Color.black),
        BorderFactory.createEmptyBorder(2,4,2,4)));
    String borderConstraints = BorderLayout.SOUTH;    //default at bottom
    if(clientObj.buttonsTopFlagProp.booleanValue())    //to be at top
      borderConstraints = BorderLayout.NORTH;    //change parameter
    contentPanel.add(lowerPanel,borderConstraints);
    // Create time, refresh rate, and key
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.gridx = 0;
    // Snapshot panels show no update time or refresh rate, since they receive no live updates.
    if(!snapshotPanelFlag)
    {
      lowerPanel.add(lastUpdatedLabel,constraints);
      ++constraints.gridy;
      lowerPanel.add(refreshRateLabel,constraints);
    }
    SymbolKeyPanel.buildStatusKeyPanel(statusKeyPanel,
                         controlUsageFlag ? "" : null);
    ++constraints.gridx;
    constraints.gridy = 0;
    // The key panel spans both label rows next to the update/refresh labels.
    constraints.gridheight = 2;
    constraints.anchor = GridBagConstraints.CENTER;
    lowerPanel.add(statusKeyPanel,constraints);
    // Add buttons
    constraints.weighty = 0.0;
    constraints.weightx = 0.0;
    ++constraints.gridx;
    //add a little padding between items
    constraints.insets = new Insets(0,1,0,0);
    lowerPanel.add(new DetailPerformanceJButton(),constraints);
    // The column for the Reset button is advanced even on snapshot panels. GridBagLayout gives an
    // empty column no width, so no gap shows.
    ++constraints.gridx;
    if(!snapshotPanelFlag)
    {
      lowerPanel.add(new DetailResetJButton(),constraints);
    }
    if(controlUsageFlag)      //if flag set then allow usage control
    {
      ++constraints.gridx;
      lowerPanel.add(new DetailControlJButton(),constraints);
    }
    ++constraints.gridx;
    lowerPanel.add(new DetailHelpJButton(),constraints);
    ++constraints.gridx;
    lowerPanel.add(new DetailCloseJButton(),constraints);
    // One listener instance is shared by this panel, the item host panel and every detail item, so
    // a right-click anywhere opens the same station menu.
    popupMenuMouseListenerObj = new MouseAdapter()
    {
      public void mousePressed(MouseEvent evtObj)
      {    // if right-hand mouse press then show popup menu
        if(evtObj.isPopupTrigger())
          showPopupMenu(evtObj);
      }
      public void mouseReleased(MouseEvent evtObj)
      {    // if right-hand mouse relese then show popup menu
        if(evtObj.isPopupTrigger())
          showPopupMenu(evtObj);
      }
      private void showPopupMenu(MouseEvent evtObj)
      {
        clientObj.showStationDetailPopupMenu(evtObj,
             clientObj.getSBlockForName(stationBlockObj.getName()),
                                 snapshotTimeStr,snapshotTimeVal,snapshotPanelFlag,true);
      }
    };
    addMouseListener(popupMenuMouseListenerObj);
    lrHostPanel.addMouseListener(popupMenuMouseListenerObj);
  }

  /**
   * Creates a panel for a station-detail display.
   * @param tabbedParent parent tabbed-pane object, or null if not applicable.
   * @param sBlockObj station-info block for the station.
   * @throws NullPointerException if 'tabbedParent' and 'sBlockObj' are null.
   */
  public StationDetailJPanel(JTabbedPane tabbedParent,
                             StationInfoBlock sBlockObj)
  {
    this(tabbedParent,sBlockObj,null,0);
  }

  /**
   * Clears the refresh rate and time of last update.
   */
  public void clearRefreshRate()
  {
    if(SwingUtilities.isEventDispatchThread())    //if event-dispatch thread
      doClearRefreshRate();
    else    //not event-dispatch thread; queue use of thread
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          doClearRefreshRate();
        }
      });
    }
  }

  // called from event-dispatch thread
  private void doClearRefreshRate()
  {
    refreshAverager.clear();
    refreshRateLabel.setText(REFRESH_RATE_PROMPT+UNKNOWN_STRING);
    timeUpdateFlag = false;
  }

  /**
   * Closes the tab for this panel.
   */
  public void closeTab()
  {
    // Live panels close through their station block. Snapshot panels are not owned by the block
    // and close themselves.
    if(!snapshotPanelFlag)
    {
      stationBlockObj.closeDetailDisplay();
    }
    else
    {
      closePanel();
    }
  }

  /**
   * Closes the dialog for this panel.
   */
  public void closePanel()
  {
    if(SwingUtilities.isEventDispatchThread())
      doClosePanel();                      // executing in AWT thread
    else
    {   // not executing in AWT thread; queue code into AWT event thread:
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          doClosePanel();
        }
      });
    }
  }

  // called from AWT thread
  private void doClosePanel()
  {
    // The plot's performance lists are released only when the panel belongs to a tabbed pane.
    if(tabbedParentObj != null)    //if parent tabbed-pane object then remove
    {
      tabbedParentObj.remove(this);
      if(detailsOverTimePlotObj != null)
      {      //details-over-time plot object is in use
        detailsOverTimePlotObj.closePerformanceLists();
        detailsOverTimePlotObj = null;
      }
    }
    // The listener gets an event with this panel as the source and the command "close", after tab
    // removal.
    if(closePanelListenerObj != null)
    {
      closePanelListenerObj.actionPerformed(
                                       new ActionEvent(this,0,"close"));
    }
  }

  /**
   * Sets the action listener for the 'Close' button.
   * @param listenerObj action listener object to be used.
   */
  public void setClosePanelListener(ActionListener listenerObj)
  {
    closePanelListenerObj = listenerObj;
  }

  /**
   * Sets split-pane divider location.  This may not take affect until
   * this panel is drawn.
   * @param locVal new divider location value.
   */
  public void setSplitPaneDividerLoc(int locVal)
  {
    if(splitPaneObj != null)    //split pane in use
    {
      splitPaneObj.setDividerLocation(locVal);
    }
  }

  /**
   * Returns split-pane divider location.
   * @return split-pane divider location, or 0 if not available.
   */
  public int getSplitPaneDividerLoc()
  {
    return (splitPaneObj != null) ? splitPaneObj.getDividerLocation() : 0;
  }

  /**
   * Returns split-pane divider size.
   * @return split-pane divider size, or 0 if not available.
   */
  public int getSplitPaneDividerSize()
  {
    return (splitPaneObj != null) ? splitPaneObj.getDividerSize() : 0;
  }

  /**
   * Lays out the components in this display.
   */
  public void layoutItems()
  {
    if(SwingUtilities.isEventDispatchThread())    //if event-dispatch thread
      doLayoutItems();
    else    //not event-dispatch thread; queue use of thread
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          doLayoutItems();
        }
      });
    }
  }

  // called from event-dispatch thread
  private void doLayoutItems()
  {
    int i, compCount;
    Component[] compArr;
    // Old items are removed first, because items are re-added each time and a component added
    // twice would be laid out wrongly.
    if((compCount=leftPanel.getComponentCount()) > 0 &&
                                  (compArr=leftPanel.getComponents()) != null)
    {
      for(i=0;i < compCount;i++)    //   remove old items from panel
      {
           if(compArr[i] != null)
             leftPanel.remove(compArr[i]);
      }
    }
    if((compCount=rightPanel.getComponentCount()) > 0 &&
                                  (compArr=rightPanel.getComponents()) != null)
    {
      for(i=0;i < compCount;i++)    //   remove old items from panel
      {
           if(compArr[i] != null)
             rightPanel.remove(compArr[i]);
      }
    }
    int rightListCapacity = 0;
    int itemsCount = stationBlockObj.getParamCount();
    final Enumeration itemsEnum = stationBlockObj.paramElements();
    int leftItemsCount;
    // Above 16 items the list is split in half, but the left column never gets fewer than 16. For
    // 40 items the left takes 20 and the right 20. For 20 items the left takes 16 and the right 4.
    if(itemsCount > ONE_COLUMN_LIMIT)
    {    //too many items for one column to display
      leftItemsCount = itemsCount / 2;
      if(leftItemsCount < ONE_COLUMN_LIMIT)
        leftItemsCount = ONE_COLUMN_LIMIT;
      rightListCapacity = itemsCount - leftItemsCount;
    }
    else
    {    //fewer items than one-column display limit
      leftItemsCount = itemsCount;
    }
    // Only the initial ArrayList capacity is raised to 10. The number of items on the right does
    // not change.
    if(rightListCapacity < MIN_RIGHT_LIST_CAPACITY)
      rightListCapacity = MIN_RIGHT_LIST_CAPACITY;
    final ArrayList rightList = new ArrayList(rightListCapacity);
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridy = 0;
    constraints.gridx = 0;
    constraints.gridheight = 1;
    constraints.gridwidth = 1;
    constraints.weighty = 1.0;
    constraints.weightx = 1.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.WEST;
    Object obj;
    StationDetailItem detailItem;
    int nonStaticIndex = 0;
    final boolean checkStaticFlag =
               clientObj.staDetStaticInfoRightFlagProp.booleanValue();
    // i counts only items placed or skipped in the left column. Static items sent right when
    // checkStaticFlag is set use 'continue' before i is incremented, so they do not use up
    // left-column slots.
    for(i=0;itemsEnum.hasMoreElements();)
    {
      if((obj=itemsEnum.nextElement()) instanceof ParamInfoBlock &&
                    (detailItem=((ParamInfoBlock)obj).getDetailItem())!=null)
      {    //param data obj. available; get item obj.
        if(checkStaticFlag && detailItem.isStatic())
        {    //static items to be right with voting items
          rightList.add(detailItem);
          // 'continue' also skips the mouse listener and the row increment here. The listener is
          // added when the right list is laid out.
          continue;
        }
        else
        {    //not right-hand-list static item
          // A blank item is dropped only in the first row, so the column never starts with an
          // empty line. The row index still advances, and GridBagLayout collapses the empty row.
          if(constraints.gridy != 0 || !detailItem.isBlank())
          {    //not first row item or not blank detail item
            detailItem.setItemBackgroundColor(leftPanel.getBackground());
            leftPanel.add(detailItem,constraints);
            final String name = detailItem.getName();
            if(Client.isPerfDetailParamName(name))
            {    // config'd as performance detail item; add tooltip & link
              // Clicking the name of a configured performance item opens the station's performance
              // tab. The tooltip is added only when the plot feature is enabled.
              detailItem.setNameTextActionListener(null,
                                                  new ActionListener(){
                public void actionPerformed(ActionEvent evtObj)
                {
                  if(stationBlockObj != null)
                  {
                    stationBlockObj.openPerformanceTab(
                                          StationDetailJPanel.this);
                  }
                }
              });
              if(clientObj.isPerfOverTimeFnEnabled())
              {    // user can open detail informaiton plot
                detailItem.setToolTipText(
                                      "Click to show performance plot");
              }
            }
          }
        }
        detailItem.addMouseListener(popupMenuMouseListenerObj);
        ++constraints.gridy;
        if(++i >= leftItemsCount)
          break;
      }
    }
    // Items past the left-column limit go to the right list. With static-right mode, non-static
    // items are inserted at nonStaticIndex so they come before the static items already collected,
    // each group keeping its original order.
    if(i < itemsCount)
    {    // not all items fit in left list; scan rest for right list
      while(itemsEnum.hasMoreElements())
      {    //scan rest of items for right list
        if((obj=itemsEnum.nextElement()) instanceof ParamInfoBlock &&
                    (detailItem=((ParamInfoBlock)obj).getDetailItem())!=null)
        {    // param data object available; get item object
          if(checkStaticFlag && !detailItem.isStatic())
          {    //doing static vs dynamic right list, & not static
            rightList.add(nonStaticIndex++,detailItem);
          }
          else      //add new items at end of list
            rightList.add(detailItem);
        }
      }
    }
    if(rightList.size() > 0)
    {    //items found for right panel; add to it
      constraints.gridy = 0;
      for(i=0;i<rightList.size();++i)
      {    //loop thru items to put into list; add in GUI panel
        detailItem = (StationDetailItem)rightList.get(i);
        if(constraints.gridy != 0 || !detailItem.isBlank())
        {    //not first row item or not blank detail item
          detailItem.setItemBackgroundColor(rightPanel.getBackground());
          rightPanel.add(detailItem,constraints);
        }
        ++constraints.gridy;
        detailItem.addMouseListener(popupMenuMouseListenerObj);
      }
    }
    // The actual text resize is deferred to lrHostPanel.paint, after the new components have been
    // laid out.
    resizeItemsFlag = true;    //enable resize in main panel paint method
    // The user's "show performance over time" preference is applied only on the first layout, so
    // re-layouts do not toggle the plot again.
    if(!showDetPerfCheckedFlag)
    {    //detail 'perf over time' has not yet been checked
      showDetPerfCheckedFlag = true;
      if(clientObj.getShowStaDetailPerfOverTimeFlag())
      {    //user has attribute set to show detail 'perf over time'
        // Queued so the split pane is built after this layout finishes and the host panel has a
        // height to place the divider from.
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {    // open 'perf over time' portion of display
            toggleDetailPerformance();
          }
        });
      }
    }
  }

  /**
   * Resizes the value fields for all items for this display.
   */
  public void resizeValueTexts()
  {
    if(SwingUtilities.isEventDispatchThread())    //if event-dispatch thread
      doResizeValueTexts();
    else    //not event-dispatch thread; queue use of thread
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          doResizeValueTexts();
        }
      });
    }
  }

  // called from event-dispatch thread
  private void doResizeValueTexts()
  {
    final Enumeration itemsEnum = stationBlockObj.paramElements();
    Object obj;
    while(itemsEnum.hasMoreElements())
    {    //scan all items
      if((obj=itemsEnum.nextElement()) instanceof ParamInfoBlock)
      {    // param data object available; resize its value text
        ((ParamInfoBlock)obj).resizeDetailItemValueText();
      }
    }
    // Value text widths changed, so the layout is redone.
    validate();
  }

  /**
   * Process update of detail items.
   * @param successFlag true if update was successful.
   */
  public void processDisplayUpdate(boolean successFlag)
  {
    if(SwingUtilities.isEventDispatchThread())    //if event-dispatch thread
      doProcessDisplayUpdate(successFlag);
    else    //not event-dispatch thread; queue use of thread
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          doProcessDisplayUpdate(successFlag);
        }
      });
    }
  }

  // called from event-dispatch thread
  private void doProcessDisplayUpdate(boolean successFlag)
  {
    final long currentTime = System.currentTimeMillis();
    if(successFlag)
    {
      lastUpdatedLabel.setText(LAST_UPDATED_PROMPT+
                                 UtilFns.timeMillisToString(currentTime,
                                              clientObj.getTimeGMTFlag()));
    }
    // A rate needs two timestamps, so nothing is shown until one successful update has already
    // happened.
    if(timeUpdateFlag)
    {
      // The interval runs from the last successful update. Failed updates still add an interval to
      // the average but do not move lastUpdateTime. The averager keeps the last 25 intervals.
      final long avg = refreshAverager.enter(currentTime-lastUpdateTime);
      // Averages up to 30 s are shown per minute and slower ones per hour. Example: 5000 ms gives
      // 12 per minute; 90000 ms gives 40 per hour. The avg>0 guard avoids division by zero.
      if(avg <= 30000)
        refreshRateLabel.setText(REFRESH_RATE_PROMPT+
                                (avg>0 ? (int)(60000/avg) : 0) + REFRESH_MIN_SUFFIX);
      else
        refreshRateLabel.setText(REFRESH_RATE_PROMPT+
                                (avg>0 ? (int)(3600000/avg) : 0) + REFRESH_HOUR_SUFFIX);
    }
    if(successFlag)
    {
      lastUpdateTime = currentTime;
      timeUpdateFlag = true;
    }
    if(detailsOverTimePlotObj != null)
    {
      // The plot is updated on every update, successful or not.
      detailsOverTimePlotObj.updatePlot(true);
    }
  }

  /**
   * Sets the foreground color of the tab for this panel (if applicable).
   * @param colorRGBValue RGB color value to use.
   */
  public void setTabColor(int colorRGBValue)
  {
    if(SwingUtilities.isEventDispatchThread())    //if event-dispatch thread
      doSetTabColor(colorRGBValue);
    else    //not event-dispatch thread; queue use of thread
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          doSetTabColor(colorRGBValue);
        }
      });
    }
  }

  // called from event-dispatch thread
  private void doSetTabColor(int colorRGBValue)
  {
    final int val;
    // indexOfComponent returns -1 once this panel has been removed from the pane, so no tab is
    // coloured then.
    if(tabbedParentObj != null &&
                             (val=tabbedParentObj.indexOfComponent(this)) >= 0)
      tabbedParentObj.setForegroundAt(val,new Color(colorRGBValue));
  }

  /**
   * Returns the station-info block for the station.
   * @return the station-info block for the station.
   */
  public StationInfoBlock getStationInfoBlock()
  {
    return stationBlockObj;
  }

  /**
   * Returns a reference to parent Client object.
   * @return reference to parent Client object.
   */
  public Client getClientObj()
  {
    return stationBlockObj.getClientObj();
  }

  /**
   * Gets the height of the panel that contains the left-panel and
   * right-panel object (intended for 'perf over time' mode and used to
   * size the 'perf over time' plot component based on the size of this
   * panel).  (The height of this panel is normally larger than the
   * height of the panel that contains the left-panel and right-panel
   * object but may be smaller if horizontal scrolling is in use.)
   * @return The height of this panel.
   */
  public int getMainHostPanelHeight()
  {
    return mainHostPanelObj.getHeight();
  }

  /**
   * Returns true if this panel displays a historical snapshot.
   * @return true if this panel displays a historical snapshot.
   */
  public boolean isSnapshotPanel()
  {
    return snapshotPanelFlag;
  }

  /**
   * Gets snapshot time.
   * @return snapshot time or 0 for real-time
   */
  public long getSnapshotTimeVal()
  {
    return snapshotTimeVal;
  }

  public String toString()
  {
    return "Station Detail Page for '"+stationName+"'";
  }

  // Called from AWT thread
  private void toggleDetailPerformance()
  {
    int divVal;
    // A split pane whose divider sits within 1 pixel of its maximum is treated as the plot being
    // hidden, for example after one-touch collapse. It is dropped here so the plot is shown again
    // instead of the pane being removed.
    if(splitPaneObj!=null && (divVal=splitPaneObj.getDividerLocation())>0 &&
          splitPaneObj.getMaximumDividerLocation()-
                                      splitPaneObj.getDividerSize()-divVal<=1)
    {
      mainHostPanelObj.removeAll();
      splitPaneObj = null;
    }
    if(splitPaneObj == null)
    {      // display detail 'performance over time' in split pane
      splitPaneObj = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
      // Weight 1.0 gives all extra height to the item list on top, so the plot keeps its height
      // when the window is resized.
      splitPaneObj.setResizeWeight(1.0);
      splitPaneObj.setOneTouchExpandable(true);
      mainHostPanelObj.removeAll();
      splitPaneObj.setTopComponent(scrollPaneObj);
      final int botHeightVal;
      if(detailsOverTimePlotObj == null)
      {    // create plot object for detail 'perf over time' display
        final ArrayList listObj = new ArrayList();
        final ParamInfoTable paramsTable;
        if((paramsTable=stationBlockObj.getParamTable()) != null)
        {
          Object obj;
          for(Enumeration enumObj=paramsTable.elements();
                                    enumObj.hasMoreElements();)
          {
            // Only parameters with a status level, the voting items, are plotted.
            if((obj=enumObj.nextElement()) instanceof ParamInfoBlock &&
                                ((ParamInfoBlock)obj).getStatusLevel()!=null)
              listObj.add(obj);    // add voting parameter-detail item
          }
        }
        if(listObj.size() > 0)
        {    // at least one voting parameter-detail item found
          detailsOverTimePlotObj = new DetailsOverTimePlot(this,listObj);
          botHeightVal = detailsOverTimePlotObj.getEstimatedHeight();
                                   //set min size so divider can be pulled
                                   // all the way down:
          detailsOverTimePlotObj.setMinimumSize(new Dimension(0,0));
          splitPaneObj.setBottomComponent(detailsOverTimePlotObj);
          detailsOverTimePlotObj.fireDividerLocAdjustment();
        }
        else    // no voting parameter-detail items found; show message
        {
          final JLabel labelObj = new JLabel(
                           "No voting parameter-detail items available to display",
                                                       SwingConstants.CENTER);
                                   //set min size so divider can be pulled
                                   // all the way down:
          labelObj.setMinimumSize(new Dimension(0,0));
          splitPaneObj.setBottomComponent(labelObj);
          // Fixed height for the message label, since it has no estimated height.
          botHeightVal = 100;
        }
      }
      else    // plot object already exists; restore it
      {
        botHeightVal = detailsOverTimePlotObj.getEstimatedHeight();
        splitPaneObj.setBottomComponent(detailsOverTimePlotObj);
        detailsOverTimePlotObj.fireDividerLocAdjustment();
      }
      mainHostPanelObj.add(splitPaneObj,BorderLayout.CENTER);
      // Places the divider so the bottom part gets its estimated height. Example: host height 600,
      // plot 200, divider 10 gives location 390.
      splitPaneObj.setDividerLocation(
                               mainHostPanelObj.getHeight()-
                            botHeightVal-splitPaneObj.getDividerSize());
    }
    else
    {      // display only detail items; hide 'performance over time'
      // Hiding puts the scroll pane back directly in the host panel. The plot object is kept so
      // the next toggle restores it without rebuilding.
      mainHostPanelObj.removeAll();
      mainHostPanelObj.add(scrollPaneObj, BorderLayout.CENTER);    //restore orig. panel
      splitPaneObj = null;
    }
    mainHostPanelObj.revalidate();
    repaint();      // force screen update
  }

  /**
   * Class DetailPerformanceJButton provides a button for showing detail
   * items performance over time.
   */
  private class DetailPerformanceJButton extends HandJButton
  {
    public DetailPerformanceJButton()
    {
      super("Performance",true);
      addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {    //show/hide performance display
          toggleDetailPerformance();
        }
      });
      setToolTipText("Show/hide detail items performance over time");
    }
  }

  /**
   * Class DetailHelpJButton provides a button for a station-help display.
   */
  private class DetailHelpJButton extends HandJButton
  {
    public DetailHelpJButton()
    {
      super("Help",true);
      addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {    //station detail help button pressed
          Client.showHelpMessage(StationDetailJPanel.this,
                                 stationBlockObj.getHelpString(),
                                 "Station "+stationBlockObj.getName());    //show help
        }
      });
      setToolTipText("Show help information for station");
    }
  }

  /**
   * Class DetailResetJButton provides a button to reset changed-color on 
   * displayed items.
   */
  private class DetailResetJButton extends HandJButton
  {
    public DetailResetJButton()
    {
      super("Reset",true);
      addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {    //station detail reset button pressed
          if(stationBlockObj.getParamTable() != null)
          {
            stationBlockObj.getParamTable().resetValuesColor();
          }
        }
      });
      setToolTipText("Reset changed-color on displayed items");
    }
  }

  /**
   * Class DetailCloseJButton provides a button for closing a station-detail
   * display.
   */
  private class DetailCloseJButton extends HandJButton
  {
    public DetailCloseJButton()
    {
      super("Close",true);
      addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {    //station detail close button was pressed
          closeTab();
        }
      });
      setToolTipText("Close this display");
    }
  }

  /**
   * Class DetailControlJButton provides a button for a station-usage-control
   * display.
   */
  private class DetailControlJButton extends HandJButton
  {
    public DetailControlJButton()
    {
      super("Control",true);
      addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // The control panel is built new for the station block on each press.
          showPopupPanel(new ControlUsageJPanel(stationBlockObj));
        }
      });
      setToolTipText("Change usage level for station");
    }
  }
}
