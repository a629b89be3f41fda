/*
 * Exporter that offers the ".xml" extension and localized file-type labels. Its export shows a
 * message dialog with no parent window and writes nothing to the file.
 */
package net.talvomex.gui.table.export;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import net.talvomex.gui.i18n.I18n;

public class XMLExporter extends AbstractExporter {

	public XMLExporter(JTable table) {
		super(table);
	}

	protected void export(File file, int[] rowIndexes, int[] columnIndexes) throws Exception {
		JOptionPane.showMessageDialog(null, "todo");
	}
	
	protected String getExtension() {
		return ".xml";		
	}
	
	protected String getDisplayableFileType() {
		return I18n.getInstance().getString("export.xml");
	}

	public String getDescription() {
		return I18n.getInstance().getString("export.xml.description");		
	}

}
