package com.fendalia.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * HATParser: a HAT file becomes one B050 snippet per station with its B052 channels.
 */
public class HATParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String DIR = "src/test/resources/shape/";

    @Test
    public void parsesStationWithTwoChannels() throws Exception {
        HATParser hp = new HATParser();
        hp.setWorkingDir(DIR);
        Vector stations = hp.parse("sample.hat");
        assertEquals(1, stations.size());
        Snippet b50 = (Snippet)stations.get(0);
        assertEquals(50, b50.getBlocketteNum());
        assertEquals(2, b50.size());
        // a stage value asked of the station is the first channel's, not both joined
        assertEquals("1.500000E+03", b50.getVal(1, 58, 4).trim());
        assertEquals("M/S - Velocity in Meters Per Second", b50.getInUnit(1, true).trim());
        Snippet bhn = (Snippet)b50.get(1);
        assertEquals("BHN", bhn.getVal(52, 4).trim());
        // HAT init lines are kept beside the file lines, written as RESP text
        assertEquals("B052F18\tSample rate: 100 Hz", bhn.getXMLinfo().get(0).toString());
        assertEquals(2 + 6 + 1, bhn.size()); // the stage snippets of the three snippet files
    }

    /** A channel whose epoch lies outside the HAT time filter is left out. */
    @Test
    public void timeFilterDropsChannelOutsideIt() throws Exception {
        String[] files = {"RESP.XX.TST.00.BHZ", "chan.snip", "sensor.snip", "digitizer.snip",
            "sensitivity.snip"};
        for(int i = 0; i < files.length; i++) {
            Files.copy(new File(DIR + files[i]).toPath(), new File(tmp.getRoot(), files[i]).toPath());
        }
        String hat = new String(Files.readAllBytes(new File(DIR + "sample.hat").toPath()), "UTF-8");
        hat = hat.replace("<endtimefilter>2010,001</endtimefilter>",
                "<endtimefilter>2004,200</endtimefilter>");
        Files.write(new File(tmp.getRoot(), "sample.hat").toPath(), hat.getBytes("UTF-8"));
        HATParser hp = new HATParser();
        hp.setWorkingDir(tmp.getRoot().getPath());
        Snippet b50 = (Snippet)hp.parse("sample.hat").get(0);
        assertEquals(1, b50.size());
        assertTrue(((Snippet)b50.get(0)).getVal(52, 4).indexOf("BHZ") >= 0);
    }
}
