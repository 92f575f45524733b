package com.fendalia.util.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * Class TabCloseIcon is a small "x" icon shown on a tab; a click on it
 * closes the tab through the tab component's CloseTab interface.
 */
public class TabCloseIcon implements Icon
{
  /** Width and height of the icon in pixels. */
  public static final int ICON_SIZE = 10;

  private final Component tabComp;
  /**
   * This is set only by painting; until the first paint it is null and clicks are ignored.
   */
  private Rectangle lastBounds = null;

  /**
   * Creates the icon for a tab.
   * @param tabComp the tab component (closed through CloseTab if it is one).
   */
  public TabCloseIcon(Component tabComp)
  {
    this.tabComp = tabComp;
  }

  /**
   * Sets whether a tab is a "favorite" tab, which shows a close icon.
   * @param tabbedPane the tabbed pane.
   * @param tabComp the tab component.
   * @param favoriteFlag true to show the close icon, false to remove it.
   */
  public static void setFavoriteTabFlagForTab(JTabbedPane tabbedPane,
                                   Component tabComp, boolean favoriteFlag)
  {
    final int idx = tabbedPane.indexOfComponent(tabComp);
    // A component that is not a tab of this pane changes nothing.
    if(idx < 0)
      return;
    // Null removes the icon; each call makes a new icon that is not yet painted.
    tabbedPane.setIconAt(idx, favoriteFlag ? new TabCloseIcon(tabComp) : null);
    //one click listener per tabbed pane closes tabs whose close icon is hit
    final MouseListener[] listeners = tabbedPane.getMouseListeners();
    for(int i=0; i<listeners.length; ++i)
    {
      if(listeners[i] instanceof CloseClickListener)
        return;
    }
    tabbedPane.addMouseListener(new CloseClickListener(tabbedPane));
  }

  public int getIconWidth()
  {
    return ICON_SIZE;
  }

  public int getIconHeight()
  {
    return ICON_SIZE;
  }

  /**
   * Draws the "x" and notes where it was drawn.
   */
  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    // The bounds are recorded on every paint, so they follow tab layout changes.
    lastBounds = new Rectangle(x, y, ICON_SIZE, ICON_SIZE);
    final Graphics2D g2 = (Graphics2D)g.create();
    g2.setColor(Color.darkGray);
    g2.setStroke(new BasicStroke(2.0f));
    // The lines are inset 2 pixels, from (2,2) to (8,8).
    g2.drawLine(x + 2, y + 2, x + ICON_SIZE - 2, y + ICON_SIZE - 2);
    g2.drawLine(x + ICON_SIZE - 2, y + 2, x + 2, y + ICON_SIZE - 2);
    g2.dispose();
  }

  /**
   * Closes the tab of a clicked close icon.
   */
  private static class CloseClickListener extends MouseAdapter
  {
    private final JTabbedPane tabbedPane;

    CloseClickListener(JTabbedPane tabbedPane)
    {
      this.tabbedPane = tabbedPane;
    }

    public void mouseClicked(MouseEvent evt)
    {
      final int idx = tabbedPane.indexAtLocation(evt.getX(), evt.getY());
      // Tabs without a close icon ignore clicks.
      if(idx < 0 || !(tabbedPane.getIconAt(idx) instanceof TabCloseIcon))
        return;
      final TabCloseIcon iconObj = (TabCloseIcon)tabbedPane.getIconAt(idx);
      final Rectangle rect = iconObj.lastBounds;
      // A tab component that is not a CloseTab shows the icon, but clicking it does nothing.
      if(rect != null && rect.contains(evt.getPoint()) &&
                                         iconObj.tabComp instanceof CloseTab)
      {
        ((CloseTab)iconObj.tabComp).closeTab();
      }
    }
  }

  /**
   * Interface of tab components that can be closed from their tab.
   */
  public interface CloseTab
  {
    /**
     * Closes the tab.
     */
    public void closeTab();
  }
}
