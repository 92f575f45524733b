// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.builder.SeedObjectBuilder), which is not
// served by a registry; own code written for the SEED reader that com.fendalia.shape calls.
package edu.iris.Fissures.seed.builder;

import edu.iris.Fissures.seed.container.Blockette;
import edu.iris.Fissures.seed.container.BlocketteFactory;
import edu.iris.Fissures.seed.container.DataRecord;
import edu.iris.Fissures.seed.container.SeedObjectContainer;
import edu.iris.Fissures.seed.exception.SeedException;

/**
 * Builds blockettes from their SEED form, for the SEED import director. With a filter, a
 * station that fails it is dropped with its channels and responses, a channel with its
 * responses, and data records that fail it are not stored.
 */
public class SeedObjectBuilder extends ObjectBuilder {

    private Blockette current = null;
    private SeedBuilderFilter filter = null;
    private boolean skipStation = false;
    private boolean skipChannel = false;

    /**
     * Creates a builder that stores into the given container.
     * @param container the container
     */
    public SeedObjectBuilder(SeedObjectContainer container) {
        this.container = container;
    }

    /**
     * Builds a blockette from its SEED form.
     * @param bytes the blockette, starting with its type
     * @return the blockette
     * @throws SeedException if the bytes are no blockette
     */
    public Blockette build(byte[] bytes) throws SeedException {
        current = BlocketteFactory.createBlockette(bytes);
        return current;
    }

    /**
     * Stores the last built blockette.
     * @return the number of blockettes stored
     * @throws Exception if the container refuses it
     */
    public int store() throws Exception {
        if(current == null) {
            return 0;
        }
        int type = current.getType();
        if(type == 50) {
            skipStation = filter != null && !filter.qualifiesStation(current);
            skipChannel = false;
        } else if(type == 52) {
            skipChannel = skipStation || (filter != null && !filter.qualifiesChannel(current));
        }
        if((type >= 50 && type <= 52 && skipStation) || (type >= 52 && type <= 62 && skipChannel)) {
            current = null;
            return 0;
        }
        container.add(current);
        current = null;
        return 1;
    }

    /**
     * Sets the filter that selects what is stored.
     * @param filter the filter, or null to store everything
     */
    public void setFilter(SeedBuilderFilter filter) {
        this.filter = filter;
    }

    /**
     * Builds a data record and stores it when it passes the filter.
     * @param rec the record
     * @return true if it was stored
     * @throws Exception if a filter value can not be read
     */
    public boolean buildDataRecord(byte[] rec) throws Exception {
        DataRecord dr = new DataRecord(rec);
        if(filter != null && !filter.qualifies(dr)) {
            return false;
        }
        ((SeedObjectContainer)container).addDataRecord(dr);
        return true;
    }
}
