/*
 * Renders each removable column in the column-selection list as a check box: the tick mirrors
 * ColumnSelectionModel's pending display flag, and the box is enabled only when canBeRemoved
 * allows it.
 */
package net.talvomex.gui.grid;

import java.awt.Component;

import javax.swing.JList;

import net.talvomex.gui.CheckBoxListCellRenderer;

public class ColumnSelectionCellRenderer extends CheckBoxListCellRenderer {
	
	

	public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The list must be backed by a ColumnSelectionModel; any other model throws
		// ClassCastException here.
		ColumnSelectionModel model = (ColumnSelectionModel)list.getModel();
		SortableTableColumn col = (SortableTableColumn)value;
		box.setEnabled(model.canBeRemoved(col));
		setSelected(model.isColumnDisplayed(col));
		return this;
	}

	protected String renderValue(Object value) {
		return ((SortableTableColumn) value).getHeaderValue().toString();
	}
}
