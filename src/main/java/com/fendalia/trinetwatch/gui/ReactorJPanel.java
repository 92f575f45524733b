package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Class ReactorJPanel shows a button for each station of a stations table
 * (StationJButton, colored by the station's status), in the order of the
 * client's station sort type (or in the order received from the server
 * if the "original order" option is set), leaving out the stations that
 * the station filter rejects.  The buttons are laid out in rows that wrap
 * at the panel's width or, with the column flag set, in equal columns.
 * The counts of shown, "good" and "bad" stations go to the lower panel,
 * and with the group-tab-color option the tab holding the panel takes the
 * color of the worst status of its stations.
 */
public class ReactorJPanel extends JPanel implements KeyboardEventProcessor
{
  /** Gap between buttons, in pixels. */
  private static final int BUTTON_GAP = 3;
  /** True to color the tab holding this panel by station status. */
  private boolean groupTabColorFlag;
  /** Tabbed pane holding the host panel (may be null). */
  private final JTabbedPane tabbedParent;
  /** Panel (tab) that holds this panel (may be null). */
  private final JPanel hostPanel;
  /** Table of the stations to be shown. */
  private final StationInfoTable stationsTable;
  /** Client object (may be null). */
  private final Client clientObj;
  /** Lower panel for the stations counts (may be null). */
  private final LowerStationJPanel lowerPanel;
  /** Station filter (may be null). */
  private final StationFilter filterObj;
  /** Table of station names to buttons. */
  private final Hashtable buttonsTable = new Hashtable();
  /** The station blocks shown, in display order. */
  private final Vector shownBlocksVec = new Vector();
  /** Panel holding the station buttons. */
  private final ButtonsPanel buttonsPanel = new ButtonsPanel();
  /** Sort type for the station buttons. */
  private int sortType;
  /** True for equal columns of buttons; false for wrapped rows. */
  private boolean columnFlag;

  /**
   * Creates a stations panel.
   * @param groupTabColorFlag true to color the tab holding the host panel
   * by the worst status of the stations shown.
   * @param tabbedParent the tabbed pane holding the host panel, or null.
   * @param hostPanel the panel (tab) that holds this panel, or null.
   * @param stationsTable the table of stations to be shown.
   * @param borderObj the border for the panel, or null for none.
   * @param clientObj the Client object, or null.
   * @param lowerPanel the lower panel for the stations counts, or null.
   * @param filterObj the station filter, or null for none.
   */
  public ReactorJPanel(boolean groupTabColorFlag,JTabbedPane tabbedParent,
                          JPanel hostPanel,StationInfoTable stationsTable,
                                  Border borderObj,Client clientObj,
                     LowerStationJPanel lowerPanel,StationFilter filterObj)
  {
    // Same as the full constructor, with no border title.
    this(groupTabColorFlag,tabbedParent,hostPanel,stationsTable,borderObj,
                                         clientObj,lowerPanel,filterObj,null);
  }

  /**
   * Creates a stations panel.
   * @param groupTabColorFlag true to color the tab holding the host panel
   * by the worst status of the stations shown.
   * @param tabbedParent the tabbed pane holding the host panel, or null.
   * @param hostPanel the panel (tab) that holds this panel, or null.
   * @param stationsTable the table of stations to be shown.
   * @param borderObj the border for the panel, or null for none.
   * @param clientObj the Client object, or null.
   * @param lowerPanel the lower panel for the stations counts, or null.
   * @param filterObj the station filter, or null for none.
   * @param titleStr the title shown on the panel's border, or null for
   * none.
   */
  public ReactorJPanel(boolean groupTabColorFlag,JTabbedPane tabbedParent,
                          JPanel hostPanel,StationInfoTable stationsTable,
                                  Border borderObj,Client clientObj,
                     LowerStationJPanel lowerPanel,StationFilter filterObj,
                                                           String titleStr)
  {
    super(new BorderLayout());
    this.groupTabColorFlag = groupTabColorFlag;
    this.tabbedParent = tabbedParent;
    this.hostPanel = hostPanel;
    this.stationsTable = stationsTable;
    this.clientObj = clientObj;
    this.lowerPanel = lowerPanel;
    this.filterObj = filterObj;
    // Without a client, the default sort type and wrapped rows are used.
    if(clientObj != null)
    {
      sortType = clientObj.getStationSortType();
      columnFlag = clientObj.getStationColumnFlag();
    }
    else
    {
      sortType = StationInfoBlock.DEFAULT_SORT_TYPE;
      columnFlag = false;
    }
    if(titleStr != null)
    {
      setBorder((borderObj != null) ?
                      BorderFactory.createTitledBorder(borderObj,titleStr) :
                                   BorderFactory.createTitledBorder(titleStr));
    }
    else if(borderObj != null)
      setBorder(borderObj);
    final JScrollPane scrollPaneObj = new JScrollPane(buttonsPanel);
    // 16 pixels matches ButtonsPanel's unit increment.
    scrollPaneObj.getVerticalScrollBar().setUnitIncrement(16);
    add(scrollPaneObj,BorderLayout.CENTER);
    // Off the event thread this is deferred, so the buttons may appear after the constructor
    // returns.
    addButtons();                      //buttons for the stations in the table
  }

