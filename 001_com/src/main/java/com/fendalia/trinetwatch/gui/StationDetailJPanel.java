package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.gui.plot.DetailsOverTimePlot;
import com.fendalia.util.Averager;
import com.fendalia.util.TimeConstants;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * Class StationDetailJPanel displays the detail of one station.
 */
public class StationDetailJPanel extends PopPanelHost implements TabCloseIcon.CloseTab, TimeConstants
{
  private static final int ONE_COLUMN_LIMIT = 16;
  private static final int MIN_RIGHT_LIST_CAPACITY = 10;

  private static final String UNKNOWN_STRING = "unknown";
  private static final String LAST_UPDATED_PROMPT = "Last updated:  ";
  private static final String REFRESH_RATE_PROMPT = "Refresh rate:  ";
  private static final String REFRESH_MIN_SUFFIX =  " per minute";
  private static final String REFRESH_HOUR_SUFFIX =  " per hour";

  private final JTabbedPane tabbedParentObj;  // holds this
  private final StationInfoBlock stationBlockObj;
  private final boolean controlUsageFlag;
  private final Client clientObj;
  protected final String stationName;   //name of station or (null)
  protected final String titleString; //title string, including station name
  
  private final boolean snapshotPanelFlag;    //true if snapshot panel
  private final long snapshotTimeVal; //creation time; 0=current
  private final JPanel mainHostPanelObj = new JPanel(new BorderLayout(0,0));
  private JSplitPane splitPaneObj = null;
  private final JScrollPane scrollPaneObj;
  private final JPanel leftPanel = new JPanel();
  private final JPanel rightPanel = new JPanel();
  private final JLabel lastUpdatedLabel = new JLabel(LAST_UPDATED_PROMPT + UNKNOWN_STRING);
  private final JLabel refreshRateLabel = new JLabel(REFRESH_RATE_PROMPT + UNKNOWN_STRING);
  private final JPanel statusKeyPanel = new JPanel();
  
  private DetailsOverTimePlot detailsOverTimePlotObj = null;
  
  private ActionListener closePanelListenerObj = null;
  private final MouseListener popupMenuMouseListenerObj;
  private long lastUpdateTime = 0;
  private boolean timeUpdateFlag = false;
  private Averager refreshAverager = new Averager(25); // Depth 25
  
  //true if need to resize items before updating display
  private boolean resizeItemsFlag = false;
  
  //panel width and height for detecting resize
  private int panelWidth = 0;
  private int panelHeight = 0;

  //true if 'showDetailPerformance(true)' checked for
  private boolean showDetPerfCheckedFlag = false;
  
