/*
 * Reads options from a given stream and replaces the dialog with a fixed pick of the second parsed
 * option.
 */
package net.talvomex.cpe.plugins.network;

import java.io.ByteArrayInputStream;
import java.io.IOException;

class MockWellKnownListComponent extends WellKnownListComponent {
	/**
	 * @param tc
	 * @throws IOException
	 */
	public MockWellKnownListComponent(AllCheckboxTypeComponent tc, ByteArrayInputStream stream, String hint) throws IOException {
		super(tc, stream, hint);
	}

	public Object[] getSelectedItems() {
		// Requires two or more parsed options.
		return new Object[] { getOptions()[1]}; // the second item
	}
}
