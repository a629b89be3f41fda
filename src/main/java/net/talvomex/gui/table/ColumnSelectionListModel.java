/*
 * Holds an editable copy of a selectable column model's column order and visibility for a list
 * view. The constructor snapshots the hideable columns and those shown now, and move and
 * setDisplayColumn edit only these two lists. While editing, they keep the shown list in the full
 * list's relative order. Nothing reaches the model until modifySelectableTableColumnModel writes
 * the shown columns back, in that order, as a view state.
 */
package net.talvomex.gui.table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.table.TableColumn;

import net.talvomex.gui.grid.SortableTableColumn;

/**
 * getSize and getElementAt are overridden to read allColumns, so the list storage inherited from
 * DefaultListModel stays unused.
 */
public class ColumnSelectionListModel extends DefaultListModel {
    SelectableTableColumnModel model;
    List allColumns;
    List displayedColumns;

    public ColumnSelectionListModel(SelectableTableColumnModel model) {
        this.model = model;

        /* create list of all columns */
        allColumns = getAllColumnsFromModel();

        /*  create list of displayed columns */
        displayedColumns = new ArrayList();
        Iterator i = allColumns.iterator();
        while(i.hasNext()) {
            TableColumn col = (TableColumn) i.next();
            if (model.isColumnDisplayed(col))
                displayedColumns.add(col);
        }
    }

    private List getAllColumnsFromModel() {
        List order = new ArrayList();
        for (int i = 0; i < model.getAllColumCount(); i++) {
            TableColumn column = model.getColumnByModelIndex(i);
            // A SortableTableColumn is kept only when it reports itself removable, and any other
            // column is kept. Columns that cannot be removed therefore never appear in this list
            // and cannot be moved or hidden here.
            if ((!(column instanceof SortableTableColumn)) || ((column instanceof SortableTableColumn)&&(((SortableTableColumn)column).isRemovable())))
                order.add(column);
        }
        return order;
    }

    /* ########## implmement DefaultListModel ########## */
    public int getSize() {
        return allColumns.size();
    }

    public Object getElementAt(int index) {
        return allColumns.get(index);
    }

    public void move(TableColumn col, int index) {
        allColumns.remove(col);
        allColumns.add(index, col);
        updateDisplayedColumnOrder();
        fireContentsChanged(this, 0, allColumns.size() -1);
    }

    /**
     * Walks allColumns in order and reinserts each shown column at the next slot, so the shown
     * list follows the new order. For example, with allColumns [B,A,C] and shown [A,B], B goes to
     * slot 0 and A to slot 1, giving [B,A].
     */
    private void updateDisplayedColumnOrder() {
        int index = -1;
        Iterator i = allColumns.iterator();
        while (i.hasNext()) {
            TableColumn col = (TableColumn)i.next();
            if (displayedColumns.contains(col)) {
                displayedColumns.remove(col);
                displayedColumns.add(++index, col);
            }
        }
    }

    public boolean isColumnDisplayed(TableColumn col) {
        return displayedColumns.contains(col);
    }

    /*
     * This method will display/hide (add/remove) this column.
     * @return true if the operation was successfull
     */
    public boolean setDisplayColumn(TableColumn col, boolean display) {
        int index = allColumns.indexOf(col);
        /* column not in model */
        if (index < 0) {
            return false;
        }
        if (display && !displayedColumns.contains(col)) {
            /* Remarks: If column order is changed, which is not yet reflected by the model applied to the tableModel
            * this does not reflect the new order automatically but add the column "automatically" to the list.
            */
            int insertionIndex = 0;
            for (int i = 0; i < allColumns.size(); i++) {
                TableColumn column = (TableColumn) allColumns.get(i);
                if (column == col) {
                    break;
                }
                if (displayedColumns.contains(column))
                    insertionIndex += 1;
            }
            displayedColumns.add(insertionIndex, col);
            fireContentsChanged(this, 0, allColumns.size() -1);
            return true;
        }
        /* removal is only possible while more than one column is displayed */
        if (!display && displayedColumns.size() > 1) {
            displayedColumns.remove(col);
            fireContentsChanged(this, 0, allColumns.size() -1);
            return true;
        }
        return false;
    }

    /**
     * Returns a copy, so callers cannot alter the shown list held here.
     */
    public List getDisplayedColumns(){
        return new ArrayList(displayedColumns);
    }

    public void modifySelectableTableColumnModel() {
        SelectableColumnViewState viewState = new SelectableColumnViewState();
        for (int i = 0; i < displayedColumns.size(); i++) {
            TableColumn col = (TableColumn)displayedColumns.get(i);
            viewState.addTableColumnState(col);
        }
        model.restoreState(viewState, true);
    }
}
