package com.fendalia.util.gui;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Class SplashWindow holds screen helpers for windows.
 */
public class SplashWindow
{
  /**
   * @return the size of the display screen in pixels.
   */
  public static Dimension getDisplayScreenSize()
  {
    // On systems with several displays this is the primary display.
    return Toolkit.getDefaultToolkit().getScreenSize();
  }
}
