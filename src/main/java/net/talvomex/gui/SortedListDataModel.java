package net.talvomex.gui;

import java.util.List;

/**
 * A ListDataModel that keeps its items in the order of a {@link ListDataSorter}'s values: an item
 * is inserted before the first item that comes after it there, whatever index it is added at.
 * Items the sorter does not know go to the end, in the order they were added.
 */
public class SortedListDataModel extends ListDataModel {

    private ListDataSorter sorter;

    /**
     * @param sorter gives the order
     */
    public SortedListDataModel(ListDataSorter sorter) {
        this.sorter = sorter;
    }

    /**
     * Inserts the item at its sorted place; <code>index</code> is not used.
     */
    public void add(int index, Object element) {
        List order = sorter.getSortedAvailableValues();
        int rank = rank(order, element);
        int position = size();
        for (int i = 0; i < size(); i++) {
            if (rank(order, get(i)) > rank) {
                position = i;
                break;
            }
        }
        super.add(position, element);
    }

    private static int rank(List order, Object item) {
        int rank = order.indexOf(item);
        return rank < 0 ? Integer.MAX_VALUE : rank;
    }
}
