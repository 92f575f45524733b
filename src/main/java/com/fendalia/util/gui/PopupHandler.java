package com.fendalia.util.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Class PopupHandler shows a pop-up menu on a component (on the
 * platform's pop-up mouse trigger) and from buttons, and hands each
 * chosen menu item to 'processMenuItem()'.
 */
public abstract class PopupHandler
{
  private final JPopupMenu popupMenu;
  private final ActionListener itemListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent evt)
    {
      // Only menu items get this listener, but the source is checked before the cast.
      if(evt.getSource() instanceof JMenuItem)
        processMenuItem((JMenuItem)evt.getSource());
    }
  };

  /**
   * Creates the handler.
   * @param popupMenu the pop-up menu.
   * @param compObj the component that shows the menu on a pop-up click.
   */
  public PopupHandler(JPopupMenu popupMenu, final JComponent compObj)
  {
    this.popupMenu = popupMenu;
    // Some platforms flag the pop-up trigger on press and others on release, so both events are
    // checked.
    compObj.addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent evt)
      {
        showIfTrigger(evt);
      }

      public void mouseReleased(MouseEvent evt)
      {
        showIfTrigger(evt);
      }

      private void showIfTrigger(MouseEvent evt)
      {
        if(evt.isPopupTrigger())
          PopupHandler.this.popupMenu.show(compObj, evt.getX(), evt.getY());
      }
    });
  }

  /**
   * Adds menu items with the given texts; a null entry adds a separator.
   * @param itemTexts the item texts.
   */
  public void addMenuItems(String[] itemTexts)
  {
    // A null array throws here; each null entry adds one separator.
    for(int i=0; i<itemTexts.length; ++i)
    {
      if(itemTexts[i] == null)
        popupMenu.addSeparator();
      else
      {
        final JMenuItem itemObj = new JMenuItem(itemTexts[i]);
        itemObj.addActionListener(itemListener);
        popupMenu.add(itemObj);
      }
    }
  }

  /**
   * Makes a button show the menu below itself.
   * @param buttonObj the button.
   */
  public void addButton(final JButton buttonObj)
  {
    buttonObj.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        // A y of the button height places the menu's top at the button's bottom edge.
        popupMenu.show(buttonObj, 0, buttonObj.getHeight());
      }
    });
  }

  /**
   * Called with each chosen menu item.
   * @param menuItem the item.
   */
  protected abstract void processMenuItem(JMenuItem menuItem);
}
