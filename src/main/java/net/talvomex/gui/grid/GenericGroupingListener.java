package net.talvomex.gui.grid;

import java.util.EventListener;

/**
 * Told by a {@link GenericTreeTableModel} when its grouping is reset to a flat list.
 */
public interface GenericGroupingListener extends EventListener {

    /**
     * All groups were removed.
     */
    public void groupsReset();
}
