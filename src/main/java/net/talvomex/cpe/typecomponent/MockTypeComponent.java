package net.talvomex.cpe.typecomponent;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

import net.talvomex.cpe.model.TypeInstance;

/**
 * Test double that stores the value and the enabled flag in public fields so tests can read them
 * directly.
 */
class MockTypeComponent extends TypeComponent {
	public Object value;
	public boolean isEnabled;
	
	/**
	 * Constructor for a TypeComponent associated with an AttributeInstance.
	 * @param tInstance - reference to the InstanceAttribute that this attribute-value TypeComponent is a
	 * part of and it's value setting behavior (model stuff)
	 */
	public MockTypeComponent(TypeInstance tInstance) {
		super(tInstance);
	}
	
	/**
	 * Only records the flag, since no widgets exist.
	 */
	protected void internalSetEnabled(boolean enabled) {
		isEnabled = enabled;
	}

	/** returns null */
	public String getDependency() {
		return null;
	}

	/** returns null */
	public String getFullyQualifiedName() {
		return null;
	}

	/** returns null */
	public Dimension getPreferredSize() {
		return null;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
	public int getFill() {
		return GridBagConstraints.NONE;
	}
	
	protected void createComponent() {}
	
	public int getIndentation() {
	    return 0;
	}	
	
	/**
	 * Always reports initialized even though createComponent builds nothing.
	 */
	protected boolean isInitialized() {
	    return true;
	}
}
