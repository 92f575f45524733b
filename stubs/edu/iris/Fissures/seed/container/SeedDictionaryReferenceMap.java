// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.container.SeedDictionaryReferenceMap), which
// is not served by a registry; own code written from its callers in com.fendalia.shape.
package edu.iris.Fissures.seed.container;

/**
 * Which blockette fields refer to dictionary (abbreviation) blockettes.
 */
public class SeedDictionaryReferenceMap {

    /** Rows of {source blockette, source field, destination blockettes...}. */
    private static final int[][] MAP = {
        {31, 6, 34},
        {41, 6, 34}, {41, 7, 34}, {42, 6, 34}, {42, 7, 34}, {43, 6, 34}, {43, 7, 34},
        {44, 6, 34}, {44, 7, 34}, {45, 5, 34}, {45, 6, 34}, {46, 5, 34}, {46, 6, 34},
        {50, 10, 33},
        {51, 5, 31}, {59, 5, 31},
        {52, 6, 33}, {52, 8, 34}, {52, 9, 34}, {52, 16, 30},
        {53, 5, 34}, {53, 6, 34}, {54, 5, 34}, {54, 6, 34}, {55, 4, 34}, {55, 5, 34},
        {56, 4, 34}, {56, 5, 34}, {61, 6, 34}, {61, 7, 34}, {62, 5, 34}, {62, 6, 34},
        {60, 6, 41, 42, 43, 44, 45, 46, 47, 48},
        {71, 4, 32}, {71, 11, 32}, {72, 11, 32},
        {400, 5, 35}
    };

    /**
     * Returns the dictionary blockette types a field refers to.
     * @param srcBlk the blockette type
     * @param srcFld the field number
     * @return the dictionary types, or null when the field is no lookup
     */
    public static int[] lookupDestBlk(int srcBlk, int srcFld) {
        for(int i = 0; i < MAP.length; i++) {
            if(MAP[i][0] == srcBlk && MAP[i][1] == srcFld) {
                int[] ret = new int[MAP[i].length - 2];
                System.arraycopy(MAP[i], 2, ret, 0, ret.length);
                return ret;
            }
        }
        return null;
    }

    /**
     * Returns the field of a dictionary blockette that holds its lookup key.
     * @param destBlk the dictionary blockette type
     * @return the key field number
     */
    public static int lookupDestFld(int destBlk) {
        return (destBlk == 30) ? 4 : 3;
    }
}
