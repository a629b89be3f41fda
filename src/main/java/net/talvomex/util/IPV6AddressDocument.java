package net.talvomex.util;

import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Swing document that accepts only hex digits and colons forming, or growing into, an IPv6
 * address.
 */
public class IPV6AddressDocument extends PlainDocument
{
  public static final int HEX = 16;
  public static final int V6_MAXVAL = 65536;

  /**
   * Parses and checks input before allowing it into the field. If the input
   * will produce a valid IP-Address, then it is accepted. Otherwise the String
   * snippet is truncated (character by character) until it is valid.
   */
  public void insertString( int offset, String s, AttributeSet a ) throws BadLocationException
  {
    // Drops characters from the end of the snippet until the resulting text passes.
    while ( s.length() > 0 && !isValid( s, offset ) )
    {
      s = s.substring( 0, s.length() - 1 );
    }
    // If every character was dropped, the document is left unchanged.
    if ( s.length() > 0 )
    {
      super.insertString( offset, s, a );
    }
  }

  /**
   * This method determines if inserting a String at the given offset will
   * produce a valid IP-Address. It does this by iterating through the String
   * one character at a time and checking for invalid characters. Then, it
   * computes the resultant String and determines if it will produce a String
   * with proper formatting.
   */
  protected boolean isValid( String toInsert, int offset ) throws BadLocationException
  {
    char[] c = toInsert.toCharArray();
    for ( int i = 0; i < c.length; i++ )
    {
      if ( !isValidCharacter( c[ i ] ) )
      {
        return false;
      }
    }

    String newText = new StringBuffer( getText( 0, getLength() ) ).insert( offset, toInsert ).toString();
    // The whole resulting text is checked, not just the snippet.
    if ( newText.indexOf( ':' ) != -1 )
    {
      if ( newText.indexOf( "::" ) != -1 )
      {
        return handleWildcardV6( newText );
      }
      else
      {
        return checkValidV6octets( newText );
      }
    }
    else if ( newText.length() > 4 )
    {
      // Before the first colon the text is one group, so it may hold at most 4 hex digits, e.g.
      // "12345" is refused.
      return false;
    }
    return true;
  }

  private boolean checkValidV6octets( String newText )
  {
    StringTokenizer st = new StringTokenizer( newText, ":" );
    //if string has more tokens than 8 then invalid
    if ( st.countTokens() > 8 )
    {
      return false;
    }
    while ( st.hasMoreTokens() )
    {
      String tok = st.nextToken();
      //if token length is greater than 4 then invalid
      if ( tok.length() > 4 )
      {
        // A group of 5 or more digits is refused even when its value is small, e.g. "00001".
        return false;
      }
      if ( !isValidToken( tok, V6_MAXVAL, HEX ) )
      {
        return false;
      }
    }
    return true;
  }

  private boolean handleWildcardV6( String newText )
  {
    int index = newText.indexOf( "::" );
    //if there is more than one wildcard
    if ( index != newText.lastIndexOf( "::" ) )
    {
        return false;
    }
    // The expanded text then goes through the same group checks as plain input.
    newText = net.talvomex.util.IpConversion.expandWildcardV6( newText );
    return checkValidV6octets( newText );
  }

  private boolean isValidCharacter( char c )
  {
    // Hex digits are accepted in either case.
    return Character.isDigit( c ) || c == ':' ||
        ( 'A' <= c && c <= 'F' ) || ( 'a' <= c && c <= 'f' );
  }

  /**
   * True when tok parses in the given radix and is at most max, inclusive.
   */
  private static boolean isValidToken( String tok, int max, int radix )
  {
    //if token is null, or has no characters, then it is not a valid token
    if ( tok == null || tok.length() == 0 )
    {
      return false;
    }
    try
    {
      //parse the int from the string.
      return Integer.parseInt( tok, radix ) <= max;
    }
    catch ( NumberFormatException e )
    {
      //if we can't parse it, then it isn't valid.
      return false;
    }
  }

  /**
   * Opens a small frame for trying the field by hand.
   */
  public static void main( String[] args )
  {
    JFrame frame = new JFrame( "foo" );
    JTextField textField = new JTextField( "" );
    IPV6AddressDocument doc = new IPV6AddressDocument();
    textField.setDocument( doc );
    frame.getContentPane().add( textField );
    frame.setSize( 50, 100 );
    frame.setVisible( true );
  }

}
