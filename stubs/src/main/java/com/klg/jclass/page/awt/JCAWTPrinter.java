/*
 * Stand-in for KL Group JClass PageLayout's com.klg.jclass.page.awt.JCAWTPrinter (a commercial
 * library no registry serves). Written from its callers in net.talvomex.cpe.view.export; not the
 * vendor's code. The pages go to java.awt.print.PrinterJob.
 */
package com.klg.jclass.page.awt;

import com.klg.jclass.page.DocumentPrintable;
import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPrinter;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints a document on a printer through a PrinterJob.
 */
public class JCAWTPrinter extends JCPrinter {

    /**
     * Thrown when the user cancels printing.
     */
    public static class PrinterJobCancelledException extends Exception {

        /**
         * A cancellation.
         */
        public PrinterJobCancelledException() {
            super("The print job was cancelled");
        }
    }

    private final PrinterJob job;

    private final PageFormat pageFormat;

    private int outputPageEnd = Integer.MAX_VALUE;

    /**
     * @param job the job to print with, its printer and copies already chosen
     * @param pageFormat the format of every page
     * @param showDialog true to let the user choose the printer in the job's print dialog first
     * @throws PrinterJobCancelledException if the user cancels that dialog
     */
    public JCAWTPrinter(PrinterJob job, PageFormat pageFormat, boolean showDialog) throws PrinterJobCancelledException {
        super(null);
        if (showDialog && !job.printDialog()) {
            throw new PrinterJobCancelledException();
        }
        this.job = job;
        this.pageFormat = pageFormat;
    }

    /**
     * The first page printed is the first page of the range chosen in the job's print dialog,
     * which applies it itself; the caller passes the start of that same range.
     * @param page the first page to print, from 0
     */
    public void setOutputPageStart(int page) {
        // RasterPrinterJob starts at its dialog's range; leaving pages out here as well would
        // drop them twice
    }

    /**
     * @param page the last page to print, from 0
     */
    public void setOutputPageEnd(int page) {
        outputPageEnd = page;
    }

    /**
     * Prints the pages, up to the last one set, on the job's printer.
     */
    protected void printDocument(JCDocument document) throws PrinterException {
        final DocumentPrintable pages = new DocumentPrintable(document, pageFormat);
        job.setPrintable(new Printable() {
            public int print(Graphics graphics, PageFormat format, int pageIndex) {
                return pageIndex > outputPageEnd ? NO_SUCH_PAGE : pages.print(graphics, format, pageIndex);
            }
        }, pageFormat);
        job.print();
    }
}
