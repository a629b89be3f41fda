/*
 * A non-editable, non-focusable, transparent text pane that shows its whole text underlined in
 * blue and stores a URL. The HyperlinkMouseListener attached in the constructor reads that URL
 * through getURLString on click. A separate static helper builds an HTML anchor string from a
 * label and a URL.
 */
package net.talvomex.cpe.plugins;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * A clickable hyperlink
 */
public class HyperlinkLabel extends JTextPane
{
    private static final String PREFIX = "<html><a href='";
    private static final String POSTFIX = "</a></html>";
    private static final String MID_DIV = "'>";

    // URL to open
    private String url;

    /**
     * Constructs a new hyperlink
     *
     * @param text   text to display
     * @param url    url to open
     */
    public HyperlinkLabel( String text, String url )
    {
        super();
        setEditable( false );
        setFocusable( false );
        setOpaque( false );

        // The style is applied after setText over offsets 0 to text.length(), so text must not be
        // null. Passing false merges underline and colour into the existing attributes instead of
        // replacing them.
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        StyleConstants.setUnderline( attributes, true );
        StyleConstants.setForeground( attributes, Color.blue );
        setText( text );
        StyledDocument doc = getStyledDocument();
        doc.setCharacterAttributes( 0, text.length(), attributes, false );
        addMouseListener( new HyperlinkMouseListener() );

        this.url = url;
    }

    /**
     * Generates an HTML snippet whose href is the URL
     */
    public static String generateHyperlinkText( String label, String url )
    {
        // A null or empty label gives an empty string, not an anchor without text. The url is
        // inserted as given: label "Docs" and url "x" give <html><a href='x'>Docs</a></html>.
        if( label == null || label.equals( "" ))
        {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        sb.append( PREFIX );
        sb.append( url );
        sb.append( MID_DIV );
        sb.append( label );
        sb.append( POSTFIX );
        return sb.toString();
    }

    public Component getLabel(){
        return this;
    }

    public String getURLString()
    {
        return url;
    }
}
