package com.fendalia.trinetwatch.gui;

import java.awt.event.KeyEvent;

/**
 * Interface KeyboardEventProcessor is implemented by the panels that
 * process the keyboard events received by the client while they are
 * the displayed panel.
 */
public interface KeyboardEventProcessor
{
  /**
   * Processes a keyboard event.
   * @param evtObj the keyboard event that occurred.
   */
  public void procKeyboardEventObj(KeyEvent evtObj);
}
