/*
 * Checks that ChannelInfo reads the header, stage gains and location of a RESP file, splits its
 * stage text into PNZ, DIG, FIR and SENS groups, and returns the values of the B052 epoch chosen
 * by setTargetTime. The tests use two inputs: a sample file and inline RESP text with two epochs.
 */
package com.fendalia.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendalia.util.IstiEpoch;

import java.io.File;

import org.junit.Test;

/**
 * ChannelInfo: reading a RESP file, grouping its stages, and picking values by epoch.
 */
public class ChannelInfoTest {

    /**
     * The path is relative, so these tests find the file only when they run from the project root.
     */
    private static final String RESP = "src/test/resources/shape/RESP.XX.TST.00.BHZ";

    /** The values of the sample RESP file. */
    @Test
    public void readsTheSampleRespFile() {
        ChannelInfo ci = new ChannelInfo(new File(RESP));
        assertEquals("XX", ci.getNetworkName());
        assertEquals("TST", ci.getStationName());
        assertEquals("BHZ", ci.getChannelName());
        assertEquals("00", ci.getLocationCode());
        assertEquals(40.0, ci.getRateSamPerSec(), 0.0);
        assertEquals(-90.0, ci.getDip(), 0.0);
        assertEquals(0.0, ci.getAzimuth(), 0.0);
        // The latitude and longitude are parsed from decimal text, so they are compared with a
        // small tolerance instead of exactly.
        assertEquals(34.9459, ci.getLat(), 1e-9);
        assertEquals(-106.4572, ci.getLong(), 1e-9);
        assertEquals(1850.0, ci.getElev(), 0.0);
        assertEquals("CG", ci.getChanFlags());
        // These are the gains of stage 0, stage 1 and stage 2 in that order, matching the SENS,
        // PNZ and DIG grouping checked below.
        assertEquals(6.29145e8, ci.getSENSGain(), 0.0);
        assertEquals(1500.0, ci.getPNZGain(), 0.0);
        assertEquals(419430.0, ci.getDIGGain(), 0.0);
    }

    /**
     * Stage grouping: PNZ is stage 1, DIG runs from stage 2 to the first stage with count
     * output, FIR takes the later count-to-count stages, SENS is stage 0.
     */
    @Test
    public void groupsStages() {
        ChannelInfo ci = new ChannelInfo(new File(RESP));
        String pnz = ci.getPNZ();
        String dig = ci.getDIG();
        String fir = ci.getFIR();
        String sens = ci.getSENS();
        // The PNZ text starts at the B053 field 3 line and still holds the stage's own B058 gain
        // line.
        assertTrue(pnz, pnz.startsWith("B053F03") && pnz.indexOf("B058F04\t     Gain:") > 0);
        assertTrue(dig, dig.indexOf("number:                 2") > 0);
        assertTrue(dig, dig.indexOf("number:                 3") < 0);
        // Stage 2 is both the first DIG stage and the first with count output, so the DIG group
        // ends where it starts.
        assertEquals(2, ci.getDigEndStage());
        assertTrue(fir, fir.indexOf("number:                 3") > 0);
        assertTrue(fir, fir.indexOf("number:                 2") < 0);
        // Stage 0 gives only the overall sensitivity, so a Gain line in SENS would mean a later
        // stage had leaked into it.
        assertTrue(sens, sens.indexOf("Sensitivity:") > 0 && sens.indexOf("Gain:") < 0);
    }

    /** Time windows: each B052 epoch has its own values, selected by the target time. */
    @Test
    public void picksValuesOfTheTargetEpoch() {
        // Each B052 block opens a new epoch with its own stage 0 sensitivity; "No Ending Time"
        // leaves the second window open-ended.
        String resp = "B050F03 Station: TST\nB050F16 Network: XX\n"
            + "B052F03 Location: ??\nB052F04 Channel: BHZ\nB052F18 Sample rate: 20 Hz\n"
            + "B052F22 Start date: 2000,001,00:00:00\nB052F23 End date: 2003,365,23:59:59\n"
            + "B058F03 Stage sequence number: 0\nB058F04 Sensitivity: 1.0E+08\n"
            + "B052F03 Location: ??\nB052F04 Channel: BHZ\nB052F18 Sample rate: 40 Hz\n"
            + "B052F22 Start date: 2004,001,00:00:00\nB052F23 End date: No Ending Time\n"
            + "B058F03 Stage sequence number: 0\nB058F04 Sensitivity: 2.0E+08\n";
        ChannelInfo ci = new ChannelInfo(resp);
        IstiEpoch[] starts = ci.getStartTimeListEpoch();
        assertEquals(2, starts.length);
        assertEquals(starts[0].toString(), ci.getEarliestTime().toString());
        // A "??" location in the text is reported as an empty code.
        assertEquals("", ci.getLocationCode());

        // A day in the first window selects its 20 Hz rate and 1.0E+08 sensitivity.
        ci.setTargetTime(new IstiEpoch("2001,100,00:00:00"));
        assertEquals(20.0, ci.getRateSamPerSec(), 0.0);
        assertEquals(1.0e8, ci.getSENSGain(), 0.0);
        ci.setTargetTime(new IstiEpoch("2005,001,00:00:00"));
        assertEquals(40.0, ci.getRateSamPerSec(), 0.0);
        assertEquals(2.0e8, ci.getSENSGain(), 0.0);
        // getValue picks by epoch, blockette and field, and returns the raw text after the colon
        // with its leading space.
        assertEquals(" 20 Hz", ci.getValue(starts[0], 52, 18));
    }
}
