package net.talvomex.cpe.view;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A ComboBox that supports two 'Values':
 * The Model Value, which is the Item selected, and the Display Value, which is a cosmetic override
 * for the Model Value. This ComboBox also supports inputing the Model Value manually in edit mode 
 * and will convert this manual input to the Display Value assuming a 1:1 mapping exists.
 */
public class MappedComboBox extends UnselectedComboBox {

	// Maps between Model Values and MappedComboValues.
	// Keys: Strings of the Model Values.
	// Values: MappedComboValues
	private HashMap valuesMap = new HashMap(0);
	
	/**
	 * Constructor.
	 * @param modelValuesList list of Strings of the Model values, which are the underlying values that the Model 
	 * will use. The String View for the ComboBox is obtained by performing a lookup on this List
	 * to obtain the correct <code>displayValuesList</code> String.
	 * @param displayValuesList list of Strings of the Display Values, which are what the
	 * ComboBox will use for its displayed Object.
	 */
	public MappedComboBox(List modelValuesList, List displayValuesList) {
		// If the sizes of model and display values are not equal, 
		// assume that there is no Description. 
		if (modelValuesList.size() != displayValuesList.size()) {
			// With mismatched sizes each item is labelled by its own model value. For example, 3
			// model values and 2 display values give three items showing the model values.
			displayValuesList = modelValuesList;
		}
		
		Iterator modelIter = modelValuesList.iterator();
		Iterator viewIter = displayValuesList.iterator();
		// Both lists now have equal size, so viewIter never runs out first. A duplicate model
		// value overwrites its map entry but still adds a second item.
		while (modelIter.hasNext()) {
			String modelValue = (String)modelIter.next();
			String displayValue = (String)viewIter.next();
			MappedComboValue newMappedComboVal = new MappedComboValue(modelValue, displayValue);
			valuesMap.put(modelValue, newMappedComboVal);
			
			// Now add the pair (view, model) value.
			addItem(newMappedComboVal);
		}
		
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComboBox#getSelectedItem()
	 */
	public Object getSelectedItem() {
		// Returns the display string rather than the MappedComboValue, or an empty string when
		// nothing is selected.
		Object selValue = super.getSelectedItem();
		
		if (selValue == null) {
			return "";
		}
		else {
			return selValue.toString();
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComboBox#setSelectedItem(java.lang.Object)
	 */
	public void setSelectedItem(Object newItem) {
		Object objToSelect = null;
		if(newItem instanceof MappedComboValue)
		{
			objToSelect = newItem;
		}
		else if(newItem != null)
		{
			// Plain values are matched against display strings, not model values. An unmatched or
			// null value clears the selection.
			Iterator values = valuesMap.values().iterator();
			while(values.hasNext())
			{
				MappedComboValue value = (MappedComboValue)values.next();
				if(newItem.equals(value.toString()))
				{
					objToSelect = value;
					break;
				}
			}
		}
		super.setSelectedItem(objToSelect);
	}
	
	/**
	 * Set the selected Item if the Model Value <code>modelValue</code> is found in a 
	 * Model Values List of this creator.
	 * @param modelValue the Model value which to set as the Selected Item.
	 */
	public void setSelectedModelItem(String modelValue) {
		// An unknown model value leaves the current selection unchanged.
		MappedComboValue mappedComboValue = (MappedComboValue) valuesMap.get(modelValue);
		if (mappedComboValue != null) {
			super.setSelectedItem(mappedComboValue);
		}
	}
	
	/**
	 * Get the the Model Value of the Selected Item.
	 * @return the the Model Value of the Selected Item.
	 */
	public String getSelectedModelItem() {
		// Uses the superclass because the override above returns a String, which the cast below
		// would reject.
		Object selectedComboVal = super.getSelectedItem();

		if (selectedComboVal == null) {
			return "";
		}

		return ((MappedComboValue) selectedComboVal).getValue();
	}
	
}
