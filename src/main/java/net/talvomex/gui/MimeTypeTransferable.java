package net.talvomex.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Transferable holding one piece of data per flavour, for drag and drop or copy and paste of
 * Java objects inside this virtual machine.
 */
public class MimeTypeTransferable implements Transferable {

    /**
     * Flavours in the order they were added.
     */
    private List flavors = new ArrayList();

    private Map dataByFlavor = new HashMap();

    public MimeTypeTransferable() {
    }

    /**
     * Returns the MIME type of a flavour that carries a reference to an object of the class within
     * this virtual machine, e.g. <code>application/x-java-jvm-local-objectref; class=a.B</code>.
     * Give it to <code>new DataFlavor(String)</code> or <code>new DataFlavor(String, String,
     * ClassLoader)</code>.
     *
     * @param c the class of the transferred objects
     * @return the MIME type
     */
    public static String getLocalClassMimeType(Class c) {
        return DataFlavor.javaJVMLocalObjectMimeType + "; class=" + c.getName();
    }

    /**
     * Offers the data under the flavour; a flavour added again replaces its data.
     *
     * @param flavor the flavour
     * @param data what <code>getTransferData(flavor)</code> returns
     */
    public void addDataFlavor(DataFlavor flavor, Object data) {
        if (!dataByFlavor.containsKey(flavor)) {
            flavors.add(flavor);
        }
        dataByFlavor.put(flavor, data);
    }

    public DataFlavor[] getTransferDataFlavors() {
        return (DataFlavor[]) flavors.toArray(new DataFlavor[flavors.size()]);
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return dataByFlavor.containsKey(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!dataByFlavor.containsKey(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return dataByFlavor.get(flavor);
    }
}
