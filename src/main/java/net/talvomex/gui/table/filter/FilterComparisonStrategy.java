package net.talvomex.gui.table.filter;

/**
 * Turns a cell value or a choice into the value a filter compares, so that a filter can compare
 * one property of the objects in a column.
 *
 * @see DefaultFilterComparisonStrategy
 * @see MultiChoiceFilter
 */
public interface FilterComparisonStrategy
{
    /**
     * @param obj a cell value or a filter choice.
     * @return the value to compare.
     */
    public Object getComparisonValue(Object obj);
}
