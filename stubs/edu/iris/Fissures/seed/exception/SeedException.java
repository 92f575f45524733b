// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.exception.SeedException), which is not served by a
// registry; written from its callers in com.fendalia.shape.
package edu.iris.Fissures.seed.exception;

/**
 * Checked exception of the SEED library.
 */
public class SeedException extends Exception {

    /**
     * Creates the exception with the given message.
     * @param message the message
     */
    public SeedException(String message) {
        super(message);
    }
}
