/*
 * Holds an id-to-list mapping read from a flat file whose records carry an id in the first field
 * and its associated ids, joined by a separator, in the second. The constructor takes a
 * configuration record (data file name, XML tag name, id key, separator), and loadDataFile fills a
 * sorted map from a stream; lookups made before loading find nothing. The stored lists back the
 * membership test, the joined strings and the XML attribute written by asElement.
 */
package net.talvomex.cml.cam;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import org.jdom.Element;

/**
 * A class for handling flat data file 
 *  with data records with following format:
 *	<id>,<Associated id's> 
 *
 */

public class CSVDataMap {
	static  Boolean  s_isEnabled = Boolean.valueOf("true");

    private TreeMap<String, Vector<String> > m_csvDataMap;
    private String m_xmlTagName;
    private String m_seperator;
    private String m_dataFile; 
    private String m_idKey;
	/* Constructor */

	CSVDataMap(CsvRecord rec) { 
        m_csvDataMap = new TreeMap<String, Vector<String> >();
        m_xmlTagName = "";
        m_dataFile = "";
        m_idKey = "";
        // The separator defaults to one space; a non-empty field 3 of the configuration record
        // replaces it.
        m_seperator = " ";
        m_dataFile = rec.CsvRecordField(0);
        m_xmlTagName = rec.CsvRecordField(1);
        m_idKey = rec.CsvRecordField(2);
        if ( ! rec.CsvRecordField(3).equals("")){
          	m_seperator = rec.CsvRecordField(3);
        }        
 	}

    public int loadDataFile(InputStream is)
	{
        int iCount = 0;
        InputStreamReader csvFile = new InputStreamReader(is);
        BufferedReader br = new BufferedReader (csvFile);
		CsvRecord rec = CsvReader.CsvRecordRead(br);
		while (rec != null) {
            String id = rec.CsvRecordField(0);
            String mappingId = rec.CsvRecordField(1);
            // A record with an empty id ends loading, so any later records are skipped and not
            // counted.
            if(id.equals("") ) {
                break;
            }
            iCount++;

            Vector<String> vIdList = new Vector<String>();
            // String.split takes the separator as a regular expression; with the default space, "x
            // y" becomes [x, y]. A repeated id replaces the list stored for it earlier.
            String[] strList = mappingId.split(m_seperator);
            for(int i=0; i<strList.length; i++) {
                vIdList.add(strList[i]);
            }
            m_csvDataMap.put(id, vIdList);    		

            rec = CsvReader.CsvRecordRead(br);
		}
        return iCount;
	}

    public String GetXmlTagName(){
        
        return m_xmlTagName;
    }

    public String GetDataFileName(){

        return m_dataFile;
    }

    public String GetIdKey(){

        return m_idKey;
    }

    
    /**
     * Answers with the text "true" or "false", not a boolean.
     */
    String isMember(String id, String mappedId) {
        String found = "false";
            Vector vId = m_csvDataMap.get(id);
            if( vId != null && vId.contains(mappedId))
                found="true";

        return found;
    }

    /* Getting value(s) for parameter key id  */
    public String GetConcatValues( String id) {
        String found = "";
            if( m_csvDataMap.containsKey(id) ) {
    	        Vector vId = m_csvDataMap.get(id);
    	        Iterator it = vId.iterator();
    	        while (it.hasNext()) {
                    String value = (String) it.next();
                    // Values are joined with the separator, so [x, y] gives "x y"; an unknown id
                    // gives an empty string.
                    if (found.equals("") ) {
                        found = value;
                    } else {
                        found = found.concat(m_seperator + value);
                    }
                }    	        
            }
        return found;
    }    

    public Vector GetVectorValues( String id) {
        Vector vFound = new Vector();
        if( m_csvDataMap.containsKey(id) ) {
         // Returns the map's own vector, so changes made by the caller alter the stored mapping.
         vFound = m_csvDataMap.get(id);
        }
        return vFound;
    }
    

    public Element asElement(Element element, String id){
      	// With no tag name configured, the element is returned unchanged.
      	if ( ! m_xmlTagName.equals("")){
      	    element.setAttribute(m_xmlTagName, this.GetConcatValues(id));
      	}
        return element;
    }    
}
