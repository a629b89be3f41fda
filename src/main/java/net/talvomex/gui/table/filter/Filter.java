package net.talvomex.gui.table.filter;

import org.jdom.Element;

/**
 * A filter on the values of one table column. A row stays visible only when the filter of every
 * filtered column accepts the row's value in that column.
 *
 * @see FilterUI
 * @see FilterTableModel#filter()
 */
public interface Filter
{
    /**
     * @return the name of the FilterUI that made this filter; the FilterModel keeps the filter
     *         under this name.
     */
    public String getFilterViewName();

    /**
     * @return an XML form of this filter, which the FilterUI of the same view name reads back in
     *         {@link FilterUI#restoreFilter(Element)}.
     */
    public Element toElement();

    /**
     * @param value the value of a cell in the filtered column.
     * @return <b>true</b> if the row may stay visible, <b>false</b> to hide it.
     */
    public boolean filter(Object value);
}
