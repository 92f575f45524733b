// Stand-in for the data record of IRIS JavaSeed (edu.iris.Fissures.seed.container), which is not
// served by a registry; own code written from the SEED data record layout for com.fendalia.jrdseed.
package edu.iris.Fissures.seed.container;

/**
 * One SEED data record: the fixed section of the data header (48 bytes), the data-only
 * blockettes 100 (actual sample rate) and 1000 (encoding, word order, record length), and the
 * encoded samples. {@link #decode()} decodes 16- and 32-bit integers,
 * 32- and 64-bit floats, Steim1 and Steim2.
 */
public class DataRecord extends SeedObject {

    /** The record as read. */
    private final byte[] rec;
    private final boolean swap;
    private final Btime startTime;
    private int encoding = -1;
    private int wordOrder = 1;
    private int recLenExp = 0;
    private float actualRate = 0f;

    /**
     * Reads a data record. The byte order of the header is found from its year.
     * @param rec the record
     */
    public DataRecord(byte[] rec) {
        this.rec = rec;
        int year = getShort(rec, 20, false) & 0xffff;
        swap = year < 1900 || year > 2500;
        startTime = new Btime(rec, 20, swap);
        int next = getShort(rec, 46, swap) & 0xffff;
        for(int n = 0; next >= 48 && next + 4 <= rec.length && n < 32; n++) {
            int type = getShort(rec, next, swap) & 0xffff;
            if(type == 1000) {
                encoding = rec[next + 4];
                wordOrder = rec[next + 5];
                recLenExp = rec[next + 6];
            } else if(type == 100) {
                actualRate = Float.intBitsToFloat(getInt(rec, next + 4, swap));
            }
            next = getShort(rec, next + 2, swap) & 0xffff;
        }
    }

    /**
     * Returns the length of the record that the B1000 in its first bytes gives, 0 without one.
     * @param head the first bytes of the record (at least 64)
     * @return the record length
     */
    public static int getRecordLength(byte[] head) {
        DataRecord dr = new DataRecord(head);
        return (dr.recLenExp > 0) ? 1 << dr.recLenExp : 0;
    }

    /**
     * Returns the type of a data record header (999).
     * @return 999
     */
    public int getType() {
        return 999;
    }

    /**
     * Returns the record bytes.
     * @return the record
     */
    public byte[] getBytes() {
        return rec;
    }

    /**
     * Returns the data quality character (D, R, Q or M).
     * @return the quality
     */
    public char getQuality() {
        return (char)rec[6];
    }

    /**
     * Returns the station code.
     * @return the station
     */
    public String getStation() {
        return text(8, 5);
    }

    /**
     * Returns the location code ("" when blank).
     * @return the location
     */
    public String getLocation() {
        return text(13, 2);
    }

    /**
     * Returns the channel code.
     * @return the channel
     */
    public String getChannel() {
        return text(15, 3);
    }

    /**
     * Returns the network code.
     * @return the network
     */
    public String getNetwork() {
        return text(18, 2);
    }

    private String text(int off, int len) {
        return new String(rec, off, len, java.nio.charset.StandardCharsets.ISO_8859_1).trim();
    }

    /**
     * Returns the number of samples.
     * @return the sample count
     */
    public int getNumSamples() {
        return getShort(rec, 30, swap) & 0xffff;
    }

    /**
     * Returns the sample rate in Hz: blockette 100 when present, else the rate factor and
     * multiplier of the header.
     * @return the sample rate (0 when none)
     */
    public double getSampleRate() {
        if(actualRate > 0f) {
            return actualRate;
        }
        double f = getShort(rec, 32, swap);
        double m = getShort(rec, 34, swap);
        if(f == 0 || m == 0) {
            return 0.0;
        }
        double r = (f > 0) ? f : -1.0 / f;
        return (m > 0) ? r * m : r / -m;
    }

    /**
     * Returns the start time in tenths of milliseconds since 1970: the header time, plus the
     * time correction unless the activity flags say it was applied.
     * @return the start time
     */
    public long getStartTenthMill() {
        long t = startTime.getEpochTenthMill();
        if((rec[36] & 0x02) == 0) {
            t += getInt(rec, 40, swap);
        }
        return t;
    }

    /**
     * Returns the start time of the record.
     * @return the start time
     */
    public Btime getStartTime() {
        return new Btime(getStartTenthMill());
    }

    /**
     * Returns the time just after the last sample.
     * @return the end time
     */
    public Btime getEndTime() {
        double rate = getSampleRate();
        long span = (rate > 0) ? Math.round(getNumSamples() * 10000.0 / rate) : 0;
        return new Btime(getStartTenthMill() + span);
    }

    /**
     * Returns the data encoding of blockette 1000 (-1 without one).
     * @return the encoding
     */
    public int getEncoding() {
        return encoding;
    }

