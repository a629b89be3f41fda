/*
 * Minimal concrete TypeComponent whose createComponent and setValue do nothing and whose getValue
 * returns null, so the shared base behavior can run without real widgets.
 */
package net.talvomex.cpe.typecomponent;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.view.ErrorTracker;

class MockTypeComponent extends TypeComponent {

	public MockTypeComponent(TypeInstance relatedInstance) {
		super(relatedInstance);
	}

	public MockTypeComponent(TypeInstance relatedInstance, ErrorTracker tracker) {
		this(relatedInstance);
	}

	protected void createComponent() {
	}

	public void setValue(Object value) {
	}

	public Object getValue() {
		return null;
	}

}
