package net.talvomex.gui.grid;

import net.talvomex.gui.table.ColumnSelectionPanel;

/**
 * The panel of a grid table's "Add/Remove Columns" dialog: a check box per column, to show or hide
 * it, and buttons to order the columns. Columns that cannot be removed or that the rows are grouped
 * by are greyed out. The table changes on {@link #commitColumnChanges()}.
 */
public class GridColumnSelectionPanel extends ColumnSelectionPanel {

    /**
     * @param model the grid table's model
     */
    public GridColumnSelectionPanel(GridTableModel model) {
        super(new GridTableColumnSelectionListModel(model), new DefaultCheckBoxListCellRenderer());
        SetToggleAction(new DefaultToggleAction(list, this, model));
    }
}
