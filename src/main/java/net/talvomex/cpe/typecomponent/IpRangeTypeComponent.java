/*
 * Edits an IP range as start and end address fields joined by a dash label, each field using an IP
 * address document. getValue packs the two texts into an IpRange and setValue unpacks one. Focus
 * changes in either field reach the validation listener until dispose removes it.
 */
package net.talvomex.cpe.typecomponent;

import java.awt.GridBagConstraints;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import net.talvomex.cpe.IpRange;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.util.IPAddressDocument;

public class IpRangeTypeComponent extends TypeComponent {
	private JTextComponent startIpField;
	private JTextComponent endIpField;
	
	/**
	 * Constructor for an IpRangeType
	 * @param tInstance - reference to the complextype that this attribute-value TypeComponent is a
	 * part of and it's value setting behavior (model stuff)
	 */
	public IpRangeTypeComponent(TypeInstance tInstance) {
		super(tInstance);
	}
	
	public IpRangeTypeComponent(TypeInstance tInstance, ErrorTracker tracker) {
		this(tInstance); 
	}
	
	/** @see TypeComponent#createComponent() */
	protected void createComponent() {
		startIpField = createIpField("StartIp");
		getPanel().add(startIpField);
		getPanel().add(new JLabel(" - "));
		endIpField = createIpField("EndIp");
		getPanel().add(endIpField);
	}
	
	/**
	 * Each call makes a new 12-column field and registers the validation listener on it, so every
	 * field created here must be unregistered in dispose.
	 */
	protected JTextField createIpField(String name) {
		JTextField field =     new JTextField(12);
		field.setDocument(new IPAddressDocument());
		field.setName(name);
		field.addFocusListener((FocusListener)getValidationListener());
		return field;
	}
	
	/** @see TypeInstance#dispose() */
	public void dispose() {
		super.dispose();
		
		// Start and end fields are created together, so one null check covers both.
		if (startIpField != null) {
			startIpField.removeFocusListener((FocusListener)getValidationListener());
			endIpField.removeFocusListener((FocusListener)getValidationListener());
		}
	}
	
	/** @see TypeComponent#getFill() */
	public int getFill() {
	    return GridBagConstraints.NONE;
	}
	

	/** @see TypeComponent#getValue() */
	public Object getValue() {
		// Builds the range from the raw field texts without checking their order or format.
		return new IpRange(startIpField.getText(), endIpField.getText());
	}
	
	public void setValue(Object startEndIps) {
	    // The value must be an IpRange. toString is called on both ends, so a null start or end
	    // throws a NullPointerException.
	    IpRange ipRange = (IpRange) startEndIps;
		startIpField.setText((ipRange.getStartIp()).toString());
		endIpField.setText((ipRange.getEndIp()).toString());
	}
}
