package com.fendalia.trinetwatch.gui.openmap;

import com.bbn.openmap.BufferedMapBean;
import com.bbn.openmap.Layer;
import com.fendalia.omutil.IstiLayerHandler;
import com.fendalia.trinetwatch.gui.Client;
import com.fendalia.trinetwatch.gui.ClientMapBeanPanelIntf;
import com.fendalia.trinetwatch.gui.StationInfoBlock;
import com.fendalia.trinetwatch.gui.StationInfoTable;
import com.fendalia.trinetwatch.gui.SubsetSelectJPanel;
import com.fendalia.trinetwatch.gui.SymbolKeyPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Class ClientMapBeanPanel is the client's "Map" tab:  the map of the
 * stations (one layer per status level, plus any subset layers and the
 * map layers named in the map properties file), a "Layers" menu, the
 * list of the stations on the visible layers and the symbol key.
 * The map properties are read from the "openmap.properties" file in the
 * client's map-properties directory (see
 * 'Client.getMapPropertiesPathStr()') or, where that file does not exist,
 * from the default file ClientMapBean.DEF_PROPERTIES_FILE_NAME; changes
 * to the layers and to the default view are saved to the file in the
 * map-properties directory.
 */
public class ClientMapBeanPanel extends JPanel implements ClientMapBeanPanelIntf
{
  /** Prefix of the map bean's properties in the map properties file. */
  public static final String MAP_BEAN_PROPS_PREFIX = "mapBean";
  /** Background color of the station list when none is configured. */
  public static final Color DEF_LIST_BACKGROUND_COLOR = Color.white;

  private final Client clientObj;
  private final IstiLayerHandler layerHandler = new IstiLayerHandler();
  private final ClientMapBean mapBeanObj;
  private final StationJListManager stationListManagerObj;
  private final StationUpdateManager stationUpdateManagerObj =
                                                   new StationUpdateManager();

