/*
 * Holds one condition row parsed from a CsvRecord and writes it out as attributes on a JDOM
 * element. Columns are read by position: 0 is the id, 1 the tag name, 2 the OS ids, 3 the
 * severity, 4 the category, 6 the CVSS base and 7 the CVSS temporal score. Column 5 is not read.
 * Numeric columns that are missing or empty default to zero, so both CVSS fields are always
 * non-null. asElement also derives a help-page path and turns OS ids into names through the OS
 * list held by CheckEventDOMBuilder.
 */
package net.talvomex.cml.cam;

import java.util.StringTokenizer;

import org.jdom.Element;

public class Condition {


	private static final String HELP_TOPIC_DEFAULT_URL_PREFIX = "cam/";
	private static final String HELP_TOPIC_URL_SUFFIX = ".htm";

	String m_strConditionId;
	String m_strTagName;
	String m_strOsIds;
	int	m_severity;
	String m_strCategory;
	Float m_cvssBase;
	Float m_cvssTemporal;
	Float m_cvssEnvironmental;
	
	Condition( CsvRecord rec )
	{
		m_strConditionId = rec.CsvRecordField( 0 );
		m_strTagName = rec.CsvRecordField( 1 );
		m_strOsIds = rec.CsvRecordField( 2 );
		
		String strSeverity = rec.CsvRecordField( 3 );
		if( strSeverity != null && strSeverity.length() > 0 )
		{
			// Non-numeric text that is not empty makes Integer.valueOf throw
			// NumberFormatException, which propagates out of the constructor.
			m_severity = Integer.valueOf( strSeverity );
		}
		else	// default value
		{
			m_severity = 0;
		}
		
		m_strCategory = rec.CsvRecordField( 4 );

		String strcvssBase = rec.CsvRecordField( 6 );
		if( strcvssBase != null && strcvssBase.length() > 0 )
		{
			m_cvssBase = Float.valueOf( strcvssBase );
		}
		else	// default value
		{
			m_cvssBase = 0.0F;
		}
		
		String strcvssTemporal = rec.CsvRecordField( 7 );
		if( strcvssTemporal != null && strcvssTemporal.length() > 0 )
		{
			m_cvssTemporal = Float.valueOf( strcvssTemporal );
		}
		else	// default value
		{
			m_cvssTemporal = 0.0F;
		}	
	}
	
	public String getConditionId()
	{
		return m_strConditionId;
	}
	
	public String getTagName()
	{
		return m_strTagName;
	}
	
	public String getOsIds()
	{
		return m_strOsIds;
	}
	
	public int getSeverity()
	{
		return m_severity;
	}
	
	/**
	 * Maps the argument rather than the stored severity: 1, 2 and 3 give Low, Medium and High, and
	 * 0 or any other value gives Unknown.
	 */
	public String getSeverityString( int severity) {

		switch (severity) {
		case 0:
			return "Unknown";
		case 1:
			return "Low";
		case 2:
			return "Medium";
		case 3:
			return "High";
		default:
			return "Unknown";
		}
	}
	
	public String getCategory()
	{
		return m_strCategory;
	}
	
	public Float getCvssBase()
	{
		return m_cvssBase;
	}
	
	public Float getCvssTemporal()
	{
		return m_cvssTemporal;
	}

	/**
	 * An id with exactly two "_" tokens, such as "ABC_123", gives "abc/123.htm" with the prefix
	 * lowercased. Any other id gives "cam/" plus id, "_" and tag name; an empty id becomes "0", so
	 * a tag "Foo" gives "cam/0_Foo.htm".
	 */
	private String getHelpUrl( String strCheckId ) {

		if ("".equals(strCheckId)) {
			strCheckId = "0";
		}
		StringTokenizer tokenizer = new StringTokenizer(strCheckId, "_");
		String helpUrlPrefix;
		String helpUrlBody;
		if (tokenizer.countTokens() == 2) {
			helpUrlPrefix = tokenizer.nextToken().toLowerCase() + "/";
			helpUrlBody = tokenizer.nextToken();
		} else 	{
			helpUrlPrefix = HELP_TOPIC_DEFAULT_URL_PREFIX;
			helpUrlBody = strCheckId + "_" + m_strTagName;
		}
		return helpUrlPrefix + helpUrlBody + HELP_TOPIC_URL_SUFFIX;
	}

	public Element asElement(Element element, String strCheckId) {
	
		// A null name or category is written as an empty string.
		element.setAttribute("conditionName", m_strTagName == null ? "" : m_strTagName);
		element.setAttribute("helpLink", getHelpUrl( strCheckId ));
		element.setAttribute("conditionId", m_strConditionId );
		element.setAttribute("severity", Integer.toString(m_severity));
		element.setAttribute("category", m_strCategory == null ? "" : m_strCategory);
		element.setAttribute("cvssBase", m_cvssBase.toString());
		element.setAttribute("cvssTemporal", m_cvssTemporal.toString());
		OSList osIdMap = CheckEventDOMBuilder.getOsIdMap();
		element.setAttribute("osIds", osIdMap.getOsNamesFromIds(m_strOsIds == null ? "" : m_strOsIds));
		return element;
	}
}
