/*
 * Schema simple type whose legal values are issue identifiers read from the issues.csv support
 * document. init loads the file into a sorted map from event name to issue. validate accepts only
 * values that are issues in that map, and createTypeComponent hands the same map to the UI
 * component. init must run before validation or component creation, since the constructor leaves
 * the map empty.
 */
package net.talvomex.cpe.plugins;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class IssueListSimpleType extends SimpleType {

	private final static String ISSUES_CSV_FILENAME = "issues.csv";

	/**
	 * Keys are event names and values are issue identifiers. Because it is a TreeMap, the events
	 * are kept sorted, which fixes the order the combo box lists them in.
	 */
	private TreeMap eventToIssueMap;
	
	public IssueListSimpleType(String name) {
		super(name);
	}
	
	public IssueListSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
		super(simpleTypeDef, header);
		new CsvReader();
		new CsvRecord();
		eventToIssueMap = new TreeMap();
	}
	
	/**
	 * Scans the map's values rather than its keys, so an event name is not a valid value. With an
	 * empty map every value fails.
	 */
	public void validate(Object value) throws ValidationException {
		
		boolean bValid = false;
		Iterator i = eventToIssueMap.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry e = (Map.Entry)i.next();
			if(e.getValue().equals(value)) {
				bValid = true;
				break;
			}
		}
		if (!bValid) 
			throw new ValidationException("Invalid Value");
	}
	
	public void init() {
		try {
			InputStream issuesCsvIS =  this.getContext().loadSupportDocument(ISSUES_CSV_FILENAME,
				new Object[] {ISSUES_CSV_FILENAME, ""});
			parseIssuesCsv(issuesCsvIS);
		} catch (FileNotFoundException e) {
			System.out.println("Unable to locate the " + ISSUES_CSV_FILENAME + " file");
			throw new InvalidSchemaException(e, "Unable to locate the " + ISSUES_CSV_FILENAME + " file");
		} catch (IOException e) {
			System.out.println("Unable to read the " + ISSUES_CSV_FILENAME + " file");
			throw new InvalidSchemaException(e, "Unable to read the " + ISSUES_CSV_FILENAME + " file");
		}
	}
	
	public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
		return new IssueListTypeComponent(instance, errorTracker, eventToIssueMap);
	}		

    /**
     * Records are read until CsvRecordRead returns null. Field 1, the event, becomes the key and
     * field 0, the issue, the value. So a row 101,PortDown maps PortDown to 101, and a later row
     * with the same event overwrites the earlier one.
     */
    private void parseIssuesCsv(InputStream issuesCsvIS) {
    	try {
			BufferedReader csvStream = new BufferedReader(new InputStreamReader(issuesCsvIS));
			CsvReader reader = new CsvReader();
			CsvRecord rec = reader.CsvRecordRead(csvStream);
			while(rec != null) {
				//issue, event
				eventToIssueMap.put(rec.CsvRecordField(1), rec.CsvRecordField(0));
				rec = reader.CsvRecordRead(csvStream);
			}
			csvStream.close();
    	} catch (IOException e) {
			System.out.println("Unable to read the " + ISSUES_CSV_FILENAME + " file");
			throw new InvalidSchemaException(e, "Unable to read the " + ISSUES_CSV_FILENAME + " file");    		
    	}
    }
}
