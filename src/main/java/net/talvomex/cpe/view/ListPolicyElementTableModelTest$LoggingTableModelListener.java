/*
 * Keeps only the most recent TableModelEvent in a public field, overwriting any earlier one.
 */
package net.talvomex.cpe.view;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class LoggingTableModelListener implements TableModelListener {
    public TableModelEvent event;

    public void tableChanged(TableModelEvent e) {
        event = e;
    }
}
