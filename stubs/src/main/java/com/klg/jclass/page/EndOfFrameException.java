/*
 * Stand-in for KL Group JClass PageLayout's com.klg.jclass.page.EndOfFrameException (a commercial
 * library no registry serves). Written from its callers in net.talvomex.cpe.view.export; not the
 * vendor's code.
 */
package com.klg.jclass.page;

/**
 * Thrown when text is printed into a frame that is already full.
 */
public class EndOfFrameException extends Exception {

    /**
     * @param message which frame is full
     */
    public EndOfFrameException(String message) {
        super(message);
    }
}
