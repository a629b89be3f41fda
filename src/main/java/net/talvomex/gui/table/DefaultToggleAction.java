package net.talvomex.gui.table;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.table.TableColumn;

/**
 * Shows or hides the column selected in the list of a {@link ColumnSelectionPanel}.
 */
class DefaultToggleAction extends AbstractAction {
    JList list;
    ColumnSelectionPanel panel;

    public DefaultToggleAction(JList list, ColumnSelectionPanel panel) {
        this.list = list;
        this.panel = panel;
    }

    /**
     * True while a column is selected in the list; computed on each call.
     */
    public boolean isEnabled() {
        return list.getSelectedValue() != null;
    }

    public void actionPerformed(ActionEvent e) {
        if (isEnabled()) {
            panel.toggleColumnDisplayed((TableColumn) list.getSelectedValue());
        }
    }
}
