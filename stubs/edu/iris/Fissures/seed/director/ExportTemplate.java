// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.director.ExportTemplate), which is not
// served by a registry; own code written from its callers in com.fendalia.shape.
package edu.iris.Fissures.seed.director;

import java.util.Vector;

/**
 * The list of objects an export director hands to its export builder.
 */
public class ExportTemplate {

    private final Vector blockettes = new Vector();

    /**
     * Adds an object to export.
     * @param obj the object
     */
    public void add(Object obj) {
        blockettes.add(obj);
    }

    /**
     * Returns the objects to export, in order.
     * @return the objects
     */
    public Vector getBlockettes() {
        return blockettes;
    }

    /**
     * Empties the template.
     */
    public void clear() {
        blockettes.clear();
    }
}
