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

//! A layer that includes stations in a saved subset
/**
 * Class SubsetLocationLayer is a layer that serves as a container for
 * a subset location handlers.  This class adds additional methods for
 * saving properties that may be change and restored during a Client session.
 * It also adds methods to help manage this class in the {@link TabbedAndDesktopPane}.
 */
public class SubsetLocationLayer extends IstiLocationLayer implements SubsetPanelIntf
{
  /**
   * These keys are stored under this layer's scoped prefix in getProperties.
   */
  private static final String criteriaStringProperty = "criteriaString";
  private static final String valueStrProperty = "valueStr";
  private static final int PANEL_TYPE_VAL = 2;
  private static final String PANEL_DESC_STR = "View Subset";

  private String valueStr = null;
  private String criteriaString = null;
  private StationInfoTable stationsTableObj = null;


  /**
   * Add a subset layer.
   * @param mapBeanPanelObj the map bean panel to which the layer is added.
   * @param clientObj the Client that is running.
   * @param valueStr the value of the subset in the JList.
   * @param stationsTableObj the station info table containing the current stations.
   * @param criteriaString the criteria to display on the tab.
   */
  public static void addLayer(ClientMapBeanPanel mapBeanPanelObj, Client clientObj, String valueStr, StationInfoTable stationsTableObj, String criteriaString)
  {
    // A null panel makes this a no-op.
    if (mapBeanPanelObj != null)
    {
      boolean addLayerFlag = false;
      // The name depends only on criteriaString, so subsets with the same criteria share one
      // layer.
      String prettyName = getPrettyName(valueStr,criteriaString);
      Object layer = mapBeanPanelObj.getMapLayerHandler().getLayer(prettyName);
      SubsetLocationLayer ssLayer;
      // An existing subset layer is reused and only its station table is replaced. It is not
      // re-added and keeps its visibility.
      if (layer instanceof SubsetLocationLayer)
      {
        //update the station table in the subset layer
        ssLayer = (SubsetLocationLayer) layer;
        ssLayer.setupStationTable(clientObj,stationsTableObj);
      }
      else
      {
        //create a subset layer
        ssLayer = new SubsetLocationLayer();
        addLayerFlag = true;
        ssLayer.setup(clientObj, stationsTableObj, valueStr, criteriaString);
      }
      if (addLayerFlag)
      {
        //put subset layer on top
        mapBeanPanelObj.addLayer(ssLayer,0);
        if (ClientLayersMenu.getLayerType(ssLayer) == ClientLayersMenu.VIEW_LAYER_TYPE)
        {
          mapBeanPanelObj.showLayer(ClientLayersMenu.VIEW_LAYER_TYPE,ssLayer.getName());
          mapBeanPanelObj.hideLayers(ClientLayersMenu.STATION_LAYER_TYPE);
        }
      }
    }
  }

  /**
   * Removes the named layer from the map layer handler.
   * @param mapBeanPanelObj the map bean panel containing the layer.
   * @param layerName the name of the layer.
   */
  public static void removeLayer(ClientMapBeanPanel mapBeanPanelObj, String layerName)
  {
    if (mapBeanPanelObj != null)
    {
      mapBeanPanelObj.getMapLayerHandler().removeLayer(layerName);
    }
  }


  /**
   * Used to determine the layer name given a subset valueStr and criteria string.
   * @param valueStr the value of the subset in the JList.
   * @param criteriaString the criteria to display on the tab for this subset.
   * @return the layer name for the subset and criteria string.
   */
  public static String getLayerName(String valueStr, String criteriaString)
  {
    // Lookup and creation both use this name, so they always agree.
    return getPrettyName(valueStr,criteriaString);
  }

