package com.fendalia.trinetwatch.gui.openmap;

import com.bbn.openmap.layer.location.LocationHandler;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.omutil.IstiLocationLayer;
import com.fendalia.trinetwatch.gui.Client;
import com.fendalia.trinetwatch.gui.StationInfoBlock;
import com.fendalia.trinetwatch.gui.StationInfoTable;
import com.fendalia.trinetwatch.gui.SubsetPanelIntf;
import com.fendalia.trinetwatch.gui.SubsetSelectJPanel;
import com.fendalia.util.propertyeditor.NonEditablePropertyEditor;

import java.util.Collection;
import java.util.Properties;

/**
 * Class SubsetLocationLayer defins a subset stations layer which is added
 * to station subset tabs in the Map tab.
 */
public class SubsetLocationLayer extends IstiLocationLayer implements SubsetPanelIntf
{
  private static final String criteriaStringProperty = "criteriaString";
  private static final String valueStrProperty = "valueStr";

  // type of panel, for the subset tabs.
  private static final int PANEL_TYPE_VAL = 2;

  // panel description string
  private static final String PANEL_DESC_STR = "View Subset";

  // value string to be used to build tab description
  private String valueStr = null;
  // criteria string to be used to build tab description
  private String criteriaString = null;
  // stationslist to display in mapbean
  private StationInfoTable stationsTableObj = null;


  /**
   * Add a SubsetLocationLayer to the mapbean
   * 
   * @param mapBeanPanelObj mapbean to add the SubsetLocationLayer to
   * @param clientObj client containing additional info
   * @param valueStr value string to be used to build tab description
   * @param stationsTableObj complete stationslist to display in mapbean
   * @param criteriaString criteria string to be used to build tab description
   */
  public static void addLayer(ClientMapBeanPanel mapBeanPanelObj, 
      Client clientObj, String valueStr, StationInfoTable stationsTableObj, 
      String criteriaString)
  {
    // With a null panel nothing is done.
    if (mapBeanPanelObj != null)
    {
      boolean addLayerFlag = false;
      // The layer name is only the criteria string, so two subsets with the same criteria share
      // one layer and the later call replaces its stations.
      String prettyName = getPrettyName(valueStr, criteriaString);
      Object layerObj = mapBeanPanelObj.getMapLayerHandler().getLayer(prettyName);
      SubsetLocationLayer ssLayer =  null;
      // create/configure the layer
      if (layerObj instanceof SubsetLocationLayer)
      {
        ssLayer = (SubsetLocationLayer)layerObj;
        // update the layer
        ssLayer.setupStationTable(clientObj, stationsTableObj);
      }
      else
      {
        // A new layer is set up completely, including its stations, before it is added to the map.
        ssLayer = new SubsetLocationLayer();
        addLayerFlag = true;
        ssLayer.setup(clientObj, stationsTableObj, valueStr, criteriaString);
      }
          
      // only want to add specific layer once or it will get loaded in more than
      // once and get displayed
      if (addLayerFlag)
      {
        // set up the layers properties
        mapBeanPanelObj.addLayer(ssLayer, 0);
        // check the layer type
        if (ClientLayersMenu.getLayerType(ssLayer) == 1)
        {
          // show the new layer among the layers of its type
          mapBeanPanelObj.showLayer(1, ssLayer.getName());
          // hide the layers of type 2
          mapBeanPanelObj.hideLayers(2);
        }
      }
    }
  }

  
  /**
   * Remove the layer with the given name
   * @param mapBeanPanelObj mapbean to remove the SubsetLocationLayer
   * @param layerName the name of the layer to remove
   */
  public static void removeLayer(ClientMapBeanPanel mapBeanPanelObj, String layerName)
  {
    if (mapBeanPanelObj != null)
    {
      mapBeanPanelObj.getMapLayerHandler().removeLayer(layerName);
    }
  }
  
  
  /**
   * Get the layer name for updating/removal.
   * @param valueStr value string to be used to build tab description
   * @param criteriaString the criteria string to display in the list
   * @return the layer name
   */
  public static String getLayerName(String valueStr, String criteriaString)
  {
    return getPrettyName(valueStr, criteriaString);
  }
  
  
  /**
   * Return properties, including SubsetLocationLayer properties.
   *
   * @param props existing Properties to add new values to
   *              (can be null).
   * @return the properties.
   */
  public Properties getProperties(Properties props)
  {
    // start with superclass properties
    props = super.getProperties(props);
    // build a scoped prefix
    String realPrefix = PropUtils.getScopedPropertyPrefix(this);
    // add the valueStr
    props.setProperty(realPrefix + valueStrProperty, valueStr);
    // add the criteria string
    props.setProperty(realPrefix + criteriaStringProperty, criteriaString);
    return props;
  }
  

