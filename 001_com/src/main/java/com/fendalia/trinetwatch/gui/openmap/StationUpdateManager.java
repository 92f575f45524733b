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
 * Class StationUpdateManager handles adding and removing stations from the
 * stations layers in the map.  This is done in a separate thread so the updating
 * doesn't block the caller. 
 */
public class StationUpdateManager
{
  // Collections of station info blocks to add
  private final Vector addStationsVec = new Vector();
  // Collections of station info blocks to remove
  private final Vector removeStationsVec = new Vector();
  // Collections of station info blocks to update
  private final Vector updateStationsVec = new Vector();
  // thread for controlling adding/removing stations
  private final UpdateThread updateThread;
  // handlers for various stations layers
  private final Vector stationsLayers;
  // manager to update the lower panel station list
  private StationJListManager stationListManagerObj = null;
  // list of all stations for now only updated at initialization
  private StationInfoTable stationsInfoTable = null;

  
  /**
   * Constructor for class StationUpdateManager, creates the thread for updating
   * the stations handlers.
   */
  public StationUpdateManager()
  {
    // The thread is started here, before stationsLayers is assigned; it only touches the layers
    // after a notify, which cannot come until this constructor has returned.
    updateThread = new UpdateThread();
    stationsLayers = new Vector();
    updateThread.start();
  }
  

  /**
   * Add and remove stations to all existing stations layers
   * @param addStations Collection of stations to add
   * @param removeStations Collection of station to remove
   */
  public void addRemoveStations(Collection addStations, Collection removeStations)
  {
    // Each non-empty collection is queued whole as one element, so the worker thread takes a
    // caller's stations as a unit; a null or empty side is queued as null so both queues stay
    // paired in call order, and a call with nothing to do does not wake the thread.
    boolean notifyFlag = false; 
    // must synchronize on the entire .add() call so any adding of 
    // stations blocks until the complete collection is added.  Otherwise
    // the add and remove collections could get intermixed causing station
    // colors to not be correct or other strange behavior.
    if ((removeStations != null) && (removeStations.size() > 0))
      notifyFlag = true;
    else
      removeStations = null;
    if ((addStations != null) && (addStations.size() > 0))
      notifyFlag = true;
    else
      addStations = null;
    if (notifyFlag)
    {
      synchronized(removeStationsVec)
      {
        synchronized(addStationsVec)
        {
          removeStationsVec.add(removeStations);
          addStationsVec.add(addStations);
        }
      }
    }
      
    // A single notify covers both queues; the worker drains both on each pass.
    if (notifyFlag)
      updateThread.notifyThread();
  }
  
  
  /**
   * Called when a stations layer is created for the layer handlers so they
   * can be updated when stations are added or removed
   * @param layerObj the new layer object
   * @param initFlag true if the stations should be added to the layer immediately,
   * false if it isn't fully ready to be updated
   */
  public final void addStationsLayerHandlers(Layer layerObj, boolean initFlag)
  {
    // initialize if this is a IstiLocationLayer
    if (!(layerObj instanceof IstiLocationLayer))
      return;
    // Each station handler found is registered for later add, remove and update passes.
    LocationHandler[] handlers = ((IstiLocationLayer)layerObj).getLocationHandlers();
    synchronized (stationsLayers)
    {
      for (int lhi = 0; lhi < handlers.length; lhi++)
      {
        LocationHandler tempHandler = handlers[lhi];
        // if a station location handler then initialize it
        if (tempHandler instanceof StationLocationHandler)
        {
          StationLocationHandler stationHandler = 
            (StationLocationHandler)tempHandler;
          stationsLayers.add(stationHandler);
          // When initFlag is false the handler is only registered; setupStationLocationLayers
          // passes false and initializes all layers together afterwards.
          if (initFlag)
          {
            initStationLocationLayer(stationHandler);
            if (stationsInfoTable != null)
            {
              // A layer added after setup is filled directly with the full station table on the
              // calling thread, not through the queue.
              Collection stations = stationsInfoTable.values();
              stationHandler.addRemoveStations(stations, null);              
            }
          }
        }
      }
    }
  }
  
  
  /**
   * Get the location with the given name from the stations handlers
   *
   * @param name The name of the location.
   *
   * @return The location with the given name, or null if none found.
   */
  public Location getLocation(String name)
  {
    Location retVal = null;
    // check each stations layer for the given location
    Iterator itr = new ModIterator(stationsLayers);
    while (itr.hasNext())
    {
      StationLocationHandler stationHandler = (StationLocationHandler)itr.next();
      retVal = stationHandler.getLocation(name);
      if (retVal != null)
        break;
    }
    
    return retVal;
  }


