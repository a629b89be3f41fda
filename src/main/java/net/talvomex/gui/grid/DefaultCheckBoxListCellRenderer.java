/*
 * Check-box list renderer for a GridTableColumnSelectionListModel: each column shows its header
 * text and a tick from the model's displayed flag, and its box is disabled when the model says it
 * cannot be removed.
 */
package net.talvomex.gui.grid;

import java.awt.Component;

import javax.swing.JList;

import net.talvomex.gui.CheckBoxListCellRenderer;

class DefaultCheckBoxListCellRenderer extends CheckBoxListCellRenderer {
	
	public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		GridTableColumnSelectionListModel model = (GridTableColumnSelectionListModel)list.getModel();
		SortableTableColumn col = (SortableTableColumn)value;
		box.setEnabled(model.canBeRemoved(col));
		setSelected(model.isColumnDisplayed(col));
		setText(col.getHeaderValue().toString());
		// Selection colours apply only when the row is selected and the list itself is enabled;
		// otherwise the list's normal colours are used.
		if (isSelected && list.isEnabled())
			setCellColors(list.getSelectionForeground(), list.getSelectionBackground());
		else
			setCellColors(list.getForeground(), list.getBackground());
		return this;
	}

	protected String renderValue(Object value) {
		return ((SortableTableColumn) value).getHeaderValue().toString();
	}
}
