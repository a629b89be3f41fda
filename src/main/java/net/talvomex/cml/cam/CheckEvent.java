package net.talvomex.cml.cam;

import java.util.List;
import java.util.TreeMap;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;

import org.jdom.Element;
import org.jdom.IllegalNameException;

public class CheckEvent {
	private static final String PARAM_LIST_ELEMENT = "ParamList";
	private static final String PARAM_ELEMENT = "Param";

	// == -- public constants
	/** XML element namespace for creating CheckEvent sub-elements */
	public static final String CHECKS_POLICY_NAMESPACE = "http://www.talvomex.net/cml/EnterpriseScanner/checks";

	// == -- private fields
	private String m_strCheckId;
	private String m_strEnabled;
	private String m_strCheckName;
	private String m_strDescription;
	private String m_strImpact;
	private String m_strNoTargetResult;
	private String m_strTargetTypes;
	private String m_strAuthenticationType;
	private String m_strTimeout;
	private String m_strXPUAdded;
	private String m_strXPUUpdated;
	private String m_strStatus;
	private String m_strComment;
	private String m_strFalsePositive;
	private String m_strFalseNegative;
	private CheckParameter[] m_checkParams;
	private Integer m_conditionId;
	private Condition m_condition;

	/**
	 * A class to instantiate objects representing the check parameters that define customizable settings for
	 * individual checks.
	 * 
	 * The static data is used to map the parameters' data types when building the resulting DOM objects.
	 * 
	 * A CheckParameter object is built from parsing the components of a check parameter spec found in the .csv file.
	 * The parameter spec components are Name:Label:Type:DefaultValue:MinimumValue:MaximumValue for the various types.
	 * For string and list types, the DefaultValue may actually be several colon-delimited items.
	 */
	private class CheckParameter {
		// == -- type constants
		static final int BOOLEAN_TYPE = 0; // Parameters with a <BoolParam> XML element
		static final int INT_TYPE = 1; // Parameters with a <IntParam> XML element. The Minimum and Maximum values are
		// specified.
		static final int UINT_TYPE = 2; // Parameters with a <UintParam> XML element. The Minimum and Maximum values are
		// specified.
		static final int STRING_TYPE = 3; // Parameters with a <StrParam> XML element
		static final int LIST_TYPE = 4; // Parameters with a <StrListParam> XML element
		static final int COMMON_SETTINGS_TYPE = 5; // Parameters with no parameters, specifying a link to common check
		// settings
		static final int UNKNOWN_TYPE = 6; // Unknown type in the spec

		// == -- static fields
		static final String BOOLEAN_PARAM_ELEMENT = "BoolParam";
		static final String INT_PARAM_ELEMENT = "IntParam";
		static final String UINT_PARAM_ELEMENT = "UintParam";
		static final String STRING_PARAM_ELEMENT = "StrParam";
		static final String STR_LIST_PARAM_ELEMENT = "StrListParam";
		static final String STR_LIST_ITEM_ELEMENT = "StrListElement";

		static final String STRING_LIST_DELIMITER = "|";

		// == -- private fields
		private String m_name;
		private int m_type;
		private String m_label;
		private String m_defaultValue;
		private String m_minValue;
		private String m_maxValue;

