package net.talvomex.gui.grid;

import java.text.Collator;
import java.util.Comparator;

import javax.swing.table.TableColumn;

/**
 * A column of a {@link GenericTreeTableModel} that knows whether the user may remove, group by
 * and sort by it, whether it is hidden from column selection, and how it sorts: its comparator
 * orders the tree's nodes (leaves by their value in this column, groups by their group value) in
 * the column's current direction.
 * <p>
 * A hidden column (such as the tree column) is neither sortable nor groupable.
 */
public class SortableTableColumn extends TableColumn {

    /** Orders nodes by this column; also holds the direction. */
    DelegateToggableComparator comparator;

    private boolean removable = true;

    private boolean groupable = true;

    private boolean sortable = true;

    private boolean hidden = false;

    /**
     * @param modelIndex the column's index in the wrapped table model
     */
    public SortableTableColumn(int modelIndex) {
        super(modelIndex);
        comparator = new DelegateToggableComparator(new ValueComparator(), this, true);
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public boolean isGroupable() {
        return groupable && !hidden;
    }

    public void setGroupable(boolean groupable) {
        this.groupable = groupable;
    }

    public boolean isSortable() {
        return sortable && !hidden;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    /**
     * @return true if the column is left out of column selection
     */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isSortedAscending() {
        return comparator.isAscending();
    }

    public void setAscending() {
        comparator.setAscending();
    }

    public void setDescending() {
        comparator.setDescending();
    }

    /**
     * Reverses the direction.
     */
    public void flipComparison() {
        comparator.flipComparison();
    }

    /**
     * @return the comparator of the tree nodes (or plain values) by this column, in its direction
     */
    public Comparator getComparator() {
        return comparator;
    }

    /**
     * Orders cell values: null first, strings by the default locale's collator, other Comparables
     * by compareTo, anything else (or values compareTo rejects) by their text, ignoring case.
     */
    static class ValueComparator implements Comparator {
        public int compare(Object value1, Object value2) {
            if (value1 == value2) {
                return 0;
            }
            if (value1 == null) {
                return -1;
            }
            if (value2 == null) {
                return 1;
            }
            if (value1 instanceof String && value2 instanceof String) {
                return Collator.getInstance().compare(value1, value2);
            }
            if (value1 instanceof Comparable) {
                try {
                    return ((Comparable) value1).compareTo(value2);
                } catch (ClassCastException e) {
                    // different kinds of values: fall back to their text
                }
            }
            return value1.toString().compareToIgnoreCase(value2.toString());
        }
    }
}
