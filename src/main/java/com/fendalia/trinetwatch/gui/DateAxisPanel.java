package com.fendalia.trinetwatch.gui;

import com.fendalia.util.UtilFns;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JPanel;

/**
 * Class DateAxisPanel draws a horizontal time axis (with tick marks and
 * time labels) for a time range.  The axis runs across the panel inside
 * its border insets; the X positions of the tick marks are available so
 * that plots can draw matching grid lines.
 */
public class DateAxisPanel extends JPanel
{
  /** Length of the tick marks, in pixels. */
  private static final int TICK_LENGTH = 4;
  /** Possible tick intervals, in milliseconds. */
  private static final long [] TICK_INTERVALS_ARR = { 1000L, 2000L, 5000L,
      10000L, 15000L, 30000L, 60000L, 120000L, 300000L, 600000L, 900000L,
      1800000L, 3600000L, 7200000L, 10800000L, 21600000L, 43200000L,
      86400000L, 172800000L, 604800000L, 1209600000L, 2592000000L,
      7776000000L, 31536000000L };
  /** Start of the time range (ms), or 0 if not set. */
  private long minTimeMs = 0;
  /** End of the time range (ms), or 0 if not set. */
  private long maxTimeMs = 0;
  /** Time zone for the labels. */
  private TimeZone timeZoneObj = TimeZone.getDefault();

  /**
   * Creates a date-axis panel.
   */
  public DateAxisPanel()
  {
    // Not opaque, so the parent's background shows behind the axis.
    setOpaque(false);
  }

  /**
   * Sets the time range of the axis.
   * @param minDate the start of the range.
   * @param maxDate the end of the range.
   */
  public void setRange(Date minDate,Date maxDate)
  {
    // Both dates are required; a null date throws NullPointerException. An empty or reversed range
    // is accepted and just draws no ticks.
    minTimeMs = minDate.getTime();
    maxTimeMs = maxDate.getTime();
    repaint();
  }

  /**
   * Sets whether the labels show GMT or local time.
   * @param flgVal true for GMT; false for the local time zone.
   */
  public void setGMTTimeZoneFlag(boolean flgVal)
  {
    timeZoneObj = flgVal ? UtilFns.GMT_TIME_ZONE_OBJ : TimeZone.getDefault();
    repaint();
  }

  /**
   * Returns the height needed for the axis (tick marks and labels).
   * @return The height, in pixels.
   */
  public int getCalcHeightVal()
  {
    final FontMetrics fmObj = getFontMetrics(getFont());
    final Insets insetsObj = getInsets();
    // Room for the tick marks, one line of text and a 4-pixel margin, plus the top and bottom
    // insets.
    return TICK_LENGTH + fmObj.getHeight() + 4 +
                                         insetsObj.top + insetsObj.bottom;
  }

  /**
   * Returns the preferred size of the panel.
   * @return The preferred size of the panel.
   */
  public Dimension getPreferredSize()
  {
    // Only the height is computed; the width is left to the superclass.
    return new Dimension(super.getPreferredSize().width,getCalcHeightVal());
  }

  /**
   * Returns the X positions (in this panel's coordinates) of the tick
   * marks for the current size and time range.
   * @return An array of X positions (empty if no range is set).
   */
  public int [] getAxisTicksPosArray()
  {
    final long [] timesArr = getTickTimes();
    final int [] posArr = new int[timesArr.length];
    for(int i=0; i<timesArr.length; ++i)
      posArr[i] = timeToXPos(timesArr[i]);
    return posArr;
  }

  /**
   * Returns the interval between tick marks for the current size and
   * time range.
   * @return The interval in milliseconds, or 0 if no range is set.
   */
  private long getTickInterval()
  {
    final Insets insetsObj = getInsets();
    final int widthVal = getWidth() - insetsObj.left - insetsObj.right;
    final long rangeMs = maxTimeMs - minTimeMs;
    // Covers the unset range (both times 0) and a panel not yet laid out.
    if(rangeMs <= 0 || widthVal <= 0)
      return 0;
    final FontMetrics fmObj = getFontMetrics(getFont());
    // Each label gets the width of "00:00:00" plus 20 pixels; with 60-pixel text on an 800-pixel
    // axis that allows 10 ticks.
    final int labelWidth = fmObj.stringWidth("00:00:00") + 20;
    // At least one tick is allowed even when the panel is narrower than one label.
    final int maxTicks = Math.max(widthVal / labelWidth,1);
    for(int i=0; i<TICK_INTERVALS_ARR.length; ++i)
    {
      // The smallest interval that fits is chosen. For a one-hour range and 10 ticks, 5 minutes
      // gives 12 (too many) and 10 minutes gives 6.
      if(rangeMs / TICK_INTERVALS_ARR[i] <= maxTicks)
        return TICK_INTERVALS_ARR[i];
    }
    // Ranges beyond the largest interval fall back to it, even if that gives more ticks than fit.
    return TICK_INTERVALS_ARR[TICK_INTERVALS_ARR.length-1];
  }

