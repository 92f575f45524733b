package com.fendalia.trinetwatch.gui.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.LayerListener;
import com.fendalia.omutil.IstiLocationLayer;
import com.fendalia.trinetwatch.gui.StationInfoBlock;
import com.fendalia.util.gui.GuiUtilFns;
import com.fendalia.util.gui.SortedValuesJList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * Class StationJListManager allows managing the station list, it mainly
 * acts as a BBN listener to update its list if there's any change in the
 * active layers that are loaded.
 */
public class StationJListManager extends StationListManager
                                              implements LayerListener
{
  /**
   * Records which names are currently in stationListObj. It is guarded by stationListSyncObj, so
   * keys are never removed from the list twice.
   */
  private final Vector stationKeys;         //vector of station names
  private final SortedValuesJList stationListObj;   //contains list of stations
  private boolean stationListEnabledFlag = false;
  private StationInfoBlock selectedStationObj = null;
  private final Object stationListSyncObj = new Object();     //sync'ing obj
  private final Object selectedStationObjSyncObj = new Object();
  private final Object setSelStationMethodSyncObj = new Object();
  /**
   * Set while a selection is being applied, so that the list's own selection callbacks into
   * processListSelChange are ignored instead of re-entering and notifying listeners twice.
   */
  private boolean inSetSelectedStationFlag = false;
  private List stationSelChangeListenerList = new Vector();

  private boolean displayUnknownStationsFlag = true;
  private int sortType = 0;

  private List visibleLocationLayerNames = new Vector();
  private List subsetLocationLayers = new Vector();

  /**
   * Creates an instance of this object. The stationListEnabledFlag is set to
   * false, so that a later programmatic call to fillAndEnableList() must
   * be made to populate the list.
   * 
   * @param listBackgroundColor
   *          color for the background of the list entries.
   * @param stationListFont
   *          font used for the list entries.
   * @param stationListCellRenderer
   *          custom cell renderer to use for the list, or null if a default
   *          JList will be used.
   * @param sortDirFlag
   *          if true then the panel list will be sorted in ascending
   *          collation order (ascending values order for values), if false
   *          then the list will be sorted in descending order.
   */
  public StationJListManager(Color listBackgroundColor, Font stationListFont,
                           ListCellRenderer stationListCellRenderer, boolean sortDirFlag)
  {
    stationListObj = new SortedValuesJList(stationListCellRenderer,null,sortDirFlag);
    stationKeys = new Vector();
    stationListObj.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    stationListObj.setBackground(listBackgroundColor);

    stationListObj.setFont(stationListFont);
    //width of a sample entry
    int defaultListWidth =
      GuiUtilFns.getStringWidth(stationListFont,"T    12-456789 ",97);
    stationListObj.setFixedCellWidth(defaultListWidth);

    // User selection changes in the list arrive here and go through processListSelChange.
    stationListObj.setListSelKeyChangeCallBack(
                                      new SortedValuesJList.ListSelKeyChangeCallBack()
    {
      public void newSelectedKeyObj(Object keyObj)
      {
        processListSelChange(keyObj);
      }
    });
  }


  /**
   * Populate and enable the station list.
   */
  public void fillAndEnableList()
  {
    synchronized (stationListSyncObj)
    {
      // Set before filling, so that later addStationToList calls also update the displayed list.
      stationListEnabledFlag = true;
      addStationsToList();     //add components to the list
    }
  }


  /**
   * Adds and/or removes the station InfoBlocks in the supplied collections to/from the list.
   *
   * @param addStations Collection containing station InfoBlock objects to
   *                    add to the list.
   * @param removeStations Collection containing station InfoBlock objects
   *                       to remove from the list.
   */
  public void addRemoveStations(Collection addStations, Collection removeStations)
  {
    Object blockObj;

    // Removals run before additions, so a station present in both collections ends up in the list.
    if (removeStations != null && removeStations.size() > 0)
    {
      Iterator stationsIterator = removeStations.iterator();
      while (stationsIterator.hasNext())
      {
        blockObj = stationsIterator.next();
        if (blockObj instanceof StationInfoBlock)
        {
          StationInfoBlock sBlock = (StationInfoBlock)blockObj;
          removeStationFromList(sBlock.getName());
        }
      }
    }

    if (addStations != null && addStations.size() > 0)
    {
      Iterator stationsIterator = addStations.iterator();
      while (stationsIterator.hasNext())
      {
        blockObj = stationsIterator.next();
        if (blockObj instanceof StationInfoBlock)
        {
          StationInfoBlock sBlock = (StationInfoBlock)blockObj;
          addStationToList(sBlock);
        }
      }
    }
  }


  /**
   * Adds the collection of station InfoBlocks to the list.
   */
  public void addStationsToList()
  {
    // Rebuilds from the full superclass station table, not only from stations already shown.
    Collection stations = getStationsListTable().values();
    updateStationInfo(stations);
  }

  /**
   * Update the list of station InfoBlocks using the supplied collection.
   *
   * @param stations Collection containing station InfoBlock objects.
   */
  public void updateStationInfo(Collection stations)
  {
    // Save the current selected StationInfoBlock
    Object selStationObj = getSelectedStationObj();
    boolean selVisFlag = stationListObj.isSelectionVisible();

    // Clear selection before updating, since we will try to re-select
    //  the current one near the end.
    setSelectedStationKeyStr(null);

    //update list stations with new attributes
    Iterator stationInfoBlocksIterator = stations.iterator();
    while (stationInfoBlocksIterator.hasNext())
    {
      Object blockObj = stationInfoBlocksIterator.next();
      if (blockObj instanceof StationInfoBlock)
      {
        StationInfoBlock sBlock = (StationInfoBlock)blockObj;
        addRemoveStation(sBlock);
      }
    }

    // Reset the selected StationInfoBlock
    if (selStationObj instanceof StationInfoBlock)
    {
      // If the saved name no longer maps to a StationInfoBlock, the selection stays cleared.
      setSelectedStationKeyStr(((StationInfoBlock)selStationObj).getName(),
        false, selVisFlag);
    }
  }

  /**
   * Either adds the station to the sorted list or removes it based on showing unknown
   * and whether the location layer is visible.
   *
   * @param sBlock the StationInfoBlock.
   */
  private void addRemoveStation(StationInfoBlock sBlock)
  {
    String keyStr = sBlock.getName();

    // A station is hidden when it is "Unknown" while unknowns are suppressed, or when no visible
    // layer holds it. Otherwise it is added or refreshed.
    if ((!displayUnknownStationsFlag && sBlock.getPerformance().equals("Unknown")) || !isVisible(sBlock))
    {
      removeStation(keyStr);
    }
    else
    {
      addStation(keyStr, sBlock);
    }
  }

  /**
   * Add the specified station InfoBlock to the list of stations.
   * @param keyObj station identifier
   * @param sBlock station InfoBlock
   */
  private void addStation(String keyObj, StationInfoBlock sBlock)
  {
    synchronized (stationListSyncObj)
    {
      if (!stationKeys.contains(keyObj)) //if does not exist then add to list
      {
        stationKeys.add(keyObj);
      }
      // put runs for existing keys too. It receives the current sort flag, which is false when
      // sortType is 0.
      stationListObj.put(keyObj,sBlock,getSortFlag());
    }
  }

  /**
   * Remove the specified station InfoBlock from the list of stations.
   * @param keyObj station identifier
   */
  private void removeStation(Object keyObj)
  {
    synchronized (stationListSyncObj)
    {
      // The list is touched only for tracked keys, which keeps stationKeys and stationListObj in
      // step.
      if (stationKeys.contains(keyObj))   //if it exists then remove it from list
      {
        stationKeys.remove(keyObj);
        stationListObj.removeKey(keyObj);
      }
    }
  }

  /**
   * Get the sort flag based on the sort type.
   *
   * @return true if the sort type is not 0, false otherwise.
   */
  private boolean getSortFlag()
  {
    // Only sortType 0 adds entries without sorting; any other value sorts.
    if (sortType != 0)
      return true;
    else
      return false;
  }

  /**
   * Determine if this station InfoBlock is visible wrt its location layer name.
   *
   * @param sBlock station InfoBlock to check for visibility
   * @return true if station InfoBlock if visible, false otherwise.
   */
  private boolean isVisible(StationInfoBlock sBlock)
  {
    // A station is visible if its layer name is among the visible layers, or if any visible subset
    // layer contains it.
    String layerName = StationLocationHandler.getStationLayerName(sBlock);
    if (visibleLocationLayerNames.contains(layerName))
    {
      return true;
    }
    else
    {
      // Check if any subset layers contain the station
      for (Iterator subsetLocationLayersIterator = subsetLocationLayers.iterator();
           subsetLocationLayersIterator.hasNext();)
      {
        SubsetLocationLayer locationLayer = (SubsetLocationLayer)subsetLocationLayersIterator.next();
        if (locationLayer.contains(sBlock))
          return true;
      }
      return false;
    }
  }

  /**
   * Add the specified station InfoBlock.
   * @param sBlock station InfoBlock
   */
  public void addStationToList(StationInfoBlock sBlock)
  {
    // The superclass table is always updated. The displayed list changes only after
    // fillAndEnableList has enabled it.
    String keyStr = sBlock.getName();
    //add station to map list
    super.addStationToList(keyStr, sBlock);
    //if list enabled, add or remove station in listbox
    if (stationListEnabledFlag)
    {
      //add station and update list displayed
      synchronized (stationListSyncObj)
      {
        addRemoveStation(sBlock);
      }
    }
    //check if selected station obj is the same get updated
    synchronized(selectedStationObjSyncObj)
    {
      // Keeps the selection pointing at the newest block for the same name, so
      // getSelectedStationObj returns current data.
      if ((selectedStationObj != null) &&
          (selectedStationObj.getName().equals(keyStr)))
      {      //selected same Station InfoBlock, so update selected StationInfoBlock
        selectedStationObj = sBlock;    //change to updated StationInfoBlock
      }
    }
  }

  /**
   * Remove the specified station from the list.
   * @param keyStr station name
   */
  public void removeStationFromList(String keyStr)
  {
    super.removeStationFromList(keyStr);
    removeStation(keyStr);
    //check if station obj is selected
    synchronized(selectedStationObjSyncObj)
    {
      if ((selectedStationObj != null) &&
          (selectedStationObj.getName().equals(keyStr)))
      {      //station obj is selected, so remove selected station obj
        selectedStationObj = null;    //remove selected StationInfoBlock
      }
    }
    return;
  }

  /**
   * Remove the station with the specified index number from the stationListTable.
   * @param idx index of the stationListTable
   * @return Object representing the station InfoBlock that was removed.
   */
  public Object removeStationForIndex(int idx)
  {
    Object keyObj;
    // The returned object is used directly as the list key. Null means nothing was removed.
    if ((keyObj = super.removeStationForIndex(idx)) != null)
    {
      removeStation(keyObj);
    }
    return keyObj;
  }


  /**
   * Updates the list for the layers given by the layer event.
   *
   * @param evt LayerEvent
   */
  public void setLayers(LayerEvent evt)
  {
    if (evt.getType() != 403)
    {
      // Both sets are rebuilt from scratch on each event. Only visible IstiLocationLayers count,
      // and subset layers are also recorded by name.
      visibleLocationLayerNames.clear();
      subsetLocationLayers.clear();
      // This should all be ILocationLayers
      Layer[] layers = evt.getLayers();
      for (int i = 0; i < layers.length; i++)
      {
        if (layers[i] instanceof IstiLocationLayer)
        {
          IstiLocationLayer locationLayer = (IstiLocationLayer)layers[i];
          if (locationLayer.isVisible())
          {
            visibleLocationLayerNames.add(locationLayer.getName());
            if (locationLayer instanceof SubsetLocationLayer)
            {
              SubsetLocationLayer subsetLocationLayer = (SubsetLocationLayer)locationLayer;
              // Keep track of all subset layers to check against
              subsetLocationLayers.add(subsetLocationLayer);
            }
          }
        }
      }
      // Re-evaluates every station against the new visible layers. This runs even before
      // fillAndEnableList, since addStationsToList does not check stationListEnabledFlag.
      synchronized (stationListSyncObj)
      {
        addStationsToList();
      }
    }

    //restore selected since changing layers clears
    if (selectedStationObj != null)
   {
     stationListObj.setSelectedKey(selectedStationObj.getName());
    }
  }


  /**
   * Set the current selected station.
   *
   * @param keyStr String object containing the station name key, or null for none.
   * @see #setSelectedStationKeyStr(String,boolean,boolean)
   */
  public void setSelectedStationKeyStr(String keyStr)
  {
    setSelectedStationKeyStr(keyStr,false,true);
  }


  /**
   * Set the current selected station.
   *
   * @param keyStr String object containing the station name key, or null for none.
   * @param inProcListSelChangeFlag true if this method was called from another
   * method assigned to handle each change to the list's selection.
   * @param ensureVisibleFlag true if the selection is made visible in the list,
   * if exists.
   */
  protected void setSelectedStationKeyStr(String keyStr,
                                   boolean inProcListSelChangeFlag,boolean ensureVisibleFlag)
  {
    synchronized (setSelStationMethodSyncObj)
    {
      // While true, the list callbacks fired by setSelectedKey or clearSelection below return
      // early in processListSelChange.
      inSetSelectedStationFlag = true;
      if (keyStr != null)   //if valid station then
      {
        Object stationObj;
        // A name that does not map to a StationInfoBlock leaves the current selection, the list
        // and the listeners untouched.
        if ((stationObj = getStationObjForKeyStr(keyStr)) instanceof StationInfoBlock)
        {   //optional object found is a stationInfoBlock
          synchronized (selectedStationObjSyncObj)
          {
            selectedStationObj = (StationInfoBlock)stationObj;
          }
          // When called from the list's own callback, the list already shows this entry, so it is
          // not set again.
          if(!inProcListSelChangeFlag)
          {
            //set selected Station InfoBlock object in list
            stationListObj.setSelectedKey(keyStr,ensureVisibleFlag);
          }
          //notify listeners of selected StationInfoBlock
          notifyNewSelectedStationObj(selectedStationObj);
        }
      }
      else     //Station key is null
      {
        synchronized (selectedStationObjSyncObj)
        {
          selectedStationObj = null;
        }
        if(!inProcListSelChangeFlag)
        {
          //clear selection in list
          stationListObj.clearSelection();
        }
        //notify listeners of no selected Station InfoBlock
        notifyNewSelectedStationObj(null);
      }
      inSetSelectedStationFlag = false;
    }   //end synch
  }

  /**
   * Call methods to notify 'newSelectedStationObj()' in all listeners that have
   * been added.
   *
   * @param sBlock the StationInfoBlock to be notified.
   * @return boolean true if at least one method call returned true, false if
   * no calls returned true or no listeners.
   */
  protected boolean notifyNewSelectedStationObj(StationInfoBlock sBlock)
  {
    // Track if at least one call returned true
    boolean successFlag = false;

    Object obj;
    for(Iterator it = stationSelChangeListenerList.iterator(); it.hasNext(); )
    {
      // Every listener is called even after one returns true. Entries of other types are skipped.
      if((obj = it.next()) instanceof StationSelectionChangeListener)
      {
        if(((StationSelectionChangeListener)obj).newSelectedStationObj(sBlock))
        {
          successFlag = true;
        }
      }
    }
    return successFlag;
  }


  /**
   * Set selection to last (or only) item in list.
   */
  public void selectLastStationInList()
  {
    Object stationObj;
    if ((stationObj = getLastStationInList()) instanceof StationInfoBlock)
    {
      setSelectedStationKeyStr(((StationInfoBlock)stationObj).getName());
    }
  }


  /**
   * Get the selected station object.
   *
   * @return the selected StationInfoBlock object.
   */
  public Object getSelectedStationObj()
  {
    synchronized (selectedStationObjSyncObj)
    {
      return selectedStationObj;
    }
  }


  /**
   * Fire list update and repaint.
   */
  public void fireListUpdate()
  {
    if (stationListEnabledFlag)
    {    //list is enabled
      synchronized (stationListSyncObj)
      {
        //add Station InfoBlock plots to the list
        addStationsToList();
      }
      //repaint list with updated StationInfoBlocks
      stationListObj.repaint();
    }
  }


  /**
   * Decide whether or not to display unknown stations.
   *
   * @param displayUnknownStationsFlag true to display unknown stations, otherwise, false.
   */
  public void setdisplayUnknownStations(boolean displayUnknownStationsFlag)
  {
    // When the list is disabled, the new flag takes effect at the next fill.
    this.displayUnknownStationsFlag = displayUnknownStationsFlag;
    if (stationListEnabledFlag)
    {    //list is enabled
      synchronized (stationListSyncObj)
      {
        addStationsToList();  //add station InfoBlocks to list
      }
      //repaint list with updated station info
      stationListObj.repaint();
    }
  }

  /**
   * Sets the station sort type.
   *
   * @param sortType type of sort to perform as defined in {@link StationSortFlags}
   */
  public void setSortType(int sortType)
  {
    this.sortType = sortType;

    if (stationListEnabledFlag)
    {    //list is enabled
      synchronized (stationListSyncObj)
      {
        // A non-zero type re-sorts in place, keeping the list's current direction. Zero rebuilds
        // the list, because puts then run unsorted.
        if (getSortFlag()) //if sorting is needed, then re-sort list
        {
          stationListObj.reSortList(stationListObj.getSortFlag(),sortType);
        }
        else //otherwise rebuild the list
        {
          addStationsToList();  //add station InfoBlocks to list
        }
      }
      //repaint list with updated station info
      stationListObj.repaint();
    }
  }

  /**
   * Gets the index of the current selected station.
   * @return index of selected component or -1 if none selected.
   */
  protected int getSelectedIndex()
  {
    synchronized (selectedStationObjSyncObj)
    {
      // The index is looked up by station name. It is -1 when nothing is selected.
      return (selectedStationObj!=null) ?
               getIndexOfStationKey(selectedStationObj.getName()) : -1;
    }
  }


  /**
   * Value in list changed so process change.
   * @param keyObj the key for the list.
   */
  protected void processListSelChange(Object keyObj)
  {
    // Only the flag is checked, not the lock, so callbacks raised on the same thread inside
    // setSelectedStationKeyStr are dropped rather than blocking.
    if(inSetSelectedStationFlag)     //if function in process exit
    {
      return;
    }
    // Non-String keys, including null, are ignored, so a list-side clear does not clear
    // selectedStationObj.
    if (keyObj instanceof String)
    {
      String keyStr = (String )keyObj;    //get selected component
      setSelectedStationKeyStr(keyStr,true,true);
    }
  }


  public interface StationSelectionChangeListener
  {
    /**
     * Provides the callback to notify a new selected StationInfoBlock.
     * @param  sBlock the new selected StationInfoBlock.
     * @return true if new selected station was processed, false if not.
     */
    boolean newSelectedStationObj(StationInfoBlock sBlock);
  }

  /**
   * Adds listener for a new StationSelectionChangeListener.
   * @param listenerObj StationSelectionChangeListener to be added.
   * @return true if added, false if not.
   */
  public boolean addStationSelectionChangeListener(
                                         StationSelectionChangeListener listenerObj)
  {
    // Duplicates are allowed, so a listener added twice is notified twice; remove drops only the
    // first occurrence.
    return stationSelChangeListenerList.add(listenerObj);
  }


  /**
   * Removes a StationSelectionChangeListener.
   * @param listenerObj StationSelectionChangeListener to be removed.
   * @return true if found and removed, false if not found.
   */
  public boolean removeStationSelectionChangeListener(
                                            StationSelectionChangeListener listenerObj)
  {
    return stationSelChangeListenerList.remove(listenerObj);
  }


  /**
   * Set the list listeners enabled flag.
   *
   * @param flgVal true to enable the list listeners, false to disable
   * the list listeners.
   */
  public void setListListenersEnabled(boolean flgVal)
  {
    stationListObj.setListenersEnabled(flgVal);
  }


  /**
   * Causes the list to be repainted.
   */
  public void fireListContentsChanged()
  {
    stationListObj.fireContentsChanged();
  }


  /**
   * Ensures that the currently-selected list entry is visible.
   */
  public void ensureListSelectionVisible()
  {
    stationListObj.ensureSelectionVisible();
  }


  /**
   * Requests the focus for the list object.
   */
  public void requestListFocus()
  {
    stationListObj.requestFocus();
  }


  /**
   * Get the object for the entry at the specified location in the
   * panel's list.
   *
   * @param pointObj point location
   *
   * @return the Object for the list entry at the specified
   * location in the list,
   * or null if there is no entry at the specified location.
   */
  public Object stationListlocationToValue(Point pointObj)
  {
    return stationListObj.locationToValue(pointObj);
  }


  /**
   * Returns the selected station InfoBlock in the list.
   *
   * @return Object for the selected station in the list.
   */
  public Object getListSelectedValue()
  {
    return stationListObj.getSelectedValue();
  }


  /**
   * Adds a MouseListener object to the list component.
   *
   * @param listenerObj a MouseListener object.
   */
  public void addListMouseListener(MouseListener listenerObj)
  {
    stationListObj.addMouseListener(listenerObj);   //add listener to list component
  }


  /**
   * Adds a KeyListener object to the list component.
   *
   * @param listenerObj a KeyListener object.
   */
  public void addListKeyListener(KeyListener listenerObj)
  {
    stationListObj.addKeyListener(listenerObj);   //add listener to list component
  }


  /**
   * Returns the Component object for the station list manager.
   *
   * @return the Component object for the station list manager.
   */
  public Component getListComponent()
  {
    return stationListObj;
  }
}
