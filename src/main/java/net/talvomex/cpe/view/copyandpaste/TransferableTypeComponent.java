package net.talvomex.cpe.view.copyandpaste;

import javax.swing.TransferHandler;

/**
 * Used to identify an object that can provide data to be put on the clipboard. Used by
 * the TypeComponentTransferHandler
 */
public interface TransferableTypeComponent {
    /**
     * May return null, meaning there is nothing to copy.
     */
    public Object getTransferData();
    public void setTransferHandler(TransferHandler transferHandler);
}
