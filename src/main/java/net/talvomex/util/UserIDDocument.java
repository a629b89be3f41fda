package net.talvomex.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Document for a user id field: control characters (tabs, line breaks) are dropped from typed or
 * pasted text and the id is kept within 256 characters, the longest user id accepted.
 */
public class UserIDDocument extends MaxLengthDocument {

    /**
     * The longest user id, in characters.
     */
    private static final int MAX_LENGTH = 256;

    public UserIDDocument() {
        super(MAX_LENGTH);
    }

    public void insertString(int offset, String s, AttributeSet a) throws BadLocationException {
        if (s == null) {
            return;
        }
        StringBuffer buffer = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isISOControl(c)) {
                buffer.append(c);
            }
        }
        super.insertString(offset, buffer.toString(), a);
    }
}
