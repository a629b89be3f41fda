package net.talvomex.cpe.plugins;

import java.util.Vector;

/**
 This class is used to store information on a single record from a CSV
 file that has been read through the CsvReader.
 */

public class CsvRecord {
	
	int		lineCount;
	int		fieldCount;
	Vector fieldBuffer;
	
	public CsvRecord() {
		fieldBuffer = new Vector();
	}

	public int CsvRecordFields() {
		return fieldCount;
	}
	
	public int CsvRecordLines() {
		return lineCount;
	}
	
	/**
	 * Field numbers are zero-based; a number at or beyond fieldCount returns null, and a negative
	 * one throws from elementAt.
	 */
	public String CsvRecordField(int fieldNumber) {
		if (fieldNumber >= fieldCount)
			return null;
		return fieldBuffer.elementAt(fieldNumber).toString();
	}
}
