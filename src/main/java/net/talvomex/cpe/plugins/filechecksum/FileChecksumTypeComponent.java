/*
 * Extends the single-line string editor with a button that opens FileChecksumPanel in a modal
 * OK/Cancel dialog. On OK, the computed checksum is stored as the field's value and then
 * validated. The dialog's size is restored from and saved to configuration under the instance's
 * config document key, so it reopens at the size it last had.
 */
package net.talvomex.cpe.plugins.filechecksum;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.config.ConfigController;
import net.talvomex.cpe.config.DialogConfig;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.SingleLineStringTypeComponent;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.SwingUtils;

public class FileChecksumTypeComponent extends SingleLineStringTypeComponent {
    private Action selectFileAction;

    public FileChecksumTypeComponent(TypeInstance aRelatedInstance, ErrorTracker aParentErrorTracker) {
        super(aRelatedInstance, aParentErrorTracker);
    }

    @Override
    protected void createComponent() {
        // The parent builds the panel first; the spacer and button are appended after its own
        // contents.
        super.createComponent();
        createSelectFileAction();
        JButton selectFileButton = new JButton(selectFileAction);

        getPanel().add(Box.createRigidArea(new Dimension(7, 0)));
        getPanel().add(selectFileButton);
    }

    private void createSelectFileAction() {
        selectFileAction = new AbstractAction(I18n.getWithEllipse("GUI", "UI.FileChecksumTypeComponent.button.label")) {
            public void actionPerformed(ActionEvent e) {
                FileChecksumPanel panel = new FileChecksumPanel(getPanel(), relatedInstance);
                // Cancel or closing the dialog leaves the current value untouched.
                if (showInputDialog(panel) == JOptionPane.OK_OPTION) {
                    setValue(panel.getChecksumValue());
                    synchronizeModelAndValidate();
                    panel = null;
                }
            }
        };
    }

    protected int showInputDialog( JPanel panel ) {
        String docKey = relatedInstance.getParent().getConfigDocumentKey();
        String elementKey = "FileChecksumTypeComponent.FileChooser.DialogSize";
        JOptionPane optionPane = new JOptionPane( panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, null );
        JDialog dialog = optionPane.createDialog( getPanel().getTopLevelAncestor(), I18n.get("GUI", "UI.FileChecksumTypeComponent.dialog.title") );
        dialog.setResizable( true );
        DialogConfig dialogConfig = ConfigController.readDialog(docKey,elementKey);
        // The saved size is applied only when a valid one was recorded; otherwise the option
        // pane's packed size is kept.
        if (dialogConfig.hasValidDimension())
            dialog.setSize(dialogConfig.getDimension());
        // Blocks until the modal dialog closes; the size is then saved whether OK or Cancel was
        // chosen.
        dialog.setVisible( true );
        int retValue = SwingUtils.getOptionPaneSelection( optionPane );
        ConfigController.writeDialog(new DialogConfig(docKey,elementKey, dialog.getSize()));
        dialog.dispose();
        return( retValue );
    }
}
