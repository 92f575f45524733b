package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.ruleset.StatusLevelTag;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Class ParamInfoTable holds the parameters of a station (ParamInfoBlock
 * objects) in display order, with blank entries used as spacers between
 * groups of parameters.  Parameters are looked up by their (full) name.
 */
public class ParamInfoTable
{
  /** The station information block that owns this table. */
  private final StationInfoBlock stationBlockObj;
  /** Blocks in display order (blank entries included). */
  private final Vector blocksVec = new Vector();
  /** Table of blocks keyed by parameter name. */
  private final Hashtable namesTable = new Hashtable();

  /**
   * Creates a parameters table.
   * @param sBlock the station information block that owns this table,
   * or null.
   */
  public ParamInfoTable(StationInfoBlock sBlock)
  {
    stationBlockObj = sBlock;
  }

  /**
   * Adds a parameter block to the end of the table.
   * @param pBlock the parameter block to add.
   * @return true if the block was added; false if it is null, has no
   * name or a block with the same name is already in the table.
   */
  public synchronized boolean add(ParamInfoBlock pBlock)
  {
    final String nameStr;
    // The name is read once, so the key that is checked and the key that is stored are the same
    // string. A duplicate name is rejected and the block already in the table stays.
    if(pBlock == null || (nameStr=pBlock.getName()) == null ||
                                             namesTable.containsKey(nameStr))
    {
      return false;
    }
    // Only named blocks go into the lookup table. The two collections together hold the rule that
    // every named entry in the vector is findable by name.
    namesTable.put(nameStr,pBlock);
    blocksVec.add(pBlock);
    return true;
  }

  /**
   * Adds a blank (spacer) entry to the end of the table.
   */
  public synchronized void addBlank()
  {
    // Spacer entries never enter the names table, so get() cannot find them. They can only be
    // removed by reference or by clear().
    blocksVec.add(new ParamInfoBlock());
  }

  /**
   * Removes all entries from the table.
   */
  public synchronized void clear()
  {
    blocksVec.clear();
    namesTable.clear();
  }

  /**
   * Removes the given parameter block from the table.
   * @param pBlock the parameter block to remove.
   */
  public synchronized void remove(ParamInfoBlock pBlock)
  {
    if(pBlock == null)
      return;
    for(int i=0; i<blocksVec.size(); ++i)
    {    //find the entry (by reference; blank entries are all "equal")
      if(blocksVec.get(i) == pBlock)
      {
        // Only the first matching reference is removed.
        blocksVec.remove(i);
        break;
      }
    }
    // The name entry is dropped only if it maps to this very block. A different block that shares
    // the name keeps its lookup.
    if(pBlock.getName() != null && namesTable.get(pBlock.getName()) == pBlock)
      namesTable.remove(pBlock.getName());
  }

  /**
   * Returns an enumeration of the entries in display order (blank
   * entries included).  The enumeration works on a copy, so the table
   * may be changed while it is used.
   * @return An enumeration of ParamInfoBlock objects.
   */
  public synchronized Enumeration elements()
  {
    // The copy is shallow: only the list is copied, and the blocks themselves are still shared
    // with the table.
    return ((Vector)blocksVec.clone()).elements();
  }

  /**
   * Returns the number of entries in the table (blank entries included).
   * @return The number of entries in the table.
   */
  public synchronized int size()
  {
    return blocksVec.size();
  }

  /**
   * Returns the parameter block for the given name.
   * @param name the parameter name.
   * @return The parameter block, or null if not found.
   */
  public synchronized ParamInfoBlock get(String name)
  {
    return (name != null) ? (ParamInfoBlock)namesTable.get(name) : null;
  }

  /**
   * Returns the block to be updated with a newly received value for the
   * given parameter.
   * @param name the parameter name.
   * @param value the newly received value.
   * @return The parameter block, or null if the table has no parameter
   * of that name (so that it must be added).
   */
  public Object getBlockObjForUpdate(String name,String value)
  {
    // The value is not used here; the lookup is by name only.
    return get(name);
  }

