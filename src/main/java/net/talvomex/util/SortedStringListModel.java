package net.talvomex.util;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.DefaultListModel;

/**
 * A list model that is kept sorted (ignoring case) when new items are added. An element equal to an existing one replaces it.
 */

public class SortedStringListModel extends DefaultListModel
{

    public
    SortedStringListModel()
    {
        super();
    }

    public Comparator
    getComparator()
    {
        // Orders elements by their toString values, ignoring case; binarySearch in addElement
        // depends on this order.
        Comparator comparator = new Comparator()
	{public int compare(Object o1, Object o2) {
                                String str1 = o1.toString();
                                String str2 = o2.toString();
                                return str1.compareToIgnoreCase(str2);
                            }
            public boolean equals(Object obj)
            {
                return false;
            }
	};

        return comparator;
    }

    public void
    addElement(Object element)
    {
        int location = 0;{
        try
        {
            // The search is only valid because every insertion goes through here and keeps the
            // list sorted. A null element makes compare throw, so it is dropped without notice.
            location = Arrays.binarySearch(toArray(), element, getComparator());
        }
        catch (Exception e)
        {
            // In the event of exception don't add it
            return;
        }
        if (location < 0)
        {
            // A negative result encodes the insertion point as -(point) - 1. For example, -3 means
            // insert at index 2.
            location = -location - 1;
            add(location, element);
        }
        else
        {
            // A case-insensitive match is replaced. The override below removes it and re-adds
            // element, which lands at the same sorted position.
            setElementAt(element, location);
            fireContentsChanged(this, location, location);
        }}
    }

    /**
     * The element goes where the comparator places it, not necessarily at index.
     */
    public void
    setElementAt(Object element, int index)
    {
        removeElementAt(index);
        addElement(element);
    }
}
