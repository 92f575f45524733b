package com.fendalia.trinetwatch.gui.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.layer.location.LocationHandler;
import com.fendalia.omutil.IstiLayersMenu;
import com.fendalia.omutil.IstiLocationLayer;

import java.util.Collection;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Class ClientLayersMenu displays a menu of layers, grouped into
 * View, Station, and Map layer groups with horizontal separator lines.
 * <p> Layers whose first location handler is a StaticStationLocationHandler
 * are classified as 'View' layers, layers whose first location handler is a
 * StationLocationHandler are classified as 'Station' layers, and all other
 * layers are classified as 'Map' layers.
 *
 */
public class ClientLayersMenu extends IstiLayersMenu 
{
  //Layer type constants
  /**
   * Unknown layer type (default).
   */
  private static final int UNKNOWN_LAYER_TYPE = 0;
  /**
   * View layer-type.
   */
  public static final int VIEW_LAYER_TYPE = 1;
  /**
   * Station layer-type.
   */
  public static final int STATION_LAYER_TYPE = 2;
  /**
   * Map layer-type (lowest level layer).
   */
  public static final int MAP_LAYER_TYPE = 3;
  // hold onto our parent MapBeanPanel, use as a callback to handle layers
  // that should disappear when alternative layers come on
  //
  private final ClientMapBeanPanel mapBeanPanelObj;

  /**
   * Construct a ClientLayersMenu.
   * @param mapBeanPanelObj the MapBeanPanel this ClientLayersMenu will be associated with.
   */
  public ClientLayersMenu(ClientMapBeanPanel mapBeanPanelObj) {
    // May be null; turnLayerOn then skips hiding the station layers.
    this.mapBeanPanelObj = mapBeanPanelObj;
  } // end of ClientLayersMenu(ClientMapBeanPanel)

  /**
   * Returns the way to categorize the Layer with regard to the
   * Menu.  The Menu uses it to break up the order of the 
   * Layers' presentation.
   *
   * @param layer layer to categorize for menu prioritization
   * @return LAYER_TYPE enum value
   */
  public static int getLayerType (Layer layer) {
    // Any layer that is not an IstiLocationLayer, or that has no location handlers, falls through
    // to MAP_LAYER_TYPE, so UNKNOWN_LAYER_TYPE is never returned here.
    if (layer instanceof IstiLocationLayer) {
    	//its a location layer, next determine what kind
      final LocationHandler [] listOfLocationHandlers =
      		               ((IstiLocationLayer)layer).getLocationHandlers();
      if (listOfLocationHandlers != null &&
      		                         listOfLocationHandlers.length > 0) {
      	//at least one location handler
      	final LocationHandler lHandlerObj = listOfLocationHandlers[0];
        // Only the first handler decides the type. This check must come before the
        // StationLocationHandler one: if StaticStationLocationHandler is a subclass of it,
        // swapping them would turn every view layer into a station layer.
        if (lHandlerObj instanceof StaticStationLocationHandler) {
          return VIEW_LAYER_TYPE;
        }
        else if (lHandlerObj instanceof StationLocationHandler) {
          return STATION_LAYER_TYPE;
        }
      }
    }
    return MAP_LAYER_TYPE;
  }

  /**
   * Get a layer-type identification string.
   * @param layTypeVal layer-type value
   * @return a string value identifing the 'layTypeVal' layer-type value
   */
  public static String getLayerTypeText (int layTypeVal) {
    switch (layTypeVal) {
      case VIEW_LAYER_TYPE:
        return "View";
      case STATION_LAYER_TYPE:
        return "Station";
      case MAP_LAYER_TYPE:
        return "Map";
      default:
        return "Unknown";
    }
  }

  /**
   * Get a layer-type identification string.
   * @param layer layer object to use
   * @return a string value identifing the 'layer' layer
   */
  public static String getLayerTypeText (Layer layer) {
    return getLayerTypeText(getLayerType(layer));
  }

  /**
   * Create layer menu items.
   * @param inLayers array of layers to be placed in the menu
   * @param menuItems Collection to put the menu items in to
   */
  protected void createLayerMenuItems(Layer[] inLayers, Collection menuItems) {
  	Collection viewMenuItems = createMenuItemCollection();
  	Collection stationMenuItems = createMenuItemCollection();
  	Collection mapMenuItems = createMenuItemCollection();
    for (int idx = 0; idx < inLayers.length; idx++) {
      final Layer layer = inLayers[idx];
      final JMenuItem menuItem = createMenuItem(layer);
      // Items keep their input order within each group; only the grouping changes the order.
      final int layerType = getLayerType(layer);
      //put layer|menuItem in the appropriate menuItems-collection based on type
      switch (layerType) {
        case VIEW_LAYER_TYPE:
          viewMenuItems.add(menuItem);
          break;
        case STATION_LAYER_TYPE:
        	stationMenuItems.add(menuItem);
          break;
        case MAP_LAYER_TYPE:
        default:
        	mapMenuItems.add(menuItem);
          break;
      }
    }
    //install the accumulated items into the menuItems-collection param
    menuItems.addAll(viewMenuItems);
    // Separators are added even when a group is empty, so an input with no view layers starts the
    // menu with a separator, and an empty input array gives two separators alone.
    menuItems.add(new JSeparator());
    menuItems.addAll(stationMenuItems);
    menuItems.add(new JSeparator());
    menuItems.addAll(mapMenuItems);
  } // end of createLayerMenuItems(Layer[],Collection)

  /**
   * Turn a layer on/off.  When a view-layer is turned on, any
   * station-layers are hidden first.
   * @param onOff state to set the layer in
   * @param layer layer to set state on
   */
  @Override
  protected boolean turnLayerOn(boolean onOff, Layer layer) {
    //if a view-layer --> hide any station-layers
    if (onOff && mapBeanPanelObj != null && getLayerType(layer) == VIEW_LAYER_TYPE) {
    	// Hiding only happens when the layer is being switched on, never when it is switched off.
    	// The station layers are hidden before the view layer is shown.
    	mapBeanPanelObj.hideLayers(STATION_LAYER_TYPE);
    }
    // The result of the superclass is returned as is, so the hiding above has already happened
    // even if turning the layer on fails.
    return super.turnLayerOn(onOff, layer);
  } // end of turnLayerOn(boolean,Layer)
} // end of class ClientLayersMenu
