package com.fendalia.trinetwatch.gui;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Class StationDetailPopupMenu manages the popup menu shown for a station
 * (on its button, detail panel, map location or performance-plot entry):
 * historical snapshot of the station at a preset or entered time, its
 * current-detail panel, its performance plot and (stand-alone only)
 * snapshots of all stations.  The menu remembers the station and preset
 * time it was last shown for, which the item actions read.
 */
public class StationDetailPopupMenu
{
  /** The client object. */
  private final Client clientObj;
  /** Item for a station snapshot at the preset time. */
  private final JMenuItem snapshotAtPresetTimeItem = new JMenuItem();
  /** Item for a station snapshot at an entered time. */
  private final JMenuItem snapshotAtEnteredTimeItem =
                                 new JMenuItem("Snapshot at Entered Time...");
  /** Item for the current-detail panel. */
  private final JMenuItem showCurrentDetailItem =
                                        new JMenuItem("Show Current Detail");
  /** Item for the performance plot. */
  private final JMenuItem showPerformancePlotItem =
                                       new JMenuItem("Show Performance Plot");
  /** Item for a snapshot of all stations at the preset time. */
  private final JMenuItem stationsSshotAtPresetTimeItem = new JMenuItem();
  /** Item for a snapshot of all stations at an entered time. */
  private final JMenuItem stationsSshotAtEnteredTimeItem =
                      new JMenuItem("Stations Snapshot at Entered Time...");
  /** True after an action was added to the performance-plot item. */
  private boolean perfPlotItemFlag = false;
  /** True after actions were added to the stations-snapshot items. */
  private boolean stationsSshotPresetFlag = false;
  /**
   * Set by addStationsSshotAtEnteredTimeItemAction; the entered-time stations item is added to a
   * menu only when this is true.
   */
  private boolean stationsSshotEnteredFlag = false;
  /** Station the menu was last shown for. */
  private StationInfoBlock lastStationInfoBlockObj = null;
  /** Preset time string the menu was last shown with, or null. */
  private String lastShownPresetTimeStr = null;
  /** Preset time value (seconds) the menu was last shown with. */
  private long lastShownPresetTimeVal = 0;

  /**
   * Creates the popup-menu manager.
   * @param clientObj the client object.
   */
  public StationDetailPopupMenu(Client clientObj)
  {
    // The client may be null, and then the performance-plot item is never added to a menu.
    this.clientObj = clientObj;
  }

  /**
   * Sets the action for the "snapshot at preset time" item.
   * @param listenerObj the action listener.
   */
  public void addSnapshotAtPresetTimeItemAction(ActionListener listenerObj)
  {
    // Listeners accumulate. Calling this twice with the same listener registers it twice, and the
    // item then fires it twice.
    snapshotAtPresetTimeItem.addActionListener(listenerObj);
  }

  /**
   * Sets the action for the "snapshot at entered time" item.
   * @param listenerObj the action listener.
   */
  public void addSnapshotAtEnteredTimeItemAction(ActionListener listenerObj)
  {
    snapshotAtEnteredTimeItem.addActionListener(listenerObj);
  }

  /**
   * Sets the action for the "show current detail" item.
   * @param listenerObj the action listener.
   */
  public void addShowCurrentDetailItemAction(ActionListener listenerObj)
  {
    showCurrentDetailItem.addActionListener(listenerObj);
  }

  /**
   * Sets the action for the "show performance plot" item.
   * @param listenerObj the action listener.
   */
  public void addShowPerformancePlotItemAction(ActionListener listenerObj)
  {
    showPerformancePlotItem.addActionListener(listenerObj);
    // The item also needs the client's performance-over-time function to be enabled before it
    // appears.
    perfPlotItemFlag = true;
  }

  /**
   * Sets the action for the "stations snapshot at preset time" item
   * (the item is shown only after this is called).
   * @param listenerObj the action listener.
   */
  public void addStationsSshotAtPresetTimeItemAction(
                                                  ActionListener listenerObj)
  {
    // Without this call the preset-time stations item is never added, even when a preset time is
    // given.
    stationsSshotAtPresetTimeItem.addActionListener(listenerObj);
    stationsSshotPresetFlag = true;
  }

  /**
   * Sets the action for the "stations snapshot at entered time" item
   * (the item is shown only after this is called).
   * @param listenerObj the action listener.
   */
  public void addStationsSshotAtEnteredTimeItemAction(
                                                  ActionListener listenerObj)
  {
    stationsSshotAtEnteredTimeItem.addActionListener(listenerObj);
    stationsSshotEnteredFlag = true;
  }

