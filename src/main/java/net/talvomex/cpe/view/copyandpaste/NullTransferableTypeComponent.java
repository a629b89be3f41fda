package net.talvomex.cpe.view.copyandpaste;

import javax.swing.TransferHandler;

/**
 * Null implementation of TransferableTypeComponent so we don't have to check for null
 * The transferable for this component is null
 */
public class NullTransferableTypeComponent implements TransferableTypeComponent {
    /**
     * Shared instance. getTransferData is always null, so TypeComponentTransferHandler produces a
     * transferable with no flavors.
     */
    public static final NullTransferableTypeComponent instance = new NullTransferableTypeComponent();

    public Object getTransferData() {
        return null;
    }

    /**
     * Do nothing, we don't want a transfer handler
     */
    public void setTransferHandler(TransferHandler th) {
    }
}
