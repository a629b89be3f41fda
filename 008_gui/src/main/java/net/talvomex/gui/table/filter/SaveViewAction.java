package net.talvomex.gui.table.filter;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.FileExtensionFilter;
import net.talvomex.gui.i18n.I18n;

/**
 * This class provides an action that allows the user to interact with a
 * FileChooser to select a file and saves the current view to that file.
 */
public class SaveViewAction extends EnablingAction {

	AbstractFilterTable table;
	File saveDirectory;
	FileExtensionFilter fileExtension;
	
	/**
	 * Constructor
	 */
	public SaveViewAction(AbstractFilterTable filterTable, File directory) {
		super(I18n.getInstance().getString("SaveViewAction"));
		this.table = filterTable;
		this.saveDirectory = directory;
		fileExtension = new FileExtensionFilter(
						    I18n.getInstance().getString("iss.fitler.view.file.filter"),
						    "xml");//$NON-NLS-1$//$NON-NLS-2$
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			//open a save dialog with the table as parent in the filter view save directory
			JFileChooser chooser = new JFileChooser(saveDirectory);
			chooser.setDialogTitle(I18n.getInstance().getString("SaveView.title"));
			chooser.addChoosableFileFilter(fileExtension);
			chooser.setSelectedFile(table.getCurrentView());
			int choice = 0;
			File viewFile = null;
			boolean saved = false;
			do {
				choice = chooser.showSaveDialog(table);
				if (choice==JFileChooser.APPROVE_OPTION) {
					viewFile = chooser.getSelectedFile();
					if (!viewFile.getName().endsWith(".xml")) {//$NON-NLS-1$
						//add the appropriate file extension
						viewFile = new File(viewFile.getParentFile(),
										    viewFile.getName()+".xml");//$NON-NLS-1$
					}
					//test that the selected file is a good place to save the view
					if (viewFile.exists() && viewFile.canWrite()
							//the file exists and is writable ask if it should be overwritten
							&& JOptionPane.showConfirmDialog(table, I18n.getInstance().getString("iss.filter.view.alreadyExists"),
							I18n.getInstance().getString("iss.filter.view.alreadyExists.title"), JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
						//the user wants to write the file
						saveView(viewFile);
						saved = true;
					} else if (!viewFile.exists()) {
						//the file does not exist.  Create it
						saveView(viewFile);
						saved = true;
					} else if (!viewFile.canWrite()) {
						//the file exists but cannot be overwritten
						JOptionPane.showMessageDialog(table, I18n.getInstance().getString("iss.filter.view.cannotSave"),
							I18n.getInstance().getString("iss.filter.view.cannotSave.title"), JOptionPane.WARNING_MESSAGE);
					}
				} //end if approve option was selected
			} while (choice==JFileChooser.APPROVE_OPTION && !saved);
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(table, 
										  I18n.getInstance().getString("iss.filter.io.error", new Object[]{ioe.getMessage()}),
										  I18n.getInstance().getString("iss.error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Make the actual call to the save view method on the table.  This method may be overridden by
	 * subclasses
	 * @param viewFile - the file to save the view to
	 * @throws IOException
	 */
	protected void saveView(File viewFile) throws IOException {
		table.saveState(viewFile);
	}

}