  /**
   * Returns the station the menu was last shown for.
   * @return The station information block, or null.
   */
  public StationInfoBlock getLastStationInfoBlockObj()
  {
    return lastStationInfoBlockObj;
  }

  /**
   * Returns the preset time string the menu was last shown with.
   * @return The preset time string, or null if none.
   */
  public String getLastShownPresetTimeStr()
  {
    return lastShownPresetTimeStr;
  }

  /**
   * Returns the preset time value the menu was last shown with.
   * @return The preset time value, in seconds since 1/1/1970 (or 0).
   */
  public long getLastShownPresetTimeVal()
  {
    return lastShownPresetTimeVal;
  }

  /**
   * Shows the station popup menu.
   * @param evtObj the mouse event that caused the popup menu.
   * @param sBlock the station for the menu items.
   * @param presetTimeStr the preset time string for the snapshot items,
   * or null for none.
   * @param presetTimeVal the preset time, in seconds since 1/1/1970.
   */
  public void showPopupMenu(MouseEvent evtObj,StationInfoBlock sBlock,
                                      String presetTimeStr,long presetTimeVal)
  {
    // Same menu as the five-argument form, with no extra items at the end.
    showPopupMenu(evtObj,sBlock,presetTimeStr,presetTimeVal,null);
  }

  /**
   * Shows the station popup menu.
   * @param evtObj the mouse event that caused the popup menu.
   * @param sBlock the station for the menu items.
   * @param presetTimeStr the preset time string for the snapshot items,
   * or null for none.
   * @param presetTimeVal the preset time, in seconds since 1/1/1970.
   * @param extraMenuItemsArr extra menu items placed at the end of the
   * menu, or null for none.
   */
  public void showPopupMenu(MouseEvent evtObj,StationInfoBlock sBlock,
                                   String presetTimeStr,long presetTimeVal,
                                              JMenuItem [] extraMenuItemsArr)
  {
    // A new menu is built on every call. Adding the shared item objects to it moves them out of
    // any earlier menu, because a component has only one parent.
    final JPopupMenu menuObj = new JPopupMenu();
    addStationItems(menuObj,sBlock,presetTimeStr,presetTimeVal,false,false);
    // A separator is put before the extra items only if station items were added first.
    addItems(menuObj,extraMenuItemsArr,true);
    showMenu(menuObj,evtObj);
  }

  /**
   * Shows the station popup menu.
   * @param evtObj the mouse event that caused the popup menu.
   * @param sBlock the station for the menu items.
   * @param currentItemFlag true to include the current-detail item.
   * @param currentFirstFlag true to place the current-detail item first.
   */
  public void showPopupMenu(MouseEvent evtObj,StationInfoBlock sBlock,
                                 boolean currentItemFlag,boolean currentFirstFlag)
  {
    // A null preset string and a zero time leave out both preset-time snapshot items.
    showPopupMenu(evtObj,sBlock,null,0,currentItemFlag,currentFirstFlag);
  }

  /**
   * Shows the station popup menu.
   * @param evtObj the mouse event that caused the popup menu.
   * @param sBlock the station for the menu items.
   * @param presetTimeStr the preset time string for the snapshot items,
   * or null for none.
   * @param presetTimeVal the preset time, in seconds since 1/1/1970.
   * @param currentItemFlag true to include the current-detail item.
   * @param currentFirstFlag true to place the current-detail item first.
   */
  public void showPopupMenu(MouseEvent evtObj,StationInfoBlock sBlock,
                            String presetTimeStr,long presetTimeVal,
                            boolean currentItemFlag,boolean currentFirstFlag)
  {
    final JPopupMenu menuObj = new JPopupMenu();
    addStationItems(menuObj,sBlock,presetTimeStr,presetTimeVal,
                                           currentItemFlag,currentFirstFlag);
    showMenu(menuObj,evtObj);
  }

  /**
   * Shows the popup menu for a detail item.
   * @param evtObj the mouse event that caused the popup menu.
   * @param sBlock the station for the menu items.
   * @param extra1MenuItemsArr menu items placed at the start of the menu,
   * or null for none.
   * @param presetTimeStr the preset time string for the snapshot items,
   * or null for none.
   * @param presetTimeVal the preset time, in seconds since 1/1/1970.
   * @param extra2MenuItemsArr menu items placed at the end of the menu,
   * or null for none.
   */
  public void showDetailPopupMenu(MouseEvent evtObj,StationInfoBlock sBlock,
                           JMenuItem [] extra1MenuItemsArr,String presetTimeStr,
                           long presetTimeVal,JMenuItem [] extra2MenuItemsArr)
  {
    final JPopupMenu menuObj = new JPopupMenu();
    // No separator is put before the first group, because the menu is still empty.
    addItems(menuObj,extra1MenuItemsArr,false);
    // With a null station the station items are skipped, and the last-shown station and preset
    // time keep the values from the previous showing.
    if(sBlock != null)
    {
      // The separator goes in only when extra items came before the station items.
      if(menuObj.getComponentCount() > 0)
        menuObj.addSeparator();
      addStationItems(menuObj,sBlock,presetTimeStr,presetTimeVal,false,false);
    }
    addItems(menuObj,extra2MenuItemsArr,true);
    showMenu(menuObj,evtObj);
  }

