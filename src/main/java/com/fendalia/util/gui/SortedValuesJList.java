package com.fendalia.util.gui;

import com.fendalia.util.ExtendedComparable;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Class SortedValuesJList is a list of values, each stored under a key.
 * Values are put in sorted (by the sort type and direction) or appended
 * in order.  Values are compared through ExtendedComparable (with the
 * sort type), else the given comparator, else Comparable, else their
 * strings.  A callback gets the key of each entry the user selects.
 */
public class SortedValuesJList extends JList
{
  /**
   * The two vectors are parallel: index i in both is one entry, so every change must touch both at
   * the same index.
   */
  private final Vector keysVec = new Vector();
  private final Vector valuesVec = new Vector();
  private final ValuesListModel modelObj = new ValuesListModel();
  private final Comparator comparatorObj;
  private boolean sortDirFlag;
  private int sortType = 0;
  private boolean listenersEnabledFlag = true;
  private ListSelKeyChangeCallBack callBackObj = null;

  /**
   * Creates the list.
   * @param rendererObj the cell renderer, or null for the default one.
   * @param comparatorObj the comparator for values that are not
   * ExtendedComparable, or null.
   * @param sortDirFlag true for ascending order, false for descending.
   */
  public SortedValuesJList(ListCellRenderer rendererObj,
                           Comparator comparatorObj, boolean sortDirFlag)
  {
    this.comparatorObj = comparatorObj;
    this.sortDirFlag = sortDirFlag;
    setModel(modelObj);
    if(rendererObj != null)
      setCellRenderer(rendererObj);
    addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent evt)
      {
        // Skips events while the user is still dragging and the selections made by
        // restoreSelection().
        if(evt.getValueIsAdjusting() || !listenersEnabledFlag ||
                                                       callBackObj == null)
          return;
        final int idx = getSelectedIndex();
        callBackObj.newSelectedKeyObj((idx >= 0 && idx < keysVec.size()) ?
                                                     keysVec.get(idx) : null);
      }
    });
  }

  /**
   * Puts a value in the list.
   * @param keyObj the key.
   * @param valueObj the value.
   * @param sortFlag true to put the value at its sorted position; false
   * to replace the value in place (or append it, for a new key).
   */
  public void put(Object keyObj, Object valueObj, boolean sortFlag)
  {
    // Keys are matched with equals().
    int idx = keysVec.indexOf(keyObj);
    // In-place replacement keeps the old position even if the new value would now sort elsewhere.
    if(!sortFlag && idx >= 0)
    {
      valuesVec.set(idx, valueObj);
      modelObj.fireChanged(idx, idx);
      return;
    }
    // The selected key is read before removal, because removal shifts the indices.
    final Object selKeyObj = getSelectedKey();
    if(idx >= 0)
    {
      keysVec.remove(idx);
      valuesVec.remove(idx);
    }
    // Unsorted new keys are appended at the end.
    int pos = valuesVec.size();
    if(sortFlag)
    {  //after the last entry that does not sort after the value
      pos = 0;
      // "<= 0" puts the value after its equals: inserting 3 into 1,3,3,5 gives position 3, so
      // equal values keep insertion order.
      while(pos < valuesVec.size() && compareValues(valuesVec.get(pos), valueObj) <= 0)
        ++pos;
    }
    keysVec.add(pos, keyObj);
    valuesVec.add(pos, valueObj);
    // The range runs to size so all rows shifted by the insertion repaint.
    modelObj.fireChanged(0, valuesVec.size());
    restoreSelection(selKeyObj);
  }

  /**
   * Removes the entry for a key.
   * @param keyObj the key.
   */
  public void removeKey(Object keyObj)
  {
    final int idx = keysVec.indexOf(keyObj);
    if(idx < 0)
      return;
    final Object selKeyObj = getSelectedKey();
    keysVec.remove(idx);
    valuesVec.remove(idx);
    modelObj.fireChanged(0, valuesVec.size() + 1);
    // A removed selected key leaves no selection.
    restoreSelection(keyObj.equals(selKeyObj) ? null : selKeyObj);
  }

  /**
   * Sorts the whole list.
   * @param sortDirFlag true for ascending order, false for descending.
   * @param sortType the sort type passed to ExtendedComparable values.
   */
  public void reSortList(boolean sortDirFlag, int sortType)
  {
    this.sortDirFlag = sortDirFlag;
    this.sortType = sortType;
    final Object selKeyObj = getSelectedKey();
    // The old entries are copied because the vectors are rebuilt in place below.
    final Vector oldKeys = new Vector(keysVec);
    final Vector oldValues = new Vector(valuesVec);
    keysVec.clear();
    valuesVec.clear();
    for(int i=0; i<oldKeys.size(); ++i)
    {  //insertion sort keeps equal values in their old order
      int pos = 0;
      // The same rule as put() with sorting, so the new order is stable.
      while(pos < valuesVec.size() &&
                       compareValues(valuesVec.get(pos), oldValues.get(i)) <= 0)
        ++pos;
      keysVec.add(pos, oldKeys.get(i));
      valuesVec.add(pos, oldValues.get(i));
    }
    modelObj.fireChanged(0, valuesVec.size());
    restoreSelection(selKeyObj);
  }

  /**
   * @return the sort direction: true for ascending, false for descending.
   */
  public boolean getSortFlag()
  {
    return sortDirFlag;
  }

  /**
   * Selects the entry for a key and scrolls it into view.
   * @param keyObj the key.
   */
  public void setSelectedKey(Object keyObj)
  {
    setSelectedKey(keyObj, true);
  }

  /**
   * Selects the entry for a key (clears the selection if the key is
   * not in the list).
   * @param keyObj the key.
   * @param ensureVisibleFlag true to scroll the entry into view.
   */
  public void setSelectedKey(Object keyObj, boolean ensureVisibleFlag)
  {
    final int idx = keysVec.indexOf(keyObj);
    if(idx < 0)
    {
      clearSelection();
      return;
    }
    setSelectedIndex(idx);
    if(ensureVisibleFlag)
      ensureIndexIsVisible(idx);
  }

  /**
   * @param callBackObj the callback told of each key the user selects.
   */
  public void setListSelKeyChangeCallBack(ListSelKeyChangeCallBack callBackObj)
  {
    this.callBackObj = callBackObj;
  }

  /**
   * @param flgVal false to stop calling the selection callback.
   */
  public void setListenersEnabled(boolean flgVal)
  {
    listenersEnabledFlag = flgVal;
  }

  /**
   * Tells the list that the values have changed (repaints them).
   */
  public void fireContentsChanged()
  {
    modelObj.fireChanged(0, valuesVec.size());
  }

  /**
   * Scrolls the selected entry into view.
   */
  public void ensureSelectionVisible()
  {
    final int idx = getSelectedIndex();
    if(idx >= 0)
      ensureIndexIsVisible(idx);
  }

  /**
   * @return true if the selected entry is within the visible part of
   * the list (false if none is selected).
   */
  public boolean isSelectionVisible()
  {
    final int idx = getSelectedIndex();
    // An idx of -1 is excluded first, since the visible indices can also be -1.
    return idx >= 0 && idx >= getFirstVisibleIndex() && idx <= getLastVisibleIndex();
  }

  /**
   * Returns the value of the entry at a point of the list.
   * @param pointObj the point.
   * @return the value, or null if no entry is there.
   */
  public Object locationToValue(Point pointObj)
  {
    final int idx = locationToIndex(pointObj);
    if(idx < 0)
      return null;
    final Rectangle rect = getCellBounds(idx, idx);
    // locationToIndex() gives the nearest cell even below the last entry, so the cell bounds must
    // really contain the point.
    return (rect != null && rect.contains(pointObj)) ? valuesVec.get(idx) : null;
  }

  /**
   * @return the keys in list order.
   */
  public Vector getKeysVector()
  {
    // This is a copy, so callers cannot break the pairing with the values.
    return new Vector(keysVec);
  }

  private Object getSelectedKey()
  {
    final int idx = getSelectedIndex();
    return (idx >= 0 && idx < keysVec.size()) ? keysVec.get(idx) : null;
  }

  /** Selects the key again (without calling the callback). */
  private void restoreSelection(Object keyObj)
  {
    // The old flag is restored afterwards, so a caller's disabled state survives.
    final boolean flag = listenersEnabledFlag;
    listenersEnabledFlag = false;
    if(keyObj != null)
      setSelectedKey(keyObj, false);
    else
      clearSelection();
    listenersEnabledFlag = flag;
  }

  /**
   * Compares two values in the list direction.
   */
  private int compareValues(Object obj1, Object obj2)
  {
    final int result;
    // Only the first value decides which comparison is used.
    if(obj1 instanceof ExtendedComparable)
      result = ((ExtendedComparable)obj1).compareTo(obj2, sortType);
    else if(comparatorObj != null)
      result = comparatorObj.compare(obj1, obj2);
    else if(obj1 instanceof Comparable)
      result = ((Comparable)obj1).compareTo(obj2);
    else
      result = String.valueOf(obj1).compareTo(String.valueOf(obj2));
    // Negating the result reverses the order for descending.
    return sortDirFlag ? result : -result;
  }

  /**
   * The list model over the values.
   */
  private class ValuesListModel extends AbstractListModel
  {
    public int getSize()
    {
      return valuesVec.size();
    }

    public Object getElementAt(int index)
    {
      return (index < valuesVec.size()) ? valuesVec.get(index) : null;
    }

    void fireChanged(int index0, int index1)
    {
      // The end index is never before the start, e.g. (0, 0) on an empty list.
      fireContentsChanged(this, index0, Math.max(index0, index1));
    }
  }

  /**
   * Callback told of the key of each entry the user selects.
   */
  public interface ListSelKeyChangeCallBack
  {
    /**
     * @param keyObj the key of the selected entry, or null if none.
     */
    public void newSelectedKeyObj(Object keyObj);
  }
}
