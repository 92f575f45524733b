// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.director.SeedImportDirector), which is not
// served by a registry; own code written from the callers in com.fendalia.shape and the SEED
// logical record layout.
package edu.iris.Fissures.seed.director;

import edu.iris.Fissures.seed.builder.SeedObjectBuilder;
import edu.iris.Fissures.seed.container.DataRecord;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads the control headers of a SEED volume. Logical records start with an 8-byte header
 * (sequence number, record type, continuation flag); their length comes from the B010 of the
 * first record, or from the B1000 of a first data record (mini-SEED), else 4096. Blockettes
 * (3-digit type, 4-digit length) may run on into the next record; blank space ends the
 * blockettes of a record. Data records are handed to {@link #readDataRecord(byte[])}, which
 * has the builder store them.
 */
public class SeedImportDirector extends ImportDirector {

    private int recLen = 0;
    private byte[] record = null;
    private int pos = 0;

    /**
     * Returns the logical record length (0 before the first record is read).
     * @return the record length
     */
    public int getRecLen() {
        return recLen;
    }

    /**
     * Reads the next blockette of the control headers and has the builder make it.
     * @return the length of the blockette, 0 at the end of the input
     * @throws Exception if the input can not be read
     */
    public int build() throws Exception {
        while(record == null || pos > recLen - 7 || isBlank(pos, 3)) {
            if(!nextControlRecord()) {
                return 0;
            }
        }
        byte[] head = readBytes(7);
        int len = Integer.parseInt(new String(head, 3, 4).trim());
        byte[] blk = new byte[Math.max(len, 7)];
        System.arraycopy(head, 0, blk, 0, 7);
        byte[] body = readBytes(blk.length - 7);
        System.arraycopy(body, 0, blk, 7, body.length);
        ((SeedObjectBuilder)builder).build(blk);
        return blk.length;
    }

    /**
     * Called for every data record; has the builder store it.
     * @param rec the record
     * @throws IOException if the record can not be read
     */
    protected void readDataRecord(byte[] rec) throws IOException {
        try {
            ((SeedObjectBuilder)builder).buildDataRecord(rec);
        } catch(IOException ex) {
            throw ex;
        } catch(Exception ex) {
            throw new IOException("data record " + new String(rec, 0, 6) + ": " + ex.getMessage());
        }
    }

    private boolean isBlank(int from, int n) {
        for(int i = from; i < from + n && i < recLen; i++) {
            if(record[i] != ' ' && record[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /** Reads records up to the next control record. */
    private boolean nextControlRecord() throws IOException {
        while(readRecord()) {
            char t = (char)record[6];
            if(t == 'V' || t == 'A' || t == 'S' || t == 'T') {
                pos = 8;
                return true;
            }
            if(t == 'D' || t == 'R' || t == 'Q' || t == 'M') {
                readDataRecord(record);
            }
        }
        return false;
    }

    /** Reads one record; false at the end of the input. */
    private boolean readRecord() throws IOException {
        if(recLen == 0) {
            byte[] head = new byte[256];
            if(readFully(head) < head.length) {
                return false;
            }
            recLen = 4096;
            if(new String(head, 8, 3).equals("010")) {
                recLen = 1 << Integer.parseInt(new String(head, 19, 2).trim());
            } else if("DRQM".indexOf((char)head[6]) >= 0 && DataRecord.getRecordLength(head) > 0) {
                recLen = DataRecord.getRecordLength(head);
            }
            record = new byte[recLen];
            System.arraycopy(head, 0, record, 0, head.length);
            byte[] rest = new byte[recLen - head.length];
            readFully(rest);
            System.arraycopy(rest, 0, record, head.length, rest.length);
            return true;
        }
        byte[] rec = new byte[recLen];
        if(readFully(rec) < recLen) {
            return false;
        }
        record = rec;
        return true;
    }

    private int readFully(byte[] buf) throws IOException {
        int n = 0;
        while(n < buf.length) {
            int r = inStream.read(buf, n, buf.length - n);
            if(r < 0) {
                break;
            }
            n += r;
        }
        return n;
    }

    /** Reads n bytes of blockette data, going on into continuation records. */
    private byte[] readBytes(int n) throws IOException {
        byte[] out = new byte[n];
        int done = 0;
        while(done < n) {
            if(pos >= recLen) {
                if(!readRecord()) {
                    throw new EOFException("blockette runs past the end of the volume");
                }
                pos = 8;
            }
            int k = Math.min(n - done, recLen - pos);
            System.arraycopy(record, pos, out, done, k);
            pos += k;
            done += k;
        }
        return out;
    }
}
