/*
 * Toggles, through the column selection panel, whether the column selected in a JList is
 * displayed. It acts only while a removable, ungrouped column is selected, and isEnabled is
 * recomputed from the current list selection on every call.
 */
package net.talvomex.gui.grid;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.table.TableColumn;

import net.talvomex.gui.table.ColumnSelectionPanel;

class DefaultToggleAction extends AbstractAction {
	JList list;
	ColumnSelectionPanel panel;
	GridTableModel model;

	public DefaultToggleAction(JList list, ColumnSelectionPanel panel, GridTableModel model) {
		this.list = list;
		this.panel = panel;
		this.model = model;
	}

	public boolean isEnabled() {
		SortableTableColumn col = (SortableTableColumn)list.getSelectedValue();
		return (col != null && col.isRemovable() && !model.isColumnGrouped(col));
	}

	public void actionPerformed(ActionEvent e) {
		if (isEnabled()) {
			TableColumn col = (TableColumn) list.getSelectedValue();
			panel.toggleColumnDisplayed(col);
		}
	}
}
