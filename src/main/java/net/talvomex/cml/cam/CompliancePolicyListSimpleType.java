/*
 * Builds two parallel lists, policy display names and policy ids, that feed a compliance policy
 * combo box. init fills them from the "policylist.csv" support document and must run before
 * createTypeComponent, because the component is built from whatever the lists hold at that moment.
 * Index i of one list always pairs with index i of the other. The order is: a fixed recommended
 * entry with id "100", then one entry per CSV record, then "Custom Policy( None )" with id "0" and
 * "Custom Policy( All )" with id "1".
 */
package net.talvomex.cml.cam;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class CompliancePolicyListSimpleType extends SimpleType
{
	static String currentPolicy = "-1";
	static boolean resetButton = false;

	// mapping for policy names to policy ids
	// e.g.  policyMap(0) will return 'X-Force Recommended'
	//       idMap(0) will return '100'
	private Vector<String> policyMap = new Vector<String>();
	private Vector<String> idMap = new Vector<String>();
	
	private String listParentName;

	public CompliancePolicyListSimpleType(String name) 
	{
		super(name);
	}
	/**
	 * Both lists are cleared first so that a repeated call rebuilds them rather than appending to
	 * them. For example, a CSV file with two records gives five entries: index 0 is the fixed
	 * "100" entry, indexes 1 and 2 come from the file, and indexes 3 and 4 are the two custom
	 * entries.
	 */
	public void init() throws InvalidSchemaException 
	{
		PluginContext pluginContext = getContext();

		int iCount = 0;
		policyMap.clear();
		idMap.clear();
		InputStream is = null;
		
		try 
		{
			is = pluginContext.loadSupportDocument("policylist.csv", new Object[] {"policylist.csv", ""});
			InputStreamReader  csvFile = new InputStreamReader(is);
			BufferedReader br = new BufferedReader( csvFile );
			// CsvRecordRead catches its own read errors and returns null, as it also does at the
			// end of input. Either way the loop simply ends, so the catch below only handles
			// IOException raised outside CsvRecordRead.
			CsvRecord rec = CsvReader.CsvRecordRead( br );

			policyMap.add(iCount, "X-Force Recommended");
			idMap.add(iCount++, "100");
			
			while( rec != null )
			{
				// Column 1 holds the name and column 0 the id. CsvRecordField returns null for a
				// column the record lacks, so a one-column line adds a null name.
				String strComplianceName = rec.CsvRecordField(1);
				String strComplianceID = rec.CsvRecordField(0);
				policyMap.add(iCount, strComplianceName);
				idMap.add(iCount, strComplianceID);
				
				// read next record
				rec = CsvReader.CsvRecordRead( br );
		
				iCount++;
			}
			
			policyMap.add(iCount, "Custom Policy( None )");
			idMap.add(iCount++, "0");
			
			policyMap.add(iCount, "Custom Policy( All )");
			idMap.add(iCount, "1");
			
		}
		catch( IOException e )
		{
			// Entries added before the failure are discarded. The
			// list falls back to just the three fixed entries.
			e.printStackTrace();
			policyMap.clear();
			idMap.clear();
			iCount = 0;
			policyMap.add(iCount, "X-Force Recommended");
			idMap.add(iCount++, "100");
			
			policyMap.add(iCount, "Custom Policy( None )");
			idMap.add(iCount++, "0");
			
			policyMap.add(iCount, "Custom Policy( All )");
			idMap.add(iCount, "1");
			
		}		
		finally
		{
			if( is != null )
			{
				try
				{
					is.close();
				}
				catch( IOException e )
				{
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * The listParent attribute is read in the CPE namespace and handed unchanged to each combo
	 * component this type creates.
	 */
	public CompliancePolicyListSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException 
	{
		super(simpleTypeDef, header);
		listParentName = simpleTypeDef.getAttributeValue("listParent", header.getCpeNs()); // Key for finding parent of like types
	}
	@Override
	public void validate(Object aValue)throws ValidationException 
	{
		
	}
	public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) 
	{
		// The component receives ids and names as parallel lists in the same index order as above.
		return new ComplianceComboTypeComponent(instance, errorTracker, idMap, policyMap, listParentName);
	}
}
