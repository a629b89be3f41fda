/*
 * Edits an IP address and a mask as two text fields separated by a slash label, and reads and
 * writes them as an IpMask. The IP field uses an IP address document, and the mask field uses a
 * document bounded by 32. Both fields pass focus changes to the shared validation listener until
 * dispose detaches it.
 */
package net.talvomex.cpe.typecomponent;

import java.awt.GridBagConstraints;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import net.talvomex.cpe.IpMask;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.util.IPAddressDocument;
import net.talvomex.util.MaxUnsignedIntDocument;

public class IpMaskTypeComponent extends TypeComponent {
	/**
	 * Passed as the limit to the mask field's document.
	 */
	private static final int MAX_ALLOWED_MASK = 32;
	private JTextComponent ip;
	private JTextComponent mask;
	
	/**
	 * Constructor for an IpMask
	 * @param tInstance - reference to the complextype that this attribute-value TypeComponent is a
	 * part of and it's value setting behavior (model stuff)
	 */
	public IpMaskTypeComponent(TypeInstance tInstance) {
		super(tInstance);
	}
	
	public IpMaskTypeComponent(TypeInstance tInstance, ErrorTracker tracker) {
		this(tInstance); 
	}
	
	/** @see TypeComponent#createComponent() */
	protected void createComponent() {
		ip = createIpField("Ip");
		getPanel().add(ip);
		getPanel().add(new JLabel(" / "));
		mask = createMaskField("Mask");
		getPanel().add(mask);
	}
	
	protected JTextField createIpField(String name) {
		JTextField field =     new JTextField(12);
		field.setDocument(new IPAddressDocument());
		field.setName(name);
		// Registered so focus changes reach the validation listener; dispose removes it again.
		field.addFocusListener((FocusListener)getValidationListener());
		return field;
	}

	protected JTextField createMaskField(String name) {
		JTextField field =     new JTextField(3);
		field.setDocument(new MaxUnsignedIntDocument(MAX_ALLOWED_MASK));
		field.setName(name);
		field.addFocusListener((FocusListener)getValidationListener());
		return field;
	}
	
	/** @see TypeInstance#dispose() */
	public void dispose() {
		super.dispose();
		
		// Both fields are created together in createComponent, so checking mask alone covers ip as
		// well. A null mask means the panel was never built.
		if (mask != null) {
			mask.removeFocusListener((FocusListener)getValidationListener());
			ip.removeFocusListener((FocusListener)getValidationListener());
		}
	}
	
	/** @see TypeComponent#getFill() */
	public int getFill() {
	    return GridBagConstraints.NONE;
	}
	
		
	/** @see TypeComponent#getValue() */
	public Object getValue() {
		// Builds the value from the raw field texts; no parsing happens here.
		return new IpMask(ip.getText(), mask.getText());
	}
		
	public void setValue(Object value) {
		// The value must be an IpMask. The ip part is shown through toString, while the mask text
		// is set directly.
		IpMask im = (IpMask) value;
		ip.setText(im.getIp().toString());
		mask.setText(im.getMask());
	}
}
