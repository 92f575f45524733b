package com.fendalia.omutil;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.LayerListener;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Class IstiLayersMenu is a menu with a check-box item for each map
 * layer, which turns the layer on and off.  The items are rebuilt each
 * time the layer handler reports its layers.
 */
public class IstiLayersMenu extends JMenu implements LayerListener
{
  private LayerHandler layerHandler = null;

  /**
   * Creates the menu.
   */
  public IstiLayersMenu()
  {
    super("Layers");
  }

  /**
   * Sets the layer handler whose layers the menu shows.
   * @param layerHandler the layer handler.
   */
  public void setLayerHandler(LayerHandler layerHandler)
  {
    this.layerHandler = layerHandler;
    // layerHandler must not be null. The menu fills when the handler reports its layers.
    layerHandler.addLayerListener(this);
  }

  /**
   * Rebuilds the items from all the layers (LayerEvent.ALL) or updates
   * their check marks (other events).
   */
  public void setLayers(LayerEvent evt)
  {
    final Layer[] layers = evt.getLayers();
    if(evt.getType() == LayerEvent.ALL)
    {
      // Rebuilding from scratch drops every item, including any added by other means.
      removeAll();
      final Collection items = createMenuItemCollection();
      createLayerMenuItems(layers, items);
      for(Iterator it=items.iterator(); it.hasNext(); )
        add((Component)it.next());
    }
    else
    {
      // Other events only refresh the check marks of existing items, so a layer without an item
      // gets none here.
      final Component[] comps = getMenuComponents();
      for(int i=0; i<comps.length; ++i)
      {
        if(comps[i] instanceof LayerMenuItem)
        {
          final LayerMenuItem item = (LayerMenuItem)comps[i];
          item.setSelected(item.layer.isVisible());
        }
      }
    }
  }

  /**
   * Creates an item for each layer, in order.
   * @param inLayers the layers.
   * @param menuItems the collection to put the items in.
   */
  protected void createLayerMenuItems(Layer[] inLayers, Collection menuItems)
  {
    for(int i=0; i<inLayers.length; ++i)
      menuItems.add(createMenuItem(inLayers[i]));
  }

  /**
   * Creates the check-box item for a layer.
   * @param layer the layer.
   * @return the item.
   */
  protected JMenuItem createMenuItem(Layer layer)
  {
    return new LayerMenuItem(layer);
  }

  /**
   * @return a new, empty collection for menu items.
   */
  protected Collection createMenuItemCollection()
  {
    return new ArrayList();
  }

  /**
   * Turns a layer on or off.
   * @param onOff true to show the layer.
   * @param layer the layer.
   * @return true.
   */
  protected boolean turnLayerOn(boolean onOff, Layer layer)
  {
    // Without a handler, the layer's visibility is set directly.
    if(layerHandler != null)
      layerHandler.turnLayerOn(onOff, layer);
    else
      layer.setVisible(onOff);
    return true;
  }

  /**
   * A check-box item for a layer.
   */
  private class LayerMenuItem extends JCheckBoxMenuItem implements ActionListener
  {
    private final Layer layer;

    LayerMenuItem(Layer layer)
    {
      // The initial check mark follows the layer's visibility when the item is made.
      super(layer.getName(), layer.isVisible());
      this.layer = layer;
      addActionListener(this);
    }

    public void actionPerformed(ActionEvent evt)
    {
      // isSelected() already holds the state after the click.
      turnLayerOn(isSelected(), layer);
    }
  }
}
