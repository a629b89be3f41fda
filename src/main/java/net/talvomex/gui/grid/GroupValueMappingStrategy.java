package net.talvomex.gui.grid;

/**
 * Maps a cell value to the value a {@link GridTableModel} groups and sorts by, so that values that
 * should fall in one group map to equal values.
 */
public interface GroupValueMappingStrategy {

    /**
     * @param valueAt a value of the wrapped table model
     * @return the value to group by
     */
    public Object transformValue(Object valueAt);
}
