/*
 * Base for type components that put subclass-built data fields next to an "ALL" checkbox.
 * createComponent calls createDataFields first, so those fields sit left of the strut and checkbox
 * it then adds. Each click flips the stored ALL state, pushes it to the model through
 * synchronizeModelAndValidate, and then re-enables or disables the fields and realigns the box.
 * getValue and setValue pick between the string "ALL" and the subclass's field value. The checkbox
 * exists only after createComponent, so getValue, setValue and internalSetEnabled need that call
 * to have run first.
 */
package net.talvomex.cpe.plugins.network;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JCheckBox;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * This component provides a mechanism for a user to explicitly select ALL
 * rather than trying to specify values that include every available item:
 *
 *                              ___
 *  [_______________________]   (_)(ALL)
 *
 *
 */
public abstract class AllCheckboxTypeComponent extends TypeComponent
{
	public static final String ALL_CHECKBOX_NAME = "AllCheckbox";

	private JCheckBox allCheckBox;
	/**
	 * Holds the ALL state, and the checkbox is set from it rather than read back into it; it
	 * starts false.
	 */
	private boolean allCheckSelectedState;
	/**
	 * Only reported through isAllowList; nothing in this class reads it otherwise.
	 */
	private boolean allowList;

	public AllCheckboxTypeComponent(TypeInstance relatedInstance,
	                                boolean allowList)
	{
		super(relatedInstance);

		this.allowList = allowList;
	}

	public AllCheckboxTypeComponent(TypeInstance relatedInstance,
	                                ErrorTracker errorTracker,
	                                boolean allowList)
	{
		this(relatedInstance, allowList);
	}

	/**
	 * Hooks each subclass supplies; enableDataFields is driven by shouldEntryFieldBeEnabled, and
	 * getDataFieldValue is consulted only while ALL is clear.
	 */
	protected abstract void createDataFields();
	protected abstract void enableDataFields(boolean enabledValue);
	protected abstract void setDataFieldValue(Object value);
	protected abstract Object getDataFieldValue();

	protected void createComponent()
	{
		createDataFields();

		AbstractAction action = new AbstractAction(I18n.get("GUI", "UI.SingleLineStringWithAll"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// The state and model change first, and the widgets then follow the stored state.
				advanceAllCheckedState();
				syncTextFieldAndAllCheckBox();
			}
		};

		getPanel().add(Box.createHorizontalStrut(7));

		allCheckBox = new JCheckBox(action);
		allCheckBox.setName(ALL_CHECKBOX_NAME);
		// Mirrors the stored state, which is false for a new component.
		allCheckBox.setSelected(allCheckSelectedState);
		getPanel().add(allCheckBox);
	}

	private void advanceAllCheckedState()
	{
		allCheckSelectedState = !allCheckSelectedState;
		synchronizeModelAndValidate();
	}

	private void syncTextFieldAndAllCheckBox()
	{
		enableDataFields(shouldEntryFieldBeEnabled());
		allCheckBox.setSelected(allCheckSelectedState);
	}

	private boolean shouldEntryFieldBeEnabled()
	{
		// Both conditions must hold: if the whole component is disabled while ALL is clear, the
		// fields stay disabled.
		return !allCheckSelectedState && isComponentEnabled();
	}

	public Object getValue()
	{
		// Reads the widget, which the sync methods keep equal to allCheckSelectedState.
		if (allCheckBox.isSelected())
		{
			// The result is a plain String here, not the subclass's value type.
			return "ALL";
		}
		else
		{
			return getDataFieldValue();
		}
	}

	public void setValue(Object value)
	{
		// Any object whose string form is "ALL" selects the box, and a null value throws
		// NullPointerException. Other values clear the ALL state and fill the data fields.
		if ("ALL".equals(value.toString()))
		{
			allCheckSelectedState = true;
			syncTextFieldAndAllCheckBox();
		}
		else
		{
			allCheckSelectedState = false;
			syncTextFieldAndAllCheckBox();
			setDataFieldValue(value);
		}
	}

	protected void internalSetEnabled(boolean enabledValue)
	{
		super.internalSetEnabled(enabledValue);

		// The field enablement is worked out again because shouldEntryFieldBeEnabled reads
		// isComponentEnabled, which has just changed.
		syncTextFieldAndAllCheckBox();
	}

	public boolean isAllowList()
	{
		return allowList;
	}
}
