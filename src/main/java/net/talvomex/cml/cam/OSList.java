package net.talvomex.cml.cam;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.TreeMap;

/**
 * OSList - 
 * This class handles the conversion from the operating system id (an integer value hard-coded in the schema)
 * to the displayable names, which are lifted from os.csv.  Every row with a hard-coded index has its
 * string overridden by the name given here.
 */
public class OSList
{
    /**
     * Keys are the id text exactly as read from column 0, so lookups must use the same spelling
     * ("5" finds a row, "05" does not).
     */
    private TreeMap<String,String>  m_osMap = new TreeMap<String, String>();

    OSList()
    {
    }

    OSList( InputStream is )
    {
	InputStreamReader csvFile = new InputStreamReader(is);
	BufferedReader br = new BufferedReader(csvFile);
	CsvRecord       rec;

	// Column 0 holds the id and column 2 the name; column 1 is never read.
	for ( rec = CsvReader.CsvRecordRead(br); rec != null; rec = CsvReader.CsvRecordRead(br) )
	{
	    String osId = rec.CsvRecordField(0);
	    String osName = rec.CsvRecordField(2);

	    // Detect the file termination.
	    if ( osId.equals("") )
		break;
	    
	    try
	    {
		// The ids listed here replace the CSV name. Any other numeric id keeps the name from
		// column 2.
		switch ( Integer.parseInt(osId) )
		{
		case  1:	osName ="Unknown OS";       break;
		case  2:	osName ="Generic Windows";  break;
		case  3:	osName ="Windows 3.x";      break;
		case  4:	osName ="Windows NT 3.51";  break;
		case  5:	osName ="Windows 95/98/98SE"; break;
		case  6:	osName ="Windows 2000"; break;
		case  7:	osName ="Windows NT 4.0"; break;
		case  8:	osName ="Windows ME"; break;
		case  9:	osName ="Windows XP"; break;
		case 24:	osName ="Other OS"; break;
		case 27:	osName ="Windows Server 2003"; break;
		case 28:	osName ="Windows Vista"; break;
		case 1000:	osName ="General Purpose"; break;
		case 1001:	osName ="Special Purpose"; break;
		default: break;
		}

		// A repeated id overwrites the earlier row. A non-numeric id never gets here, so it is
		// left out of the map.
		m_osMap.put(osId, osName);
	    } catch (NumberFormatException e )
	    {
		System.out.println("os.csv file is not terminated correctly");
	    }
	}
    }

    //
    //   If there is no CSV file, or it has nothing in it -- return the target list.
    //
    String getOsNamesFromIds(String osIds ) 
    {
    	String osNames="";

		// Ids are split on single spaces. With ids 5 and 9 in os.csv, "5 9" gives "Windows
		// 95/98/98SE,Windows XP". An id missing from a non-empty map adds nothing.
		String targetTypes[] = osIds.split(" ");

		// join the targetTypes with translations from the CSV file
		for ( int i=0; i < targetTypes.length; i++ )
		{
		    if ( this.m_osMap.size() > 0 )
		    {
				if ( osNames.length() != 0 )
				{
				    // commas to separate list
				    Object tmpObject = m_osMap.get(targetTypes[i]);
				    if ( tmpObject != null ) {
					    osNames = osNames.concat("," + tmpObject.toString() );
				    }
				}
				else
				{
				    Object tmpObject = m_osMap.get(targetTypes[i]);
				    if ( tmpObject != null )
					osNames = osNames.concat( tmpObject.toString() );
				}
			} else {
			    // With an empty map the ids are joined with commas as they stand, so "5 9" gives
			    // "5,9".
			    if ( i!=0)
				// commas to separate list
				osNames = osNames.concat("," + targetTypes[i]);
			    else 
				osNames = osNames.concat(targetTypes[i]);
		
			}
	
			
		}
		return osNames;

    }
	
}