  /**
   * Creates the buttons for the stations in the table and lays them out.
   */
  public void addButtons()
  {
    invokeOnEventThread(new Runnable()
        {
          public void run()
          {
            syncButtons();
          }
        });
  }

  /**
   * Adds and removes station buttons after stations were added to or
   * removed from the stations table.
   * @param addStationsVec Vector of StationInfoBlock objects added (or
   * null for none).
   * @param removeStationsVec Vector of StationInfoBlock objects removed
   * (or null for none).
   */
  public void addRemoveStations(Vector addStationsVec,
                                                  Vector removeStationsVec)
  {
    // The whole stations table is resynchronized, whatever is in the given vectors.
    invokeOnEventThread(new Runnable()
        {
          public void run()
          {
            syncButtons();
          }
        });
  }

  /**
   * Updates the station buttons from the current station information
   * (colors, symbols, filter and sort order), the counts on the lower
   * panel and the color of the tab.
   */
  public void updateStationButtons()
  {
    invokeOnEventThread(new Runnable()
        {
          public void run()
          {
            syncButtons();
          }
        });
  }

  /**
   * Sorts the station buttons by the given sort type.
   * @param sortType one of the StationInfoBlock *_SORT_TYPE values.
   */
  public void reSortButtons(final int sortType)
  {
    invokeOnEventThread(new Runnable()
        {
          public void run()
          {
            // The sort type is set on the event thread, where syncButtons() reads it.
            ReactorJPanel.this.sortType = sortType;
            syncButtons();
          }
        });
  }

  /**
   * Clears the station-change color of the stations shown.
   */
  public void resetStationChgClrs()
  {
    invokeOnEventThread(new Runnable()
        {
          public void run()
          {
            StationInfoBlock sBlock;
            for(Enumeration e=shownBlocksVec.elements(); e.hasMoreElements(); )
            {
              sBlock = (StationInfoBlock)e.nextElement();
              // The flags are cleared on every shown block first, so that syncButtons() rebuilds
              // the symbols from them.
              sBlock.setStationChgClrFlag(false);
              sBlock.setStationSteadyFlag(true);
            }
            syncButtons();
          }
        });
  }

  /**
   * Sets the layout of the buttons.
   * @param columnFlag true for equal columns of buttons; false for rows of
   * buttons wrapped at the panel's width.
   */
  public void setColumnFlag(final boolean columnFlag)
  {
    invokeOnEventThread(new Runnable()
        {
          public void run()
          {
            ReactorJPanel.this.columnFlag = columnFlag;
            // The set of buttons is unchanged, so a new layout is enough and no resync is done.
            buttonsPanel.revalidate();
            buttonsPanel.repaint();
          }
        });
  }

  /**
   * Sets the color of the tab holding this panel to the color of the
   * worst status of the stations shown, if the group-tab-color option
   * is set.
   */
  public void setGroupTabColor()
  {
    invokeOnEventThread(new Runnable()
        {
          public void run()
          {
            doSetGroupTabColor();
          }
        });
  }