  /**
   * Returns the times of the tick marks (on whole intervals of the time
   * zone in use).
   * @return An array of times in milliseconds.
   */
  private long [] getTickTimes()
  {
    final long intervalMs = getTickInterval();
    if(intervalMs <= 0)
      return new long[0];
    // The zone offset is taken at the start of the range only.
    final long offsetMs = timeZoneObj.getOffset(minTimeMs);
    // Rounds up to the next whole interval in local time. With UTC+1, hourly ticks and a start of
    // 01:30 UTC, 02:30 local rounds to 03:00 local, which is 02:00 UTC.
    long timeVal = ((minTimeMs + offsetMs + intervalMs - 1) / intervalMs) *
                                                    intervalMs - offsetMs;
    final int count = (int)((maxTimeMs - timeVal) / intervalMs) + 1;
    // Math.max keeps the array length from going negative.
    final long [] timesArr = new long[Math.max(count,0)];
    for(int i=0; i<timesArr.length; ++i)
    {
      timesArr[i] = timeVal;
      timeVal += intervalMs;
    }
    return timesArr;
  }

  /**
   * Converts a time to an X position in this panel.
   * @param timeMs the time in milliseconds.
   * @return The X position.
   */
  private int timeToXPos(long timeMs)
  {
    final Insets insetsObj = getInsets();
    final int widthVal = getWidth() - insetsObj.left - insetsObj.right;
    // Computed in double so the time difference times the width cannot overflow a long; halfway
    // through the range on a 600-pixel axis gives the left inset plus 300.
    return insetsObj.left + (int)((double)(timeMs - minTimeMs) * widthVal /
                                                   (maxTimeMs - minTimeMs));
  }

  /**
   * Paints the axis.
   * @param g the graphics object to use.
   */
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    final Insets insetsObj = getInsets();
    final int yPos = insetsObj.top;
    g.setColor(getForeground());
    // The baseline is drawn even when no range is set.
    g.drawLine(insetsObj.left,yPos,getWidth()-insetsObj.right-1,yPos);
    final long intervalMs = getTickInterval();
    if(intervalMs <= 0)
      return;
    // Seconds are shown below a one-minute interval, hours and minutes below one day, dates
    // otherwise.
    final SimpleDateFormat formatterObj = new SimpleDateFormat(
              (intervalMs < 60000L) ? "HH:mm:ss" :
                  ((intervalMs < 86400000L) ? "HH:mm" : "MMM dd"));
    formatterObj.setTimeZone(timeZoneObj);
    final SimpleDateFormat dateFormatterObj = new SimpleDateFormat("MMM dd");
    dateFormatterObj.setTimeZone(timeZoneObj);
    final FontMetrics fmObj = g.getFontMetrics();
    final long [] timesArr = getTickTimes();
    String labelStr;
    int xPos;
    for(int i=0; i<timesArr.length; ++i)
    {
      xPos = timeToXPos(timesArr[i]);
      g.drawLine(xPos,yPos,xPos,yPos+TICK_LENGTH);
      labelStr = formatterObj.format(new Date(timesArr[i]));
      // Only the first label gets the date, and only when the labels show times of day.
      if(i == 0 && intervalMs < 86400000L)
      {    //show the date on the first label
        labelStr = dateFormatterObj.format(new Date(timesArr[i])) + " " +
                                                                   labelStr;
      }
      // Each label is centered on its tick, with its baseline the ascent plus one pixel below the
      // tick end.
      g.drawString(labelStr,xPos-fmObj.stringWidth(labelStr)/2,
                                      yPos+TICK_LENGTH+fmObj.getAscent()+1);
    }
  }
}
