/*
 * Names the schema items the plugin reads: dotted paths resolved from the policy root for the
 * scanning and wait flags, and bare names looked up among sibling attributes of one element.
 */
package net.talvomex.cml.ESPlugin;

/**
 * This class captures the various Element and Type tags associated with our 
 * custom Storage schema used by net.talvomex.cml.ESPlugin
 */
public class SchemaConstants {

	/**
	 * A path with a leading dot goes to the policy-level lookup, so it must stay a full path from
	 * the root.
	 */
	public static final String DISCOVERY_FLAG = ".policy.Config.Discovery.DiscoveryScanningEnabled";
	public static final String DISCOVERY_CURRENT_START_DATE = "DiscoveryCurrentStartDate";
	public static final String DISCOVERY_NEXT_START_DATE = "DiscoveryNextStartDate";
	public static final String DISCOVERY_CYCLE_DATE = "DiscoveryCycleDate";
	public static final String DISCOVERY_CYCLE_DURATION = "DiscoveryCycleDuration";
	
	public static final String ASSESSMENT_FLAG = ".policy.Config.Assessment.AssessmentScanningEnabled";
	public static final String ASSESSMENT_CURRENT_START_DATE = "AssessmentCurrentStartDate";
	public static final String ASSESSMENT_NEXT_START_DATE = "AssessmentNextStartDate";
	public static final String ASSESSMENT_CYCLE_DATE = "AssessmentCycleDate";
	public static final String ASSESSMENT_CYCLE_DURATION = "AssessmentCycleDuration";
	
	public static final String WAIT_FLAG = ".policy.Config.Assessment.AssessmentWaitForDiscovery";
	
	/**
	 * Tags which cycle a next start date component follows.
	 */
	public static final String DISCOVERY = "Discovery";
	public static final String ASSESSMENT = "Assessment";

}
