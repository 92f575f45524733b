package com.fendalia.trinetwatch.gui.plot;

import com.fendalia.trinetwatch.gui.Client;
import com.fendalia.trinetwatch.gui.DateAxisPanel;
import com.fendalia.trinetwatch.gui.StatusUsageTables;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.util.UtilFns;
import com.fendalia.util.ValueTimeBlock;
import com.fendalia.util.gui.HandJButton;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Class ValuesOverTimePlot displays graphical plots of channel/ worst
 * performance-values-over-time data as colored units over the times data
 * was sampled.
 */
public class ValuesOverTimePlot extends ValueTimeBlockPlot
{
  /** Reference to client object. */
  protected final Client clientObj;
  /** Reference to status level table object. */
  protected final StatusLevelTable statusLevelTableObj =
                                      StatusUsageTables.getStatusLevelTable();
  /** text for minimum-time label */
  private static final String MINTIME_PROMPT_STR = "Start: ";
  /** text for duration-time label */
  private static final String DURATION_PROMPT_STR = "Duration: ";
  /** text for maximum-time label */
  private static final String MAXTIME_PROMPT_STR = "End: ";
  /** Plot minimum-time label. */
  private final JLabel minTimeLabel = new JLabel();
  /** Plot duration label. */
  private final JLabel durationLabel = new JLabel();
  /** Plot maximum-time label. */
  private final JLabel maxTimeLabel = new JLabel();
    /** Calculator for time axis labels for plot. */
  private final DateAxisPanel dateAxisPanelObj = new DateAxisPanel();
    /** Current X position value for left edge of date-axis panel objects,
     * used to determine when to update borders. */
  private int dateAxisLeftXPos = 0;
    /** Current X position value for right edge of date-axis panel objects,
     * used to determine when to update borders. */
  private int dateAxisRightXVal = 0;
    /** Scale factor display label. */
  private final JLabel zoomScaleLabelObj = new JLabel();
    /** The 'zoom out' button. */
  private final JButton zoomOutButtonObj = new HandJButton("Out");
    /** The 'zoom reset' button. */
  private final JButton zoomResetButtonObj = new HandJButton("Reset");
    /** Panel containing date-axis panel (north), scrollbar (center) and
     * the timestamp/button panel (south). */
  protected final JPanel lowerPanel = new JPanel(new BorderLayout());
    /** Panel to display at bottom of lower panel, or null for none. */
  private final JPanel bottomPanel;
    /** Maximum scroll value for zoom horizontal scrollbar. */
  private static final int ZSCROLL_BAR_MAX = 1000000;
    /** The 'zoom/pan' horizontal scroll bar. */
  private final JScrollBar zoomScrollBarObj =
            new JScrollBar(Adjustable.HORIZONTAL,0,100000,0,ZSCROLL_BAR_MAX);
    /** Last value used by zoom scrollbar to position plot display. */
  private int lastZoomScrollBarValue = 0;
    /** Last extent used by zoom scrollbar to set zoom ratio. */
  private int lastZoomScrollBarExtent = 0;
    /** Timer used to kick-off plot changes based on zoom scrollbar value. */
  private Timer zoomScrollBarTimerObj = null;
    /** Requested scrollbar value selected with zoom scrollbar. */
  private int reqZoomScrollBarValue = 0;
    /** Object for managing 'zoom' menu-items. */
  protected final ZoomMenuItemsMgr zoomMenuItemsMgrObj =
                                                new ZoomMenuItemsMgr();
    /** Mouse event listener object for plot-zooming operation. */
  protected final ZoomMouseListener zoomMouseListenerObj =
                                                   new ZoomMouseListener();
    /** Display GMT as time-zone flag. */
  protected boolean timeGMTTrackerFlag = true;