		CheckParameter(String parameterSpec) {
			// split(":") drops trailing empty items. So "Name:Label:s:" gives three parts and an
			// empty default, and "Name:Label" gives two parts and falls through to UNKNOWN_TYPE.
			String[] paramAttrs = parameterSpec.split(":");

			m_name = paramAttrs[0];
			if (paramAttrs.length > 1) {
				m_label = paramAttrs[1];
			}

			// A spec with a name alone links to common settings and has no label or default value.
			if (paramAttrs.length == 1) {
				m_type = COMMON_SETTINGS_TYPE;
			} else if ((paramAttrs.length == 4) && (paramAttrs[2].equals("b"))) {
				m_type = BOOLEAN_TYPE;
				// Only "0" means false; any other default, such as "1" or "yes", gives "true".
				if (paramAttrs[3].equals("0")) {
					m_defaultValue = "false";
				} else {
					m_defaultValue = "true";
				}
			} else if ((paramAttrs.length == 6) && (paramAttrs[2].equals("i"))) {
				m_type = INT_TYPE;
				m_defaultValue = paramAttrs[3];
				m_minValue = paramAttrs[4];
				m_maxValue = paramAttrs[5];
			} else if ((paramAttrs.length == 6) && (paramAttrs[2].equals("u"))) {
				m_type = UINT_TYPE;
				m_defaultValue = paramAttrs[3];
				m_minValue = paramAttrs[4];
				m_maxValue = paramAttrs[5];
			} else if ((paramAttrs.length == 3) && (paramAttrs[2].equals("s"))) {
				m_type = STRING_TYPE;
				m_defaultValue = "";
			} else if ((paramAttrs.length >= 4) && (paramAttrs[2].equals("s"))) {
				m_type = STRING_TYPE;
				// For "n:L:s:a:b" the default becomes "a:b". The colons between the trailing items
				// are kept.
				m_defaultValue = concatenateTrailingElements(paramAttrs, 3); // Join all items starting at index 3
			} else if ((paramAttrs.length == 3) && (paramAttrs[2].equals("l"))) {
				m_type = LIST_TYPE;
				m_defaultValue = "";
			} else if ((paramAttrs.length >= 4) && (paramAttrs[2].equals("l"))) {
				m_type = LIST_TYPE;
				m_defaultValue = concatenateTrailingElements(paramAttrs, 3); // Join all items starting at index 3
			} else {
				m_type = UNKNOWN_TYPE;
			}
		}

		String getName() {
			return m_name;
		}

		int getType() {
			return m_type;
		}

		String getLabel() {
			return m_label;
		}

		String getDefaultValue() {
			return m_defaultValue;
		}

		String getMinValue() {
			return m_minValue;
		}

		String getMaxValue() {
			return m_maxValue;
		}

		boolean isValid() {
			return !(m_type == UNKNOWN_TYPE);
		}

		/**
		 * Joins array[startIndex..] with ":" between the items, and returns a single trailing
		 * item as is. For example ["n","L","l","|x","y"] from index 3 gives "|x:y".
		 */
		private String concatenateTrailingElements(String[] array, int startIndex) {
			if (startIndex + 1 == array.length) {
				return array[startIndex];
			}

			StringBuffer result = new StringBuffer();
			for (int i = startIndex; i < array.length; i++) {
				if (i > startIndex) {
					result.append(":");
				}
				result.append(array[i]);
			}

			return result.toString();
		}
	}

	/**
	 * m_condition is not copied, so the copy starts without a condition and can take one through
	 * setCondition.
	 */
	CheckEvent(CheckEvent check) {
		m_strCheckId = check.m_strCheckId;
		m_strEnabled = check.m_strEnabled;
		m_conditionId = check.m_conditionId;
		m_strCheckName = check.m_strCheckName;
		m_strDescription = check.m_strDescription;
		m_strImpact = check.m_strImpact;
		m_strNoTargetResult = check.m_strNoTargetResult;
		m_strTargetTypes = check.m_strTargetTypes;
		m_strAuthenticationType = check.m_strAuthenticationType;
		m_strTimeout = check.m_strTimeout;
		m_strXPUAdded = check.m_strXPUAdded;
		m_strXPUUpdated = check.m_strXPUUpdated;
		m_strStatus = check.m_strStatus;
		m_strComment = check.m_strComment;
		m_strFalsePositive = check.m_strFalsePositive;
		m_strFalseNegative = check.m_strFalseNegative;
		m_checkParams = check.m_checkParams; // Careful -- shared parameters!
	}

	// ---------------------------------------------------------------------------

	CheckEvent(CsvRecord rec) {
		// Fields are read by fixed position, and field 7 is not used.
		m_strCheckId = rec.CsvRecordField(0);
		m_strEnabled = rec.CsvRecordField(1);
		// Any Enabled value other than "0" becomes "true".
		if (m_strEnabled.equals("0")) m_strEnabled = "false";
		else m_strEnabled = "true";

		String strConditionId = rec.CsvRecordField(2);
		// Integer.valueOf throws NumberFormatException if field 2 is not a decimal integer.
		m_conditionId = Integer.valueOf(strConditionId);
		m_strCheckName = rec.CsvRecordField(3);
		m_strDescription = rec.CsvRecordField(4);
		m_strImpact = rec.CsvRecordField(5);
		m_strNoTargetResult = rec.CsvRecordField(6);
		m_strTargetTypes = rec.CsvRecordField(8);
		m_strAuthenticationType = rec.CsvRecordField(9);
		m_strTimeout = rec.CsvRecordField(10);
		m_strXPUAdded = rec.CsvRecordField(11);
		m_strXPUUpdated = rec.CsvRecordField(12);
		m_strStatus = rec.CsvRecordField(13);
		m_strComment = rec.CsvRecordField(14);
		// An empty field 15 leaves m_checkParams null, so no ParamList is written for this check.
		initCheckParams(rec.CsvRecordField(15));
		m_strFalsePositive = rec.CsvRecordField(16);
		m_strFalseNegative = rec.CsvRecordField(17);
	}

