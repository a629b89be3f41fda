/*
 * Subclasses AllCheckboxTypeComponent with empty data-field hooks, so it can be built from a
 * TypeInstance without creating or storing field values.
 */
package net.talvomex.cpe.plugins.network;

import net.talvomex.cpe.model.TypeInstance;

class MockAllCheckboxTypeComponent extends AllCheckboxTypeComponent {
	
	public MockAllCheckboxTypeComponent(TypeInstance typeInstance) {
		super(typeInstance, false);
	}

	protected void createDataFields() {
	}

	protected void enableDataFields(boolean enabled) {
	}

	protected void setDataFieldValue(Object value) {
	}

	/**
	 * Always null, whatever setDataFieldValue received.
	 */
	protected Object getDataFieldValue() {
		return null;
	}
}
