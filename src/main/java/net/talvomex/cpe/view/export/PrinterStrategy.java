/*
 * Prints a report to a physical printer chosen through the standard Java print dialog.
 * createPrinter first runs internalCreatePageFormat, which looks up the default print service,
 * shows the dialog, rejects two-sided printing, sets the copy count and builds a PageFormat from
 * the chosen media, printable area and orientation, keeping the PrinterJob and any page range in
 * fields. internalCreatePrinter then wraps that job and page format in a JClass AWT printer and
 * limits output to the first selected range. getTemplate turns the finished page format into a
 * JClass page template with a one-inch header, a zero-height footer and a body frame between them.
 */
package net.talvomex.cpe.view.export;

import com.klg.jclass.page.JCPrinter;
import com.klg.jclass.page.awt.JCAWTPrinter;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.Sides;

import net.talvomex.cpe.I18n;

public class PrinterStrategy extends PrintStrategy
{
    /**
     * Set from the dialog selection; when it stays null, internalCreatePrinter leaves the
     * printer's output range untouched.
     */
    private PageRanges pageRanges;
    /**
     * Created by internalCreatePageFormat and read by internalCreatePrinter, so the page-format
     * step has to run first, which createPrinter does.
     */
    private PrinterJob printerJob;

    public PrinterStrategy()
    {
    }

    public boolean shouldTranslateUnicode()
    {
        return false;
    }

    public String getDestinationName()
    {
        return I18n.get("GUI", "UI.ExportHelper.Printer");
    }

