/*
 * Writes a report as a PostScript file: the file-based base strategy takes the parent component,
 * suggested path and orientation, while this subclass fixes the .ps extension, names the
 * destination and creates a JClass PostScript printer that writes into the given file.
 */
package net.talvomex.cpe.view.export;

import com.klg.jclass.page.JCPrinter;
import com.klg.jclass.page.adobe.postscript.JCPostScriptPrinter;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.talvomex.cpe.I18n;

public class PsStrategy extends FileBasedStrategy
{
    public static final String EXTENSION = ".ps";

    public PsStrategy(Component parent, String suggestedReportPath, ExportHelper.Orientation orientation)
    {
        super(parent, suggestedReportPath, orientation);
    }

    public String getExtension()
    {
        return EXTENSION;
    }

    protected JCPrinter internalCreatePrinter(File exportFile) throws IOException
    {
        // Opening the stream creates or truncates exportFile, and an IOException from opening it
        // reaches the caller.
        return new JCPostScriptPrinter(new FileOutputStream(exportFile));
    }

    public String getDestinationName()
    {
        return I18n.get("GUI", "UI.ExportHelper.PSfiles");
    }
}
