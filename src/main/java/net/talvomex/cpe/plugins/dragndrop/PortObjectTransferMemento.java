/*
 * Wraps a dragged TypeComponent as transfer data and defines a DataFlavor whose MIME type is
 * derived from this class, so drop targets can recognise port object drags.
 */
package net.talvomex.cpe.plugins.dragndrop;

import java.awt.datatransfer.DataFlavor;

import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.gui.MimeTypeTransferable;

public class PortObjectTransferMemento {
	private TypeComponent typeComponent;
	public static final DataFlavor DATA_FLAVOR=buildDataFlavor();
	
	private static DataFlavor buildDataFlavor() {
		try {
			String mimeType = MimeTypeTransferable
					.getLocalClassMimeType(PortObjectTransferMemento.class);
			return new DataFlavor(mimeType, mimeType,
					PortObjectTransferMemento.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			// If the flavor's class can't be resolved, DATA_FLAVOR is left null rather than
			// failing class initialisation.
			return null;
		}
	}
	
	public PortObjectTransferMemento(TypeComponent typeComponent) {
		this.typeComponent = typeComponent;
	}
	
	public TypeComponent getTypeComponent() {
		return typeComponent;
	}
}