    protected JCPrinter internalCreatePrinter() throws JCAWTPrinter.PrinterJobCancelledException, IOException
    {
        // Any failure while building the JClass printer is rethrown as an IOException that keeps
        // the cause, except a cancelled job, which passes through unchanged so callers can tell a
        // cancel from an error.
        JCAWTPrinter printer = null;

        try
        {
            printer = new JCAWTPrinter(printerJob, getPageFormat(), false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (e instanceof JCAWTPrinter.PrinterJobCancelledException)
            {
                throw (JCAWTPrinter.PrinterJobCancelledException) e;
            }
            throw (IOException) new IOException(e.getMessage()).initCause(e);
        }

        if (pageRanges != null)
        {
            // Only the first range is used: a selection of 2-4 and 7-9 gives members
            // {{2,4},{7,9}}, and output is limited to zero-based pages 1 to 3.
            final int[][] rangeMembers = pageRanges.getMembers();

            // The offset by 1 is done because PageRanges are 1-based and JCAWTPrinter is zero-based.
            printer.setOutputPageStart(rangeMembers[0][0] - 1);
            printer.setOutputPageEnd(rangeMembers[0][1] - 1);
        }

        return printer;
    }

    protected PageFormat internalCreatePageFormat() throws PrinterException, JCAWTPrinter.PrinterJobCancelledException
    {
        final PageFormat pageFormat = new PageFormat();
        printerJob = PrinterJob.getPrinterJob();

        // This set will be used to display the actual contents of the print dialog so the user knows what they've
        // picked
        final PrintRequestAttributeSet userSelectedAttributes = new HashPrintRequestAttributeSet();

        // This set will contain some guaranteed default values for the Media, MediaPrintableArea set just in case
        // the user didn't have to display the print dialog to select these values
        final PrintRequestAttributeSet defaultAttribtes = new HashPrintRequestAttributeSet();

        // Without a default print service no dialog is shown and a PrinterException with the
        // no-printer message is thrown.
        final PrintService printService = PrintServiceLookup.lookupDefaultPrintService();

        if (printService != null)
        {
            // Each attribute category's Class object is loaded by name on first use and cached in
            // a static field; the same pattern recurs for every category below.
            defaultAttribtes.add((Attribute) printService.getDefaultAttributeValue(mediaClass == null
                ? mediaClass = classForName("javax.print.attribute.standard.Media")
                : mediaClass));
            defaultAttribtes.add((Attribute) printService.getDefaultAttributeValue(mediaPrintableAreaClass == null
                ? mediaPrintableAreaClass = classForName("javax.print.attribute.standard.MediaPrintableArea")
                : mediaPrintableAreaClass));

            printerJob.setPrintService(printService);

            // The dialog fills userSelectedAttributes with the user's choices and returns false on
            // cancel, which becomes a PrinterJobCancelledException.
            final boolean printerSelected = printerJob.printDialog(userSelectedAttributes);

            if (printerSelected)
            {
                // Validation comes before any setting is applied, so a two-sided choice aborts
                // without changing the copy count or the page format.
                validateUserSelection(userSelectedAttributes);

                final Copies copies = (Copies) userSelectedAttributes.get(copiesClass == null
                    ? copiesClass = classForName("javax.print.attribute.standard.Copies")
                    : copiesClass);

                if (copies != null)
                {
                    // The copy count goes onto the job itself, not into the page format.
                    printerJob.setCopies(copies.getValue());
                }

                populatePageFormat(pageFormat, userSelectedAttributes, defaultAttribtes);

                // Read once the page format is built and kept for internalCreatePrinter.
                pageRanges = (PageRanges) userSelectedAttributes.get(pageRangesClass == null
                    ? pageRangesClass = classForName("javax.print.attribute.standard.PageRanges")
                    : pageRangesClass);

                return pageFormat;
            }
            else
            {
                throw new JCAWTPrinter.PrinterJobCancelledException();
            }
        }
        else
        {
            throw new PrinterException(I18n.getEx("UI.PrinterStrategy.NoPrinter"));
        }
    }

    /**
     * Any Sides value in the selection other than one-sided is rejected.
     */
    private void validateUserSelection(PrintRequestAttributeSet userSelectedAttributes) throws PrinterException
    {
        final Sides sides = (Sides) userSelectedAttributes.get(sidesClass == null
            ? sidesClass = classForName("javax.print.attribute.standard.Sides")
            : sidesClass);
        // A missing Sides attribute is treated as one-sided.
        if (sides != null && !Sides.ONE_SIDED.equals(sides))
        {
            // Duplex printing is not supported
            throw new PrintOptionUnsupportedException(I18n.getEx("UI.PrinterStrategy.DuplexError"));
        }
    }

    /**
     * Converts the chosen media size, printable area and orientation into the given PageFormat,
     * reading the values in inches and converting them to points at 72 per inch for the Paper; a
     * media name with no known size, or no printable area in either set, raises a PrinterException
     * with the media error message.
     */
    private void populatePageFormat(final PageFormat pageFormat, final PrintRequestAttributeSet userSelectedAttributes,
                                    final PrintRequestAttributeSet defaultAttribtes)
        throws PrinterException
    {
        final Media media = (Media) userSelectedAttributes
            .get(mediaClass == null
                ? mediaClass = classForName("javax.print.attribute.standard.Media")
                : mediaClass);

        final MediaSizeName userSelectedMediaSize;

        // The Media category can also hold a tray or a named medium rather than a size name; in
        // that case the service's default media from defaultAttribtes is used.
        if (media instanceof MediaSizeName)
        {
            userSelectedMediaSize = (MediaSizeName) media;
        }
        else
        {
            userSelectedMediaSize = (MediaSizeName) defaultAttribtes
                .get(mediaClass == null
                ? mediaClass = classForName("javax.print.attribute.standard.Media")
                : mediaClass);

        }

        // getMediaSizeForName returns null for a name that has no registered size, which is
        // handled just below.
        final MediaSize mediaSize = MediaSize.getMediaSizeForName(userSelectedMediaSize);

        if (mediaSize == null)
        {
            throw new PrinterException(I18n.getEx("UI.PrinterStrategy.MediaError"));
        }

        MediaPrintableArea printableArea = (MediaPrintableArea) userSelectedAttributes
            .get(mediaPrintableAreaClass == null
            ? mediaPrintableAreaClass = classForName("javax.print.attribute.standard.MediaPrintableArea")
            : mediaPrintableAreaClass);

        if (printableArea == null)
        {
            // mediaPrintableAreaClass is already loaded here by the lookup above.
            printableArea = (MediaPrintableArea) defaultAttribtes.get(mediaPrintableAreaClass);
        }

        if (printableArea == null)
        {
            throw new PrinterException(I18n.getEx("UI.PrinterStrategy.MediaError"));
        }

        OrientationRequested orientationRequested =
            (OrientationRequested) userSelectedAttributes.get(orientationRequestedClass == null
            ? orientationRequestedClass = classForName("javax.print.attribute.standard.OrientationRequested")
            : orientationRequestedClass);

        // With no orientation chosen, the page is laid out as portrait.
        if (orientationRequested == null)
        {
                orientationRequested = OrientationRequested.PORTRAIT;
        }

        final int units = MediaPrintableArea.INCH;
        // All values are in inches; an A4 sheet, for example, gives roughly 8.27 by 11.69.
        final float paperWidth = mediaSize.getX(units);
        final float paperHeight = mediaSize.getY(units);
        float paperImageableHeight = printableArea.getHeight(units);
        float paperImageableWidth = printableArea.getWidth(units);
        float paperImageableLeft = printableArea.getX(units);
        float paperImageableTop = printableArea.getY(units);

        // REVERSE_PORTRAIT has no PageFormat counterpart and is printed as plain portrait.
        if (orientationRequested == OrientationRequested.PORTRAIT ||
            orientationRequested == OrientationRequested.REVERSE_PORTRAIT)
        {
            pageFormat.setOrientation(PageFormat.PORTRAIT);
        }
        else if (orientationRequested == OrientationRequested.REVERSE_LANDSCAPE)
        {
            pageFormat.setOrientation(PageFormat.REVERSE_LANDSCAPE);
        }
        else if (orientationRequested == OrientationRequested.LANDSCAPE)
        {
            pageFormat.setOrientation(PageFormat.LANDSCAPE);
        }

        final Paper paper = new Paper();

        // Paper takes points, so an 8.5 by 11 inch sheet becomes 612 by 792.
        paper.setSize(paperWidth * 72f, paperHeight * 72f);
        // Arguments are x, y, width and height in points; paperImageableTop supplies the y
        // offset.
        paper.setImageableArea(paperImageableLeft * 72f, paperImageableTop * 72f, paperImageableWidth * 72f,
            paperImageableHeight * 72f);

        // The Paper stays in portrait terms; PageFormat swaps width and height for a landscape
        // orientation, so getTemplate, which reads the PageFormat, sees the rotated sizes.
        pageFormat.setPaper(paper);
    }

    public String getTemplate()
    {
        // Needs createPrinter to have run, since getPageFormat is null before that. Points are
        // converted back to inches to match UNIT="inches" in the XML: a 612 by 792 point page with
        // one-inch margins gives 8.5 by 11, with the imageable area at 1.0,1.0 measuring 6.5 by
        // 9.0.
        final double pageWidth = getPageFormat().getWidth() / 72d;
        final double pageHeight = getPageFormat().getHeight() / 72d;
        final double pageImageableX = getPageFormat().getImageableX() / 72d;
        final double pageImageableY = getPageFormat().getImageableY() / 72d;
        final double pageImageableWidth = getPageFormat().getImageableWidth() / 72d;
        final double pageImageableHeight = getPageFormat().getImageableHeight() / 72d;

        // Header and footer heights in inches
        final double headerHeight = 1d;
        // A zero footer height gives the body all of the space below the header.
        final double footerHeight = 0d;

        final StringBuffer template = new StringBuffer();
        template.append("<?xml version=\"1.0\"?><!DOCTYPE JCPAGETEMPLATE SYSTEM \"JCPageTemplate.dtd\">");
        template.append("<JCPAGETEMPLATE TITLE=\"" + TEMPLATE_NAME + "\">");
        template.append("<PAGE NAME=\"" + TEMPLATE_NAME + "\" UNIT=\"inches\">");
        template.append("<LOCATION X=\"0.0\" Y=\"0.0\"/>");
        template.append("<SIZE WIDTH=\"" + pageWidth + "\" HEIGHT=\"" + pageHeight + "\"/>");
        template.append("<FRAME NAME=\"" + TEMPLATE_HEADER +"\" UNIT=\"inches\">");
        template.append("<LOCATION X=\"" + pageImageableX + "\" Y=\"" + pageImageableY + "\"/>");
        template.append("<SIZE WIDTH=\"" + pageImageableWidth + "\" HEIGHT=\"" + headerHeight + "\"/>");
        template.append("</FRAME>");
        template.append("<FRAME NAME=\"" + TEMPLATE_BODY +"\" UNIT=\"inches\">");
        // The body starts right under the header and fills the rest of the imageable area: with
        // imageable Y 1.0 and height 9.0, it sits at Y 2.0 with height 8.0.
        template.append("<LOCATION X=\"" + pageImageableX + "\" Y=\"" + (pageImageableY + headerHeight) + "\"/>");
        template.append("<SIZE WIDTH=\"" + pageImageableWidth + "\" HEIGHT=\"" + (pageImageableHeight - headerHeight - footerHeight) +"\"/>");
        template.append("<COLUMN COUNT=\"1\"/>");
        template.append("</FRAME>");
        template.append("<FRAME NAME=\"" + TEMPLATE_FOOTER +"\" UNIT=\"inches\">");
        // The footer sits on the bottom edge of the imageable area, at Y 10.0 in the example
        // above.
        template.append("<LOCATION X=\"" + pageImageableX + "\" Y=\"" + (pageImageableY + pageImageableHeight - footerHeight) + "\"/>");
        template.append("<SIZE WIDTH=\"" + pageImageableWidth + "\" HEIGHT=\"" + footerHeight + "\"/>");
        template.append("</FRAME>");
        // Only the body frame is named as the flow frame; the header and footer frames are not
        // part of the flow.
        template.append("<FLOWFRAME NAME=\"" + TEMPLATE_BODY + "\"/>");
        template.append("<FLOWPAGE NAME=\""+ TEMPLATE_NAME +"\"/>");
        template.append("<FLOWSECTION NAME=\""+ TEMPLATE_NAME +"\"/>");
        template.append("</PAGE>");
        template.append("</JCPAGETEMPLATE>");
        return template.toString();
    }

    /**
     * Class objects for the print attribute categories, filled in by classForName on first use and
     * shared by all instances.
     */
    private static Class mediaClass;
    private static Class mediaPrintableAreaClass;
    private static Class copiesClass;
    private static Class pageRangesClass;
    private static Class sidesClass;
    private static Class orientationRequestedClass;

    /**
     * A missing class becomes a NoClassDefFoundError that keeps the original cause, and rethrow
     * throws it without the compiler demanding a throws clause, so callers need no checked
     * handling.
     */
    static Class classForName(String clazz)
    {
        try
        {
            try
            {
                return Class.forName(clazz);
            }
            catch (ClassNotFoundException e)
            {
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    /**
     * The cast to T is erased at run time, so the original throwable is thrown unchanged; the
     * RuntimeException return type only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
    {
        throw (T) throwable ;
    }
}
