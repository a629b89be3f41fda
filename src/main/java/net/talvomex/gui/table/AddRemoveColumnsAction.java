package net.talvomex.gui.table;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.table.filter.AbstractFilterTable;

/**
 * Lets the user choose which columns of a filter table are shown, and in which order, in a
 * ColumnSelectionPanel; OK applies the choice to the table's column model.
 */
public class AddRemoveColumnsAction extends EnablingAction
{
    AbstractFilterTable table;

    /**
     * @param name - the action's name, also the title of its dialog.
     * @param icon - the action's icon, or null.
     * @param table - the filter table whose columns are chosen.
     */
    public AddRemoveColumnsAction(String name, Icon icon, AbstractFilterTable table)
    {
        super(name, icon);
        this.table = table;
    }

    /**
     * Shows the column selection dialog and commits the changes on OK.
     */
    public void actionPerformed(ActionEvent e)
    {
        ColumnSelectionPanel panel = new ColumnSelectionPanel(table.getColumnModel());
        StandardDialog dialog = StandardDialog.createOkCancel(table, panel, null);
        dialog.setTitle((String) getValue(Action.NAME));
        if (dialog.showDialog() == StandardDialog.OK_OPTION)
        {
            panel.commitColumnChanges();
        }
    }
}
