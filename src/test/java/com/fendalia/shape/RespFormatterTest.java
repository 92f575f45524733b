/*
 * Checks RespFormatter three ways: splitting RESP lines into RespItem field values, completing a
 * bare value into a labelled RESP line, and writing Blockette field values as RESP text. Each test
 * uses its own formatter, and only() asserts that a parse gave exactly one item before returning
 * it.
 */
package com.fendalia.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.iris.Fissures.seed.container.Blockette;
import edu.iris.Fissures.seed.exception.SeedException;

import java.text.ParseException;
import java.util.Vector;

import org.junit.Test;

/**
 * RespFormatter: RESP lines to field values and field values to RESP text.
 */
public class RespFormatterTest {

    private static RespItem only(Vector v) {
        assertEquals(1, v.size());
        return (RespItem)v.get(0);
    }

    /** RESP line parsing: labels, units, indexed rows, blank locations, times. */
    @Test
    public void parsesRespLines() throws Exception {
        RespFormatter rf = new RespFormatter();
        // F10-13 covers four fields, so the row gives four items; the leading 1 is the row index,
        // leaving 1.0E+00, -2.0E+00, 0 and 0 for fields 10 to 13.
        RespLineItem rows = new RespLineItem("B053F10-13     1  1.0E+00  -2.0E+00  0 0");
        assertEquals(53, rows.getBlockette());
        assertEquals(10, rows.getStartField());
        assertEquals(13, rows.getEndField());
        Vector items = rf.get(rows);
        assertEquals(4, items.size());
        RespItem second = (RespItem)items.get(1);
        assertEquals(11, second.getField());
        assertEquals(1, second.getIndex());
        assertEquals("-2.0E+00", second.getVal());

        assertEquals("M/S - Velocity in Meters Per Second", only(rf.get(new RespLineItem(
            "B053F05     Response in units lookup:    M/S - Velocity in Meters Per Second"))).getVal());
        // The label and the trailing unit are dropped, leaving only the number.
        assertEquals("34.9459", only(rf.get(new RespLineItem("B050F04 Latitude: 34.9459 Degrees"))).getVal());
        // ?? marks a blank location and comes back as two spaces; getFieldValueText below does the
        // reverse.
        assertEquals("  ", only(rf.get(new RespLineItem("B052F03     Location:    ??"))).getVal());
        assertEquals("2004,001,00:00:00",
            only(rf.get(new RespLineItem("B052F22 Start date:  2004,001,00:00:00"))).getVal());
        // Only the code before the bracketed description is kept.
        assertEquals("A", only(rf.get(new RespLineItem(
            "B053F03 Transfer function type: A [Laplace Transform (Rad/sec)]"))).getVal());
        try {
            // Blockette 52 has no field 99, so get throws SeedException.
            rf.get(new RespLineItem("B052F99 x"));
            fail("undefined field");
        } catch(SeedException ex) {
            // expected
        }
        try {
            // A line without a B..F.. head already fails in the RespLineItem constructor.
            new RespLineItem("Station TST");
            fail("no B..F.. head");
        } catch(ParseException ex) {
            // expected
        }
    }

    /** fixString writes a bare HAT value as a RESP line with label and unit. */
    @Test
    public void fixStringAddsLabelAndUnit() throws Exception {
        RespFormatter rf = new RespFormatter();
        RespLineItem rli = new RespLineItem("B050F04", "34.9459");
        // fixString returns true when it rewrote the line; for B033 field 4 it writes no RESP line
        // and returns false.
        assertTrue(rf.fixString(rli));
        assertEquals("B050F04\tLatitude: 34.9459 Degrees", rli.toString());
        assertFalse(rf.fixString(new RespLineItem("B033F04", "no RESP line")));
    }

    /** Field values as RESP text: null, empty, numbers in exponent form or in full. */
    @Test
    public void writesFieldValues() {
        RespFormatter rf = new RespFormatter();
        Blockette b52 = new Blockette(52);
        b52.setFieldVal(3, 0, "");
        b52.setFieldVal(18, 0, new Double(40.0));
        b52.setFieldVal(11, 0, new Double(-106.4572));
        b52.setFieldVal(20, 0, new Integer(0));
        assertEquals("??", rf.getFieldValueText(b52, 3));
        assertEquals("(null)", rf.getFieldValueText(b52, 4));
        // The format depends on the field: 40.0 in exponent form, while -106.4572 and 0 are
        // written in full.
        assertEquals("+4.00000E+01", rf.getFieldValueText(b52, 18));
        assertEquals("-106.4572", rf.getFieldValueText(b52, 11));
        assertEquals("0", rf.getFieldValueText(b52, 20));
    }
}