  /**
   *  Set the #displayUnknownStations flag, to cause unknown
   *  lat/lon stations to be included
   *  @param displayUnknownStationsFlag Set #displayUnknownStations flag
   */
  public void setdisplayUnknownStations(boolean displayUnknownStationsFlag)
  {
    // update each stations layer
    Iterator itr = new ModIterator(stationsLayers);
    while (itr.hasNext())
    {
      StationLocationHandler stationHandler = (StationLocationHandler)itr.next();
      stationHandler.setdisplayUnknownStations(displayUnknownStationsFlag);
    }
    
    // also update the lower panel station list
    if (stationListManagerObj != null)
    {
      stationListManagerObj.setdisplayUnknownStations(displayUnknownStationsFlag);
    }
  }
  
  
  /**
   * Set the sort type for the list of stations in the lower panel station list
   *  @param sortType the sort type
   */
  public void setSortType(int sortType)
  {
    // also update the lower panel station list
    if (stationListManagerObj != null)
    {
      stationListManagerObj.setSortType(sortType);
    }    
  }


  /**
   * Setup the various station location layers within the map
   * @param stationListManagerObj manager to update the lower panel station list
   * @param stationsInfoTable list of all stations in the map
   * @param mapLayerHandler the map layer handler to add the station
   * layers to
   */
  public void setupStationLocationLayers(
			      StationJListManager stationListManagerObj,
			      StationInfoTable stationsInfoTable,
                              IstiLayerHandler mapLayerHandler)
  {
    // These must be set before the layers are created and registered, since initialization hands
    // stationListManagerObj to each handler.
    this.stationListManagerObj = stationListManagerObj;
    this.stationsInfoTable = stationsInfoTable;
    // Holding the lock across clear and re-registration keeps other threads from seeing a
    // half-built list of layers.
    synchronized (stationsLayers)
    {
      // reset the layer handlers
      stationsLayers.clear();
      // load in all the station layers
      StationLocationHandler.createStationLocationLayers(mapLayerHandler);

      // get all the new layers
      Layer[] layers = mapLayerHandler.getLayers();
      if (layers != null)
      {
        for(int i = 0; i < layers.length; i++)
          addStationsLayerHandlers(layers[i], false);
      }
    }
    // This runs outside the lock; it queues the whole station table, so stationsInfoTable must not
    // be null here.
    initStationLocationLayers();
  }

  /**
   * Update the station info in the stations layers
   * @param stations the collection of info blocks to update
   */
  public void updateStationInfo(Collection stations)
  {
    boolean notifyFlag = false; 
    // must synchronize on the entire .add() call so any adding of 
    // stations blocks until the complete collection is added.  Otherwise
    // the station updates could get intermixed causing station
    // colors to not be correct or other strange behavior.
    synchronized(updateStationsVec)
    {
      // As with adds and removes, each collection is queued whole, and null or empty input is
      // ignored.
      if ((stations != null) && (stations.size() > 0))
      {
        updateStationsVec.add(stations);
        notifyFlag = true;
      }
    }
      
    if (notifyFlag)
      updateThread.notifyThread();
  }


