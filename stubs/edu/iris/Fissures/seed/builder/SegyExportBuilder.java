// Stand-in for the SEGY export builder of IRIS JavaSeed (edu.iris.Fissures.seed.builder), which
// is not served by a registry; own code written from the PASSCAL SEGY trace layout for
// com.fendalia.jrdseed.
package edu.iris.Fissures.seed.builder;

import edu.iris.Fissures.seed.container.Btime;

import java.io.DataOutputStream;

/**
 * Writes each trace in PASSCAL SEGY form: a 240-byte big-endian trace header (sample count and
 * interval, start time, station and channel names, 32-bit integer data form) followed by the
 * samples as 4-byte integers.
 */
public class SegyExportBuilder extends WaveformExportBuilder {

    /**
     * Writes one trace.
     * @param tr the trace
     * @throws Exception if writing fails
     */
    protected void writeTrace(Trace tr) throws Exception {
        byte[] h = new byte[240];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(h);
        int n = tr.data.length;
        int interval = (int)Math.round(1.0e6 / tr.rate);
        Btime t = tr.getStartTime();
        b.putInt(0, 1);
        b.putShort(114, (short)Math.min(n, Short.MAX_VALUE));
        b.putShort(116, (short)Math.min(interval, Short.MAX_VALUE));
        b.putShort(156, (short)t.getYear());
        b.putShort(158, (short)t.getDayOfYear());
        b.putShort(160, (short)t.getHour());
        b.putShort(162, (short)t.getMinute());
        b.putShort(164, (short)t.getSecond());
        b.putShort(166, (short)2);
        put(h, 180, tr.station, 6);
        put(h, 194, tr.channel, 4);
        b.putInt(200, interval);
        b.putShort(204, (short)1);
        b.putShort(206, (short)(t.getTenthMill() / 10));
        b.putFloat(220, 1.0f);
        b.putInt(228, n);
        int max = Integer.MIN_VALUE, min = Integer.MAX_VALUE;
        for(int i = 0; i < n; i++) {
            max = Math.max(max, Math.round(tr.data[i]));
            min = Math.min(min, Math.round(tr.data[i]));
        }
        b.putInt(232, max);
        b.putInt(236, min);
        DataOutputStream out = open(tr.fileName("SEGY"));
        out.write(h);
        for(int i = 0; i < n; i++) {
            out.writeInt(Math.round(tr.data[i]));
        }
        close(out);
    }

    private static void put(byte[] h, int off, String s, int len) {
        for(int i = 0; i < len; i++) {
            h[off + i] = (byte)((i < s.length()) ? s.charAt(i) : ' ');
        }
    }
}
