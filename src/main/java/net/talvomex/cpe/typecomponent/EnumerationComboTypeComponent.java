/*
 * Shows a restricted string as a combo box of its allowed model values. Each entry is drawn with
 * display text and an icon, both looked up from the related instance. Selection is read and set in
 * model values, so callers never handle display text.
 */
package net.talvomex.cpe.typecomponent;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import net.talvomex.cpe.model.EnumerationInterface;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.MappedComboBox;
import net.talvomex.cpe.view.MappedComboValue;
import net.talvomex.cpe.view.SwingUtils;

/**
 * Currently an instance of a restricted string. 
 * In the UI, these are offered a combo box.
 */
public class EnumerationComboTypeComponent extends ComboTypeComponent {
	
	public EnumerationComboTypeComponent(TypeInstance tinstance, List stringEnumerationConstraints) {
		super(tinstance, stringEnumerationConstraints);
	}
	
	public EnumerationComboTypeComponent(TypeInstance tinstance, ErrorTracker tracker, List stringEnumerationConstraints) {
		this(tinstance, stringEnumerationConstraints); 
	}

	/**
	 * relatedInstance must implement EnumerationInterface, or the cast in the loop throws a
	 * ClassCastException. Display values are built in the same order as the constraint list.
	 */
	protected JComboBox createComboBox(List stringEnumerationConstraints) {
		List modelDisplayValues = new ArrayList(stringEnumerationConstraints.size());
		
		for(Iterator iter = stringEnumerationConstraints.iterator(); iter.hasNext(); ) {
			String modelValue = (String)iter.next();
			String modelDisplayValue = ((EnumerationInterface) relatedInstance).getDisplayValue(modelValue);
			modelDisplayValues.add(modelDisplayValue);
		}
		
		MappedComboBox w = new MappedComboBox(stringEnumerationConstraints, modelDisplayValues);
		w.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// The superclass call sets the text, colours and selection look; only the icon is
				// added afterwards.
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Entries may arrive as MappedComboValue wrappers or as plain objects. Either way
				// the model value, not the display text, is used to look up the icon.
				String modelValue = value.toString();
				if(value instanceof MappedComboValue)
					modelValue = ((MappedComboValue) value).getValue();
				setIcon(relatedInstance.getIcon(modelValue));
				return this;
			}
		});
		w.setColumns(SwingUtils.getWidthInCharacters(this));
		
		return w;
	}

	public void setValue(Object value) {
		((MappedComboBox)valuesCombo).setSelectedModelItem((String)value);
	}

	public Object getValue() {
		// Returns the model value of the current selection, not its display text.
		return ((MappedComboBox)valuesCombo).getSelectedModelItem();
	}
}
