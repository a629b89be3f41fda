package net.talvomex.cpe.view.export;

import com.klg.jclass.page.JCPrinter;
import com.klg.jclass.page.pcl.JCPCLPrinter;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.talvomex.cpe.I18n;

/**
 * Export Strategy for classes managing PCL exports.
 */
public class PclStrategy extends FileBasedStrategy {
    /**
     * The extension for the files managed by this strategy implementation.  This is required for implementations of
     * FileBasedStrategy and is used during default filename generation.
     */
    private final static String EXTENSION = ".pcl";

    /**
     * Constructor.
     *
     * @param parent The parent component is the component for which this dialog 'belongs to' (this determines the
     *               location of this dialog on the screen).
     * @param title  OS independent title for the dialog
     */
    public PclStrategy(Component parent, String title, net.talvomex.cpe.view.export.ExportHelper.Orientation orientation) {
        // The orientation is kept for internalCreatePageFormat(), which turns anything but
        // landscape into portrait.
        super(parent, title, orientation);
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
     * @return instance of a suitable PCL Printer for this strategy
     *
     * @throws IOException if an error occurs instantiating the actual printer
     */
    protected JCPrinter internalCreatePrinter(File f) throws IOException {
        // The FileOutputStream creates or truncates the chosen file at once. If it cannot be
        // opened, the IOException propagates and no PCL printer is created.
        return new JCPCLPrinter(new FileOutputStream(f));
    }

    /**
     * Used to populate the 'format' combobox in the dialog that accepts user input for the output format and
     * orientation selection.  This allows us a fully pluggable architecture.
     */
    public String getDestinationName() {
        return I18n.get("GUI", "UI.ExportHelper.PCLfiles");
    }
}
