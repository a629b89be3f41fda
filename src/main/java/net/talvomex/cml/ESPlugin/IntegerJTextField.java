package net.talvomex.cml.ESPlugin;

import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

import net.talvomex.cpe.view.SwingUtils;
import net.talvomex.util.MaxLengthDocument;

/** A textfield that extends the JTextField component and uses a custom Regex validation
 * for its values. This validation supports integer values and, if allowed, the minus sign.
 */
public class IntegerJTextField extends JTextField
	{
	/**
	 * Per-field flags, so each field keeps the rules it was constructed with.
	 */
	private boolean zeroAllowed = true;
	private boolean signedAllowed = true;

	public IntegerJTextField(int maxLength, int displayLength, boolean signed, boolean includeZero)
		{
		if(displayLength != -1)
			{
			SwingUtils.setTextFieldToMaxLength(this, maxLength, displayLength);
			}
		else
			{
			SwingUtils.setTextFieldToMaxLength(this, maxLength);
			}
		
		// The field's document is replaced, so the character filter below applies to all later
		// input.
		setDocument(new SingleAndRangeDocument(maxLength, signed, includeZero));
		}
	
	private class SingleAndRangeDocument extends MaxLengthDocument
		{
		private String ACCEPTABLE_CHARS = "[\\d]";

		public SingleAndRangeDocument(int max, boolean includeSigned, boolean includeZero)
			{
			super(max);
			if(includeSigned)
				{
				ACCEPTABLE_CHARS = "[-\\d]";
				}
			
			//these are used for the new validation that is happening below
			zeroAllowed = includeZero;
			signedAllowed = includeSigned;
			}
	
		/**
		 * Each character is tested by inserting it into the current text at the insertion
		 * offset. "-" on its own is accepted when signed. With zero not allowed, a leading "0" is
		 * refused, but "10" is accepted.
		 */
		public void insertString(int offset, String s, AttributeSet attributes) throws BadLocationException
			{
			for(int i = 0; i < s.length(); i++)
				{
				char aChar = s.charAt(i);
				String charString = Character.toString(aChar);
				
				if(Pattern.matches(ACCEPTABLE_CHARS, charString))
					{
					boolean addString = false;

					// retrieve the text from the model
					String text = getText(0, getLength());
					// insert the new character into the current text at the offset
					text = text.substring(0, offset) + charString + text.substring(offset);
					
					if(signedAllowed && text.equals("-"))
						{
						addString = true;
						}
					else
						{
						try
							{
							// Text beyond int range, such as "2147483648", throws
							// NumberFormatException, so that character is refused.
							Integer intValue = new Integer(text);
							if((intValue.intValue() >= 0 || signedAllowed) &&
								(intValue.intValue() != 0 || zeroAllowed))
								{
								addString = true;
								}
							}
						catch(NumberFormatException e)
							{ /* suppress the error...this is exactly what we want */ }
						}
					
					if(addString)
						{
						super.insertString(offset, charString, attributes);
						// Advances so the next accepted character lands after this one; a full
						// document takes nothing, and the offset stays within the text.
						offset = Math.min(offset + 1, getLength());
						}
					}
				}
			}
		}
	}