	// -- public methods
	public String getCheckName() {
		return m_strCheckName;
	}

	public Condition getCondition() {
		return m_condition;
	}

	/**
	 * The condition can be set only once. A null argument or a second call leaves it unchanged and
	 * returns false.
	 */
	public boolean setCondition(Condition condition) {
		if (m_condition == null && condition != null) {
			m_condition = condition;
			return true;
		}

		return false;
	}

	public String getEnabled() {
		return m_strEnabled;
	}

	public Integer getConditionId() {
		return m_conditionId;
	}

	public String getCheckId() {
		return m_strCheckId;
	}

	private void initCheckParams(String parameterList) {
		if (parameterList.length() > 0) {
			// Parameter specs are separated by ";" and each is parsed on its own.
			String[] paramArray = parameterList.split(";");
			m_checkParams = new CheckParameter[paramArray.length];
			for (int i = 0; i < paramArray.length; i++) {
				m_checkParams[i] = new CheckParameter(paramArray[i]);
			}
		}
	}

	private boolean parametersAreDefinedForCondition(String conditionId) {
		if (m_checkParams != null) {
			// CAM_6476 gets its parameter list only under condition "185". Every other check gets
			// it under any condition once it has parameters.
			if (!m_strCheckId.equals("CAM_6476") || conditionId.equals("185")) {
				return true;
			}
		}

		return false;
	}

	public Element asElementForCondition(String conditionId) {
		Element securityElement = null;
		try {
			securityElement = new Element("Check", CHECKS_POLICY_NAMESPACE);

			// Unless defaults are in use, every check is written disabled whatever its CSV value.
			if (GlobalUseDefaultsFlagTypeInstance.shouldUseDefaults()) {
				securityElement.setAttribute("Enabled", m_strEnabled);
			} else {
				securityElement.setAttribute("Enabled", "false");
			}
			setAttributeIfNotNull(securityElement, "checkId", m_strCheckId);
			setAttributeIfNotNull(securityElement, "checkName", m_strCheckName);
			setAttributeIfNotNull(securityElement, "description", m_strDescription);
			setAttributeIfNotNull(securityElement, "targetTypes", m_strTargetTypes);
			setAttributeIfNotNull(securityElement, "impact", m_strImpact);
			setAttributeIfNotNull(securityElement, "authType", m_strAuthenticationType);
			setAttributeIfNotNull(securityElement, "noTargetResult", m_strNoTargetResult);
			setAttributeIfNotNull(securityElement, "timeout", m_strTimeout);
			setAttributeIfNotNull(securityElement, "xpuAdded", m_strXPUAdded);
			setAttributeIfNotNull(securityElement, "xpuUpdated", m_strXPUUpdated);
			setAttributeIfNotNull(securityElement, "status", m_strStatus);
			setAttributeIfNotNull(securityElement, "comment", m_strComment);
			setAttributeIfNotNull(securityElement, "falsePositive", m_strFalsePositive);
			setAttributeIfNotNull(securityElement, "falseNegative", m_strFalseNegative);

			securityElement.setAttribute("noDelete", "true");
			securityElement.setAttribute("isUserOverride", "false");

			if (parametersAreDefinedForCondition(conditionId)) {
				addParameterList(securityElement);
			}
		} catch (IllegalNameException ine) {
			String message = ine.getLocalizedMessage();
			System.out.println("IllegalNameException caught trying to build security event: " + message);
		} catch (Exception e) {
			String message = e.getLocalizedMessage();
			System.out.println("Exception caught trying to build security event: " + message);
		}

		return securityElement; // NOTE: Keep return statement OUTSIDE try/catch block
	}

