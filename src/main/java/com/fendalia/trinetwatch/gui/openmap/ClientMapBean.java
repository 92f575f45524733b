package com.fendalia.trinetwatch.gui.openmap;

import com.bbn.openmap.BufferedMapBean;
import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.util.SortedProperties;
import com.fendalia.util.UtilFns;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.SwingUtilities;

/**
 * Class ClientMapBean extends BufferedMapBean so the default center
 * and scale can be set. These defaults can be maintained in the
 * openmap.properties file.
 *
 */
public class ClientMapBean extends BufferedMapBean implements PropertyConsumer
{

  public final static String PROPERTIES_BASE_FILE_NAME = "openmap.properties";
  public final static String DEF_PROPERTIES_FILE_NAME = "res/" + PROPERTIES_BASE_FILE_NAME;

  private final static String defaultCenterLatProperty = "defaultCenterLat";
  private final static String defaultCenterLonProperty = "defaultCenterLon";
  private final static String defaultScaleProperty = "defaultScale";
  private final static String zoomInFactorProperty = "zoomInFactor";

  private final static String zoomOutFactorProperty = "zoomOutFactor";

  private final static String stationListBackgroundColorProperty = "stationListBackgroundColor";

  // it'd be nicer to be able to reference the layer
  // handler from Layer.getBeanContext(), but it's
  // not set at the time that we most need it,.. in
  // a layerEvent.
  private final LayerHandler layerHandler;                 // create by app, shared ref
  private final String layerPropsFileStr;
  private final boolean readOnlyPropertiesFileFlag;

  // These values are used if no defaults are given,
  // and are used by the resetMapView() call.
  private final float resetDefaultCenterLat = 37.3f;
  /**
   * These constants are the home view that resetMapView restores, and the starting defaults before
   * properties are read.
   */
  private final float resetDefaultCenterLon = -51.5f;
  private final float resetDefaultScale = 80000000f;

  private float defaultCenterLat = resetDefaultCenterLat;
  private float defaultCenterLon = resetDefaultCenterLon;
  private float defaultScale     = resetDefaultScale;

  /**
   * The factors are only stored and persisted here; they are not applied within this class.
   */
  private float zoomInFactor = 0.5f;  // how much to zoom map in
  private float zoomOutFactor  = 2.0f; // how much to zoom map out

  private Color stationListBackgroundColor = null;

  /**
   * False until the constructor has finished, to avoid saving
   * the properties on any initial events.
   */
  private boolean constructorFinishedFlag = false;
  /**
   * The prefix used for this object's properties.
   */
  protected String propertyPrefix = null;

  /**
   * Configured by the openmap.properties file
   * @param propsPrefix prefix of the properties for this bean
   * @param layerPropsObj properties specific to this bean
   * @param layerHandler the layerHandler being used; its properties
   * are saved together with the properties of this bean.
   * @param layerPropsFileStr  the layer properties-file path/name.
   * @param readOnlyFlag flag for read-only properties file
   */
  public ClientMapBean(String propsPrefix,
                       Properties layerPropsObj,
                       LayerHandler layerHandler,
                       String layerPropsFileStr,
                       boolean readOnlyFlag) 
  {
    this.layerHandler = layerHandler;
    this.layerPropsFileStr = layerPropsFileStr;
    this.readOnlyPropertiesFileFlag = readOnlyFlag;
    setPropertyPrefix(propsPrefix);
    setProperties(propsPrefix, layerPropsObj);
    
    // Set last so that layer events fired while the defaults are being loaded do not write the
    // file. saveLayerProperties checks this flag.
    constructorFinishedFlag = true;
  }

  /**
   * For preferences.
   * @return center position latitude.
   */
  public float getDefaultCenterLat()
  {
    return defaultCenterLat;
  }

  /**
   * For preferences.
   * @return center position longitude.
   */
  public float getDefaultCenterLon()
  {
    return defaultCenterLon;
  }

