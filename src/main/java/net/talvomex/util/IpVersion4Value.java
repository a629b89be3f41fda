package net.talvomex.util;

public class IpVersion4Value extends DottedNumericValue {

	public static final IpVersion4Value EMPTY_IPV4_VALUE = new IpVersion4Value("");

	/** Constructor of class IpVersion4Value */
	public IpVersion4Value(String aValue) {
		super(aValue);
	}

	/**
	 * Returns an instance of IpVersion4Value from a String.
	 * @param valueStr String from which to generate an instance.
	 * @return the parsed value, or EMPTY_IPV4_VALUE if it is empty or invalid.
	 */
	public static IpVersion4Value stringToIpVersion4ValueValue(String valueStr) {
		if (valueStr.length() == 0) {
			return EMPTY_IPV4_VALUE;
		}

		try {
			return new IpVersion4Value(valueStr);
		} catch (NumberFormatException nfe) {
			return EMPTY_IPV4_VALUE;
		} catch (IllegalArgumentException iae) {
			return EMPTY_IPV4_VALUE;
		}
	}
	/**
	 * Not supported for IP version 4 values.
	 * @param valueStr ignored.
	 * @throws NumberFormatException always.
	 */
	public static DottedNumericValue stringToDottedNumericValue(String valueStr) {
		throw new NumberFormatException();
	}

	// Each part must be at most 255; its number is shifted up by one.
	protected long convertSubValueToNumber(String subValue) {		
		if (Integer.parseInt(subValue) <= 255	&& subValue != null
			&& subValue.length() != 0) {
			return super.convertSubValueToNumber(subValue) + 1;
		}
		throw new IllegalArgumentException();
	}


	/**
	 * @see net.talvomex.util.DottedNumericValue#getMaxSubVersions()
	 */
	protected int getMaxSubVersions() {
		return 4;
	}

}
