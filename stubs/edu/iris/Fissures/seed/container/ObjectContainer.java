// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.container.ObjectContainer), which is not
// served by a registry; written from its callers in com.fendalia.shape.
package edu.iris.Fissures.seed.container;

/**
 * A container that builders fill with objects.
 */
public interface ObjectContainer {

    /**
     * Adds an object to the container.
     * @param obj the object
     * @throws Exception if the object can not be added
     */
    void add(Object obj) throws Exception;
}
