package net.talvomex.cml.cam;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Parses one CSV record per call, one character at a time, driven by a state machine.
 */
public class CsvReader
{
	private CsvReader() {}

	/** 
	 * Possible States of parsing state machine 
	 */
	private static final int
		State__StartRecord		= 0,
		State__StartField		= 1,
		State__QuotedField		= 2,
		State__QuotedField_FoundQuote	= 3,
		State__QuotedField_IgnoreTrailing	= 4,
		State__UnquotedField	= 5,
		State__EndField			= 6,
		State__EndRecord		= 7,
		State__FoundCR			= 8,
		State__EmptyField		= 9,
		State__CommentLine		= 10;

	private static final char[]
		Quote			= {'"'},
		Comma			= {','},
		Newline			= {'\n'},
		CarriageReturn	= {'\r'},
		Comment			= {'#'};

	private static final int	EOF			= (-1);
	
	/**
	 * Reads and parses the next CSV data record from the CSV input stream.
	 * The fields can then be read by calling <i>CsvRecordField</i>.
	 * <p>
	 * @param	csvFile	Input stream for next CSV record.  
	 * @return	Valid CSV record object.  NULL implies end of input or failure to parse CSV record.
	 */
	public static CsvRecord CsvRecordRead( BufferedReader csvFile )
	{
		CsvRecord			record;
		char[] ch = new char[1];
		StringBuffer buffer = new StringBuffer( 80 );  // Work area from which individual record fields are read.
		int					state, charsRead;

		if( csvFile == null )
		{
			return null;
		}

		record = new CsvRecord();
		if(record == null)
			return record;  

		// lineCount counts every newline consumed, including the one that ends the record.
		// fieldCount starts at 1 because even an empty line yields one field; each comma adds one.
		record.lineCount = 0;			
		record.fieldCount = 1;

		state = State__StartRecord;
		charsRead = 0;

		try
		{
			charsRead = csvFile.read( ch );

			// The first character is read and counted here because the loop reads the next
			// character only at its bottom.
			if( (ch[0] == Newline[0])  ) 
				record.lineCount++;

			while( state != State__EndRecord )
			{
				// Branches that "continue" re-examine the current character
				// in the new state; "break" moves on to the next character.
				switch( state )
				{
				// '#' starts a comment only as the first character of a record. The whole line is
				// skipped and parsing restarts on the next line.
				case State__StartRecord:
					if( charsRead == EOF )
						state = State__EndRecord;
					else if( ch[0] == Comment[0] )
						state = State__CommentLine;
					else
						state = State__StartField;
					continue;

				case State__CommentLine:
					// Skip characters to the end of the line, ignoring them all.
					if( ch[0] ==  Newline[0] || charsRead == EOF )
						state = State__StartRecord;
					break;		
				case State__StartField:
					if( (ch[0] ==  Comma[0]) 
							|| (ch[0] ==  Newline[0])
							|| (charsRead == EOF) )
					{
						// This is an empty value.
						state = State__EmptyField;
						continue;
					}
					else if( ch[0] == Quote[0] )
					{
						// Quoted field.
						state = State__QuotedField;
					}
					else if( ch[0] == CarriageReturn[0] )
					{
						// Assume LF follows - ignore CR's.
						state = State__FoundCR; 
					}
					else
					{
						// Unquoted field.
						state = State__UnquotedField;
						continue;
					}
					break;

				case State__QuotedField:
					if( charsRead == EOF )
					{
						// Input ended inside the quoted field.
						state = State__EndField;
						continue;
					}
					else if( ch[0] == Quote[0] )
					{
						// Possible end of field, if not double char 
						// representing a single Quote.
						state = State__QuotedField_FoundQuote;
					}
					else
					{
						buffer = buffer.append( ch );
					}
					break;

				// Two quotes in a row inside a quoted field become one literal quote, e.g. "a""b"
				// gives a"b.
				case State__QuotedField_FoundQuote:
					if( (ch[0] ==  Comma[0]) 
							|| (ch[0] ==  Newline[0])
							|| (charsRead == EOF) )
					{
						// Closing quote, yes indeed this is the end of the field.
						state = State__EndField; 
						continue;
					}
					else if( ch[0] ==  Quote[0] )
					{
						// Double Quote.  Treat as single quote - add 
						// append Quote to field buffer and back to QuoteField state.
						buffer = buffer.append( ch );
						state = State__QuotedField; 
					}
					else if( ch[0] == CarriageReturn[0] )
					{
						// Assume LF follows - ignore CR's.
						state = State__FoundCR;
					}
					else
					{
						// 	Illegal case.  Value after trailing quote, before comma.
						// Should not happen, but if it does, ignore all chars 
						// until next comma.
						state = State__QuotedField_IgnoreTrailing;
					}
					break;

				case State__QuotedField_IgnoreTrailing:
					if( (ch[0] ==  Comma[0]) 
							|| (ch[0] ==  Newline[0])
							|| (charsRead == EOF) )
					{
						// Found comma or record end - terminate field.
						state = State__EndField; 
						continue;
					}
					else if( ch[0] ==  CarriageReturn[0] )
					{
						// Assume LF follows - ignore CR's.
						state = State__FoundCR;
					}
					// else ignore all chars in this state
					break;

				// Deliberate fall-through: the buffer is still empty here, so an empty string is
				// stored as the field value.
				case State__EmptyField:
					// Copy accumulated string to field buffer. Try next 
					// case.
				case State__EndField:
					// The field is stored before checking what ended it. The buffer is cleared
					// only after a comma, because a record ends at newline or end of input and
					// each call uses a fresh buffer.
					record.fieldBuffer.addElement( buffer.toString() );  // Append a copy of the value to the field list.
					if( charsRead == EOF 
							|| ch[0] == Newline[0] )
					{
						// End of record found. Terminate field and return.
						state = State__EndRecord; 
						continue;
					}
					else if( ch[0] ==  CarriageReturn[0] )
					{
						// on PC, there are 2 line end chars.
						// ignore \r \n ( can't do \n \r yet )
						state = State__FoundCR;
					}
					else
					{
						// Must be comma, add next field.
						record.fieldCount++;
						// clear the buffer
						buffer.delete(0, buffer.length());
						state = State__StartField; 
					}
					break;

				// A CR followed by anything other than a separator is dropped and the next
				// character is kept, e.g. "a\rb" gives "ab".
				case State__FoundCR:
					// Assume that this CR is followed by an \n, 
					// and simply ignore the character.
					// When it's not true, treat the next character
					// as wanted.
					if( (ch[0] ==  Comma[0]) 
							|| (ch[0] ==  Newline[0])
							|| (charsRead == EOF) )
					{
						// End of this field.
						state = State__EndField;
						continue;
					}
					else
					{
						// Anything else is part of the field value.
						buffer = buffer.append(ch);
					}
					break;

				case State__UnquotedField:
					if( (ch[0] ==  Comma[0]) 
							|| (ch[0] ==  Newline[0]) 
							|| (charsRead == EOF) )
					{
						// Reached end of unquoted field.
						state = State__EndField;
						continue;
					}
					else if( ch[0] == CarriageReturn[0] )
					{
						// Assume LF follows - ignore CR's.
						state = State__FoundCR;
					}
					else
					{
						buffer = buffer.append( ch );
					}
					break;

				default:
					break;
				}	
				
				// At end of input, read returns -1 and leaves ch unchanged. That is why every
				// state tests charsRead == EOF instead of the character.
				charsRead = csvFile.read( ch );
				
				if( (ch[0] == Newline[0])  ) 
				{
					record.lineCount++;
				}
			}
				
		}
		catch( IOException e  )
		{
			e.printStackTrace();
			System.out.println( "IO Exception has occurred while reading the CSV file" + e.getMessage() );
			
			record = null;	
		}
		
		// No record is returned when the end of input is reached before any field; a last line
		// without a newline is returned.
		if( record != null && charsRead == EOF && record.fieldBuffer.size() == 0 )
		{
			record = null;
		}
		return record;
	}
}
