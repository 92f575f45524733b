package com.fendalia.trinetwatch.gui.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.layer.location.Location;
import com.bbn.openmap.layer.location.LocationHandler;
import com.fendalia.omutil.IstiLayerHandler;
import com.fendalia.omutil.IstiLocationLayer;
import com.fendalia.trinetwatch.gui.StationInfoTable;
import com.fendalia.util.IstiThread;
import com.fendalia.util.ModIterator;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Class StationUpdateManager manages updating problem station info objects and
 * alias info objects in all open map tabs.
 */
public class StationUpdateManager
{
  /**
   * Each entry is a whole caller Collection (or null), not a single station. Entries are taken
   * oldest first by the update thread, one per queue per pass.
   */
  private final Vector addStationsVec = new Vector();
  private final Vector removeStationsVec = new Vector();
  private final Vector updateStationsVec = new Vector();
  private final UpdateThread updateThread = new UpdateThread();
  private final Vector stationsLayers = new Vector();
  private StationJListManager stationListManagerObj = null;
  private StationInfoTable stationsInfoTable = null;

    /**
     * Creates the updates manager.  Create only one instance.
     */
  public StationUpdateManager()
  {
    // The update thread starts here and runs for the life of this object, so each extra instance
    // adds another thread.
    updateThread.start();
  }

    /**
     * Requests that new station(s) be added to the station array
     * (only non-duplicates will be added).
     * @param addStations Collection of StationInfoBlock objects to add.
     *   Actual object collection (vectors are not cloned by this routine).
     * @param removeStations Collection of StationInfoBlock objects to remove.
     *   Actual object collection (vectors are not cloned by this routine).
     */
  public void addRemoveStations(Collection addStations, Collection removeStations)
  {
    boolean notifyFlag = false;

    // A call with no stations to add or remove is dropped without waking the thread.
    if((removeStations != null  &&  removeStations.size() > 0) ||
                          (addStations != null  &&  addStations.size() > 0))
    {  //queue both collections together so each call stays paired
      synchronized(removeStationsVec)
      {
        synchronized(addStationsVec)
        {
          // The caller's collection is queued as is, so the caller must not change it after this
          // call.
          removeStationsVec.add((removeStations != null  &&
                            removeStations.size() > 0) ? removeStations : null);
          addStationsVec.add((addStations != null  &&
                                  addStations.size() > 0) ? addStations : null);
          notifyFlag = true;
        }
      }
    }

    // A single wake-up covers both queues.
    if(notifyFlag)
      updateThread.notifyThread();
  }

    /**
     * Adds any available StationLocationHandler objects to the internal list.
     * @param layer layer object to search.
     * @param initFlag true to initialize layer.
     */
  public final void addStationsLayerHandlers(Layer layer, boolean initFlag)
  {
    // Layers of any other type hold no station handlers and are ignored.
    if(!(layer instanceof IstiLocationLayer))
      return;    //if not layer type then abort
    LocationHandler[] locationHandlers =
                                ((IstiLocationLayer)layer).getLocationHandlers();
    synchronized(stationsLayers)
    {  //only allow one thread at a time
      for(int lhi=0; lhi<locationHandlers.length; lhi++)
      {  //for each handler in this layer
        final LocationHandler locationHandler = locationHandlers[lhi];
        if(locationHandler instanceof StationLocationHandler)
        {  //is location handler type
          final StationLocationHandler stationLocationHandler =
                                       (StationLocationHandler)locationHandler;
          stationsLayers.add(stationLocationHandler); //save pointer
          // With initFlag set, the handler gets the list manager and the whole station table right
          // away on the calling thread, bypassing the update queue.
          if(initFlag)
          {  //set for init
            initStationLocationLayer(stationLocationHandler);
            if(stationsInfoTable != null)
            {
              final Collection stations = stationsInfoTable.values();
              stationLocationHandler.addRemoveStations(stations,null);
            }
          }
        }
      }
    }
  }

    /**
     * Returns the location with the given name from the first station
     * handler that has one.
     * @param name the location name.
     * @return the location, or null if none was found.
     */
  public Location getLocation(String name)
  {
    Location locObj = null;
    for(Iterator stationsIt=new ModIterator(stationsLayers);
                                                   stationsIt.hasNext(); )
    {  //for each station handler
      final StationLocationHandler stationLocationHandler =
                                  (StationLocationHandler)stationsIt.next();
      // The first match wins, in the order handlers were added.
      locObj = stationLocationHandler.getLocation(name);
      if(locObj != null)
        break;
    }
    return locObj;
  }

