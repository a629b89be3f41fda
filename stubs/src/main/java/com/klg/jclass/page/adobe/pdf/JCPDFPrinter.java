/*
 * Stand-in for KL Group JClass PageLayout's com.klg.jclass.page.adobe.pdf.JCPDFPrinter (a commercial
 * library no registry serves). Written from its callers in net.talvomex.cpe.view.export; not the
 * vendor's code. The PDF is made by iText 2.1.7.
 */
package com.klg.jclass.page.adobe.pdf;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPage;
import com.klg.jclass.page.JCPrinter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes a document as PDF: each page is drawn through iText's Graphics2D, with its text in the
 * PDF base fonts that match the Java fonts.
 */
public class JCPDFPrinter extends JCPrinter {

    /**
     * Nothing is written until the document is printed.
     * @param out where the PDF goes
     */
    public JCPDFPrinter(OutputStream out) {
        super(out);
    }

    /**
     * Writes the pages.
     */
    protected void printDocument(JCDocument document) throws IOException {
        List pages = document.getPages();
        Document pdf = new Document();
        try {
            PdfWriter writer = PdfWriter.getInstance(pdf, getOutputStream());
            // the caller closes the stream
            writer.setCloseStream(false);
            DefaultFontMapper fontMapper = new DefaultFontMapper();
            for (int i = 0; i < pages.size(); i++) {
                JCPage page = (JCPage) pages.get(i);
                float width = (float) page.getWidth();
                float height = (float) page.getHeight();
                pdf.setPageSize(new Rectangle(width, height));
                if (i == 0) {
                    pdf.open();
                }
                else {
                    pdf.newPage();
                }
                Graphics2D g = writer.getDirectContent().createGraphics(width, height, fontMapper);
                page.paint(g);
                g.dispose();
            }
            pdf.close();
        }
        catch (DocumentException e) {
            throw (IOException) new IOException(e.getMessage()).initCause(e);
        }
    }
}
