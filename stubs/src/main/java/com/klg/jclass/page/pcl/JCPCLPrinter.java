/*
 * Stand-in for KL Group JClass PageLayout's com.klg.jclass.page.pcl.JCPCLPrinter (a commercial
 * library no registry serves). Written from its callers in net.talvomex.cpe.view.export; not the
 * vendor's code. No menu of the program reaches it, and nothing served writes PCL.
 */
package com.klg.jclass.page.pcl;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPrinter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A PCL printer that writes nothing: printing a document fails.
 */
public class JCPCLPrinter extends JCPrinter {

    /**
     * @param out where the PCL would go
     */
    public JCPCLPrinter(OutputStream out) {
        super(out);
    }

    /**
     * @throws IOException always: this stand-in writes no PCL
     */
    protected void printDocument(JCDocument document) throws IOException {
        throw new IOException("PCL output is not supported");
    }
}