    /**
     * Creates a new ValuesOverTimePlot object.
     * @param clientObj Client reference.
     * @param sortType sort type to use.
     * @param bottomPanel panel to display at bottom of lower panel, or
     * null for none.
     */
  public ValuesOverTimePlot(Client clientObj,int sortType,JPanel bottomPanel)
  {
    super(sortType);
    this.clientObj = clientObj;         //save Client reference
    this.bottomPanel = bottomPanel;
                    //configure labels for showing timestamp info:
    minTimeLabel.setHorizontalAlignment(SwingConstants.LEFT);
    durationLabel.setHorizontalAlignment(SwingConstants.CENTER);
    maxTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            //create timestamp-labels sub-panel:
    final JPanel timePanel = new JPanel(new BorderLayout());
    timePanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
    timePanel.add(minTimeLabel,BorderLayout.WEST);
    timePanel.add(durationLabel,BorderLayout.CENTER);
    timePanel.add(maxTimeLabel,BorderLayout.EAST);
                    //configure component backgrounds:
    minTimeLabel.setOpaque(false);
    durationLabel.setOpaque(false);
    maxTimeLabel.setOpaque(false);
    timePanel.setOpaque(false);
                    //configure 'zoom scale' display label:
    zoomScaleLabelObj.setHorizontalAlignment(SwingConstants.CENTER);
    zoomScaleLabelObj.setOpaque(false);
    zoomScaleLabelObj.setVisible(false);
    zoomScaleLabelObj.setToolTipText("Current display zoom scale");
    final JPanel zsLblPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
    zsLblPanel.setOpaque(false);
    zsLblPanel.add(zoomScaleLabelObj);
                    //configure buttons for zooming "out"
                    // and "reset":
    zoomOutButtonObj.setBorder(BorderFactory.createCompoundBorder(BorderFactory.
                                         createLineBorder(Color.black),
                                         BorderFactory.createEmptyBorder(-2,2,-1,2)));
    zoomOutButtonObj.setFont(minTimeLabel.getFont());
    zoomOutButtonObj.setFocusPainted(false);
    zoomOutButtonObj.setContentAreaFilled(false);
    zoomOutButtonObj.setVisible(false);
    zoomOutButtonObj.addActionListener(new ActionListener()
                 //add listener to handle zoom-out button events:
        {
          public void actionPerformed(ActionEvent evtObj)
          {
            zoomPlotOut();      //zoom plot out
          }
        });
      //set tooltip text for zoom-out button:
    zoomOutButtonObj.setToolTipText("Click to zoom plot out");

    zoomResetButtonObj.setBorder(BorderFactory.createCompoundBorder(BorderFactory.
                                         createLineBorder(Color.black),
                                         BorderFactory.createEmptyBorder(-2,2,-1,2)));
    zoomResetButtonObj.setFont(minTimeLabel.getFont());
    zoomResetButtonObj.setFocusPainted(false);
    zoomResetButtonObj.setContentAreaFilled(false);
    zoomResetButtonObj.setVisible(false);
    zoomResetButtonObj.addActionListener(new ActionListener()
         //add listener to handle zoom-reset button events:
        {
          public void actionPerformed(ActionEvent evtObj)
          {
            zoomResetPlot();    //zoom plot out to completely reset
          }
        });
      //set tooltip text for zoom-reset button:
    zoomResetButtonObj.setToolTipText("Click to show full plot");
                    //create panel to hold the two buttons:
    final JPanel uzBtnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,2,0));
    uzBtnPanel.setOpaque(false);
    uzBtnPanel.add(zoomOutButtonObj);
    uzBtnPanel.add(zoomResetButtonObj);
                    //create button-panel for plot:
    final JPanel btnOlyPanel = new JPanel(new GridLayout(1,5,0, 0));
    btnOlyPanel.setOpaque(false);
    btnOlyPanel.add(Box.createHorizontalStrut(1));
    btnOlyPanel.add(zsLblPanel);
    btnOlyPanel.add(Box.createHorizontalStrut(1));
    btnOlyPanel.add(uzBtnPanel);
    btnOlyPanel.add(Box.createHorizontalStrut(1));
                    //create sub-panel for timestamp and button panels:
    final JPanel timePanelHolder = new JPanel(new GridBagLayout());
    final GridBagConstraints constraints = new GridBagConstraints(0,0,
                   1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,
                              new Insets(0,0,0,0),0,0);
    // Both panels go in the same grid cell, so the zoom label and buttons overlay the timestamp
    // labels instead of taking their own row.
    timePanelHolder.add(btnOlyPanel,constraints);
    timePanelHolder.add(timePanel,constraints);
    // Called after clientObj is assigned, because getTimeGMTFlag reads it.
    timeGMTTrackerFlag = getTimeGMTFlag();
    dateAxisPanelObj.setGMTTimeZoneFlag(timeGMTTrackerFlag);
    
    // The scrollbar, zoom label and buttons start hidden. paintComponent shows them only while the
    // plot is zoomed.
    zoomScrollBarObj.setVisible(false);
                    //add time-axis panel, scrollbar, and button panels:
    lowerPanel.add(dateAxisPanelObj,BorderLayout.NORTH);
    lowerPanel.add(zoomScrollBarObj,BorderLayout.CENTER);
    lowerPanel.add(timePanelHolder,BorderLayout.SOUTH);
                    //add listener to size axis panel on window resized:
    addComponentListener(new ComponentAdapter()
        {
          public void componentResized(ComponentEvent evtObj)
          {
            SwingUtilities.invokeLater(new Runnable()
              {
                public void run()
                {
                  try
                  {
                    // Runs on a later event so the bounds read here reflect the finished layout,
                    // not the layout in progress.
                    final Rectangle iPanelBounds = innerPanel.getBounds();
                    final Rectangle outerBounds = getBounds();
                    int newLeftXPos;
                    int newRightXVal;
                    final Insets insetsObj = scrollPane.getInsets();
                    // The left border lines the axis up with the start of the bars, skipping the
                    // button column when the buttons are on the west side. The right border covers
                    // what the inner panel lacks of the outer width, such as a vertical scrollbar,
                    // plus the button column when the buttons are on the east side.
                    if(getButtonPanelConstraints().equals(BorderLayout.EAST))
                    {     //buttons are on east side of plot panel
                      newLeftXPos = insetsObj.left+3;
                      newRightXVal = buttonWidthValue +
                           outerBounds.width - iPanelBounds.width +
                                   insetsObj.left + insetsObj.right - 2;
                    }
                    else
                    {     //buttons are on west side of plot panel
                      newLeftXPos = buttonWidthValue + insetsObj.left+3;
                      newRightXVal =
                           outerBounds.width - iPanelBounds.width +
                                   insetsObj.left + insetsObj.right - 2;
                    }
                              //if needed then change border for axis panel:
                    if(newLeftXPos != dateAxisLeftXPos ||
                                             newRightXVal != dateAxisRightXVal)
                    {
                      dateAxisLeftXPos = newLeftXPos;
                      dateAxisRightXVal = newRightXVal;
                      dateAxisPanelObj.setBorder(BorderFactory.createEmptyBorder(0,
                                         dateAxisLeftXPos,0,dateAxisRightXVal));
                      // The scrollbar border is 2 px smaller on each side than the axis border, so
                      // the scrollbar reaches 2 px beyond the axis at both ends.
                      zoomScrollBarObj.setBorder(BorderFactory.createEmptyBorder(1,
                                         dateAxisLeftXPos-2,2,dateAxisRightXVal-2));
                    }
                    // The repaint is queued after the border change so the grid lines use the
                    // updated axis tick positions.
                    SwingUtilities.invokeLater(new Runnable()
                      {
                        public void run()
                        {
                          holderPanel.repaint(); //repaint grid-lines
                        }
                      });
                  }
                  catch(Exception ex)
                  {
                    // Errors are only logged. The axis and scrollbar keep their previous borders.
                    System.err.println("Error sizing perf-over-time axis or " +
                                                              "scrollbar:  "+ex);
                  }
                }
              });
          }
        });
    zoomScrollBarObj.addAdjustmentListener(new AdjustmentListener()
        {
          public void adjustmentValueChanged(AdjustmentEvent evtObj)
          {
            processZoomScrollBarEvent(evtObj);
          }
        });
    // With a bottom panel, the lower panel and bottom panel are stacked inside one holder, because
    // the plot's SOUTH slot can hold only one component.
    if(bottomPanel != null)
    {                                    //bottom-panel defined; show at South
      final JPanel southHolderPanel = new JPanel(new BorderLayout(0, 0));
      southHolderPanel.add(lowerPanel,BorderLayout.NORTH);
      southHolderPanel.add(bottomPanel,BorderLayout.SOUTH);
      add(southHolderPanel,BorderLayout.SOUTH);              //add timestamp panel
    }
    else                                 //bottom-panel not defined
      add(lowerPanel,BorderLayout.SOUTH);              //add timestamp panel
  }

    /**
     * Creates a new ValuesOverTimePlot object.
     * @param clientObj Client reference.
     * @param sortType sort type to use.
     */
  public ValuesOverTimePlot(Client clientObj,int sortType)
  {
    // Same as the main constructor with no bottom panel.
    this(clientObj,sortType,null);
  }

    /**
     * Returns panel to display at bottom of lower panel, or null for
     * none.
     * @return The panel to display at bottom of lower panel, or null for
     * none.
     */
  public JPanel getBottomPanel()
  {
    return bottomPanel;
  }

    /**
     * Returns the estimated height for this plot.
     * @return the estimated height for this plot.
     */
  public int getEstimatedHeight()
  {
    // Estimated height is rows times (button height + 4), plus the axis height, plus 43 px when
    // the zoom scrollbar shows or 25 px when it does not. For example, 10 rows of 20 px with a 30
    // px axis give 240 + 30 + 25 = 295.
    return ((getEntryListSize() * (prefButtonHeightValue + 4) +
                                      dateAxisPanelObj.getCalcHeightVal() +
                         ((zoomScrollBarObj.isVisible()) ? 43 : 25)));
  }

    /**
     * Returns the color associated with the given value.
     * @param data data value.
     * @return the color associated with the given value.
     */
  protected Color getColor(int data)
  {
    Color colorObj;
    try
    {
      // Both a null color and any exception from the lookup fall back to the no-data color.
      if((colorObj=StatusUsageTables.getStatusTagColor(data)) != null)
        return colorObj;
    }
    catch(Exception ex)
    {
    }     
    return NODATA_COLOR_OBJ;
  }

    /**
     * Returns the color associated with the given ValueTimeBlock.
     * @param vtb object containing the value for the color.
     * @return the color associated with the given ValueTimeBlock
     */
  protected Color getColor(ValueTimeBlock vtb)
  {
    // Blocks holding the no-data marker get the no-data color. All other blocks use the superclass
    // color.
    return ((vtb.data != Client.NODATA_STATUSLVL_INTOBJ) ?
                             super.getColor(vtb) : NODATA_COLOR_OBJ);
  }

    /**
     * Returns time-zone flag to use.
     * @return the time-zone flag to use.
     */
  protected boolean getTimeGMTFlag()
  {
    return clientObj.getTimeGMTFlag();
  }

    /**
     * Processes a 'zoom' scrollbar event.
     * @param evtObj scrollbar event object.
     */
  protected void processZoomScrollBarEvent(AdjustmentEvent evtObj)
  {
    // Only a position that differs from the last value written by paintComponent counts as a user
    // request. This filters out the adjustment event that setValues fires during painting, which
    // would otherwise trigger a new zoom on every repaint.
    if(zoomScrollBarObj.getValue() != lastZoomScrollBarValue)
    {            //scroll-bar position has changed
      reqZoomScrollBarValue = zoomScrollBarObj.getValue();
      if(zoomScrollBarTimerObj == null)
      {     //timer not yet created
        // The one-shot 100 ms timer merges a burst of scrollbar events into one zoom call. Because
        // reqZoomScrollBarValue is read when the timer fires, the latest position wins.
        zoomScrollBarTimerObj = new Timer(100,new ActionListener()
            {
              public void actionPerformed(ActionEvent evtObj)
              {
                // Converts the requested scrollbar position back to a start time by scaling it
                // over the full range. For example, a full range of 86400 seconds and a value of
                // 250000 give 21600 seconds past fullMinTimestamp. The +0.5 rounds to the nearest
                // second. The end time keeps the current displayed span, so the scrollbar only
                // pans and never changes the zoom.
                final long minTimeVal = (long)((double)reqZoomScrollBarValue /
                     ((double)ZSCROLL_BAR_MAX)*(fullMaxTimestamp-
                                                  fullMinTimestamp) + 0.5) +
                                                           fullMinTimestamp;
                zoomPlotToRange(minTimeVal,minTimeVal+
                       (displayMaxTimestamp-displayMinTimestamp));
              }
            });
        zoomScrollBarTimerObj.setRepeats(false);
      }
      // A running timer is left alone, so dragging the thumb does not keep pushing the zoom back;
      // one zoom happens at most every 100 ms.
      if(!zoomScrollBarTimerObj.isRunning())
        zoomScrollBarTimerObj.start();
    }
  }

    /**
     * Returns the <i>int</i> array of grid-line X positions for the
     * date-axis.
     * @return the <i>int</i> array of grid-line X positions for the
     * date-axis.
     */
  protected int[] getAxisGridLinePosArray()
  {
    return dateAxisPanelObj.getAxisTicksPosArray();
  }

    /**
     * Returns the X offset to use for the axis grid-lines.
     * @return the X offset to use for the axis grid-lines.
     */
  protected int getAxisGridLinesOffset()
  {
    // The axis panel's origin is given in holderPanel coordinates so the grid lines fall on the
    // axis ticks.
    return SwingUtilities.convertPoint(dateAxisPanelObj,0,0,
                          holderPanel).x;
  }

    /**
     * Paints the component.
     * @param graphicsObj graphics object to paint into.
     */
  protected void paintComponent(Graphics graphicsObj)
  {
        //turn off any shape displayed by 'zoom' mouse listener and save
        // 'visible' state:
      final boolean dragShapeVisFlag = zoomMouseListenerObj.
                                               setDragShapeVisible(false);
      minTimeLabel.setText(MINTIME_PROMPT_STR +
                              getTimestampText(displayMinTimestamp));
      // Timestamps here are in seconds, and the duration helper takes milliseconds. For example,
      // 3600 s becomes 3,600,000 ms.
      durationLabel.setText(DURATION_PROMPT_STR +
              UtilFns.durationMillisToString((displayMaxTimestamp-
                                    displayMinTimestamp)*1000L,true,true));
      maxTimeLabel.setText(MAXTIME_PROMPT_STR+
                                 getTimestampText(displayMaxTimestamp));
  
      if(displayZoomedFlag)
      {                   //plot currently zoomed
        double dispTimeRange = displayMaxTimestamp-displayMinTimestamp;
        double fullTimeRange = fullMaxTimestamp-fullMinTimestamp;
        final double dRatioVal = dispTimeRange/fullTimeRange;
        zoomScaleLabelObj.setText("[Z=" + UtilFns.floatNumberToString(
                                                   dRatioVal*100.0) + "%]");
                  //calculate scroll bar 'value' from current display position:
        int zScrollValue = (int)(((double)(displayMinTimestamp-
            fullMinTimestamp)/fullTimeRange)*((double)ZSCROLL_BAR_MAX) + 0.5);
        int zScrollExtent = (int)(dRatioVal*((double)ZSCROLL_BAR_MAX));
                  //update scroll bar values if different:
        if(zScrollValue != lastZoomScrollBarValue ||
                              zScrollExtent != lastZoomScrollBarExtent)
        {
          // These must be stored before setValues below. The adjustment event that setValues
          // raises is then seen as unchanged by processZoomScrollBarEvent.
          lastZoomScrollBarValue = zScrollValue;
          lastZoomScrollBarExtent = zScrollExtent;
                  //calculate unit increment by dividing display range by 20:
          int incVal = (int)((dispTimeRange/20.0/fullTimeRange)*ZSCROLL_BAR_MAX + 0.5);
          zoomScrollBarObj.setUnitIncrement((incVal > 0) ? incVal : 1);
          zoomScrollBarObj.setValues(zScrollValue,zScrollExtent,0,
                                                           ZSCROLL_BAR_MAX);
        }
        zoomScaleLabelObj.setVisible(true);
        zoomOutButtonObj.setVisible(true);
        zoomResetButtonObj.setVisible(true);
        zoomScrollBarObj.setVisible(true);
      }
      else
      {         //plot not currently zoomed
        zoomScaleLabelObj.setText(null);
        zoomScaleLabelObj.setVisible(false);
        zoomOutButtonObj.setVisible(false);
        zoomResetButtonObj.setVisible(false);
        zoomScrollBarObj.setVisible(false);
      }

      // The client's time-zone setting can change between paints, so it is re-read on every paint.
      // The axis is only updated when it differs.
      if(getTimeGMTFlag() != timeGMTTrackerFlag)
      {     //time-zone indicator has changed
        timeGMTTrackerFlag = getTimeGMTFlag();
        dateAxisPanelObj.setGMTTimeZoneFlag(timeGMTTrackerFlag);
      }
      // With an empty or inverted range, the axis keeps its previous range.
      if(displayMinTimestamp < displayMaxTimestamp)
      {     //timestamp range is valid (min < max)
        dateAxisPanelObj.setRange(
                         new Date(displayMinTimestamp*1000L),
                         new Date(displayMaxTimestamp*1000L));
      }
    super.paintComponent(graphicsObj);
    // The shape is redrawn on a later event, after this paint has finished, so the XOR outline
    // lands on the freshly painted pixels.
    if(dragShapeVisFlag)
    {   //a 'drag shape' was visible before we started painting
        //restore 'drag shape' visibility state:
      SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            zoomMouseListenerObj.setDragShapeVisible(true);
          }
        });
    }
  }

    /**
     * Class ZoomMenuItemsMgr is used to add 'zoom' menu-items to the
     * 'popup' menu that is displayed on plot right-clicks and its
     * 'action' listener.  Note that the 'zoom out' and 'zoom reset'
     * menu-items are hidden when the plot is not zoomed.
     */
  protected class ZoomMenuItemsMgr implements ActionListener
  {
                    //constants for menu items:
    protected static final String ZOOM_IN_CMD = "Zoom In Here";
    protected static final String ZOOM_OUT_CMD = "Zoom Out Here";
    protected static final String ZOOM_RST_CMD = "Zoom Reset View";
    private static final String SAVE_IMAGE_CMD = "Save Image";
                    //array of created menu items:
    protected final JMenuItem[] zoomMenuItemsArray;  //5 entries
                    //object for 'zoom-out' menu item:
    protected final JMenuItem zoomOutMenuItemObj;
                    //object for 'zoom-reset' menu item:
    protected final JMenuItem zoomResetMenuItemObj;
                    //object for 'save image' menu item:
    private final JMenuItem saveItemObj;
                    //time associated with asynchronous menu action:
    protected long actionTimeValSecs = 0;

        /**
         * Creates a new ZoomMenuItemsMgr.
         */
    public ZoomMenuItemsMgr()
    {       //create 'zoom IN' menu-item and associate action listener:
      JMenuItem itemObj = new JMenuItem(ZOOM_IN_CMD);
      itemObj.addActionListener(this);
                    //add to array:
      zoomMenuItemsArray = new JMenuItem[5];
      zoomMenuItemsArray[0] = itemObj;
                    //create 'zoom OUT' menu-item and associate action listener:
      zoomOutMenuItemObj = new JMenuItem(ZOOM_OUT_CMD);
      zoomOutMenuItemObj.addActionListener(this);
                    //add to array:
      zoomMenuItemsArray[1] = zoomOutMenuItemObj;
                    //create 'zoom reset' menu-item and associate action listener:
      zoomResetMenuItemObj = new JMenuItem(ZOOM_RST_CMD);
      zoomResetMenuItemObj.addActionListener(this);
                    //add to array:
      zoomMenuItemsArray[2] = zoomResetMenuItemObj;
                    //create 'save image' menu-item and associate action listener:
      saveItemObj = new JMenuItem(SAVE_IMAGE_CMD);
      saveItemObj.addActionListener(this);
                    //add to array (with empty space separator):
      zoomMenuItemsArray[3] = null;
      zoomMenuItemsArray[4] = saveItemObj;
    }

        /**
         * Returns the array of 'zoom' menu items.
         * @param showUnzoomFlag true to show 'zoom out' and 'zoom reset'
         * menu-items, false to hide.
         * @param timeVal time associated with click location, in seconds.
         * @return the array of 'zoom' menu items.
         */
    public JMenuItem[] getItemsArr(boolean showUnzoomFlag,long timeVal)
    {
      // The same item instances are reused for every popup. Out and reset are hidden only while
      // the plot is not zoomed.
      zoomOutMenuItemObj.setVisible(showUnzoomFlag);
      zoomResetMenuItemObj.setVisible(showUnzoomFlag);
      // The click time is stored for the later action event. Each call overwrites it, so the
      // action uses the time from the most recent popup.
      actionTimeValSecs = timeVal;
      return zoomMenuItemsArray;
    }

        /**
         * Processes action events for menu items.
         * @param evtObj action event object.
         */
    public void actionPerformed(ActionEvent evtObj)
    {
      final String cmdStr = evtObj.getActionCommand();
      // Dispatch relies on the action command, which for these items defaults to the item text, so
      // the constants must match the labels.
      if(ZOOM_IN_CMD.equals(cmdStr))              //'Zoom In Here'
        zoomPlotInOut(actionTimeValSecs,false);   //async zoom in
      else if(ZOOM_OUT_CMD.equals(cmdStr))        //'Zoom Out Here'
        zoomPlotInOut(actionTimeValSecs,true);   //async zoom out
      else if(ZOOM_RST_CMD.equals(cmdStr))        //'Reset Zoom'
        zoomResetPlot();           //async zoom reset
      else if(SAVE_IMAGE_CMD.equals(cmdStr))        //'Save Image'
        saveImage();           //save image
    }
  }

    /**
     * Class ZoomMouseListener listens for 'drag' and 'button release'
     * events on the plot and performs any plot 'zooming' that is triggered.
     */
  protected class ZoomMouseListener extends MouseAdapter implements MouseMotionListener
  {
                    //minimum number of pixels allowed for 'zoom':
    protected static final int MIN_ZOOM_SIZE = 4;
                    //mouse-event point used for starting of 'zoom' drag:
    protected Point dragStartPointObj = null;
                    //shape used during 'zoom' drag:
    protected Shape dragShapeObj = null;
                    //flag set true when shape currently visible:
    protected boolean dragShapeVisibleFlag = false;

        /**
         * Creates a new ZoomMouseListener.
         */
    public ZoomMouseListener()
    {                          //add listener for mouse events:
      // The panels used here belong to the superclass. They already exist because this field is
      // initialized after the superclass constructor runs.
      addMouseListener(this);
                          //add listener for mouse-motion events:
      addMouseMotionListener(this);
                          //add listener for mouse events to inner panel:
      innerPanel.addMouseListener(this);
                          //add listener for mouse-motion events to inner panel:
      innerPanel.addMouseMotionListener(this);
                          //add listener for mouse events to holder panel:
      holderPanel.addMouseListener(this);
                          //add listener for mouse-motion events to holder panel:
      holderPanel.addMouseMotionListener(this);
    }

        /**
         * Adds this ZoomMouseListener as a 'mouse' event listener for the
         * given component.
         * @param compObj component to listen for 'mouse' events on.
         */
    public void addListenerToComp(Component compObj)
    {
      compObj.addMouseListener(this);
      compObj.addMouseMotionListener(this);
    }

        /**
         * Called on 'mouse pressed' event.
         * @param evtObj event object.
         */
    public void mousePressed(MouseEvent evtObj)
    {
      if(SwingUtilities.isLeftMouseButton(evtObj))
      {            //left-mouse-button event
        final int evtXPos = evtObj.getX();
        final int evtYPos = evtObj.getY();
        final Component compObj;          //save event point:
        // Presses on child panels are converted into this plot's coordinates, so the start point,
        // the drag points and the Graphics all share one frame.
        if(!((compObj=evtObj.getComponent()) instanceof ValuesOverTimePlot))
          dragStartPointObj = SwingUtilities.convertPoint(compObj,
                                evtXPos,evtYPos,ValuesOverTimePlot.this);
        else
          dragStartPointObj = new Point(evtXPos,evtYPos);
      }
      else
      {            //other mouse button is event
        // Clearing the start point makes mouseDragged ignore drags made with a non-left button.
        dragStartPointObj = null;       //reset start point
        // The popup trigger is checked on both press and release because Swing platforms differ on
        // which event carries it.
        if(evtObj.getComponent() == innerPanel && evtObj.isPopupTrigger())
        {       //'popup' trigger event on inner panel
          processInnerPanelPopup(evtObj);         //process event
        }
      }
    }

        /**
         * Called on 'mouse drag' event.
         * @param evtObj event object.
         */
    public void mouseDragged(MouseEvent evtObj)
    {
                    //make sure button is down:
      if(dragStartPointObj != null)
      {        //mouse button is down
        final int evtXPos = evtObj.getX();
        final int evtYPos = evtObj.getY();
        final Component compObj;          //save event point:
        final Point evtPointObj;
        if(!((compObj=evtObj.getComponent()) instanceof ValuesOverTimePlot))
          evtPointObj = SwingUtilities.convertPoint(compObj,
                                evtXPos,evtYPos,ValuesOverTimePlot.this);
        else
          evtPointObj = new Point(evtXPos,evtYPos);
        final Graphics2D graphicsObj =
                          (Graphics2D)(Graphics2D)getGraphics();
        // Gray XOR lets the same shape be drawn twice to restore the pixels underneath. The old
        // outline is drawn again to erase it before the new one is drawn.
        graphicsObj.setXORMode(Color.gray);
        if(dragShapeVisibleFlag && dragShapeObj != null)
          graphicsObj.draw(dragShapeObj);  //remove old shape
        int widthVal = evtPointObj.x - dragStartPointObj.x;
        int heightVal = evtPointObj.y - dragStartPointObj.y;
        double xPos,yPos;
        // Normalizes the rectangle so the origin is the top-left corner and the width and height
        // are never negative, whichever way the user drags.
        if(widthVal >= 0)
          xPos = dragStartPointObj.getX();
        else
        {
          xPos = evtPointObj.x;
          widthVal = -widthVal;
        }
        if(heightVal >= 0)
          yPos = dragStartPointObj.getY();
        else
        {
          yPos = evtPointObj.y;
          heightVal = -heightVal;
        }
                    //create new shape:
        dragShapeObj = createDragShape(xPos,yPos,widthVal,heightVal);
        graphicsObj.draw(dragShapeObj);  //draw new shape
        dragShapeVisibleFlag = true;        //set as visible
        // The Graphics from getGraphics is set back to paint mode and disposed on every drag event
        // to avoid leaking a context per event.
        graphicsObj.setPaintMode();
        graphicsObj.dispose();
      }
    }

        /**
         * Called on 'mouse released' event.
         * @param evtObj event object.
         */
    public void mouseReleased(MouseEvent evtObj)
    {
      // Releasing after a visible drag erases the outline before any zoom, so no XOR remnant
      // survives the repaint.
      if(dragShapeVisibleFlag && dragShapeObj != null)
      {         //drag shape is defined and visible
        final Graphics2D graphicsObj =
                          (Graphics2D)(Graphics2D)getGraphics();
        graphicsObj.setXORMode(Color.gray);
        graphicsObj.draw(dragShapeObj);  //remove old shape
        graphicsObj.setPaintMode();
        graphicsObj.dispose();
        int widthVal;
        // The width is rounded to whole pixels. Drags narrower than 4 px are treated as clicks and
        // do not zoom.
        if((widthVal=(int)(dragShapeObj.getBounds2D().getWidth()+0.5))
                                             >= MIN_ZOOM_SIZE)
        {     //drag-shape size at least minimum for zooming
                    //get X range plus offset into axis panel:
          final int minXVal = (int)(dragShapeObj.getBounds2D().getX() + 0.5);
          // maxXVal is inclusive. For example, a shape 100 px wide starting at x=150 gives 150 to
          // 249. Subtracting dateAxisLeftXPos and adding 2 shifts these plot X values before they
          // are converted to times. With dateAxisLeftXPos 53, the value 150 becomes 99.
          final int maxXVal = minXVal + widthVal - 1;
                    //zoom plot to current range (+ axis XPos offset):
          zoomPlotToRange(xFromScreen(minXVal-dateAxisLeftXPos+2),
                           xFromScreen(maxXVal-dateAxisLeftXPos+2));
        }
        // The shape is dropped after use, so a later setDragShapeVisible(true) has nothing to
        // redraw.
        dragShapeObj = null;
      }
      else if(evtObj.getComponent() == innerPanel && evtObj.isPopupTrigger())
      {       //'popup' trigger event on inner panel
        processInnerPanelPopup(evtObj);         //process event
      }
      // Always reset, so any later drag must begin with a new left-button press.
      dragShapeVisibleFlag = false;       //reset drag-shape flags
      dragStartPointObj = null;
    }

        /**
         * Called on 'mouse moved' event.
         * @param evtObj event object.
         */
    public void mouseMoved(MouseEvent evtObj)
    {
    }

        /**
         * Sets the visibility for the current drag shape.
         * @param showFlag true for 'visible', false for 'hidden'.
         * @return true if state was previously 'visible', false otherwise.
         */
    public boolean setDragShapeVisible(boolean showFlag)
    {
      // Returns the state from before the call. paintComponent relies on this to know whether it
      // must restore the shape afterward.
      if(showFlag != dragShapeVisibleFlag)
      {           //new-state-flag is different from current-state-flag
        final boolean prevVisibleFlag = dragShapeVisibleFlag;
        // Drawing in XOR mode toggles the outline, so one draw either shows or erases it. With no
        // shape, the flag is forced to hidden.
        if(dragShapeObj != null)
        {    //drag shape defined; draw it in proper mode
          dragShapeVisibleFlag = showFlag;
          final Graphics2D graphicsObj =
                            (Graphics2D)(Graphics2D)getGraphics();
          graphicsObj.setXORMode(Color.gray);
          graphicsObj.draw(dragShapeObj);
          graphicsObj.setPaintMode();
          graphicsObj.dispose();
        }
        else
        { //drag shape not defined; set to hidden
          dragShapeVisibleFlag = false;
        }
        return prevVisibleFlag;
      }
      return dragShapeVisibleFlag;        //return previous/current state-flag
    }

        /**
         * Creates a shape for dragging, made of two vertical lines at the
         * left and right edges of the dragged area.
         * @param xPos X position.
         * @param yPos Y position.
         * @param widthVal width value.
         * @param heightVal height value.
         * @return the shape object.
         */
    protected Shape createDragShape(double xPos,double yPos,int widthVal,
                                                               int heightVal)
    {
      final GeneralPath shape = new GeneralPath();
      double xPos2 = xPos+widthVal;
      double yPos2 = yPos+heightVal;
      shape.append(new Line2D.Double(xPos,yPos,xPos,yPos2),false);
      shape.append(new Line2D.Double(xPos2,yPos,xPos2,yPos2),false);
      return shape;
    }

        /**
         * Processes the popup menu for the inner panel.
         * @param evtObj mouse event object.
         */
    protected void processInnerPanelPopup(MouseEvent evtObj)
    {
      final int xPos = evtObj.getX();
      final int yPos = evtObj.getY();
      Component compObj;
      // Probes 25 px left and right and 10 px above and below the click, but not the click point
      // itself. The first probe that hits an EntryHostPanel wins. Short-circuit evaluation leaves
      // compObj holding that hit.
      if((compObj=innerPanel.getComponentAt(xPos-25,yPos)) instanceof EntryHostPanel ||
         (compObj=innerPanel.getComponentAt(xPos+25,yPos)) instanceof EntryHostPanel ||
         (compObj=innerPanel.getComponentAt(xPos,yPos-10)) instanceof EntryHostPanel ||
         (compObj=innerPanel.getComponentAt(xPos,yPos+10)) instanceof EntryHostPanel)
      {              //component found containing object
        final EntryHostPanel eHostPanelObj = (EntryHostPanel)compObj;
        final Object obj;
        if((obj=eHostPanelObj.getItemObj()) != null)
        {          //object found
          // The click is converted to the bar component's coordinates before xFromScreen turns it
          // into a time.
          final Point pointObj = SwingUtilities.convertPoint(
              innerPanel,xPos,yPos,eHostPanelObj.getBarComponent());
          processMousePopupTrigger(evtObj,obj,xFromScreen(pointObj.x));
        }
      }
    }
  }

    /**
     * Returns components to be considered for image saving.
     * @return components to be considered for image saving.
     */
  protected Component[] getSavePlotComponents()
  {
    // Only the plot area and the lower axis/time panel are included when saving an image. The menu
    // and other components are left out.
    return new Component[]
    { holderPanel, lowerPanel };
  }
}
