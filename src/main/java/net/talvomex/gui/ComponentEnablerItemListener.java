package net.talvomex.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * ComponentEnablerItemListener enables or disables components when
 * a value is selected or not.  The ItemListener is called for ComboBoxes or 
 * RadioButtonGroups.
 * 
 *
 */


public class ComponentEnablerItemListener
	implements ItemListener
{
	Object dependantValue;
	List    dependantList;
	/**
	 * True means the dependants are enabled when the item equals dependantValue; false inverts
	 * that.
	 */
	boolean equalToDependantValue =
		true;

	/**
	 * Construct a ComponentEnablerItemListener.
	 * 
	 * @param dependant A JComponent that dynamically becomes enabled or disabled
	 * @param dependantValue the value of the combo box that will trigger
	 *         the listener to change the enabled state of the dependant.
 	 */
	
	public ComponentEnablerItemListener(JComponent dependant,
			                            Object dependantValue)
	{
		this.dependantList = new ArrayList();
		this.dependantList.add(dependant);
		this.dependantValue = dependantValue;
	}

	/**
	 * Construct a ComponentEnablerItemListener.
	 * 
	 * @param dependant A JComponent that dynamically becomes enabled or disabled
	 * @param dependantValue the value of the combo box that will trigger
	 *         the listener to change the enabled state of the dependant.
	 * @param equalToDepedantValue whether the ItemListener enables on 
	 *         equality of the item value and the dependant value or not
 	 */	
	public ComponentEnablerItemListener(JComponent dependant,
			                            Object dependantValue,
			                            boolean equalToDepedantValue)
	{
		this.dependantList = new ArrayList();
		this.dependantList.add(dependant);
		this.dependantValue = dependantValue;
		this.equalToDependantValue = equalToDepedantValue;
	}
	/**
	 * Construct a ComponentEnablerItemListener.
	 * 
	 * @param dependantValue the value of the combo box that will trigger
	 *         the listener to change the enabled state of the dependant.
	 * @param equalToDependantValue whether the ItemListener enables on 
	 *         equality of the item value and the dependant value or not
 	 */	
	
	public ComponentEnablerItemListener(Object dependantValue,boolean equalToDependantValue)
	{
		// Starts with no dependants; add them with addDependant.
		dependantList = new ArrayList();
		this.dependantValue = dependantValue;
		this.equalToDependantValue = equalToDependantValue;
	}

	/**
	 * Called every time a new selection is made in the combo box.
	 * 
	 * If the equality of the item and the dependantValue matches
	 * equalToDependantValue, the dependants are enabled.
	 * 
	 * Otherwise, the dependants are disabled.
	 * 
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	
	public void itemStateChanged(ItemEvent e)
	{
		// Both SELECTED and DESELECTED events arrive here and are treated alike. For a combo box
		// the new item's selection follows the old item's deselection, so the new item sets the
		// final state.
		Object val = e.getItem();
		disableBasedOnValue(val);
	}
	
	private void disableBasedOnValue(Object val)
	{
		// Enabled exactly when the equality test matches equalToDependantValue. With
		// dependantValue "Other", true enables on "Other" and disables on anything else; false
		// does the reverse.
		if (val.equals(dependantValue) == equalToDependantValue)
			enableComponents(true);
		else
			enableComponents(false);		
	}
	
	private void enableComponents(boolean enabled)
	{
		for (Iterator depIt = dependantList.iterator(); depIt.hasNext();)
		{
			JComponent comp = (JComponent)depIt.next();
			comp.setEnabled(enabled);
			enableLabelFor(comp, enabled);
		}
	}
	
	private void enableLabelFor(JComponent comp, boolean enabled)
	{
		// JLabel.setLabelFor stores the label under this client property, so a label tied to the
		// component is enabled and disabled along with it.
		JComponent label =
			(JComponent)comp.getClientProperty("labeledBy");
		if (label != null)
			label.setEnabled(enabled);
	}
	
	public void addDependant(JComponent comp)
	{
		dependantList.add(comp);
	}

}