  /**
   * Sets flag that determine if unknown stations should be displayed.
   * @param displayUnknownStations true to created stations if not previously
   * defined.
   */
  public void setdisplayUnknownStations(boolean displayUnknownStations)
  {
    for(Iterator stationsIt=new ModIterator(stationsLayers);
                                                   stationsIt.hasNext(); )
    {  //for each station handler
      final StationLocationHandler stationLocationHandler =
                                  (StationLocationHandler)stationsIt.next();
      stationLocationHandler.setdisplayUnknownStations(displayUnknownStations);
    }
    if(stationListManagerObj != null)
      stationListManagerObj.setdisplayUnknownStations(displayUnknownStations);
  }

    /**
     * Sets the station sorting type when adding stations to the drawing list.
     * Only effects stations added after calling this method.
     * After setting the type call 'StationLocationHandler.addRemoveStations()'.
     * @param sortType one of the SORT_TYPE_XXXX values (i.e. SORT_TYPE_RREV)
     */
  public void setSortType(int sortType)
  {
    if(stationListManagerObj != null)
      stationListManagerObj.setSortType(sortType);
  }

    /**
     * Sets up station location layers for the given map bean and resets all
     * other objects in this class.
     * @param stationListManagerObj The station list manager to use.
     * @param stationsInfoTable The station info table object to use.
     * @param mapLayerHandler the map layer container to use.
     */
  public void setupStationLocationLayers(StationJListManager stationListManagerObj,
                               StationInfoTable stationsInfoTable,
                               IstiLayerHandler mapLayerHandler)
  {
    this.stationListManagerObj = stationListManagerObj;
    this.stationsInfoTable = stationsInfoTable;

    synchronized(stationsLayers)
    {  //only allow one thread at a time
      // The handlers from a previous setup are dropped under the lock, so later updates reach only
      // the new layers.
      stationsLayers.clear();   //clear vector of any previous entries

      //add new layers to the map and create/initialize
      StationLocationHandler.createStationLocationLayers(mapLayerHandler);
      //now add any layers in the map layer container to internal list
      Layer[] layers = mapLayerHandler.getLayers();
      if(layers != null)
      {  //for each layer in the map layer container
        for(int i=0; i<layers.length; ++i)
        {  //for each layer in the map layer container
          // Passing false here leaves initialization to the call below, which hands the table to
          // every handler once through the queue.
          addStationsLayerHandlers(layers[i],false);
        }
      }
    }
    // This runs outside the lock. stationsInfoTable must not be null by this point.
    initStationLocationLayers();     //init the location objects in the layers
  }

    /**
     * Requests that stations be updated with the given station info
     * objects.
     * @param stations The StationInfoBlock objects to update.  The actual
     * StationInfoBlock object collection is used (not cloned).
     */
  public void updateStationInfo(Collection stations)
  {
    boolean notifyFlag = false;
    synchronized(updateStationsVec)
    {
      if(stations != null  &&  stations.size() > 0)
      {
        updateStationsVec.add(stations);
        notifyFlag = true;
      }
    }
    if(notifyFlag)
      updateThread.notifyThread();
  }

