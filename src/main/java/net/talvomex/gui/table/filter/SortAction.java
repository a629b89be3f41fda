package net.talvomex.gui.table.filter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.i18n.I18n;
import net.talvomex.util.Sortable;

/**
 * Creates a dialog allowing the user to define sorted columns in a <p>Sortable</p> implementation.
 *
 */
public class SortAction extends EnablingAction {

	Component parent;
	TableColumnModel columnModel;
	Sortable sortable;
	
	public SortAction(String name, Component parent, TableColumnModel columnModel, Sortable sortable) {
		super(name);
		this.columnModel = columnModel;
		this.sortable = sortable;
		this.parent = parent;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		//create the sort by panel in a standard dialog.
		SortByPanel panel = new SortByPanel(columnModel, sortable);
		StandardDialog dialog = StandardDialog.createOkCancel(parent, panel, null, new Object[]{panel.getClearAll()});
		dialog.setTitle(I18n.getInstance().getString("SortTitle"));
		
		if (dialog.showDialog()==StandardDialog.OK_OPTION) {
			//clear the current sort columns
			sortable.clearSortColumns();
			//retrieve the user defined sorting
			List list = panel.getSortedColumns();
			Iterator i = list.iterator();
			while (i.hasNext()) {
				//retreive the sorted column
				Object[] entry = (Object[]) i.next();
				TableColumn col = (TableColumn)entry[0];
				Boolean isAscending = (Boolean)entry[1];
				sortable.addSortColumn(col, isAscending);
			}
			//do the sorting
			sortable.sort();
		}
	}

}
