package net.talvomex.cpe.config;

import static net.talvomex.cpe.config.ConfigConstants.*;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Encapsulates the configuration information associated with a given table.
 * Elements such as all columns, grouping order, sort order, and display order are
 * among the attributes handled by this class.
 */
public class TableConfig {
    
    // data structure to store the total column info
    protected ArrayList allColumns = new ArrayList(); // ColumnConfig
    /**
     * These lists hold column identifiers. Each identifier's ColumnConfig lives once in
     * allColumns, shared by all three orders.
     */
    protected ArrayList groupingOrder = new ArrayList(); // String
    protected ArrayList sortOrder = new ArrayList(); // String
    protected ArrayList displayOrder = new ArrayList(); // String
    private String docKey;
    private String elementKey;

    // whether any display column has a relative width
    private boolean containsRelativeColumnWidths = false;

    /**
     * Seeding order matters: an existing column keeps its set fields and only gains unset ones.
     * Grouping flags come first, then sort directions, then display widths.
     */
    public TableConfig(String docKey, String elementKey, String groupingOrderStr, String sortOrderStr, String displayOrderStr) {
	setDocKey(docKey);
	setElementKey(elementKey);
        seedTableGroupingColumns(groupingOrderStr);
        seedTableSortingColumns(sortOrderStr);
        seedTableDisplayColumns(displayOrderStr);
    }

    // --------------------------------------------------------------------------------
    // Accessors
    // --------------------------------------------------------------------------------

    public ColumnConfig getColumn(String columnIdentifier) {
        for (Iterator allCols = allColumns.iterator(); allCols.hasNext();) {
            ColumnConfig currCol = (ColumnConfig)allCols.next();
            // Identifiers match case-sensitively.
            if (currCol.getColumnIdentifier().equals(columnIdentifier)) {
                return currCol;
            }
        }
        // Returns null for an unknown identifier.
        return null;
    }

    protected void setDocKey(String docKey) { this.docKey = docKey; }
    protected void setElementKey(String elementKeyU) { this.elementKey = elementKeyU; }
    public String getDocKey() { return docKey; }
    public String getElementKey() { return elementKey; }
    public ColumnConfig[] getAllColumns() {
	ColumnConfig[] output = new ColumnConfig[allColumns.size()];
	output = (ColumnConfig[])allColumns.toArray(output);
        return output;
    }
    public ColumnConfig[] getGroupingOrder() {
        ColumnConfig[] retVal = new ColumnConfig[groupingOrder.size()];
        for (int i = 0; i < groupingOrder.size(); i++) {
            // Entries keep list order. An entry is null when its identifier has no ColumnConfig.
            retVal[i] = getColumn((String)groupingOrder.get(i));
        }
        return retVal;
    }
    /**
     * Replaces the list without touching allColumns.
     */
    public void setGroupingOrder(ArrayList order) { this.groupingOrder = order; }
    public ColumnConfig[] getSortOrder() {
        ColumnConfig[] retVal = new ColumnConfig[sortOrder.size()];
        for (int i = 0; i < sortOrder.size(); i++) {
            retVal[i] = getColumn((String)sortOrder.get(i));
        }
        return retVal;
    }
    public void setSortOrder(ArrayList order) { this.sortOrder = order; }
    public ColumnConfig[] getDisplayOrder() {
        ColumnConfig[] retVal = new ColumnConfig[displayOrder.size()];
        for (int i = 0; i < displayOrder.size(); i++) {
            retVal[i] = getColumn((String)displayOrder.get(i));
        }
	return retVal;
    }
    /**
     * e.g. [region, owner] gives "region,owner", and an empty list gives "".
     */
    public String getGroupingOrderStr() {
        String retVal = "";
        for (Iterator i = groupingOrder.iterator(); i.hasNext();) {
            retVal = new StringBuffer().append(retVal).append(i.next()).toString();
            if (i.hasNext()) {
                retVal = new StringBuffer().append(retVal).append(ITEM_DELIMITER).toString();
            }
        }
        return retVal;
    }
    /**
     * e.g. lastName ascending and docid descending give "lastName,docid:desc".
     */
    public String getSortOrderStr() {
        String retVal = "";
	for (Iterator i = sortOrder.iterator(); i.hasNext();) {
	    String colIdent = (String)i.next();
            retVal = new StringBuffer().append(retVal).append(colIdent).toString();
            if (getColumn(colIdent).isDescendingOrder()) {
                // ascending is the default, so only descending order is saved
                retVal = new StringBuffer().append(retVal).append(SUBITEM_DELIMITER).append(DESCENDING).toString();
            }
	    if (i.hasNext()) {
		retVal = new StringBuffer().append(retVal).append(ITEM_DELIMITER).toString();
	    }
	}
	return retVal;
    }
    public String getDisplayOrderStr() {
	String retVal = "";
	for (Iterator i = displayOrder.iterator(); i.hasNext();) {
	    String colIdent = (String)i.next();
            retVal = new StringBuffer().append(retVal).append(colIdent).toString();
	    ColumnConfig currCol = getColumn(colIdent);
	    // Only static widths are written, e.g. "name:120,notes" when notes has no static width.
	    // Relative widths are not written.
	    if (currCol.getStaticWidth() != UNSPECIFIED_WIDTH) {
		retVal = new StringBuffer().append(retVal).append(SUBITEM_DELIMITER).append(currCol.getStaticWidth()).toString();
	    }
	    if (i.hasNext()) {
		retVal = new StringBuffer().append(retVal).append(ITEM_DELIMITER).toString();
	    }
	}
	return retVal;
    }

