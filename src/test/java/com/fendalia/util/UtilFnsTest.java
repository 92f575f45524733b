/*
 * Checks UtilFns helpers against fixed inputs: splitting quoted, separated strings and joining
 * them back, parsing numbers, colours and version strings, and formatting times and durations.
 * Each assertion pairs one input with its exact expected result, and several check that a parse
 * undoes its matching format call.
 */
package com.fendalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * Tests of UtilFns: quoted-string splitting and joining, number, color
 * and version parsing, and time strings.
 */
public class UtilFnsTest
{
  /**
   * Quoted items keep separators, escapes work only with the escape flag,
   * whitespace separators collapse, bad quoting gives null, and
   * enumToQuotedStrings / removeQuoteChars / findCharPos agree with the
   * splitting.
   */
  @Test
  public void quotedStrings()
  {
    // Spaces around items are dropped, a quoted comma stays inside "b, c", the escaped quote gives
    // e"q, and the closing "" gives an empty item.
    assertEquals(Arrays.asList("a", "b, c", "d", "e\"q", ""),
                 UtilFns.quotedStringsToVector(
                              "\"a\", \"b, c\" , d ,\"e\\\"q\",\"\""));
    // Spaces count as one separator however many there are, and with escapes off the backslash
    // before the closing quote is kept.
    assertEquals(Arrays.asList("java", "-Xmx64m", "C:\\dir x\\"),
                 UtilFns.quotedStringsToVector(
                          "java   -Xmx64m \"C:\\dir x\\\"", ' ', false));
    // Comma separators do not collapse, so ",," yields an empty middle item.
    assertEquals(Arrays.asList("a", "", "b"),
                 UtilFns.quotedStringsToVector("a,,b", ',', false));
    // An unclosed quote, or text after a closing quote, makes the whole split return null.
    assertNull(UtilFns.quotedStringsToVector("\"a,b", ',', true));
    assertNull(UtilFns.quotedStringsToVector("\"a\"x,b", ',', true));

    final Vector items = new Vector(Arrays.asList("x", "y \"z\"", "p\\q", "m,n"));
    final String joined = UtilFns.enumToQuotedStrings(items.elements(), ',', true);
    // Every item is quoted, and its quotes and backslashes are escaped.
    assertEquals("\"x\",\"y \\\"z\\\"\",\"p\\\\q\",\"m,n\"", joined);
    assertEquals(items, UtilFns.quotedStringsToVector(joined, ',', true));
    assertEquals("y \"z\"", UtilFns.removeQuoteChars(" \"y \\\"z\\\"\" ", true));
    assertEquals("plain", UtilFns.removeQuoteChars("plain", true));

    // In "a:\"b":c the colon at 2 is inside quotes and the escaped quote at 4 does not close them;
    // the quote at 6 does, so the colon at 7 is found.
    assertEquals(7, UtilFns.findCharPos("\"a:\\\"b\":c", ':', 0));
    assertEquals(-1, UtilFns.findCharPos("\"a:b\"", ':'));
  }

  /**
   * Numbers parse to Integer / Long / Double, quoted or bad text gives
   * null; colors parse by name, hex and r,g,b and convert back; version
   * numbers compare numerically.
   */
  @Test
  public void numberColorVersionParsing()
  {
    assertEquals(Integer.valueOf(10), UtilFns.parseNumber(" 10 "));
    // 99999999999 is past the int range, so it comes back as a Long; the exponent in "1.5e3" gives
    // a Double.
    assertEquals(Long.valueOf(99999999999L), UtilFns.parseNumber("99999999999"));
    assertEquals(Double.valueOf(1500.0), UtilFns.parseNumber("1.5e3"));
    assertNull(UtilFns.parseNumber("\"5\""));
    assertNull(UtilFns.parseNumber("abc"));

    // The second argument allows colour names; with it false, "Red" is rejected.
    assertEquals(Integer.valueOf(0xFF0000), UtilFns.stringToColorRGB("Red", true));
    assertNull(UtilFns.stringToColorRGB("Red", false));
    assertEquals(Integer.valueOf(0x00FF80), UtilFns.stringToColorRGB("#00ff80", true));
    // The r,g,b form packs to 1<<16 | 2<<8 | 255 = 0x0102FF, and a part of 256 is out of range.
    assertEquals(Integer.valueOf(0x0102FF), UtilFns.stringToColorRGB("1,2,255", true));
    assertNull(UtilFns.stringToColorRGB("1,2,256", true));
    assertNull(UtilFns.stringToColorRGB("bogus", true));
    assertEquals("lightGray", UtilFns.colorRGBToString(Color.lightGray.getRGB()));
    assertEquals(Integer.valueOf(0x0A0B0C), UtilFns.stringToColorRGB(
                                     UtilFns.colorRGBToString(0x0A0B0C), true));
    final Color c = new Color(10, 20, 30, 40);
    // The alpha of 40 survives the round trip through the property string.
    assertEquals(c, UtilFns.parseColor(UtilFns.colorToPropertyString(c)));
    assertEquals(Color.blue, UtilFns.parseColor("blue"));
    assertEquals(Color.darkGray, UtilFns.parseColor("darkGray"));
    try
    {
      // Unlike stringToColorRGB, a bad name here throws NumberFormatException instead of returning
      // null.
      UtilFns.parseColor("nocolor");
      assertTrue("parseColor accepted a bad color", false);
    }
    catch(NumberFormatException ex) {}

    assertEquals(Arrays.toString(new int[] {2, 52}), Arrays.toString(
             UtilFns.parseVersionNumbers("TriNetWatch Server, Version 2.52")));
    assertEquals(0, UtilFns.parseVersionNumbers("none").length);
    // Parts compare as numbers, so 10 beats 9 and 17 beats 1, and a trailing ".0" does not change
    // the order.
    assertTrue(UtilFns.compareVersionStrings("1.10", "1.9") > 0);
    assertTrue(UtilFns.compareVersionStrings("17.0.2", "1.4") > 0);
    assertEquals(0, UtilFns.compareVersionStrings("1.4", "1.4.0"));
    // Leading text before the version is ignored when comparing, but a string with no numbers
    // throws.
    assertTrue(new IstiVersion("Server, Version 1.30").compareTo(
                                               new IstiVersion("1.50")) < 0);
    try
    {
      new IstiVersion("unknown").compareTo(new IstiVersion("1.30"));
      assertTrue("compareTo accepted a version without numbers", false);
    }
    catch(NumberFormatException ex) {}
  }

  /**
   * A GMT time string reads back to the same second; a duration shows
   * days and milliseconds.
   */
  @Test
  public void timeStrings() throws Exception
  {
    final long timeVal = 1700000000123L;
    final String str = UtilFns.timeMillisToString(timeVal, true);
    assertEquals("Nov 14 2023 22:13:20 GMT", str);
    // The string holds whole seconds, so the 123 ms are lost when it is read back.
    assertEquals(1700000000000L, UtilFns.parseStringToDate(str, true).getTime());
    assertEquals(1700000000000L, UtilFns.parseStringToDate(
                      UtilFns.timeMillisToString(timeVal, false), false).getTime());
    // 90061500 ms = 86400000 + 3600000 + 60000 + 1000 + 500, which is 1 day, 1 hour, 1 minute, 1
    // second and 500 ms.
    assertEquals("1d 01:01:01.500",
                 UtilFns.durationMillisToString(90061500L, true, true));
    // 90000000 ms is 25 hours; this call shows them as hours past 24, with no day part and no
    // fraction.
    assertEquals("25:00:00",
                 UtilFns.durationMillisToString(90000000L, false, true));
  }
}
