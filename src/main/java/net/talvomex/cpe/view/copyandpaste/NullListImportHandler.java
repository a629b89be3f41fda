/*
 * Provides an import handler that does nothing: it accepts no flavor, rejects every drag and
 * ignores imports. ListTransferHandler checks its import handler against the shared instance and
 * offers no drop listener when they are the same.
 */
package net.talvomex.cpe.view.copyandpaste;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDragEvent;
import java.io.IOException;
import java.util.List;

import net.talvomex.cpe.type.ValidationException;

public class NullListImportHandler extends ListImportHandler {
    /**
     * Shared instance, tested by identity in ListTransferHandler.getDropListener.
     */
    public static final NullListImportHandler instance = new NullListImportHandler();
    
    public NullListImportHandler() {
        // Nothing here uses a plugin context, so the inherited field stays null.
        super(null);
    }

    /**
     * Returning false makes ListTransferHandler fall back to the policy fragment flavor.
     */
    public boolean canImport(DataFlavor[] transferableDataFlavors) {
        return false;
    }

    public boolean shouldRejectImport(DropTargetDragEvent evt, List targetComplexElements, String column) {
        return true;
    }

    public void handleImport(Transferable trans, List recipientParentElements, String recipientColumn) throws UnsupportedFlavorException, IOException, ClassNotFoundException, ValidationException {
    }
}
