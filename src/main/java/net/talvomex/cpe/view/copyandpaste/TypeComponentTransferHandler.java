package net.talvomex.cpe.view.copyandpaste;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.gui.MimeTypeTransferable;

/**
 * Allow text editable type components to be involved in copy/paste.
 * Copying is naive: just apply the light weight mime type transferable
 * all data will always be available via jvm memory calls. In practice,
 * the transferables should implement pass by reference for in memory calls.
 * Namely:
 *    copy impl leaves it up to the transferable (and by transitivity specific typecomponent)
 *    pasting is the responsibility of the particular type component
 */
public class TypeComponentTransferHandler extends TransferHandler
{
    private TransferableTypeComponent transferableTypeComponent;

    /**
     * Registers itself on the component, so the component ends up holding this handler.
     */
    public TypeComponentTransferHandler(TransferableTypeComponent transferableTypeComponent) {
        this.transferableTypeComponent = transferableTypeComponent;
        this.transferableTypeComponent.setTransferHandler(this);
    }

    /**
     * Always returns a transferable; with null data it carries no flavor. The flavor is keyed on
     * the data's runtime class and loaded through that class's loader. ClassNotFoundException is
     * rethrown as InvalidSchemaException.
     */
    protected Transferable createTransferable(JComponent c) {
        MimeTypeTransferable transferable = new MimeTypeTransferable();
        Object transferData = transferableTypeComponent.getTransferData();
        if (transferData != null) {
            try {
                String typeStr = MimeTypeTransferable.getLocalClassMimeType(transferData.getClass());
                DataFlavor dataFlavor = new DataFlavor(typeStr, typeStr, transferData.getClass().getClassLoader());
                transferable.addDataFlavor(dataFlavor, transferData);
            }
            catch(ClassNotFoundException cnfe) {
                throw new InvalidSchemaException(cnfe, cnfe.getMessage());
            }
        }
        return transferable;
    }

    public int getSourceActions(JComponent component) {
        // Both copy and move are offered; pasting is left to the type component.
        return COPY_OR_MOVE;
    }
}