	private void setAttributeIfNotNull(Element securityElement, String attrName, String attrValue) {
		if (attrValue != null) {
			securityElement.setAttribute(attrName, attrValue);
		}
	}

	private void addParameterList(Element checkElement) throws IllegalNameException {
		if (m_checkParams == null) {
			return;
		}

		Element elmParamList = new Element(PARAM_LIST_ELEMENT, CHECKS_POLICY_NAMESPACE);

		for (int i = 0; i < m_checkParams.length; i++) {
			Element elmParam = new Element(PARAM_ELEMENT, CHECKS_POLICY_NAMESPACE);

			CheckParameter param = m_checkParams[i];
			switch (param.getType()) {
				case CheckParameter.BOOLEAN_TYPE:
					Element elmValue = createBoolElm(param.getName(), param.getLabel(), param.getDefaultValue());
					elmParam.addContent(elmValue);
					break;

				case CheckParameter.INT_TYPE:
					elmValue =
							createIntegerElm(param.getName(), param.getLabel(), param.getDefaultValue(), param
									.getMinValue(), param.getMaxValue());
					elmParam.addContent(elmValue);
					break;

				case CheckParameter.UINT_TYPE:
					elmValue =
							createUnsignedIntegerElm(param.getName(), param.getLabel(), param.getDefaultValue(), param
									.getMinValue(), param.getMaxValue());
					elmParam.addContent(elmValue);
					break;

				case CheckParameter.STRING_TYPE:
					elmValue = createStringElm(param.getName(), param.getLabel(), param.getDefaultValue());
					elmParam.addContent(elmValue);
					break;

				case CheckParameter.LIST_TYPE:
					elmValue = createStringListElm(param.getName(), param.getLabel(), param.getDefaultValue());
					elmParam.addContent(elmValue);
					break;

				case CheckParameter.COMMON_SETTINGS_TYPE:
					elmValue = createCommonSettingsLinkElm(param.getName());
					elmParam.addContent(elmValue);
					break;

				// An unknown parameter still adds an empty Param element to the list.
				default:
					System.out.println("Unknown Parameter = " + m_checkParams[i].getName());
			}

			if (elmParam != null) {
				elmParamList.addContent(elmParam);
			}
		}

		if (elmParamList != null) {
			checkElement.addContent(elmParamList);
		}
	}

	private boolean parametersAreCustomized(PolicyDomElement checkElement) {
		if (m_checkParams == null) {
			return false;
		}

		List paramList = checkElement.getChildren(PARAM_LIST_ELEMENT);
		// Zero or several ParamList children are taken as not customized.
		if (paramList == null || paramList.size() != 1) {
			return false;
		}

		Object paramListElement = paramList.get(0);
		boolean paramsAreCustomized = false;
		TreeMap<String, String> paramElementMap = new TreeMap<String, String>();
		gatherParametersIntoMap(paramListElement, paramElementMap);
		// Only parameters present in the saved element are compared, and one missing from it is
		// not taken as a change. Boolean defaults are already "true" or "false" from the
		// constructor, so they compare directly with the saved value attribute.
		for (int i = 0; i < m_checkParams.length; i++) {
			String value = paramElementMap.get(m_checkParams[i].getName());
			if (value != null && !m_checkParams[i].getDefaultValue().equals(value)) {
				paramsAreCustomized = true;
				break;
			}
		}

		return paramsAreCustomized;
	}

	private void gatherParametersIntoMap(Object elementObj, TreeMap<String, String> paramElementMap) {
		if (!(elementObj instanceof PolicyDomElement)) {
			return;
		}
		PolicyDomElement element = (PolicyDomElement) elementObj;
		List childList = element.getChildren();
		// Children of a StrListParam are read only as list items and not searched further. Other
		// elements are searched recursively, so any descendant with both name and value is
		// recorded, and the last one wins on a repeated name.
		if (element.getName().equals(CheckParameter.STR_LIST_PARAM_ELEMENT)) {
			PolicyDomAttribute nameAttr = element.getAttribute("name");
			if (nameAttr != null) {
				StringBuffer strList = new StringBuffer();
				for (int i = 0; i < childList.size(); i++) {
					appendStringListItemToString(childList.get(i), strList);
				}
				// List values are rebuilt with "|" before each item. A saved list therefore
				// matches its default only if that default uses "|" as its leading delimiter:
				// "|a|b" round-trips, while ",a,b" always counts as customized.
				paramElementMap.put(nameAttr.getValue(), strList.toString());
			}
		} else {
			PolicyDomAttribute valueAttr = element.getAttribute("value");
			if (valueAttr != null) {
				PolicyDomAttribute nameAttr = element.getAttribute("name");
				if (nameAttr != null) {
					paramElementMap.put(nameAttr.getValue(), valueAttr.getValue());
				}
			}
			for (int i = 0; i < childList.size(); i++) {
				gatherParametersIntoMap(childList.get(i), paramElementMap);
			}
		}
	}