  /**
   * Writes the name of this class and its current settings to a property
   * object.
   * @param props the <CODE>Properties<CODE> object to write to
   * @return the passed in <CODE>Properties<CODE> object, now containing this object's
   *         properties.
   */
  public Properties getProperties(Properties props)
  {
    // The superclass properties are written first, then this layer's own values under its scoped
    // prefix.
    props = super.getProperties(props);
    String prefix = PropUtils.getScopedPropertyPrefix(this);
    // Properties rejects null values, so valueStr and criteriaString must be set before this is
    // called.
    props.setProperty(prefix + valueStrProperty, valueStr);
    props.setProperty(prefix + criteriaStringProperty, criteriaString);
    return props;
  }

  /**
   * Returns a Properties object containing key/value pair descriptions
   * for the properties understood by this object.
   * @param list the <code>Properties</code> object to add properties to.
   * @return the properties list.
   */
  public Properties getPropertyInfo(Properties list)
  {
    list = super.getPropertyInfo(list);
    list.setProperty(valueStrProperty, valueStrProperty);
    list.setProperty(criteriaStringProperty, criteriaStringProperty);
    // Both values are shown read-only in the property editor.
    String editorClass = NonEditablePropertyEditor.class.getName();
    list.setProperty(valueStrProperty + ".editor", editorClass);
    list.setProperty(criteriaStringProperty + ".editor", editorClass);
    return list;
  }

  /**
   * See if this layer displays a given station.
   * @param sBlock the station to match.
   * @return whether this subset layer contains the given station.
   */
  public boolean contains(StationInfoBlock sBlock)
  {
    // A layer with no station table contains no station.
    if (stationsTableObj != null && stationsTableObj.contains(sBlock))
    {
      return true;
    }
    return false;
  }

  //specific to GUI
  /**
   * Get the type of this panel. To compare to the values in {@link TabbedAndDesktopPane}.
   * @return the type.
   */
  public int getTypeVal()
  {
    return PANEL_TYPE_VAL;
  }


  /**
   * Add a subset layer.
   * @param clientObj the Client that is running.
   * @param stationsTableObject the stationTable containing the current stations.
   * @param valueStr the value of the subset in the JList.
   * @param criteriaString the criteria to display on the tab.
   * @return this SubsetLocationLayer.
   */
  private SubsetLocationLayer setup(Client clientObj, StationInfoTable stationsTableObject, String valueStr, String criteriaString)
  {
    String classProperty = "class";

    // Spaces become underscores, so the prefixes hold no spaces. For example, "North Net" gives
    // "North_NetStations" and "North_NetStationsHandler".
    String prefixText = getPrefixText(valueStr,criteriaString);
    String layerPrefix = prefixText + "Stations";
    String handlerPrefix = prefixText + "StationsHandler";
    String prettyName = getPrettyName(valueStr,criteriaString);

    //setup for the StaticStationLocation using an existing stationsInfoTable
    Properties props = new Properties();
    String prefix = PropUtils.getScopedPropertyPrefix(layerPrefix);
    // A null valueStr or criteriaString throws NullPointerException here.
    props.setProperty(prefix + valueStrProperty,valueStr);
    props.setProperty(prefix + criteriaStringProperty,criteriaString);
    props.setProperty(prefix + classProperty, IstiLocationLayer.class.getName());
    // This names the handler prefix, which links the handler properties set below to this layer.
    props.setProperty(prefix + "locationHandlers", handlerPrefix);
    props.setProperty(prefix + "prettyName", prettyName);
    props.setProperty(prefix + "selectLocationEnabled", Boolean.TRUE.toString());
    props.setProperty(prefix + "showSelectedLocationEnabled", Boolean.TRUE.toString());
    props.setProperty(prefix + "toolTipEnabled", Boolean.TRUE.toString());

    //setup for the StationsLocation
    prefix = PropUtils.getScopedPropertyPrefix(handlerPrefix);
    props.setProperty(prefix + classProperty, StaticStationLocationHandler.class.getName());
    props.setProperty(prefix + "markerSize","0");
    props.setProperty(prefix + "viewNoneScale","4.0E8");

    // The properties naming the handler are applied first, because setupStationTable reads the
    // handlers this layer holds.
    setProperties(layerPrefix, props); //setup as a proper Part
    setupStationTable(clientObj, stationsTableObject);
    return this;
  }

