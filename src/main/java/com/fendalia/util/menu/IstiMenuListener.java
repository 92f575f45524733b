package com.fendalia.util.menu;

import java.awt.AWTEvent;

/**
 * Class IstiMenuListener provides an interface for handling
 * menu-item events and menu-item selection states.
 */
public interface IstiMenuListener
{

  /**
   * This method is called when a menu item is selected.
   * @param name name (programmatic) id string of menu item, or null if none.
   * @param displayText menu-text display string of menu item, or null if none.
   * @param isSelected for checkbox menu-items, the current selection state.
   * @param e event object.
   */
  public void processMenuItemEvent(String name, String displayText,
                                   boolean isSelected, AWTEvent e);

  /**
   * This method is called when a checkbox menu item is selected
   * to determine whether it is selected or not.
   * @param name name (programmatic) id string of menu item, or null if none.
   * @param displayText menu-text display string of menu item, or null if none.
   * @return true if the item is selected; false if not.
   */
  public boolean isMenuItemSelected(String name, String displayText);

  /**
   * This method is called when a checkbox menu item is selected
   * to determine whether it is selected or not.
   * @param menuItem checkbox menu item.
   * @return true if the item is selected; false if not.
   */
  public boolean isMenuItemSelected(Object menuItem);

}
