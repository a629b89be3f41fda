/*
 * Port range editor: a start field and an end field separated by a dash label. getValue builds a
 * PortRange from the two texts, and setValue writes the range's two sides back into the fields.
 */
package net.talvomex.cpe.plugins.network;

import java.awt.GridBagConstraints;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.util.MaxUnsignedIntDocument;

public class PortRangeTypeComponent extends TypeComponent
{
	/**
	 * Limit given to each field's document.
	 */
	public static final int MAX_PORT = 65535;

	private JTextComponent startPortField;
	private JTextComponent endPortField;

	public PortRangeTypeComponent(TypeInstance relatedInstance)
	{
		super(relatedInstance);
	}

	public PortRangeTypeComponent(TypeInstance relatedInstance, ErrorTracker errorTracker)
	{
		this(relatedInstance);
	}

	protected void createComponent()
	{
		startPortField = createPortField("StartPort");
		getPanel().add(startPortField);

		getPanel().add(new JLabel(" - "));

		endPortField = createPortField("EndPort");
		getPanel().add(endPortField);
	}

	protected JTextField createPortField(String fieldName)
	{
		JTextField field = new JTextField(7);
		field.setDocument(new MaxUnsignedIntDocument(MAX_PORT));
		field.setName(fieldName);
		// The cast requires getValidationListener to return a FocusListener.
		field.addFocusListener((FocusListener)getValidationListener());
		return field;
	}

	public int getFill()
    {
        return GridBagConstraints.NONE;
    }

	public Object getValue()
	{
		// Empty fields become -1 sides, so two blank fields give a range whose string form is "".
		return new PortRange(startPortField.getText(), endPortField.getText());
	}

	public void setValue(Object value)
	{
		// The value must be a PortRange; any other type throws ClassCastException.
		PortRange portRange = (PortRange) value;
		startPortField.setText(portRange.getStartPort());
		endPortField.setText(portRange.getEndPort());
	}
}