  /**
   * Creates the map panel.
   * @param clientObj the client object.
   * @param showUsageFlag true to show the usage levels in the symbol key.
   * @param stationsInfoTable the table of the client's stations.
   * @throws IOException if the map properties file was not found
   * (FileNotFoundException) or could not be read.
   */
  public ClientMapBeanPanel(Client clientObj, boolean showUsageFlag,
                         StationInfoTable stationsInfoTable) throws IOException
  {
    super(new BorderLayout());
    this.clientObj = clientObj;
    // The directory string is joined to the file name directly, so it has to end with a separator
    // for the result to name a file inside it.
    final String propsFileStr = clientObj.getMapPropertiesPathStr() +
                                      ClientMapBean.PROPERTIES_BASE_FILE_NAME;
    final Properties props = loadMapProperties(propsFileStr);
    // The layers are built from the properties before the map bean is created, because the bean is
    // given this handler.
    layerHandler.setProperties(props);           //create map layers
    // The bean is given the path in the map-properties directory even when the default file was
    // loaded, so changes are saved there.
    mapBeanObj = new ClientMapBean(MAP_BEAN_PROPS_PREFIX,props,layerHandler,
                         propsFileStr,clientObj.getReadOnlySettingsFlag());
    mapBeanObj.setCenterAndScale();

    // A null color from the map properties falls back to white for both the list and its cell
    // renderer.
    Color listColor;
    if((listColor=mapBeanObj.getStationListBackgroundColor()) == null)
      listColor = DEF_LIST_BACKGROUND_COLOR;
    stationListManagerObj = new StationJListManager(listColor,
                                        new Font("Dialog",Font.PLAIN,12),
                                  new StationJListCellRenderer(listColor),true);
    // Both listeners are registered before the station layers are set up, so they are already on
    // the handler when those layers are added.
    layerHandler.addLayerListener(mapBeanObj);
    layerHandler.addLayerListener(stationListManagerObj);
    final ClientLayersMenu layersMenuObj = new ClientLayersMenu(this);
    layersMenuObj.setLayerHandler(layerHandler);
              //create the station layers and give them the stations:
    stationUpdateManagerObj.setupStationLocationLayers(
                        stationListManagerObj,stationsInfoTable,layerHandler);
    // The list is filled only after the station layers and their stations exist.
    stationListManagerObj.fillAndEnableList();
                   //double-click on a station in the list shows its detail:
    stationListManagerObj.addListMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent evtObj)
      {
        final Object obj;
        // Only a left double-click counts. A click where the list gives no StationInfoBlock,
        // including a null value, is ignored by the instanceof test.
        if(evtObj.getClickCount() == 2 &&
                              SwingUtilities.isLeftMouseButton(evtObj) &&
                              (obj=stationListManagerObj.stationListlocationToValue(
                                     evtObj.getPoint())) instanceof StationInfoBlock)
        {
          ((StationInfoBlock)obj).openDetailOrSnapshotDisplay();
        }
      }
    });

    final JMenuBar menuBarObj = new JMenuBar();
    menuBarObj.add(layersMenuObj);
    add(menuBarObj,BorderLayout.NORTH);
    final JPanel listPanel = new JPanel(new BorderLayout());
    listPanel.add(new JScrollPane(stationListManagerObj.getListComponent()),
                                                          BorderLayout.CENTER);
    listPanel.add(new SymbolKeyPanel(showUsageFlag,false,
                         SymbolKeyPanel.DEFAULT_SYMBOL_OBJ),BorderLayout.SOUTH);
    add(listPanel,BorderLayout.WEST);
    add(mapBeanObj,BorderLayout.CENTER);
  }

  /**
   * Loads the map properties from the given file or, if it does not
   * exist, from the default map properties file.
   * @param propsFileStr the name of the map properties file.
   * @return The loaded properties.
   * @throws IOException if neither file was found
   * (FileNotFoundException) or the file could not be read.
   */
  private static Properties loadMapProperties(String propsFileStr)
                                                            throws IOException
  {
    // If neither file exists, the FileInputStream constructor throws FileNotFoundException to the
    // caller.
    File fileObj = new File(propsFileStr);
    if(!fileObj.exists())
      fileObj = new File(ClientMapBean.DEF_PROPERTIES_FILE_NAME);
    final Properties props = new Properties();
    final InputStream stmObj = new FileInputStream(fileObj);
    try
    {
      props.load(stmObj);
    }
    finally
    {
      // The stream is closed even when 'load()' throws.
      stmObj.close();
    }
    return props;
  }

  /**
   * Returns the map's layer handler.
   * @return The layer handler.
   */
  public IstiLayerHandler getMapLayerHandler()
  {
    return layerHandler;
  }

  /**
   * Adds a subset layer to the map.
   * @param layer the subset layer.
   * @param pos the position of the layer (0 = top).
   */
  public void addLayer(SubsetLocationLayer layer, int pos)
  {
    layerHandler.addLayer(layer,pos);
    // The layer is added to the handler before its station handlers are set up.
    stationUpdateManagerObj.addStationsLayerHandlers(layer,true);
  }

  /**
   * Hides all the layers of the given type.
   * @param layerType the layer type (one of the ClientLayersMenu
   * *_LAYER_TYPE values).
   */
  public void hideLayers(int layerType)
  {
    final Layer[] layers = layerHandler.getLayers();
    for(int i=0; i<layers.length; ++i)
    {
      // Only visible layers are turned off, so layers already hidden are left alone.
      if(layers[i].isVisible() &&
                         ClientLayersMenu.getLayerType(layers[i]) == layerType)
      {
        layerHandler.turnLayerOn(false,layers[i]);
      }
    }
  }

  /**
   * Shows the layer of the given type and name.
   * @param layerType the layer type (one of the ClientLayersMenu
   * *_LAYER_TYPE values).
   * @param name the name of the layer.
   */
  public void showLayer(int layerType, String name)
  {
    final Object obj;
    // The instanceof test also rejects a null result for an unknown name. The type check keeps a
    // same-named layer of another type hidden.
    if((obj=layerHandler.getLayer(name)) instanceof Layer &&
                         ClientLayersMenu.getLayerType((Layer)obj) == layerType)
    {
      layerHandler.turnLayerOn(true,(Layer)obj);
    }
  }

  /**
   * Returns a string containing version information for the map.
   * @return The map version string.
   */
  public String getOpenMapVersionInfo()
  {
    // The package or its implementation version can be null when the JAR manifest lacks them,
    // hence the fallback text.
    final Package packageObj = BufferedMapBean.class.getPackage();
    final String verStr = (packageObj != null) ?
                               packageObj.getImplementationVersion() : null;
    return "OpenMap version:  " +
                        ((verStr != null) ? verStr : "(plain Swing map)");
  }

  /**
   * Sets the map center and scale to the default view.
   */
  public void setCenterAndScale()
  {
    mapBeanObj.setCenterAndScale();
  }

  /**
   * Sets the map scale to the default scale.
   */
  public void setScale()
  {
    mapBeanObj.setScale();
  }

  /**
   * Restores the initial map view (center and scale).
   */
  public void resetMapView()
  {
    mapBeanObj.resetMapView();
  }

  /**
   * Saves the current map view (center and scale) as the default view.
   */
  public void saveCurrentMapView()
  {
    mapBeanObj.saveCurrentMapView();
  }

  /**
   * Shows or hides the station layer for the given performance.
   * @param performanceStr the performance name of the map layer.
   * @param showFlag true to make the map layer visible, false to hide it.
   */
  public void showMapLayer(String performanceStr, boolean showFlag)
  {
    final Object obj;
    if((obj=layerHandler.getLayer(StationLocationHandler.getStationLayerName(
                                          performanceStr))) instanceof Layer)
    {
      layerHandler.turnLayerOn(showFlag,(Layer)obj);
    }
  }

  /**
   * Adds a map layer showing a subset of stations.
   * @param valueStr the name to be given to the map layer.
   * @param sTable the station information table of the subset.
   * @param criteriaStr the station subset criteria string.
   */
  public void addSubsetMapLayer(String valueStr, StationInfoTable sTable,
                                                          String criteriaStr)
  {
    SubsetLocationLayer.addLayer(this,clientObj,valueStr,sTable,criteriaStr);
  }

  /**
   * Removes a subset map layer.
   * @param valueStr the name of the map layer to remove.
   * @param criteriaStr the criteria string of the station subset.
   */
  public void removeSubsetMapLayer(String valueStr, String criteriaStr)
  {
    SubsetLocationLayer.removeLayer(this,
                        SubsetLocationLayer.getLayerName(valueStr,criteriaStr));
  }

  /**
   * Sets up the subset layers read from the map properties file:  the
   * stations of each one are fetched again from the server (a layer
   * whose subset cannot be fetched is removed).
   */
  public void setupSubsetLocationLayers()
  {
    final Layer[] layers = layerHandler.getLayers();
    for(int i=0; i<layers.length; ++i)
    {
      // A non-null result from 'fetchAndShowSubset()' is an error string, and the layer whose
      // subset could not be fetched is removed.
      if(layers[i] instanceof SubsetLocationLayer &&
                          clientObj.getSubsetSelectPanel().fetchAndShowSubset(
                      ((SubsetLocationLayer)layers[i]).getCriteriaString(),
                                    SubsetSelectJPanel.MAP_TYPEVAL) != null)
      {
        layerHandler.removeLayer(layers[i]);
      }
    }
  }

  /**
   * Sets the sort type for the stations list.
   * @param sortType one of the StationInfoBlock *_SORT_TYPE values.
   */
  public void setSortType(int sortType)
  {
    stationUpdateManagerObj.setSortType(sortType);
  }

  /**
   * Sets whether stations of "Unknown" status are displayed.
   * @param displayFlag true to display "Unknown" stations.
   */
  public void setdisplayUnknownStations(boolean displayFlag)
  {
    stationUpdateManagerObj.setdisplayUnknownStations(displayFlag);
  }

  /**
   * Adds and removes stations.
   * @param addStationsVec Vector of StationInfoBlock objects to add
   * (or null for none).
   * @param removeStationsVec Vector of StationInfoBlock objects to remove
   * (or null for none).
   */
  public void addRemoveStations(Vector addStationsVec,
                                                   Vector removeStationsVec)
  {
    stationUpdateManagerObj.addRemoveStations(addStationsVec,
                                                           removeStationsVec);
  }

  /**
   * Updates the displayed information for the client's stations.
   */
  public void updateStationInfo()
  {
    final StationInfoTable sTable;
    // With no station table nothing is updated. The table's values are handed over in a new
    // Vector.
    if((sTable=clientObj.getStationsInfoTable()) != null)
      stationUpdateManagerObj.updateStationInfo(new Vector(sTable.values()));
  }
}
