// Stand-in for the waveform export builders of IRIS JavaSeed (edu.iris.Fissures.seed.builder),
// which are not served by a registry; own code written for com.fendalia.jrdseed's data output.
package edu.iris.Fissures.seed.builder;

import edu.iris.Fissures.seed.container.Blockette;
import edu.iris.Fissures.seed.container.Btime;
import edu.iris.Fissures.seed.container.DataRecord;
import edu.iris.Fissures.seed.director.ExportTemplate;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Base of the builders that write decoded waveforms (SAC, AH, CSS, SEGY). The data records of
 * the template are sorted by network, station, location, channel and time, and joined into
 * traces while each record starts within half a sample of where the previous one ends; each
 * trace is handed to {@link #writeTrace(Trace)} together with its station and channel
 * blockettes. Without an output stream each trace goes to its own file in the current
 * directory.
 */
public abstract class WaveformExportBuilder extends ExportBuilder {

    /** The station blockettes of the template. */
    private final Vector stations = new Vector();

    /**
     * A continuous run of samples of one channel.
     */
    public static class Trace {
        /** Codes of the channel. */
        public String network, station, location, channel;
        /** Data quality of the first record. */
        public char quality;
        /** Start time in tenths of milliseconds since 1970. */
        public long start;
        /** Sample rate in Hz. */
        public double rate;
        /** The samples. */
        public float[] data = new float[0];
        /** The station (B050) and channel (B052) blockettes, or null. */
        public Blockette b50, b52;

        /** Returns the start time. */
        public Btime getStartTime() {
            return new Btime(start);
        }

        /** Returns the time where the next sample would be. */
        long next() {
            return start + Math.round(data.length * 10000.0 / rate);
        }

        /** Returns a channel field as a number (0 without channel). */
        public double chanVal(int field) {
            return num(b52, field);
        }

        /** Returns a station field as a number (0 without station). */
        public double staVal(int field) {
            return num(b50, field);
        }

        private static double num(Blockette b, int field) {
            try {
                Object v = (b == null) ? null : b.getFieldVal(field);
                return (v instanceof Number) ? ((Number)v).doubleValue() : 0.0;
            } catch(Exception ex) {
                return 0.0;
            }
        }

        /** Returns the file name NET.STA.LOC.CHA.Q after the start time, plus the suffix. */
        public String fileName(String suffix) {
            Btime t = getStartTime();
            return String.format("%04d.%03d.%02d.%02d.%02d.%04d.%s.%s.%s.%s.%c.%s",
                new Object[] {new Integer(t.getYear()), new Integer(t.getDayOfYear()),
                    new Integer(t.getHour()), new Integer(t.getMinute()),
                    new Integer(t.getSecond()), new Integer(t.getTenthMill()), network,
                    station, location, channel, new Character(quality), suffix});
        }
    }

    /**
     * Writes the waveforms of the template.
     * @param template the blockettes and data records
     * @throws Exception if a record can not be decoded or writing fails
     */
    public void build(ExportTemplate template) throws Exception {
        Vector all = template.getBlockettes();
        Vector recs = new Vector();
        for(int i = 0; i < all.size(); i++) {
            Object o = all.get(i);
            if(o instanceof DataRecord && ((DataRecord)o).getSampleRate() > 0) {
                recs.add(o);
            } else if(o instanceof Blockette && ((Blockette)o).getType() == 50) {
                stations.add(o);
            }
        }
        Collections.sort(recs, new Comparator() {
            public int compare(Object a, Object b) {
                DataRecord x = (DataRecord)a;
                DataRecord y = (DataRecord)b;
                int c = key(x).compareTo(key(y));
                return (c != 0) ? c : Long.compare(x.getStartTenthMill(), y.getStartTenthMill());
            }
        });
        Trace tr = null;
        for(int i = 0; i < recs.size(); i++) {
            DataRecord dr = (DataRecord)recs.get(i);
            float[] d = dr.decode();
            if(tr == null || !key(dr).equals(tr.network + "." + tr.station + "." + tr.location
                        + "." + tr.channel) || dr.getSampleRate() != tr.rate
                    || Math.abs(dr.getStartTenthMill() - tr.next()) > 5000.0 / tr.rate) {
                if(tr != null) {
                    writeTrace(tr);
                }
                tr = newTrace(dr);
            }
            float[] n = new float[tr.data.length + d.length];
            System.arraycopy(tr.data, 0, n, 0, tr.data.length);
            System.arraycopy(d, 0, n, tr.data.length, d.length);
            tr.data = n;
        }
        if(tr != null) {
            writeTrace(tr);
        }
        if(outStream != null) {
            outStream.flush();
        }
    }

    private static String key(DataRecord dr) {
        return dr.getNetwork() + "." + dr.getStation() + "." + dr.getLocation() + "."
            + dr.getChannel();
    }

    private Trace newTrace(DataRecord dr) {
        Trace tr = new Trace();
        tr.network = dr.getNetwork();
        tr.station = dr.getStation();
        tr.location = dr.getLocation();
        tr.channel = dr.getChannel();
        tr.quality = dr.getQuality();
        tr.start = dr.getStartTenthMill();
        tr.rate = dr.getSampleRate();
        for(int i = 0; i < stations.size(); i++) {
            Blockette b50 = (Blockette)stations.get(i);
            if(b50.toString(3).trim().equals(tr.station)
                    && b50.toString(16).trim().equals(tr.network)) {
                tr.b50 = b50;
                for(int k = 0; k < b50.numberofChildBlockettes(); k++) {
                    Blockette b = b50.getChildBlockette(k);
                    if(b.getType() == 52 && b.toString(4).trim().equals(tr.channel)
                            && b.toString(3).trim().equals(tr.location)) {
                        tr.b52 = b;
                    }
                }
            }
        }
        return tr;
    }

    /**
     * Returns the stream to write a trace to: the open stream, or a new file in the current
     * directory.
     * @param name the file name used without a stream
     * @return the stream
     * @throws IOException if the file can not be made
     */
    protected DataOutputStream open(String name) throws IOException {
        return (outStream != null) ? outStream : new DataOutputStream(new FileOutputStream(name));
    }

    /**
     * Closes a stream got from {@link #open(String)} when it is a file of its own.
     * @param out the stream
     * @throws IOException if closing fails
     */
    protected void close(DataOutputStream out) throws IOException {
        if(out != outStream) {
            out.close();
        }
    }

    /**
     * Writes one trace.
     * @param tr the trace
     * @throws Exception if writing fails
     */
    protected abstract void writeTrace(Trace tr) throws Exception;
}
