package net.talvomex.cpe.plugins;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;

import net.talvomex.cpe.view.BrowserUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Opens the URL of a HyperlinkLabel on click and shows a hand cursor while hovering
 */
public class HyperlinkMouseListener implements MouseListener
{

    public void mouseClicked( MouseEvent e )
    {
        // see whether we can launch an external application from a browser
        try
        {
            // The cast throws ClassCastException if this listener is attached to anything other
            // than a HyperlinkLabel.
            String urlText = (( HyperlinkLabel ) e.getSource()).getURLString();
            BrowserUtils.openExternalLink( urlText );
        }
        catch( IOException e1 )
        {
            // A failure to open the link is only logged as a warning, and the click has no other
            // effect.
            Logger.getLogger( "net.talvomex.cpe" ).log( Level.WARN, e1.getMessage() );
        }
    }

    /**
     * The hand cursor signals that the text is clickable. mouseExited restores the default cursor.
     */
    public void mouseEntered( MouseEvent e )
    {
        (( Component ) e.getSource()).setCursor( new Cursor( Cursor.HAND_CURSOR ));
    }

    public void mouseExited( MouseEvent e )
    {
        (( Component ) e.getSource()).setCursor( new Cursor( Cursor.DEFAULT_CURSOR ));
    }

    public void mousePressed( MouseEvent e )
    {
    }

    public void mouseReleased( MouseEvent e )
    {
    }
}
