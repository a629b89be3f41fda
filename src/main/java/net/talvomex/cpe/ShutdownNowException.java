package net.talvomex.cpe;

/**
 * Exception to tell a non-AWT thread to shutdown immediatly
 * Needs to be a runtime exception because thread doesn't declare
 * its throws
 *
 */
public class ShutdownNowException extends RuntimeException {
}
