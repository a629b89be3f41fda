package net.talvomex.cpe.plugins;

import java.util.List;

/**
 *  Handler for results of a list import from a non standard format
 */
public interface ListItemImportHandler {
    /**
     * Receives the items read by an import.
     */
    void listItemsLoaded(List items);

    /**
     * Receives the cause when an import fails.
     */
    void error(Throwable t);
}
