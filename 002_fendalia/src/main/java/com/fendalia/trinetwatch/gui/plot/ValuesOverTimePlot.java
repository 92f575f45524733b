package com.fendalia.trinetwatch.gui.plot;

import com.fendalia.trinetwatch.gui.Client;
import com.fendalia.trinetwatch.gui.DateAxisPanel;
import com.fendalia.trinetwatch.gui.StatusUsageTables;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.util.UtilFns;
import com.fendalia.util.ValueTimeBlock;
import com.fendalia.util.gui.HandJButton;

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
 * Class ValuesOverTimePlot is used to contain a time plot within a scroll-pane.
 */
public class ValuesOverTimePlot extends ValueTimeBlockPlot
{
  protected final Client clientObj;
  protected final StatusLevelTable statusLevelTableObj =
                                         StatusUsageTables.getStatusLevelTable();
  private static final String MINTIME_PROMPT_STR = "Start: ";
  private static final String DURATION_PROMPT_STR = "Duration: ";
  private static final String MAXTIME_PROMPT_STR = "End: ";
  private final JLabel minTimeLabel = new JLabel();
  private final JLabel durationLabel = new JLabel();
  private final JLabel maxTimeLabel = new JLabel();
  private final DateAxisPanel dateAxisPanelObj = new DateAxisPanel();
  private int dateAxisLeftXPos = 0;        //calc'd horizontal positions for
  private int dateAxisRightXVal = 0;       //DateAxisPanel & zoom-scroll-bar
  private final JLabel zoomScaleLabelObj = new JLabel();
  private final JButton zoomOutButtonObj = new HandJButton("Out");
  private final JButton zoomResetButtonObj = new HandJButton("Reset");
  protected final JPanel lowerPanel = new JPanel(new BorderLayout());
  private final JPanel bottomPanel;
  private static final int ZSCROLL_BAR_MAX = 1000000;
  private final JScrollBar zoomScrollBarObj = new JScrollBar(
                                 JScrollBar.HORIZONTAL,0,ZSCROLL_BAR_MAX/10,0,ZSCROLL_BAR_MAX);
  private int lastZoomScrollBarValue = 0;
  private int lastZoomScrollBarExtent = 0;
  private Timer zoomScrollBarTimerObj = null;
  private int reqZoomScrollBarValue = 0;
  protected final ZoomMenuItemsMgr zoomMenuItemsMgrObj = new ZoomMenuItemsMgr();
  protected final ZoomMouseListener zoomMouseListenerObj = new ZoomMouseListener();
  protected boolean timeGMTTrackerFlag = true;

