package net.talvomex.logging;

import net.talvomex.util.BundleException;
import net.talvomex.util.BundleMessage;

/**
 * A failure of the logging service, with a message from the LoggingService bundle.
 */
public class LoggingException extends BundleException {

    /**
     * @param message the message of the failure
     */
    public LoggingException(BundleMessage message) {
        super(message);
    }

    /**
     * @param message the message of the failure
     * @param t the cause
     */
    public LoggingException(BundleMessage message, Throwable t) {
        super(message, t);
    }
}
