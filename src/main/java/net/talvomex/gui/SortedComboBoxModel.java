/*
 * Keeps combo box entries in comparator order. Each element is inserted before the first existing
 * entry that compares greater than it. By default entries are ordered by their lowercased
 * toString.
 */
package net.talvomex.gui;

import java.util.Collection;
import java.util.Comparator;

import javax.swing.DefaultComboBoxModel;

@SuppressWarnings("rawtypes")
public class SortedComboBoxModel extends DefaultComboBoxModel {
	
	private Comparator comparator = null;

	@SuppressWarnings("unchecked")
	public SortedComboBoxModel() {
		this(new StringComparator());
	}

	public SortedComboBoxModel(Comparator aComparator) {
		super();
		comparator = aComparator;
	}

	@SuppressWarnings("unchecked")
	public SortedComboBoxModel(Object[] items) {
		this(new StringComparator());
		// Insert items into the combo box using the order defined by the
		// comparator
		for (int i = 0; i < items.length; i++) {
			addElement(items[i]);
		}
	}

	@SuppressWarnings("unchecked")
	public SortedComboBoxModel(@SuppressWarnings("unchecked") Collection items) {
		this(items.toArray());
	}

	/**
	 * Repaints one row after its element changes, but does not move the element to a new sorted
	 * position.
	 */
	public void refresh(int index){
		fireContentsChanged(this, index, index);
	}

	/**
	 * Insert the object in the correct order
	 * 
	 * @param element the object to be inserted
	 */
	public void addElement(Object element) {
		int size = getSize();
		// Linear scan. An element equal to existing ones goes after them, so equal entries keep
		// their insertion order.
		for (int i = 0; i < size; i++) {
			Object current = getElementAt(i);
			if (comparator.compare(element, current) < 0) {
				insertElementAt(element, i);
				return;
			}
		}
		insertElementAt(element, size);
	}

	static class StringComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			String lowStr1 = o1.toString().toLowerCase();
			String lowStr2 = o2.toString().toLowerCase();

			return lowStr1.compareTo(lowStr2);
		}
	}
}