  /**
   * Adds the station items to the given menu and records the station and
   * preset time for the item actions.
   * @param menuObj the menu.
   * @param sBlock the station for the menu items.
   * @param presetTimeStr the preset time string, or null for none.
   * @param presetTimeVal the preset time, in seconds since 1/1/1970.
   * @param currentItemFlag true to include the current-detail item.
   * @param currentFirstFlag true to place the current-detail item first.
   */
  private void addStationItems(JPopupMenu menuObj,StationInfoBlock sBlock,
                                 String presetTimeStr,long presetTimeVal,
                              boolean currentItemFlag,boolean currentFirstFlag)
  {
    // The item actions read these values back through the getters. They must be set on every
    // showing, and each call replaces the values from the previous one.
    lastStationInfoBlockObj = sBlock;
    lastShownPresetTimeStr = presetTimeStr;
    lastShownPresetTimeVal = presetTimeVal;
    // A null station gives an empty name in the preset-snapshot text.
    final String nameStr = (sBlock != null) ? sBlock.getDisplayName() : "";
    if(currentItemFlag && currentFirstFlag)
      menuObj.add(showCurrentDetailItem);
    // The item needs both a string and a positive time. A time of 0 or less hides it even when a
    // string is given.
    if(presetTimeStr != null && presetTimeVal > 0)
    {
      // The text is rewritten on each showing because one item object serves every station and
      // time.
      snapshotAtPresetTimeItem.setText(
                        "Snapshot of " + nameStr + " at " + presetTimeStr);
      menuObj.add(snapshotAtPresetTimeItem);
    }
    menuObj.add(snapshotAtEnteredTimeItem);
    if(currentItemFlag && !currentFirstFlag)
      menuObj.add(showCurrentDetailItem);
    if(perfPlotItemFlag && clientObj != null &&
                                        clientObj.isPerfOverTimeFnEnabled())
    {
      menuObj.add(showPerformancePlotItem);
    }
    // The preset-time stations item needs its flag and a valid preset time. The entered-time item
    // needs only its own flag. Either way a separator comes before the stations group.
    if(stationsSshotPresetFlag && presetTimeStr != null && presetTimeVal > 0)
    {
      stationsSshotAtPresetTimeItem.setText(
                               "Stations Snapshot at " + presetTimeStr);
      menuObj.addSeparator();
      menuObj.add(stationsSshotAtPresetTimeItem);
      if(stationsSshotEnteredFlag)
        menuObj.add(stationsSshotAtEnteredTimeItem);
    }
    else if(stationsSshotEnteredFlag)
    {
      menuObj.addSeparator();
      menuObj.add(stationsSshotAtEnteredTimeItem);
    }
  }

  /**
   * Adds the given items to the given menu.
   * @param menuObj the menu.
   * @param itemsArr the items, or null for none.
   * @param sepFlag true to put a separator before the items if the menu
   * is not empty.
   */
  private static void addItems(JPopupMenu menuObj,JMenuItem [] itemsArr,
                                                            boolean sepFlag)
  {
    // A null or empty array adds nothing, not even a separator.
    if(itemsArr == null || itemsArr.length <= 0)
      return;
    if(sepFlag && menuObj.getComponentCount() > 0)
      menuObj.addSeparator();
    for(int i=0; i<itemsArr.length; ++i)
    {
      // Null entries in the array are skipped.
      if(itemsArr[i] != null)
        menuObj.add(itemsArr[i]);
    }
  }

  /**
   * Shows the given menu at the position of the given mouse event.
   * @param menuObj the menu.
   * @param evtObj the mouse event.
   */
  private static void showMenu(JPopupMenu menuObj,MouseEvent evtObj)
  {
    final Component compObj;
    // Nothing is shown without an event, a source component that is on screen, or at least one
    // item. The popup is placed relative to the invoker's on-screen position, which needs the
    // component to be showing.
    if(evtObj != null && (compObj=evtObj.getComponent()) != null &&
                   compObj.isShowing() && menuObj.getComponentCount() > 0)
    {
      // The event coordinates are relative to its own component, which is also the invoker here.
      menuObj.show(compObj,evtObj.getX(),evtObj.getY());
    }
  }
}
