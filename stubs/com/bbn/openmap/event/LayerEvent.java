// Stand-in for OpenMap's com.bbn.openmap.event.LayerEvent (OpenMap is not served by a
// registry): tells layer listeners which layers there are (ALL) or which are shown (REPLACE).
package com.bbn.openmap.event;

import com.bbn.openmap.Layer;

import java.util.EventObject;

/**
 * An event carrying a list of layers.
 */
public class LayerEvent extends EventObject
{
  /** The layers carried are the visible layers, top first. */
  public static final int REPLACE = 402;
  /** The layers carried are all the layers, visible or not, top first. */
  public static final int ALL = 403;

  /**
   * OpenMap's LayerEvent also has ADD and REMOVE types, which this stub lacks.
   */
  private final int type;
  private final Layer[] layers;

  /**
   * Creates the event.
   * @param source the sender.
   * @param type REPLACE or ALL.
   * @param layers the layers, top first.
   */
  public LayerEvent(Object source, int type, Layer[] layers)
  {
    super(source);
    this.type = type;
    this.layers = layers;
  }

  /**
   * @return REPLACE or ALL.
   */
  public int getType()
  {
    return type;
  }

  /**
   * @return the layers, top first.
   */
  public Layer[] getLayers()
  {
    return layers;
  }
}
