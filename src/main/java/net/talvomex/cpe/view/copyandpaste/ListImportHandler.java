package net.talvomex.cpe.view.copyandpaste;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDragEvent;
import java.io.IOException;
import java.util.List;

import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.type.ValidationException;

/**
 * Strategy for importing data flavors other than the policy fragment flavor into a list.
 * ListTransferHandler asks it first and falls back to the fragment flavor only when canImport is
 * false. NullListImportHandler passes a null context.
 */
public abstract class ListImportHandler {
    protected PluginContext context;

    public ListImportHandler(PluginContext context) {
        this.context = context;
    }

    /**
     * @param transferableDataFlavors
     * @return true if this handler can import any of the specified data flavors
     */
    abstract public boolean canImport(DataFlavor[] transferableDataFlavors);

    /**
     * @param evt A drag over the table, evaluate whether to reject the drop event
     * @param targetComplexElements The elements under the cursor at the time of the drag
     * @return true if the dragged data should be rejected, false otherwise
     */
    abstract public boolean shouldRejectImport( DropTargetDragEvent evt, List targetComplexElements, String column);

    /**
     * Handle the import of the transferable, assumes that canImport() has returned true if this is reached
     * @param targetComplexElements The elements under the cursor at the time of the drop
     * @param column The column under the cursor when the drop was performed
     * @throws UnsupportedFlavorException
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws net.talvomex.cpe.type.ValidationException
     */
    abstract public void handleImport(Transferable transferable, List targetComplexElements, String column) throws UnsupportedFlavorException, IOException, ClassNotFoundException, ValidationException;
}
