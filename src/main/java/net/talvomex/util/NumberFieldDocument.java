/*
 * Limits a plain text document to a decimal number written with the default locale's symbols,
 * keeping each inserted character only if the text with it still parses. insertString checks
 * characters one at a time and passes each candidate text to parseNumber, which throws
 * NumberFormatException to reject it. A minus sign is handled separately at offset zero. The
 * limits are the digit count after the separator, whether negatives are allowed, and an optional
 * maximum.
 */
package net.talvomex.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormatSymbols;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class NumberFieldDocument extends PlainDocument
{
  public static final int MAX_DIGITS_AFTER_DECIMAL = 9;
  private int digitsAfterDecimal;
  private boolean allowNegatives;
  private DecimalFormatSymbols decimalSymbols;
  private double maxDecimal; // Double.MAX_VALUE means no maximum is checked

  public NumberFieldDocument(int digitsAfterDecimal,
    boolean allowNegatives, double max)
  {
    // Zero is allowed and means the decimal separator itself is dropped on insertion.
    if (digitsAfterDecimal > MAX_DIGITS_AFTER_DECIMAL)
      throw new IllegalArgumentException("NumberFieldDocument only allows 9 digits after decimal");
    this.maxDecimal = max;
    this.digitsAfterDecimal = digitsAfterDecimal;
    this.allowNegatives = allowNegatives;
    decimalSymbols = new DecimalFormatSymbols();
  }
  public NumberFieldDocument(int digitsAfterDecimal)
  {
    this(digitsAfterDecimal, true, java.lang.Double.MAX_VALUE);
  }
  public NumberFieldDocument(int digitsAfterDecimal, boolean allowNegatives)
  {
    this(digitsAfterDecimal, allowNegatives, java.lang.Double.MAX_VALUE);
  }
  
  public void insertString(int offset, String s, AttributeSet a)
    throws BadLocationException
  {
    char[] chars = s.toCharArray();
    char[] good = new char[chars.length];
    StringBuffer value = new StringBuffer();
    for (int i = 0; i < chars.length; i++)
    {
      // At offset zero a minus sign is inserted only when negatives are allowed and the text does
      // not already start with one; in any other position it goes through parseNumber like other
      // characters.
      if (chars[i] == getMinusSign() && offset == 0)
      {
        if (allowNegatives
            && !(getLength() > 0 && getText(0, 1).equals(getMinusSignAsString())))
        {
          super.insertString(offset, String.valueOf(chars[i]), a);
          offset++;
        }
      }
      // a decimal separator is ignored when no digits after the decimal are allowed
      else if (chars[i] != getDecimalSeparator() || digitsAfterDecimal != 0)
      {
        // The candidate is the whole current text with this one character inserted; a rejected
        // character is skipped, later ones are still tried, and offset advances only after an
        // insert.
        value = new StringBuffer(this.getText(0, getLength()));
        value.insert(offset, chars[i]);

        try
        { // throws NumberFormatException
          parseNumber(value.toString());
          super.insertString(offset, String.valueOf(chars[i]), a);
          offset++;
        }
        catch (NumberFormatException e)
        { ;} 
      }
    }

  }

  private void parseNumber(String number) throws NumberFormatException
  {
    // The limit of 3 gives at most three pieces, so a third piece means a second separator: with
    // '.', "1.2.3" splits to "1", "2", "3".
    String[] strTok = number.split("\\" + getDecimalSeparatorAsString(), 3);


    if (strTok.length == 0){
      return;
    }
    else if (strTok.length > 2){
      throw new NumberFormatException("More than two decimals");
    }
    else if (!number.startsWith(getDecimalSeparatorAsString()))
    {
      String firstHalf = strTok[0];
      // A bare minus sign is accepted as unfinished input.
      if (!firstHalf.equals(getMinusSignAsString()))
      {
        assertIsNumeric(firstHalf);
        if (maxDecimal != java.lang.Double.MAX_VALUE)
        {
          String secondPart = "0";
          if (strTok.length == 2 && !strTok[1].equals(""))
              secondPart = strTok[1];
          // The parts are joined with '.' for BigDecimal whatever the locale, using 0 for a
          // missing fraction: with max 10, "10.5" gives 10.5 and is rejected, while "10." gives
          // 10.0 and passes.
          if (new BigDecimal(firstHalf + "." + secondPart).doubleValue() > maxDecimal)
          {
            throw new NumberFormatException("The string is bigger than max");
          }
        }
      }
    }

    // A missing or empty fraction, as in "12" or "12.", is accepted as partial input.
    if (strTok.length == 1 || strTok[1].equals(""))
    {
      return;
    }
    String secondHalf = strTok[1];
    assertIsNumeric(secondHalf);
    // With two digits allowed, "1.234" is rejected.
    if (secondHalf.length() > digitsAfterDecimal)
    {
      throw new NumberFormatException("Too many digits after decimal");
    }
    return;
  }

  private void assertIsNumeric(String valueStr) throws java.lang.NumberFormatException
  {
    // BigInteger takes a leading sign and any number of digits, so only the syntax is checked and
    // no size limit applies; an empty string throws.
    new BigInteger(valueStr);
  }

  private char getDecimalSeparator()
  {
    return decimalSymbols.getDecimalSeparator();
  }
  private String getDecimalSeparatorAsString()
  {
    return String.valueOf(getDecimalSeparator());
  }
  private char getMinusSign()
  {
    return decimalSymbols.getMinusSign();
  }
  private String getMinusSignAsString()
  {
    return String.valueOf(decimalSymbols.getMinusSign());
  }

}
