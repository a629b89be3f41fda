/*
 * Swing action that flips the display state of the column selected in a JList by passing it to a
 * ColumnSelectionPanel. Its enabled state is worked out again from the current selection each time
 * it is asked for, and actionPerformed checks it once more before toggling.
 */
package net.talvomex.gui.grid;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.table.TableColumn;

import net.talvomex.gui.table.ColumnSelectionPanel;

/**
 * Action that toggles the column selected in the list between displayed and not displayed,
 * through a ColumnSelectionPanel.
 */
class DefaultToggleAction extends AbstractAction 
{
    JList list;
    ColumnSelectionPanel panel;
    GridTableModel model;

    public DefaultToggleAction(JList list, ColumnSelectionPanel panel, GridTableModel model){
        this.list = list;
        this.panel = panel;
        this.model = model;
    }
    
    public boolean isEnabled() {
        SortableTableColumn col = (SortableTableColumn)list.getSelectedValue();
        // Uses the same rule as ColumnSelectionModel.canBeRemoved, and an empty selection also
        // disables the action.
        return (col != null && col.isRemovable() && !model.isColumnGrouped(col) ) ? true : false;
    }

    public void actionPerformed(ActionEvent e) {
        if (isEnabled()){
            TableColumn col = (TableColumn)list.getSelectedValue();
            panel.toggleColumnDisplayed(col);
        }
    }
    
}
