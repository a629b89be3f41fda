package net.talvomex.gui.table;

import java.util.EventListener;

/**
 * Told by a {@link SelectableTableColumnModel} before it changes the displayed columns on request
 * (for example when a saved column state is restored), so that the listener can save what depends
 * on the old columns.
 */
public interface SelectableTableColumnListener extends EventListener {

    /**
     * The displayed columns are about to change.
     */
    public void columnChangeRequested();
}
