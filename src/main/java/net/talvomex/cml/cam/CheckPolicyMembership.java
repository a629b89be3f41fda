package net.talvomex.cml.cam;

import java.util.TreeMap;

/**
 * Class used by CheckEventDOMBuilder to build and keep
 * a map of what compliance policies include which checks.
 */
public class CheckPolicyMembership
{
	private String m_strCheckId;
	private TreeMap <String, String> m_policiesMap = new TreeMap<String, String> ();
    /**
     * Shared by all instances and never cleared, so it holds every policy id from every record
     * read so far.
     */
    static TreeMap <String, String> s_definedPoliciesMap = new TreeMap<String, String> ();

	/*
	 * Builds the membership of one check from a CSV record holding the
	 * check id and a space-separated list of policy ids.
	 * 
	 * @param rec Parsed record from CSV file
     */
	CheckPolicyMembership (CsvRecord rec) {
		m_strCheckId = rec.CsvRecordField(0);
		
		// fills the array strPolicyList with the list of compliance policies
		String[] strPolicyList;
		// Splitting on single spaces keeps empty ids between repeated spaces, and an empty field
		// yields one empty id.
		strPolicyList = rec.CsvRecordField(1).split(" ");
		
    	for (int i = 0; i < strPolicyList.length; i++) {
		    if (strPolicyList[i].length() == 0) {
		        continue;
		    }
		    // This is the complete list of defined policies.
		    s_definedPoliciesMap.put (strPolicyList[i], "true");
        
		    // And this is the list of policies to which this	
		    // particular check belongs.
		    m_policiesMap.put (strPolicyList[i], "true");
        }
	}

	/*
	 * Returns the check id
	 */
	String getCheckId()
	{
		return m_strCheckId;
	}
    
	/*
	 * Returns "true" or "false".  The caller asks if the input policyId
	 * is one of the policies to which this check belongs.
	 */
	String isPolicyMember(String policyId)
	{
		// Returns a String rather than a boolean because callers compare it with "true" and store
		// it directly as an attribute value.
		String	found = "false";

		if (m_policiesMap.containsKey (policyId)) {
			found = "true";
		}
        
		return found;
	}

	
	/*
	 * Returns "true" or "false".  The caller asks if the input policyId
	 * is one of the policies read so far.
	 */
	static String isDefinedPolicy(String policyId)
	{
		String	defined = "false";

		if (s_definedPoliciesMap.containsKey (policyId)) {
			defined = "true";
		}
        
		return defined;
	}
}
