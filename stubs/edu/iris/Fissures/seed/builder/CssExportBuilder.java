// Stand-in for the CSS export builder of IRIS JavaSeed (edu.iris.Fissures.seed.builder), which
// is not served by a registry; own code written from the CSS 3.0 wfdisc layout for
// com.fendalia.jrdseed.
package edu.iris.Fissures.seed.builder;

import edu.iris.Fissures.seed.container.Btime;
import edu.iris.Fissures.seed.director.ExportTemplate;

import java.io.DataOutputStream;
import java.io.FileOutputStream;

/**
 * Writes CSS 3.0: the samples of each trace as big-endian 4-byte integers (s4) in a file of
 * its own in the current directory (yyyyddd.hhmmss.STA.CHA.LOC.w), and one wfdisc line per trace to the output stream (to
 * rdseed.wfdisc without a stream).
 */
public class CssExportBuilder extends WaveformExportBuilder {

    private DataOutputStream wfdisc = null;
    private int wfid = 0;

    /**
     * Writes the traces and their wfdisc lines.
     * @param template the blockettes and data records
     * @throws Exception if writing fails
     */
    public void build(ExportTemplate template) throws Exception {
        wfdisc = (outStream != null) ? outStream
            : new DataOutputStream(new FileOutputStream("rdseed.wfdisc"));
        try {
            super.build(template);
        } finally {
            if(wfdisc != outStream) {
                wfdisc.close();
            }
        }
    }

    /**
     * Writes one trace.
     * @param tr the trace
     * @throws Exception if writing fails
     */
    protected void writeTrace(Trace tr) throws Exception {
        Btime t = tr.getStartTime();
        String name = String.format("%04d%03d.%02d%02d%02d.%s.%s.%s.w", new Object[] {
            new Integer(t.getYear()), new Integer(t.getDayOfYear()), new Integer(t.getHour()),
            new Integer(t.getMinute()), new Integer(t.getSecond()), tr.station, tr.channel,
            tr.location});
        DataOutputStream out = new DataOutputStream(new FileOutputStream(name));
        for(int i = 0; i < tr.data.length; i++) {
            out.writeInt(Math.round(tr.data[i]));
        }
        out.close();
        double start = tr.start / 10000.0;
        String line = String.format("%-6.6s %-8.8s %17.5f %8d %8d %8d %17.5f %8d %11.7f %16.6f"
            + " %16.6f %-6.6s %c %-2.2s %c %-64.64s %-32.32s %10d %8d %-17.17s\n",
            new Object[] {tr.station, tr.channel, new Double(start), new Integer(++wfid),
                new Integer(-1), new Integer(t.getYear() * 1000 + t.getDayOfYear()),
                new Double(start + (tr.data.length - 1) / tr.rate),
                new Integer(tr.data.length), new Double(tr.rate), new Double(1.0),
                new Double(-1.0), "-", new Character('o'), "s4", new Character('-'), ".", name,
                new Integer(0), new Integer(-1), "-"});
        wfdisc.write(line.getBytes("ISO-8859-1"));
    }
}
