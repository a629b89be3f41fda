package net.talvomex.gui.table;

import java.util.EventListener;

/**
 * Told by a {@link ColumnSelectionPanel} when the user shows or hides a column in it.
 */
public interface ColumnSelectionListener extends EventListener {

    /**
     * A column was shown or hidden in the panel; the table is changed only on commit.
     */
    public void columnSelectionChanged();
}
