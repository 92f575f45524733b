package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.ruleset.Criteria;
import com.fendalia.util.UtilFns;
import com.fendalia.util.ValueTimeBlock;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
 * Class ParamHistoryPlotJPanel
 * JPanel that displays a plot of the history of a criteria value for a
 * selected station.
 */
public class ParamHistoryPlotJPanel extends ParamHistoryDetailJPanel
{

  /** X-axis label string. */
  protected static final String XAXIS_LABEL_STR = "Time";
  
  /** Display name for the specific parameter being plotted by this panel. */
  protected final String displayName;

  // client object
  protected final Client clientObj;  

  /** Current chart plot object containing plot of history values
      (null = none available). */
  protected JFreeChartPlot currentChartPlotObj = null;

  // make menu button visibility dependent on popup menu
  /** Menu button mouse-pressed state flag. */
  protected boolean popupVisibleStateFlag = false;

  /** Default popup menu height. */
  protected static final int DEF_POPUPMENU_HEIGHT = 186;
  /** Static popup menu height value. */
  protected static int staticPopupMenuHeight = 0;

  /** Creates a ParamHistoryPlotJPanel.
   * @param paramHistoryObj Main ParamHistoryJPanel object that owns this panel.
   * @param critObj Criteria object for current param name.
   * @param displayName Parameter name for display.
   */
  public ParamHistoryPlotJPanel(final ParamHistoryJPanel paramHistoryObj,
                                Criteria critObj, String displayName)
  {
    super(paramHistoryObj, critObj,
          "History Plot for \"" + displayName + "\"",true);
    this.displayName = displayName;
    // The client object is null when the owning panel has no station block; plot options are then
    // left at their defaults.
    clientObj = (paramHistoryObj.sBlock != null) ?
                          paramHistoryObj.sBlock.getClientObj() : null;
    mainPanel.setLayout(new GridBagLayout());


    // Make menu button visibility dependent on popup menu visibility

    addMenuButtonMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent evtObj)
      {
          // Records on press whether the chart popup was open or just closed, because by the time
          // the button action runs the popup has already been dismissed.
          popupVisibleStateFlag = (currentChartPlotObj != null) ?
                  (currentChartPlotObj.isPopupVisible() ||
                          currentChartPlotObj.getPopupMenuJustClearedFlag()): false;
      }
    });
    addMenuButtonActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evtObj)
      {
        Object obj;
        // If the popup was open when the button was pressed, the click only closes it and resets
        // the flag, so the button acts as a toggle.
        if (popupVisibleStateFlag || (currentChartPlotObj == null) ||
                  !((obj = evtObj.getSource()) instanceof Component))
          popupVisibleStateFlag = false;
        else
        {
          // simulate a mouse click in the chart-plot panel
          try
          {
            // A simulated click on the chart gives the popup menu a state before its height is
            // read and it is shown.
            currentChartPlotObj.simulateMouseClickOnChart();
            final Component compObj = (Component) obj;
            final int popupMenuHeight = currentChartPlotObj.getPopupMenuHeight();
            int menuHgtVal;
            if(popupMenuHeight > 0)   // if height determined at this time
            {
                menuHgtVal = popupMenuHeight;
                // The first height that can be measured is kept for all panels, so later popups
                // can be placed correctly before they are laid out.
                if(staticPopupMenuHeight <= 0)   // if not yet set
                  staticPopupMenuHeight = popupMenuHeight;   // set static height value
            }
            else
              menuHgtVal = (staticPopupMenuHeight > 0) ?   // if stx height avail
                              staticPopupMenuHeight : DEF_POPUPMENU_HEIGHT;
            Point pointObj = currentChartPlotObj.convertChartPanelPoint(
                compObj.getParent(), compObj.getX(), compObj.getY() - menuHgtVal);
            currentChartPlotObj.displayPopupMenu(pointObj.x, pointObj.y);
            // When no height is known yet, the menu is shown once with the default height, then
            // moved after Swing has laid it out and its real height can be read.
            if(popupMenuHeight <= 0 && staticPopupMenuHeight <= 0)
            {  // first time for getting menu height popup not yet processed
              SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                  Point pointObj = currentChartPlotObj.convertChartPanelPoint(
                          compObj.getParent(), compObj.getX(), compObj.getY() -
                                  currentChartPlotObj.getPopupMenuHeight());
                  // display popup menu to the side
                  currentChartPlotObj.displayPopupMenu(pointObj.x, pointObj.y);
                }
              });
            }
          }
          catch(Exception ex)
          {  //exception while getting menu height;
            // attempting to display with predetermined menu offset instead
            currentChartPlotObj.displayPopupMenu(257, 167);
          }
        }
      }
    });
  }

  /**
   * Method called by super class to plot data for new items.
   */
  public void updateHistoryItems()
  {
    int historyLen = historyItems.size();
    // create array to hold times
    double[] xDataArr = new double [historyLen];

    // create array to hold data values
    double[] yDataArr = new double [historyLen];

    // add items into data series to prepare for plot
    int idx = 0;
    for(Iterator it = historyItems.iterator(); it.hasNext(); )
    {
      Object obj;

      // cast object into ValueTimeBlock object
      if((obj = it.next()) instanceof ValueTimeBlock)
      {
        ValueTimeBlock vtBlockObj = (ValueTimeBlock)obj;

        // convert data value from string into Number object
        Number numObj;
        if((vtBlockObj.data instanceof String) &&
                      (numObj = UtilFns.parseNumber((String)vtBlockObj.data)) != null)
        {
          // get timestamp in milliseconds
          xDataArr[idx] = vtBlockObj.timestamp * 1000L;
          // get numeric representation of parameter value
          yDataArr[idx] = numObj.doubleValue();
          idx++;
        }
      }
    }

    if(idx < historyLen)
    {  // some items were skipped; trim unused trailing slots
      xDataArr = Arrays.copyOf(xDataArr, idx);
      yDataArr = Arrays.copyOf(yDataArr, idx);
      historyLen = idx;
    }

    // A first timestamp below 0.5 marks a placeholder point, which is dropped. The shift assumes
    // that point was parsed into slot 0.
    if(historyLen > 1 && xDataArr[0] < 0.5)
    {
      // The first point is a fake, for initialization.  Drop it and shrink
      // the arrays.
      double[] xDataArrTemp = new double [historyLen-1];;
      double[] yDataArrTemp = new double [historyLen-1];;

      System.arraycopy(xDataArr, 1, xDataArrTemp, 0, historyLen-1);
      System.arraycopy(yDataArr, 1, yDataArrTemp, 0, historyLen-1);

      xDataArr = xDataArrTemp;
      yDataArr = yDataArrTemp;
    }

    // The chart is created and added only once; later calls only replace its data, which keeps its
    // popup state and the menu button listeners that use it.
    if(currentChartPlotObj == null)  // first time; panel not yet initialized
    {
      // build title with station name
      String titleStr = "Station:  " + paramHistoryJPanel.stationDetailPanel.stationName;
      currentChartPlotObj = new JFreeChartPlot(titleStr, xDataArr, yDataArr,
                                XAXIS_LABEL_STR, displayName, critObj, this.timeGMTFlag);

      // Check for plot options.
      if (clientObj != null)
      {
          // Check for showing plot datapoints.
          currentChartPlotObj.setPlotShapesVisible(clientObj.getShowStaParamHistDatapointsFlag());
          // Set the plot gap-threshold factor.
          currentChartPlotObj.setGapThresholdFactor(clientObj.getStaParamHistoryGapFactor());
      }
      
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridy = 0;     // start row
      constraints.gridx = 0;     // start column
      constraints.gridwidth = 2; // label and value fields
      constraints.gridheight = 1;
      // weight all spare space to first row
      constraints.weighty = 1.0;
      constraints.weightx = 1.0;
      constraints.anchor = GridBagConstraints.NORTH;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.insets = new Insets(2, 2, 2, 2);
      mainPanel.add(currentChartPlotObj, constraints);
    }
    else
      currentChartPlotObj.updatePlotData(xDataArr, yDataArr);
  }

}
