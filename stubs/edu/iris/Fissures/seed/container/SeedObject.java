// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.container.SeedObject), which is not served
// by a registry; written from its callers in com.fendalia.shape.
package edu.iris.Fissures.seed.container;

/**
 * An object held in a SEED object container.
 */
public abstract class SeedObject {

    /**
     * Returns the type of the object (the blockette number for a blockette).
     * @return the type
     */
    public abstract int getType();
}
