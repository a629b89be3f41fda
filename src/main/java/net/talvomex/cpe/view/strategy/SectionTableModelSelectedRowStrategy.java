package net.talvomex.cpe.view.strategy;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.view.ListPolicyElementController;
import net.talvomex.gui.grid.GenericTreeTable;
import net.talvomex.gui.grid.SectionTable;

public class SectionTableModelSelectedRowStrategy extends GenericTreeTableModelSelectedRowStrategy {

    public SectionTableModelSelectedRowStrategy(GenericTreeTable grid, ListPolicyElementController c) {
        super(grid, c);
    }

    private SectionTable getSectionTable() {
        return (SectionTable) super.table;
    }

    /**
     * add the element to the model and notify the section table
     * of the added row.
     */
    public int add(CompositePolicyElement element) {
        // The model add runs first so its returned index can be passed to the section table. A
        // full data-changed event follows.
        int index = super.add(element);

        getSectionTable().rowAdded(index);

        controller.getTableModel().fireTableDataChanged();

        return index;
    }

    /**
     * remove the view rows from the model
     */
    public void remove(int viewRows[]) {
        // Removal is left entirely to the section table; the base removal is not called.
        getSectionTable().rowsRemoved(viewRows);
        controller.getTableModel().fireTableDataChanged();
    }


    /**
     * Move the current row to the row indicated.
     *
     * @param sourceRow the view row to move.
     * @param desinationRow the view row to move to.
     */
    public void move(int sourceRow, int desinationRow) {
        boolean moveValid = false;

        // Only the direction is used: the section table moves the row up or down, regardless of
        // the destination distance. Equal rows attempt no section move and fall through to the
        // base move.
        if (desinationRow > sourceRow) {
            moveValid = getSectionTable().moveRowDown(sourceRow);
        } else if (sourceRow > desinationRow) {
            moveValid = getSectionTable().moveRowUp(sourceRow);
        }

        if (!moveValid) {
            // the section table did not move it, let the model handle it
            super.move(sourceRow, desinationRow);
        }
    }

    /**
     * regroup the model data
     */
    public void refreshTableModel() {
        getSectionTable().getSectionTableModel().regroupAndFire();
    }

    public int[] getRemovableModelRows(int[] viewRows) {
        List lst = new ArrayList(viewRows.length);
        for (int i = 0; i < viewRows.length; i++) {
            // View rows with no model row (-1) are dropped, so the result can be shorter than the
            // input.
            int row = table.getModelRowIndex(viewRows[i]);
            if (row != -1) {
                lst.add(new Integer(row));
            }
        }

        int rows[] = new int[lst.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((Integer) lst.get(i)).intValue();
        }

        return rows;
    }

    public boolean removeViewRows(int[] viewRows) {
        return getSectionTable().removeSections(viewRows);
    }


    public boolean shouldEnableMoveUp() {
        return getSectionTable().shouldEnableMoveUp();
    }

    public boolean shouldEnableMoveDown() {
        return getSectionTable().shouldEnableMoveDown();
    }

    public boolean shouldEnableRemove() {
        // Removal needs both the selected elements and the section table to allow it.
        if (super.shouldEnableRemove()) {
            return getSectionTable().shouldEnableRemove();
        } else {
            return false;
        }
    }


}
