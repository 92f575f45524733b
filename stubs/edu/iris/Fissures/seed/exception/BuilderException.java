// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.exception.BuilderException), which is not served by a
// registry; written from its callers in com.fendalia.shape.
package edu.iris.Fissures.seed.exception;

/**
 * Checked exception of the SEED library.
 */
public class BuilderException extends Exception {

    /**
     * Creates the exception with the given message.
     * @param message the message
     */
    public BuilderException(String message) {
        super(message);
    }
}
