/*
 * Returns file names unchanged, for callers that need a RelativeUrlTranslator but no path
 * resolution.
 */
package net.talvomex.cpe;

public class DoNothingRelativeUrlTransator implements RelativeUrlTranslator {
	public String convertRelativeToUrl(String fileName) {
		return fileName;
	}
}