  /**
   * Constructs a <code>ValuesOverTimePlot</code> object.
   * @param clientObj the Client associated with this instance.
   * @param sortType the sort type flag.
   * @param bottomPanel panel to be displayed at the bottom.
   */
  public ValuesOverTimePlot(Client clientObj, int sortType, JPanel bottomPanel)
  {
    super(sortType);
    this.clientObj = clientObj;
    this.bottomPanel = bottomPanel;

    //create panel with 3 date-time labels
    minTimeLabel.setHorizontalAlignment(SwingConstants.LEFT);
    durationLabel.setHorizontalAlignment(SwingConstants.CENTER);
    maxTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    final JPanel timePanel = new JPanel(new BorderLayout());
    timePanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
    timePanel.add(minTimeLabel,BorderLayout.WEST);
    timePanel.add(durationLabel,BorderLayout.CENTER);
    timePanel.add(maxTimeLabel,BorderLayout.EAST);
    minTimeLabel.setOpaque(false);
    durationLabel.setOpaque(false);
    maxTimeLabel.setOpaque(false);
    timePanel.setOpaque(false);

    //create panels for custom zoom-scale controls
    zoomScaleLabelObj.setHorizontalAlignment(SwingConstants.CENTER);
    zoomScaleLabelObj.setOpaque(false);
    zoomScaleLabelObj.setVisible(false);
    zoomScaleLabelObj.setToolTipText("Current display zoom scale");
    final JPanel zsLblPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
    zsLblPanel.setOpaque(false);
    zsLblPanel.add(zoomScaleLabelObj);
    zoomOutButtonObj.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(Color.black),
        BorderFactory.createEmptyBorder(-2,2,-1,2)));
    zoomOutButtonObj.setFont(minTimeLabel.getFont());
    zoomOutButtonObj.setFocusPainted(false);
    zoomOutButtonObj.setContentAreaFilled(false);
    zoomOutButtonObj.setVisible(false);
    zoomOutButtonObj.addActionListener(new ActionListener()
        { //button actions for custom button-click zoom-out
          public void actionPerformed(ActionEvent evtObj)
          {
            zoomPlotOut();
          }
        });
    zoomOutButtonObj.setToolTipText("Click to zoom plot out");
    zoomResetButtonObj.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(Color.black),
        BorderFactory.createEmptyBorder(-2,2,-1,2)));
    zoomResetButtonObj.setFont(minTimeLabel.getFont());
    zoomResetButtonObj.setFocusPainted(false);
    zoomResetButtonObj.setContentAreaFilled(false);
    zoomResetButtonObj.setVisible(false);
    zoomResetButtonObj.addActionListener(new ActionListener()
        { //button actions for custom button-click zoom-reset
          public void actionPerformed(ActionEvent evtObj)
          {
            zoomResetPlot();
          }
        });
    zoomResetButtonObj.setToolTipText("Click to show full plot");
    final JPanel uzBtnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,2,0));
    uzBtnPanel.setOpaque(false);
    uzBtnPanel.add(zoomOutButtonObj);
    uzBtnPanel.add(zoomResetButtonObj);
    final JPanel btnOlyPanel = new JPanel(new GridLayout(1,5,0,0));
    btnOlyPanel.setOpaque(false);
    btnOlyPanel.add(Box.createHorizontalStrut(1));
    btnOlyPanel.add(zsLblPanel);
    btnOlyPanel.add(Box.createHorizontalStrut(1));
    btnOlyPanel.add(uzBtnPanel);
    btnOlyPanel.add(Box.createHorizontalStrut(1));

    //create grid-bag holder and add custom zoom and time panels
    final JPanel timePanelHolder = new JPanel(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints(0,0,1,1,
         1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,
                             new Insets(0,0,0,0),0,0);
    timePanelHolder.add(btnOlyPanel,constraints);
    timePanelHolder.add(timePanel,constraints);

    //initialize date-axis panel GMT tracker flag
    timeGMTTrackerFlag = getTimeGMTFlag();    //store current GMT state
    dateAxisPanelObj.setGMTTimeZoneFlag(timeGMTTrackerFlag);    //set axis

    //assemble zoom-scroll-bar and other lower-area panels
    this.zoomScrollBarObj.setVisible(false);
    lowerPanel.add(dateAxisPanelObj,BorderLayout.NORTH);
    lowerPanel.add(this.zoomScrollBarObj,BorderLayout.CENTER);
    lowerPanel.add(timePanelHolder,BorderLayout.SOUTH);

    //update date-axis and zoom-scroll-bar borders when resized
    this.addComponentListener(new ComponentAdapter()
        {
          public void componentResized(ComponentEvent evtObj)
          {  //for date-axis panel update
            // Deferred so that the layout of innerPanel and scrollPane has settled before their
            // bounds are read.
            SwingUtilities.invokeLater(new Runnable()
              {
                public void run()
                {
                  try
                  {  //calculate lower-area adjustments
                    final Rectangle iPanelBounds = innerPanel.getBounds();
                    final Rectangle outerBounds = getBounds();
                    final Insets insetsObj = scrollPane.getInsets();
                    // Left inset lines the date axis up with the plot area to the right of the
                    // entry buttons; the constants 3 and 2 are pixel adjustments.
                    final int newLeftXPos = buttonWidthValue + insetsObj.left + 3;
                    final int newRightXVal = outerBounds.width - iPanelBounds.width +
                                      insetsObj.left + insetsObj.right - 2;
                    // Borders are rebuilt only when the computed positions change, which avoids a
                    // relayout loop on every resize event.
                    if(newLeftXPos != dateAxisLeftXPos ||
                                        newRightXVal != dateAxisRightXVal)
                    {  //date-axis-panel horizontal positions changed; save new values
                      dateAxisLeftXPos = newLeftXPos;
                      dateAxisRightXVal = newRightXVal;
                                               //update date-axis-panel border
                      dateAxisPanelObj.setBorder(BorderFactory.createEmptyBorder(0,
                          dateAxisLeftXPos,0,dateAxisRightXVal));
                                               //update zoom-scroll-bar border
                      zoomScrollBarObj.setBorder(BorderFactory.createEmptyBorder(
                                                             1,dateAxisLeftXPos-2,
                                               2,dateAxisRightXVal-2));
                    }
                           //request controls repaint after resize operation
                    SwingUtilities.invokeLater(new Runnable()
                        {
                          public void run()
                          {
                            holderPanel.repaint();
                          }
                        });
                  }
                  catch(Exception ex)
                  {
                    System.err.println("Error sizing perf-over-time axis or scrollbar:  " +
                                           ex);
                  }
                }
              });
          }
        });

              //register for zoom-scroll-bar event:
    zoomScrollBarObj.addAdjustmentListener(new AdjustmentListener()
        { //adjustment listener for zoom-scroll-bar
          public void adjustmentValueChanged(AdjustmentEvent evtObj)
          {
            processZoomScrollBarEvent(evtObj);
          }
        });

    if(bottomPanel != null){    //bottom panel specified
      final JPanel southHolderPanel = new JPanel(new BorderLayout(0,0));
      southHolderPanel.add(lowerPanel,BorderLayout.NORTH);
      southHolderPanel.add(bottomPanel,BorderLayout.SOUTH);
      add(southHolderPanel,BorderLayout.SOUTH);
    }
    else    //no bottom panel specified
      add(lowerPanel,BorderLayout.SOUTH);
  }

  /**
   * Constructs a <code>ValuesOverTimePlot</code> object.
   * @param clientObj the Client associated with this instance.
   * @param sortType the sort type flag.
   */
  public ValuesOverTimePlot(Client clientObj, int sortType)
  {
    this(clientObj,sortType,null);      //default with no bottom panel
  }

  /**
   * Get the bottom panel. If null, none was passed in
   * as bottomPanel to the constructor.
   * @return bottom panel
   */
  public JPanel getBottomPanel()
  {
    return bottomPanel;
  }

  /**
   * Returns an estimated height for this plot panel.
   * @return The estimated height value.
   */
  public int getEstimatedHeight()
  {
    // Each entry row takes its preferred button height plus 4 pixels. The lower area adds 18*2+7
    // pixels when the zoom scroll bar shows, and 25 when it does not.
    return getEntryListSize() * (prefButtonHeightValue+4) +
           dateAxisPanelObj.getCalcHeightVal() + (zoomScrollBarObj.isVisible()?18*2+7:25);
  }

  /**
   * Returns the display color for the given status-level value.
   * @param colorIndex the status-level value.
   * @return The color object.
   */
  protected Color getColor(int colorIndex)
  {
    // Any failure or null color from the lookup falls back to the no-data color, so painting
    // continues.
    try
    {
      final Color colorObj = StatusUsageTables.getStatusTagColor(colorIndex);
      if(colorObj != null)       //if valid color obj then
        return colorObj;         //return color obj
    }
    catch(Exception ex) { }
    return NODATA_COLOR_OBJ;
  }

  /**
   * Returns the display color for the given *ValueTimeBlock* object.
   * @param vtb the *ValueTimeBlock* object.
   * @return The color object.
   */
  protected Color getColor(ValueTimeBlock vtb)
  {
    // Entries holding the no-data marker are always drawn in the no-data color, whatever their
    // value maps to.
    return ((vtb.data != Client.NODATA_STATUSLVL_INTOBJ) ?
                     super.getColor(vtb) : NODATA_COLOR_OBJ);
  }

  /**
   * Returns a flag indicating if the time zone should be GMT (true) or local
   * (false).
   * @return A flag indicating if the time zone should be GMT (true) or local
   * (false).
   */
  protected boolean getTimeGMTFlag()
  {
    return clientObj.getTimeGMTFlag();
  }

  /**
   * Processes an event from the zoom scroll-bar.
   * @param evtObj the *AdjustmentEvent* object to be processed.
   */
  protected void processZoomScrollBarEvent(AdjustmentEvent evtObj)
  {
    // Ignores adjustments whose value equals the one paintComponent last set, so the
    // repaint-driven setValues call does not feed back into a new zoom.
    if(zoomScrollBarObj.getValue() != lastZoomScrollBarValue)
    {  //scroll-bar location value changed; process event
      reqZoomScrollBarValue = zoomScrollBarObj.getValue();
      if(zoomScrollBarTimerObj == null)
      {  //timer for action not yet created; create and initialize it
        // Timer is created once and reused; it coalesces bursts of scroll events so that only the
        // most recent requested value is applied after 100 ms.
        zoomScrollBarTimerObj = new Timer(100,new ActionListener()
            { //timer action for delayed zoom scroll-bar resolution
              public void actionPerformed(ActionEvent evtObj)
              {  //calc and set new plot min,max values
                // Maps the scroll value back to a start time as a fraction of the full span;
                // ZSCROLL_BAR_MAX is 1000000, so dividing by 1.0e6 gives that fraction. The
                // current display width is kept, so scrolling pans without changing the zoom.
                // Example: value 250000 over a full span of 4000 seconds gives a start 1000
                // seconds past fullMinTimestamp.
                final long minTimeVal = (long)(reqZoomScrollBarValue/1.0e6 *
                    (fullMaxTimestamp-fullMinTimestamp) + 0.5) + fullMinTimestamp;
                zoomPlotToRange(minTimeVal,minTimeVal+
                                            (displayMaxTimestamp-displayMinTimestamp));
              }
            });
        zoomScrollBarTimerObj.setRepeats(false);
      }
      // A timer that is already pending is not restarted; when it fires it reads the latest
      // reqZoomScrollBarValue, so later events are still honored.
      if(!zoomScrollBarTimerObj.isRunning())
        zoomScrollBarTimerObj.start();     //schedule timer action
    }
  }

  /**
   * Returns an array of calculated axis grid-line positions.
   * @return An array of calculated axis grid-line positions, or null if the
   * axis ticks positions are not determined yet.
   */
  protected int [] getAxisGridLinePosArray()
  {
    return dateAxisPanelObj.getAxisTicksPosArray();
  }

  /**
   * Returns the current axis-grid-lines offset value.
   * @return The current axis-grid-lines offset value.
   */
  protected int getAxisGridLinesOffset()
  {
    return SwingUtilities.convertPoint(dateAxisPanelObj,0,0,holderPanel).x;
  }

  /**
   * Paints this plot panel.
   * @param graphicsObj the *Graphics* object for drawing.
   */
  protected void paintComponent(Graphics graphicsObj)
  {
    // The XOR drag shape is hidden before painting, because painting over it would leave the XOR
    // state out of step with the screen. Its earlier visibility is remembered so it can be redrawn
    // afterward.
    boolean dragShapeVisFlag = zoomMouseListenerObj.setDragShapeVisible(false);
    minTimeLabel.setText(MINTIME_PROMPT_STR +
                                   getTimestampText(displayMinTimestamp));
    // Timestamps are held in seconds; the factor of 1000 converts them to milliseconds for the
    // duration text.
    durationLabel.setText(DURATION_PROMPT_STR + UtilFns.durationMillisToString(
                   (displayMaxTimestamp-displayMinTimestamp)*1000L,true,true));
    maxTimeLabel.setText(MAXTIME_PROMPT_STR +
                                   getTimestampText(displayMaxTimestamp));

    if(displayZoomedFlag)
    {  //display is currently zoomed
      final double dispTimeRange = displayMaxTimestamp-displayMinTimestamp;
      final double fullTimeRange = fullMaxTimestamp-fullMinTimestamp;
      final double dRatioVal = dispTimeRange/fullTimeRange;
      zoomScaleLabelObj.setText("[Z=" + UtilFns.
        floatNumberToString(dRatioVal*100.0) + "%]");
      // Scroll value is the display start offset as a fraction of the full range, scaled to
      // 0..ZSCROLL_BAR_MAX. Example: full range 1000 seconds and display starting 250 seconds in
      // gives 250000.
      final int zScrollValue = (int)((displayMinTimestamp-fullMinTimestamp)/
                                 fullTimeRange*ZSCROLL_BAR_MAX+0.5);
      // Extent is the zoom ratio on the same scale, so a display of 10% of the full range gives a
      // thumb of 100000.
      final int zScrollExtent = (int)(dRatioVal*ZSCROLL_BAR_MAX);
      // Only pushes new values to the scroll bar when they change, which keeps the adjustment
      // listener from being retriggered on every repaint.
      if(zScrollValue != lastZoomScrollBarValue ||
                                  zScrollExtent != lastZoomScrollBarExtent)
      {  //scroll-bar values changed; save new values
        lastZoomScrollBarValue = zScrollValue;
        lastZoomScrollBarExtent = zScrollExtent;
                     //calc increment as 1/20 of display range as fraction of full
        final int incVal = (int)(dispTimeRange/20/fullTimeRange*
                                             ZSCROLL_BAR_MAX+0.5);
        zoomScrollBarObj.setUnitIncrement((incVal > 0) ? incVal : 1);
        zoomScrollBarObj.setValues(zScrollValue,zScrollExtent,0,ZSCROLL_BAR_MAX);
      }
      zoomScaleLabelObj.setVisible(true);
      zoomOutButtonObj.setVisible(true);
      zoomResetButtonObj.setVisible(true);
      zoomScrollBarObj.setVisible(true);
    }
    else
    {  //display is not currently zoomed
      zoomScaleLabelObj.setText(null);
      zoomScaleLabelObj.setVisible(false);
      zoomOutButtonObj.setVisible(false);
      zoomResetButtonObj.setVisible(false);
      zoomScrollBarObj.setVisible(false);
    }

    // The GMT setting is polled on every paint, so a change made elsewhere in the client is picked
    // up on the next repaint.
    if(getTimeGMTFlag() != timeGMTTrackerFlag)
    {  //GMT state changed since last; update tracker and axis panel state
      timeGMTTrackerFlag = getTimeGMTFlag();         //store current state
      dateAxisPanelObj.setGMTTimeZoneFlag(timeGMTTrackerFlag); //set axis
    }

    // The axis range is set only when the range is non-empty, so a zero or inverted span never
    // reaches DateAxisPanel.
    if(displayMinTimestamp < displayMaxTimestamp)
    {
      dateAxisPanelObj.setRange(new Date(displayMinTimestamp*1000L),
                                new Date(displayMaxTimestamp*1000L));
    }
    super.paintComponent(graphicsObj);
    // Redrawing is deferred until after this paint completes, so the XOR shape is drawn over the
    // final image instead of being overwritten by it.
    if(dragShapeVisFlag)
    {  //drag was active during paint; reactivate it in delayed manner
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
	 * Class ZoomMenuItemsMgr manages menu items for the Values-Over-Time
	 * plot.
	 */
	protected class ZoomMenuItemsMgr implements ActionListener
	{
	  protected static final String ZOOM_IN_CMD = "Zoom In Here";
	  protected static final String ZOOM_OUT_CMD = "Zoom Out Here";
	  protected static final String ZOOM_RST_CMD = "Zoom Reset View";
	  protected final JMenuItem [] zoomMenuItemsArray = new JMenuItem[3];
	  protected final JMenuItem zoomOutMenuItemObj;
	  protected final JMenuItem zoomResetMenuItemObj;
	  protected long actionTimeValSecs = 0;

		/**
		 * Creates a zoom menu items manager.
		 */
		public ZoomMenuItemsMgr()
		{
			JMenuItem itemObj = new JMenuItem(ZOOM_IN_CMD);
			itemObj.addActionListener(this);
			zoomMenuItemsArray[0] = itemObj;

			zoomOutMenuItemObj = new JMenuItem(ZOOM_OUT_CMD);
			zoomOutMenuItemObj.addActionListener(this);
			zoomMenuItemsArray[1] = zoomOutMenuItemObj;

			zoomResetMenuItemObj = new JMenuItem(ZOOM_RST_CMD);
			zoomResetMenuItemObj.addActionListener(this);
			zoomMenuItemsArray[2] = zoomResetMenuItemObj;
		}

		/**
		 * Out and Reset are hidden unless showUnzoomFlag is set. The time given here is stored for
		 * the menu actions that follow; the same array is returned on every call.
		 */
		public JMenuItem [] getItemsArr(boolean showUnzoomFlag, long timeVal)
		{
			zoomOutMenuItemObj.setVisible(showUnzoomFlag);
			zoomResetMenuItemObj.setVisible(showUnzoomFlag);
			actionTimeValSecs = timeVal;
			return zoomMenuItemsArray;
		}

		public void actionPerformed(ActionEvent evtObj)
		{
			String cmdStr = evtObj.getActionCommand();
			// Dispatch is on the command string, which equals each item's label.
			if(ZOOM_IN_CMD.equals(cmdStr))
				zoomPlotInOut(actionTimeValSecs, false);
			else if(ZOOM_OUT_CMD.equals(cmdStr))
				zoomPlotInOut(actionTimeValSecs, true);
			else if(ZOOM_RST_CMD.equals(cmdStr))
				zoomResetPlot();
		}
	}

	/**
	 * Class ZoomMouseListener is used to both zoom-in using a left-button
	 * mouse drag and display "zoom" menu-items via the inner-panel popup
	 * trigger.  It listens for mouse events on this plot panel, its inner
	 * panel and its holder panel.
	 */
	protected class ZoomMouseListener extends MouseAdapter
	                          implements MouseMotionListener
	{
		protected static final int MIN_ZOOM_SIZE = 4;
		protected Point dragStartPointObj = null;
		protected Shape dragShapeObj = null;
		protected boolean dragShapeVisibleFlag = false;

		/**
		 * Creates a zoom mouse listener to set up *ValuesOverTimePlot* to
		 * respond to mouse clicks and mouse motion.
		 */
		public ZoomMouseListener()
		{
			// Registering on the plot and both inner panels lets a drag start and finish over any
			// of them.
			ValuesOverTimePlot.this.addMouseListener(this);
			ValuesOverTimePlot.this.addMouseMotionListener(this);
			ValuesOverTimePlot.this.innerPanel.addMouseListener(this);
			ValuesOverTimePlot.this.innerPanel.addMouseMotionListener(this);

			ValuesOverTimePlot.this.holderPanel.addMouseListener(this);
			ValuesOverTimePlot.this.holderPanel.addMouseMotionListener(this);
		}

		/**
		 * Adds this mouse listener to the given component.
		 * @param compObj component to receive mouse listener.
		 */
		public void addListenerToComp(Component compObj)
		{
			compObj.addMouseListener(this);
			compObj.addMouseMotionListener(this);
		}

		/**
		 * Invoked when a mouse button has been pressed on a component.
		 * Sets the starting point for a zoom drag on left-button presses;
		 * otherwise calls *processInnerPanelPopup(MouseEvent evtObj)* to
		 * display the zoom menu if a popup trigger occurred in the inner panel.
		 * @param evtObj the mouse event object.
		 */
		public void mousePressed(MouseEvent evtObj)
		{
			if(SwingUtilities.isLeftMouseButton(evtObj))
			{
				final int evtXPos = evtObj.getX();
				final int evtYPos = evtObj.getY();
				Component compObj;
				// Events can come from innerPanel or holderPanel, so points are converted into
				// this plot's coordinates. This keeps the drag start and the later drag points in
				// one coordinate space.
				if(!((compObj=evtObj.getComponent()) instanceof ValuesOverTimePlot))
				{  //component that generated event is not "this" comp
					  //convert mouse-event coordinate values from component that
					  //generated the event
					dragStartPointObj = SwingUtilities.convertPoint(compObj,
					                           evtXPos,evtYPos,ValuesOverTimePlot.this);
				}
				else  //component that generated event is "this" comp
					dragStartPointObj = new Point(evtXPos,evtYPos);
			}
			else
			{  //non-left button pressed; display zoom menu if in inner panel
				// A press with any other button cancels a pending drag.
				dragStartPointObj = null;
				if(evtObj.getComponent() == innerPanel && evtObj.isPopupTrigger())
					processInnerPanelPopup(evtObj);
			}
		}

		/**
		 * Invoked when a mouse button is pressed on a component and then
		 * dragged.  Draws the zoom-area shape between the drag start point
		 * and the current mouse position.
		 * @param evtObj the mouse event object.
		 */
		public void mouseDragged(MouseEvent evtObj)
		{
			if(dragStartPointObj != null)
			{
				final int evtXPos = evtObj.getX();
				final int evtYPos = evtObj.getY();
				Point evtPointObj;
				Component compObj;
				if(!((compObj=evtObj.getComponent()) instanceof ValuesOverTimePlot))
				{  //component that generated event is not "this" comp
					//convert mouse-event coordinate values from component that
					//generated the event
					evtPointObj = SwingUtilities.convertPoint(compObj,
					                        evtXPos,evtYPos,ValuesOverTimePlot.this);
					}
					else  //component that generated event is "this" comp
					 evtPointObj = new Point(evtXPos,evtYPos);
				// XOR drawing means drawing the same shape a second time erases it; that is why
				// the old shape is drawn again before the new one.
				final Graphics2D graphicsObj =
					(Graphics2D)ValuesOverTimePlot.this.getGraphics();
				graphicsObj.setXORMode(Color.gray);
				if(dragShapeVisibleFlag && dragShapeObj != null)        //erase old shape
					graphicsObj.draw(dragShapeObj);
				int widthVal = evtPointObj.x-dragStartPointObj.x;
				int heightVal = evtPointObj.y-dragStartPointObj.y;
				double xPos;
				double yPos;
				// Normalizes the rectangle so that width and height are non-negative whatever the
				// drag direction.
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
						//create shape that reflects mouse drag position
				dragShapeObj = createDragShape(xPos,yPos,widthVal,heightVal);
				graphicsObj.draw(dragShapeObj);      //draw new shape
				dragShapeVisibleFlag = true;         //show as visible
				graphicsObj.setPaintMode();
				graphicsObj.dispose();
			}
		}

		/**
		 * Invoked when a mouse button has been released on a component.
		 * Erase the shape drawn for zoom mode, and call zoomPlotToRange
		 * if there is something to zoom.  Display a popup menu for zoom, if
		 * required.  This closes out the drag with the mouse zoom process.
		 * @param evtObj the mouse event object.
		 */
		public void mouseReleased(MouseEvent evtObj)
		{
			// A completed drag takes precedence; the popup is offered only when no drag shape was
			// shown.
			if(dragShapeVisibleFlag && dragShapeObj != null)
			{
				final Graphics2D graphicsObj =
					(Graphics2D)ValuesOverTimePlot.this.getGraphics();
				graphicsObj.setXORMode(Color.gray);
				graphicsObj.draw(dragShapeObj);      //erase old shape
				graphicsObj.setPaintMode();
				graphicsObj.dispose();

				final int widthVal;
				// Width is rounded to whole pixels; drags narrower than MIN_ZOOM_SIZE (4) only
				// erase the shape and do not zoom.
				if((widthVal=(int)(dragShapeObj.getBounds2D().getWidth()+0.5))
					                                              >= MIN_ZOOM_SIZE)
				{  //size of shape is above minimum for zooming
					final int minXVal =
						(int)(dragShapeObj.getBounds2D().getX()+0.5);
					// The maximum is inclusive, so a 4-pixel-wide shape spans minX through minX+3.
					final int maxXVal = minXVal+widthVal-1;
					// Screen x is shifted into date-axis coordinates by removing the axis left
					// inset; the +2 matches the 2-pixel offset used for the scroll-bar border.
					zoomPlotToRange(              //perform zoom operation
						xFromScreen(minXVal-dateAxisLeftXPos+2),
						xFromScreen(maxXVal-dateAxisLeftXPos+2));
				}
				dragShapeObj = null;
			}
			else if(evtObj.getComponent() == innerPanel && evtObj.isPopupTrigger())
				processInnerPanelPopup(evtObj);      //display popup menu
			dragShapeVisibleFlag = false;
			dragStartPointObj = null;
		}

		/**
		 * Invoked when the mouse is moved with no buttons pressed.
		 * @param evtObj the mouse event object.
		 */
		public void mouseMoved(MouseEvent evtObj)
		{
		}

		/**
		 * Sets the visible state of the XOR-mode drawn drag shape.
		 * @param showFlag true to show shape, false to hide shape.
		 * @return true if the shape was previously visible, false if not.
		 */
		public boolean setDragShapeVisible(boolean showFlag)
		{
			// Returns the previous state so that callers can restore it. Repeating a request for
			// the current state draws nothing, which keeps the XOR shape from being toggled by
			// mistake.
			if(showFlag != dragShapeVisibleFlag)
			{  //requested state is different from current
				final boolean prevVisibleFlag = dragShapeVisibleFlag;
				if(dragShapeObj != null)
				{
					dragShapeVisibleFlag = showFlag;
					final Graphics2D graphicsObj =
					     (Graphics2D)ValuesOverTimePlot.this.getGraphics();
					graphicsObj.setXORMode(Color.gray);
					graphicsObj.draw(dragShapeObj);
					graphicsObj.setPaintMode();
					graphicsObj.dispose();
				}
				else
					dragShapeVisibleFlag = false;
				return prevVisibleFlag;
			}
			return dragShapeVisibleFlag;
		}

		/**
		 * Constructs and returns a shape object that tracks the mouse
		 * position for zoom area.
		 * @param xPos the X coordinate of the upper-left corner of the shape.
		 * @param yPos the Y coordinate of the upper-left corner of the shape.
		 * @param widthVal the width of the shape.
		 * @param heightVal the height of the shape.
		 * @return A shape object.
		 */
		protected Shape createDragShape(double xPos, double yPos, int widthVal,
		                                                           int heightVal)
		{
			final GeneralPath shape = new GeneralPath();
			double xPos2 = xPos+widthVal;
			double yPos2 = yPos+heightVal;
							//vertical lines at left and right edges of area
			shape.append(new Line2D.Double(xPos,yPos,xPos,yPos2),false);
			shape.append(new Line2D.Double(xPos2,yPos,xPos2,yPos2),false);
			return shape;
		}

		/**
		 * Process mouse event to see if popup trigger in the inner panel is
		 * present.
		 * @param evtObj mouse event object.
		 */
		protected void processInnerPanelPopup(MouseEvent evtObj)
		{
			final int xPos = evtObj.getX();
			final int yPos = evtObj.getY();
			Component compObj;
			// Probes 25 pixels left and right and 10 pixels up and down, so a popup over a gap
			// between entry panels still finds a nearby entry. The first hit wins.
			if((compObj=innerPanel.getComponentAt(xPos-25,yPos))
		                                      instanceof EntryHostPanel ||
			   (compObj=innerPanel.getComponentAt(xPos+25,yPos))
		                                     instanceof EntryHostPanel ||
			   (compObj=innerPanel.getComponentAt(xPos,yPos-10))
		                                     instanceof EntryHostPanel ||
			   (compObj=innerPanel.getComponentAt(xPos,yPos+10))
		                                     instanceof EntryHostPanel)
			{  //component found at event position is entry host panel
				final EntryHostPanel eHostPanelObj = (EntryHostPanel)compObj;
				final Object obj;
				if((obj=eHostPanelObj.getItemObj()) != null)
				{  //parameters valid for displaying popup menu
						//get mouse position in coordinates of the bar component
					final Point pointObj = SwingUtilities.convertPoint(
								            innerPanel,xPos,yPos,
								             eHostPanelObj.getBarComponent());
					// The time passed on is taken from the x position converted into the bar
					// component's coordinates.
					processMousePopupTrigger(evtObj,obj,xFromScreen(pointObj.x));
				}
			}
		}
	}
}
