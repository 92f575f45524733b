/*
 * Runs Jrdseed on the volume that TestVolume writes into a new temporary folder, captures what it
 * prints, and checks its text reports, RESP files and SAC ASCII output against values built into
 * that volume. Each test passes its own options to run, which always puts "-f" and the volume path
 * first. The sample check rebuilds the expected BHZ samples from TestVolume's difference and
 * integer arrays, so a change to those arrays carries through here.
 */
package com.fendalia.jrdseed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.StringTokenizer;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jrdseed on the test volume (see TestVolume): the text reports, the RESP files and the data
 * output, whose samples rest on the decoding of Steim1, Steim2, 32- and 16-bit integers.
 */
public class JrdseedTest {

    /**
     * A new folder is made for each test, so each run builds its own volume and writes its own
     * output files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs Jrdseed on the test volume and returns what it printed. */
    private String run(String... opts) throws Exception {
        // Two slots ahead of the options hold "-f" and the volume path; for example, two options
        // give an array of four, with the options at indexes 2 and 3.
        String[] args = new String[opts.length + 2];
        args[0] = "-f";
        args[1] = TestVolume.make(tmp.getRoot()).getPath();
        System.arraycopy(opts, 0, args, 2, opts.length);
        // System.out is swapped for a buffer because the program prints its reports there, and the
        // finally block restores it even when Jrdseed throws.
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            new Jrdseed(args);
        } finally {
            System.setOut(old);
        }
        // Carriage returns are dropped so that expected strings ending in \n also match where
        // lines end in \r\n.
        return bytes.toString().replace("\r", "");
    }

    private static void assertHas(String out, String expected) {
        // The failure message carries the whole output, so a failing test shows what was actually
        // printed.
        assertTrue(expected + " in\n" + out, out.indexOf(expected) >= 0);
    }

    @Test
    public void eventStationAndTimeSpanReportsFollowTheSelection() throws Exception {
        String out = run("-e", "-S", "-t", "-channel", "BHZ", "-start_time",
                         "2005,010,12:00:00.3");
        // The event line echoes TestVolume's B071: origin 11:59:30.5, latitude 35.5, longitude
        // -106.25, depth 10, region 12 and 345, and the magnitudes MB 4.5 and ML 3.2.
        assertHas(out, "Test  Catalog, 2005/01/10 11:59:30.5000, +35.5000, -106.2500, +10  , "
                  + " 12,  345, MB, 4.5, ML, 3.2\n");
        assertHas(out, "TST XX 34.9459 -106.4572 1850.0 \"BHZ\" \"Test Site near Albuquerque\"");
        // the Steim1 record ends before the start time; Steim2 and int32 records join
        assertHas(out, "XX.TST.00.BHZ 2005,010,12:00:00.2000 2005,010,12:00:00.8500 26 40.0\n");
        // -channel BHZ keeps BHN out of every report; the span above counts 18 Steim2 and 8 int32
        // samples, 26 in all, from 0.2 s, and 26 samples at 40 Hz end 0.65 s later, at 0.85.
        assertFalse(out, out.contains("BHN"));
    }

    @Test
    public void contentsAndStationHeadersListTheVolume() throws Exception {
        String out = run("-c", "-s");
        assertHas(out, "Volume Header");
        assertHas(out, "B071F14\tFlinn-Engdahl Standard Name: NEW MEXICO");
        // The BHZ Steim2 record starts 2000 tenth-milliseconds, or 0.2 s, after 12:00:00 and holds
        // 18 samples at 40 Hz; the last column is the encoding passed to data(), 11 here and 1 for
        // BHN.
        assertHas(out, "000007 D XX.TST.00.BHZ 2005,010,12:00:00.2000 18 40.0 11\n");
        assertHas(out, "000009 D XX.TST.00.BHN 2005,010,12:00:00.0000 4 100.0 1\n");
        assertHas(out, "B052F04\tChannel: BHN");
    }

    @Test
    public void respFilesPerChannel() throws Exception {
        File dir = new File(tmp.getRoot(), "resp");
        run("-R", "-q", dir.getPath());
        String bhn = new String(Files.readAllBytes(new File(dir, "RESP.XX.TST.00.BHN").toPath()));
        assertHas(bhn, "B052F04\tChannel: BHN");
        assertHas(bhn, "B058F04\tSensitivity: +6.29145E+08");
        // B071 belongs to the event in the T record, so it must not appear among the channel's
        // response lines.
        assertFalse(bhn, bhn.contains("B071"));
        assertTrue(new File(dir, "RESP.XX.TST.00.BHZ").isFile());
    }

    @Test
    public void sacAsciiHoldsTheDecodedSamples() throws Exception {
        File sac = new File(tmp.getRoot(), "out.sac");
        run("-d", "-o", "6", "-w", sac.getPath());
        // traces in order BHN, BHZ; each: 30 header lines, then 5 samples a line
        Vector tokens = new Vector();
        String[] lines = new String(Files.readAllBytes(sac.toPath())).split("\n");
        int[] starts = {0, 31};
        // k header lines: KSTNM KEVNM / KHOLE KO KA / ... / KUSER1 KUSER2 KCMPNM / KNETWK KDATRD KINST
        assertEquals("TST     -12345          ", lines[22]);
        assertEquals("00      -12345  -12345  ", lines[23]);
        assertEquals("-12345  -12345  BHN     ", lines[28]);
        assertEquals("XX      -12345  -12345  ", lines[29]);
        assertEquals("-12345  -12345  BHZ     ", lines[starts[1] + 28]);
        // nzyear, nzjday, nzhour, nzmin, nzsec; then nzmsec, nvhdr, norid, nevid, npts
        assertEquals("      2005        10        12         0         0", lines[starts[1] + 14]);
        // npts 34 is 8 Steim1, 18 Steim2 and 8 int32 samples, so all three BHZ records form one
        // trace.
        assertEquals("         0         6    -12345    -12345        34", lines[starts[1] + 15]);
        // Collects every BHZ sample, from the line after its header to the end of the file.
        for(int i = starts[1] + 30; i < lines.length; i++) {
            StringTokenizer st = new StringTokenizer(lines[i]);
            while(st.hasMoreTokens()) {
                tokens.add(new Float(st.nextToken()));
            }
        }
        int[] s1 = TestVolume.integrate(TestVolume.STEIM1_X0, TestVolume.STEIM1_DIFFS);
        // Steim2 integrates from the last Steim1 sample, as the volume does, where its first
        // difference of 0 leads on from the previous record.
        int[] s2 = TestVolume.integrate(s1[s1.length - 1], TestVolume.STEIM2_DIFFS);
        int[][] parts = {s1, s2, TestVolume.INT32};
        int k = 0;
        for(int p = 0; p < parts.length; p++) {
            for(int i = 0; i < parts[p].length; i++) {
                // The tolerance is one millionth of the sample, because a float keeps about seven
                // digits; for 123456789 that allows about 123.
                assertEquals("sample " + k, (float)parts[p][i], ((Float)tokens.get(k++)).floatValue(),
                             Math.abs(parts[p][i]) * 1e-6f);
            }
        }
        // No samples may follow the 34 that were expected.
        assertEquals(k, tokens.size());
        // lines[30] is the only BHN data line; its 16-bit values are exact as floats, so the
        // tolerance is zero.
        StringTokenizer bhn = new StringTokenizer(lines[30]);
        for(int i = 0; i < TestVolume.INT16.length; i++) {
            assertEquals((float)TestVolume.INT16[i], Float.parseFloat(bhn.nextToken()), 0f);
        }
    }
}
