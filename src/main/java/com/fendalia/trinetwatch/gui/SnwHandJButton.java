package com.fendalia.trinetwatch.gui;

import com.fendalia.util.gui.HandJButton;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Timer;

/**
 * Class SnwHandJButton is the client's "hand" button for stations and
 * parameters.  A button that gets the focus is shown as selected (with a
 * highlight outline) until it loses the focus or until the client's
 * 'sButtonSelTimeoutSecs' setting has elapsed.
 */
public class SnwHandJButton extends HandJButton
{
  /** Client object for settings (may be null). */
  protected final Client clientObj;
  /** Time the button was selected (ms since 1/1/1970), or 0 if not. */
  private long selectedTimeMs = 0;
  /** Timer to repaint the button when the selection times out. */
  private Timer selTimeoutTimerObj = null;

  /**
   * Creates a button.
   * @param clientObj the Client object for settings (may be null).
   * @param text the button text, or null for none.
   */
  public SnwHandJButton(Client clientObj,String text)
  {
    super(text,true);
    this.clientObj = clientObj;
    // The default focus rectangle is turned off; the blue outline painted below shows selection
    // instead.
    setFocusPainted(false);
    addFocusListener(new FocusListener()
        {
          public void focusGained(FocusEvent evtObj)
          {
            setButtonSelected(true);
          }

          public void focusLost(FocusEvent evtObj)
          {
            setButtonSelected(false);
          }
        });
  }

  /**
   * Sets the selected state of the button.
   * @param flgVal true for selected.
   */
  protected void setButtonSelected(boolean flgVal)
  {
    // Zero means "not selected". A current time in milliseconds is always positive, so a real
    // selection stamp never reads as unselected.
    selectedTimeMs = flgVal ? System.currentTimeMillis() : 0;
    // Any earlier timer is stopped first, so at most one timer exists and a timer from an earlier
    // focus cannot fire late.
    if(selTimeoutTimerObj != null)
    {
      selTimeoutTimerObj.stop();
      selTimeoutTimerObj = null;
    }
    final int timeoutSecs;
    if(flgVal && (timeoutSecs=getSelTimeoutSecs()) > 0)
    {  //start timer to repaint when selection times out
      // The extra 50 ms makes the repaint happen after the timeout check in 'isButtonSelected()'
      // has turned false, so the outline is removed. For example, a 5 s timeout fires at 5050 ms.
      selTimeoutTimerObj = new Timer(timeoutSecs*1000+50,new ActionListener()
          {
            public void actionPerformed(ActionEvent evtObj)
            {
              repaint();
            }
          });
      // One shot is enough, since only the repaint at expiry is needed.
      selTimeoutTimerObj.setRepeats(false);
      selTimeoutTimerObj.start();
    }
    repaint();
  }

  /**
   * Returns the selection timeout, from the client's settings.
   * @return the selection timeout in seconds, or 0 for none.
   */
  protected int getSelTimeoutSecs()
  {
    return (clientObj != null) ? clientObj.getSButtonSelTimeoutSecs() : 0;
  }

  /**
   * Determines if the button is selected (has the focus and the selection
   * has not timed out).
   * @return true if the button is selected.
   */
  public boolean isButtonSelected()
  {
    if(selectedTimeMs <= 0)
      return false;
    final int timeoutSecs = getSelTimeoutSecs();
    // A timeout of zero or less keeps the button selected until it loses the focus. The '1000L'
    // makes the product a long.
    return timeoutSecs <= 0 ||
         System.currentTimeMillis() - selectedTimeMs < timeoutSecs * 1000L;
  }

  /**
   * Gives the focus to this button (which selects it).
   */
  public void requestButtonFocus()
  {
    // 'requestFocus()' may deliver 'focusGained' later; selecting here shows the outline at once.
    // A later focus event only restarts the timeout.
    requestFocus();
    setButtonSelected(true);
  }

  /**
   * Returns the font metrics for the button's font.
   * @return the font metrics, or null if not available.
   */
  public FontMetrics getButtonFontMetrics()
  {
    return (getFont() != null) ? getFontMetrics(getFont()) : null;
  }

  /**
   * Paints the button, with a highlight outline if it is selected.
   * @param g the graphics context.
   */
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    if(isButtonSelected())
    {  //button is selected; show outline
      g.setColor(Color.blue);
      // 'drawRect' covers width+1 pixels. With x=1 and width getWidth()-3, the outer rectangle
      // ends at getWidth()-2, so the two rectangles form a 2-pixel outline just inside the edge.
      g.drawRect(1,1,getWidth()-3,getHeight()-3);
      g.drawRect(2,2,getWidth()-5,getHeight()-5);
    }
  }
}
