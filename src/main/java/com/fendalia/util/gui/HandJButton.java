package com.fendalia.util.gui;

import java.awt.Cursor;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * Class HandJButton is a button that shows the "hand" cursor while the
 * mouse is over it.
 */
public class HandJButton extends JButton
{
  /**
   * Creates a button.
   * @param text the button text.
   */
  public HandJButton(String text)
  {
    this(text, false);
  }

  /**
   * Creates a button.
   * @param text the button text.
   * @param smallMarginsFlag true for narrow margins around the text
   * (for buttons in crowded panels).
   */
  public HandJButton(String text, boolean smallMarginsFlag)
  {
    super(text);
    // The cursor is a component property, so Swing shows it on hover without a mouse listener.
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    if(smallMarginsFlag)
      setMargin(new Insets(2, 4, 2, 4));
  }
}
