package com.fendalia.jrdseed;

import com.fendalia.shape.javaseed.RespImportDirector;

import edu.iris.Fissures.seed.container.Blockette;
import edu.iris.Fissures.seed.container.BlocketteFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Makes the test SEED volume: the dataless volume that SHAPE builds from
 * src/test/resources/shape/sample.hat (XX.TST, channels 00.BHN and 00.BHZ), then an A record
 * with a cited source (B032), a T record with an event (B070, B071) and four data records:
 * three contiguous ones of XX.TST.00.BHZ at 40 Hz (Steim1, Steim2, 32-bit integers) starting
 * 2005,010,12:00:00 and one of XX.TST.00.BHN at 100 Hz (16-bit integers).
 */
final class TestVolume {

    /** Differences in the Steim1 record, the first one leading from the previous record. */
    static final int[] STEIM1_DIFFS = {0, 1, -2, 5, 6, -20, 5, 0};
    /** First sample of the Steim1 record. */
    static final int STEIM1_X0 = 100;
    /** Differences in the Steim2 record, in words of 6, 15, 30, 10 and 4 bits. */
    static final int[] STEIM2_DIFFS = {0, 3, -4, 10, -31, 1000, -16000, 300000, 100, -200, 511,
        1, -1, 2, -2, 3, -3, 7};
    /** The 32-bit integer samples. */
    static final int[] INT32 = {7, -7, 123456789, -123456789, 0, 1, 2, 3};
    /** The 16-bit samples of BHN. */
    static final int[] INT16 = {-32768, 32767, 5, -5};

    private TestVolume() {
    }

    /** Returns the samples a record of differences decodes to. */
    static int[] integrate(int x0, int[] diffs) {
        // Example: x0 100 with STEIM1_DIFFS gives 100, 101, 99, 104, 110, 90, 95, 95.
        int[] s = new int[diffs.length];
        s[0] = x0;
        for(int i = 1; i < diffs.length; i++) {
            s[i] = s[i - 1] + diffs[i];
        }
        return s;
    }

    /** Writes the volume into dir and returns its file. */
    static File make(File dir) throws Exception {
        File seed = new File(dir, "test.seed");
        RespImportDirector rid = new RespImportDirector();
        rid.setCurrentWorkingDir("src/test/resources/shape");
        rid.processHATFile("sample.hat");
        rid.exportDataless(seed.getPath());
        byte[] dataless = Files.readAllBytes(seed.toPath());
        // Integer division gives the record count of the dataless part; every record appended
        // takes the next number by ++seq.
        int seq = dataless.length / 4096;

        Blockette b32 = new Blockette(32);
        b32.setFieldVal(3, 0, new Integer(1));
        b32.setFieldVal(4, 0, "Test, Catalog");
        b32.setFieldVal(5, 0, "2005");
        b32.setFieldVal(6, 0, "Fendalia");
        Blockette b70 = new Blockette(70);
        b70.setFieldVal(3, 0, "P");
        b70.setFieldVal(4, 0, "2005,010,12:00:00.0000");
        b70.setFieldVal(5, 0, "2005,010,12:00:01.0000");
        Blockette b71 = new Blockette(71);
        // These fill fields 3 to 8 in order; the count 2 in field 8 matches the two magnitude rows
        // written at index 0 and 1.
        Object[] vals = {"2005,010,11:59:30.5000", new Integer(1), new Double(35.5),
            new Double(-106.25), new Double(10.0), new Integer(2)};
        for(int i = 0; i < vals.length; i++) {
            b71.setFieldVal(3 + i, 0, vals[i]);
        }
        b71.setFieldVal(9, 0, new Double(4.5));
        b71.setFieldVal(10, 0, "MB");
        b71.setFieldVal(11, 0, new Integer(1));
        b71.setFieldVal(9, 1, new Double(3.2));
        b71.setFieldVal(10, 1, "ML");
        b71.setFieldVal(11, 1, new Integer(1));
        b71.setFieldVal(12, 0, new Integer(12));
        b71.setFieldVal(13, 0, new Integer(345));
        b71.setFieldVal(14, 0, "NEW MEXICO");

        FileOutputStream out = new FileOutputStream(seed);
        out.write(dataless);
        // The A record holds B032 alone, so its second blockette is empty.
        out.write(control(++seq, 'A', BlocketteFactory.toSeed(b32), new byte[0]));
        out.write(control(++seq, 'T', BlocketteFactory.toSeed(b70), BlocketteFactory.toSeed(b71)));

        // Start times are in ten-thousandths of a second after 12:00:00.
        long t0 = 0;
        // Encodings follow the SEED codes: 10 Steim1, 11 Steim2, 3 32-bit, 1 16-bit.
        ByteBuffer r = data(++seq, "BHZ", t0, 40, STEIM1_DIFFS.length, 10);
        int[] s1 = integrate(STEIM1_X0, STEIM1_DIFFS);
        // Two code-1 words of four 8-bit differences each hold all 8 differences.
        steimFrame(r, s1[0], s1[s1.length - 1], new int[][] {
            {1, bytes(STEIM1_DIFFS, 0)}, {1, bytes(STEIM1_DIFFS, 4)}});
        out.write(r.array());

        // 2000 = 8 Steim1 samples × 250 (one sample at 40 Hz), so this record joins the previous
        // one.
        r = data(++seq, "BHZ", t0 + 2000, 40, STEIM2_DIFFS.length, 11);
        int[] s2 = integrate(s1[s1.length - 1], STEIM2_DIFFS);
        int[] d = STEIM2_DIFFS;
        // 5×6, 2×15, 1×30, 3×10 and 7×4 bits give the 18 differences; each group leaves room for
        // its dnib.
        steimFrame(r, s2[0], s2[s2.length - 1], new int[][] {
            {3, pack(0, 6, d, 0, 5)}, {2, pack(2, 15, d, 5, 2)}, {2, pack(1, 30, d, 7, 1)},
            {2, pack(3, 10, d, 8, 3)}, {3, pack(2, 4, d, 11, 7)}});
        out.write(r.array());

        // 2000 + 18 × 250 = 6500, right after the last Steim2 sample.
        r = data(++seq, "BHZ", t0 + 2000 + STEIM2_DIFFS.length * 250, 40, INT32.length, 3);
        for(int i = 0; i < INT32.length; i++) {
            r.putInt(64 + 4 * i, INT32[i]);
        }
        out.write(r.array());

        r = data(++seq, "BHN", t0, 100, INT16.length, 1);
        for(int i = 0; i < INT16.length; i++) {
            r.putShort(64 + 2 * i, (short)INT16[i]);
        }
        out.write(r.array());
        out.close();
        return seed;
    }

