package net.talvomex.cpe.plugins.network;

import java.awt.GridBagConstraints;
import java.awt.event.FocusListener;

import javax.swing.text.JTextComponent;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.SwingUtils;

/**
 * TypeComponent that extends the AllCheckboxTypeComponent to
 * include a single line text entry field for the value.
 * 
 *
 */
public class SingleLineStringWithAllTypeComponent extends AllCheckboxTypeComponent {

	/**
	 * constant data values about the component
	 */
	private int maxLength;
	private int displayLength = -1; //unlimited
	
	/**
	 * Access to the data value display component.
	 */
	protected JTextComponent entryField;

	public SingleLineStringWithAllTypeComponent(TypeInstance m, int maxLength, boolean enableList) {
		super(m, enableList);
		this.maxLength = maxLength;
		// Replaces the -1 default. getFill stretches the field only while this width is -1.
		displayLength = SwingUtils.getWidthInCharacters(this);
	}

	public SingleLineStringWithAllTypeComponent(TypeInstance m, ErrorTracker e, int maxLength, boolean enableList) {
		this(m, maxLength, enableList);
	}

	/* (non-Javadoc)
	 * @see net.talvomex.cpe.plugins.network.AllCheckboxTypeComponent#createDataFields()
	 */
	protected void createDataFields() {
		entryField = new SingleAndRangeJTextField(maxLength, displayLength, isAllowList());
		getPanel().add(entryField);
		// Validation runs on focus events. The validation listener must implement FocusListener,
		// or this cast throws ClassCastException.
		entryField.addFocusListener((FocusListener) getValidationListener());
		entryField.setName("TextField");
	}
	
	/**
	 * Only a list-enabled field without a width limit fills its cell in both directions. Others
	 * keep their preferred size.
	 */
	public int getFill() {
		if(isAllowList() && displayLength == -1)
			return GridBagConstraints.BOTH;			
		else
			return GridBagConstraints.NONE;			
	}

	/**
	 * Enables or disables the text entry field.
	 * @param allowed true if the component can determin that the field is editable such as
	 * through the "ALL" property.  In some cases the data item will not be editable.
	 */
	protected void enableDataFields(boolean allowed) {
		SwingUtils.setTextComponentEnabled(entryField, allowed);
	}

	/* (non-Javadoc)
	 * @see net.talvomex.cpe.plugins.network.AllCheckboxTypeComponent#setDataFieldValue(java.lang.Object)
	 */
	protected void setDataFieldValue(Object value) {
		// The value is shown through toString, so a null value throws NullPointerException.
		entryField.setText(value.toString());
	}

	/* (non-Javadoc)
	 * @see net.talvomex.cpe.plugins.network.AllCheckboxTypeComponent#getDataFieldValue()
	 */
	protected Object getDataFieldValue() {
		return entryField.getText();
	}

}
