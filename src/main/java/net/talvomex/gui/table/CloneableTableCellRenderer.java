/*
 * Exposes a public clone on a default table cell renderer by delegating to the inherited
 * field-copying clone.
 */
package net.talvomex.gui.table;

import javax.swing.table.DefaultTableCellRenderer;

public class CloneableTableCellRenderer extends DefaultTableCellRenderer implements Cloneable {
    public CloneableTableCellRenderer() {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
