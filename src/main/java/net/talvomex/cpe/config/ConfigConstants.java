/*
 * Shared delimiters and sentinel values for config strings: commas between items, colons before
 * sub-items, and -1 for an unset width.
 */
package net.talvomex.cpe.config;

public class ConfigConstants {

    public static final String ITEM_DELIMITER = ",";
    public static final String SUBITEM_DELIMITER = ":";
    public static final int UNSPECIFIED_WIDTH = -1;
    public static final String ASCENDING = "asc";
    public static final String DESCENDING = "desc";
    public static final String NOT_SORTED = "";
    public static final String RELATIVE_IDENTIFIER = "%";

}