  /**
   * Fill in the property keys for a Properties object that will
   * describe this object to a configuration tool.
   */
  public Properties getPropertyInfo(Properties list)
  {
    // start with superclass properties
    list = super.getPropertyInfo(list);
    // add the valueStr property
    list.setProperty(valueStrProperty, valueStrProperty);
    // add the criteria string property
    list.setProperty(criteriaStringProperty, criteriaStringProperty);
    
    // define a non-editable property editor for these properties
    String nonEditClass = NonEditablePropertyEditor.class.getName();
    // Both properties get a non-editable editor, so a configuration tool shows them but cannot
    // change them.
    list.setProperty(valueStrProperty + ".editor", nonEditClass);
    list.setProperty(criteriaStringProperty + ".editor", nonEditClass);
    
    return list;
  }
  
  
  /** Check if this SubsetLocationLayer contains the given StationInfoBlock
   * @param sBlock the StationInfoBlock to check for
   * @return true if this SubsetLocationLayer contains the given StationInfoBlock; false otherwise.
   */
  public boolean contains(StationInfoBlock sBlock)
  {
    // Before any table has been set, this layer contains no station.
    if (stationsTableObj != null)
      return stationsTableObj.contains(sBlock);

    return false;
  }
  
  
  /** Retrieve the type value for this panel, for the subset or
   * sub-subset Tabs in the SubsetSelectJPanel's JTabbedPane.
   * @return The type value for this panel.
   */
  public int getTypeVal()
  {
    return PANEL_TYPE_VAL;
  }


  /**
   * Update/setup SubsetLocationsLayer using the specified properties.
   * 
   * @param clientObj client containing additional info
   * @param stationsTableObj complete stationslist to display in mapbean
   * @param valueStr value string to be used to build tab description
   * @param criteriaString criteria string to be used to build tab description
   * @return The SubsetLocationsLayer which is configured.
   */
  private SubsetLocationLayer setup(Client clientObj, StationInfoTable stationsTableObj,
        String valueStr, String criteriaString)
  {
    String CLASS_PROPERTY = "class";
    
    // Spaces are replaced so the prefix stays a single property token.
    String prefix = getPrefixText(valueStr, criteriaString);
    String mainPrefix = prefix + "Stations";
    String handlerPrefix = prefix + "StationsHandler";
    String prettyName = getPrettyName(valueStr, criteriaString);
    
    Properties layerProps = new Properties();

    // add station layer properties
    String realPrefix = PropUtils.getScopedPropertyPrefix(mainPrefix);
    layerProps.setProperty(realPrefix + valueStrProperty, valueStr);
    layerProps.setProperty(realPrefix + criteriaStringProperty, criteriaString);
    layerProps.setProperty(realPrefix + CLASS_PROPERTY, 
        IstiLocationLayer.class.getName());
    layerProps.setProperty(realPrefix + "locationHandlers", handlerPrefix);
    layerProps.setProperty(realPrefix + "prettyName", prettyName);
    layerProps.setProperty(realPrefix + "selectLocationEnabled", 
        Boolean.TRUE.toString());
    layerProps.setProperty(realPrefix + "showSelectedLocationEnabled", 
        Boolean.TRUE.toString());
    layerProps.setProperty(realPrefix + "toolTipEnabled", 
        Boolean.TRUE.toString());

    // add the station handler properties    
    realPrefix = PropUtils.getScopedPropertyPrefix(handlerPrefix);
    layerProps.setProperty(realPrefix + CLASS_PROPERTY, 
        StaticStationLocationHandler.class.getName());
    // These handler settings are plain property strings read by the handler class named above.
    layerProps.setProperty(realPrefix + "markerSize", "0");
    layerProps.setProperty(realPrefix + "viewNoneScale", "4.0E8");
    // set the properties
    setProperties(mainPrefix, layerProps);
    // setup the station list for the layer
    setupStationTable(clientObj, stationsTableObj);

    return this;
  }
  
  
  /**
   * Setup the station table for SubsetLocationsLayer.
   * @param clientObj client containing additional info
   * @param stationsTableObj complete stationslist to display in mapbean
   */
  private void setupStationTable(Client clientObj, StationInfoTable stationsTableObj)
  {
    // if no station list then use complete list
    if (stationsTableObj == null)
    {
      // use the complete stations list
      stationsTableObj = clientObj.getStationsInfoTable();
    }
    this.stationsTableObj = stationsTableObj;
    // pass the stations to the stations handler
    if (stationsTableObj != null)
    {
      LocationHandler[] handlers = getLocationHandlers();
      // get the stations handler
      if ((handlers != null) && (handlers.length > 0) &&
          (handlers[0] instanceof StaticStationLocationHandler))
      {
        // get collection of stations and set on viewer
        Collection stations = stationsTableObj.values();
        StaticStationLocationHandler staticHandler = 
          (StaticStationLocationHandler)handlers[0];
        staticHandler.setStations(stations);
      }
    }
  }
  
  
  /** 
   * Overridden so it can set the value string and criteria string.
   * 
   * @see IstiLocationLayer#setProperties(java.lang.String, 
   * java.util.Properties)
   */
  public void setProperties(String prefix, Properties props)
  {
    // The superclass applies the prefix first, so the scoped prefix read below matches the one
    // used in setup.
    super.setProperties(prefix, props);
    // get the prefix
    String realPrefix = PropUtils.getScopedPropertyPrefix(this);
    // set the valueStr
    valueStr = props.getProperty(realPrefix + valueStrProperty);
    criteriaString = props.getProperty(realPrefix + criteriaStringProperty);
  }

  
  /** 
   * Called when this tab is closed.  Nothing to clean up for this layer.
   */
  public void closeTab()
  {
  }


