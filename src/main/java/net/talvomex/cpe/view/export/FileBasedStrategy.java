package net.talvomex.cpe.view.export;

import com.klg.jclass.page.JCPrinter;
import com.klg.jclass.page.awt.JCAWTPrinter;

import java.awt.Component;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import net.talvomex.cpe.FileUtilities;
import net.talvomex.cpe.I18n;

/**
 * Strategy implementation for file based destinations.
 */
public abstract class FileBasedStrategy extends PrintStrategy {
    /**
     * Page template for the JClass components.  It is invisible to the user and allows us to add what looks like a
     * multi-page document.
     */
    public final static String TEMPLATE =
            "<?xml version='1.0'?>" +
            "<!DOCTYPE JCPAGETEMPLATE SYSTEM 'JCPageTemplate.dtd'>" +
            "<JCPAGETEMPLATE TITLE='template'>" +
            "    <PAGE NAME='template' UNIT='inches'>" +
            "        <LOCATION X='0' Y='0'/>" +
            "        <SIZE WIDTH='8.5'  HEIGHT='11'/>" +
            "        <FRAME NAME='header' >" +
            "            <LOCATION X='1' Y='1'/>" +
            "            <SIZE WIDTH='1'  HEIGHT='1'/>" +
            "        </FRAME>" +
            "        <FRAME NAME='body' >" +
            "            <LOCATION X='1' Y='1'/>" +
            "            <SIZE WIDTH='1'  HEIGHT='1'/>" +
            "        </FRAME>" +
            "        <FRAME NAME='footer' >" +
            "            <LOCATION X='1' Y='1'/>" +
            "            <SIZE WIDTH='1'  HEIGHT='1'/>" +
            "        </FRAME>" +
            "        <FLOWFRAME NAME='body'/>" +
            "        <FLOWPAGE NAME='template'/>" +
            "        <FLOWSECTION NAME='template'/>" +
            "    </PAGE>" +
            "</JCPAGETEMPLATE>";

    /**
     * The parent visual component for this export - it's typically the dialog or panel that called us.
     */
    private Component parent;

    /**
     * ExportHelper.Orientation enumeration specifying whether we are printing in portrait or landscape mode.
     */
    private net.talvomex.cpe.view.export.ExportHelper.Orientation orientation;

    /**
     * The name of the exported file to be generated - this is sans extension so format specific implementations can
     * append their appropriate extension.
     */
    protected String title;

    /**
     * The constructor used by subclasses.
     *
     * @param parent      The parent visual component for this export - it's typically the dialog or panel that called
     *                    us.
     * @param title       the default file name, which will be augmented with the appropriate extension for the export
     *                    format.
     * @param orientation ExportHelper.Orientation enumeration specifying whether we are printing in portrait or
     *                    landscape mode.
     */
    public FileBasedStrategy(Component parent, String title, net.talvomex.cpe.view.export.ExportHelper.Orientation orientation) {
        this.parent = parent;
        this.title = title;
        this.orientation = orientation;
    }

    /**
     * Strategies implementing this method provide an 'extension' for the files it exports.  For example, '.pdf' for
     * PDF, '.xml' for XML etc.
     *
     * @return the definitive extension of the files managed by this strategy implementation
     */
    abstract protected String getExtension();

    /**
     * Instantiates a suitable JClass printer for this strategy.
     *
     * @param f the file in which to export
     *
     * @return instance of a suitable JClass Printer for this strategy
     *
     * @throws IOException if an error occurs instantiating the actual printer
     */
    abstract protected JCPrinter internalCreatePrinter(File f) throws IOException;

    /**
     * Instantiates a suitable JClass printer for this strategy.
     *
     * @return instance of a suitable JClass Printer for this strategy
     *
     * @throws JCAWTPrinter.PrinterJobCancelledException if the end user cancels the creation of the printer
     * @throws IOException                               if an error occurs instantiating the actual printer
     */
    protected JCPrinter internalCreatePrinter() throws JCAWTPrinter.PrinterJobCancelledException, IOException {
        // The chooser runs before any printer is created, so a cancel throws
        // PrinterJobCancelledException and no output file is opened.
        File f = getFileNameFromUser();
        return internalCreatePrinter(f);
    }

