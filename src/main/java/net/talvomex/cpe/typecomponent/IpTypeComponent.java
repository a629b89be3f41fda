package net.talvomex.cpe.typecomponent;

import java.awt.GridBagConstraints;

import javax.swing.JTextField;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.util.IPAddressDocument;

public class IpTypeComponent extends SingleLineStringTypeComponent {
	/**
	 * Constructor for an IpType
	 * @param tInstance - reference to the complextype that this attribute-value TypeComponent is a
	 * part of and it's value setting behavior (model stuff)
	 */
	public IpTypeComponent(TypeInstance tInstance) {
		super(tInstance);
	}
	
	public IpTypeComponent(TypeInstance tInstance, ErrorTracker tracker) {
		this(tInstance); 
	}
	
	/** @see SingleLineStringTypeComponent#createTextField() */
	protected void createTextField() {
		JTextField field =     new JTextField(12);
		field.setDocument(new IPAddressDocument());
		this.entryField = field;
		
		getPanel().add(entryField);
	}
	
	/** @see TypeComponent#getFill() */
	public int getFill() {
	    // NONE keeps the field at its 12 columns instead of stretching it.
	    return GridBagConstraints.NONE;
	}
}
