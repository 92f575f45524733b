// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.builder.SeedObjectBuilder), which is not
// served by a registry; own code written for the SEED reader that com.fendalia.shape calls.
package edu.iris.Fissures.seed.builder;

import edu.iris.Fissures.seed.container.Blockette;
import edu.iris.Fissures.seed.container.BlocketteFactory;
import edu.iris.Fissures.seed.container.SeedObjectContainer;
import edu.iris.Fissures.seed.exception.SeedException;

/**
 * Builds blockettes from their SEED form, for the SEED import director.
 */
public class SeedObjectBuilder extends ObjectBuilder {

    private Blockette current = null;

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
        container.add(current);
        current = null;
        return 1;
    }
}
