/*
 * Stand-in for KL Group JClass PageLayout's com.klg.jclass.page.JCPrintListener (a commercial library
 * no registry serves). Written from its callers in net.talvomex.cpe.view.export; not the vendor's code.
 */
package com.klg.jclass.page;

import java.util.EventListener;

/**
 * Told when a printer opens a document.
 */
public interface JCPrintListener extends EventListener {

    /**
     * @param event the printer's event
     */
    void openDocument(JCPrintEvent event);
}
