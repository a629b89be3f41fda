package net.talvomex.gui;

import java.util.List;

/**
 * Gives the order in which a {@link SortedListDataModel} keeps its items.
 */
public interface ListDataSorter {

    /**
     * @return every value that may be shown, in display order
     */
    public List getSortedAvailableValues();
}