	private void appendStringListItemToString(Object elementObj, StringBuffer stringList) {
		if (!(elementObj instanceof PolicyDomElement)) {
			return;
		}
		PolicyDomElement element = (PolicyDomElement) elementObj;
		if (!element.getName().equals(CheckParameter.STR_LIST_ITEM_ELEMENT)) {
			return;
		}

		PolicyDomAttribute valueAttr = element.getAttribute("value");
		if (valueAttr != null) {
			stringList.append(CheckParameter.STRING_LIST_DELIMITER);
			stringList.append(valueAttr.getValue());
		}
	}

	/**
	 * Test whether a security event element as found in a saved DOM is just the normal default definition, or whether
	 * user customizations have been applied. Things like the description of the check or the list of target types are
	 * not compared.
	 * 
	 * Only checks if: - enabled state or timeout differ from what the current policy and the check definition give
	 * - the user has applied any parameter customizations
	 * 
	 * @param checkElement The check element as found in a DOM, compare to the corresponding CheckEvent object for
	 *            differences
	 * @return Boolean indicating whether this check shows customizations or not
	 */
	public static boolean elementIsCustomized(PolicyDomElement checkElement) {
		TreeMap checkMap = CheckEventDOMBuilder.getCheckMap();

		PolicyDomAttribute checkIdAttr = checkElement.getAttribute("checkId");
		// The element must carry a checkId attribute.
		String checkId = checkIdAttr.getValue();
		CheckEvent check = (CheckEvent) checkMap.get(checkId);

		PolicyDomAttribute enabledAttr = checkElement.getAttribute("Enabled");

		// Get the timeout value of the check from the policy file.
		PolicyDomAttribute timeoutAttr = checkElement.getAttribute("timeout");
		// A check not found in the map, or a saved element without Enabled or timeout, is reported
		// as customized.
		if (check == null || enabledAttr == null || timeoutAttr == null) {
			return true;
		}
		boolean elementIsCustomized = false;

		String policyId = CompliancePolicyListSimpleType.currentPolicy;
		if (policyId.equals("0")) // Policy None
		{
			if (enabledAttr.getValue().equals("true")) {
				elementIsCustomized = true;
			}
		} else if (policyId.equals("1")) // Policy All
		{
			if (enabledAttr.getValue().equals("false")) {
				elementIsCustomized = true;
			}
		} else if (policyId.equals("-1")) // Custom
		{
			if (GlobalUseDefaultsFlagTypeInstance.shouldUseDefaults()) {
				if (!enabledAttr.getValue().equals(check.m_strEnabled)) {
					elementIsCustomized = true;
				}
			} else if (!enabledAttr.getValue().equals("false")) {
				elementIsCustomized = true;
			}
		} else if (policyId.equals("100") || (CheckPolicyMembership.isDefinedPolicy(policyId).equals("false"))) {
			// Default policy or Unknown Policy
			if (!enabledAttr.getValue().equals(check.m_strEnabled)) {
				elementIsCustomized = true;
			}
		} else {
			// A Defined policy
			CheckPolicyMembership cpm = (CheckPolicyMembership) CheckEventDOMBuilder.s_policiesMap.get(checkId);
			// Enabled is compared as a string with what isPolicyMember returns for this policy. A
			// check with no membership entry is expected to be disabled.
			if (cpm != null) {
				if (!enabledAttr.getValue().equals(cpm.isPolicyMember(policyId))) {
					elementIsCustomized = true;
				}
			} else {
				if (enabledAttr.getValue().equals("true")) {
					elementIsCustomized = true;
				}
			}
		}

		// The timeout is compared under every policy.
		if (!timeoutAttr.getValue().equals(check.m_strTimeout)) {
			elementIsCustomized = true;
		}

		// A check with enabled and timeout values equal to the default values could still be customized
		// if the user has changed one or more parameter values.
		if (!elementIsCustomized) {
			// Parameters are compared only when nothing above differed, since any one difference
			// already makes the result true.
			elementIsCustomized = check.parametersAreCustomized(checkElement);
		}

		return elementIsCustomized;
	}

