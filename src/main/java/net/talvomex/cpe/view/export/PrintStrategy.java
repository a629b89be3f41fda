/*
 * Holds the page format and printer that one report destination produces; each subclass supplies
 * both through the two factory hooks and also reports its destination name, page template and
 * whether Unicode should be translated. createPrinter must run before getPrinter or getPageFormat
 * return anything other than null. It builds the page format before the printer, so a subclass can
 * read that format through getPageFormat while creating its printer.
 */
package net.talvomex.cpe.view.export;

import com.klg.jclass.page.JCPrinter;
import com.klg.jclass.page.awt.JCAWTPrinter;

import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.io.IOException;

/**
 * Base class for the destinations a report can be printed to. Creates the page format and the printer used for
 * the output.
 */
public abstract class PrintStrategy
{
    /**
     * Names used for the page, frames and flow elements in the page template XML that subclasses
     * build; TEMPLATE_BODY also names the frame that content flows into.
     */
    public final static String TEMPLATE_NAME = "template";
    public final static String TEMPLATE_HEADER = "header";
    public final static String TEMPLATE_FOOTER = "footer";
    public final static String TEMPLATE_BODY = "body";

    private PageFormat pageFormat;
    private JCPrinter printer;

    public abstract boolean shouldTranslateUnicode();
    public abstract String getDestinationName();
    public abstract String getTemplate();

    protected abstract JCPrinter internalCreatePrinter() throws JCAWTPrinter.PrinterJobCancelledException,
        IOException;
    protected abstract PageFormat internalCreatePageFormat() throws
        JCAWTPrinter.PrinterJobCancelledException,
        PrinterException;

    public void createPrinter()
        throws JCAWTPrinter.PrinterJobCancelledException, IOException, PrinterException
    {
        pageFormat = internalCreatePageFormat();
        printer = internalCreatePrinter();
    }

    public JCPrinter getPrinter()
    {
        return printer;
    }

    public PageFormat getPageFormat()
    {
        return pageFormat;
    }

    /**
     * Lets a subclass replace the stored format outside createPrinter.
     */
    protected void setPageFormat(PageFormat pageFormat)
    {
        this.pageFormat = pageFormat;
    }
}
