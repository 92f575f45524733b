package com.fendalia.util.gui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Tests the ordering rules of SortedValuesJList.
 */
public class SortedValuesJListTest
{
  @Test
  public void putSortedAppendedAndReSorted()
  {
    final SortedValuesJList listObj = new SortedValuesJList(null, null, true);
    listObj.put("k1", "charlie", true);
    listObj.put("k2", "alpha", true);
    listObj.put("k3", "bravo", true);
    // Sorted puts order the keys by display value: alpha, bravo, charlie.
    assertEquals(Arrays.asList("k2", "k3", "k1"), listObj.getKeysVector());
    //unsorted put: a new key is appended, an existing key keeps its place
    listObj.put("k4", "aardvark", false);
    listObj.put("k1", "zulu", false);
    assertEquals(Arrays.asList("k2", "k3", "k1", "k4"), listObj.getKeysVector());
    assertEquals("zulu", listObj.getModel().getElementAt(2));
    //sorted put of an existing key moves it
    listObj.put("k4", "aardvark", true);
    // aardvark sorts before alpha, so the sorted put moves k4 to the front.
    assertEquals(Arrays.asList("k4", "k2", "k3", "k1"), listObj.getKeysVector());
    //descending re-sort, then removal
    listObj.reSortList(false, 0);
    // Values now run zulu, bravo, alpha, aardvark, from highest to lowest.
    assertEquals(Arrays.asList("k1", "k3", "k2", "k4"), listObj.getKeysVector());
    listObj.removeKey("k3");
    assertEquals(Arrays.asList("k1", "k2", "k4"), listObj.getKeysVector());
    assertEquals(3, listObj.getModel().getSize());
  }
}
