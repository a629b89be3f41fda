/*
 * Stand-in for KL Group JClass PageLayout's com.klg.jclass.page.adobe.postscript.JCPostScriptPrinter
 * (a commercial library no registry serves). Written from its callers in
 * net.talvomex.cpe.view.export; not the vendor's code. The PostScript is made by the JDK's stream
 * print service.
 */
package com.klg.jclass.page.adobe.postscript;

import com.klg.jclass.page.DocumentPrintable;
import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPrinter;

import java.awt.print.PrinterException;
import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.SimpleDoc;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;

/**
 * Writes a document as PostScript through the JDK's stream print service for
 * "application/postscript".
 */
public class JCPostScriptPrinter extends JCPrinter {

    /**
     * @param out where the PostScript goes
     */
    public JCPostScriptPrinter(OutputStream out) {
        super(out);
    }

    /**
     * Prints the pages into the stream.
     * @throws PrinterException if the JDK has no PostScript stream service or it fails
     */
    protected void printDocument(JCDocument document) throws PrinterException {
        DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PAGEABLE;
        StreamPrintServiceFactory[] factories =
                StreamPrintServiceFactory.lookupStreamPrintServiceFactories(flavor, "application/postscript");
        if (factories.length == 0) {
            throw new PrinterException("No PostScript stream print service");
        }
        try {
            factories[0].getPrintService(getOutputStream()).createPrintJob()
                    .print(new SimpleDoc(new DocumentPrintable(document, null), flavor, null),
                            new HashPrintRequestAttributeSet());
        }
        catch (PrintException e) {
            throw (PrinterException) new PrinterException(e.getMessage()).initCause(e);
        }
    }
}
