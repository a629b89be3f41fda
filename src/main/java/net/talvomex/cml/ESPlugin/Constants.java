package net.talvomex.cml.ESPlugin;

/**
 * A place to put common java constants
 */
public class Constants {
	
	/**
	 * Shared single-character separators used when splitting or joining values.
	 */
	public static final String COMMA_SEPERATOR = ",";
	
	public static final String DASH_SEPERATOR = "-";
	
	public static final String SEMI_COLON_SEPERATOR = ";";

}
