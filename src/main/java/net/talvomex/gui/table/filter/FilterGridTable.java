package net.talvomex.gui.table.filter;

import java.awt.event.MouseEvent;

/**
 * A filter view over a grid table, told the column under the mouse when the table opens its popup
 * menu, so that the popup's filter and sort actions work on that column.
 *
 * @see FilterGridTableFactory#createTable(FilterModel, FilterGridTable)
 */
public interface FilterGridTable
{
    /**
     * @param event - the mouse event that opens the popup.
     */
    public void setCurrentColumnFromPopupLocation(MouseEvent event);
}
