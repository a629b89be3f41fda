package net.talvomex.gui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A ListDataModel whose items each have a check box (drawn by {@link CheckBoxListCellRenderer},
 * toggled by {@link CheckBoxListCellEditor}). The checked state belongs to the item, not to its
 * row, so it stays with the item when the rows change.
 */
public class CheckBoxListDataModel extends ListDataModel {

    private Set selectedValues = new HashSet();

    /**
     * Creates an empty model with nothing checked.
     */
    public CheckBoxListDataModel() {
        super();
    }

    /**
     * @param index a row
     * @return whether the item of that row is checked
     */
    public boolean isSelected(int index) {
        return selectedValues.contains(get(index));
    }

    /**
     * Checks or unchecks the item of a row.
     *
     * @param index a row
     * @param selected the new state
     */
    public void setSelected(int index, boolean selected) {
        Object value = get(index);
        if (selected) {
            selectedValues.add(value);
        } else {
            selectedValues.remove(value);
        }
        fireContentsChanged(this, index, index);
    }

    /**
     * Checks exactly the given items (values not in the list are remembered but not shown).
     *
     * @param values the items to check
     */
    public void setSelected(List values) {
        selectedValues = new HashSet(values);
        fireAllChanged();
    }

    /**
     * @return the checked items, in list order
     */
    public List getSelected() {
        List selected = new ArrayList();
        for (int i = 0; i < size(); i++) {
            if (isSelected(i)) {
                selected.add(get(i));
            }
        }
        return selected;
    }

    /**
     * Unchecks every item.
     */
    public void clearSelections() {
        selectedValues.clear();
        fireAllChanged();
    }

    /**
     * @return true when no item of the list is checked
     */
    public boolean isEmptySelection() {
        return getSelected().isEmpty();
    }

    /**
     * @return a copy of all the items, checked or not, in list order
     */
    public List getOriginalList() {
        List all = new ArrayList(size());
        for (int i = 0; i < size(); i++) {
            all.add(get(i));
        }
        return all;
    }

    /**
     * Removes every item and forgets which were checked.
     */
    public void clear() {
        selectedValues.clear();
        super.clear();
    }

    private void fireAllChanged() {
        fireContentsChanged(this, 0, Math.max(0, size() - 1));
    }
}
