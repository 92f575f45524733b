package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.ruleset.Criteria;
import com.fendalia.util.UtilFns;
import com.fendalia.util.math.StatFns;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jfree.base.BaseBoot;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.encoders.KeypointPNGEncoderAdapter;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.DrawingSupplier;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.resources.JFreeChartResources;
import org.jfree.data.xy.DefaultXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.resources.JCommonResources;
import org.jfree.util.UnitType;

/**
 * Class JFreeChartPlot creates/updates a plot of time vs. amplitude
 * data using the JFreeChart library.
 */
public class JFreeChartPlot extends JPanel
{
  /** The font used for the plot title */
  protected static final Font PLOT_TITLE_FONT =
                                         new Font("SansSerif",Font.PLAIN,12);

  /** The shape used to draw the graph "dot" */
  protected static final Shape RENDER_GRAPH_SHAPE =
                         new Rectangle2D.Double(-2.0,-2.0,4.0,4.0);

  /** Paint objects used for series. */
  protected static final Paint SERIES_PAINT_ARRAY[] =
    { Color.blue,Color.magenta,Color.orange,Color.cyan,Color.darkGray,
       Color.pink,Color.red,Color.green,Color.yellow };

  /**
   * Series key of the single series held in the primary dataset; updatePlotData removes and
   * re-adds under this same key, so the dataset never holds more than one series.
   */
  protected static final String primaryDatasetSeriesKey = "Data";
  /**
   * Series key used in the criteria dataset; it must match the key passed to
   * CriteriaTagsAxis.addToPlot for the remove/add in updatePlotData to replace the series rather
   * than add a second one.
   */
  protected static final String criteriaDatasetSeriesKey = "Data2";

  /** The dataset for the upper-primary plot */
  protected final DefaultXYDataset xyPrimaryDatasetObj = new DefaultXYDataset();

  /** The dataset for the criteria keys */
  protected DefaultXYDataset xyCriteriaDatasetObj = null;

  /** The object that actually renders the graph */
  protected final StandardXYItemRenderer xyItemRendererObj;

  /** Time formatter used to convert tooltip value */
  protected final DateFormat toolTipTimeFormatterObj =
                                          new SimpleDateFormat("HH:mm:ss.SSS");
  /** Date formatter used to convert tooltip value */
  protected final DateFormat toolTipDateFormatterObj =
                                          new SimpleDateFormat(" 'on' d MMM yyyy z");
  /** ChartPanel object that provides access to the popup menu. */
  protected final SnwChartPanel snwChartPanelObj;

  /** X values for last plot data, or null if none. */
  protected double [] plotXDataArray;
  /** Factor used to scale gap-threshold value, or zero for no gap threshold. */
  protected double gapThresholdFactor = 0.0;

  //references to library classes that are otherwise not used by this class:
  private static JCommonResources dummyObj;
  /**
   * These static fields are never read; declaring them keeps the named library classes referenced
   * from this class.
   */
  private static JFreeChartResources dummyObj2;
  private static BaseBoot dummyObj3;
  private static KeypointPNGEncoderAdapter dumObj4;