    /** A 4096-byte control record holding two blockettes. */
    private static byte[] control(int seq, char type, byte[] b1, byte[] b2) {
        byte[] rec = new byte[4096];
        // Control records are padded with spaces, not zeros.
        Arrays.fill(rec, (byte)' ');
        // The 8-byte head is six digits, the type character and a space.
        byte[] head = String.format("%06d%c ", new Object[] {new Integer(seq), new Character(type)})
            .getBytes();
        System.arraycopy(head, 0, rec, 0, 8);
        System.arraycopy(b1, 0, rec, 8, b1.length);
        System.arraycopy(b2, 0, rec, 8 + b1.length, b2.length);
        return rec;
    }

    /**
     * A 4096-byte data record of XX.TST.00.chan starting tenthMill after 2005,010,12:00:00,
     * with a blockette 1000 at 48 and the data at 64.
     */
    private static ByteBuffer data(int seq, String chan, long tenthMill, int rate, int n,
            int encoding) {
        ByteBuffer r = ByteBuffer.allocate(4096);
        r.put(String.format("%06dD TST  00%sXX", new Object[] {new Integer(seq), chan}).getBytes());
        r.putShort(20, (short)2005).putShort(22, (short)10);
        // Whole seconds go in byte 26 and the rest in the 2-byte field at 28; 6500 gives 0 and
        // 6500.
        r.put(24, (byte)12).put(25, (byte)0).put(26, (byte)(tenthMill / 10000));
        r.putShort(28, (short)(tenthMill % 10000));
        r.putShort(30, (short)n).putShort(32, (short)rate).putShort(34, (short)1);
        // One blockette, data at 64, first blockette at 48; the data writers rely on the 64.
        r.put(39, (byte)1).putShort(44, (short)64).putShort(46, (short)48);
        r.putShort(48, (short)1000).putShort(50, (short)0);
        // Word order 1 is big-endian, as ByteBuffer writes by default; record length 12 means 2^12
        // = 4096 bytes.
        r.put(52, (byte)encoding).put(53, (byte)1).put(54, (byte)12);
        return r;
    }

    /** Writes a first Steim frame: codes, first and last sample, then the given (code, word)s. */
    private static void steimFrame(ByteBuffer r, int x0, int xn, int[][] words) {
        int codes = 0;
        for(int i = 0; i < words.length; i++) {
            // Each word takes 2 bits of the codes word, word 0 in the top two. The given words
            // start at word 3, so words 1 and 2 keep code 0; the first shift is 24.
            codes |= words[i][0] << (30 - 2 * (i + 3));
            r.putInt(64 + 4 * (i + 3), words[i][1]);
        }
        // Codes, first and last sample fill words 0 to 2 of the frame.
        r.putInt(64, codes).putInt(68, x0).putInt(72, xn);
    }

    /** Four 8-bit differences in one word. */
    private static int bytes(int[] d, int from) {
        return pack(0, 8, d, from, 4);
    }

    /** k differences of the given bits, below the 2-bit dnib. */
    private static int pack(int dnib, int bits, int[] d, int from, int k) {
        // The dnib goes in the top 2 bits only when the differences leave them free; four 8-bit
        // values fill all 32.
        int w = (bits * k < 32) ? dnib << 30 : 0;
        for(int i = 0; i < k; i++) {
            // Masking keeps negative values inside their field (-2 in 8 bits is 0xFE); the first
            // difference takes the highest bits.
            w |= (d[from + i] & ((1 << bits) - 1)) << ((k - 1 - i) * bits);
        }
        return w;
    }
}