  /**
   * Applies the client's configuration items (group-tab-color, original
   * order, network codes, sort type and column settings) to this panel.
   * @param configFlag true if the configuration items are for the main
   * window, false if for a subset window (both are treated the same).
   */
  public void processConfigurationItems(boolean configFlag)
  {
    invokeOnEventThread(new Runnable()
        {
          public void run()
          {
            if(clientObj != null)
            {
              final boolean flgVal = clientObj.getGroupTabColorFlag();
              // Only turning the option off needs an explicit clear. Turning it on takes effect
              // through doSetGroupTabColor() in syncButtons().
              if(groupTabColorFlag && !flgVal)
                setTabColor(null);     //option turned off; clear color
              groupTabColorFlag = flgVal;
              columnFlag = clientObj.getStationColumnFlag();
            }
            syncButtons();
          }
        });
  }

  /**
   * Processes a keyboard event:  letters, digits, '-' and backspace do an
   * incremental find of a station by name; the arrow keys, Home and End
   * move the selection between the station buttons.
   * @param evtObj the keyboard event that occurred.
   */
  public void procKeyboardEventObj(KeyEvent evtObj)
  {
    final char ch = evtObj.getKeyChar();
    // Character.isJavaIdentifierPart() also accepts '_' and '$', so those start a find too.
    if(Character.isJavaIdentifierPart(ch) || ch == '-' || ch == '\b')
    {  //incremental-find character
      final StationInfoBlock sBlock;
      if((sBlock=stationsTable.procIncrementalFindChar(ch)) != null)
        selectButton(shownBlocksVec.indexOf(sBlock));
      return;
    }
    stationsTable.procIncrementalFindChar('\0');   //reset find
    final int numShown;
    if((numShown=shownBlocksVec.size()) <= 0)
      return;
    final int idx = getSelectedIndex();
    switch(evtObj.getKeyCode())
    {
      case KeyEvent.VK_HOME:
        selectButton(0);
        break;
      case KeyEvent.VK_END:
        selectButton(numShown-1);
        break;
      case KeyEvent.VK_RIGHT:
      case KeyEvent.VK_DOWN:
        // With no selection, the first button is chosen. Moves stop at either end and do not wrap.
        selectButton((idx < 0) ? 0 : Math.min(idx+1,numShown-1));
        break;
      case KeyEvent.VK_LEFT:
      case KeyEvent.VK_UP:
        selectButton((idx < 0) ? 0 : Math.max(idx-1,0));
        break;
      default:
        break;
    }
  }

