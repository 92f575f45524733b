package com.fendalia.util.menu;

import java.awt.AWTEvent;
import java.awt.CheckboxMenuItem;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;

/**
 * Class IstiMenuHandler provides a basic event-handling class
 * for menu items.
 */
public class IstiMenuHandler implements IstiMenuListener,
                                        ActionListener, ItemListener
{
  /**
   * This method is called when a menu item is selected.
   * @param name name (programmatic) id string of menu item, or null if none.
   * @param displayText menu-text display string of menu item, or null if none.
   * @param isSelected for checkbox menu-items, the current selection state.
   * @param e event object.
   */
  public void processMenuItemEvent(String name, String displayText,
                                   boolean isSelected, AWTEvent e)
  {
    // Items with no display text produce no output. The default handler only logs events and
    // changes no state.
    if(displayText != null)
    {
      System.out.println(getClass() + ".processMenuItemEvent: "
                         + (isSelected?"selected ":"") + displayText);
    }
  }

  /**
   * This method is called when a checkbox menu item is selected
   * to determine whether it is selected or not.
   * @param name name (programmatic) id string of menu item, or null if none.
   * @param displayText menu-text display string of menu item, or null if none.
   * @return true if the item is selected; false if not.
   */
  public boolean isMenuItemSelected(String name, String displayText)
  {
    // Subclasses override this to supply checkbox states. The base handler leaves every checkbox
    // unselected.
    return false;       //item will default to unselected
  }

  /**
   * This method is called when a checkbox menu item is selected
   * to determine whether it is selected or not.
   * @param menuItem checkbox menu item.
   * @return true if the item is selected; false if not.
   */
  public boolean isMenuItemSelected(Object menuItem)
  {
    String name = null;
    String displayText = null;
    if(menuItem instanceof MenuItem)
    {                        //if AWT menu then get name and text
      final MenuItem mi = (MenuItem)menuItem;
      name = mi.getName();
      displayText = mi.getLabel();
    }
    else if(menuItem instanceof AbstractButton)
    {                        //if Swing menu then get name and text
      final AbstractButton ab = (AbstractButton)menuItem;
      name = ab.getName();
      displayText = ab.getText();
    }
    // Sources of other types pass null for both name and text, and the result then depends only on
    // the two-argument overload.
    return isMenuItemSelected(name,displayText);
  }


  /**
   * This method determines whether a menu item was selected and, if so,
   * calls "processMenuItemEvent" to process the event.
   * @param e event object.
   */
  protected void processMenuItemEvent(AWTEvent e)
  {    //get reference to menu item that caused event:
    final Object menuItem = e.getSource();
    String name = null;
    String displayText = null;
    boolean isSelected = false;
    if(menuItem instanceof MenuItem)
    {                        //if AWT menu then get name and text
      final MenuItem mi = (MenuItem)menuItem;
      name = mi.getName();
      displayText = mi.getLabel();
      // CheckboxMenuItem extends MenuItem, so this test must sit inside the MenuItem branch. Plain
      // AWT items keep isSelected false.
      if(menuItem instanceof CheckboxMenuItem)
      {                      //if checkbox then get current state
        final CheckboxMenuItem cmi = (CheckboxMenuItem)menuItem;
        isSelected = cmi.getState();
      }
    }
    else if(menuItem instanceof AbstractButton)
    {                        //if Swing menu then get name and text
      final AbstractButton ab = (AbstractButton)menuItem;
      name = ab.getName();
      displayText = ab.getText();
      // For Swing items, isSelected() is true only for toggle types such as check-box or radio
      // items. Plain items report false.
      isSelected = ab.isSelected();
    }
    // Both AWT (ActionEvent, ItemEvent) and Swing events reach this call. If the source is neither
    // a MenuItem nor an AbstractButton, name and displayText stay null and isSelected stays false.
    processMenuItemEvent(name,displayText,isSelected,e);
  }

/**
 * This method is called for AWT menu-item selections.
 * @param e information about the event.
 */
  public void actionPerformed(ActionEvent e)
  {
    processMenuItemEvent(e);
  }

  /**
   * This method is called for AWT checkbox menu-item selections.
   * @param e information about the event.
   */
  public void itemStateChanged(ItemEvent e)
  {
    // Item events from AWT checkbox items take the same path as action events. The new state is
    // read from the item, not from the event.
    processMenuItemEvent(e);
  }
}
