/*
 * Checks level tables: an encoded string decodes back to an equal table, tags are listed by value,
 * and lookups by name or value behave as set out for hits and misses. Status lookups that miss
 * give null, while usage lookups that miss give the shared undefined tag.
 */
package com.fendalia.trinetwatch.ruleset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.junit.Test;

/**
 * Level tables:  encode / decode round trip (how clients receive them),
 * order and lookups.
 */
public class LevelTableCodingTest
{
  /** A status table decodes back to equal levels, in value order. */
  @Test
  public void encodeDecodeRoundTrip()
  {
    final StatusLevelTable sTable = new StatusLevelTable();
    // The description holds quotes, a semicolon and a comma, so the round trip must escape and
    // restore them.
    assertTrue(sTable.add(new StatusLevelTag("Bad",1,0xFF0000,"a \"bad\" one; or, worse")));
    assertTrue(sTable.add(new StatusLevelTag("Good",3,0x00FF00,null)));
    assertTrue(sTable.add(new StatusLevelTag("Unknown",0,0x808080,null)));
    // A second "Good" is refused by name, whatever its value.
    assertFalse("duplicate name",sTable.add(new StatusLevelTag("Good",5,0,null)));
    final StatusLevelTable decoded =
               StatusLevelTable.decodeFormattedString(sTable.encodeFormattedString());
    // Comparing re-encoded strings checks every tag's fields at once.
    assertEquals(sTable.encodeFormattedString(),decoded.encodeFormattedString());
    final StatusLevelTag badTag = decoded.get("Bad");
    assertEquals(1,badTag.getValue());
    assertEquals(0xFF0000,badTag.getColorRGB());
    assertEquals("a \"bad\" one; or, worse",badTag.getDescription());
    assertNull(decoded.get("Good").getDescription());
    final Enumeration e = decoded.elements();
    // Elements come highest value first: Good (3), Bad (1), then Unknown (0).
    assertEquals("Good",e.nextElement().toString());   //best first
    assertEquals("Bad",e.nextElement().toString());
    assertEquals(0,decoded.getMinTagValue());
    assertEquals(3,decoded.getMaxTagValue());

    final UsageLevelTable uTable = new UsageLevelTable();
    // The color is given as the char 'F', stored as its int code, and is read back through a
    // lookup by value.
    uTable.add(new UsageLevelTag("Full",3,'F',"used"));
    final UsageLevelTable uDecoded =
               UsageLevelTable.decodeFormattedString(uTable.encodeFormattedString());
    assertEquals(3,uDecoded.get("Full").getValue());
    assertEquals('F',uDecoded.get(3).getColorRGB());
  }

  /** Bad strings do not decode; a usage lookup that misses gives "Undefined". */
  @Test
  public void malformedStringsAndMisses()
  {
    // A non-numeric value, a missing field and an unclosed quote each make decoding fail with
    // null, while an empty string decodes to an empty table.
    assertNull(StatusLevelTable.decodeFormattedString("\"Good\",x,1,\"\""));
    assertNull(StatusLevelTable.decodeFormattedString("\"Good\",3,1"));
    assertNull(StatusLevelTable.decodeFormattedString("\"Good,3,1,\"\""));
    assertEquals(0,StatusLevelTable.decodeFormattedString("").size());
    final UsageLevelTable uTable = new UsageLevelTable();
    uTable.add(new UsageLevelTag("Full",3,0,null));
    // Usage misses by name or value give the shared undefined tag, while a status miss gives null.
    assertSame(UsageLevelTag.getUndefinedUsageTag(),uTable.get("Half"));
    assertSame(UsageLevelTag.getUndefinedUsageTag(),uTable.get(2));
    assertNull(new StatusLevelTable().get("Good"));
  }
}