  /**
   * Creates a chart with the provided data arrays and titles.
   * The X values are assumed to be in milliseconds since January 1970 GMT.
   * @param plotTitle top title to be listed above plot
   * @param xDataArr the x-axis (period) data array to graph (in milliseconds since January 1970 GMT)
   * @param yDataArr the y-axis (amplitude) data array to graph
   * @param xTitle the title to be used on the X-axis
   * @param yTitle the title to be used on the Y-axis
   * @param critObj Criteria object containing criteria key time values and names
   * @param timeGMTFlag if true then timestamp should be interpreted as GMT-based
   */
  public JFreeChartPlot(String plotTitle, double [] xDataArr, double [] yDataArr,
           String xTitle, String yTitle, Criteria critObj, boolean timeGMTFlag)
  {
    // Kept so the gap threshold can be recomputed later by setGapThresholdFactor without the
    // caller passing the data again.
    this.plotXDataArray = xDataArr;
    setLayout(new BorderLayout());

    // convert the array to a double[][] so the XYSeries can understand it
    final double[][] xyDataArr = convertTo2DimArray(xDataArr,yDataArr);

    // Both arrays are trimmed to the shorter length first, so unequal X and Y arrays do not fail
    // here.
    xyPrimaryDatasetObj.addSeries(primaryDatasetSeriesKey,xyDataArr);

    // Handle the X-axis where we need to deal with times
    DateAxis xDateAxisObj = new ExtDateAxis(xTitle);              //create X-axis object
    // When false, the axis and tooltip formatters keep the JVM default time zone, so axis labels
    // and tooltips stay consistent with each other either way.
    if(timeGMTFlag)
    {    //X-axis should represent GMT time
      xDateAxisObj.setTimeZone(UtilFns.GMT_TIME_ZONE_OBJ);           //set GMT time zone
                                     //set tooltip formatters to GMT-based time zone:
      toolTipTimeFormatterObj.setTimeZone(UtilFns.GMT_TIME_ZONE_OBJ);
      toolTipDateFormatterObj.setTimeZone(UtilFns.GMT_TIME_ZONE_OBJ);
    }
    final NumberAxis yNumberAxisObj = new NumberAxis(yTitle);//create Y-axis object
    // Amplitudes can sit far from zero; forcing zero into the range would squash the data into a
    // thin band.
    yNumberAxisObj.setAutoRangeIncludesZero(false);

    //create the object to render the data points
    xyItemRendererObj = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES);
    // The 4x4 square is centred on the data point because its corner is at -2,-2.
    xyItemRendererObj.setShape(RENDER_GRAPH_SHAPE);

    //make this anonymous class in case we want to change the format of the tooltip
    xyItemRendererObj.setToolTipGenerator(new XYToolTipGenerator()
    {
      // The dataset argument is ignored; values are always read from the primary dataset, so
      // tooltips for another dataset's items would show primary values.
      public String generateToolTip(XYDataset dataset, int series, int item)
      {
        return getToolTipStr(series,item);
      }
    });

    // Create the plot object
    final XYPlot xyPlotObj = new XYPlot(xyPrimaryDatasetObj,xDateAxisObj,
                                                   yNumberAxisObj,xyItemRendererObj);

    // Criteria tags get the same XY data as the primary series; the returned dataset is kept so
    // updatePlotData can refresh it in step.
    xyCriteriaDatasetObj = (critObj != null) ?
            CriteriaTagsAxis.addToPlot(xyPlotObj,criteriaDatasetSeriesKey,xyDataArr,critObj) : null;

    // Only the series paint sequence is customised; series take colours in array order, so the
    // first series is blue.
    final DrawingSupplier supplierObj =
                  new DefaultDrawingSupplier(SERIES_PAINT_ARRAY,
                      DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE,
                      DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
                      DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE,
                      DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE);
    // No gap threshold is installed during construction; gapThresholdFactor starts at zero, so
    // lines stay continuous until setGapThresholdFactor or updatePlotData runs.
    xyPlotObj.setDrawingSupplier(supplierObj);

    //create the chart
    final JFreeChart jFreeChartObj =
                            new JFreeChart(plotTitle,PLOT_TITLE_FONT,xyPlotObj,false);

    // Must be assigned before leaving the constructor because the field is final and every popup
    // and mouse helper below dereferences it.
    snwChartPanelObj = new SnwChartPanel(jFreeChartObj);
    // Zero delays make tooltips appear immediately while moving across points; the 30000 ms
    // dismiss delay keeps a tooltip up for 30 seconds.
    snwChartPanelObj.setInitialDelay(0);      //set time before tooltip displayed
    snwChartPanelObj.setReshowDelay(0);       //set time before tooltip re-displayed
    snwChartPanelObj.setDismissDelay(30000);  //set time before tooltip disappears

