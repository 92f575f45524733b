// Stand-in for OpenMap's com.bbn.openmap.event.LayerListener (OpenMap is not served by a
// registry): receives the layer lists of a LayerHandler.
package com.bbn.openmap.event;

/**
 * Listener for layer lists.
 */
public interface LayerListener
{
  /**
   * Called with the current layers.
   * @param evt the event (see LayerEvent.REPLACE and LayerEvent.ALL).
   */
  public void setLayers(LayerEvent evt);
}
