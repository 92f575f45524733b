package com.fendalia.trinetwatch.gui;

import com.fendalia.util.menu.IstiMenuHandler;

import java.awt.AWTEvent;

/**
 * Class SNWClientGuiMenuHandler handles the client's menu items (loaded
 * from "res/SNWClientMenus.xml") by their names:  "Settings",
 * "StationsSnapshot", "Help" and the map-view items "SetCenterAndScale",
 * "SetScale", "ResetMapView" and "SaveMapView".
 */
public class SNWClientGuiMenuHandler extends IstiMenuHandler
{
  /** The client object. */
  private final Client clientObj;

  /**
   * Creates the menu handler.
   * @param clientObj the client object.
   */
  public SNWClientGuiMenuHandler(Client clientObj)
  {
    this.clientObj = clientObj;
  }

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
    // Each name is compared with the constant on the left, so a null name matches nothing and goes
    // to the superclass instead of throwing. Any name not listed here is also handled by the
    // superclass.
    if("Settings".equals(name))
      clientObj.showSettings();
    else if("StationsSnapshot".equals(name))
      clientObj.showStationsSnapshotTimePanel();
    else if("Help".equals(name))
      clientObj.showHelp();
    else if("SetCenterAndScale".equals(name))
      clientObj.setCenterAndScale();
    else if("SetScale".equals(name))
      clientObj.setScale();
    else if("ResetMapView".equals(name))
      clientObj.resetMapView();
    else if("SaveMapView".equals(name))
      clientObj.saveCurrentMapView();
    else
      super.processMenuItemEvent(name,displayText,isSelected,e);
  }
}
