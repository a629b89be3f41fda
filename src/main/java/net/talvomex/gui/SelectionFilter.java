package net.talvomex.gui;

import java.util.Collection;

/**
 * Chooses which of the available items an {@link OrderedSelectionChooser} shows.
 */
public interface SelectionFilter {

    /**
     * @param allItems the available items, in display order
     * @return the items to show, in the same order
     */
    public Collection filterItems(Collection allItems);
}
