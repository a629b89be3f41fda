package net.talvomex.util;

import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Swing document that accepts only text that is, or may grow into, a dotted IPv4 address.
 */
public class IPAddressDocument extends PlainDocument
{
    /**
     * Parses and checks input before allowing it into the field. If the input will
     * produce a valid IP-Address, then it is accepted. Otherwise the String snippet
     * is truncated (character by character) until it is valid. 
     */
    public void insertString( int offset, String s, AttributeSet a ) 
        throws BadLocationException 
    {
        // Drops characters from the end of the snippet until the resulting text passes.
        while ( s.length() > 0 && !isValid(s, offset) )
        {
            s = s.substring(0, s.length() - 1);
        }
        // If every character was dropped, the document is left unchanged.
        if (s.length() > 0) 
        {
            super.insertString(offset, s, a);
        }
    }
    
    /**
     * This method determines if inserting a String at the given offset will produce
     * a valid IP-Address. It does this by iterating through the String one character
     * at a time and checking for invalid characters. Then, it computes the resultant
     * String and determines if it will produce a String with proper formatting.
     */
    protected boolean isValid( String toInsert, int offset ) 
        throws BadLocationException
    {
        char[] c = toInsert.toCharArray();
        for ( int i=0; i<c.length; i++ )
        {
            if ( !isValidCharacter( c[i] ) )
            {
                return false;
            }
        }
        
        // Checks the whole resulting text, not just the snippet; e.g. typing "6" after "25" gives
        // "256" and is refused.
        String newText = new StringBuffer( getText( 0, getLength() ) ).insert( offset, toInsert ).toString();
        // A leading dot or an empty octet is refused. A single trailing dot is allowed while
        // typing.
        if ( newText.startsWith( "." ) || newText.indexOf( ".." ) != -1 )
        {
            return false;
        }

        StringTokenizer st = new StringTokenizer( newText, "." );
        // A fifth octet is refused, and so is a dot after the fourth, e.g. "1.2.3.4.".
        if ( st.countTokens() > 4 || st.countTokens() == 4 && newText.endsWith( "." ) )
        {
            return false;
        }

        while ( st.hasMoreTokens() )
        {
            String tok = st.nextToken();
            if ( !isValidToken( tok ) )
            {
                return false;
            }
        }

        return true;
    }

    private boolean isValidCharacter( char c )
    {
        return Character.isDigit( c ) || c == '.';
    }

    private boolean isValidToken( String tok )
    {
        if ( tok == null || tok.length() == 0 )
        {
            return false;
        }
        try
        {
            // Only the upper bound is checked; the input is digits only, so no sign reaches here.
            return Integer.parseInt( tok ) < 256;
        }
        catch ( NumberFormatException e )
        {
            return false;
        }
    }

    /**
     * Opens a small frame for trying the field by hand.
     */
    public static void main( String[] args )
    {
        JFrame frame            = new JFrame( "foo" );
        JTextField textField     = new JTextField("");
        IPAddressDocument doc = new IPAddressDocument();
        textField.setDocument( doc );
        frame.getContentPane().add( textField );
        frame.setSize( 50, 100 );
        frame.setVisible( true );
    }

}
