package com.fendalia.trinetwatch.gui;

import com.fendalia.util.gui.PopPanel;
import com.fendalia.util.gui.PopPanelHost;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Class SingleTimeEntryPanel is a popup panel for entering a single date
 * and time (for example the time of a historical snapshot).  When the
 * user presses "OK" with a valid time (not after the maximum time), the
 * panel is removed and its action listener is called; 'getTime()' then
 * returns the entered time.
 */
public class SingleTimeEntryPanel extends JPanel
{
  /** Format of the entered date/time. */
  public static final String TIME_FORMAT_STR = "yyyy-MM-dd HH:mm:ss";
  /** The host that shows this panel. */
  private final PopPanelHost hostObj;
  /** Formatter for the entered date/time. */
  private final SimpleDateFormat formatterObj =
                                        new SimpleDateFormat(TIME_FORMAT_STR);
  /** Field for entering the time. */
  private final JTextField timeField = new JTextField(20);
  /** Label showing the time zone. */
  private final JLabel zoneLabel = new JLabel();
  /** Label showing an error message. */
  private final JLabel messageLabel = new JLabel(" ");
  /** The entered time. */
  private Date timeObj = new Date();
  /** The latest time allowed, or null for no limit. */
  private Date maxTimeObj = null;
  /** Listener called when a time is entered, or null. */
  private ActionListener panelListenerObj = null;

  /**
   * Creates a time-entry panel.
   * @param hostObj the popup host used to show the panel.
   * @param titleStr the title for the panel.
   */
  public SingleTimeEntryPanel(PopPanelHost hostObj,String titleStr)
  {
    super(new BorderLayout(5,5));
    this.hostObj = hostObj;
    setBorder(PopPanel.createShadowedBevelBorder(titleStr));
    final JPanel fieldPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    fieldPanel.add(new JLabel("Time (" + TIME_FORMAT_STR + "):"));
    fieldPanel.add(timeField);
    fieldPanel.add(zoneLabel);
    add(fieldPanel,BorderLayout.NORTH);
    add(messageLabel,BorderLayout.CENTER);
    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,20,0));
    final JButton okButton = new JButton("OK");
    final ActionListener okListener = new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {
          processEnteredTime();
        }
      };
    okButton.addActionListener(okListener);
    // Pressing Enter in the field runs the same check as the "OK" button.
    timeField.addActionListener(okListener);
    buttonPanel.add(okButton);
    final JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {
          // Cancel calls no listener and leaves 'getTime()' returning the previous time.
          SingleTimeEntryPanel.this.hostObj.removePopupPanel();
        }
      });
    buttonPanel.add(cancelButton);
    add(buttonPanel,BorderLayout.SOUTH);
    // Called last so the field and zone label start filled in, showing the creation time in the
    // default zone.
    setTimeZone(TimeZone.getDefault());
  }

  /**
   * Sets the time zone used for the entered time.
   * @param zoneObj the time zone.
   */
  public void setTimeZone(TimeZone zoneObj)
  {
    formatterObj.setTimeZone(zoneObj);
    zoneLabel.setText(zoneObj.getDisplayName(false,TimeZone.SHORT));
    // The stored instant is reformatted, so changing the zone shows the same moment in the new
    // zone's clock time.
    timeField.setText(formatterObj.format(timeObj));
  }

  /**
   * Sets the time shown in the panel.
   * @param dateObj the time.
   */
  public void setTime(Date dateObj)
  {
    timeObj = dateObj;
    timeField.setText(formatterObj.format(dateObj));
  }

  /**
   * Sets the latest time that may be entered.
   * @param dateObj the latest time, or null for no limit.
   */
  public void setMaxTime(Date dateObj)
  {
    maxTimeObj = dateObj;
  }

  /**
   * Returns the entered time.
   * @return The entered time.
   */
  public Date getTime()
  {
    return timeObj;
  }

  /**
   * Sets the listener called when a time has been entered.
   * @param listenerObj the listener.
   */
  public void setPanelActionListener(ActionListener listenerObj)
  {
    panelListenerObj = listenerObj;
  }

  /**
   * Shows this panel in its popup host.
   */
  public void showPanel()
  {
    hostObj.showPopupPanel(this);
  }

  /**
   * Checks the entered time; if valid, removes the panel and calls the
   * action listener, otherwise shows an error message.
   */
  private void processEnteredTime()
  {
    final Date dateObj;
    try
    {
      // Spaces around the entry are dropped before parsing. The formatter is lenient by default,
      // so out-of-range fields roll over (month 13 becomes January of the next year). Text after a
      // valid date is ignored.
      dateObj = formatterObj.parse(timeField.getText().trim());
    }
    catch(ParseException ex)
    {
      messageLabel.setText("Invalid time; use the format " + TIME_FORMAT_STR);
      return;
    }
    // A time equal to the maximum is accepted; only a strictly later time is rejected.
    if(maxTimeObj != null && dateObj.after(maxTimeObj))
    {
      messageLabel.setText("Time may not be after " +
                                            formatterObj.format(maxTimeObj));
      return;
    }
    // The stored time changes only on a valid entry, so a rejected or cancelled entry keeps the
    // old value.
    timeObj = dateObj;
    // The panel is removed before the listener runs, so the listener already sees the host without
    // this popup.
    hostObj.removePopupPanel();
    if(panelListenerObj != null)
    {
      // The action command is the untrimmed field text. The parsed Date is available from
      // 'getTime()'.
      panelListenerObj.actionPerformed(new ActionEvent(this,
                           ActionEvent.ACTION_PERFORMED,timeField.getText()));
    }
  }
}
