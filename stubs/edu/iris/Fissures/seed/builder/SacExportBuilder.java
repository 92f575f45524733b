// Stand-in for the SAC export builder of IRIS JavaSeed (edu.iris.Fissures.seed.builder), which
// is not served by a registry; own code written from the SAC file layout for com.fendalia.jrdseed.
package edu.iris.Fissures.seed.builder;

import java.io.DataOutputStream;
import java.util.Arrays;

/**
 * Writes each trace as SAC: binary (big-endian, 158-word header then 4-byte floats), or
 * alphanumeric (header and samples as text, five numbers a line). Binary traces without an
 * output stream go to files named after start time and channel with the suffix SAC.
 */
public class SacExportBuilder extends WaveformExportBuilder {

    private static final float UNDEF = -12345.0f;
    private final boolean ascii;

    /**
     * Creates a SAC builder.
     * @param ascii true for alphanumeric SAC
     */
    public SacExportBuilder(boolean ascii) {
        this.ascii = ascii;
    }

    /**
     * Writes one trace.
     * @param tr the trace
     * @throws Exception if writing fails
     */
    protected void writeTrace(Trace tr) throws Exception {
        float[] f = new float[70];
        Arrays.fill(f, UNDEF);
        int[] n = new int[40];
        Arrays.fill(n, -12345);
        String[] k = new String[23];
        Arrays.fill(k, "-12345");
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        double sum = 0;
        for(int i = 0; i < tr.data.length; i++) {
            min = Math.min(min, tr.data[i]);
            max = Math.max(max, tr.data[i]);
            sum += tr.data[i];
        }
        f[0] = (float)(1.0 / tr.rate);
        f[1] = min;
        f[2] = max;
        f[5] = 0f;
        f[6] = (float)((tr.data.length - 1) / tr.rate);
        f[56] = (float)(sum / Math.max(tr.data.length, 1));
        if(tr.b50 != null) {
            f[31] = (float)tr.staVal(4);
            f[32] = (float)tr.staVal(5);
            f[33] = (float)tr.staVal(6);
        }
        if(tr.b52 != null) {
            f[34] = (float)tr.chanVal(13);
            f[57] = (float)tr.chanVal(14);
            f[58] = (float)(tr.chanVal(15) + 90.0);
        }
        edu.iris.Fissures.seed.container.Btime t = tr.getStartTime();
        n[0] = t.getYear();
        n[1] = t.getDayOfYear();
        n[2] = t.getHour();
        n[3] = t.getMinute();
        n[4] = t.getSecond();
        n[5] = t.getTenthMill() / 10;
        n[6] = 6;
        n[9] = tr.data.length;
        n[15] = 1;
        n[16] = 5;
        n[17] = 9;
        n[35] = 1;
        n[36] = 0;
        n[37] = 1;
        n[38] = 1;
        k[0] = tr.station;
        k[2] = tr.location.length() > 0 ? tr.location : "-12345";
        k[19] = tr.channel;
        k[20] = tr.network;
        DataOutputStream out = open(tr.fileName("SAC"));
        if(ascii) {
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < 70; i++) {
                sb.append(String.format("%15.7g", new Object[] {new Float(f[i])}));
                sb.append((i % 5 == 4) ? "\n" : "");
            }
            for(int i = 0; i < 40; i++) {
                sb.append(String.format("%10d", new Object[] {new Integer(n[i])}));
                sb.append((i % 5 == 4) ? "\n" : "");
            }
            sb.append(pad(k[0], 8)).append(pad(k[1], 16)).append("\n");
            for(int i = 2; i < 23; i++) {
                sb.append(pad(k[i], 8)).append((i % 3 == 1) ? "\n" : "");
            }
            for(int i = 0; i < tr.data.length; i++) {
                sb.append(String.format("%15.7g", new Object[] {new Float(tr.data[i])}));
                sb.append((i % 5 == 4 || i == tr.data.length - 1) ? "\n" : "");
            }
            out.write(sb.toString().getBytes("ISO-8859-1"));
        } else {
            for(int i = 0; i < 70; i++) {
                out.writeFloat(f[i]);
            }
            for(int i = 0; i < 40; i++) {
                out.writeInt(n[i]);
            }
            out.write(pad(k[0], 8).getBytes("ISO-8859-1"));
            out.write(pad(k[1], 16).getBytes("ISO-8859-1"));
            for(int i = 2; i < 23; i++) {
                out.write(pad(k[i], 8).getBytes("ISO-8859-1"));
            }
            for(int i = 0; i < tr.data.length; i++) {
                out.writeFloat(tr.data[i]);
            }
        }
        close(out);
    }

    private static String pad(String s, int len) {
        StringBuffer sb = new StringBuffer(s);
        while(sb.length() < len) {
            sb.append(' ');
        }
        return sb.substring(0, len);
    }
}