    // add the chart into the JPanel
    add(snwChartPanelObj,BorderLayout.CENTER);    //put chart in center of panel
  }

  /**
   * Sets the visibility of the data-point shapes on the plot.
   * @param flgVal true for the data-point shapes to be visible
   */
  public void setPlotShapesVisible(boolean flgVal)
  {
    xyItemRendererObj.setBaseShapesVisible(flgVal);
  }

  /**
   * Sets the gap threshold for the plot.  When the number of milliseconds
   * between two data points exceeds the gap threshold then no line is
   * drawn between them.
   * @param factorVal the factor applied to the median of all millisecond
   * differences between data points; or zero for no gap threshold
   */
  public void setGapThresholdFactor(double factorVal)
  {
    // Stored first because setupRendererGapThreshold reads the field rather than taking a
    // parameter.
    gapThresholdFactor = factorVal;     //save gap-threshold for future plots
    setupRendererGapThreshold();        //install the gap threshold
  }

  /**
   * Sets the gap threshold for the plot based on 'gapThresholdFactor' and
   * 'plotXDataArray' (called when 'plotXDataArray' or 'gapThresholdFactor'
   * modified).
   */
  protected void setupRendererGapThreshold()
  {
    // Expects plotXDataArray to be non-null whenever the factor is positive; the length test only
    // runs after the factor test passes.
    int dataArrLen;
    // Needs at least two points to form one difference; with zero factor or one point, lines are
    // drawn continuously.
    if(gapThresholdFactor > 0.0 && (dataArrLen=plotXDataArray.length) > 1)
    {    //not disabling gap-threshold & data array contains more than one value
      final double [] diffsArr = new double[dataArrLen-1];
      double prevVal = plotXDataArray[0];
      for(int i=1; i<dataArrLen; ++i)
      {  //for each data point
        final double val = plotXDataArray[i];
        // Example: X values 0, 1000, 2000, 5000 give differences 1000, 1000, 3000; the median is
        // 1000, so a factor of 2.5 gives a 2500 ms threshold and breaks the line before 5000.
        diffsArr[i-1] = val-prevVal;    //compute difference from previous point
        prevVal = val;
      }
      // Sorted because the median is computed with a flag passed as true, which this call relies
      // on for pre-sorted input.
      Arrays.sort(diffsArr);       //sort the array
      // ABSOLUTE makes the threshold a raw X-axis distance in milliseconds rather than a multiple
      // of the renderer's own interval.
      xyItemRendererObj.setGapThresholdType(UnitType.ABSOLUTE);
      xyItemRendererObj.setGapThreshold(           //set gap-threshold to:
          Math.abs(StatFns.computeMedian(diffsArr,true)) * gapThresholdFactor);
      // Discontinuous mode is what makes the renderer honour the threshold; without it the line is
      // unbroken.
      xyItemRendererObj.setPlotDiscontinuous(true);
    }
    else
    {    //gap-threshold zero or data array contains only one value
      // Explicitly switched off so a previously installed threshold does not linger after the
      // factor is set to zero or the data shrinks.
      xyItemRendererObj.setPlotDiscontinuous(false);
    }
  }

  /**
   * Converts the provided data arrays to a double[][] that is able to
   * be incorporated into an XYSeries, and sets the data in the plot.
   * @param xDataArr the x-axis (period) data array to graph
   * @param yDataArr the y-axis (amplitude) data array to graph
   */
  public void updatePlotData(double [] xDataArr, double [] yDataArr)
  {
    // Saved before recomputing the threshold, which reads this field.
    this.plotXDataArray = xDataArr;     //save X values for the plot
    setupRendererGapThreshold();        //install the gap threshold

    // convert the array to a double[][] so the XYSeries can understand it
    final double[][] xyDataArr = convertTo2DimArray(xDataArr,yDataArr);

    // Removing then re-adding under the same key replaces the data instead of appending a second
    // series.
    xyPrimaryDatasetObj.removeSeries(primaryDatasetSeriesKey);
    xyPrimaryDatasetObj.addSeries(primaryDatasetSeriesKey,xyDataArr);

    // Null when the chart was built without a Criteria object; then only the primary series is
    // refreshed.
    if(xyCriteriaDatasetObj != null)
    {
      xyCriteriaDatasetObj.removeSeries(criteriaDatasetSeriesKey);
      xyCriteriaDatasetObj.addSeries(criteriaDatasetSeriesKey, xyDataArr);
    }
  }

  /**
   * Causes the pop-up menu to appear at the specified pixel position
   * over this plot.
   * @param xVal X pixel position for the popup menu
   * @param yVal Y pixel position for the popup menu
   */
  public void displayPopupMenu(int xVal, int yVal)
  {
    snwChartPanelObj.displayPopupMenu(xVal,yVal);    //show popup menu over plot
  }

  /**
   * Returns the current pop-up menu height (in pixels).
   * @return The current pop-up menu height, or 0 if no menu present.
   */
  public int getPopupMenuHeight()
  {
    final JPopupMenu popupMenuObj;      //reference to pop-up menu or null
    // The chart panel may have no popup menu, so null maps to height 0.
    return ((popupMenuObj=snwChartPanelObj.getPopupMenu())!=null) ?
        popupMenuObj.getHeight() :  0;      //if pop-up menu present then get height
  }

  /**
   * Returns a boolean value indicating whether the current pop-up menu
   * is currently visible.
   * @return 'true' if the current pop-up menu is visible; 'false'
   * otherwise.
   */
  public boolean isPopupVisible()
  {
    final JPopupMenu popupMenuObj;      //reference to pop-up menu or null
    // A missing popup menu counts as not visible.
    return ((popupMenuObj=snwChartPanelObj.getPopupMenu())!=null) ?
        popupMenuObj.isVisible() :  false;  //if pop-up menu present then get visibility state
  }

  /**
   * Returns the 'popupMenuJustClearedFlag' value.  This is set to true when the
   * popup menu is canceled, then reset to false a short time in the future.
   * This allows a menu item listener to determine if the popup menu was just
   * canceled.
   * @return true if popup menu was just canceled; false otherwise.
   */
  public boolean getPopupMenuJustClearedFlag()
  {
    // The flag is set on cancel and cleared by a queued event-thread task, so it reads true only
    // until pending GUI events run.
    return snwChartPanelObj.getPopupMenuJustClearedFlag();
  }

  /**
   * Converts the given point from the given component's coordinates to the
   * chart panel's coordinates.
   * @param sourceObj the source component.
   * @param xVal X pixel position in source coordinates.
   * @param yVal Y pixel position in source coordinates.
   * @return A new point with coordinates converted to the chart panel's
   * coordinates.
   */
  public Point convertChartPanelPoint(Component sourceObj,int xVal,int yVal)
  {
    // The result is in the chart panel's coordinates, not this outer panel's.
    return SwingUtilities.convertPoint(sourceObj,xVal,yVal,snwChartPanelObj);
  }

  /**
   * Simulates a click on the middle of the chart by firing mouse-pressed
   * and mouse-released events on the chart panel.
   */
  public void simulateMouseClickOnChart()
  {
    // Before layout the size is 0x0, so the simulated click lands at 0,0.
    final Dimension dimObj = snwChartPanelObj.getSize();    //get dimensions
    final int xPos = dimObj.width/2;          //calculate position at center
    final int yPos = dimObj.height/2;
    // Both events share one timestamp and click count 1, with no modifiers and popup trigger
    // false, so they are not treated as a popup request.
    final long curTime = System.currentTimeMillis();    //get current time
                                                    //generate event and fire:
    snwChartPanelObj.mousePressed(new MouseEvent(snwChartPanelObj,
                             MouseEvent.MOUSE_PRESSED,curTime,0,xPos,yPos,1,false));
                                                    //generate event and fire:
    snwChartPanelObj.mouseReleased(new MouseEvent(snwChartPanelObj,
                             MouseEvent.MOUSE_RELEASED,curTime,0,xPos,yPos,1,false));
  }

  /**
   * Gets the Chart tooltip for the specified series and item.
   * @param series Series index.
   * @param item Item index.
   * @return A string containing the tooltip.
   */
  protected String getToolTipStr(int series, int item)
  {
    String str;
    try
    {    //let exceptions be caught at the bottom
      // Adding 0.5 before the cast rounds to the nearest millisecond, so 1000.6 becomes 1001
      // rather than 1000.
      final Date dateObj = new Date(
                (long)(xyPrimaryDatasetObj.getXValue(series,item) + 0.5));   //get date
      String str2 = toolTipTimeFormatterObj.format(dateObj);     //get time portion
      int ePos;
      // Example: "12:30:05.000" becomes "12:30:05", while "12:30:05.250" is kept whole.
      if((ePos=str2.indexOf(".000")) > 0)
        str2 = str2.substring(0,ePos);        //if ".000" then drop decimal fract.
                                              //combine "value @ time[.FFF] on date":
      str = xyPrimaryDatasetObj.getYValue(series,item) + " @ " + str2 +
                                              toolTipDateFormatterObj.format(dateObj);
    }
    catch(Exception ex)
    {
      // Any failure, such as an out-of-range index, yields null, which shows no tooltip.
      str = null;
    }
    return str;
  }

  /**
   * Method to convert a one-dimension double array into a two-dimension array.
   * @param array1 the one-dimension array
   * @param array2 the one-dimension array
   * @return a double[][] of the specified arrays
   */
  public static double[][] convertTo2DimArray(double[] array1, double[] array2)
  {
    // Uses the shorter length; extra values in the longer array are dropped. Null arrays throw
    // here.
    final int numPoints = (array1.length<=array2.length)?array1.length:array2.length;
    // Row 0 holds X values and row 1 Y values, the layout DefaultXYDataset.addSeries expects.
    final double[][] array2Dim = new double[2][numPoints];
    for(int i=0; i<numPoints; ++i)
      array2Dim[0][i] = array1[i];
    for(int i=0; i<numPoints; ++i)
      array2Dim[1][i] = array2[i];
    return array2Dim;
  }

  /**
   * Class SnwChartPanel is an extended version of the ChartPanelWithCopy class.
   */
  protected class SnwChartPanel extends ChartPanelWithCopy
  {
    /**
     * The checkbox state is refreshed from the renderer each time the menu opens, so it stays in
     * line with setPlotShapesVisible calls.
     */
    protected final JCheckBoxMenuItem showPointsMenuItemObj =
                           new JCheckBoxMenuItem("Show Datapoints");
    /**
     * Only written and cleared on the event thread by the listener below.
     */
    protected boolean popupMenuJustClearedFlag = false;

    public SnwChartPanel(JFreeChart chart)
    {
      super(chart);
      final JPopupMenu popupMenuObj;
      // If the base panel supplies no popup menu, the menu item is never added, though its action
      // listener is still installed below.
      if((popupMenuObj=getPopupMenu()) != null)
      {
        popupMenuObj.addSeparator();
        popupMenuObj.add(showPointsMenuItemObj);

        //install popup menu listener so we can detect when it is canceled:
        popupMenuObj.addPopupMenuListener(new PopupMenuListener()
        {
          public void popupMenuWillBecomeVisible(PopupMenuEvent evtObj)
          {}

          public void popupMenuCanceled(PopupMenuEvent evtObj)
          {
            popupMenuJustClearedFlag = true;     //show menu just cleared
            // Cleared in a later event-thread task, so a menu action handled in the current event
            // sequence can still see the cancel.
            SwingUtilities.invokeLater(new Runnable()
            {
              public void run()
              {
                popupMenuJustClearedFlag = false;     //reset flag
              }
            });
          }

          public void popupMenuWillBecomeInvisible(PopupMenuEvent evtObj)
          {}
        });
      }
      showPointsMenuItemObj.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {
          // Toggles point shapes for every series through the base setting.
          xyItemRendererObj.setBaseShapesVisible(
                                             showPointsMenuItemObj.isSelected());
        }
      });
    }

    public void displayPopupMenu(final int xVal, final int yVal)
    {
      // Synced before showing because shape visibility may have changed through
      // setPlotShapesVisible since the last display.
      showPointsMenuItemObj.setSelected(xyItemRendererObj.getBaseShapesVisible());
      super.displayPopupMenu(xVal,yVal);
    }

    /**
     * Returns the 'popupMenuJustClearedFlag' value.  This is set to true when
     * the popup menu is canceled, then reset to false a short time in the
     * future.  This allows a menu item listener to determine if the popup
     * menu was just canceled.
     * @return true if popup menu was just canceled; false otherwise.
     */
    public boolean getPopupMenuJustClearedFlag()
    {
      return popupMenuJustClearedFlag;
    }
  }
}
