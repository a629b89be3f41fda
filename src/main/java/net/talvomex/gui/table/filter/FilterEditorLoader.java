package net.talvomex.gui.table.filter;

/**
 * Told when a filter table opens its filter editor, before the editor reads the filters, so that
 * the filter views can be filled (for instance with the choices of the current rows).
 */
public interface FilterEditorLoader
{
    /**
     * Called before the filter editor opens.
     */
    public void openFilterEditor();
}