  /**
   * From PropertyConsumer interface.  Used to support Preferences.
   *
   * @param getList a Properties object to load the PropertyConsumer
   * properties into. If getList equals null, then a new Properties
   * object should be created.
   * @return Properties object containing PropertyConsumer property
   * values. If getList was not null, this should equal getList.
   * Otherwise, it should be the Properties object created by the
   * PropertyConsumer.
   */
  public Properties getProperties(Properties getList) 
  {
    if (getList == null) {
      // When no list is passed in, a SortedProperties is created so the stored file has its keys
      // in order.
      getList = new SortedProperties();
    }

    String prefix = PropUtils.getScopedPropertyPrefix(this);

    getList.setProperty(prefix + defaultCenterLatProperty, Float.toString(defaultCenterLat));
    getList.setProperty(prefix + defaultCenterLonProperty, Float.toString(defaultCenterLon));
    getList.setProperty(prefix + defaultScaleProperty, Float.toString(defaultScale));

    getList.setProperty(prefix + zoomInFactorProperty, Float.toString(zoomInFactor));
    getList.setProperty(prefix + zoomOutFactorProperty, Float.toString(zoomOutFactor));

    // A null color is written as an empty string. setProperties treats a blank value as absent, so
    // saving and reloading keeps the color null.
    String stationListBackgroundColorText;
    if(stationListBackgroundColor != null)
      stationListBackgroundColorText = UtilFns.colorToPropertyString(stationListBackgroundColor);
    else
      stationListBackgroundColorText = "";

    getList.setProperty(prefix + stationListBackgroundColorProperty, stationListBackgroundColorText);
    return getList;
  }

  /**
   * From PropertyConsumer interface. Used to support the Preferences.
   *
   * @param getList a Properties object to load the PropertyConsumer properties
   * into. If getList equals null, then a new Properties object should be
   * created.
   * @return Properties object containing PropertyConsumer property
   * values. If getList was not null, this should equal getList.
   * Otherwise, it should be the Properties object created by the
   * PropertyConsumer.
   */
  public Properties getPropertyInfo(Properties getList) 
  {
    // No property descriptions are provided; the list is returned unchanged, or empty if a new one
    // had to be created.
    if (getList == null) {
      getList = new Properties();
    }
    return getList;
  }

  /**
   * Used in conjunction with PropertyConsumer interface.
   *
   * @return String used as prefix to the properties for this PropertyConsumer.
   */
  public String getPropertyPrefix() 
  {
    return propertyPrefix;
  }

  /**
   * Get the station-list background color.
   * @return selected station-list background color value
   */
  public Color getStationListBackgroundColor()
  {
    return stationListBackgroundColor;
  }

  /**
   * For preferences.
   * @return amount to zoom in for a map adjustment.
   */
  public float getZoomInFactor()
  {
    return zoomInFactor;
  }

  /**
   * For preferences.
   * @return amount to zoom out for a map adjustment.
   */
  public float getZoomOutFactor()
  {
    return zoomOutFactor;
  }

