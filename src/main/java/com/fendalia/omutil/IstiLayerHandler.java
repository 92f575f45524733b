package com.fendalia.omutil;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;

/**
 * Class IstiLayerHandler is a layer handler whose layers can also be
 * found and removed by name.
 */
public class IstiLayerHandler extends LayerHandler
{
  /**
   * Returns the layer with the given name.
   * @param name the layer name.
   * @return the layer, or null if none has that name.
   */
  public Object getLayer(String name)
  {
    final int pos = getLayerPosition(name);
    // A name that matches no layer gives null rather than an exception.
    return (pos >= 0) ? getLayers()[pos] : null;
  }

  /**
   * Returns the position of the layer with the given name.
   * @param name the layer name.
   * @return the position (0 = top), or -1 if none has that name.
   */
  public int getLayerPosition(String name)
  {
    final Layer[] layers = getLayers();
    for(int i=0; i<layers.length; ++i)
    {
      // A null name matches nothing, and when names repeat the topmost match wins.
      if(name != null && name.equals(layers[i].getName()))
        return i;
    }
    return -1;
  }

  /**
   * Removes the layer with the given name.
   * @param name the layer name.
   */
  public void removeLayer(String name)
  {
    final Object obj;
    // instanceof is false for null, so an unknown name removes nothing.
    if((obj=getLayer(name)) instanceof Layer)
      removeLayer((Layer)obj);
  }
}
