// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.builder.ExportBuilder), which is not served
// by a registry; own code written from its callers in com.fendalia.shape.
package edu.iris.Fissures.seed.builder;

import edu.iris.Fissures.seed.director.ExportTemplate;

import java.io.DataOutputStream;

/**
 * A builder that writes the objects of an export template to a stream.
 */
public abstract class ExportBuilder {

    /** The stream written to. */
    protected DataOutputStream outStream = null;
    /** Whether the volume is padded out to whole physical records. */
    protected boolean paddingEnabled = true;

    /**
     * Turns padding of the volume to whole physical records on or off.
     * @param enabled true to pad
     */
    public void setPaddingEnabled(boolean enabled) {
        paddingEnabled = enabled;
    }

    /**
     * Sets the stream to write to.
     * @param out the stream
     */
    public void open(DataOutputStream out) {
        outStream = out;
    }

    /**
     * Writes the objects of the template.
     * @param template the template
     * @throws Exception if writing fails
     */
    public abstract void build(ExportTemplate template) throws Exception;
}
