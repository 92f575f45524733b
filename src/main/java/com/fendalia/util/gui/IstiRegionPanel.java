package com.fendalia.util.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Class IstiRegionPanel is the panel from which region edit panels are
 * opened.  It lives in its own (non-modal) dialog, which gets the focus
 * back when a region edit dialog closes, and it passes "Help" requests
 * of the edit dialogs to its help action listener.
 */
public class IstiRegionPanel extends JPanel
{
  /** Action command of help events. */
  public static final String HELP_COMMAND_STR = "help";

  /** The dialog that shows this panel. */
  protected final IstiDialogPopup dialogObj;
  /**
   * Null means no help listener; the edit dialogs then show no "Help" button.
   */
  private final ActionListener helpActionListener;

  /**
   * Creates the panel and its dialog (not shown).
   * @param parentComp the parent component of the dialog, or null.
   * @param titleStr the dialog title.
   * @param helpActionListener the listener for help requests, or null
   * for none (the edit dialogs then show no "Help" button).
   */
  public IstiRegionPanel(Component parentComp, String titleStr,
                         ActionListener helpActionListener)
  {
    this.helpActionListener = helpActionListener;
    // The dialog is built around this panel with a single "Close" option but is not shown here.
    dialogObj = new IstiDialogPopup(parentComp, this, titleStr,
                       JOptionPane.PLAIN_MESSAGE, new Object[] { "Close" }, 0,
                       false, false, JOptionPane.DEFAULT_OPTION);
  }

  /**
   * @return true if a help action listener is installed.
   */
  public boolean isHelpActionListenerInstalled()
  {
    return helpActionListener != null;
  }

  /**
   * Sends a help request to the help action listener (if any).
   * @param sourceObj the panel asking for help.
   */
  public void notifyHelpActionListener(Object sourceObj)
  {
    if(helpActionListener != null)
    {
      // The event's source is the asking panel rather than this one, so the listener can tell
      // which edit panel wants help.
      helpActionListener.actionPerformed(new ActionEvent(sourceObj,
                              ActionEvent.ACTION_PERFORMED, HELP_COMMAND_STR));
    }
  }
}