    /**
     * Instantiates a suitable PageFormat for this strategy.
     *
     * @return PageFormat with the orientation that was set during construction
     */
    protected PageFormat internalCreatePageFormat() {
        PageFormat pf = new PageFormat();
        // Any orientation other than LANDSCAPE_ORIENTATION gives portrait, including
        // UNSPECIFIED_ORIENTATION and null.
        if (orientation == net.talvomex.cpe.view.export.ExportHelper.Orientation.LANDSCAPE_ORIENTATION) {
            pf.setOrientation(PageFormat.LANDSCAPE);
        } else  // default to portrait if not specified.
        {
            pf.setOrientation(PageFormat.PORTRAIT);
        }
        return pf;
    }

    /**
     * Returns the template for this strategy.  It is invisible to the user and allows us to add what looks like a
     * multi-page document.
     */
    public String getTemplate() {
        return TEMPLATE;
    }

    /**
     * Strategies implementing this method return a file filter for restricting the files displayed in the 'open file'
     * dialog managed by this strategy.
     *
     * @return the filter used when selecting files while using this destination strategy
     */
    public FileFilter getFileFilter() {
        return new FileFilter() {
            public boolean accept(File file) {
                // show only directories and files with our extension
                if (!(file.getName().endsWith(getExtension()) || file.isDirectory())) {
                    return false;
                }
                return true;
            }

            public String getDescription() {
                // The chooser shows the strategy's localized destination name as the filter
                // description.
                return getDestinationName();
            }
        };
    }

    /**
     * Returns true to indicate that embedded DBCS characters should be replaced by their ordinal values.
     */
    @Override
    public boolean shouldTranslateUnicode() {
        return true;
    }

    /**
     * Prompts the user for the name of the file into which to save.  This method invokes itself if the user selects a
     * file that cannot be written.
     *
     * @throws JCAWTPrinter.PrinterJobCancelledException if the user cancels the dialog
     */
    protected File getFileNameFromUser() throws JCAWTPrinter.PrinterJobCancelledException {
        // The suggested name is the title plus the extension. For example, title "Checks" with
        // ".pdf" proposes "Checks.pdf".
        File file = new File(title + getExtension());
        JFileChooser jFileChooser = new JFileChooser();
        jFileChooser.setSelectedFile(file);

        jFileChooser.setFileFilter(getFileFilter());
        int resultFromFileChooser = jFileChooser.showSaveDialog(parent);

        if (resultFromFileChooser == JFileChooser.APPROVE_OPTION) {
            // The chosen file is returned as typed and no extension is appended, so a name without
            // ".pdf" is written unchanged.
            file = jFileChooser.getSelectedFile();

            // this will return false if the file doesn't exist, which it may not.
            if (file.exists() && !file.canWrite()) // can't write
            {
                // Each rejection shows an error and then reopens the chooser by recursion. The
                // method returns only a file that passed both checks, and otherwise throws on
                // cancel.
                JOptionPane.showMessageDialog(parent, I18n.getEx("UI.ExportHelper.ErrorMessage", file.getName()),
                        I18n.getEx("UI.ExportHelper.ErrorTitle"), JOptionPane.ERROR_MESSAGE);
                // call ourselves again for the next file.
                return getFileNameFromUser();
            } else if (FileUtilities.filenameContainsIllegalCharacters(file)) {
                String msg = I18n.get("GUI", "UI.SavePolicyAs.illegalCharactersInFileName", file.getName());
                String title = I18n.get("GUI", "UI.ExportHelper.ErrorTitle");
                JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
                // call ourselves again for the next file.
                return getFileNameFromUser();
            } else {
                return file;
            }
        } else {
            // Cancelling the chooser, closing it, or a chooser error all surface as the same
            // cancellation exception that internalCreatePrinter() declares.
            throw new JCAWTPrinter.PrinterJobCancelledException();
        }
    }
}
