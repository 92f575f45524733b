// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.container.SeedObjectContainer), which is not
// served by a registry; own code written from its callers in com.fendalia.shape.
package edu.iris.Fissures.seed.container;

import edu.iris.Fissures.seed.exception.ContainerException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the blockettes of a SEED volume by category: 1 volume (5-12), 2 abbreviation
 * dictionary (30-48), 3 station (50, with 51-62 as children), 4 time span (70-74),
 * 5 data records. Dictionary blockettes are also found by type and lookup key.
 */
public class SeedObjectContainer implements ObjectContainer {

    private final Vector[] categories = new Vector[6];
    private final Hashtable dictionary = new Hashtable();
    private final Vector dataRecords = new Vector();
    private Blockette lastStation = null;
    private Blockette lastChannel = null;
    private Vector iterList = null;
    private int iterPos = 0;

    /**
     * Creates an empty container.
     */
    public SeedObjectContainer() {
        for(int i = 0; i < categories.length; i++) {
            categories[i] = new Vector();
        }
    }

    /**
     * Returns the category (1 to 5) of a blockette type.
     * @param type the blockette type
     * @return the category
     */
    public static int getCategory(int type) {
        if(type >= 5 && type <= 12) {
            return 1;
        }
        if(type >= 30 && type <= 48) {
            return 2;
        }
        if(type >= 50 && type <= 62) {
            return 3;
        }
        if(type >= 70 && type <= 74) {
            return 4;
        }
        return 5;
    }

    /**
     * Adds a blockette in SEED order: B051/B052 become children of the last B050, B053-B062 of
     * the last B052; all others are kept in their category.
     * @param obj the blockette
     * @throws ContainerException if obj is no blockette
     */
    public void add(Object obj) throws ContainerException {
        if(!(obj instanceof Blockette)) {
            throw new ContainerException("not a blockette: " + obj);
        }
        Blockette blk = (Blockette)obj;
        int type = blk.getType();
        if((type == 51 || type == 52) && lastStation != null) {
            lastStation.addChildBlockette(blk);
            if(type == 52) {
                lastChannel = blk;
            }
            return;
        }
        if(type >= 53 && type <= 62 && (lastChannel != null || lastStation != null)) {
            ((lastChannel != null) ? lastChannel : lastStation).addChildBlockette(blk);
            return;
        }
        if(type == 50) {
            lastStation = blk;
            lastChannel = null;
        }
        int cat = getCategory(type);
        categories[cat].add(blk);
        if(cat == 2) {
            dictionary.put(type + "." + blk.getIntVal(SeedDictionaryReferenceMap.lookupDestFld(type), 0), blk);
        }
    }

    /**
     * Returns the dictionary blockette with the given type and lookup key, or null.
     * @param type the dictionary blockette type
     * @param key the lookup key
     * @return the blockette
     */
    public Blockette getDictionaryBlockette(int type, int key) {
        return (Blockette)dictionary.get(type + "." + key);
    }

    /**
     * Returns the dictionary blockette that a field of a blockette refers to.
     * @param blk the blockette
     * @param field the field number
     * @param index the repeat index
     * @return the dictionary blockette, or null when none is found
     */
    public Blockette getDictionaryBlockette(Blockette blk, int field, int index) {
        return getDictionaryBlockette(blk, field, index, -1);
    }

    /**
     * Returns the dictionary blockette that a field of a blockette refers to, looked for only
     * among one of the dictionary types the field may refer to (B060 F6 refers to 41 to 48).
     * @param blk the blockette
     * @param field the field number
     * @param index the repeat index
     * @param listIndex the index into the field's list of dictionary types, -1 for all
     * @return the dictionary blockette, or null when none is found
     */
    public Blockette getDictionaryBlockette(Blockette blk, int field, int index, int listIndex) {
        int[] dest = SeedDictionaryReferenceMap.lookupDestBlk(blk.getType(), field);
        if(dest == null || listIndex >= dest.length) {
            return null;
        }
        int key = blk.getIntVal(field, index);
        for(int i = Math.max(listIndex, 0); i < ((listIndex < 0) ? dest.length : listIndex + 1); i++) {
            Blockette dict = getDictionaryBlockette(dest[i], key);
            if(dict != null) {
                return dict;
            }
        }
        return null;
    }

    /**
     * Starts an iteration over the parent blockettes of a category.
     * @param category 1 to 5
     * @return the number of blockettes
     */
    public int iterate(int category) {
        iterList = (category >= 1 && category <= 5) ? categories[category] : new Vector();
        iterPos = 0;
        return iterList.size();
    }

    /**
     * Returns the next blockette of the iteration, null at its end.
     * @return the next blockette
     * @throws ContainerException if no iteration was started
     */
    public Object getNext() throws ContainerException {
        if(iterList == null) {
            throw new ContainerException("iterate() was not called");
        }
        return (iterPos < iterList.size()) ? iterList.get(iterPos++) : null;
    }

    /**
     * Returns the blockettes of a category.
     * @param category 1 to 5
     * @return the blockettes
     */
    public Vector getBlockettes(int category) {
        return categories[category];
    }

    /**
     * Adds a data record.
     * @param dr the record
     */
    public void addDataRecord(DataRecord dr) {
        dataRecords.add(dr);
    }

    /**
     * Returns the data records in the order they were read.
     * @return the records
     */
    public Vector getDataRecords() {
        return dataRecords;
    }
}
