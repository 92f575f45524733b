package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.ruleset.Criteria;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.DefaultXYDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

/**
 * Class CriteriaTagsAxis is a secondary (right-hand) value axis for a
 * parameter-history plot that shows, beside the value range, the names
 * of the status levels that the parameter's criteria give to the values
 * in each part of the range.  The axis follows the range of the plotted
 * data through a second (not drawn) copy of the data set.
 */
public class CriteriaTagsAxis extends NumberAxis
{
  /** Number of steps used to scan the axis range for level changes. */
  private static final int SCAN_STEPS = 200;
  /** The criteria that rate the values. */
  private final Criteria criteriaObj;

  /**
   * Creates a criteria-tags axis.
   * @param critObj the criteria that rate the values.
   */
  private CriteriaTagsAxis(Criteria critObj)
  {
    // No axis label is given, so the axis shows only the level-name ticks.
    super(null);
    criteriaObj = critObj;
    // Without this the auto range would be stretched to include zero, squeezing the data's own
    // range into part of the axis.
    setAutoRangeIncludesZero(false);
  }

  /**
   * Adds a criteria-tags axis to the given plot.
   * @param xyPlotObj the plot.
   * @param seriesKey the key for the data series.
   * @param xyDataArr the plot data (X values in row 0, Y values in row 1).
   * @param critObj the criteria that rate the values.
   * @return The data set that the axis follows; its series should be
   * replaced whenever the plot data changes.
   */
  public static DefaultXYDataset addToPlot(XYPlot xyPlotObj,String seriesKey,
                                       double [][] xyDataArr,Criteria critObj)
  {
    final DefaultXYDataset datasetObj = new DefaultXYDataset();
    datasetObj.addSeries(seriesKey,xyDataArr);
    // The axis, data set and renderer share index 1; the mapping below ties data set 1 to this
    // axis so its auto range follows the copied data.
    xyPlotObj.setRangeAxis(1,new CriteriaTagsAxis(critObj));
    xyPlotObj.setDataset(1,datasetObj);
    xyPlotObj.mapDatasetToRangeAxis(1,1);
    // Neither lines nor shapes are drawn, so the second copy only sets the axis range and stays
    // invisible.
    xyPlotObj.setRenderer(1,new XYLineAndShapeRenderer(false,false));
    return datasetObj;
  }

  /**
   * Returns the status level that the criteria give to the given value.
   * @param val the value.
   * @return The status level, or null if none.
   */
  private StatusLevelTag getStatusAt(double val)
  {
    //criteria values may be of an integer class; for thresholds the
    // whole part of the value gives the same level:
    final double floorVal = Math.floor(val);
    // Forms are tried in this order and the first one the criteria accept wins; for 3.7 the tries
    // are 3.7, then 3, then 3L. Flooring comes before the casts, so -0.5 becomes -1.
    final Object [] valuesArr = { new Double(val),
                     new Integer((int)floorVal), new Long((long)floorVal) };
    for(int i=0; i<valuesArr.length; ++i)
    {    //use the value in the class of the criteria values
      try
      {
        // Any exception, not only a class mismatch, makes the next form be tried.
        return criteriaObj.valueToStatus(valuesArr[i]);
      }
      catch(Exception ex)
      {  //value class does not match; try next
      }
    }
    return null;
  }

  /**
   * Creates the ticks for the axis:  one tick, labeled with the status
   * level name, at the middle of each part of the range in which the
   * criteria give the same status level.
   * @param g2 the graphics device.
   * @param dataArea the area for the data.
   * @param edge the location of the axis.
   * @return A list of ticks.
   */
  protected List refreshTicksVertical(Graphics2D g2,Rectangle2D dataArea,
                                                          RectangleEdge edge)
  {
    final List ticksList = new ArrayList();
    final double lowerVal = getLowerBound();
    final double upperVal = getUpperBound();
    // The negated comparison also rejects a NaN bound, as well as an empty or inverted range.
    if(criteriaObj == null || !(upperVal > lowerVal))
      return ticksList;
    // For a range of 0 to 100 each step is 0.5; a band narrower than one step may fall between
    // samples and get no tick.
    final double stepVal = (upperVal - lowerVal) / SCAN_STEPS;
    double bandStart = lowerVal;
    StatusLevelTag bandLevel = getStatusAt(lowerVal);
    StatusLevelTag sLevel;
    double val;
    for(int i=1; i<=SCAN_STEPS; ++i)
    {
      // The last sample is the upper bound itself, so rounding in i * stepVal cannot leave the top
      // of the range unscanned.
      val = (i < SCAN_STEPS) ? (lowerVal + i * stepVal) : upperVal;
      sLevel = getStatusAt(val);
      // The last sample always closes the current band. Identical tags skip equals, and a null tag
      // after a non-null one counts as a change.
      if(i == SCAN_STEPS || (sLevel != bandLevel &&
                           (sLevel == null || !sLevel.equals(bandLevel))))
      {    //end of a band of values with the same status level
        // Bands where the criteria give no level get no tick.
        if(bandLevel != null)
        {
          // The tick sits at the band's middle, e.g. 15 for a band from 10 to 20; the anchors
          // start the text just right of that point, unrotated.
          ticksList.add(new NumberTick(new Double((bandStart + val) / 2),
                                bandLevel.getName(),TextAnchor.CENTER_LEFT,
                                                   TextAnchor.CENTER_LEFT,0.0));
        }
        bandStart = val;
        bandLevel = sLevel;
      }
    }
    return ticksList;
  }
}