  /**
   * Get the string used to populate the tab in the display.
   * @return The tab description string, the value string.
   */
  public String getTabDispString()
  {
    return valueStr;
  }
  
  
  /**
   * Get the criteria ID String for this tab.
   * @return the criteriaIDString.
   */
  public String getCriteriaIDString()
  {
    return SubsetSelectJPanel.createCriteriaIDString(criteriaString, PANEL_TYPE_VAL);
  }

  
  /** 
   * Return the criteriaString.
   * @return the criteriaString
   */
  public String getCriteriaString()
  {
    return criteriaString;
  }


  /** 
   * Sets the tab color for the group; does nothing for this layer.
   */
  public void setGroupTabColor()
  {
  }


  /** 
   * Updates the lower panel station list; does nothing for this layer.
   * @param stationsChangedFlag The stations received have changed.
   */
  public void updateLowerPanel(boolean stationsChangedFlag)
  {
  }

  
  public String getPanelDescStr()
  {
    return PANEL_DESC_STR;
  }
  
  /**
   * Get a pretty name for the layer
   * @param valueStr value string to be used to build tab description
   * @param criteriaString criteria string to be used to build tab description
   * @return the pretty name
   */
  protected static String getPrettyName(String valueStr, String criteriaString)
  {    
    // valueStr is not used; only the criteria string names the layer.
    return criteriaString;
  }
  
  
  /**
   * Get a prefix for the layer prefix.  That means replacing any
   * spaces in the criteria string with underscores so it will appear as one
   * token within the string.
   * @param valueStr value string to be used to build tab description
   * @param criteriaString criteria string to be used to build tab description
   * @return the layer prefix
   */
  protected static String getPrefixText(String valueStr, String criteriaString)
  {
    String criteriaStr = criteriaString;
    // criteriaString must not be null here. For example, "net CI" becomes "net_CI".
    int len = criteriaStr.length();
    StringBuffer buf = new StringBuffer(len);
    for(int i = 0; i < len; i++)
    {
      char ch = criteriaStr.charAt(i);
      if(Character.isSpaceChar(ch))
        buf.append('_');
      else
        buf.append(ch);
    }
    return buf.toString();
  }
}
