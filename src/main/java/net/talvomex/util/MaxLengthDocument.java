/*
 * Caps a plain text document at a fixed character count by cutting each insertion to the room
 * left, and dropping it once the document is full.
 */
package net.talvomex.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class MaxLengthDocument extends PlainDocument
{
  int maxLength;

  public MaxLengthDocument(int max)
  {
    maxLength = max;
  }

  public void insertString( int offset,
                            String s,
                            AttributeSet a) throws BadLocationException
  {
    int curLength = getLength();   // of current content
    if (curLength + s.length() > maxLength)
    {
      // Example: max 5, current 3, inserting "abcd" keeps "ab"; with 5 or more already present,
      // lengthLeft is zero or less and nothing is inserted.
      int lengthLeft = maxLength - curLength;
      if (lengthLeft > 0)
        super.insertString(offset, s.substring(0, lengthLeft), a);
    }
    else
      super.insertString(offset, s, a);
  }
}
