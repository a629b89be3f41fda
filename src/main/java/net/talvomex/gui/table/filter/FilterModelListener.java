package net.talvomex.gui.table.filter;

import java.util.EventListener;

/**
 * Told when the filters of a FilterModel are saved from the editor.
 */
public interface FilterModelListener extends EventListener
{
    /**
     * Called before the filters change; the model still holds the old filters.
     * @param model - the model whose filters change.
     */
    public void filterChangeRequested(FilterModel model);

    /**
     * Called after the filters changed.
     * @param model - the model whose filters changed.
     */
    public void filterChanged(FilterModel model);
}