  /**
   * Add and remove the given stations to all the layers
   * @param addStations collection of stations to add
   * @param removeStations collection of stations to remove
   */
  private void doAddRemoveStations(final Collection addStations, 
				    final Collection removeStations)
  {
    // first update the stations layers
    Iterator itr = new ModIterator(stationsLayers);
    while (itr.hasNext())
    {
      StationLocationHandler stationHandler = (StationLocationHandler)itr.next();
      // The layers are updated on the worker thread, while the Swing list below is updated on the
      // event thread.
      stationHandler.addRemoveStations(addStations, removeStations);
    }
  
    // then update the lower panel station list
    if (stationListManagerObj != null)
    {
      // The list manager drives a Swing list, so it is changed through invokeLater; the call runs
      // after the layer updates have begun and after this method returns.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          stationListManagerObj.addRemoveStations(addStations, removeStations);
        }
      });
    }
  }
  
  
  /**
   * Update the station info in the station layers
   * @param stations the collection of info blocks to update
   */
  private void doUpdateStationInfo(final Collection stations)
  {
    // first update the stations layers
    Iterator itr = new ModIterator(stationsLayers);
    while (itr.hasNext())
      ((StationLocationHandler)itr.next()).updateStationInfo(stations);
  
    // then update the lower panel station list
    if (stationListManagerObj != null)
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
   * Initialize all the stations layers with the station list that has already
   * been read in.
   */
  private final void initStationLocationLayers()
  {
    // initialize each of the layers
    Iterator itr = new ModIterator(stationsLayers);
    while (itr.hasNext())
      initStationLocationLayer((StationLocationHandler)itr.next());
    
    // add all of the station to the layers
    Collection stations = stationsInfoTable.values();
    // The stations are queued rather than added directly, so the layers are filled on the worker
    // thread.
    addRemoveStations(stations, null);
  }
  
  
  /**
   * Initialize the lower panel station list for the given stations layer
   * @param locationHandler the station layer
   */
  private final void initStationLocationLayer(StationLocationHandler locationHandler)
  {
    // set the lower panel station list manager
    locationHandler.setStationJListManager(stationListManagerObj);
  }
  
  
  /**
   * Class UpdateThread controls updating the stations layers.
   */
  private class UpdateThread extends IstiThread
  {
    /**
     * Creates a new UpdateThread with an appropriate name.
     */
    public UpdateThread()
    {
      super("StationUpdateManager.UpdateThread-"+nextThreadNum());
    }

  
    /**
     * Processes the queued station updates until terminated.
     */
    public void run()
    {
      // monitor loop, ends only when terminate flag set.
      while(!isTerminated())
      {
        // This returns once notifyThread is called; updates queued before the wait still get
        // picked up by the drain loop that follows.
        waitForNotify();      // wait for objects to be added
        // Keep draining while each pass does work, so collections queued during a pass are handled
        // before the thread waits again.
        while (!isTerminated() && updateStations())
        { // wake any threads waiting for thread to be ready
          yield();
          // This clears a notify that arrived while draining, since the queues are checked again
          // on the next pass anyway.
          clearThreadWaitNotifyFlag();
        }
      }
    }  // end of run()
    
    
    /**
     * Update the stations layers.
     * @return true if some updates were done, false otherwise.
     */
    private boolean updateStations()
    {
      // Each pass takes at most one remove, one add and one update collection. An update is taken
      // only once the add and remove queues are empty, so an update never comes before an add that
      // was queued earlier.
      boolean updateFlag = false;
      try
      {
        // Collection of stations to remove
        Collection removeStations = null;
        // get collection of stations to remove
        synchronized(removeStationsVec)
        {
          // The terminate checks between steps let a shutdown stop the pass between queues rather
          // than finishing every step.
          if (isTerminated())
            return false;
          if (removeStationsVec.size() > 0)
            removeStations = (Collection)removeStationsVec.remove(0);
        }
        
        // Collection of stations to add
        Collection addStations = null;
        // get collection of stations to add
        synchronized(addStationsVec)
        {
          if (isTerminated())
            return false;
          if (addStationsVec.size() > 0)
            addStations = (Collection)addStationsVec.remove(0);
        }
        
        // if there are stations to add or remove
        if ((addStations != null) || (removeStations != null))
        {
          doAddRemoveStations(addStations, removeStations);
          updateFlag = true;
          if (isTerminated())
            return false;
        }
        
        // Collection of stations to update
        Collection updateStations = null;
        // get collection of stations to update
        synchronized(updateStationsVec)
        {
          if (isTerminated())
            return false;
          if ((updateStationsVec.size() > 0) && addStationsVec.isEmpty() &&
              removeStationsVec.isEmpty())
            updateStations = (Collection)updateStationsVec.remove(0);
        }
        
          // if there are stations to update
        if (updateStations != null)
        {
          doUpdateStationInfo(updateStations);
          updateFlag = true;
          if (isTerminated())
            return false;
        }
      }
      catch (Exception ex)
      {
        // Any exception is logged and then swallowed, so one failing batch does not end the
        // thread; whatever was already dequeued in that pass is lost.
        System.err.println(this.getName()+": "+ex.toString());
        ex.printStackTrace();
      }
      return updateFlag;
    }
  }
}