  //define the stationTable used to display the subset
  private void setupStationTable(Client clientObj, StationInfoTable stationsTableObject)
  {
    // A null table falls back to the client's table. If that is also null, the layer shows no
    // stations and contains() returns false.
    if (stationsTableObject == null)
    {
      stationsTableObject = clientObj.getStationsInfoTable();
    }
    stationsTableObj = stationsTableObject;
      //give the stations to the static station location handler
    if (stationsTableObject != null)
    {
      LocationHandler[] locationHandlers = getLocationHandlers();
      if (locationHandlers != null && locationHandlers.length > 0)
      {
        // Only the first handler is fed, and only when it is a StaticStationLocationHandler.
        // Otherwise the table is kept but no stations are drawn.
        if (locationHandlers[0] instanceof StaticStationLocationHandler)
        {
          Collection stations = stationsTableObject.values();
          StaticStationLocationHandler stationLocationHandler = (StaticStationLocationHandler) locationHandlers[0];
          stationLocationHandler.setStations(stations);
        }
      }
    }
  }

  /**
   * Initialize the layer from the <code>Properties<code/> and
   * <code>prefix<code/>.
   * @param prefix The prefix to look for before the property.
   * @param props The properties.
   */
  public void setProperties(String prefix, Properties props)
  {
    super.setProperties(prefix, props);

    // Values are read under this layer's scoped prefix, which matches the keys written in
    // getProperties.
    prefix = PropUtils.getScopedPropertyPrefix(this);
    valueStr = props.getProperty(prefix + valueStrProperty);
    criteriaString = props.getProperty(prefix + criteriaStringProperty);
  }


  /**
   * This method is called when the Criteria panel is closed
   */
  public void closeTab()
  {
    // this always stays open if needed.
  }

  /**
   * Get the String displayed for this tab.
   * @return the String associated with the tabs group
   */
  public String getTabDispString()
  {
    return valueStr;
  }

  /**
   * Builds the criteria ID from criteriaString and this panel's type value.
   */
  public String getCriteriaIDString()
  {
    return SubsetSelectJPanel.createCriteriaIDString(criteriaString,PANEL_TYPE_VAL);
  }

   /**
   * Get the criteria string for this subset.
   * @return the criteria string of this subset
   */
  public String getCriteriaString()
  {
    return criteriaString;
  }

  /**
   * Sets the color of the group tab; does nothing for this layer.
   */
  public void setGroupTabColor()
  {
    // not used at this time.
  }

  /**
   * Does nothing; this layer has no selected-stations table.
   */
  public void updateLowerPanel( boolean stationsChangedFlag )
  {
    // no selected Stations table for this class
  }

  public String getPanelDescStr()
  {
    return PANEL_DESC_STR;
  }

  /**
   * Create the a unique name String for the given subset and criteria string
   * @param valueStr the value of the subset in the JList.
   * @param criteriaString the criteria to display on the tab.
   * @return the String which is used as a key in the List and Hashtable
   */
  protected static String getPrettyName(String valueStr, String criteriaString)
  {
    // valueStr is ignored, so only the criteria string tells subsets apart.
    return criteriaString;
  }


  /**
   * Replace spaces with underscore
   * @param valueStr the value of the subset in the JList.
   * @param criteriaString the criteria to display on the tab.
   * @return string with no spaces
   */
  protected static String getPrefixText(String valueStr, String criteriaString)
  {
    // criteriaString must not be null. Character.isSpaceChar matches Unicode space, line and
    // paragraph separators, but not tabs. For example, "Net A 1" becomes "Net_A_1".
    String text = criteriaString;
    int textLength = text.length();
    StringBuffer strBuffer = new StringBuffer(textLength);
    for(int i=0; i<textLength; ++i)
    {  //copy chars from input text to buffer
      final char c = text.charAt(i);
      if(Character.isSpaceChar(c))
      {
        strBuffer.append('_');
      }
      else
      {
        strBuffer.append(c);
      }
    }
    return strBuffer.toString();
  }

}
