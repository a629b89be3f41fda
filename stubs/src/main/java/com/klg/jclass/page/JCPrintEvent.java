/*
 * Stand-in for KL Group JClass PageLayout's com.klg.jclass.page.JCPrintEvent (a commercial library no
 * registry serves). Written from its callers in net.talvomex.cpe.view.export; not the vendor's code.
 */
package com.klg.jclass.page;

import java.util.EventObject;

/**
 * Tells print listeners what a printer is doing; type 3 is the opening of a document.
 */
public class JCPrintEvent extends EventObject {

    /**
     * @param source the printer
     * @param type what happens (3: a document opens)
     */
    public JCPrintEvent(Object source, int type) {
        super(source);
    }
}
