package com.fendalia.util.gui;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Class IstiDialogUtil shows message and confirmation dialogs over a
 * parent component.
 */
public class IstiDialogUtil
{
  private final Component parentComp;

  /**
   * Creates the helper.
   * @param parentComp the parent component of the dialogs.
   */
  public IstiDialogUtil(Component parentComp)
  {
    this.parentComp = parentComp;
  }

  /**
   * Shows an error message and waits for "OK".
   * @param msgStr the message.
   */
  public void popupErrorMessage(String msgStr)
  {
    // This is modal and blocks until the user dismisses it.
    JOptionPane.showMessageDialog(parentComp, msgStr, "Error",
                                  JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Asks a yes/no question.
   * @param msgStr the question.
   * @param titleStr the dialog title.
   * @param noDefaultFlag true to make "No" the initial choice.
   * @return 0 for "Yes", 1 for "No", -1 if the dialog was closed.
   */
  public int popupYesNoConfirmMessage(String msgStr, String titleStr,
                                      boolean noDefaultFlag)
  {
    final Object[] optionsArr = new Object[] { "Yes", "No" };
    // The result is an index into optionsArr, or CLOSED_OPTION (-1) when the dialog is closed.
    // With noDefaultFlag, "No" is preselected, so pressing Enter answers no.
    return JOptionPane.showOptionDialog(parentComp, msgStr, titleStr,
                  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                  optionsArr, optionsArr[noDefaultFlag ? 1 : 0]);
  }
}
