package com.fendalia.util.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Class PopPanelHost is a panel that holds a main panel and can show one
 * pop-up panel at a time centered in front of it.  While a pop-up is
 * showing, the main panel does not get mouse input.  When a pop-up is
 * removed, the component listener given with it gets 'componentHidden()';
 * 'getPopButtonPressedFlag()' then tells whether the pop-up's button was
 * pressed.  The methods may be called from any thread; the work is done
 * on the event-dispatch thread.
 */
public class PopPanelHost extends JPanel
{
  private final JPanel mainPanel = new JPanel();
  private final JPanel popupHolder = new JPanel(new GridBagLayout())
  {       //a see-through gray cover over the main panel
    // The holder is not opaque, so this fills it with its translucent background (alpha 96 of 255)
    // to gray out the main panel.
    protected void paintComponent(Graphics g)
    {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }
  };
  private Component popupComp = null;
  private ComponentListener popupListener = null;
  private boolean popButtonPressedFlag = false;
  private Cursor buttonCursor = null;
  /** Removes the pop-up when its panel hides itself, as its "Close" buttons do. */
  private final ComponentAdapter popupHiddenListener = new ComponentAdapter()
  {
    public void componentHidden(ComponentEvent evtObj)
    {
      // Only hiding the current pop-up counts. A late event from an earlier pop-up, or one fired
      // during removal after popupComp is cleared, is ignored.
      if(evtObj.getComponent() == popupComp && !popupComp.isVisible())
        doRemovePopup(false);
    }
  };

  /**
   * Creates the host with an empty main panel.
   */
  public PopPanelHost()
  {
    // HostLayout ignores constraints and places both children over the whole host.
    super.setLayout(new HostLayout());
    popupHolder.setOpaque(false);
    popupHolder.setBackground(new Color(128, 128, 128, 96));
    // Any mouse listener makes the holder take mouse events, so they do not reach the main panel
    // underneath.
    popupHolder.addMouseListener(new MouseAdapter() {});   //blocks clicks
    popupHolder.setVisible(false);
    // The holder is added first, so it has index 0. That puts it on top in z-order and above the
    // main panel for painting and mouse input.
    add(popupHolder);
    add(mainPanel);
  }

  /**
   * @return the main panel, to which the content is added.
   */
  public JPanel getMainPanel()
  {
    return mainPanel;
  }

  /**
   * @param cursorObj the cursor for the buttons of pop-up panels.
   */
  public void setButtonCursor(Cursor cursorObj)
  {
    buttonCursor = cursorObj;
  }

  /**
   * @return the cursor for the buttons of pop-up panels, or null.
   */
  public Cursor getButtonCursor()
  {
    return buttonCursor;
  }

  /**
   * @return true if a pop-up panel is showing.
   */
  public boolean isPopupShowing()
  {
    // From other threads this reflects only shows and removals the event thread has already run.
    return popupComp != null;
  }

  /**
   * @return true if the last pop-up panel was removed by its button.
   */
  public boolean getPopButtonPressedFlag()
  {
    return popButtonPressedFlag;
  }

  /**
   * Shows a pop-up panel.
   * @param panelObj the panel.
   */
  public void showPopupPanel(Component panelObj)
  {
    showPopupPanel(panelObj, true, null);
  }

  /**
   * Shows a pop-up panel, removing any that is showing.
   * @param panelObj the panel.
   * @param requestFocusFlag true to give the keyboard focus to the panel.
   * @param listenerObj listener told when the panel is removed, or null.
   */
  public void showPopupPanel(final Component panelObj,
                  final boolean requestFocusFlag, final ComponentListener listenerObj)
  {
    runOnEventThread(new Runnable()
    {
      public void run()
      {
        // An existing pop-up is removed first, and its listener is told with the flag false.
        if(popupComp != null)
          doRemovePopup(false);
        popButtonPressedFlag = false;
        popupComp = panelObj;
        popupListener = listenerObj;
        // The panel is made visible again in case an earlier removal or its own "Close" hid it.
        panelObj.setVisible(true);
        // Removing before adding keeps the listener registered once when the same panel is shown
        // again.
        panelObj.removeComponentListener(popupHiddenListener);
        panelObj.addComponentListener(popupHiddenListener);
        popupHolder.add(panelObj);
        popupHolder.setVisible(true);
        revalidate();
        repaint();
        if(requestFocusFlag)
          panelObj.requestFocus();
      }
    });
  }

  /**
   * Shows a message pop-up with an "OK" button.
   * @param msgStr the message.
   * @param titleStr the title.
   */
  public void showPopupPanel(String msgStr, String titleStr)
  {
    showPopupPanel(msgStr, titleStr, 0);
  }

  /**
   * Shows a message pop-up with an "OK" button.
   * @param msgStr the message.
   * @param titleStr the title.
   * @param charWidth the width of the message text in characters (0 for the default).
   */
  public void showPopupPanel(String msgStr, String titleStr, int charWidth)
  {
    showPopupPanel(new PopPanel(msgStr, titleStr, charWidth, buttonCursor,
                                "OK", null), true, null);
  }

