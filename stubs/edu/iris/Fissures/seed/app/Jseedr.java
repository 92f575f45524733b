// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.app.Jseedr), which is not served by a
// registry; own code written from its callers in com.fendalia.shape.
package edu.iris.Fissures.seed.app;

import edu.iris.Fissures.seed.builder.SeedObjectBuilder;
import edu.iris.Fissures.seed.container.SeedObjectContainer;
import edu.iris.Fissures.seed.director.ImportDirector;
import edu.iris.Fissures.seed.director.SeedImportDirector;
import edu.iris.Fissures.seed.exception.BuilderException;

import java.io.DataInputStream;

/**
 * Front end of the SEED library: imports volumes into a container.
 */
public class Jseedr {

    private final SeedObjectContainer container;
    private ImportDirector importDirector = null;

    /**
     * Creates a reader with an empty container.
     * @throws Exception never in this version
     */
    public Jseedr() throws Exception {
        this(new SeedObjectContainer());
    }

    /**
     * Creates a reader that imports into an existing container.
     * @param container the container
     * @throws Exception never in this version
     */
    public Jseedr(SeedObjectContainer container) throws Exception {
        this.container = container;
    }

    /**
     * Returns the container.
     * @return the container
     */
    public SeedObjectContainer getContainer() {
        return container;
    }

    /**
     * Makes a new import director for the given input type; only "seed" is read.
     * @param type the input type
     * @return the director
     * @throws BuilderException for other types
     */
    public ImportDirector getNewImportDirector(String type) throws BuilderException {
        if(!"seed".equalsIgnoreCase(type)) {
            throw new BuilderException("import type " + type + " is not supported");
        }
        importDirector = new SeedImportDirector();
        importDirector.assignBuilder(new SeedObjectBuilder(container));
        return importDirector;
    }

    /**
     * Imports a volume into the container.
     * @param in the volume
     * @throws Exception if it can not be read
     */
    public void importFrom(DataInputStream in) throws Exception {
        if(importDirector == null) {
            getNewImportDirector("seed");
        }
        importDirector.open(in);
        while(importDirector.read(true)) {
        }
    }
}
