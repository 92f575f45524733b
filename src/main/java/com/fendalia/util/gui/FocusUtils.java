package com.fendalia.util.gui;

import java.awt.Component;

/**
 * Class FocusUtils holds keyboard-focus helpers.
 */
public class FocusUtils
{
  /**
   * Keeps a component from taking the keyboard focus.
   * @param compObj the component.
   */
  public static void setComponentFocusDisabled(Component compObj)
  {
    // Mouse clicks still reach the component; it just never becomes the focus owner.
    compObj.setFocusable(false);
  }
}
