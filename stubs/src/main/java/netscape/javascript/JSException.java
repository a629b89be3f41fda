/*
 * Stand-in for netscape.javascript.JSException, the exception of the web browser's JavaScript
 * bridge (the browser's Java plug-in is not available). Written from its callers in
 * net.talvomex.cpe.JavascriptUtils; not the browser vendor's code.
 */
package netscape.javascript;

/**
 * Thrown when a call from the applet to the page's JavaScript cannot be made. Unchecked, as the
 * callers catch it without declaring it.
 */
public class JSException extends RuntimeException {

    /**
     * @param message what went wrong
     */
    public JSException(String message) {
        super(message);
    }
}
