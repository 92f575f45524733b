// Stand-in for the AH export builder of IRIS JavaSeed (edu.iris.Fissures.seed.builder), which is
// not served by a registry; own code written from the AH (XDR) layout for com.fendalia.jrdseed.
package edu.iris.Fissures.seed.builder;

import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Writes each trace as AH in XDR form: station (code, channel, type, position, 30 empty
 * calibration pole/zero pairs), an empty event, the record (float samples, interval, maximum,
 * start time, comments), 21 extra values, then the samples.
 */
public class AhExportBuilder extends WaveformExportBuilder {

    /**
     * Writes one trace.
     * @param tr the trace
     * @throws Exception if writing fails
     */
    protected void writeTrace(Trace tr) throws Exception {
        DataOutputStream out = open(tr.fileName("AH"));
        string(out, tr.station);
        string(out, tr.channel);
        string(out, "");
        out.writeFloat((float)tr.staVal(4));
        out.writeFloat((float)tr.staVal(5));
        out.writeFloat((float)tr.staVal(6));
        out.writeFloat(0f);
        out.writeFloat(0f);
        for(int i = 0; i < 30 * 4; i++) {
            out.writeFloat(0f);
        }
        for(int i = 0; i < 3; i++) {
            out.writeFloat(0f);
        }
        time(out, 0L, true);
        string(out, "");
        float max = 0f;
        for(int i = 0; i < tr.data.length; i++) {
            max = Math.max(max, Math.abs(tr.data[i]));
        }
        out.writeInt(1);
        out.writeInt(tr.data.length);
        out.writeFloat((float)(1.0 / tr.rate));
        out.writeFloat(max);
        time(out, tr.start, false);
        out.writeFloat(0f);
        string(out, tr.network + "." + tr.station + "." + tr.location + "." + tr.channel);
        string(out, "");
        for(int i = 0; i < 21; i++) {
            out.writeFloat(0f);
        }
        for(int i = 0; i < tr.data.length; i++) {
            out.writeFloat(tr.data[i]);
        }
        close(out);
    }

    /** Writes a time as year, month, day, hour, minute (XDR ints) and seconds (float). */
    private static void time(DataOutputStream out, long tenthMill, boolean empty) throws Exception {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(tenthMill / 10);
        int[] v = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
        for(int i = 0; i < v.length; i++) {
            out.writeInt(empty ? 0 : v[i]);
        }
        out.writeFloat(empty ? 0f : (float)((tenthMill % 600000L) / 10000.0));
    }

    /** Writes an XDR string: length, then the bytes padded to a multiple of 4. */
    private static void string(DataOutputStream out, String s) throws Exception {
        byte[] b = s.getBytes("ISO-8859-1");
        out.writeInt(b.length);
        out.write(b);
        for(int i = b.length; i % 4 != 0; i++) {
            out.write(0);
        }
    }
}
