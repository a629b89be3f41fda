/*
 * Transfer payload for category drags. It holds the source component and defines a DataFlavor from
 * this class's own MIME type, separate from the port object flavor, so drop targets can tell the
 * two apart.
 */
package net.talvomex.cpe.plugins.dragndrop.contentfilter;

import java.awt.datatransfer.DataFlavor;

import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.gui.MimeTypeTransferable;

public class CategoryTransferMemento {
	private TypeComponent typeComponent;
	public static final DataFlavor DATA_FLAVOR=buildDataFlavor();
	
	private static DataFlavor buildDataFlavor() {
		try {
			String mimeType = MimeTypeTransferable
					.getLocalClassMimeType(CategoryTransferMemento.class);
			return new DataFlavor(mimeType, mimeType,
					CategoryTransferMemento.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			// When the flavor's class can't be resolved, DATA_FLAVOR becomes null instead of
			// failing class initialisation.
			return null;
		}
	}
	
	public CategoryTransferMemento(TypeComponent typeComponent) {
		this.typeComponent = typeComponent;
	}
	
	public TypeComponent getTypeComponent() {
		return typeComponent;
	}
}
