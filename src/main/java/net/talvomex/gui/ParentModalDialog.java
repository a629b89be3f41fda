package net.talvomex.gui;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A dialog that, when modal, blocks only its owner's window tree (its document), not every window
 * of the application: other top-level frames, such as a second editor window, stay usable.
 */
public class ParentModalDialog extends JDialog {

    public ParentModalDialog(Dialog owner) {
        super(owner);
    }

    public ParentModalDialog(Frame owner) {
        super(owner);
    }

    /**
     * Modal here means modal for the owner's document.
     */
    public void setModal(boolean modal) {
        setModalityType(modal ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS);
    }
}
