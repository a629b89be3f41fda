package net.talvomex.cml.ESPlugin;

/**
 * This class manages labels that show up in the client. Labels are looked up
 * from a language specific resource bundle. These values represent the key
 * to look up the actual values.
 */
public class PropertyConstants {

	// Control IDs
	public static final String SUNDAY = "Sunday";
	/**
	 * Each value is a resource bundle key. Changing one requires the same key in every language
	 * bundle.
	 */
	public static final String MONDAY = "Monday";
	public static final String TUESDAY = "Tuesday";
	public static final String WEDNESDAY = "Wednesday";
	public static final String THURSDAY = "Thursday";
	public static final String FRIDAY = "Friday";
	public static final String SATURDAY = "Saturday";
	public static final String AM = "AM";
	public static final String PM = "PM";
	public static final String BLACK_FILLED_CELL = "BlackFilledCell";
	public static final String WHITE_FILLED_CELL = "WhiteFilledCell";
	public static final String CLEAR_ALL = "ClearAll";
	public static final String FILL_ALL = "FillAll";
	public static final String EMPTY_SCAN_WINDOW = "EmptyScanWindowsWarning";
	/**
	 * Used by the next start date component whenever no date can be computed.
	 */
	public static final String NOT_AVAILABLE = "NotAvailable";

	// Next Start Date Type Component fields
	public static final String HOUR_ABBREVATION = "HourAbbrevation";
	public static final String DAY_ABBREVATION = "DayAbbrevation";
	public static final String WEEK_ABBREVATION = "WeekAbbrevation";
	/**
	 * Looks up the "YearAbbrevation" key, so the bundles must define that key.
	 */
	public static final String MONTH_ABBREVATION = "YearAbbrevation";
	public static final String NOT_IN_SCAN_CYCLE = "NotInScanCycle";
	public static final String HOURS = "Hours";
	public static final String DAYS = "Days";
	public static final String WEEKS = "Weeks";
	public static final String MONTHS = "Months";

	// Policy Editing UI
	public static final String ADD_BUTTON = "Add";
	public static final String EDIT_BUTTON = "Edit";
	public static final String DELETE_BUTTON = "Delete";
	public static final String SAVE_BUTTON = "Save";
	public static final String CANCEL_BUTTON = "Cancel";
	public static final String FILENAME = "Filename";
	public static final String POLICY_TYPES_LABEL = "PolicyTypes";
	public static final String POLICIES_LABEL = "Policies";
	public static final String INVALID_POLICY = "InvalidPolicy";
	public static final String INVALID_POLICY_TITLE = "InvalidPolicyTitle";
	public static final String IP_COUNT = "IpCount";

}