    /**
     * Decodes the samples.
     * @return the samples
     * @throws Exception if the encoding is not supported or the data are bad
     */
    public float[] decode() throws Exception {
        int n = getNumSamples();
        int off = getShort(rec, 44, swap) & 0xffff;
        boolean dswap = wordOrder == 0;
        float[] out = new float[n];
        switch(encoding) {
        case 1:
            for(int i = 0; i < n; i++) {
                out[i] = getShort(rec, off + 2 * i, dswap);
            }
            return out;
        case 3:
            for(int i = 0; i < n; i++) {
                out[i] = getInt(rec, off + 4 * i, dswap);
            }
            return out;
        case 4:
            for(int i = 0; i < n; i++) {
                out[i] = Float.intBitsToFloat(getInt(rec, off + 4 * i, dswap));
            }
            return out;
        case 5:
            for(int i = 0; i < n; i++) {
                long hi = getInt(rec, off + 8 * i + (dswap ? 4 : 0), dswap) & 0xffffffffL;
                long lo = getInt(rec, off + 8 * i + (dswap ? 0 : 4), dswap) & 0xffffffffL;
                out[i] = (float)Double.longBitsToDouble((hi << 32) | lo);
            }
            return out;
        case 10:
        case 11:
            int[] s = decodeSteim(off, n, encoding == 11, dswap);
            for(int i = 0; i < n; i++) {
                out[i] = s[i];
            }
            return out;
        default:
            throw new Exception("data encoding " + encoding + " is not supported");
        }
    }

    /**
     * Decodes Steim1 or Steim2 frames of 64 bytes: word 0 holds the 2-bit codes of the 16
     * words; in the first frame words 1 and 2 are the first and last sample. The first
     * difference refers to the previous record and is not used.
     */
    private int[] decodeSteim(int off, int n, boolean steim2, boolean dswap) throws Exception {
        int[] out = new int[n];
        int count = 0;
        int last = 0;
        int xn = 0;
        boolean first = true;
        for(int f = off; f + 64 <= rec.length && count < n; f += 64) {
            int codes = getInt(rec, f, dswap);
            for(int w = 1; w < 16 && count < n; w++) {
                int c = (codes >>> (30 - 2 * w)) & 3;
                int word = getInt(rec, f + 4 * w, dswap);
                if(f == off && w == 1) {
                    out[count++] = word;
                    last = word;
                    continue;
                }
                if(f == off && w == 2) {
                    xn = word;
                    continue;
                }
                int[] diffs = steimDiffs(c, word, steim2);
                for(int i = 0; i < diffs.length && count < n; i++) {
                    if(first) {
                        first = false;
                        continue;
                    }
                    last += diffs[i];
                    out[count++] = last;
                }
            }
        }
        if(count < n) {
            throw new Exception("Steim data ends after " + count + " of " + n + " samples");
        }
        if(n > 0 && out[n - 1] != xn) {
            throw new Exception("Steim last sample " + out[n - 1] + " differs from " + xn);
        }
        return out;
    }

    /** Returns the differences held in one word with the given 2-bit code. */
    private static int[] steimDiffs(int c, int word, boolean steim2) throws Exception {
        if(c == 0) {
            return new int[0];
        }
        if(c == 1) {
            return split(word, 4, 8);
        }
        if(!steim2) {
            return (c == 2) ? split(word, 2, 16) : new int[] {word};
        }
        int dnib = word >>> 30;
        if(c == 2) {
            switch(dnib) {
            case 1: return split(word, 1, 30);
            case 2: return split(word, 2, 15);
            case 3: return split(word, 3, 10);
            }
        } else {
            switch(dnib) {
            case 0: return split(word, 5, 6);
            case 1: return split(word, 6, 5);
            case 2: return split(word, 7, 4);
            }
        }
        throw new Exception("bad Steim2 word " + Integer.toHexString(word));
    }

    /** Splits the low k*bits bits of a word into k signed values, the first the highest. */
    private static int[] split(int word, int k, int bits) {
        int[] d = new int[k];
        for(int i = 0; i < k; i++) {
            int v = word >>> ((k - 1 - i) * bits);
            d[i] = (v << (32 - bits)) >> (32 - bits);
        }
        return d;
    }

    /**
     * Reads a 16-bit number.
     * @param b the bytes
     * @param off the offset
     * @param swap true for little-endian
     * @return the number
     */
    static short getShort(byte[] b, int off, boolean swap) {
        int hi = b[off + (swap ? 1 : 0)] & 0xff;
        int lo = b[off + (swap ? 0 : 1)] & 0xff;
        return (short)((hi << 8) | lo);
    }

    /**
     * Reads a 32-bit number.
     * @param b the bytes
     * @param off the offset
     * @param swap true for little-endian
     * @return the number
     */
    static int getInt(byte[] b, int off, boolean swap) {
        int v = 0;
        for(int i = 0; i < 4; i++) {
            v = (v << 8) | (b[off + (swap ? 3 - i : i)] & 0xff);
        }
        return v;
    }
}
