package com.fendalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.junit.Test;

/**
 * Tests of FifoHashtable: insertion order, sorted puts and the
 * quoted-strings form.
 */
public class FifoHashtableTest
{
  /**
   * Entries come back in insertion order; replacing a value keeps the
   * position, removing and re-putting moves the key to the end.
   */
  @Test
  public void keepsInsertionOrder()
  {
    final FifoHashtable t = new FifoHashtable();
    t.put("z", "1");
    t.put("a", "2");
    t.put("m", "3");
    // Replacing the value of "z" keeps it first.
    t.put("z", "4");
    assertEquals(Arrays.asList("z", "a", "m"), t.getKeysVector());
    assertEquals(Arrays.asList("4", "2", "3"), Collections.list(t.elements()));
    assertEquals(Arrays.asList("4", "2", "3"),
                 Arrays.asList(t.values().toArray()));
    assertEquals("2", t.elementAt(1));
    assertEquals(2, t.indexOfKey("m"));
    t.remove("a");
    t.put("a", "5");
    assertEquals(Arrays.asList("z", "m", "a"), Collections.list(t.keys()));
    // The clone has its own key order; removing "z" from it leaves t unchanged.
    final FifoHashtable c = (FifoHashtable)t.clone();
    c.remove("z");
    assertEquals(Arrays.asList("z", "m", "a"), t.getKeysVector());
    assertEquals(Arrays.asList("m", "a"), c.getKeysVector());
  }

  /**
   * putSort inserts at the sorted position, ascending or descending, by
   * key (Comparable, Comparator or ExtendedComparable sort type) or by
   * value; an existing key is moved.
   */
  @Test
  public void putSortInsertsAtSortedPosition()
  {
    final FifoHashtable desc = new FifoHashtable();
    final String[] codes = {"less than", "less than or equals", "equals",
                            "greater than or equals", "greater than"};
    // Each key is the code's length: 9, 19, 6, 22 and 12. In descending order this gives 22, 19,
    // 12, 9, 6.
    for(int i=0; i<codes.length; ++i)
      desc.putSort(Integer.valueOf(codes[i].length()), codes[i], false);
    assertEquals(Arrays.asList("greater than or equals",
                               "less than or equals", "greater than",
                               "less than", "equals"),
                 Arrays.asList(desc.values().toArray()));

    final FifoHashtable asc = new FifoHashtable();
    // Case-insensitive, so "D" sorts after "c" rather than before "a".
    final Comparator ci = String.CASE_INSENSITIVE_ORDER;
    asc.putSort("b", "1", true, ci);
    asc.putSort("D", "2", true, ci);
    asc.putSort("a", "3", true, ci);
    asc.putSort("c", "4", true, ci);
    asc.putSort("b", "5", true, ci);      //existing key keeps its place
    assertEquals(Arrays.asList("a", "b", "c", "D"), asc.getKeysVector());
    // putSort on an existing key still replaces its value.
    assertEquals("5", asc.get("b"));

    final FifoHashtable byVal = new FifoHashtable();
    // Sorted by the values "3", "1", "2", which gives the keys y, z, x.
    byVal.putSortByValue("x", "3", true, ci);
    byVal.putSortByValue("y", "1", true, ci);
    byVal.putSortByValue("z", "2", true, ci);
    assertEquals(Arrays.asList("y", "z", "x"), byVal.getKeysVector());

    final FifoHashtable ext = new FifoHashtable();
    ext.putSort(new Item(2), "two", true, -1);   //sort type -1: reversed
    ext.putSort(new Item(3), "three", true, -1);
    ext.putSort(new Item(1), "one", true, -1);
    // Ascending with the comparison reversed by sort type -1 gives 3, 2, 1.
    assertEquals(Arrays.asList("three", "two", "one"), ext.getValuesVector());
  }

  /**
   * The quoted-strings form keeps keys and values with quotes and
   * separators; unquoted entries and a missing value are read too, and a
   * missing closing quote gives null.
   */
  @Test
  public void quotedStringsRoundTrip()
  {
    final FifoHashtable t = new FifoHashtable();
    t.put("name", "a;b");
    t.put("q", "say \"hi\"");
    final String str = t.toQuotedStrings(';', true);
    // Every key and value is quoted. Inner quotes are escaped with '\', and the ';' inside "a;b"
    // does not split it.
    assertEquals("\"name\"=\"a;b\";\"q\"=\"say \\\"hi\\\"\"", str);
    final FifoHashtable back = FifoHashtable.quotedStringsToTable(
                                              new FifoHashtable(), str, ';', true);
    assertEquals(t, back);
    assertEquals(t.getKeysVector(), back.getKeysVector());
    final FifoHashtable plain = FifoHashtable.quotedStringsToTable(
                                       null, " x = 1 ; y ;z=\"2\"", ';', true);
    assertEquals(Arrays.asList("x", "y", "z"), plain.getKeysVector());
    assertEquals(Arrays.asList("1", "", "2"), plain.getValuesVector());
    // An unclosed quote makes the whole parse fail with null, not a partial table.
    assertNull(FifoHashtable.quotedStringsToTable(null, "a=\"1", ';', true));
  }

  /** Key ordered by its number; sort type -1 reverses the order. */
  private static class Item implements ExtendedComparable
  {
    private final int val;

    Item(int val)
    {
      this.val = val;
    }

    public int compareTo(Object o, int sortType)
    {
      // Casts without a check, so comparing with a non-Item throws ClassCastException.
      final int c = Integer.compare(val, ((Item)o).val);
      return (sortType < 0) ? -c : c;
    }
  }
}
