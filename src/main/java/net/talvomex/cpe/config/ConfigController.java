package net.talvomex.cpe.config;

import java.util.HashSet;

import net.talvomex.cpe.CpeAppletUtils;

/**
 * Static controller that supports the reading and writing of configuration
 * information. The config controller delegates the writing of the information to the
 * active ConfigStorageStrategy (AppletConfigStorage or FileConfigStorage).
 * Two types of config information are currently supported:
 * <ul>
 *    <li>transient table settings for grouping, display order, sort order</li>
 *    <li>ui specific settings for frames and dialogs</li>
 * </ul>
 * <p>Note that two levels of data is supported for the table - default and user.
 * User level settings are saved by the storage, and default settings are supplied
 * by the caller as a default TableConfig.
 */
public class ConfigController {
    
    /**
     * Chosen by init() from the static initializer. Every read, write and commit goes through it.
     */
    private static ConfigStorageStrategy configStore;

    private static final String
         TABLE_GROUPING_COLUMN_KEY = ".TABLE.GROUPING"
        ,TABLE_COLUMN_INFO_KEY = ".TABLE.COLUMN.INFO"
        ,TABLE_SORT_ORDER = ".TABLE.SORT.ORDER"
        ,DIALOG_DIMENSION = ".DIALOG.DIMENSION"
    ;

    /**
     * docKeys listed here read as null and drop their writes.
     */
    private static final HashSet configDisabled = new HashSet();

    static {init();}

    // --------------------------------------------------------------------------------
    // Public static methods
    // --------------------------------------------------------------------------------

    public static void init() {
        // consider getting a boolean value from a static method on the machine config class
        if (CpeAppletUtils.isAppletRunning()) {
            configStore = new AppletConfigStorage();
        } else {
            configStore = new FileConfigStorage();
        }
    }

    /**
     * Passing true adds docKey. False never removes a docKey that was added earlier.
     */
    public static void setConfig(String docKey, boolean disabled) {
	if (disabled) {
	    configDisabled.add(docKey);
	}
    }

    /**
     * Only FileConfigStorage persists anything. Until commit, its writes exist only in memory.
     */
    public static void commit() throws Exception {
        configStore.commit();
    }

    public static void write(String docKey, String elementKey, String keyName, String value) {
	if (!configDisabled.contains(docKey)) {
	    configStore.write(docKey, elementKey, keyName, value);
	}
    }

    public static String read(String docKey, String elementKey, String keyName) {
	String output = null;
	if (!configDisabled.contains(docKey)) {
	    output = configStore.read(docKey, elementKey, keyName);
	}
        return output;
    }

    /**
     * Mutates origConfig: parts equal to the defaults are cleared before writing. Those parts are
     * then written as empty strings, so they read back as empty and the defaults apply again.
     */
    public static void writeTable(TableConfig origConfig, TableConfig defaultConfig) {
	/*
	 * Write the difference BETWEEN the original configuration and default configuration as the
	 * user config.  Don't write anything if they are the same.
	 */
	origConfig.removeMatchingSubordinateConfig(defaultConfig);
        write(origConfig.getDocKey(), origConfig.getElementKey(), TABLE_GROUPING_COLUMN_KEY, origConfig.getGroupingOrderStr());
        write(origConfig.getDocKey(), origConfig.getElementKey(), TABLE_SORT_ORDER, origConfig.getSortOrderStr());
        write(origConfig.getDocKey(), origConfig.getElementKey(), TABLE_COLUMN_INFO_KEY, origConfig.getDisplayOrderStr());
    }

    /**
     * Reads the information associated with the docKey and elementKey and returns
     * a representation of the data as a TableConfig.
     */
    public static TableConfig readTable(TableConfig defaultConfig) {
        // Each of these may be null for a disabled docKey or a missing entry. TableConfig treats
        // null as empty.
        String displayOrderStr = read(defaultConfig.getDocKey(), defaultConfig.getElementKey(), TABLE_COLUMN_INFO_KEY);
        String groupingStr = read(defaultConfig.getDocKey(), defaultConfig.getElementKey(), TABLE_GROUPING_COLUMN_KEY);
        String sortOrderStr = read(defaultConfig.getDocKey(), defaultConfig.getElementKey(), TABLE_SORT_ORDER);
	// mergeSubordinate fills only the parts that are still empty, so a stored part replaces the
	// whole default part.
	TableConfig userConfig = new TableConfig(defaultConfig.getDocKey(), defaultConfig.getElementKey(), groupingStr,
            sortOrderStr, displayOrderStr);
	// merge with defaults for any missing config elements
	userConfig.mergeSubordinate(defaultConfig);
        return userConfig;
    }

    public static void writeDialog(DialogConfig dialogConfig) {
	// Written as "width,height", e.g. "640,480".
	write(dialogConfig.getDocKey(), dialogConfig.getElementKey(), DIALOG_DIMENSION, dialogConfig.getDimensionString());
    }

    /**
     * An unset or disabled entry gives width and height of -1.
     */
    public static DialogConfig readDialog(String docKey, String elementKey) {
	String dimensionStr = read(docKey, elementKey, DIALOG_DIMENSION);
	return new DialogConfig(docKey, elementKey, dimensionStr);
    }

}
