package net.talvomex.cpe.plugins;

import java.io.BufferedReader;
import java.io.IOException;

/**
 This class simply allows for the uncomplicated reading of a comma-delimited CSV file
 (possibly with quoted strings), by simply reading one record at a time.
 */

public class CsvReader {
	
	private final char[] Quote				= { '"' };
	private final char[] Comma				= { ',' };
	private final char[] Newline			= { '\n' };
	private final char[] CarriageReturn = { '\r' };
	private final int EOF				= -1;
	
	/**
	 * States of the record parser; State__EndRecord ends the loop, and each other state says how
	 * the current character is read.
	 */
	private static final int
	State__StartRecord						= 0,
	State__StartField						= 1,
	State__QuotedField						= 2,
	State__QuotedField_FoundQuote			= 3,
	State__QuotedField_IgnoreTrailing		= 4,
	State__UnquotedField					= 5,
	State__EndField							= 6,
	State__EndRecord						= 7,
	State__FoundCR							= 8,
	State__EmptyField						= 9;
	
	public CsvReader() {
	}

	public CsvRecord CsvRecordRead(BufferedReader csvFile) {
		if (csvFile == null) {
			return null;
		}
		int state, readCharNum;
		char ch[];
		CsvRecord record;
		StringBuffer buffer;
		
		//create the return structure
		record = new CsvRecord();
		if (record == null) {
			return	record;
		}
		
		//initialize it
		record.lineCount	= 0;
		// A line with no commas counts as one field; each comma that ends a field adds one more.
		record.fieldCount	= 1;		//starts at 1 to count the first field
		
		//create a working buffer for comparing characters
		ch = new char[1];
		
		//create a working buffer for collecting characters within a token
		buffer 			= new StringBuffer(80);

		//states and such
		state 			= State__StartRecord;
		readCharNum		= 0;
		
		//start reading in the characters of the file
		try {
			
			//read in the file one character at a time
			readCharNum = csvFile.read(ch);
			
			//check to see if we've come to the end of a line and add
			//to the lineCount if we have
			if (ch[0] == Newline[0]) {
				record.lineCount++;
			}

			//"continue" changes state without consuming the current character;
			//"break" goes on to read the next character
			while (state != State__EndRecord) {
				switch(state)	{
					
					case State__StartRecord:
					// A read that hits EOF at once ends the record with no fields; the EOF check
					// below then returns null.
					if (readCharNum == EOF) {
						state = State__EndRecord;
					}
					else {
						state = State__StartField;
					}
					continue;
					
					case State__StartField:
					if (ch[0] == Comma[0] ||
								ch[0] == Newline[0] ||
								readCharNum == EOF) {
						// A comma, newline or EOF at the start of a field gives an empty field,
						// stored as "".
						state = State__EmptyField;
						continue;
					}
					else if (ch[0] == Quote[0]) {
						state = State__QuotedField;
					}
					else if (ch[0] == CarriageReturn[0]) {
						state = State__FoundCR;
					}
					else {
						state = State__UnquotedField;
						continue;
					}
					break;

					case State__QuotedField:
					if (readCharNum == EOF) {
						state = State__EndField;
						continue;
					}
					else if (ch[0] == Quote[0]) {
						state = State__QuotedField_FoundQuote;
					}
					else {
						buffer = buffer.append(ch);
					}
					break;
					
					case State__QuotedField_FoundQuote:
					if (ch[0] == Comma[0] ||
								ch[0] == Newline[0] ||
								readCharNum == EOF) {
						state = State__EndField;
						continue;
					}
					else if (ch[0] == Quote[0]) {
						buffer = buffer.append(ch);
						state = State__QuotedField;
					}
					else if (ch[0] == CarriageReturn[0]) {
						state = State__FoundCR;
					}
					else {
						// Characters after the closing quote and before the next comma are
						// dropped, e.g. "ab"x reads as ab.
						state = State__QuotedField_IgnoreTrailing;
					}
					break;
					
					case State__QuotedField_IgnoreTrailing:
					if (ch[0] == Comma[0] ||
								ch[0] == Newline[0] ||
								readCharNum == EOF) {
						state = State__EndField;
						continue;
					}
					else if (ch[0] == CarriageReturn[0]) {
						state = State__FoundCR;
					}
					break;
					
					case State__UnquotedField:
					if (ch[0] == Comma[0] ||
								ch[0] == Newline[0] ||
								readCharNum == EOF) {
						state = State__EndField;
						continue;
					}
					else if (ch[0] == CarriageReturn[0]) {
						state = State__FoundCR;
					}
					else {
						buffer = buffer.append(ch);
					}
					break;
					
					case State__EmptyField:
					// Falls through to State__EndField
					case State__EndField:
				
					//handle end of field
    				record.fieldBuffer.addElement(buffer.toString());
					
					// A newline or EOF ends the record; a comma starts the next field with an
					// emptied buffer.
					if (ch[0] == Newline[0] || readCharNum == EOF) {
					state = State__EndRecord;
					continue;
					}
					else if (ch[0] == CarriageReturn[0]) {
					state = State__FoundCR;
					}
					else {
					record.fieldCount++;
					buffer.delete(0, buffer.length());
					state = State__StartField;
					}
					break;
					
					// The CR itself is never stored; the characters after it are appended until a
					// comma, newline or EOF ends the field, so CRLF line ends leave no CR in the
					// value.
					case State__FoundCR:
    				if (ch[0] == Comma[0]		||
    							ch[0] == Newline[0]	||
    							readCharNum == EOF) {
    					state = State__EndField;
    					continue;
    				}
    				else {
    					buffer = buffer.append(ch);
    				}
    				break;
				}
			
				//read the next character
				readCharNum = csvFile.read(ch);
				
				//check to see if there was a newline and add to the
				//linecount if so
				if (ch[0] == Newline[0]) {
					// lineCount counts newline characters read, so a record with newlines inside
					// quotes counts more than one line.
					record.lineCount++;
				}
				
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			System.out.println("IO Exception has occurred while reading the CSV file" +
								e.getMessage());
			// An IO failure returns null, the same as reaching the end of the file.
			record = null;
		}
		
		//no record is returned when the end of the file is reached before any field
		if (record != null && readCharNum == EOF && record.fieldBuffer.size() == 0) {
			record = null;
		}
		
		return record;
	}
}