    // --------------------------------------------------------------------------------
    // Public methods
    // --------------------------------------------------------------------------------

    /**
     * Iterates over the displayed columns and sets each relative column width to an absolute width using
     * the scaling factor.
     */
    public void convertRelativeColumnWidths(double scalingFactor) {
	// conserve processor power by not iterating over the columns if there's nothing to change
	if (!containsRelativeColumnWidths) {
	    // Set only when a display token contained '%', or when that flag was copied in
	    // mergeSubordinate.
	    return;
	}

	int absoluteWidthsSum = 0;
        ArrayList nonRelativeColumnIds = new ArrayList();

	// convert the relative elements
	ColumnConfig[] displayCols = getDisplayOrder();
	for (int i = 0; i < displayCols.length; i++) {
	    ColumnConfig currCol = displayCols[i];
	    if (currCol.getRelativeWidth() != UNSPECIFIED_WIDTH) {
		// relativeWidth is a percentage of scalingFactor. For example, 25 with 800 gives
		// (int)(800*0.25)=200, and fractions are truncated.
		double ratio = currCol.getRelativeWidth() * 0.01;
		int staticWidth = (int)(scalingFactor * ratio);
		absoluteWidthsSum += staticWidth;
		// Overwrites any static width but keeps relativeWidth, so a later call recomputes from the
		// new factor.
		currCol.setStaticWidth(staticWidth);
	    } else {
                nonRelativeColumnIds.add(currCol.getColumnIdentifier());
            }
        }

        if (nonRelativeColumnIds.size() > 0) {
        }
    }
    
    /**
     * Merges the subordinateConfig with this instance, where this instance has precedence.
     * @param subordinateConfig
     */
    public void mergeSubordinate(TableConfig subordinateConfig) {
	// A part is taken from the subordinate only when this part is wholly empty. The lists are
	// never combined.
	if (groupingOrder.isEmpty()) {
	    groupingOrder.addAll(subordinateConfig.groupingOrder);
	    // The merge adds the subordinate's columns without overriding fields already set here. For
	    // example, a stored direction survives while default widths fill unset ones.
	    updateAllColumns(subordinateConfig.getGroupingOrder());
	}
	if (sortOrder.isEmpty()) {
	    sortOrder.addAll(subordinateConfig.sortOrder);
	    updateAllColumns(subordinateConfig.getSortOrder());
	}
	if (displayOrder.isEmpty()) {
	    displayOrder.addAll(subordinateConfig.displayOrder);
	    updateAllColumns(subordinateConfig.getDisplayOrder());
	    // The flag always travels with the display list it belongs to.
	    containsRelativeColumnWidths = subordinateConfig.containsRelativeColumnWidths;
	}
    }

    /**
     * Clears any ordering in this config that matches the subordinate config.
     */
    public void removeMatchingSubordinateConfig(TableConfig subordinateConfig) {
	// Parts are compared by their serialized strings. Order, descending flags and static widths
	// count; relative widths do not. Only the lists are cleared, and allColumns is kept.
	if (getGroupingOrderStr().equals(subordinateConfig.getGroupingOrderStr())) {
	    groupingOrder.clear();
	}
	if (getSortOrderStr().equals(subordinateConfig.getSortOrderStr())) {
	    sortOrder.clear();
	}
	if (getDisplayOrderStr().equals(subordinateConfig.getDisplayOrderStr())) {
	    displayOrder.clear();
	}
    }

