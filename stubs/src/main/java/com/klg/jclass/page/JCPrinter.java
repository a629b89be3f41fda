/*
 * Stand-in for KL Group JClass PageLayout's com.klg.jclass.page.JCPrinter (a commercial library no
 * registry serves). Written from its callers in net.talvomex.cpe.view.export; not the vendor's code.
 */
package com.klg.jclass.page;

import java.awt.print.PrinterException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the printers a document is output through. The caller closes the output stream.
 */
public abstract class JCPrinter {

    private final OutputStream outputStream;

    /**
     * @param outputStream where the output goes; null for a printer that writes no stream
     */
    protected JCPrinter(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * @return the stream the output goes to, or null
     */
    public OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * Outputs every page of a laid out document.
     * @param document the document
     * @throws IOException if the output cannot be written
     * @throws PrinterException if the printing service fails
     */
    protected abstract void printDocument(JCDocument document) throws IOException, PrinterException;
}
