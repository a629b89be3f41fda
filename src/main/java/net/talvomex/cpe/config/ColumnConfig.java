package net.talvomex.cpe.config;

import static net.talvomex.cpe.config.ConfigConstants.*;

/**
 * Encapsulates the configuration information associated with a given column.
 * Elements such as static width, relative width, sort order, and grouping
 * status are considered.
 */
public class ColumnConfig {

    /**
     * UNSPECIFIED_WIDTH (-1) marks a width as unset, and mergeSubordinate fills only unset fields.
     */
    private int staticWidth = UNSPECIFIED_WIDTH;
    private int relativeWidth = UNSPECIFIED_WIDTH;
    private String sortOrder = NOT_SORTED;
    private boolean isGrouped = false;
    private String columnIdentifier;

    public ColumnConfig(String columnIdentifier) {
	this.columnIdentifier = columnIdentifier;
    }
    public ColumnConfig(String columnIdentifier, int staticWidth, int relativeWidth, String sortOrder, boolean isGrouped) {
        this.staticWidth = staticWidth;
        this.relativeWidth = relativeWidth;
        // Lower-cased so that "DESC" matches DESCENDING ("desc"). A null sortOrder throws
        // NullPointerException here.
        this.sortOrder = sortOrder.toLowerCase();
        this.columnIdentifier = columnIdentifier;
        this.isGrouped = isGrouped;
    }

    // --------------------------------------------------------------------------------
    // Accessors
    // --------------------------------------------------------------------------------
    public int getStaticWidth() { return staticWidth; }
    public int getRelativeWidth() { return relativeWidth; }
    public void setStaticWidth(int width) { staticWidth = width; }
    public void setRelativeWidth(int width) { relativeWidth = width; }
    public String getSortOrder() { return sortOrder; }
    /**
     * Lower-cased for the same reason as in the constructor, and null throws here too.
     */
    public void setSortOrder(String sortOrder) { this.sortOrder = sortOrder.toLowerCase(); }
    public String getColumnIdentifier() { return columnIdentifier; }
    public boolean isGrouped() { return isGrouped; }
    public void setGrouped(boolean isGrouped) { this.isGrouped = isGrouped; }

    // --------------------------------------------------------------------------------
    // Public methods
    // --------------------------------------------------------------------------------

    /**
     * Returns whether the column is sorted in ascending order.
     */
    public boolean isAscendingOrder() {
	return (sortOrder.equals(ASCENDING))?true:false;
    }

    /**
     * Returns whether the column is sorted in descending order.
     */
    public boolean isDescendingOrder() {
	return (sortOrder.equals(DESCENDING))?true:false;
    }

    /**
     * Returns whether or not the column is sorted in any order whatsoever.
     */
    public boolean isUnordered() {
	// Any value other than "asc" or "desc", including NOT_SORTED, counts as unordered.
	return (!isDescendingOrder() && !isAscendingOrder());
    }

    // --------------------------------------------------------------------------------
    // Protected methods
    // --------------------------------------------------------------------------------

    /**
     * merge only if column config parameters have not already been set
     */
    protected void mergeSubordinate(ColumnConfig subordinate) {
        // This instance has precedence. Each field is copied from subordinate only while it is
        // still unset, and grouping can only change from false to true.
        if (getStaticWidth() == UNSPECIFIED_WIDTH) {
            setStaticWidth(subordinate.getStaticWidth());
        }
        if (getRelativeWidth() == UNSPECIFIED_WIDTH) {
            setRelativeWidth(subordinate.getRelativeWidth());
        }
        // A sort order that is neither ascending nor descending counts as unset and is
        // overwritten.
        if (isUnordered()) {
            setSortOrder(subordinate.getSortOrder());
        }
        if (!isGrouped()) {
            setGrouped(subordinate.isGrouped());
        }
    }

}
