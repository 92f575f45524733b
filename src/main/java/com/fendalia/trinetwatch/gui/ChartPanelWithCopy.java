package com.fendalia.trinetwatch.gui;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * Class ChartPanelWithCopy is a chart panel whose popup menu includes the
 * "Copy" item (copies the chart image to the clipboard) along with the
 * properties, save, print and zoom items.
 */
public class ChartPanelWithCopy extends ChartPanel
{
  /**
   * Creates a chart panel with copy, properties, save, print, zoom and
   * tool-tip functions.
   * @param chart the chart to display.
   */
  public ChartPanelWithCopy(JFreeChart chart)
  {
    super(chart,DEFAULT_WIDTH,DEFAULT_HEIGHT,DEFAULT_MINIMUM_DRAW_WIDTH,
          DEFAULT_MINIMUM_DRAW_HEIGHT,DEFAULT_MAXIMUM_DRAW_WIDTH,
          DEFAULT_MAXIMUM_DRAW_HEIGHT,DEFAULT_BUFFER_USED,
          true,true,true,true,true,true);
  }
}
