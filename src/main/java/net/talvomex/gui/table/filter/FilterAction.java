/*
 * Opens the filter editor of an AbstractFilterTable for the filter view named by the action's
 * currentFilterView value, with a localized default label or a caller-given name.
 */
package net.talvomex.gui.table.filter;

import java.awt.event.ActionEvent;

import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.i18n.I18n;

/**
 * Action which opens a filter editor for the relevant column.
 * 
 * @see Action#putValue(String, Object)
 */
public class FilterAction extends EnablingAction {

    AbstractFilterTable filterTable;

    public FilterAction(AbstractFilterTable table) {
        super(I18n.getInstance().getString("FilterByAction"));
        this.filterTable = table;
    }

    public FilterAction(String name, AbstractFilterTable filterTable) {
        super(name);
        this.filterTable = filterTable;
    }

    /*
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     * @see AbstractFilterTable#getSelectFilterAction()
     */
    public void actionPerformed(ActionEvent e) {
        // The view name must be stored with putValue before the action fires; without it null is
        // passed.
        filterTable.openFilterEditor((String) getValue("currentFilterView"));
    }

}
