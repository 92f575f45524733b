// Stand-in for the SHAPE addition edu.iris.Fissures.seed.builder.RespSeedObjectBuilder, which is
// not served by a registry; own code written from its callers in com.fendalia.shape.
package edu.iris.Fissures.seed.builder;

import com.fendalia.shape.RespItem;
import com.fendalia.shape.RespLineItem;
import com.fendalia.shape.Snippet;

import edu.iris.Fissures.seed.container.Blockette;
import edu.iris.Fissures.seed.container.BlocketteFactory;
import edu.iris.Fissures.seed.container.RespBlocketteFactory;
import edu.iris.Fissures.seed.container.SeedDictionaryReferenceMap;
import edu.iris.Fissures.seed.container.SeedObjectContainer;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Builds blockettes from a tree of snippets (RESP and HAT lines): every snippet becomes a
 * blockette of its type, B051/B052 go under the B050 above them and B053-B062 under the
 * B052 above them. Lookup fields keep their text (e.g. "M/S - Velocity in Meters Per Second")
 * until processLookups turns it into a key of a dictionary blockette (B030 formats, B031
 * comments, B033 abbreviations, B034 units).
 */
public class RespSeedObjectBuilder extends ObjectBuilder {

    /** Blockettes built since the last store that have no parent. */
    private final Vector roots = new Vector();
    /** Decoder keys of data formats, by format name (B052 F16 "keys" lines). */
    private final Hashtable formatKeys = new Hashtable();

    /**
     * Creates a builder with an empty container.
     */
    public RespSeedObjectBuilder() {
        container = new SeedObjectContainer();
    }

    /**
     * Builds the blockettes of a snippet tree.
     * @param parent the blockette the tree hangs from, or null
     * @param snip the snippet tree
     * @param dictionaryFlag true when the snippets hold dictionary blockettes; these have no
     * parent, so every one of them is stored on its own
     * @return the first blockette built without a parent, or null when none was built
     * @throws Exception if the tree can not be built
     */
    public Blockette build(Blockette parent, Snippet snip, boolean dictionaryFlag)
            throws Exception {
        if(snip == null) {
            return null;
        }
        int first = roots.size();
        Blockette station = (parent != null && parent.getType() == 50) ? parent : null;
        Blockette channel = (parent != null && parent.getType() == 52) ? parent : null;
        buildTree(snip, station, channel);
        return (roots.size() > first) ? (Blockette)roots.get(first) : null;
    }

    private void buildTree(Snippet snip, Blockette station, Blockette channel) {
        int type = snip.getBlocketteNum();
        Blockette blk = null;
        if(type > 0) {
            blk = new Blockette(type);
            Iterator it = RespBlocketteFactory.getRespItems(snip).iterator();
            while(it.hasNext()) {
                RespItem ri = (RespItem)it.next();
                blk.setFieldVal(ri.getField(), ri.getIndex(),
                        BlocketteFactory.parseValue(type, ri.getField(), ri.getVal()));
            }
            if(type == 52) {
                keepFormatKeys(snip);
            }
            Blockette parent = null;
            if(type == 51 || type == 52) {
                parent = station;
            } else if(type >= 53 && type <= 62) {
                parent = (channel != null) ? channel : station;
            }
            if(parent != null) {
                parent.addChildBlockette(blk);
            } else {
                roots.add(blk);
            }
            if(type == 50) {
                station = blk;
                channel = null;
            } else if(type == 52) {
                channel = blk;
            }
        }
        for(int i = 0; i < snip.size(); i++) {
            buildTree((Snippet)snip.get(i), station, channel);
        }
        if(type == 50) {
            fillStationDefaults(blk);
        }
    }

    /** Sets the channel count, comment count and word orders of a B050 where they are unset. */
    private void fillStationDefaults(Blockette b50) {
        int channels = 0;
        for(int i = 0; i < b50.numberofChildBlockettes(); i++) {
            if(b50.getChildBlockette(i).getType() == 52) {
                channels++;
            }
        }
        int[] fields = {7, 8, 11, 12};
        int[] defaults = {channels, 0, 3210, 10};
        for(int i = 0; i < fields.length; i++) {
            try {
                if(b50.getFieldVal(fields[i]) == null) {
                    b50.setFieldVal(fields[i], 0, new Integer(defaults[i]));
                }
            } catch(Exception ex) {
                // the field is defined for B050
            }
        }
    }

    /** Remembers the decoder keys that HATParser folded into a B052 F16 line. */
    private void keepFormatKeys(Snippet snip) {
        Vector lines = snip.getRESPinfo();
        lines.addAll(snip.getXMLinfo());
        for(int i = 0; i < lines.size(); i++) {
            RespLineItem rli = (RespLineItem)lines.get(i);
            if(rli.getBlockette() == 52 && rli.getStartField() == 16
                    && rli.getBucket().size() > 0) {
                formatKeys.put(rli.getVal().trim(), rli.getBucket());
            }
        }
    }

