// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.builder.SeedExportBuilder), which is not
// served by a registry; own code written from its callers in com.fendalia.shape and the SEED
// logical record layout.
package edu.iris.Fissures.seed.builder;

import edu.iris.Fissures.seed.container.Blockette;
import edu.iris.Fissures.seed.container.BlocketteFactory;
import edu.iris.Fissures.seed.container.DataRecord;
import edu.iris.Fissures.seed.container.SeedObjectContainer;
import edu.iris.Fissures.seed.director.ExportTemplate;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Writes the control headers of a SEED volume: volume blockettes (B010, B011) in V records,
 * dictionary blockettes in A records, each station with its channels and responses starting a
 * new S record, time span blockettes in T records. Blockettes run on into the next record,
 * which is then flagged '*'. A B010 and the station index B011 are made when the template
 * has none. Type "seed" adds the data records of the template after the control headers,
 * "miniseed" writes the data records alone; both renumber them.
 */
public class SeedExportBuilder extends ExportBuilder {

    /** Size of a physical record that padding fills up. */
    private static final int PHYSICAL_RECORD_LENGTH = 32768;

    private final String type;
    private int recLen = 4096;
    private boolean dry = false;
    private int seq = 0;
    private byte[] record = null;
    private int pos = 0;

    /**
     * Creates a builder for the given volume type ("dataless", "seed" or "miniseed").
     * @param type the volume type
     */
    public SeedExportBuilder(String type) {
        this.type = type;
    }

    /**
     * Returns the volume type.
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * Writes the volume.
     * @param template the blockettes to write
     * @throws Exception if writing fails
     */
    public void build(ExportTemplate template) throws Exception {
        Vector[] parts = new Vector[5];
        for(int i = 0; i < parts.length; i++) {
            parts[i] = new Vector();
        }
        Vector all = template.getBlockettes();
        if("miniseed".equals(type)) {
            seq = 0;
            writeData(all);
            return;
        }
        for(int i = 0; i < all.size(); i++) {
            if(!(all.get(i) instanceof Blockette)) {
                continue;
            }
            Blockette blk = (Blockette)all.get(i);
            int cat = SeedObjectContainer.getCategory(blk.getType());
            if(cat <= 4 && blk.getType() != 11) {
                parts[cat].add(blk);
            }
        }
        Blockette b10 = null;
        for(int i = 0; i < parts[1].size(); i++) {
            if(((Blockette)parts[1].get(i)).getType() == 10) {
                b10 = (Blockette)parts[1].get(i);
            }
        }
        if(b10 == null) {
            b10 = makeVolumeBlockette(parts[3]);
            parts[1].add(0, b10);
        }
        Object len = b10.getFieldVal(4);
        recLen = 1 << ((len instanceof Number) ? ((Number)len).intValue() : 12);
        Blockette b11 = new Blockette(11);
        b11.setFieldVal(3, 0, new Integer(parts[3].size()));
        for(int i = 0; i < parts[3].size(); i++) {
            b11.setFieldVal(4, i, ((Blockette)parts[3].get(i)).getFieldVal(3));
            b11.setFieldVal(5, i, new Integer(0));
        }
        parts[1].add(parts[1].indexOf(b10) + 1, b11);
        Collections.sort(parts[2], new Comparator() {
            public int compare(Object a, Object b) {
                Blockette x = (Blockette)a;
                Blockette y = (Blockette)b;
                if(x.getType() != y.getType()) {
                    return x.getType() - y.getType();
                }
                return key(x) - key(y);
            }
        });
        // a first pass without output finds the record where each station starts
        Vector starts = write(parts, true);
        for(int i = 0; i < starts.size(); i++) {
            b11.setFieldVal(5, i, starts.get(i));
        }
        write(parts, false);
        if("seed".equals(type)) {
            writeData(all);
        }
        outStream.flush();
    }

    /**
     * Writes the data records among the objects, numbered on from the last record written.
     */
    private void writeData(Vector all) throws IOException {
        for(int i = 0; i < all.size(); i++) {
            if(all.get(i) instanceof DataRecord) {
                byte[] rec = ((DataRecord)all.get(i)).getBytes().clone();
                System.arraycopy(String.format("%06d", new Object[] {new Integer(++seq)}).getBytes(),
                        0, rec, 0, 6);
                outStream.write(rec);
            }
        }
        outStream.flush();
    }