	private Element createBoolElm(String name, String label, String value) {
		Element elmChoice = new Element(CheckParameter.BOOLEAN_PARAM_ELEMENT, CHECKS_POLICY_NAMESPACE);
		elmChoice.setAttribute("name", name);
		elmChoice.setAttribute("label", label);
		// Both "0" and "false" mean false. Any other value, including "1", is written as "true".
		if (value.equals("0") || value.equals("false")) {
			value = "false";
		} else {
			value = "true";
		}
		elmChoice.setAttribute("value", value);
		return elmChoice;
	}

	private Element createIntegerElm(String name, String label, String value, String min, String max) {
		Element elmChoice = new Element(CheckParameter.INT_PARAM_ELEMENT, CHECKS_POLICY_NAMESPACE);
		elmChoice.setAttribute("name", name);
		elmChoice.setAttribute("label", label);
		elmChoice.setAttribute("value", value);
		elmChoice.setAttribute("min", min);
		elmChoice.setAttribute("max", max);
		return elmChoice;
	}

	private Element createUnsignedIntegerElm(String name, String label, String value, String min, String max) {
		Element elmChoice = new Element(CheckParameter.UINT_PARAM_ELEMENT, CHECKS_POLICY_NAMESPACE);
		elmChoice.setAttribute("name", name);
		elmChoice.setAttribute("label", label);
		elmChoice.setAttribute("value", value);
		elmChoice.setAttribute("min", min);
		elmChoice.setAttribute("max", max);
		return elmChoice;
	}

	private Element createStringElm(String name, String label, String value) {
		Element elmChoice = new Element(CheckParameter.STRING_PARAM_ELEMENT, CHECKS_POLICY_NAMESPACE);
		elmChoice.setAttribute("name", name);
		elmChoice.setAttribute("label", label);
		elmChoice.setAttribute("value", value);
		return elmChoice;
	}

	private Element createStringListElm(String name, String label, String value) {
		Element elmList = new Element(CheckParameter.STR_LIST_PARAM_ELEMENT, CHECKS_POLICY_NAMESPACE);
		elmList.setAttribute("name", name);
		elmList.setAttribute("label", label);
		// The first character of the default is the item delimiter. "|a||b" yields items "a", "",
		// "b", a trailing delimiter yields a final empty item, and a value of one character or
		// none yields no items.
		if (value.length() > 1) {
			// The first character of the value is the item delimiter
			int split = 1;
			int splitLast = 1;
			boolean bEnd = false;
			String splitValue = value.substring(0, 1);
			while (!bEnd) {
				splitLast = value.indexOf(splitValue, split);
				if (splitLast == -1) {
					splitLast = value.length();
					bEnd = true;
				}
				String entry = value.substring(split, splitLast);
				split = splitLast + 1;
				Element elmElement = new Element(CheckParameter.STR_LIST_ITEM_ELEMENT, CHECKS_POLICY_NAMESPACE);
				elmElement.setAttribute("value", entry);
				elmList.addContent(elmElement);
			}
		}
		return elmList;
	}

	private Element createCommonSettingsLinkElm(String name) {
		// The element name is the parameter name plus "_Link", so "Foo" gives "Foo_Link". A name
		// that is not a valid XML name makes JDOM throw IllegalNameException.
		String elmName = name + "_Link"; // Add _Link suffix
		return new Element(elmName, CHECKS_POLICY_NAMESPACE);
	}

	// -- public methods
	/**
	 * Create the XML element representing this check event, combined with its condition.
	 * 
	 * @return xml representation of this check event
	 */
	public Element asElement() {
		// setCondition must have been called first; while m_condition is null this throws
		// NullPointerException.
		Element element = asElementForCondition(m_condition.getConditionId());
		element = m_condition.asElement(element, m_strCheckId);

		return element;
	}
}
