package net.talvomex.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;

/**
 * Validation filter that makes sure that the length is no greater than maxLength.
 */
public class MaxLengthValidationFilter implements ValidationFilter {
	private int maxLength;

	public MaxLengthValidationFilter(int maxLength) {
		this.maxLength = maxLength;
	}

	/* (non-Javadoc)
	 * @see net.talvomex.gui.ValidationFilter#filterInsertion(javax.swing.text.Document, int, java.lang.String, javax.swing.text.AttributeSet)
	 */
	public String filterInsertion(Document doc, int offs, String str, AttributeSet attr) {
		// Keeps the start of the inserted string. Example: max 10, 8 characters present, inserting
		// "abcd" returns "ab"; a full document gets "".
		int curLength = doc.getLength();
		if (curLength + str.length() > maxLength) {
			int lengthLeft = maxLength - curLength;
			if (lengthLeft > 0) {
				return str.substring(0, lengthLeft);
		} else
			return "";
		}
		return str;
	}
}