  /**
   * Returns the index of the selected station button.
   * @return the index (in display order), or -1 if none is selected.
   */
  private int getSelectedIndex()
  {
    Object obj;
    for(int i=0; i<shownBlocksVec.size(); ++i)
    {
      // The selection is found by asking each shown button in turn.
      if((obj=buttonsTable.get(((StationInfoBlock)shownBlocksVec.get(i)).
                                                             getName()))
                 instanceof StationJButton && ((StationJButton)obj).isButtonSelected())
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Selects (focuses) the station button at the given index and scrolls
   * it into view.
   * @param idx the index of the button (in display order).
   */
  private void selectButton(int idx)
  {
    final Object obj;
    if(idx >= 0 && idx < shownBlocksVec.size() &&
             (obj=buttonsTable.get(((StationInfoBlock)shownBlocksVec.get(idx)).
                                          getName())) instanceof StationJButton)
    {
      final StationJButton buttonObj = (StationJButton)obj;
      final Rectangle rectObj = buttonObj.getBounds();
      // The button bounds are in buttonsPanel coordinates, which is what scrollRectToVisible() on
      // that panel expects.
      buttonsPanel.scrollRectToVisible(rectObj);
      buttonObj.requestButtonFocus();
    }
  }

  /**
   * Brings the buttons in line with the stations table:  creates buttons
   * for new stations, drops those of removed stations, applies the filter
   * and the sort order, updates the buttons and the counts, and lays out
   * the buttons again if the shown stations or their order changed.  Must be called on the
   * event-dispatch thread.
   */
  private void syncButtons()
  {
    final Vector newShownVec = new Vector();
    final Hashtable namesTable = new Hashtable();
    StationInfoBlock sBlock;
    StationJButton buttonObj;
    for(Enumeration e=stationsTable.elements(); e.hasMoreElements(); )
    {  //for each station in table
      sBlock = (StationInfoBlock)e.nextElement();
      // Clearing the symbol information makes the button show the current status.
      sBlock.clearStationSymbolInformation();     //use current status
      namesTable.put(sBlock.getName(),sBlock);
      // A button is also replaced when the table holds a different block object under the same
      // name, so no button keeps a stale block.
      if((buttonObj=(StationJButton)buttonsTable.get(sBlock.getName())) == null ||
                                      buttonObj.getStationInfoBlock() != sBlock)
      {  //no button for station block; create one
        buttonsTable.put(sBlock.getName(),createButton(sBlock));
      }
      // The filter returns true to reject a station. Rejected stations keep their button but are
      // not shown.
      if(filterObj == null || !filterObj.filter(sBlock))
        newShownVec.add(sBlock);
    }
    //drop buttons of stations no longer in table:
    for(Enumeration e=buttonsTable.keys(); e.hasMoreElements(); )
    {
      final Object keyObj = e.nextElement();
      if(!namesTable.containsKey(keyObj))
        buttonsTable.remove(keyObj);
    }
    // With the original-order option on, the table's order is kept unsorted.
    if(clientObj == null || !clientObj.getOriginalOrderFlag())
    {  //not original order from server; sort by sort type
      // A final copy is needed for use inside the anonymous comparator.
      final int sType = sortType;
      Collections.sort(newShownVec,new Comparator()
          {
            public int compare(Object o1,Object o2)
            {
              return ((StationInfoBlock)o1).compareTo(o2,sType);
            }
          });
    }
    int numGood = 0, numBad = 0;
    final StatusLevelTag goodTag = StatusUsageTables.getGoodStatusTag();
    final StatusLevelTag badTag = StatusUsageTables.getBadStatusTag();
    String perfStr;
    for(Enumeration e=newShownVec.elements(); e.hasMoreElements(); )
    {  //for each shown station; update button and counts
      sBlock = (StationInfoBlock)e.nextElement();
      // A button always exists here, because every table station got one in the first loop.
      buttonObj = (StationJButton)buttonsTable.get(sBlock.getName());
      buttonObj.updateButton();
      buttonObj.setToolTipText(sBlock.getName() + ":  " +
                                                     sBlock.getPerformance());
      perfStr = sBlock.getPerformance();
      // Counts match the performance string against the tag names. A station matching neither is
      // in neither count.
      if(goodTag != null && goodTag.getName().equals(perfStr))
        ++numGood;
      else if(badTag != null && badTag.getName().equals(perfStr))
        ++numBad;
    }
    // Vector.equals() compares elements in order, so a mere re-sort also triggers a new layout.
    // The component count catches a panel whose buttons were removed some other way.
    if(!newShownVec.equals(shownBlocksVec) ||
                          buttonsPanel.getComponentCount() != newShownVec.size())
    {  //shown stations or their order changed; redo layout
      shownBlocksVec.clear();
      shownBlocksVec.addAll(newShownVec);
      buttonsPanel.removeAll();
      for(Enumeration e=shownBlocksVec.elements(); e.hasMoreElements(); )
      {
        buttonsPanel.add((Component)buttonsTable.get(
                             ((StationInfoBlock)e.nextElement()).getName()));
      }
      buttonsPanel.revalidate();
      buttonsPanel.repaint();
    }
    if(lowerPanel != null)
    {
      // The counts cover shown stations only, after the filter.
      lowerPanel.setStationsCount(shownBlocksVec.size());
      lowerPanel.setNumberGood(numGood);
      lowerPanel.setNumberBad(numBad);
    }
    doSetGroupTabColor();
  }

  /**
   * Creates the button for the given station.
   * @param sBlock the station information block.
   * @return A new StationJButton object.
   */
  private StationJButton createButton(final StationInfoBlock sBlock)
  {
    final StationJButton buttonObj = new StationJButton(sBlock);
    buttonObj.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent evtObj)
          {
            sBlock.openDetailDisplay();      //show station detail tab
          }
        });
    buttonObj.addMouseListener(new MouseAdapter()
        {
          public void mousePressed(MouseEvent evtObj)
          {
            // The popup trigger is checked on both press and release, because platforms differ in
            // which event is the trigger.
            checkPopup(evtObj);
          }

          public void mouseReleased(MouseEvent evtObj)
          {
            checkPopup(evtObj);
          }

          private void checkPopup(MouseEvent evtObj)
          {
            if(evtObj.isPopupTrigger() && clientObj != null)
              clientObj.showStationDetailPopupMenu(evtObj,sBlock,true,true);
          }
        });
    return buttonObj;
  }

  /**
   * Sets the color of the tab holding this panel to the color of the
   * worst status of the stations shown, if the group-tab-color option is
   * set.  Must be called on the event-dispatch thread.
   */
  private void doSetGroupTabColor()
  {
    if(!groupTabColorFlag)
      return;
    // Stations with the unknown status or the undefined usage do not take part, so they never
    // color the tab.
    final int unknownVal = StatusUsageTables.getUnknownStatusTagValue();
    final String undefinedStr =
                          StatusUsageTables.getUndefinedUsageTag().getName();
    StatusLevelTag worstTag = null, sLevel;
    UsageLevelTag uLevel;
    StationInfoBlock sBlock;
    for(Enumeration e=shownBlocksVec.elements(); e.hasMoreElements(); )
    {  //for each shown station; find worst known status
      sBlock = (StationInfoBlock)e.nextElement();
      // A lower value is worse, so the smallest qualifying value wins.
      if((sLevel=sBlock.getStatusLevel()) != null &&
                                         sLevel.getValue() != unknownVal &&
                       (uLevel=sBlock.getUsageLevel()) != null &&
                              !undefinedStr.equalsIgnoreCase(uLevel.getName()) &&
                       (worstTag == null || sLevel.getValue() < worstTag.getValue()))
      {
        worstTag = sLevel;
      }
    }
    // If no station qualifies, the tab goes back to its default color.
    setTabColor((worstTag != null) ?
                    StationSymbolInformation.getSymbolColor(worstTag) : null);
  }

  /**
   * Sets the color of the tab holding the host panel.
   * @param colorObj the color, or null for the default color.
   */
  private void setTabColor(Color colorObj)
  {
    final int idx;
    // The index is negative when the host panel is not in the tabbed pane, and then nothing is
    // done.
    if(tabbedParent != null && hostPanel != null &&
                         (idx=tabbedParent.indexOfComponent(hostPanel)) >= 0)
    {
      tabbedParent.setForegroundAt(idx,colorObj);
    }
  }

  /**
   * Runs the given object now if on the event-dispatch thread, or later
   * on the event-dispatch thread if not.
   * @param runObj the Runnable object to run.
   */
  private static void invokeOnEventThread(Runnable runObj)
  {
    // All panel state is changed only on the event thread, either directly or deferred.
    if(SwingUtilities.isEventDispatchThread())
      runObj.run();
    else
      SwingUtilities.invokeLater(runObj);
  }


  /**
   * Class ButtonsPanel holds the station buttons; its width follows the
   * width of the scroll pane's view.
   */
  private class ButtonsPanel extends JPanel implements Scrollable
  {
    /** Width at the last layout. */
    private int lastWidth = -1;

    /**
     * Creates the panel.
     */
    public ButtonsPanel()
    {
      setLayout(new ButtonsLayout());
      addComponentListener(new ComponentAdapter()
          {
            public void componentResized(ComponentEvent evtObj)
            {
              // Only width changes alter the wrapping. Ignoring height changes keeps this panel's
              // own relayout from triggering itself.
              if(getWidth() != lastWidth)
              {  //width changed; rows/columns change
                lastWidth = getWidth();
                revalidate();
              }
            }
          });
    }

    public Dimension getPreferredScrollableViewportSize()
    {
      return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect,
                                            int orientation,int direction)
    {
      return 16;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect,
                                            int orientation,int direction)
    {
      // A page scroll keeps 16 pixels of overlap, and always moves at least 16 pixels.
      return Math.max(visibleRect.height-16,16);
    }

    public boolean getScrollableTracksViewportWidth()
    {
      // Tracking the viewport width makes rows wrap instead of scrolling sideways. The height is
      // not tracked, so the panel scrolls vertically.
      return true;
    }

    public boolean getScrollableTracksViewportHeight()
    {
      return false;
    }
  }


  /**
   * Class ButtonsLayout lays out the station buttons in rows that wrap at
   * the container's width or, if the column flag is set, in equal
   * columns.
   */
  private class ButtonsLayout implements LayoutManager
  {
    public void addLayoutComponent(String name,Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
    }

    public Dimension preferredLayoutSize(Container parent)
    {
      return doLayout(parent,false);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
      // The minimum size is the same as the preferred size.
      return doLayout(parent,false);
    }

    public void layoutContainer(Container parent)
    {
      doLayout(parent,true);
    }

    /**
     * Computes (and optionally sets) the positions of the buttons.
     * @param parent the container.
     * @param setFlag true to set the bounds of the buttons.
     * @return The size needed for the buttons.
     */
    private Dimension doLayout(Container parent,boolean setFlag)
    {
      final Insets insets = parent.getInsets();
      final int numComps = parent.getComponentCount();
      int maxWidth = parent.getWidth() - insets.left - insets.right;
      int cellWidth = 0, cellHeight = 0;
      Dimension dimObj;
      for(int i=0; i<numComps; ++i)
      {  //find largest button size
        dimObj = parent.getComponent(i).getPreferredSize();
        cellWidth = Math.max(cellWidth,dimObj.width);
        cellHeight = Math.max(cellHeight,dimObj.height);
      }
      // Before the first sizing the width is 0, so one column is assumed.
      if(maxWidth <= 0)      //not yet sized; use one column
        maxWidth = cellWidth + 2*BUTTON_GAP;
      int x = BUTTON_GAP, y = BUTTON_GAP, usedWidth = 0;
      if(columnFlag)
      {  //equal columns across the width
        // For example, maxWidth 400, cellWidth 90 and gap 3 give 397 / 93 = 4 columns, and
        // colWidth = max(90, 397 / 4 - 3) = 96.
        final int numCols = Math.max(1,
                         (maxWidth-BUTTON_GAP) / (cellWidth+BUTTON_GAP));
        final int colWidth = Math.max(cellWidth,
                        (maxWidth-BUTTON_GAP) / numCols - BUTTON_GAP);
        for(int i=0; i<numComps; ++i)
        {
          x = BUTTON_GAP + (i % numCols) * (colWidth+BUTTON_GAP);
          y = BUTTON_GAP + (i / numCols) * (cellHeight+BUTTON_GAP);
          if(setFlag)
          {
            parent.getComponent(i).setBounds(insets.left+x,insets.top+y,
                                                      colWidth,cellHeight);
          }
          usedWidth = Math.max(usedWidth,x+colWidth+BUTTON_GAP);
        }
      }
      else
      {  //rows of buttons at their preferred widths
        int w;
        for(int i=0; i<numComps; ++i)
        {
          w = parent.getComponent(i).getPreferredSize().width;
          // The x > BUTTON_GAP test means a button wider than the row still goes on a row of its
          // own instead of leaving an empty row.
          if(x > BUTTON_GAP && x + w + BUTTON_GAP > maxWidth)
          {  //button doesn't fit on row; go to next row
            x = BUTTON_GAP;
            y += cellHeight + BUTTON_GAP;
          }
          if(setFlag)
          {
            parent.getComponent(i).setBounds(insets.left+x,insets.top+y,
                                                             w,cellHeight);
          }
          x += w + BUTTON_GAP;
          // usedWidth includes the trailing gap after the last button.
          usedWidth = Math.max(usedWidth,x);
        }
      }
      // With no buttons the height is just the insets. Otherwise it reaches the bottom of the last
      // row plus one gap.
      return new Dimension(usedWidth+insets.left+insets.right,
              ((numComps > 0) ? y+cellHeight+BUTTON_GAP : 0) +
                                                 insets.top + insets.bottom);
    }
  }
}
