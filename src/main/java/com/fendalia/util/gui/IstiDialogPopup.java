package com.fendalia.util.gui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Class IstiDialogPopup shows a message object with option buttons in a
 * dialog (a JOptionPane in a JDialog), modal or not.  By default a
 * button press hides the dialog; with the hide-on-button flag cleared,
 * the caller's property-change listener decides when to hide it.
 * 'showAndReturnIndex()' waits until the dialog is hidden, also for a
 * non-modal dialog, and returns the index of the chosen option.
 */
public class IstiDialogPopup
{
  private final JOptionPane optionPaneObj;
  private final JDialog dialogObj;
  private final Object[] optionsArr;
  private boolean hideDialogOnButtonFlag = true;
  /**
   * This is set only while showAndReturnIndex waits on a non-modal dialog, and componentHidden
   * uses it to end that wait.
   */
  private SecondaryLoop waitLoop = null;

  /**
   * Creates the dialog.
   * @param parentComp the parent component, or null.
   * @param msgObj the message object (text or component).
   * @param titleStr the dialog title.
   * @param messageType the JOptionPane message type.
   * @param optionsArr the option buttons, or null for the option type's buttons.
   * @param initialValueIndex index of the initially selected option.
   * @param modalFlag true for a modal dialog.
   * @param showDialogFlag true to show the dialog at once.
   * @param optionType the JOptionPane option type.
   */
  public IstiDialogPopup(Component parentComp, Object msgObj, String titleStr,
                         int messageType, Object[] optionsArr,
                         int initialValueIndex, boolean modalFlag,
                         boolean showDialogFlag, int optionType)
  {
    this.optionsArr = optionsArr;
    // The initial value is set only for an index inside optionsArr. Otherwise no button is
    // preselected.
    optionPaneObj = new JOptionPane(msgObj, messageType, optionType, null,
        optionsArr, (optionsArr != null && initialValueIndex >= 0 &&
               initialValueIndex < optionsArr.length) ?
                                         optionsArr[initialValueIndex] : null);
    // The owner is the parent itself if it is a window, else its window ancestor. With no owner, a
    // null Frame is passed and Swing supplies a shared hidden owner.
    final Window ownerObj = (parentComp instanceof Window) ? (Window)parentComp :
        ((parentComp != null) ? SwingUtilities.getWindowAncestor(parentComp) : null);
    dialogObj = (ownerObj != null) ? new JDialog(ownerObj, titleStr) :
                                     new JDialog((Frame)null, titleStr);
    dialogObj.setModal(modalFlag);
    dialogObj.setContentPane(optionPaneObj);
    // Closing goes only through windowClosing below, which sets the value to null first, so the
    // result is -1.
    dialogObj.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialogObj.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent evt)
      {     //closing the window counts as no choice
        optionPaneObj.setValue(null);
        dialogObj.setVisible(false);
      }
    });
    dialogObj.addComponentListener(new ComponentAdapter()
    {
      public void componentHidden(ComponentEvent evt)
      {
        // A local copy is taken because the waiting call clears waitLoop.
        final SecondaryLoop loopObj = waitLoop;
        if(loopObj != null)
          loopObj.exit();
      }
    });
    optionPaneObj.addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {
        // UNINITIALIZED_VALUE is ignored because showAndReturnIndex and callers reset the value to
        // it to keep the dialog open.
        if(hideDialogOnButtonFlag && dialogObj.isVisible() &&
                       JOptionPane.VALUE_PROPERTY.equals(evt.getPropertyName()) &&
                       evt.getNewValue() != JOptionPane.UNINITIALIZED_VALUE)
        {
          dialogObj.setVisible(false);
        }
      }
    });
    // Packing first lets setLocationRelativeTo center the final size.
    dialogObj.pack();
    dialogObj.setLocationRelativeTo(parentComp);
    if(showDialogFlag)
      setVisible(true);
  }

  /**
   * @param flag false to keep the dialog showing when a button is pressed.
   */
  public void setHideDialogOnButtonFlag(boolean flag)
  {
    hideDialogOnButtonFlag = flag;
  }

  /**
   * Adds a listener for the property changes of the option pane (such as
   * its value, set when a button is pressed).
   * @param listenerObj the listener.
   */
  public void addPropertyChangeListener(PropertyChangeListener listenerObj)
  {
    optionPaneObj.addPropertyChangeListener(listenerObj);
  }

  /**
   * @return the dialog.
   */
  public JDialog getDialogObj()
  {
    return dialogObj;
  }

  /**
   * @return the option pane.
   */
  public JOptionPane getOptionPaneObj()
  {
    return optionPaneObj;
  }

  /**
   * @param titleStr the dialog title.
   */
  public void setTitleStr(String titleStr)
  {
    dialogObj.setTitle(titleStr);
  }

  /**
   * Moves the dialog.
   * @param x x screen position.
   * @param y y screen position.
   */
  public void setLocation(int x, int y)
  {
    dialogObj.setLocation(x, y);
  }

  /**
   * Sizes the dialog to its contents.
   */
  public void pack()
  {
    dialogObj.pack();
  }

  /**
   * @return true if the dialog is showing.
   */
  public boolean isVisible()
  {
    return dialogObj.isVisible();
  }

  /**
   * Shows or hides the dialog.
   * @param flag true to show.
   */
  public void setVisible(boolean flag)
  {
    dialogObj.setVisible(flag);
  }

  /**
   * Brings the dialog to the front and gives it the focus.
   */
  public void requestFocus()
  {
    if(dialogObj.isVisible())
    {
      dialogObj.toFront();
      dialogObj.requestFocus();
    }
  }

  /**
   * Hides and disposes the dialog.
   */
  public void close()
  {
    dialogObj.setVisible(false);
    dialogObj.dispose();
  }

  /**
   * Shows the dialog and waits until it is hidden (events keep being
   * handled meanwhile, so this also works for a non-modal dialog on the
   * event-dispatch thread).
   * @return the index of the chosen option, or -1 if none was chosen.
   */
  public int showAndReturnIndex()
  {
    // The reset keeps an earlier choice from being returned again, and lets pressing the same
    // button fire a value change.
    optionPaneObj.setValue(JOptionPane.UNINITIALIZED_VALUE);
    optionPaneObj.setInitialValue(optionPaneObj.getInitialValue());
    // A modal setVisible(true) blocks until the dialog is hidden.
    if(dialogObj.isModal())
      dialogObj.setVisible(true);
    else
    {
      // A secondary loop keeps dispatching events while this call waits, so a non-modal dialog
      // stays usable even when called on the event-dispatch thread.
      final SecondaryLoop loopObj = Toolkit.getDefaultToolkit().
                                   getSystemEventQueue().createSecondaryLoop();
      // waitLoop is set before showing, so a hide during setVisible already finds the loop.
      waitLoop = loopObj;
      dialogObj.setVisible(true);
      // The loop is entered only if the dialog is still showing; a dialog already hidden would
      // leave nothing to end the wait.
      if(dialogObj.isVisible())
        loopObj.enter();
      waitLoop = null;
    }
    final Object valueObj = optionPaneObj.getValue();
    if(valueObj == null || valueObj == JOptionPane.UNINITIALIZED_VALUE)
      return -1;
    // Without an options array, the value is the pane's Integer option code.
    if(optionsArr == null)
      return (valueObj instanceof Integer) ? ((Integer)valueObj).intValue() : -1;
    for(int i=0; i<optionsArr.length; ++i)
    {
      // Matching uses equals, so with equal entries the first index wins.
      if(valueObj.equals(optionsArr[i]))
        return i;
    }
    return -1;
  }
}
