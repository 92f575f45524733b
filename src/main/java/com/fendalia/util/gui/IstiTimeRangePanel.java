package com.fendalia.util.gui;

import com.fendalia.util.TimeUnits;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Class IstiTimeRangePanel shows the available time range and lets the
 * user enter the start and end times ("yyyy-MM-dd HH:mm:ss" in the
 * panel's time zone; an empty field means no limit), or pick a duration
 * with quick-select buttons.
 */
public class IstiTimeRangePanel extends IstiAbstractTimeRangePanel
{
  /** Maximum duration value meaning "no maximum". */
  public static final long DEFAULT_MAX_DURATION_VALUE = 0;
  /** Duration-change type: a duration moves the start time. */
  public static final int DURATION_CHANGES_START = 0;
  /** Duration-change type: a duration moves the end time. */
  public static final int DURATION_CHANGES_END = 1;
  /** Format of the time fields. */
  public static final String TIME_FORMAT_STR = "yyyy-MM-dd HH:mm:ss";

  /**
   * SimpleDateFormat is not thread-safe, so every use below locks on this instance.
   */
  private final SimpleDateFormat formatObj = new SimpleDateFormat(TIME_FORMAT_STR);
  /**
   * A value of 0 or less means no maximum, because setDuration() only caps when this is positive.
   */
  private final long maxDuration;
  private final TimeUnits timeUnits;
  private final JLabel availLabel = new JLabel(" ");
  private final JTextField startField = new JTextField(16);
  private final JTextField endField = new JTextField(16);
  private final JPanel quickSelectPanel =
                                   new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 0));
  /**
   * Any value other than DURATION_CHANGES_END makes durations move the start time.
   */
  private int durationChangeType = DURATION_CHANGES_START;

  /**
   * Creates the panel.
   * @param availTitleStr title of the available-range part.
   * @param displayTitleStr title of the selected-range part.
   * @param timeZoneObj the time zone of the shown times.
   * @param startLabelStr label of the start field.
   * @param endLabelStr label of the end field.
   * @param maxDuration the largest selectable duration in ms, or
   * DEFAULT_MAX_DURATION_VALUE for no maximum.
   * @param timeUnits the units of the quick-select durations.
   */
  public IstiTimeRangePanel(String availTitleStr, String displayTitleStr,
                            TimeZone timeZoneObj, String startLabelStr,
                            String endLabelStr, long maxDuration, TimeUnits timeUnits)
  {
    super();
    this.maxDuration = maxDuration;
    // Null units fall back to hours, because both the button labels and the durations use these
    // units.
    this.timeUnits = (timeUnits != null) ? timeUnits : TimeUnits.HOURS;
    // With a null zone the format keeps the JVM default time zone.
    if(timeZoneObj != null)
      formatObj.setTimeZone(timeZoneObj);
    setLayout(new GridBagLayout());
    final GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(2, 2, 2, 2);
    final JPanel availPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    availPanel.setBorder(BorderFactory.createTitledBorder(availTitleStr));
    availPanel.add(availLabel);
    add(availPanel, c);
    final JPanel displayPanel = new JPanel(new GridBagLayout());
    displayPanel.setBorder(BorderFactory.createTitledBorder(displayTitleStr));
    final GridBagConstraints dc = new GridBagConstraints();
    dc.insets = new Insets(2, 4, 2, 4);
    dc.gridx = 0;
    dc.gridy = 0;
    displayPanel.add(new JLabel(startLabelStr), dc);
    dc.gridx = 1;
    displayPanel.add(startField, dc);
    dc.gridx = 2;
    displayPanel.add(new JLabel(endLabelStr), dc);
    dc.gridx = 3;
    displayPanel.add(endField, dc);
    dc.gridx = 0;
    dc.gridy = 1;
    dc.gridwidth = 4;
    displayPanel.add(quickSelectPanel, dc);
    c.gridy = 1;
    add(displayPanel, c);
  }

  /**
   * @param durationChangeType DURATION_CHANGES_START or DURATION_CHANGES_END.
   */
  public void setDurationChangeType(int durationChangeType)
  {
    this.durationChangeType = durationChangeType;
  }

  /**
   * Creates a quick-select button for each duration in the string
   * (numbers in the panel's time units, separated by commas or spaces).
   * @param valuesStr the durations, or null or empty for no buttons.
   */
  public void setQuickSelectButtonValues(String valuesStr)
  {
    quickSelectPanel.removeAll();
    if(valuesStr != null)
    {
      // Tokens are separated by commas, spaces or tabs, so "1, 6 24" gives three buttons. Tokens
      // that are not numbers are skipped without a button.
      final StringTokenizer tok = new StringTokenizer(valuesStr, ", \t");
      while(tok.hasMoreTokens())
      {
        final String str = tok.nextToken();
        final double value;
        try
        {
          value = Double.parseDouble(str);
        }
        catch(NumberFormatException ex)
        {
          continue;
        }
        final JButton buttonObj = new JButton(str + " " + timeUnits);
        buttonObj.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            // The duration is cut to whole ms. For example, 1.5 units of 60000 ms gives 90000 ms.
            setDuration((long)(value * timeUnits.getUnitMs()));
          }
        });
        quickSelectPanel.add(buttonObj);
      }
    }
    // This runs even when no buttons were added, so that removed buttons disappear from the
    // layout.
    quickSelectPanel.revalidate();
  }

  /**
   * Sets the start (or end, by the duration-change type) so that the
   * range has the given duration.
   * @param durationMs the duration in ms.
   */
  public void setDuration(long durationMs)
  {
    // Durations over a positive maximum are capped to that maximum.
    if(maxDuration > 0 && durationMs > maxDuration)
      durationMs = maxDuration;
    if(durationChangeType == DURATION_CHANGES_END)
    {
      // An empty or unreadable start field reads as 0, so the available minimum is used instead.
      long startMs = getStartTime();
      if(startMs <= 0)
        startMs = getMinTime();
      setEndTime(startMs + durationMs);
    }
    else
    {
      long endMs = getEndTime();
      // The end falls back to the available maximum, then to now. With no end, no maximum and a
      // 3600000 ms duration, the start becomes one hour before now.
      if(endMs <= 0)
        endMs = (getMaxTime() > 0) ? getMaxTime() : System.currentTimeMillis();
      setStartTime(endMs - durationMs);
    }
  }

  public long getStartTime()
  {
    return parseField(startField);
  }

  public void setStartTime(long timeMs)
  {
    // A time of 0 or less leaves the field empty, which means no limit.
    startField.setText(formatTime(timeMs));
  }

  public long getEndTime()
  {
    return parseField(endField);
  }

  public void setEndTime(long timeMs)
  {
    endField.setText(formatTime(timeMs));
  }

  /**
   * Gives the keyboard focus to the start field.
   */
  public void requestFocus()
  {
    startField.requestFocus();
  }

  /**
   * Shows the new available range.
   */
  protected void timeLimitsChanged()
  {
    // A limit of 0 or less shows as empty text on its side of "to".
    availLabel.setText(formatTime(getMinTime()) + "  to  " + formatTime(getMaxTime()));
  }

  private String formatTime(long timeMs)
  {
    if(timeMs <= 0)
      return "";
    synchronized(formatObj)
    {
      return formatObj.format(new Date(timeMs));
    }
  }

  /** Returns the time in a field, or 0 if empty or not a time. */
  private long parseField(JTextField fieldObj)
  {
    // Empty text and unparsable text both give 0, so bad input reads as "no limit". The default
    // lenient format rolls out-of-range fields over instead of rejecting them, and parse() ignores
    // trailing text.
    final String str = fieldObj.getText().trim();
    if(str.length() == 0)
      return 0;
    try
    {
      synchronized(formatObj)
      {
        return formatObj.parse(str).getTime();
      }
    }
    catch(ParseException ex)
    {
      return 0;
    }
  }
}
