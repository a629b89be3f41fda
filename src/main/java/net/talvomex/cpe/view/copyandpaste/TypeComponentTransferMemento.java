/*
 * Wraps a TypeComponent so it can be carried through a transfer under DATA_FLAVOR, a flavor built
 * from this class's local MIME type.
 */
package net.talvomex.cpe.view.copyandpaste;

import java.awt.datatransfer.DataFlavor;

import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.gui.MimeTypeTransferable;

/**
 * Holds a type component being transferred
 */
public class TypeComponentTransferMemento
{
    private TypeComponent typeComponent;
    /**
     * Null when the MIME type from MimeTypeTransferable cannot be made into a flavor because of a
     * ClassNotFoundException.
     */
    public static final DataFlavor DATA_FLAVOR = buildDataFlavor();

    private static DataFlavor buildDataFlavor() {
        try {
            return new DataFlavor(MimeTypeTransferable.getLocalClassMimeType(TypeComponentTransferMemento.class));
        } catch(ClassNotFoundException cnfe) {
            return null;
        }
    }

    public TypeComponentTransferMemento(TypeComponent typeComponent){
        this.typeComponent = typeComponent;
    }

    public TypeComponent getTypeComponent() {
        return typeComponent;
    }
}
