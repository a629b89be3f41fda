package net.talvomex.cml.cam;

import java.util.Vector;

public class CsvRecord
{
	int lineCount;
	int fieldCount;
	Vector<String> fieldBuffer = new Vector<String>();

	
	public int CsvRecordFields()
	{
		return fieldCount;
	}
	
	public int CsvRecordLines()
	{
		return lineCount;
	}
	
	/**
	 * Fields are numbered from 0. An index at or beyond fieldCount returns null instead of
	 * throwing.
	 */
	public String CsvRecordField( int fieldNumber )
	{
		if( fieldNumber >= fieldCount )
		{
			return null;
		}
		
		return fieldBuffer.elementAt( fieldNumber );
	}
}
