/*
 * Checks two paths through RespImportDirector. The first builds a dataless SEED volume from the
 * sample HAT file in the test resources, then reads it back with Jseedr to inspect the station,
 * channel and dictionary blockettes. The second runs the class in a separate JVM without a HAT
 * file and checks the help text and the exit status. The HAT file is given only by its file name,
 * so the working directory is set to the resource folder before processHATFile.
 */
package com.fendalia.shape.javaseed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.iris.Fissures.seed.app.Jseedr;
import edu.iris.Fissures.seed.container.Blockette;
import edu.iris.Fissures.seed.container.SeedObjectContainer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RespImportDirector: sample HAT file to dataless SEED, and its help text.
 */
public class RespImportDirectorTest {

    /**
     * A new folder for each test holds the output volume, so no run sees output left by an earlier
     * one.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Builds dataless.seed from the sample HAT as main does and reads it back. */
    @Test
    public void hatFileBecomesDatalessVolume() throws Exception {
        File out = new File(tmp.getRoot(), "dataless.seed");
        RespImportDirector rid = new RespImportDirector();
        rid.setCurrentWorkingDir("src/test/resources/shape");
        rid.processHATFile("sample.hat");
        assertTrue(rid.exportDataless(out.getPath()));

        // A SEED volume is made of fixed-size logical records, so a length that is a multiple of
        // 4096 shows that every record was written out whole.
        assertEquals(0, out.length() % 4096);
        Jseedr jseedr = new Jseedr();
        jseedr.importFrom(new DataInputStream(new FileInputStream(out)));
        SeedObjectContainer soc = jseedr.getContainer();
        // iterate(3) starts a walk over the station-level blockettes and returns their count;
        // getNext then yields the single B050.
        assertEquals(1, soc.iterate(3));
        Blockette b50 = (Blockette)soc.getNext();
        // Fields 3 and 16 of B050 hold the station code and the network code.
        assertEquals("TST", b50.getFieldVal(3));
        assertEquals("XX", b50.getFieldVal(16));
        // The sample describes two channels: BHZ is child 0 and BHN is child 1, used below.
        assertEquals(2, b50.numberofChildBlockettes());
        Blockette bhz = b50.getChildBlockette(0);
        assertEquals("BHZ", bhz.getFieldVal(4));
        // stages 1 (53, 58), 2 (54, 57, 58), 3 (54, 57, 58) and 0 (58) under the channel
        assertEquals(9, bhz.numberofChildBlockettes());

        // dictionary lookups: unit text became B034 keys, shared by both channels
        assertEquals(7, soc.iterate(2)); // 1 x B030, 2 x B033, 4 x B034
        Blockette pz = bhz.getChildBlockette(0);
        assertEquals(53, pz.getType());
        // Field 5 of the B053 is the stage input units key, and it resolves to the B034 that holds
        // the unit name and description.
        Blockette in = soc.getDictionaryBlockette(pz, 5, 0);
        assertEquals("M/S", in.getFieldVal(4));
        assertEquals("Velocity in Meters Per Second", in.getFieldVal(5));
        Blockette bhn = b50.getChildBlockette(1);
        // The BHN channel's first stage resolves to the very same B034 object, so one unit entry
        // serves both channels.
        assertEquals(in, soc.getDictionaryBlockette(bhn.getChildBlockette(0), 5, 0));
        // Field 16 of the channel is the data format key, which leads to a B030; its field 6 comes
        // back as a Number, so it is compared through intValue.
        Blockette format = soc.getDictionaryBlockette(bhn, 16, 0);
        assertEquals("Steim1 Integer Compression Format", format.getFieldVal(3));
        assertEquals(3, ((Number)format.getFieldVal(6)).intValue());
        // Field 10 of B050 is the network identifier key, and it must also resolve to a dictionary
        // blockette.
        assertNotNull(soc.getDictionaryBlockette(b50, 10, 0));
    }

    /** Without a HAT file main prints the version and the options and exits with -1. */
    @Test
    public void noHatFilePrintsHelp() throws Exception {
        // main is run in a child JVM with the same Java and class path because it ends the process
        // with an exit status, which would stop the test JVM if run in-process.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), RespImportDirector.class.getName(),
                "-v", "1").redirectErrorStream(true).start();
        // Standard error is merged into this stream, so the help text is caught on either stream;
        // reading to the end also keeps the child from blocking on a full pipe.
        BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
        StringBuffer sb = new StringBuffer();
        String line;
        while((line = br.readLine()) != null) {
            sb.append(line).append('\n');
        }
        // An exit status of -1 reaches the parent as 255, since only its low 8 bits are kept.
        assertEquals(255, p.waitFor());
        // The whole output is the assertion message, so a failure shows what main printed.
        assertTrue(sb.toString(), sb.toString().startsWith("shape, Version 1.1\nshape options:\n"));
        assertTrue(sb.toString(), sb.indexOf("Header Assembly Template (HAT) file") > 0);
    }
}
