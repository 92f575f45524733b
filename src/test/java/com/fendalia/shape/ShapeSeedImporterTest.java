/*
 * Builds a dataless volume from the sample HAT file with RespImportDirector, as TestVolume does,
 * reads it back with ShapeSeedImporter, and checks that the printed summary shows values from the
 * HAT inputs.
 */
package com.fendalia.shape;

import static org.junit.Assert.assertTrue;

import com.fendalia.shape.javaseed.RespImportDirector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ShapeSeedImporter: the summary of a volume built from the samples shows the input values.
 */
public class ShapeSeedImporterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void summaryShowsTheInputValues() throws Exception {
        File seed = new File(tmp.getRoot(), "dataless.seed");
        RespImportDirector rid = new RespImportDirector();
        // Set before processHATFile, which reads sample.hat from this directory.
        rid.setCurrentWorkingDir("src/test/resources/shape");
        rid.processHATFile("sample.hat");
        rid.exportDataless(seed.getPath());

        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // printInfo writes to System.out, so the output is captured here and restored in finally.
        System.setOut(new PrintStream(bytes, true));
        try {
            ShapeSeedImporter ssi = new ShapeSeedImporter();
            ssi.processSeed(seed.getPath());
            ssi.printInfo();
        } finally {
            System.setOut(old);
        }
        String out = bytes.toString().replace("\r", "");
        // Each entry is a fragment found with indexOf, so the order and any other lines do not
        // matter; the overall gain 6.29145E8 is the same sensitivity that JrdseedTest finds in the
        // BHN RESP file.
        String[] expected = {
            "XX.TST.00.BHN\nXX.TST.00.BHZ\n",
            "CG\nBHN\n00\n100.0\n", "CG\nBHZ\n00\n40.0\n",
            "Dig Gain (for each channel, numbered 0 - N):419430.0\n",
            "Overall gain (from stage 0) is 6.29145E8\n",
            "PNZ Gain (for each channel, numbered 0 - N):1500.0\nDIP : 0.0\nAzimuth : 90.0\n",
            "PNZ Gain (for each channel, numbered 0 - N):1500.0\nDIP : -90.0\nAzimuth : 0.0\n",
            "Station :TST\nlat:34.9459\nlong:-106.4572\nelev:1850.0\n",
            "use start time:2005,001,00:00:00", "use start time:2004,001,00:00:00",
            "B053F15-18\t\t3\t-1.31040E+02\t+4.67290E+02",
            "Response out units lookup: \tCOUNTS - Digital Counts"
        };
        for(int i = 0; i < expected.length; i++) {
            assertTrue(expected[i] + " in\n" + out, out.indexOf(expected[i]) >= 0);
        }
    }
}
