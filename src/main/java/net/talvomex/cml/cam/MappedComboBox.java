/*
 * Combo box that shows display text while tracking model values. Each entry is a MappedComboValue
 * pairing a value with its display text, and valuesMap indexes those entries by value.
 * getSelectedItem and setSelectedItem work with the entry's toString text, while
 * setSelectedModelItem and getSelectedModelItem work with the model value.
 */
package net.talvomex.cml.cam;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.view.MappedComboValue;
import net.talvomex.cpe.view.UnselectedComboBox;

public class MappedComboBox extends UnselectedComboBox
{

	private HashMap<String, MappedComboValue> valuesMap = new HashMap<String, MappedComboValue>(0);

	public MappedComboBox(List values, List displayValues)
	{
		// When the two lists differ in size, the values themselves are used as display text.
		if( values.size() != displayValues.size() )
		{
			displayValues = values;
		}
		
		Iterator valuesIter = values.iterator();
		Iterator displayValuesIter = displayValues.iterator();
		
		while( valuesIter.hasNext() )
		{
			String value = (String)valuesIter.next();
			String displayValue = (String)displayValuesIter.next();
			
			MappedComboValue comboValue = new MappedComboValue( value, displayValue );
			// If a value repeats, the map keeps only the last entry, while both entries are still
			// added to the list.
			valuesMap.put( value, comboValue );
			addItem( comboValue );
		}
	}
	
	@Override
	public Object getSelectedItem()
	{
		Object item = super.getSelectedItem();
		// Returns an empty string instead of null when nothing is selected.
		return (item == null ? "" : item.toString() );
	}

	@Override
	public void setSelectedItem(Object item)
	{
		// A non-entry argument is matched against each entry's toString. Null, or text with no
		// match, clears the selection.
		Object itemToSet = null;
		
		if( item instanceof MappedComboValue )
		{
			itemToSet = item;
		}
		else if( item != null )
		{
			Iterator iter = valuesMap.values().iterator();
			while( iter.hasNext() )
			{
				MappedComboValue comboValue = (MappedComboValue)iter.next();
				if( item.equals( comboValue.toString() ) )
				{
					itemToSet = comboValue;
					break;
				}
			}
		}
		
		super.setSelectedItem( itemToSet );
	}

	public void setSelectedModelItem(String item)
	{
		// An unknown value leaves the current selection unchanged.
		MappedComboValue comboObj = valuesMap.get(item);
		if( comboObj != null )
		{
			super.setSelectedItem( comboObj );
		}
	}
	
	public String getSelectedModelItem()
	{
		Object selectedItem = super.getSelectedItem();
		if( selectedItem == null )
		{
			return "";
		}
		else
		{
			return ((MappedComboValue)selectedItem).getValue();
		}
	}

}
