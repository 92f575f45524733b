package com.fendalia.trinetwatch.gui.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.layer.location.Location;
import com.bbn.openmap.layer.location.LocationLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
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

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.SwingUtilities;

/**
 * Class StationLocationHandler Handles showing stations and station
 * information on the map in an IstiLocationLayer.
 */
public class StationLocationHandler extends FilteredLocationHandler
											implements StationJListManager.StationSelectionChangeListener,
														LocationSelector
{
	/** Property flag for using usage-level character for marker symbol. */
	public static final String usageLevelMarkerProperty = "usageLevelMarker";
	/** Default array element value for usage-level marker flag. */
	public static final boolean DEF_USAGELVL_MKR_FLAG = true;

	public static final String defaultViewNoneScale = "4.0E8";

	private Box box = null;

	protected static final String defaultMarkerType = "Triangle";

	/**
	 * Mapping of station name RegExp -> marker info.
	 */
	private static volatile StationMarkerInfo[] _markerInfoArray;

	/**
	 * Create a LocationLayer with a StationLocationHandler.
	 *
	 * @param layerName The performance value the layer is created for
	 * @param props Properties or Preferences for Layer configuration
	 * @return a LocationLayer
	 */
	private static LocationLayer createStationLocationLayer(String layerName,
															Properties props)
	{
		String classKey = "class";
		String lKey = layerName.toLowerCase();
		String lHandlerKey = lKey + "StationsHandler";
		String prettyName = getStationLayerName(layerName);

		String lLayerKey = lKey + "Stations";

		lKey = PropUtils.getScopedPropertyPrefix(lLayerKey);

		props.setProperty(lKey + classKey, IstiLocationLayer.class.getName());
		props.setProperty(lKey + "locationHandlers", lHandlerKey);
		props.setProperty(lKey + "prettyName", prettyName);
		props.setProperty(lKey + "selectLocationEnabled",
									Boolean.TRUE.toString());
		props.setProperty(lKey + "showSelectedLocationEnabled",
									Boolean.TRUE.toString());
		props.setProperty(lKey + "toolTipEnabled",
									Boolean.TRUE.toString());

		lKey = PropUtils.getScopedPropertyPrefix(lHandlerKey);

		props.setProperty(lKey + classKey, StationLocationHandler.class.getName());
		// A markerSize of "0" makes createMarkerGraphic fall back to defaultMarkerSize.
		props.setProperty(lKey + "markerSize", "0");
		props.setProperty(lKey + "viewNoneScale",
									defaultViewNoneScale);

		LocationLayer layer = new IstiLocationLayer();

		layer.setProperties(lLayerKey, props);

		return layer;
	}

	/**
	 * Create the location handlers based on the performance values in the status
	 * level tables.
	 * 
	 * @param layerHandler The IstiLayerHandler
	 */
	public static void createStationLocationLayers(IstiLayerHandler layerHandler)
	{
		StatusLevelTable sLevelTable = StatusUsageTables.getStatusLevelTable();
		if (sLevelTable == null)
		{
			return;
		}

		// Map for preserving layer name/performance value mapping

		Map stationLocationLayerInfo = new HashMap();

		// Loop through levels and build list

		int val;
		int minVal = sLevelTable.getMinTagValue();
		int maxVal = sLevelTable.getMaxTagValue();
		LevelTag lTag;
		String layerName;
		String performanceValue;

		// Levels are scanned across the full min..max range, and gaps with no tag are skipped.
		// Layer names are the keys, so two tags with the same name yield a single layer.
		for (val = minVal; val <= maxVal; val++)
		{
			if ((lTag = sLevelTable.get(val)) != null)
			{
				layerName = getStationLayerName(lTag);
				performanceValue = getPerformance(lTag);

				stationLocationLayerInfo.put(layerName, performanceValue);
			}
		}

		// Get the current list of station location layers

		Layer[] layers = layerHandler.getLayers();

		// Go through the Layer list and remove the station layers that don't
		// have a performance definition in the status level table properties.

		if (layers != null)
		{
			for (int i = 0; i < layers.length; i++)
			{
				Layer layer = layers[i];

				// Layer type 2 is the value ClientLayersMenu reports here for station layers. Only
				// those layers are pruned.
				if (ClientLayersMenu.getLayerType(layer) == 2)
				{
					if (!stationLocationLayerInfo.containsKey(layer.getName()))
					{
						layerHandler.removeLayer(layer);
					}
				}
			}
		}

		int lastPosition;
		int newPosition;
		newPosition = 0;

		// HashMap iteration order is unspecified, so the positions given to new layers depend on
		// the order the keys happen to come out in.
		for (Iterator iter = stationLocationLayerInfo.keySet().iterator(); iter.hasNext();)
		{
			layerName = iter.next().toString();

			// A missing layer is created at newPosition, and later new layers stack after it. An
			// existing layer that is not "Unknown" moves the insert point to just below itself.
			if ((lastPosition = layerHandler.getLayerPosition(layerName)) < 0)
			{
				performanceValue = stationLocationLayerInfo.get(layerName)
														.toString();

				Properties props = new Properties();

				layerHandler.addLayer(createStationLocationLayer(performanceValue, props),
										newPosition);
				++newPosition;
			}
			else
			{
				/*
				 * Put new layers underneath the Unknown stations layers.
				 */

				if (!layerName.startsWith("Unknown"))
				{
					newPosition = lastPosition + 1;
				}
			}
		}
	}

	/**
	 * Return performance value from a LevelTag object.
	 *
	 * @param lTag The LevelTag
	 * @return The performance value as a String
	 */
	private static String getPerformance(LevelTag lTag)
	{
		return lTag.getName();
	}


	/**
	 * Get a station location name based on the LevelTag.  This also shows up
	 * as the layer name in the Layer Control.
	 *
	 * @param lTag the LevelTag
	 * @return the StationLocationHandler name
	 */
	public static String getStationLayerName(LevelTag lTag)
	{
		return (getStationLayerName(getPerformance(lTag)));
	}

	/**
	 * Get a station location name based on the StationInfoBlock.  This also
	 * shows up as the layer name in the Layer Control.
	 *
	 * @param sBlock the StationInfoBlock
	 * @return the StationLocationHandler name
	 */
	public static String getStationLayerName(StationInfoBlock sBlock)
	{
		return (getStationLayerName(sBlock.getPerformance()));
	}

	/**
	 * getStationLayerName Return a station location name based on the
	 * performance value.
	 *
	 * @param pVal the performance value
	 * @return the StationLocationHandler name
	 */
	public static String getStationLayerName(String pVal)
	{
		return (pVal + " Stations");
	}

	/**
	 * Parse a list of station name RegExps and marker type pairs into
	 * an array and set them in _markerInfoArray.
	 * <P>
	 * The list must contain an even number of elements - the first is a RegExp
	 * that matches the station name, the second is the marker type, the third is
	 * the next RegExp, and so on.
	 *
	 * @param markerTypeListStr the list of station name RegExp and marker type
	 *        pairs.
	 * @return true if successful.
	 */
	public static boolean setMarkerTypes(String markerTypeListStr)
	{
		try
		{
			List<String> sortedList = new ArrayList<String>();
			UtilFns.split(markerTypeListStr, sortedList, ' ', true);
			int lenFull = sortedList.size();

			// The pairs must be complete. An odd token count rejects the whole list and leaves the
			// previous array in place.
			if ((lenFull % 2) != 0)
			{
				return false;
			}

			int lenMarkers = lenFull / 2;
			int ix = 0;
			StationMarkerInfo[] markerInfoArray = new StationMarkerInfo[lenMarkers];

			for (int iy = 0; iy < lenFull;)
			{
				String regExStr = sortedList.get(iy++);
				String markerType = sortedList.get(iy++);

				markerInfoArray[ix++] = new StationMarkerInfo(regExStr, markerType);
			}

			// The array is fully built before it is published through the volatile field, so
			// readers see either the old array or the complete new one.
			_markerInfoArray = markerInfoArray;

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Get marker information for a station.
	 *
	 * @param name the name of the station
	 * @return the corresponding StationMarkerInfo, or null if there is none.
	 */
	private static StationMarkerInfo getMarkerInfo(String name)
	{
		StationMarkerInfo[] markerInfoArray = _markerInfoArray;

		if (markerInfoArray != null)
		{
			// The first matching pattern wins, so list order sets priority.
			for (int ix = 0; ix < markerInfoArray.length; ix++)
			{
				StationMarkerInfo markerInfo = markerInfoArray[ix];

				if (markerInfo.matches(name))
				{
					return markerInfo;
				}
			}
		}

		return null;
	}

	private final int defaultMarkerSize = 5;
	private final IstiLocationMarker locationMarkerObj =
			new IstiLocationMarker(0, defaultMarkerType);
	private boolean usageLevelMarkerFlag = DEF_USAGELVL_MKR_FLAG; // use usage-level character for marker
	private StationJListManager stationListManagerObj = null;
	private Map locationTable = null;
	private Map stationsTable = null;
	private QuadTree quadTreeObj = null;
	private boolean dataCreatedFlag = false;
	private final Object dataSyncObj = new Object();
	private Color performanceColorObj = null;
	private final Color locationLineColor = Color.black;
	private boolean displayUnknownStationsFlag = true;
	private final boolean sortByStatusFlag;
	private boolean resortNeededFlag;

	/**
	 * Create a StationLocationHandler object.
	 */
	public StationLocationHandler()
	{
		this(false);
	}

	/**
	 * Create a StationLocationHandler object.
	 * @param sortByStatusFlag if true then stations are sorted by their status priority
	 */
	public StationLocationHandler(boolean sortByStatusFlag)
	{
		super();
		this.sortByStatusFlag = sortByStatusFlag;
		resortNeededFlag = sortByStatusFlag;
	}

	/**
	 * Add a location to this StationLocationHandler.
	 *
	 * @param sBlock the info block associated with this Location
	 * @param lat the latitude of the new location
	 * @param lon the longitude of the new location
	 * @param name the name of the new location
	 * @param colorObj the paint to outline the location with
	 * @return always false
	 */
	private boolean addLocation(StationInfoBlock sBlock, double lat, double lon,
									String name, Color colorObj)
	{
		createData(false);

		Location locObj = createLocationGraphic(sBlock, lat, lon, name, colorObj);

		locationTable.put(name, locObj);
		stationsTable.put(name, sBlock);

		// Stations with a NaN coordinate, or at exactly lat 0 and lon 0, are still stored by name
		// but get no QuadTree entry. They stay selectable by name but do not appear in area
		// queries.
		if (!Double.isNaN(lat) && !Double.isNaN(lon)
			&& !(lat == 0 && lon == 0))
		{
			quadTreeObj.put(lat, lon, locObj);
		}

		return false;
	}

	/**
	 * Add or remove a station.
	 *
	 * @param sBlock the StationInfoBlock for the station
	 * @param addFlag true to add the station, false to remove
	 */
	private void addRemoveStation(StationInfoBlock sBlock, boolean addFlag)
	{
		String nameStr = sBlock.getName();

		if (addFlag)
		{
			Point2D latLonPoint = getLatLonPoint(sBlock);
			double lat = latLonPoint.getY();
			double lon = latLonPoint.getX();
			Color colorObj = sBlock.getStationColor();

			addLocation(sBlock, lat, lon, nameStr, colorObj);
		}
		else
		{
			removeLocation(nameStr);
		}
	}

	/**
	 * Add or remove a list of stations.
	 *
	 * @param addStations the stations to add, or null
	 * @param removeStations the stations to remove, or null
	 */
	public void addRemoveStations(Collection addStations,
									Collection removeStations)
	{
		synchronized (dataSyncObj)
		{
			Object stationObj;

			// Removals run before additions, so a station listed in both collections ends up
			// present.
			if (removeStations != null)
			{
				Iterator removeStationsIterator = removeStations.iterator();

				// The loop stops early if the worker thread is terminated. An early return also
				// skips the repaint below.
				while (!isTerminated() && removeStationsIterator.hasNext())
				{
					if ((stationObj = removeStationsIterator.next()) instanceof StationInfoBlock)
					{
						StationInfoBlock sBlock = (StationInfoBlock)stationObj;

						addRemoveStation(sBlock, false);
					}
				}

				if (isTerminated())
				{
					return;
				}
			}

			if (addStations != null)
			{
				Iterator addStationsIterator = addStations.iterator();

				while (!isTerminated() && addStationsIterator.hasNext())
				{
					if ((stationObj = addStationsIterator.next()) instanceof StationInfoBlock)
					{
						StationInfoBlock sBlock = (StationInfoBlock)stationObj;

						addRemoveStation(sBlock, true);
						if (isTerminated())
						{
							return;
						}
					}
				}
			}
		}
		// The repaint runs outside the lock, so the layer can read data while this thread yields.
		repaintStationsLayer();
	}

	/**
	 * Create or re-create data items.
	 *
	 * @param reloadFlag if true then existing data will be re-loaded with
	 *                   current info, if false then data is only created if
	 *                   not yet created
	 */
	private void createData(boolean reloadFlag)
	{
		// This fast path skips the lock once the data exists. Only a reload, or the first call,
		// takes dataSyncObj.
		if (!reloadFlag && dataCreatedFlag)
		{
			return;
		}

		synchronized (dataSyncObj)
		{
			// If any table is missing, all three are created fresh. The bounds cover the whole
			// globe, 90 to -90 latitude and -180 to 180 longitude.
			if (locationTable == null || stationsTable == null ||
																		 quadTreeObj == null)
			{
				locationTable = new Hashtable();
				stationsTable = new Hashtable();

				quadTreeObj =
						new QuadTree(90.0, -180.0, -90.0, 180.0, 100, 50.0);
			}
			else if (reloadFlag)
			{
				updateStationInfo();
			}

			dataCreatedFlag = true;
		}
	}

	/**
	 * Create a Location from the given lat, lon, name and color.
	 *
	 * @param sBlock the StationInfoBlock object associated with this Location
	 * @param lat the latitude of the new location
	 * @param lon the longitude of the new location
	 * @param name the name of the new location
	 * @param colorObj the paint to outline the location with
	 * @return the new Location
	 */
	private Location createLocationGraphic(StationInfoBlock sBlock, double lat,
												double lon, String name, Color colorObj)
	{
		OMGraphic locationMarker = createMarkerGraphic(lat, lon, sBlock);
		Location locObj = new StationLocation(sBlock, lat, lon, name, locationMarker);

		locObj.setAppObject(sBlock);
		updateLocationGraphic(locObj, colorObj, false);

		return locObj;
	}

	/**
	 * Create marker-graphic object.
	 *
	 * @param lat latitude for marker
	 * @param lon longitude for marker
	 * @param sBlock Station information block, to get performance value from
	 * @return marker graphic object for station
	 */
	protected OMGraphic createMarkerGraphic(double lat, double lon,
																					StationInfoBlock sBlock)
	{
		String name = null;
		String markerType = null;
		int markerSize = 0;

		if (sBlock != null)
		{
			if ((name = sBlock.getName()) != null)
			{
				StationMarkerInfo markerInfo = getMarkerInfo(name);

				if (markerInfo != null)
				{
					markerType = markerInfo.markerType;
					markerSize = markerInfo.markerSize;
				}
			}
		}
		// Marker size falls back from the per-station pattern, to the configured marker size, to
		// defaultMarkerSize of 5. The handler property sets markerSize to "0", so the default of 5
		// is normally used.
		if (markerSize == 0)
		{
			markerSize = locationMarkerObj.getMarkerSize();
		}
		if (markerSize == 0)
		{
			markerSize = defaultMarkerSize;
		}
		// Marker type falls back from the per-station pattern, to the usage-level text symbol when
		// enabled, to the configured type, and then to "Triangle".
		if (markerType == null)
		{
			markerType = locationMarkerObj.getMarkerType();

			if (usageLevelMarkerFlag)
			{
				StationSymbolInformation ssi = new StationSymbolInformation(sBlock);

				if (ssi.symbolText != null)
				{
					// A "Text:" prefix asks for a text marker showing the usage-level symbol. It
					// replaces the configured marker type.
					markerType = "Text:" + ssi.symbolText;
				}
			}
		}
		if (markerType == null)
		{
			markerType = defaultMarkerType;
		}

		return (IstiLocationMarker.createMarkerGraphic(lat, lon, markerSize, markerType));
	}

	/**
	 * Get a Point2D object representing a lat/lon location for the given
	 * StationInfoBlock.
	 * @param sBlock the StationInfoBlock to process
	 * @return the Point2D object
	 */
	protected Point2D getLatLonPoint(StationInfoBlock sBlock)
	{
		double lat = Double.NaN;
		double lon = Double.NaN;

		// Station info is initialized here unless extended updates supply it.
		if (!sBlock.isExtendedStationUpdates())
		{
			sBlock.initStationInfo();
		}

		lat = sBlock.getLatitude();

		// Longitude is read only when latitude is valid. Otherwise both stay NaN, and the point is
		// skipped by every QuadTree insert.
		if (!Double.isNaN(lat))
		{
			lon = sBlock.getLongitude();
		}

		// Point2D holds x as longitude and y as latitude, and callers read it back in that order.
		return new Point2D.Double(lon, lat);
	}

	/**
	 * Get location with given name.
	 *
	 * @param name the name of the Location to return
	 * @return the Location with the given name, or null if none
	 */
	public Location getLocation(String name)
	{
		if (locationTable != null)
		{
			Object locationObj = locationTable.get(name);

			if (locationObj instanceof Location)
			{
				return (Location)locationObj;
			}
		}
		return null;
	}

	/**
	 * Get the color associated with the performance specified by the layer.
	 * @return the Color
	 */
	protected Color getPerformanceColor()
	{
		LocationLayer locationLayer = getLayer();
		Color retVal = null;

		if (locationLayer != null)
		{
			String layerName = locationLayer.getName();
			StatusLevelTable sLevelTable = StatusUsageTables.getStatusLevelTable();

			if (sLevelTable != null)
			{
				int val;
				int minVal = sLevelTable.getMinTagValue();
				int maxVal = sLevelTable.getMaxTagValue();
				LevelTag lTag;

				// The scan runs from the highest level value downward, so when two tags share a
				// layer name the higher value's color is used.
				for (val = maxVal; val >= minVal; val--)
				{
					if ((lTag = sLevelTable.get(val)) != null)
					{
						String stationLayerName = getStationLayerName(lTag);

						if (stationLayerName != null)
						{
							if (stationLayerName.equals(layerName))
							{
								retVal = new Color(lTag.getColorRGB());
								break;
							}
						}
					}
				}
			}
		}

		return retVal;
	}

	public Properties getProperties(Properties props)
	{
		props = super.getProperties(props);

		String prefix = PropUtils.getScopedPropertyPrefix(this);

		props.put(prefix + "class", getClass()
								.getName());
		locationMarkerObj.getProperties(prefix, props);

		props.setProperty(prefix + usageLevelMarkerProperty,
								com.fendalia.util.UtilFns.booleanToString(
									usageLevelMarkerFlag));

		return props;
	}

	public Properties getPropertyInfo(Properties list)
	{
		list = super.getPropertyInfo(list);

		locationMarkerObj.getPropertyInfo(list);

		list.setProperty(usageLevelMarkerProperty,
								"Enables usage-level character for marker symbol");

		return list;
	}

	/**
	 * Return station information with given name.
	 *
	 * @param name the name of the station to be returned
	 * @return the StationInfoBlock for station with the given name,
	 *         or null if none found
	 */
	protected StationInfoBlock getStation(String name)
	{
		if (stationsTable != null)
		{
			Object stationObj = stationsTable.get(name);

			if (stationObj instanceof StationInfoBlock)
			{
				return (StationInfoBlock)stationObj;
			}
		}
		return null;
	}

	/**
	 * Return a Collection of StationInfoBlock objects.
	 *
	 * @return the Collection
	 */
	protected Collection getStations()
	{
		if (stationsTable == null)
		{
			return null;
		}
		return new Vector(stationsTable.values());
	}

	/**
	 * Adds the Location objects within the given area to the OMGraphicList,
	 * filtered by the performance color of the layer and the
	 * display-unknown-stations setting.
	 *
	 * @param nwLat the north west coordinate for the area of interest
	 * @param nwLon the north west coordinate for the area of interest
	 * @param seLat the south east coordinate for the area of interest
	 * @param seLon the south east coordinate for the area of interest
	 * @param graphicList the OMGraphicList to add the graphics into
	 * @return OMGraphicList
	 */
	public OMGraphicList getUnfiltered(double nwLat, double nwLon, double seLat,
										double seLon, OMGraphicList graphicList)
	{
		Vector locList = new Vector();
		Object locationObj;

		if (graphicList == null)
		{
			graphicList = new OMGraphicList();
		}

		synchronized(dataSyncObj)
		{
			// The resort runs lazily on the next paint query, not on every update. The flag is
			// cleared first so that it does not run twice.
			if (resortNeededFlag)
			{
				resortNeededFlag = false;
				sortStationsByStatus();
			}

			if (quadTreeObj != null)
			{
				quadTreeObj.get(nwLat, nwLon, seLat, seLon, locList);

				// The performance color is looked up once, on the first query that finds it
				// non-null, and then cached. A layer with no matching level tag looks it up again
				// on every query.
				if (performanceColorObj == null)
				{
					performanceColorObj = getPerformanceColor();
				}

				// With no performance color and unknown stations shown, no filtering is needed and
				// every hit in the area is added directly.
				if (performanceColorObj == null && displayUnknownStationsFlag)
				{
					graphicList.addAll(locList);
				}
				else
				{
					for (Iterator it = locList.iterator(); it.hasNext(); )
					{
						locationObj = it.next();

						if (locationObj instanceof Location)
						{
							Location locObj = (Location)locationObj;
							OMGraphic graphic = locObj.getLabel();
							Color graphicColor = graphic.getLineColor();

							// Only locations whose label color matches this layer's performance
							// color are kept. The RGB values are compared, so an equal color from
							// a different Color instance still matches.
							if (performanceColorObj != null &&
								performanceColorObj.getRGB() != graphicColor.getRGB())
							{
								continue;
							}

							if (!displayUnknownStationsFlag)
							{
								StationInfoBlock sBlock = getStation(locObj.getName());

								// Stations whose performance is exactly "Unknown" are hidden when
								// unknown-station display is off.
								if (sBlock != null && sBlock.getPerformance().equals("Unknown"))
								{
									continue;
								}
							}

							graphicList.add(locObj);
						}
					}
				}
			}
		}

		return graphicList;
	}

	/**
	 * Check if the current thread is terminated.
	 */
	private boolean isTerminated()
	{
		Thread currentThread = Thread.currentThread();

		if (currentThread instanceof IstiThread)
		{
			return ((IstiThread)currentThread).isTerminated();
		}

		// For a plain Thread, Thread.interrupted() clears the interrupt flag as it checks it. A
		// second call then returns false unless the thread is interrupted again.
		return Thread.interrupted() || !currentThread.isAlive();
	}

	/* (non-Javadoc)
	 * Selects the Location for the given station.
	 * @see com.fendalia.trinetwatch.gui.openmap.StationJListManager.StationSelectionChangeListener#newSelectedStationObj(StationInfoBlock)
	 */
	public boolean newSelectedStationObj(StationInfoBlock sBlock)
	{
		Location locObj;

		if (sBlock != null)
		{
			locObj = getLocation(sBlock.getName());
		}
		else
		{
			locObj = null;
		}

		return selectLocation(locObj, this, null);
	}

	/**
	 * Force this StationLocationHandler to re-load all it's data.
	 */
	public void reloadData()
	{
		createData(true);
	}

	/**
	 * Remove the marker for the station identified by the given name.
	 *
	 * @param nameStr the name of the station to be removed
	 * @return always false
	 */
	private boolean removeLocation(String nameStr)
	{
		if (locationTable != null)
		{
			Object locationObj = locationTable.remove(nameStr);

			stationsTable.remove(nameStr);

			if (quadTreeObj != null && locationObj instanceof Location)
			{
				Location locObj = (Location)locationObj;

				quadTreeObj.remove(locObj.lat, locObj.lon, locObj);
			}
		}
		return false;
	}

	/**
	 * yield to repaint the new colors
	 */
	protected void repaintStationsLayer()
	{
		if (sortByStatusFlag)
		{
			resortNeededFlag = true;
		}
		LocationLayer locLayerObj = getLayer();

		if (locLayerObj != null)
		{
			locLayerObj.doPrepare();
		}
		yield();
	}

	/**
	 * Select the Location
	 * @param locObj the Location to be selected
	 * @param source the Object responsible for initiating the selection,
	 *        null may be allowed
	 * @param evt the MouseEvent, may be null
	 * @return true if the Location was selected or if no location was specified
	 *         (locObj=null), false if the selection was not made
	 */
	public boolean selectLocation(Location locObj, Object source,
																MouseEvent evt)
	{
		boolean retVal = false;

		// When the selection comes from this handler, it is passed to the layer. A selection from
		// anywhere else is handled here as a click.
		if (equals(source))
		{
			LocationLayer locationLayer = getLayer();

			if (locationLayer instanceof LocationSelector)
			{
				if (((LocationSelector)locationLayer).selectLocation(locObj,
													this, evt))
				{
					retVal = true;
				}
			}
		}
		else
		{
			if (locObj == null)
			{
				retVal = true;
			}
			else if (evt != null)
			{
				Object appObj;

				// A right-click selects the station in the list. Any other button opens the
				// station's detail or snapshot display.
				if (SwingUtilities.isRightMouseButton(evt))
				{
					stationListManagerObj.setSelectedStationKeyStr(
																		locObj.getName());
				}
				else if ((appObj = locObj.getAppObject())
																instanceof StationInfoBlock)
				{
					StationInfoBlock sBlock = (StationInfoBlock)appObj;

					sBlock.openDetailOrSnapshotDisplay();
				}

				retVal = true;
			}
		}

		return retVal;
	}

	/**
	 * Set whether stations with unknown performance are displayed.
	 *
	 * @param set the value of the displayUnknownStations setting
	 */
	public void setdisplayUnknownStations(boolean set)
	{
		displayUnknownStationsFlag = set;
		// The stations are updated again so the layer repaints with the new filter.
		updateStationInfo();
	}

	public void setProperties(String prefix, Properties properties)
	{
		super.setProperties(prefix, properties);

		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		locationMarkerObj.setProperties(prefix, properties);

		this.usageLevelMarkerFlag = PropUtils.booleanFromProperties(properties,
																prefix + usageLevelMarkerProperty,
																DEF_USAGELVL_MKR_FLAG);
	}

	/**
	 * Set whether all locations should be displayed.
	 *
	 * @param set if true, display all locations
	 */
	public void setShowLocations(boolean set)
	{
		super.setShowLocations(set);

		if (locationTable != null)
		{
			Object locationObj;
			for (Iterator it = locationTable.values().iterator(); it.hasNext(); )
			{
				locationObj = it.next();

				if (locationObj instanceof Location)
				{
					Location locObj = (Location)locationObj;

					locObj.setShowLocation(set);
				}
			}
		}
	}

	/**
	 * Set whether all location names should be displayed.
	 *
	 * @param set if true, display all location names
	 */
	public void setShowNames(boolean set)
	{
		super.setShowNames(set);

		if (locationTable != null)
		{
			Object locationObj;
			for (Iterator it = locationTable.values().iterator(); it.hasNext(); )
			{
				locationObj = it.next();

				if (locationObj instanceof Location)
				{
					Location locObj = (Location)locationObj;

					locObj.setShowName(set);
				}
			}
		}
	}

	/**
	 * Associate a StationJListManager with this StationLocationHandler.
	 *
	 * @param stationListManagerObj the StationJListManager
	 */
	public void setStationJListManager(StationJListManager stationListManagerObj)
	{
		this.stationListManagerObj = stationListManagerObj;
		// A null manager here throws NullPointerException, because the listener is registered
		// without a null check.
		stationListManagerObj.addStationSelectionChangeListener(this);
	}

	/**
	 * Sorts the stations in the QuadTree according to status level.
 	 */
	protected void sortStationsByStatus()
	{
		Map localLocationTable;
		if ((localLocationTable = locationTable) != null)
		{
			Object locationObj;
			synchronized(dataSyncObj)
				{
					// build up a list of the stations according to their levels
					Iterator locsIterObj = localLocationTable.values().iterator();
					FifoHashtable sortTableObj = new FifoHashtable();
					while (locsIterObj.hasNext())
						{
							if((locationObj = locsIterObj.next())
									instanceof GeneralLocation)
								{
									GeneralLocation locObj = (GeneralLocation)locationObj;
									Object appObj;
									if ((appObj = locObj.getAppObject())
											instanceof StationInfoBlock)
										{
											StatusLevelTag tagObj = ((StationInfoBlock)appObj).getStatusLevel();
											if(tagObj == null)
												tagObj = StatusLevelTag.getUnknownStatusTag();
											if((appObj = sortTableObj.get(tagObj)) == null)
												{
													ArrayList listObj = new ArrayList();
													listObj.add(locObj);
													// putSort keeps the tag keys in sorted order. Each
													// tag maps to the list of locations that share that
													// status level.
													sortTableObj.putSort(tagObj,listObj,true);
												}
											else
												((ArrayList)appObj).add(locObj);
										}
								}
						}

					// Rebuilding only pays off with two or more status levels. With a single level
					// the QuadTree is left as is, so its order is unchanged.
					if(sortTableObj.size() > 1)
						{
							// first clear the QuadTree
							quadTreeObj.clear();

  						// build up the list of the stations in the QuadTree
							Iterator sortTableIter = sortTableObj.entrySet().iterator();
							while(sortTableIter.hasNext())
								{
									// go through the list of stations for each status level
									locsIterObj = ((ArrayList)((Map.Entry)sortTableIter.next()).getValue()).iterator();
									while (locsIterObj.hasNext())
										{
											GeneralLocation locObj = (GeneralLocation)locsIterObj.next();

											// This uses the same rule as addLocation. NaN
											// coordinates and the exact point 0,0 are kept out of
											// the QuadTree, so those stations are never drawn.
											if (!Double.isNaN(locObj.lat) && !Double.isNaN(locObj.lon)
                          && !(locObj.lat == 0 && locObj.lon == 0))
												{
													quadTreeObj.put(locObj.lat,locObj.lon,locObj);
												}

										}
										}
						}
				}
		}
	}

	/**
	 * Update the color for the marker for the station identified by the given
	 * name.
	 *
	 * @param name the name of the station to change
	 * @param colorObj the new color
	 * @return always false
	 */
	private boolean updateLocation(String name, Color colorObj)
	{
		if (locationTable != null)
		{
			Object locationObj = locationTable.get(name);

			if (quadTreeObj != null && locationObj instanceof Location)
			{
				Location locObj = (Location)locationObj;

				updateLocationGraphic(locObj, colorObj, true);
			}
		}
		return false;
	}

	/**
	 * Update the location color in the graphic for the station location.
	 * This method does not handle the quadtree.
	 *
	 * @param locObj - the locationObject to update
	 * @param colorObj - the new color object, if null the location color of
	 *                   this handler is used
	 * @param sLevelTag - the status level tag of the station block for fill painting
	 */
	protected void updateLocationColor(Location locObj,
	                      Color colorObj, StatusLevelTag sLevelTag)
	{
		if (colorObj == null)
		{
			colorObj = getLocationColor();
		}

		locObj.setLocationPaint(colorObj);

		OMGraphic graphic = locObj.getLocationMarker();

		if (graphic != null)
		{
			Color lineColor;

			// Shape markers get a black outline and are filled only when StationSymbolInformation
			// allows it. Text markers are drawn in the station color.
			if (!(graphic instanceof OMText))
			{
				if(StationSymbolInformation.isFilled(colorObj, sLevelTag))
					graphic.setFillPaint(colorObj);
				else
					graphic.setFillPaint(null);
				lineColor = locationLineColor;
			}
			else
			{
				lineColor = colorObj;
			}

			graphic.setLinePaint(lineColor);
		}

		// The label always takes the station color. getUnfiltered filters by this label color, so
		// it must match the performance color.
		graphic = locObj.getLabel();

		graphic.setLinePaint(colorObj);
	}

	/**
	 * Update the location and name graphics for the station location.
	 *
	 * @param locObj the Location object to alter graphics on
	 * @param colorObj the Color for changing the location line and fill colors
	 * @param recreateLocationMarker if true the location point symbol is created
	 *							  again from the station block information
	 */
	private void updateLocationGraphic(Location locObj, Color colorObj,
	                                   boolean recreateLocationMarker)
	{
		Object appObj;
		StationInfoBlock sBlock = null;
		StatusLevelTag sLevelTag = null;

		boolean locChangeFlag = false;

		if ((appObj = locObj.getAppObject()) instanceof StationInfoBlock)
		{
			sBlock = (StationInfoBlock)appObj;
			sLevelTag = sBlock.getStatusLevel();
			Point2D latLonPoint = getLatLonPoint(sBlock);
			double lat = latLonPoint.getY();
			double lon = latLonPoint.getX();

			// Double.compare treats NaN as equal to NaN, so a station whose position stays NaN is
			// not counted as moved. The == operator would report a change on every update.
			if (Double.compare(lat, locObj.lat) != 0 ||
				Double.compare(lon, locObj.lon) != 0)
			{
				// The old entry is removed only if the old position was real, because NaN
				// positions were never inserted.
				if (!Double.isNaN(locObj.lat) && !Double.isNaN(locObj.lon))
				{
					quadTreeObj.remove(locObj.lat, locObj.lon, locObj);
				}

				locChangeFlag = true;
				// The location has moved, so the marker must be rebuilt at the new coordinates.
				// The recreate flag is forced on below.
				locObj.setLocation(lat, lon);
				recreateLocationMarker = true;

				if (!Double.isNaN(lat) && !Double.isNaN(lon))
				{
					quadTreeObj.put(lat, lon, locObj);
				}
			}
		}

		if (recreateLocationMarker)
		{
			locObj.setLocationMarker(createMarkerGraphic(locObj.lat,locObj.lon, sBlock));
		}

		locObj.setShowLocation(isShowLocations());
		locObj.setShowName(isShowNames());
		locObj.setLocationHandler(this);
		updateLocationColor(locObj, colorObj, sLevelTag);

		// After a move, the station currently selected in the list is selected again so the map
		// selection follows its new position.
		if (locChangeFlag && stationListManagerObj != null)
		{
			Object selStationObj;
			if ((selStationObj = stationListManagerObj.getSelectedStationObj())
					instanceof StationInfoBlock &&
				selStationObj.equals(appObj))
			{
				selectLocation(locObj, this, null);
			}
		}
	}

	/**
	 * Update all locations with currently available StationInfoBlock information.
	 */
	protected void updateStationInfo()
	{
		Collection stations = getStations();

		if (stations != null)
		{
			updateStationInfo(stations);
		}
	}

	public void updateStationInfo(Collection stations)
	{
		Object stationObj;

		synchronized(dataSyncObj)
		{
			for (Iterator it = stations.iterator(); !isTerminated() && it.hasNext(); )
			{
				if ((stationObj = it.next()) instanceof StationInfoBlock)
				{
					StationInfoBlock sBlock = (StationInfoBlock)stationObj;
					String nameStr = sBlock.getName();
					Color colorObj = sBlock.getStationColor();

					updateLocation(nameStr, colorObj);
				}
			}
		}
		repaintStationsLayer();
	}

	/** yield if this is not the EDT to the repaint the new colors */
	private void yield()
	{
		// The yield is skipped on the event dispatch thread so it never stalls Swing painting.
		if (!javax.swing.SwingUtilities.isEventDispatchThread())
		{
			Thread.yield();
		}
	}

	/**
	 * Get the Box container for the GUI components.
	 *
	 * @return Component
	 */
	public Component getGUI()
	{
		if (box == null)
		{
			box = Box.createVerticalBox();
		}

		return box;
	}
}