    /**
     * Requests that new station(s) be added to the internal station vector
     * (only non-duplicates will be added).
     * @param addStations Collection of StationInfoBlock objects to add.
     *   Actual object collection (vectors are not cloned by this routine).
     * @param removeStations Collection of StationInfoBlock objects to remove.
     *   Actual object collection (vectors are not cloned by this routine).
     */
  private void doAddRemoveStations(final Collection addStations,
                                               final Collection removeStations)
  {
    for(Iterator stationsIt=new ModIterator(stationsLayers);
                                                   stationsIt.hasNext(); )
    {  //for each station handler
      final StationLocationHandler stationLocationHandler =
                                  (StationLocationHandler)stationsIt.next();
      // Handlers are changed on the update thread. The list manager is changed later on the Swing
      // event thread, because Swing components are only touched there.
      stationLocationHandler.addRemoveStations(addStations,removeStations);
    }
    if(stationListManagerObj != null)
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          stationListManagerObj.addRemoveStations(addStations,removeStations);
        }
      });
    }
  }

    /**
     * Updates internal station info objects with the given station info
     * objects.
     * @param stations The StationInfoBlock objects to update.  The actual
     * StationInfoBlock object collection is used (not cloned).
     */
  private void doUpdateStationInfo(final Collection stations)
  {
    for(Iterator stationsIt=new ModIterator(stationsLayers);
                                                   stationsIt.hasNext(); )
    {  //for each station handler
      final StationLocationHandler stationLocationHandler =
                                  (StationLocationHandler)stationsIt.next();
      stationLocationHandler.updateStationInfo(stations);
    }
    if(stationListManagerObj != null)
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          stationListManagerObj.updateStationInfo(stations);
        }
      });
    }
  }

    /**
     * Initializes all station layers and requests that the stations in the
     * station info table be added.
     */
  private final void initStationLocationLayers()
  {
    for(Iterator stationsIt=new ModIterator(stationsLayers);
                                                   stationsIt.hasNext(); )
    {  //for each location handler
      initStationLocationLayer((StationLocationHandler)stationsIt.next());
    }

    // A null stationsInfoTable throws NullPointerException here.
    final Collection stations = stationsInfoTable.values();
    // This goes through the queue, so the handlers are filled on the update thread and not here.
    addRemoveStations(stations,null);     //add stations
  }

    /**
     * Initializes the given layer.
     * @param locationHandler the LocationHandler to initialize.
     */
  private final void initStationLocationLayer(StationLocationHandler locationHandler)
  {
    locationHandler.setStationJListManager(stationListManagerObj);
  }


  /**
   * Background update thread class.
   */
  private class UpdateThread extends IstiThread
  {
    /**
     * Creates the update thread.  Create only one instance.
     */
    public UpdateThread()
    {
      super("StationUpdateManager.UpdateThread-"+nextThreadNum());
    }

    /**
     * Thread entry point.
     */
    public void run()
    {
      while(!isTerminated())
      {  //till we are terminated
        // After a wake-up, the queues are drained until a pass finds nothing to do.
        waitForNotify();             //wait for notify
        while(!isTerminated() && updateStations())
        {  //updateStations returns true (some action done)
           //to be nice to other threads
          yield();
          // Each pass takes at most one entry from each queue, so the loop repeats until all three
          // are empty.
          clearThreadWaitNotifyFlag();
        }
      }
    }

    /**
     * Extracts information from the request Vectors and updates the
     * station handlers and the station list manager.
     * @return true if something was updated, false if nothing was updated.
     */
    private boolean updateStations()
    {
      // Within a pass, removals and additions are applied together before any info update.
      boolean updateFlag = false;               //init flag
      try
      {
        Collection removeStations;
        synchronized(removeStationsVec)      //get remove station(s) message
        {
          // Termination is checked under each lock, so a stopping thread never takes a new batch.
          if(isTerminated())
            return false;
          if(removeStationsVec.size() > 0)
            removeStations = (Collection)removeStationsVec.remove(0);
          else
            removeStations = null;
        }

        Collection addStations;
        synchronized(addStationsVec)         //get add station(s) message
        {
          if(isTerminated())
            return false;
          if(addStationsVec.size() > 0)
            addStations = (Collection)addStationsVec.remove(0);
          else
            addStations = null;
        }

        // The oldest add and remove entries are always queued together by one call, so each
        // pair applied here comes from the same call.
        if(addStations != null  || removeStations != null)
        {  //we got info to add or remove stations
          doAddRemoveStations(addStations, removeStations); //call with new and old Vectors
          updateFlag = true;      //show updated flag
          if(isTerminated())
            return false;
        }

        Collection stations;
        synchronized(updateStationsVec)      //get station(s) info message
        {
          if(isTerminated())
            return false;
          if(updateStationsVec.size() > 0)
            stations = (Collection)updateStationsVec.remove(0);
          else
            stations = null;
        }

        if(stations != null)
        {  //we got info to update stations
          doUpdateStationInfo(stations);
          updateFlag = true;      //show updated flag
          if(isTerminated())
            return false;
        }
      }
      catch(Exception ex)
      {  //some kind of error; show text and keep running
        System.err.println(getName() + ": " + ex.toString());
        ex.printStackTrace();
      }
      return updateFlag;
    }
  }
}
