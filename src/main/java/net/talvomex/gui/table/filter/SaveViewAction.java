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
 * The action that will save the user's current view to an
 * xml file.
 */
public class SaveViewAction extends EnablingAction {
    AbstractFilterTable table;
    File saveDirectory;
    FileExtensionFilter fileExtension;
    /**
     * @param filterTable the table whose view is saved.
     * @param directory where the file chooser starts.
     */
    public SaveViewAction(AbstractFilterTable filterTable, File directory) {
        super(I18n.getInstance().getString("SaveViewAction"));
        table = filterTable;
        saveDirectory = directory;
        fileExtension = new FileExtensionFilter(I18n.getInstance().getString("iss.fitler.view.file.filter"), "xml");
    }

    /**
     * Provides a JFileChooser so that the user can select which view to save
     * to.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            JFileChooser chooser = new JFileChooser(saveDirectory);
            chooser.setDialogTitle(I18n.getInstance().getString("SaveView.title"));
            chooser.addChoosableFileFilter(fileExtension);

            chooser.setSelectedFile(table.getCurrentView());
            int choice = 0;
            File viewFile = null;
            boolean saved = false;
            do {
                choice = chooser.showSaveDialog(table);
                if (choice == chooser.APPROVE_OPTION) {
                    // make it a .xml file
                    viewFile = chooser.getSelectedFile();
                    if (!viewFile.getName().endsWith(".xml")) {
                        viewFile = new File(viewFile.getParentFile(), viewFile.getName() + ".xml");
                    }
                    if (viewFile.exists() && viewFile.canWrite()
                            && JOptionPane.showConfirmDialog(table, I18n.getInstance().getString("iss.filter.view.alreadyExists"),
							I18n.getInstance().getString("iss.filter.view.alreadyExists.title"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        saveView(viewFile);
                        saved = true;
                    } else if (!viewFile.exists()){
                        saveView(viewFile);
                        saved = true;
                    } else {
                        if(!viewFile.canWrite()) {
                            JOptionPane.showMessageDialog(table,
								I18n.getInstance().getString("iss.filter.view.cannotSave"),
								I18n.getInstance().getString("iss.filter.view.cannotSave.title"),
								JOptionPane.WARNING_MESSAGE);
                        }
                    }
                }
            } while ((choice == chooser.APPROVE_OPTION) && !saved);
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(table, I18n.getInstance().getString("iss.filter.io.error", new Object[]{ioe.getMessage()}),
				I18n.getInstance().getString("iss.error"),
				JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Invoked after the user selects a file to save the view into.
     * @param viewFile the file the table's current state is written to.
     */
    protected void saveView(File viewFile) throws IOException {
        table.saveState(viewFile);
    }
}