  /**
   * Restores the map to the "home" position at a scale of 1:80000000.
   */
  public void resetMapView()
  {
    // Fields and the map are only changed on the Swing event thread. Calls from other threads
    // re-queue this method with invokeLater and return before any work is done.
    if (SwingUtilities.isEventDispatchThread())
    {
      defaultCenterLat = resetDefaultCenterLat;
      defaultCenterLon = resetDefaultCenterLon;
      defaultScale = resetDefaultScale;

      setCenterAndScale();

      // The reset values are written to the file, so after a restart the map opens at the home
      // view.
      saveLayerProperties();

    }
    else
    {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() { resetMapView(); }
      });
    }
  }


  /**
   * Save the current map view (current scale and center point)
   * so it will be used the next time the map is reset.
   */
  public void saveCurrentMapView()
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      // The live center and scale become the new defaults, which resetMapView would later
      // overwrite with the hard-coded home values.
      LatLonPoint llPointObj = getCenter();

      defaultCenterLat = llPointObj.getLatitude();
      defaultCenterLon = llPointObj.getLongitude();
      defaultScale = getScale();

      saveLayerProperties();

    }
    else
    {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() { saveCurrentMapView(); }
      });
    }
  }


  /**
   * Set the map center and scale to default values
   * indicated by the default properties.
   */
  public final void setCenterAndScale()
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      // Center is set before scale, both from the current defaults; this does not save anything.
      setCenter(defaultCenterLat, defaultCenterLon);
      setScale(defaultScale);

    }
    else
    {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() { setCenterAndScale(); }
      });
    }
  }

  /**
   * Set the map scale to default values
   * indicated by the default properties.
   */
  public final void setScale()
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      setScale(defaultScale);

    }
    else
    {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() { setScale(); }
      });
    }
  }

  /**
   * From LayerListener interface.  Called when layers
   * are added or removed from the MapBean.  Unless the event
   * type is 403, the properties of the layers and of this
   * bean are then stored to the layer properties file.
   */
  @Override
  public void setLayers(LayerEvent evt) 
  {
    super.setLayers(evt);
    // Events of type 403 are passed to the superclass but never trigger a save; every other event
    // type rewrites the properties file.
    if (evt.getType() != 403) {
      saveLayerProperties();
    }
  }

  /**
   * From PropertyConsumer interface. Use this to allow an outside
   * object to set properties for this one. Used to support the
   * Preferences.
   *
   * @param setList a Properties object that the PropertyConsumer can use
   * to pick and choose properties for itself.
   */
  public void setProperties(Properties setList) 
  {
    setProperties(getPropertyPrefix(), setList);
  }

  /**
   * From PropertyConsumer interface. Use this to allow an outside
   * object to set properties for this one. Used to support the
   * Preferences.
   *
   * @param prefix a String that the PropertyConsumer should use
   * to prepend each property it wants to pull from the
   * Properties object.
   * @param setList a Properties object that the PropertyConsumer can use
   * to pick and choose properties for itself.
   */
  public final void setProperties(String prefix, Properties setList) 
  {
    // The prefix is scoped before lookup, so every key below is read as prefix plus property name.
    // Each read falls back to the current field value when its key is missing, which means a
    // partial Properties object changes only the keys it contains.
    prefix = PropUtils.getScopedPropertyPrefix(prefix);
    defaultCenterLat = PropUtils.floatFromProperties(setList, prefix + defaultCenterLatProperty, defaultCenterLat);
    defaultCenterLon = PropUtils.floatFromProperties(setList, prefix + defaultCenterLonProperty, defaultCenterLon);
    defaultScale = PropUtils.floatFromProperties(setList, prefix + defaultScaleProperty, defaultScale);

    zoomInFactor = PropUtils.floatFromProperties(setList, prefix + zoomInFactorProperty, zoomInFactor);
    zoomOutFactor = PropUtils.floatFromProperties(setList, prefix + zoomOutFactorProperty, zoomOutFactor);

    final String stationListBackgroundColorText = setList.getProperty(prefix + stationListBackgroundColorProperty);
    // A missing or blank color entry leaves the current color unchanged, and so does one that
    // fails to parse. It is never reset to null here.
    if (stationListBackgroundColorText != null && stationListBackgroundColorText.trim().length() > 0) {
      try {
        stationListBackgroundColor = UtilFns.parseColor(stationListBackgroundColorText);
      }
      catch (Exception ex ) {
      }
    }
  }

  /**
   * Used in conjunction with PropertyConsumer interface.
   */
  public final void setPropertyPrefix(String prefix) 
  {
    propertyPrefix = prefix;
  }

  /**
   * Saves the properties of this bean and of the layers to the
   * layer properties file, unless the constructor has not finished
   * or the properties file is read-only.  Errors are ignored.
   */
  private void saveLayerProperties() 
  {
    // Saves are skipped until construction is done and whenever the file is read-only. The layer
    // handler adds its entries into the same Properties after this bean's own entries, so a key
    // both write ends up with the handler's value.
    if (constructorFinishedFlag && !readOnlyPropertiesFileFlag)
    {
      Properties props = getProperties(null);
      layerHandler.getProperties(props);

      try {
        File file = new File(layerPropsFileStr);
        
        final File fileDirObj = file.getParentFile();

        //make sure the directory exists
        if (fileDirObj != null)
          fileDirObj.mkdirs();
        
        // The stream is closed in the finally block even if store fails. Any failure, including
        // failure to create the directory or open the file, is swallowed, so the caller is never
        // told the save did not happen.
        FileOutputStream fos = new FileOutputStream(file);
        try {
          props.store(fos, layerPropsFileStr);
        }
        finally {
          fos.close();
        }
      }
      catch (Exception e) {
      }
    }
  }

}
