package net.talvomex.gui.table;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The scroll pane of a table.
 */
public class TableScrollPane extends JScrollPane
{
    /**
     * @param table - the table to scroll.
     */
    public TableScrollPane(JTable table)
    {
        super(table);
    }

    /**
     * Removes the pane's border, for a table that fills a panel with a border of its own.
     * @return this pane.
     */
    public TableScrollPane turnOffBorder()
    {
        setBorder(BorderFactory.createEmptyBorder());
        return this;
    }
}
