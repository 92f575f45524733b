package com.fendalia.trinetwatch.gui.openmap;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.layer.location.Location;
import com.bbn.openmap.layer.location.LocationLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.util.PropUtils;
import com.bbn.openmap.util.quadtree.QuadTree;
import com.fendalia.omutil.FilteredLocationHandler;
import com.fendalia.omutil.GeneralLocation;
import com.fendalia.omutil.IstiLayerHandler;
import com.fendalia.omutil.IstiLocationLayer;
import com.fendalia.omutil.IstiLocationMarker;
import com.fendalia.omutil.LocationSelector;
import com.fendalia.trinetwatch.gui.StationInfoBlock;
import com.fendalia.trinetwatch.gui.StationSymbolInformation;
import com.fendalia.trinetwatch.gui.StatusUsageTables;
import com.fendalia.trinetwatch.ruleset.LevelTag;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.IstiThread;
import com.fendalia.util.UtilFns;
import com.fendalia.util.VectorSet;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Class StationLocationHandler manages the station location objects in the
 * omgraphic Location layer.
 */
public class StationLocationHandler extends FilteredLocationHandler
	implements StationJListManager.StationSelectionChangeListener, LocationSelector
{
	/** Property ID String for marker-type display of performance level. */
  public static final String usageLevelMarkerProperty =
      "usageLevelMarker";
  public static final boolean DEF_USAGELVL_MKR_FLAG = true;	//default setting
  //default initial scale value for when no stations are being displayed
  public static final String defaultViewNoneScale = "4.0E8";

  //size (in pixels) for station location markers
  private final int defaultMarkerSize = 5;
  //default type for station location markers
  protected static final String defaultMarkerType = "Triangle";
 
  //reusable location-marker-graphic object (for setting default property values)
  private final IstiLocationMarker locationMarkerObj =
      new IstiLocationMarker(0,defaultMarkerType);
  //flag set true if usage-level character marker to be used
  private boolean usageLevelMarkerFlag = DEF_USAGELVL_MKR_FLAG;
  //object used to get list with selected station object
  private StationJListManager stationListManagerObj = null;
  //map containing all objects in the tree, keyed by object name:
  private Map locationTable = null;
  //map containing station objects, keyed by station key
  private Map stationsTable = null;
  //quad tree used to search for markers within a bounding box:
  private QuadTree quadTreeObj = null;


  //set to true when tables have been created:
  private boolean dataCreatedFlag = false;
  //synchronizing object for data (hashtables, quadtrees, etc):
  private final Object dataSyncObj = new Object();
  
  /**
   * Level colour for this handler's layer, found lazily from the layer name.
   */
  private Color performanceColorObj = null;
  
  //line color for station location markers
  private final Color locationLineColor = Color.black;
  
  /**
   * Stations whose performance is "Unknown" are shown until this is set false.
   */
  private boolean displayUnknownStationsFlag = true;
  
  /**
   * If true, the stations should be resorted/re-submitted to the quad tree before painting.
   */
  private boolean resortNeededFlag;
  /**
   * if true, the stations are resorted by their status before adding to the quad tree.
   */
  private final boolean sortByStatusFlag;
  
  /**
   * Normal constructor.  The stations will not be resorted by their status.
   */
  public StationLocationHandler(){
      // Same as passing false: stations are never re-sorted before painting.
      this(false);
  }
  
  
  /**
   * 
   * @param resortStationsForPainting if true the stations are resorted by their status before adding to the quad tree.
   */
  public StationLocationHandler(boolean resortStationsForPainting){
    super();
    this.sortByStatusFlag = resortStationsForPainting;
    // With sorting enabled, the first getUnfiltered call sorts the quad tree before any lookup.
    this.resortNeededFlag = resortStationsForPainting;
  }
  
  /**
   * Creates the station/performance location layers.  If a layer for a particular performance
   * level does not exist in the layer handler, it is created.  Station layers that no longer
   * match a performance level are removed from the layer handler.
   * @param layerHandler the layer handler in which to look for and create the station layers.
   */
  public static void createStationLocationLayers(IstiLayerHandler layerHandler){
	  //build a map of the needed layers (by name) and the performance names to which they are linked.
	  final StatusLevelTable sLevelTable = StatusUsageTables.getStatusLevelTable();
	  if(sLevelTable == null)
	    return;
	  final Map stationLocationLayerInfo = new HashMap();
	  //iterate over the performance table and add the names and performance levels to the map
	  int tagMin = sLevelTable.getMinTagValue();
	  int tagMax = sLevelTable.getMaxTagValue();
	  LevelTag lTag;
	  // Tag values run from min to max inclusive; values with no tag are skipped.
	  for(int tagVal = tagMin; tagVal <= tagMax; tagVal++){
		  if((lTag=sLevelTable.get(tagVal)) != null){
		      final String stationLayerName = getStationLayerName(lTag);
		      final String performance = getPerformance(lTag);
		      stationLocationLayerInfo.put(stationLayerName, performance);
		  }
	  }

	  //check the omgraphics layer handler and remove station layers that are not to be kept
	  int layerCount = 0;
	  Layer layer;
      Layer[] layers = layerHandler.getLayers();
      if (layers != null)
      {
    	  for(int i=0;i<layers.length;i++){
    		  layer = layers[i];
    		  //use the layer name to check each station layer
    		  if((ClientLayersMenu.getLayerType(layer)==ClientLayersMenu.STATION_LAYER_TYPE)
    				  && (!stationLocationLayerInfo.containsKey(layer.getName()))){
            	  layerHandler.removeLayer(layer);
    		  }
    	  }
      }
      
      // New layers are inserted at nextPosition; an existing layer moves the insertion point to
      // just after itself.
      int nextPosition = 0;
      // HashMap iteration order is unspecified, so the relative order of newly inserted layers
      // depends on hashing, not on tag value.
      Iterator statusIterator = stationLocationLayerInfo.keySet().iterator();
      //check to see if the layer exists
	  while(statusIterator.hasNext()){
    	  final String stationLayerName = statusIterator.next().toString();
          // A negative position means the layer handler has no layer of that name.
          if((layerCount = layerHandler.getLayerPosition(stationLayerName)) < 0){
        	  final String performance = stationLocationLayerInfo.get(stationLayerName).toString();
		      //Properties for location layers:
		      Properties props = new Properties();
		      //Create a new station layer with the given performance level and add to the layer handler:
		      layerHandler.addLayer(createStationLocationLayer(performance,props),nextPosition);
		      nextPosition++;
          }
          //if there is a layer and it is not the unknown/hidden performance layer then increase the next position
          else if(!stationLayerName.startsWith("Unknown")){
        	  nextPosition = layerCount + 1;
          }
	  }
	  

  }

  /**
   * This method creates and sets up a station location layer using information in the
   * parameters.
   * @param performance the performance state (ie Normal, Degraded, etc).  This should be the 
   * display name of getName of the LevelTag stored by the StatusLevelTable for the performance.
   * @param props a set of properties for use with the created layer.
   */
  private static LocationLayer createStationLocationLayer(String performance,Properties props){
	  final String classProperty = "class";
	  //use the lower case version of the performance name for the property prefixes
      final String prefixText = performance.toLowerCase();
	  StringBuilder nameBuilder = new StringBuilder(String.valueOf(prefixText));
	  //set the base parts of the station layer/handler names
	  nameBuilder.append("Stations");
	  String layerPrefix = nameBuilder.toString();
	  nameBuilder = new StringBuilder(String.valueOf(prefixText));
	  nameBuilder.append("StationsHandler");
	  String handlerPrefix = nameBuilder.toString();
	  //set up the human readable pretty name
	  String prettyName = getStationLayerName(performance);
	  
	  //set up and link the layer
	  String prefix = PropUtils.getScopedPropertyPrefix(layerPrefix);
	  //set the layer class
	  props.setProperty(prefix+classProperty,
			  IstiLocationLayer.class.getName());
	  // Links the layer to the handler properties set below under handlerPrefix; that handler is
	  // of this class.
	  props.setProperty(prefix+"locationHandlers",handlerPrefix);
	  props.setProperty(prefix+"prettyName",prettyName);
	  props.setProperty(prefix+"selectLocationEnabled",Boolean.TRUE.toString());
	  //Must manually enable showSelectedLocation
	  props.setProperty(prefix+"showSelectedLocationEnabled",Boolean.TRUE.toString());
	  props.setProperty(prefix+"toolTipEnabled",Boolean.TRUE.toString());
	  
	  //set up the handler
	  prefix = PropUtils.getScopedPropertyPrefix(handlerPrefix);
	  props.setProperty(prefix+classProperty,
			  StationLocationHandler.class.getName());
	  props.setProperty(prefix+"markerSize",
			  "0");//initially set to size of 0 (default marker size is used)
	  props.setProperty(prefix+"viewNoneScale",
              StationLocationHandler.defaultViewNoneScale);
	  LocationLayer layer;
	  (layer = new IstiLocationLayer()).setProperties(layerPrefix, props);
	  return layer;
  }
  
  /**
   * Gets the location object for the given name from this handler.
   * @param locName Name to find in location list.
   * @return Location corresponding to the name, or null if not found.
   */
  public Location getLocation(String locName)
  {
    // Returns null until the first station is added, because the table is created then.
    if(locationTable != null)
    {
      final Object obj;
      if((obj = locationTable.get(locName)) instanceof Location)
        return (Location)obj;
    }
    return null;
  }

  public Properties getProperties(Properties props)
  {
    props = super.getProperties(props);
    final String prefix = PropUtils.getScopedPropertyPrefix(this);
    props.put(prefix + "class",getClass().getName());
    locationMarkerObj.getProperties(prefix,props);
    //set usage-level marker flag property
    props.setProperty(prefix+usageLevelMarkerProperty,
    		           UtilFns.booleanToString(DEF_USAGELVL_MKR_FLAG));
    return props;
  }

  public Properties getPropertyInfo(Properties list)
  {
    list = super.getPropertyInfo(list);
    //add marker properties
    locationMarkerObj.getPropertyInfo(list);
  	//add usage-level marker flag
  	list.setProperty(usageLevelMarkerProperty,"Enables usage-level character for marker symbol");
    return list;
  }

  /**
   * Return a collection representing all the visible
   * objects inside the area defined by the coordinates passed in.
   * 
   * @param nwLat Latitude of the Northwest corner
   * @param nwLon Longitude of the Northwest corner
   * @param seLat Latitude of the Southeast corner
   * @param seLon Longitude of the Southeast corner
   * @param graphicList Vector to fill up with the location objects.
   * @return the filled Vector.
   */
  public Vector getUnfiltered(float nwLat, float nwLon, float seLat,
                            float seLon, Vector graphicList) {
    final Vector v = new Vector();

    // Lets do this again, just in case. This would happen if the handler
    // isn't created for a layer until after setProperties is called.
    if (graphicList == null) {
        graphicList = new VectorSet();
    }
    synchronized (dataSyncObj) {
    	//see if the stations need to be resorted
    	if(resortNeededFlag){
    		//reset the flag before redoing the sort
    		resortNeededFlag = false;
    		//set up the quadtree with the data in sorted order
    		sortStationsByStatus();
    	}
    	
    	if (quadTreeObj != null) {
    		quadTreeObj.get(nwLat, nwLon, seLat, seLon, v);
    		// The colour is cached once found; while there is no layer or no level table this is
    		// retried on each call.
    		if(performanceColorObj == null){
    			performanceColorObj = getPerformanceColor();
    		}
    		// With no level colour and unknown stations shown, no filtering is needed and every
    		// location in the box is returned.
    		if((performanceColorObj != null) || (!displayUnknownStationsFlag)){
    			//iterate over the vector (and skip the stations that are not the right color)
    			Iterator it = v.iterator();
    			while (it.hasNext()) {
    				final Object obj = it.next();
    				if (obj instanceof Location) {
    					final Location locObj = (Location)obj;

    					//add the object only if it matches the performance level color
    					final Color graphicColor = locObj.getLabel().getLineColor();
    					// Matching compares getRGB, which includes alpha; the level colour is
    					// always opaque, so a station colour with any transparency never matches.
    					if((performanceColorObj == null) || (performanceColorObj.getRGB() == graphicColor.getRGB())) {
    						//skip unknown-performance stations if they are not to be displayed
    						if(!displayUnknownStationsFlag){
    							StationInfoBlock sBlock = getStation(locObj.getName());
    							if(sBlock != null){
    								if(sBlock.getPerformance().equals("Unknown")){
    									continue;
    								}
    							}
    						}
    						graphicList.add(locObj);
    					}
    				}
    			}
    		}else{
    			//add all values of the vector to the graphiclist
    			graphicList.addAll(v);
    		}
    	}
    }
    return graphicList;
  }

  protected Color getPerformanceColor(){
	  final LocationLayer locationLayer = getLayer();
	  if(locationLayer == null){
		  return null;
	  }
	  //get the name of the layer
	  final String layerName = locationLayer.getName();
      //Get the StatusLevelTable (if it exists):
      final StatusLevelTable sLevelTable = StatusUsageTables.getStatusLevelTable();
      if(sLevelTable == null)
    	  return null;
	  //iterate over the performance table
	  int tagMin = sLevelTable.getMinTagValue();
	  int tagMax = sLevelTable.getMaxTagValue();
	  LevelTag lTag;
	  //Go through the performance table backwards and return the color
	  //of the level whose station layer name matches this layer
	  for(int tagVal = tagMax; tagVal >= tagMin; tagVal--){
		  if((lTag=sLevelTable.get(tagVal)) != null){
		      final String stationLayerName = getStationLayerName(lTag);
		      if((stationLayerName != null) && (stationLayerName.equals(layerName))){
		    	  // Color(int) ignores the top byte, so the cached colour is always fully opaque.
		    	  return new Color(lTag.getColorRGB());
		      }
		  }
	  }
	  return null;
  }
  
  
  /**
   * @param lTag The LevelTag used by the StatusLevelTable
   * @return the name of the performance state (ie Normal, Degraded, etc).  This should be the
   * display name of getName of the LevelTag stored by the StatusLevelTable for the performance.
   */
  private static String getPerformance(LevelTag lTag){
	  return lTag.getName();
  }
  
  /**
   * @param sBlock the station object whose station layer name is required
   * @return the name of the station layer that the station is grouped into.
   */
  public static String getStationLayerName(StationInfoBlock sBlock){
	  return getStationLayerName(sBlock.getPerformance());
  }
  
  /**
   * @param lTag the status level whose station layer name is required
   * @return the name of the station layer that the status level is using.
   */
  public static String getStationLayerName(LevelTag lTag){
	  return getStationLayerName(getPerformance(lTag));
  }
  
  /**
   * This method is used to format the name of the station grouping layer.
   * @param performanceLevel the raw status level string as determined by the method getPerformance()
   * @return the correctly formatted name of a station layer
   */
  public static String getStationLayerName(String performanceLevel){
	  // String.valueOf turns a null level into "null", so the result is never null; "Degraded"
	  // gives "Degraded Stations".
	  StringBuilder nameBuilder = new StringBuilder(String.valueOf(performanceLevel));
	  nameBuilder.append(" Stations");
	  return nameBuilder.toString();
  }


  /**  
   * Selects the location of the given station on this handler's layer,
   * or clears the selection if the station is null.
   */
  public boolean newSelectedStationObj(StationInfoBlock newSelectedSta)
  {
    if(newSelectedSta != null)
    {
      //let us know if selectLocation thinks it succeeded.
      final Location locObj = getLocation(newSelectedSta.getName());
      // An unknown station name gives a null location, which is passed on like a clear request.
      return selectLocation(locObj, this, null);
    }
    return selectLocation((Location)null, this, null);
  }
  
	/**
	 * Reloads the data, updating the station information if the
	 * internal data structures already exist.
	 */
	public void reloadData() {
		// A recreate request refreshes every existing station and repaints, or builds empty tables
		// if none exist yet.
		createData(true);

	}
  
  /**
   * Handle a selected-location event by opening the station display
   * or updating the StationJList manager.
   */
  public boolean selectLocation(Location locObj,Object    source,MouseEvent evt)
  {
    // A call whose source is this handler is passed to the layer's own selection handling; other
    // calls are treated as map selections below.
    if(equals(source))
    {
      boolean successFlag = false;
      final LocationLayer locationLayer;
      if((locationLayer=getLayer()) instanceof LocationSelector)
      {
        if(((LocationSelector)locationLayer).selectLocation(locObj,this,evt))
          successFlag = true;
      }
      return successFlag;
    }
    // A null location is a request to clear the old selection, which the LocationSelector handling
    // does; nothing is done here.
    if(locObj == null) // must be calling to clear vestiges of selected
    {                  // location, so let the method in LocationSelector.java
      return true;     // handle it all.
    }
    
    // Only selections from a mouse event act: a right click selects the station in the list, any
    // other button opens its display.
    if(evt != null)  // only handle selections coming from a mouse event
    {
      if(SwingUtilities.isRightMouseButton(evt))
      {
        stationListManagerObj.setSelectedStationKeyStr(locObj.getName());
      }
      else
      {
        final Object appObj;
        if((appObj = locObj.getAppObject()) instanceof StationInfoBlock)
        {
          final StationInfoBlock sBlock = (StationInfoBlock)appObj;
          sBlock.openDetailOrSnapshotDisplay();
        }
      }
      return true;
    }
    // A non-null location without a mouse event is not handled.
    return false;
  }

  /**
   * Sets whether or not stations with unknown performance are displayed
   * and updates the station information.
   * @param displayFlag true to display unknown stations, false to hide them.
   */
  public void setdisplayUnknownStations(boolean displayFlag)
  {
	  this.displayUnknownStationsFlag = displayFlag;
	  // Refreshing the stations also requests a repaint, so the new setting takes effect on the
	  // next paint.
	  updateStationInfo();
  }
  
  /**
   * Set the properties for this handler.
   * @param prefix the String used to prefix the property names.
   * @param properties the properties to set.
   */
  public void setProperties(String prefix, Properties properties) {
      super.setProperties(prefix, properties);
      //get the scoped property prefix
      prefix = PropUtils.getScopedPropertyPrefix(prefix);
      //get marker properties
      locationMarkerObj.setProperties(prefix,properties);
      //get usage-level marker flag property
      usageLevelMarkerFlag = PropUtils.booleanFromProperties(properties,prefix+usageLevelMarkerProperty,DEF_USAGELVL_MKR_FLAG);

  }


  /**
   * Set a flag telling the handler whether or not to show the
   * location.  Calls the setShowLocation function on all the
   * locations in the handler.
   */
  public void setShowLocations(boolean set)
  {
    super.setShowLocations(set);

    // Before any station is added the tables do not exist, and only the handler-level setting
    // changes.
    if(locationTable == null)
    {
      return;
    }
    final Iterator it = locationTable.values().iterator();
    while(it.hasNext())
    {
      final Object obj;
      if((obj = it.next()) instanceof Location)
      {
        final Location locObj = (Location) obj;
        locObj.setShowLocation(set);
      }
    }
  }

  /**
   * Set a flag telling the handler whether or not to show the
   * name of the location.  Calls the setShowName function on all
   * the locations in the handler.
   */
  public void setShowNames(boolean set)
  {
    super.setShowNames(set);

    // Before any station is added the tables do not exist, and only the handler-level setting
    // changes.
    if(locationTable == null)
    {
      return;
    }
    final Iterator it = locationTable.values().iterator();
    while(it.hasNext())
    {
      final Object obj;
      if((obj = it.next()) instanceof Location)
      {
        final Location locObj = (Location) obj;
        locObj.setShowName(set);
      }
    }
  }

  /**
   * Set the reference to the StationListManager object.
   */
  public void setStationJListManager(StationJListManager stationListManagerObj)
  {
  	this.stationListManagerObj = stationListManagerObj;
    stationListManagerObj.addStationSelectionChangeListener(this);
  }
  
  /**
   * Create the internal data structures needed.
   * @param reCreateFlag if true and the data structures already exist
   *                     then the station information is updated
   */
  private void createData(boolean reCreateFlag)
  {
    // The fast path reads the flag without the lock; once data exists, only a recreate request
    // goes further.
    if(!reCreateFlag && dataCreatedFlag)
      return;
    synchronized(dataSyncObj)
    {
      // New tables and quad tree are built only when one of them is missing; otherwise a recreate
      // request refreshes the existing stations.
      if(locationTable == null || stationsTable == null ||
         quadTreeObj == null)
      {
        locationTable = new Hashtable();
        stationsTable = new Hashtable();
        // The quad tree spans the whole globe, from latitude 90 to -90 and longitude -180 to 180.
        quadTreeObj = new QuadTree(90f,-180f,-90f,180f,100,50f);
      }
      else if(reCreateFlag)
        updateStationInfo();
      dataCreatedFlag = true;
    }
  }
  
  /**
   * Add a new location object to the handler's station table, quad
   * tree, etc.
   * @param sBlock StationInfoBlock object to use, or null if none
   * @param lat Latitude of the new location
   * @param lon Longitude of the new location
   * @param name Name of the new location
   * @param colorObj The color that the station is drawn in or null for the default color
   * @return false
   */
  private boolean addLocation(StationInfoBlock sBlock, float lat, float lon, String name, Color colorObj)
  {
    // Builds the tables on first use; later calls return at once.
    createData(false);

    final Location locObj = createLocationGraphic(sBlock,lat,lon,name,colorObj);
    locationTable.put(name,locObj);
    stationsTable.put(name,sBlock);
    // A location with NaN coordinates, or at exactly 0,0, is kept in both tables for lookup and
    // selection but is never put in the quad tree, so it is not drawn.
    if(!Float.isNaN(lat) && !Float.isNaN(lon) && !(lat == 0.0F && lon == 0.0F)){
    	quadTreeObj.put(lat,lon,locObj);
    }
    // Always returns false.
    return false;
  }

  /**
   * Add or remove a station object to/from the station table, quad
   * tree, etc.
   * @param sBlock StationInfoBlock object
   * @param addFlag true if station should be added, false if station
   *                should be removed
   */
  private void addRemoveStation(StationInfoBlock sBlock, boolean addFlag)
  {
    final String nameStr = sBlock.getName();
    if(addFlag)  //attempting to add
    {
      final LatLonPoint latLonPoint = getLatLonPoint(sBlock);
      final float latValue = (float)latLonPoint.getLatitude();
      final float lonValue = (float)latLonPoint.getLongitude();
      final Color colorObj = sBlock.getStationColor();
      addLocation(sBlock,latValue,lonValue,nameStr,colorObj);
    }
    else  //attempting to remove
    {
      removeLocation(nameStr);
    }
  }

  /**
   * @param sBlock
   * @return lat/lon point of station object
   */
  protected LatLonPoint getLatLonPoint(StationInfoBlock sBlock)
  {
    float latValue = Float.NaN;
    float lonValue = Float.NaN;
    // Station info is initialised unless extended station updates are in use.
    if(!sBlock.isExtendedStationUpdates())
    {
      sBlock.initStationInfo();
    }
    latValue = sBlock.getLatitude();
    // Longitude is read only for a valid latitude, so an invalid latitude gives a point of NaN,
    // NaN.
    if(!Float.isNaN(latValue))  //if valid latitude value then...
    {
      lonValue = sBlock.getLongitude();
    }
    return new LatLonPoint(latValue,lonValue);
  }

  /**
   * Determines whether the current thread has been terminated.
   * @return true if the current thread is terminated, interrupted
   * or no longer alive, false otherwise.
   */ 
  private boolean isTerminated()
  {
    final Thread currentThreadObj = Thread.currentThread();
    if(currentThreadObj instanceof IstiThread)
      return ((IstiThread)currentThreadObj).isTerminated();
    //for other threads check the interrupted and alive states
    // (note that Thread.interrupted() clears the interrupted status)
    return(Thread.interrupted() || !currentThreadObj.isAlive());
  }

  /**
   * Give up the processor for a short time to other threads.
   */
  private void yield()
  {
    // The yield is skipped on the Swing event thread.
    if(!SwingUtilities.isEventDispatchThread())  // we are not on the swing thread
      Thread.currentThread().yield();
  }

  /**
   * Add or remove a list of station objects to/from the station
   * table, quad tree, etc.
   * @param addStations collection of StationInfoBlock objects
   * to add, or null if none
   * @param removeStations collection of StationInfoBlock objects
   * to remove, or null if none
   */ 
  public void addRemoveStations(Collection addStations, Collection removeStations)
  {
    // The whole batch runs under the data lock, and removals come before additions, so a station
    // in both collections ends up present.
    synchronized(dataSyncObj)
    {
      if(removeStations != null)
      {
        final Iterator removeStationsIterator = removeStations.iterator();
        while(!isTerminated() && removeStationsIterator.hasNext())
        {
          final Object obj;
          if((obj = removeStationsIterator.next()) instanceof StationInfoBlock)
          {
            final StationInfoBlock sBlock = (StationInfoBlock)obj;
            addRemoveStation(sBlock,false);
          }
        }
        // For a thread that is not an IstiThread, this check sees only an interrupt that arrived
        // after the loop's own check.
        if(isTerminated())
          return;
      }
      if(addStations != null)
      {
        final Iterator addStationsIterator = addStations.iterator();
        while(!isTerminated() && addStationsIterator.hasNext())
        {
          final Object obj;
          if((obj = addStationsIterator.next()) instanceof StationInfoBlock)
          {
            final StationInfoBlock sBlock = (StationInfoBlock)obj;
            addRemoveStation(sBlock,true);
            // Returns without repainting when the thread is terminated partway through the
            // additions.
            if(isTerminated())
              return;
          }
        }
      }
    }
    // The repaint request is made outside the lock, and only when the batch ran to completion.
    repaintStationsLayer();
  }
  
  /**
   * This method looks up the station in the internal stations hash table.  If the station
   * is found, then it is returned.
   * @param name the string that was used to key the station in the table.
   * @return the station matching the key or null if none matches.
   */
  protected StationInfoBlock getStation(String name)
  {
    // Returns null until the first station is added, because the table is created then.
    if(stationsTable != null)
    {
      final Object obj;
      if((obj = stationsTable.get(name)) instanceof StationInfoBlock)
        return (StationInfoBlock)obj;
    }
    return null;
  }

  /**
   * @return a collection of all the StationInfoBlocks stored by this layer's handler
   */
  protected Collection getStations()
  {
    if(stationsTable == null)
      return null;
    // Returns a copy, so callers can iterate it while the table is changed.
    return new Vector(stationsTable.values());
  }
  
  
  //creates the marker graphic for a station location:
  protected OMGraphic createMarkerGraphic(float lat, float lon, StationInfoBlock sBlock)
  {
    int markerSize = locationMarkerObj.getMarkerSize();
    if(markerSize == 0)
      markerSize = defaultMarkerSize;
    String markerType = locationMarkerObj.getMarkerType();
    
	// With the usage-level flag set, a level symbol text replaces the configured marker type with
	// a "Text:" marker.
	if (usageLevelMarkerFlag)
	{	//marker with level-specific information is to be used
		StationSymbolInformation ssi = new StationSymbolInformation(sBlock);
		if (ssi.symbolText != null)	//information provides symbol text
			markerType = "Text:" + ssi.symbolText;
	}
	// A missing marker type falls back to "Triangle".
	if (markerType == null)	//no marker type specified
		markerType = defaultMarkerType;	//use default marker type
    
   	//return marker graphic object
    return IstiLocationMarker.createMarkerGraphic(lat,lon,
                                                    markerSize,markerType);
  }

  private Location createLocationGraphic(StationInfoBlock sBlock,
                                         float lat, float lon,
                                         String name, Color colorObj)
  {
    final OMGraphic locationMarker = createMarkerGraphic(lat,lon,sBlock);
    final Location locObj = new StationLocation(sBlock,
                                                 lat,lon,name,locationMarker);
    locObj.setAppObject(sBlock);
    updateLocationGraphic(locObj,colorObj,false);
    return locObj;
  }
  
  /**
   * @param locObj the LocationObject containing the station information
   * @param colorObj The color used for the station (null for default)
   * @param recreateLocationMarkerFlag true to recreate the marker of the station.
   */
  private void updateLocationGraphic(
      Location locObj,Color colorObj,boolean recreateLocationMarkerFlag)
  {
    StationInfoBlock sBlock = null;
    StatusLevelTag sLevel = null;
    boolean locChangeFlag = false;
    final Object appObj = locObj.getAppObject();
    if(appObj instanceof StationInfoBlock)
    {
      sBlock = (StationInfoBlock)appObj;
        //get/set general-usage color information:
      sLevel = sBlock.getStatusLevel();
      final LatLonPoint latLonPoint = getLatLonPoint(sBlock);
      final float latValue = (float)latLonPoint.getLatitude();
      final float lonValue = (float)latLonPoint.getLongitude();
      // Float.compare treats two NaN values as equal, so a station that stays without a position
      // is not counted as moved.
      if(Float.compare(latValue,locObj.lat) != 0 ||
         Float.compare(lonValue,locObj.lon) != 0)
      {  //new location latitude and longitude
          //remove from quad tree before location update:
        if(!Float.isNaN(locObj.lat) && !Float.isNaN(locObj.lon)){
        	// The quad tree is searched by coordinates, so the entry must be removed at the old
        	// position before setLocation changes it; removing afterwards would look in the wrong
        	// place.
        	quadTreeObj.remove(locObj.lat,locObj.lon,locObj);
        }
        locChangeFlag = true;
        locObj.setLocation(latValue,lonValue);
          //set station-marker update-flag:
        recreateLocationMarkerFlag = true;
        //add into quad tree after location update:
        if(!Float.isNaN(latValue) && !Float.isNaN(lonValue)){
        	quadTreeObj.put(latValue,lonValue,locObj);
        }
      }
    }
    // The marker is always recreated when the location moved, whatever the caller passed.
    if(recreateLocationMarkerFlag)
    {      //symbol-update flag is set
      locObj.setLocationMarker(createMarkerGraphic(
                                         locObj.lat,locObj.lon,sBlock));
    }
    // Reapplies this handler's current show-location and show-name settings to the updated
    // location.
    locObj.setShowLocation(isShowLocations());
    locObj.setShowName(isShowNames());
    locObj.setLocationHandler(this);
    updateLocationColor(locObj,colorObj,sLevel);
    // When the selected station has moved, it is selected again so the selection follows its new
    // position.
    if(locChangeFlag && stationListManagerObj != null)
    {          //new location for previous selected station
      final Object selStationObj =
                                stationListManagerObj.getSelectedStationObj();
      if((selStationObj instanceof StationInfoBlock) &&
         selStationObj.equals(appObj))
      {            //selected station with restored location
        selectLocation(locObj,this,null);
      }
    }
  }
  
  /**
   * Remove a location from the station table, quad tree, etc.
   * @param name Name of the location to remove
   * @return false
   */
  private boolean removeLocation(String name)
  {
    if(locationTable != null)
    {
      final Object obj = locationTable.remove(name);
      // Both tables are keyed by the same name, so they are removed together.
      stationsTable.remove(name);
      if(quadTreeObj != null && (obj instanceof Location))
      {
        final Location locObj = (Location)obj;
        // Removal uses the coordinates stored in the location, which updateLocationGraphic keeps
        // equal to its quad tree position.
        quadTreeObj.remove(locObj.lat,locObj.lon,locObj);
      }
    }
    // Always returns false.
    return false;
  }

  /**
   * Notify the paint method that something significant happened
   * in the data structures, so the graphics need to be redrawn.
   */
  protected void repaintStationsLayer()
  {
	// Sorting is deferred to the next getUnfiltered call instead of being done here.
	if(sortByStatusFlag){
		//notify to resort the data with QuadTree
		resortNeededFlag = true;
	}
    final LocationLayer locLayerObj;
    // Without a layer, only the sort flag and the yield take effect.
    if((locLayerObj = getLayer()) != null)
    {
      locLayerObj.doPrepare();
    }
    yield();
  }

  
  /**
   * Update the station information for a particular location in the station
   * table, quad tree, etc.
   * @param name Name of the location
   * @param newColorObj new color for this location
   * @return false
   */
  private boolean updateLocation(String name, Color newColorObj)
  {
    if(locationTable != null)
    {
      final Object obj;
      if((obj=locationTable.get(name)) != null)
      {
        // Locations are refreshed only while the quad tree exists, since a move updates the tree.
        if(quadTreeObj != null && (obj instanceof Location))
        {
          final Location locObj = (Location)obj;
          updateLocationGraphic(locObj,newColorObj,true);
        }
      }
    }
    return false;
  }
  
  /**
	 * This method changes the color of the location using newColorObj if it is not null
	 * or using the location color of this handler.
	 * @param locObj The location object to be updated.
	 * @param newColorObj The new color object to be assigned to the location.
	 * @param sLevel The level tag of the level the station belongs to.  This should be null if
	 * the station is not in use according to the level tag table.
	 */
  protected void updateLocationColor(Location locObj,Color newColorObj,StatusLevelTag sLevel)
  {
    Color colorObj = newColorObj;
    if(colorObj == null)  //no event-table color
    {                     //get color from properties
      colorObj = getLocationColor();
    }

    locObj.setLocationPaint(colorObj);
    final OMGraphic locationMarker;
    if((locationMarker=locObj.getLocationMarker()) != null)
    {
      Color lineColorObj = null;
      if(!(locationMarker instanceof OMText))
      {        //location object not text (is graphics object)
    	// StationSymbolInformation decides from the colour and level whether the marker is filled
    	// or drawn as an outline only.
    	if(StationSymbolInformation.isFilled(colorObj,sLevel)){
    		locationMarker.setFillPaint(colorObj);
    	}
    	else{
       		locationMarker.setFillPaint(null);
    	}
        // Graphic markers get a black outline; text markers have no outline, so their line colour
        // is the station colour.
        lineColorObj = locationLineColor;
      }
      else  //location object is text  (set line color to station color)
      {    //(here "line" is applied to the text "fill" color)
        lineColorObj = colorObj;
      }
      locationMarker.setLinePaint(lineColorObj);
    }    
    // The label's line colour is the value getUnfiltered compares against this layer's level
    // colour, so a station appears only on the layer whose level colour equals its station colour.
    locObj.getLabel().setLinePaint(colorObj);
  }

  /**
   * Scans all the stations in the station table, and retrieves station
   * information.  Call this function when station information is changed
   * outside this module.
   */
  protected void updateStationInfo()
  {
    final Collection stations = getStations();
    // Before any station is added there is no collection, and no repaint is requested.
    if(stations != null)
    {          //station collection available
      updateStationInfo(stations);
    }
  }

  public void updateStationInfo(Collection stations)
  {
    synchronized(dataSyncObj)
    {
      final Iterator stationsIterator = stations.iterator();
      while(!isTerminated() && stationsIterator.hasNext())
      {
        final Object obj;
        if((obj = stationsIterator.next()) instanceof StationInfoBlock)
        {
          final StationInfoBlock sBlock = (StationInfoBlock)obj;
          final String nameStr = sBlock.getName();
          //retrieve color to assign to this station location
          final Color colorObj = sBlock.getStationColor();
          updateLocation(nameStr,colorObj);
        }
      }
    }
    repaintStationsLayer();
  }
  
  /**
   * Sorts all the stations in the station table, by the status level table levels
   * The stations information is not changed - only the order in which the stations
   * are added to the quadtree used internally by the station location handler
   * It is important to repaint the map after calling this method so that the changes
   * are seen.
   */
  protected void sortStationsByStatus()
{
Map localLocationTable;
// The table reference is taken before locking; nothing is sorted if data has not been created yet.
if((localLocationTable = locationTable) != null){
synchronized(dataSyncObj)
{
  Iterator locsIterObj = localLocationTable.values().iterator();
  // Groups locations by status tag; the entry order of this table is the order in which the groups
  // are put back into the quad tree.
  final FifoHashtable sortTableObj = new FifoHashtable();
  while(locsIterObj.hasNext())
  {
    Object obj;
    
    if((obj = locsIterObj.next()) instanceof GeneralLocation)
    {
      final GeneralLocation locObj = (GeneralLocation)obj;
      if((obj = locObj.getAppObject()) instanceof StationInfoBlock)
      {
        StatusLevelTag tagObj;
        if((tagObj = ((StationInfoBlock)obj).getStatusLevel())
        		                                                == null)
        {  //unknown status tag found; use default tag instead
          // Stations without a status level are grouped under the unknown tag rather than dropped.
          tagObj = StatusLevelTag.getUnknownStatusTag();
        }
        if((obj = sortTableObj.get(tagObj)) == null)
        {
          final ArrayList listObj;
          (listObj = new ArrayList()).add(locObj);
          sortTableObj.putSort(tagObj,listObj,true);
        }
        else
        {
          ((ArrayList)obj).add(locObj);
        }
      }
    }
  }
  
  //rebuild the quad tree only if more than one status level is present
  if(sortTableObj.size() > 1)
  {
      // After the clear, only GeneralLocation entries whose app object is a StationInfoBlock go
      // back in; entries of any other type stay out of the tree.
      quadTreeObj.clear();
      //rebuild the quad tree in sorted order (by status level)
      final Iterator sortTableIter;
      for(sortTableIter = sortTableObj.entrySet().iterator();
                                            sortTableIter.hasNext();){
          //iterate over all the performance levels
          final ArrayList tableObj = (ArrayList)(((Map.Entry)sortTableIter.next()).getValue());
          
          //add all the stations with this performance level to the quad tree
          for(locsIterObj=tableObj.iterator();locsIterObj.hasNext();)
          {
              final GeneralLocation locObj = (GeneralLocation)locsIterObj.next();
              // Uses the same exclusions as addLocation (NaN or exactly 0,0) so a rebuild does not
              // draw locations that were never in the tree.
              if(!Float.isNaN(locObj.lat) && !Float.isNaN(locObj.lon)
                      && !(locObj.lat == 0.0F && locObj.lon == 0.0F))
                  quadTreeObj.put(locObj.lat,locObj.lon,locObj);
          }
      }
  }
    }
  }
}
}
