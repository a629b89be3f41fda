package net.talvomex.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document whose text must parse as an int from 0 to max.
 */
public class MaxUnsignedIntDocument extends PlainDocument
{
  public int max;

  public MaxUnsignedIntDocument(int aMax)
  {
  max = aMax;
  }

  public void insertString(int offset, String s, AttributeSet a) throws BadLocationException
  {
    // Each character is tested against the whole text with it inserted; rejected characters are
    // skipped and the rest go on. Example: max 255, text "25" and a paste of "59" give "255".
    while (s.length() > 0)
    {
    StringBuffer curText = new StringBuffer(getText(0, getLength()));
    char c = s.charAt(0);
    s = s.substring(1);
    curText.insert(offset, c);
    // validate as though allowed, and reject if not valid
    if (isValid(curText.toString()))
    {
        // insert character into Document manually; otherwise,
        //   an insertString() call would create an infinite loop
        super.insertString(offset, Character.toString(c), a);
        // since character inserted,
        //   increment offset for next character
        offset++;
    }
    }
    // Leading zeros are removed here, so "007" becomes "7".
    normalize(a); // normalize string to valid number (remove leading 0s)
  }

  private void normalize(AttributeSet a) throws BadLocationException
  {
  // parse string back into a number normalizing it into a valid format
      String text = getText(0, getLength());
      if (text.length() > 0)
      {
        remove(0, getLength());
        super.insertString(0, Integer.toString(Integer.parseInt(text)), a);
      }
  }

  // Helpers

  // override in subclasses to accept different patterns
  protected boolean isValid(String valueStr)
  {
    try
    {
      int value = Integer.parseInt(valueStr);
      if (value < 0 || value > max)
        return false;
      else
        return true;
    }
    catch (NumberFormatException nfe)
    {
      return false;
    }
  }

}
