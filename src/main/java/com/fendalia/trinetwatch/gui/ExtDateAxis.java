package com.fendalia.trinetwatch.gui;

import org.jfree.chart.axis.DateAxis;

/**
 * Class ExtDateAxis is the date (time) axis used for parameter-history
 * plots.
 */
public class ExtDateAxis extends DateAxis
{
  /**
   * Creates a date axis.
   * @param label the axis label.
   */
  public ExtDateAxis(String label)
  {
    // The label goes straight to DateAxis; this class adds no behaviour of its own.
    super(label);
  }
}
