package net.talvomex.cpe;

import org.jdom.Element;

/**
 * XmlUtil - Provides a simplified interface to JDOM.
 */
public class XmlUtil extends net.talvomex.util.XmlUtil {

	/**
	 * Get the well-formed XML representation of the specified element, wrapped
	 * inside the wrapXmlString string buffer.
	 * @param element The element to process.
	 * @return The well-formed XML representation of the element represented by
	 * element, wrapped inside the wrapXmlString string buffer.
	 */
	public static String outputWrapped(Element element) {
		return(wrapXmlString(output(element)));
	}

	/**
	 * Wrap the string you pass in by a pair of tags that will ensure that the
	 * xmlString will be properly ingested by the jdom.
	 * @param xmlString The xml string to wrap in its parent element tags.
	 * @return A string representing the original string wrapped in a new element tag.
	 */
	public static String wrapXmlString(String xmlString) {
		StringBuffer tmpBuffer = new StringBuffer();
		tmpBuffer.append("<parentElementWrapper>");
		// xmlString is inserted as is, without escaping. The wrapper gives sibling elements or
		// leading text the single root element XML requires.
		tmpBuffer.append(xmlString);
		tmpBuffer.append("</parentElementWrapper>");
		return(tmpBuffer.toString());
	}
	
	/**
	 * Convenience method to strip a version number string of its excess
	 * minor & micro release number components.  In other words,
	 * if a version number looks like the following: 2.5.0123 then this method
	 * will truncate it to 2.5.
	 * @param versionNumber The version number to truncate.
	 * @return The version number truncated to at most two components,
	 * ie: 1.2.3.4.5.6 becomes 1.2.
	 */
	public static String stripCompatibleIssVersionNumber(String versionNumber) {
		// Cut off the last component until at most one '.' remains.
		while (getIssVersionCount(versionNumber) > 2) {
			// 2.5.0123 becomes 2.5, and each pass drops one trailing component. A string with one
			// dot or none comes back unchanged.
			versionNumber = versionNumber.substring(0, versionNumber.lastIndexOf("."));
		}
		return versionNumber;
	}
	
	/**
	 * Get the number of '.'-separated components in the specified version.
	 * @param versionNumber The Iss version to count the components of.
	 * @return The number of '.' found in versionNumber plus one, as an int.
	 */
	public static int getIssVersionCount(String versionNumber) {
		// Starting at -1 makes the first search begin at 0, since indexOf treats a negative start
		// as 0.
		int i = -1;
		int nbrOfMatches = 0;
		while (i != 0) {
			// Once no dot remains, indexOf gives -1, so i becomes 0 and the loop ends after
			// counting the last component. For example, 2.5.0123 goes i=2, 4, 0 and gives 3.
			i = versionNumber.indexOf(".", i) + 1;
			nbrOfMatches++;
		}
		return nbrOfMatches;
	}

	/**
	 * Intercept a filename for suffixes like .policy and .xml and remove them
	 * if they exist, otherwise we'll end up with things like
	 * InternetHttp.policy.policy on creates.
	 * @param fullFilename The filename to test for standard extensions.
	 * @return A new String representing the original filePath stripped of excess
	 * policy & xml extensions.
	 */
	public static String removeStandardExtensions (String fullFilename) {
		String policyExtension = ".policy";
		String xmlExtension = ".xml";
		String returnValue = fullFilename;
		// Test to see if someone has put .policy on the back of the filename.
		if (fullFilename.toLowerCase().endsWith(policyExtension)) {
			returnValue = truncateExtension(fullFilename, policyExtension);
		}
		// Test to see if someone has put .xml on the back of the filename.
		else if (fullFilename.toLowerCase().endsWith(xmlExtension)) {
			returnValue = truncateExtension(fullFilename, xmlExtension);
		}
		return returnValue;
	}
	
	/**
	 * Return the String passed in with the number of characters equal to the
	 * number of characters in the extension whacked off the back of the string.
	 * This is typically used it conjunction with the String.endsWith() method.
	 * @param stringToTruncate The string to chop.
	 * @param extension The extension characters to find.
	 * @return The stringToTruncate String with as many characters chopped off
	 * its end as the extension has.
	 */
	public static String truncateExtension(String stringToTruncate, String extension) {
		// Does not check that the string ends with extension; a string shorter than it throws
		// StringIndexOutOfBoundsException.
		return stringToTruncate.substring(0, stringToTruncate.length() - extension.length());
	}
}