  /**
   * Shows a message pop-up with an "OK" button.
   * @param msgStr the message.
   * @param titleStr the title.
   * @param listenerObj listener told when the panel is removed, or null.
   */
  public void showPopupPanel(String msgStr, String titleStr,
                             ComponentListener listenerObj)
  {
    showPopupPanel(msgStr, titleStr, "OK", listenerObj);
  }

  /**
   * Shows a message pop-up.
   * @param msgStr the message.
   * @param titleStr the title.
   * @param buttonText the button text, or null for no button.
   * @param listenerObj listener told when the panel is removed, or null.
   */
  public void showPopupPanel(String msgStr, String titleStr, String buttonText,
                             ComponentListener listenerObj)
  {
    showPopupPanel(new PopPanel(msgStr, titleStr, 0, buttonCursor,
                                buttonText, null), true, listenerObj);
  }

  /**
   * Removes the pop-up panel (if any); the removal is done later on the
   * event-dispatch thread when called from another thread.
   */
  public void removePopupPanel()
  {
    removePopupPanel(false);
  }

  /**
   * Removes the pop-up panel (if any).
   * @param waitFlag true to wait, when called from another thread, until
   * the panel has been removed.
   */
  public void removePopupPanel(boolean waitFlag)
  {
    final Runnable runObj = new Runnable()
    {
      public void run()
      {
        if(popupComp != null)
          doRemovePopup(false);
      }
    };
    // invokeAndWait() cannot be used on the event thread, so there the removal runs at once
    // through runOnEventThread(). An interrupt or exception during the wait is swallowed.
    if(waitFlag && !SwingUtilities.isEventDispatchThread())
    {
      try
      {
        SwingUtilities.invokeAndWait(runObj);
      }
      catch(Exception ex)
      {
      }
    }
    else
      runOnEventThread(runObj);
  }

  /**
   * Called by a PopPanel button: removes the pop-up panel with the
   * "pop button pressed" flag set.
   */
  void popButtonPressed()
  {
    // No thread switch is made here: this is called from a button action, which already runs on
    // the event thread.
    if(popupComp != null)
      doRemovePopup(true);
  }

  /**
   * Removes the pop-up panel and tells its listener (event thread only).
   */
  private void doRemovePopup(boolean buttonPressedFlag)
  {
    // State is cleared before the panel is hidden and the listener is called. Hiding then does not
    // re-enter through popupHiddenListener, and the listener sees no pop-up showing and may show a
    // new one.
    final Component compObj = popupComp;
    final ComponentListener listenerObj = popupListener;
    popupComp = null;
    popupListener = null;
    // This is set before the listener runs, so the listener can read it with
    // getPopButtonPressedFlag().
    popButtonPressedFlag = buttonPressedFlag;
    popupHolder.remove(compObj);
    popupHolder.setVisible(false);
    compObj.setVisible(false);
    revalidate();
    repaint();
    if(listenerObj != null)
    {
      // The listener is called directly with a made-up COMPONENT_HIDDEN event whose source is the
      // removed panel, not through the event queue.
      listenerObj.componentHidden(
                      new ComponentEvent(compObj, ComponentEvent.COMPONENT_HIDDEN));
    }
  }

  private static void runOnEventThread(Runnable runObj)
  {
    // On the event thread the work runs at once, before this returns. Elsewhere it is queued.
    if(SwingUtilities.isEventDispatchThread())
      runObj.run();
    else
      SwingUtilities.invokeLater(runObj);
  }

  /**
   * The pop-up and the main panel overlap, so children must not be
   * drawn with the optimized (non-overlapping) path.
   */
  public boolean isOptimizedDrawingEnabled()
  {
    return false;
  }

  /**
   * Lays out the main panel and the pop-up holder over the whole host.
   */
  private class HostLayout implements LayoutManager
  {
    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
    }

    public Dimension preferredLayoutSize(Container parent)
    {
      final Dimension d = new Dimension(mainPanel.getPreferredSize());
      // The pop-up counts toward the preferred size only while one is showing.
      if(popupComp != null)
      {
        final Dimension p = popupHolder.getPreferredSize();
        d.width = Math.max(d.width, p.width);
        d.height = Math.max(d.height, p.height);
      }
      return d;
    }

    public Dimension minimumLayoutSize(Container parent)
    {
      // The minimum size ignores the pop-up.
      return mainPanel.getMinimumSize();
    }

    public void layoutContainer(Container parent)
    {
      final int w = parent.getWidth(), h = parent.getHeight();
      // Both children cover the whole host. The holder's GridBagLayout centers the pop-up in it.
      mainPanel.setBounds(0, 0, w, h);
      popupHolder.setBounds(0, 0, w, h);
    }
  }
}
