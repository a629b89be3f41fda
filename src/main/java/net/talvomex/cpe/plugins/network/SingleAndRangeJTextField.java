package net.talvomex.cpe.plugins.network;

import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import net.talvomex.cpe.view.SwingUtils;
import net.talvomex.util.MaxLengthDocument;

/**
 * A text field for a single value or a range in the form lowbound-highbound,
 * or a list of these when lists are allowed.
 */
public class SingleAndRangeJTextField extends JTextField
{
	/**
	 * Create an SingleAndRangeJTextField with the specified properties.
	 * @param length the field length.
	 * @param maxValue the maximum value, or -1 if there is none.
	 * @param allowList if true, then more than a single item may be specified.
	 */
	public SingleAndRangeJTextField(int length, int maxValue, boolean allowList)
	{
		super();

		if (allowList)
		{
			// In list mode the length argument is not used, and the list document has no length
			// cap.
			SwingUtils.setTextFieldToMaxLength(this, -1, maxValue);
			setDocument(new SingleAndRangeListDocument());
		}
		else
		{
			if (maxValue != -1)
			{
				SwingUtils.setTextFieldToMaxLength(this, length, maxValue);
			}
			else
			{
				SwingUtils.setTextFieldToMaxLength(this, length);
			}
			setDocument(new SingleAndRangeDocument(length));
		}
	}

	/**
	 * SingleAndRangeListDocument is a document which filters out all characters
	 * except the '-' and '.' characters, numeric digits and the list separator.
	 */
	private static class SingleAndRangeListDocument extends PlainDocument
	{
		/**
		 * LIST_SEPARATOR is placed inside a regex character class, so a character that is special
		 * there would change the pattern.
		 */
		private static final String ACCEPTABLE_CHARS =
			"[-\\d\\." + SingleAndRangeSimpleType.LIST_SEPARATOR + "]";

		public void insertString(int offset,
								 String s,
								 AttributeSet attributeSet)
			throws BadLocationException
		{
			// Filters one character at a time. Rejected characters are dropped and the rest are
			// inserted next to each other, so pasting "1a-2" inserts "1-2".
			for (int index = 0; index < s.length(); index++)
			{
				String c = Character.toString(s.charAt(index));
				if (Pattern.matches(ACCEPTABLE_CHARS, c))
				{
					super.insertString(offset, c, attributeSet);
					offset++;
				}
			}
		}
	}

	private static class SingleAndRangeDocument extends MaxLengthDocument
	{
		private static final String ACCEPTABLE_CHARS = "[-\\d\\.]";

		public SingleAndRangeDocument(int length)
		{
			super(length);
		}

		public void insertString(int offset,
								 String s,
								 AttributeSet attributeSet)
			throws BadLocationException
		{
			for (int index = 0; index < s.length(); index++)
			{
				String c = Character.toString(s.charAt(index));
				if (Pattern.matches(ACCEPTABLE_CHARS, c))
				{
					// Each character passes through MaxLengthDocument's own insert, so the length
					// limit applies to every character.
					super.insertString(offset, c, attributeSet);
					offset++;
				}
			}
		}
	}
}
