/*
 * Filters text inserted into a Swing document down to the substrings that match a regular
 * expression, joined in order. Each call clears and refills one buffer field shared by every call.
 */
package net.talvomex.gui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;

public class RegularExpressionValidationFilter implements ValidationFilter {
	Pattern pattern;
	StringBuffer buffer = new StringBuffer();

	public RegularExpressionValidationFilter(String pattern) {
		this.pattern = Pattern.compile(pattern);
	}

	@Override
	public String filterInsertion(Document doc, int offs, String str, AttributeSet attr) {
		buffer.delete(0, buffer.length());

		// Keeps only the matching parts of the inserted text, in order. For example, pattern
		// [0-9]+ turns "a1b23" into "123".
		Matcher matcher = pattern.matcher(str);
		int start = 0;
		while (start < str.length()) {
			if (matcher.find(start)) {
				buffer.append(matcher.group());
				// A zero-length match leaves end equal to start, so taking at least start + 1
				// keeps the loop moving; pattern [0-9]* on "ab" matches empty at 0, and start
				// advances to 1.
				start = Math.max(matcher.end(), start + 1);
			} else {
				start = str.length();
			}
		}

		return buffer.toString();
	}
}
