/*
 * File chooser for saving policies that refuses a name with illegal characters, an over-long name
 * or an existing read-only file. Each refusal shows an error dialog and keeps the chooser open. It
 * also keeps the result of the last showDialog call.
 */
package net.talvomex.cpe;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class NonReadOnlyFileChooser extends JFileChooser {
	/**
	 * Applies to the file name alone, not its directory path.
	 */
	private static final int MAX_FILENAME_LENGTH = 150;
	protected int savedReturnValue;

	public NonReadOnlyFileChooser(File selectedFile) {
		super();
		setSelectedFile(selectedFile);
		setFileFilter(PolicyFileFilter.getFileAndDirectoryInstance());
		setMultiSelectionEnabled(false);
		setDialogTitle( I18n.get("GUI", "UI.SavePolicyAs.title"));
	}
	
	public void approveSelection() {
		// With no selection the approval is ignored silently and the chooser stays open.
		if (getSelectedFile() == null) return;
		
		if (FileUtilities.filenameContainsIllegalCharacters(getSelectedFile())) {
			JOptionPane.showMessageDialog(
					this,
					I18n.get("GUI", "UI.SavePolicyAs.illegalCharactersInFileName", getSelectedFile()),
					I18n.get("GUI", "UI.SavePolicyAs.title"),
					JOptionPane.ERROR_MESSAGE); 			
		} else if (getSelectedFile().getName().length() > MAX_FILENAME_LENGTH) {
			JOptionPane.showMessageDialog(
					this,
					I18n.get("GUI", "UI.SavePolicyAs.fileNameTooLong", Integer.toString(MAX_FILENAME_LENGTH)),
					I18n.get("GUI", "UI.SavePolicyAs.title"),
					JOptionPane.ERROR_MESSAGE);
		} else if (selectedFileExistsAndIsReadOnly()) {
			JOptionPane.showMessageDialog(
					this,
					I18n.get("GUI", "UI.SavePolicyAs.readOnlyMessage", getSelectedFile()),
					I18n.get("GUI", "UI.SavePolicyAs.readOnlyTitle"),
					JOptionPane.ERROR_MESSAGE);
		} else {
			// Reached only when all three checks pass. The checks run in order, so a name that has
			// illegal characters and is also too long reports only the illegal characters.
			super.approveSelection();
		} 		
	}

	private boolean selectedFileExistsAndIsReadOnly() {
		return FileUtilities.fileExistsAndIsReadOnly(getSelectedFile());
	}

	/**
	 * Remembers the dialog's return value so that getReturnValue can report it later.
	 */
	public int showDialog(Component parent, String buttonText) {
		savedReturnValue = super.showDialog(parent, buttonText);
		return savedReturnValue;
	}
	
	/**
	 * Before any showDialog call this returns 0, the same value as JFileChooser.APPROVE_OPTION.
	 */
	public int getReturnValue() {
		return savedReturnValue;
	}
}
