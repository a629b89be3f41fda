package net.talvomex.cpe.view.export;

import com.klg.jclass.page.JCPrinter;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.talvomex.cpe.I18n;

/**
 * Allows CPE users to export schema checks to HTML.
 */
public class HtmlStrategy extends FileBasedStrategy {
    /**
     * The extension for the files managed by this strategy implementation.  This is required for implementations of
     * FileBasedStrategy and is used during default filename generation.
     */
    private final static String EXTENSION = ".html";

    /**
     * Constructor.
     *
     * @param parent The parent component is the component for which this dialog 'belongs to' (this determines the
     *               location of this dialog on the screen).
     * @param title  OS independent title for the dialog
     */
    public HtmlStrategy(Component parent, String title) {
        // HTML export is always landscape. Unlike the PDF and PCL strategies, it takes no
        // orientation from the caller.
        super(parent, title, ExportHelper.Orientation.LANDSCAPE_ORIENTATION);
    }


    /**
     * Used to provide a meaningful extension for files managed by this implementation.
     */
    public String getExtension() {
        return EXTENSION;
    }

    /**
     * Instantiates a suitable JClass printer for this strategy.
     *
     * @param f the file to to which we should export.
     *
     * @return instance of a suitable JClass Printer for this strategy
     *
     * @throws IOException if an error occurs instantiating the actual printer
     */
    protected JCPrinter internalCreatePrinter(File f) throws IOException {
        // Opening the FileOutputStream creates or truncates the chosen file before anything is
        // written. The base name without extension is passed to the printer as its title.
        return new CustomJCHTMLPrinter(new FileOutputStream(f), title);
    }

    /**
     * Used to populate the 'format' combobox in the dialog that accepts user input for the output format and
     * orientation selection.  This allows us a fully pluggable architecture.
     */
    public String getDestinationName() {
        return I18n.get("GUI", "UI.ExportHelper.HTMLfiles");
    }
}
