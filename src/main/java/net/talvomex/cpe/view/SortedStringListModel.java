package net.talvomex.cpe.view;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.DefaultListModel;

/**
 * A list model that will keep its elements sorted.  Elements are
 * inserted at their sorted position, so adding elements after
 * construction will always maintain the sorted order.
 */
public class SortedStringListModel extends DefaultListModel
{
    /**
     * Returns the comparator used to sort the elements on the list,
     * comparing their string forms case-insensitively.
     */
	public Comparator getComparator()
	{
		// Orders elements by case-insensitive toString, e.g. "apple" < "Banana" < "cherry".
		// "Apple" and "apple" compare equal, so only the first one added is kept.
		return new Comparator()
		{
			public int compare(Object arg0, Object arg1)
			{
				return arg0.toString().compareToIgnoreCase(arg1.toString());
			}
			public boolean equals(Object obj)
			{
				return false;
			}
		};
	}

	
	/**
	 * Add an element to the sorted list.
	 */
	public void addElement(Object obj)
	{
		int index = 0;
		
		// Given that elements will only be added through this call,
		// and no other method, then the list will always be sorted.
		// When the element cannot be found, the binarySearch method
		// will pass back the insertion point of the element, however
		// the value it sends back is negated, and then decremented.
		// so, it needs to be reversed with: index = -index - 1;
		// once it is reversed, then add the new element that was
		// being searched for, to keep the list sorted.
		try
		{
			// binarySearch needs the list already sorted by this comparator. A miss returning -3
			// gives insertion index -(-3) - 1 = 2.
			index = Arrays.binarySearch(toArray(), obj, getComparator());
		}
		catch (Exception e)
		{
			// Any failure in the search, for example an element whose toString throws, drops obj
			// without adding it.
			return;
		}

		// only add the new element if it does not exist in the list
		if (index < 0)
		{
			index = -index - 1;
			add(index, obj);
		}
	}
	
	/**
	 * Set an element in the list for a given index.
	 * @param obj
	 * @param index
	 */
	public void setElementAt(Object obj, int index)
	{
		// Given that elements will only be added through this call,
		// and no other method, then the list will always be sorted.
		// There should not be a need to search for the element
		// in the list.
		
		// Remove the element at index, and then add the new element
		// in the correct spot to maintain order in the list.
		removeElementAt(index);
		// The new element lands at its sorted position, which may differ from index. If it equals
		// an existing element, it is not added and the list ends up one element shorter.
		addElement(obj);
	}
}