  /**
   * Updates the value of a parameter, keeping its status level.
   * @param name the parameter name.
   * @param value the new value, or null for no change to the value.
   * @return true if the parameter was found and updated; false if not.
   */
  public boolean update(String name,String value)
  {
    final ParamInfoBlock pBlock;
    if((pBlock=get(name)) == null)
      return false;
    // The block's current status level is passed back in, so only the value changes.
    pBlock.updateParamValue(value,pBlock.getStatusLevel());
    return true;
  }

  /**
   * Updates the value and status level of a parameter.
   * @param name the parameter name.
   * @param value the new value, or null for no change to the value.
   * @param sLevel the new status level, or null for none.
   * @return true if the parameter was found and updated; false if not.
   */
  public boolean update(String name,String value,StatusLevelTag sLevel)
  {
    final ParamInfoBlock pBlock;
    if((pBlock=get(name)) == null)
      return false;
    pBlock.updateParamValue(value,sLevel);
    return true;
  }

  /**
   * Sets the help string for a parameter.
   * @param name the parameter name.
   * @param helpStr the help string.
   * @return true if the parameter was found; false if not.
   */
  public boolean setHelpString(String name,String helpStr)
  {
    final ParamInfoBlock pBlock;
    if((pBlock=get(name)) == null)
      return false;
    pBlock.setHelpString(helpStr);
    return true;
  }

  /**
   * Sorts (by name) the entries from the given index up to the next
   * blank entry (or the end of the table).
   * @param startIdx the index of the first entry to be sorted.
   */
  public synchronized void sortTableItems(int startIdx)
  {
    // A negative start is clamped to 0. A start past the end leaves the loop empty and sorts
    // nothing.
    if(startIdx < 0)
      startIdx = 0;
    int endIdx = startIdx;
    // If the start entry is itself a blank, endIdx stays equal to startIdx and nothing is sorted.
    while(endIdx < blocksVec.size() &&
                   ((ParamInfoBlock)blocksVec.get(endIdx)).getName() != null)
    {    //find next blank entry
      ++endIdx;
    }
    if(endIdx - startIdx > 1)
    {
      // The sublist is a view, so sorting it reorders blocksVec in place. This needs the blocks to
      // be mutually Comparable. The method lock keeps the vector from being changed while the view
      // is in use.
      final List subListObj = blocksVec.subList(startIdx,endIdx);
      Collections.sort(subListObj);
    }
  }

  /**
   * Resets the changed-value color of all parameters.
   */
  public void resetValuesColor()
  {
    // This iterates over a copy, so no table lock is held while displays are reset.
    final Enumeration e = elements();
    while(e.hasMoreElements())
      ((ParamInfoBlock)e.nextElement()).resetChangedDisplay();
  }

  /**
   * Resets the changed-value color of the parameters whose value changed
   * longer ago than the client's detail color-change time.  This may be
   * called from any thread.
   */
  public void updateChangedValues()
  {
    final Client clientObj;
    final long changeMS;
    // A change time of zero or less turns the timed reset off.
    if(stationBlockObj == null ||
                    (clientObj=stationBlockObj.getClientObj()) == null ||
                        (changeMS=clientObj.getStaDetColorChangeMS()) <= 0)
    {    //no client or no color-change time; changed values stay marked
      return;
    }
    // For example, with now = 100000 and changeMS = 5000, the limit is 95000. A changed block
    // stamped at 94000 is reset and one stamped at 96000 is not.
    final long limitTime = System.currentTimeMillis() - changeMS;
    // Blocks are collected here first and reset later in one pass on the event thread, because
    // resetting changes display state.
    final Vector resetVec = new Vector();
    final Enumeration e = elements();
    ParamInfoBlock pBlock;
    while(e.hasMoreElements())
    {
      pBlock = (ParamInfoBlock)e.nextElement();
      if(pBlock.getChangedFlag() && pBlock.getTimeStamp() < limitTime)
        resetVec.add(pBlock);
    }
    if(resetVec.size() <= 0)
      return;
    final Runnable runObj = new Runnable()
      {
        public void run()
        {
          for(int i=0; i<resetVec.size(); ++i)
            ((ParamInfoBlock)resetVec.get(i)).resetChangedDisplay();
        }
      };
    // Already on the event thread, the reset runs at once instead of being deferred.
    if(SwingUtilities.isEventDispatchThread())
      runObj.run();
    else
      SwingUtilities.invokeLater(runObj);
  }
}
