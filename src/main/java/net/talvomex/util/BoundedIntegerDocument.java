package net.talvomex.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Accepts only text that parses as an int within [min, max], or that can still become one as
 * more digits are typed.
 */
public class BoundedIntegerDocument extends PlainDocument {

    private int min;
    private int max;
    private int digits = 1; 
    
    public BoundedIntegerDocument(int min, int max) {
        this.min = min;
        this.max = max;
    }
    
    /**
     * digits is the text length from which normalize reparses the number.
     */
    public BoundedIntegerDocument(int min, int max, int digits) {
	this.min = min;
	this.max = max;
	this.digits = digits;
    }

    public void insertString(int offset, 
                             String s, 
                             AttributeSet attributes) throws BadLocationException {
        // Tries one character at a time and keeps it only if the whole text is valid or can still
        // become valid as more digits are typed. With
        // range 0..99, inserting "a7" after "5" drops 'a' and keeps "57".
        while (s.length() > 0) {
            StringBuffer curText = new StringBuffer(getText(0, getLength()));
            char c = s.charAt(0);
            s = s.substring(1);
            curText.insert(offset, c);
            if(isValid(curText.toString()) || canBecomeValid(curText.toString())) {
                super.insertString(offset, Character.toString(c), attributes);
                offset++;
            }
        }
        normalize(attributes);
    }

    private void normalize(AttributeSet attributes) throws BadLocationException { 
	String text = getText(0, getLength());
	remove(0, getLength());
	//format information needed for display of the numbers 
	StringBuffer buffer = new StringBuffer(text);
	// Shorter text is kept as typed. Otherwise it is reparsed, which strips leading zeros: with
	// digits 1, "007" becomes "7".
	if(text.length() < digits || text.equals("-")) {
	    super.insertString(0, buffer.toString(), attributes);
	} else {
	    super.insertString(0, Integer.toString(Integer.parseInt(text)), attributes);
	}
    }

    /**
     * Empty or non-numeric text is invalid, as is anything outside [min, max].
     */
    public boolean isValid(String valueStr) {
	try {
            int value = Integer.parseInt(valueStr);
            if((value < min) || (value > max)) {
                return false;
            }
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    private boolean canBecomeValid(String valueStr) {
        if (valueStr.equals("-")) {
            return min < 0;
        }
        try {
            long low = Long.parseLong(valueStr);
            long high = low;
            boolean negative = valueStr.startsWith("-");
            while (negative ? high >= min : low <= max) {
                if (low <= max && high >= min) {
                    return true;
                }
                if (negative) {
                    low = low * 10 - 9;
                    high = high * 10;
                } else {
                    low = low * 10;
                    high = high * 10 + 9;
                }
            }
            return false;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }
}
