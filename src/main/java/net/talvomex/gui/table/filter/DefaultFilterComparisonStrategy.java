package net.talvomex.gui.table.filter;

/**
 * Comparison and filter strategy which retrieves the value in the FilterTableModel itself.
 * 
 * @see net.talvomex.gui.table.filter.FilterTableModel#getValueAt(int, int)
 */
public class DefaultFilterComparisonStrategy implements FilterComparisonStrategy {

    /**
     * Simply returns <code>obj</code>.
     * 
     * @return <code>obj</code>
     */
    public Object getComparisonValue(Object obj) {
        // Filters compare the cell value itself, with no conversion.
        return obj;
    }

}