    /**
     * Stores the blockettes built since the last call.
     * @return the number of blockettes stored
     * @throws Exception if the container refuses one
     */
    public int store() throws Exception {
        int n = roots.size();
        for(int i = 0; i < n; i++) {
            container.add(roots.get(i));
        }
        roots.clear();
        return n;
    }

    /**
     * Replaces the text in the lookup fields of all stored station and time span blockettes by
     * the key of a dictionary blockette with that text, making the dictionary blockette when
     * there is none yet.
     * @throws Exception if a dictionary blockette can not be stored
     */
    public void processLookups() throws Exception {
        SeedObjectContainer soc = (SeedObjectContainer)container;
        for(int cat = 3; cat <= 4; cat++) {
            Vector v = new Vector(soc.getBlockettes(cat));
            for(int i = 0; i < v.size(); i++) {
                processLookups((Blockette)v.get(i));
            }
        }
    }

    private void processLookups(Blockette blk) throws Exception {
        int type = blk.getType();
        for(int f = 3; f < blk.getNumFields() + 1; f++) {
            int[] dest = SeedDictionaryReferenceMap.lookupDestBlk(type, f);
            if(dest == null) {
                continue;
            }
            int count = (blk.getFieldRepeat(f) > 0) ? countOf(blk, f) : 1;
            for(int i = 0; i < count; i++) {
                Object val = blk.getFieldVal(f, i);
                if(val instanceof String && ((String)val).trim().length() > 0) {
                    int key = lookupKey(dest[0], type, ((String)val).trim());
                    blk.setFieldVal(f, i, new Integer(key));
                }
            }
        }
        for(int i = 0; i < blk.numberofChildBlockettes(); i++) {
            processLookups(blk.getChildBlockette(i));
        }
    }

    private int countOf(Blockette blk, int field) {
        int n = 0;
        try {
            while(blk.getFieldVal(field, n) != null) {
                n++;
            }
        } catch(Exception ex) {
            // n values found
        }
        return n;
    }

    /**
     * Returns the key of the dictionary blockette of type dictType that holds text, making it
     * when needed.
     */
    private int lookupKey(int dictType, int srcType, String text) throws Exception {
        SeedObjectContainer soc = (SeedObjectContainer)container;
        String name = text;
        String desc = "";
        if(dictType == 34) {
            int dash = text.indexOf(" - ");
            if(dash >= 0) {
                name = text.substring(0, dash).trim();
                desc = text.substring(dash + 3).trim();
            }
        }
        int textField = (dictType == 30) ? 3 : ((dictType == 31) ? 5 : 4);
        int keyField = SeedDictionaryReferenceMap.lookupDestFld(dictType);
        int maxKey = 0;
        Vector dict = soc.getBlockettes(2);
        for(int i = 0; i < dict.size(); i++) {
            Blockette d = (Blockette)dict.get(i);
            if(d.getType() != dictType) {
                continue;
            }
            Object key = d.getFieldVal(keyField);
            int k = (key instanceof Number) ? ((Number)key).intValue() : 0;
            if(name.equals(d.toString(textField))) {
                return k;
            }
            maxKey = Math.max(maxKey, k);
        }
        Blockette d = new Blockette(dictType);
        d.setFieldVal(keyField, 0, new Integer(maxKey + 1));
        d.setFieldVal(textField, 0, name);
        if(dictType == 34) {
            d.setFieldVal(5, 0, desc);
        } else if(dictType == 31) {
            d.setFieldVal(4, 0, (srcType == 51) ? "S" : "C");
        } else if(dictType == 30) {
            Vector keys = (Vector)formatKeys.get(text);
            d.setFieldVal(5, 0, new Integer(text.toUpperCase().indexOf("STEIM") >= 0 ? 50 : 0));
            d.setFieldVal(6, 0, new Integer((keys == null) ? 0 : keys.size()));
            for(int i = 0; keys != null && i < keys.size(); i++) {
                d.setFieldVal(7, i, keys.get(i));
            }
        }
        soc.add(d);
        return maxKey + 1;
    }

    /**
     * Returns a blockette and its children as text, indented by level.
     * @param blk the blockette
     * @param level the depth of the blockette
     * @return the text
     */
    public String toString(Blockette blk, int level) {
        StringBuffer sb = new StringBuffer();
        String indent = "";
        for(int i = 0; i < level; i++) {
            indent += "\t";
        }
        String s = blk.toString();
        int start = 0;
        int nl;
        while((nl = s.indexOf('\n', start)) >= 0) {
            sb.append(indent + s.substring(start, nl + 1));
            start = nl + 1;
        }
        for(int i = 0; i < blk.numberofChildBlockettes(); i++) {
            sb.append(toString(blk.getChildBlockette(i), level + 1));
        }
        return sb.toString();
    }
}
