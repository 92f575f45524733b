package com.fendalia.util.gui;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Class TabHistoryListener remembers the order in which the tabs of a
 * tabbed pane were selected.  When the selected tab is removed, the
 * most recently selected tab still present is selected again (or the
 * first tab, if so configured and there is none).
 */
public class TabHistoryListener implements ChangeListener
{
  private final JTabbedPane tabbedPane;
  private final boolean firstTabFlag;
  /**
   * The most recent selection is last, and each component appears at most once.
   */
  private final Vector historyVec = new Vector();
  /**
   * setSelectedComponent() fires stateChanged() again; this flag stops that nested call.
   */
  private boolean inChangeFlag = false;

  /**
   * Creates the listener (add it to the tabbed pane).
   * @param tabbedPane the tabbed pane.
   * @param firstTabFlag true to select the first tab when the selected
   * tab is removed and no earlier-selected tab is left.
   */
  public TabHistoryListener(JTabbedPane tabbedPane, boolean firstTabFlag)
  {
    this.tabbedPane = tabbedPane;
    this.firstTabFlag = firstTabFlag;
    final Component selComp = tabbedPane.getSelectedComponent();
    if(selComp != null)
      historyVec.add(selComp);
  }

  /**
   * Records the selected tab; if the previously selected tab was
   * removed, selects the tab from the history instead.
   */
  public void stateChanged(ChangeEvent evt)
  {
    if(inChangeFlag)
      return;
    // The last entry is read before pruning so that removal of the previously selected tab can be
    // detected.
    final Component lastComp = historyVec.isEmpty() ? null :
                                            (Component)historyVec.lastElement();
    // Looping backwards keeps removals from shifting entries not yet visited.
    for(int i=historyVec.size()-1; i>=0; --i)
    {  //drop tabs that are gone
      if(tabbedPane.indexOfComponent((Component)historyVec.get(i)) < 0)
        historyVec.remove(i);
    }
    Component selComp = tabbedPane.getSelectedComponent();
    if(lastComp != null && tabbedPane.indexOfComponent(lastComp) < 0)
    {  //the selected tab was removed; go back in the history
      final Component newComp = !historyVec.isEmpty() ?
                     (Component)historyVec.lastElement() :
                     ((firstTabFlag && tabbedPane.getTabCount() > 0) ?
                                     tabbedPane.getComponentAt(0) : null);
      // Nothing is done if the pane already selected that tab itself.
      if(newComp != null && newComp != selComp)
      {
        inChangeFlag = true;
        try
        {
          tabbedPane.setSelectedComponent(newComp);
        }
        finally
        {
          // In finally, the flag is reset even if selecting throws.
          inChangeFlag = false;
        }
        selComp = newComp;
      }
    }
    if(selComp != null)
    {
      // Removing and then adding moves the tab to the end without duplicating it.
      historyVec.remove(selComp);
      historyVec.add(selComp);
    }
  }
}