  /**
   * Creates the detail panel.
   * @param tabbedParent parent tabbed panel
   * @param sBlockObj StationInfoBlock that holds this
   * @param snapshotTimeStr snapshot time (remote station, local string),
   * or null for regular (non-snapshot) panel 
   * @param snapshotTimeVal time data arrived at Watch Panel and was
   * stored in snapshot received time list (client-station time, millis),
   * or 0 for regular (non-snapshot) panel 
   */
  public StationDetailJPanel(JTabbedPane tabbedParent,
                             final StationInfoBlock sBlockObj,
                             final String snapshotTimeStr,
                             final long snapshotTimeVal)
  {
    // Only the case where both are null is rejected. A null 'sBlockObj' alone fails on the next
    // line with a NullPointerException, and a null 'tabbedParent' is allowed; the close and
    // tab-color code checks for it.
    if (tabbedParent == null && sBlockObj == null)
      throw new NullPointerException("Null parameter");
    tabbedParentObj = tabbedParent;
    stationBlockObj = sBlockObj;
    if ((clientObj=stationBlockObj.getClientObj()) == null)
      throw new NullPointerException("Parent 'Client' object null");
    snapshotPanelFlag = (snapshotTimeStr != null);
    this.snapshotTimeVal = snapshotTimeVal;
    // Snapshot panels never offer usage control, whatever the client setting is.
    controlUsageFlag = !snapshotPanelFlag && clientObj.getControlUsageFlag();
    setButtonCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    lastUpdatedLabel.setToolTipText("Local time of last detail update");
    refreshRateLabel.setToolTipText("Current rate of detail updates");

    JPanel contentPanel = getMainPanel();
    contentPanel.setLayout(new BorderLayout());
    String titleString = snapshotPanelFlag ?
                           "Historical Snapshot" : "Station Detail";
    if (stationBlockObj.getName() != null)
    {
      stationName = stationBlockObj.getName();
      // An empty name leaves the station out of the title, but the title still gets the snapshot
      // time and the trailing colon.
      if (stationName.length() > 0)
        titleString += " for " + stationName;
      if (snapshotPanelFlag)
        titleString += " at " + snapshotTimeStr;
      titleString += ":";
    }
    else
      stationName = "(null)";
    this.titleString = titleString;
    JLabel titleLabel = new JLabel(titleString,JLabel.CENTER);
    titleLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    if(snapshotPanelFlag)
    {    //snapshot panel; set title box colors
      titleLabel.setForeground(Color.white);
      titleLabel.setBackground(Color.black);
      titleLabel.setOpaque(true);
    }
    contentPanel.add(titleLabel, BorderLayout.NORTH);
    
    //
    // Create the host panels for the left and right columns.  Each host
    // panel holds its column panel anchored at the top.
    //
    JPanel leftHostPanel = new JPanel();
    JPanel rightHostPanel = new JPanel();
    leftHostPanel.setLayout(new GridBagLayout());
    rightHostPanel.setLayout(new GridBagLayout());
    
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridy = 0;
    constraints.gridx = 0;
    constraints.gridheight = 1;
    constraints.gridwidth = 1;
    constraints.weighty = 1;
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.NORTH;
    leftHostPanel.add(leftPanel, constraints);
    rightHostPanel.add(rightPanel, constraints);
    
    // The 'leftPanel' and 'rightPanel' hold the detail items.
    leftPanel.setLayout(new GridBagLayout());
    rightPanel.setLayout(new GridBagLayout());

    JPanel lrHostPanel = new JPanel()
    {
      @Override
      public void paint(Graphics g)
      {
        //
        // Detect a change in the scroll pane size and, when it changes,
        // fit this panel to the viewport width and resize the detail
        // items.  The first size seen is only recorded.
        //
        try
        {
          // This is also called during construction, before 'scrollPaneObj' is assigned, so a null
          // scroll pane is treated as "no size yet".
          Dimension dim = scrollPaneObj!=null ?
                             scrollPaneObj.getSize(): null;
          //  check the host size to the panel size
          if (dim != null && (dim.width != panelWidth || dim.height != panelHeight))
          {
            // A width or height of zero means this is the first size seen. That size is only
            // recorded, because the items get resized on the pass that 'resizeItemsFlag' sets.
            if ((panelWidth > 0) && (panelHeight > 0))
            {
              // The panel size has actually changed.
              panelWidth = dim.width;
              panelHeight = dim.height;
              dim = scrollPaneObj.getViewport().getExtentSize();
              Dimension curSize = getSize();
              if (dim != null && curSize != null)
              {
                //  set the panel width to the viewport width
                setSize(dim.width, curSize.height);
                validate();
              }
              // Resize the detail items to the new width.
              resizeItemsFlag = false;
              resizeValueTexts();
            }
            else
            {
              //  panel size just created; set values
              panelWidth = dim.width;
              panelHeight = dim.height;
            }
          }
          else if (resizeItemsFlag)
          {  //display update is needed; resize values
            resizeItemsFlag = false;
            resizeValueTexts();
          }
        }
        catch (Exception ex) { }
        super.paint(g);
      }
    };
    lrHostPanel.setLayout(new GridLayout(1,2,1,0));
    lrHostPanel.setBorder(BorderFactory.createEmptyBorder(4, 1, 4, 10));
    Color bkgrndColorObj;
    if((bkgrndColorObj=clientObj.getStaDetBkgrndColor()) != null)
    {    //background color parameter was set
      lrHostPanel.setBackground(bkgrndColorObj);
      leftHostPanel.setBackground(lrHostPanel.getBackground());
      rightHostPanel.setBackground(lrHostPanel.getBackground());
      leftPanel.setBackground(lrHostPanel.getBackground());
      rightPanel.setBackground(lrHostPanel.getBackground());
    }
    lrHostPanel.add(leftHostPanel);
    lrHostPanel.add(rightHostPanel);
    scrollPaneObj = new JScrollPane(lrHostPanel,
                           ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                           ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    //  add always the scroll pane, others may be added later
    mainHostPanelObj.add(scrollPaneObj, BorderLayout.CENTER);
    contentPanel.add(mainHostPanelObj, BorderLayout.CENTER);

    JPanel lowerPanel = new JPanel();
    lowerPanel.setLayout(new GridBagLayout());
    lowerPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.black),
                 BorderFactory.createEmptyBorder(2, 4, 2, 4)));
    //  add button panel at top or bottom
    String borderConstraints = BorderLayout.SOUTH;
    if (clientObj.buttonsTopFlagProp.booleanValue())
      borderConstraints = BorderLayout.NORTH;
    contentPanel.add(lowerPanel, borderConstraints);

    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.WEST;

    constraints.gridx = 0;
    if (!snapshotPanelFlag)
    {    //not snapshot panel
      lowerPanel.add(lastUpdatedLabel,constraints);
      constraints.gridy++;
      lowerPanel.add(refreshRateLabel,constraints);
    }

    
    // Build the status key and display.
    SymbolKeyPanel.buildStatusKeyPanel(statusKeyPanel,
                         controlUsageFlag ? "" : null);
    constraints.gridx++;
    constraints.gridy = 0;
    // The key spans both label rows, so it sits beside the last-updated and refresh-rate labels.
    constraints.gridheight = 2;
    constraints.anchor = GridBagConstraints.CENTER;
    lowerPanel.add(statusKeyPanel,constraints);

    
    // Add the buttons.
    constraints.weighty = 0;
    constraints.weightx = 0;
    constraints.gridx++;
    constraints.insets = new Insets(0, 1, 0, 0);
    lowerPanel.add(new DetailPerformanceJButton(),constraints);
    constraints.gridx++;
    if (!snapshotPanelFlag)
      lowerPanel.add(new DetailResetJButton(),constraints);
    if (controlUsageFlag)
    {
      constraints.gridx++;
      lowerPanel.add(new DetailControlJButton(),constraints);
    }
    constraints.gridx++;
    lowerPanel.add(new DetailHelpJButton(),constraints);
    constraints.gridx++;
    lowerPanel.add(new DetailCloseJButton(),constraints);

    popupMenuMouseListenerObj = 
      new MouseAdapter()
      {
        public void mousePressed(MouseEvent evtObj)
        {
          if (evtObj.isPopupTrigger())
          {
            showPopupMenu(evtObj);
          }
        }

        public void mouseReleased(MouseEvent evtObj)
        {
          if (evtObj.isPopupTrigger())
          {
            showPopupMenu(evtObj);
          }
        }

        private void showPopupMenu(MouseEvent evtObj)
        {
          clientObj.showStationDetailPopupMenu(evtObj,
              clientObj.getSBlockForName(stationBlockObj.getName()),
              snapshotTimeStr, snapshotTimeVal, snapshotPanelFlag, true);
        }
      };
    // The listener is added to the panel, the host panel and every detail item, so a right-click
    // anywhere in the detail area shows the station menu.
    addMouseListener(popupMenuMouseListenerObj);
    lrHostPanel.addMouseListener(popupMenuMouseListenerObj);
  }
  
  /**
   * Creates the detail panel.
   * @param tabbedParent parent tabbed panel
   * @param sBlockObj StationInfoBlock that holds this
   */
  public StationDetailJPanel(JTabbedPane tabbedParent,
                             final StationInfoBlock sBlockObj)
  {
    this(tabbedParent,sBlockObj,null,0);
  }

  public void clearRefreshRate()
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      doClearRefreshRate();
    }
    else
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

  private void doClearRefreshRate()
  {
    // Clearing the flag makes the next update only set the reference time, so the time from before
    // the clear is not counted as an interval.
    refreshAverager.clear();
    refreshRateLabel.setText(REFRESH_RATE_PROMPT + UNKNOWN_STRING);
    timeUpdateFlag = false;
  }
  

  public void closeTab()
  {
    // A regular panel is closed through its station block; a snapshot panel closes itself
    // directly.
    if (!snapshotPanelFlag)
    {
      stationBlockObj.closeDetailDisplay();
    }
    else
    {
      closePanel();
    }
  }
  
  public void closePanel()
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      doClosePanel();
    }
    else
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          doClosePanel();
        }
      });
    }
  }
  
  private void doClosePanel()
  {
    if (tabbedParentObj != null)
    {
      // The plot's performance lists are closed only when there is a tab parent to remove this
      // panel from. The listener is told about the close either way.
      tabbedParentObj.remove(this);
      
      // Close the performance lists of the plot.
      if (detailsOverTimePlotObj != null)
      {
        detailsOverTimePlotObj.closePerformanceLists();
        detailsOverTimePlotObj = null;
      }
    }
    if(closePanelListenerObj != null)
      closePanelListenerObj.actionPerformed(new ActionEvent(this,
                                                        0, "close"));
  }
  
  public void setClosePanelListener(ActionListener listenerObj)
  {
    closePanelListenerObj = listenerObj;
  }
  
  public void setSplitPaneDividerLoc(int locVal)
  {
    if(splitPaneObj != null)
      splitPaneObj.setDividerLocation(locVal);
  }
  
  public int getSplitPaneDividerLoc()
  {
    return (splitPaneObj != null)?  splitPaneObj.getDividerLocation(): 0;
  }
  
  public int getSplitPaneDividerSize()
  {
    return (splitPaneObj != null)?  splitPaneObj.getDividerSize(): 0;
  }

  public void layoutItems()
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      doLayoutItems();
    }
    else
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

  private void doLayoutItems()
  {
    // We need to throw out everything in the panels if there's stuff there.
    int count;
    Component[] components;

    count = leftPanel.getComponentCount();
    if ((count > 0) && ((components = leftPanel.getComponents()) != null))
    {
      for(int i = 0; i < count; i++)
      {
        if(components[i] != null)
        {
         leftPanel.remove(components[i]);
        }
      }
    }
    count = rightPanel.getComponentCount();
    if ((count > 0) && ((components = rightPanel.getComponents()) != null))
    {
      for(int i = 0; i < count; i++)
      {
        if(components[i] != null)
        {
         rightPanel.remove(components[i]);
        }
      }
    }

    int rightListCapacity = 0;
    int itemsCount = stationBlockObj.getParamCount();
    Enumeration itemsEnum = stationBlockObj.paramElements();

    // If there are lots of items, split them into two columns and
    // figure out how many go into the left column.
    if (itemsCount > ONE_COLUMN_LIMIT)
    {
      // Split long lists in two: the left column takes half the items but never fewer than
      // ONE_COLUMN_LIMIT. With 40 items the left gets 20 and the right 20; with 20 items the left
      // gets 16 and the right 4.
      count = itemsCount / 2;
      if (count < ONE_COLUMN_LIMIT)
        count = ONE_COLUMN_LIMIT;
      rightListCapacity = itemsCount - count;
    }
    else
    {
      count = itemsCount;
    }
    // The right list is given room for at least MIN_RIGHT_LIST_CAPACITY items, since static items
    // may be sent right even when there is only one column.
    if (rightListCapacity < MIN_RIGHT_LIST_CAPACITY)
      rightListCapacity = MIN_RIGHT_LIST_CAPACITY;
    ArrayList rightList = new ArrayList(rightListCapacity);

    // Fill the left panel; static items (if so configured) are collected
    // in the right list instead.
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridy = 0;
    constraints.gridx = 0;
    constraints.gridheight = 1;
    constraints.gridwidth = 1;
    constraints.weighty = 1;
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.WEST;

    Object obj;
    StationDetailItem detailItem;
    int i = 0;
    int rsi = 0;  // insertion index for non-static items in the right list (keeps them before the static items)
    boolean checkStaticFlag = clientObj.staDetStaticInfoRightFlagProp.booleanValue();
    while (itemsEnum.hasMoreElements())
    {
      obj = itemsEnum.nextElement();

      if ((obj instanceof ParamInfoBlock) &&
          ((detailItem = ((ParamInfoBlock)obj).getDetailItem()) != null) )
      {
        if (checkStaticFlag && detailItem.isStatic())
        {
          rightList.add(detailItem);
          continue;
        }
        else
        {
          // A blank item is skipped only when it would be the first row of the column, so no
          // column starts with an empty line; its row index is still used up.
          if (constraints.gridy != 0 || !detailItem.isBlank())
          {
            detailItem.setItemBackgroundColor(leftPanel.getBackground());
            leftPanel.add(detailItem,constraints);

            String name = detailItem.getName();
            if (Client.isPerfDetailParamName(name))
            {
              // Make the name text clickable to open the performance tab.
              detailItem.setNameTextActionListener(null, new ActionListener()
              {
                public void actionPerformed(ActionEvent e)
                {
                  if (stationBlockObj != null)
                    stationBlockObj.openPerformanceTab(StationDetailJPanel.this);
                }
              });

              // If it's not enabled, don't set the tool-tip.
              if (clientObj.isPerfOverTimeFnEnabled())
                detailItem.setToolTipText("Click to show performance plot");
            }
          }
          // Every item gets the popup listener, including blank first rows that were never added
          // to the panel.
          detailItem.addMouseListener(popupMenuMouseListenerObj);

          constraints.gridy++;
          // The count includes items that went to the left column or were skipped as blank, but
          // not static items sent to the right list, so the left column can hold up to 'count'
          // rows beyond those.
          if (++i >= count)
            break;
        }
      }
    }

    // If there are too many items (for one list), put the remaining
    // items from the enumeration into the right list.
    if (i < itemsCount)
    {
      while (itemsEnum.hasMoreElements())
      {
        obj = itemsEnum.nextElement();
        if ((obj instanceof ParamInfoBlock) &&
             ((detailItem = ((ParamInfoBlock)obj).getDetailItem()) != null) )
        {
          if (checkStaticFlag && !detailItem.isStatic())
            rightList.add(rsi++, detailItem);
          else
            rightList.add(detailItem);
        }
      }
    }

    // Now we can populate the right panel from the right list.
    if(rightList.size() > 0)
    {
      constraints.gridy = 0;
      for ( i = 0; i < rightList.size(); i++)
      {
        detailItem = (StationDetailItem)rightList.get(i);
        // As on the left, a blank item in the first row is left out, but the row counter still
        // advances.
        if (constraints.gridy != 0 || !detailItem.isBlank())
        {
          detailItem.setItemBackgroundColor(rightPanel.getBackground());
          rightPanel.add(detailItem,constraints);
        }
        constraints.gridy++;
        detailItem.addMouseListener(popupMenuMouseListenerObj);
      }
    }
    // Asks the next paint of the host panel to resize the value texts, since the new items have
    // not been fitted to the current width yet.
    resizeItemsFlag = true;

    // Support the previous state of the details performance page.
    if (!showDetPerfCheckedFlag)
    {
      showDetPerfCheckedFlag = true;
      if (clientObj.getShowStaDetailPerfOverTimeFlag())
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            toggleDetailPerformance();
          }
        });
      }
    }
  }
  


  public void resizeValueTexts()
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      doResizeValueTexts();
    }
    else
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


  private void doResizeValueTexts()
  {
    Object obj;
    Enumeration itemsEnum = stationBlockObj.paramElements();
    while (itemsEnum.hasMoreElements())
    {
      obj = itemsEnum.nextElement();
      if (obj instanceof ParamInfoBlock)
      {
        ((ParamInfoBlock)obj).resizeDetailItemValueText();
      }
    }
    validate();
  }

  
  public void processDisplayUpdate(boolean successFlag)
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      doProcessDisplayUpdate(successFlag);
    }
    else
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

  private void doProcessDisplayUpdate(boolean successFlag)
  {
      // The 'do' methods must run on the event thread; each public wrapper calls it directly when
      // already on that thread and otherwise queues it with invokeLater.
      long currentTime = System.currentTimeMillis();
      
      // Update the last update time in the lower panel (if retrieve was good)
      if (successFlag)
        lastUpdatedLabel.setText(LAST_UPDATED_PROMPT +
                                 UtilFns.timeMillisToString(currentTime, clientObj.getTimeGMTFlag()));
      // An interval is measured only after a successful update has set 'lastUpdateTime'. A failed
      // update still adds an interval to the average, but it does not move the reference time.
      if (timeUpdateFlag)
      {
        long avg = refreshAverager.enter(currentTime-lastUpdateTime);
        // Averages of up to 30 s are shown per minute and longer ones per hour. For example, a
        // 20000 ms average gives 60000/20000 = 3 per minute, and a 120000 ms average gives
        // 3600000/120000 = 30 per hour. An average of zero or less shows 0.
        if (avg <= 30000L)
          refreshRateLabel.setText(REFRESH_RATE_PROMPT  +
                  (avg > 0? (int)(60000L/avg): 0) + REFRESH_MIN_SUFFIX);
        else
          refreshRateLabel.setText(REFRESH_RATE_PROMPT  +
                  (avg > 0? (int)(3600000L/avg): 0) + REFRESH_HOUR_SUFFIX);
      }
      
      if(successFlag)
      {     //current time OK; save for next time
        lastUpdateTime = currentTime;
        timeUpdateFlag = true;
      }
      
      // Pass the notice to the performance panel (if it exists).
      if (detailsOverTimePlotObj != null)
        detailsOverTimePlotObj.updatePlot(true);
  }
  

  /**
   * Sets this object's ForegroundAt color in 'tabbedParentObj'.
   * @param colorRGBValue RGB value
   */
  public void setTabColor(final int colorRGBValue)
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      doSetTabColor(colorRGBValue);
    }
    else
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
  
  /**
   * Sets this object's ForegroundAt color in 'tabbedParentObj'.
   * @param colorRGBValue RGB value
   */
  private void doSetTabColor(final int colorRGBValue)
  {
    int val;
    // Nothing is done if this panel is not currently a tab of the parent.
    if (tabbedParentObj != null && (val=tabbedParentObj.indexOfComponent(this)) >= 0)
      tabbedParentObj.setForegroundAt(val,new Color(colorRGBValue));
  }

  /**
   * Gets the StationInfoBlock that holds this.
   * @return the StationInfoBlock that holds this
   */
  public StationInfoBlock getStationInfoBlock()
  {
    return stationBlockObj;
  }
  
  /**
   * Gets the Client object.
   * @return the Client object
   */
  public Client getClientObj()
  {
    return stationBlockObj.getClientObj();
  }
  
  /**
   * Gets the current main host panel height.
   * @return the current main host panel height
   */
  public int getMainHostPanelHeight()
  {
    return mainHostPanelObj.getHeight();
  }
  
  /**
   * Determines if this is a snapshot panel.
   * @return true if snapshot panel; false if not
   */
  public boolean isSnapshotPanel()
  {
    return snapshotPanelFlag;
  }

  /**
   * Returns the snapshot creation time (client-station time).
   * @return the snapshot creation time (client-station time)
   * or 0 if this is not a snapshot panel
   */
  public long getSnapshotTimeVal()
  {
    return snapshotTimeVal;
  }

  /**
   * Returns a description of this object.
   * @return A String containing a description of this object.
   */
  public String toString()
  {
    return "Station Detail Page for '" + stationName + "'";
  }

  
  private class DetailHelpJButton extends HandJButton
  {
    public DetailHelpJButton()
    {
      super("Help",true);
      addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          Client.showHelpMessage(StationDetailJPanel.this,
                stationBlockObj.getHelpString(), "Station "+stationBlockObj.getName());
        }
      });
      setToolTipText("Show help information for station");
    }
  }
  
  private class DetailControlJButton extends HandJButton
  {
    public DetailControlJButton()
    {
      super("Control",true);
      addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          showPopupPanel(new ControlUsageJPanel(stationBlockObj));
        }
      });
      setToolTipText("Change usage level for station");
    }
  }
  
  private class DetailCloseJButton extends HandJButton
  {
    public DetailCloseJButton()
    {
      super("Close",true);
      addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          closeTab();
        }
      });
      setToolTipText("Close this display");
    }
  }
  
  private class DetailResetJButton extends HandJButton
  {
    public DetailResetJButton()
    {
      super("Reset",true);
      addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if (stationBlockObj.getParamTable() != null)
            stationBlockObj.getParamTable().resetValuesColor();
        }
      });
      setToolTipText("Reset changed-color on displayed items");
    }
  }

  private void toggleDetailPerformance()
  {
    int divVal;
    // If the bottom of the split pane is collapsed, discard the split pane.
    if (splitPaneObj != null &&
        (divVal=splitPaneObj.getDividerLocation()) > 0 &&
        (splitPaneObj.getMaximumDividerLocation() -
            splitPaneObj.getDividerSize() - divVal) <= 1)
    {
      mainHostPanelObj.removeAll();
      splitPaneObj = null;
    }

    int botHeightVal; //estimate height needed for bottom component
    
    // Split panel nonexistent; create it and add the child components.
    if (splitPaneObj == null)
    {
      splitPaneObj = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
      // A resize weight of 1.0 gives all extra height to the details on top, so the plot keeps its
      // size.
      splitPaneObj.setResizeWeight(1.0);
      splitPaneObj.setOneTouchExpandable(true);
      mainHostPanelObj.removeAll();

      // The scroll panel is now on the split panel.
      splitPaneObj.setTopComponent(scrollPaneObj);
      
      // If there is no plot created, create it now...
      if (detailsOverTimePlotObj == null)
      {
        Object o;
        ArrayList listObj = new ArrayList();
        ParamInfoTable paramsTable;
        
        // Limit the list of ParamInfoBlocks to only the components with status levels.
        if ((paramsTable=stationBlockObj.getParamTable()) != null)
        {
          for (Enumeration e = paramsTable.elements() ; e.hasMoreElements() ;) 
          {
            if ((o = e.nextElement()) instanceof ParamInfoBlock)
            {
              if (((ParamInfoBlock)o).getStatusLevel() != null)
                listObj.add(o);
            }
          }
        }
        
        if (listObj.size() > 0)
        {
          detailsOverTimePlotObj = new DetailsOverTimePlot(this,listObj);
          // Size the plot by its estimated height.
          botHeightVal = detailsOverTimePlotObj.getEstimatedHeight();
          // Minimum sizes of zero let the divider move all the way, so the bottom can be fully
          // collapsed.
          detailsOverTimePlotObj.setMinimumSize(new Dimension(0,0));
          splitPaneObj.setBottomComponent(detailsOverTimePlotObj);
          //  resize by divider-adjust thread
          detailsOverTimePlotObj.fireDividerLocAdjustment();
        }
        else
        {          
          // If there are no parameters to plot give a default height.
          JLabel labelObj = new JLabel(
                  "No voting parameter-detail items available to display",
                  JLabel.CENTER);
          labelObj.setMinimumSize(new Dimension(0,0));
          splitPaneObj.setBottomComponent(labelObj);
          // This is a fixed estimate of the height for the placeholder label. The label is not
          // kept, so it is built again on each toggle.
          botHeightVal = 100;
        }
      }
      else
      {     //plot already exists; just put in split plane
    	  botHeightVal = detailsOverTimePlotObj.getEstimatedHeight();
        splitPaneObj.setBottomComponent(detailsOverTimePlotObj);
      //  resize by divider-adjust thread
        detailsOverTimePlotObj.fireDividerLocAdjustment();
      }
      
      // Add the split panel to the main panel.
      mainHostPanelObj.add(splitPaneObj, BorderLayout.CENTER);
      //  height of main panel minus bottom component and divider (0=top of panel)
      int divHeight = mainHostPanelObj.getHeight() - botHeightVal -
                                          splitPaneObj.getDividerSize();
      splitPaneObj.setDividerLocation(divHeight);
    }
    // Split component exists; take out all components and revert to the details.
    else
    {
      // Hiding the plot keeps 'detailsOverTimePlotObj', so showing it again reuses the same plot.
      mainHostPanelObj.removeAll();

      // The scroll panel is now the only thing.
      mainHostPanelObj.add(scrollPaneObj, BorderLayout.CENTER);
      splitPaneObj = null;
    }
    
    // Revalidate and repaint the components for changes to take effect.
    mainHostPanelObj.revalidate();
    repaint();
  }


  private class DetailPerformanceJButton extends HandJButton
  {
    public DetailPerformanceJButton()
    {
      super("Performance",true);
      addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          toggleDetailPerformance();
        }
      });
      setToolTipText("Show/hide detail items performance over time");
    }
  }
 
}

/* ------------------------------ End of class -------------------------------- */
