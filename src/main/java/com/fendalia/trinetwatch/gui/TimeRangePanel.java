package com.fendalia.trinetwatch.gui;

import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.IstiAbstractTimeRangePanel;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Class TimeRangePanel is the plain time-range entry panel used with
 * servers that do not report the available range of a parameter's
 * history:  a start and an end time (GMT) are typed in, and an empty
 * field means "no limit".
 */
public class TimeRangePanel extends IstiAbstractTimeRangePanel
{
  /** Format of the entered times. */
  public static final String TIME_FORMAT_STR = "yyyy-MM-dd HH:mm:ss";
  /** The history panel that uses this panel. */
  private final ParamHistoryJPanel historyPanelObj;
  /** Formatter for the entered times. */
  private final SimpleDateFormat formatterObj =
                                        new SimpleDateFormat(TIME_FORMAT_STR);
  /** Field for the start time. */
  private final JTextField startField = new JTextField(18);
  /** Field for the end time. */
  private final JTextField endField = new JTextField(18);

  /**
   * Creates a time-range entry panel.
   * @param historyPanelObj the history panel that uses this panel.
   */
  public TimeRangePanel(ParamHistoryJPanel historyPanelObj)
  {
    super();
    this.historyPanelObj = historyPanelObj;
    // The formatter parses and shows GMT, matching the labels; without this it would use the JVM's
    // default time zone.
    formatterObj.setTimeZone(UtilFns.GMT_TIME_ZONE_OBJ);
    setLayout(new GridLayout(2,2,5,2));
    add(new JLabel("Start time (" + TIME_FORMAT_STR + " GMT, empty = oldest):"));
    add(startField);
    add(new JLabel("End time (" + TIME_FORMAT_STR + " GMT, empty = newest):"));
    add(endField);
    // Pressing Enter in either field acts the same as clicking the history panel's list button.
    final ActionListener enterListener = new ActionListener()
      {     //Enter in a field fetches the history list
        public void actionPerformed(ActionEvent evtObj)
        {
          TimeRangePanel.this.historyPanelObj.listButton.doClick();
        }
      };
    startField.addActionListener(enterListener);
    endField.addActionListener(enterListener);
  }

  /**
   * Parses the time in the given field.
   * @param fieldObj the field.
   * @return The time in milliseconds, or 0 if the field is empty or does
   * not hold a valid time.
   */
  private long parseField(JTextField fieldObj)
  {
    // An unparsable entry returns 0, the same as an empty field, so a typo silently means "no
    // limit". SimpleDateFormat is lenient by default, so out-of-range fields roll over, and
    // trailing text after a valid time is ignored.
    final String str = fieldObj.getText().trim();
    if(str.length() <= 0)
      return 0;
    try
    {
      return formatterObj.parse(str).getTime();
    }
    catch(ParseException ex)
    {
      return 0;
    }
  }

  /**
   * Returns the entered start time.
   * @return The start time in ms, or 0 if none is entered.
   */
  public long getStartTime()
  {
    return parseField(startField);
  }

  /**
   * Sets the start time.
   * @param timeMs the start time in ms, or 0 for none.
   */
  public void setStartTime(long timeMs)
  {
    // Zero and negative times leave the field empty, so times before 1970 cannot be shown.
    startField.setText((timeMs > 0) ? formatterObj.format(new Date(timeMs)) : "");
  }

  /**
   * Returns the entered end time.
   * @return The end time in ms, or 0 if none is entered.
   */
  public long getEndTime()
  {
    return parseField(endField);
  }

  /**
   * Sets the end time.
   * @param timeMs the end time in ms, or 0 for none.
   */
  public void setEndTime(long timeMs)
  {
    endField.setText((timeMs > 0) ? formatterObj.format(new Date(timeMs)) : "");
  }

  /**
   * Called after the minimum or maximum time has changed; the fields are
   * left as entered.
   */
  protected void timeLimitsChanged()
  {
  }

  /**
   * Gives the keyboard focus to the start-time field.
   */
  public void requestFocus()
  {
    // Focus is handed to the start field rather than to the panel itself.
    startField.requestFocus();
  }
}
