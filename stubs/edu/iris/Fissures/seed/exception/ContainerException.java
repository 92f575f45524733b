// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.exception.ContainerException), which is not served by a
// registry; written from its callers in com.fendalia.shape.
package edu.iris.Fissures.seed.exception;

/**
 * Checked exception of the SEED library.
 */
public class ContainerException extends Exception {

    /**
     * Creates the exception with the given message.
     * @param message the message
     */
    public ContainerException(String message) {
        super(message);
    }
}
