/*
 * Builds a RespFileGrouping from the single sample RESP file and checks what it reads from it: the
 * station name, the one BHZ channel, the coordinates and the start-time list.
 */
package com.fendalia.shape;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * RespFileGrouping: the station summary of a set of RESP files.
 */
public class RespFileGroupingTest {

    @Test
    public void groupsTheChannelsOfOneStation() throws Exception {
        File resp = new File("src/test/resources/shape/RESP.XX.TST.00.BHZ");
        RespFileGrouping rfg = new RespFileGrouping(new File[] {resp});
        assertEquals("TST", rfg.getStationName());
        assertEquals(1, rfg.getChannels().length);
        assertEquals("BHZ", rfg.getChannels()[0].getChannelName());
        // Coordinates must match to 1e-9; the elevation must match exactly.
        assertEquals(34.9459, rfg.getLat(), 1e-9);
        assertEquals(-106.4572, rfg.getLong(), 1e-9);
        assertEquals(1850.0, rfg.getElev(), 0.0);
        assertEquals(1, rfg.getStartTimeList().length);
        assertEquals("2004,001,00:00:00", rfg.getStartTimeList()[0].trim());
    }
}
