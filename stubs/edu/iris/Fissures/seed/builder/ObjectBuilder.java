// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.builder.ObjectBuilder), which is not served
// by a registry; own code written from its callers in com.fendalia.shape.
package edu.iris.Fissures.seed.builder;

import edu.iris.Fissures.seed.container.ObjectContainer;

/**
 * A builder makes objects from some input and stores them in its container.
 */
public abstract class ObjectBuilder {

    /** The container the built objects are stored in. */
    protected ObjectContainer container = null;

    /**
     * Returns the container the built objects are stored in.
     * @return the container
     */
    public ObjectContainer getContainer() {
        return container;
    }

    /**
     * Stores the objects built since the last call in the container.
     * @return the number of objects stored
     * @throws Exception if the container refuses an object
     */
    public abstract int store() throws Exception;
}
