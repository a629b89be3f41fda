/*
 * Holds a string of numeric parts separated by '.' or '_', ordered by a BigInteger computed once
 * in the constructor. Equality, hashing and compareTo all use that number, while toString returns
 * the text as given. Subclasses can change how each part is parsed and how many parts are allowed.
 */
package net.talvomex.util;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.StringTokenizer;

public class DottedNumericValue implements Comparable, Serializable {
	public final static DottedNumericValue EMPTY_DOTTED_NUMERIC_VALUE = new DottedNumericValue("");

	protected final String value;
	protected final BigInteger valueAsNumber;

	public DottedNumericValue(final String aValue) {
		this.value = aValue;
		this.valueAsNumber = convertValueToNumber();
	}

	/**
	 * Returns the shared empty value, instead of throwing, for empty text, text with too many
	 * parts, or text with an unparsable part.
	 */
	public static DottedNumericValue stringToDottedNumericValue(final String valueStr) {
		DottedNumericValue retVal = EMPTY_DOTTED_NUMERIC_VALUE;
		if (valueStr.length() != 0) {
			try {
				retVal = new DottedNumericValue(valueStr);
			} catch (final NumberFormatException nfe) {
				// Couldn't convert to a number so return EMPTY_DOTTED_NUMERIC_VALUE
			} catch (final IllegalArgumentException iae) {
				// Too many sub values so return EMPTY_DOTTED_NUMERIC_VALUE
			}
		}
		return retVal;
	}

	public int compareTo(final Object o) {
		final DottedNumericValue that = (DottedNumericValue) o;
		return this.valueAsNumber.compareTo(that.valueAsNumber);
	}

	public boolean equals(final Object o) {
		if (!(o instanceof DottedNumericValue)) {
			return false;
		}
		final DottedNumericValue that = (DottedNumericValue) o;
		return valueAsNumber.equals(that.valueAsNumber);
	}

	public int hashCode() {
		return valueAsNumber.hashCode();
	}

	public String toString() {
		return value;
	}

	/**
	 * Weights the first part by Long.MAX_VALUE (M) raised to the part limit and each later part by
	 * one power less, so with the default limit of 5, "1.2" becomes 1·M^5 + 2·M^4. Missing
	 * trailing parts count as zero, so "1.2" and "1.2.0" are equal.
	 */
	private BigInteger convertValueToNumber() {
		final StringTokenizer strTok = new StringTokenizer(value, "._");
		if (strTok.countTokens() > getMaxSubVersions()) {
			throw new IllegalArgumentException();
		}
		BigInteger retVal = BigInteger.valueOf(0);
		int curPos = getMaxSubVersions();
		while (strTok.hasMoreTokens()) {
			BigInteger subVersionValue = BigInteger.valueOf(Long.MAX_VALUE);
			subVersionValue = subVersionValue.pow(curPos);
			subVersionValue = subVersionValue.multiply(BigInteger.valueOf(convertSubValueToNumber(strTok.nextToken())));
			retVal = retVal.add(subVersionValue);
			curPos--;
		}
		return retVal;
	}

	protected long convertSubValueToNumber(final String subVersion) {
		return Long.parseLong(subVersion);
	}

	protected int getMaxSubVersions() {
		return 5;
	}
}