    private static int key(Blockette blk) {
        try {
            Object val = blk.getFieldVal((blk.getType() == 30) ? 4 : 3);
            return (val instanceof Number) ? ((Number)val).intValue() : 0;
        } catch(Exception ex) {
            return 0;
        }
    }

    /**
     * Makes a B010 for SEED 2.4 with 4096-byte records, starting at the earliest station start.
     */
    private Blockette makeVolumeBlockette(Vector stations) throws Exception {
        Blockette b10 = new Blockette(10);
        b10.setFieldVal(3, 0, new Double(2.4));
        b10.setFieldVal(4, 0, new Integer(12));
        String start = null;
        for(int i = 0; i < stations.size(); i++) {
            Object s = ((Blockette)stations.get(i)).getFieldVal(13);
            if(s != null && s.toString().length() > 0
                    && (start == null || s.toString().compareTo(start) < 0)) {
                start = s.toString();
            }
        }
        b10.setFieldVal(5, 0, (start == null) ? "" : start);
        b10.setFieldVal(6, 0, "");
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        b10.setFieldVal(7, 0, String.format("%04d,%03d,%02d:%02d:%02d.%04d",
                new Object[] {new Integer(c.get(Calendar.YEAR)),
                    new Integer(c.get(Calendar.DAY_OF_YEAR)),
                    new Integer(c.get(Calendar.HOUR_OF_DAY)), new Integer(c.get(Calendar.MINUTE)),
                    new Integer(c.get(Calendar.SECOND)),
                    new Integer(c.get(Calendar.MILLISECOND) * 10)}));
        b10.setFieldVal(8, 0, "");
        b10.setFieldVal(9, 0, "");
        return b10;
    }

    /**
     * Packs all parts into records; returns the first record number of each station.
     */
    private Vector write(Vector[] parts, boolean dryRun) throws IOException {
        dry = dryRun;
        seq = 0;
        record = null;
        Vector starts = new Vector();
        for(int i = 0; i < parts[1].size(); i++) {
            writeBlockette('V', (Blockette)parts[1].get(i));
        }
        for(int i = 0; i < parts[2].size(); i++) {
            writeBlockette('A', (Blockette)parts[2].get(i));
        }
        for(int i = 0; i < parts[3].size(); i++) {
            flush();
            starts.add(new Integer(seq + 1));
            writeTree((Blockette)parts[3].get(i));
        }
        for(int i = 0; i < parts[4].size(); i++) {
            writeBlockette('T', (Blockette)parts[4].get(i));
        }
        flush();
        if(paddingEnabled && !dry) {
            byte[] blank = new byte[recLen];
            Arrays.fill(blank, (byte)' ');
            while((seq * (long)recLen) % PHYSICAL_RECORD_LENGTH != 0) {
                outStream.write(blank);
                seq++;
            }
        }
        return starts;
    }

    private void writeTree(Blockette blk) throws IOException {
        writeBlockette('S', blk);
        for(int i = 0; i < blk.numberofChildBlockettes(); i++) {
            writeTree(blk.getChildBlockette(i));
        }
    }

    private void writeBlockette(char recType, Blockette blk) throws IOException {
        byte[] bytes = BlocketteFactory.toSeed(blk);
        if(record == null || record[6] != recType || recLen - pos < 7) {
            flush();
            startRecord(recType, ' ');
        }
        int done = 0;
        while(done < bytes.length) {
            if(pos == recLen) {
                flush();
                startRecord(recType, '*');
            }
            int n = Math.min(bytes.length - done, recLen - pos);
            System.arraycopy(bytes, done, record, pos, n);
            pos += n;
            done += n;
        }
    }

    private void startRecord(char recType, char continuation) {
        seq++;
        record = new byte[recLen];
        Arrays.fill(record, (byte)' ');
        byte[] head = String.format("%06d%c%c", new Object[] {new Integer(seq),
            new Character(recType), new Character(continuation)}).getBytes();
        System.arraycopy(head, 0, record, 0, 8);
        pos = 8;
    }

    private void flush() throws IOException {
        if(record != null && !dry) {
            outStream.write(record);
        }
        record = null;
    }
}