    /**
     * Receives a String representing all existing table grouping columns and seeds them into
     * the tableConfig's allColumns and groupingOrder.
     */
    private void seedTableGroupingColumns(String groupingOrderStr) {
        StringTokenizer tokens;

        // Null or empty leaves grouping empty, so mergeSubordinate can supply the defaults.
        if (isEmptyOrNull(groupingOrderStr)) {
            return;
        }

        // StringTokenizer skips empty items, so "a,,b" yields a and b.
        tokens = new StringTokenizer(groupingOrderStr, ITEM_DELIMITER);

        while (tokens.hasMoreElements()) {
            String currToken = (String)tokens.nextElement();

            // save off to groupingOrder
            groupingOrder.add(currToken);

            // save off to allCols
            updateAllColumns(new ColumnConfig(currToken, UNSPECIFIED_WIDTH, UNSPECIFIED_WIDTH, NOT_SORTED, true));
        }
    }

    /**
     * Receives a String representing all existing table sortings and seeds them into
     * the tableConfig's allColumns and sortOrder.
     */
    private void seedTableSortingColumns(String sortOrderStr) { // ex: lastName:asc,docid:desc,firstName
	StringTokenizer tokens;

	if (isEmptyOrNull(sortOrderStr)) {
	    return;
	}

	tokens = new StringTokenizer(sortOrderStr, ITEM_DELIMITER);

	while (tokens.hasMoreElements()) {
	    String newToken = (String)tokens.nextElement();
	    int tokInd = newToken.indexOf(SUBITEM_DELIMITER);
	    String colID, dir;
	    // The test is > 0, so ":desc" is taken whole as an ascending identifier.
	    if (tokInd > 0) {
		colID = newToken.substring(0, tokInd);
		// e.g. "name:DESC" reads as descending after lower-casing, while an unknown word such as
		// "up" counts as unordered.
		dir = newToken.substring(tokInd+1, newToken.length());
	    } else {
		colID = newToken;
		dir = ASCENDING;
	    }
	    sortOrder.add(colID);

	    // conserve some default config data - set to invalid since it won't be relevant
	    updateAllColumns(new ColumnConfig(colID, UNSPECIFIED_WIDTH, UNSPECIFIED_WIDTH, dir, false));
	}
    }

    /**
     * Receives a String representing all existing table columns and seeds them into
     * the tableConfig's allColumns and displayOrder.
     */
    private void seedTableDisplayColumns(String displayOrderStr) {
	StringTokenizer tokens;

	if (isEmptyOrNull(displayOrderStr)) {
	    return;
	}

	tokens = new StringTokenizer(displayOrderStr, ITEM_DELIMITER);

	String columnIdentifier;
	while (tokens.hasMoreElements()) {
	    int staticWidth = UNSPECIFIED_WIDTH, relativeWidth = UNSPECIFIED_WIDTH;
	    String newToken = (String)tokens.nextElement();
	    int tokInd = newToken.indexOf(SUBITEM_DELIMITER);
	    if (tokInd > 0) {
		columnIdentifier = newToken.substring(0,tokInd);
		newToken = newToken.substring(tokInd+1,newToken.length());

                // first stab at converting a string to an integer for the width
		try {
		    // e.g. "name:120" gives a static width of 120.
		    staticWidth = Integer.parseInt(newToken);
                } catch (NumberFormatException nfe) {
                    // see if it's a relative width:
                    tokInd = newToken.indexOf(RELATIVE_IDENTIFIER);
                    if (tokInd != -1) {
                        // e.g. "notes:25%" gives a relative width of 25. Non-numeric text before
                        // '%' throws NumberFormatException out of the constructor. With no '%',
                        // both widths stay unset.
                        relativeWidth = Integer.parseInt(newToken.substring(0, tokInd));
                        // mark that there are relative columns in the table
                        containsRelativeColumnWidths = true;
                    }
		}
	    } else {
		columnIdentifier = newToken;
	    }

	    // save the column info off to a new information packet for storage
            displayOrder.add(columnIdentifier);
            ColumnConfig storedConfig = new ColumnConfig(columnIdentifier, staticWidth, relativeWidth, NOT_SORTED, false);
            updateAllColumns(storedConfig);
	}
    }

    /**
     * Add the config to all columns OR merge if that column exists.
     */
    private void updateAllColumns(ColumnConfig newColConfig) {
        // Keeps one ColumnConfig per identifier, and the existing entry has precedence.
        ColumnConfig curr = getColumn(newColConfig.getColumnIdentifier());
        if (curr == null) {
            allColumns.add(newColConfig);
        } else {
            curr.mergeSubordinate(newColConfig);
        }
    }
    
    /**
     * Add the config to all columns OR merge if that column exists.
     */
    private void updateAllColumns(ColumnConfig[] newColConfigs) {
        for (int i = 0; i < newColConfigs.length; i++) {
            updateAllColumns(newColConfigs[i]);
        }
    }
    
    private static boolean isEmptyOrNull(String test) {
	// True for null or "".
	return !((test != null) && (!test.equals("")));
    }

}
