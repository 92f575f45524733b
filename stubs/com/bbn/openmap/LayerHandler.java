// Stand-in for OpenMap's com.bbn.openmap.LayerHandler (OpenMap is not served by a registry):
// holds the map layers (top first), turns them on and off, tells its LayerListeners, and reads
// and writes the layer list ("openmap.layers", "openmap.startUpLayers") and each layer's own
// properties.
package com.bbn.openmap;

import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.LayerListener;
import com.bbn.openmap.util.PropUtils;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The list of map layers.
 */
public class LayerHandler
{
  /** Property holding the prefixes of all layers, top first. */
  public static final String LAYERS_PROPERTY = "openmap.layers";
  /** Property holding the prefixes of the layers shown at start-up. */
  public static final String STARTUP_LAYERS_PROPERTY = "openmap.startUpLayers";

  /** The layers, top first. */
  protected final Vector layers = new Vector();
  private final Vector listeners = new Vector();

  /**
   * Creates the layers named by the "openmap.layers" property; each
   * layer is made from its "prefix.class" property and set up with its
   * prefix.  Layers not named by "openmap.startUpLayers" start hidden.
   * @param props the properties.
   */
  public void setProperties(Properties props)
  {
    final String startStr = " " + props.getProperty(STARTUP_LAYERS_PROPERTY, "") + " ";
    final StringTokenizer tok = new StringTokenizer(
                                    props.getProperty(LAYERS_PROPERTY, ""));
    while(tok.hasMoreTokens())
    {
      final String prefix = tok.nextToken();
      final String classStr = props.getProperty(
                          PropUtils.getScopedPropertyPrefix(prefix) + "class");
      try
      {
        final Layer layer = (Layer)Class.forName(classStr.trim()).newInstance();
        layer.setProperties(prefix, props);
        layer.setVisible(startStr.indexOf(" " + prefix + " ") >= 0);
        layers.add(layer);
      }
      catch(Exception ex)
      {
        System.err.println("LayerHandler:  Unable to create layer \"" +
                                                       prefix + "\":  " + ex);
      }
    }
    fireLayersChanged();
  }

  /**
   * Writes the layer list and the properties of each layer.
   * @param props the properties to write to.
   */
  public void getProperties(Properties props)
  {
    final StringBuffer allBuff = new StringBuffer();
    final StringBuffer startBuff = new StringBuffer();
    final Layer[] layerArr = getLayers();
    for(int i=0; i<layerArr.length; ++i)
    {
      final String prefix = layerArr[i].getPropertyPrefix();
      if(prefix == null)
        continue;
      allBuff.append((allBuff.length() > 0) ? " " : "").append(prefix);
      if(layerArr[i].isVisible())
        startBuff.append((startBuff.length() > 0) ? " " : "").append(prefix);
      layerArr[i].getProperties(props);
    }
    props.setProperty(LAYERS_PROPERTY, allBuff.toString());
    props.setProperty(STARTUP_LAYERS_PROPERTY, startBuff.toString());
  }

  /**
   * @return the layers, top first.
   */
  public Layer[] getLayers()
  {
    synchronized(layers)
    {
      return (Layer[])layers.toArray(new Layer[layers.size()]);
    }
  }

  /**
   * Adds a layer.
   * @param layer the layer.
   * @param position its position (0 = top); past the end it goes to the bottom.
   */
  public void addLayer(Layer layer, int position)
  {
    synchronized(layers)
    {
      layers.add(Math.max(0, Math.min(position, layers.size())), layer);
    }
    fireLayersChanged();
  }

  /**
   * Removes a layer.
   * @param layer the layer.
   */
  public void removeLayer(Layer layer)
  {
    final boolean removedFlag;
    synchronized(layers)
    {
      removedFlag = layers.remove(layer);
    }
    if(removedFlag)
      fireLayersChanged();
  }

  /**
   * Shows or hides a layer.
   * @param onFlag true to show the layer.
   * @param layer the layer.
   */
  public void turnLayerOn(boolean onFlag, Layer layer)
  {
    layer.setVisible(onFlag);
    fireLayersChanged();
  }

  /**
   * Adds a listener and sends it the current layers.
   * @param listener the listener.
   */
  public void addLayerListener(LayerListener listener)
  {
    listeners.add(listener);
    final Layer[] all = getLayers();
    listener.setLayers(new LayerEvent(this, LayerEvent.ALL, all));
    listener.setLayers(new LayerEvent(this, LayerEvent.REPLACE, getVisibleLayers(all)));
  }

  /**
   * Sends every listener all the layers, then the visible layers.
   */
  protected void fireLayersChanged()
  {
    final Layer[] all = getLayers();
    final Object[] listenerArr = listeners.toArray();
    final LayerEvent allEvt = new LayerEvent(this, LayerEvent.ALL, all);
    final LayerEvent visEvt =
                 new LayerEvent(this, LayerEvent.REPLACE, getVisibleLayers(all));
    for(int i=0; i<listenerArr.length; ++i)
      ((LayerListener)listenerArr[i]).setLayers(allEvt);
    for(int i=0; i<listenerArr.length; ++i)
      ((LayerListener)listenerArr[i]).setLayers(visEvt);
  }

  private static Layer[] getVisibleLayers(Layer[] all)
  {
    final Vector vec = new Vector();
    for(int i=0; i<all.length; ++i)
    {
      if(all[i].isVisible())
        vec.add(all[i]);
    }
    return (Layer[])vec.toArray(new Layer[vec.size()]);
  }
}
