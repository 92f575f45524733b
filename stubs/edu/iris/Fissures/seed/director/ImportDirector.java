// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.director.ImportDirector), which is not served
// by a registry; own code written from its callers in com.fendalia.shape.
package edu.iris.Fissures.seed.director;

import edu.iris.Fissures.seed.builder.ObjectBuilder;

import java.io.DataInputStream;

/**
 * Reads objects from an input and has its builder make and store them, one per read.
 */
public abstract class ImportDirector {

    /** The builder that makes the objects. */
    protected ObjectBuilder builder = null;
    /** The input read from. */
    protected DataInputStream inStream = null;

    /**
     * Creates a director without builder.
     */
    public ImportDirector() {
    }

    /**
     * Sets the builder.
     * @param builder the builder
     */
    public void assignBuilder(ObjectBuilder builder) {
        this.builder = builder;
    }

    /**
     * Sets the input to read.
     * @param in the input
     */
    public void open(DataInputStream in) {
        inStream = in;
    }

    /**
     * Returns the record length of the input.
     * @return the record length
     * @throws Exception if it is not known
     */
    public abstract int getRecLen() throws Exception;

    /**
     * Reads the next object and has the builder make it.
     * @return the number of bytes read, 0 at the end of the input
     * @throws Exception if the input can not be read
     */
    public abstract int build() throws Exception;

    /**
     * Reads and builds the next object and stores it when storeFlag is set.
     * @param storeFlag true to store the object
     * @return false at the end of the input
     * @throws Exception if the input can not be read
     */
    public boolean read(boolean storeFlag) throws Exception {
        if(build() <= 0) {
            return false;
        }
        if(storeFlag) {
            builder.store();
        }
        return true;
    }

    /**
     * Reads, builds and stores the next object.
     * @return false at the end of the input
     * @throws Exception if the input can not be read
     */
    public boolean read() throws Exception {
        return read(true);
    }
}
