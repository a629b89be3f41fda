package net.talvomex.policy;

import java.util.StringTokenizer;

/**
 * Simple version object class. Maintains the number values in an array. Version may be any 
 * dot or _ delimited string of integers. The version parts are stored as decimals in an integer array.
 * Use {@link #trimLastDecimal()} to convert to lesser precision.
 */
public class NumericVersion implements Comparable {
    private int[] decimals;
    private Integer maxDecimals = null;
    
    /**
     * @param version Each decimal in the version must be int parsable
     * @throws NumberFormatException when a part of the version is not int parsable.
     */
    public NumericVersion(String version) {
        // StringTokenizer treats each character as a delimiter, so '\\', '.', '|' and '_' all
        // split. Empty tokens are skipped, so "2..1" gives [2, 1] and "" gives no parts.
        StringTokenizer tokenizer = new StringTokenizer(version, "\\.|_");
        decimals = new int[tokenizer.countTokens()];
        int i = 0;
        while(tokenizer.hasMoreTokens()) {
            decimals[i] = Integer.parseInt(tokenizer.nextToken());
            i++;
        }
    }
    
    /**
     * @param source
     * @param maxDecimalCount param of 1 means just the major decimal will be compared
     */
	public NumericVersion(NumericVersion source, int maxDecimalCount) {
		// Copies at most maxDecimalCount leading parts, e.g. "2.1.3" with 2 gives [2, 1].
		int decimalCount = Math.min(source.getDecimalCount(), maxDecimalCount);
		decimals = new int[decimalCount];
		for (int i = 0; i < decimalCount; i++) {
			decimals[i] = source.getDecimal(i);
		}
	}
    /**
     * @param index
     * @return Decimal or -1. Be aware that the length of the decimals may be trimmed to a shorter length.
     * @see {@link #getDecimalCount()}
     */
    public int getDecimal(int index) {
        // A part past the count reads as -1, which sorts below every parsed part.
        if (index > -1 && index < getDecimalCount())
            return decimals[index];
        else return -1;
    }
    
    protected void setDecimal(int index, int value) {
        if (index > -1 && index < getDecimalCount())
            decimals[index] = value;
    }

    /**
     * Decrements the supported precision by one in the array.
     * Used to compare version of different precision by trimming the unknown minor decimals.
     * Trims by one only.
     * @return if the trim was successful.  A fail would be no decimals left to trim.
     */
    public boolean trimLastDecimal() {
        int countBeforeTrim = getDecimalCount();
        // Only the visible count shrinks; the array is kept. At zero parts, further calls return
        // false.
        maxDecimals = new Integer(Math.max(0, getDecimalCount()-1));
        int countAfterTrim = getDecimalCount();
        return countBeforeTrim != countAfterTrim;
    }
    
    public int getDecimalCount() {
        return maxDecimals == null ? decimals.length : maxDecimals.intValue();
    }
    
    /**
     * Compares decimal number versions. The number of parts on each side does not need to match for this to work
     * @param o Version to compare to
     * @return -1 , 0 or 1 -- see {@link Comparable#compareTo(Object)}
     */
    public int compareTo(Object o) {
        NumericVersion version = (NumericVersion) o;
        return compareDecimal(version, 0);
    }
    
    /**
     * Positions missing on both sides compare equal (-1 == -1). A position missing on one side
     * only does not.
     */
    public boolean limitedEquals(NumericVersion version, int decimalLimit) {
    	for (int i = 0; i < decimalLimit; i++) {
			if( getDecimal(i) != version.getDecimal(i) ) return false;
		}
    	return true;
    }
    
    /**
     * Recursion stops at the longer version's count, and a missing part reads as -1, e.g.
     * 2.1.5 compared with 2.1 gives 1.
     */
    private int compareDecimal(NumericVersion version, int index) {
        int thisDecimal = getDecimal(index);
        int thatDecimal = version.getDecimal(index);
        if (thisDecimal > thatDecimal) return 1;
        else if (thisDecimal == thatDecimal)  {
            index = index  + 1;
            if (index >= Math.max(getDecimalCount(), version.getDecimalCount())) return 0; //equal
            else return compareDecimal(version, index); 
        } else return -1;
    }
    
    public String toFilenameExtension() {
        return combine("_");
    }
    
    private String combine(String delimit) {
        StringBuffer buffer = new StringBuffer();
        // Honors a trimmed count, e.g. 2.1.0 trimmed once prints "2.1".
        for (int i = 0; i < getDecimalCount(); i++) {
            buffer.append(decimals[i]);
            if (i+1 < getDecimalCount()) buffer.append(delimit);
        }
        return buffer.toString();
    }
    
    public String toString() {
        return combine(".");
    }
    
    public static void main(String[] args) {
        StringTokenizer tokenizer = new StringTokenizer("","\\.|_");
        System.out.println("" + tokenizer.countTokens());
        NumericVersion version = new NumericVersion("");
        System.out.println("" + version);
    }
}
